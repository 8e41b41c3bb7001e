/*
 * Image body for a message: keeps the image file, reads its pixel size once at construction, and
 * supplies the file URI as its content.
 */
package com.jaltatia.mobile.im;

import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;

public class ImageMessageBody implements MessageBody {

	private File mImgFile;
	private int mWidth, mHeight;

	public ImageMessageBody(File imgFile) {
		this.mImgFile = imgFile;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// Bounds-only decode; a file that is not a readable image leaves both sizes at -1.
		BitmapFactory.decodeFile(imgFile.getAbsolutePath(), opts);
		mWidth = opts.outWidth;
		mHeight = opts.outHeight;
	}

	@Override
	public String getContent() {
		return Uri.fromFile(mImgFile).toString();
	}

	public int getWidth() {
		return mWidth;

	}

	public int getHeight() {
		return mHeight;
	}
}
