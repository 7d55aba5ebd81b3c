/*
 * Shows the user's mall profile page: avatar, nickname, and red-dot counts of orders awaiting
 * payment, shipping and receipt, with links to the order lists, address management and a
 * customer-service web page. mallInfo starts as the copy cached in CsMallUserInfoHandler. On each
 * onResume the screen first draws that cached copy, then fetches fresh info and redraws from it.
 * initOrderNum also stores the cart item count back in the handler, where other screens can read
 * it.
 */
package com.dortero.csmall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortero.csmall.CsMallTools;
import com.dortero.csmall.R;
import com.dortero.csmall.mall_api.CsMallOpenApi;
import com.dortero.csmall.mall_api.model.CsMallInfo;
import com.dortero.csmall.netrequest.NrNetMallSubscriber;
import com.dortero.csmall.util.CsMallUserInfoHandler;
import com.dortero.csmall.widget.CsMallToolbar;
import com.dortero.csmall.xaa_ui.Utils.FrescoUtils;
import com.dortero.csmall.xaa_ui.Utils.UnitUtils;
import com.dortero.csmall.xaa_ui.widget.BaseDraweeView;

public class CsMyMallInfoActivity extends BaseCustomActivity implements View.OnClickListener {

    RelativeLayout addressLayout, waitPayLayout, waitSendLayout, waitReceiveLayout, stagingLayout, userInfoLayout, customerServiceLayout;
    TextView allOrderText, realNameText, nicknameText, waitPayNumText, waitSendNumText, waitReceiveNumText;
    BaseDraweeView avatarView;
    ImageView vipIcon, waitPayIcon, waitSendIcon, waitReceiveIcon;
    /**
     * Read from the handler when the activity object is built and may be null, which
     * refreshUserInfo checks; the server result in onResume replaces it.
     */
    CsMallInfo mallInfo = CsMallUserInfoHandler.getInstance().getCsMallInfo();

    @Override
    protected int getLayoutId() {
        return R.layout.csmall_activity_my_mall_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        findViews();
        // Views are looked up before listeners are bound because bindClickListeners uses them; the
        // first drawing happens in onResume, which runs after onCreate.
        bindClickListeners();
    }

    private void initTitleBar() {
        toolbar.show(CsMallToolbar.MODE_HIDDEN);
        toolbar.setTitle("我的");
    }

    void findViews() {
        addressLayout = (RelativeLayout) findViewById(R.id.ammi_layout_address);
        stagingLayout = (RelativeLayout) findViewById(R.id.ammi_csmall_layout_staging);
        allOrderText = (TextView) findViewById(R.id.ammi_all_order);
        waitPayLayout = (RelativeLayout) findViewById(R.id.ammi_layout_wait_pay);
        waitSendLayout = (RelativeLayout) findViewById(R.id.ammi_layout_wait_send_good);
        waitReceiveLayout = (RelativeLayout) findViewById(R.id.ammi_layout_wait_receive_good);
        userInfoLayout = (RelativeLayout) findViewById(R.id.cs_ammi_layout_userinfo);
        waitPayNumText = (TextView) findViewById(R.id.ammi_tv_wait_pay_num);
        waitSendNumText = (TextView) findViewById(R.id.ammi_tv_wait_send_good_num);
        waitReceiveNumText = (TextView) findViewById(R.id.ammi_tv_wait_receive_good_num);
        realNameText = (TextView) findViewById(R.id.ammi_tv_realname);
        avatarView = (BaseDraweeView) findViewById(R.id.ammi_image_head);
        nicknameText = (TextView) findViewById(R.id.ammi_tv_nickname);
        customerServiceLayout = (RelativeLayout) findViewById(R.id.ammi_layout_customer_service);
    }

    void bindClickListeners() {
        addressLayout.setOnClickListener(this);
        waitPayLayout.setOnClickListener(this);
        waitSendLayout.setOnClickListener(this);
        waitReceiveLayout.setOnClickListener(this);
        allOrderText.setOnClickListener(this);
        userInfoLayout.setOnClickListener(this);
        stagingLayout.setOnClickListener(this);
        customerServiceLayout.setOnClickListener(this);
    }

    /**
     * Sets a circular image with the default avatar as placeholder and a white 2 dp border, then
     * fills avatar, nickname and badges only when cached info exists.
     */
    void refreshUserInfo() {
        avatarView.setHierarchy(FrescoUtils.createCircleImageWithBorder(getResources(), R.mipmap.default_avatar, R.color.white, UnitUtils.dip2px(this, 2.0F)));
        if (mallInfo != null) {
            avatarView.setImageURI(mallInfo.getResult().getAvatar());
            nicknameText.setText(mallInfo.getResult().getNickname());
            initOrderNum();
        }
    }

