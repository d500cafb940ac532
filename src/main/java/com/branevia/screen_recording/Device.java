package com.branevia.screen_recording;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * The phone as seen by the desktop: its name, the size of the video made of its screen (the crop,
 * if any, scaled down so that its larger side is at most maxSize, both sides multiples of 8) and
 * its clipboard.
 */
public final class Device {

    private final int videoWidth;
    private final int videoHeight;
    private final int densityDpi;

    public Device(Options options) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        Rect contentRect = new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
        Rect crop = options.getCrop();
        if (crop != null && !contentRect.intersect(crop)) {
            Ln.i("Crop rectangle (" + crop + ") does not intersect the screen, the whole screen is used");
            contentRect.set(0, 0, metrics.widthPixels, metrics.heightPixels);
        }
        int w = contentRect.width() & ~7; // in case it's not a multiple of 8
        int h = contentRect.height() & ~7;
        int maxSize = options.getMaxSize();
        if (maxSize > 0) {
            boolean portrait = h > w;
            int major = portrait ? h : w;
            int minor = portrait ? w : h;
            if (major > maxSize) {
                int minorExact = minor * maxSize / major;
                // +4 to round the value to the nearest multiple of 8
                minor = (minorExact + 4) & ~7;
                major = maxSize;
            }
            w = portrait ? minor : major;
            h = portrait ? major : minor;
        }
        videoWidth = w;
        videoHeight = h;
        densityDpi = metrics.densityDpi;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getDensityDpi() {
        return densityDpi;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    /** The clipboard text, or null when there is none (or no MediaChannel is running). */
    public String getClipboardText() {
        ClipboardManager clipboard = clipboardManager();
        if (clipboard == null || !clipboard.hasPrimaryClip()) {
            return null;
        }
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        CharSequence text = clip.getItemAt(0).getText();
        return text == null ? null : text.toString();
    }

    public void setClipboardText(String text) {
        ClipboardManager clipboard = clipboardManager();
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("screen_recording", text));
        }
    }

    private static ClipboardManager clipboardManager() {
        Context context = MediaChannel.appContext;
        return context == null ? null : (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }
}
