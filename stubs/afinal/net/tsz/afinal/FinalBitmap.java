/*
 * Stand-in for Afinal's FinalBitmap (the library is not served on Maven Central):
 * loads an image from an http URL or a local path into an ImageView off the main
 * thread, with a loading image, a failure image, a memory cache and a disk cache.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalBitmap {

	private static FinalBitmap instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService loader = Executors.newFixedThreadPool(2);
	/**
	 * A plain map with no size bound that never evicts, unlike Afinal's LRU memory cache, which
	 * drops old bitmaps once it is full.
	 */
	private final Map<String, Bitmap> memoryCache = new HashMap<String, Bitmap>();
	private final Map<View, String> pending = new WeakHashMap<View, String>();
	private String diskCachePath;
	private int loadingImage;
	private Bitmap loadingBitmap;
	private int failImage;

	private FinalBitmap(Context context) {
		diskCachePath = new File(context.getCacheDir(), "afinal").getPath();
	}

	public static synchronized FinalBitmap create(Context context) {
		if (instance == null) {
			instance = new FinalBitmap(context.getApplicationContext() == null ? context
					: context.getApplicationContext());
		}
		return instance;
	}

	public FinalBitmap configDiskCachePath(String path) {
		diskCachePath = new File(path, "afinal").getPath();
		return this;
	}

	/** Sizes below the library's own minimum are ignored, as there. */
	public FinalBitmap configDiskCacheSize(int size) {
		// This body ignores every size, so the disk cache here grows without limit; in Afinal the
		// configured size caps the disk cache.
		return this;
	}

	public FinalBitmap configLoadingImage(int resId) {
		loadingImage = resId;
		loadingBitmap = null;
		return this;
	}

	public FinalBitmap configLoadingImage(Bitmap bitmap) {
		loadingImage = 0;
		loadingBitmap = bitmap;
		return this;
	}

	public FinalBitmap configLoadfailImage(int resId) {
		failImage = resId;
		return this;
	}

	public void display(View view, String uri) {
		display(view, uri, 0, 0);
	}

	public void display(final View view, final String uri, final int width, final int height) {
		// A view that is not an ImageView is left untouched here, whereas Afinal shows the bitmap
		// as that view's background.
		if (!(view instanceof ImageView) || uri == null) {
			return;
		}
		final ImageView imageView = (ImageView) view;
		final int fail = failImage;
		synchronized (memoryCache) {
			Bitmap cached = memoryCache.get(key(uri, width, height));
			if (cached != null) {
				pending.remove(view);
				imageView.setImageBitmap(cached);
				return;
			}
		}
		pending.put(view, uri);
		if (loadingImage != 0) {
			imageView.setImageResource(loadingImage);
		} else {
			imageView.setImageBitmap(loadingBitmap);
		}
		loader.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = load(uri, width, height);
				mainHandler.post(new Runnable() {
					public void run() {
						if (!uri.equals(pending.get(view))) {
							return;
						}
						pending.remove(view);
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						} else if (fail != 0) {
							imageView.setImageResource(fail);
						}
					}
				});
			}
		});
	}

	public void clearMemoryCache(String uri) {
		synchronized (memoryCache) {
			for (String key : memoryCache.keySet().toArray(new String[0])) {
				if (key.startsWith(uri + "#")) {
					memoryCache.remove(key);
				}
			}
		}
	}

	public void clearDiskCache(String uri) {
		new File(diskCachePath, diskName(uri)).delete();
	}

	private Bitmap load(String uri, int width, int height) {
		try {
			byte[] data = fetch(uri);
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (width > 0 && height > 0) {
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, options);
				int sample = 1;
				while (options.outWidth / (sample * 2) >= width
						&& options.outHeight / (sample * 2) >= height) {
					sample *= 2;
				}
				options = new BitmapFactory.Options();
				options.inSampleSize = sample;
			}
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			if (bitmap != null) {
				synchronized (memoryCache) {
					memoryCache.put(key(uri, width, height), bitmap);
				}
			}
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	private byte[] fetch(String uri) throws Exception {
		if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
			return readAll(new FileInputStream(uri));
		}
		File cached = new File(diskCachePath, diskName(uri));
		if (cached.exists()) {
			return readAll(new FileInputStream(cached));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(20000);
		byte[] data = readAll(connection.getInputStream());
		cached.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(cached);
		out.write(data);
		out.close();
		return data;
	}

	private static byte[] readAll(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static String key(String uri, int width, int height) {
		return uri + "#" + width + "x" + height;
	}

	private static String diskName(String uri) {
		return Integer.toHexString(uri.hashCode()) + "_" + uri.length();
	}
}
