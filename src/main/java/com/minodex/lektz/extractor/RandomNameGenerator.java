/*
 * Builds a candidate path from the app storage root, Common.standardPath and a random UUID. It
 * keeps drawing new UUIDs until the path names no existing file or folder, then returns it.
 */
package com.minodex.lektz.extractor;

import android.content.Context;

import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;

import java.io.File;
import java.util.UUID;

/**
 * Gives a folder path under the app's book folder that nothing uses yet; the folder is not made.
 */
public class RandomNameGenerator {
	Context mContext;

	public RandomNameGenerator(Context context) {
		mContext = context;
	}

	public String randomfilename() {
		String path;
		do {
			path = AELUtil.getStoragePathWithinApp(mContext) + Common.standardPath + UUID.randomUUID();
		} while (new File(path).exists());
		return path;
	}
}
