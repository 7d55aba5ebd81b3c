/*
 * Runs downloadActivity against the stub server, with the media store provider from
 * LocationActivityTest registered. Each test saves a DownloadVideoInfo record before opening the
 * screen, and the screen then downloads it. The first test holds the server mid-transfer to check
 * pause and resume through the footer, then plays and deletes the finished file. The second
 * downloads a two-segment video, checks the joined file, reopens the screen and deletes the file.
 * tearDown releases DownloadApi so a held transfer can end even when a test fails.
 */
package com.qualelio.vrplayerbox.modules.main;

import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.main.wifi.connect.Constant;
import com.qualelio.vrplayerbox.modules.video.LocationActivityTest;
import com.qualelio.vrplayerbox.modules.video.PlayerActivity;
import com.qualelio.vrplayerbox.modules.video.VideoPlayerActivity;
import com.qualelio.vrplayerbox.utils.SharePreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import stubserver.DownloadApi;
import stubserver.StubServer;

import static com.qualelio.vrplayerbox.modules.main.DlTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
    @After
    public void tearDown() {
        DownloadApi.release();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void downloadsPausesAndResumesAllThenPlaysAndDeletes() throws Exception {
        StubServer.start();
        Robolectric.setupContentProvider(LocationActivityTest.MediaProvider.class, MediaStore.AUTHORITY);
        // Holding the download API stops the transfer partway, so the row can be caught at 158 of
        // 316 bytes.
        DownloadApi.hold();
        DownloadVideoInfo info = new DownloadVideoInfo();
        info.setVideoId("501");
        info.setName("海边.mp4");
        info.setVideoUrl("http://api.player.example/download/clip.mp4");
        info.setPoster("http://api.mall.example/img/acc1.png");
        info.setIsMP4(1);
        info.setSize(1);
        info.save();

        downloadActivity a = Robolectric.buildActivity(downloadActivity.class).setup().visible().get();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.res_lv);
        // A saved record means the empty-state view stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.null_ll).getVisibility());
        // 158.00B/316.00B is exactly half the clip, the point where the held server stops sending.
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null
                && text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_size).equals("158.00B/316.00B"));

        // the footer pauses every running download, then resumes them from where they stopped
        View foot = list.findViewHolderForAdapterPosition(1).itemView;
        // One tap pauses every download, and the footer label switches to the resume text.
        foot.performClick();
        assertEquals("全部继续下载", text(foot, R.id.tv));
        // The server is released while the download is paused. An empty rate text confirms that
        // the row sits idle rather than finishing.
        DownloadApi.release();
        waitUntil(() -> text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_rate).isEmpty());
        foot.performClick();
        assertEquals("全部暂停下载", text(foot, R.id.tv));
        // The second tap resumes the download, and the finished file is then compared byte for
        // byte with the served clip.
        waitUntil(() -> text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_rate).equals("下载完成"));
        File file = new File(Constant.videoDir, "海边.mp4");
        assertArrayEquals(bytes(clip()), bytes(file));

        // a finished download plays
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.iv_icon).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), play.getDataString());
        // The player name drops the .mp4 extension, and the isTV preference is set to 2 on this
        // path.
        assertEquals("海边", PlayerActivity.currentVideoName);
        assertEquals("2", SharePreferenceUtil.getString(a, "isTV", ""));

        // edit mode: select the row and delete it with its file and its record
        TextView edit = (TextView) a.findViewById(R.id.title_bar_right);
        edit.performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.op_menu).getVisibility());
        row.performClick();
        // With the one row selected, the delete button shows a count of 1 and the select-all
        // toggle offers deselection.
        assertEquals("删除(1)", ((TextView) a.findViewById(R.id.btn_del_tv)).getText().toString());
        assertEquals("取消全选", ((TextView) a.findViewById(R.id.btn_sel_tv)).getText().toString());
        a.findViewById(R.id.btn_del_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_del).performClick();
        // After the deletion only the footer remains, so the item count drops to 1.
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertFalse(file.exists());
        assertEquals(0, DataSupport.findAll(DownloadVideoInfo.class).size());
        assertEquals("编辑", edit.getText().toString());
        // With nothing left, the edit button returns to its label and is disabled.
        assertFalse(edit.isEnabled());
    }

    /** A video in two segments downloads into one file holding both, and it is that file that plays. */
    @Test
    public void segmentedVideoJoinsEverySegmentAndPlaysTheJoinedFile() throws Exception {
        StubServer.start();
        Robolectric.setupContentProvider(LocationActivityTest.MediaProvider.class, MediaStore.AUTHORITY);
        DownloadVideoInfo info = new DownloadVideoInfo();
        info.setVideoId("502");
        info.setName("山谷.mp4");
        // Segment URLs are joined by the __,__ separator, and this test pairs isMP4 0 with the
        // segmented URL.
        info.setVideoUrl("http://api.player.example/download/clip.mp4?seg=1__,__http://api.player.example/download/clip.mp4?seg=2");
        info.setPoster("http://api.mall.example/img/acc1.png");
        info.setIsMP4(0);
        info.setSize(1);
        info.save();

        downloadActivity a = Robolectric.buildActivity(downloadActivity.class).setup().visible().get();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.res_lv);
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null
                && text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_rate).equals("下载完成"));
        File file = new File(Constant.videoDir, "山谷.mp4");
        byte[] segment = bytes(clip());
        // The expected file is the clip twice in a row: copyOf doubles the length with zero
        // padding, then arraycopy fills the second half. For the 316-byte clip that makes 632
        // bytes.
        byte[] joined = Arrays.copyOf(segment, segment.length * 2);
        System.arraycopy(segment, 0, joined, segment.length, segment.length);
        assertArrayEquals(joined, bytes(file));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_icon).performClick();
        assertEquals(file.getAbsolutePath(), shadowOf(a).getNextStartedActivity().getDataString());

        // opened again, the finished row keeps its file and does not download again
        downloadActivity again = Robolectric.buildActivity(downloadActivity.class).setup().visible().get();
        RecyclerView rows = (RecyclerView) again.findViewById(R.id.res_lv);
        assertEquals("下载完成", text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.tv_rate));
        assertArrayEquals(joined, bytes(file));

        // deleted in edit mode, it takes the joined file with it
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        again.findViewById(R.id.title_bar_right).performClick();
        row.performClick();
        again.findViewById(R.id.btn_del_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_del).performClick();
        // No wait is used here, so the file must be gone by the time the dialog's click returns.
        assertFalse(file.exists());
    }
}
