/*
 * A plain recharge order record plus a parser that builds a list of them from a JSON array.
 */
package com.qualelio.vrplayerbox.modules.main;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeOrder implements Serializable {
	public String orderId;
	public String status;
	public String rechargeTime;
	public double money;
	public String statusStr;
	
	public static List<RechargeOrder> parseJsonArray(JSONArray array) {
		List<RechargeOrder> orders = new ArrayList<>();
		// A null array gives an empty list.
		if (array == null) {
			return orders;
		}
		
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject json = array.getJSONObject(i);
				RechargeOrder order = parseJSONObject(json);
				orders.add(order);
			} catch (JSONException e) {
				e.printStackTrace();
				// An entry that is not an object discards everything parsed so far, and parsing
				// continues. So [obj, 5, obj] yields only the third entry.
				orders = new ArrayList<>();
			}
		}
		return orders;
	}
	
	private static RechargeOrder parseJSONObject(JSONObject json) {
		RechargeOrder order = new RechargeOrder();
		order.orderId = json.optString("order_id");
		order.rechargeTime = json.optString("recharge_time");
		// The opt getters turn missing keys into empty strings, and a missing rmb into NaN.
		order.money = json.optDouble("rmb");
		order.status = json.optString("status");
		order.statusStr = json.optString("status_str");
		return order;
	}
}
