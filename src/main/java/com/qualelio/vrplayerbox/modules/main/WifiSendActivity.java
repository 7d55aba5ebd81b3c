/*
 * Lets the user pick local MP4 videos and pass them, with the address of a device on the local
 * network, to TransmissionActivity. onCreate starts two background threads. One polls the kernel
 * ARP table once a second until an entry appears and stores its address in the static ipAddress.
 * The other queries MediaStore and fills the list on the main thread. Item clicks toggle a
 * checkbox, record the state in ShareListAdapter's position-keyed map and rebuild selectedVideos
 * from that map, while the OK button goes on only when a video is selected and ipAddress passes
 * isIp.
 */
package com.qualelio.vrplayerbox.modules.main;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.VRApplication;
import com.qualelio.vrplayerbox.modules.main.adapter.ShareListAdapter;
import com.qualelio.vrplayerbox.modules.main.bean.VideoBean;
import com.qualelio.vrplayerbox.utils.DataCleanManager;
import com.qualelio.vrplayerbox.widget.Toobar;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我要传送视频
 */
public class WifiSendActivity extends Activity implements View.OnClickListener {
    private Toobar toolbar;
    private TextView statusText;
    private Button okButton;
    private ListView dataListView;
    private List<VideoBean> allVideos;
    private ShareListAdapter adapter;
    /**
     * Running count of checked rows, raised or lowered by one per click; it drives only the status
     * text, while selectedVideos is rebuilt from the shared map.
     */
    private int selectedCount = 0;
    /**
     * Rebuilt on every item click; this is the list handed to TransmissionActivity.
     */
    private List<VideoBean> selectedVideos = new ArrayList<VideoBean>();
    ArrayList<String> connectedIps;
    StringBuilder ipText;
    /**
     * Static, written by the polling thread and read on the main thread in onClick; until an ARP
     * entry arrives it holds the raw list text rather than an address.
     */
    public static String ipAddress;
    private Thread connectThread;

    @Override
    protected void onDestroy() {
        // Interrupting makes the Thread.sleep inside startNew.run throw, and run then returns,
        // ending the poll.
        if (connectThread != null) {
            connectThread.interrupt();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wifi_send);
        VRApplication.verifyStoragePermissions(WifiSendActivity.this);
        initViews();
        setListeners();
        // The polling thread starts before the videos load; both post results through
        // runOnUiThread, so the views set up in initViews must already exist.
        startConnectThread();
        initData();
    }

    protected void initViews() {
        toolbar = (Toobar) findViewById(R.id.toobar);
        toolbar.setTitle("视频选择");
        toolbar.setLeftImage(R.mipmap.back_image);
        toolbar.setOnLeftBarBtnClickListener(new Toobar.onLeftBarBtnClickListener() {
            @Override
            public void LeftBarBtnClickListener(View v) {
                finish();
            }
        });
        statusText = (TextView) findViewById(R.id.my_wifi_tv);
        okButton = (Button) findViewById(R.id.buttonok);
        okButton.setSelected(true);
        allVideos = new ArrayList<>();
        dataListView = (ListView) findViewById(R.id.data_lv);
    }

