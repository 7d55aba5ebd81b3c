/*
 * Builds one row per SignRecord showing the day, the coin reward with a leading plus sign, and
 * whether that day is signed. A view handed back by the list is reused, and all three texts are
 * set on each call so a reused row carries nothing over.
 */
package com.qualelio.vrplayerbox.modules.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.main.bean.SignRecord;

import java.util.List;

/**
 * 每日签到列表：第几天、奖励金币、是否已签到。
 */
public class SignAdapter extends BaseAdapter {
    private Context context;
    private List<SignRecord> records;

    public SignAdapter(Context context, List<SignRecord> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sign, parent, false);
        }
        SignRecord record = records.get(position);
        ((TextView) convertView.findViewById(R.id.sign_day)).setText("第" + record.getDay() + "天");
        ((TextView) convertView.findViewById(R.id.sign_coin)).setText("+" + record.getCoin() + "金币");
        ((TextView) convertView.findViewById(R.id.sign_status)).setText(record.getStatus() == 1 ? "已签到" : "未签到");
        return convertView;
    }
}
