/*
 * Builds Fresco hierarchy settings for circular images with a colored border. createCircleParams
 * makes circular rounding with a border and matching padding, and createCircleImageWithBorder
 * wraps that in a new hierarchy with a center-cropped placeholder drawable.
 */
package com.dortero.csmall.xaa_ui.Utils;

import android.content.res.Resources;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;

public class DraweeViewUtils {

    // 创建带边框的图片
    public static GenericDraweeHierarchy createCircleImageWithBorder(Resources res, int defultDrawable,int border_Color, int border_Width){
        //圆形，带边框
        RoundingParams roundingParams = createCircleParams(res,border_Color,border_Width);
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(res);
        builder.setRoundingParams(roundingParams).setPlaceholderImage(res.getDrawable(defultDrawable),
                ScalingUtils.ScaleType.CENTER_CROP);
        return builder.build();
    }

    // 创建带边框的圆形参数
    public static RoundingParams createCircleParams(Resources res, int colorId, int width){
        RoundingParams roundingParams = RoundingParams.asCircle();
        // colorId is a color resource id resolved here, and width is used as pixels with no dp
        // conversion.
        roundingParams.setBorder(res.getColor(colorId),width);
        // Padding equal to the border width insets the image by the border's thickness.
        roundingParams.setPadding(width);
        return roundingParams;
    }

}
