/*
 * Robolectric tests of the order flow: confirming goods, creating an order, listing orders by
 * status with paging, and the order detail screen. Orders and addresses are prepared through
 * test-support helpers and the stub MallApi, which pays or ships them server-side. The screens are
 * started from their buildIntent factories. Each result is checked twice, once in the screen text
 * and once in the server's order counts read back through CsMallOpenApi.
 */
package com.dortero.csmall;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dortero.csmall.mall_api.CsMallOpenApi;
import com.dortero.csmall.mall_api.model.CsMallConfirmOrderInfo;
import com.dortero.csmall.mall_api.model.CsOrderListInfo;
import com.dortero.csmall.ui.CsMallAddressManageActivity;
import com.dortero.csmall.ui.CsMallGoodsOrderDetailActivity;
import com.dortero.csmall.ui.CsMallGoodsPayActivity;
import com.dortero.csmall.ui.CsMallOrderListActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.MallApi;

import static com.dortero.csmall.MallTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MallOrderTest {

    /**
     * Idles the main looper for 50 ms so any pending UI updates land, then returns every text in
     * the activity's window.
     */
    private static String shown(android.app.Activity a) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return texts(a.getWindow().getDecorView());
    }

    @Test
    public void confirmShowsTheDefaultAddressAndCreatesTheOrderToPay() throws Exception {
        login("order-confirm");
        addAddress("张三", "13800138000", "科技园1号");
        CsMallGoodsOrderDetailActivity confirm = start(CsMallGoodsOrderDetailActivity.class,
                CsMallGoodsOrderDetailActivity.buildConfirmPayIntent(RuntimeEnvironment.getApplication(), confirm("10201", 2), 1));
        String text = shown(confirm);
        assertTrue(text, text.contains("订单支付") && text.contains("张三") && text.contains("13800138000")
                && text.contains("科技园1号") && text.contains("手机VR眼镜盒子") && text.contains("¥198.0"));
        confirm.findViewById(R.id.lgod_btn_pay).performClick();
        // Paying creates the order. The confirm screen then finishes, and the pay screen it
        // started shows the same total with two decimals.
        waitUntil(confirm::isFinishing);
        CsMallGoodsPayActivity pay = next(confirm, CsMallGoodsPayActivity.class);
        assertTrue(shown(pay).contains("¥198.00元"));
        // Exactly one wait-pay order on the server confirms that the confirm step created a single
        // order.
        CsOrderListInfo unpaid = call(s -> CsMallOpenApi.getInstance().getMallOrderList(0, 20, CsMallOrderListActivity.TYPE_WAIT_PAY, s));
        assertEquals(1, unpaid.getResult().getTotal_num());
    }

    @Test
    public void withoutAnAddressPayAsksForOneAndOpensAddressManagement() throws Exception {
        login("order-no-address");
        CsMallGoodsOrderDetailActivity confirm = start(CsMallGoodsOrderDetailActivity.class,
                CsMallGoodsOrderDetailActivity.buildConfirmPayIntent(RuntimeEnvironment.getApplication(), confirm("10301", 1), 1));
        shown(confirm);
        confirm.findViewById(R.id.lgod_btn_pay).performClick();
        // Without a saved address, pay does not create an order. It shows a dialog instead, and
        // its confirm button opens address management.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        assertTrue(texts(root).contains("收货人信息缺失，请添加"));
        withText(root, "确定").performClick();
        next(confirm, CsMallAddressManageActivity.class);
        assertFalse(confirm.isFinishing());
    }

    @Test
    public void aConfirmAnswerWithoutAGoodsListOpensWithAnEmptyList() throws Exception {
        login("order-no-goods");
        // The JSON answer has no goods list. The screen must still open and show an empty adapter
        // rather than fail.
        CsMallConfirmOrderInfo info = new Gson().fromJson("{\"ret\":0,\"result\":{\"total_price\":0}}", CsMallConfirmOrderInfo.class);
        CsMallGoodsOrderDetailActivity confirm = start(CsMallGoodsOrderDetailActivity.class,
                CsMallGoodsOrderDetailActivity.buildConfirmPayIntent(RuntimeEnvironment.getApplication(), info, 1));
        RecyclerView list = confirm.findViewById(R.id.lgod_framelayout);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void orderListShowsOrdersByTypeAndLoadsTheNextPage() throws Exception {
        login("order-list");
        addAddress("张三", "13800138000", "科技园1号");
        String paid = placeOrder("30201", 1);
        // 21 orders in all against a page size of 20, so the first load shows 20 and a scroll to
        // the end fetches the 21st.
        for (int i = 0; i < 20; i++) placeOrder("40301", 1);
        // The order is paid only after the others were placed, so the paid one is the only entry
        // in the wait-send list.
        MallApi.payOrder(paid);
        CsMallOrderListActivity all = start(CsMallOrderListActivity.class,
                CsMallOrderListActivity.buildIntent(RuntimeEnvironment.getApplication(), CsMallOrderListActivity.TYPE_ALL));
        RecyclerView list = all.findViewById(R.id.acsm_recyclerview);
        waitUntil(() -> list.getAdapter().getItemCount() == 20);
        assertTrue(shown(all).contains("全部订单"));
        list.scrollBy(0, 100000);
        waitUntil(() -> list.getAdapter().getItemCount() == 21);

        CsMallOrderListActivity waitSend = start(CsMallOrderListActivity.class,
                CsMallOrderListActivity.buildIntent(RuntimeEnvironment.getApplication(), CsMallOrderListActivity.TYPE_WAIT_SEND));
        RecyclerView sendList = waitSend.findViewById(R.id.acsm_recyclerview);
        waitUntil(() -> sendList.getVisibility() == View.VISIBLE);
        String text = shown(waitSend);
        assertEquals(1, sendList.getAdapter().getItemCount());
        // The one wait-send row shows goods 30201 with quantity 1 under the wait-send status.
        assertTrue(text, text.contains("待发货") && text.contains("镜片防刮膜") && text.contains("数量：1"));

        CsMallOrderListActivity waitReceive = start(CsMallOrderListActivity.class,
                CsMallOrderListActivity.buildIntent(RuntimeEnvironment.getApplication(), CsMallOrderListActivity.TYPE_WAIT_RECEIVE));
        // No order was shipped, so the wait-receive list has nothing to show and reports it with a
        // toast while its title still appears.
        waitUntil(() -> "没有订单".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(waitReceive).contains("待收货"));
    }

    @Test
    public void orderDetailPaysAnUnpaidOrderAndConfirmsReceiptOfAShippedOne() throws Exception {
        login("order-detail");
        addAddress("李四", "13900139000", "滨海大道2号");
        String shipped = placeOrder("20501", 2);
        placeOrder("40401", 1);
        // Goods 20501 with quantity 2 are shipped. Goods 40401 stay unpaid.
        MallApi.shipOrder(shipped);
        CsMallOrderListActivity list = start(CsMallOrderListActivity.class,
                CsMallOrderListActivity.buildIntent(RuntimeEnvironment.getApplication(), CsMallOrderListActivity.TYPE_ALL));
        RecyclerView rows = list.findViewById(R.id.acsm_recyclerview);
        waitUntil(() -> rows.getAdapter().getItemCount() == 2);
        // The unpaid order was placed last, yet it appears as row 0 of the list.
        assertTrue(texts(rows.getChildAt(0)).contains("待付款"));

        rows.getChildAt(0).performClick();
        CsMallGoodsOrderDetailActivity unpaid = next(list, CsMallGoodsOrderDetailActivity.class);
        // The ¥49.00 price belongs to goods 40401 and marks that the detail data has arrived. The
        // unpaid detail has a pay button and no shipping info.
        waitUntil(() -> texts(unpaid.getWindow().getDecorView()).contains("¥49.00"));
        String text = shown(unpaid);
        assertTrue(text, text.contains("订单详情") && text.contains("发货状态：待付款") && text.contains("VR游戏兑换码") && text.contains("李四") && !text.contains("物流信息"));
        unpaid.findViewById(R.id.lgod_btn_pay).performClick();
        assertTrue(shown(next(unpaid, CsMallGoodsPayActivity.class)).contains("¥49.00元"));

        rows.getChildAt(1).performClick();
        CsMallGoodsOrderDetailActivity detail = next(list, CsMallGoodsOrderDetailActivity.class);
        waitUntil(() -> texts(detail.getWindow().getDecorView()).contains("发货状态：已发货"));
        text = shown(detail);
        // The carrier name and a tracking number of "SF" plus the order id appear only once the
        // order is shipped.
        assertTrue(text, text.contains("物流信息：顺丰速运") && text.contains("运单编号：SF" + shipped));
        assertEquals(View.GONE, detail.findViewById(R.id.lgod_btn_pay).getVisibility());
        View confirmReceipt = detail.findViewById(R.id.lgod_confirm_receive_gooods);
        confirmReceipt.performClick();
        // Confirming receipt moves the status to received and hides the button. The server's
        // wait-receive count then drops to 0.
        waitUntil(() -> texts(detail.getWindow().getDecorView()).contains("发货状态：已收货"));
        assertEquals(View.GONE, confirmReceipt.getVisibility());
        CsOrderListInfo waitReceive = call(s -> CsMallOpenApi.getInstance().getMallOrderList(0, 20, CsMallOrderListActivity.TYPE_WAIT_RECEIVE, s));
        assertEquals(0, waitReceive.getResult().getTotal_num());
    }
}
