/*
 * Holds one ReceiveActivity in a static field visible app-wide.
 */
package com.qualelio.vrplayerbox.modules.main;

/**
 * 本地传输：当前打开的接收界面
 */
public class LocalActivity {
    public static ReceiveActivity receiveActivity;
}
