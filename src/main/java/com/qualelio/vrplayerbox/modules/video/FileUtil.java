/*
 * Static file and media helpers for the video module. They create an empty APK placeholder under
 * external storage, save bitmaps as JPEGs in a PlayCamera folder made on first use, copy bundled
 * assets to storage on a background thread, and query MediaStore for videos and images. The
 * MediaStore readers turn cursor rows into MovieModel or LocalFile objects. Shared static state is
 * the cached PlayCamera path, plus the sdCardReady, apkDir and apkFile fields that createFile sets
 * for other code to read.
 */
package com.qualelio.vrplayerbox.modules.video;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import com.qualelio.vrplayerbox.utils.LogUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {
    private static final String LOG_TAG = "FileUtil";
    private static final String playCameraFolderName = "PlayCamera";
    private final static File externalStorageRoot = Environment.getExternalStorageDirectory();
    /**
     * An empty string means the path has not been built yet; getPlayCameraFolderPath fills it on
     * the first call and returns the cached value after that.
     */
    private static String playCameraFolderPath = "";

    public static final String apkFolderName = "APK";
    /**
     * Set by createFile: true when external storage is mounted and the APK file already exists or
     * createNewFile succeeds, false on unmounted storage or an IOException.
     */
    public static boolean sdCardReady;

    public static File apkDir = null;
    public static File apkFile = null;

    /**
     * Builds <external root>/APK/<apkname>.apk and creates the folder and an empty file when they
     * are missing, so apkname "demo" gives .../APK/demo.apk. apkDir and apkFile are assigned
     * before anything is created, so they hold these paths even when creation fails and
     * sdCardReady ends up false.
     */
    public static void createFile(String apkname) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            sdCardReady = true;
            apkDir = new File(Environment.getExternalStorageDirectory() + "/" + apkFolderName + "/");
            apkFile = new File(apkDir + "/" + apkname + ".apk");
            LogUtils.e("csacas", apkDir + "/" + apkname + ".apk");
            if (!apkDir.exists()) {
                apkDir.mkdirs();
            }
            if (!apkFile.exists()) {
                try {
                    apkFile.createNewFile();
                } catch (IOException e) {
                    sdCardReady = false;
                    e.printStackTrace();
                }
            }
        } else {
            // When storage is not mounted, apkDir and apkFile keep whatever values they had, which
            // is null before any mounted call.
            sdCardReady = false;
        }
    }

    /**
     * 获取PlayCamera文件夹路径，不存在则创建
     */
    private static String getPlayCameraFolderPath() {
        // The path is computed only on the first call. mkdir creates a single level, which is
        // enough here because the parent is the external storage root.
        if (playCameraFolderPath.equals("")) {
            playCameraFolderPath = externalStorageRoot.getAbsolutePath() + "/" + playCameraFolderName;
            File f = new File(playCameraFolderPath);
            if (!f.exists())
                f.mkdir();
        }
        return playCameraFolderPath;
    }

    public static void saveBitmap(Bitmap b) {

        // The file is named after the current time in milliseconds, as in
        // .../PlayCamera/<millis>.jpg. Two saves in the same millisecond get the same name, and
        // the later write replaces the earlier one.
        String jpegName = getPlayCameraFolderPath() + "/" + System.currentTimeMillis() + ".jpg";
        LogUtils.i(LOG_TAG, "saveBitmap:jpegName = " + jpegName);
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(jpegName);
            BufferedOutputStream bos = new BufferedOutputStream(fout);
            // Quality 100 is the highest JPEG setting. compress writes into the buffer, and the
            // flush below pushes the remaining buffered bytes into the file.
            b.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            // Closing the buffered stream also closes fout. The finally block closes fout again to
            // cover the case where an exception is thrown before this line.
            bos.close();
            LogUtils.i(LOG_TAG, "saveBitmap\ufffd\u0279\ufffd");
        } catch (IOException e) {
            LogUtils.i(LOG_TAG, "saveBitmap:\u02a7\ufffd\ufffd");
            e.printStackTrace();
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException ignored) {
                }
            }
        }

    }

    /**
     * 在子线程中将assets中的文件或文件夹复制到sdcard
     *
     * @param context
     * @param MyFileName assets中的文件或文件夹名称
     * @param STORAGE    保存在sdcard中的路径
     */
    public static void copyAssetsToSD(final Context context, final String MyFileName, final String STORAGE) {

        // The copy runs on a new thread and this method returns at once. Nothing signals
        // completion, so the files may not exist yet when this returns.
        new Thread(new Runnable() {
            public void run() {

                copyAssetsRecursively(context, MyFileName, STORAGE);
            }
        }).start();


    }

    /**
     * copy assets目录下的文件夹内容到sdcard下
     *
     * @param context
     * @param fileName 要复制的文件夹名称或者文件名称
     * @param toPath   保存在sdcard中的路径
     */
    private static void copyAssetsRecursively(Context context, String fileName, String toPath) {
        // AssetManager.list returns an empty array for a plain file, so an empty listing is copied
        // as a file and a non-empty one is treated as a folder and walked recursively. Each
        // recursive call catches its own exceptions, so a failing child is printed and skipped
        // while its siblings are still copied.
        try {
            File outFile = null;
            String[] childFilePath = context.getAssets().list(fileName);
            if (childFilePath.length <= 0) {
                //如果是文件
                outFile = new File(toPath);
                InputStream in = context.getAssets().open(fileName);
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(outFile);
                    // Copies in 1 KB chunks and writes only the len bytes that each read returned,
                    // so a short final chunk is written at its real length.
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    while ((len = in.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.flush();
                } finally {
                    // The nested finally still closes fos even if closing the asset stream throws.
                    try {
                        in.close();
                    } finally {
                        if (fos != null) {
                            fos.close();
                        }
                    }
                }
            } else {
                //如果是文件夹，则递归复制
                File file = new File(toPath);
                if (!file.exists()) {
                    //如果文件夹不存在，则创建文件夹
                    file.mkdirs();
                }
                for (String childFile : childFilePath) {
                    // An empty fileName stands for the assets root, whose children are opened by
                    // bare name. Otherwise names are joined, so fileName "models", child "a.bin"
                    // and toPath "/sdcard/x" copy asset models/a.bin to /sdcard/x/a.bin.
                    if (!fileName.equals("")) {
                        String childAssetPath = fileName + File.separator + childFile;
                        String childPath = toPath + File.separator + childFile;
                        copyAssetsRecursively(context, childAssetPath, childPath);
                    } else {
                        String childPath = toPath + File.separator + childFile;
                        copyAssetsRecursively(context, childFile, childPath);
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every row of the external video table, in provider order, into MovieModel items
     * carrying title, size, file path, duration and date taken. Returns null when context is null
     * or the query gives no cursor, and an empty list when the table has no rows.
     * getColumnIndexOrThrow throws IllegalArgumentException if a column is absent.
     */
    public static List<MovieModel> getList(Context context) {

        Cursor cursor = null;

        List<MovieModel> list = null;

        if (context != null) {
            cursor = context.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                list = new ArrayList();
                while (cursor.moveToNext()) {

                    int video_id = cursor.getInt(cursor.getColumnIndexOrThrow(
                            MediaStore.Video.Media._ID));

                    String title = cursor.getString(cursor.getColumnIndexOrThrow(
                            MediaStore.Video.Media.TITLE));

                    String album = cursor.getString(cursor.getColumnIndexOrThrow(
                            MediaStore.Video.Media.ALBUM));

                    String artist = cursor.getString(cursor.getColumnIndexOrThrow(
                            MediaStore.Video.Media.ARTIST));

                    String display_name = cursor.getString(cursor.getColumnIndexOrThrow(
                            MediaStore.Video.Media.DISPLAY_NAME));

                    String mime_type = cursor.getString(cursor.getColumnIndexOrThrow(
                            MediaStore.Video.Media.MIME_TYPE));
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(
                            MediaStore.Video.Media.DATA));

                    // MediaStore reports duration in milliseconds.
                    long duration = cursor.getInt(cursor.getColumnIndexOrThrow(
                            MediaStore.Video.Media.DURATION));

                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(
                            MediaStore.Video.Media.SIZE));

                    long date = cursor.getLong(cursor.getColumnIndexOrThrow(
                            MediaStore.Video.Media.DATE_TAKEN));


                    MovieModel item = new MovieModel();
                    item.setName(title);
                    item.setSize(size);
                    item.setUrl(path);
                    item.setDuration(duration);
                    item.setDate(date);

                    list.add(item);

                }
                cursor.close();
            }
        }
        return list;
    }


    /**
     * Runs the same query as getList but builds LocalFile items flagged as video, with the file
     * path stored in imgUrl. Only clips of at least 2000 ms are kept, so a 1500 ms clip is dropped
     * and a 2000 ms clip is kept. Null is returned in the same cases as getList.
     */
    public static List<LocalFile> getLocalFileList(Context context) {

        Cursor cursor = null;

        List<LocalFile> list = null;

        if (context != null) {
            cursor = context.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                list = new ArrayList();
                while (cursor.moveToNext()) {

                    int video_id = cursor.getInt(cursor.getColumnIndexOrThrow(
                            MediaStore.Video.Media._ID));

                    String title = cursor.getString(cursor.getColumnIndexOrThrow(
                            MediaStore.Video.Media.TITLE));

                    String album = cursor.getString(cursor.getColumnIndexOrThrow(
                            MediaStore.Video.Media.ALBUM));

                    String artist = cursor.getString(cursor.getColumnIndexOrThrow(
                            MediaStore.Video.Media.ARTIST));

                    String display_name = cursor.getString(cursor.getColumnIndexOrThrow(
                            MediaStore.Video.Media.DISPLAY_NAME));

                    String mime_type = cursor.getString(cursor.getColumnIndexOrThrow(
                            MediaStore.Video.Media.MIME_TYPE));
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(
                            MediaStore.Video.Media.DATA));

                    long duration = cursor.getInt(cursor.getColumnIndexOrThrow(
                            MediaStore.Video.Media.DURATION));

                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(
                            MediaStore.Video.Media.SIZE));

                    long date = cursor.getLong(cursor.getColumnIndexOrThrow(
                            MediaStore.Video.Media.DATE_TAKEN));


                    LocalFile item = new LocalFile();
                    item.setName(title);
                    item.setSize(size);
                    item.setImgurl(path);
                    item.setDuration(duration);
                    item.setDate(date);
                    item.setVideo(true);

                    if (duration >= 1000 * 2) {
                        list.add(item);
                    }
                }
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Synchronized on the FileUtil class, so concurrent calls run one at a time. Unlike the video
     * readers, this method uses context without a null check, so callers must pass a non-null
     * context.
     */
    public static synchronized List<LocalFile> getImages(Context context) {

        List<LocalFile> list = null;

        // This column order fixes the indexes read below: 0 is the id, 1 the file path, 2 the
        // orientation and 3 the date taken.
        final String[] projection = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.ORIENTATION,
                MediaStore.Images.Media.DATE_TAKEN};

        final String[] selectionArgs = null;

        ContentResolver cr = context.getContentResolver();

        String selection = null;

        // The newest photos by date taken come first.
        String orderby = MediaStore.Images.Media.DATE_TAKEN + " DESC";

        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, selection, selectionArgs, orderby);

        if (cursor == null) {
            return null;
        }

        list = new ArrayList<>();

        while (cursor.moveToNext()) {

            int imageId2 = cursor.getInt(0);

            final String path = cursor.getString(1);
            // Rows whose file is no longer on disk are skipped, so the list can be shorter than
            // the cursor.
            final File file = new File(path);
            if (!file.exists())
                continue;

            LocalFile item = new LocalFile();

            item.setImgurl(path);
            item.setDate(cursor.getLong(3));
            item.setVideo(false);

            list.add(item);

        }
        cursor.close();

        return list;
    }


    /**
     * Finds the thumbnail row for image id i and returns a content URI made of the thumbnails
     * table URI with that thumbnail's own id appended, or null when the image has no thumbnail
     * row.
     */
    private static String getThumbnailUri(Context context, int i, String s) {

        String uriString = null;

        String[] projection = {
                MediaStore.Images.Thumbnails._ID,
                MediaStore.Images.Thumbnails.DATA

        };
        String selection = MediaStore.Images.Thumbnails.IMAGE_ID + " = ?";
        // Selection arguments must be strings, so the int id is appended to an empty string.
        String[] selectionArgs = new String[]{i + ""};
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection
                , selection, selectionArgs, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            int id = cursor.getInt(0);
            uriString = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI.buildUpon().appendPath(Integer.toString(id)).build().toString();
            cursor.close();
        } else {
            cursor.close();
        }
        return uriString;

    }

}
