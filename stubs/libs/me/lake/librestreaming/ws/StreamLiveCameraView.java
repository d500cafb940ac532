// Stand-in for librestreaming (me.lake.librestreaming: camera preview + RTMP push): only the
// members this app calls. No camera, no encoder: a plain preview and a plain push connection that
// goes only to the address startStreaming is given (the option's streamUrl is never contacted).
package me.lake.librestreaming.ws;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import me.lake.librestreaming.core.listener.RESConnectionListener;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera preview that pushes what it shows. The preview is a dark panel naming the camera; the
 * push opens a TCP connection to the rtmp address's host and port (1935 by default), announces
 * "PUBLISH <address>" on one line, then sends a one-line frame marker every 500 ms until it stops.
 */
public class StreamLiveCameraView extends FrameLayout {
    private static final String[] CAMERA_NAMES = {"后置摄像头", "前置摄像头"};

    private final TextView mPreview;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<RESConnectionListener> mListeners = new ArrayList<>();
    private StreamAVOption mOption = new StreamAVOption();
    private volatile Socket mSocket;
    private volatile boolean mStreaming;

    public StreamLiveCameraView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0x20, 0x20, 0x20));
        mPreview = new TextView(context);
        mPreview.setTextColor(Color.WHITE);
        mPreview.setGravity(Gravity.CENTER);
        addView(mPreview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Opens the chosen camera for preview. */
    public void init(Context context, StreamAVOption option) {
        mOption = option;
        showCamera();
    }

    private void showCamera() {
        mPreview.setText(CAMERA_NAMES[mOption.cameraIndex == 1 ? 1 : 0]);
    }

    public void swapCamera() {
        mOption.cameraIndex = mOption.cameraIndex == 1 ? 0 : 1;
        showCamera();
    }

    public int getCurrentCameraIndex() {
        return mOption.cameraIndex;
    }

    public void addStreamStateListener(RESConnectionListener listener) {
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    /** Starts pushing to this rtmp address; the result goes to the stream state listeners. */
    public void startStreaming(final String rtmpUrl) {
        if (mStreaming) {
            return;
        }
        mStreaming = true;
        Thread pusher = new Thread(() -> push(rtmpUrl), "rtmp-push");
        pusher.setDaemon(true);
        pusher.start();
    }

    private void push(String rtmpUrl) {
        Socket socket = new Socket();
        try {
            URI uri = URI.create(rtmpUrl);
            int port = uri.getPort() > 0 ? uri.getPort() : 1935;
            socket.connect(new InetSocketAddress(uri.getHost(), port), 3000);
            mSocket = socket;
            OutputStream out = socket.getOutputStream();
            out.write(("PUBLISH " + rtmpUrl + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException | RuntimeException e) {
            mStreaming = false;
            closeQuietly(socket);
            notifyListeners(0, -1);
            return;
        }
        notifyListeners(0, 0);
        long frame = 0;
        try {
            OutputStream out = socket.getOutputStream();
            while (mStreaming) {
                out.write(("FRAME " + (frame++) + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                Thread.sleep(500);
            }
        } catch (IOException e) {
            if (mStreaming) {
                mStreaming = false;
                notifyListeners(1, -1);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            closeQuietly(socket);
        }
    }

    /** what: 0 open result, 1 write error, 2 close result. */
    private void notifyListeners(final int what, final int value) {
        mMainHandler.post(() -> {
            List<RESConnectionListener> listeners;
            synchronized (mListeners) {
                listeners = new ArrayList<>(mListeners);
            }
            for (RESConnectionListener l : listeners) {
                if (what == 0) {
                    l.onOpenConnectionResult(value);
                } else if (what == 1) {
                    l.onWriteError(value);
                } else {
                    l.onCloseConnectionResult(value);
                }
            }
        });
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /** Stops pushing and releases the camera. */
    public void destroy() {
        boolean wasStreaming = mStreaming;
        mStreaming = false;
        Socket socket = mSocket;
        mSocket = null;
        if (socket != null) {
            closeQuietly(socket);
        }
        if (wasStreaming) {
            notifyListeners(2, 0);
        }
    }
}
