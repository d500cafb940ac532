/*
 * Runs phone-to-screen projection as a single shared instance: a scanned IPv4 address is checked,
 * a MediaChannel service is bound and asked to connect to that address on port 58460, and replies
 * arriving as EventBus events are funneled into startHandler. When a reply contains "confirm
 * start", the user is asked for screen-capture permission, and the activity's result must be
 * handed to pushRecording. pushRecording then streams the encoded screen to the address on a
 * background thread, with a second thread for device messages when control is on. init must run
 * first to set the context, the projection manager and the EventBus registration, and
 * releaseAllResource undoes them.
 */
package com.branevia.futureclassroom.mvpmodule.videoservices.image_projection;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;

import com.branevia.futureclassroom.mvpmodule.eventbean.BaseMessageEvent;
import com.branevia.futureclassroom.utils.LogKt;
import com.branevia.futureclassroom.utils.ToastUtil;
import com.branevia.screen_recording.Controller;
import com.branevia.screen_recording.DesktopConnection;
import com.branevia.screen_recording.Device;
import com.branevia.screen_recording.DeviceMessageSender;
import com.branevia.screen_recording.Ln;
import com.branevia.screen_recording.MediaChannel;
import com.branevia.screen_recording.Options;
import com.branevia.screen_recording.ScreenEncoder;
import com.branevia.screen_recording.TcpEvent;
import com.branevia.screen_recording.UIEvent;

import java.io.IOException;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 手机推屏投屏功能操作逻辑
 */
public class ScreenRecordingHandler {

    /**
     * Non-null only while a binding is active; initReceiveService and disConnect use it to decide
     * whether to release the service and unbind.
     */
    private Intent serviceIntent;
    ServiceConnection conn;
    /**
     * Set in onServiceConnected and read in pushRecording without a check, so the capture result
     * must arrive after the service has connected.
     */
    MediaChannel.MyBinder myBinder;

    private MediaProjection mediaProjection;
    private ScreenEncoder screenEncoder;
    private MediaProjectionManager projectionManager;
    /**
     * Empty until a scan passes ipCheck; the streaming thread skips connecting while it is empty.
     */
    private String mResultIp="";

    /**
     * Passed to startActivityForResult and matched in pushRecording to recognize the
     * capture-permission result.
     */
    private static final int ACTIVITY_RESULT_CODE = 0x6e;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ScreenRecordingHandler singleInstance = null;
    private Activity context;
    private ScreenRecordingHandler() {
    }

    /**
     * The outer check avoids locking once the instance exists; the inner check stops two threads
     * that both saw null from each creating one.
     */
    public static ScreenRecordingHandler getInstance() {
        if (singleInstance == null) {
            synchronized (ScreenRecordingHandler.class) {
                if (singleInstance == null) {
                    singleInstance = new ScreenRecordingHandler();
                }
            }
        }
        return singleInstance;
    }

