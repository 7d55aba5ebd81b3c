/*
 * Exercises the goods detail screen and its buy dialog under Robolectric against the mall API. The
 * helpers open a detail page and wait for its title, open the CsStagingGoodsBuyDialog from one of
 * two buttons, read the dialog's price and spec text as one string, and click a spec label then
 * wait for that string to change. Cart state is checked afterwards through getMyShoppingCartList.
 */
package com.dortero.csmall;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dortero.csmall.mall_api.CsMallOpenApi;
import com.dortero.csmall.mall_api.model.CsMallConfirmOrderInfo;
import com.dortero.csmall.mall_api.model.CsMallShoppingCartListInfo;
import com.dortero.csmall.ui.CsMallGoodsDetailActivity;
import com.dortero.csmall.ui.CsMallGoodsOrderDetailActivity;
import com.dortero.csmall.ui.dialog.CsStagingGoodsBuyDialog;
import com.dortero.csmall.xaa_ui.Utils.UnitUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dortero.csmall.MallTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MallGoodsTest {

    private static CsMallGoodsDetailActivity detail(String goodsId) throws Exception {
        CsMallGoodsDetailActivity detail = start(CsMallGoodsDetailActivity.class,
                CsMallGoodsDetailActivity.buildIntent(RuntimeEnvironment.getApplication(), goodsId));
        TextView title = detail.findViewById(R.id.amgd_tv_title);
        // An empty title means the goods answer has not arrived yet.
        waitUntil(() -> title.getText().length() > 0);
        return detail;
    }

    /** Opens the buy dialog with the detail screen's button. */
    private static Dialog buyDialog(CsMallGoodsDetailActivity detail, int button) {
        detail.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Both buttons are expected to open the same dialog type, already showing.
        assertTrue(dialog instanceof CsStagingGoodsBuyDialog && dialog.isShowing());
        return dialog;
    }

    private static String choice(Dialog dialog) {
        // Price and model joined with |, e.g. "¥ 2699.00|已选： 曜石黑 64G", so one comparison covers
        // both.
        return ((TextView) dialog.findViewById(R.id.dgb_goods_price)).getText() + "|" + ((TextView) dialog.findViewById(R.id.dgb_goods_model)).getText();
    }

    private static void pick(Dialog dialog, String label) throws Exception {
        String before = choice(dialog);
        withText(dialog.getWindow().getDecorView(), label).performClick();
        // A label that leaves both texts unchanged never satisfies this wait, so pick is only used
        // for labels that change the selection.
        waitUntil(() -> !choice(dialog).equals(before));
    }

    private static CsMallShoppingCartListInfo.ResultBean cart() throws Exception {
        // First page of up to 20 cart rows.
        return MallTestSupport.<CsMallShoppingCartListInfo>call(s -> CsMallOpenApi.getInstance().getMyShoppingCartList(0, 20, s)).getResult();
    }

    @Test
    public void detailShowsImagesPricesAndDescription() throws Exception {
        openMall(null);
        CsMallGoodsDetailActivity lite = detail("106");
        assertEquals("VR一体机 Lite", ((TextView) lite.findViewById(R.id.amgd_tv_title)).getText().toString());
        // Goods 106 has two banner images and a discount, so its original price and coupon tips
        // are shown.
        assertEquals(2, ((ViewPager) lite.findViewById(R.id.amgd_viewpager)).getAdapter().getCount());
        assertEquals("¥1399.00", ((TextView) lite.findViewById(R.id.amgd_tv_current_price)).getText().toString());
        assertEquals("限时特惠", ((TextView) lite.findViewById(R.id.amgd_tv_coupon_tips)).getText().toString());
        assertEquals("1699.00", ((TextView) lite.findViewById(R.id.amgd_tv_original_price)).getText().toString());
        assertEquals(View.VISIBLE, lite.findViewById(R.id.amgd_layout_original_price).getVisibility());
        // description images sized from the url's width/height: 750x500 and 750x300
        ViewGroup desc = lite.findViewById(R.id.amgd_layout_desc_image);
        int w = UnitUtils.getScreenWidthAndHeight(lite).x;
        assertEquals(2, desc.getChildCount());
        // Heights keep each image's ratio at the screen width w, multiplied before dividing: at w
        // = 1080 they are 1080 × 500 / 750 = 720 and 1080 × 300 / 750 = 432.
        assertEquals(w * 500 / 750, desc.getChildAt(0).findViewById(R.id.lsdzp_ssiv).getLayoutParams().height);
        assertEquals(w * 300 / 750, desc.getChildAt(1).findViewById(R.id.lsdzp_ssiv).getLayoutParams().height);

        CsMallGoodsDetailActivity pro = detail("101");
        assertEquals("¥2699.00", ((TextView) pro.findViewById(R.id.amgd_tv_current_price)).getText().toString());
        // Goods 101 has no original price, so both the original-price row and the coupon tips are
        // GONE.
        assertEquals(View.GONE, pro.findViewById(R.id.amgd_layout_original_price).getVisibility());
        assertEquals(View.GONE, pro.findViewById(R.id.amgd_tv_coupon_tips).getVisibility());
    }

    @Test
    public void addToCartWithChosenSpecsAndQuantity() throws Exception {
        login("cart-add-user");
        CsMallGoodsDetailActivity detail = detail("101");
        Dialog dialog = buyDialog(detail, R.id.amgd_tv_add_to_shopping_cart);
        // The dialog opens preselected on 曜石黑 64G at 2699.00.
        assertEquals("¥ 2699.00|已选： 曜石黑 64G", choice(dialog));
        pick(dialog, "珍珠白");
        pick(dialog, "128G");
        assertEquals("¥ 2999.00|已选： 珍珠白 128G", choice(dialog));
        dialog.findViewById(R.id.atd_treasure_add_btn).performClick();
        // The add button raises the quantity from 1 to 2.
        assertEquals("2", ((EditText) dialog.findViewById(R.id.atd_treasure_num_btn)).getText().toString());

        dialog.findViewById(R.id.dgb_btn_confirm).performClick();
        waitUntil(() -> !dialog.isShowing());
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        TextView badge = detail.findViewById(R.id.amgd_tv_shopping_cart_number);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge counts cart rows, not units: one row of two units shows 1.
        assertEquals("1", badge.getText().toString());
        CsMallShoppingCartListInfo.ResultBean.ListBean row = cart().getList().get(0);
        assertEquals("10104", row.getGoods_sku_id());
        // 珍珠白 128G maps to SKU 10104, and num comes back as a string.
        assertEquals("2", row.getNum());
    }

    @Test
    public void buyNowOpensTheOrderConfirmationForTheChosenSku() throws Exception {
        login("buy-now-user");
        CsMallGoodsDetailActivity detail = detail("102");
        // The staging-buy layout opens the same dialog, but confirming goes to checkout without
        // touching the cart.
        Dialog dialog = buyDialog(detail, R.id.amgd_layout_staging_buy);
        pick(dialog, "灰色");
        dialog.findViewById(R.id.dgb_btn_confirm).performClick();
        waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(CsMallGoodsOrderDetailActivity.class.getName(), intent.getComponent().getClassName());
        // Buy-now sends source_type 1 with a single goods entry of one unit at 99.0.
        assertEquals(1, intent.getIntExtra("source_type", 0));
        CsMallConfirmOrderInfo.ResultBean info = ((CsMallConfirmOrderInfo) intent.getParcelableExtra("data")).getResult();
        assertEquals("10202", info.getGoods_infos().get(0).getGoods_sku_id());
        assertEquals("1", info.getGoods_infos().get(0).getGoods_num());
        assertEquals(99.0, info.getTotal_price(), 0.001);
        assertFalse(dialog.isShowing());
        // The cart stays empty: buying now adds nothing to it.
        assertEquals(0, cart().getTotal_count());
    }

    @Test
    public void theSkuKeyIsTheSelectedItemIdsSortedAsNumbers() throws Exception {
        // 降噪耳机: 颜色 items 100/101, 版本 items 19/20; SKU keys "19_100", "20_100", "19_101"
        login("sku-key-user");
        Dialog dialog = buyDialog(detail("203"), R.id.amgd_tv_add_to_shopping_cart);
        assertEquals("¥ 899.00|已选： 黑色 标准版", choice(dialog));
        pick(dialog, "银色");
        assertEquals("¥ 949.00|已选： 银色 标准版", choice(dialog));
        dialog.findViewById(R.id.dgb_btn_confirm).performClick();
        waitUntil(() -> !dialog.isShowing());
        // Sorted as numbers, 银色 (101) and 标准版 (19) give the key "19_101"; a string sort would put
        // "101" first and give "101_19". The chosen SKU is 20303 at 949.00.
        assertEquals("20303", cart().getList().get(0).getGoods_sku_id());
    }

    @Test
    public void theDialogRefusesAnInvalidChoiceOrQuantity() throws Exception {
        login("buy-check-user");
        Dialog dialog = buyDialog(detail("203"), R.id.amgd_tv_add_to_shopping_cart);
        pick(dialog, "银色");
        pick(dialog, "豪华版"); // 银色 + 豪华版 is no SKU
        // With no SKU for the pair, price and spec text are cleared.
        assertEquals("¥ |已选：", choice(dialog));
        dialog.findViewById(R.id.dgb_btn_confirm).performClick();
        // Confirming an invalid choice only toasts; the cart check at the end shows nothing was
        // added.
        assertEquals("您的选择无效！", ShadowToast.getTextOfLatestToast());

        pick(dialog, "标准版");
        ((EditText) dialog.findViewById(R.id.atd_treasure_num_btn)).setText("0");
        dialog.findViewById(R.id.dgb_btn_confirm).performClick();
        // Back on a valid SKU, a quantity of 0 is refused with its own message.
        assertEquals("请选择合适的购买数量", ShadowToast.getTextOfLatestToast());

        // Running queued main-thread work shows that nothing posted later closes the dialog.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertEquals(0, cart().getTotal_count());
    }
}
