/*
 * Fills a list with twenty placeholder rows for the tab index it was created with. getInstance
 * stores the index in the arguments bundle, and onActivityCreated reads it back, builds the rows
 * and binds them through a SimpleAdapter.
 */
package com.qualelio.vrplayerbox.modules.hot.media;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.SimpleAdapter;

import com.qualelio.vrplayerbox.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DummyFragment extends ListFragment {
    private static final String tabIndexKey = "tabindex";
    private int tabIndex = 0;

    private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

    public static DummyFragment getInstance(int index) {
        DummyFragment fragment = new DummyFragment();

        Bundle args = new Bundle();
        args.putInt(tabIndexKey, index);
        fragment.setArguments(args);

        return fragment;
    }

    private void loadTabItems() {
        // Needs the arguments set by getInstance; the index survives recreation because it lives
        // in the bundle.
        tabIndex = getArguments().getInt(tabIndexKey);
        // Clearing first keeps rows from doubling when this runs again for the same fragment.
        items.clear();
        for (int i = 0; i < 20; i++) {
            Map<String, Object> temp = new HashMap<String, Object>();
            temp.put("iconId", R.drawable.ic_launcher);
            // For tab 2, row 5 this gives "title_2_5".
            temp.put("title", "title_" + tabIndex + "_" + i);
            temp.put("summary", "summay_" + tabIndex + "_" + i);
            items.add(temp);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadTabItems();
        // The three keys map, in order, onto the icon, title and summary views of each row.
        setListAdapter(new SimpleAdapter(getActivity(), items, R.layout.item_dummyframent, new String[]{
                "iconId", "title", "summary"}, new int[]{R.id.imageView_item_icon, R.id.textView_item_title,
                R.id.textView_item_summary}));
    }

}
