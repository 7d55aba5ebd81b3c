/*
 * Stand-in for ConvenientBanner's holder factory (com.bigkoo:convenientbanner, not served): a 2.0.x caller
 * overrides createHolder(); a 2.1.x caller overrides createHolder(View) and getLayoutId().
 */
package com.bigkoo.convenientbanner.holder;

import android.view.View;

public interface CBViewHolderCreator<T> {
    default T createHolder() {
        return null;
    }

    default Holder createHolder(View itemView) {
        return null;
    }

    /** 0: the 2.0.x form. */
    default int getLayoutId() {
        return 0;
    }
}
