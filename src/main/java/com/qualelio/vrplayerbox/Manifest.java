/*
 * Exposes the package's two custom permission names as string constants in a nested permission
 * class.
 */
package com.qualelio.vrplayerbox;

public final class Manifest {
    public static final class permission {
        public static final String RECEIVE_MSG="com.qualelio.vrplayerbox.permission.RECEIVE_MSG";
        public static final String JPUSH_MESSAGE="com.qualelio.vrplayerbox.permission.JPUSH_MESSAGE";
    }
}
