package com.galtenor.kxqp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.List;

/**
 * The app's entry to Universal Image Loader: initialises it once and builds the display options.
 * The three int arguments are drawable ids shown while loading, for an empty uri and on failure
 * (0 for none).
 */
public class ImageLoaderUtil {
    private static ImageLoaderUtil instance;

    public static synchronized ImageLoaderUtil getInstance() {
        if (instance == null) {
            instance = new ImageLoaderUtil();
        }
        return instance;
    }

    /** The loader, or null while nobody has initialised it. */
    public static ImageLoader getImageLoader() {
        ImageLoader loader = ImageLoader.getInstance();
        return loader.isInited() ? loader : null;
    }

    private static ImageLoader loader(Context context) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return loader;
    }

    private static DisplayImageOptions options(int loadingRes, int emptyRes, int failRes,
            boolean memory, boolean disk) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingRes)
                .showImageForEmptyUri(emptyRes)
                .showImageOnFail(failRes)
                .cacheInMemory(memory)
                .cacheOnDisk(disk)
                .build();
    }

    public static void displayImage(Context context, String uri, ImageView view,
            ImageLoadingListener listener, int loadingRes, int emptyRes, int failRes) {
        loader(context).displayImage(uri, new ImageViewAware(view),
                options(loadingRes, emptyRes, failRes, true, true), listener);
    }

    /** Like displayImage; with asBackground the image goes to the view's background. */
    public static void displayImageBg(Context context, String uri, ImageViewAware aware,
            ImageLoadingListener listener, int loadingRes, int emptyRes, int failRes,
            boolean asBackground) {
        View view = aware.getWrappedView();
        if (view == null) {
            return;
        }
        ViewAware target = asBackground ? new BackgroundAware(view) : aware;
        loader(context).displayImage(uri, target,
                options(loadingRes, emptyRes, failRes, true, true), listener);
    }

    public void displayImage(Context context, String uri, ImageView view, boolean cacheInMemory,
            boolean cacheOnDisk) {
        loader(context).displayImage(uri, new ImageViewAware(view),
                options(0, 0, 0, cacheInMemory, cacheOnDisk));
    }

    public void loadImage(Context context, String uri, ImageView view, boolean cacheInMemory,
            boolean cacheOnDisk) {
        displayImage(context, uri, view, cacheInMemory, cacheOnDisk);
    }

    /** A bitmap of the uri from the memory cache, or null. */
    public Bitmap getCachedBitmap(String uri) {
        ImageLoader loader = getImageLoader();
        if (loader == null || TextUtils.isEmpty(uri)) {
            return null;
        }
        List<Bitmap> bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(uri, loader.getMemoryCache());
        return bitmaps.isEmpty() ? null : bitmaps.get(0);
    }

    /** A bitmap of the uri from the memory cache, else from the disk cache, or null. */
    public Bitmap getBitmap(String uri) {
        Bitmap bitmap = getCachedBitmap(uri);
        if (bitmap != null) {
            return bitmap;
        }
        ImageLoader loader = getImageLoader();
        if (loader == null || TextUtils.isEmpty(uri)) {
            return null;
        }
        File file = loader.getDiskCache().get(uri);
        if (file == null || !file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /** Puts what the loader shows into the view's background. */
    private static class BackgroundAware extends ViewAware {
        BackgroundAware(View view) {
            super(view);
        }

        @Override
        protected void setImageDrawableInto(Drawable drawable, View view) {
            view.setBackgroundDrawable(drawable);
        }

        @Override
        protected void setImageBitmapInto(Bitmap bitmap, View view) {
            view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
        }
    }
}
