/*
 * Receives batches of incoming instant messages from the IM SDK and routes each one by the type
 * and subtype carried in its remote extension. A message whose uuid the filter already reports is
 * skipped. Live-room system messages are turned into RxBus events, and mail messages are stored
 * through the live helper. Messages with no parsable extension, or with a type or subtype not
 * listed, fall through to personal handling, which builds ChatMessage records for image and text
 * messages from other accounts. Screen updates go through mHandler with a 100 ms delay, and a
 * pending home refresh is replaced by the newer one, so a burst of arrivals produces one
 * EVENT_HOME_MESSAGE.
 */
package cn.brivarix.live.bean.nim;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.brivarix.live.api.LiveLogin;
import cn.brivarix.live.bean.LocalUser;
import cn.brivarix.live.bean.User;
import cn.brivarix.live.bean.request.NIMWarpper;
import cn.brivarix.live.constants.HttpConfig;
import cn.brivarix.live.database.ChatMessage;
import cn.brivarix.live.database.LiveHelperManager;
import cn.brivarix.live.database.LiveHelper;
import cn.brivarix.live.database.LiveMessage;
import cn.brivarix.live.main.MainApplication;
import cn.brivarix.live.manager.MessageTagManager;
import cn.brivarix.live.util.JsonUtils;
import cn.brivarix.live.util.Logger;
import cn.brivarix.live.util.MessageFilterUtils;
import cn.brivarix.live.util.StringUtils;
import cn.brivarix.live.util.ToastUtils;

import com.hwangjr.rxbus.RxBus;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;
import java.util.Map;

/**
 * Observer registered with the SDK's receive-message service; onEvent is its only entry point.
 */
public class MainMessage implements Observer<List<IMMessage>> {
    private static final String TAG = MainMessage.class.getSimpleName();

    /**
     * Storage helper that creates the LiveMessage and ChatMessage records; it is set once, in the
     * constructor.
     */
    private LiveHelper mLiveHelper;

    /**
     * Tries the LiveHelper singleton first. If that throws, it initialises the manager with the
     * application context and takes that manager's helper, so construction still succeeds before
     * storage has been set up elsewhere.
     */
    public MainMessage() {
        try {
            mLiveHelper = LiveHelper.getInstance();
        } catch (Exception e) {
            if (HttpConfig.DEV_MODEL) {
                e.printStackTrace();
            }
            LiveHelperManager.init(MainApplication.get());
            mLiveHelper = LiveHelperManager.getInstance().getLiveHelper();
        }
    }

    @Override
    public void onEvent(List<IMMessage> messages) {
        for (IMMessage message : messages) {
            dispatchEvent(message);
        }
    }



