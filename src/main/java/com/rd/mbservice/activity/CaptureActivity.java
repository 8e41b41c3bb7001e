package com.rd.mbservice.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.rd.mbservice.R;

import java.io.InputStream;

/**
 * 扫描二维码. The camera scanner is a device, so its preview (preview_view, viewfinder_view) is a plain
 * stand-in here; a code in a picture chosen with tv_selectImage is decoded with zxing. Opened with the
 * extra "forresult" it returns the text in the extra "result"; otherwise it opens TiyanRCodeActivity
 * with it.
 */
public class CaptureActivity extends Activity implements View.OnClickListener {

	private static final int SELECT_IMAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.scan_rcode);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_selectImage).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			finish();
		} else if (v.getId() == R.id.tv_selectImage) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, SELECT_IMAGE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != SELECT_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		String text = decode(data.getData());
		if (text == null) {
			Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
		} else if (getIntent().getBooleanExtra("forresult", false)) {
			setResult(RESULT_OK, new Intent().putExtra("result", text));
			finish();
		} else {
			startActivity(new Intent(this, TiyanRCodeActivity.class).putExtra("result", text));
			finish();
		}
	}

	/** The text of the code in the picture, or null when there is none. */
	private String decode(Uri uri) {
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			int width = bitmap.getWidth(), height = bitmap.getHeight();
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels)))).getText();
		} catch (Exception e) {
			return null;
		}
	}
}
