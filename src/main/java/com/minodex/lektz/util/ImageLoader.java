/*
 * DisplayImage sets the placeholder at once, runs load on a shared pool and posts the result to
 * the main looper. There the bitmap replaces the placeholder only if decoding succeeded. load
 * decodes local paths directly. For http(s) URLs, it downloads into a cache file on first use and
 * then decodes that file. clearCache deletes the cached files but leaves the folder.
 */
package com.minodex.lektz.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import minodex.lektz.R;

/**
 * Shows an image from an http(s) URL or a file path in an ImageView. Images are loaded on a
 * background thread; downloaded ones are kept as files in the app's cache folder. The placeholder
 * stays when the source is empty or cannot be loaded.
 */
public class ImageLoader {
	/**
	 * Static, so every loader shares these three threads, and further requests wait in the pool's
	 * queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final File cacheDir;

	public ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
	}

	public void DisplayImage(final String source, final ImageView imageView) {
		imageView.setImageResource(R.drawable.thumbnail);
		if (source == null || source.length() == 0) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(source);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap load(String source) {
		try {
			if (!source.startsWith("http://") && !source.startsWith("https://")) {
				return BitmapFactory.decodeFile(source);
			}
			// The file name is the URL's String.hashCode in decimal; for example, a URL hashing to
			// -12345 is cached as "-12345". Later calls with the same URL skip the download.
			File file = new File(cacheDir, String.valueOf(source.hashCode()));
			if (!file.exists()) {
				InputStream in = new URL(source).openStream();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) > 0) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
					in.close();
				}
			}
			return BitmapFactory.decodeFile(file.getPath());
		} catch (Exception e) {
			return null;
		}
	}

	public void clearCache() {
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
