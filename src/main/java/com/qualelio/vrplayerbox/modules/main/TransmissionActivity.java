/*
 * Sends the videos passed in the Intent, one after another, to a receiver at the given IP over
 * plain TCP sockets, and shows each one's percent in a list. onCreate resets every row, binds the
 * list, then starts a background thread running send. send posts progress back to the UI thread
 * through showProgress, and the videos list is shared by both threads. The port that worked for
 * one file is where the search starts for the next.
 */
package com.qualelio.vrplayerbox.modules.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.main.adapter.TransmissinListAdapter;
import com.qualelio.vrplayerbox.modules.main.bean.VideoBean;
import com.qualelio.vrplayerbox.utils.ToastUtil;
import com.qualelio.vrplayerbox.widget.Toobar;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

/**
 * 本地传输发送端：把选中的视频逐个发给接收端（ReceiveActivity，端口 9999 往下）
 */
public class TransmissionActivity extends Activity {
    private ListView listView;
    private TransmissinListAdapter adapter;
    private List<VideoBean> videos;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_receive);
        Toobar toolbar = (Toobar) findViewById(R.id.toobar);
        toolbar.setTitle("发送中");
        toolbar.setLeftImage(R.mipmap.back_image);
        toolbar.setOnLeftBarBtnClickListener(new Toobar.onLeftBarBtnClickListener() {
            @Override
            public void LeftBarBtnClickListener(View v) {
                finish();
            }
        });
        // The extra "ip" must be present; trim drops stray whitespace around the typed address.
        final String ip = getIntent().getStringExtra("ip").trim();
        videos = (List<VideoBean>) getIntent().getSerializableExtra("videos");
        // Every row starts unselected at 0 percent, so a list passed in with selections marked
        // does not show as finished.
        for (VideoBean v : videos) {
            v.setSelect(false);
            v.setCurrentProcess(0);
        }
        adapter = new TransmissinListAdapter(this, videos);
        listView = (ListView) findViewById(R.id.data_lv);
        listView.setAdapter(adapter);
        // Sockets and file reads run off the main thread, since Android does not allow network
        // calls on it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                send(ip);
            }
        }).start();
    }

    private void send(String ip) {
        // port is not reset per file: once a port works, later files try it first and only count
        // further down on failure. Ports 9999 down to 9001 are tried, each with a 3000 ms connect
        // timeout.
        int port = 9999;
        for (int i = 0; i < videos.size(); i++) {
            File file = new File(videos.get(i).getPath());
            Socket socket = null;
            // 接收端从 9999 往下找能绑定的端口
            while (socket == null && port > 9000) {
                try {
                    socket = new Socket();
                    socket.connect(new InetSocketAddress(ip, port), 3000);
                } catch (Exception e) {
                    socket = null;
                    port--;
                }
            }
            // When no port answers, the remaining files are skipped as well, not only this one.
            if (socket == null) {
                ToastUtil.showToastAtMainUi(this, "连接失败");
                return;
            }
            // try-with-resources closes both the socket and the file even when sending fails; a
            // failure here shows a toast and the loop moves on to the next file.
            try (Socket s = socket; InputStream in = new FileInputStream(file)) {
                DataOutputStream out = new DataOutputStream(s.getOutputStream());
                // The receiver gets a header first: writeUTF sends a two-byte length and then the
                // name, writeLong sends the size as eight bytes, and the raw file bytes follow.
                out.writeUTF(file.getName());
                out.writeLong(file.length());
                byte[] b = new byte[8192];
                long sent = 0;
                for (int n; (n = in.read(b)) > 0; ) {
                    out.write(b, 0, n);
                    sent += n;
                    // Percent so far, where Math.max keeps an empty file from dividing by zero.
                    // For a 20000-byte file, after 8192 bytes it is 100*8192/20000 = 40.
                    showProgress(i, (int) (100 * sent / Math.max(1, file.length())));
                }
                out.flush();
                // Setting 100 explicitly covers an empty file, which never enters the loop above.
                showProgress(i, 100);
            } catch (Exception e) {
                ToastUtil.showToastAtMainUi(this, videos.get(i).getName() + " 发送失败");
            }
        }
    }

    /**
     * Runs on the UI thread because it touches the adapter and the list views; index is the row in
     * videos.
     */
    private void showProgress(final int index, final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videos.get(index).setCurrentProcess(progress);
                // 列表重画时，选中的一行显示“已完成”
                videos.get(index).setSelect(progress >= 100);
                // getChildAt takes an index among the visible rows, so the first visible position
                // is subtracted; for a row scrolled off screen it returns null.
                adapter.updateView(listView.getChildAt(index - listView.getFirstVisiblePosition()), index);
            }
        });
    }
}
