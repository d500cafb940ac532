/*
 * Carries a video's data on top of Media: content Uri, display name, duration, thumbnail path and
 * album name. The constructor passes path, size, mimeType and mediaType on to Media and keeps the
 * other values. All fields besides those can be read and replaced through plain getters and
 * setters.
 */
package com.branevia.futureclassroom.mvpmodule.resource.selectres.entry;

import android.net.Uri;

public class Video extends Media {
    private Uri uri;
    private String name;
    private long duration;
    private String thumbNailPath;
    private String albumName;

    /**
     * albumName, thumbNailPath and name are adjacent String parameters, so callers must keep this
     * exact order; the compiler cannot catch a swap.
     */
    public Video(String path, long size, long duration, String albumName, String thumbNailPath, String name, MediaType mediaType, String mimeType, Uri uri) {
        super(path, size, mimeType, mediaType);
        this.name = name;
        this.uri = uri;
        this.duration = duration;
        this.albumName = albumName;
        this.thumbNailPath = thumbNailPath;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getThumbNailPath() {
        return thumbNailPath;
    }

    public void setThumbNailPath(String thumbNailPath) {
        this.thumbNailPath = thumbNailPath;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }
}
