/*
 * Static wrapper over the IM SDK covering login with retry, logout, chat-room and P2P sending,
 * entering and leaving chat rooms, the blacklist, and unread counts. Login state lives in static
 * fields. loginThreadRunning blocks overlapping attempts, and mLoginRetryCount counts retries that
 * timehandler schedules 2 s apart after each failure. A successful login registers the shared
 * MainMessage receiver and the status observer, and logout unregisters them. Once
 * registerOnlineStatus(true) is called, onlineStatus starts a new login on UNLOGIN and on any
 * status it does not list.
 */
package cn.brivarix.live.bean.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.brivarix.live.bean.LiveGifTextItem;
import cn.brivarix.live.bean.LocalUser;
import cn.brivarix.live.bean.User;
import cn.brivarix.live.bean.nim.MainMessage;
import cn.brivarix.live.bean.nim.NimImageUpdate;
import cn.brivarix.live.bean.nim.NimMsg;
import cn.brivarix.live.bean.nim.NimMsgGift;
import cn.brivarix.live.util.Logger;

import com.hwangjr.rxbus.RxBus;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NIMWarpper {
    public static final String TAG = NIMWarpper.class.getSimpleName();
    private static OnNimLoginListener sOnNimLoginListener;

    /**
     * Set in dologin and cleared on success, when the retry limit is reached, on logout, and in
     * onlineStatus before it re-logs in; while it is set, login() returns at once.
     */
    private static boolean loginThreadRunning = false;
    /**
     * Reset to 0 on success and when the limit is passed in timehandler.
     */
    private static int mLoginRetryCount = 0;
    private static final int MSG_RETRY_LOGIN = 1000;
    /**
     * Single receiver for all incoming P2P messages, created during class initialisation, so its
     * Handler binds to that thread's looper.
     */
    private static MainMessage mMsgInstance = new MainMessage();

    /**
     * true adds both the receive and status observers, and false removes them; dologin passes true
     * after success, and logout passes false.
     */
    public static void registerP2PMessage(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(mMsgInstance, register);
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(statusObserver, register);
    }

    /**
     * The chat room id is the session id as a string; the extension carries the sender details
     * from obtainContent.
     */
    public static void chat(int sessionId, String message, int level, List<Integer> atIds,
    		RequestCallback callback) {
    	ChatRoomMessage chatRoomMessage = ChatRoomMessageBuilder.createChatRoomTextMessage(String.valueOf(sessionId), message);
    	Map<String, Object> map = obtainContent(level, atIds);
    	chatRoomMessage.setRemoteExtension(map);
        NIMClient.getService(ChatRoomService.class).sendMessage(chatRoomMessage, true).setCallback(callback);
    }

	/**
	 * Requires a local user, since its fields are read directly. atids is added only for a
	 * non-empty list: with null or an empty list the map holds just uid, nickname and level.
	 */
	public static Map<String, Object> obtainContent(int level,
                                                    List<Integer> atIds) {
		User user = LocalUser.getLocalUser();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", user.uid);
		map.put("nickname", user.nickname);
		map.put("level", level);
		if (atIds != null && atIds.size() > 0) {
		    map.put("atids", atIds);
		}
		return map;
	}

    /**
     * Returns the built message so the caller can show or track it before the send callback fires.
     */
    public static IMMessage chatText(String netId, String message, RequestCallback callback) {
        IMMessage imMessage = MessageBuilder.createTextMessage(netId, SessionTypeEnum.P2P, message);
        NIMClient.getService(MsgService.class).sendMessage(imMessage, true).setCallback(callback);
        return imMessage;
    }

    /**
     * A null item sends nothing. Without a local user the text is sent with no extension, so
     * receivers get no subtype or gif. The gif key is added only when non-empty.
     */
    public static void chatWithGif(int sessionId, LiveGifTextItem liveGifTextItem, int level,
    		RequestCallback callback) {
        if(liveGifTextItem != null){
            ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomTextMessage(String.valueOf(sessionId), liveGifTextItem.desc);
            User user = LocalUser.getLocalUser();
            Map<String, Object> map = null;
            if (user != null) {
                map = new HashMap<String, Object>();
                map.put("uid", user.uid);
                map.put("nickname", user.nickname);
                map.put("level", level);
                map.put("subtype", NimMsg.MsgSys.gifText.ordinal());
                if(liveGifTextItem != null && !TextUtils.isEmpty(liveGifTextItem.gif)){
                    map.put("gif", liveGifTextItem.gif);
                }
                message.setRemoteExtension(map);
            }
            NIMClient.getService(ChatRoomService.class).sendMessage(message, true).setCallback(callback);
        }
    }

    /**
     * For a missing file, callback.onFailed(-1) is called when a callback is given, and null is
     * returned, so callers must handle a null message.
     */
    public static IMMessage chatImage(String netId, String path, RequestCallback callback) {
        IMMessage imMessage = null;
        File file = new File(path);
        if (file != null && file.exists()) {
            imMessage = MessageBuilder.createImageMessage(netId, SessionTypeEnum.P2P, file);
            NIMClient.getService(MsgService.class).sendMessage(imMessage, true).setCallback(callback);
        }else{
            if(callback != null){
                callback.onFailed(-1);
            }
        }
        return imMessage;
    }

    /**
     * Saves the gift to local history only, without sending it. The content is the gift's
     * toString(), and the extension marks it with the gift ordinal of NimMsg.MsgCom.
     */
    public static void chatGift(String netId, final NimMsgGift nimMsgGift) {
        IMMessage imMessage = MessageBuilder.createCustomMessage(netId, SessionTypeEnum.P2P, nimMsgGift.toString(), null);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("type", NimMsg.MsgCom.gift.ordinal());
        imMessage.setRemoteExtension(map);
        NIMClient.getService(MsgService.class).saveMessageToLocal(imMessage, true);
    }

    /**
     * For every status change of a P2P message, posts its uuid and attachment so listeners can
     * update image download progress.
     */
    private static Observer<IMMessage> statusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            NimImageUpdate nimImageUpdate = new NimImageUpdate();
            nimImageUpdate.attachment = message.getAttachment();
            nimImageUpdate.Uuid = message.getUuid();
            RxBus.get().post("EVENT_IMAGE_DOWNLOAD_STATE_CHANGE", nimImageUpdate);
        }
    };

    public static void deleteMessage(IMMessage message) {
        NIMClient.getService(MsgService.class).deleteChattingHistory(message);
    }

    /**
     * Marks a login as running before calling the SDK. On success it clears the flag and retry
     * count, posts 1, and registers the message observers. On failure it queues a retry with the
     * same LoginInfo after 2000 ms, first removing any queued retry so at most one is pending.
     */
    private static void dologin(final LoginInfo account){
        loginThreadRunning = true;
        NIMClient.getService(AuthService.class).login(account).setCallback(new RequestCallback() {
            @Override
            public void onSuccess(Object param) {
                Logger.i(TAG, "nim Login onSuccess");
                loginThreadRunning = false;
                mLoginRetryCount = 0;
                RxBus.get().post("EVENT_NIM_LOGIN_SUCCESS",1);
                registerP2PMessage(true);
            }
            @Override
            public void onFailed(int code) {
                Message msg = new Message();
                msg.what = MSG_RETRY_LOGIN;
                msg.obj = account;
                timehandler.removeMessages(MSG_RETRY_LOGIN);
                timehandler.sendMessageDelayed(msg,2000);
                Logger.i(TAG, "nim Login onFailed Retry..." + code);
            }
            @Override
            public void onException(Throwable exception) {
                Logger.e(exception);
            }
        });
    }

    /**
     * Each retry raises the count before calling dologin. The count reaches 11 on the eleventh
     * retry, so the next failure stops retrying: twelve attempts in all, 2 s apart.
     */
    private static Handler timehandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == MSG_RETRY_LOGIN){
                if(mLoginRetryCount > 10) {
                    mLoginRetryCount = 0;
                    loginThreadRunning = false;
                    removeMessages(MSG_RETRY_LOGIN);
                }else{
                    mLoginRetryCount++;
                    dologin((LoginInfo) msg.obj);
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Does nothing while an attempt is running, when the SDK already reports LOGINED, or when
     * account is null.
     */
    public static void login(LoginInfo account) {
        if(loginThreadRunning){
            return;
        }
        if(hasLogined()){
            Logger.i(TAG,"已成功登陆...");
            return;
        }
        if(account == null){
            Logger.i(TAG,"云信登陆信息异常");
            return;
        }
        dologin(account);
    }

    /**
     * True only when the SDK status is exactly LOGINED; connecting or logging-in states count as
     * not logged in.
     */
    public static boolean hasLogined() {
        return NIMClient.getStatus() == StatusCode.LOGINED;
    }

    /**
     * Clears the running flag so a later login() is not blocked, and unregisters the message
     * observers before logging out of the SDK.
     */
    public static void logout() {
        loginThreadRunning = false;
        registerP2PMessage(false);
        NIMClient.getService(AuthService.class).logout();
    }

    /**
     * 加入聊天室
     */
    public static void joinChatRoom(final long sessionId, final OnNimOperationListener onJoinChatRoomListener) {
        // Enters the room named by the session id string. Failure and exception both call
        // onFailure on a non-null listener, and each outcome posts a distinct
        // EVENT_SUSPENSION_TEXT string.
        EnterChatRoomData enterChatRoomData = new EnterChatRoomData(String.valueOf(sessionId));
        NIMClient.getService(ChatRoomService.class)
                .enterChatRoom(enterChatRoomData)
                .setCallback(new RequestCallback<EnterChatRoomResultData>() {
                    @Override
                    public void onSuccess(EnterChatRoomResultData param) {
                        Logger.i(TAG, "Join ChatRoom " + sessionId + " success");
                        if(onJoinChatRoomListener != null) {
                            onJoinChatRoomListener.onSuccess();
                        }
                        RxBus.get().post("EVENT_SUSPENSION_TEXT", "JOIN ROOM OK");
                    }

                    @Override
                    public void onFailed(int code) {
                        Logger.i(TAG, "Join ChatRoom " + sessionId + " failed:" + code);
                        if(onJoinChatRoomListener != null)
                            onJoinChatRoomListener.onFailure();
                        RxBus.get().post("EVENT_SUSPENSION_TEXT", "JOIN ROOM FAILED");
                    }

                    @Override
                    public void onException(Throwable arg0) {
                        Logger.i(TAG, "Join ChatRoom " + sessionId + "  onException:");
                        Logger.e(arg0);
                        if(onJoinChatRoomListener != null) {
                            onJoinChatRoomListener.onFailure();
                        }
                        RxBus.get().post("EVENT_SUSPENSION_TEXT", "JOIN ROOM EXCEPTION");
                    }
                });
    }

    public static void test(long sessionId) {
        IMMessage imMessage = MessageBuilder.createCustomMessage(String.valueOf(sessionId), SessionTypeEnum.ChatRoom, null, null);
        NIMClient.getService(MsgService.class).sendMessage(imMessage, true);
    }

    public static void leftChatRoom(long sessionId) {
        NIMClient.getService(ChatRoomService.class).exitChatRoom(String.valueOf(sessionId));
    }

    /**
     * Logs only LOGINED and UNLOGIN; every other chat-room status is ignored.
     */
    public static Observer<ChatRoomStatusChangeData> chatRoomOnlineStatus = new Observer<ChatRoomStatusChangeData>() {
        @Override
        public void onEvent(ChatRoomStatusChangeData data) {
            if (data.status == StatusCode.LOGINED) {
                Logger.i("聊天室在线...");
            } else if (data.status == StatusCode.UNLOGIN) {
                Logger.i("聊天室离线...");
            }
        }
    };

    /**
     * Pairs with unregisterStatus; both use the same observer instance, so removal matches the
     * earlier registration.
     */
    public static void registerStatus() {
        NIMClient.getService(ChatRoomServiceObserver.class).observeOnlineStatus(chatRoomOnlineStatus, true);
    }

    public static void unregisterStatus() {
        NIMClient.getService(ChatRoomServiceObserver.class).observeOnlineStatus(chatRoomOnlineStatus, false);
    }

    /**
     * Reads the current status from NIMClient instead of the passed code, and posts its name each
     * time. Statuses for which wontAutoLogin() is true are checked first and only logged.
     * NET_BROKEN, CONNECTING and LOGINING are left to the SDK. UNLOGIN and any other status clear
     * the running flag, start a login with the stored LoginInfo, and post -1.
     */
    public static Observer<StatusCode> onlineStatus = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode code) {
            StatusCode status = NIMClient.getStatus();
            Logger.i(TAG, "onlineStatus:" + status.name());
            RxBus.get().post("EVENT_SUSPENSION_TEXT", status.name());
            if (status.wontAutoLogin()) {//该状态下sdk无法重试，需应用自己来触发登录逻辑
                Logger.i(TAG, "云信登出...");
            } else if (status == StatusCode.NET_BROKEN) {
                // 网络断开时不处理
            } else if (status == StatusCode.UNLOGIN) {
                loginThreadRunning = false;
                login(LocalUser.getNimLoginInfo());
                RxBus.get().post("EVENT_NIM_LOGIN_SUCCESS",-1);
            } else if (status == StatusCode.CONNECTING) {
                // 连接中不处理
            } else if (status == StatusCode.LOGINING) {
                // 登录中不处理
            } else {
                loginThreadRunning = false;
                login(LocalUser.getNimLoginInfo());
                RxBus.get().post("EVENT_NIM_LOGIN_SUCCESS",-1);
            }
        }
    };

    public static void registerOnlineStatus(boolean register) {
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatus, register);
    }

    public static void addToBlackList(String netId, RequestCallback callback) {
        NIMClient.getService(FriendService.class).addToBlackList(netId).setCallback(callback);
    }

    public static void removeFromBlackList(String netId, RequestCallback callback) {
        NIMClient.getService(FriendService.class).removeFromBlackList(netId).setCallback(callback);
    }

    /**
     * Returns 0 when not logged in or when the SDK call throws.
     */
    public static int getUnreadCount() {
        int messageCount = 0;
        if (hasLogined()) {
            try {
                messageCount = NIMClient.getService(MsgService.class).getTotalUnreadCount();
            } catch (Throwable e) {
                Logger.e(e);
            }
        }
        return messageCount;
    }

    /**
     * Clears unread state for the P2P session with the given account only.
     */
    public static void clearUnreadCount(String netId) {
        NIMClient.getService(MsgService.class).clearUnreadCount(netId, SessionTypeEnum.P2P);
    }

    /**
     * Callback for operations such as joinChatRoom; onFailure covers both failure codes and
     * exceptions.
     */
    public static interface OnNimOperationListener {
        public void onSuccess();

        public void onFailure();
    }

    public interface OnNimLoginListener {
        void onSuccess();
    }
}
