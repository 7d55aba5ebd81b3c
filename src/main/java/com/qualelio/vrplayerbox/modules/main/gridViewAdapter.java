/*
 * Binds a list of string maps to grid cells from item_grid and shows each map's duolaCoin and
 * money entries. The cell at clickedPosition gets the selected background and white coin text, and
 * every other cell gets the normal selector and orange text. setClickItem moves that mark, and the
 * owner must refresh the grid for the change to appear.
 */
package com.qualelio.vrplayerbox.modules.main;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualelio.vrplayerbox.R;

import java.util.HashMap;
import java.util.List;

public class gridViewAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, String>> items;
	/**
	 * Starts at 0, so the first cell is highlighted before any click.
	 */
	private int clickedPosition = 0;
	String[] moneyValues = { "100", "300", "500", "1000", "3000", "5000", "7000", "9000" ,"1000"};
	String[] coinLabels = { "10元", "30元", "50元", "100元", "300元", "500元", "700元", "900元" ,"1000元"};

	public gridViewAdapter(Context context, List<HashMap<String, String>> items) {
		this.context = context;
		this.items = items;
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells carry no holder, so both text views are looked up on every bind.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.item_grid, null);
		TextView duolaCoin = (TextView) convertView.findViewById(R.id.duolaCoin);
		TextView money = (TextView) convertView.findViewById(R.id.money);
		HashMap<String, String> map = items.get(position);
		duolaCoin.setText(map.get("duolaCoin"));
		money.setText("" + map.get("money"));
		// Both branches set the background and the colour, so a recycled cell never keeps another
		// position's highlight.
		if (clickedPosition == position) {
			convertView.setBackgroundResource(R.drawable.recharge_money_select);
			duolaCoin.setTextColor(Color.WHITE);
		} else {
			convertView.setBackgroundResource(R.drawable.grid_selector);
			duolaCoin.setTextColor(context.getResources().getColor(R.color.orange_color));
		}
		return convertView;
	}
	public void setClickItem(int position){
		// Only stores the index; nothing redraws until notifyDataSetChanged or the next layout
		// pass.
		this.clickedPosition = position;
	}

}
