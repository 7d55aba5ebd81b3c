/*
 * Stand-in for ConvenientBanner's Holder (com.bigkoo:convenientbanner, not served). One class for both forms
 * the tree uses: 2.0.x (no-arg holder; createView makes the page, UpdateUI binds it) and 2.1.x (Holder(View)
 * on a page inflated from getLayoutId(); initView finds its views, updateUI binds it).
 */
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

public abstract class Holder<T> {
    protected Holder() {
    }

    public Holder(View itemView) {
        initView(itemView);
    }

    protected void initView(View itemView) {
    }

    public void updateUI(T data) {
    }

    public View createView(Context context) {
        return null;
    }

    public void UpdateUI(Context context, int position, T data) {
    }
}
