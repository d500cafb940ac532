/*
 * Plays one audio source at a time through a single MediaPlayer that init creates, routes to the
 * music stream and wires to this object's completion and prepared callbacks. playUrl resets the
 * player, loads and synchronously prepares a new URL or path, and play then starts it. pause,
 * replay and palyWithProgress act on the loaded source. onCompletion sets a flag and broadcasts
 * MusicPlayCompleted over the default EventBus. stop releases the player and drops the reference,
 * after which the position and duration getters return 0 or "00:00".
 */
package com.branevia.futureclassroom.mvpmodule.resource.mediaplay.voice

import android.media.AudioManager
import android.media.MediaPlayer
import com.branevia.futureclassroom.mvpmodule.resource.mediaplay.bean.MusicPlayCompleted
import com.branevia.futureclassroom.utils.SecToTime
import org.greenrobot.eventbus.EventBus
import java.io.IOException

class VoicePlayer : MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    var mediaPlayer: MediaPlayer? = null
    /**
     * Set only by onCompletion and cleared only by playUrl.
     */
    private var isCompletion = false
    /**
     * Set only by onPrepared and cleared only by playUrl.
     */
    private var isPrepared = false

    fun isPrepared(): Boolean {
        return isPrepared
    }

    fun isCompletion(): Boolean {
        return isCompletion
    }

    val isPlaying: Boolean
        get() = mediaPlayer?.isPlaying ?: false

    fun play() {
        if (mediaPlayer != null) {
            mediaPlayer!!.start()
        }
    }

    fun playUrl(videoUrl: String?) {
        try {
            // Cleared first so that isCompletion and isPrepared describe the new source and not the last one.
            isCompletion = false
            isPrepared = false
            // Returns the player to its idle state so that setDataSource is accepted for the new
            // source.
            mediaPlayer!!.reset()
            mediaPlayer!!.setDataSource(videoUrl)
            // Blocks the calling thread until the source is ready and does not start playback, so
            // play() must follow. Any failure is only printed, leaving the caller with no signal.
            mediaPlayer!!.prepare()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun pause() {
        mediaPlayer!!.pause()
    }

    fun stop() {
        mediaPlayer?.let {
            it.stop()
            // Frees the player's native resources, and dropping the reference turns the
            // null-guarded members into no-ops.
            it.release()
            mediaPlayer=null
        }
    }

    /**
     * Current playback position in milliseconds, or 0 when there is no player.
     */
    val progress: Int
        get() = if (mediaPlayer != null) mediaPlayer!!.currentPosition else 0

    fun replay() {
        mediaPlayer?.let {
            it.seekTo(0)
        }
    }

    fun getTotalTime(): String {
        return if (mediaPlayer != null) SecToTime.secToTime(mediaPlayer!!.duration) else "00:00"
    }

    // duration in milliseconds, rounded down to whole seconds
    fun getTotalTimeInt(): Int {
        // For example, 65432 ms becomes 65 whole seconds and then 65000.
        return if (mediaPlayer != null) mediaPlayer!!.duration / 1000 * 1000 else 0
    }

    fun getCurrentTime(): String {
        return if (mediaPlayer != null) SecToTime.secToTime(mediaPlayer!!.currentPosition) else "00:00"
    }

    // position in milliseconds, rounded down to whole seconds
    fun getCurrentTimeInt(): Int {
        return if (mediaPlayer != null) mediaPlayer!!.currentPosition / 1000 * 1000 else 0
    }

    fun palyWithProgress(progress: Int) {
        mediaPlayer?.let {
            // progress is a position in milliseconds from the start.
            it.seekTo(progress)
        }
    }

    override fun onPrepared(mp: MediaPlayer) {
        isPrepared = true
    }

    override fun onCompletion(mp: MediaPlayer) {
        isCompletion = true
        // Subscribers elsewhere learn of the end of playback from this event, not from this class.
        EventBus.getDefault().post(MusicPlayCompleted())
    }

    fun closeVolume(isClose: Boolean) {
        if (mediaPlayer != null) {
            if (isClose) {
                // Muting sets both channels to 0 without pausing, so playback keeps advancing, and
                // 1f restores full volume.
                mediaPlayer!!.setVolume(0f, 0f)
            } else {
                mediaPlayer!!.setVolume(1f, 1f)
            }
        }
    }

    init {
        try {
            mediaPlayer = MediaPlayer()
            // Using the music stream ties playback loudness to the device's media volume.
            mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
            // Without these registrations onCompletion and onPrepared would never be called.
            mediaPlayer!!.setOnCompletionListener(this)
            mediaPlayer!!.setOnPreparedListener(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
