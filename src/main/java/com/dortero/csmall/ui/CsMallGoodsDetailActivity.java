/*
 * Shows one product's detail page. onCreate reads the goods id from the launching intent and
 * requests the detail through CsMallOpenApi. The success callback stores the result and posts
 * message 111 to messageHandler, which then fills the image pager, title, prices, cart badge and
 * zoomable description images. The three action views require a logged-in user: with an empty
 * session user id, any click opens the login screen for a result, and onActivityResult then
 * fetches a token and refreshes the cart count. The cart count lives in the shared
 * CsMallUserInfoHandler singleton, and several methods redraw the badge from it.
 */
package com.dortero.csmall.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;
import com.dortero.csmall.CsMallTools;
import com.dortero.csmall.R;
import com.dortero.csmall.mall_api.CsMallOpenApi;
import com.dortero.csmall.mall_api.model.CsMallGoodsDetailInfo;
import com.dortero.csmall.mall_api.model.CsMallInfo;
import com.dortero.csmall.mall_api.model.CsMallTokenInfo;
import com.dortero.csmall.mall_api.util.CsMallConstant;
import com.dortero.csmall.netrequest.NrNetMallSubscriber;
import com.dortero.csmall.ui.dialog.CsStagingGoodsBuyDialog;
import com.dortero.csmall.util.CsMallContant;
import com.dortero.csmall.util.CsMallUserInfoHandler;
import com.dortero.csmall.widget.CsMallPagerIndicator;
import com.dortero.csmall.widget.CsMallToolbar;
import com.dortero.csmall.widget.adapter.CsMallPagerAdapter;
import com.dortero.csmall.xaa_ui.Utils.FrescoUtils;
import com.dortero.csmall.xaa_ui.Utils.UnitUtils;
import com.dortero.csmall.xaa_ui.widget.BaseDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情页
 */
public class CsMallGoodsDetailActivity extends BaseCustomActivity implements View.OnClickListener {

    ViewPager viewPager;
    CsMallPagerIndicator pagerIndicator;
    TextView titleView;
    TextView couponTipsView;
    TextView currentPriceView;
    TextView originalPriceView;
    TextView shoppingCartBadge;
    TextView addToCartView;
    TextView stagingPriceView;
    LinearLayout stagingBuyLayout;
    LinearLayout descImageLayout;
    RelativeLayout originalPriceLayout;
    RelativeLayout shoppingCartLayout;

    CsMallGoodsDetailInfo goodsDetailInfo;
    private String goodsId = "";

