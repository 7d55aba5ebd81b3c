/*
 * Touch helper that hides the soft keyboard when a press lands outside the focused input. It acts
 * only on ACTION_DOWN and returns early if the touch falls inside any visible exempt view. The
 * hide decision is delegated to CsMallTools.isShouldHideInput.
 */
package com.dortero.csmall.xaa_ui.Utils;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dortero.csmall.CsMallTools;

import java.util.List;

/**
 * 软键盘相关
 */
public class DisplayUtils {

    /**
     * 按下的位置不在当前获得焦点的输入框内、也不在例外View上时，收起软键盘
     */
    public static void hideInputWhenTouchOtherView(Activity activity, MotionEvent ev, List<View> exemptViews) {
        // Only the start of a gesture is checked, so moves and ups never hide the keyboard.
        if (ev.getAction() != MotionEvent.ACTION_DOWN) return;
        if (exemptViews != null) {
            for (View v : exemptViews) {
                // One hit on an exempt view is enough to keep the keyboard open.
                if (isInside(v, ev)) return;
            }
        }
        View focus = activity.getCurrentFocus();
        if (CsMallTools.isShouldHideInput(focus, ev)) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides using the focused view's window token, with flag 0.
            if (imm != null) imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    private static boolean isInside(View v, MotionEvent ev) {
        // Hidden or null views never count as hits.
        if (v == null || !v.isShown()) return false;
        int[] p = new int[2];
        v.getLocationInWindow(p);
        // The range is half-open: a view at x=100 with width 50 covers 100 up to but not including
        // 150, so a touch exactly on the right or bottom edge is outside.
        return ev.getX() >= p[0] && ev.getX() < p[0] + v.getWidth()
                && ev.getY() >= p[1] && ev.getY() < p[1] + v.getHeight();
    }
}
