/*
 * Serves a page for browser uploads on port 8899 of the device's Wi-Fi address. When Wi-Fi is
 * connected, a background thread converts the WifiInfo address and sends it to ipHandler on the
 * main thread. ipHandler shows the browser address and calls loadHtmlAndStartServer, which
 * downloads the HTML on its own thread and gives it to ServerRunner before starting the server.
 * The download thread and onDestroy both lock the activity around the destroyed flag, so the
 * server either starts before onDestroy stops it or is not started at all.
 */
package com.qualelio.vrplayerbox.modules.main;

import android.app.Activity;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.VRApplication;
import com.qualelio.vrplayerbox.modules.main.httpserver.server.ServerRunner;
import com.qualelio.vrplayerbox.modules.main.httpserver.utils.ConstValue;
import com.qualelio.vrplayerbox.modules.main.httpserver.utils.FileAccessUtil;
import com.qualelio.vrplayerbox.utils.LogUtils;
import com.qualelio.vrplayerbox.utils.Utils;
import com.qualelio.vrplayerbox.widget.Toobar;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * wifi传输
 */
public class WifiTransmissionActivity extends Activity {
    private Toobar toolbar;
    private ArrayList<File> files;
    private BaseAdapter adapter;
    private ListView transmissionListView;
    private TextView ipTextView;
    private WifiManager wifiManager;
    private WifiInfo wifiInfo;
    private String ip;
    private String htmlSource;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Set once in initWifiAndServer; it selects both the browser address and the prompt resource.
     */
    private boolean wifiConnected = false;
    /**
     * Guarded by the activity's monitor: set in onDestroy, read by the download thread before
     * starting the server.
     */
    private boolean destroyed = false;
    /**
     * Static, so both flags outlive this activity instance; in this class only timerTask writes
     * them.
     */
    private static Boolean waitingForIp = false;
    private static Boolean timedOut = false;
    private Handler ipHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wifi_transmission);
        VRApplication.verifyStoragePermissions(WifiTransmissionActivity.this);
        initViews();
        initData();
        initWifiAndServer();
        initListeners();

    }

    protected void initViews() {
        toolbar = (Toobar) findViewById(R.id.toobar);
        toolbar.setTitle(R.string.wifi_transmission);
        toolbar.setLeftImage(R.mipmap.back_image);
        toolbar.setOnLeftBarBtnClickListener(new Toobar.onLeftBarBtnClickListener() {
            @Override
            public void LeftBarBtnClickListener(View v) {
                finish();
            }
        });
        ipTextView = (TextView) findViewById(R.id.ip_tv);
        transmissionListView = (ListView) findViewById(R.id.tranmission_lv);

    }

    protected void initData() {
    }

    protected void initWifiAndServer() {
        // When run, timerTask clears waitingForIp and sets timedOut; onDestroy cancels the timer.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                waitingForIp = false;
                timedOut = true;
            }
        };
        // Created on the main thread during onCreate, so handleMessage runs there and can update
        // ipTextView directly.
        ipHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                LogUtils.i("ip", bundle.getString("ip") + "");
                ip = bundle.getString("ip");
                ipTextView.setText(getBrowserAddr());
                // The server starts only after this page has been fetched; if the fetch throws,
                // no server is started and the address gives way to a network notice.
                loadHtmlAndStartServer("http://www.videobox.example/index/wifi.html", "UTF-8");
            }
        };

        // Upload target is the folder MyVRVideo, the same name YetUploadingActivity lists under
        // external storage.
        ConstValue.uploadDir = FileAccessUtil.createDir("MyVRVideo");
        wifiManager = (WifiManager) this.getApplicationContext().getSystemService(this.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
        wifiConnected = Utils.isWifiConnected(wifiManager, wifiInfo);
        if (wifiConnected) {
            // Utils.int2Ip turns the integer from getIpAddress into dotted text on a fresh thread,
            // and the result returns to the main thread through ipHandler under the key ip.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    bundle.putString("ip", Utils.int2Ip(wifiInfo.getIpAddress()));
                    Message message = new Message();
                    message.setData(bundle);
                    ipHandler.sendMessage(message);
                }
            }).start();
        }
        // When the prompt resource resolves to this literal text, the address view shows the
        // Wi-Fi-only notice; onCreate already runs on the main thread, so the Runnable runs at
        // once.
        if (getBrowserPrompt().equals("wifi不可用")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ipTextView.setText("该功能只能Wifi条件下使用哟～");
                }
            });
        }

    }

    protected void initListeners() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // timer.cancel drops any pending timerTask. Setting the flag and stopping the server share
        // one lock with the start in loadHtmlAndStartServer, so a download that finishes later
        // sees destroyed and skips the start.
        super.onDestroy();
        timer.cancel();
        synchronized (this) {
            destroyed = true;
            ServerRunner.stopServer();
        }
    }

    /**
     * 获取服务器地址
     */
    public String getBrowserAddr() {
        return wifiConnected ? "http://" + ip + ":8899" : "";
    }

    /**
     * 提示信息
     */
    public String getBrowserPrompt() {
        return getString(wifiConnected ? R.string.input_on_browser : R.string.wifi_not_avaliable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are reported in pairs so the analytics agent can time the page session.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Reads the page line by line and adds a newline after each line, so non-empty source always
     * ends with one. Any failure while opening or reading leaves the server unstarted and replaces
     * the address with the network notice.
     */
    private void loadHtmlAndStartServer(String urlPath, final String characterset) {
        new Thread() {
            @Override
            public void run() {
                StringBuffer sb = new StringBuffer();
                String line;
                BufferedReader br = null;
                try {
                    URL url = new URL(urlPath);
                    br = new BufferedReader(new InputStreamReader(url.openStream(), characterset));
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                        sb.append("\n");
                    }
                    htmlSource = sb.toString();
                    br.close();
                    synchronized (WifiTransmissionActivity.this) {
                        if (!destroyed) {
                            ServerRunner.setHtmlsource(htmlSource);
                            ServerRunner.startServer(8899);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e("afasf", e + "");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ipTextView.setText("请检查网络连接");
                        }
                    });
                } finally {
                    if (br != null) {
                        try {
                            br.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }.start();
    }
}
