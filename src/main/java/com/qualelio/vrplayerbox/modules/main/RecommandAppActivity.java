/*
 * Shows a list of recommended apps fetched from a remote service, where each row is an image that
 * opens the app's link in ActionActivity. onCreate builds the views and then calls loadApps, which
 * posts show_type=1 with a bearer token and, on success, rebuilds appList from the returned data.
 * AppAdapter holds the same list object as the activity, so the activity changes that list in
 * place and then tells the adapter to redraw. Pull-to-refresh and a tap on the retry area both
 * rerun loadApps, and every failure path hides the spinner, shows the retry text and stops the
 * refresh animation.
 */
package com.qualelio.vrplayerbox.modules.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.video.ActionActivity;
import com.qualelio.vrplayerbox.net.OkHttpBaseCallBack;
import com.qualelio.vrplayerbox.net.OkHttpHelper;
import com.qualelio.vrplayerbox.utils.StatusBarCompat;
import com.qualelio.vrplayerbox.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommandAppActivity extends Activity {
    private TitleBar titleBar;
    private RecyclerView recyclerView;
    PullRefreshLayout refreshLayout;
    LinearLayout downLayout;
    AppAdapter adapter;
    ProgressBar progressBar;
    TextView loadingText;
    /**
     * Owned by the activity but also handed to AppAdapter, so clearing or adding here changes what
     * the adapter shows once it is notified.
     */
    List<AppInfo> appList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of the layout inflation below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarCompat.compat(this, Color.BLACK);
        setContentView(R.layout.activity_recommand_app);
        // Views and the adapter must exist before loadApps, because its callbacks write to the
        // progress bar, the text, the refresh layout and the adapter.
        initViews();
        loadApps();
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.display(4);
        titleBar.setBackgroundColor(Color.WHITE);
        titleBar.getTitleText().setText("推荐APP");
        titleBar.getTitleText().setTextColor(Color.BLACK);
        titleBar.getLeftIcon().setImageResource(R.drawable.back);
        titleBar.getLeftText().setText("返回");
        titleBar.getLeftText().setTextColor(Color.BLACK);
        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps the reference to appList rather than its own list, which is what lets
        // loadApps refill the rows without creating a new adapter.
        adapter = new AppAdapter(this, appList);
        recyclerView.setAdapter(adapter);
        refreshLayout = (PullRefreshLayout) findViewById(R.id.refresh);
        downLayout = (LinearLayout) findViewById(R.id.ll_down);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        loadingText = (TextView) findViewById(R.id.loading);
        refreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL);
        // A pull only reruns the request and does not show the progress bar; the refresh spinner
        // is stopped by whichever callback finishes the request.
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadApps();
            }
        });
        // The retry area stays visible after any failure; tapping it shows the spinner and loading
        // text again before reloading.
        downLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                loadingText.setText("正在加载中。。。");
                loadApps();
            }
        });

    }

    /**
     * Posts a request for recommended apps and updates the list or the retry area depending on how
     * the request ends; it is called once from onCreate and again on each pull or retry tap.
     */
    private void loadApps() {
        //获取access_token
        LoginUserInfo loginUserInfo = LoginUserInfo.getInstance();
        Map<String, String> headers = new HashMap<>();
        // A missing access token still sends the header, as "Bearer " followed by an empty string.
        headers.put("Authorization", "Bearer " + (loginUserInfo.getAccessToken() == null ? "" : loginUserInfo.getAccessToken()));
        // The request parameters are sorted by key and hold only show_type, which asks the service
        // for recommended apps.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("show_type", "1");//加载推荐app
        OkHttpHelper.getinstance().post(this, "http://api.service.example/api/play/third", params, headers, new OkHttpBaseCallBack() {
            @Override
            public void onRequestBefore() {

            }

            @Override
            public void onFailure(Request request, Exception e) {
                // A transport failure leaves the old rows in place and switches the retry area to
                // its error text.
                progressBar.setVisibility(View.GONE);
                loadingText.setText("网络出错了\n点击重新加载");
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(Response response, Object o) {
                try {
                    JSONObject result = new JSONObject((String) o);
                    // optInt returns 0 when "ret" is absent, so a response without that key takes
                    // the success branch.
                    int ret = result.optInt("ret");
                    if (ret == 0) {
                        JSONArray jsonArray = result.getJSONArray("data");
                        // The old rows are cleared before refilling, so a refresh replaces the
                        // list instead of appending to it.
                        appList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            // Only entries whose own show_type is 1 become rows; for example,
                            // three entries with show_type 1, 2 and 1 produce two rows.
                            if (obj.optInt("show_type") == 1) {
                                String url = obj.optString("url");
                                String title = obj.optString("title");
                                String poster = obj.optString("poster");
                                appList.add(new AppInfo(title, poster, url));
                            }
                        }
                        // The adapter shares appList, so this notification is what makes the
                        // rebuilt list appear on screen.
                        adapter.notifyDataSetChanged();
                        // The retry area is hidden only after a successful load, so after a
                        // failure it remains available for another tap.
                        downLayout.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        loadingText.setText("网络出错了\n点击重新加载");
                        refreshLayout.setRefreshing(false);
                    }
                } catch (JSONException e) {
                    // Malformed JSON, or a missing "data" array, also ends in the retry state; any
                    // rows already added before the error stay in appList, but the adapter is not
                    // notified.
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    loadingText.setText("网络出错了\n点击重新加载");
                    refreshLayout.setRefreshing(false);
                }

            }

            @Override
            public void onError(Response response, int code, Exception e) {
                progressBar.setVisibility(View.GONE);
                loadingText.setText("网络出错了\n点击重新加载");
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Binds AppInfo entries to rows that consist of a single clickable image.
     */
    public class AppAdapter extends RecyclerView.Adapter<AppAdapter.ViewHolder> {
        public List<AppInfo> apps;
        private Context context;

        public AppAdapter(Context context, List<AppInfo> apps) {
            this.context = context;
            this.apps = apps;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false);
            itemView.setTag(new ViewHolder(itemView));
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // All binding work happens in the holder, which reads from the adapter's apps list at
            // the position it is given.
            holder.update(position);
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private SimpleDraweeView imageView;

            public ViewHolder(View itemView) {
                super(itemView);
                imageView = (SimpleDraweeView) itemView.findViewById(R.id.image);
            }

            /**
             * Loads the row's poster with Fresco and sets up the click that opens the app link for
             * that position.
             */
            public void update(final int position) {

                String image = apps.get(position).imageUrl;

                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(image))
                        .build();
                // Passing the view's current controller lets Fresco reuse it when a recycled row
                // gets a new image.
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setOldController(imageView.getController())
                        .setImageRequest(request)
                        .build();
                // A new hierarchy is built on every bind, with the placeholder stretched to fill
                // the view until the poster loads.
                GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                        .setPlaceholderImage(context.getResources().getDrawable(R.mipmap.image_null), ScalingUtils.ScaleType.FIT_XY)
                        .build();
                imageView.setHierarchy(hierarchy);
                imageView.setController(controller);
                // The position is captured at bind time, and the url and title are read from apps
                // only when the user taps.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(RecommandAppActivity.this, ActionActivity.class);
                        intent.putExtra("url", apps.get(position).url);
                        intent.putExtra("title", apps.get(position).title);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Holds one row's data: title and url go to ActionActivity as extras, and imageUrl is the
     * poster loaded in the row.
     */
    public class AppInfo {
        public String title;
        public String imageUrl;
        public String url;

        public AppInfo(String title, String imageUrl, String url) {
            this.title = title;
            this.imageUrl = imageUrl;
            this.url = url;
        }
    }
}
