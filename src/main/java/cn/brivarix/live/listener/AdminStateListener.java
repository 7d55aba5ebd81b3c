/*
 * Adds an admin-state callback to chat-state and base listener callbacks.
 */
package cn.brivarix.live.listener;

public interface AdminStateListener extends ChatStateListener,BaseListener{

    /**
     * 更新管理员相关
     */
    void updateAdminState(boolean bIsAdmin);
}
