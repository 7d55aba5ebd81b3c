/*
 * Feeds a list of EquipmentModel objects to a list view, one row per model showing its name. A row
 * is inflated only when no recycled view is handed in, and the name is set on every call so
 * recycled rows show the current model.
 */
package com.qualelio.vrplayerbox.modules.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.main.bean.EquipmentModel;

import java.util.List;

/**
 * 设备型号弹窗里的列表。
 */
public class ModelAdapter extends BaseAdapter {
    private Context context;
    private List<EquipmentModel> models;

    public ModelAdapter(Context context, List<EquipmentModel> models) {
        this.context = context;
        this.models = models;
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_model, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.model_name)).setText(models.get(position).getModel_name());
        return convertView;
    }
}
