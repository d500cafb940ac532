/*
 * Writes one bitmap to the cache directory on a background thread while a loading dialog is shown,
 * then hands the outcome to a BitmapSaveResult. onPreExecute shows the dialog on the UI thread.
 * doInBackground compresses the bitmap and, if asked, copies it to the album. onPostExecute
 * dismisses the dialog and calls back with the success flag, a short failure reason and the
 * resulting path. The reason and path are kept in fields because they pass from the background
 * step to the UI step.
 */
package com.branevia.futureclassroom.mvpmodule.whiteboard.asy;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.branevia.futureclassroom.mvpmodule.pdf.utils.FileOpenUtil;
import com.branevia.futureclassroom.mvpmodule.whiteboard.listener.BitmapSaveResult;
import com.branevia.futureclassroom.utils.LogKt;
import com.branevia.futureclassroom.utils.StringUtil;
import com.branevia.futureclassroom.widget.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 位图保存异步：先写入缓存目录的 "文件名.后缀"，需要时再复制到相册
 */
public class BitmapSaveToLocalTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private Bitmap mBitmap;
    private String mFileName;
    private String mSuffix;
    private BitmapSaveResult mOnPostExecute;
    /**
     * true 时保存后复制到相册，回调给出相册中的相对路径；否则给出缓存文件的路径
     */
    private boolean mIsSaveToAlbum;
    private LoadingDialog mLoadingDialog;
    /**
     * Stays null if the cache write fails; if the album copy fails, it holds what
     * saveFileToGallery returned.
     */
    private String mResultPath;
    /**
     * Stays empty on success; each failure branch sets a short reason before returning false.
     */
    private String mSaveMsg = "";

    public BitmapSaveToLocalTask(Context context, Bitmap bitmap, String fileName, String suffix, BitmapSaveResult postExecute, boolean isSaveToAlbum) {
        this.mContext = context;
        this.mBitmap = bitmap;
        this.mFileName = fileName;
        this.mSuffix = suffix;
        this.mOnPostExecute = postExecute;
        this.mIsSaveToAlbum = isSaveToAlbum;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Created here rather than in the constructor, so it is built on the UI thread just before
        // the work starts.
        mLoadingDialog = new LoadingDialog(mContext);
        mLoadingDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Falls back to png when StringUtil.isEmpty reports the suffix empty; otherwise the suffix
        // is lowercased, so "PNG" gives name.png.
        String suffix = StringUtil.isEmpty(mSuffix) ? "png" : mSuffix.toLowerCase();
        // jpg/jpeg keep the JPEG format, every other suffix is written as PNG.
        Bitmap.CompressFormat format = ("jpg".equals(suffix) || "jpeg".equals(suffix))
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        // FileOutputStream truncates an existing file, so an earlier save with the same name and
        // suffix is overwritten.
        File file = new File(FileOpenUtil.getCacheDir(), mFileName + "." + suffix);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // Quality 100 matters only for JPEG; PNG is lossless and ignores the quality value.
            if (!mBitmap.compress(format, 100, fos)) {
                mSaveMsg = "compress failed";
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            mSaveMsg = "IOException";
            return false;
        }
        LogKt.logI("批注", "保存图片：" + file.getAbsolutePath());
        if (mIsSaveToAlbum) {
            // The album copy starts from the cache file just written, using the lowercased suffix.
            mResultPath = FileOpenUtil.saveFileToGallery(mContext, file.getAbsolutePath(), mFileName, suffix);
            // saveFileToGallery gives an empty string when the copy failed.
            if (StringUtil.isEmpty(mResultPath)) {
                mSaveMsg = "saveFileToGallery failed";
                return false;
            }
        } else {
            mResultPath = file.getAbsolutePath();
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean isOk) {
        super.onPostExecute(isOk);
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        if (mOnPostExecute != null) {
            // The callback is optional; when it is null, the result is dropped once the dialog
            // closes.
            mOnPostExecute.onPostExecute(isOk, mSaveMsg, mResultPath);
        }
    }
}
