/*
 * Loading dialog built in code: a ProgressBar over a semi-transparent dark rounded panel, with an
 * optional white message below it. It cannot be cancelled by touching outside, while the back key
 * still cancels it under Dialog's default cancelable setting.
 */
package com.dortero.csmall.xaa_ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortero.csmall.xaa_ui.Utils.UnitUtils;

/**
 * 加载中对话框：转圈加提示文字（文字为空时只显示转圈）
 */
public class XaaLoadingDialog extends XaaBaseDialog {

    private final String message;

    public XaaLoadingDialog(Context context, String message) {
        super(context);
        this.message = message;
        // Only outside touches are blocked; setCancelable is not changed here.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = UnitUtils.dip2px(getContext(), 20);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        // Alpha 0xCC is about 80% opaque black.
        bg.setColor(0xCC000000);
        bg.setCornerRadius(UnitUtils.dip2px(getContext(), 8));
        root.setBackground(bg);
        root.addView(new ProgressBar(getContext()));
        // A null or empty message leaves only the spinner.
        if (!TextUtils.isEmpty(message)) {
            TextView text = new TextView(getContext());
            text.setText(message);
            text.setTextColor(0xFFFFFFFF);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // Half of the 20dp padding separates the text from the spinner.
            text.setPadding(0, pad / 2, 0, 0);
            root.addView(text);
        }
        // Wraps its content, so the panel sizes to the spinner plus the message.
        setContentView(root);
    }
}
