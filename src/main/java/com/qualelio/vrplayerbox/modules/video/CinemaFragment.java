/*
 * Builds the cinema screen: a title bar with a banner image, a search hint and a drop-down menu,
 * above a scrollable tab strip linked to a ViewPager of content pages. onCreateView first rebuilds
 * the tabs from a category JSON string cached in shared preferences, then sends three authorized
 * POST requests for the search hint, the banner and the category list. A good category response
 * rebuilds the tabs again and refreshes the cache. Page 0 is always the fixed "精选" page and page i
 * uses categories index i - 1, so titles, fragments and categories must be rebuilt together.
 */
package com.qualelio.vrplayerbox.modules.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.VRApplication;
import com.qualelio.vrplayerbox.modules.main.LoginUserInfo;
import com.qualelio.vrplayerbox.modules.search.SearchActivity;
import com.qualelio.vrplayerbox.modules.video.adapter.PagerFragmentAdapter;
import com.qualelio.vrplayerbox.modules.video.bean.CategoryBean;
import com.qualelio.vrplayerbox.modules.video.bean.PopupLabeInfo;
import com.qualelio.vrplayerbox.net.OkHttpBaseCallBack;
import com.qualelio.vrplayerbox.net.OkHttpHelper;
import com.qualelio.vrplayerbox.utils.DensityUtil;
import com.qualelio.vrplayerbox.utils.LogUtils;
import com.qualelio.vrplayerbox.utils.SharePreferenceUtil;
import com.qualelio.vrplayerbox.widget.CustomPopWindow;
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

/**
 * Function:所有的tag列表
 */
public class CinemaFragment extends Fragment {

    /**
     * Loading and error panel: it is hidden once the tabs are built, and a tap on it repeats all
     * three network requests.
     */
    private LinearLayout downLayout;
    private TabLayout tabLayout;
    private TextView loadingText;
    private ViewPager viewPager;
    private ProgressBar progressBar;
    /**
     * Tab labels: index 0 is the fixed featured title and index i holds the name of
     * categories.get(i - 1), so when set its length is categories.size() + 1.
     */
    private String[] titles;
    /**
     * Rebuilt with the same length as titles on every createFragments call; earlier arrays are
     * replaced, not reused.
     */
    private Fragment[] fragments;
    private List<CategoryBean> categories;

    /**
     * Set in onAttach and used as the Context for shared-preference reads and writes of the cached
     * category list.
     */
    private FragmentActivity activity;

    private LinearLayout titleBar;
    private SimpleDraweeView titleImage;
    private ImageView dropButton;
    private TextView imageDesc;
    private RelativeLayout webLayout;
    private TextView searchText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView has to run before the loaders below, because the cache load and the callbacks
        // write straight into the views it looks up.
        View view = inflater.inflate(R.layout.fragment_cinema, container, false);
        initView(view);
        //先从本地缓存加载标题
        loadCategoriesFromCache();
        loadSearchTips();
        loadThirdBanner();
        getCategoryProcess();

        // Shows the bundled default banner with the description hidden; a successful banner
        // response calls initFrescoPic again with the remote image URL.
        initFrescoPic(null);

