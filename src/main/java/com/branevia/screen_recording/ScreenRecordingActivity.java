/*
 * Lets the user share the screen to a desktop at a typed IPv4 address. Pressing the start button
 * validates the address and binds the MediaChannel service, whose binder is asked for service at
 * that address on port 58460. Replies arrive as UIEvent posts and are relayed through
 * startHandler, and a "confirm start" reply launches the system screen-capture prompt. Once the
 * user grants it, onActivityResult starts foreground capture, opens a DesktopConnection on a
 * worker thread and streams encoded frames to it, with a device message sender alongside. The
 * button label tracks the state, and pressing it while sharing ends the process.
 */
package com.branevia.screen_recording;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.branevia.futureclassroom.R;

import java.io.IOException;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ScreenRecordingActivity extends AppCompatActivity {

	/**
	 * Request code for the screen-capture prompt; onActivityResult ignores results carrying any
	 * other code.
	 */
	private final static int ACTIVITY_RESULT_CODE = 110;
	private Context context;
	private MediaProjectionManager projectionManager;
	/**
	 * Set in onCreate and cleared in onDestroy; the click listener and the event subscriber post
	 * to startHandler through this reference, so a post after destruction would dereference null.
	 */
	public static ScreenRecordingActivity instance = null;
	private EditText screen_ip;
	private Button screen_start;
	private Spinner screen_maxsize,screen_bitrate;
	private ScreenEncoder screenEncoder;
	private MediaProjection mediaProjection;
	/**
	 * Assigned in onServiceConnected and used by onActivityResult to start the foreground capture.
	 */
	MediaChannel.MyBinder myBinder;
	ServiceConnection conn;

    public static SharePreferenceUtil spu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen_recording);
		context=this;
		instance = ScreenRecordingActivity.this;
		// Registration lets onEventMainThread receive UIEvent posts; onDestroy unregisters it.
		EventBus.getDefault().register(this);
		// permitAll lifts StrictMode's thread checks, so blocking disk or network calls made on
		// the main thread are not penalized.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
		screen_ip=findViewById(R.id.screen_ip);
		screen_start=findViewById(R.id.start_server);
		screen_maxsize=findViewById(R.id.screen_maxsize);
		screen_bitrate=findViewById(R.id.screen_bitrate);
		// Preselects the second max-size and third bit-rate entries; the capture thread later
		// parses the selected item text as an integer.
		screen_maxsize.setSelection(1,true);
		screen_bitrate.setSelection(2,true);

		screen_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's label doubles as the state flag: open_share means idle, and any
				// other text means sharing is on.
				if(screen_start.getText().equals(context.getString(R.string.open_share)))
				{
					// Only a valid address binds the service; otherwise a centered toast is shown
					// and nothing else changes.
					if(ipCheck(screen_ip.getText().toString())){
						initReceiveService();
						Message msg = new Message();
						// Code 1234 only makes startHandler show a short test toast.
						msg.what = 1234;
						instance.startHandler.sendMessage(msg);
					}else{
						Toast toast=Toast.makeText(ScreenRecordingActivity.this,"非法ip地址", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER,0,0);
						toast.show();
					}
				}else{
					screen_start.setText(context.getString(R.string.open_share));
					// Killing the process ends every thread in it, including the capture and
					// sender threads.
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}
		});

		// This replaces the handler for every thread in the process; uncaught exceptions are
		// logged and then passed to the previous default handler.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both checks return early, so a cancelled prompt leaves the button label unchanged.
		if (requestCode != ACTIVITY_RESULT_CODE) return;
		if (resultCode != RESULT_OK) return;
		// The foreground start comes before getMediaProjection because recent Android versions
		// refuse a projection unless a foreground service is already running for capture.
		myBinder.startForegroundForCapture();
		mediaProjection = projectionManager.getMediaProjection(resultCode, data);
		// Connecting and streaming block, so they run on a new thread rather than the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
			Options options = new Options();

			// Clearing the low three bits rounds the size down to a multiple of 8, for example
			// 1366 becomes 1360 while 1080 stays 1080.
			options.setMaxSize(Integer.parseInt(screen_maxsize.getSelectedItem().toString())  & ~7);
			options.setBitRate(Integer.parseInt(screen_bitrate.getSelectedItem().toString()));
			
					// These fixed strings select no tunnel forwarding, no frame metadata and
					// control enabled.
					options.setTunnelForward(Boolean.parseBoolean("false"));
			// "-" makes parseCrop return null, meaning no crop.
			options.setCrop(parseCrop("-"));
			options.setSendFrameMeta(Boolean.parseBoolean("false"));
			options.setControl(Boolean.parseBoolean("true"));

			Device device = new Device(options);
			boolean control = options.getControl();
			boolean tunnelForward = options.isTunnelForward();

			// try-with-resources closes the connection once streaming ends; an IOException from
			// opening the connection or building the encoder lands in the outer catch.
			try (DesktopConnection connection = DesktopConnection.open(device, screen_ip.getText().toString(), tunnelForward)) {
				screenEncoder = new ScreenEncoder(mediaProjection, options.getSendFrameMeta(), options.getBitRate());
				if (control) {
					// The sender loops on its own thread, so device messages travel over the same
					// connection while this thread streams video.
					startDeviceMessageSender(new Controller(device, connection).getSender());
				}
				try {
					// An IOException from streamScreen is treated as the end of sharing and logged
					// at debug level; the button label is not reset in that case.
					screenEncoder.streamScreen(device, connection.getVideoFd());
				} catch (IOException e) {
					Ln.d("Screen streaming stopped");
				}
			} catch (IOException e) {
				// No connection to the desktop: the button goes back to open_share and says so.
				Ln.e("Could not connect to the desktop", e);
				// Views may only be touched on the main thread, so the label reset and toast are
				// posted there.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						screen_start.setText(context.getString(R.string.open_share));
						Toast toast=Toast.makeText(ScreenRecordingActivity.this,"连接失败,请稍后重试", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER,0,0);
						toast.show();
					}
				});
			}
			Ln.d("app start------");
			}
		}).start();

		// The label flips to close_share as soon as the worker starts, before the connection is
		// known to succeed; the failure branch flips it back.
		screen_start.setText(context.getString(R.string.close_share));
	}

	@Override
	protected void onDestroy() {
		instance = null;
		// conn exists only if the start button was pressed with a valid address, hence the null
		// check before unbinding.
		if(conn!=null)
			unbindService(conn);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	/**
	 * Created during field initialisation on the main thread, so it is bound to the main Looper
	 * and handles every message there, wherever it was sent from.
	 */
	Handler startHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1234) {
				Toast toast=Toast.makeText(ScreenRecordingActivity.this,"test", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER,0,0);
				toast.show();
			}else if(msg.what == MediaChannel.MSG_SEND_START){
				Toast.makeText(ScreenRecordingActivity.this,"1238tiao",Toast.LENGTH_SHORT);
				byte[] send = "Start projector".getBytes();
				EventBus.getDefault().post(new TcpEvent(send));
				System.out.println("=========================get");

			}else if( msg.what == 51111){
				// obj must be a map holding a "recv" entry; a missing entry makes the equals call
				// below throw a NullPointerException.
				Map<String, String> map = (Map<String, String>) msg.obj;
				String str_recv = map.get("recv");
				// Only the exact reply "confirm start" opens the screen-capture prompt, whose
				// result comes back through onActivityResult with ACTIVITY_RESULT_CODE.
				if(str_recv.equals("confirm start")) {
					Toast toast=Toast.makeText(ScreenRecordingActivity.this,"开启共享", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER,0,0);
					toast.show();
					Intent captureIntent = projectionManager.createScreenCaptureIntent();
					startActivityForResult(captureIntent, ACTIVITY_RESULT_CODE);
				}
				System.out.println("=========================recv"+ str_recv);
			}
			return false;
		}
	});

	//绑定MediaChannel服务并在连接后请求服务
	private void initReceiveService() {
		// The binder is stored and asked for service at the typed address, port 58460, as soon as
		// the connection is established.
		conn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {

				myBinder = (MediaChannel.MyBinder) service;
				myBinder.requestService(screen_ip.getText().toString(),58460);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				Ln.i("MainActivity***TCP Connected is failling down.....");
			}
		};

		Intent intent = new Intent(this, MediaChannel.class);
		// BIND_AUTO_CREATE creates the service if it is not running; the callback above fires
		// asynchronously after this returns.
		bindService(intent, conn, BIND_AUTO_CREATE);
		Ln.i("=========================start bindService");
	}

	/**
	 * With no thread mode given, EventBus delivers on the posting thread, so the map is forwarded
	 * to startHandler to be handled on the main thread.
	 */
	@Subscribe
	public void onEventMainThread(UIEvent event){
		Message msg = new Message();
		msg.obj = event.getmap();
		msg.what = 51111;
		instance.startHandler.sendMessage(msg);
	}
	
	/**
	 * Example: "100:50:10:20" gives Rect(10, 20, 110, 70); any count other than four tokens throws
	 * IllegalArgumentException, and a non-number throws NumberFormatException.
	 */
	private static Rect parseCrop(String crop) {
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
		return new Rect(x, y, x + width, y + height); // (left, top, right, bottom)
	}

	/**
	 * Runs the controller's loop on its own thread until it throws IOException, which is logged as
	 * a normal stop.
	 */
	private static void startController(final Controller controller) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					controller.control();
				} catch (IOException e) {
					Ln.d("Controller stopped");
				}
			}
		}).start();
	}
	
	/**
	 * Same pattern for the sender loop; an interruption ends it just like an I/O error.
	 */
	private static void startDeviceMessageSender(final DeviceMessageSender sender) {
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
	public static boolean ipCheck(String text) {
		String regex = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\." + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
		return text.matches(regex);
	}
}
