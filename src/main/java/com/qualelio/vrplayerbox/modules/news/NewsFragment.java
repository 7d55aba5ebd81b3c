/*
 * Shows news channels as tabs over a ViewPager and lets the user move channels between two grids
 * in an edit panel that slides over the screen. onCreateView empties the channel store, finds the
 * views, requests the channel list over HTTP and wires the listeners. A successful reply fills
 * showChannels and normalChannels, builds one TitleNewsFragment per shown channel and gives both
 * grid adapters their lists from ChannelManager. Tapping a grid cell snapshots it, appends its
 * channel to the other adapter and flies the snapshot across an overlay before the source adapter
 * drops it, with isMove blocking taps meanwhile. Closing the panel, by button or back key, posts
 * the user grid's order to the server, rewrites the channel store and rebuilds the pager
 * fragments.
 */
package com.qualelio.vrplayerbox.modules.news;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualelio.vrplayerbox.MainActivity;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.VRApplication;
import com.qualelio.vrplayerbox.modules.main.bean.PreferenceKeys;
import com.qualelio.vrplayerbox.modules.news.DragGridView.adapter.DragGridAdapter;
import com.qualelio.vrplayerbox.modules.news.DragGridView.adapter.OtherGridAdapter;
import com.qualelio.vrplayerbox.modules.news.DragGridView.bean.ChannelItem;
import com.qualelio.vrplayerbox.modules.news.DragGridView.bean.ChannelManager;
import com.qualelio.vrplayerbox.modules.news.DragGridView.view.DragGrid;
import com.qualelio.vrplayerbox.modules.news.DragGridView.view.OtherGridView;
import com.qualelio.vrplayerbox.modules.news.adapter.ChannelPagerAdapter;
import com.qualelio.vrplayerbox.net.HttpCallback;
import com.qualelio.vrplayerbox.net.HttpClient;
import com.qualelio.vrplayerbox.utils.AppUtils;
import com.qualelio.vrplayerbox.utils.DensityUtil;
import com.qualelio.vrplayerbox.utils.PreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the item-click listener for both grids; onItemClick tells them apart by the parent
 * view id.
 */
