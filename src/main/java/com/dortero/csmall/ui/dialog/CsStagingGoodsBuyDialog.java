/*
 * Presents a purchase dialog for one product: picture, name, one selectable label row per spec
 * group, a quantity stepper and a confirm button. Every spec selection change recomputes a key
 * from the chosen item ids and looks it up among the product's SKUs, which sets the shown price,
 * the SKU id and whether the choice is valid. Confirming reads the quantity and, in add-to-cart
 * mode, calls the add-cart API and stores the returned cart total, or in buy-now mode requests an
 * order confirmation and opens the order activity. The detail object must come in through the
 * constructor, because onCreate builds every view from it.
 */
package com.dortero.csmall.ui.dialog;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortero.csmall.R;
import com.dortero.csmall.mall_api.CsMallOpenApi;
import com.dortero.csmall.mall_api.model.CsMallAddCartInfo;
import com.dortero.csmall.mall_api.model.CsMallConfirmOrderInfo;
import com.dortero.csmall.mall_api.model.CsMallGoodsDetailInfo;
import com.dortero.csmall.netrequest.NrNetMallSubscriber;
import com.dortero.csmall.ui.CsMallGoodsOrderDetailActivity;
import com.dortero.csmall.util.CsMallUserInfoHandler;
import com.dortero.csmall.widget.CsLabelView;
import com.dortero.csmall.widget.adapter.CsMallGoodsParamsSelectAdapter;
import com.dortero.csmall.xaa_ui.widget.BaseDraweeView;
import com.dortero.csmall.xaa_ui.widget.XaaBaseDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CsStagingGoodsBuyDialog extends XaaBaseDialog {

    /**
     * Values compared against mode in the confirm handler and in submit; with any other mode a
     * valid confirm does nothing.
     */
    public static final int MODE_ADD_CART = 1;
    public static final int MODE_BUY_NOW = 2;              // 立即购买
    private Context context;
    private BaseDraweeView goodsPicture;
    private TextView goodsNameView;
    private TextView goodsModelView;
    private TextView priceView;
    private TextView addButton;             // 增加按钮
    private EditText numEdit;           // 购买数量编辑框
    private TextView reduceButton;          // 减少按钮
    private LinearLayout positionLayout;
    private LinearLayout paramsLayout;      // 多个规格的布局
    private TextView confirmButton;         // 完成按钮

    private CsMallGoodsDetailInfo goodsDetail;          // 商品详情

    private String selectedKey = "";
    private String selectedNames = "";
    private String price = "";
    private String skuId = "";
    /**
     * Stays false until updateSelectedSku finds a SKU whose key matches the current selection; the
     * confirm button refuses to submit while it is false.
     */
    private boolean skuValid = false;

    private int mode;

    /**
     * Keeps the context for the window service, inflating rows, toasts and starting the order
     * activity; no views are built until onCreate.
     */
    public CsStagingGoodsBuyDialog(Context context, int mode, CsMallGoodsDetailInfo goodsDetail) {

        super(context);
        this.context = context;
        this.mode = mode;
        this.goodsDetail = goodsDetail;

    }


    /**
     * Runs on first show; initViews uses every view looked up here, so the lookups must come
     * before it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_csmall_goods_buy);

        goodsPicture = (BaseDraweeView) findViewById(R.id.dgb_goods_picture);
        goodsNameView = (TextView) findViewById(R.id.dgb_goods_name);
        goodsModelView = (TextView) findViewById(R.id.dgb_goods_model);
        priceView = (TextView) findViewById(R.id.dgb_goods_price);
        addButton = (TextView) findViewById(R.id.atd_treasure_add_btn);
        reduceButton = (TextView) findViewById(R.id.atd_treasure_reduce_btn);
        numEdit = (EditText) findViewById(R.id.atd_treasure_num_btn);
        positionLayout = (LinearLayout) findViewById(R.id.dgb_layout_position);
        paramsLayout = (LinearLayout) findViewById(R.id.dgb_layout_params);
        confirmButton = (TextView) findViewById(R.id.dgb_btn_confirm);

        initViews();

    }


    /**
     * Sizes the dialog, fills the product data, builds the spec rows, computes the initial SKU and
     * then attaches the quantity and confirm handlers.
     */
    void initViews() {

        // 设置宽度占满一屏
        Point point = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(point);
        // Sets the content width to the default display's width in pixels, so the dialog spans the
        // full screen width.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) positionLayout.getLayoutParams();
        params.width = point.x;
        positionLayout.setLayoutParams(params);


        goodsNameView.setText(goodsDetail.getResult().getGoods_name());
        goodsPicture.setImageURI(goodsDetail.getResult().getGoods_img());

        // Moves the cursor to the end of whatever quantity text the layout starts with.
        String selectNumber = numEdit.getText().toString();
        numEdit.setSelection(selectNumber.length());

        // 初始化规格标签
        for (int i = 0; i < goodsDetail.getResult().getGoods_spec_list().size(); i++) {

            // One row per spec group, added to paramsLayout in the spec list's order;
            // updateSelectedSku relies on child i matching spec group i.
            LinearLayout paramsItemLayout = (LinearLayout) LayoutInflater
                    .from(context)
                    .inflate(R.layout.layout_csmall_goods_params, null);

            TextView labelTitle = (TextView) paramsItemLayout.findViewById(R.id.lgp_tv_title);
            final CsLabelView paramsLabelView = (CsLabelView) paramsItemLayout.findViewById(R.id.lgp_labelview);

            labelTitle.setText(goodsDetail.getResult().getGoods_spec_list().get(i).getSpec_name());

            final CsMallGoodsParamsSelectAdapter adapter = new CsMallGoodsParamsSelectAdapter(
                    context,
                    "",
                    goodsDetail.getResult().getGoods_spec_list().get(i).getSpec_item_list());

            adapter.setOnRefreshListener(new CsMallGoodsParamsSelectAdapter.OnRefreshListener() {

                @Override
                public void onRefresh(final int position, final boolean needRefresh) {

                    // Posts to the current thread's handler so the row is redrawn after the
                    // adapter finishes handling the click; passing the existing child as the
                    // convert view re-binds it in place, and only a needRefresh change triggers a
                    // new SKU lookup.
                    new Handler().post(new Runnable() {

                        @Override
                        public void run() {

                            adapter.getView(position, paramsLabelView.getChildAt(position), null);

                            if (needRefresh) {
                                updateSelectedSku();
                            }
                        }

                    });

                }

            });


            paramsLabelView.setmAdapter(adapter);

            paramsLayout.addView(paramsItemLayout);

        }

        // Runs after all rows exist so the price and selected-model text match the adapters'
        // initial selections.
        updateSelectedSku();


        // 如果用户点击了减少按钮
        reduceButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // An empty or non-numeric field reads as 0, which, like 1, resets the field to 1,
                // so reducing never goes below 1.
                int curNumber = getBuyCount();
                if (curNumber > 1) {
                    curNumber--;
                    numEdit.setText(curNumber + "");
                } else {
                    numEdit.setText("1");
                }
            }

        });


        // 如果用户点击了添加按钮
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // If the field reads 0 because it is empty or not a number, the tap sets it to 1
                // instead of incrementing.
                int curNumber = getBuyCount();
                if (curNumber > 0) {
                    curNumber++;
                    numEdit.setText(curNumber + "");
                } else {
                    numEdit.setText("1");
                }

            }
        });


        // 验证输入的数字范围
        numEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Caps typed values at 1000: setting 1000 fires this watcher again, which parses 1000
            // and changes nothing; text that does not parse is left alone and later read as 0.
            @Override
            public void afterTextChanged(Editable s) {
                int curNumber = 0;
                try {
                    curNumber = Integer.parseInt(s.toString());
                    if (curNumber > 1000) {
                        numEdit.setText("1000");
                        numEdit.setSelection(numEdit.getText().toString().length());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        // 确认购买或添加购物车
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Quantity is checked before the SKU, so an empty field shows the quantity message
                // even when the selection is also invalid.
                int count = getBuyCount();

                if (count < 1) {
                    // 数量不能小于1

                    Toast.makeText(context, "请选择合适的购买数量", Toast.LENGTH_LONG).show();

                } else {

                    if (skuValid) {

                        if (mode == MODE_ADD_CART) {

                            submit(count);

                        } else if (mode == MODE_BUY_NOW) {

                            submit(count);

                        }

                    } else {
                        Toast.makeText(context, "您的选择无效！", Toast.LENGTH_LONG).show();
                    }
                }

            }

        });

    }


    /**
     * Sends the chosen skuId and quantity; on success each branch dismisses the dialog, while on
     * failure it stays open and shows the returned error text.
     */
    void submit(int buyNum) {

        if (mode == MODE_ADD_CART) {

            CsMallOpenApi.getInstance().getMallAddCart(skuId, buyNum, new NrNetMallSubscriber<CsMallAddCartInfo>() {

                @Override
                public void onFailed(int code, String error) {
                    Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                }


                @Override
                public void onSuccess(CsMallAddCartInfo csMallAddCartInfo) {

                    Toast.makeText(context, "添加成功", Toast.LENGTH_LONG).show();

                    // The returned total is parsed to an int before being handed to the shared
                    // user-info holder; a non-numeric total would throw NumberFormatException
                    // here, before dismiss.
                    CsMallUserInfoHandler.getInstance().setShoppingCartCount(Integer.parseInt(csMallAddCartInfo.getResult().getTotal_num()));

                    dismiss();
                }

            });

        }


        if (mode == MODE_BUY_NOW) {

            // Requests an order confirmation for this SKU and quantity; the returned info is
            // passed into the intent that opens CsMallGoodsOrderDetailActivity, started from the
            // dialog's context before dismissing.
            CsMallOpenApi.getInstance()
                    .getMallConfirmOrder(skuId, buyNum, 1, new NrNetMallSubscriber<CsMallConfirmOrderInfo>() {
                        @Override
                        public void onFailed(int code, String error) {
                            Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                        }


                        @Override
                        public void onSuccess(CsMallConfirmOrderInfo csMallConfirmOrderInfo) {
                            context.startActivity(CsMallGoodsOrderDetailActivity.buildConfirmPayIntent(context, csMallConfirmOrderInfo, 1));
                            dismiss();
                        }
                    });

        }

    }


    /**
     * Returns 0 rather than throwing when the field is empty or not a valid int, so callers treat
     * 0 as no usable quantity.
     */
    private int getBuyCount() {

        String txt = numEdit.getText().toString();
        int buyCount = 0;
        try {
            buyCount = Integer.parseInt(txt);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return buyCount;

    }


    /**
     * Gathers the selected item of every spec group, builds the key from their ids, and scans the
     * SKU list for the first exact match.
     */
    private void updateSelectedSku() {

        String labelName = "";
        List<Integer> selectedItemIds = new ArrayList<>();
        for (int i = 0; i < goodsDetail.getResult().getGoods_spec_list().size(); i++) {
            LinearLayout paramsItemLayout = (LinearLayout) paramsLayout.getChildAt(i);
            CsLabelView labelView = (CsLabelView) paramsItemLayout.findViewById(R.id.lgp_labelview);
            CsMallGoodsParamsSelectAdapter adapter = (CsMallGoodsParamsSelectAdapter) labelView.getmAdapter();
            // The adapter's selected position indexes straight into the spec's item list, so it
            // must be a valid index; item ids must also be numeric or parseInt throws.
            int selectedPosition = adapter.getSelectedPosition();
            CsMallGoodsDetailInfo.ResultBean.GoodsSpecListBean.SpecItemListBean itemBean =
                    goodsDetail.getResult().getGoods_spec_list().get(i).getSpec_item_list().get(selectedPosition);

            selectedItemIds.add(Integer.parseInt(itemBean.getItem_id()));
            // Each name gets a leading space, so picks named A and B give the label " A B".
            labelName += " " + itemBean.getItem_name();
        }

        String key = "";

        // Sorting makes the key independent of spec order: picks with ids 12 and 3 give [3, 12]
        // and the key "3_12", which is compared verbatim with each SKU's key.
        Collections.sort(selectedItemIds);

        for (int i = 0; i < selectedItemIds.size(); i++) {

            if (i == 0) {
                key += selectedItemIds.get(i);
            } else {
                key += "_" + selectedItemIds.get(i);
            }
        }


        // 查找sku_key和存储的是否一致的
        CsMallGoodsDetailInfo.ResultBean.GoodsSkuListBean selectedSku = null;

        for (int i = 0; i < goodsDetail.getResult().getGoods_sku_list().size(); i++) {

            CsMallGoodsDetailInfo.ResultBean.GoodsSkuListBean skuItem = goodsDetail.getResult().getGoods_sku_list().get(i);

            if (skuItem.getKey().equals(key)) {
                selectedSku = skuItem;
                break;
            }

        }


        // With no match the price and model texts are blanked and skuValid is cleared, while skuId
        // keeps any earlier value; confirm is still blocked by skuValid.
        if (selectedSku != null) {

            skuValid = true;
            selectedKey = key;
            selectedNames = labelName;
            price = selectedSku.getPrice();
            skuId = selectedSku.getGoods_sku_id();
            priceView.setText("¥ " + price);
            goodsModelView.setText("已选：" + labelName);

        } else {
            skuValid = false;
            priceView.setText("¥ ");
            goodsModelView.setText("已选：");
        }
    }


    /**
     * Gravity and the CsDialogAnimationStyle animation are set on the window before show, so
     * calling plain show() instead applies neither.
     */
    public void showBottom() {

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.CsDialogAnimationStyle);
        show();
    }

}