        return view;
    }

    public void initView(View view) {
        initTitleBar(view);

        tabLayout = (TabLayout) view.findViewById(R.id.tab_bar);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setSelectedTabIndicatorColor(Color.rgb(254, 126, 0));

        downLayout = (LinearLayout) view.findViewById(R.id.ll_down);
        // The listener uses progressBar and loadingText, which are only assigned further down;
        // this works because the click can only come after initView has returned.
        downLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry shows the spinner and loading text again and repeats the three requests;
                // the cached tabs are not read again.
                progressBar.setVisibility(View.VISIBLE);
                loadingText.setText("正在加载中。。。");
                loadSearchTips();
                loadThirdBanner();
                getCategoryProcess();
            }
        });
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        loadingText = (TextView) view.findViewById(R.id.loading);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
    }

    private void loadCategoriesFromCache() {
        // The stored value is the whole category response saved by getCategoryProcess; an empty
        // default means nothing has been cached yet, and the block is skipped.
        String category = SharePreferenceUtil.getString(activity, "Category", "");
        LogUtils.d("lzj", "category:" + category);
        if (!category.isEmpty()) {
            // Any parse error is caught and only printed, so the screen then waits for the network
            // response to build the tabs.
            try {
                JSONObject jsonObject = new JSONObject(category);
                int ret = jsonObject.optInt("ret");
                if (ret == 0) {
                    JSONArray jsArray = jsonObject.getJSONArray("data");
                    categories = new ArrayList<>();
                    for (int i = 0; i < jsArray.length(); i++) {
                        JSONObject jsObject = jsArray.getJSONObject(i);
                        String id = jsObject.getString("id");
                        String cat = jsObject.getString("category");
                        CategoryBean bean = new CategoryBean(id, cat);
                        categories.add(bean);
                    }
                    // One extra slot comes first for the featured page; for example, two cached
                    // categories "A" and "B" give titles {"精选", "A", "B"}.
                    titles = new String[categories.size() + 1];
                    titles[0] = "精选";
                    for (int i = 0; i < categories.size(); i++) {
                        titles[i + 1] = categories.get(i).getCategory();
                    }
                    setupViewPager();
                    // Reached only after the pager is built, so the error panel stays visible when
                    // the cache is empty or unreadable.
                    downLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void initTitleBar(View view) {
        titleBar = (LinearLayout) view.findViewById(R.id.cinema_titlebar);
        titleImage = (SimpleDraweeView) view.findViewById(R.id.img_title);
        webLayout = (RelativeLayout) view.findViewById(R.id.cinema_web);
        imageDesc = (TextView) view.findViewById(R.id.img_desc);
        searchText = (TextView) view.findViewById(R.id.tx_search);
        dropButton = (ImageView) view.findViewById(R.id.btn_drop);
        LinearLayout ll_search = (LinearLayout) view.findViewById(R.id.ll_search);
        // The search row opens SearchActivity, started from this fragment with an intent built on
        // the application context.
        ll_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VRApplication.getApp(), SearchActivity.class);
                startActivity(intent);
            }
        });
        dropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPopuWindow();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a FragmentActivity; any other host throws
        // ClassCastException here.
        activity = (FragmentActivity) context;
    }

    /**
     * Every call makes new page fragments and a new adapter on the child fragment manager, then
     * links the tab strip to the pager so the tabs and the pages stay in step.
     */
    private void setupViewPager() {
        createFragments();
        PagerFragmentAdapter adapterMy = new PagerFragmentAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapterMy);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Depends on titles, and on categories for every index above 0; both are filled just before
     * setupViewPager is called.
     */
    private void createFragments() {
        //动态创建fragment
        fragments = new Fragment[titles.length];
        for (int i = 0; i < titles.length; i++) {
            if (i == 0) {
                fragments[i] = new ChoiceFragmentCopy();
            } else {
                fragments[i] = new CategoryFragment();
            }
            Bundle bundle = new Bundle();
            bundle.putString("title", titles[i]);
            // Passes the tab strip's height at that moment; when this runs from onCreateView
            // before the first layout pass, Android reports 0.
            bundle.putInt("height", tabLayout.getHeight());
            if (i != 0) {
                // Page i receives categories.get(i - 1), which is why titles and categories must
                // come from the same parse.
                bundle.putParcelable("tags", categories.get(i - 1));
            }
            fragments[i].setArguments(bundle);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Page-end and page-start analytics events are paired in onPause and onResume so the time
        // spent on this screen is recorded.
        MobclickAgent.onPageEnd("CinemaFragment");
    }

    @Override
    public void onResume() {

        super.onResume();
        MobclickAgent.onPageStart("CinemaFragment");

    }

    public void getCategoryProcess() {
        // The only parameter is op=list; the TreeMap keeps parameter keys in sorted order.
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("op", "list");
        LoginUserInfo userInfo = LoginUserInfo.getInstance();
        HashMap<String, String> headers = new HashMap<>();
        // A missing access token becomes an empty string, so the header is then just "Bearer ".
        String token = userInfo.getAccessToken() == null ? "" : userInfo.getAccessToken();
        headers.put("Authorization", "Bearer " + token);
        OkHttpHelper.getinstance().post(VRApplication.getApp(), "http://api.video.example/api/play/category"
                , params, headers, new OkHttpBaseCallBack() {
                    @Override
                    public void onRequestBefore() {
                    }

                    @Override
                    public void onFailure(Request request, Exception e) {
                        progressBar.setVisibility(View.GONE);
                        loadingText.setText("网络出错了\n点击重新加载");
                    }

                    @Override
                    public void onSuccess(Response response, Object data) {
                        // Returns early when the fragment is no longer attached, so no views or
                        // preferences are touched after it leaves its activity.
                        if (getActivity() == null) {
                            return;
                        }
                        try {
                            JSONObject jsObj = new JSONObject(
                                    (String) data);
                            int ret = jsObj.optInt("ret");
                            // Any ret other than 0, or a missing ret, which optInt reads as 0 only
                            // if absent, shows the retry text instead of rebuilding the tabs.
                            if (ret == 0) {
                                JSONArray jsArray = jsObj.getJSONArray("data");
                                // The parse matches loadCategoriesFromCache: each entry needs
                                // string "id" and "category" fields, or getString throws and the
                                // catch below shows the retry text.
                                categories = new ArrayList<>();
                                for (int i = 0; i < jsArray.length(); i++) {
                                    JSONObject jsObject = jsArray.getJSONObject(i);
                                    String id = jsObject.getString("id");
                                    String cat = jsObject.getString("category");
                                    CategoryBean bean = new CategoryBean(id, cat);
                                    categories.add(bean);
                                }
                                titles = new String[categories.size() + 1];
                                titles[0] = "精选";
                                for (int i = 0; i < categories.size(); i++) {
                                    titles[i + 1] = categories.get(i).getCategory();
                                }
                                // Runs even for an empty data array, which leaves only the
                                // featured tab.
                                setupViewPager();
                                downLayout.setVisibility(View.GONE);
                                // The cache is written only for a non-empty list, so an empty
                                // response never overwrites a good saved list.
                                if (categories.size() > 0) {
                                    // Saves the whole response object, which
                                    // loadCategoriesFromCache later parses in the same shape.
                                    SharePreferenceUtil.putString(activity, "Category", jsObj.toString());
                                }
                            } else {
                                progressBar.setVisibility(View.GONE);
                                loadingText.setText("网络出错了\n点击重新加载");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            loadingText.setText("网络出错了\n点击重新加载");
                        }
                    }

                    @Override
                    public void onError(Response response, int errorCode, Exception e) {
                        progressBar.setVisibility(View.GONE);
                        loadingText.setText("网络出错了\n点击重新加载");

                    }
                });
    }

    private void loadSearchTips() {
        LoginUserInfo userInfo = LoginUserInfo.getInstance();
        HashMap<String, String> headers = new HashMap<>();
        String token = userInfo.getAccessToken() == null ? "" : userInfo.getAccessToken();
        headers.put("Authorization", "Bearer " + token);
        // Sends no parameters and only the bearer header; on success the search row shows the
        // server's keyword as its hint.
        OkHttpHelper.getinstance().post(VRApplication.getApp(), "http://api.video.example/api/play/searchtips"
                , null, headers, new OkHttpBaseCallBack() {
                    @Override
                    public void onRequestBefore() {
                    }

                    @Override
                    public void onFailure(Request request, Exception e) {
                        // A failure hides the spinner but leaves the loading text unchanged,
                        // unlike onError, which also shows the retry message.
                        progressBar.setVisibility(View.GONE);
                        LogUtils.e("meinv", "网络出错了");

                    }

                    @Override
                    public void onSuccess(Response response, Object data) {
                        try {
                            JSONObject jsObj = new JSONObject(
                                    (String) data);
                            int ret = jsObj.optInt("ret");
                            if (ret == 0) {
                                JSONObject jsonObject = jsObj.getJSONObject("data");
                                // optString returns an empty string when "keyword" is missing, so
                                // the hint is then cleared.
                                String keyword = jsonObject.optString("keyword");
                                searchText.setText(keyword);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response response, int errorCode, Exception e) {
                        progressBar.setVisibility(View.GONE);
                        loadingText.setText("网络出错了\n点击重新加载");
                        LogUtils.e("meinv", "网络出错了");
                    }
                });
    }

    private void loadThirdBanner() {
        LoginUserInfo userInfo = LoginUserInfo.getInstance();
        HashMap<String, String> headers = new HashMap<>();
        String token = userInfo.getAccessToken() == null ? "" : userInfo.getAccessToken();
        headers.put("Authorization", "Bearer " + token);
        // Fetches one promotional banner: image URL, page URL, title and description, and wires a
        // tap on the title image to open it.
        OkHttpHelper.getinstance().post(VRApplication.getApp(), "http://api.video.example/api/play/third"
                , null, headers, new OkHttpBaseCallBack() {
                    @Override
                    public void onRequestBefore() {
                    }

                    @Override
                    public void onFailure(Request request, Exception e) {
                        progressBar.setVisibility(View.GONE);
                        LogUtils.e("meinv", "网络出错了");

                    }

                    @Override
                    public void onSuccess(Response response, Object data) {
                        try {
                            JSONObject jsObj = new JSONObject(
                                    (String) data);
                            int ret = jsObj.optInt("ret");
                            if (ret == 0) {
                                // getJSONObject throws when "data" is missing or not an object,
                                // and that case ends in the catch below with the default banner
                                // left in place.
                                JSONObject jsonObject = jsObj.getJSONObject("data");
                                if (jsonObject != null) {
                                    // optString gives empty strings for missing keys, so a partial
                                    // banner still loads; the values are final because the click
                                    // listener below captures them.
                                    final String imgUrl = jsonObject.optString("img_url");
                                    final String h5url = jsonObject.optString("h5_url");
                                    final String title = jsonObject.optString("title");
                                    String desc = jsonObject.optString("desc");
                                    initFrescoPic(imgUrl);
                                    imageDesc.setText(desc);
                                    titleImage.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Opens ActionActivity with the page URL and title as
                                            // the "url" and "title" extras.
                                            Intent intent = new Intent(VRApplication.getApp(), ActionActivity.class);
                                            intent.putExtra("url", h5url);
                                            intent.putExtra("title", title);
                                            startActivity(intent);
                                        }
                                    });
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response response, int errorCode, Exception e) {
                        progressBar.setVisibility(View.GONE);
                        loadingText.setText("网络出错了\n点击重新加载");
                        LogUtils.e("meinv", "网络出错了");
                    }
                });
    }

    public void initFrescoPic(String url) {
        Uri uri;
        if (url == null) {
            imageDesc.setVisibility(View.GONE);
            uri = Uri.parse("res://" + VRApplication.getApp().getPackageName() + "/2131231059");
        } else {
            imageDesc.setVisibility(View.VISIBLE);
            uri = Uri.parse(url);
        }
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .build();
        // Passing the current controller lets Fresco reuse it, and auto-play starts animated
        // images without a separate call.
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                .setOldController(titleImage.getController())
                .setAutoPlayAnimations(true)
                .setImageRequest(imageRequest);
        AbstractDraweeController controller = controllerBuilder.build();
        // A new hierarchy is built on every call, with the image_null placeholder stretched to
        // fill the view while the request loads or has no result.
        GenericDraweeHierarchyBuilder builder =
                new GenericDraweeHierarchyBuilder(VRApplication.getApp().getResources());
        GenericDraweeHierarchy hierarchy = builder.setPlaceholderImage(VRApplication.getApp().getResources().
                getDrawable(R.mipmap.image_null), ScalingUtils.ScaleType.FIT_XY)
                .build();
        // The hierarchy is set before the controller so the new request draws into the new
        // placeholder setup.
        titleImage.setHierarchy(hierarchy);
        titleImage.setController(controller);
    }

    /**
     * 创建PopupWindow
     */
    public void initPopuWindow() {
        // The content layout is inflated with no parent because the popup window becomes its host.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.popup_main_filter, null);
        // The window is 120 dp wide, wraps its height, dims the background to 0.7 alpha and opens
        // 5 dp below the drop button; the shown window is then handed to handleLogic so the list
        // adapter receives it.
        handleLogic(contentView, new CustomPopWindow.PopupWindowBuilder(getContext())
                .setView(contentView)
                .size(DensityUtil.dip2px(VRApplication.getApp(), 120), WindowManager.LayoutParams.WRAP_CONTENT)//显示大小
                .enableBackgroundDark(true)
                .setBgDarkAlpha(0.7f)
                .create()
                .showAsDropDown(dropButton, 0, DensityUtil.dip2px(VRApplication.getApp(), 5)));
    }


    /**
     * 处理弹出显示内容、点击事件等逻辑
     */
    public void handleLogic(View contentView, final CustomPopWindow popupWindow) {
        List<PopupLabeInfo> info_list = new ArrayList<>();
        List<PopupLabeInfo> label_list = new ArrayList<>();

        PopupLabeInfo favorite = new PopupLabeInfo("res://com.qualelio.vrplayerbox/2131230884",
                "我的收藏");
        PopupLabeInfo history = new PopupLabeInfo("res://com.qualelio.vrplayerbox/2131230989",
                "历史记录");
        PopupLabeInfo mVideo = new PopupLabeInfo("res://com.qualelio.vrplayerbox/2131231071",
                "本地视频");

        label_list.add(favorite);
        label_list.add(history);
        label_list.add(mVideo);

        info_list.addAll(label_list);

        // The adapter receives the popup window along with the entries and the host activity.
        CustomPopWindowAdapter labelAdapter = new CustomPopWindowAdapter(info_list, getActivity(), popupWindow);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        RecyclerView tag_label = (RecyclerView) contentView.findViewById(R.id.pipf_list);
        // The cast requires the list's parent in popup_main_filter to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tag_label.getLayoutParams();
        // The list asks for 40 dp per entry, capped at one and a half times the screen width in
        // pixels; for example, three entries ask for 120 dp, and if that converts to 360 px on a
        // 1080 px wide screen, the cap is 1620 px, so the height is 360 px.
        if (DensityUtil.getScreenWidthAndHeight(getContext()).x * 3 / 2 <=
                DensityUtil.dip2px(VRApplication.getApp(), info_list.size() * 40)) {
            layoutParams.height = DensityUtil.getScreenWidthAndHeight(getContext()).x * 3 / 2;
        } else {
            layoutParams.height = DensityUtil.dip2px(VRApplication.getApp(), info_list.size() * 40);
        }
        tag_label.setLayoutParams(layoutParams);
        tag_label.setLayoutManager(linearLayoutManager);
        tag_label.setAdapter(labelAdapter);
        // The adapter is new and already holds its list, so this only asks for a full redraw of
        // the rows.
        labelAdapter.notifyDataSetChanged();
    }
}
