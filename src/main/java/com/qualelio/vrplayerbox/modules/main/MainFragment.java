/*
 * Builds the account tab: a header showing the logged-in user's avatar, name and coins (or a login
 * prompt), and a grid of entries that each open an activity by class name. Titles, icons and
 * screen names sit in three arrays matched by index, and each grid item's id is that index, which
 * is how a click finds its screen. The header refreshes on creation, on every resume, and on login
 * or logout events received through EventBus while the view exists.
 */
package com.qualelio.vrplayerbox.modules.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.main.bean.UserInfo;
import com.qualelio.vrplayerbox.modules.main.event.LoginRefreshEvent;
import com.qualelio.vrplayerbox.modules.main.event.LogoutRefreshEvent;
import com.qualelio.vrplayerbox.utils.ImageLoaderUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * “我的”页：登录头部（头像、昵称、金币）和功能入口网格。登录/退出后收到事件刷新头部。
 */
public class MainFragment extends Fragment implements OnItemClickListener {
    /** 入口：标题、图标、打开的界面（按类名启动） */
    private static final String[] TITLES = {"本地下载", "本地视频", "WiFi传输", "已上传", "视频分享", "接收视频", "充值中心",
            "购买会员", "每日签到", "我的设备", "邀请规则", "推荐APP", "意见反馈", "修改密码", "设置"};
    /**
     * Must have at least as many entries as TITLES, because the item loop reads it by the same
     * index; all three arrays hold fifteen entries.
     */
    private static final int[] ICONS = {android.R.drawable.ic_menu_save, android.R.drawable.ic_menu_slideshow,
            android.R.drawable.ic_menu_upload, android.R.drawable.ic_menu_gallery, android.R.drawable.ic_menu_share, android.R.drawable.ic_input_get,
            android.R.drawable.ic_menu_add, android.R.drawable.ic_menu_myplaces, android.R.drawable.ic_menu_agenda,
            android.R.drawable.ic_menu_view, android.R.drawable.ic_menu_info_details, android.R.drawable.ic_menu_more,
            android.R.drawable.ic_menu_send, android.R.drawable.ic_lock_lock, android.R.drawable.ic_menu_preferences};
    /**
     * Simple class names in this fragment's package. open prepends the package, so each name must
     * match an activity class there exactly, including case.
     */
    private static final String[] SCREENS = {"downloadActivity", "PhonLocalActivity", "WifiTransmissionActivity",
            "YetUploadingActivity", "WifiSendActivity", "ReceiveActivity", "DuolaCoinActivity", "memberActivity", "DaySignActivity",
            "EquipmentActivity", "RuleActivity", "RecommandAppActivity", "FeedBackActivity", "ChangePWDActivity",
            "SettingActivity"};

    private ImageView avatarImage;
    private TextView nameText;
    private TextView coinsText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        avatarImage = (ImageView) view.findViewById(R.id.main_avatar);
        nameText = (TextView) view.findViewById(R.id.main_name);
        coinsText = (TextView) view.findViewById(R.id.main_coins);
        view.findViewById(R.id.main_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 未登录去登录，已登录改昵称
                open(LoginUserInfo.getInstance().getLoginState() ? "NicknameActivity" : "LoginActivity");
            }
        });

        final List<Item> items = new ArrayList<>();
        for (int i = 0; i < TITLES.length; i++) {
            // The item id is the loop index, which click later uses to pick SCREENS[id].
            items.add(new Item(i, TITLES[i], getResources().getDrawable(ICONS[i])));
        }
        MyGridView grid = (MyGridView) view.findViewById(R.id.main_grid);
        grid.setAdapter(new ItemAdapter(items));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Position and item id coincide because items keep array order.
                click(items.get(position));
            }
        });

        // Registered for the lifetime of this view and unregistered in onDestroyView.
        EventBus.getDefault().register(this);
        refreshHeader();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on resume picks up login changes made in screens opened from here.
        refreshHeader();
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the view goes away so the event handlers never update views of a
        // destroyed layout.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void click(Item item) {
        // Maps the item back to its screen by id, e.g. id 14 opens SettingActivity.
        open(SCREENS[item.getId()]);
    }

    private void open(String screen) {
        // Builds the full class name from this fragment's package, e.g. SettingActivity becomes
        // com.qualelio.vrplayerbox.modules.main.SettingActivity. A name that matches no activity
        // makes startActivity throw ActivityNotFoundException.
        startActivity(new Intent().setClassName(getActivity(), getClass().getPackage().getName() + "." + screen));
    }

    /** MAIN_ORDERED: runs after the poster has finished, so a logout's reset of LoginUserInfo is seen */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onLogin(LoginRefreshEvent event) {
        refreshHeader();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onLogout(LogoutRefreshEvent event) {
        refreshHeader();
    }

    private void refreshHeader() {
        LoginUserInfo login = LoginUserInfo.getInstance();
        // Logged out: placeholder text, an empty coin line and the logged-out image, then stop.
        if (!login.getLoginState()) {
            nameText.setText("点击登录");
            coinsText.setText("");
            avatarImage.setImageResource(R.drawable.unlogged);
            return;
        }
        // Wraps the session values in a UserInfo; the zero arguments fill parts of it that the
        // header does not read.
        UserInfo user = new UserInfo(login.getUid(), login.getAvatar(), login.getName(), 0, login.getCoins(), 0, 0);
        // Falls back to the user id when the nickname is empty.
        nameText.setText(TextUtils.isEmpty(user.getNick_name()) ? user.getUser_id() : user.getNick_name());
        coinsText.setText("金币：" + user.getGain_coin());
        // An empty avatar URL shows the bundled default instead of calling ImageLoader.
        if (TextUtils.isEmpty(user.getAvatar())) {
            avatarImage.setImageResource(R.mipmap.default_avatar);
        } else {
            // ImageLoader loads the avatar in the background and draws it with the circle display
            // option.
            ImageLoader.getInstance().displayImage(user.getAvatar(), avatarImage, ImageLoaderUtil.getCircleOption(0, 0));
        }
    }

    /**
     * Grid adapter over the fixed entry list; rows are recycled through convertView.
     */
    private class ItemAdapter extends BaseAdapter {
        private final List<Item> items;

        ItemAdapter(List<Item> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the entry's own id, which here equals its position.
            return items.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when no recycled row is offered; a recycled row just gets a new icon
            // and title.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_entry, parent, false);
            }
            Item item = items.get(position);
            ((ImageView) convertView.findViewById(R.id.entry_icon)).setImageDrawable(item.getIcon());
            ((TextView) convertView.findViewById(R.id.entry_title)).setText(item.getTitle());
            return convertView;
        }
    }
}
