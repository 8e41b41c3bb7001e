package com.jaltatia.mobile.leviathan.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Bitmap transforms; each returns a new bitmap and leaves the source as it is.
 */
public class ImageUtils {

	/**
	 * the bitmap scaled to width x height.
	 */
	public static Bitmap toZoomBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * the bitmap with its corners rounded by a radius of pixels; outside the corners is
	 * transparent.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		return clip(bitmap, bitmap.getWidth(), bitmap.getHeight(), pixels);
	}

	/**
	 * the centre square of the bitmap cut to a circle; outside the circle is transparent.
	 */
	public static Bitmap toCircleBitmap(Bitmap bitmap) {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		return clip(bitmap, side, side, side / 2f);
	}

	private static Bitmap clip(Bitmap bitmap, int width, int height, float radius) {
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		RectF dst = new RectF(0, 0, width, height);
		canvas.drawRoundRect(dst, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (bitmap.getWidth() - width) / 2;
		int top = (bitmap.getHeight() - height) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + width, top + height), dst, paint);
		return output;
	}
}
