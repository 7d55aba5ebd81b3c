/*
 * Toggles and shows a follow state stored as a Boolean tag under R.id.hasFollow on a view.
 * updateFollowText and updateFollowVisible set the tag directly. updateFollowState reads the tag
 * and sends a follow or unfollow request, and FollowHandler writes the new tag and label only on
 * success. Label text comes from a string array, with index 0 for not followed and 1 for followed.
 */
package cn.brivarix.live.manager;

import android.view.View;
import android.widget.TextView;

import cn.brivarix.live.R;
import cn.brivarix.live.bean.request.NetWorkWarpper;
import cn.brivarix.live.bean.resp.ServerTip;
import cn.brivarix.live.util.ResUtils;
import cn.brivarix.live.util.network.HttpHandler;

import java.lang.ref.WeakReference;

/**
 * 关注管理类.
 */
public class FollowHelper {

    /**
     * 关注或取消关注成功后的回调类.
     */
    private static class FollowHandler extends HttpHandler {
        /**
         * Held weakly so a pending request does not keep a discarded view alive, and a cleared
         * reference just skips the update.
         */
        private WeakReference<View> viewRef;
        /**
         * The state to record on success, which is the opposite of the state when the request was
         * sent.
         */
        private boolean following;

        public FollowHandler(View v, boolean following) {
            viewRef = new WeakReference<>(v);
            this.following = following;
        }

        @Override
        public void onSuccess(ServerTip msg, Object resp) {
            View v = viewRef.get();
            String[] tips = ResUtils.getStringArrayRes(R.array.brivarix_follow_tips);
            if (v != null) {
                v.setTag(R.id.hasFollow, following);
                // An array shorter than two entries leaves the text alone while the tag is still
                // updated.
                if (v instanceof TextView && tips.length >= 2) {
                    int tipIndex = following ? 1 : 0;
                    ((TextView) v).setText(tips[tipIndex]);
                }
            }
        }
    }

    /**
     * 更新关注状态.
     * @param v 进行操作的view.
     * @param ownerId 被关注用户的id.
     */
    public static void updateFollowState(View v, long ownerId) {
        if (v == null) {
            return;
        }
        // Precondition: the tag must already hold a Boolean, set by updateFollowText or
        // updateFollowVisible, because it is unboxed directly.
        boolean hasFollow = (Boolean) v.getTag(R.id.hasFollow);
        // The tag is not changed here, so repeated taps before a reply send the same request
        // again.
        if (!hasFollow) {
            // 未关注时，点击关注
            NetWorkWarpper.follow(ownerId, new FollowHandler(v, true));
        } else {
            // 已关注时，点击取消关注
            NetWorkWarpper.unfollow(ownerId, new FollowHandler(v, false));
        }
    }

    /**
     * 更新关注状态及显示文字.
     * @param tv 显示关注状态的view.
     * @param following true表示已关注.
     */
    public static void updateFollowText(View tv, boolean following) {
        if (tv == null) {
            return;
        }
        tv.setTag(R.id.hasFollow, following);
        String[] tips = ResUtils.getStringArrayRes(R.array.brivarix_follow_tips);
        if (tv instanceof TextView && tips.length >= 2) {
            int tipIndex = following ? 1 : 0;
            ((TextView) tv).setText(tips[tipIndex]);
        }
    }

    /**
     * 更新关注状态, 已关注时隐藏view.
     * @param v 显示关注状态的view.
     * @param following true表示已关注.
     */
    public static void updateFollowVisible(View v, boolean following) {
        if (v == null) {
            return;
        }
        v.setTag(R.id.hasFollow, following);
        // GONE once followed, so the view disappears and frees its layout space.
        v.setVisibility(following ? View.GONE : View.VISIBLE);
    }
}
