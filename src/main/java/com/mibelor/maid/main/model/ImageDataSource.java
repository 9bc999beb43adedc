package com.mibelor.maid.main.model;

import static android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads MediaStore images through a loader, groups them by parent folder, and hands the list to
 * ImageCache and the callback.
 */
public class ImageDataSource implements LoaderManager.LoaderCallbacks {
    /**
     * Order matters: other code indexes this array by position, e.g. 1 is the path, 6 the date
     * added and 7 the id.
     */
    private final String[] projection = new String[]{
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media._ID};
    private FragmentActivity activity;

    // images grouped by their parent folder
    private ArrayList<ImageFolder> folders = new ArrayList<>();
    private ImageLoadCallback callback;

    public ImageDataSource(FragmentActivity activity, String path, ImageLoadCallback callback) {
        this.activity = activity;
        this.callback = callback;
        LoaderManager loaderManager = activity.getSupportLoaderManager();
        // The loader id chooses the query in onCreateLoader: 0 for all images, 1 for a path filter
        // passed in the bundle.
        if (path == null) {
            // loader 0: all images
            loaderManager.initLoader(0, null, this);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("path", path);
            // loader 1: images whose path contains the given path
            loaderManager.initLoader(1, bundle, this);
        }
    }


    public void buildFolders(Loader<Cursor> cursorLoader, Cursor data) {
        // Folders are rebuilt from scratch on every finished load.
        folders.clear();
        Log.d("ImageDataSource", "onLoadFinished: " + Build.VERSION.SDK_INT);
        // From API 28, the loader's cursor is replaced by a direct query with the loader's own
        // selection and sort order, so the path filter and newest-first order still apply.
        if (Build.VERSION.SDK_INT >= 28) {
            loadPhotoUris(activity.getApplicationContext());
            ContentResolver contentResolver = activity.getApplicationContext().getContentResolver();
            Cursor cursor;
            CursorLoader loader = (CursorLoader) cursorLoader;
            cursor = contentResolver.query(EXTERNAL_CONTENT_URI, projection, loader.getSelection(), loader.getSelectionArgs(), loader.getSortOrder());

            data = cursor;
        }
        if (data != null) {

            ArrayList<ImageItem> allImages = new ArrayList<>();
            data.moveToPosition(-1);
            while (data.moveToNext()) {
                String imageName = data.getString(data.getColumnIndexOrThrow(projection[0]));
                String imagePath = data.getString(data.getColumnIndexOrThrow(projection[1]));
                long imageSize = data.getLong(data.getColumnIndexOrThrow(projection[2]));
                int imageWidth = data.getInt(data.getColumnIndexOrThrow(projection[3]));
                int imageHeight = data.getInt(data.getColumnIndexOrThrow(projection[4]));
                String imageMimeType = data.getString(data.getColumnIndexOrThrow(projection[5]));
                long imageAddTime = data.getLong(data.getColumnIndexOrThrow(projection[6]));
                Uri fileUri = null;
                if (Build.VERSION.SDK_INT >= 28) {
                    int columnIndex = data.getInt(data.getColumnIndex(projection[7]));
                    // Content URI is the collection URI plus "/" plus the row id, e.g. id 42 ends
                    // in "/42". It is set only from API 28; below that uri stays null.
                    fileUri = Uri.parse(EXTERNAL_CONTENT_URI.toString() + File.separator + columnIndex);
                }

                ImageItem imageItem = new ImageItem();
                imageItem.name = imageName;
                imageItem.path = imagePath;
                imageItem.size = imageSize;
                imageItem.width = imageWidth;
                imageItem.height = imageHeight;
                imageItem.mimeType = imageMimeType;
                imageItem.addTime = imageAddTime;
                imageItem.uri = fileUri;

                // Items with no MIME type, and GIFs, are skipped before grouping, so they appear
                // in no folder.
                if (imageMimeType == null) {
                    continue;
                }

                if (imageMimeType.endsWith("gif")) {
                    continue;
                }
                allImages.add(imageItem);

                // add the image to the folder it lives in, creating the folder on first use
                File imageFile = new File(imagePath);
                File parentFile = imageFile.getParentFile();
                // Matching uses ImageFolder's equals. The first image met in a folder becomes its
                // cover.
                ImageFolder imageFolder = new ImageFolder();
                imageFolder.name = parentFile.getName();
                imageFolder.path = parentFile.getAbsolutePath();
                if (!folders.contains(imageFolder)) {
                    ArrayList<ImageItem> images = new ArrayList<>();
                    images.add(imageItem);
                    imageFolder.cover = imageItem;
                    imageFolder.images = images;
                    folders.add(imageFolder);
                } else {
                    ImageFolder folder = folders.get(folders.indexOf(imageFolder));
                    folder.images.add(imageItem);
                }
            }

            // prepend a folder holding all images
            if (data.getCount() > 0 && !allImages.isEmpty()) {
                ImageFolder allImagesFolder = new ImageFolder();
                allImagesFolder.name = "\u5168\u90e8\u56fe\u7247";
                allImagesFolder.path = "/";
                allImagesFolder.cover = allImages.get(0);
                allImagesFolder.images = allImages;
                folders.add(0, allImagesFolder);
            }
            if (Build.VERSION.SDK_INT >= 28) {
                data.close();
            }
        }

        // Cache and callback get the list even when it is empty or the cursor was null.
        ImageCache.getInstance().setFolders(folders);
        callback.onFoldersLoaded(folders);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        if (id == 0) {
            cursorLoader = new CursorLoader(activity, EXTERNAL_CONTENT_URI, projection, null, null, projection[6] + " DESC");
        }
        if (id == 1) {
            // The path is wrapped in % so any stored path containing it matches. Results are
            // newest first by date added.
            cursorLoader = new CursorLoader(activity, EXTERNAL_CONTENT_URI, projection, projection[1] + " like ?", new String[]{"%" + args.getString("path") + "%"}, projection[6] + " DESC");
        }
        // Ids other than 0 and 1 yield null.
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        buildFolders(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Returns one content URI per image row in external storage, built from its id.
     */
    public static List<Uri> loadPhotoUris(Context context) {
        Log.d("ImageDataSource", "loadPhotoFiles start: ");
        List<Uri> fileList = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, null, null, null);
        Log.d("ImageDataSource", "loadPhotoFiles: " + cursor.getCount());
        while (cursor.moveToNext()) {
            int columnIndex = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
            Uri uri = Uri.parse(EXTERNAL_CONTENT_URI.toString() + File.separator + columnIndex);
            Log.d("ImageDataSource", "loadPhotoFiles: " + uri);
            fileList.add(uri);
        }
        cursor.close();
        Log.d("ImageDataSource", "loadPhotoFiles: end");
        return fileList;
    }

    public interface ImageLoadCallback {
        void onFoldersLoaded(List<ImageFolder> foldersLoaded);
    }
}
