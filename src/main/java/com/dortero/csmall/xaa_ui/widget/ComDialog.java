/*
 * Builds its whole layout in code in onCreate: an optional bold title, the content text, a
 * divider, then an optional cancel button and a confirm button in one row. Each button dismisses
 * the dialog and then calls the listener. A back-press or other cancel reaches onCancelClick
 * through the OnCancelListener set in the constructor. Because dismiss does not fire the cancel
 * listener, each path calls the listener exactly once.
 */
package com.dortero.csmall.xaa_ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortero.csmall.xaa_ui.Utils.UnitUtils;

/**
 * 通用提示对话框：标题（为空时不显示）、内容、取消/确定按钮。
 * 按钮或返回键都会关闭对话框并回调监听。
 */
public class ComDialog extends XaaBaseDialog {

    private final String title;
    private final String content;
    private final String leftText;
    private final String rightText;
    private final boolean showCancel;
    /**
     * Can be set or replaced at any time; every callback checks it for null.
     */
    private OnCommonDialogClickListener listener;

    /**
     * @param type       样式类型，目前只有0（默认样式）
     * @param showCancel 是否显示取消按钮
     */
    public ComDialog(Context context, String title, String content, int type, boolean showCancel) {
        this(context, title, content, type, "取消", "确定", showCancel);
    }

    public ComDialog(Context context, String title, String content, int type, String leftText, String rightText, boolean showCancel) {
        super(context);
        this.title = title;
        this.content = content;
        this.leftText = leftText;
        this.rightText = rightText;
        this.showCancel = showCancel;
        // Fires on cancel, such as the back key, but not on dismiss, so button taps never trigger
        // it a second time.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) listener.onCancelClick();
            }
        });
    }

    public void setOnCommonDialogClickListener(OnCommonDialogClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate must run first so the no-title and transparent-window setup happens
        // before setContentView.
        super.onCreate(savedInstanceState);
        Context ctx = getContext();
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFFFFFFF);
        bg.setCornerRadius(dp(8));
        // White rounded background on the content; the window itself is transparent, so the
        // corners show.
        root.setBackground(bg);

        // A null or empty title leaves out the whole title view rather than showing a blank row.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = text(title, 17, 0xFF333333);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setPadding(dp(20), dp(20), dp(20), 0);
            root.addView(titleView);
        }
        TextView contentView = text(content, 15, 0xFF666666);
        contentView.setPadding(dp(20), dp(20), dp(20), dp(20));
        root.addView(contentView);
        // 1px high, full-width divider between the content and the buttons.
        root.addView(line(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(ctx);
        if (showCancel) {
            TextView cancel = text(leftText, 16, 0xFF999999);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) listener.onCancelClick();
                }
            });
            // Zero width with weight 1, so the cancel and confirm buttons split the row evenly;
            // without cancel, confirm takes the full width.
            buttons.addView(cancel, new LinearLayout.LayoutParams(0, dp(48), 1));
            buttons.addView(line(), new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        TypedValue accent = new TypedValue();
        // Accepts the theme's colorAccent only when it resolves to a literal color int; a
        // reference or missing attribute falls back to dark grey.
        boolean hasAccent = ctx.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)
                && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT && accent.type <= TypedValue.TYPE_LAST_COLOR_INT;
        TextView confirm = text(rightText, 16, hasAccent ? accent.data : 0xFF333333);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) listener.onConfirmClick();
            }
        });
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, dp(48), 1));
        root.addView(buttons);
        // Fixed width of 280dp, with height that wraps the content.
        setContentView(root, new ViewGroup.LayoutParams(dp(280), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private TextView text(String s, int sp, int color) {
        TextView tv = new TextView(getContext());
        tv.setText(s);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    private View line() {
        View v = new View(getContext());
        v.setBackgroundColor(0xFFE5E5E5);
        return v;
    }

    /**
     * Rounds via UnitUtils, so 8dp at density 1.5 gives 12px.
     */
    private int dp(float dp) {
        return UnitUtils.dip2px(getContext(), dp);
    }

    public interface OnCommonDialogClickListener {
        void onCancelClick();

        void onConfirmClick();
    }
}
