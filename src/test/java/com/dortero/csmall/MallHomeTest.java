/*
 * Robolectric tests of the mall home screen. Most tests open the mall as a given user, start
 * CsStagingMallActivity and poll its views with waitUntil until the background loads land. They
 * drive the goods grid, banners, category tabs and cart icon with clicks, scrolls and a synthetic
 * pull gesture. They then check the screen text, the extras of the next started activity, and the
 * session kept in CsMallConstant and CsMallUserInfoHandler. The last test calls the Retrofit
 * service directly to show that the request signature covers both the form and the session token.
 */
package com.dortero.csmall;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dortero.csmall.mall_api.CsMallOpenApi;
import com.dortero.csmall.mall_api.model.CsMallAddCartInfo;
import com.dortero.csmall.mall_api.model.CsMallGoodsDetailInfo;
import com.dortero.csmall.mall_api.retrofit_service.CsMallService;
import com.dortero.csmall.mall_api.util.CsMallConstant;
import com.dortero.csmall.mall_api.util.CsMallParamsUtils;
import com.dortero.csmall.netrequest.NrRetrofitFactory;
import com.dortero.csmall.ui.CsMallGoodsDetailActivity;
import com.dortero.csmall.ui.CsMallH5Activity;
import com.dortero.csmall.ui.CsStagingMallActivity;
import com.dortero.csmall.util.CsMallUserInfoHandler;
import com.dortero.csmall.widget.adapter.CsMallListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.TreeMap;

