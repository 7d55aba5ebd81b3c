/*
 * Lets the user pick a VR device, plus a model for it when it has any, and save that choice.
 * loadMyEquipments fills equipments and the grid from the server and shows the current device
 * name. Tapping a device either opens a popup of its models or, for a device without models,
 * selects it directly. Either path sets equipId and modelId and reveals the save button, which
 * sends them through saveEquipment. The choice lives in activity fields shared by the click
 * handlers, the popup and the request.
 */
package com.qualelio.vrplayerbox.modules.main;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.main.adapter.EquipmentAdapter;
import com.qualelio.vrplayerbox.modules.main.adapter.ModelAdapter;
import com.qualelio.vrplayerbox.modules.main.bean.Equipment;
import com.qualelio.vrplayerbox.modules.main.bean.EquipmentModel;
import com.qualelio.vrplayerbox.modules.main.bean.PreferenceKeys;
import com.qualelio.vrplayerbox.net.HttpCallback;
import com.qualelio.vrplayerbox.net.HttpClient;
import com.qualelio.vrplayerbox.utils.DensityUtil;
import com.qualelio.vrplayerbox.utils.PreferenceUtil;
import com.qualelio.vrplayerbox.widget.Toobar;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EquipmentActivity extends Activity {
    /**
     * Shows the saved device name first, then the name of whichever device or model is picked.
     */
    private TextView equipmentText;
    private GridView equipmentGrid;
    /**
     * Null until the my_equips reply is parsed; grid positions index straight into it.
     */
    private List<Equipment> equipments;
    private String uid;

    /**
     * Holds the last popup shown so that a new grid tap can dismiss it before opening another.
     */
    private PopupWindow modelPopup;

    /**
     * Clickable save bar, hidden while a model still has to be chosen.
     */
    private LinearLayout nextLayout;

    /**
     * Both are sent as strings by saveEquipment; modelId is "0" for a device without models.
     */
    private String equipId;
    private String modelId;

    private EquipmentModel selectedModel;

    /**
     * Kept so that updateModelView can update a grid cell after a model is picked.
     */
    private EquipmentAdapter equipmentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = PreferenceUtil.getString(this, PreferenceKeys.UID, "0");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_equipment);

        initViews();
        initListeners();
        loadMyEquipments();
    }

    private void initViews() {
        Toobar toobar = (Toobar) findViewById(R.id.toobar);
        toobar.setTitle("我的设备");
        toobar.setLeftImage(R.mipmap.back_image);
        toobar.setOnLeftBarBtnClickListener(new Toobar.LeftBarClickListener() {
            @Override
            public void LeftBarBtnClickListener(View view) {
                finish();
            }
        });

        equipmentText = (TextView) findViewById(R.id.my_eqmt);
        equipmentGrid = (GridView) findViewById(R.id.gridview);
        nextLayout = (LinearLayout) findViewById(R.id.next_tv);
    }

    private void initListeners() {
        equipmentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Otherwise a popup from an earlier tap would stay open beside the new one.
                if (modelPopup != null) {
                    modelPopup.dismiss();
                }

                // Taps can only come after the reply, since the grid has no adapter before that,
                // so equipments is set here.
                Equipment equipment = equipments.get(position);
                equipId = "" + equipment.getId();
                final List<EquipmentModel> models = equipment.getModels();
                if (models.size() > 0) {
                    // equipId already names this device while modelId still holds the previous
                    // pick, so save stays hidden until a model of this device is chosen.
                    nextLayout.setVisibility(View.GONE);
                    showModelPopup(view, position, models);
                } else {
                    equipmentText.setText(equipment.getName());
                    modelId = "0";
                    // The save button shows once a device without models has been picked, after equipId is set.
                    nextLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEquipment();
            }
        });
    }

    private void loadMyEquipments() {
        // TreeMap passes the parameters to HttpClient in key order.
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("_tk", "xxx");
        map.put("uid", uid);
        map.put("_vs", "0");
        map.put("_os", "android");
        map.put("appName", "SampleApp");

        String url = "http://svr.sample-app.example/home/vr/my_equips";
        HttpClient.doHttpReqeust(HttpClient.REQUEST_METHOD, url, map, new HttpCallback() {
            @Override
            public void success(Object object) {
                try {
                    JSONObject jsonObject = new JSONObject((String) object);
                    final int code = jsonObject.getInt("code");

                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject myInfo = data.getJSONObject("my_info");
                        String myEquipText = myInfo.getString("equip_name");
                        // An empty equip_name keeps whatever text the view already holds.
                        if (!TextUtils.isEmpty(myEquipText)) {
                            equipmentText.setText(myEquipText);
                        }

                        JSONArray jsonArray = data.getJSONArray("equips");
                        // Rebuilt from scratch for each reply, so the list matches the grid
                        // position for position.
                        equipments = new ArrayList<Equipment>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject equip = jsonArray.getJSONObject(i);
                            int id = equip.getInt("id");
                            String name = equip.getString("name");
                            // Each device carries its own model list, possibly empty; devices with
                            // an empty list are the ones saved with modelId "0".
                            JSONArray modelArray = equip.getJSONArray("models");
                            List<EquipmentModel> models = new ArrayList<EquipmentModel>();
                            for (int j = 0; j < modelArray.length(); j++) {
                                JSONObject model = modelArray.getJSONObject(j);
                                int modelId = model.getInt("model_id");
                                String modelName = model.getString("model_name");
                                EquipmentModel equipmentModel = new EquipmentModel(modelId, modelName);
                                models.add(equipmentModel);
                            }
                            Equipment equipment = new Equipment(id, name, models);
                            equipments.add(equipment);
                        }


                        // Bound only on code 0; other codes and JSON errors leave the grid empty.
                        equipmentAdapter = new EquipmentAdapter(EquipmentActivity.this, equipments);
                        equipmentGrid.setAdapter(equipmentAdapter);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int code, Object object) {

            }
        });
    }

    /**
     * parentPosition is the tapped grid cell, passed through to updateModelView; the popup drops
     * down under the tapped view.
     */
    private void showModelPopup(View view, final int parentPosition, final List<EquipmentModel> models) {
        // A new window is built each time, and the field keeps the latest one so that the grid
        // listener and the row click can dismiss it.
        modelPopup = new PopupWindow();
        View popView = View.inflate(this, R.layout.models_pop, null);
        ListView modelList = (ListView) popView.findViewById(R.id.models_lv);
        modelList.setAdapter(new ModelAdapter(this, models));
        modelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // models is the tapped device's list, so position indexes the same row the popup
                // shows.
                selectedModel = models.get(position);
                equipmentText.setText(selectedModel.getModel_name());
                modelId = "" + selectedModel.getModel_id();
                updateModelView(parentPosition, position);
                nextLayout.setVisibility(View.VISIBLE);
                modelPopup.dismiss();
            }
        });

        modelPopup.setContentView(popView);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        // Three popups fit across the screen less 40dp. For example, if dip2px gives 120 on a
        // 1080-pixel-wide screen, the width is (1080 - 120) / 3 = 320 px.
        modelPopup.setWidth((screenWidth - DensityUtil.dip2px(EquipmentActivity.this, 40.0F)) / 3);
        modelPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        modelPopup.setOutsideTouchable(true);
        // A background drawable is needed for outside touches to dismiss the popup on older
        // platform versions; a transparent one is enough.
        modelPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        modelPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //弹出位置
        modelPopup.showAsDropDown(view, 0, 5);
    }

    /**
     * Sends the current equipId and modelId. A reply with code 0 toasts and closes the screen.
     */
    private void saveEquipment() {
        // Adds the chosen pair to the base parameters that loadMyEquipments also sends.
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("_tk", "xxx");
        map.put("uid", uid);
        map.put("_vs", "0");
        map.put("_os", "android");
        map.put("appName", "SampleApp");
        map.put("equip_id", equipId);
        map.put("model_id", modelId);

        String url = "http://svr.sample-app.example/home/vr/save_equip";
        HttpClient.doHttpReqeust(HttpClient.REQUEST_METHOD, url, map, new HttpCallback() {
            @Override
            public void success(Object object) {
                try {
                    JSONObject jsonObject = new JSONObject((String) object);
                    // Only code 0 counts as saved, and the return stops the failure toast below
                    // from also showing.
                    if (jsonObject.getInt("code") == 0) {
                        Toast.makeText(EquipmentActivity.this, "设备保存成功", Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached for a nonzero code or an unparseable reply.
                Toast.makeText(EquipmentActivity.this, "设备保存失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void failed(int code, Object object) {
                // A request failure gets the same message as a rejected save.
                Toast.makeText(EquipmentActivity.this, "设备保存失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateModelView(int parentPosition, int modelPosition) {
        // getChildAt counts only attached cells, so the adapter position is shifted by the first
        // visible one: cell 7 with cell 4 first on screen is child 3.
        View view = equipmentGrid.getChildAt(parentPosition - equipmentGrid.getFirstVisiblePosition());
        equipmentAdapter.updateView(view, parentPosition, modelPosition);
    }
}
