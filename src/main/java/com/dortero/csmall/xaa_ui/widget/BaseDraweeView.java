/*
 * SimpleDraweeView subclass that adds no behaviour and just passes each constructor straight to
 * Fresco's view.
 */
package com.dortero.csmall.xaa_ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 商城通用的Fresco图片控件
 */
public class BaseDraweeView extends SimpleDraweeView {

    public BaseDraweeView(Context context) {
        super(context);
    }

    public BaseDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
