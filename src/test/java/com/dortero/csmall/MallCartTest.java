/*
 * Drives the shopping-cart screen under Robolectric against the mall API: goods are put in the
 * cart directly through CsMallOpenApi, then the activity is opened and worked by clicks. The tests
 * cover selecting, quantity changes, deletion and checkout with the totals the server returns, two
 * deletes confirmed back to back, paging with pull-to-refresh, and the empty cart.
 */
package com.dortero.csmall;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dortero.csmall.mall_api.CsMallOpenApi;
import com.dortero.csmall.mall_api.model.CsMallAddCartInfo;
import com.dortero.csmall.mall_api.model.CsMallConfirmOrderInfo;
import com.dortero.csmall.ui.CsMallGoodsOrderDetailActivity;
import com.dortero.csmall.ui.CsMallShoppingCartActivity;
import com.dortero.csmall.util.CsMallUserInfoHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.dortero.csmall.MallTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MallCartTest {

    private static void add(String skuId, int num) throws Exception {
        // Adds through the API rather than the UI, so each test starts its cart from a known set
        // of SKUs.
        MallTestSupport.<CsMallAddCartInfo>call(s -> CsMallOpenApi.getInstance().getMallAddCart(skuId, num, s));
    }

    private static CsMallShoppingCartActivity openCart() {
        return start(CsMallShoppingCartActivity.class, CsMallShoppingCartActivity.buildIntent(RuntimeEnvironment.getApplication()));
    }

    private static boolean checked(RecyclerView list, int position) {
        return ((CheckBox) row(list, position).findViewById(R.id.angi_cb_all_select)).isChecked();
    }

    @Test
    public void cartSelectsChangesAmountsDeletesAndChecksOut() throws Exception {
        login("cart-user");
        add("10201", 1);
        add("10301", 2);
        add("30201", 1);
        CsMallShoppingCartActivity cart = openCart();
        RecyclerView list = cart.findViewById(R.id.aam_content);
        TextView total = cart.findViewById(R.id.asc_tv_all_price);
        CheckBox all = cart.findViewById(R.id.asc_cb_all_select);
        // ¥916.90 is 19.90 for row 0, 2 × 399.00 for row 1 and 99.00 for row 2; the wait holds
        // until both the rows and this total have arrived.
        waitUntil(() -> list.getAdapter().getItemCount() == 3 && "¥916.90".contentEquals(total.getText()));
        assertTrue(all.isChecked());
        View first = row(list, 0);
        assertEquals("镜片防刮膜", ((TextView) first.findViewById(R.id.angi_goods_name)).getText().toString());
        assertEquals("2片装", ((TextView) first.findViewById(R.id.angi_goods_model)).getText().toString());
        assertEquals("¥19.90", ((TextView) first.findViewById(R.id.angi_goods_price)).getText().toString());
        assertEquals("2", ((EditText) row(list, 1).findViewById(R.id.vas_num_btn)).getText().toString());

        // select one: 10301 × 2 off → the server's total without it
        row(list, 1).findViewById(R.id.angi_cb_all_select).performClick();
        // 916.90 − 798.00 for the two units of row 1 gives 118.90, and unticking one row also
        // clears the select-all box.
        waitUntil(() -> "¥118.90".contentEquals(total.getText()));
        assertFalse(all.isChecked());
        assertFalse(checked(list, 1));
        // select all
        all.performClick();
        // Select-all re-ticks every row, bringing back the full 916.90.
        waitUntil(() -> "¥916.90".contentEquals(total.getText()));
        assertTrue(checked(list, 1));

        // change amount: 手机VR眼镜盒子 1 → 2
        row(list, 2).findViewById(R.id.vas_add_btn).performClick();
        // One more unit at 99.00 raises the total from 916.90 to 1015.90.
        waitUntil(() -> "¥1015.90".contentEquals(total.getText()));
        assertEquals("2", ((EditText) row(list, 2).findViewById(R.id.vas_num_btn)).getText().toString());

        // delete: long press → confirm
        row(list, 0).performLongClick();
        // The long press only asks; nothing is removed until 确定 is pressed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("是否要删除当前商品？"));
        withText(dialog.getWindow().getDecorView(), "确定").performClick();
        // Removing the 19.90 row gives 1015.90 − 19.90 = 996.00, and the next row moves up to
        // position 0.
        waitUntil(() -> list.getAdapter().getItemCount() == 2 && "¥996.00".contentEquals(total.getText()));
        assertEquals("VR头显 入门款", ((TextView) row(list, 0).findViewById(R.id.angi_goods_name)).getText().toString());
        // The shared cart count follows the deletion down to 2.
        assertEquals(2, CsMallUserInfoHandler.getInstance().getShoppingCartCount());

        // checkout → the order confirmation of the selected cart goods
        cart.findViewById(R.id.asc_tv_buy).performClick();
        // The next activity is not started within the click, so the test waits for it before
        // taking it.
        waitUntil(() -> shadowOf(cart).peekNextStartedActivity() != null);
        Intent intent = shadowOf(cart).getNextStartedActivity();
        assertEquals(CsMallGoodsOrderDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The cart path is expected to send source_type 2, where buy-now in MallGoodsTest sends 1.
        assertEquals(2, intent.getIntExtra("source_type", 0));
        CsMallConfirmOrderInfo.ResultBean info = ((CsMallConfirmOrderInfo) intent.getParcelableExtra("data")).getResult();
        assertEquals(2, info.getGoods_infos().size());
        assertEquals(996.0, info.getTotal_price(), 0.001);
    }

    @Test
    public void twoDeletesConfirmedBeforeTheFirstAnswerRemoveTheTwoChosenGoods() throws Exception {
        login("cart-delete-user");
        add("10201", 1);
        add("10301", 2);
        add("30201", 1);
        CsMallShoppingCartActivity cart = openCart();
        RecyclerView list = cart.findViewById(R.id.aam_content);
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        // Both deletes are confirmed without waiting in between, so the second long press hits
        // position 1 while the first removal is still pending.
        for (int position = 0; position < 2; position++) {
            row(list, position).performLongClick();
            withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        }
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        // Only 手机VR眼镜盒子 may remain: each delete has to remove the goods chosen when it was
        // confirmed, not whatever sits at that position later.
        assertEquals("手机VR眼镜盒子", ((TextView) row(list, 0).findViewById(R.id.angi_goods_name)).getText().toString());
    }

    @Test
    public void pullingToRefreshAfterLoadingMoreShowsTheFirstPageAgain() throws Exception {
        login("cart-pages-user");
        // Twenty-one SKUs: one more than the first page of 20 that the list shows.
        for (String sku : new String[]{"10101", "10102", "10103", "10104", "10201", "10202", "10301", "10401", "10402", "10501", "10502",
                "10601", "10602", "20101", "20102", "20201", "20202", "20301", "20302", "20303", "20401"}) {
            add(sku, 1);
        }
        CsMallShoppingCartActivity cart = openCart();
        RecyclerView list = cart.findViewById(R.id.aam_content);
        waitUntil(() -> list.getAdapter().getItemCount() == 20);
        // Scrolls repeatedly until loading more has appended the 21st row.
        waitUntil(() -> {
            list.scrollBy(0, 5000);
            return list.getAdapter().getItemCount() == 21;
        });
        row(list, 0);
        MallHomeTest.pullDown(cart.findViewById(R.id.acsm_refresh_layout));
        // The refresh replaces the list with the first page instead of adding to it, so the count
        // drops back to 20.
        waitUntil(() -> list.getAdapter().getItemCount() != 21);
        assertEquals(20, list.getAdapter().getItemCount());
    }

    @Test
    public void anEmptyCartShowsThePlaceholderAndHasNothingToCheckOut() throws Exception {
        login("empty-cart-user");
        CsMallShoppingCartActivity cart = openCart();
        TextView sub = cart.findViewById(R.id.sub_text);
        // The placeholder appears only after the empty answer arrives, with the total at ¥0.00.
        waitUntil(() -> cart.findViewById(R.id.ioo_nocontent).getVisibility() == View.VISIBLE);
        assertEquals("购物车空空如也", sub.getText().toString());
        assertEquals("¥0.00", ((TextView) cart.findViewById(R.id.asc_tv_all_price)).getText().toString());

        cart.findViewById(R.id.asc_tv_buy).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("没有要结算的商品"));
        // Checkout on an empty cart only shows a dialog and starts nothing.
        assertNull(shadowOf(cart).peekNextStartedActivity());
    }
}
