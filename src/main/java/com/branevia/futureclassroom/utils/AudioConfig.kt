/*
 * Keeps the audio constants; the getters read is77AdaptationEnable on each access, so changing
 * that flag switches sendSize, rate and cycle together between 16 kHz and 48 kHz values.
 */
package com.branevia.futureclassroom.utils

import android.media.AudioFormat
import android.media.MediaRecorder

/**
 * App and engine audio configuration.
 */
object AudioConfig {

    var is77AdaptationEnable = false

    const val LOCAL_AUDIO_PCM_PORT_UDP = 5120

    const val SERVICE_PCM_PORT_UDP = 8808
    const val NETWORK_DETECTION = 8809
    const val AUDIO_PING_PONG = 8808
    const val PING_PONG_SIZE = 20

    // Audio configurations

    const val DEFAULT_AUDIO_SOURCE = MediaRecorder.AudioSource.VOICE_COMMUNICATION
    const val DEFAULT_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO
    const val DEFAULT_AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT
    const val DEFAULT_SAMPLING_RATE_16 = 16000
    const val DEFAULT_SAMPLING_RATE_48 = 48000

    // Send size
    const val SEND_PCM_HEAD_SIZE = 33
    /**
     * At 16-bit mono, 320 bytes is 160 samples at 16000 Hz and 960 bytes is 480 samples at 48000
     * Hz, so both sizes hold 10 ms of audio.
     */
    const val SEND_PCM_DATA_SIZE_16 = 320
    const val SEND_PCM_DATA_SIZE_48 = 960

    val sendSize: Int
        get() = if (is77AdaptationEnable) SEND_PCM_DATA_SIZE_16 else SEND_PCM_DATA_SIZE_48

    // Receive size
    const val RECEIVE_INTERCOM_SIZE_16 = 353
    /**
     * Each receive size is the 33-byte head plus one data block: 33 + 320 = 353 and 33 + 960 =
     * 993.
     */
    const val RECEIVE_INTERCOM_SIZE_48 = 993

    val rate: Int
        get() = if (is77AdaptationEnable) DEFAULT_SAMPLING_RATE_16 else DEFAULT_SAMPLING_RATE_48

    val cycle: Long
        get() = if (is77AdaptationEnable) 9 else 8
}
