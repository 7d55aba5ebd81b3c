/*
 * Shows a form for a new shipping address, or for one passed in the launching intent for editing,
 * and prefills the fields in edit mode. City lists load after onCreate returns. The region picker
 * writes its choice into the region text, which submit later splits into province and city. Submit
 * checks for empty fields and the mobile format, then sends the address with mode 1 for a new
 * entry or 2 with the existing id. On success it returns result code 11 with need_refresh set,
 * which the address list screen checks.
 */
package com.dortero.csmall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortero.csmall.CsMallTools;
import com.dortero.csmall.R;
import com.dortero.csmall.loan.util.CitysUtils;
import com.dortero.csmall.loan.widget.CsPickerView;
import com.dortero.csmall.mall_api.CsMallOpenApi;
import com.dortero.csmall.mall_api.model.CsMallAddressListInfo;
import com.dortero.csmall.mall_api.model.CsMallAddressManageInfo;
import com.dortero.csmall.netrequest.NrNetMallSubscriber;
import com.dortero.csmall.widget.CsMallToolbar;
import com.dortero.csmall.xaa_ui.widget.XaaLoadingDialog;

public class CsMallAddressAddActivity extends BaseCustomActivity implements View.OnClickListener {


    private EditText mobileInput;

    private EditText consigneeInput;

    private TextView regionText;

    private TextView regionChooseTip;

    private ImageView regionArrow;

    private EditText detailInput;

    private Button submitButton;

    private XaaLoadingDialog loadingDialog;

    private Handler handler;

    private boolean isModify = false;
    /**
     * Null means add mode. It is read only when the is_address_modify extra is true, and the
     * submit branch is chosen by this field rather than by isModify.
     */
    private CsMallAddressListInfo.ResultBean.ListBean addressInfo = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras must be read before initViews, which prefills the form from addressInfo.
        readIntentExtras();
        initViews();

        loadingDialog = new XaaLoadingDialog(this, "保存中...");
        handler = new Handler();
    }

    void readIntentExtras() {
        isModify = getIntent().getBooleanExtra("is_address_modify", false);

        if (isModify) {
            addressInfo = getIntent().getParcelableExtra("address_info");
        }
    }

    void initViews() {

        // Used without a null check, so this layout must contain the cs_toolbar view.
        toolbar.show(CsMallToolbar.MODE_HIDDEN);
        toolbar.setTitle("收货信息");

        mobileInput = (EditText) findViewById(R.id.aaa_name_input);
        consigneeInput = (EditText) findViewById(R.id.aaa_tel_input);
        regionText = (TextView) findViewById(R.id.aaa_addres_name);
        regionChooseTip = (TextView) findViewById(R.id.aaa_addres_choose_tip);
        regionChooseTip.setOnClickListener(this);
        regionArrow = (ImageView) findViewById(R.id.aaa_addres_arrow);
        regionArrow.setOnClickListener(this);
        detailInput = (EditText) findViewById(R.id.aaa_detail_addres_input);
        submitButton = (Button) findViewById(R.id.aaa_button);
        submitButton.setOnClickListener(this);

        if (addressInfo != null) {
            // consigneeInput is the aaa_tel_input view and mobileInput the aaa_name_input one.
            // Submit reads both back the same way and checks the mobile format on mobileInput.
            consigneeInput.setText(addressInfo.getConsignee());
            mobileInput.setText(addressInfo.getMobile());
            // The region is written as province, one space, city: the form that submit splits
            // apart.
            regionText.setText(addressInfo.getProvince() + " " + addressInfo.getCity());
            detailInput.setText(addressInfo.getAddress());
        }

        // Posting to a Handler made on the main thread defers the city data load until after
        // onCreate returns; until provinceNames has entries, taps on the region do nothing.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                CitysUtils.initCityData(CsMallAddressAddActivity.this);
            }
        });

    }

    @Override
    public void onClick(View v) {
        if ((R.id.aaa_addres_choose_tip == v.getId()) || (v.getId() == R.id.aaa_addres_arrow)) {
            //区域选择
            if (CitysUtils.provinceNames.size() > 0) {
                // The picker gets the shared static province and city lists; only the returned
                // string is kept and the indices are ignored.
                CsPickerView.showCitys(CsMallAddressAddActivity.this, "", 0, CitysUtils.provinceNames
                        , CitysUtils.cityNames, new CsPickerView.OnCityPickListener() {
                            @Override
                            public void onPicked(int option1, int option2, String city) {

                                regionText.setText(city);
                            }
                        });
            }
        }

        if (R.id.aaa_button == v.getId()) {

            String consignee = consigneeInput.getText().toString();
            String mobile = mobileInput.getText().toString();
            String addres = regionText.getText().toString();
            String detail_addres = detailInput.getText().toString();
            // Empty checks come first, so the split below never sees an empty region.
            if (TextUtils.isEmpty(consignee) || TextUtils.isEmpty(mobile) || TextUtils.isEmpty(addres)
                    || TextUtils.isEmpty(detail_addres)) {
                Toast.makeText(this, "输入不合法", Toast.LENGTH_SHORT).show();
                return;
            }

            // Index 1 exists only when the region text contains a space; for "Guangdong Shenzhen",
            // province is "Guangdong" and city is "Shenzhen".
            String province = addres.split(" ")[0];
            String city = addres.split(" ")[1];
            if (!CsMallTools.isChinaPhoneLegal(mobile)) {
                Toast.makeText(this, "请输入正确的手机号码  ", Toast.LENGTH_SHORT).show();
                return;
            }

            // busy blocks repeated taps while a request is out; only onFailed clears it, since
            // success finishes the screen.
            if (busy) return;
            busy = true;
            if (addressInfo == null) {
                //添加
                if (requesting) return;
                CsMallOpenApi.getInstance().updateMallAddress(1, consignee, mobile, province, city, "", detail_addres, 0, null, new NrNetMallSubscriber<CsMallAddressManageInfo>() {

                    @Override
                    public void onFailed(int code, String msg) {
                        busy = false;
                        Toast.makeText(CsMallAddressAddActivity.this, msg, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(CsMallAddressManageInfo bean) {
                        Toast.makeText(CsMallAddressAddActivity.this, "添加成功", Toast.LENGTH_LONG).show();
                        Intent it = new Intent();
                        it.putExtra("need_refresh", true);
                        // Result code 11 with need_refresh true is what the address list screen
                        // looks for before it reloads its first page.
                        setResult(11, it);
                        finish();
                    }
                });
            } else {
                //修改
                if (requesting) return;
                // Edit mode passes mode 2 and the existing address id where add mode passes null.
                CsMallOpenApi.getInstance().updateMallAddress(2, consignee, mobile, province, city, "", detail_addres, 1, addressInfo.getAddress_id(), new NrNetMallSubscriber<CsMallAddressManageInfo>() {

                    @Override
                    public void onFailed(int code, String msg) {
                        busy = false;
                        Toast.makeText(CsMallAddressAddActivity.this, msg, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(CsMallAddressManageInfo bean) {
                        Toast.makeText(CsMallAddressAddActivity.this, "修改成功", Toast.LENGTH_LONG).show();
                        Intent it = new Intent();
                        it.putExtra("need_refresh", true);
                        setResult(11, it);
                        finish();
                    }
                });
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_csmall_address_add;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The city lists are static and shared, so they stay empty after this until the next
        // initCityData call.
        CitysUtils.cityNames.clear();
        CitysUtils.provinceNames.clear();
    }

    private boolean requesting = false;
    boolean busy = false;
}
