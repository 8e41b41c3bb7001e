/*
 * Loads the picture named in the intent extra through PicUtil and shows it on the xhrd_img_show
 * layout, with its own enter and exit animations.
 */
package com.rd.mbservice.voice.voip.im;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.rd.mbservice.R;
import com.rd.mbservice.voice.tools.PicUtil;

/**
 * Shows a chat picture full size; extra "imageUrl" is its local path. A tap closes it.
 */
public class ImageShowActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xhrd_img_show);
		overridePendingTransition(R.anim.img_show_activity_in, 0);
		ImageView imageView = (ImageView) findViewById(R.id.img_div);
		// The limits aim the shorter side near 1024 px and keep the picture under 2048*2048 =
		// 4194304 pixels. A missing path gives a null bitmap and an empty view.
		imageView.setImageBitmap(PicUtil.getFullSizeBitmap(getIntent().getStringExtra("imageUrl"), 1024, 2048 * 2048,
				false, true));
		findViewById(R.id.rl_image_show).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		// Set after super.finish so the exit animation replaces the default one. The back key also
		// ends up here, because it finishes the activity through finish.
		overridePendingTransition(0, R.anim.img_show_activity_out);
	}
}
