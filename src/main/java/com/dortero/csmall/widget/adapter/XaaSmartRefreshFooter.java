/*
 * A SmartRefreshLayout footer built on the library's InternalClassics base. The one- and
 * two-argument constructors chain to the three-argument one with null attrs and style 0.
 */
package com.dortero.csmall.widget.adapter;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.internal.InternalClassics;

public class XaaSmartRefreshFooter extends InternalClassics implements RefreshFooter {

    public XaaSmartRefreshFooter(Context context) {
        this(context, null);
    }
    public XaaSmartRefreshFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public XaaSmartRefreshFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Always returns false, whatever noMoreData is.
     */
    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        return false;
    }
}
