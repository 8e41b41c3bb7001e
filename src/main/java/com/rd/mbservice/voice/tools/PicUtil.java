/*
 * Decodes in two passes. The first reads only the size, computeSampleSize then picks a
 * power-of-two inSampleSize, and the second decodes at that scale. Files come by path, and content
 * by Uri through a ContentResolver.
 */
package com.rd.mbservice.voice.tools;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

/**
 * Decodes pictures downsampled so that the shorter side stays near minSideLength and the whole
 * picture near maxNumOfPixels.
 */
public class PicUtil {

	public static Bitmap getFullSizeBitmap(String path, int minSideLength, int maxNumOfPixels, boolean useNative,
			boolean inPurgeable) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, decodeFile fills outWidth and outHeight and returns no
		// bitmap.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = computeSampleSize(options, minSideLength, maxNumOfPixels);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap makeBitmap(int minSideLength, int maxNumOfPixels, Uri uri, ContentResolver cr,
			boolean useNative) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = cr.openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = computeSampleSize(options, minSideLength, maxNumOfPixels);
			options.inJustDecodeBounds = false;
			in = cr.openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth, h = options.outHeight;
		if (w <= 0 || h <= 0) {
			return 1;
		}
		// Example: a 4000x3000 picture with limits 1024 and 2048*2048. lower =
		// ceil(sqrt(12000000/4194304)) = 2 and upper = min(3, 2) = 2, so the sample is 2 and the
		// picture decodes at 2000x1500.
		int lower = maxNumOfPixels <= 0 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upper = minSideLength <= 0 ? lower : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		int size = Math.max(1, Math.max(lower, upper));
		int pow = 1;
		// Rounds down to a power of two, so 3 becomes 2 and 7 becomes 4; the result never exceeds
		// size.
		while (pow * 2 <= size) {
			pow *= 2;
		}
		return pow;
	}
}
