// Stand-in for the private image view library's image source (com.scale.image): a local file path or
// file:// URI.
package com.scale.image;

public final class ImageSource {
    private final String path;

    private ImageSource(String path) {
        this.path = path;
    }

    public static ImageSource uri(String uri) {
        if (uri == null) {
            throw new NullPointerException("Uri must not be null");
        }
        return new ImageSource(uri.startsWith("file://") ? uri.substring("file://".length()) : uri);
    }

    String getPath() {
        return path;
    }
}
