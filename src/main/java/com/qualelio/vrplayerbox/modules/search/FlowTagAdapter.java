/*
 * Supplies a flow-tag layout with one tag view per list item, showing String items as text. A
 * click on a tag reports that item's value to an ItemCheckListener. The list given to the
 * constructor is kept and changed in place by onlyAddAll and clearAndAddAll, and each of them asks
 * the layout to redraw.
 */
package com.qualelio.vrplayerbox.modules.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hhl.library.OnInitSelectedPosition;
import com.qualelio.vrplayerbox.R;

import java.util.List;

public class FlowTagAdapter<T> extends BaseAdapter implements OnInitSelectedPosition {
	public interface ItemCheckListener {  
        void gotoInfo(String id);  
    }  

	private final Context context;
	private final List<T> mValues;
	private ItemCheckListener itemCheckListener;

	public FlowTagAdapter(Context context, List<T> items) {
		this.context = context;
		mValues = items;
	}

	@Override
	public int getCount() {
		return mValues.size();
	}

	@Override
	public Object getItem(int position) {
		return mValues.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A new view is inflated for every position and the recycled view argument is ignored, so
		// no text or listener carries over between positions.
		View convertView= LayoutInflater.from(context).inflate(R.layout.item_search_hot, null);
		TextView textView= (TextView) convertView.findViewById(R.id.tv_tag);
		final T item=mValues.get(position);
		// Items that are not Strings keep the layout's default text.
		if(item instanceof String) {
		    textView.setText((String) item);
		}

		LinearLayout linearLayout= (LinearLayout) convertView.findViewById(R.id.layout);
		linearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener is checked at click time, so setting it after binding still takes
				// effect. A null item is passed on as null, and items of other types are ignored.
				if(itemCheckListener!=null && (item==null || item instanceof String)) {
				    itemCheckListener.gotoInfo((String)item);
				   
				}
			}
		});
		return convertView;
	}

	public void onlyAddAll(List<T> items) {
		mValues.addAll(items);
		notifyDataSetChanged();
	}

	public void clearAndAddAll(List<T> items) {
		// Clearing does not notify by itself, so the whole replace ends in the single
		// notifyDataSetChanged inside onlyAddAll.
		mValues.clear();
		onlyAddAll(items);
	}

	@Override
	public boolean isSelectedPosition(int position) {
		// Even positions report as initially selected: 0, 2 and 4 give true, while 1 and 3 give
		// false.
		return position % 2 == 0 ? true : false;
	}
	
	public void setItemCheckListener(ItemCheckListener checkListener) {
	    this.itemCheckListener=checkListener;
	}
}
