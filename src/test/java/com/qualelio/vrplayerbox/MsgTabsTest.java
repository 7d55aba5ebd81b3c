/*
 * Tests MsgFragment hosted alone in a FragmentActivity, with its data served by the stub server.
 * The first test follows where the category tabs come from: the server, then the shared-preference
 * copy when offline, then the retry text when neither exists. The second test drives one tab's
 * feed list: the first page, the next page appended after a scroll reaches the bottom,
 * pull-to-refresh back to page 1, and the video tab's rows. Answers arrive on other threads, so
 * every check that needs one polls with waitUntil.
 */
package com.qualelio.vrplayerbox;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.qualelio.vrplayerbox.modules.hot.NoScrollViewPager;
import com.qualelio.vrplayerbox.utils.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;

import static com.qualelio.vrplayerbox.FragmentTestSupport.addAndRemove;
import static com.qualelio.vrplayerbox.FragmentTestSupport.host;
import static com.qualelio.vrplayerbox.FragmentTestSupport.idle;
import static com.qualelio.vrplayerbox.FragmentTestSupport.texts;
import static com.qualelio.vrplayerbox.FragmentTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A 3000dp-tall screen lets all nine rows of the first feed page be laid out as children at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class MsgTabsTest {

    /** Categories come from the server and are cached; offline the cached copy is used, or the retry text shows. */
    @Test
    public void tabsFromServerOrOfflineCache() throws Exception {
        addAndRemove(new MsgFragment()); // one closed before its categories arrive drops the answer
        FragmentActivity activity = host(new MsgFragment());
        TabLayout tabs = activity.findViewById(R.id.msg_tab_bar);
        // Five categories come from the server.
        waitUntil(() -> tabs.getTabCount() == 5);
        assertEquals("推荐", tabs.getTabAt(0).getText());
        assertEquals("体育", tabs.getTabAt(4).getText());
        assertEquals(View.GONE, retry(activity).getVisibility());
        Context app = RuntimeEnvironment.getApplication();
        // The answer is cached under the MsgCategory preference as text that includes the category
        // names.
        assertTrue(SharePreferenceUtil.getString(app, "MsgCategory", "").contains("财经"));

        // With no active network the fragment reads the cached categories, so the tabs exist at
        // once without waiting.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        FragmentActivity offline = host(new MsgFragment());
        TabLayout cached = offline.findViewById(R.id.msg_tab_bar);
        assertEquals(5, cached.getTabCount());
        assertEquals("视频", cached.getTabAt(1).getText());
        assertEquals(View.GONE, retry(offline).getVisibility());

        // An empty cache while still offline gives no tabs and shows the retry text in the loading
        // view.
        SharePreferenceUtil.putString(app, "MsgCategory", "");
        FragmentActivity empty = host(new MsgFragment());
        assertEquals(0, ((TabLayout) empty.findViewById(R.id.msg_tab_bar)).getTabCount());
        assertEquals("网络出错了\n点击重新加载", ((TextView) empty.findViewById(R.id.loading)).getText().toString());
    }

    /** MsgFragment's own loading / retry layout (beside the pager). */
    private static View retry(FragmentActivity activity) {
        // The second child of the pager's parent, so this depends on the layout keeping that child
        // order.
        return ((ViewGroup) activity.findViewById(R.id.msg_viewpager).getParent()).getChildAt(1);
    }

    /** A tab's feed: articles with one ad per page, the next page at the bottom, pull to refresh back to page 1. */
    @Test
    public void feedPagesAndPullToRefresh() throws Exception {
        FragmentActivity activity = host(new MsgFragment());
        NoScrollViewPager pager = activity.findViewById(R.id.msg_viewpager);
        waitUntil(() -> pager.getAdapter() != null && pager.findViewById(R.id.msg_list) != null);
        // The first child fragment of the hosted MsgFragment is the first tab's feed page.
        View page = ((MsgFragment) activity.getSupportFragmentManager().getFragments().get(0))
                .getChildFragmentManager().getFragments().get(0).getView();
        ListView list = page.findViewById(R.id.msg_list);
        // Nine items is page 1; when the child count equals the item count, every row is laid out.
        waitUntil(() -> list.getCount() == 9 && list.getChildCount() == 9);
        String rows = texts(list);
        assertTrue(rows, rows.startsWith("城市绿道全线贯通，市民周末骑行新去处\n科技日报\n查看文章\n"));
        assertTrue(rows, rows.contains("广告\n推广内容\n查看详情\n"));
        // The bottom loading bar stays hidden while nothing more is loading.
        assertEquals(View.GONE, page.findViewById(R.id.ll_down).getVisibility());

        // scrolled to the bottom: page 2 (3 articles + 1 ad) is appended
        Method report = AbsListView.class.getDeclaredMethod("reportScrollStateChange", int.class);
        report.setAccessible(true);
        // reportScrollStateChange is private. Calling it with touch-scroll and then idle makes the
        // list's scroll listener see a scroll end at the bottom without a real fling.
        report.invoke(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        report.invoke(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // 13 is the 9 rows of page 1 plus 3 articles and 1 ad from page 2.
        waitUntil(() -> list.getCount() == 13);
        // Selecting the last row scrolls it into view, so its text gets laid out.
        list.setSelection(12);
        waitUntil(() -> texts(list).contains("社区图书馆延长开放时间"));

        // pull down at the top: back to page 1
        list.setSelection(0);
        idle();
        PullRefreshLayout refresh = page.findViewById(R.id.refresh);
        long t = SystemClock.uptimeMillis();
        // A press at y=10 dragged down to 400 (390 px) and released, with events 50 ms apart.
        float[] ys = {10, 200, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
        // Refreshing returns to page 1's nine rows, and the list sits back at the top.
        waitUntil(() -> list.getCount() == 9 && list.getTop() == 0);

        // the video tab: its rows name their label
        ((TabLayout) activity.findViewById(R.id.msg_tab_bar)).getTabAt(1).select();
        // The wait ends only after the pager has turned to tab 1 and the video rows have loaded.
        waitUntil(() -> pager.getCurrentItem() == 1 && texts(pager).contains("标签：风景"));
        assertTrue(texts(pager).contains("航拍：云海中的古镇清晨\n视频频道    标签：风景\n查看视频\n"));
    }
}
