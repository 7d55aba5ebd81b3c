/*
 * Dialog base class that removes the title bar and makes the window background transparent in
 * onCreate. Subclasses supply their own backgrounds and must call super.onCreate before
 * setContentView.
 */
package com.dortero.csmall.xaa_ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

/**
 * 对话框基类：无标题栏、窗口背景透明，内容布局自带背景
 */
public class XaaBaseDialog extends Dialog {

    public XaaBaseDialog(Context context) {
        super(context);
    }

    public XaaBaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before any content is added, which is why this happens
        // here and not after setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Without this, the default window background would show around the subclasses' rounded
        // content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
