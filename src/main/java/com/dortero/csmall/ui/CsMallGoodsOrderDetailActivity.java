/*
 * An Android screen for one shop order, with two modes picked by the int stored under EXTRA_TYPE.
 * In confirm-pay mode it reads a confirm-order payload from the intent, shows the goods, total and
 * shipping address, and on pay creates the order and moves to the payment screen. In order-detail
 * mode it fetches the order by id, shows its pay and shipping status, and offers paying or
 * confirming receipt. onCreate must run initIntentData, initView, loadData and initListener in
 * that order, because each step reads fields or views the one before it sets. The shipping address
 * lives in defaultAddressInfo, entry 0, which network callbacks and EventBus address events all
 * overwrite and the pay check reads.
 */
package com.dortero.csmall.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortero.csmall.CsMallTools;
import com.dortero.csmall.R;
import com.dortero.csmall.event.CsMallAddressDeleteEvent;
import com.dortero.csmall.event.CsMallAddressManageEvent;
import com.dortero.csmall.mall_api.CsMallOpenApi;
import com.dortero.csmall.mall_api.model.CsMallAddressListInfo;
import com.dortero.csmall.mall_api.model.CsMallConfirmOrderInfo;
import com.dortero.csmall.mall_api.model.CsMallCreateOrderInfo;
import com.dortero.csmall.mall_api.model.CsMallDefaultAddressInfo;
import com.dortero.csmall.mall_api.model.CsMallOrderDetailInfo;
import com.dortero.csmall.mall_api.model.CsMallShoppingCartListInfo;
import com.dortero.csmall.mall_api.model.CsMallUpdateOrderInfo;
import com.dortero.csmall.netrequest.NrNetMallSubscriber;
import com.dortero.csmall.widget.CsMallToolbar;
import com.dortero.csmall.widget.adapter.CsMallShoppingCartAdapter;
import com.dortero.csmall.xaa_ui.Utils.NoteDialogUtils;
import com.dortero.csmall.xaa_ui.Utils.UnitUtils;
import com.dortero.csmall.xaa_ui.widget.ComDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 订单详情
 */

public class CsMallGoodsOrderDetailActivity extends BaseCustomActivity implements View.OnClickListener {
    /**
     * Mode values stored under EXTRA_TYPE; initIntentData reads the key with a default of -1, so a
     * missing key is told apart from both modes.
     */
    public static final int TYPE_CONFIRM_PAY = 1;
    public static final int TYPE_ORDER_DETAIL = 2;
    public static final String EXTRA_ORDER_ID = "order_info";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_REFRESH_USER_INFO = "refresh_cs_userinfo";
    TextView tipView;
    TextView nameView;
    TextView phoneView;
    TextView addressView;
    ImageView arrowView;
    RelativeLayout personInfoLayout;
    private CsMallShoppingCartAdapter goodsAdapter;
    TextView totalPriceView;
    TextView expressStateView;
    TextView expressCompanyView;
    TextView expressNoView;
    LinearLayout expressLayout;
    TextView postalTipView;
    TextView confirmReceiveView;
    Button payButton;
    RecyclerView goodsRecyclerView;
    /**
     * Passed to the goods adapter when it is built in initView; nothing here changes it
     * afterwards.
     */
    boolean readOnly = true;
    private String orderId;
    private int orderType;
    /**
     * Only entry 0 of its result list is ever read or written, by the display, the pay check and
     * the address event handlers.
     */
    private CsMallDefaultAddressInfo defaultAddressInfo;
    private CsMallOrderDetailInfo orderDetailInfo;
    CsMallConfirmOrderInfo confirmOrderInfo;
    /**
     * Filled only in order-detail mode, from the fetched order number and amount, and handed to
     * the payment screen when the pay button is pressed.
     */
    CsMallCreateOrderInfo createOrderInfo;
    /**
     * The list handed to the adapter; both fill paths clear it and add the new rows to this same
     * instance instead of assigning a new list.
     */
    private List<CsMallShoppingCartListInfo.ResultBean.ListBean> goodsList = new ArrayList<>();
    private boolean refreshUserInfo = false;
    boolean isDestroyed = false;
    /**
     * Read only in confirm-pay mode: value 1 orders the first listed goods item by sku and
     * quantity, value 2 sends an empty sku and zero quantity, and any other value sends no create
     * request.
     */
    private int sourceType;

