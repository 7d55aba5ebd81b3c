/*
 * Runs the share flow for one screen. getShareInfo fetches share content from the server behind a
 * loading dialog, and share hands it to a share implementation registered statically through
 * setOnShareListener. Results come back through the instance's OnShareResultListener or through
 * the static onShareResult. On success, both paths request share experience for the shared uid,
 * using a position code derived from where the share started, and report analytics events. share
 * saves that source to preferences so the static path, which has no instance, can read it back.
 */
package cn.brivarix.live.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;

import cn.brivarix.live.R;
import cn.brivarix.live.api.OnShareListener;
import cn.brivarix.live.bean.ShareInfo;
import cn.brivarix.live.bean.request.NetWorkWarpper;
import cn.brivarix.live.bean.resp.ServerTip;
import cn.brivarix.live.constants.EventReport;
import cn.brivarix.live.main.MainApplication;
import cn.brivarix.live.ui.dialog.LoadingDialog;
import cn.brivarix.live.util.network.HttpHandler;
import cn.brivarix.live.util.share.OnShareResultListener;

public class LiveShare {

    public static final int SHARE_SINA_REQUEST_CODE= 999;
    public static final String CONTANT_SHARE = "CONTANT_SHARE";

    private ProgressDialog mProgressDialog;
    /**
     * Static, so one registered share implementation serves every instance; share does nothing but
     * toast until it is set.
     */
    private static OnShareListener onShareListener;
    private OnShareResultListener onShareResultListener;
    private Activity mContext;
    /**
     * Uid of the last share started. It is static so the static onShareResult can send it with the
     * experience request.
     */
    private static long shareUid;
    private static long cuurentRoomId = 0;
    private int mNowShareType = -1;
    public static final int THUMB_LIMIT = 1024 * 32;
    private String shareFrom = "";

    /**
     * Must be set before share, which saves it to preferences. The default callback also reads it
     * to pick the position code.
     */
    public void setShareFrom(String mShareFrom) {
        this.shareFrom = mShareFrom;
    }

    public interface ErrorCode{
        int ERR_OK = 0;
        int ERR_CANCEL = 1;
        int ERR_FAIL = 2;
    }

    public void onShareComplete(int shareType,Object o){
        if(onShareResultListener != null){
            onShareResultListener.onShareComplete(shareType,o);
        }
    }

    public void onShareError(int shareType,Object o){
        if(onShareResultListener != null){
            onShareResultListener.onShareError(shareType, o);
        }
    }

    public void onShareCancel(int shareType){
        if(onShareResultListener != null){
            onShareResultListener.onShareCancel(shareType);
        }
    }

    public  void setOnShareResultListener(OnShareResultListener listener){
        this.onShareResultListener = listener;
    }

    /**
     * Installed by the constructor. Replacing it through setOnShareResultListener drops the
     * experience request and event reporting done here.
     */
    public void setDefaultShareCallback(){
        onShareResultListener = new OnShareResultListener() {
            @Override
            public void onShareComplete(int type, Object o) {
                // Reads shareFrom from this instance when the share completes, whereas the static
                // path reads the saved preference.
                NetWorkWarpper.addExpAfterShare(
                        type,
                        shareUid,
                        getCurrentSharePostion(shareFrom));
                reportEvent(type);
            }

            @Override
            public void onShareError(int type, Object o) {
                // A null error shows a generic toast, a non-empty string is shown as is, and any
                // other object shows nothing.
                if (o == null)
                {
                    ToastUtils.showShort("分享失败");
                }
                else if (o instanceof String){
                    String errorString = (String) o;
                    if (StringUtils.isNotEmpty(errorString))
                    {
                        ToastUtils.showShort(errorString);
                    }
                }
            }

            @Override
            public void onShareCancel(int type) {
                ToastUtils.showShort("取消分享");
            }
        };
    }


    public LiveShare(Activity mContext ){
        this.mContext = mContext;
        initShare(mContext);
    }

    /**
     * Maps the share source to the position code sent with the share experience request.
     */
    public static int getCurrentSharePostion(String shareFrom) {
        // liveroom, screen, anchorbefore and sharepacket give 0, center and post give 1, and
        // anything else, including null or empty, gives 2. For example, "post" returns 1.
        int postion = 2;
        if(!StringUtils.isEmpty(shareFrom)){
            String shareFromLiveRoom = "liveroom";
            String shareFromScreen = "screen";
            String shareFromAnchorBefore = "anchorbefore";
            String shareFromPacket = "sharepacket";
            String shareFromPost = "post";
            String shareFromCenter = "center";

            if(shareFromLiveRoom.equals(shareFrom)){
                return 0;
            }
            if(shareFromScreen.equals(shareFrom)){
                return 0;
            }
            if(shareFromAnchorBefore.equals(shareFrom)){
                return 0;
            }
            if(shareFromPacket.equals(shareFrom)){
                return 0;
            }
            if(shareFromCenter.equals(shareFrom)){
                return 1;
            }
            if(shareFromPost.equals(shareFrom)){
                return 1;
            }
        }
        return postion;
    }

    private void initShare(Activity activity){
        mContext = activity;
        setDefaultShareCallback();
    }

    public static long getCuurentRoomId() {
        return cuurentRoomId;
    }

