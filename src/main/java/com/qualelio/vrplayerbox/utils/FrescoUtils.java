/*
 * Forwards to the mall library's FrescoUtils to build Fresco circle-image hierarchies from a
 * placeholder resource, optionally with a border color resource and width.
 */
package com.qualelio.vrplayerbox.utils;

import android.content.res.Resources;

import com.facebook.drawee.generic.GenericDraweeHierarchy;

/** 同商城的 FrescoUtils */
public class FrescoUtils {

    public static GenericDraweeHierarchy createCircleImage(Resources res, int placeholderResId) {
        return com.dortero.csmall.xaa_ui.Utils.FrescoUtils.createCircleImage(res, placeholderResId);
    }

    public static GenericDraweeHierarchy createCircleImageWithBorder(Resources res, int placeholderResId, int borderColorRes, int borderWidth) {
        return com.dortero.csmall.xaa_ui.Utils.FrescoUtils.createCircleImageWithBorder(res, placeholderResId, borderColorRes, borderWidth);
    }
}
