/*
 * Exposes methods that JavaScript in a WebView can call. They return the logged-in user's id and
 * token and the default request parameters, send follow or unfollow requests, and forward share,
 * game and video playback actions. Most actions post RxBus events for other screens to handle
 * rather than acting directly.
 */
package cn.brivarix.live.util;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import cn.brivarix.live.bean.LocalUser;
import cn.brivarix.live.bean.ShareInfo;
import cn.brivarix.live.bean.request.NetWorkWarpper;
import cn.brivarix.live.main.MainApplication;
import cn.brivarix.live.util.network.HttpParams;

import com.hwangjr.rxbus.RxBus;

public class JSInterface {



    private final String TAG = JSInterface.class.getSimpleName();

    /**
     * 获取登录的用户id
     */
    @JavascriptInterface
    public long getUid() {
        return LocalUser.getLocalUser().uid;
    }

    /**
     * 用户的token
     */
    @JavascriptInterface
    public String getUserToken() {
        return LocalUser.getLocalUser().token;
    }

    /**
     * 网络请求参数的json格式
     */
    @JavascriptInterface
    public String getParams() {
        // Falls back to an empty JSON object, so the page gets parseable JSON even when toJson
        // returns null or empty.
        String params = new HttpParams().toJson();
        if (TextUtils.isEmpty(params)) {
            params = "{}";
        }
        return params;
    }

    /**
     * 关注/取消关注
     *
     * @param isFollow 是否已关注
     * @param uid      关注的用户id
     */
    @JavascriptInterface
    public void follow(final boolean isFollow, int uid) {
        // isFollow is the current state, so true sends an unfollow and false sends a follow.
        // Responses go to the empty handler and are not acted on.
        if (isFollow) {
            NetWorkWarpper.unfollow(uid, NetWorkWarpper.emptyHttpHandler);
        } else {
            NetWorkWarpper.follow(uid, NetWorkWarpper.emptyHttpHandler);

        }
    }

    @JavascriptInterface
    public void share(int type,String title,String summary,String cover,String url){
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.type = type;
        shareInfo.title = title;
        shareInfo.summary = summary;
        shareInfo.url = url;
        shareInfo.cover = cover;
        // Only posts the assembled ShareInfo; the subscriber to this tag performs the share.
        RxBus.get().post("EVENT_SHARE_INF5", shareInfo);
    }


    @JavascriptInterface
    public void startGame(){
        Logger.i(TAG, "startGame");
        // startGame posts false on this tag, while gameOver and award post false and true on
        // EVENT_LIVE_BRING_WEB_FRONT.
        RxBus.get().post("EVENT_LIVE_HIDE_CLOSE_BUTTON", false);
    }


    @JavascriptInterface
    public void gameOver(){
        Logger.i(TAG, "gameOver");
        RxBus.get().post("EVENT_LIVE_BRING_WEB_FRONT", false);

    }

    @JavascriptInterface
    public void award(){
        Logger.i(TAG, "award");
        RxBus.get().post("EVENT_LIVE_BRING_WEB_FRONT", true);
    }

    @JavascriptInterface
    public void startPlayVideo(String url){
        if(StringUtils.isEmpty(url)){
            // JavaScript bridge calls arrive on a background thread, so toasts are posted to the
            // UI thread.
            MainApplication.runUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showShort("播放地址为空");
                }
            });
            return;
        }
        try{
            Uri uri = Uri.parse(url);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "video/*");
            // NEW_TASK is required because the activity is started from the application context
            // rather than an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainApplication.get().startActivity(intent);

        }catch (Exception e){
            MainApplication.runUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showShort("播放失败");
                }
            });
        }

    }


}