    public static void setCuurentRoomId(long cuurentRoomId) {
        LiveShare.cuurentRoomId = cuurentRoomId;
    }

    /**
     * Forwards activity results, together with this screen's activity, to the static share
     * implementation.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (onShareListener != null) {
            onShareListener.onShareResult(mContext, requestCode, resultCode, data);
        }
    }

    /**
     * A null shareInfo or a missing share implementation only shows a toast, and shareUid and the
     * saved source stay unchanged.
     */
    public void share(int shareType,ShareInfo shareInfo,long uid) {
        if(shareInfo == null){
            ToastUtils.showShort(mContext, "分享数据异常...");
            return ;
        }
        if (onShareListener == null) {
            ToastUtils.showShort(R.string.brivarix_share_unfind);
        } else {
            LiveShare.shareUid = uid;
            mNowShareType = shareType;
            SPConfigUtil.save("SP_SHARE_FROM", shareFrom);
            onShareListener.share(mContext,shareType,shareInfo);
        }
    }

    /**
     * Type 5 is skipped entirely, with no request, dialog or share. On success the fetched info is
     * shared with sid as the uid; a null response reaches the null check in share.
     */
    public void getShareInfo(final int shareType, int pid, final long sid){
        if(shareType != 5) {
            NetWorkWarpper.getShareInfo(shareType,pid, sid,new HttpHandler<ShareInfo>() {
                @Override
                public void onStart() {
                    // The dialog appears when the request starts and is dismissed on both success
                    // and failure.
                    super.onStart();
                    showProgressDialog();
                }

                @Override
                public void onSuccess(ServerTip serverTip, ShareInfo response) {
                    dismissProgressDialog();
                    share(shareType,response,sid);
                }

                @Override
                public void onFailure(ServerTip serverTip) {
                    super.onFailure(serverTip);
                    dismissProgressDialog();
                }
            });
        }
    }



    /**
     * Maps a result code to the instance callbacks with share type 2; unknown codes are ignored.
     */
    private void wbShareResult(int errorCode) {
        switch (errorCode) {
            case ErrorCode.ERR_OK:
                onShareComplete(2,mContext);
                break;
            case ErrorCode.ERR_CANCEL:
                onShareCancel(2);
                break;
            case ErrorCode.ERR_FAIL:
                onShareError(2,"微博分享失败");
                break;
            default:
                break;
        }

    }

    private void showProgressDialog() {
        // Builds a new dialog on every call and replaces the field; the dialog is shown only while
        // the activity is not finishing.
        mProgressDialog = new LoadingDialog.Builder(mContext,R.style.brivarix_loading_pb_big)
                .setMessage("")
                .setCancelable(true)
                .build();
        if(!mProgressDialog.isShowing()) {
            if(!mContext.isFinishing())
            mProgressDialog.show();
        }

    }

    private void dismissProgressDialog(){
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                if(!mContext.isFinishing())
                mProgressDialog.dismiss();
            }
            // The field is cleared even when the dialog was not showing, so a second dismiss does
            // nothing.
            mProgressDialog = null;
        }
    }

    public static void setOnShareListener(OnShareListener onShareListener) {
        LiveShare.onShareListener = onShareListener;
    }


    /**
     * 处理分享结果：成功时执行刷新经验的网络请求并上报事件
     */
    public static void onShareResult(int result,int shareType,Object o){
        // Reads the source from preferences because this static path has no instance field; the
        // value is the one saved by the last call to share.
        if (result == ErrorCode.ERR_OK) {
            String shareFromForExp = SPConfigUtil.load("SP_SHARE_FROM");
            NetWorkWarpper.addExpAfterShare(
                    shareType,
                    shareUid,
                    getCurrentSharePostion(shareFromForExp));
            reportEvent(shareType);
        }else if(result == ErrorCode.ERR_CANCEL){
            ToastUtils.showShort("取消分享");
        }else if(result == ErrorCode.ERR_FAIL){
            // Error handling matches the default callback: a generic toast for null, the string
            // itself if non-empty, and nothing otherwise.
            if (o == null)
            {
                ToastUtils.showShort("分享失败");
            }
            else if (o instanceof String){
                String errorString = (String) o;
                if (StringUtils.isNotEmpty(errorString))
                {
                    ToastUtils.showShort(errorString);
                }
            }
        }
    }

    /**
     * Types 0 to 4 each map to a success event key, and other types send none. A share that
     * started from sharepacket also reports the lucky packet event, whatever its type.
     */
    private static void reportEvent(int shareType){

        String eventKey = "";
        String shareFromForExp = SPConfigUtil.load("SP_SHARE_FROM");
        switch (shareType) {
            case 0:
                eventKey = "share_qq_success";
                break;
            case 1:
                eventKey = "share_wechat_success";
                break;
            case 2:
                eventKey = "share_sina_success";
                break;
            case 3:
                eventKey = "share_qzone_success";
                break;
            case 4:
                eventKey = "share_friends_success";
                break;
            default:
                break;
        }

        if (!TextUtils.isEmpty(eventKey)) {
            EventReport.onEvent(MainApplication.get(), eventKey);
        }


        if(TextUtils.equals(shareFromForExp,"sharepacket")) {
            EventReport.onEvent(MainApplication.get(), "lucky_packet_timingicon_share_success");
        }
    }


}
