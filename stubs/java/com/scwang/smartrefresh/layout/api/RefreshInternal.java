/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh:SmartRefreshLayout, not served):
 * what the layout calls on its header and footer.
 */
package com.scwang.smartrefresh.layout.api;

import android.support.annotation.NonNull;
import android.view.View;

import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public interface RefreshInternal {
    @NonNull
    View getView();

    @NonNull
    SpinnerStyle getSpinnerStyle();

    void setPrimaryColors(int... colors);

    /** refreshing / loading starts */
    void onStartAnimator(@NonNull RefreshLayout layout, int height, int maxDragHeight);

    /** refreshing / loading ends; returns how long (ms) to stay open to show the result */
    int onFinish(@NonNull RefreshLayout layout, boolean success);
}
