/*
 * Shows images from URLs in ImageViews through the Universal Image Loader singleton, supplying
 * display options for each request. A lazily created single instance holds one shared options set
 * with a default avatar placeholder. The two-argument display method uses that shared set, while
 * the three-argument one builds options around a caller-supplied placeholder.
 */
package com.rd.mbservice.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.rd.mbservice.R;

/**
 * 图片加载工具类<br>
 *
 */
public class ImageLoaderUtils {

    private static ImageLoaderUtils imageLoader = null;

    /**
     * The null check is repeated inside the class lock, so two threads that both saw null still
     * create only one instance.
     */
    public static ImageLoaderUtils getInstance() {
        if (imageLoader == null) {
            synchronized(ImageLoaderUtils.class) {
                if (imageLoader == null) {
                    imageLoader = new ImageLoaderUtils();
                }
            }
        }
        return imageLoader;
    }

    /**
     * The same default avatar drawable covers loading, an empty URI and a failed load or decode.
     * Images are cached in memory and on disk, decoded with an integer sample size and drawn as
     * ARGB_8888 without animation.
     */
    public DisplayImageOptions photoDisplayOpts = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.wb_touxiang_default_big) // 设置图片在下载期间显示的图片
            .showImageForEmptyUri(R.drawable.wb_touxiang_default_big) // 设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.drawable.wb_touxiang_default_big) // 设置图片加载/解码过程中错误时候显示的图片
            .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
            .cacheOnDisc(true) //设置下载的图片是否缓存在SD卡中
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .displayer(new SimpleBitmapDisplayer())
            .build();

    private ImageLoaderUtils() {

    }

    public void displayImage(String url, ImageView img) {
        ImageLoader.getInstance().displayImage(url, img, photoDisplayOpts);
    }

    /**
     * Builds a new options object on every call, so the caller's drawable resource fills all three
     * placeholder slots; the other settings match photoDisplayOpts.
     */
    public void displayImage(String url, ImageView img, int defaultImg) {
        DisplayImageOptions placeholderOpts = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultImg) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(defaultImg) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(defaultImg) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) //设置下载的图片是否缓存在SD卡中
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        ImageLoader.getInstance().displayImage(url, img, placeholderOpts);
    }

    /**
     * Empties only the disk cache; bitmaps already in the memory cache stay there.
     */
    public void clearCache() {
        ImageLoader.getInstance().clearDiscCache();
    }
}
