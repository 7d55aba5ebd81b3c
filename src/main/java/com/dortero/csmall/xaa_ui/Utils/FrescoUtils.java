/*
 * Configures Fresco drawee hierarchies (rounding, borders, placeholders, scale types, fade),
 * builds local image URIs, and makes one controller. The short createRectRoundCornerHierarchy
 * forms pass through the private radius helpers into the (Context, float, int) builder, converting
 * dp to pixels first where the argument is in dp. Each call returns a new hierarchy, and the only
 * shared object is the stateless centerTopScaleType. createRectRoundController puts a hierarchy on
 * the view but only returns the controller, so the caller must attach it.
 */
package com.dortero.csmall.xaa_ui.Utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dortero.csmall.R;
import com.dortero.csmall.xaa_ui.widget.BaseDraweeView;

public class FrescoUtils {

    /**
     * A single shared instance of the scale type below, which can be shared because that class
     * keeps no state. It fills the view while keeping the image's top edge at the top.
     */
    public static ScalingUtils.AbstractScaleType centerTopScaleType = new ScaleTypeCenterTop();
    public static final int defaultLevel = 3;

    /*
    *  placeholderResId 占位图
    * */
    public static GenericDraweeHierarchy createCircleImage( Resources res, int placeholderResId){;
        // Delegates with CENTER_CROP for the placeholder and no border.
        return createCircleImage(res, placeholderResId,  ScalingUtils.ScaleType.CENTER_CROP);
    }

    /*创建游戏中用户圆形头像（边框为2dp）
    *placeholderResId 占位图*/
    public static GenericDraweeHierarchy createCircleImageForGameUser( Resources res, int placeholderResId){;
        RoundingParams roundingParams = RoundingParams.asCircle();
        // The border width of 2 is in dp and is converted to pixels by dip2px. Unlike
        // createCircleParams, no padding is set here.
        roundingParams.setBorder(res.getColor(R.color.base_white), UnitUtils.dip2px(res,2));
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(res);
        builder.setRoundingParams(roundingParams).setPlaceholderImage(res.getDrawable(placeholderResId),
                ScalingUtils.ScaleType.CENTER_CROP);
        return builder.build();
    }

    /**
     * 创建游戏邀请圆角
     * @param res
     * @param placeholderResId
     * @param radius
     * @return
     */
    public static GenericDraweeHierarchy createCircleImageForGameInvite( Resources res, int placeholderResId,int radius){;
        // radius is used as pixels as given, while the 1dp white border is converted from dp.
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(radius);
        roundingParams.setBorder(res.getColor(R.color.base_white), UnitUtils.dip2px(res,1));

        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(res);
        builder.setRoundingParams(roundingParams).setPlaceholderImage(res.getDrawable(placeholderResId),
                ScalingUtils.ScaleType.CENTER_CROP);
        return builder.build();
    }

    /*创建游戏中用户圆形头像（边框自定义）
    *placeholderResId 占位图*/
    public static GenericDraweeHierarchy createCircleImageForGameUser( Resources res, int placeholderResId,int wide){;
        RoundingParams roundingParams = RoundingParams.asCircle();
        // wide is treated as dp and converted by UnitUtils.dip2px before being used as the border
        // width.
        roundingParams.setBorder(res.getColor(R.color.base_white), UnitUtils.dip2px(res,wide));
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(res);
        builder.setRoundingParams(roundingParams).setPlaceholderImage(res.getDrawable(placeholderResId),
                ScalingUtils.ScaleType.CENTER_CROP);
        return builder.build();
    }

