// Stand-in for the woblog android-downloader (not served): downloads over HttpURLConnection into the task's
// path, at most 3 at a time (others wait), resumes with a Range request, and keeps its tasks in SQLite.
package cn.woblog.android.downloader;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.woblog.android.downloader.callback.DownloadListener;
import cn.woblog.android.downloader.callback.DownloadManager;
import cn.woblog.android.downloader.domain.DownloadInfo;
import cn.woblog.android.downloader.exception.DownloadException;

import static cn.woblog.android.downloader.domain.DownloadInfo.*;

class DownloadManagerImpl implements DownloadManager {
    private static final int MAX_RUNNING = 3;
    final Context context;
    private final SQLiteDatabase db;
    private final Map<Integer, DownloadInfo> infos = new LinkedHashMap<>();
    /** Running tasks by id; a task whose entry is gone or replaced stops at its next read. */
    private final Map<Integer, Object> running = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    DownloadManagerImpl(Context context) {
        this.context = context;
        db = context.openOrCreateDatabase("download_info.db", 0, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS download_info (_id INTEGER PRIMARY KEY, url TEXT, path TEXT, size INTEGER, progress INTEGER, status INTEGER)");
        try (Cursor c = db.rawQuery("SELECT url, path, size, progress, status FROM download_info ORDER BY rowid", null)) {
            while (c.moveToNext()) {
                DownloadInfo info = new DownloadInfo.Builder().setUrl(c.getString(0)).setPath(c.getString(1)).build();
                info.setSize(c.getLong(2));
                info.setProgress(c.getLong(3));
                int s = c.getInt(4);
                // tasks cut off by the end of the process come back paused
                info.setStatus(s == STATUS_PREPARE_DOWNLOAD || s == STATUS_DOWNLOADING || s == STATUS_WAIT ? STATUS_PAUSED : s);
                infos.put(info.getId(), info);
            }
        }
    }

    @Override
    public synchronized void download(DownloadInfo info) {
        DownloadInfo old = infos.put(info.getId(), info);
        if (old != null && old != info) running.remove(old.getId());
        start(info);
    }

    @Override
    public synchronized void resume(DownloadInfo info) {
        if (info.getStatus() != STATUS_COMPLETED) download(info);
    }

    @Override
    public synchronized void pause(DownloadInfo info) {
        running.remove(info.getId());
        setStatus(info, STATUS_PAUSED, null);
        startNext();
    }

    @Override
    public synchronized void remove(DownloadInfo info) {
        running.remove(info.getId());
        if (infos.get(info.getId()) == info) infos.remove(info.getId());
        db.delete("download_info", "_id=?", new String[]{String.valueOf(info.getId())});
        info.setStatus(STATUS_REMOVED);
        post(info, STATUS_REMOVED, null);
        startNext();
    }

    @Override
    public synchronized DownloadInfo getDownloadById(int id) {
        return infos.get(id);
    }

    private void start(DownloadInfo info) {
        if (running.containsKey(info.getId())) return;
        if (running.size() >= MAX_RUNNING) {
            setStatus(info, STATUS_WAIT, null);
            return;
        }
        final Object task = new Object();
        running.put(info.getId(), task);
        setStatus(info, STATUS_PREPARE_DOWNLOAD, null);
        Thread t = new Thread(() -> run(info, task), "downloader");
        t.setDaemon(true);
        t.start();
    }

    private void startNext() {
        for (DownloadInfo i : infos.values()) {
            if (running.size() >= MAX_RUNNING) return;
            if (i.getStatus() == STATUS_WAIT) start(i);
        }
    }

    private synchronized boolean live(DownloadInfo info, Object task) {
        return running.get(info.getId()) == task;
    }

    private void run(DownloadInfo info, Object task) {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(info.getUri()).openConnection();
            File file = new File(info.getPath());
            long from = Math.min(info.getProgress(), file.length());
            if (from > 0) c.setRequestProperty("Range", "bytes=" + from + "-");
            int code = c.getResponseCode();
            if (code != 200 && code != 206) throw new java.io.IOException("HTTP " + code);
            if (code == 200) from = 0;
            long length = c.getContentLengthLong();
            try (InputStream in = c.getInputStream(); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                out.setLength(from);
                out.seek(from);
                synchronized (this) {
                    if (!live(info, task)) return;
                    info.setSize(length < 0 ? 0 : from + length);
                    info.setProgress(from);
                    setStatus(info, STATUS_DOWNLOADING, null);
                }
                byte[] b = new byte[8192];
                long shown = 0;
                for (int n; (n = in.read(b)) > 0; ) {
                    synchronized (this) {
                        if (!live(info, task)) return;
                        out.write(b, 0, n);
                        info.setProgress(info.getProgress() + n);
                    }
                    if (System.currentTimeMillis() - shown > 200) {
                        shown = System.currentTimeMillis();
                        save(info);
                        post(info, STATUS_DOWNLOADING, null);
                    }
                }
            }
            synchronized (this) {
                if (!live(info, task)) return;
                running.remove(info.getId());
                if (info.getSize() <= 0) info.setSize(info.getProgress());
                setStatus(info, info.getProgress() == info.getSize() ? STATUS_COMPLETED : STATUS_ERROR,
                        new DownloadException("connection closed early", null));
                startNext();
            }
        } catch (Exception e) {
            synchronized (this) {
                if (!live(info, task)) return;
                running.remove(info.getId());
                setStatus(info, STATUS_ERROR, new DownloadException(e.getMessage(), e));
                startNext();
            }
        } finally {
            if (c != null) c.disconnect();
        }
    }

    private void setStatus(DownloadInfo info, int status, DownloadException e) {
        info.setStatus(status);
        save(info);
        post(info, status, e);
    }

    private void save(DownloadInfo info) {
        db.execSQL("INSERT OR REPLACE INTO download_info (_id, url, path, size, progress, status) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{info.getId(), info.getUri(), info.getPath(), info.getSize(), info.getProgress(), info.getStatus()});
    }

    private void post(final DownloadInfo info, final int status, final DownloadException e) {
        main.post(() -> {
            DownloadListener l = info.getDownloadListener();
            if (l == null) return;
            switch (status) {
                case STATUS_PREPARE_DOWNLOAD: l.onStart(); break;
                case STATUS_DOWNLOADING: l.onDownloading(info.getProgress(), info.getSize()); break;
                case STATUS_WAIT: l.onWaited(); break;
                case STATUS_PAUSED: l.onPaused(); break;
                case STATUS_COMPLETED: l.onDownloadSuccess(); break;
                case STATUS_ERROR: l.onDownloadFailed(e); break;
                case STATUS_REMOVED: l.onRemoved(); break;
                default: break;
            }
        });
    }
}
