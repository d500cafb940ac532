package com.branevia.screen_recording;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;

import com.branevia.futureclassroom.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The message channel to the desktop receiver, a bound service. requestService connects to the
 * desktop and, once connected, has the host send the start request (message 1238: the host posts
 * a TcpEvent, which is written to the desktop). Every text the desktop sends back is posted as a
 * UIEvent whose "recv" entry holds it ("confirm start" lets the host start the capture).
 * releaseService closes the connection. startForegroundForCapture puts the service in the
 * foreground once the user allows the capture.
 */
public class MediaChannel extends Service {

    public static final int MSG_SEND_START = 1238;
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int NOTIFICATION_ID = 1;

    /** The application, for the parts of a session that need a Context (the clipboard). */
    static Context appContext;

    private final MyBinder binder = new MyBinder();
    private volatile Socket socket;

    public class MyBinder extends Binder {

        public void requestService(final String ip, final int port) {
            releaseService();
            // Kept before it connects, so a release meanwhile closes it and the connect fails.
            final Socket s = new Socket();
            socket = s;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    connect(s, ip, port);
                }
            }, "MediaChannel").start();
        }

        /**
         * Called once the user has allowed the capture and before getMediaProjection, which from
         * Android 10 on needs this service in the foreground with the mediaProjection type.
         */
        public void startForegroundForCapture() {
            Notification.Builder builder = new Notification.Builder(MediaChannel.this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.app_name));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                        "MediaChannel", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
                builder.setChannelId("MediaChannel");
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(NOTIFICATION_ID, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
            } else {
                startForeground(NOTIFICATION_ID, builder.build());
            }
        }

        public void releaseService() {
            Socket s = socket;
            socket = null;
            if (s != null) {
                try {
                    s.close();
                } catch (IOException e) {
                    Ln.d("MediaChannel close: " + e.getMessage());
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        EventBus.getDefault().register(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        binder.releaseService();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void connect(Socket s, String ip, int port) {
        try {
            s.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT_MS);
        } catch (IOException e) {
            Ln.e("MediaChannel cannot connect to " + ip + ":" + port, e);
            return;
        }
        Ln.i("MediaChannel connected to " + ip + ":" + port);
        askHostToStart();
        receive(s);
    }

    /** The sharing screen, when open, sends the start request; otherwise the app's handler does. */
    private void askHostToStart() {
        ScreenRecordingActivity activity = ScreenRecordingActivity.instance;
        if (activity != null) {
            activity.startHandler.sendEmptyMessage(MSG_SEND_START);
        } else {
            Message message = new Message();
            message.what = MSG_SEND_START;
            EventBus.getDefault().post(message);
        }
    }

    private void receive(Socket s) {
        byte[] buffer = new byte[1024];
        try {
            InputStream in = s.getInputStream();
            int n;
            while ((n = in.read(buffer)) != -1) {
                Map<String, String> map = new HashMap<>();
                map.put("recv", new String(buffer, 0, n, StandardCharsets.UTF_8).trim());
                EventBus.getDefault().post(new UIEvent(map));
            }
        } catch (IOException e) {
            Ln.d("MediaChannel receive stopped: " + e.getMessage());
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onTcpEvent(TcpEvent event) {
        Socket s = socket;
        if (s == null) {
            Ln.i("MediaChannel not connected, message dropped");
            return;
        }
        try {
            OutputStream out = s.getOutputStream();
            out.write(event.getTcpEvent());
            out.flush();
        } catch (IOException e) {
            Ln.e("MediaChannel send failed", e);
        }
    }
}