    /**
     * Needs a non-null mallInfo. Each count is parsed with convertStringToInt and its badge shows
     * only above 0, using the single background for 1 to 9 and the multiple one for 10 and up: 3
     * shows "3" on the single shape, 12 shows "12" on the wider one, and 0 hides the badge. The
     * cart count is not shown here, only stored in the handler.
     */
    public void initOrderNum() {
        int waitPayNum, waitSendNum, waitReceiveNum, waitShoppingCartGoodsNum;
        waitPayNum = CsMallTools.convertStringToInt(mallInfo.getResult().getNo_paid_count());
        waitSendNum = CsMallTools.convertStringToInt(mallInfo.getResult().getNo_shipping_count());
        waitReceiveNum = CsMallTools.convertStringToInt(mallInfo.getResult().getNo_receive_count());
        waitShoppingCartGoodsNum = CsMallTools.convertStringToInt(mallInfo.getResult().getCart_goods_total());
        if (waitPayNum > 0) {
            if (waitPayNum > 9) {
                waitPayNumText.setBackgroundResource(R.drawable.shape_csmall_red_point_multiple_bg);
            } else {
                waitPayNumText.setBackgroundResource(R.drawable.shape_csmall_red_point_single_bg);
            }
            waitPayNumText.setText(waitPayNum + "");
            waitPayNumText.setVisibility(View.VISIBLE);
        } else {
            waitPayNumText.setVisibility(View.GONE);
        }
        if (waitSendNum > 0) {
            if (waitSendNum > 9) {
                waitSendNumText.setBackgroundResource(R.drawable.shape_csmall_red_point_multiple_bg);
            } else {
                waitSendNumText.setBackgroundResource(R.drawable.shape_csmall_red_point_single_bg);
            }
            waitSendNumText.setText(waitSendNum + "");
            waitSendNumText.setVisibility(View.VISIBLE);
        } else {
            waitSendNumText.setVisibility(View.GONE);
        }
        if (waitReceiveNum > 0) {
            if (waitReceiveNum > 9) {
                waitReceiveNumText.setBackgroundResource(R.drawable.shape_csmall_red_point_multiple_bg);
            } else {
                waitReceiveNumText.setBackgroundResource(R.drawable.shape_csmall_red_point_single_bg);
            }
            waitReceiveNumText.setText(waitReceiveNum + "");
            waitReceiveNumText.setVisibility(View.VISIBLE);
        } else {
            waitReceiveNumText.setVisibility(View.GONE);
        }
        CsMallUserInfoHandler.getInstance().setShoppingCartCount(waitShoppingCartGoodsNum);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUserInfo();
        // Fetched on every resume, so counts changed on other screens appear when the user
        // returns; a failure only shows the server message in a toast and keeps the cached view.
        CsMallOpenApi.getInstance().getMyCsMallInfo(new NrNetMallSubscriber<CsMallInfo>() {
            @Override
            public void onFailed(int i, String s) {
                Toast.makeText(CsMyMallInfoActivity.this, s, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(CsMallInfo csMallInfo) {
                // The fresh result becomes mallInfo, so the next onResume draws it before fetching
                // again.
                mallInfo = csMallInfo;
                initOrderNum();
                avatarView.setImageURI(mallInfo.getResult().getAvatar());
                nicknameText.setText(mallInfo.getResult().getNickname());
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each order entry opens the order list filtered by its matching type constant.
        if (view.getId() == R.id.ammi_all_order) {
            startActivity(CsMallOrderListActivity.buildIntent(this, CsMallOrderListActivity.TYPE_ALL));
        }
        if (view.getId() == R.id.ammi_layout_wait_pay) {
            startActivity(CsMallOrderListActivity.buildIntent(this, CsMallOrderListActivity.TYPE_WAIT_PAY));
        }
        if (view.getId() == R.id.ammi_layout_wait_send_good) {
            startActivity(CsMallOrderListActivity.buildIntent(this, CsMallOrderListActivity.TYPE_WAIT_SEND));
        }
        if (view.getId() == R.id.ammi_layout_wait_receive_good) {
            startActivity(CsMallOrderListActivity.buildIntent(this, CsMallOrderListActivity.TYPE_WAIT_RECEIVE));
        }
        if (view.getId() == R.id.ammi_layout_address) {
            startActivity(new Intent(this, CsMallAddressManageActivity.class));
        }
        if (view.getId() == R.id.ammi_csmall_layout_staging) {
        }
        if (view.getId() == R.id.cs_ammi_layout_userinfo) {

        }
        if (view.getId() == R.id.ammi_layout_customer_service) {
            // Opens a fixed customer-service web page in CsMallH5Activity with the title as first
            // argument.
            startActivity(CsMallH5Activity.buildIntent(this, "客服", "https://api.shop.example/static/callMan2/Index.html"));
        }
    }
}
