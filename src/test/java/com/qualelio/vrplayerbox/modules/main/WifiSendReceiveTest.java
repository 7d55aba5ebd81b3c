/*
 * Runs a phone-to-phone video transfer inside one Robolectric process. Three files are registered
 * with the media provider, and the receiving screen is opened from the me tab. The sending screen
 * then picks two videos and hands them to TransmissionActivity, which delivers them to the
 * receiver over loopback. The static WifiSendActivity.ipAddress is shared state that both the
 * activity and the test write, so the order of those writes matters. The test ends by comparing
 * the bytes stored under MyVRVideo with the source files.
 */
package com.qualelio.vrplayerbox.modules.main;

import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.main.bean.VideoBean;
import com.qualelio.vrplayerbox.modules.video.LocationActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

import static com.qualelio.vrplayerbox.modules.main.DlTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WifiSendReceiveTest {
    /**
     * TemporaryFolder gives each run fresh files and deletes them afterwards, so names such as
     * "旅行.mp4" never clash between runs.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Reads the text of view id in the i-th laid-out row; i must be below getChildCount, or
     * getChildAt returns null and the call throws.
     */
    private static String row(ListView list, int i, int id) {
        return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
    }

    @Test
    public void selectedVideosGoToTheReceivingPhone() throws Exception {
        // Registers LocationActivityTest.MediaProvider under the MediaStore authority, so
        // addVideo's entries and the sending screen's query use the same provider.
        Robolectric.setupContentProvider(LocationActivityTest.MediaProvider.class, MediaStore.AUTHORITY);
        File video = tmp.newFile("旅行.mp4");
        // REPLACE_EXISTING is needed because newFile has already created an empty file at this
        // path.
        Files.copy(clip().toPath(), video.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        addVideo(video);
        File second = tmp.newFile("海边.mp4");
        // 3000 zero bytes are enough to check a byte-for-byte copy without being a real clip.
        Files.write(second.toPath(), new byte[3000]);
        addVideo(second);
        // live.ts is registered too, yet the list is expected to hold only 2 rows, so the sending
        // screen must leave this file out.
        addVideo(tmp.newFile("live.ts"));

        // the receiving phone opens 接收视频 on its me tab and listens from port 9999 down
        ReceiveActivity receiver = MeTestSupport.open("接收视频", ReceiveActivity.class);
        // Binding a probe socket succeeds while nothing listens on 9999 (keep waiting;
        // try-with-resources frees the port at once). A failed bind means the receiver is
        // listening.
        waitUntil(() -> {
            try (ServerSocket probe = new ServerSocket(9999)) {
                return false;
            } catch (java.io.IOException bound) {
                return true;
            }
        });

        // the address comes from this machine's ARP table: wait for the first read, then set it
        WifiSendActivity.ipAddress = null;
        // ipAddress is cleared first and then awaited as non-null, which shows the activity's own
        // first read is done, so it cannot overwrite the values the test sets later.
        WifiSendActivity send = Robolectric.buildActivity(WifiSendActivity.class).setup().visible().get();
        waitUntil(() -> WifiSendActivity.ipAddress != null);
        ListView videos = (ListView) send.findViewById(R.id.data_lv);
        // the list is filled from a worker thread: let frames run so it lays out
        com.qualelio.vrplayerbox.FragmentTestSupport.waitUntil(() -> videos.getAdapter() != null && videos.getChildCount() == 2);
        // Clicking OK with nothing selected must only toast and start nothing.
        send.findViewById(R.id.buttonok).performClick();
        assertEquals("请选择您要传输的视频文件。。。", ShadowToast.getTextOfLatestToast());
        // Each item click toggles one selection; two clicks give the count text "已选择2个视频".
        videos.performItemClick(videos.getChildAt(0), 0, 0);
        videos.performItemClick(videos.getChildAt(1), 1, 1);
        assertEquals("已选择2个视频", ((TextView) send.findViewById(R.id.my_wifi_tv)).getText().toString());
        // A table that holds just its header line means no client address, so OK must toast the
        // wait message instead of starting the transfer.
        WifiSendActivity.ipAddress = "IP\n"; // no phone has joined: the table holds only its header
        send.findViewById(R.id.buttonok).performClick();
        assertEquals("等待链接中。。。", ShadowToast.getTextOfLatestToast());

        // the other phone joined the hotspot (its address comes from the ARP table on a phone)
        WifiSendActivity.ipAddress = "127.0.0.1";
        // With a loopback address the click starts TransmissionActivity and passes the chosen
        // VideoBean list as the serializable extra "videos".
        send.findViewById(R.id.buttonok).performClick();
        Intent go = shadowOf(send).getNextStartedActivity();
        assertEquals(TransmissionActivity.class.getName(), go.getComponent().getClassName());
        @SuppressWarnings("unchecked") List<VideoBean> chosen = (List<VideoBean>) go.getSerializableExtra("videos");
        assertEquals(2, chosen.size());

        // The captured intent is replayed into a real activity, so the sending side actually
        // connects to the receiver opened above.
        TransmissionActivity sender = Robolectric.buildActivity(TransmissionActivity.class, go).setup().visible().get();
        ListView sent = (ListView) sender.findViewById(R.id.data_lv);
        ListView received = (ListView) receiver.findViewById(R.id.data_lv);
        // The file check waits until both lists have two rows and the last sender row and both
        // receiver rows read "已完成".
        waitUntil(() -> sent.getChildCount() == 2 && "已完成".equals(row(sent, 1, R.id.jindu_tv))
                && received.getChildCount() == 2 && "已完成".equals(row(received, 0, R.id.jindu_tv)) && "已完成".equals(row(received, 1, R.id.jindu_tv)));
        for (File file : new File[]{video, second}) {
            // Each file must arrive under MyVRVideo in external storage with its original name;
            // waitUntil allows for the file appearing later than the row text.
            File got = new File(Environment.getExternalStorageDirectory(), "MyVRVideo/" + file.getName());
            waitUntil(got::exists);
            assertArrayEquals(bytes(file), bytes(got));
        }
    }
}
