/*
 * Drives the mall address screens through the real activities under Robolectric and then checks
 * the server through CsMallOpenApi: choosing, deleting and setting the default from the order
 * page, adding and editing an address with the region picker, and refusing bad form input. Each
 * test logs in under its own user name and waits for asynchronous UI with waitUntil or by
 * advancing the main looper. The helpers read row text and name colours, type into fields and find
 * the region picker's columns.
 */
package com.dortero.csmall;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dortero.csmall.mall_api.CsMallOpenApi;
import com.dortero.csmall.mall_api.model.CsMallAddressListInfo;
import com.dortero.csmall.mall_api.model.CsMallDefaultAddressInfo;
import com.dortero.csmall.ui.CsMallAddressAddActivity;
import com.dortero.csmall.ui.CsMallAddressManageActivity;
import com.dortero.csmall.ui.CsMallGoodsOrderDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.dortero.csmall.MallTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MallAddressTest {

    private static String shown(View v) {
        // Advances the main looper's clock by 50 ms and runs what falls due, so posted or delayed
        // UI updates are in place before the texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return texts(v);
    }

    private static int nameColor(RecyclerView list, int row) {
        // Reads the text colour of the name view in that laid-out child; the test compares it with
        // colorPrimary and #444444.
        return ((TextView) list.getChildAt(row).findViewById(R.id.iam_name)).getCurrentTextColor();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The n-th NumberPicker under v (n counts down in skip[0]), or null. */
    private static NumberPicker column(View v, int[] skip) {
        // skip is one counter shared by the whole depth-first walk; the post-decrement compares
        // the old value, so with {1} the first picker met only lowers it to 0 and the second one
        // is returned.
        if (v instanceof NumberPicker && skip[0]-- == 0) return (NumberPicker) v;
        // The loop condition re-checks ViewGroup on every pass, so a leaf view ends the loop at
        // once and yields null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            NumberPicker p = column(((ViewGroup) v).getChildAt(i), skip);
            if (p != null) return p;
        }
        return null;
    }

    /** Opens the region picker, turns the city column of the first province to cityIndex and submits. */
    private static void pickRegion(Activity add, int cityIndex) {
        add.findViewById(R.id.aaa_addres_choose_tip).performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Index 1 is the second picker under the dialog's decor view, the city column; the
        // province stays on its first entry.
        column(picker, new int[]{1}).setValue(cityIndex);
        // Confirming writes the chosen region into aaa_addres_name as province and city separated
        // by a space, e.g. "北京市 西城区".
        withText(picker, "确认").performClick();
    }

    @Test
    public void addressListChoosesSetsTheDefaultAndDeletes() throws Exception {
        login("addr-list");
        addAddress("王一", "13800000001", "一号路");
        addAddress("王二", "13800000002", "二号路");
        addAddress("王三", "13800000003", "三号路");
        // The confirm-pay intent for one unit of SKU 30301 opens the order page, which is expected
        // to show 王一 as its address first.
        CsMallGoodsOrderDetailActivity order = start(CsMallGoodsOrderDetailActivity.class,
                CsMallGoodsOrderDetailActivity.buildConfirmPayIntent(RuntimeEnvironment.getApplication(), confirm("30301", 1), 1));
        assertTrue(shown(order.getWindow().getDecorView()).contains("王一"));
        order.findViewById(R.id.lgod_person_info_layout).performClick();
        CsMallAddressManageActivity manage = next(order, CsMallAddressManageActivity.class);
        RecyclerView list = manage.findViewById(R.id.aam_content);
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        String text = shown(list);
        // The asserted order is 王一, 王三, 王二, not the order of adding, and each row shows region and
        // street joined without a space.
        assertTrue(text, text.indexOf("王一") < text.indexOf("王三") && text.indexOf("王三") < text.indexOf("王二")
                && text.contains("广东省深圳市二号路"));
        int primary = manage.getResources().getColor(R.color.colorPrimary);
        // Row 0 is the default, its name drawn in colorPrimary.
        assertEquals(primary, nameColor(list, 0));

        // Long-pressing row 1, 王三, opens a dialog whose delete option removes it once the server
        // answers, leaving two rows.
        list.getChildAt(1).performLongClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除当前地址信息").performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertFalse(shown(list).contains("王三"));

        // Row 1 is now 王二; clicking it is expected to make it the default, recolour the names,
        // close the list and hand the choice to the order page.
        list.getChildAt(1).performClick();
        shown(list);
        assertEquals(primary, nameColor(list, 1));
        assertEquals(Color.parseColor("#444444"), nameColor(list, 0));
        waitUntil(manage::isFinishing);
        assertTrue(shown(order.getWindow().getDecorView()).contains("王二"));
        // The server is queried directly to confirm the new default and that only the deleted
        // address is gone.
        CsMallDefaultAddressInfo def = call(s -> CsMallOpenApi.getInstance().getMallAddressDefault(s));
        assertEquals("王二", def.getResult().get(0).getConsignee());
        CsMallAddressListInfo all = call(s -> CsMallOpenApi.getInstance().getMallAddressList(0, 20, s));
        assertEquals(2, all.getResult().getTotal_num());
    }

    @Test
    public void anAddressIsAddedWithTheRegionPickerAndEdited() throws Exception {
        login("addr-add");
        CsMallAddressManageActivity manage = start(CsMallAddressManageActivity.class, new Intent());
        RecyclerView list = manage.findViewById(R.id.aam_content);
        manage.findViewById(R.id.aam_button).performClick();
        // The add button starts the form for a result; the request is taken from the shadow so the
        // form can be started with the same intent.
        ShadowActivity.IntentForResult request = shadowOf(manage).getNextStartedActivityForResult();
        CsMallAddressAddActivity add = start(CsMallAddressAddActivity.class, request.intent);
        shown(add.getWindow().getDecorView());
        // Consignee text goes to aaa_tel_input and the mobile number to aaa_name_input.
        type(add, R.id.aaa_tel_input, "赵六");
        type(add, R.id.aaa_name_input, "13712345678");
        pickRegion(add, 1);
        assertEquals("北京市 西城区", ((TextView) add.findViewById(R.id.aaa_addres_name)).getText().toString());
        type(add, R.id.aaa_detail_addres_input, "长安街1号");
        add.findViewById(R.id.aaa_button).performClick();
        waitUntil(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The two activities were started separately, so the form's result code and intent are
        // delivered to the manage screen by hand.
        shadowOf(manage).receiveResult(request.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitUntil(() -> texts(list).contains("北京市西城区长安街1号"));
        assertTrue(texts(list).contains("赵六") && texts(list).contains("13712345678"));

        // The row's image opens the same form in edit mode, prefilled with the saved name and
        // region.
        list.getChildAt(0).findViewById(R.id.iam_img).performClick();
        request = shadowOf(manage).getNextStartedActivityForResult();
        CsMallAddressAddActivity edit = start(CsMallAddressAddActivity.class, request.intent);
        assertEquals("赵六", ((EditText) edit.findViewById(R.id.aaa_tel_input)).getText().toString());
        assertEquals("北京市 西城区", ((TextView) edit.findViewById(R.id.aaa_addres_name)).getText().toString());
        type(edit, R.id.aaa_detail_addres_input, "长安街2号");
        edit.findViewById(R.id.aaa_button).performClick();
        waitUntil(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        shadowOf(manage).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitUntil(() -> texts(list).contains("北京市西城区长安街2号"));
        // Editing changes the one row in place; no second address is created.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void theAddressFormRejectsEmptyFieldsAndABadMobileNumber() throws Exception {
        login("addr-check");
        CsMallAddressAddActivity add = start(CsMallAddressAddActivity.class, new Intent());
        shown(add.getWindow().getDecorView());
        // Submitting an empty form is refused with 输入不合法 before any number check.
        add.findViewById(R.id.aaa_button).performClick();
        assertEquals("输入不合法", ShadowToast.getTextOfLatestToast());
        type(add, R.id.aaa_tel_input, "钱七");
        pickRegion(add, 0);
        type(add, R.id.aaa_detail_addres_input, "中山路3号");
        add.findViewById(R.id.aaa_button).performClick();
        // Two toasts in total: the form with everything but the mobile number is refused with the
        // same message.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("输入不合法", ShadowToast.getTextOfLatestToast());
        // Each value fails a different way: a second digit of 2, only ten digits, and a letter in
        // the last place.
        for (String bad : new String[]{"12345678901", "1381234567", "1541234567a"}) {
            type(add, R.id.aaa_name_input, bad);
            add.findViewById(R.id.aaa_button).performClick();
            // The expected message ends in two spaces, which must match exactly.
            assertEquals(bad, "请输入正确的手机号码  ", ShadowToast.getTextOfLatestToast());
        }
        shown(add.getWindow().getDecorView());
        // After all refusals the form is still open and the server holds no address for this user.
        assertFalse(add.isFinishing());
        CsMallAddressListInfo all = call(s -> CsMallOpenApi.getInstance().getMallAddressList(0, 20, s));
        assertEquals(0, all.getResult().getTotal_num());
    }
}
