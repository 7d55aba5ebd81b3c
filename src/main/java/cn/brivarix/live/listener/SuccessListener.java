/*
 * Combines chat-state and base listener callbacks with a success report.
 */
package cn.brivarix.live.listener;

public interface SuccessListener extends ChatStateListener, BaseListener {
    void reportSuccess();
}
