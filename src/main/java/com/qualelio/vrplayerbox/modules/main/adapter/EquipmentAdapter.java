/*
 * Adapts a list of Equipment to grid cells that show each name and, under the one selected cell,
 * the name of the chosen model. updateView records the selected equipment and model indexes.
 * showModel reads them to show or hide the model line and is called from both getView and
 * updateView.
 */
package com.qualelio.vrplayerbox.modules.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.main.bean.Equipment;

import java.util.List;

/**
 * 设备网格：每格显示设备名，选中了型号的那一格在下面显示型号。
 */
public class EquipmentAdapter extends BaseAdapter {
    private Context context;
    private List<Equipment> equipments;
    /**
     * -1 means nothing is selected; no cell position matches it, so every model line stays hidden.
     */
    private int selectedPosition = -1;
    private int selectedModel = -1;

    public EquipmentAdapter(Context context, List<Equipment> equipments) {
        this.context = context;
        this.equipments = equipments;
    }

    @Override
    public int getCount() {
        return equipments.size();
    }

    @Override
    public Object getItem(int position) {
        return equipments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_equipment, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.equip_name)).setText(equipments.get(position).getName());
        // Visibility is always set, so a recycled cell does not keep another cell's model line.
        showModel(convertView, position);
        return convertView;
    }

    /** 记下选中的设备和型号，并马上更新那一格（格子不可见时为 null，等下次 getView）。 */
    public void updateView(View child, int parentPosition, int modelPosition) {
        selectedPosition = parentPosition;
        selectedModel = modelPosition;
        // notifyDataSetChanged redraws later; the direct call below updates the visible cell right
        // away.
        notifyDataSetChanged();
        if (child != null) {
            showModel(child, parentPosition);
        }
    }

    private void showModel(View cell, int position) {
        TextView model = (TextView) cell.findViewById(R.id.equip_model);
        if (position == selectedPosition) {
            // selectedModel must be a valid index into this equipment's models list, as passed to
            // updateView.
            model.setText(equipments.get(position).getModels().get(selectedModel).getModel_name());
            model.setVisibility(View.VISIBLE);
        } else {
            model.setVisibility(View.GONE);
        }
    }
}