    /*创建圆形，没有border，border需另外设置*/
    public static GenericDraweeHierarchy createCircleImage(Resources res, int placeholderResId, ScalingUtils.ScaleType scaleType){
        RoundingParams roundingParams = RoundingParams.asCircle();
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(res);
        // Only the placeholder gets scaleType. The actual image scale type is left at the
        // builder's default.
        builder.setRoundingParams(roundingParams).setPlaceholderImage(res.getDrawable(placeholderResId),scaleType);
        return builder.build();
    }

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
        // colorId is a color resource id, and width is used directly as pixels for both the border
        // and the padding below.
        roundingParams.setBorder(res.getColor(colorId),width);
        roundingParams.setPadding(width);
        return roundingParams;
    }

    public static GenericDraweeHierarchy createHierarchyWithPlaceHolder(Resources res, int placeholderResId){
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(res);
        // CENTER_INSIDE on both the placeholder and the actual image means neither is enlarged
        // past its own size, and each fits wholly inside the view.
        builder.setPlaceholderImage(res.getDrawable(placeholderResId),ScalingUtils.ScaleType.CENTER_INSIDE);
        builder.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
        return builder.build();
    }

    public static GenericDraweeHierarchy createHierarchyWithPlaceHolder(Resources res, int placeholderResId
            ,ScalingUtils.ScaleType scaleType){
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(res);
        builder.setPlaceholderImage(res.getDrawable(placeholderResId),scaleType);
        // The same scale type is applied to the placeholder and the loaded image, so the view does
        // not change fit when loading finishes.
        builder.setActualImageScaleType(scaleType);
        return builder.build();
    }

    public static Uri getLocalResUri(int resId) {
        return Uri.parse("res://" + "app.example" + "/" + resId);
    }

    public static Uri getLocalAssetUri(String assetsPath) {
        return Uri.parse( "asset:///" + assetsPath);
    }
    /*
    *不需要占位图
    * */
    public static GenericDraweeHierarchy createRectRoundCornerHierarchy(Context context) {
        // 10 here is already pixels, not dp. The helper passes 0 as the placeholder, so no
        // placeholder is shown.
        Float radiusPx = 10f;
        return createRectRoundCornerHierarchyOfRadius(context,radiusPx);
    }




    private static GenericDraweeHierarchy createRectRoundCornerHeadHierarchyOfRadius(Context context,Float radius_px) {
        // Passes 0 as the placeholder id, which the three-argument builder treats as no
        // placeholder.
        return createRectRoundCornerHierarchy(context,radius_px,0);
    }

    private static GenericDraweeHierarchy createRectRoundCornerHierarchyOfRadius(Context context,Float radius_px) {
        return createRectRoundCornerHierarchy(context,radius_px,0);
    }

    /**
     * round_radius_px goes straight to fromCornersRadius, with no dp conversion. Fade 0 shows the
     * image at once.
     */
    public static GenericDraweeHierarchy createRectRoundCornerHierarchy(Context mContext, float round_radius_px,int placeHolderResId){
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(round_radius_px);
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(mContext.getResources())
                .setRoundingParams(roundingParams)
                .setFadeDuration(0);
        // 0 表示不设置占位图
        if (placeHolderResId != 0) {
            // No scale type is passed, so the placeholder keeps the builder's default scale type.
            builder.setPlaceholderImage(mContext.getResources().getDrawable(placeHolderResId));
        }
        return builder.build();
    }

    public static GenericDraweeHierarchy createRectRoundCornerHierarchyForChatBg(Context mContext, float round_radius_px,int placeHolderResId){
        // Unlike createRectRoundCornerHierarchy, the placeholder id is always loaded, so passing 0
        // would make getDrawable throw. The actual image is center-cropped.
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(round_radius_px);
        return new GenericDraweeHierarchyBuilder(mContext.getResources())
                .setRoundingParams(roundingParams)
                .setFadeDuration(0)
                .setPlaceholderImage(mContext.getResources().getDrawable(placeHolderResId))
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .build();
    }

    public static GenericDraweeHierarchy createRectRoundCornerHierarchyForBigImg(Context mContext){
        // A radius of 0 gives square corners. The hierarchy only turns off the fade and has no
        // placeholder.
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(0);
        return new GenericDraweeHierarchyBuilder(mContext.getResources())
                .setRoundingParams(roundingParams)
                .setFadeDuration(0)
                .build();
    }
    /*
    *适用于身份证等证件照片，仅上方两角为圆角
    *
    * */
    public static GenericDraweeHierarchy createRectRoundCornerHierarchyForIdPhoto(Context mContext, int placeHolderResId){
        // fromCornersRadii takes top-left, top-right, bottom-right and bottom-left in that order,
        // so only the top two corners get 8dp. The placeholder fades out over 300 ms.
        RoundingParams roundingParams = RoundingParams.fromCornersRadii(UnitUtils.dip2px(mContext,8),UnitUtils.dip2px(mContext,8),0,0);
        return new GenericDraweeHierarchyBuilder(mContext.getResources())
                .setRoundingParams(roundingParams)
                .setFadeDuration(300)
                .setPlaceholderImage(mContext.getResources().getDrawable(placeHolderResId))
                .build();
    }

    public static GenericDraweeHierarchy createRectRoundCornerHierarchyForInvitePlay(Context mContext, int placeHolderResId){
        // Uses the same top-corners-only layout as the ID photo hierarchy, with 5dp instead of
        // 8dp.
        RoundingParams roundingParams = RoundingParams.fromCornersRadii(UnitUtils.dip2px(mContext,5),UnitUtils.dip2px(mContext,5),0,0);
        return new GenericDraweeHierarchyBuilder(mContext.getResources())
                .setRoundingParams(roundingParams)
                .setFadeDuration(300)
                .setPlaceholderImage(mContext.getResources().getDrawable(placeHolderResId))
                .build();
    }

    public static GenericDraweeHierarchy createRectRoundCornerHierarchyWithPlaceHolder(Context mContext, int placeHolderResId){
        // The default radius is 5dp, converted in the overload below.
        int round_radius_dp = 5;
        return createRectRoundCornerHierarchyWithPlaceHolder(mContext,round_radius_dp,placeHolderResId);
    }

    public static GenericDraweeHierarchy createRectRoundCornerHierarchyWithPlaceHolder(Context mContext
            ,int  round_radius_dp,int placeHolderResId){
        // One converted pixel value is used for all four corners.
        int round_radius_px = UnitUtils.dip2px(mContext,round_radius_dp);
        RoundingParams roundingParams = RoundingParams
                .fromCornersRadii(round_radius_px,round_radius_px,round_radius_px,round_radius_px);
        return new GenericDraweeHierarchyBuilder(mContext.getResources())
                .setRoundingParams(roundingParams)
                .setFadeDuration(300)
                .setPlaceholderImage(mContext.getResources().getDrawable(placeHolderResId))
                .build();
    }



    public static GenericDraweeHierarchy createRectRoundCornerHierarchy(Context context
            ,int round_radius_dp) {
        // This int overload treats the radius as dp, while the float three-argument overload
        // treats it as pixels. So (context, 5) gives 5dp and (context, 5f, 0) gives 5 pixels.
        int round_radius_px = UnitUtils.dip2px(context,round_radius_dp);
        return createRectRoundCornerHierarchyOfRadius(context,(float)round_radius_px);
    }

    public static GenericDraweeHierarchy createRectRoundCornerForHeadHierarchy(Context context
            ,int round_radius_dp) {
        // Follows the same dp-to-pixel path as createRectRoundCornerHierarchy(Context, int): no
        // placeholder and no fade.
        int round_radius_px = UnitUtils.dip2px(context,round_radius_dp);
        return createRectRoundCornerHeadHierarchyOfRadius(context,(float)round_radius_px);
    }

    public static DraweeController createRectRoundController(Context mContext
            ,BaseDraweeView draweeView,Uri imageUri,int round_radius_dp) {
        // Auto-rotate turns the decoded image to match its EXIF orientation.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(imageUri)
                .setAutoRotateEnabled(true)
                .build();
        // Passing the view's current controller lets Fresco reuse it instead of building a new
        // one.
        DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request)
                .setOldController(draweeView.getController())
                .build();
        // The hierarchy is set on the view now, but the returned controller does nothing until the
        // caller attaches it to the view.
        draweeView.setHierarchy(createRectRoundCornerForHeadHierarchy(mContext, round_radius_dp));
        return controller;
    }


    public static class  ScaleTypeCenterTop extends ScalingUtils.AbstractScaleType{
        @Override
        public void getTransformImpl(Matrix outTransform, Rect parentRect, int childWidth, int childHeight
                , float focusX, float focusY, float scaleX, float scaleY) {
            float scale;
            float dx;
            // The image's top edge is always placed at the parent's top, whatever scale is chosen.
            float dy = parentRect.top;

            // Fresco passes scaleX as parent width / child width and scaleY as parent height /
            // child height, and the larger one is used so the image covers the view. For example,
            // a 100x100 parent and a 200x100 child give scaleX 0.5 and scaleY 1. So scale is 1 and
            // dx = (100 - 200) * 0.5 = -50, which centers the image horizontally and crops both
            // sides.
            if (scaleY > scaleX) {
                scale = scaleY;
                dx = parentRect.left + (parentRect.width() - childWidth * scale) * 0.5f;
            }else{
                // When width limits the fit, the image starts at the parent's left edge. For
                // example, a 100x200 child in a 100x100 parent gets scale 1, and its lower 100
                // pixels fall below the view.
                scale = scaleX;
                dx = parentRect.left;
            }
            outTransform.setScale(scale, scale);
            // Scaling is set first and translation is applied after it. Adding 0.5 before the int
            // cast snaps the offsets to whole pixels.
            outTransform.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        }
    }
}
