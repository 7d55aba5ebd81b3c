/*
 * Makes a soft, blurred copy of a bitmap. It first shrinks the bitmap to 40 percent of its size,
 * which makes the blur cheaper and stronger. It then runs RenderScript's built-in Gaussian blur on
 * the smaller copy. The result is returned at the reduced size.
 */
package com.qualelio.vrplayerbox.modules.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BlurBitmap {
    private static final float BLUR_SCALE = 0.4f;
    private static final float BLUR_RADIUS = 15f;

    /**
     * ScriptIntrinsicBlur needs API level 17.
     */
    @TargetApi(17)
    public static Bitmap blur(Context context, Bitmap sentBitmap){
        // Example: 1000×500 becomes 400×200. Filtering is off, so the scale uses nearest-neighbour
        // sampling.
        Bitmap bitmap = Bitmap.createScaledBitmap(sentBitmap, Math.round(sentBitmap.getWidth() * BLUR_SCALE),
                Math.round(sentBitmap.getHeight() * BLUR_SCALE), false);

        Bitmap outputBitmap = Bitmap.createBitmap(bitmap);
        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, bitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        // The intrinsic only accepts radii up to 25, and 15 is within that range.
        theIntrinsic.setRadius(BLUR_RADIUS);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);
        // The RenderScript objects are created on each call, so all of them are destroyed before
        // returning to free their native resources.
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();

        return outputBitmap;
    }

}
