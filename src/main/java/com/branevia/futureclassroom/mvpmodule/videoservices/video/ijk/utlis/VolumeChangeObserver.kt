/*
 * Wraps the application context's AudioManager and reads the music stream volume afresh on each
 * access of currentVolume. It registers no listener and stores no volume.
 */
package com.branevia.futureclassroom.mvpmodule.videoservices.video.ijk.utlis

import android.content.Context
import android.media.AudioManager

/**
 * 媒体音量：读取手机当前的媒体音量
 */
class VolumeChangeObserver(context: Context) {
    private val audioManager =
        context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * 当前媒体音量（0 到该音频流的最大音量）
     */
    val currentVolume: Int
        get() = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
}
