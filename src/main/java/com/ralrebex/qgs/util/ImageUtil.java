/*
 * Fetches images for ImageViews on a pool of three threads, checking the in-memory LruCache, then
 * a file in the cache folder, then the network. Every setImage and setListImage call goes to load,
 * which sets a memory hit at once on the caller's thread. On a miss a worker runs read, then
 * decode, stores the bitmap in memory and posts it to the UI thread. The singleton owns the cache
 * and the pool for the life of the process, and clearImageCache empties both caches.
 */
package com.ralrebex.qgs.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.ralrebex.qgs.debug.Console;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from their URLs into ImageViews off the UI thread. Images are kept in memory and as
 * files in the cache folder (Constants.RALREBEX_TV_CACHE_PATH).
 */
public class ImageUtil {
	private static final String TAG = "ImageUtil";
	private static ImageUtil instance;

	/**
	 * The limit is one eighth of the maximum heap in bytes, e.g. 32 MB on a 256 MB heap; sizeOf
	 * counts each bitmap in bytes too, so the two units match.
	 */
	private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	private final ExecutorService loader = Executors.newFixedThreadPool(3);
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	public static synchronized ImageUtil getInstance() {
		if (instance == null) {
			instance = new ImageUtil();
		}
		return instance;
	}

	public void setImage(Context context, Handler handler, ImageView view, String url) {
		load(context, handler, view, url, 0, 0, null);
	}

	/** The image is scaled down to about width x height. */
	public void setImage(Context context, Handler handler, ImageView view, String url, int width, int height) {
		load(context, handler, view, url, width, height, null);
	}

	/** For a list row: the image is set only if the view's tag is still position. */
	public void setListImage(Context context, Handler handler, ImageView view, String url, int position) {
		load(context, handler, view, url, 0, 0, position);
	}

	public void setListImage(Context context, Handler handler, ImageView view, String url, int width, int height,
			int position) {
		load(context, handler, view, url, width, height, position);
	}

	private void load(final Context context, Handler handler, final ImageView view, final String url,
			final int width, final int height, final Integer position) {
		if (url == null || url.length() == 0) {
			return;
		}
		// The size is part of the key, so the same url asked for at 100x100 and at full size makes
		// two entries.
		final String key = url + "#" + width + "x" + height;
		Bitmap cached = memory.get(key);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		// Without a caller's handler the result goes to the main looper, since an ImageView must
		// be set on the UI thread.
		final Handler ui = handler != null ? handler : uiHandler;
		loader.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(read(context, url), width, height);
				// On any failure the view keeps whatever it showed before.
				if (bitmap == null) {
					return;
				}
				memory.put(key, bitmap);
				ui.post(new Runnable() {
					@Override
					public void run() {
						// A recycled list row gets its new position as its tag, so a late image
						// for the old position is dropped here; Integer.equals also fails when the
						// tag is not an Integer.
						if (position == null || position.equals(view.getTag())) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/** The image's bytes from the cache folder, or from the server (then kept in the folder); null if neither has it. */
	public static byte[] read(Context context, String url) {
		File folder = FileUtil.getFolder(context, Constants.RALREBEX_TV_CACHE_PATH);
		// The file name comes from the url's hash code and its length, so the same url always maps
		// to the same file.
		File file = folder == null ? null : new File(folder, Integer.toHexString(url.hashCode()) + "_" + url.length());
		try {
			if (file != null && file.isFile()) {
				return readAll(new FileInputStream(file));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			byte[] data = readAll(conn.getInputStream());
			conn.disconnect();
			// The bytes are returned even when the folder can't be made; only the file copy is
			// skipped.
			if (file != null && (folder.isDirectory() || folder.mkdirs())) {
				FileOutputStream out = new FileOutputStream(file);
				out.write(data);
				out.close();
			}
			return data;
		} catch (Exception e) {
			Console.e(TAG, "image " + url + ": " + e);
			return null;
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toByteArray();
	}

	private static Bitmap decode(byte[] data, int width, int height) {
		if (data == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (width > 0 && height > 0) {
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			int sample = 1;
			// Doubles the sample while both halved sides stay at least the asked size. For
			// example, 1000x800 for 200x200: 500x400 and 250x200 pass and 125x100 fails, so sample
			// 4 gives 250x200.
			while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
			// A fresh Options drops inJustDecodeBounds, so the second call decodes the pixels.
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}

	/**
	 * Empty the memory cache and delete the cached files older than Constants.NUM_DAY_NOT_DELETE, or
	 * all of them when the folder holds more than Constants.NUM_UPLINE_CACHE. Stops when its thread
	 * is interrupted.
	 */
	public static void clearImageCache(Context context) {
		if (instance != null) {
			instance.memory.evictAll();
		}
		File folder = FileUtil.getFolder(context, Constants.RALREBEX_TV_CACHE_PATH);
		File[] files = folder == null ? null : folder.listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		// The total is summed once before any deletion, so when it is over the limit every file is
		// deleted, not just enough to get under it.
		for (File f : files) {
			total += f.length();
		}
		// NUM_DAY_NOT_DELETE is subtracted from a time in milliseconds, so it is taken as a span
		// in milliseconds.
		long oldest = System.currentTimeMillis() - Constants.NUM_DAY_NOT_DELETE;
		for (File f : files) {
			if (Thread.currentThread().isInterrupted()) {
				return;
			}
			if (total > Constants.NUM_UPLINE_CACHE || f.lastModified() < oldest) {
				f.delete();
			}
		}
	}
}
