/*
 * Lists videos queued for transfer, each row with name, size, a status label and a cancel label.
 * getView sets the starting state: the pending text with cancel visible, or the completed text
 * when the bean's isSelect flag is set. updateView then refreshes one row already on screen from
 * the bean's current progress, without rebinding the whole list.
 */
package com.qualelio.vrplayerbox.modules.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.main.bean.VideoBean;

import java.util.List;

public class TransmissinListAdapter extends BaseAdapter {

	private Context context;
	private List<VideoBean> videos;
	private ViewHolder holder = null;

	public TransmissinListAdapter(Context context, List<VideoBean> videos) {
		this.context = context;
		this.videos = videos;
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Object getItem(int i) {
		return videos.get(i);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = View.inflate(context, R.layout.item_transmission_list, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		VideoBean videoBean = videos.get(position);
		holder.nameText.setText(videoBean.getName());
		holder.sizeText.setText(videoBean.getSize() + "M" + "   MP4");
		// Status and cancel visibility are reset on every bind, because a recycled row may still
		// show another row's completed text or hidden cancel label.
		holder.stateText.setText("待发送");
		holder.cancelText.setVisibility(View.VISIBLE);
		if (videoBean.isSelect()) {
			holder.stateText.setText("已完成");
		}

		return view;
	}

	/**
	 * 根据数据源的position来更新单独一个Item
	 * 
	 * @param view
	 *            需要更新的Item
	 * @param itemIndex
	 *            该Item对应的数据源的position
	 */
	public void updateView(View view, int itemIndex) {
		// A null view means the row is not on screen, so nothing happens. Otherwise its tag must
		// be the ViewHolder that getView attached, and itemIndex must be a valid index into the
		// list.
		if (view != null) {
			ViewHolder holder = (ViewHolder) view.getTag();
			VideoBean videoBean = videos.get(itemIndex);
			holder.nameText.setText(videoBean.getName());
			holder.sizeText.setText(videoBean.getSize() + "M" + "   MP4");

			// Progress of 99 or more counts as done. A progress of 45 shows "45%", while 99 or 100
			// shows the completed text and hides the cancel label.
			if (videoBean.getCurrentProcess() >= 99) {
				holder.stateText.setText("已完成");
				holder.cancelText.setVisibility(View.INVISIBLE);
			} else {
				holder.stateText.setText(videoBean.getCurrentProcess() + "%");
			}

		}

	}

	public class ViewHolder {
		public TextView nameText;
		public TextView sizeText;
		public TextView stateText;
		public TextView cancelText;

		public ViewHolder(View view) {
			nameText = (TextView) view.findViewById(R.id.nametv);
			sizeText = (TextView) view.findViewById(R.id.sizetv);
			stateText = (TextView) view.findViewById(R.id.jindu_tv);
			cancelText = (TextView) view.findViewById(R.id.quexiao_tv);
		}

	}

}
