/*
 * Shows a recharge screen with three parts: a grid of nine coin packages with prices, two pay-type
 * rows that act as a single choice, and the current coin balance. onCreate sets up views, title
 * bar and grid in that order. Inside initViews, selectPayType is called only after the icons it
 * changes have been looked up. onResume reads the LoginUserInfo singleton every time the screen
 * comes to the front, so the balance and the recharge button's enabled state follow sign-in
 * changes made on other screens. Which grid cell is highlighted is kept inside gridViewAdapter;
 * this class only tells the adapter the tapped position and asks it to redraw.
 */
package com.qualelio.vrplayerbox.modules.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;

public class DuolaCoinActivity extends Activity implements View.OnClickListener {

    //控件声明
    private TitleBar titleBar;
    /**
     * selectPayType swaps these between the selected and normal images to mark the current pay
     * type.
     */
    private ImageView weixinIcon, aliIcon, thirdPayIcon;     //小图标
    private LinearLayout weixinPayLayout, aliPayLayout;
    private Button rechargeButton;
    /**
     * Shows coinBalance, or 0 when no user is signed in; refreshed in every onResume.
     */
    private TextView coinsText;

    //变量
    private long coinBalance;
    /**
     * Reference to the LoginUserInfo singleton, fetched again on every onResume.
     */
    private LoginUserInfo loginUserInfo;

    //常量定义
    private static final int PAY_WEIXIN = 1;   //微信支付
    private static final int PAY_ALIPAY = 2;   //支付宝支付
    private static final int PAY_THIRD = 3;

