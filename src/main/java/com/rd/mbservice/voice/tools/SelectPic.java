/*
 * Static helpers around the two picture intents, plus JPEG saving. The caller's onActivityResult
 * tells the results apart by request code. For a camera result it reads the photo from imageFile,
 * because the intent asks the camera to write the photo there.
 */
package com.rd.mbservice.voice.tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.rd.mbservice.config.MyApplication;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Takes a photo (request 38, into imageFile) or picks one (request 39), and writes pictures into the
 * voice store (thumbnails into its "small" folder), where the chat list looks for them.
 */
public class SelectPic {

	/**
	 * Static and set by each openCamera, so it always names the file of the latest camera request.
	 */
	public static File imageFile;

	public static void openCamera(Activity activity) {
		// Named by the current time in milliseconds.
		imageFile = new File(MyApplication.getInstance().getVoiceStore(), System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
		activity.startActivityForResult(intent, 38);
	}

	public static void choosePic(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, 39);
	}

	public static File saveBmpToSd(Bitmap bitmap, String name, int quality, boolean small) {
		if (bitmap == null || name == null) {
			return null;
		}
		File dir = MyApplication.getInstance().getVoiceStore();
		// Thumbnails go to a "small" subfolder. mkdirs creates it, or the store, as needed, and an
		// existing file of the same name is overwritten.
		if (small) {
			dir = new File(dir, "small");
		}
		dir.mkdirs();
		File file = new File(dir, name);
		try {
			FileOutputStream out = new FileOutputStream(file);
			// quality uses JPEG's 0 to 100 scale, and the file is always JPEG whatever its name
			// says. The method returns null on a null argument or on any failure.
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.close();
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
