/*
 * Media holds the path, byte size, MIME type and kind of one pickable file, all fixed at
 * construction. It also holds two mutable ints, serialNumber and position, which start at 0 and
 * change only through their setters.
 */
package com.branevia.futureclassroom.mvpmodule.resource.selectres.entry;

/**
 * 选择器中的一个媒体文件（图片或视频）。serialNumber 为 0 表示未选中，选中的按选择先后为 1..n；
 * position 是它在预览里从 1 起的位置。
 */
public class Media {
    public enum MediaType {
        IMAGE, VIDEO
    }

    private String path;
    private long size;
    private String mimeType;
    private MediaType mediaType;
    private int serialNumber = 0;
    private int position = 0;

    public Media(String path, long size, String mimeType, MediaType mediaType) {
        this.path = path;
        this.size = size;
        this.mimeType = mimeType;
        this.mediaType = mediaType;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public String getMimeType() {
        return mimeType;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public int getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(int serialNumber) {
        this.serialNumber = serialNumber;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Compares ignoring case, so "IMAGE/GIF" also counts; a null mimeType gives false because the
     * literal is the receiver.
     */
    public boolean isGif() {
        return "image/gif".equalsIgnoreCase(mimeType);
    }
}
