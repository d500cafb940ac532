/*
 * Supplies a ViewPager with one full-size ImageView per Media entry. instantiateItem builds a new
 * view, loads it through Glide, adds it to the container and returns the view itself as the page
 * key. That is why isViewFromObject compares by identity and destroyItem removes that same view.
 */
package com.branevia.futureclassroom.mvpmodule.resource.selectres;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.branevia.futureclassroom.mvpmodule.resource.selectres.entry.Image;
import com.branevia.futureclassroom.mvpmodule.resource.selectres.entry.Media;
import com.branevia.futureclassroom.mvpmodule.resource.selectres.utils.VersionUtils;

import java.util.List;

/**
 * 预览页：每页一张全屏图片（视频显示其画面）。
 */
public class ImagePagerAdapter extends PagerAdapter {
    private final Context mContext;
    private final List<Media> mImages;

    public ImagePagerAdapter(Context context, List<Media> images) {
        mContext = context;
        mImages = images;
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager, so instantiateItem is never reached with it.
        return mImages == null ? 0 : mImages.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Media media = mImages.get(position);
        Object source = media.getPath();
        // When VersionUtils.isAndroidQ() is true and an Image has a uri, the uri is loaded.
        // Otherwise the file path is used, and for videos the path is always used.
        if (VersionUtils.isAndroidQ() && media instanceof Image && ((Image) media).getUri() != null) {
            source = ((Image) media).getUri();
        }
        Glide.with(mContext).load(source).into(imageView);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
