/*
 * Shows a pull-to-refresh list of topics fetched by a POST to the topic endpoint, and opens
 * SubjectInfoActivity with the id of the tapped topic. onCreateView wires up the views and
 * listeners, then calls loadTopics once; pull-to-refresh and the retry row call it again. Each
 * response with code 0 replaces the contents of the topics list in place, and since the adapter
 * holds that same list, notifyDataSetChanged shows the new rows. A tip bar hides when its close
 * button is tapped, or six seconds after the view is created.
 */
package com.qualelio.vrplayerbox.modules.video;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.video.adapter.SpecialListAdapter;
import com.qualelio.vrplayerbox.modules.video.bean.ZhuantiBean;
import com.qualelio.vrplayerbox.net.BaseCallBack;
import com.qualelio.vrplayerbox.net.HttpUtil;
import com.qualelio.vrplayerbox.utils.VersionUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialFragment extends Fragment {
    private PullRefreshLayout refreshLayout;
    private ListView listView;
    /**
     * This is the same list instance the adapter was built with. It is cleared and refilled rather
     * than replaced, so the adapter always reads the current rows.
     */
    private List<ZhuantiBean> topics;
    private SpecialListAdapter adapter;
    private LinearLayout downLayout;
    private ProgressBar progressBar;
    private TextView loadingText;
    //提示
    private LinearLayout tipLayout;
    private TextView tipText;
    private ImageView closeImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_special, container, false);

        tipLayout = (LinearLayout) view.findViewById(R.id.ll_tishi);
        tipText = (TextView) view.findViewById(R.id.tishi_tv);
        closeImage = (ImageView) view.findViewById(R.id.close_iv);

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipLayout.setVisibility(View.GONE);
            }
        });
        // The Handler is bound to the thread running onCreateView. The 6000 ms delay hides the tip
        // six seconds later, even if the close button already hid it.
        Handler handler=new Handler(); //1000为1秒钟
        handler.postDelayed(new Runnable(){
            public void run() {
                tipLayout.setVisibility(View.GONE);
            }
        }, 6000);

        refreshLayout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL);
        //展示Topic的ListView
        listView = (ListView) view.findViewById(R.id.listView);
        topics=new ArrayList<>();

        // 创建ListView的适配器
        adapter = new SpecialListAdapter(getActivity(), topics);
        // 把适配器设置给ListView
        listView.setAdapter(adapter);
        downLayout = (LinearLayout) view.findViewById(R.id.ll_down);

        downLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // progressBar and loadingText are assigned further down, but this runs only on a
                // click after onCreateView has returned, so both are set by then.
                progressBar.setVisibility(View.VISIBLE);
                loadingText.setText("加载中。。。");
                loadTopics();
            }
        });

        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        loadingText = (TextView) view.findViewById(R.id.loading);

        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTopics();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(getActivity(),SubjectInfoActivity.class);
                // The list has no header view, so the row position indexes topics directly. The
                // int id is appended to an empty string because SubjectInfoActivity reads it back
                // with getStringExtra.
                intent.putExtra("topic_id",topics.get(position).getId()+"");
                startActivity(intent);
            }
        });
        loadTopics();
        return view;
    }

    private void loadTopics(){
        // A TreeMap holds the parameters sorted by key, so they come out as _os, _tk, _vs, uid.
        TreeMap<String,String> params=new TreeMap<>();
        params.put("_tk","xxx");
        params.put("uid","0");
        params.put("_vs", VersionUtils.getVersionName(getActivity()));
        params.put("_os","android");

        String url="http://svr.example/home/topic";
        HttpUtil.doHttpReqeust(HttpUtil.POST_METHOD, url, params, new BaseCallBack() {
            @Override
            public void success(Object msg) {
                // The pull spinner stops whatever the body holds, including a non-zero code or a
                // parse failure.
                refreshLayout.setRefreshing(false);
                try {
                    JSONObject json=new JSONObject((String) msg);
                    if(json.getInt("code")==0){
                        // Rows are gathered in a separate list first. If any getInt or getString
                        // throws JSONException partway through, topics keeps its previous rows
                        // untouched.
                        List<ZhuantiBean> loaded=new ArrayList<>();
                        JSONArray jsonArray=json.getJSONArray("data");
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject current=jsonArray.getJSONObject(i);
                            int topic_id=current.getInt("id");
                            String desc=current.getString("desc");
                            String main_image=current.getString("main_img");
                            String name=current.getString("name");
                            ZhuantiBean zhuanti=new ZhuantiBean(topic_id,desc,main_image,name);
                            loaded.add(zhuanti);
                        }
                        topics.clear();
                        topics.addAll(loaded);

                        // The loading/retry row is hidden only after a code-0 response has parsed
                        // fully.
                        downLayout.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int error_code,Object msg) {
                // Turns the loading row into a retry prompt. Tapping it shows the progress bar
                // again and calls loadTopics.
                refreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                loadingText.setText("网络出错\n点击重试");
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onPageStart in onResume under the same page name, so each visible stretch is
        // recorded as one page view.
        MobclickAgent.onPageEnd("SpecialFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SpecialFragment");
    }
}
