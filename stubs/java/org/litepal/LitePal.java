// Stand-in for LitePal 1.x (not served): keeps the Context its database opens with.
package org.litepal;

import android.content.Context;

public class LitePal {
    static Context context;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext() == null ? ctx : ctx.getApplicationContext();
    }

    /** Used by DataSupport (same library). */
    public static Context getContext() {
        return context;
    }
}
