package cn.brivarix.live.listener;

/**
 * 聊天状态监听
 */
public interface ChatStateListener {

    /**
     * 更新聊天相关状态
     */
    void updateChatState(boolean bEnable);
}
