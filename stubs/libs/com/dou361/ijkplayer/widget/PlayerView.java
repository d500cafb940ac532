// Stand-in for the ijkplayer-based video player view of com.dou361.ijkplayer (a player/renderer):
// only the members this app calls. It decodes nothing: it checks that the source answers, keeps
// play state, position and duration, and shows them in the player views of the hosting layout.
package com.dou361.ijkplayer.widget;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dou361.ijkplayer.bean.VideoProgressBean;
import com.dou361.ijkplayer.listener.OnPlayerBackListener;
import com.dou361.ijkplayer.listener.OnShowThumbnailListener;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.util.Locale;

/**
 * Drives the player views found (by R.id field name) in the hosting layout: app_video_box, app_video_title,
 * app_video_status / app_video_status_text, app_video_finish, iv_trumb, app_video_fullscreen,
 * app_video_bottom_box, app_video_play, app_video_currentTime, app_video_endTime, app_video_seekBar,
 * play_icon.
 *
 * startPlay checks the source: an http(s) source must answer a HEAD request (its length comes from
 * an X-Content-Duration header, in seconds), an rtmp/rtsp source must accept a connection, a file
 * must exist. A source that fails shows "获取不到直播源". Type 2 is a live source: no length, no seek.
 */
public class PlayerView {
    /**
     * Imitates the player with state and a clock instead of decoding. startPlay probes the source
     * on a background thread and posts the result to the main thread, where onPrepared moves from
     * preparing to playing, paused or error, and ignores the result once destroyed or restarted.
     * position() derives the time as mBasePosition plus the uptime since mStartedAt and flips to
     * completed at the end. A one-second ticker refreshes the time text and seek bar only while
     * playing. Unlike the library, nothing is drawn, and every view is looked up by the hosting
     * app's id names.
     */
    public static final String SOURCE_ERROR = "获取不到直播源";

    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_COMPLETED = 4;
    private static final int STATE_ERROR = 5;

    private final Activity mActivity;
    private final View mRootView;
    private final int mType;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private String mSource;
    private int mState = STATE_IDLE;
    private boolean mWantPlay = true;
    private boolean mWasPlayingOnPause;
    private boolean mScreenState;
    private boolean mBottomBarHidden;
    private boolean mCenterPlayerHidden;
    private boolean mDestroyed;
    private long mDuration;
    private long mBasePosition;
    private long mStartedAt;
    private OnPlayerBackListener mBackListener;

