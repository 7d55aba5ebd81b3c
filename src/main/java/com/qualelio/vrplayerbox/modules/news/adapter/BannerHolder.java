/*
 * Shows one banner page as a Fresco image view that is center-cropped, with a placeholder until
 * its URL loads.
 */
package com.qualelio.vrplayerbox.modules.news.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.bigkoo.convenientbanner.holder.Holder;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qualelio.vrplayerbox.R;

/**
 * A news banner page: the image at the given URL.
 */
public class BannerHolder extends Holder<String> {
    private SimpleDraweeView imageView;

    @Override
    public View createView(Context context) {
        // The view is kept in a field because UpdateUI draws into it, so createView must run
        // before UpdateUI.
        imageView = new SimpleDraweeView(context);
        imageView.getHierarchy().setPlaceholderImage(R.mipmap.image_null);
        imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, String url) {
        // A null URL skips loading, and the view keeps whatever it shows, which is the placeholder
        // if nothing has loaded yet.
        if (url != null) {
            imageView.setImageURI(Uri.parse(url));
        }
    }
}
