/*
 * A builder-made wrapper around a focusable PopupWindow. PopupWindowBuilder fills the fields, then
 * create builds the PopupWindow from them, so create must run before showAsDropDown or dissmiss.
 * Showing can dim the host Activity window, and a dismiss listener restores full opacity however
 * the popup closes.
 */
package com.qualelio.vrplayerbox.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 用 PopupWindowBuilder 建的弹出窗口；可在弹出期间把所在 Activity 的窗口调暗。点外面或返回键关闭。
 */
public class CustomPopWindow {

    private final Context context;
    private View contentView;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean backgroundDark;
    /**
     * Window alpha while the popup is shown; 0.7 means 70 percent opaque.
     */
    private float bgDarkAlpha = 0.7f;
    private PopupWindow popupWindow;

    private CustomPopWindow(Context context) {
        this.context = context;
    }

    public CustomPopWindow showAsDropDown(View anchor, int xOff, int yOff) {
        if (backgroundDark) {
            // Dims first, then shows; dimming applies only when the context is an Activity.
            setWindowAlpha(bgDarkAlpha);
        }
        popupWindow.showAsDropDown(anchor, xOff, yOff);
        return this;
    }

    public void dissmiss() {
        popupWindow.dismiss();
    }

    private void setWindowAlpha(float alpha) {
        if (context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // Alpha on the window attributes fades the whole Activity window, content included.
            params.alpha = alpha;
            window.setAttributes(params);
        }
    }

    public static class PopupWindowBuilder {
        private final CustomPopWindow window;

        /**
         * The builder owns one instance and hands it out from create. Setters called after create
         * change fields but not the built PopupWindow, except the dim flag and alpha, which are
         * read at show and dismiss.
         */
        public PopupWindowBuilder(Context context) {
            window = new CustomPopWindow(context);
        }

        public PopupWindowBuilder setView(View view) {
            window.contentView = view;
            return this;
        }

        public PopupWindowBuilder size(int width, int height) {
            window.width = width;
            window.height = height;
            return this;
        }

        public PopupWindowBuilder enableBackgroundDark(boolean dark) {
            window.backgroundDark = dark;
            return this;
        }

        public PopupWindowBuilder setBgDarkAlpha(float alpha) {
            window.bgDarkAlpha = alpha;
            return this;
        }

        public CustomPopWindow create() {
            final CustomPopWindow w = window;
            // focusable true makes the popup take key events, so back closes it.
            w.popupWindow = new PopupWindow(w.contentView, w.width, w.height, true);
            // A non-null background is set so outside touches and back dismiss the popup on older
            // Android versions.
            w.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            w.popupWindow.setOutsideTouchable(true);
            w.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (w.backgroundDark) {
                        // Restores full opacity on every dismiss path: outside touch, back or
                        // dissmiss.
                        w.setWindowAlpha(1f);
                    }
                }
            });
            return w;
        }
    }
}
