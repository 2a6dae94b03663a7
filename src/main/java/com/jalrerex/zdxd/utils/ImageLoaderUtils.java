/*
 * Sets up the Universal Image Loader singleton and builds the display options used with it.
 * initImageLoader has to run once, with a Context, before displayImage or any other use of
 * ImageLoader.getInstance() can load images. displayImage always applies defaultOptions, while
 * displayImageOptions lets callers pick their own placeholder and corner radius.
 */
package com.jalrerex.zdxd.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.jalrerex.zdxd.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class ImageLoaderUtils {
	public static void initImageLoader(Context context){
		
        // The disk cache goes in a "shyms/cache" subdirectory that StorageUtils resolves for this
        // app's cache storage.
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, "shyms/cache");
        
        // Four threads run below normal priority, and LIFO order loads the most recently requested
        // image first. Memory keeps one size per image in weakly held entries that the garbage
        // collector can reclaim, and the disk cache has no size limit.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(4)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .discCache(new UnlimitedDiscCache(cacheDir))
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000)) // connectTimeout (5 s), readTimeout (30 s)超时时间
                .writeDebugLogs() // Remove for release app
                .build();
        ImageLoader.getInstance().init(config);
	}
	
	public static void displayImage(String imageUrl,ImageView imageView){
		ImageLoader.getInstance().displayImage(imageUrl, imageView, defaultOptions());
	}
	public static DisplayImageOptions defaultOptions(){
		// One drawable serves for loading, empty URI and failure. RGB_565 uses 2 bytes per pixel
		// instead of 4, so a 1000x1000 image takes about 2 MB rather than 4 MB, at the cost of
		// transparency. Images fade in over 800 ms.
		return new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.icon_loading_default).showImageForEmptyUri(R.drawable.icon_loading_default)
        .showImageOnFail(R.drawable.icon_loading_default).cacheInMemory(true).cacheOnDisk(true)
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        .bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(800))
        .build();
	}
	
	
	/**
	 * id is the placeholder for the stub, empty and failure states. EXACTLY scales the image to
	 * the target view size, and rounded is the corner radius passed to RoundedBitmapDisplayer.
	 */
	public static DisplayImageOptions displayImageOptions(int id,int rounded){
		return new DisplayImageOptions.Builder().showStubImage(id)
				.showImageForEmptyUri(id).showImageOnFail(id)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(rounded)).build();
}
	

}