public class NewsFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Set only by the start and end callbacks of the animator built in initViews; the back-key
     * handler reads it together with editMode.
     */
    public boolean animating;
    private ImageView moreTitleButton;
    private ImageView navigationButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LinearLayout rankLayout;
    private TextView editTextView;
    /**
     * True while the edit panel is down: set by the more button, cleared by the close button and
     * by the back-key handler.
     */
    public boolean editMode = false;
    private ImageView closeButton;
    private DragGrid selectedGrid;
    private OtherGridView otherGrid;
    private LinearLayout retryLayout;
    private ProgressBar progressBar;
    private TextView loadingText;

    /**
     * Reassigned for each panel move; its animated value goes to moveRankLayout, where 1 shifts
     * rankLayout up by the full computed height and 0 leaves it at its layout position.
     */
    ObjectAnimator animator = null;

    /**
     * Channels shown as tabs, in reply order; refilled from ChannelManager after each edit.
     */
    private List<ChannelItem> showChannels;
    /**
     * Channels from the reply's normal array, i.e. the ones not shown as tabs.
     */
    private List<ChannelItem> normalChannels;
    DragGridAdapter userChannelAdapter;
    OtherGridAdapter otherChannelAdapter;
    /**
     * Lists handed to the two grid adapters; replaced from ChannelManager on each successful load.
     */
    ArrayList<ChannelItem> otherChannels = new ArrayList<>();
    ArrayList<ChannelItem> userChannels = new ArrayList<>();
    /**
     * One TitleNewsFragment per entry of showChannels, same order; rebuilt as a new list by
     * buildFragments.
     */
    private List<Fragment> fragments;
    private ChannelPagerAdapter pagerAdapter;
    /**
     * True from the moment a tap schedules a move until the move finishes or its fallback runs;
     * onItemClick returns at once while it is set.
     */
    boolean isMove = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.newsfragment, container, false);
        // Each view creation starts with an empty channel store.
        ChannelManager.getManage(VRApplication.getApp().getSQLHelper()).deleteAllChannel();
        // initViews must come first: the request callback and bindListeners use the views and
        // lists it sets up.
        initViews(view);
        loadChannels();
        bindListeners();
        return view;
    }

    private void initViews(View view) {
        retryLayout = (LinearLayout) view.findViewById(R.id.ll_down);
        // A tap shows the spinner and loading text again and repeats the same request.
        retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                loadingText.setText("加载中。。。");
                loadChannels();
            }
        });
        // Looked up after the retry listener that uses it; this works because the listener only
        // runs on a later tap.
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        loadingText = (TextView) view.findViewById(R.id.loading);
        navigationButton = (ImageView) view.findViewById(R.id.daohang);

        tabLayout = (TabLayout) view.findViewById(R.id.tab_bar);
        // Scrollable mode lets any number of channel tabs fit in one row.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setSelectedTabIndicatorColor(Color.rgb(254, 126, 0));
        moreTitleButton = (ImageView) view.findViewById(R.id.more_title);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);

        rankLayout = (LinearLayout) view.findViewById(R.id.ll_rank);
        editTextView = (TextView) view.findViewById(R.id.edit_tv);
        closeButton = (ImageView) view.findViewById(R.id.close_iv);
        showChannels = new ArrayList<>();

        selectedGrid = (DragGrid) view.findViewById(R.id.gridview_select);
        normalChannels = new ArrayList<>();
        otherGrid = (OtherGridView) view.findViewById(R.id.gridview_normol);
        // A 100 ms run from 0 to 1 at start-up moves rankLayout up by the computed height, so the
        // edit panel begins out of place; the layout is moved by the update listener below.
        animator = ObjectAnimator.ofFloat(getActivity(), "xxx", 0.0f, 1.0f).setDuration(100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Updates can still arrive after the fragment is detached; moveRankLayout needs
                // the activity and its resources, so those frames are skipped.
                if (getActivity() == null) {
                    return;
                }
                float animatedValue = (float) valueAnimator.getAnimatedValue();
                moveRankLayout(animatedValue);
            }
        });
        // This listener exists only on the start-up animator, so animating tracks only that run.
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
        showChannels.clear();
        //清空数据库中保存的频道
        ChannelManager.getManage(VRApplication.getApp().getSQLHelper())
                .deleteAllChannel();
        ChannelManager.getManage(VRApplication.getApp().getSQLHelper())
                .deleteAllChannel();
    }

    private void loadChannels() {
        // Falls back to "0" as uid when none is stored.
        String uid = PreferenceUtil.getString(getActivity(), PreferenceKeys.USER_ID, "0");

        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        treeMap.put("_tk", "xxx");
        treeMap.put("uid", uid);
        treeMap.put("_vs", "0");
        treeMap.put("_os", "android");
        treeMap.put("appName", "SampleApp");
        treeMap.put("relate_type", "1");
        treeMap.put("parent_id", "0");
        HttpClient.doHttpReqeust(HttpClient.POST_METHOD, "http://api.example/home/vr/tag", treeMap, new HttpCallback() {
            @Override
            public void success(Object result) {
                // The reply can arrive after the fragment is detached; returning then avoids
                // touching views and child fragments with no activity.
                if (getActivity() == null) {
                    return;
                }
                try {
                    // result is cast to String and parsed as JSON holding an int code and, when
                    // code is 0, a data object with show and normal arrays whose entries carry id
                    // and tagname.
                    JSONObject obj = new JSONObject((String) result);
                    int code = obj.getInt("code");
                    // Any other code, or a JSONException, shows the retry prompt.
                    if (code == 0) {
                        retryLayout.setVisibility(View.GONE);
                        showChannels.clear();
                        normalChannels.clear();
                        JSONObject data = obj.getJSONObject("data");
                        JSONArray show = data.getJSONArray("show");
                        for (int i = 0; i < show.length(); i++) {
                            JSONObject item = show.getJSONObject(i);
                            String id = item.getString("id");
                            String tagname = item.getString("tagname");
                            // The first and fourth arguments are both the 1-based position and the
                            // last is 1; the third show entry becomes (3, id, tagname, 3, 1).
                            ChannelItem channelItem = new ChannelItem(i + 1, id, tagname, i + 1, 1);
                            showChannels.add(channelItem);
                        }
                        // The static list is replaced, not appended to, so a retry does not
                        // duplicate channels.
                        ChannelManager.userChannelList.clear();
                        ChannelManager.userChannelList.addAll(showChannels);

                        // Tabs come from the pager adapter's fragments, so the tab order follows
                        // the show array.
                        buildFragments(showChannels);
                        pagerAdapter = new ChannelPagerAdapter(getChildFragmentManager(), fragments);
                        viewPager.setAdapter(pagerAdapter);
                        tabLayout.setupWithViewPager(viewPager);

                        JSONArray normal = data.getJSONArray("normal");
                        int size = showChannels.size();
                        for (int i = 0; i < normal.length(); i++) {
                            JSONObject item = normal.getJSONObject(i);
                            String id = item.getString("id");
                            String tagname = item.getString("tagname");
                            // The first argument continues after the show entries while the fourth
                            // restarts at 1 and the last is 0; with 5 show channels the second
                            // normal entry is (7, id, tagname, 2, 0).
                            ChannelItem channelItem2 = new ChannelItem(size + i + 1, id, tagname, i + 1, 0);
                            normalChannels.add(channelItem2);
                        }
                        ChannelManager.otherChannelList.clear();
                        ChannelManager.otherChannelList.addAll(normalChannels);
                        // The grids get their lists from ChannelManager, not from showChannels and
                        // normalChannels directly; the casts throw ClassCastException unless
                        // ArrayLists come back.
                        userChannels = (ArrayList<ChannelItem>) ChannelManager.getManage(VRApplication.getApp().getSQLHelper()).getUserChannel();
                        otherChannels = (ArrayList<ChannelItem>) ChannelManager.getManage(VRApplication.getApp().getSQLHelper()).getOtherChannel();
                        userChannelAdapter = new DragGridAdapter(getActivity(), userChannels);
                        selectedGrid.setAdapter(userChannelAdapter);
                        otherChannelAdapter = new OtherGridAdapter(getActivity(), otherChannels);
                        otherGrid.setAdapter(otherChannelAdapter);
                    } else {
                        // code was non-zero: the tabs are left as they were and the retry area is
                        // shown.
                        retryLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        loadingText.setText("网络错误\n点击重试");
                    }
                } catch (JSONException e) {
                    Log.e("news", "解析错误");
                    e.printStackTrace();
                    retryLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    loadingText.setText("网络错误\n点击重试");
                }


            }

            @Override
            public void failed(int code, Object result) {
                // Turns the spinner off and shows the retry prompt.
                progressBar.setVisibility(View.GONE);
                loadingText.setText("网络错误\n点击重试");
            }
        });
    }

    private void bindListeners() {
        // Both grids report to onItemClick, which tells them apart by parent id.
        selectedGrid.setOnItemClickListener(this);
        otherGrid.setOnItemClickListener(this);
        moreTitleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editMode = true;
                // Runs 1 to 0 over 500 ms, bringing rankLayout from its shifted position down to
                // its layout position.
                animator = ObjectAnimator.ofFloat(getActivity(), "xxx", 1.0f, 0.0f).setDuration(500);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float animatedValue = (float) valueAnimator.getAnimatedValue();
                        moveRankLayout(animatedValue);
                    }
                });
                animator.start();
                ((MainActivity) getActivity()).hideTabBar();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editMode = false;
                // Runs 0 to 1 over 500 ms, moving rankLayout back up by the computed height.
                animator = ObjectAnimator.ofFloat(getActivity(), "xxx", 0.0f, 1.0f).setDuration(500);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float animatedValue = (float) valueAnimator.getAnimatedValue();
                        moveRankLayout(animatedValue);
                    }
                });
                animator.start();
                ((MainActivity) getActivity()).showTabBar();
                // Both adapters exist only after a successful load; before that, closing just
                // moves the panel and shows the tab bar.
                if (userChannelAdapter != null && pagerAdapter != null) {
                    // Saves the user grid's current order, then re-reads the user channels from
                    // ChannelManager so the tabs follow what was stored.
                    saveChannels(userChannelAdapter.getChannnelLst());
                    showChannels.clear();
                    showChannels.addAll((ArrayList<ChannelItem>) (ChannelManager.getManage(VRApplication.getApp().getSQLHelper()).getUserChannel()));
                    buildFragments(showChannels);
                    // The existing pager adapter receives the new list instead of being replaced.
                    pagerAdapter.setFragments((ArrayList<Fragment>) fragments);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume so the analytics page time covers only the visible
        // period.
        MobclickAgent.onPageEnd("NewsFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume; getView is non-null here because onCreateView has returned a
        // view.
        registerBackKeyListener();
        MobclickAgent.onPageStart("NewsFragment");
    }

    private void buildFragments(List<ChannelItem> showChannels) {
        // A new list each call; for an empty channel list the pager gets no fragments.
        fragments = new ArrayList<>();
        for (int i = 0; i < showChannels.size(); i++) {
            fragments.add(new TitleNewsFragment());
            ChannelItem channelItem = showChannels.get(i);
            Bundle bundle = new Bundle();
            // Each fragment receives its ChannelItem as the serializable "tag" argument.
            bundle.putSerializable("tag", channelItem);
            fragments.get(i).setArguments(bundle);
        }
    }


    private void moveRankLayout(float animatedValue) {
        // Distance is the screen height less the status bar, the navigation button and 2 dp; with
        // a 1920 px screen, 60 px status bar, 100 px button and 2 dp = 6 px it is 1754, so a value
        // of 0.5 moves rankLayout up 877 px.
        float height = getResources().getDisplayMetrics().heightPixels - getStatusBarHeight(getActivity()) - navigationButton.getHeight() - DensityUtil.dip2px(getActivity(), 2.0f);
        rankLayout.setTranslationY(-height * animatedValue);
    }

    /**
     * Reads the status_bar_height dimen id from the platform's internal R class by reflection and
     * converts it to pixels.
     */
    public int getStatusBarHeight(Context context) {
        int result = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            result = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    private void registerBackKeyListener() {
        // The root view must be focusable in touch mode and hold focus, or its key listener gets
        // no events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Outside edit mode, or while animating is true, returns false so the activity
                // handles the key as usual.
                if (editMode && !animating) {
                    // Acts on key-up only, but returns true for every key event in edit mode,
                    // key-down included, so the back press does not also reach the activity.
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP && i == KeyEvent.KEYCODE_BACK) {
                        animator = ObjectAnimator.ofFloat(getActivity(), "xxx", 0.0f, 1.0f).setDuration(500);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                float animatedValue = (float) valueAnimator.getAnimatedValue();
                                moveRankLayout(animatedValue);
                            }
                        });
                        // Same closing steps as the close button: panel up, tab bar shown, order
                        // saved and tabs rebuilt.
                        editMode = false;
                        animator.start();
                        ((MainActivity) getActivity()).showTabBar();
                        if (userChannelAdapter != null && pagerAdapter != null) {
                            saveChannels(userChannelAdapter.getChannnelLst());
                            showChannels.clear();
                            showChannels.addAll((ArrayList<ChannelItem>) ChannelManager.getManage(VRApplication.getApp().getSQLHelper()).getUserChannel());
                            buildFragments(showChannels);
                            pagerAdapter.setFragments((ArrayList<Fragment>) fragments);
                        }
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> pParent, View view, final int position, long id) {
        // Ignores clicks while a move is pending or its snapshot is flying between the grids. This keeps a second move
        // from changing the adapters before remove() runs for the first.
        if (isMove) {
            return;
        }
        switch (pParent.getId()) {
            case R.id.gridview_select:
                // Moves out of the user grid only; position 0 stays.
                if (position != 0) {
                    //position为 0的，不可以进行任何操作
                    final ImageView moveImageView = snapshotView(view);
                    if (moveImageView != null) {
                        // The start point is the tag label's position in the window, not the
                        // cell's.
                        TextView newTextView = (TextView) view.findViewById(R.id.tagName);
                        final int[] startLocation = new int[2];
                        newTextView.getLocationInWindow(startLocation);
                        // The channel is read before any adapter change, so position still points
                        // at the tapped cell.
                        final ChannelItem channel = ((DragGridAdapter) pParent.getAdapter()).getItem(position);//获取点击的频道内容
                        // The target adapter is switched with setVisible(false) before the channel
                        // is appended; onAnimationEnd or the catch block switches it back.
                        otherChannelAdapter.setVisible(false);
                        //添加到最后一个
                        otherChannelAdapter.addItem(channel);
                        // The end point is read after 50 ms, from the last visible child of the
                        // target grid. If that child is null, the move completes without the
                        // flying snapshot.
                        isMove = true;
                        // The delay lets the target grid lay out the appended cell before its last
                        // visible child is read as the end point.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    int[] endLocation = new int[2];
                                    //获取终点view
                                    View endView = otherGrid.getChildAt(otherGrid.getLastVisiblePosition());
                                    endView.getLocationInWindow(endLocation);
                                    animateItemMove(moveImageView, startLocation, endLocation, channel, selectedGrid);
                                    // setRemove records the position here and remove() is called
                                    // in animateItemMove's end callback; the fallback below calls
                                    // both at once.
                                    userChannelAdapter.setRemove(position);
                                } catch (Exception localException) {
                                    // Fallback finishes the move without the flying snapshot and
                                    // clears isMove.
                                    otherChannelAdapter.setVisible(true);
                                    otherChannelAdapter.notifyDataSetChanged();
                                    userChannelAdapter.setRemove(position);
                                    userChannelAdapter.remove();
                                    isMove = false;
                                }
                            }
                        }, 50L);
                    }
                }
                break;
            // Every cell of the other grid can move, unlike the user grid's position 0.
            case R.id.gridview_normol:
                final ImageView moveImageView = snapshotView(view);
                if (moveImageView != null) {
                    final TextView newTextView = (TextView) view.findViewById(R.id.tagName);
                    final int[] startLocation = new int[2];
                    newTextView.getLocationInWindow(startLocation);
                    // As above, the channel is read before the user adapter changes.
                    final ChannelItem channel = ((OtherGridAdapter) pParent.getAdapter())
                            .getItem(position);// 获取点击的频道内容
                    userChannelAdapter.setVisible(false);
                    // 添加到最后一个
                    userChannelAdapter.addItem(channel);
                    // The end point is read after 50 ms, from the last visible child of the
                    // selected grid. On any exception the move completes without the flying
                    // snapshot.
                    isMove = true;
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                int[] endLocation = new int[2];
                                // 获取终点的坐标
                                selectedGrid.getChildAt(selectedGrid.getLastVisiblePosition()).getLocationInWindow(endLocation);
                                animateItemMove(moveImageView, startLocation, endLocation, channel, otherGrid);
                                // otherChannelAdapter removes the recorded position when the
                                // snapshot lands, in animateItemMove's end callback.
                                otherChannelAdapter.setRemove(position);
                            } catch (Exception localException) {
                                // Fallback finishes the move without animation and clears isMove.
                                userChannelAdapter.setVisible(true);
                                userChannelAdapter.notifyDataSetChanged();
                                otherChannelAdapter.setRemove(position);
                                otherChannelAdapter.remove();
                                isMove = false;
                            }
                        }
                    }, 50L);
                }
                break;
            default:
                break;
        }


    }

    /**
     * Returns a new ImageView showing a bitmap copy of view, used as the flying snapshot.
     */
    private ImageView snapshotView(View view) {
        //关闭canvas的缓存
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        //根据点击的view创建一个mBitmap
        Bitmap mBitmap = Bitmap.createBitmap(view.getDrawingCache());
        //恢复到之前的状态
        view.setDrawingCacheEnabled(false);
        //创建新的ImageView，把mBitmap set 进去
        ImageView imageView = new ImageView(getActivity());
        // The copy made by createBitmap keeps the picture after the drawing cache is disabled.
        imageView.setImageBitmap(mBitmap);
        return imageView;
    }

    /**
     * Adds a full-size LinearLayout to the window's decor view so the snapshot can travel over
     * both grids; animateItemMove's end callback removes it again.
     */
    private ViewGroup createOverlayLayout() {
        //获取根view set到新的LinearLayout
        ViewGroup decorView = (ViewGroup) getActivity().getWindow().getDecorView();
        LinearLayout overlayLayout = new LinearLayout(getActivity());
        overlayLayout.setLayoutParams(new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        decorView.addView(overlayLayout);
        return overlayLayout;
    }

    /**
     * Returns the same view it was given, now a child of overlayLayout placed by its left and top
     * margins.
     */
    private View placeViewAt(ViewGroup overlayLayout, View viewToMove, int[] location) {
        //获取开始view的位置
        int x = location[0];
        int y = location[1];
        overlayLayout.addView(viewToMove);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置ImageView的margin，左/上 对应点击的view的左/上 坐标
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        viewToMove.setLayoutParams(layoutParams);
        return viewToMove;
    }

    private void animateItemMove(final View view, int[] startLocation, final int[] endLocation, final ChannelItem channel, final GridView gridView) {
        int[] initLocation = new int[2];
        //获取传递过来的view所在window的起始坐标
        view.getLocationInWindow(initLocation);
        final ViewGroup overlayLayout = createOverlayLayout();
        //把ImageView add到覆盖层中
        final View viewToMove = placeViewAt(overlayLayout, view, initLocation);
        //设置平移动画，后面为范围
        TranslateAnimation anim = new TranslateAnimation(startLocation[0], endLocation[0], startLocation[1], endLocation[1]);
        anim.setDuration((long) 300);
        AnimationSet animationSet = new AnimationSet(true); // 动画集。true表示共用AnimationSet的interpolator
        animationSet.setFillAfter(false);
        animationSet.addAnimation(anim);
        //开始
        viewToMove.startAnimation(animationSet);
        // Set after startAnimation; this still catches every callback because the animation starts
        // on the next drawn frame.
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isMove = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removes the snapshot and then the overlay from the decor view, so each move
                // leaves no extra layer behind.
                overlayLayout.removeView(viewToMove);
                ViewGroup overlayParent = (ViewGroup) overlayLayout.getParent();
                if (overlayParent != null) overlayParent.removeView(overlayLayout);
                // gridView is the source grid: a DragGrid means the channel left the user grid, so
                // the other grid is shown again and the user adapter drops the recorded cell.
                if (gridView instanceof DragGrid) {
                    otherChannelAdapter.setVisible(true);
                    otherChannelAdapter.notifyDataSetChanged();
                    userChannelAdapter.remove();
                } else {
                    userChannelAdapter.setVisible(true);
                    userChannelAdapter.notifyDataSetChanged();
                    otherChannelAdapter.remove();
                }
                // Cleared last, after both adapters are updated, so a new tap cannot change them
                // mid-update.
                isMove = false;
            }
        });
    }

    private void saveChannels(List<ChannelItem> channnelLst) {
        Log.e("news", "上报" + channnelLst.size());
        // Builds the tag ids as a JSON-like array: ids 3, 8 and 12 give "[3,8,12]", an empty list
        // gives "[]".
        String content = "[";
        for (int i = 0; i < channnelLst.size(); i++) {
            if (i == channnelLst.size() - 1) {
                content += channnelLst.get(i).getTagId().toString();
            } else {
                content += channnelLst.get(i).getTagId().toString() + ",";
            }
        }
        content += "]";
        Log.e("news", content);
        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put("_tk", "xxx");
        treeMap.put("uid", PreferenceUtil.getString(getActivity(), PreferenceKeys.USER_ID, "0"));
        treeMap.put("_vs", AppUtils.getVersionName(getActivity()));
        treeMap.put("_os", "android");
        treeMap.put("appName", "SampleApp");
        treeMap.put("parent_id", "");
        treeMap.put("relate_type", "1");
        treeMap.put("tag_ids", content);
        // The reply is only logged; a failure is ignored and the local store below is rewritten
        // either way.
        HttpClient.doHttpReqeust(HttpClient.POST_METHOD, "http://api.example/home/tag/sub_cate_tags", treeMap, new HttpCallback() {
            @Override
            public void success(Object result) {
                Log.e("news", (String) result);
            }

            @Override
            public void failed(int code, Object result) {

            }
        });

        //先删除所有频道，再把两个List的数据保存到数据库
        ChannelManager.getManage(VRApplication.getApp().getSQLHelper())
                .deleteAllChannel();
        // The store is rewritten right after the request is issued, without depending on its
        // result.
        ChannelManager.getManage(VRApplication.getApp().getSQLHelper())
                .saveUserChannel(channnelLst);
        // The other list comes from otherChannelAdapter; callers only get here after a successful
        // load, which creates it together with userChannelAdapter and pagerAdapter.
        ChannelManager.getManage(VRApplication.getApp().getSQLHelper())
                .saveOtherChannel(otherChannelAdapter.getChannnelLst());
    }


}
