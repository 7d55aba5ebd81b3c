/*
 * Binds a follow button to a user's follow state, enables a button once a set of text fields is
 * filled, and opens a user's page from an avatar. The full follow overload first sets the label,
 * or hands the state to a callback. On click it sends a follow or unfollow request based on the
 * current state. Only after a successful response does refreshFollowStatus flip the user's flag,
 * update the label or callback, adjust an optional counter and post bus events.
 */
package cn.brivarix.live.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import cn.brivarix.live.R;
import cn.brivarix.live.activity.usercenter.UserPageActivity;
import cn.brivarix.live.bean.LivePlayFollows;
import cn.brivarix.live.bean.User;
import cn.brivarix.live.bean.request.NetWorkWarpper;
import cn.brivarix.live.bean.resp.FollowResp;
import cn.brivarix.live.bean.resp.ServerTip;
import cn.brivarix.live.constants.EventReport;
import cn.brivarix.live.main.MainApplication;
import cn.brivarix.live.util.network.HttpHandler;

import com.hwangjr.rxbus.RxBus;

import java.util.List;

public class CmUitls {

    public static  void follow(View v, final TextView textView, final User _user) {
        follow(v, textView, _user, null);
    }
    /**
     * Passes no counter view and turns off the EVENT_UP_FOLLOW broadcast.
     */
    public static  void follow(View v, final TextView textView, final User _user, OnFollowCallback onFollowCallback) {
        follow(v, textView, null, _user, false, onFollowCallback);

    }

    /**
     * hasfollow indexes the follow tips string array, so it must stay within that array's bounds.
     * When a callback is given, the label is not set here and the callback receives the raw value
     * instead.
     */
    public static void follow(View v, final TextView textView, final TextView tvFollowCnt, final User _user,final boolean isNeedBoradcast, final OnFollowCallback onFollowCallback) {

        if(_user != null) {

            final int hasfollow = _user.hasfollow;

            if (onFollowCallback == null) {
                textView.setText(MainApplication.get().getResources().getStringArray(R.array.brivarix_follow_tips)[hasfollow]);
            }else{
                onFollowCallback.onFollow(hasfollow);
            }

            // The listener checks the user's state at click time rather than the value captured
            // above, so clicks alternate between follow and unfollow once each response has
            // flipped the flag.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A callback whose onClick returns true takes over the click, and no request
                    // is sent.
                    if (onFollowCallback == null || !onFollowCallback.onClick()) {
                        if(_user != null) {
                            if (_user.hasfollow()) {
                                // Only onSuccess is overridden, so the flag, label and counter
                                // change only after the server confirms.
                                NetWorkWarpper.unfollow(_user.uid, new HttpHandler<FollowResp>() {
                                    @Override
                                    public void onSuccess(ServerTip serverTip, FollowResp response) {
                                        if(response != null){
                                            // A non-null response replaces the user's limit. A
                                            // null response keeps the old limit, but the state
                                            // still flips.
                                            _user.limit = response.limit;
                                        }
                                        refreshFollowStatus(textView, tvFollowCnt, _user, isNeedBoradcast, onFollowCallback);
                                        EventReport.onEvent(textView.getContext(),"unfollow_user",""+_user.uid);
                                        // Subscribers receive the uid with false after an
                                        // unfollow; the follow branch posts true.
                                        RxBus.get().post(new LivePlayFollows(_user.uid,false));
                                    }
                                });
                            } else {
                                NetWorkWarpper.follow(_user.uid, new HttpHandler<FollowResp>() {
                                    @Override
                                    public void onSuccess(ServerTip serverTip, FollowResp response) {
                                        if(response != null){
                                            _user.limit = response.limit;
                                        }
                                        refreshFollowStatus(textView, tvFollowCnt, _user, isNeedBoradcast, onFollowCallback);
                                        EventReport.onEvent(textView.getContext(),"follow_user",""+_user.uid);
                                        RxBus.get().post(new LivePlayFollows(_user.uid,true));
                                    }
                                });
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * Toggles the flag first, so every later step sees the new state.
     */
    private static void refreshFollowStatus(TextView textView, TextView tvFollowCnt, User _user ,boolean isNeedBroadcast, OnFollowCallback onFollowCallback) {
        if(_user != null) {
            _user.hasfollow(!_user.hasfollow());
            int hasFollow = _user.hasfollow;
            if(isNeedBroadcast) {
                RxBus.get().post("EVENT_UP_FOLLOW", _user);
            }
            if (onFollowCallback != null) {
                onFollowCallback.onFollow(hasFollow);
            } else {
                textView.setText(MainApplication.get().getResources().getStringArray(R.array.brivarix_follow_tips)[hasFollow]);
            }

            // The counter is parsed from its own text. For example, "0" after an unfollow becomes
            // -1 and is clamped to 0, while "12" after a follow shows 13. Non-numeric text throws
            // NumberFormatException, which is caught and leaves the counter unchanged.
            if (tvFollowCnt != null) {
                try {
                    int followCnt = Integer.parseInt(tvFollowCnt.getText().toString());
                    if (_user.hasfollow()) {
                        followCnt++;
                    } else {
                        followCnt--;
                    }
                    followCnt = followCnt >= 0 ? followCnt : 0;
                    tvFollowCnt.setText(String.valueOf(followCnt));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * One watcher is shared by every field. After any of them changes, the button is enabled only
     * when no field is empty. Registering does not set the button itself, so it keeps its current
     * state until the first edit.
     */
    public static void registerBtnStatus(final List<TextView> list,final View btn){
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stops at the first empty field and leaves the button disabled.
                for(TextView tv : list){
                    if(TextUtils.isEmpty(tv.getText().toString())){
                        btn.setEnabled(false);
                        return;
                    }
                }
                btn.setEnabled(true);
            }
        };

        for(TextView tv : list){
            tv.addTextChangedListener(watcher);
        }
    }

    /**
     * Lets callers replace the default label handling. onClick returning true cancels the request,
     * and onFollow receives the follow state value both at bind time and after each successful
     * toggle.
     */
    public interface OnFollowCallback{
        boolean onClick();
        void onFollow(int hasFollow);
    }

    /**
     * Does nothing when the view or user is null. Otherwise a click opens the page for user.uid
     * using the given context.
     */
    public static void setAvatarJump(final Context context,View view, final User user){
        if(view != null && user != null){
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(UserPageActivity.getStartActIntent(context, user.uid));
                }
            });
        }
    }
}
