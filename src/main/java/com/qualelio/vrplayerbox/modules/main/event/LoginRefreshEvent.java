/*
 * Carries no data; its type alone marks a login refresh signal.
 */
package com.qualelio.vrplayerbox.modules.main.event;

public class LoginRefreshEvent {
}
