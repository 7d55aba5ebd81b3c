package com.yanzhenjie.permission;

/** Stand-in for AndPermission's Action (served only for AndroidX): a result callback. */
public interface Action<T> {
    void onAction(T data);
}