import static com.dortero.csmall.MallTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MallHomeTest {

    @Test
    public void openingTheMallExchangesTheOpenIdAndShowsTheCartCount() throws Exception {
        login("home-user");
        // Two separate add-cart calls are made before the mall opens, one for each of two goods,
        // so the badge has a known count to show.
        MallTestSupport.<CsMallAddCartInfo>call(s -> CsMallOpenApi.getInstance().getMallAddCart("10201", 1, s));
        MallTestSupport.<CsMallAddCartInfo>call(s -> CsMallOpenApi.getInstance().getMallAddCart("30201", 2, s));
        openMall("home-user");

        CsStagingMallActivity home = start(CsStagingMallActivity.class, new Intent());
        View badge = home.findViewById(R.id.acsm_tv_staging_mall_shopping_cart_number);
        waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        // The calls used quantities 1 and 2, yet the badge reads "2", not "3", so it counts cart
        // entries rather than units.
        assertEquals("2", ((TextView) badge).getText().toString());
        // the token the server gave for this open id is the session: its profile is this user's
        assertFalse(TextUtils.isEmpty(CsMallConstant.sessionUserId));
        // The nickname is built from the open id, which proves that the profile loaded belongs to
        // this login.
        assertEquals("用户home-user", CsMallUserInfoHandler.getInstance().getCsMallInfo().getResult().getNickname());
    }

    @Test
    public void withoutAnOpenIdTheGoodsLoadButNoSessionAndTheCartAsksForLogin() throws Exception {
        openMall(null);
        CsStagingMallActivity home = start(CsStagingMallActivity.class, new Intent());
        RecyclerView grid = home.findViewById(R.id.acsm_recyclerview);
        // 21 rows are one header row plus the 20 goods of page 0. The tab text is also awaited so
        // that the category list has loaded too.
        waitUntil(() -> grid.getAdapter().getItemCount() == 21 && texts(grid).contains("影视会员"));

        assertTrue(TextUtils.isEmpty(CsMallConstant.sessionUserId));
        assertNull(CsMallUserInfoHandler.getInstance().getCsMallInfo());
        assertEquals(View.GONE, home.findViewById(R.id.acsm_tv_staging_mall_shopping_cart_number).getVisibility());
        home.findViewById(R.id.acsm_img_shopping_cart).performClick();
        Intent login = shadowOf(home).getNextStartedActivity();
        // With no session, the cart icon hands off to the host app's login screen, which is found
        // by its class name.
        assertEquals("com.qualelio.vrplayerbox.modules.main.LoginActivity", login.getComponent().getClassName());
    }

    @Test
    public void homeShowsBannersTabsAndPagesOfGoods() throws Exception {
        openMall("browse-user");
        CsStagingMallActivity home = start(CsStagingMallActivity.class, new Intent());
        RecyclerView grid = home.findViewById(R.id.acsm_recyclerview);
        waitUntil(() -> grid.getAdapter().getItemCount() == 21);
        ((CsMallListAdapter) grid.getAdapter()).stopBannerTimerTask();
        String top = texts(grid);
        // The header row's text gives the tab names in order, followed by the first goods cells,
        // each name followed by its price.
        assertTrue(top, top.contains("全部\nVR眼镜\n耳机音响\n手柄配件\n影视会员\nVR一体机 Pro\n￥2699.00\n手机VR眼镜盒子\n￥99.00"));

        // load-more: scrolling to the end asks for page 1, the last 2 of 22 goods
        waitUntil(() -> {
            // The scroll repeats inside the wait because a single scroll may not reach the
            // load-more trigger.
            grid.scrollBy(0, 5000);
            // 21 rows plus the 2 goods of page 1 gives 23.
            return grid.getAdapter().getItemCount() == 23;
        });
        assertEquals("VR游戏兑换码\n￥49.00\n", texts(row(grid, 22)));
        assertEquals("全景纪录片\n￥9.90\n", texts(row(grid, 21)));
        // pull-to-refresh at the top: page 0 again
        row(grid, 0);
        pullDown(home.findViewById(R.id.acsm_refresh_layout));
        waitUntil(() -> grid.getAdapter().getItemCount() == 21);
        // A refresh replaces the list instead of appending, so the count drops back from 23 to 21
        // and row 20 is again the last goods of page 0.
        assertEquals("3D影片合集\n￥29.90\n", texts(row(grid, 20)));

        // banners: with a goods id → goods detail; without → the H5 page
        ViewPager banners = row(grid, 0).findViewById(R.id.lch_viewpager);
        assertEquals(3, banners.getAdapter().getCount());
        page(banners, 0).performClick();
        assertEquals("101", next(home, CsMallGoodsDetailActivity.class).getIntent().getStringExtra("goods_id"));
        page(banners, 2).performClick();
        assertEquals("http://shop.mall.example/h5/vr_week.html", next(home, CsMallH5Activity.class).getIntent().getStringExtra("url"));

        // a category tab loads that category's goods; a goods cell opens its detail
        withText(row(grid, 0), "耳机音响").performClick();
        // 6 rows are the header plus the 5 goods of the chosen category.
        waitUntil(() -> grid.getAdapter().getItemCount() == 6);
        assertEquals("头戴式耳机\n￥299.00\n", texts(row(grid, 1)));
        assertEquals("有线耳机\n￥49.00\n", texts(row(grid, 5)));
        row(grid, 3).performClick();
        assertEquals("203", next(home, CsMallGoodsDetailActivity.class).getIntent().getStringExtra("goods_id"));
    }

    /**
     * Simulates a downward drag on the refresh layout, starting a quarter of the way down its
     * height.
     */
    static void pullDown(View layout) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the load-more footer closes
        int x = layout.getWidth() / 2, y = layout.getHeight() / 4;
        int[][] moves = {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 50}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}};
        for (int[] m : moves) {
            // The offset serves as both the event time in ms and the vertical distance: events at
            // 0, 50, 600 and 600 ms, ending 600 px below the start.
            MotionEvent e = MotionEvent.obtain(0, m[1], m[0], x, y + m[1], 0);
            layout.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void theServerAcceptsTheAppsSignatureAndRejectsATamperedRequest() throws Exception {
        login("sign-user");
        CsMallService service = NrRetrofitFactory.getInstance().getmMallRetrofit().create(CsMallService.class);
        TreeMap<String, String> form = new TreeMap<>();
        form.put("goods_id", "101");
        // The signature is computed from the session user id and the sorted form. It is then added
        // to the form as "tk".
        String tk = CsMallParamsUtils.getRequestTk(CsMallConstant.sessionUserId, form);
        assertTrue(tk, tk.matches("[0-9a-f]{32}"));
        form.put("tk", tk);
        CsMallGoodsDetailInfo ok = service.getGoodsDetail(CsMallConstant.sessionUserId, form).toBlocking().first();
        assertEquals(0, ok.ret);
        assertEquals("VR一体机 Pro", ok.getResult().getGoods_name());

        form.put("goods_id", "102");
        // The form still carries the tk signed for goods 101, so changing the id breaks the match
        // and the server answers 403.
        assertEquals(403, service.getGoodsDetail(CsMallConstant.sessionUserId, form).toBlocking().first().errorcode);
        form.put("goods_id", "101");
        form.put("token", "another-token"); // the session token is part of what is signed
        assertEquals(403, service.getGoodsDetail(CsMallConstant.sessionUserId, form).toBlocking().first().errorcode);
    }
}
