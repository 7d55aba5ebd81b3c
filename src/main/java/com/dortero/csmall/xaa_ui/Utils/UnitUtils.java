/*
 * Static helpers that convert dp to pixels with rounding and report the display size in pixels
 * from the resources' DisplayMetrics.
 */
package com.dortero.csmall.xaa_ui.Utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * 尺寸换算与屏幕尺寸
 */
public class UnitUtils {

    public static int dip2px(Context context, float dp) {
        return dip2px(context.getResources(), dp);
    }

    public static int dip2px(Resources res, float dp) {
        // Adding 0.5 before the int cast rounds positive values: 3dp at density 1.5 is 4.5,
        // becomes 5.0 and gives 5 instead of truncating to 4.
        return (int) (dp * res.getDisplayMetrics().density + 0.5f);
    }

    /**
     * 屏幕宽高（像素），x 为宽，y 为高
     */
    public static Point getScreenWidthAndHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Uses the resources' display metrics, so the values follow the current orientation.
        return new Point(dm.widthPixels, dm.heightPixels);
    }
}
