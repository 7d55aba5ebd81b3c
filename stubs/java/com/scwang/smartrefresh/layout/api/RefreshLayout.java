/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh:SmartRefreshLayout, not served):
 * the layout as seen by headers, footers, creators and listeners.
 */
package com.scwang.smartrefresh.layout.api;

import android.support.annotation.ColorRes;

public interface RefreshLayout {
    /** primary (background) and optional accent colour of header and footer */
    RefreshLayout setPrimaryColorsId(@ColorRes int... primaryColorId);
}