    //函数
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to precede setContentView; Android throws if a window feature is requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);       //去掉标题栏
        setContentView(R.layout.activity_duolacoin);

        //初始化视图
        initViews();

        //初始化标题
        initTitleBar();
        //初始化网格控件
        initCoinGrid();

    }

    /**------------------------------------------------------
      *            视图初始化
      *            视图声明，点击事件设定等
      *------------------------------------------------------
      */
    private void initViews()
    {
        //第一组声明，图标的设置
        weixinIcon = (ImageView) this.findViewById(R.id.img_weixin_pay);
        aliIcon = (ImageView) this.findViewById(R.id.img_ali_pay);
        weixinPayLayout = (LinearLayout) this.findViewById(R.id.weixinpay);
        aliPayLayout = (LinearLayout) this.findViewById(R.id.alipay);
        //点击事件
        weixinPayLayout.setOnClickListener(this);
        // Both rows report to this activity's onClick, which tells them apart by view id.
        aliPayLayout.setOnClickListener(this);
        //默认的选择方式 (微信支付)
        selectPayType(PAY_WEIXIN);

        // The button's enabled state is decided later, in onResume, from the sign-in state.
        rechargeButton = (Button) findViewById(R.id.arc_button_recharge);
        rechargeButton.setOnClickListener(this);

        coinsText = (TextView) findViewById(R.id.coins);

    }

    /**------------------------------------------------------
    *           初始化标题栏
    *           设置标题栏的样式和点击事件
    *------------------------------------------------------
    */
    private void initTitleBar(){
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.display(4);
        titleBar.setBackgroundColor(Color.WHITE);

        //标题
        titleBar.getTitleText().setText("充值中心");
        titleBar.getTitleText().setTextColor(Color.BLACK);

        //左边
        titleBar.getLeftIcon().setImageResource(R.drawable.back);
        titleBar.getLeftText().setText("返回");
        titleBar.getLeftText().setTextColor(Color.BLACK);

        //右边
        titleBar.getRightText().setText("记录");
        titleBar.getRightText().setTextColor(Color.BLACK);

        //右边点击事件
        titleBar.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击记录以后，跳转到记录界面。
                Intent tmpIntent = new Intent(DuolaCoinActivity.this,RechargeHistoryActivity.class);
                DuolaCoinActivity.this.startActivity(tmpIntent);
            }
        });

        //左边按钮点击响应
        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //销毁本界面
                DuolaCoinActivity.this.finish();
            }
        });
    }

    /**------------------------------------------------------
     *               初始化网格控件
     *------------------------------------------------------
     */
    private void initCoinGrid(){
        //数据结构的构建
        String []coins = new String[]{"100","300","500","1000","3000",
                "5000","7000","9000","10000"};   //游戏币数量
        // coins and moneys are parallel arrays matched by index, so entry 0 pairs 100 with 10元.
        // The loop is bounded by moneys.length, so coins must be at least as long or coins[i]
        // throws.
        String[] moneys =new String[]{"10元","30元","50元","100元","300元", "500元","700元","900元","1000元"};   //金额数量
        ArrayList<HashMap<String,String>> tmpList = new ArrayList<HashMap<String,String>>();
        for(int i=0;i< moneys.length;i++)
        {
            HashMap<String,String> tmpMap = new HashMap<String,String>();
            // Each grid cell gets its own map with two fixed keys, duolaCoin and money, passed to
            // gridViewAdapter as one list entry.
            tmpMap.put("duolaCoin",coins[i]);
            tmpMap.put("money",moneys[i]);
            tmpList.add(tmpMap);
        }

        //控件金币网格控件的初始化
        GridView tmpCoinGrid = (GridView) this.findViewById(R.id.gridview);
        gridViewAdapter tmpAdapter = new gridViewAdapter(this,tmpList);
        tmpCoinGrid.setAdapter(tmpAdapter);

        // 点击事件响应
        tmpCoinGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is taken from the clicked parent rather than the outer local, so the
                // handler acts on whatever adapter the grid holds.
                gridViewAdapter tmpAdapter = (gridViewAdapter) parent.getAdapter();
                //设置点击的位置为选中的位置
                tmpAdapter.setClickItem(position);
                //通知重绘
                tmpAdapter.notifyDataSetChanged();
            }
        });
    }

    /**------------------------------------------------------
     *               暂停时候的响应，重写的
     *------------------------------------------------------
     */
    @Override
    protected void onPause() {
        super.onPause();
    }


    /**------------------------------------------------------
    *               恢复时候的响应，重写的
    *------------------------------------------------------
    */
    @Override
    protected void onResume() {
        super.onResume();

        loginUserInfo = LoginUserInfo.getInstance();
        // getLoginState is true only for a non-empty uid. When signed out, the balance shows 0 and
        // the recharge button is disabled.
        if(loginUserInfo.getLoginState()) {
            coinBalance = loginUserInfo.getCoins();
            // Appending an empty string turns the long into its decimal text; for example, 1500
            // becomes 1500.
            coinsText.setText(coinBalance + "");
            rechargeButton.setEnabled(true);
        } else {
            coinsText.setText("0");
            rechargeButton.setEnabled(false);
        }
    }


    /**------------------------------------------------------
    *               响应点击事件，重写的
    *------------------------------------------------------
    */
    @Override
    public void onClick(View v) {
        // Only the two pay-row ids change anything; any other id falls to default.
        switch(v.getId()){
            case R.id.alipay:
                selectPayType(PAY_ALIPAY);
                break;
            case R.id.weixinpay:
                selectPayType(PAY_WEIXIN);

                break;
            default:
                break;
        }
    }


    /**
     * Sets one icon to the selected image and the other to normal, so exactly one pay type looks
     * chosen. Values other than PAY_WEIXIN and PAY_ALIPAY leave both icons as they were. The
     * chosen value is not stored in a field, so the icons are the only record of the choice.
     */
    private void selectPayType(int value)
    {
        //判断值，从而确定选择哪一个
        switch(value){
            case PAY_WEIXIN:
                weixinIcon.setImageResource(R.drawable.icon_btn_pay_selected);
                aliIcon.setImageResource(R.drawable.icon_btn_pay_normal);
                break;
            case PAY_ALIPAY:
                weixinIcon.setImageResource(R.drawable.icon_btn_pay_normal);
                aliIcon.setImageResource(R.drawable.icon_btn_pay_selected);
                break;
            default:
                break;
        }
    }
}
