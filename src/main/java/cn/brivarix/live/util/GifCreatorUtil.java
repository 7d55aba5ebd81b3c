/*
 * Encodes a list of bitmaps into a looping animated GIF and saves it in the crop folder as
 * saveName.gif, returning that path. Each frame is resized and compressed, then encoded into an
 * in-memory buffer, which is written to disk only after the encoder finishes.
 */
package cn.brivarix.live.util;

import android.graphics.Bitmap;

import cn.brivarix.live.util.img.BitmapUtil;

import com.bumptech.glide.gifencoder.AnimatedGifEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class GifCreatorUtil {
	private static final String TAG = "GifCreatorUtil";
	/**
	 * Size limit passed to compressImage for every frame: 2 * 20 * 1024 = 40960.
	 */
	private static final int MAX_IMAGE_SIZE = 2 * 20 * 1024;

	public static String createGif(String saveName, List<Bitmap> pathes,
			int delay, int width, int height) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		AnimatedGifEncoder gifEncoder = new AnimatedGifEncoder();
		gifEncoder.start(bos);
		// A repeat count of 0 makes the GIF loop indefinitely; delay is the time per frame in
		// milliseconds.
		gifEncoder.setRepeat(0);
		gifEncoder.setDelay(delay);
		if (pathes.size() > 0) {
			for (int i = 0; i < pathes.size(); i++) {
				Bitmap bitmap = BitmapUtil.zoomImage(pathes.get(i), width,
						height);
				bitmap = BitmapUtil.compressImage(bitmap, MAX_IMAGE_SIZE);
				gifEncoder.addFrame(bitmap);
			}
		}
		gifEncoder.finish();
		String path = FileUtil.getCropFolder();
		File filedir = new File(path);
		if (!filedir.exists()) {
			// mkdir creates only the last directory, so the parent of the crop folder must already
			// exist.
			filedir.mkdir();
		}
		String filePath = path + File.separator + saveName + ".gif";
		FileOutputStream fos = new FileOutputStream(filePath);
		try {
			bos.writeTo(fos);
			bos.flush();
			fos.flush();
			bos.close();
		} finally {
			fos.close();
		}
		return filePath;
	}
}
