/*
 * Shows one topic's cover image, description and list of videos, fetched by a POST to the topic
 * detail endpoint using the topic_id extra sent by SpecialFragment. onCreate builds the views,
 * including a list header that holds the cover and description, and then makes a single request;
 * nothing reloads it afterwards. The success callback fills the header and appends each parsed
 * item to the list the adapter holds. The failure and parse-error paths turn the loading row into
 * a message.
 */
package com.qualelio.vrplayerbox.modules.video;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.video.adapter.SubjectItemAdapter;
import com.qualelio.vrplayerbox.modules.video.bean.ZhuantiItem;
import com.qualelio.vrplayerbox.net.BaseCallBack;
import com.qualelio.vrplayerbox.net.HttpUtil;
import com.qualelio.vrplayerbox.utils.ImageLoaderUtil;
import com.qualelio.vrplayerbox.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectInfoActivity extends Activity {

    private ImageView coverImage;
    private TextView introText;
    private ListView listView;

    private List<ZhuantiItem> items;
    private SubjectItemAdapter adapter;
    private LinearLayout downLayout;
    private ProgressBar progressBar;
    private TextView loadingText;

    private String topicId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_info);
        initViews();
        loadData();
        initEvents();
    }

    private void initViews(){
        // The id arrives as a String because SpecialFragment turns the int id into text before
        // putting it in the intent.
        topicId = getIntent().getStringExtra("topic_id");
        ImageView black= (ImageView) findViewById(R.id.black);
        black.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // introText is reassigned below from the inflated header, so the header's description view
        // is the one later filled with text.
        introText= (TextView) findViewById(R.id.introduction_tv);

        // The header is inflated with no parent and added to the ListView, so the cover and
        // description scroll together with the items.
        View view=View.inflate(this, R.layout.layout_subject_list_head,null);

        coverImage= (ImageView) view.findViewById(R.id.image_iv);
        introText = (TextView) view.findViewById(R.id.introduction_tv);

        listView = (ListView) findViewById(R.id.subject_lv);
        listView.addHeaderView(view);

        items=new ArrayList<>();
        adapter=new SubjectItemAdapter(this,items);
        listView.setAdapter(adapter);

        downLayout = (LinearLayout) findViewById(R.id.ll_down);

        progressBar = (ProgressBar) findViewById(R.id.progress);
        loadingText = (TextView) findViewById(R.id.loading);
    }

    private void loadData(){
        requestDetail();
    }

    private void requestDetail(){
        // The TreeMap sends the parameters sorted by key. Of all of them, topic_id is the only
        // value that changes per topic.
        TreeMap<String,String> params=new TreeMap<>();
        params.put("_tk","xxx");
        params.put("uid","0");
        params.put("_vs","");
        params.put("_os","android");
        params.put("appName","DemoApp");
        params.put("topic_id",topicId);

        LogUtils.e("video","topic_id:"+topicId);
        String url="http://svr.example/home/topic/detail";
        HttpUtil.doHttpReqeust(HttpUtil.POST_METHOD, url, params, new BaseCallBack() {
            @Override
            public void success(Object msg) {
                try {
                    JSONObject topic_detail=new JSONObject((String) msg);
                    LogUtils.e("video",(String)msg);
                    // If code is not 0, nothing is parsed, but control still falls through to
                    // hiding the loading row and refreshing the adapter with no new items.
                    if(topic_detail.getInt("code")==0){
                        LogUtils.e("SubjectInfoActivity",(String) msg);
                        JSONObject data=topic_detail.getJSONObject("data");

                        String main_image=data.getString("main_img");
                        ImageLoader.getInstance().displayImage(main_image,coverImage,ImageLoaderUtil.getDefaultOption());
                        introText.setText(data.getString("desc"));
                        JSONArray jsonArray=data.getJSONArray("list");
                        // Items are appended to the adapter's list as each one parses. If a later
                        // entry throws JSONException, the entries already added stay, and the
                        // catch refreshes the adapter so they are shown.
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject current=jsonArray.getJSONObject(i);

                            String id=current.getString("id");
                            String title=current.getString("title");
                            String main_img=current.getString("main_img");
                            String v_link=current.getString("v_link");
                            String v_desc=current.getString("v_desc");
                            String play_times=current.getString("play_times");
                            String available=current.getString("available");
                            String pub_time=current.getString("pub_time");
                            int vr_format=current.getInt("vr_format");
                            String tip_msg=current.getString("tip_msg");
                            ZhuantiItem item=new ZhuantiItem(id,title,main_img,v_link,
                                    v_desc,play_times,available,pub_time,vr_format,tip_msg);
                            items.add(item);
                            if(i==jsonArray.length()-1){
                                LogUtils.e("sasacac",main_img);
                            }

                        }
                    }
                    // This runs after the code check, so the loading row is hidden for any
                    // response that parses as JSON with an integer code.
                    downLayout.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    LogUtils.e("SubjectInfoActivity","解析出错了");
                    e.printStackTrace();
                    // On a parse error, the loading row stays visible but shows a text message in
                    // place of the spinner.
                    progressBar.setVisibility(View.GONE);
                    loadingText.setText("解析出错了");
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void failed(int error_code,Object msg) {
                progressBar.setVisibility(View.GONE);
                // The callback's msg is cast to String and shown as the failure text.
                loadingText.setText((String)msg);
            }
        });
    }


    private void initEvents(){
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SubjectInfoActivity");
        // Page-level and session-level analytics calls are paired with the matching calls in
        // onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SubjectInfoActivity");
        MobclickAgent.onResume(this);
    }
}
