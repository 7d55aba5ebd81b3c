/*
 * Polls the server every five seconds for a room's connection info and posts each non-null result
 * on RxBus as EVENT_REFRESH_LIVE_ROOM_BEAT. startRefresh queues the first poll, and each handled
 * message queues the next before sending its request. pauseRefresh or release stops the loop.
 */
package cn.brivarix.live.util;

import android.os.Handler;
import android.os.Message;

import cn.brivarix.live.bean.ConnectInfo;
import cn.brivarix.live.bean.LocalUser;
import cn.brivarix.live.bean.request.NetWorkWarpper;
import cn.brivarix.live.bean.resp.ServerTip;
import cn.brivarix.live.util.network.HttpHandler;

import com.hwangjr.rxbus.RxBus;

/**
 * 网易服务关闭状态侦测
 */

public class NimOffLineDectionUtils {
    /**
     * Created with the no-argument constructor, so it runs on the Looper of the thread that builds
     * this object, and that thread must have one.
     */
    private MyHandler mHandler = new MyHandler();
    private long mRoomId;
    private final int MSG_REFRESH_ROOM_INFO = 1;
    private final int MSG_REFRESH_DELAY = 5 * 1000;

    public void setRoomId(long roomId) {
        this.mRoomId = roomId;
    }

    public void startRefresh() {

        // Logged-out users and visitors never start polling.
        if (LocalUser.notLoginOrVisitor()) {
            return;
        }
        //没有未处理的消息
        if (!mHandler.hasMessages(MSG_REFRESH_ROOM_INFO)) {
            // The hasMessages check keeps repeated starts from queuing parallel loops.
            mHandler.sendEmptyMessageDelayed(MSG_REFRESH_ROOM_INFO, MSG_REFRESH_DELAY);
        }
    }

    public void pauseRefresh() {
        mHandler.removeMessages(MSG_REFRESH_ROOM_INFO);
    }

    /**
     * After release the handler is null, so no other method may be called.
     */
    public void release() {
        mHandler.removeMessages(MSG_REFRESH_ROOM_INFO);
        mHandler = null;
    }

    private void getRoomInfo() {
        // With no room id set the request is skipped, but the polling loop keeps running.
        if (mRoomId != 0) {
            NetWorkWarpper.getConnectInfo(mRoomId, new HttpHandler<ConnectInfo>() {
                @Override
                public void onSuccess(ServerTip serverTip, ConnectInfo response) {
                    if (response != null) {
                        RxBus.get().post("EVENT_REFRESH_LIVE_ROOM_BEAT", response);
                    }
                }
            });
        }
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH_ROOM_INFO) {
                // Removes any extra queued poll and schedules the next one before the request, so
                // a failed or slow request does not end polling.
                removeMessages(MSG_REFRESH_ROOM_INFO);
                sendEmptyMessageDelayed(MSG_REFRESH_ROOM_INFO, MSG_REFRESH_DELAY);
                getRoomInfo();
            } else {
                super.handleMessage(msg);
            }
        }
    }
}
