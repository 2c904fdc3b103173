/*
 * Wraps the Universal Image Loader singleton in a one-constant enum so callers can show a remote
 * image in an ImageView, either as is or with rounded corners. Both load methods first configure
 * the shared ImageLoader from the view's context if it is not yet initialized, then pass the
 * request to displayImage. The rounded path converts the radius from dp to pixels and builds fresh
 * display options for each call.
 */
package com.lenovo.lsf.lenovoid.biz;

import android.content.Context;
import android.widget.ImageView;

import com.lenovo.lsf.lenovoid.util.AppUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public enum ImageLoadBiz {
    INIT;

    /**
     * Must run once before ImageLoader displays anything; loadImage and loadImageRadius run it
     * themselves when nothing has yet.
     */
    public final void initImageLoad(Context context) {
        // Loader threads run two steps below normal priority, only one size of each image is kept
        // in memory, disk cache files are named by MD5 hash, downloads go through
        // AuthImageDownloader, and the newest queued request is served first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()) // 缓存名称加密
                .imageDownloader(new AuthImageDownloader(context))
                .tasksProcessingOrder(QueueProcessingType.LIFO) // 设置图片下载执行的顺序LIFO(后进先出)
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * 加载图片
     *
     * @param url
     * @param imageView
     * @param listener
     */
    public final void loadImage(String url, ImageView imageView, ImageLoadingListener listener) {
        if (!ImageLoader.getInstance().isInited()) initImageLoad(imageView.getContext());
        ImageLoader.getInstance().displayImage(url, imageView, listener);
    }

    /**
     * 圆角图片
     *
     * @param url
     * @param imageView
     * @param radius
     */
    public final void loadImageRadius(String url, ImageView imageView, int radius, ImageLoadingListener listener) {
        if (!ImageLoader.getInstance().isInited()) initImageLoad(imageView.getContext());
        // The radius arrives in dp and is converted to pixels for this view's context before it
        // reaches the displayer.
        int dpradius = AppUtils.dpToPx(imageView.getContext(), radius);
        DisplayImageOptions options = RadiusImageOptions(dpradius);
        ImageLoader.getInstance().displayImage(url, imageView, options, listener);
    }


    /**
     * Caches the result in memory and on disk, applies EXIF orientation when decoding, and rounds
     * corners with the given radius taken as pixels; it does not convert dp itself.
     */
    public final DisplayImageOptions RadiusImageOptions(int radius) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(radius))
                .build();
        return options;
    }
}