    CsMallPagerAdapter pagerAdapter;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the activity. Message 111 carries no data; the handler reads goodsDetailInfo, so
     * onSuccess must set that field before sending.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 111:
                    showGoodsDetail(goodsDetailInfo);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Holds the header pager's image views and is handed to the adapter. showGoodsDetail clears it
     * before refilling, so a repeated call does not stack pages.
     */
    private List<View> pageViews = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initViews assigns every view field that bindClickListeners and later
        // showGoodsDetail dereference, so it must run first.
        initViews();
        bindClickListeners();
        loadGoodsDetail();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_csmall_goods_detail;
    }

    @Override
    public void onClick(View view) {
        // The login check comes before the id checks, so a click on any of the three bound views
        // while logged out opens the login activity with request code 1 instead of acting.
        if (TextUtils.isEmpty(CsMallConstant.sessionUserId)) {
            Intent intent = new Intent();
            intent.setClassName(CsMallContant.MajorModuleApplicationId, CsMallContant.MajorModuleApplicationId + ".modules.main.LoginActivity");
            startActivityForResult(intent, 1);
        } else {
            //购物车
            if (view.getId() == R.id.amgd_layout_shopping_cart) {
                startActivity(CsMallShoppingCartActivity.buildIntent(this));
            }
            //加入购物车
            if (view.getId() == R.id.amgd_tv_add_to_shopping_cart) {
                showStagingBuyDialog(CsStagingGoodsBuyDialog.MODE_ADD_CART);
            }
            //分期购买
            if (view.getId() == R.id.amgd_layout_staging_buy) {
                showStagingBuyDialog(CsStagingGoodsBuyDialog.MODE_BUY_NOW);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when a session token exists but the user id is still empty, which fits
        // returning from the login screen. The request code and result code are not checked, and a
        // failed token request is silently dropped, leaving the badge unchanged.
        if (!TextUtils.isEmpty(CsMallConstant.sessionToken)) {
            if (TextUtils.isEmpty(CsMallConstant.sessionUserId)) {
                CsMallOpenApi.getInstance().getToken(CsMallConstant.sessionToken, new NrNetMallSubscriber<CsMallTokenInfo>() {
                    @Override
                    public void onFailed(int code, String msg) {
                    }

                    @Override
                    public void onSuccess(CsMallTokenInfo entry) {
                        loadCartInfo();
                    }
                });
            }

        }
    }

    /**
     * 获取购物车数量
     */
    void loadCartInfo() {
        // Fetches the user's mall info and stores both the parsed cart total and the whole entry
        // in CsMallUserInfoHandler before redrawing the badge. Failures are ignored.
        CsMallOpenApi.getInstance().getMyCsMallInfo(new NrNetMallSubscriber<CsMallInfo>() {
            @Override
            public void onFailed(int code, String msg) {
            }

            @Override
            public void onSuccess(CsMallInfo entry) {
                int shoppingCartNumber = CsMallTools.convertStringToInt(entry.getResult().getCart_goods_total());
                CsMallUserInfoHandler.getInstance().setShoppingCartCount(shoppingCartNumber);
                CsMallUserInfoHandler.getInstance().setCsMallUserInfo(entry);
                refreshCartBadge();
            }
        });
    }

    /**
     * 刷新购物车右上角标记
     */
    void refreshCartBadge() {
        // Counts above 9 get the wider background, counts from 1 to 9 the single one, and zero or
        // a logged-out user hides the badge. For example, 12 is shown on the multiple background
        // and 5 on the single one.
        if (CsMallUserInfoHandler.getInstance().getShoppingCartCount() > 0 && !TextUtils.isEmpty(CsMallConstant.sessionUserId)) {
            if (CsMallUserInfoHandler.getInstance().getShoppingCartCount() > 9) {
                shoppingCartBadge.setBackgroundResource(R.drawable.shape_csmall_red_point_multiple_bg);
            } else {
                shoppingCartBadge.setBackgroundResource(R.drawable.shape_csmall_red_point_single_bg);
            }
            shoppingCartBadge.setText(CsMallUserInfoHandler.getInstance().getShoppingCartCount() + "");
            shoppingCartBadge.setVisibility(View.VISIBLE);
        } else {
            shoppingCartBadge.setVisibility(View.GONE);
        }
    }
    /**
     * 更新购物车数量
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Unlike refreshCartBadge, this leaves the badge untouched when the user id is empty, so
        // it keeps whatever state it had.
        if (!TextUtils.isEmpty(CsMallConstant.sessionUserId)) {
            if (CsMallUserInfoHandler.getInstance().getShoppingCartCount() > 0) {
                if (CsMallUserInfoHandler.getInstance().getShoppingCartCount() > 9) {
                    shoppingCartBadge.setBackgroundResource(R.drawable.shape_csmall_red_point_multiple_bg);
                } else {
                    shoppingCartBadge.setBackgroundResource(R.drawable.shape_csmall_red_point_single_bg);
                }
                shoppingCartBadge.setText(CsMallUserInfoHandler.getInstance().getShoppingCartCount() + "");
                shoppingCartBadge.setVisibility(View.VISIBLE);
            } else {
                shoppingCartBadge.setVisibility(View.GONE);
            }
        }
    }

    public static Intent buildIntent(Context context, String goodsId) {
        Intent intent = new Intent(context, CsMallGoodsDetailActivity.class);
        // The key "goods_id" must match the one loadGoodsDetail reads back from the intent.
        intent.putExtra("goods_id", goodsId);
        return intent;
    }

    void initViews() {
        toolbar.show(CsMallToolbar.MODE_HIDDEN);
        toolbar.setTitle("商品详情");

        viewPager = (ViewPager) findViewById(R.id.amgd_viewpager);
        pagerIndicator = (CsMallPagerIndicator) findViewById(R.id.amgd_viewpager_indicator);
        originalPriceLayout = (RelativeLayout) findViewById(R.id.amgd_layout_original_price);
        currentPriceView = (TextView) findViewById(R.id.amgd_tv_current_price);
        originalPriceView = (TextView) findViewById(R.id.amgd_tv_original_price);
        titleView = (TextView) findViewById(R.id.amgd_tv_title);
        couponTipsView = (TextView) findViewById(R.id.amgd_tv_coupon_tips);
        shoppingCartBadge = (TextView) findViewById(R.id.amgd_tv_shopping_cart_number);
        descImageLayout = (LinearLayout) findViewById(R.id.amgd_layout_desc_image);
        stagingPriceView = (TextView) findViewById(R.id.amgd_tv_staging_price);
        shoppingCartLayout = (RelativeLayout) findViewById(R.id.amgd_layout_shopping_cart);
        addToCartView = (TextView) findViewById(R.id.amgd_tv_add_to_shopping_cart);
        stagingBuyLayout = (LinearLayout) findViewById(R.id.amgd_layout_staging_buy);

        /*商品图片区域高度为屏幕宽度的0.8倍*/
        RelativeLayout.LayoutParams ll2 = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        // Sets the pager height from the screen width, so a 1080 px wide screen gives a pager 864
        // px tall.
        ll2.height = (int) (UnitUtils.getScreenWidthAndHeight(this).x * 0.80);
        viewPager.setLayoutParams(ll2);
    }

    void bindClickListeners() {
        shoppingCartLayout.setOnClickListener(this);
        addToCartView.setOnClickListener(this);
        stagingBuyLayout.setOnClickListener(this);
    }

    //加载商品详情
    void loadGoodsDetail() {
        // The id comes only from the extra set by buildIntent and is passed to the API as read,
        // without any check.
        goodsId = getIntent().getStringExtra("goods_id");
        CsMallOpenApi.getInstance().getGoodsDetailInfo(goodsId, new NrNetMallSubscriber<CsMallGoodsDetailInfo>() {
            @Override
            public void onFailed(int code, String msg) {
                // On failure only a toast appears. goodsDetailInfo stays null, so the page keeps
                // its empty layout and showStagingBuyDialog ignores clicks.
                Toast.makeText(CsMallGoodsDetailActivity.this, msg, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(CsMallGoodsDetailInfo entry) {
                // Assigned before the message is sent because the handler passes this field, not
                // the message, to showGoodsDetail.
                goodsDetailInfo = entry;
                messageHandler.sendEmptyMessage(111);
            }
        });
    }

    //展示商品详情信息
    void showGoodsDetail(CsMallGoodsDetailInfo entry) {
        goodsDetailInfo = entry;
        pageViews.clear();
        // Each header image URL becomes one inflated drawee view with a grey center-crop
        // placeholder, in list order. The indicator count below is taken from this list.
        for (String uri : entry.getResult().getGoods_detail_imgs()) {
            BaseDraweeView draweeView = (BaseDraweeView) LayoutInflater.from(this).inflate(R.layout.csview_head_image, null);
            draweeView.setHierarchy(FrescoUtils.createHierarchyWithPlaceHolder(getResources(), R.drawable.gray_place_bg, ScalingUtils.ScaleType.CENTER_CROP));
            draweeView.setImageURI(Uri.parse(uri));
            pageViews.add(draweeView);
        }
        pagerAdapter = new CsMallPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pagerIndicator.updatePosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        pagerIndicator.setupCount(pageViews.size());
        // The adapter starts on page 0, so the indicator is set to 0 here. Later pages are
        // reported by onPageSelected.
        pagerIndicator.updatePosition(0);
        //标题部分内容
        titleView.setText(entry.getResult().getGoods_name());
        //优惠信息
        double couponPrice = 0.0;
        // A missing or non-numeric promotion price makes the parse throw. The catch leaves
        // couponPrice at 0.0, which selects the no-promotion branch.
        try {
            couponPrice = Double.parseDouble(entry.getResult().getActive_goods_price());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For example, a promotion price of "59.9" shows the label, "¥59.9" as the current price
        // and the regular goods price in the original-price row. A price of "0" shows only "¥"
        // plus the goods price.
        if (couponPrice > 0.0) {
            originalPriceLayout.setVisibility(View.VISIBLE);
            couponTipsView.setVisibility(View.VISIBLE);
            couponTipsView.setText(entry.getResult().getActive_goods_label());
            currentPriceView.setText("¥" + entry.getResult().getActive_goods_price());
            originalPriceView.setText(entry.getResult().getGoods_price());
        } else {
            couponTipsView.setVisibility(View.GONE);
            originalPriceLayout.setVisibility(View.GONE);
            currentPriceView.setText("¥" + entry.getResult().getGoods_price());
        }
        //购物车数量
        if (CsMallUserInfoHandler.getInstance().getShoppingCartCount() > 0 && !TextUtils.isEmpty(CsMallConstant.sessionUserId)) {
            if (CsMallUserInfoHandler.getInstance().getShoppingCartCount() > 9) {
                shoppingCartBadge.setBackgroundResource(R.drawable.shape_csmall_red_point_multiple_bg);
            } else {
                shoppingCartBadge.setBackgroundResource(R.mipmap.ic_red_csmall_point_bg_normal);
            }
            shoppingCartBadge.setVisibility(View.VISIBLE);
            shoppingCartBadge.setText(CsMallUserInfoHandler.getInstance().getShoppingCartCount() + "");
        } else {
            shoppingCartBadge.setVisibility(View.GONE);
        }
        //起购价不显示
        stagingPriceView.setVisibility(View.GONE);
        //图片详情
        for (int i = 0; i < entry.getResult().getGoods_desc_imgs().size(); i++) {
            View view = createDescImageView(entry.getResult().getGoods_desc_imgs().get(i));
            descImageLayout.addView(view);
        }
    }

    //为商品描述生成图片
    View createDescImageView(final String url) {
        // Builds one description row. Both the zoomable image view and the placeholder drawee view
        // get the height computed from the URL, so the row has its final size before any bitmap
        // arrives.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_csmall_single_deep_zoom_picture, null);
        final SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) view.findViewById(R.id.lsdzp_ssiv);
        RelativeLayout.LayoutParams ll2 = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        int height = getHeightFromUrl(url);
        ll2.height = height;
        imageView.setLayoutParams(ll2);
        //为了占位
        BaseDraweeView draweeView = (BaseDraweeView) view.findViewById(R.id.lsdzp_draweeview);
        RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) draweeView.getLayoutParams();
        ll.height = getHeightFromUrl(url);
        draweeView.setLayoutParams(ll);
        // Looks up Fresco's main disk cache with a key built from the URL string. If a cached file
        // already exists, the zoom view loads it right away and the drawee view gets no
        // controller.
        FileBinaryResource resource = (FileBinaryResource) Fresco.getImagePipelineFactory().getMainFileCache().getResource(new SimpleCacheKey(Uri.parse(url).toString()));
        File cacheFile = null;
        if (resource != null) {
            cacheFile = resource.getFile();
        }
        if (cacheFile != null && cacheFile.exists()) {
            imageView.setImage(ImageSource.uri(Uri.fromFile(cacheFile)));
        } else {
            BaseControllerListener<ImageInfo> baseControllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                    super.onFinalImageSet(id, imageInfo, anim);
                    // After Fresco finishes loading the image, the disk cache is looked up again
                    // with the same key, and the file found is handed to
                    // SubsamplingScaleImageView. If no entry is found, the zoom view stays empty.
                    FileBinaryResource resource = (FileBinaryResource) Fresco.getImagePipelineFactory().getMainFileCache().getResource(new SimpleCacheKey(Uri.parse(url).toString()));
                    if (resource != null) {
                        File cacheFile = resource.getFile();
                        imageView.setImage(ImageSource.uri(Uri.fromFile(cacheFile)));
                    }
                }
            };
            // The drawee view does the network download through Fresco. The zoom view only ever
            // reads the file that download leaves in the disk cache.
            DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                                                      .setControllerListener(baseControllerListener)
                                                      .setUri(Uri.parse(url))
                                                      .build();
            draweeView.setController(draweeController);
        }

        return view;
    }

    //弹出分期购买dialog
    void showStagingBuyDialog(int mode) {
        // Does nothing until the detail has loaded, since the dialog is built from
        // goodsDetailInfo.
        if (goodsDetailInfo != null) {
            CsStagingGoodsBuyDialog csStagingGoodsBuyDialog = new CsStagingGoodsBuyDialog(this, mode, goodsDetailInfo);
            csStagingGoodsBuyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // When the dialog closes, the badge is redrawn from the shared cart count.
                    // This redraw does not check the session user id.
                    if (CsMallUserInfoHandler.getInstance().getShoppingCartCount() > 0) {
                        if (CsMallUserInfoHandler.getInstance().getShoppingCartCount() > 9) {
                            shoppingCartBadge.setBackgroundResource(R.drawable.shape_csmall_red_point_multiple_bg);
                        } else {
                            shoppingCartBadge.setBackgroundResource(R.drawable.shape_csmall_red_point_single_bg);
                        }
                        shoppingCartBadge.setVisibility(View.VISIBLE);
                        shoppingCartBadge.setText(CsMallUserInfoHandler.getInstance().getShoppingCartCount() + "");
                    } else {
                        shoppingCartBadge.setVisibility(View.GONE);
                    }
                }
            });
            csStagingGoodsBuyDialog.showBottom();
        }
    }

    /**
     * 根据url中的width、height参数按屏幕宽度计算图片显示高度
     */
    public int getHeightFromUrl(String url) {
        //返回图片应该设置的高，默认设置宽高一样
        int[] re = new int[2];
        // re[0] holds the screen width and re[1] the result. The default result is a square, with
        // height equal to width.
        re[0] = UnitUtils.getScreenWidthAndHeight(this).x;
        try {
            Uri uri = Uri.parse(url);
            String width = uri.getQueryParameter("width");
            String height = uri.getQueryParameter("height");
            // A missing parameter reaches parseInt as null and throws. A width of 0 throws on the
            // division. Both are caught below and give the square default.
            int widthInt = Integer.parseInt(width);
            int heightInt = Integer.parseInt(height);
            // Multiplying before dividing keeps integer precision. For example, width=750 and
            // height=1500 on a 1080 px screen give 1500 × 1080 / 750 = 2160.
            re[1] = heightInt * re[0] / widthInt;
        } catch (Exception e) {
            re[1] = re[0];
        }
        return re[1];
    }
}
