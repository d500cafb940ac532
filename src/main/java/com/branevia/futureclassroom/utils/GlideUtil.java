/*
 * Loads images into views with Glide, showing a default failure image when a load fails.
 * loadScaleImage serves a zoomable ScaleImageView. Remote paths are downloaded by Glide as a file
 * and handed to the view by file path, while local paths go straight to the view. A progress
 * dialog passed in is dismissed once the outcome is known. If the view itself then fails to load,
 * an event listener falls back to an ordinary Glide load into the same view.
 */
package com.branevia.futureclassroom.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.branevia.futureclassroom.R;
import com.branevia.futureclassroom.widget.CommonProgressDialog;
import com.scale.image.ImageSource;
import com.scale.image.ScaleImageView;

import java.io.File;

public class GlideUtil {
    public static void loadImgPath(Context context, String path, ImageView iv){
        // The error drawable replaces the image only when the load fails; no placeholder is set,
        // so nothing is shown while loading.
        RequestOptions requestOptions = new RequestOptions()
                .error(R.mipmap.bofang_icon_shibai_defalut);
        Glide.with(context)
                .load(path)
                .apply(requestOptions)
                .into(iv);

    }

    /**
     *  Glide 显示图片，加载失败时显示默认图片
     */
    public static void loadImgCachePath(Context context, String path,  ImageView iv){
        // This separate request runs only if the main load fails, so the fallback image is itself
        // loaded through Glide.
        RequestBuilder<Drawable> error = Glide.with(context)
                .load(R.mipmap.bofang_icon_shibai_defalut);

        Glide.with(context)
                .load(path)
                .error(error)
                .into(iv);
    }

    public void clearCache(Context context){
    }

    public static void loadScaleImage(final ScaleImageView scaleImageView, final String path, float sizeMultiplier, CommonProgressDialog loadingDialog) {
        //添加图片加载监听，当图片加载失败时，使用Glide加载图片，显示此图片
        scaleImageView.setOnImageEventListener(new ScaleImageView.DefaultOnImageEventListener(){
            @Override
            public void onImageLoadError(Exception e) {
                super.onImageLoadError(e);
                Glide.with(scaleImageView).load(path).into(scaleImageView);
            }
        });
        LogKt.logE("图片预览--", path);

        // Matches both http and https URLs; anything else is treated as a local path or URI
        // string. path must not be null.
        if (path.startsWith("http")) {
            // asFile downloads the source into Glide's cache instead of decoding a bitmap, so the
            // view receives a file path it loads itself; SIZE_ORIGINAL avoids downscaling.
            Glide.with(scaleImageView)
                    .asFile()
                    .load(path)
                    .override(Target.SIZE_ORIGINAL)
                    .thumbnail(sizeMultiplier)  //采样
                    .listener(new RequestListener<File>(){
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            ToastUtil.show(R.string.toast_err_img_load);
                            // Returning false lets Glide continue its normal failure handling
                            // after the dialog and toast.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(final File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                            // submit() gives no view target, so the view is updated through post,
                            // which runs the block on the view's UI thread.
                            scaleImageView.post(() -> {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                scaleImageView.setImage(ImageSource.uri(resource.getAbsolutePath()));
                                //ScaleImage 加载成功后实现自适应
                                scaleImageView.requestLayoutAndroidScaleCenter();
                            });
                            return false;
                        }
                    }).submit();
        } else {  // 本地图片加载
            // Local images need no download, so the dialog closes at once before the path is
            // handed to the view.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            scaleImageView.setImage(ImageSource.uri(path));
            //ScaleImage 加载成功后实现自适应
            scaleImageView.requestLayoutAndroidScaleCenter();
        }
    }


}
