/*
 * Shows a membership purchase screen with four plan rows. Tapping a row highlights it in the
 * select color and shows its price in the total label. onCreate builds the title bar, then
 * initView wires the clicks, preselects the half-year plan at 1500, and fills the header from the
 * LoginUserInfo singleton. When logged in, the login button is hidden, the pay button is enabled,
 * and the name and circular avatar are shown. Otherwise the login button opens LoginActivity and
 * the pay button is disabled. Plan clicks change only the row colors and the total text.
 */
package com.qualelio.vrplayerbox.modules.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.utils.ImageLoaderUtil;
import com.qualelio.vrplayerbox.widget.TitleBar;

public class memberActivity extends Activity implements View.OnClickListener {
    private TitleBar titleBar;


    private LinearLayout oneDayView;
    private LinearLayout oneMonthView;
    private LinearLayout halfYearView;
    private LinearLayout oneYearView;
    private LinearLayout confirmView;
    private TextView sumMoney;
    private Button loginButton;

    private ImageView memberImage;
    private TextView memberName;
    private TextView memberDeadline;
    private TextView payButton;

    private int price = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_member);

        initTitleBar();
        initView();

    }

    private void initView(){

        oneDayView = (LinearLayout) findViewById(R.id.one_day_view);
        oneMonthView = (LinearLayout) findViewById(R.id.one_month_view);
        halfYearView = (LinearLayout) findViewById(R.id.half_year_view);
        oneYearView = (LinearLayout) findViewById(R.id.one_year_view);
        confirmView = (LinearLayout) findViewById(R.id.confirm_view);
        sumMoney = (TextView) findViewById(R.id.sum_money);
        oneDayView.setOnClickListener(this);
        oneMonthView.setOnClickListener(this);
        halfYearView.setOnClickListener(this);
        oneYearView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        // The starting state matches a click on the half-year row: only that row is highlighted,
        // and the total reads 1500.
        oneDayView.setBackgroundColor(Color.WHITE);
        oneMonthView.setBackgroundColor(Color.WHITE);
        halfYearView.setBackgroundColor(ContextCompat.getColor(this, R.color.select_vip_color));
        oneYearView.setBackgroundColor(Color.WHITE);
        setSumMoney(1500);

        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        memberImage = (ImageView) findViewById(R.id.member_img);
        memberName = (TextView) findViewById(R.id.member_name);
        memberDeadline = (TextView) findViewById(R.id.member_deadline);
        payButton = (TextView) findViewById(R.id.btn_pay);
        // Login state is read only here, during onCreate, so the header reflects the state when
        // the screen was created.
        LoginUserInfo loginUserInfo = LoginUserInfo.getInstance();
        boolean isLogin = loginUserInfo.getLoginState();
        if(isLogin){
            loginButton.setVisibility(View.GONE);
            payButton.setEnabled(true);
            memberName.setText(loginUserInfo.getName());
            String avatar = loginUserInfo.getAvatar();
            // Skips loading when the avatar URL is null or empty, leaving the ImageView with
            // whatever image it already has.
            if(!TextUtils.isEmpty(avatar)){
                ImageLoader.getInstance().displayImage(avatar, memberImage, ImageLoaderUtil.getCircleOption(0, 0));
            }
        }else{
            loginButton.setVisibility(View.VISIBLE);

            payButton.setEnabled(false);
            memberName.setText("未登录");
            memberImage.setImageResource(R.drawable.unlogged);
            // Cleared so no deadline text shows while no user is logged in.
            memberDeadline.setText("");
        }
    }
    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.display(4);
        titleBar.setBackgroundColor(Color.WHITE);
        titleBar.getTitleText().setText("购买会员");
        titleBar.getTitleText().setTextColor(Color.BLACK);
        titleBar.getLeftIcon().setImageResource(R.drawable.back);
        titleBar.getLeftText().setText("返回");
        titleBar.getLeftText().setTextColor(Color.BLACK);
        titleBar.getRightText().setVisibility(View.GONE);
        // The left button finishes this activity, returning to whatever screen started it.
        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Displays the amount followed by the currency suffix; for example, setSumMoney(2400) shows
     * "2400" with that suffix. The value is only displayed, not stored.
     */
    private void setSumMoney(int price){
        sumMoney.setText(price + "爱钻");
    }
    @Override
    public void onClick(View v) {
        // Each plan case resets the other three rows to white before highlighting its own, so
        // exactly one plan row is highlighted at a time. The prices are 10 for a day, 300 for a
        // month, 1500 for half a year and 2400 for a year.
        switch (v.getId()){
            case R.id.btn_login:{
                // Starts the login screen on top of this one; this activity stays in the back
                // stack underneath.
                Intent intent1 = new Intent(this, LoginActivity.class);
                startActivity(intent1);
                break;
            }
            case R.id.one_day_view:
                oneDayView.setBackgroundColor(ContextCompat.getColor(this, R.color.select_vip_color));
                oneMonthView.setBackgroundColor(Color.WHITE);
                halfYearView.setBackgroundColor(Color.WHITE);
                oneYearView.setBackgroundColor(Color.WHITE);
                setSumMoney(10);
                break;
            case R.id.one_month_view:
                oneDayView.setBackgroundColor(Color.WHITE);
                oneMonthView.setBackgroundColor(ContextCompat.getColor(this, R.color.select_vip_color));
                halfYearView.setBackgroundColor(Color.WHITE);
                oneYearView.setBackgroundColor(Color.WHITE);
                setSumMoney(300);

                break;
            case R.id.half_year_view:
                oneDayView.setBackgroundColor(Color.WHITE);
                oneMonthView.setBackgroundColor(Color.WHITE);
                halfYearView.setBackgroundColor(ContextCompat.getColor(this, R.color.select_vip_color));
                oneYearView.setBackgroundColor(Color.WHITE);
                setSumMoney(1500);
                break;
            case R.id.one_year_view:
                oneDayView.setBackgroundColor(Color.WHITE);
                oneMonthView.setBackgroundColor(Color.WHITE);
                halfYearView.setBackgroundColor(Color.WHITE);
                oneYearView.setBackgroundColor(ContextCompat.getColor(this, R.color.select_vip_color));
                setSumMoney(2400);
                break;
        }
    }
}