    protected void setListeners() {
        okButton.setOnClickListener(this);
        dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row view carries its ShareListAdapter.ViewHolder as its tag; the checkbox is
                // toggled here on the row click, and its new state is stored under the row
                // position.
                ShareListAdapter.ViewHolder holder = (ShareListAdapter.ViewHolder) view.getTag();
                holder.checkBox.toggle();
                ShareListAdapter.getIsSelected().put(position, holder.checkBox.isChecked());
                if (holder.checkBox.isChecked()) {
                    selectedCount++;
                } else {
                    selectedCount--;
                }
                // Zero selections restore the hotspot text; otherwise the count is shown, so two
                // checked rows give 已选择2个视频.
                if (selectedCount < 1) {
                    statusText.setText("我的WLAN热点:VideoBox");
                } else {
                    statusText.setText("已选择" + selectedCount + "个视频");
                }
                // Every position of allVideos is checked against the shared map, so selectedVideos
                // follows list order, not click order.
                selectedVideos.clear();
                for (int i = 0; i < allVideos.size(); i++) {
                    if (ShareListAdapter.getIsSelected().get(i)) {
                        selectedVideos.add(allVideos.get(i));
                    }
                }
            }
        });
    }

    protected void startConnectThread() {
        // startNew extends Thread but serves only as the Runnable of connectThread, so
        // connectThread is the thread that sleeps and gets interrupted.
        startNew startNew = new startNew();
        connectThread = new Thread(startNew);
        connectThread.start();
    }

    protected void initData() {
        loadVideos();
    }

    List<VideoBean> videos = new ArrayList<VideoBean>();

    /**
     * Queries external video entries off the main thread and keeps those whose display name ends
     * in mp4, with the size turned into text by DataCleanManager.getFormatSize. The main thread
     * then copies the collected items into allVideos and sets a new ShareListAdapter. A null
     * cursor leaves the list without an adapter.
     */
    private void loadVideos() {
        new Thread() {
            @Override
            public void run() {
                String[] mediaColumns = {MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATA};
                Cursor cursor = WifiSendActivity.this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String name = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                        long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                        long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                        // The suffix test is case-sensitive, so clip.MP4 is not listed.
                        if (name.endsWith("mp4"))
                            videos.add(new VideoBean(name, path, DataCleanManager.getFormatSize(size)));
                    }
                    cursor.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            allVideos.addAll(videos);
                            adapter = new ShareListAdapter(WifiSendActivity.this, allVideos);
                            dataListView.setAdapter(adapter);
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonok:
                // Selection is checked before the address, so with nothing chosen the user sees
                // the selection prompt even while the connection is still pending.
                if (selectedVideos.size() < 1) {
                    Toast.makeText(this, "请选择您要传输的视频文件。。。", Toast.LENGTH_SHORT).show();
                } else if (!isIp(ipAddress)) {
                    Toast.makeText(this, "等待链接中。。。", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, TransmissionActivity.class);
                    // The address goes under the key ip and the selected ArrayList as a
                    // Serializable extra under videos.
                    intent.putExtra("ip", ipAddress);
                    intent.putExtra("videos", (Serializable) selectedVideos);
                    startActivity(intent);
                }
                break;
        }
    }

    //获取已连接手机的IP地址
    public String getConnectDeviceIP() {
        // Joins the first column of each ARP line into one text block, each followed by a newline;
        // a read failure yields an empty list and so an empty string. The header contributes IP
        // first, so a table with no entries gives IP\n.
        try {
            connectedIps = readArpIps();
        } catch (Exception e) {
            e.printStackTrace();
            connectedIps = new ArrayList<String>();
        }
        ipText = new StringBuilder();
        for (String connectedIps1 : connectedIps) {
            ipText.append(connectedIps1).append("\n");
            try {
                connectedIps = readArpIps();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ipText.toString();
    }

    /**
     * Reads /proc/net/arp and keeps the first space-separated token of every line with at least
     * four tokens. The header line, which begins with IP address, passes this test and yields IP
     * before one address per table entry.
     */
    private ArrayList<String> readArpIps() throws Exception {
        ArrayList<String> ips = new ArrayList<>();
        String line;

        BufferedReader bufferedReader = new BufferedReader(new FileReader("/proc/net/arp"));
        while ((line = bufferedReader.readLine()) != null) {
            String[] splitted = line.split(" +");
            if ((splitted != null) && (splitted.length >= 4)) {
                String ip = splitted[0];
                ips.add(ip);
            }
        }
        bufferedReader.close();
        return ips;
    }

    public static boolean isIp(String ipAddress) {
        String ip = ipAddress;
        boolean b = false;
        while (ip.startsWith(" ")) {
            ip = ip.substring(1, ip.length()).trim();
        }
        while (ip.endsWith(" ")) {
            ip = ip.substring(0, ip.length() - 1).trim();
        }
        if (ip.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")) {
            String[] ips = ip.split("\\.");
            if ((Integer.parseInt(ips[0]) < 255) && (Integer.parseInt(ips[1]) < 255)
                    && (Integer.parseInt(ips[2]) < 255) && (Integer.parseInt(ips[3]) < 255)) {
                b = true;
            }
        }
        return b;
    }

    /**
     * Waits for the first ARP entry, extracts its address and reports it on the main thread,
     * either as the connected status or as a toast showing the rejected value.
     */
    public class startNew extends Thread {
        @Override
        public void run() {
            // "IP\n" alone is 3 characters, so more than 6 means at least one entry follows the
            // header. The file is re-read every second until then.
            while (getConnectDeviceIP().length() <= 6) {
                // While waiting, ipAddress holds IP\n or an empty string; isIp rejects both, so
                // onClick keeps showing the waiting toast.
                ipAddress = getConnectDeviceIP();
                try { Thread.sleep(1000); } catch (InterruptedException e) { return; }
            }
            String arpText = getConnectDeviceIP();
            ipAddress = arpText.substring(3, arpText.indexOf('\n', 3));
            if (isIp(ipAddress)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        statusText.setText(ipAddress + "已链接。。。");
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "这不是一个IP，其值为：" + ipAddress, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }
}
