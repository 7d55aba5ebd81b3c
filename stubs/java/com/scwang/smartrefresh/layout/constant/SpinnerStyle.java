/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh:SmartRefreshLayout, not served):
 * how a header/footer shows while revealed.
 */
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    /** moves with the content at its full height */
    Translate,
    /** its height follows the revealed distance */
    Scale
}
