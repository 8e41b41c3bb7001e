/*
 * Implements IImageManager on Universal Image Loader's shared ImageLoader singleton. load turns
 * IImageOptions into DisplayImageOptions with disc and memory caching, placeholder and failure
 * images, and a pre-processor that resizes each decoded bitmap and then rounds or circles it.
 * Without options it uses the loader's defaults. The cache and lifecycle methods simply forward to
 * the singleton, so they affect every user of it.
 */
package com.jaltatia.mobile.leviathan.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.jaltatia.mobile.leviathan.utils.ImageUtils;

public class UILImageManagerImpl implements IImageManager {
	
	private ImageLoader imageLoader;
	
	public UILImageManagerImpl() {
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public void load(String uri, ImageView imageView, final IImageOptions options) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheOnDisc(true);//default false
		builder.cacheInMemory(true);//default false
		builder.resetViewBeforeLoading(true);//default false
		if (options != null){
			// The loader prefers a non-zero resource id to a drawable, so a drawable that is set
			// goes in with id 0; a drawable left null keeps the resource id.
			builder.showImageOnLoading(options.getDrawable_defRes() == null ? options.getDefRes() : 0);
			builder.showImageForEmptyUri(options.getDrawable_failRes() == null ? options.getFailRes() : 0);
			builder.showImageOnFail(options.getDrawable_failRes() == null ? options.getFailRes() : 0);

			builder.showImageOnLoading(options.getDrawable_defRes());
			builder.showImageForEmptyUri(options.getDrawable_failRes());
			builder.showImageOnFail(options.getDrawable_failRes());

			// The pre-processor runs on the decoded bitmap before it is cached in memory, so the
			// cache holds the resized and rounded version.
			builder.preProcessor(new BitmapProcessor() {
				@Override
				public Bitmap process(Bitmap bitmap) {
					Bitmap oldBitmap = bitmap;
					// 按 给定宽高 处理图片大小
					if (options.getWidth() > 0 && options.getHeight() > 0){
						bitmap = ImageUtils.toZoomBitmap(bitmap, options.getWidth(), options.getHeight());
					}

					// 处理 圆角或圆形图片（先缩放，后圆角）
					if (options.getRound() > 0) {
						bitmap = ImageUtils.toRoundCorner(bitmap, options.getRound());
					} else if (options.isCircle()) {
						bitmap = ImageUtils.toCircleBitmap(bitmap);
					}
					if (oldBitmap != bitmap) { //如果有压缩或者裁剪则回收原图
						oldBitmap.recycle();
					}
					return bitmap;
				}
			});

			imageLoader.displayImage(uri, imageView, builder.build());
		}else{
			// With null options, the pre-processor and the custom placeholder and failure images
			// are all skipped.
			imageLoader.displayImage(uri, imageView);
		}
	}

	@Override
	public void clearMemoryCache() {
		imageLoader.clearMemoryCache();
	}

	@Override
	public void clearDiscCache() {
		imageLoader.clearDiscCache();		
	}

	@Override
	public void resume() {
		imageLoader.resume();
	}

	@Override
	public void pause() {
		imageLoader.pause();
	}

	@Override
	public void stop() {
		imageLoader.stop();
	}

}
