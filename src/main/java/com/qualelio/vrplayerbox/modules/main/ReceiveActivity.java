/*
 * Receives files over TCP and lists them with per-file progress. onCreate starts a thread that
 * binds the first free port counting down from 9999. That thread then accepts one connection at a
 * time through Socket_Manager until the server socket is closed. Each transfer appends a VideoBean
 * on the UI thread, then posts progress updates keyed by that bean's index. onDestroy closes the
 * server socket, which ends the accept loop.
 */
package com.qualelio.vrplayerbox.modules.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.VRApplication;
import com.qualelio.vrplayerbox.modules.main.adapter.TransmissinListAdapter;
import com.qualelio.vrplayerbox.modules.main.bean.VideoBean;
import com.qualelio.vrplayerbox.widget.Toobar;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地传输接收端界面
 */
public class ReceiveActivity extends Activity {

	private ListView listView;
	private TransmissinListAdapter adapter;
	private List<VideoBean> videoList;
	private ServerSocket serverSocket;
	private Socket_Manager socketManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_receive);
		
		VRApplication.verifyStoragePermissions(ReceiveActivity.this);
		
		Toobar toolbar = (Toobar)findViewById(R.id.toobar);
		toolbar.setTitle("接受中");
		toolbar.setLeftImage(R.mipmap.back_image);
		toolbar.setOnLeftBarBtnClickListener(new Toobar.onLeftBarBtnClickListener() {
			
			@Override
			public void LeftBarBtnClickListener(View v) {
				finish();
			}
		});
		videoList = new ArrayList<VideoBean>();
		adapter = new TransmissinListAdapter(ReceiveActivity.this, videoList);
		listView = (ListView)findViewById(R.id.data_lv);
		listView.setAdapter(adapter);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 可设置范围在9000以上
				int serverPort = 9999;
				// Tries ports 9999 down to 9001. If every bind fails, serverSocket stays null and
				// a toast reports it.
				while (serverPort>9000) {
					try {
						serverSocket = new ServerSocket(serverPort);
						break;
					} catch (Exception e) {
						serverPort--;
					}
				}
				if(serverSocket!=null){
					socketManager = new Socket_Manager(serverSocket);
					// Each ReceiveFile call blocks in accept and handles one transfer. Closing the
					// socket in onDestroy makes accept throw, and this check then ends the loop.
					while (!serverSocket.isClosed()) {
						socketManager.ReceiveFile();
					}
				}else{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ReceiveActivity.this, "未能绑定端口", Toast.LENGTH_SHORT).show();
						}
					});
				}
				
			}
		}).start();

	}
	@Override
	public void finish() {
		// Clears the static reference that LocalActivity holds to this screen before finishing.
		LocalActivity.receiveActivity=null;
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 文件接收类
	private class Socket_Manager {

		private ServerSocket serverSocket;
		private VideoBean currentVideo;
		/**
		 * Counts the transfers started. It equals the index of the next bean in videoList, because
		 * beans are appended in the same order.
		 */
		private int receivedCount = 0;
		/**
		 * Shared with the posted runnables, which read its value when they run, not when they are
		 * posted.
		 */
		private int progress ;
		public Socket_Manager(ServerSocket serverSocket) {
			this.serverSocket = serverSocket;
		}


		public void ReceiveFile() {
			try {

				currentVideo = new VideoBean();
				Socket socket = serverSocket.accept();
				String filePath = Environment.getExternalStorageDirectory().getPath()+"/MyVRVideo";
				FileOutputStream fileOutputStream = null;
				try {

					DataInputStream inputStream = new DataInputStream(
							socket.getInputStream());
					// The index is captured before the increment so this transfer's updates target
					// its own row.
					final int i=receivedCount;
					File dir = new File(filePath); // 创建存放上传文件的目录
					if (!dir.exists()) {
						dir.mkdir();
					}
					// 只取文件名，防止写到目录之外
					String videoName = new File(inputStream.readUTF()).getName();
					currentVideo.setName(videoName);
					filePath = filePath + "/" + videoName;
					fileOutputStream = new FileOutputStream(
							new File(filePath));
					byte[] b = new byte[1024];
					double nowLength = 0;
					// Wire format: a readUTF file name, an 8-byte length, then raw bytes until the
					// sender closes the stream.
					long totalLength = inputStream.readLong();
					// The size is shown in whole KiB: 5,000,000 bytes gives "4882".
					currentVideo.setSize(totalLength/1024+"");
					currentVideo.setSelect(true);
					final VideoBean video = currentVideo;
					receivedCount ++;
					
					// The add is posted before any progress runnable, and the UI thread runs them
					// in order. So the bean exists when updateProgress looks it up.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							videoList.add(video);
							adapter.notifyDataSetChanged();
						}
					});
					long nLength = 0;

					while ((nLength = inputStream.read(b, 0, b.length)) > 0) {
						nowLength += nLength;
						fileOutputStream.write(b, 0, (int)nLength);
						// Progress is a percent of the announced length: 524,288 of 2,097,152
						// bytes gives 25.
						progress = (int)(100.0*nowLength/totalLength);
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								updateProgress(i,progress);
							}
						});
						fileOutputStream.flush();
					}
					fileOutputStream.close();
					inputStream.close();
					socket.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// This also runs after a successful transfer. Closing the stream or socket a
					// second time has no effect.
					if (fileOutputStream != null) {
						try {
							fileOutputStream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					try {
						socket.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stores the percentage on the bean, then passes the row view to the adapter. The child index
	 * is relative to the first visible row, so index 7 with row 5 first visible is child 2. A row
	 * that is off screen yields null from getChildAt.
	 */
	private void updateProgress(int index, int progress) {
		int start = listView.getFirstVisiblePosition();
		videoList.get(index).setCurrentProcess(progress);
		View view = listView.getChildAt(index - start);
		adapter.updateView(view, index);
	}
}
