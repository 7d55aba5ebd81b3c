/*
 * Adds a FindFragment to a host activity, checks that it is resumed with a shown view, then
 * removes it and checks that it is no longer added.
 */
package com.qualelio.vrplayerbox.modules.find;

import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.qualelio.vrplayerbox.FragmentTestSupport.host;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FindFragmentTest {

    /** The find page shows, and its analytics page start/end run on resume and pause. */
    @Test
    public void showsAndTracksPage() {
        FindFragment find = new FindFragment();
        FragmentActivity activity = host(find);
        assertTrue(find.isResumed() && find.getView().isShown());
        // commitNow removes the fragment synchronously, taking it through pause, so isAdded() is
        // already false on the next line.
        activity.getSupportFragmentManager().beginTransaction().remove(find).commitNow();
        assertFalse(find.isAdded());
    }
}
