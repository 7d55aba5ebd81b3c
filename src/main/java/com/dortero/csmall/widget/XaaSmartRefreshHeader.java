/*
 * Pull-to-refresh header view that inherits all its layout and state handling from
 * SmartRefreshLayout's InternalClassics. The shorter constructors chain to the three-argument one,
 * with a null attribute set and 0 as the default style, so layout inflation and code creation end
 * up in the same path.
 */
package com.dortero.csmall.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.internal.InternalClassics;

/**
 * 商城下拉刷新头部，与 XaaSmartRefreshFooter 成对使用
 */
public class XaaSmartRefreshHeader extends InternalClassics implements RefreshHeader {

    public XaaSmartRefreshHeader(Context context) {
        this(context, null);
    }

    public XaaSmartRefreshHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XaaSmartRefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
