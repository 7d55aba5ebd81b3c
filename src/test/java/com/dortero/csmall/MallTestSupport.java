package com.dortero.csmall;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortero.csmall.mall_api.CsMallOpenApi;
import com.dortero.csmall.mall_api.model.CsMallAddressManageInfo;
import com.dortero.csmall.mall_api.model.CsMallConfirmOrderInfo;
import com.dortero.csmall.mall_api.model.CsMallCreateOrderInfo;
import com.dortero.csmall.mall_api.model.CsMallTokenInfo;
import com.dortero.csmall.netrequest.BaseMallModel;
import com.dortero.csmall.netrequest.NrNetMallSubscriber;
import com.dortero.csmall.util.CsMallContant;
import com.dortero.csmall.util.CsMallUserInfoHandler;

import org.robolectric.Robolectric;

import java.util.Locale;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import com.qualelio.vrplayerbox.CoreTestSupport;
import com.qualelio.vrplayerbox.FragmentTestSupport;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Joins the mall to the stand-in server the way the host's MainActivity.initCsMall does. */
final class MallTestSupport {
    private MallTestSupport() {
    }

    /** The host's log-out, then its initCsMall for openId (null: nobody logged in). */
    static void openMall(String openId) {
        StubServer.start();
        CsMallUserInfoHandler.getInstance().setCsMallUserInfo(null);
        CsMallUserInfoHandler.getInstance().setShoppingCartCount(-1);
        CsMallUserInfoHandler.getInstance().cleanToken();
        TreeMap<String, String> params = new TreeMap<>();
        params.put("ver", "2.0");
        params.put("appver", "1");
        params.put("platform", "2");
        params.put("app_package", "com.qualelio.vrplayerbox");
        params.put("clientid", "test-device");
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("channel", "unknown");
        params.put("app_key", "YOUR_CS_MALL_APP_KEY");
        CsMallOpenApi.getInstance().init(4, openId, params);
        CsMallContant.MajorModuleApplicationId = "com.qualelio.vrplayerbox";
    }

    /** Runs the main looper until the condition holds (the requests answer on other threads). */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        CoreTestSupport.waitUntil(condition);
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().visible().get();
    }

    /** Starts the activity the given one started last. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + cls.getSimpleName() + " to be started, got " + intent);
        }
        return start(cls, intent);
    }

    /** Every visible text on the screen, one per line. */
    static String texts(View view) {
        return FragmentTestSupport.texts(view);
    }

    /** openMall, then the token exchange the home screen makes for that user. */
    static void login(String openId) throws Exception {
        openMall(openId);
        MallTestSupport.<CsMallTokenInfo>call(s -> CsMallOpenApi.getInstance().getToken(openId, s));
    }

    /** Runs one mall request to its answer; an error answer fails the test. */
    @SuppressWarnings("unchecked")
    static <T extends BaseMallModel> T call(Consumer<NrNetMallSubscriber<T>> request) throws Exception {
        final Object[] out = new Object[1];
        request.accept(new NrNetMallSubscriber<T>() {
            @Override
            public void onSuccess(T model) {
                out[0] = model;
            }

            @Override
            public void onFailed(int code, String message) {
                out[0] = "" + message;
            }
        });
        waitUntil(() -> out[0] != null);
        if (out[0] instanceof String) fail("request failed: " + out[0]);
        return (T) out[0];
    }

    /** Adds an address as the add-address screen sends it (the first one becomes the default). */
    static void addAddress(String consignee, String mobile, String street) throws Exception {
        MallTestSupport.<CsMallAddressManageInfo>call(s -> CsMallOpenApi.getInstance().updateMallAddress(1, consignee, mobile, "广东省", "深圳市", "", street, 0, null, s));
    }

    /** confirm_mall_order for buying skuId × num now, as the buy dialog sends it. */
    static CsMallConfirmOrderInfo confirm(String skuId, int num) throws Exception {
        return call(s -> CsMallOpenApi.getInstance().getMallConfirmOrder(skuId, num, 1, s));
    }

    /** Confirms and creates an order to the default address, as the confirm screen does; returns its number. */
    static String placeOrder(String skuId, int num) throws Exception {
        CsMallConfirmOrderInfo info = confirm(skuId, num);
        int fen = (int) Math.round(info.getResult().getTotal_price() * 100);
        String addressId = info.getResult().getAddress_info().getAddress_id();
        CsMallCreateOrderInfo order = call(s -> CsMallOpenApi.getInstance().createMallOrder(1, fen, skuId, num, addressId, s));
        return order.getResult().getOrder_no();
    }

    /** The first visible view under root whose text is exactly text, or null. */
    static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The row at position of a list on screen, scrolled into view and laid out. */
    static View row(android.support.v7.widget.RecyclerView list, int position) {
        list.scrollToPosition(position);
        relayout(list);
        android.support.v7.widget.RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) fail("no row " + position);
        return holder.itemView;
    }

    /** The page view a pager shows once turned to position. */
    static View page(android.support.v4.view.ViewPager pager, int position) {
        pager.setCurrentItem(position, false);
        relayout(pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        fail("no page " + position);
        return null;
    }

    /** Lays a view out again at its current size (no frame runs while the looper is paused). */
    static void relayout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }
}
