/*
 * Callback that reports whether a bitmap save succeeded, with a message and the file path.
 */
package com.branevia.futureclassroom.mvpmodule.whiteboard.listener;

public interface BitmapSaveResult {
    public void onPostExecute(boolean isSuccess, String msg, String filePath);
}
