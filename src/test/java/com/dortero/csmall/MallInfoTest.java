/*
 * Robolectric tests of the "my mall" info screen, the H5 web page screen and the host-side logout.
 * The order state is set up through the stub MallApi and test-support helpers, and the screens are
 * opened by clicks. Two private helpers reduce a badge to its text and a row click to the class
 * name and "type" extra of the activity it starts, so each expected target fits in one string.
 */
package com.dortero.csmall;

import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dortero.csmall.mall_api.CsMallOpenApi;
import com.dortero.csmall.mall_api.util.CsMallConstant;
import com.dortero.csmall.ui.CsMallH5Activity;
import com.dortero.csmall.ui.CsMyMallInfoActivity;
import com.dortero.csmall.ui.CsStagingMallActivity;
import com.dortero.csmall.util.CsMallUserInfoHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.MallApi;

import static com.dortero.csmall.MallTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MallInfoTest {

    /**
     * Returns "" for a hidden badge, so a count of zero and a hidden badge compare the same way.
     */
    private static String badge(CsMyMallInfoActivity info, int id) {
        View v = info.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
    }

    /** Clicks the row and returns the screen class it starts with its "type" extra. */
    private static String opens(CsMyMallInfoActivity info, int id) {
        info.findViewById(id).performClick();
        Intent intent = shadowOf(info).getNextStartedActivity();
        // The regex strips everything up to the last dot. getIntExtra gives -1 when there is no
        // type, so an order-list row with type 1 yields "CsMallOrderListActivity1".
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "") + intent.getIntExtra("type", -1);
    }

    @Test
    public void myMallInfoShowsTheOrderCountsAndItsRowsOpenTheirScreens() throws Exception {
        openMall("info-user");
        CsStagingMallActivity home = start(CsStagingMallActivity.class, new Intent());
        // The address and orders below are created under the session the home screen establishes,
        // so the test waits until that session exists.
        waitUntil(() -> !TextUtils.isEmpty(CsMallConstant.sessionUserId));
        addAddress("周九", "13500135000", "解放路9号");
        // Twelve unpaid orders check that the wait-pay badge shows the full count "12". The single
        // paid order and the single shipped order fill the other two badges with "1".
        for (int i = 0; i < 12; i++) placeOrder("40301", 1);
        MallApi.payOrder(placeOrder("30201", 1));
        MallApi.shipOrder(placeOrder("30202", 1));
        home.findViewById(R.id.toolbar_right).performClick();
        // The info screen opens before its data arrives, so the test waits for the user's nickname
        // before reading the badges.
        CsMyMallInfoActivity info = next(home, CsMyMallInfoActivity.class);
        waitUntil(() -> texts(info.getWindow().getDecorView()).contains("用户info-user"));
        assertEquals("12", badge(info, R.id.ammi_tv_wait_pay_num));
        assertEquals("1", badge(info, R.id.ammi_tv_wait_send_good_num));
        assertEquals("1", badge(info, R.id.ammi_tv_wait_receive_good_num));
        // The type extras 0 to 3 follow the order of the rows: all orders, wait-pay, wait-send and
        // wait-receive. The address and customer-service rows pass no type.
        assertEquals("CsMallOrderListActivity0", opens(info, R.id.ammi_all_order));
        assertEquals("CsMallOrderListActivity1", opens(info, R.id.ammi_layout_wait_pay));
        assertEquals("CsMallOrderListActivity2", opens(info, R.id.ammi_layout_wait_send_good));
        assertEquals("CsMallOrderListActivity3", opens(info, R.id.ammi_layout_wait_receive_good));
        assertEquals("CsMallAddressManageActivity-1", opens(info, R.id.ammi_layout_address));
        assertEquals("CsMallH5Activity-1", opens(info, R.id.ammi_layout_customer_service));
    }

    @Test
    public void theH5PageLoadsItsUrlUnderItsTitle() throws Exception {
        openMall("h5-user");
        String url = "https://api.shop.example/static/callMan2/Index.html";
        CsMallH5Activity h5 = start(CsMallH5Activity.class, CsMallH5Activity.buildIntent(RuntimeEnvironment.getApplication(), "客服", url));
        // A short idle lets the activity's posted work reach the WebView before the loaded url is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        WebView web = h5.findViewById(R.id.cs_web_view);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // The title passed to buildIntent appears in the screen's text next to the page.
        assertTrue(texts(h5.getWindow().getDecorView()).contains("客服"));
    }

    @Test
    public void aDownloadNoAppCanOpenLeavesTheH5PageOpen() throws Exception {
        openMall("h5-download");
        CsMallH5Activity h5 = start(CsMallH5Activity.class, CsMallH5Activity.buildIntent(RuntimeEnvironment.getApplication(), "客服",
                "https://api.shop.example/static/callMan2/Index.html"));
        // With checkActivities on, Robolectric throws ActivityNotFoundException when no activity
        // resolves a started intent. This stands for the case where no installed app can open the
        // download.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebView web = h5.findViewById(R.id.cs_web_view);
        shadowOf(web).getDownloadListener().onDownloadStart("https://api.shop.example/static/manual.pdf", "", "", "application/pdf", 1024);
        // The screen stays open after the failed hand-off instead of finishing.
        assertFalse(h5.isFinishing());
    }

    @Test
    public void theHostLogoutEndsTheMallSessionSoTheNextOpenAsksForLogin() throws Exception {
        openMall("logout-user");
        CsStagingMallActivity home = start(CsStagingMallActivity.class, new Intent());
        // The test waits until the handler reports an empty cart for the new user before tapping
        // the toolbar.
        waitUntil(() -> CsMallUserInfoHandler.getInstance().getShoppingCartCount() == 0);
        home.findViewById(R.id.toolbar_right).performClick();
        assertEquals(CsMyMallInfoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // what the host's SettingActivity does on logout
        CsMallUserInfoHandler.getInstance().setCsMallUserInfo(null);
        CsMallUserInfoHandler.getInstance().cleanToken();
        CsMallOpenApi.getInstance().setOpenId(null);

        // The second start comes after the handler and the open id have been cleared. The goods
        // still load, but no session is created.
        CsStagingMallActivity again = start(CsStagingMallActivity.class, new Intent());
        waitUntil(() -> texts(again.getWindow().getDecorView()).contains("VR一体机 Pro"));
        assertTrue(TextUtils.isEmpty(CsMallConstant.sessionUserId));
        again.findViewById(R.id.toolbar_right).performClick();
        assertEquals("com.qualelio.vrplayerbox.modules.main.LoginActivity", shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        again.findViewById(R.id.acsm_img_shopping_cart).performClick();
        // Both the toolbar entry and the cart icon must redirect to the host login once the
        // session is gone.
        assertEquals("com.qualelio.vrplayerbox.modules.main.LoginActivity", shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
