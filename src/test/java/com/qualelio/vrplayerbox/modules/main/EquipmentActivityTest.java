/*
 * Checks device choice on the device screen. The screen shows a grid of four devices and a pop-up
 * listing a device's models; saving finishes the screen, and the saved choice appears on a fresh
 * visit. chosen() opens the screen for whichever user is current and waits until the label leaves
 * its unset text, so it returns that user's stored choice.
 */
package com.qualelio.vrplayerbox.modules.main;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qualelio.vrplayerbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.qualelio.vrplayerbox.CoreTestSupport.waitUntil;
import static com.qualelio.vrplayerbox.FragmentTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EquipmentActivityTest {

    private static String chosen() throws Exception {
        TextView label = (TextView) MeTestSupport.open("我的设备", EquipmentActivity.class).findViewById(R.id.my_eqmt);
        // Waits until the label shows something other than 未选择, so it needs a user who has a saved
        // device.
        waitUntil(() -> !"未选择".equals(label.getText().toString()));
        return label.getText().toString();
    }

    /** Pick a device and one of its models from the pop-up, save it, and find it chosen on the next visit; each user has their own. */
    @Test
    public void choosesAndSavesDevice() throws Exception {
        MeTestSupport.user(UserTestSupport.PHONE2);
        EquipmentActivity activity = MeTestSupport.open("我的设备", EquipmentActivity.class);
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        waitUntil(() -> grid.getAdapter() != null && grid.getChildCount() == 4);
        TextView label = (TextView) activity.findViewById(R.id.my_eqmt);
        assertEquals("未选择", label.getText().toString());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView models = (ListView) popup.getContentView().findViewById(R.id.models_lv);
        // Picks the model at position 1 from the first device's list.
        models.performItemClick(null, 1, 1);
        assertEquals("魔镜5", label.getText().toString());
        // The choice shows both in the header label and in the chosen device's cell.
        assertTrue(texts(grid.getChildAt(0)).contains("魔镜5"));
        View save = activity.findViewById(R.id.next_tv);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        waitUntil(activity::isFinishing);
        assertEquals("设备保存成功", ShadowToast.getTextOfLatestToast());

        assertEquals("魔镜5", chosen());
        MeTestSupport.user(UserTestSupport.PHONE);
        // The other user keeps their own stored device, Z5, which this save leaves untouched.
        assertEquals("Z5", chosen());
    }
}