    /**
     * Stores the payload under the literal key "data" and the source under "source_type", the same
     * keys initIntentData reads back in confirm-pay mode.
     */
    public static Intent buildConfirmPayIntent(Context context, CsMallConfirmOrderInfo orderInfo, int sourceType) {
        Intent intent = new Intent(context, CsMallGoodsOrderDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("source_type", sourceType);
        bundle.putParcelable("data", orderInfo);
        bundle.putInt(EXTRA_TYPE, TYPE_CONFIRM_PAY);
        intent.putExtras(bundle);
        return intent;
    }

    public static Intent buildOrderDetailIntent(Context context, String orderId) {
        return buildOrderDetailIntent(context, orderId, false);
    }

    /**
     * Builds the order-detail intent; the two-argument overload passes false for the refresh flag.
     */
    public static Intent buildOrderDetailIntent(Context context, String orderId, boolean refreshUserInfo) {
        Intent intent = new Intent(context, CsMallGoodsOrderDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ORDER_ID, orderId);
        bundle.putInt(EXTRA_TYPE, TYPE_ORDER_DETAIL);
        bundle.putBoolean(EXTRA_REFRESH_USER_INFO, refreshUserInfo);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the address subscribers below only
        // fire while this screen exists.
        EventBus.getDefault().register(this);
        this.isDestroyed = false;
        // Must come before initView, which reads confirmOrderInfo and orderType, and before
        // loadData, which reads defaultAddressInfo.
        initIntentData();
        initView();
        loadData();
        initListener();
    }

    void initIntentData() {
        Intent dataIntent = getIntent();
        Bundle bundle = dataIntent.getExtras();
        refreshUserInfo = bundle.getBoolean(EXTRA_REFRESH_USER_INFO);
        orderType = bundle.getInt(EXTRA_TYPE, -1);
        // Both builders always store a type, so -1 means the intent came from somewhere else; the
        // user gets an error toast and the activity is asked to finish.
        if (-1 == orderType) {
            Toast.makeText(CsMallGoodsOrderDetailActivity.this, "传入参数错误", Toast.LENGTH_LONG).show();
            finish();
        }
        if (orderType == TYPE_CONFIRM_PAY) {
            sourceType = bundle.getInt("source_type");
            confirmOrderInfo = bundle.getParcelable("data");
            // Copies any address carried in the payload into defaultAddressInfo, so loadData can
            // show it without a network request.
            fillAddressFromConfirmInfo(confirmOrderInfo);
        } else {
            orderId = bundle.getString(EXTRA_ORDER_ID);
        }
    }

    /**
     * Runs after initView because the show and refresh methods it reaches write into the views
     * bound there.
     */
    void loadData() {
        if (orderType == TYPE_CONFIRM_PAY) {
            // When the confirm payload held no address, the user's default address is fetched
            // instead.
            if (defaultAddressInfo == null) {
                loadDefaultAddress();
            } else {
                showDefaultAddress();
            }
        } else if (orderType == TYPE_ORDER_DETAIL) {
            loadOrderDetail();
        }
    }

    /**
     * Fetches the order by the id from the intent; on success it stores the result and redraws the
     * whole screen from it.
     */
    void loadOrderDetail() {
        CsMallOpenApi.getInstance().getMallOrderDatail(orderId, new NrNetMallSubscriber<CsMallOrderDetailInfo>() {
            @Override
            public void onFailed(int i, String s) {
                // This request is only made in order-detail mode, so the failure message is shown
                // as a toast.
                if (orderType != TYPE_CONFIRM_PAY)
                    Toast.makeText(CsMallGoodsOrderDetailActivity.this, s, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(CsMallOrderDetailInfo csMallOrderDetailInfo) {
                orderDetailInfo = csMallOrderDetailInfo;
                refreshOrderDetailView();
            }
        });
    }

    /**
     * Picks one of three display states from the status strings and then fills the text views; the
     * status label is drawn with only its status word tinted in the primary color.
     */
    void refreshOrderDetailView() {
        personInfoLayout.setClickable(false);
        expressStateView.setVisibility(View.VISIBLE);
        String expressState = "";
        List<String> hightLight = new ArrayList<>();
        // Unpaid order: pay status "0" and order status "0". The pay button shows and the express
        // details stay hidden.
        if (orderDetailInfo.getResult().getPay_status().equals("0") && orderDetailInfo.getResult().getOrder_status().equals("0")) {//未付款
            payButton.setVisibility(View.VISIBLE);
            expressLayout.setVisibility(View.GONE);
            postalTipView.setVisibility(View.GONE);
            arrowView.setVisibility(View.GONE);
            expressState = "发货状态：" + orderDetailInfo.getResult().getPay_status_text();
            hightLight.add(orderDetailInfo.getResult().getPay_status_text());
        } else if (orderDetailInfo.getResult().getPay_status().equals("1") && !orderDetailInfo.getResult().getShipping_status().equals("2")) {//已付款
            payButton.setVisibility(View.GONE);
            expressLayout.setVisibility(View.VISIBLE);
            postalTipView.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.GONE);
            if (orderDetailInfo.getResult().getShipping_status().equals("1")) {//已发货
                confirmReceiveView.setVisibility(View.VISIBLE);
            }
            expressState = "发货状态：" + orderDetailInfo.getResult().getShipping_status_text();
            hightLight.add(orderDetailInfo.getResult().getShipping_status_text());
        } else {
            payButton.setVisibility(View.GONE);
            expressLayout.setVisibility(View.VISIBLE);
            postalTipView.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.GONE);
            confirmReceiveView.setVisibility(View.GONE);
            expressState = "发货状态：" + orderDetailInfo.getResult().getOrder_status_text();
            hightLight.add(orderDetailInfo.getResult().getOrder_status_text());
        }
        if (orderDetailInfo != null) {
            totalPriceView.setText("¥" + orderDetailInfo.getResult().getOrder_amount());
            expressStateView.setText(CsMallTools.setPartTextColor(CsMallGoodsOrderDetailActivity.this, new SpannableString(expressState), hightLight, CsMallGoodsOrderDetailActivity.this.getResources().getColor(R.color.colorPrimary)));
            expressCompanyView.setText("物流信息：" + orderDetailInfo.getResult().getShipping_name());
            expressNoView.setText("运单编号：" + orderDetailInfo.getResult().getInvoice_no());
            nameView.setText(orderDetailInfo.getResult().getConsignee());
            phoneView.setText(orderDetailInfo.getResult().getMobile());
            addressView.setText(orderDetailInfo.getResult().getAddress());
        }
        // Besides sizing the list, in order-detail mode this call also builds createOrderInfo and
        // refills goodsList from the order.
        adjustGoodsListHeight(orderDetailInfo.getResult().getOrder_goods_info().size());
    }

    /**
     * On failure only a debug log is written and any address already shown stays; on success an
     * empty result list is ignored, so a known address is never cleared by this call.
     */
    void loadDefaultAddress() {
        CsMallOpenApi.getInstance().getMallAddressDefault(new NrNetMallSubscriber<CsMallDefaultAddressInfo>() {
            @Override
            public void onFailed(int i, String s) {
                Log.d("sss", "获取默认地址失败");
            }

            @Override
            public void onSuccess(CsMallDefaultAddressInfo csMallDefaultAddressInfo) {
                if (csMallDefaultAddressInfo.getResult().size() > 0) {
                    defaultAddressInfo = csMallDefaultAddressInfo;
                    showDefaultAddress();
                }
            }
        });
    }

    /**
     * Binds the views and sets up the goods list; in confirm-pay mode it also fills that list and
     * the total straight from the intent payload.
     */
    void initView() {
        toolbar.show(CsMallToolbar.MODE_HIDDEN);
        tipView = (TextView) findViewById(R.id.lgod_tip);
        nameView = (TextView) findViewById(R.id.lgod_name);
        phoneView = (TextView) findViewById(R.id.lgod_phone_num);
        addressView = (TextView) findViewById(R.id.lgod_address);
        arrowView = (ImageView) findViewById(R.id.lgod_arrow);
        personInfoLayout = (RelativeLayout) findViewById(R.id.lgod_person_info_layout);
        totalPriceView = (TextView) findViewById(R.id.lgod_total_price);
        expressStateView = (TextView) findViewById(R.id.lgod_tv_express_state);
        expressCompanyView = (TextView) findViewById(R.id.lgod_tv_express_company);
        expressNoView = (TextView) findViewById(R.id.lgod_tv_express_no);//运单编号
        expressLayout = (LinearLayout) findViewById(R.id.lgod_layout_express);
        postalTipView = (TextView) findViewById(R.id.lgod_postal_tip);
        confirmReceiveView = (TextView) findViewById(R.id.lgod_confirm_receive_gooods);
        payButton = (Button) findViewById(R.id.lgod_btn_pay);
        // Converts each confirm-order goods item into the row type the adapter uses, copying sku,
        // ids, name, spec key and name, price, image and quantity.
        if (confirmOrderInfo != null) {
            List<CsMallShoppingCartListInfo.ResultBean.ListBean> listBeans = new ArrayList<>();
            if (confirmOrderInfo.getResult().getGoods_infos() != null) {
                for (int i = 0; i < confirmOrderInfo.getResult().getGoods_infos().size(); i++) {
                    CsMallConfirmOrderInfo.ResultBean.GoodsInfosBean goodsInfosBean = confirmOrderInfo.getResult().getGoods_infos().get(i);
                    CsMallShoppingCartListInfo.ResultBean.ListBean listBean = new CsMallShoppingCartListInfo.ResultBean.ListBean();
                    listBean.setGoods_sku_id(goodsInfosBean.getGoods_sku_id());
                    listBean.setGoods_id(goodsInfosBean.getGoods_id());
                    listBean.setGoods_name(goodsInfosBean.getGoods_name());
                    listBean.setKey_name(goodsInfosBean.getKey_name());
                    listBean.setKey(goodsInfosBean.getKey());
                    listBean.setPrice(goodsInfosBean.getPrice());
                    listBean.setGoods_img(goodsInfosBean.getGoods_img());
                    listBean.setNum(goodsInfosBean.getGoods_num());
                    listBeans.add(listBean);
                }
            }
            goodsList.clear();
            goodsList.addAll(listBeans);
        }
        // The adapter is created in both modes; in order-detail mode goodsList is still empty here
        // and is filled once the order fetch succeeds.
        goodsAdapter = new CsMallShoppingCartAdapter(readOnly, goodsList, this);
        goodsRecyclerView = (RecyclerView) findViewById(R.id.lgod_framelayout);
        goodsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        goodsRecyclerView.setAdapter(goodsAdapter);
        goodsAdapter.notifyDataSetChanged();
        if (orderType == TYPE_CONFIRM_PAY)
            toolbar.setTitle("订单支付");
        else
            toolbar.setTitle("订单详情");
        // Only confirm-pay mode has its data already; order-detail mode sets its height and total
        // later in refreshOrderDetailView.
        if (orderType == TYPE_CONFIRM_PAY) {
            adjustGoodsListHeight(goodsList.size());
            totalPriceView.setText("¥" + confirmOrderInfo.getResult().getTotal_price());
            goodsAdapter.notifyDataSetChanged();
        } else if (orderType == TYPE_ORDER_DETAIL) {

        }
    }

    void initListener() {
        personInfoLayout.setOnClickListener(this);
        payButton.setOnClickListener(this);
        confirmReceiveView.setOnClickListener(this);
    }

    /**
     * Gives the RecyclerView a fixed height of 120 dp per row, so it shows every row without
     * scrolling; for 3 goods the height is 360 dp converted to pixels.
     */
    void adjustGoodsListHeight(int goodsNum) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) goodsRecyclerView.getLayoutParams();
        lp.height = UnitUtils.dip2px(this, goodsNum * 120);
        goodsRecyclerView.setLayoutParams(lp);
        // In order-detail mode the list rows and payment info come from orderDetailInfo, so
        // nothing is rebuilt before the fetch has stored it.
        if (orderType == TYPE_ORDER_DETAIL) {
            if (orderDetailInfo == null)
                return;
            buildCreateOrderInfo();
            loadOrderGoodsList();
        }
        goodsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each click is matched against three view ids by separate checks: the address panel, confirm
     * receipt, and the pay button.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.lgod_person_info_layout) {
            Intent intent = new Intent(CsMallGoodsOrderDetailActivity.this, CsMallAddressManageActivity.class);
            startActivity(intent);
        }
        if (view.getId() == R.id.lgod_confirm_receive_gooods) {
            // Sends the order number with the value 1; on success the link is hidden and the
            // status text is replaced locally with the received label rather than by fetching the
            // order again.
            CsMallOpenApi.getInstance().updateOrderInfo(orderDetailInfo.getResult().getOrder_no(), 1, new NrNetMallSubscriber<CsMallUpdateOrderInfo>() {
                @Override
                public void onFailed(int i, String s) {
                    Toast.makeText(CsMallGoodsOrderDetailActivity.this, s, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(CsMallUpdateOrderInfo csMallUpdateOrderInfo) {
                    confirmReceiveView.setVisibility(View.GONE);
                    List<String> hightLight = new ArrayList<>();
                    hightLight.add("已收货");
                    expressStateView.setText(CsMallTools.setPartTextColor(CsMallGoodsOrderDetailActivity.this, new SpannableString("发货状态：已收货"), hightLight, CsMallGoodsOrderDetailActivity.this.getResources().getColor(R.color.action_bar_color)));
                }
            });
        }
        if (view.getId() == R.id.lgod_btn_pay) {
            // An existing order is paid with the createOrderInfo built from the fetched detail,
            // passing true to the pay screen; a new order is created first.
            if (orderType == TYPE_ORDER_DETAIL) {
                startActivity(CsMallGoodsPayActivity.buildIntent(this, createOrderInfo, true));
            } else {
                // An address counts as chosen only when entry 0 has a non-empty address_id;
                // otherwise a dialog offers to open address management and nothing is sent.
                if (!hasSelectedAddress()) {
                    NoteDialogUtils.showSimple(CsMallGoodsOrderDetailActivity.this, "收货人信息缺失，请添加", new ComDialog.OnCommonDialogClickListener() {
                        @Override
                        public void onCancelClick() {

                        }

                        @Override
                        public void onConfirmClick() {
                            Intent intent = new Intent(CsMallGoodsOrderDetailActivity.this, CsMallAddressManageActivity.class);
                            startActivity(intent);
                        }
                    });
                    return;
                }
                NrNetMallSubscriber<CsMallCreateOrderInfo> subscriber = new NrNetMallSubscriber<CsMallCreateOrderInfo>() {
                    @Override
                    public void onFailed(int i, String s) {
                        Toast.makeText(CsMallGoodsOrderDetailActivity.this, s, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(CsMallCreateOrderInfo orderInfo) {
                        // The payment screen gets the newly created order with false, and this
                        // screen finishes, so going back skips it.
                        CsMallGoodsOrderDetailActivity.this.startActivity(CsMallGoodsPayActivity.buildIntent(CsMallGoodsOrderDetailActivity.this, orderInfo, false));
                        finish();
                    }
                };
                // The price is converted to a whole count of hundredths, rounded half up, so any
                // floating-point error in the product is absorbed; a total of 12.5 gives 1250.
                int totalFee = new BigDecimal(confirmOrderInfo.getResult().getTotal_price() * 100).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                if (sourceType == 1) {
                    CsMallConfirmOrderInfo.ResultBean.GoodsInfosBean goodsInfosBean = confirmOrderInfo.getResult().getGoods_infos().get(0);
                    int goodsNum = Integer.parseInt(goodsInfosBean.getGoods_num());
                    CsMallOpenApi.getInstance().createMallOrder(sourceType, totalFee, goodsInfosBean.getGoods_sku_id(), goodsNum, defaultAddressInfo.getResult().get(0).getAddress_id(), subscriber);
                } else if (sourceType == 2) {
                    CsMallOpenApi.getInstance().createMallOrder(sourceType, totalFee, "", 0, defaultAddressInfo.getResult().get(0).getAddress_id(), subscriber);
                }
            }
        }
    }

    /**
     * Sent from address management: a non-null managedAddress becomes the shown address at once,
     * and a null one causes the default address to be fetched again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdderssChangeEvent(CsMallAddressManageEvent event) {
        if (event.managedAddress != null) {//修改地址信息了
            // When no address was known yet, a one-entry holder is created so the writes below to
            // entry 0 have a target.
            if (defaultAddressInfo == null) {
                defaultAddressInfo = new CsMallDefaultAddressInfo();
                List<CsMallDefaultAddressInfo.ResultBean> addressResultList = new ArrayList<>();
                addressResultList.add(new CsMallDefaultAddressInfo.ResultBean());
                defaultAddressInfo.setResult(addressResultList);
            }
            CsMallAddressListInfo.ResultBean.ListBean managedAddress = event.managedAddress;
            defaultAddressInfo.getResult().get(0).setAddress_id(managedAddress.getAddress_id());
            defaultAddressInfo.getResult().get(0).setAddress(managedAddress.getAddress());
            defaultAddressInfo.getResult().get(0).setDistrict(managedAddress.getDistrict());
            defaultAddressInfo.getResult().get(0).setCountry(managedAddress.getCountry());
            defaultAddressInfo.getResult().get(0).setCity(managedAddress.getCity());
            defaultAddressInfo.getResult().get(0).setProvince(managedAddress.getProvince());
            defaultAddressInfo.getResult().get(0).setMobile(managedAddress.getMobile());
            defaultAddressInfo.getResult().get(0).setConsignee(managedAddress.getConsignee());
            showDefaultAddress();
        } else {
            loadDefaultAddress();
        }
    }

    /**
     * When the deleted address is the one shown, its fields are blanked instead of the holder
     * being dropped; the empty address_id then makes the pay check fail.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdderssDeleteEvent(CsMallAddressDeleteEvent event) {
        if (defaultAddressInfo != null && defaultAddressInfo.getResult().get(0).getAddress_id().equals(event.deletedAddress.getAddress_id())) {
            defaultAddressInfo.getResult().get(0).setConsignee("");
            defaultAddressInfo.getResult().get(0).setProvince("");
            defaultAddressInfo.getResult().get(0).setMobile("");
            defaultAddressInfo.getResult().get(0).setCity("");
            defaultAddressInfo.getResult().get(0).setCity("");
            defaultAddressInfo.getResult().get(0).setCountry("");
            defaultAddressInfo.getResult().get(0).setDistrict("");
            defaultAddressInfo.getResult().get(0).setAddress("");
            defaultAddressInfo.getResult().get(0).setAddress_id("");
            showDefaultAddress();
        }
    }

    /**
     * Only id, province, consignee, mobile and address are copied; when the payload has no
     * address, defaultAddressInfo stays null.
     */
    void fillAddressFromConfirmInfo(CsMallConfirmOrderInfo orderInfo) {
        CsMallConfirmOrderInfo.ResultBean.AddressInfoBean addressInfoBean = orderInfo.getResult().getAddress_info();
        if (addressInfoBean != null) {
            defaultAddressInfo = new CsMallDefaultAddressInfo();
            List<CsMallDefaultAddressInfo.ResultBean> resultBeen = new ArrayList<>();
            CsMallDefaultAddressInfo.ResultBean resultBean = new CsMallDefaultAddressInfo.ResultBean();
            resultBean.setAddress_id(addressInfoBean.getAddress_id());
            resultBean.setProvince(addressInfoBean.getProvince());
            resultBean.setConsignee(addressInfoBean.getConsignee());
            resultBean.setMobile(addressInfoBean.getMobile());
            resultBean.setAddress(addressInfoBean.getAddress());
            resultBeen.add(resultBean);
            defaultAddressInfo.setResult(resultBeen);
        }
    }

    /**
     * Reads only entry 0, which each path that creates the holder fills with one entry.
     */
    private boolean hasSelectedAddress() {
        return defaultAddressInfo != null && !TextUtils.isEmpty(defaultAddressInfo.getResult().get(0).getAddress_id());
    }

    /**
     * Shows consignee, mobile and the address line from entry 0; callers make sure
     * defaultAddressInfo is set first.
     */
    void showDefaultAddress() {
        nameView.setText(defaultAddressInfo.getResult().get(0).getConsignee());
        phoneView.setText(defaultAddressInfo.getResult().get(0).getMobile());
        addressView.setText(defaultAddressInfo.getResult().get(0).getAddress());
    }

    /**
     * Carries only the order number and amount from the fetched order; that is what the payment
     * screen receives for an existing order.
     */
    void buildCreateOrderInfo() {
        if (orderDetailInfo != null) {
            createOrderInfo = new CsMallCreateOrderInfo();
            createOrderInfo.setResult(new CsMallCreateOrderInfo.ResultBean());
            createOrderInfo.getResult().setOrder_no(orderDetailInfo.getResult().getOrder_no());
            createOrderInfo.getResult().setOrder_amount(orderDetailInfo.getResult().getOrder_amount());
        }
    }

    /**
     * Maps each ordered item into the adapter row type; the spec key, spec name and goods price
     * fields map onto the row's key, key name and price.
     */
    void loadOrderGoodsList() {
        List<CsMallShoppingCartListInfo.ResultBean.ListBean> listBeans = new ArrayList<>();
        for (int i = 0; i < orderDetailInfo.getResult().getOrder_goods_info().size(); i++) {
            CsMallOrderDetailInfo.ResultBean.OrderGoodsInfoBean goodsInfosBean = orderDetailInfo.getResult().getOrder_goods_info().get(i);
            CsMallShoppingCartListInfo.ResultBean.ListBean listBean = new CsMallShoppingCartListInfo.ResultBean.ListBean();
            listBean.setGoods_sku_id(goodsInfosBean.getGoods_sku_id());
            listBean.setGoods_id(goodsInfosBean.getGoods_id());
            listBean.setGoods_name(goodsInfosBean.getGoods_name());
            listBean.setKey_name(goodsInfosBean.getSpec_key_name());
            listBean.setKey(goodsInfosBean.getSpec_key());
            listBean.setPrice(goodsInfosBean.getGoods_price());
            listBean.setGoods_img(goodsInfosBean.getGoods_img());
            listBean.setNum(goodsInfosBean.getGoods_num());
            listBeans.add(listBean);
        }
        // The list is cleared before the rows are added again, so repeated fetches never duplicate
        // rows; the caller then tells the adapter that the data changed.
        goodsList.clear();
        goodsList.addAll(listBeans);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_csmall_goos_order_detail;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Confirm-pay mode refreshes the default address whenever the screen comes back to the
        // front, including right after onCreate; a fetch that returns no address leaves the shown
        // one in place.
        if (orderType == TYPE_CONFIRM_PAY) {
            loadDefaultAddress();
        }
    }
}
