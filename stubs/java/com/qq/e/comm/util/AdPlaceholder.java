/*
 * Stand-in for the GDT ad SDK (com.qq.e, not served):  the plain view every placeholder ad shows.
 */
package com.qq.e.comm.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public final class AdPlaceholder {
    private AdPlaceholder() {
    }

    public static TextView create(Context context) {
        TextView v = new TextView(context);
        v.setText("广告");
        v.setTextColor(Color.WHITE);
        v.setGravity(Gravity.CENTER);
        v.setBackgroundColor(0xFF8E9BAE);
        return v;
    }
}