    /**
     * Stores the mail as a LiveMessage under the local user's uid and the sender uid from the
     * extension, then tags the uuid. It posts the record at once and defers the home refresh by
     * 100 ms. Removing the pending refresh first means three mails arriving within 100 ms yield
     * one refresh. Without a local user, nothing is stored or posted.
     */
    private void onMailMessage(long uid, String uuid, String content) {
        Log.e("test","onMailMessage:" + content);
        User user = LocalUser.getLocalUser();
        if (user != null) {
            LiveMessage liveMessage = mLiveHelper.addLiveMsg(user.uid, uid, uuid, 0, 1, content);
            MessageTagManager.setMessageTag(true, uuid);
            try {
                mHandler.removeMessages(MAIL_MESSAGE_ARRIVE);
                mHandler.sendEmptyMessageDelayed(MAIL_MESSAGE_ARRIVE, 100);
                RxBus.get().post("EVENT_LIVE_MESSAGE", liveMessage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            Logger.e("Message: onMailMessage Error LocalUser is null");
        }
    }

    /**
     * The extension map arrives re-serialised as JSON; the exit event is posted only when it
     * parses into NimMsgLiveExp.
     */
    private void onLiveExit(String msg) {
        NimMsgLiveExp nimMsgLiveExp = JsonUtils.parseObject(msg, NimMsgLiveExp.class);
        if (nimMsgLiveExp != null) {
            RxBus.get().post("EVENT_LIVE_EXIT", nimMsgLiveExp);
        }else{
            Logger.e("Message: onLiveExit Error");
        }
    }

    /**
     * Reads type, subtype and uid by serialising the remote extension map to JSON and parsing it
     * back as NimMsgMain. Only type 1 with one of the listed subtypes is handled as a system
     * message. For example, type 1 with subtype 8 goes to onMailMessage, while type 1 with subtype
     * 99 or type 2 goes to handlePersonalMessage.
     */
    private void dispatchEvent(final IMMessage message) {
        String uuid = message.getUuid();
        if (MessageFilterUtils.getInstance().isMsgExists(uuid)) {
            return;
        }
        final Map<String, Object> alllRemoteExtension = message.getRemoteExtension();
        NimMsgMain msgMain = JsonUtils.parseObject(JsonUtils.toJSONString(alllRemoteExtension), NimMsgMain.class);

        // 直播消息先判断
        if (msgMain == null) {
            Logger.i(TAG, "Message: NimMsgMain parse error");
            handlePersonalMessage(message);
        } else if (msgMain.type == 1) {
            if (msgMain.subtype == 41) {// 任务完成
                String desc;
                // Empty content is posted as "" rather than null, so subscribers always receive a
                // string.
                if (StringUtils.isEmpty(message.getContent())) {
                    desc = "";
                } else {
                    desc = message.getContent();
                }
                RxBus.get().post("EVENT_LIVEROOM_QUEST_COMPLETED", desc);
            } else if (msgMain.subtype == 8) {// 邮件消息
                onMailMessage(msgMain.uid, message.getUuid(), message.getContent());
            } else if (msgMain.subtype == 10) {// 退出直播
                onLiveExit(JsonUtils.toJSONString(alllRemoteExtension));
            } else if (msgMain.subtype == 11) {// 禁言
                String body = message.getContent();
                if (StringUtils.isNotEmpty(body)) {
                    RxBus.get().post("EVENT_DISABLE_CHAT", cn.brivarix.live.bean.Message.getCommonMessage(msgMain.uid, "系统公告", body));
                }
                // 同时作为系统公告发送
                String msg = message.getContent();
                if (StringUtils.isNotEmpty(msg)) {
                    RxBus.get().post("EVENT_MSG_LIVECHAT", cn.brivarix.live.bean.Message.getCommonMessage(msgMain.uid, "系统公告", msg));
                }
            } else if (msgMain.subtype == 12
                    || msgMain.subtype == 13) {
                String msg = message.getContent();
                if (StringUtils.isNotEmpty(msg)) {
                    RxBus.get().post("EVENT_MSG_LIVECHAT", cn.brivarix.live.bean.Message.getCommonMessage(msgMain.uid, "系统公告", msg));
                }
            } else if (msgMain.subtype == 31) {// 解除禁言
                String body = message.getContent();
                if (StringUtils.isNotEmpty(body)) {
                    RxBus.get().post("EVENT_ENABLE_CHAT", cn.brivarix.live.bean.Message.getCommonMessage(msgMain.uid, "系统公告", body));
                }
            } else if (msgMain.subtype == 30) {// 抢红包
                // The full extension is parsed a second time into the red-packet type. The event
                // is posted only when the message has content, which is copied into its msg field.
                NimGrabRedpacket redPacket = JsonUtils.parseObject(JsonUtils.toJSONString(alllRemoteExtension), NimGrabRedpacket.class);

                if (StringUtils.isNotEmpty(message.getContent())) {
                    redPacket.msg = message.getContent();
                } else {
                    return;
                }
                if (redPacket != null) {
                    RxBus.get().post("EVENT_MSG_GRABPACKET", redPacket);
                }
            } else if (msgMain.subtype == 10001) {// 需要重新登录
                // Forces a fresh login: logs out of the IM session if it is active, ignoring
                // errors, opens the login page in a new task, and shows the content as a toast
                // when it is non-empty.
                String content = message.getContent();
                try {
                    if (NIMWarpper.hasLogined()) {
                        NIMWarpper.logout();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LiveLogin.startLoginPageNewTask(MainApplication.get());
                if (!TextUtils.isEmpty(content)) {
                    ToastUtils.showShort(content);
                }
            } else {
                handlePersonalMessage(message);
            }
        } else {
            handlePersonalMessage(message);
        }
    }


    /**
     * Built with the default constructor, so it runs on the looper of the thread that constructs
     * this object. P2P messages post the ChatMessage held in obj; MAIL messages post
     * EVENT_HOME_MESSAGE with 0.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case P2P_MESSAGE_ARRIVE:
                    ChatMessage chatMessage = (ChatMessage) msg.obj;
                    RxBus.get().post("EVENT_P2P_MSG_CHAT", chatMessage);
                    break;
                case MAIL_MESSAGE_ARRIVE:
                    RxBus.get().post("EVENT_HOME_MESSAGE", 0);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Returns true only for image or text messages whose sender account differs from the local
     * user's netid. The user's own messages, other message types, and calls with no local user are
     * ignored and return false.
     */
    private boolean handlePersonalMessage(IMMessage message) {
        boolean parsed = false;
        int subType = 0;
        User user = LocalUser.getLocalUser();
        if (user != null && !message.getFromAccount().equals(user.netid)) {
            if (message.getMsgType() == MsgTypeEnum.image) {
                parsed = true;
                ImageAttachment attachment = (ImageAttachment) message.getAttachment();
                String thumPath = attachment.getThumbPath();
                String path = attachment.getUrl();
                // With no local thumbnail path, the remote URL is used as the shown content
                // instead.
                if (TextUtils.isEmpty(thumPath)) {
                    thumPath = ((ImageAttachment) message.getAttachment()).getUrl();
                }
                // The record keeps the uuid, the thumbnail as content, the session id in field1
                // and the full-size URL in field2; the SDK message is attached for later use.
                ChatMessage msg = mLiveHelper.getChatMessage(user.uid, 0, message.getUuid(), 0, 1, thumPath, 16);
                msg.setField1(message.getSessionId());
                msg.setCreatetime(message.getTime());
                msg.setField2(path);
                msg.imMessage = message;

                try {
                    Message uiMsg = new Message();
                    uiMsg.what = P2P_MESSAGE_ARRIVE;
                    uiMsg.obj = msg;
                    // Passing msg removes only a pending P2P message carrying this same object, so
                    // other queued chat messages are kept. The MAIL removal has no object and
                    // clears every pending refresh.
                    mHandler.removeMessages(P2P_MESSAGE_ARRIVE, msg);
                    mHandler.sendMessageDelayed(uiMsg, 100);

                    mHandler.removeMessages(MAIL_MESSAGE_ARRIVE);
                    mHandler.sendEmptyMessageDelayed(MAIL_MESSAGE_ARRIVE, 100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (message.getMsgType() == MsgTypeEnum.text) {
                parsed = true;
                try {
                    Map<String, Object> allExtension = message.getRemoteExtension();
                    // A missing subtype stays 0. A value that is not an Integer throws
                    // ClassCastException, which is caught below and logged, and the message is
                    // then dropped.
                    if (allExtension != null && allExtension.containsKey("subtype")) {
                        subType = (int) allExtension.get("subtype");
                    }
                    // The comparison uses the enum's ordinal, so it depends on the order of
                    // constants in NimMsg.MsgSys matching the sender's numbering.
                    if (subType == NimMsg.MsgSys.privateGift.ordinal()) {
                        privateGift(message, allExtension);
                    } else {
                        p2pChatText(message);
                    }
                } catch (Throwable e) {
                    Logger.e(e);
                }
            }
        }
        return parsed;
    }

    /**
     * Builds the same record as a text chat, but also sets the subtype and stores the whole
     * extension as JSON in the body, so the gift details survive beyond the text content.
     */
    private void privateGift(IMMessage message, Map alllRemoteExtension) {
        User user = LocalUser.getLocalUser();
        ChatMessage msg = mLiveHelper.getChatMessage(user.uid, 0, message.getUuid(), 0, 1, message.getContent(), 15);
        msg.setField1(message.getSessionId());
        msg.setCreatetime(message.getTime());
        msg.imMessage = message;
        msg.setSubtype(17);
        msg.setBody(JsonUtils.toJSONString(alllRemoteExtension));
        try {
            Message uiMsg = new Message();
            uiMsg.what = P2P_MESSAGE_ARRIVE;
            uiMsg.obj = msg;
            mHandler.removeMessages(P2P_MESSAGE_ARRIVE, msg);
            mHandler.sendMessageDelayed(uiMsg, 100);

            mHandler.removeMessages(MAIL_MESSAGE_ARRIVE);
            mHandler.sendEmptyMessageDelayed(MAIL_MESSAGE_ARRIVE, 100);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain text chat record; it follows the same 100 ms deferred P2P post and home refresh as
     * image messages.
     */
    private void p2pChatText(IMMessage message) {
        User user = LocalUser.getLocalUser();
        if (user != null) {
            ChatMessage msg = mLiveHelper.getChatMessage(user.uid, 0, message.getUuid(), 0, 1, message.getContent(), 15);
            msg.setField1(message.getSessionId());
            msg.setCreatetime(message.getTime());
            msg.imMessage = message;
            try {
                Message uiMsg = new Message();
                uiMsg.what = P2P_MESSAGE_ARRIVE;
                uiMsg.obj = msg;
                mHandler.removeMessages(P2P_MESSAGE_ARRIVE, msg);
                mHandler.sendMessageDelayed(uiMsg, 100);

                mHandler.removeMessages(MAIL_MESSAGE_ARRIVE);
                mHandler.sendEmptyMessageDelayed(MAIL_MESSAGE_ARRIVE, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The what codes used by mHandler; handleMessage acts on MAIL_MESSAGE_ARRIVE and
     * P2P_MESSAGE_ARRIVE.
     */
    public static final int MAIL_MESSAGE_ARRIVE = 1000;
    public static final int P2P_MESSAGE_ARRIVE = 1001;
    public static final int MESSAGE_CONNECT_STATUS = 1002;

}
