/*
 * Image is a Media fixed to type IMAGE that also keeps the display name and the media store
 * content URI, both set once at construction.
 */
package com.branevia.futureclassroom.mvpmodule.resource.selectres.entry;

import android.net.Uri;

/**
 * 图片。Android Q 起用 uri 加载。
 */
public class Image extends Media {
    private Uri uri;
    private String name;

    public Image(String path, long size, String name, String mimeType, Uri uri) {
        super(path, size, mimeType, MediaType.IMAGE);
        this.name = name;
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public String getName() {
        return name;
    }
}
