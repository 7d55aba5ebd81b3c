/*
 * Backs a checkbox list of videos to share. Each row shows a video's name and its size as "<size>M
 * MP4". Tapping a row's checkbox flips a true/false flag kept per list position in a static map.
 * The constructor fills that map with false, getView reads and writes it, and other code reads the
 * choices through getIsSelected. Because the map is static, all adapter instances share it, and
 * each new adapter resets the flags for positions 0 to size-1.
 */
package com.qualelio.vrplayerbox.modules.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.main.bean.VideoBean;

import java.util.HashMap;
import java.util.List;

public class ShareListAdapter extends BaseAdapter{
	private Context context;
	private List<VideoBean> paths;

	/**
	 * Maps list position to checked state. Every position that getView binds needs an entry, or
	 * get() returns null and unboxing it to boolean throws NullPointerException.
	 */
	private static HashMap<Integer,Boolean> isSelected = new HashMap<Integer, Boolean>();
	private ViewHolder holder = null;


	public ShareListAdapter(Context context, List<VideoBean> paths) {
		this.context = context;
		this.paths = paths;

		 initSelection();
	}

	/**
	 * 初始化点击状态
	 */
	private void initSelection() {
		for (int i = 0; i < paths.size(); i++) {
			getIsSelected().put(i, false);
		}
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(final int position, View view, ViewGroup arg2) {

		if (view == null) {
			view = View.inflate(context, R.layout.item_share_video_list, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}

		final VideoBean videoBean = paths.get(position);
		holder.nameText.setText(videoBean.getName());
		holder.sizeText.setText(videoBean.getSize() + "M" + "   MP4");

		// A new listener is set on each bind, so a recycled checkbox toggles the flag of the row
		// it now shows, not the row it was first made for.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSelected.get(position)) {
					isSelected.put(position, false);
					setIsSelected(isSelected);
				} else {
					isSelected.put(position, true);
					setIsSelected(isSelected);
				}
			}
		});

		// Restores this position's stored state on every bind, so a reused row does not keep the
		// previous row's tick.
		holder.checkBox.setChecked(isSelected.get(position));
		return view;
	}

	public static HashMap<Integer,Boolean> getIsSelected() {
		return isSelected;

	}

	public static void setIsSelected(HashMap<Integer,Boolean> mapSelect) {
		isSelected = mapSelect;
	}

	public class ViewHolder {
		public TextView nameText;
		public TextView sizeText;
		public CheckBox checkBox;
		public ViewHolder(View view) {
			nameText = (TextView) view.findViewById(R.id.nametv);
			sizeText = (TextView) view.findViewById(R.id.sizetv);
			checkBox = (CheckBox) view.findViewById(R.id.checkox_item);
		}
	}


}
