/*
 * Shows one category's videos in a three-column grid, with a banner header above it. On creation
 * it fills both from cached JSON, or sends the matching POST request when nothing is cached.
 * onCreateView reads the category from the "tags" argument, builds the views, then calls
 * loadCachedData, which either parses saved responses or calls loadVideoData and
 * loadCinemaCaraouse. The callbacks parse into the shared videos list and banners list, notify the
 * adapter or rebind the banner, and write successful responses back to shared preferences keyed by
 * the category id. The page field is shared by refresh, reload and the two change buttons, and
 * changePage can reset it to 0. Banner auto-turning follows onResume and onPause.
 */
package com.qualelio.vrplayerbox.modules.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bigkoo.convenientbanner.listener.OnPageChangeListener;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.hot.media.VideoDetailActivity;
import com.qualelio.vrplayerbox.modules.main.LoginUserInfo;
import com.qualelio.vrplayerbox.modules.news.adapter.NetworkLayoutHanderView;
import com.qualelio.vrplayerbox.modules.video.adapter.CategoryVideoAdapter;
import com.qualelio.vrplayerbox.modules.video.adapter.SpacesItemDecorationWithHeader;
import com.qualelio.vrplayerbox.modules.video.bean.CategoryBean;
import com.qualelio.vrplayerbox.modules.video.bean.CompileVideoBean;
import com.qualelio.vrplayerbox.net.OkHttpBaseCallBack;
import com.qualelio.vrplayerbox.net.OkHttpHelper;
import com.qualelio.vrplayerbox.utils.DensityUtil;
import com.qualelio.vrplayerbox.utils.LogUtils;
import com.qualelio.vrplayerbox.utils.SharePreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends Fragment {
    private static final int SPAN_COUNT = 3;
    /**
     * Page last asked for by the change buttons. Refresh and reload set it to 1, and changePage
     * sets it to 0 so the next increment asks for page 1 again.
     */
    private int page = 1;
    private RecyclerView videoList;
    private CategoryVideoAdapter videoAdapter;
    /**
     * Handed to the adapter in initViews. It is cleared and refilled in place, so the adapter
     * keeps seeing the same list object.
     */
    private List<CompileVideoBean> videos = new ArrayList<>();
    private GridLayoutManager gridLayoutManager;
    private CompileVideoBean lastVideo;
    /**
     * Set in onAttach and cleared in onDetach. It is the context for every preference read and
     * write, so it is null outside that window.
     */
    private Activity activity;
    private CategoryBean category;

    private View headerView;
    private ConvenientBanner banner;
    private ImageView scrollTopButton;
    /**
     * Banner entries in page order, passed to setPages. The click and page-change listeners index
     * into this same list by page position.
     */
    private List<CaraouseBean> banners;
    private String[] bannerPosters;
    /**
     * Holds the entry built for the current element during parsing. An element whose type is not
     * link, video_list or video_info adds whatever this field still holds from an earlier element.
     */
    private CaraouseBean currentBanner=null;

    private TextView bannerTitle;
    private PullRefreshLayout refreshLayout;
    private LinearLayout reloadLayout;
    private ProgressBar progressBar;
    private TextView loadingText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_list, container, false);
        // The category id from this argument keys both requests and both cache entries, so the
        // argument must be set before the view is created.
        category = getArguments().getParcelable("tags");
        // initViews must come first, because loading cached data notifies the adapter and hides
        // reloadLayout, both created there.
        initViews(view);
        loadCachedData();
        // Attaches to videoList and videoAdapter, so it has to run after initViews.
        setupListeners();
        return view;
    }

    private void initViews(View view) {

        // Retry panel: a tap shows the progress bar, resets page to 1 and requests both the banner
        // and the first page again.
        reloadLayout = (LinearLayout) view.findViewById(R.id.ll_down);  //重新加载
        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                loadingText.setText("正在加载中。。。");
                page = 1;
                loadCinemaCaraouse();
                loadVideoData(page);
            }
        });
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        loadingText = (TextView) view.findViewById(R.id.loading);
        // Pull-to-refresh also restarts at page 1. The spinner is stopped by setRefreshing(false)
        // in the request callbacks.
        refreshLayout = (PullRefreshLayout) view.findViewById(R.id.refresh);
        refreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL);
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadVideoData(page);
                loadCinemaCaraouse();
            }
        });


        //获取到加载的头部
        headerView = View.inflate(getActivity(),R.layout.view_category_list_head,null);
        banner = (ConvenientBanner) headerView.findViewById(R.id.conbanner);
        bannerTitle = (TextView) headerView.findViewById(R.id.imagetitle_tv);
        // Kept invisible here; parseBanners changes only its text.
        bannerTitle.setVisibility(View.INVISIBLE);


        videoList = (RecyclerView) view.findViewById(R.id.video_rv);
        // The adapter gets the videos list itself, so later clear and add calls on that list are
        // what it displays.
        videoAdapter = new CategoryVideoAdapter(getActivity(),videos);
        videoAdapter.setHeaderView(headerView);
        gridLayoutManager = new GridLayoutManager(getContext(), SPAN_COUNT);
        videoList.setLayoutManager(gridLayoutManager);
        videoList.setAdapter(videoAdapter);

        // 5 dp converted to pixels for the gap between cells.
        SpacesItemDecorationWithHeader spaceItemDeco = new SpacesItemDecorationWithHeader(DensityUtil.dip2px(getActivity(),5));
        videoList.addItemDecoration(spaceItemDeco);
        // The header returns the full span count and each video returns 1. With SPAN_COUNT 3 the
        // header fills a row alone and videos sit three to a row.
        gridLayoutManager.setSpanSizeLookup( new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return videoAdapter.isHeader(position) ? gridLayoutManager.getSpanCount() : 1;
            }
        });

        // Next batch: page is incremented before the request. A non-empty response replaces the
        // grid rather than appending to it.
        TextView change = (TextView) headerView.findViewById(R.id.change);
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {page++;
                loadVideoData(page);
            }
        });
        // Jumps back to the top and requests the next page. The prefix increment means the request
        // uses the new value, so with page 2 it asks for page 3.
        scrollTopButton = (ImageView) view.findViewById(R.id.img_change);
        scrollTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoList.scrollToPosition(0);
                loadVideoData(++page);
            }

        });
    }


    /**
     * Restores the grid and banner from the preference cache, using an empty-string default. A
     * non-empty entry is parsed instead of being requested; an empty one triggers the matching
     * network call.
     */
    private void loadCachedData()
    {
        String cachedData = SharePreferenceUtil.getString(activity,category.getId(),"");
        if (!cachedData.isEmpty())
        {
            // Cleared before parsing so that re-creating the view does not add the cached items
            // twice.
            videos.clear();
            try {
                JSONObject baseObject = new JSONObject(cachedData);
                // loadVideoData stores only responses that passed its own ret == 0 check, so a
                // cached entry normally passes here.
                if(baseObject.optInt("ret")==0)
                {
                    JSONObject dataObject = baseObject.getJSONObject("data");
                    JSONArray jsonArray = dataObject.getJSONArray("vlist");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject vlistObj = jsonArray.getJSONObject(i);
                        String video_id = vlistObj.optString("id");
                        String title = vlistObj.optString("title");
                        String poster = vlistObj.optString("poster");
                        String star = vlistObj.optString("star");
                        String quality = vlistObj.optString("quality");
                        lastVideo = new CompileVideoBean(video_id, title, poster, star, quality);
                        videos.add(lastVideo);
                    }
                    videoAdapter.notifyDataSetChanged();
                    reloadLayout.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);

                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else {
            loadVideoData(1);
        }

        // The banner cache uses the category id with "CinemaCaraouse" appended, keeping it apart
        // from the video list entry.
        String cachedCaraouse = SharePreferenceUtil.getString(activity,category.getId()+"CinemaCaraouse","");
        if(!cachedCaraouse.isEmpty()){
            try {
                JSONObject baseObject = new JSONObject(cachedCaraouse);
                parseBanners(baseObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            loadCinemaCaraouse();
        }
    }

    /**
     * Builds banners and bannerPosters from a response whose data is an array. Each entry's target
     * comes from a type_info field picked by type: url for link, tag_id for video_list, video_id
     * for video_info. An empty data array leaves the previous banners and banner untouched.
     */
    private void parseBanners(JSONObject baseObject) {
        try {
                // getInt throws when ret is missing; the catch below then leaves everything
                // unchanged.
                if(baseObject.getInt("ret")==0){
                    JSONArray jsonArray = baseObject.getJSONArray("data");
                    if(jsonArray.length()>0){
                        banners = new ArrayList<CaraouseBean>();
                        bannerPosters = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            String title = obj.optString("title");
                            String type = obj.optString("type");
                            String poster = obj.optString("poster");
                            JSONObject typeInfo = obj.optJSONObject("type_info");
                            String target;
                            if (type.equals("link")) {
                                target = typeInfo.optString("url");
                                currentBanner = new CaraouseBean(title, type, poster, target);
                            } else if (type.equals("video_list")) {
                                target = typeInfo.optString("tag_id");
                                currentBanner = new CaraouseBean(title, type, poster, target);
                            } else if (type.equals("video_info")) {
                                target = typeInfo.optString("video_id");
                                currentBanner = new CaraouseBean(title, type, poster, target);

                            }
                            banners.add(currentBanner);
                            bannerPosters[i] = poster;
                            //在做判断是否请求数据成功
                            if (banners.size()>0){
                                bannerTitle.setText(banners.get(0).getTitle());
                                setupBanner();
                            }
                            else {
                                videoAdapter.removeHeader();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    /**
     * Requests banners for the category, sending category_id and an Authorization header. A null
     * token is sent as "Bearer " followed by nothing.
     */
    public void loadCinemaCaraouse() {

        //处理token
        LoginUserInfo userInfo = LoginUserInfo.getInstance();
        HashMap<String,String> header = new HashMap<String, String>();
        String token = userInfo.getAccessToken();
        String accessToken = "Bearer " + (token == null ? "" : token);
        header.put("Authorization", accessToken);

        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put("category_id", category.getId());
        OkHttpHelper.getinstance().post(getContext(), "https://api.mediahost.example/api/play/banner", treeMap, header, new OkHttpBaseCallBack() {
            @Override
            public void onRequestBefore() {}
            @Override
            public void onFailure(Request request, Exception e) {
                // Failure shows the retry text on the reload panel and stops the pull-to-refresh
                // spinner.
                progressBar.setVisibility(View.GONE);
                loadingText.setText("网络出错了\n点击重新加载");
                refreshLayout.setRefreshing(false);
                LogUtils.e("choiceFragment", "网络出错了");
            }
            @Override
            public void onSuccess(Response response, Object o) {
                try {
                      JSONObject jsonObject = new JSONObject((String) o);
                        // Parsed before the cache check, so the banner updates from this response
                        // even when it is not stored.
                        parseBanners(jsonObject);
                    // Only a successful, non-empty response overwrites the cache. The -1 default
                    // makes a missing ret fail the check.
                    if (jsonObject.optInt("ret", -1)==0 && jsonObject.optJSONArray("data")!=null && jsonObject.optJSONArray("data").length()>0)
                        SharePreferenceUtil.putString(activity,category.getId()+"CinemaCaraouse",jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                // Shows the same retry text as onFailure.
                progressBar.setVisibility(View.GONE);
                loadingText.setText("网络出错了\n点击重新加载");
                LogUtils.e("choiceFragment", "网络出错了");
            }
        });
    }

        /**
         * Wires grid scrolling to the scroll-to-top button and opens the detail screen when a grid
         * item is tapped.
         */
        private void setupListeners() {
        videoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof GridLayoutManager) {
                        ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                    } else if (layoutManager instanceof LinearLayoutManager) {
                        ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                        // A staggered layout reports one last position per span, so the array is
                        // sized by span count and findMax picks the largest.
                        int[] into = new int[((StaggeredGridLayoutManager) layoutManager)
                                .getSpanCount()];
                        ((StaggeredGridLayoutManager) layoutManager)
                                .findLastVisibleItemPositions(into);
                        findMax(into);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The last child currently laid out, which is the lowest row on screen.
                View bottomView = recyclerView.getLayoutManager().getChildAt(
                        recyclerView.getLayoutManager().getChildCount() - 1);
                if (bottomView == null) return; // a layout pass before any row is shown
                int height = bottomView.getBottom();
                int bottom = recyclerView.getBottom() - recyclerView.getPaddingBottom();
                int lastPosition = recyclerView.getLayoutManager().getPosition(
                        bottomView);
                if (height == bottom
                        && lastPosition == recyclerView.getLayoutManager()
                        .getItemCount() - 1) {
                }
                // The cast relies on the GridLayoutManager set in initViews. The button hides
                // while position 0, the header, is the first visible item, and appears once it
                // scrolls away.
                int firstVisibleItem = ((GridLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                if (firstVisibleItem == 0) {
                    scrollTopButton.setVisibility(View.GONE);
                } else {
                    scrollTopButton.setVisibility(View.VISIBLE);
                }
            }
        });
        // A tap opens the detail screen with the video's id and poster.
        videoAdapter.setItemCheckListener(new CategoryVideoAdapter.ItemCheckListener() {
                    @Override
                    public void gotoInfo(CompileVideoBean vodInfo) {
                        Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
                        intent.putExtra("video_id", vodInfo.getId());
                        intent.putExtra("video_poster",vodInfo.getPoster());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });



    }


    /**
     * Binds banners to the carousel pages. Each page is built by NetworkLayoutHanderView from
     * item_adapter_lb, with two indicator images for unselected and selected, aligned to the
     * right.
     */
    private void setupBanner(){
        banner.setPages(new CBViewHolderCreator() {

            @Override
            public Holder createHolder(View itemView) {
                return new NetworkLayoutHanderView(itemView);
            }

            @Override
            public int getLayoutId() {
                return R.layout.item_adapter_lb;
            }

        }, banners).setPageIndicator(new int[]{R.mipmap.norml_spot, R.mipmap.select_spot})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Intent intent = null;
                        // The position indexes banners, the same list passed to setPages, so the
                        // two must not diverge between binding and tapping.
                        CaraouseBean currentBanner = banners.get(position);
                        if (currentBanner.getType().equals("video_info")) {
                            // video_info and video_list entries read their target through
                            // getTag_id; link entries use getUrl.
                            String tagId = currentBanner.getTag_id();
                            intent = new Intent(getContext(), VideoDetailActivity.class);
                            intent.putExtra("video_id", tagId);
                            intent.putExtra("video_poster",currentBanner.getPoster());
                            intent.putExtra("user_id","2131");
                        } else if (currentBanner.getType().equals("video_list")) {
                            String tagId = currentBanner.getTag_id();
                            String title = currentBanner.getTitle();
                            intent = new Intent(getContext(), VideoCompileActivity.class);
                            intent.putExtra("tag_id", tagId);
                            intent.putExtra("title", title);
                            intent.putExtra("video_poster",currentBanner.getPoster());
                        } else if (currentBanner.getType().equals("link")) {
                            intent = new Intent(getContext(), ActionActivity.class);
                            intent.putExtra("url", currentBanner.getUrl());
                            intent.putExtra("title", currentBanner.getTitle());
                            intent.putExtra("video_poster",currentBanner.getPoster());
                        }
                        startActivity(intent);
                    }
                })
                .setOnPageChangeListener(new OnPageChangeListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int i, int i1) {
                    }
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int i) {
                    }
                    @Override
                    public void onPageSelected(int index) {
                        CaraouseBean currentBanner = banners.get(index);
                        bannerTitle.setText(currentBanner.getTitle());
                    }
                });


    }

    /**
     * Returns the largest value, for example 7 for {4, 7, 5}. The array must have at least one
     * element, since into[0] is read first; a span count of at least 1 satisfies this.
     */
    private int findMax(int[] into) {
        int max = into[0];
        for (int value : into) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    /**
     * Requests one page of videos for the category. The page parameter shadows the field, so the
     * cache check below tests the requested page, not the field.
     */
    public void loadVideoData(final int page) {
        //请求视频列表数据
        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put("tag_id", category.getId());
        // Sent as a decimal string, for example "2".
        treeMap.put("page", "" + page);


        //处理token
        LoginUserInfo userInfo = LoginUserInfo.getInstance();
        HashMap<String,String> header = new HashMap<String, String>();
        String token = userInfo.getAccessToken();
        String accessToken = "Bearer " + (token == null ? "" : token);
        header.put("Authorization", accessToken);


        OkHttpHelper.getinstance().post(getContext(), "https://api.mediahost.example/api/play/vlist", treeMap, header, new OkHttpBaseCallBack() {


            @Override
            public void onRequestBefore() {

            }

            @Override
            public void onFailure(Request request, Exception e) {
                progressBar.setVisibility(View.GONE);
                loadingText.setText("网络出错了\n点击重新加载");
                refreshLayout.setRefreshing(false);
                LogUtils.e("meinv", "网络出错了");
            }

            @Override
            public void onSuccess(Response response, Object o) {
                try {
                    JSONObject object = new JSONObject((String) o);
                    if(object.optInt("ret")==0){
                        JSONObject dataObj = object.optJSONObject("data");
                        // With no data object, page resets to 0 and the grid keeps its current
                        // items.
                        if(dataObj==null){
                            changePage();
                            videoAdapter.notifyDataSetChanged();
                            reloadLayout.setVisibility(View.GONE);
                            refreshLayout.setRefreshing(false);
                        }
                        else {
                            String data_flag = dataObj.optString("data_flag");

                            // When data_flag parses to 0, page drops to 0, so the next change tap
                            // asks for page 1 again. The items in this same response are still
                            // shown.
                            if(Integer.parseInt(data_flag)==0){
                                changePage();
                            }

                            JSONArray jsonArray = dataObj.getJSONArray("vlist");
                            // Cleared only when items arrived, so an empty page leaves the current
                            // grid instead of blanking it.
                            if(jsonArray.length()>0){
                                videos.clear();
                            }
                            for(int i = 0;i<jsonArray.length();i++){
                                JSONObject videos_vlist = jsonArray.getJSONObject(i);
                                String videos_id = videos_vlist.optString("id");
                                String videos_title = videos_vlist.optString("title");
                                String videos_poster = videos_vlist.optString("poster");
                                String videos_star = videos_vlist.optString("star");
                                String videos_quality = videos_vlist.optString("quality");
                                lastVideo = new CompileVideoBean(videos_id,videos_title,videos_poster,videos_star,videos_quality);
                                videos.add(lastVideo);
                            }
                            videoAdapter.notifyDataSetChanged();
                            reloadLayout.setVisibility(View.GONE);
                            refreshLayout.setRefreshing(false);
                            // Only page 1 is cached, matching what loadCachedData restores. After
                            // browsing to page 3, a re-created view still starts from page 1's
                            // saved items.
                            if(page==1){
                                SharePreferenceUtil.putString(activity,category.getId(),object.toString());
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                progressBar.setVisibility(View.GONE);
                loadingText.setText("网络出错了\n点击重新加载");
                refreshLayout.setRefreshing(false);
                LogUtils.e("meinv", "网络出错了");
            }
        });

    }


    /**
     * Called from loadVideoData when the data object is missing or data_flag is 0. The change
     * buttons increment before requesting, so the next request is page 1.
     */
    public void changePage() {
        page = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turns the banner every 3000 ms while the fragment is resumed. onPause stops it and ends
        // the analytics page started here, keeping the two calls paired.
        banner.startTurning(3000);
        MobclickAgent.onPageStart("CategoryFragment");
    }  //开始轮播

    @Override
    public void onPause() {
        super.onPause();
        banner.stopTurning();
        MobclickAgent.onPageEnd("CategoryFragment");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored for preference cache access, which needs a context.
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }
}
