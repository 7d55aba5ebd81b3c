/*
 * Blurs a bitmap with BlurBitmap and wraps the result in a BitmapDrawable tied to the context's
 * resources, so density scaling applies.
 */
package com.qualelio.vrplayerbox.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.qualelio.vrplayerbox.modules.video.BlurBitmap;

public class ImageBlurUtil {

    /** 高斯模糊后的图片，作背景用 */
    public static Drawable BlurImages(Bitmap bitmap, Context context) {
        return new BitmapDrawable(context.getResources(), BlurBitmap.blur(context, bitmap));
    }
}