    private final Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            if (mDestroyed || mState != STATE_PLAYING) {
                return;
            }
            updateProgressViews();
            mHandler.postDelayed(this, 1000);
        }
    };

    public PlayerView(Activity activity, View rootView, int type) {
        mActivity = activity;
        mRootView = rootView;
        mType = type;
        View back = find("app_video_finish");
        if (back != null) {
            back.setOnClickListener(v -> {
                if (mBackListener != null) {
                    mBackListener.onPlayerBack();
                }
            });
        }
        View play = find("app_video_play");
        if (play != null) {
            play.setOnClickListener(v -> {
                if (isPlaying()) {
                    pausePlay();
                } else {
                    continuePlay();
                }
            });
        }
        View fullScreen = find("app_video_fullscreen");
        if (fullScreen != null) {
            fullScreen.setOnClickListener(v -> toggleFullScreen());
        }
        View seek = find("app_video_seekBar");
        if (seek instanceof SeekBar) {
            ((SeekBar) seek).setMax(1000);
            ((SeekBar) seek).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (mType == 2 || mDuration <= 0) {
                        return;
                    }
                    int position = (int) (mDuration * seekBar.getProgress() / 1000);
                    if (mScreenState) {
                        // While casting, the seek goes to the renderer, not to this player.
                        EventBus.getDefault().post(new VideoProgressBean(position));
                    } else {
                        seekTo(position);
                    }
                }
            });
        }
    }

    private View find(String idName) {
        if (mRootView == null) {
            return null;
        }
        // the hosting app's R.id field: Robolectric's name lookup misses the ids that the app's
        // public.xml places high in the id type
        try {
            return mRootView.findViewById(Class.forName(mActivity.getPackageName() + ".R$id").getField(idName).getInt(null));
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private void setText(String idName, CharSequence text) {
        View v = find(idName);
        if (v instanceof TextView) {
            ((TextView) v).setText(text);
        }
    }

    private void setVisible(String idName, boolean visible) {
        View v = find(idName);
        if (v != null) {
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    // ------------------------------------------------------------------ set-up (chained)

    public PlayerView setTitle(String title) {
        setText("app_video_title", title);
        return this;
    }

    /**
     * In the library these chained setters change orientation, scaling, rotation, stream, touch or
     * menu handling; from here down to hideMenu this stub ignores each argument and only returns
     * itself.
     */
    public PlayerView setProcessDurationOrientation(int orientation) {
        return this;
    }

    public PlayerView setScaleType(int scaleType) {
        return this;
    }

    public PlayerView hideRotation(boolean hide) {
        return this;
    }

    public PlayerView hideSteam(boolean hide) {
        return this;
    }

    public PlayerView forbidTouch(boolean forbid) {
        return this;
    }

    public PlayerView setForbidDoulbeUp(boolean forbid) {
        return this;
    }

    public PlayerView hideMenu(boolean hide) {
        return this;
    }

    public PlayerView hideCenterPlayer(boolean hide) {
        mCenterPlayerHidden = hide;
        updatePausePlay();
        return this;
    }

    public PlayerView showThumbnail(OnShowThumbnailListener listener) {
        View v = find("iv_trumb");
        if (listener != null && v instanceof ImageView) {
            listener.onShowThumbnail((ImageView) v);
        }
        return this;
    }

    public PlayerView setPlaySource(String url) {
        mSource = url;
        return this;
    }

    public PlayerView setPlayerBackListener(OnPlayerBackListener listener) {
        mBackListener = listener;
        return this;
    }

    /** Opens the source (in the background) and plays it once it answers. */
    public PlayerView startPlay() {
        mState = STATE_PREPARING;
        mWantPlay = true;
        mBasePosition = 0;
        setVisible("app_video_status", false);
        setVisible("iv_trumb", true);
        final String source = mSource;
        // Unlike the library, which hands the source to its decoder, this only checks that the
        // source answers, so a source that answers but cannot be decoded still reaches the playing
        // state.
        Thread check = new Thread(() -> {
            final long duration = probe(source);
            mHandler.post(() -> onPrepared(duration));
        }, "player-prepare");
        check.setDaemon(true);
        check.start();
        return this;
    }

    /** The source's length in ms (0 if unknown), or -1 if it cannot be opened. */
    private long probe(String source) {
        if (source == null || source.trim().isEmpty()) {
            return -1;
        }
        try {
            URI uri = URI.create(source.trim());
            String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.US);
            if (scheme.equals("http") || scheme.equals("https")) {
                // Non-ASCII characters of the path go out percent-encoded (UTF-8), as a player sends them.
                HttpURLConnection conn = (HttpURLConnection) new URL(uri.toASCIIString()).openConnection();
                conn.setRequestMethod("HEAD");
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(3000);
                try {
                    int code = conn.getResponseCode();
                    if (code < 200 || code >= 300) {
                        return -1;
                    }
                    String seconds = conn.getHeaderField("X-Content-Duration");
                    return seconds == null ? 0 : (long) (Double.parseDouble(seconds) * 1000);
                } finally {
                    conn.disconnect();
                }
            } else if (scheme.equals("rtmp") || scheme.equals("rtsp")) {
                int port = uri.getPort() > 0 ? uri.getPort() : (scheme.equals("rtmp") ? 1935 : 554);
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(uri.getHost(), port), 3000);
                }
                return 0;
            } else {
                File file = scheme.equals("file") ? new File(uri) : new File(source);
                return file.exists() ? 0 : -1;
            }
        } catch (Exception e) {
            return -1;
        }
    }

    private void onPrepared(long duration) {
        if (mDestroyed || mState != STATE_PREPARING) {
            return;
        }
        if (duration < 0) {
            mState = STATE_ERROR;
            showStatusNoBtn(SOURCE_ERROR);
            return;
        }
        mDuration = mType == 2 ? 0 : duration;
        setVisible("iv_trumb", false);
        setText("app_video_endTime", generateTime(mDuration));
        if (mBasePosition > 0 && mDuration > 0) {
            mBasePosition = Math.min(mBasePosition, mDuration);
        }
        mState = STATE_PAUSED;
        if (mWantPlay) {
            start();
        } else {
            updatePausePlay();
        }
    }

    private void start() {
        mState = STATE_PLAYING;
        mStartedAt = SystemClock.uptimeMillis();
        updatePausePlay();
        mHandler.removeCallbacks(mTicker);
        mHandler.post(mTicker);
    }

    private long position() {
        long pos = mBasePosition;
        if (mState == STATE_PLAYING) {
            // The time is the uptime elapsed since start, not decoded frames; with a zero duration
            // (unknown or live) playback never completes here.
            pos += SystemClock.uptimeMillis() - mStartedAt;
            if (mDuration > 0 && pos >= mDuration) {
                // The end: playback stops there.
                mBasePosition = mDuration;
                mState = STATE_COMPLETED;
                updatePausePlay();
                return mDuration;
            }
        }
        return pos;
    }

    private boolean isPlaying() {
        position();
        return mState == STATE_PLAYING;
    }

    private void updateProgressViews() {
        long pos = position();
        setText("app_video_currentTime", generateTime(pos));
        View seek = find("app_video_seekBar");
        if (seek instanceof SeekBar && mDuration > 0) {
            ((SeekBar) seek).setProgress((int) (1000 * pos / mDuration));
        }
    }

    // ------------------------------------------------------------------ control

    public void seekTo(int positionMs) {
        if (mType == 2) {
            return;
        }
        long pos = Math.max(0, positionMs);
        if (mDuration > 0) {
            pos = Math.min(pos, mDuration);
        }
        if (mState == STATE_COMPLETED) {
            mState = STATE_PAUSED;
        }
        mBasePosition = pos;
        mStartedAt = SystemClock.uptimeMillis();
        updateProgressViews();
    }

    public void pausePlay() {
        mWantPlay = false;
        if (mState == STATE_PLAYING) {
            mBasePosition = position();
            if (mState == STATE_PLAYING) {
                mState = STATE_PAUSED;
            }
            mHandler.removeCallbacks(mTicker);
        }
        updatePausePlay();
    }

    public void continuePlay() {
        mWantPlay = true;
        if (mState == STATE_COMPLETED) {
            mBasePosition = 0;
            mState = STATE_PAUSED;
        }
        if (mState == STATE_PAUSED) {
            start();
        }
    }

    /** Shows the play or pause icon for the current state. */
    public void updatePausePlay() {
        boolean playing = mState == STATE_PLAYING;
        View play = find("app_video_play");
        if (play instanceof ImageView) {
            ((ImageView) play).setImageResource(playing ? android.R.drawable.ic_media_pause
                    : android.R.drawable.ic_media_play);
        }
        setVisible("play_icon", !playing && !mCenterPlayerHidden && mState != STATE_PREPARING);
    }

    /** Shows the control panel. */
    public void operatorPanl() {
        View bar = find("app_video_bottom_box");
        if (bar != null) {
            bar.setVisibility(mBottomBarHidden ? View.GONE : View.VISIBLE);
        }
        updatePausePlay();
    }

    public void hideBottonBar(boolean hide) {
        mBottomBarHidden = hide;
        View bar = find("app_video_bottom_box");
        if (bar != null) {
            bar.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    /** Shows a message in place of the picture, without a retry button. */
    public void showStatusNoBtn(String statusText) {
        setVisible("app_video_status", true);
        setText("app_video_status_text", statusText);
    }

    /** Whether the video is being cast (seeks then go to the renderer through EventBus). */
    public void setScreenState(boolean isScreen) {
        mScreenState = isScreen;
    }

    /** ms as "mm:ss", or "hh:mm:ss" from one hour. */
    public String generateTime(long time) {
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /** Length of the source in ms (0 while unknown, and for a live source). */
    public long getDuration() {
        return mDuration;
    }

    /** Position in ms. */
    public int getCurrentPosition() {
        return (int) position();
    }

    /** Position in ms, as the progress sent to a renderer. */
    public int getCurrentProgress() {
        return (int) position();
    }

    public View getFullScreenView() {
        View v = find("app_video_fullscreen");
        return v != null ? v : new View(mActivity);
    }

    public View getBarPlayerView() {
        View v = find("app_video_bottom_box");
        return v != null ? v : new View(mActivity);
    }

    public boolean isScreenLandscape() {
        return mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void toggleFullScreen() {
        mActivity.setRequestedOrientation(isScreenLandscape() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    // ------------------------------------------------------------------ host lifecycle

    public void onPause() {
        mWasPlayingOnPause = isPlaying();
        pausePlay();
    }

    public void onResume() {
        if (mWasPlayingOnPause) {
            continuePlay();
        }
    }

    /**
     * Only stops the ticker and pending posts; the library also stops and releases its video view.
     */
    public void onDestroy() {
        mDestroyed = true;
        mState = STATE_IDLE;
        mHandler.removeCallbacksAndMessages(null);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        updatePausePlay();
    }

    /** Back leaves full screen first; true when it did so. */
    public boolean onBackPressed() {
        if (isScreenLandscape()) {
            toggleFullScreen();
            return true;
        }
        return false;
    }
}
