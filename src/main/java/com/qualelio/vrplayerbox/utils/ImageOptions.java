/*
 * Forwards to ImageLoaderUtil; the int stroke color and width are boxed and widened to Integer and
 * float.
 */
package com.qualelio.vrplayerbox.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/** 同 ImageLoaderUtil */
public class ImageOptions {

    public static DisplayImageOptions getDefaultOption() {
        return ImageLoaderUtil.getDefaultOption();
    }

    public static DisplayImageOptions getCircleOption(int strokeColor, int strokeWidth) {
        return ImageLoaderUtil.getCircleOption(strokeColor, strokeWidth);
    }
}
