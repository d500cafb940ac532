/*
 * Reads the device's images, and optionally its videos, from MediaStore into one newest-first
 * list, and writes a downscaled JPEG copy of an image into the disk cache. loadMedia queries
 * images first, then inserts each video at its place by DATE_ADDED, using a list of timestamps
 * kept in step with the result. A failing query is logged, and the entries read so far are still
 * returned. getImageBitmap decodes only the image bounds first to pick a power-of-two sample size,
 * then decodes the pixels and writes them out.
 */
package com.branevia.futureclassroom.mvpmodule.resource.selectres.model;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.branevia.futureclassroom.mvpmodule.resource.selectres.entry.Image;
import com.branevia.futureclassroom.mvpmodule.resource.selectres.entry.Media;
import com.branevia.futureclassroom.mvpmodule.resource.selectres.entry.Video;
import com.branevia.futureclassroom.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 媒体数据：从系统媒体库读出图片和视频，以及上传前压缩图片。
 */
public class ImageModel {
    /** 压缩后图片的最长边 */
    private static final int MAX_SIDE = 1920;
    /**
     * JPEG quality passed to Bitmap.compress, on its 0 to 100 scale.
     */
    private static final int QUALITY = 80;

    /**
     * 读系统媒体库中的图片与视频（新的在前）；查不到时返回空表。在子线程调用。
     */
    public static ArrayList<Media> loadMedia(Context context, boolean withVideo) {
        ArrayList<Media> list = new ArrayList<>();
        // Holds the DATE_ADDED of the entry at the same index in list, so each video can be placed
        // among the images by time.
        ArrayList<Long> times = new ArrayList<>();
        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] imageColumns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_ADDED};
        try (Cursor c = context.getContentResolver().query(imageUri, imageColumns, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // A null cursor skips the loop, leaving the list empty for this query.
            while (c != null && c.moveToNext()) {
                String path = c.getString(1);
                // Rows with no file path, or whose file no longer exists on disk, are left out.
                if (path == null || !new File(path).exists()) continue;
                // Column indexes follow imageColumns: 0 is the id, 1 the path, 2 the name, 3 the
                // size, 4 the MIME type and 5 the date added.
                Uri uri = ContentUris.withAppendedId(imageUri, c.getLong(0));
                list.add(new Image(path, c.getLong(3), c.getString(2), c.getString(4), uri));
                times.add(c.getLong(5));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (withVideo) {
            Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String[] videoColumns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DATE_ADDED,
                    MediaStore.Video.Media.DURATION, MediaStore.Video.Media.BUCKET_DISPLAY_NAME};
            try (Cursor c = context.getContentResolver().query(videoUri, videoColumns, null, null,
                    MediaStore.Video.Media.DATE_ADDED + " DESC")) {
                while (c != null && c.moveToNext()) {
                    String path = c.getString(1);
                    if (path == null || !new File(path).exists()) continue;
                    Uri uri = ContentUris.withAppendedId(videoUri, c.getLong(0));
                    // Indexes follow videoColumns, where 6 is the duration and 7 the bucket name;
                    // path is passed to the constructor twice.
                    Video video = new Video(path, c.getLong(3), c.getLong(6), c.getString(7), path,
                            c.getString(2), Media.MediaType.VIDEO, c.getString(4), uri);
                    // 按添加时间插入到图片之间
                    int i = 0;
                    while (i < times.size() && times.get(i) >= c.getLong(5)) i++;
                    // times stays in descending order, so the scan stops at the first entry older
                    // than the video. With times [300, 200, 100], a video added at 200 goes to
                    // index 2, after the image with the same time.
                    list.add(i, video);
                    // The timestamp goes in at the same index, so later videos are placed against
                    // it and the order holds.
                    times.add(i, c.getLong(5));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 把图片按最长边 1920 像素、JPEG 质量 80 压缩到缓存目录 uploadImg 下（文件名不变），
     * 返回压缩后的路径；失败返回空串。上传完成后 RetrofitUpload 会删掉这个临时文件。
     */
    public static String getImageBitmap(Context context, String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // A bounds-only decode returns no bitmap; a non-positive width or height means the
            // file could not be read as an image.
            if (options.outWidth <= 0 || options.outHeight <= 0) return "";
            int sample = 1;
            // Doubles the sample size until the longest side divided by it is at most MAX_SIDE.
            // For a 4000 by 3000 image, 4000/2 is 2000, which is still too large, and 4000/4 is
            // 1000. So sample becomes 4 and the decoded bitmap is about 1000 by 750.
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) return "";
            File dir = new File(FileUtil.INSTANCE.getDiskCacheDir(context, "uploadImg"));
            if (!dir.exists() && !dir.mkdirs()) return "";
            // The output keeps the source file name even when it does not end in .jpg, while the
            // bytes written are JPEG.
            File out = new File(dir, new File(path).getName());
            try (OutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os);
            }
            // If compress or the stream throws, the catch below returns an empty string before
            // this line runs.
            bitmap.recycle();
            return out.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
