/*
 * Builds Universal Image Loader display options from one shared base, adding a circle or
 * rounded-corner displayer where asked.
 */
package com.qualelio.vrplayerbox.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Universal Image Loader 的显示参数（ImageOptions 同此）。
 */
public class ImageLoaderUtil {

    /**
     * Each call makes a fresh builder, so options never share state. Memory and disk caching are
     * on and EXIF rotation is applied. RGB_565 uses 2 bytes per pixel instead of 4 but has no
     * alpha.
     */
    private static DisplayImageOptions.Builder builder() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }

    public static DisplayImageOptions getDefaultOption() {
        return builder().build();
    }

    /** 圆形图片，描边颜色和宽度（像素） */
    public static DisplayImageOptions getCircleOption(Integer strokeColor, float strokeWidth) {
        return builder().displayer(new CircleBitmapDisplayer(strokeColor, strokeWidth)).build();
    }

    /** 圆角图片，圆角半径和外边距（像素） */
    public static DisplayImageOptions getRoundBitmapOption(int cornerRadius, int margin) {
        return builder().displayer(new RoundedBitmapDisplayer(cornerRadius, margin)).build();
    }
}
