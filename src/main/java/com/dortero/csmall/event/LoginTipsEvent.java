/*
 * Carries no fields, so receivers can only react to its type.
 */
package com.dortero.csmall.event;

/**
 * 登录提示事件
 */
public class LoginTipsEvent {

    public LoginTipsEvent() {
    }
}
