/*
 * Binds one carousel page for a banner Holder. It finds a Fresco image view and a title text view
 * in an item layout, loads each CaraouseBean's poster URL into the image and shows its title.
 * There are two setup paths: createView inflates item_adapter_lb itself, while initView,
 * overridden from Holder, receives an existing item view. Both fill the same two fields, and the
 * update methods need those fields set before they run. UpdateUI takes resources from the Context
 * it is given, while updateUI takes them from the application object.
 */
package com.qualelio.vrplayerbox.modules.news.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.VRApplication;
import com.qualelio.vrplayerbox.modules.video.CaraouseBean;

public class NetworkLayoutHanderView extends Holder<CaraouseBean> {
    private SimpleDraweeView image;
    private TextView title;


    public View createView(Context context) {
        // Inflating with a null parent means the layout params of the XML root are not resolved
        // against any container.
        View view = LayoutInflater.from(context).inflate(R.layout.item_adapter_lb,null);
        image = (SimpleDraweeView) view.findViewById(R.id.ali_image);
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        image.setAdjustViewBounds(true);
        title = (TextView) view.findViewById(R.id.ali_title);
        return view;
    }


    public void UpdateUI(Context context, int position, CaraouseBean data) {
        // Null data leaves the previous image and title in place.
        if (null != data) {
            Uri uri = Uri.parse(data.getPoster());
            ImageRequest imagerequest = ImageRequestBuilder.newBuilderWithSource(uri).build();
            // Passing the current controller lets Fresco reuse it where possible instead of
            // allocating a new one on each bind. The cast depends on Fresco returning its pipeline
            // builder type.
            PipelineDraweeControllerBuilder controller = (PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder().setOldController(image.getController());
            controller.setImageRequest(imagerequest);
            AbstractDraweeController draweeController = controller.build();
            // A new hierarchy is built on every bind. It shows image_null stretched with FIT_XY
            // until the poster loads, and it is set on the view before the controller.
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources()).setPlaceholderImage(context.getResources().getDrawable(R.mipmap.image_null), ScalingUtils.ScaleType.FIT_XY).build();
            image.setHierarchy(hierarchy);
            image.setController(draweeController);
            title.setText(data.getTitle());
        }
    }


    public NetworkLayoutHanderView(View parentView) {
        super(parentView);
    }
    @Override
    protected void initView(View itemView) {
        image = (SimpleDraweeView) itemView.findViewById(R.id.ali_image);
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        image.setAdjustViewBounds(true);
        title = (TextView) itemView.findViewById(R.id.ali_title);
    }

    @Override
    public void updateUI(CaraouseBean data) {
        if (null != data) {
            Uri uri = Uri.parse(data.getPoster());
            ImageRequest imagerequest = ImageRequestBuilder.newBuilderWithSource(uri).build();
            PipelineDraweeControllerBuilder controller = (PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder().setOldController(image.getController());
            controller.setImageRequest(imagerequest);

            AbstractDraweeController draweeController = controller.build();
            // Resources come from the application object here because this variant receives no
            // Context.
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(VRApplication.getApp().getResources()).setPlaceholderImage(VRApplication.getApp().getResources().getDrawable(R.mipmap.image_null), ScalingUtils.ScaleType.FIT_XY).build();
            image.setHierarchy(hierarchy);
            image.setController(draweeController);
            title.setText(data.getTitle());
        }
    }

}
