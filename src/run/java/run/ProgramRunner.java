package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import com.privodex.Moldiv.function.photo.capture.PhotoCaptureActivityTest.WindowSurface;

import hostdevice.SoftwareGpu;
import localserver.CatalogueServer;
import velderex.photomixer.photoeditor.collagemaker.activity.TestMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the program under Robolectric (the host) from the manifest's launcher, with the
 * manifest's application, and does only what the command line asks (system property "steps",
 * separated by ';'):
 *   click:<view id name>      clicks that view of the screen (or of the dialog on top);
 *                             android:<name> names the system's ids (android:button1)
 *   item:<view id name>:<n>   scrolls item n (from 0) of that list or grid into view, clicks it
 *   text:<view id name>=<t>   types t into that text field; text:=<t> into the only text field
 *                             of the dialog on top
 *   pick:<file>[,<file>...]   answers the system's picture picker or camera that the screen
 *                             opened with those picture files (the camera takes the first)
 *   tap:<x>,<y>               touches the screen at that pixel of its PNG (views without an id)
 *   allow / deny              answers the system's permission dialog that the screen opened
 *   back                      presses back
 *   wait:<ms>                 lets that much time pass (posted delays, network answers)
 *   open:<class>[?k=v&k=v]    opens a screen by class name, with string extras
 * After the start and after each step it writes a PNG of the screen shown (and of a dialog on
 * top) under target/screens/, and prints started screens, toasts and dialogs.
 * System property "catalogue.dir" starts the local catalogue server (stubs/localserver) on that
 * folder and points the CipherClient stand-in at it. System property "photos.dir" puts the
 * pictures of that folder into the device's media store (one album named after the folder).
 * As the device and its window system would, the runner gives each surface view of a screen its
 * surface, the accelerometer reads the device held upright, and the device offers OpenGL ES 2.0.
 * The device has its external storage mounted, a camera app for the camera intent, and plays the
 * sounds the app hands its media player. A screen that finishes hands its result to the screen
 * that started it for a result. With "catalogue.dir" the inspiration feed is read from the same
 * server (system property inspiration.host).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProgramRunner {
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final File screens = new File("target/screens");
	private int shot;
	private String lastToast;
	private Dialog lastDialog;
	private final Set<SurfaceView> surfaces = Collections.newSetFromMap(new WeakHashMap<SurfaceView, Boolean>());
	private SensorManager sensors;
	private Sensor accelerometer;
	private TestMediaStore media;
	/** For each screen started for a result: who asked, and with what (the request). */
	private final Map<Activity, Request> requests = new HashMap<>();
	/** The system screen (picker, camera) that a screen opened for a result, until answered. */
	private Request system;

	private static final class Request {
		final Activity caller;
		final Intent intent;
		int resultCode;
		Intent result;

		Request(Activity caller, Intent intent) {
			this.caller = caller;
			this.intent = intent;
		}
	}

	@Test
	public void run() throws Exception {
		CatalogueServer server = null;
		String catalogue = System.getProperty("catalogue.dir", "");
		if (!catalogue.isEmpty()) {
			server = CatalogueServer.start(new File(catalogue), 0);
			System.setProperty("catalogue.url", server.baseUrl());
			System.setProperty("inspiration.host", server.baseUrl().replace("http://", ""));
			say("catalogue server at " + server.baseUrl() + " serving " + catalogue);
		}
		screens.mkdirs();
		String photos = System.getProperty("photos.dir", "");
		if (!photos.isEmpty()) {
			File folder = new File(photos);
			media = TestMediaStore.install();
			File[] files = folder.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				media.addFile(files[i].getAbsoluteFile(), 1, folder.getName(), files[i].lastModified(), 0);
				say("photo in the media store: " + files[i].getPath());
			}
		}
		Application app = RuntimeEnvironment.getApplication();
		say("application " + app.getClass().getName());
		sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		// the GPU stand-in (stubs/hostdevice) speaks OpenGL ES 2.0
		ConfigurationInfo gles2 = new ConfigurationInfo();
		gles2.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a camera app answers the camera intent (the pick step plays its part)
		ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
		IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		capture.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
		// the media player plays each sound the app hands it (the timer's beep lasts 0.1 s)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		start(launch);
		settle(500);
		follow();
		snap("start");
		for (String step : System.getProperty("steps", "").split(";")) {
			step = step.trim();
			if (step.isEmpty()) {
				continue;
			}
			say("step " + step);
			perform(step);
			settle(step.startsWith("wait:") ? Long.parseLong(step.substring(5)) : 500);
			follow();
			snap(step.replaceAll("[^A-Za-z0-9_]+", "_"));
		}
		if (server != null) {
			server.stop();
		}
	}

	private void perform(String step) throws Exception {
		Activity current = current();
		if (step.equals("back") && system != null) {
			// back on the picker or camera: the screen gets no picture
			say("system screen left");
			shadowOf(system.caller).receiveResult(system.intent, Activity.RESULT_CANCELED, null);
			system = null;
		} else if (step.equals("back")) {
			current.onBackPressed();
		} else if (step.startsWith("click:")) {
			View view = find(current, step.substring(6));
			if (view != null) {
				view.performClick();
			}
		} else if (step.startsWith("item:")) {
			String[] parts = step.substring(5).split(":");
			View view = find(current, parts[0]);
			int n = Integer.parseInt(parts[1]);
			// as a user's scroll would, a row off the screen is brought into view first
			if (view instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) view;
				if (n < list.getFirstVisiblePosition() || n > list.getLastVisiblePosition()) {
					list.setSelection(n);
					settle(100);
				}
				View child = list.getChildAt(n - list.getFirstVisiblePosition());
				list.performItemClick(child, n, list.getItemIdAtPosition(n));
			} else if (view instanceof RecyclerView) {
				RecyclerView list = (RecyclerView) view;
				if (list.findViewHolderForAdapterPosition(n) == null) {
					list.scrollToPosition(n);
					settle(100);
				}
				RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(n);
				if (row != null) {
					row.itemView.performClick();
				} else {
					say("no item " + n + " in " + parts[0]);
				}
			} else if (view instanceof ViewGroup && ((ViewGroup) view).getChildAt(n) != null) {
				((ViewGroup) view).getChildAt(n).performClick();
			} else if (view != null) {
				say("no item " + n + " in " + parts[0]);
			}
		} else if (step.startsWith("text:")) {
			String[] parts = step.substring(5).split("=", 2);
			View view = parts[0].isEmpty() ? dialogField() : find(current, parts[0]);
			if (view instanceof EditText) {
				((EditText) view).setText(parts.length > 1 ? parts[1] : "");
			}
		} else if (step.startsWith("pick:")) {
			pick(step.substring(5).split(","));
		} else if (step.startsWith("tap:")) {
			String[] xy = step.substring(4).split(",");
			View root = current.getWindow().getDecorView();
			long time = SystemClock.uptimeMillis();
			for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
				MotionEvent event = MotionEvent.obtain(time, time, action, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0);
				root.dispatchTouchEvent(event);
				event.recycle();
				ShadowLooper.idleMainLooper();
			}
		} else if (step.equals("allow") || step.equals("deny")) {
			ShadowActivity.PermissionsRequest request = shadowOf(current).getLastRequestedPermission();
			if (request == null) {
				say("no permission asked");
				return;
			}
			String[] names = request.requestedPermissions;
			int[] results = new int[names.length];
			boolean allow = step.equals("allow");
			for (int i = 0; i < names.length; i++) {
				if (allow) {
					shadowOf(current.getApplication()).grantPermissions(names[i]);
				} else {
					shadowOf(current.getApplication()).denyPermissions(names[i]);
				}
				results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
			}
			current.onRequestPermissionsResult(request.requestCode, names, results);
		} else if (step.startsWith("open:")) {
			String spec = step.substring(5);
			String[] parts = spec.split("\\?", 2);
			Intent intent = new Intent().setClassName(current.getPackageName(), parts[0]);
			if (parts.length > 1) {
				for (String pair : parts[1].split("&")) {
					String[] kv = pair.split("=", 2);
					intent.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
				}
			}
			start(intent);
		} else if (!step.startsWith("wait:")) {
			say("unknown step " + step);
		}
	}

	/** The view with that id name (android:<name> for the system's) on the dialog on top, else on the screen. */
	private View find(Activity current, String name) {
		int id = name.startsWith("android:") ? current.getResources().getIdentifier(name.substring(8), "id", "android")
				: current.getResources().getIdentifier(name, "id", current.getPackageName());
		View view = null;
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (id != 0 && dialog != null && dialog.isShowing()) {
			view = dialog.findViewById(id);
		}
		if (id != 0 && view == null) {
			view = current.findViewById(id);
		}
		if (view == null) {
			say("no view with id " + name + " on " + current.getClass().getSimpleName());
		}
		return view;
	}

	/** The only text field of the dialog on top. */
	private View dialogField() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		List<View> views = new ArrayList<>();
		List<EditText> fields = new ArrayList<>();
		if (dialog != null && dialog.isShowing()) {
			views.add(dialog.getWindow().getDecorView());
		}
		for (int i = 0; i < views.size(); i++) {
			View view = views.get(i);
			if (view instanceof EditText) {
				fields.add((EditText) view);
			}
			for (int c = 0; view instanceof ViewGroup && c < ((ViewGroup) view).getChildCount(); c++) {
				views.add(((ViewGroup) view).getChildAt(c));
			}
		}
		if (fields.size() != 1) {
			say("no dialog with one text field");
			return null;
		}
		return fields.get(0);
	}

	/**
	 * Answers the picker or camera that a screen opened for a result, as the user would there:
	 * the camera writes its photo (the first file) where the screen asked, the picker hands over
	 * the media store's entries of the files (added to it where missing).
	 */
	private void pick(String[] names) throws Exception {
		if (system == null) {
			say("no picker or camera open");
			return;
		}
		for (String name : names) {
			if (!new File(name).isFile()) {
				say("no picture file " + name);
				return;
			}
		}
		Request asked = system;
		system = null;
		Intent data = null;
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.intent.getAction())) {
			Bitmap photo = BitmapFactory.decodeFile(new File(names[0]).getAbsolutePath());
			Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			if (output != null) {
				try (OutputStream out = asked.caller.getContentResolver().openOutputStream(output)) {
					photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
				}
			} else {
				data = new Intent().putExtra("data", photo);
			}
		} else {
			data = new Intent();
			for (String name : names) {
				Uri uri = mediaEntry(new File(name).getAbsoluteFile());
				if (data.getClipData() == null) {
					data.setData(uri);
					data.setClipData(ClipData.newRawUri(null, uri));
				} else {
					data.getClipData().addItem(new ClipData.Item(uri));
				}
			}
		}
		say("picked " + String.join(", ", names));
		shadowOf(asked.caller).receiveResult(asked.intent, Activity.RESULT_OK, data);
	}

	/** The media store's entry of a picture file, added (in an album named after its folder) where missing. */
	private Uri mediaEntry(File file) {
		if (media == null) {
			media = TestMediaStore.install();
		}
		Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] where = {file.getPath()};
		for (int round = 0; round < 2; round++) {
			try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(images,
					new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + " = ?", where, null)) {
				if (row.moveToFirst()) {
					return ContentUris.withAppendedId(images, row.getLong(0));
				}
			}
			File folder = file.getParentFile();
			media.addFile(file, folder.getPath().hashCode(), folder.getName(), file.lastModified(), 0);
		}
		throw new IllegalStateException("not in the media store: " + file);
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		say("screen " + type.getName() + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).pause().stop();
		}
		stack.add(Robolectric.buildActivity(type, intent).setup());
	}

	/**
	 * Starts the screens that the current one started, and drops the ones that finished; the
	 * result of a screen started for a result goes to the screen that started it.
	 */
	private void follow() throws Exception {
		for (int round = 0; round < 20; round++) {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// the same start as the host keeps it with its request code (-1: no result wanted)
			ShadowActivity.IntentForResult asked = next == null ? null : shadowOf(current()).getNextStartedActivityForResult();
			while (asked != null && asked.intent != next) {
				asked = shadowOf(current()).getNextStartedActivityForResult();
			}
			Request request = asked != null && asked.requestCode >= 0 ? new Request(current(), next) : null;
			if (next != null && next.getComponent() != null) {
				start(next);
				if (request != null) {
					requests.put(current(), request);
				}
				settle(300);
				continue;
			}
			if (next != null) {
				say("system screen asked: " + next);
				if (request != null && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
					system = request;
				}
				continue;
			}
			boolean dropped = false;
			ActivityController<? extends Activity> shown = stack.get(stack.size() - 1);
			List<Request> answered = new ArrayList<>();
			for (int i = stack.size() - 1; i >= 0; i--) {
				Activity finished = stack.get(i).get();
				if (finished.isFinishing()) {
					say("finished " + finished.getClass().getSimpleName());
					Request started = requests.remove(finished);
					if (started != null) {
						started.resultCode = shadowOf(finished).getResultCode();
						started.result = shadowOf(finished).getResultIntent();
						answered.add(0, started);
					}
					stack.remove(i).pause().stop().destroy();
					dropped = true;
				}
			}
			if (stack.isEmpty()) {
				say("the program left");
				return;
			}
			if (!dropped) {
				return;
			}
			// the screen that comes back to the front restarts, gets its results, then resumes
			ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
			if (top != shown) {
				top.restart();
			}
			for (Request started : answered) {
				if (!started.caller.isFinishing()) {
					say("result " + started.resultCode + " to " + started.caller.getClass().getSimpleName());
					shadowOf(started.caller).receiveResult(started.intent, started.resultCode, started.result);
				}
			}
			if (top != shown) {
				top.resume();
			}
			settle(300);
		}
	}

	private void settle(long ms) throws InterruptedException {
		for (long done = 0; done < ms; done += 100) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			device();
		}
		ShadowLooper.idleMainLooper();
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && !toast.equals(lastToast)) {
			say("toast: " + toast);
		}
		lastToast = toast;
	}

	/** The device's part: surfaces for new surface views, an upright accelerometer reading. */
	private void device() {
		if (stack.isEmpty()) {
			return;
		}
		List<View> views = new ArrayList<>();
		views.add(current().getWindow().getDecorView());
		for (int i = 0; i < views.size(); i++) {
			View view = views.get(i);
			if (view instanceof ViewGroup) {
				for (int c = 0; c < ((ViewGroup) view).getChildCount(); c++) {
					views.add(((ViewGroup) view).getChildAt(c));
				}
			}
			if (view instanceof SurfaceView && view.getWidth() > 0 && surfaces.add((SurfaceView) view)) {
				WindowSurface.handTo((SurfaceView) view, view.getWidth(), view.getHeight());
			}
		}
		if (!shadowOf(sensors).getListeners().isEmpty()) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(new float[]{0f, 9.8f, 0f}).build());
		}
	}

	private Activity current() {
		return stack.get(stack.size() - 1).get();
	}

	private void snap(String label) throws Exception {
		if (stack.isEmpty()) {
			return;
		}
		Activity activity = current();
		write(activity.getWindow().getDecorView(), activity.getClass().getSimpleName() + "-" + label);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
			if (dialog != lastDialog) {
				say("dialog shown");
			}
			write(dialog.getWindow().getDecorView(), activity.getClass().getSimpleName() + "-" + label + "-dialog");
		}
		lastDialog = dialog;
	}

	private void write(View root, String name) throws Exception {
		int w = root.getWidth(), h = root.getHeight();
		if (w <= 0 || h <= 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLACK);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		// The display shows what the GPU drew into a shown GL view's window.
		for (SurfaceView surface : new ArrayList<>(surfaces)) {
			if (surface instanceof GLSurfaceView && surface.isShown() && surface.getRootView() == root) {
				Bitmap drawn = Bitmap.createBitmap(surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888);
				SoftwareGpu.readWindow(drawn);
				int[] at = new int[2];
				surface.getLocationInWindow(at);
				canvas.drawBitmap(drawn, at[0], at[1], null);
			}
		}
		File file = new File(screens, String.format("%02d-%s.png", ++shot, name));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		say("screen shot " + file.getPath());
	}

	private static void say(String text) {
		System.out.println("[run] " + text);
	}
}