    /**
     * 初始化
     * @param context
     */
    public void init(Activity context){
        // Kept by the singleton and used to bind the service, start the capture activity and post
        // toasts; a later init replaces it.
        this.context = context;
        // EventBus rejects registering the same subscriber twice, so init needs a
        // releaseAllResource in between before it is called again.
        EventBus.getDefault().register(this);
        if (Build.VERSION.SDK_INT > 9) {
            // Lifts every StrictMode check on the calling thread's policy, including network
            // access on the main thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // Fetched once; releaseAllResource nulls it, so the next init fetches it again.
        if (projectionManager == null) {
            projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }
        // Replaces the process-wide default handler, so uncaught exceptions on any thread are
        // logged and then passed to the earlier default handler.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Ln.e("Exception on thread " + t, e);
                if (previousHandler != null) {
                    previousHandler.uncaughtException(t, e);
                }
            }
        });
    }

    /**
     * 开启获取手机投屏功能
     */
    public void initReceiveService() {
        // Releases and unbinds any earlier binding first, so a second scan does not leave two
        // bindings to the service.
        if (serviceIntent != null) {
            if (myBinder != null) {
                myBinder.releaseService();
            }
            context.unbindService(conn);
            serviceIntent = null;
        }
        if (conn != null) {
            conn = null;
        }
        conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The binder is the service's own MyBinder, so it can be cast and called directly
                // with the scanned address and fixed port.
                myBinder = (MediaChannel.MyBinder) service;
                myBinder.requestService(mResultIp, 58460);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
               LogKt.logI("MainActivity", "TCP Connected is failling down.....");
            }
        };
        serviceIntent = new Intent(context, MediaChannel.class);
        // BIND_AUTO_CREATE creates the service if needed; onServiceConnected fires later, not
        // during this call.
        context.bindService(serviceIntent, conn, Context.BIND_AUTO_CREATE);
        System.out.println("=========================start bindService");
    }

    /**
     * 二维码扫码回调
     * @param scanResult
     */
    public void scanCodeCallback(String scanResult) {
        // Stored only after validation, so a rejected scan keeps the address later read in
        // onServiceConnected and pushRecording.
        if (!ipCheck(scanResult)) {
            ToastUtil.show("非法ip地址");
            return;
        }
        mResultIp = scanResult;
        initReceiveService();

        Message message = new Message();
        message.what = 1234;
        startHandler.sendMessage(message);
    }

    /**
     * Handler(Callback) uses the Looper of the thread that runs this field initializer, which is
     * the first caller of getInstance, so that thread needs a Looper. Returning false lets
     * Handler.handleMessage run as well.
     */
    public Handler startHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // 1234 is handled as a no-op; MediaChannel.MSG_SEND_START (1238) sends "Start projector" as a TcpEvent.
            if (msg.what == 1234) {
                // the start message needs no handling here
            } else if (msg.what == MediaChannel.MSG_SEND_START) {
                EventBus.getDefault().post(new TcpEvent("Start projector".getBytes()));
                System.out.println("=========================get");
            } else if (msg.what == 51111) {
                Map map = (Map) msg.obj;
                String recv = (String) map.get("recv");
                // A "confirm start" reply hides the dialog and opens the system capture-permission
                // screen; its result comes back through the activity's onActivityResult.
                if (recv.contains("confirm start")) {
                    EventBus.getDefault().post(new BaseMessageEvent("hide_dialog"));
                    Intent captureIntent = projectionManager.createScreenCaptureIntent();
                    context.startActivityForResult(captureIntent, ACTIVITY_RESULT_CODE);
                }

                System.out.println("=========================recv" + recv);
            }

            return false;
        }
    });

    /**
     * Without a threadMode, EventBus calls this on the posting thread; re-sending as message 51111
     * moves the handling onto startHandler's looper.
     */
    @Subscribe
    public void onEventMainThread(UIEvent event) {
        Message message = new Message();
        message.obj = event.getmap();
        message.what = 51111;
        startHandler.sendMessage(message);
    }

    @Subscribe
    public void onEventMainThread(Message expEvent) {
        // Only what is copied; obj and the arg fields of the posted message are dropped.
        Message message = new Message();
        message.what = expEvent.what;
        startHandler.sendMessage(message);
    }

    public void pushRecording(int requestCode, int resultCode, Intent data) {
        // Any other request code or a denied permission takes the else branch, which unbinds and
        // clears the binding fields without calling releaseService.
        if (requestCode == ACTIVITY_RESULT_CODE && resultCode == Activity.RESULT_OK) {

            //获取MediaProjection对象
            myBinder.startForegroundForCapture();
            mediaProjection = projectionManager.getMediaProjection(resultCode, data);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Fixed settings: longest side 1080, bit rate 10,000,000 bit/s, no tunnel
                    // forwarding, no crop, no frame metadata, control on.
                    String maxSizeString = "1080";
                    final Options options = new Options();
                    int maxSize = Integer.parseInt(maxSizeString);
                    options.setMaxSize(maxSize);
                    String bitRateString = "10000000";
                    int bitRate = Integer.parseInt(bitRateString);
                    options.setBitRate(bitRate);

                    String tunnelForward = "false";
                    boolean tunnelForwardBoolean = Boolean.parseBoolean(tunnelForward);
                    options.setTunnelForward(tunnelForwardBoolean);

                    String crop = "-";
                    // "-" makes parseCrop return null, meaning the whole screen is captured.
                    Rect cropRect = parseCrop(crop);
                    options.setCrop(cropRect);

                    String sendFrameMeta = "false";
                    boolean sendFrameMetaBoolean = Boolean.parseBoolean(sendFrameMeta);
                    options.setSendFrameMeta(sendFrameMetaBoolean);

                    String control = "true";
                    boolean controlBoolean = Boolean.parseBoolean(control);
                    options.setControl(controlBoolean);

                    final Device device = new Device(options);
                    boolean tunnelForward1 = options.isTunnelForward();
                    // With no address, the thread ends without connecting, even though the
                    // projection was already obtained.
                    if (!TextUtils.isEmpty(mResultIp)) {
                        // The connection is closed when streaming returns or throws; an
                        // IOException while opening is shown as a failed connection.
                        try (DesktopConnection connection = DesktopConnection.open(device, mResultIp, tunnelForward1)) {
                            // Stored in the field so releaseAllResource can drop it later.
                            screenEncoder = new ScreenEncoder(mediaProjection, options.getSendFrameMeta(), options.getBitRate());
                            if (options.getControl()) {
                                Controller controller = new Controller(device, connection);
                                // The sender loop runs on its own thread alongside the streaming
                                // below.
                                startDeviceMessageSender(controller.getSender());
                            }
                            try {
                                // Blocks this thread until the stream ends; an IOException here
                                // counts as a normal stop rather than a connection failure.
                                screenEncoder.streamScreen(device, connection.getVideoFd());
                            } catch (IOException e) {
                                Ln.d("Screen streaming stopped");
                            }
                        } catch (IOException e) {
                            Ln.e("Could not connect to the desktop", e);
                            // This catch runs on the worker thread, so the toast is posted to the
                            // UI thread.
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show("连接失败,请稍后重试");
                                }
                            });
                        }

                        Ln.d("app start------");
                    }
                }
            }).start();

        } else {
            if (conn != null) {
                context.unbindService(conn);
                serviceIntent = null;
                conn = null;
            }
        }
    }

    /**
     * Example: "800:600:10:20" gives width 800, height 600, x 10, y 20, so Rect(10, 20, 810, 620).
     * Non-numeric parts throw NumberFormatException.
     */
    public static Rect parseCrop(String crop) {
        if ("-".equals(crop)) {
            return null;
        }
        // input format: "width:height:x:y"
        String[] tokens = crop.split(":");
        if (tokens.length != 4) {
            throw new IllegalArgumentException("Crop must contains 4 values separated by colons: \"" + crop + "\"");
        }
        int width = Integer.parseInt(tokens[0]);
        int height = Integer.parseInt(tokens[1]);
        int x = Integer.parseInt(tokens[2]);
        int y = Integer.parseInt(tokens[3]);
        return new Rect(x, y, x + width, y + height);
    }

    public void releaseAllResource() {
        // Unbinds first, then stops the projection, and finally unregisters from EventBus, so init
        // must run again before reuse.
        disConnect();

        if (projectionManager != null) {
            projectionManager = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        if (screenEncoder != null) {
            screenEncoder = null;
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * A second call does nothing, since serviceIntent and conn are already null.
     */
    public void disConnect(){
        if (serviceIntent != null) {
            if (myBinder != null) {
                myBinder.releaseService();
            }
            context.unbindService(conn);
            serviceIntent = null;
        }
        if (conn != null) {
            conn = null;
        }
    }

    public static boolean ipCheck(String text) {
        // 定义正则表达式
        String regex = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\." +
                "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." +
                "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." +
                "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
        // 判断ip地址是否与正则表达式匹配
        return text.matches(regex);
    }

    /**
     * loop blocks, so it gets its own thread, which ends quietly when the loop throws IOException
     * or InterruptedException.
     */
    public static void startDeviceMessageSender(final DeviceMessageSender sender) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    sender.loop();
                } catch (IOException | InterruptedException e) {
                    Ln.d("Devide message sender stopped");
                }
            }
        }).start();
    }
}
