package com.jaltatia.mobile.leviathan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The chat rows' picture view (avatars and image messages). */
public class RoundedImageView extends ImageView {

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
