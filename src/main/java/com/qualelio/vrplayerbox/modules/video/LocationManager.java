/*
 * Supplies the three-column grid for LocationActivity through the layout and adapter hooks of
 * BaseRecyclerViewManager. convert sizes each tile from the screen width, loads the entry's imgurl
 * through Glide at that size and shows the play badge only for video entries.
 */
package com.qualelio.vrplayerbox.modules.video;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.utils.DensityUtil;

import java.util.ArrayList;

/**
 * 本地视频
 */
public class LocationManager extends BaseRecyclerViewManager {

	public LocationManager(Activity activity) {
		super(activity);
	}
	
	@Override
	protected RecyclerView.LayoutManager createLayoutManager() {
		return new GridLayoutManager(context,3);
	}

	@Override
	public BaseQuickAdapter initAdapter() {
		return new BaseQuickAdapter<LocalFile,BaseViewHolder>(R.layout.item_fragment_location,new ArrayList<LocalFile>()) {
			@Override
			protected void convert(BaseViewHolder helper, LocalFile item) {
				ImageView view = (ImageView)helper.getView(R.id.image);

				// Three tiles share the screen width minus 42dp, and the height keeps a 222:186
				// ratio: on a 1080px screen where 42dp is 126px, the width is 318 and the height
				// is 266.
				int width = (DensityUtil.getSreenWidth(context) - DensityUtil.dip2px(context,42.0f)) / 3;
				int height = (int) (width * 186.0f / 222.0f);

				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width,height);
				view.setLayoutParams(lp);

				Glide.with(view.getContext())
						.load(item.getImgurl())
						.placeholder(R.mipmap.image_null)
						.error(R.mipmap.image_null)
						.override(width, height)
						.skipMemoryCache(true)
                        .into(view);

				if(item.isVideo()){
					helper.setVisible(R.id.play, true);
				} else {
					helper.setVisible(R.id.play,false);
				}
			}
		};
	}
	
}
