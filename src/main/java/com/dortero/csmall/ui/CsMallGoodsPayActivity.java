/*
 * Shows the amount of a created order, lets the user pick a payment method, and starts WeChat Pay
 * or Alipay for it. Intent extras supply the order and the back behaviour, and setup hides the
 * staging option so Alipay is selected by default. Taps on the method rows change payType, and the
 * pay button calls pay, which fetches pre-pay data from the mall API and hands it to
 * CsMallPayUtils. The outcome comes back later as a CsMallPayResultEvent on EventBus, which clears
 * the busy state and opens the order detail page on success. The activity registers with EventBus
 * in onCreate and unregisters in onDestroy.
 */
package com.dortero.csmall.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.dortero.csmall.R;
import com.dortero.csmall.event.CsMallClosePageEvent;
import com.dortero.csmall.event.CsMallPayResultEvent;
import com.dortero.csmall.mall_api.CsMallOpenApi;
import com.dortero.csmall.mall_api.model.CsMallCreateOrderInfo;
import com.dortero.csmall.mall_api.model.CsMallPrePayInfo;
import com.dortero.csmall.netrequest.NrNetMallSubscriber;
import com.dortero.csmall.util.CsMallContant;
import com.dortero.csmall.util.CsMallPayUtils;
import com.dortero.csmall.widget.CsMallToolbar;
import com.dortero.csmall.xaa_ui.Utils.NoteDialogUtils;
import com.dortero.csmall.xaa_ui.widget.XaaLoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CsMallGoodsPayActivity extends BaseCustomActivity implements View.OnClickListener {

    /**
     * box支付
     */
    private static final int STAGING_PAY = 0;
    /**
     * 微信支付
     */
    private static final int WECHAT_PAY = 1;

    /**
     * 支付宝支付
     */
    private static final int ALIPAY = 2;
    TextView totalPriceView;
    ImageView stagingPayIcon;
    LinearLayout stagingLayout;

    RecyclerView recyclerView;

    ImageView weixinPayIcon;
    LinearLayout weixinPayLayout;

    ImageView aliPayIcon;
    LinearLayout aliPayLayout;

    LinearLayout payLayout;
    TextView payButton;
    TextView unstagingTipsView;

    View stagingLine;

    TextView protocolText;

    TextView stagingPriceText;
    LinearLayout stagingPriceLayout;

    /**
     * Order parcelled into the intent; its result supplies both the amount shown and the order
     * number sent for pre-pay and for the detail page.
     */
    CsMallCreateOrderInfo orderInfo;
    XaaLoadingDialog loadingDialog;

    private boolean isNormalBack; //是否是通过点击返回按钮回到之前的页面

    boolean payDisabled = false;

    /**
     * Selected method, one of the three constants above; it starts at STAGING_PAY but initViews
     * switches it to ALIPAY through hideStagingViews.
     */
    private int payType = 0;

    private int lastPayType = 0;

    /**
     * Blocks a second pay request while one is running; it is set before the pre-pay call, and
     * cleared on pre-pay failure or when a pay result event arrives.
     */
    private boolean isPaying = false;

    /**
     * The extra keys "data" and "is_normal_back" must match the ones read in loadIntentExtras.
     */
    public static Intent buildIntent(Context context, CsMallCreateOrderInfo orderInfo, boolean isNormalBack) {

        Intent intent = new Intent(context, CsMallGoodsPayActivity.class);
        intent.putExtra("data", orderInfo);
        intent.putExtra("is_normal_back", isNormalBack);

        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before initViews, because initViews reads the order amount from orderInfo.
        loadIntentExtras();
        initViews();
        setListeners();

        EventBus.getDefault().register(this);
    }

    void loadIntentExtras() {
        orderInfo = getIntent().getParcelableExtra("data");
        // A missing extra counts as a normal back, so leaving only finishes this page.
        isNormalBack = getIntent().getBooleanExtra("is_normal_back", true);
    }

    void initViews() {
        toolbar.show(CsMallToolbar.MODE_HIDDEN);
        toolbar.setTitle("订单支付");

        totalPriceView = findViewById(R.id.amgp_total_price);
        stagingPayIcon = findViewById(R.id.amgp_img_staging_pay);
        stagingLayout = findViewById(R.id.amgp_layout_staging);
        recyclerView = findViewById(R.id.amgp_recyclerview);
        weixinPayIcon = findViewById(R.id.amgp_img_weixin_pay);
        weixinPayLayout = findViewById(R.id.amgp_layout_weixinpay);
        aliPayIcon = findViewById(R.id.amgp_img_ali_pay);
        aliPayLayout = findViewById(R.id.amgp_layout_alipay);
        payLayout = findViewById(R.id.lgod_layout_pay);
        payButton = findViewById(R.id.amgp_btn_pay);
        unstagingTipsView = findViewById(R.id.lgod_tv_unstaging_tips);
        stagingLine = findViewById(R.id.amgp_view_staging_line);
        protocolText = findViewById(R.id.cs_amgp_tv_protocol);

        stagingPriceText = findViewById(R.id.amgp_tv_staging_price);
        stagingPriceLayout = findViewById(R.id.amgp_layout_staging_price);

        // The server amount is shown as returned, between "¥" and "元", with no number formatting.
        totalPriceView.setText("¥" + orderInfo.getResult().getOrder_amount() + "元");

        // With no WeChat app id configured, the WeChat row is removed, so only Alipay can be
        // chosen.
        if (TextUtils.isEmpty(CsMallContant.WECHAT_APPID)) {//不支持微信支付
            weixinPayLayout.setVisibility(View.GONE);
        }

        // This also selects Alipay, which makes it the default method.
        hideStagingViews();

        loadingDialog = new XaaLoadingDialog(this, "");
    }

    void setListeners() {
        payButton.setOnClickListener(this);
        aliPayLayout.setOnClickListener(this);
        stagingLayout.setOnClickListener(this);
        weixinPayLayout.setOnClickListener(this);
        protocolText.setOnClickListener(this);
    }

    /**
     * 隐藏支付方式之一的box支付
     */
    void hideStagingViews() {
        unstagingTipsView.setVisibility(View.GONE);

        stagingLayout.setVisibility(View.GONE);
        stagingLine.setVisibility(View.GONE);
        stagingPriceLayout.setVisibility(View.GONE);
        protocolText.setVisibility(View.GONE);

        selectPayType(ALIPAY);
    }

    /**
     * Resets all three icons to unselected and then marks only the chosen one; only the staging
     * choice shows the plan list and the staging price.
     */
    void selectPayType(int payType) {
        this.payType = payType;
        stagingPayIcon.setImageResource(R.drawable.ic_item_unselect);
        weixinPayIcon.setImageResource(R.drawable.ic_item_unselect);
        aliPayIcon.setImageResource(R.drawable.ic_item_unselect);

        switch (payType) {
            case STAGING_PAY:
                stagingPayIcon.setImageResource(R.drawable.ic_item_selected);

                recyclerView.setVisibility(View.VISIBLE);
                stagingPriceLayout.setVisibility(View.VISIBLE);
                break;
            case WECHAT_PAY:
                weixinPayIcon.setImageResource(R.drawable.ic_item_selected);
                recyclerView.setVisibility(View.GONE);
                stagingPriceLayout.setVisibility(View.GONE);
                break;
            case ALIPAY:
                aliPayIcon.setImageResource(R.drawable.ic_item_selected);
                recyclerView.setVisibility(View.GONE);
                stagingPriceLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onToolbarLeftClick() {
        // When the page was not reached by a normal flow, the full order list is opened first, so
        // the user lands on their orders; onKeyDown repeats this for the hardware back key.
        if (!isNormalBack) {
            startActivity(CsMallOrderListActivity.buildIntent(this, CsMallOrderListActivity.TYPE_ALL));
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        // A tap on the row that is already selected is ignored, which avoids redrawing the icons.
        if (v.getId() == R.id.amgp_layout_staging) {
            if (payType != STAGING_PAY) {
                selectPayType(STAGING_PAY);
            }
        } else if (v.getId() == R.id.amgp_layout_weixinpay) {
            if (payType != WECHAT_PAY) {
                selectPayType(WECHAT_PAY);
            }
        } else if (v.getId() == R.id.amgp_layout_alipay) {
            if (payType != ALIPAY) {
                selectPayType(ALIPAY);
            }
        } else if (v.getId() == R.id.cs_amgp_tv_protocol) {
            // 点击协议不做处理
        } else if (v.getId() == R.id.amgp_btn_pay) {
            if (!payDisabled) {
                // Only ALIPAY and WECHAT_PAY start a payment; with STAGING_PAY selected, the pay
                // button does nothing.
                if (payType == ALIPAY) {//跳转支付宝支付
                    PackageManager packageManager = getPackageManager();
                    try {
                        // Checks that the Alipay app is installed; if it is not found, a toast
                        // asks the user to install it and the payment stops. Other runtime errors
                        // from the lookup are swallowed, and payment goes ahead.
                        packageManager.getPackageInfo("com.eg.android.AlipayGphone", PackageManager.GET_ACTIVITIES);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "请先安装支付宝", Toast.LENGTH_SHORT).show();
                        return;
                    } catch (RuntimeException e) {
                    }
                    pay("alipay");

                } else if (payType == WECHAT_PAY) {//跳转微信支付
                    pay("weixin");
                }
            }

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_csmall_goods_pay;
    }

    /**
     * Sends the order number with "alipay" or "weixin" to fetch pre-pay data, and shows the
     * loading dialog until the request fails or a pay result event arrives.
     */
    void pay(String pay_method) {
        if (!isPaying) {
            isPaying = true;
            loadingDialog.show();
            CsMallOpenApi.getInstance().getPayPreInfo(orderInfo.getResult().getOrder_no(), pay_method, new NrNetMallSubscriber<CsMallPrePayInfo>() {
                @Override
                public void onFailed(final int responceCode, final String errorMessage) {
                    isPaying = false;
                    loadingDialog.dismiss();
                    NoteDialogUtils.showSimple(CsMallGoodsPayActivity.this, errorMessage);
                }

                @Override
                public void onSuccess(final CsMallPrePayInfo result) {
                    // Branches on payType as it is when the response arrives, not on the method
                    // string that was sent.
                    if (payType == WECHAT_PAY) {

                        PayReq req = new PayReq();
                        req.appId = result.getResult().getWx_pay_info().getAppid();
                        req.partnerId = result.getResult().getWx_pay_info().getPartnerid();
                        req.prepayId = result.getResult().getWx_pay_info().getPrepayid();
                        req.packageValue = result.getResult().getWx_pay_info().getPackageX();
                        req.nonceStr = result.getResult().getWx_pay_info().getNoncestr();
                        // PayReq takes the timestamp as a String, so the numeric value is turned
                        // into text by concatenation.
                        req.timeStamp = "" + result.getResult().getWx_pay_info().getTimestamp();
                        req.sign = result.getResult().getWx_pay_info().getSign();
                        // isPaying stays true after this hand-off; it is only cleared when the pay
                        // result event comes back.
                        CsMallPayUtils.payByWechat(CsMallGoodsPayActivity.this, req);

                    } else if (payType == ALIPAY) {
                        CsMallPayUtils.payByAlipay(CsMallGoodsPayActivity.this, result.getResult().getAli_pay_info());

                    }

                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the register call in onCreate, so a destroyed page no longer receives pay
        // events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handled the same way as the toolbar back button, and the event is consumed so the
        // default back behaviour does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//返回按钮处理
            if (!isNormalBack) {
                startActivity(CsMallOrderListActivity.buildIntent(this, CsMallOrderListActivity.TYPE_ALL));
            }

            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    void jumpToOrderDetail() {
        // Posts a close event tagged with the detail page's name before a fresh detail page is
        // started.
        EventBus.getDefault().post(new CsMallClosePageEvent("CsMallGoodsOrderDetailActivity"));
        CsStagingMallActivity.stagingPageShown = true;
        Intent intent = CsMallGoodsOrderDetailActivity.buildOrderDetailIntent(this, orderInfo.getResult().getOrder_no(), true);
        startActivity(intent);
        finish();
    }

    @Subscribe
    public void OnCsMallPayEvent(CsMallPayResultEvent result) {
        // The busy state and dialog are cleared for any result code; codes other than 0, 1 and 2
        // do nothing more.
        isPaying = false;
        loadingDialog.dismiss();
        switch (result.resultCode) {
            case 0://支付成功
                jumpToOrderDetail();
                break;
            case 1://支付失败
                NoteDialogUtils.showSimple(this, "支付失败");
                break;
            case 2://取消支付
                Toast.makeText(this, "已取消", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
