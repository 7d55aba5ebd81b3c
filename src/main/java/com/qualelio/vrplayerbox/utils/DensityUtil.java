/*
 * Converts between dp, px and sp using the display metrics, reads the screen size in pixels, and
 * forwards the phone-number check.
 */
package com.qualelio.vrplayerbox.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.dortero.csmall.CsMallTools;

public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncation rounds positive values to the nearest integer: 11 dp at
        // density 1.5 is 16.5, plus 0.5 gives 17.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float px2sp(Context context, float px) {
        // Uses scaledDensity, which includes the user's font scale, and the result is not rounded.
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    /** 屏幕宽高（像素），x 为宽，y 为高 */
    public static Point getScreenWidthAndHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    public static int getSreenWidth(Context context) {
        return getScreenWidthAndHeight(context).x;
    }

    /** 是否手机号 */
    public static boolean isMobileNO(String phone) {
        return CsMallTools.isChinaPhoneLegal(phone);
    }
}
