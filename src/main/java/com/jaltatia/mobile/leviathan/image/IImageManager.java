/*
 * Image loader abstraction: shows a URI in an ImageView, clears caches, and pauses, resumes or
 * stops loading.
 */
package com.jaltatia.mobile.leviathan.image;

import android.widget.ImageView;

public interface IImageManager {
	
	void load(String uri, ImageView imageView, IImageOptions options);

	void clearMemoryCache();
	void clearDiscCache();
	
	void resume();
	void pause();
	void stop();
	
}
