/*
 * Shows a server-ranked list for the one category passed in the fragment's arguments. When the
 * view is created, the fragment requests the ranking for that category. The success callback turns
 * each entry of the response's "data" array into a LeiInfo in `items`, then attaches an adapter
 * chosen by whether the category is "game". The click listener reads the same `items` list by
 * position and opens either a news page or a video detail page, depending on the item's type.
 */
package com.qualelio.vrplayerbox.modules.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.search.adapter.GameListAdapater;
import com.qualelio.vrplayerbox.modules.search.adapter.LeiListAdapater;
import com.qualelio.vrplayerbox.modules.search.bean.LeiInfo;
import com.qualelio.vrplayerbox.modules.video.VideoInfoActivity;
import com.qualelio.vrplayerbox.net.HttpCallback;
import com.qualelio.vrplayerbox.net.HttpClient;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PagerFragment extends Fragment {
	
	/**
	 * Shared between the success callback, which fills it, and the click listener, which reads it;
	 * the adapter is built on this same list, so row positions match list indexes.
	 */
	private List<LeiInfo> items = new ArrayList<LeiInfo>();
    private ListView listView;
    private String category;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	
        // The fragment must be created with an arguments bundle holding "key". The value is both
        // sent as "rank_cate" and used later to pick the adapter.
        category = getArguments().getString("key");
        View view = inflater.inflate(R.layout.pagerfragment, null);
        listView = (ListView) view.findViewById(R.id.data_lv);
        // The request only starts here; `items` stays empty until the success callback runs, so no
        // row can be clicked before then.
        loadRankList();
		setupItemClick();
        return view;
    }

    /**
     * 设置listview的点击事件
     */
	private void setupItemClick() {
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LeiInfo item = items.get(position);
				// Only "news" and "video" lead anywhere; a tap on any other type does nothing.
				if(item.getType().equals("news")) {
					Intent intent2 = new Intent(getActivity(), NewsActivity.class);
					// The title travels under the key "tilte", so whatever reads this extra must
					// use that exact key.
					intent2.putExtra("tilte", item.getTitle());
					intent2.putExtra("url", item.getLink());
					startActivity(intent2);
				}
				
				if(item.getType().equals("video")) {
					Intent intent = new Intent(getActivity(), VideoInfoActivity.class);
					intent.putExtra("id", item.getId());
					intent.putExtra("type", item.getType());
					startActivity(intent);
				}
			}
		});
	}

    private void loadRankList(){
    	// Emptied before each request so that a reload does not append to entries from an earlier
    	// load.
    	items.clear();
    	TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("_tk", "xxx");
        params.put("uid", "1");
        params.put("_vs", "0");
        params.put("_os", "android");
        params.put("rank_cate", category);
        params.put("appName", "SampleApp");
        HttpClient.doHttpReqeust(HttpClient.DEFAULT_METHOD, "http://api.example/home/player/rank", params, new HttpCallback() {

            @Override
            public void success(Object object) {
                try {
                    // The response is cast to a String. A missing "data" array throws
                    // JSONException, which is handled in the catch below.
                    JSONObject json = new JSONObject((String) object);
                    JSONArray jsonArr = json.getJSONArray("data");

                    Log.e("cascasc", (String)object);

                    for(int i = 0; i < jsonArr.length(); i++){
                    	JSONObject object3 = jsonArr.getJSONObject(i);
                    	
                        // Each entry must have all nine fields, since getInt and getString throw
                        // when a key is absent. One bad entry stops the loop and skips setting the
                        // adapter, so the list shows nothing.
                        int rank = object3.getInt("rank");
                        String id = object3.getString("id");
                        String type = object3.getString("type");
                        String title = object3.getString("title");
                        String img = object3.getString("img");
                        String link = object3.getString("link");
                        String index = object3.getString("index");
                        String pub_time = object3.getString("pub_time");
                        int trend = object3.getInt("trend");
                        
                        LeiInfo item = new LeiInfo(rank, id, type, title, img, link, index, pub_time, trend);
                    	items.add(item);
                    }

                    // Any category other than "game", including an unknown one, gets LeiListAdapater.
                    if(!category.equals("game")){
                    	Log.e("cascasc", (String)object);
                    	LeiListAdapater adapter = new LeiListAdapater(getActivity(), items);
                        listView.setAdapter(adapter);
                    }
                    else{
                    	GameListAdapater adapter = new GameListAdapater(getActivity(), items);
                        listView.setAdapter(adapter);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("cascasc", "解析出差");
                }
            }

            @Override
            public void failed(int errorCode, Object object) {
                // The response can arrive after the fragment has left its activity, and then there
                // is no context for the Toast.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(),"网络出错",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
