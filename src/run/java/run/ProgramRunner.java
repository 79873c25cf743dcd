package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the program under Robolectric (the host) from the manifest's launcher, with the
 * manifest's application, and does only what the command line asks (system property "steps",
 * separated by ';'):
 *   click:<view id name>      clicks that view of the screen (or of the dialog on top)
 *   item:<view id name>:<n>   clicks the n-th shown item (from 0) of that list or grid
 *   text:<view id name>=<t>   types t into that text field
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

	@Test
	public void run() throws Exception {
		CatalogueServer server = null;
		String catalogue = System.getProperty("catalogue.dir", "");
		if (!catalogue.isEmpty()) {
			server = CatalogueServer.start(new File(catalogue), 0);
			System.setProperty("catalogue.url", server.baseUrl());
			say("catalogue server at " + server.baseUrl() + " serving " + catalogue);
		}
		screens.mkdirs();
		String photos = System.getProperty("photos.dir", "");
		if (!photos.isEmpty()) {
			File folder = new File(photos);
			TestMediaStore media = TestMediaStore.install();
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
		if (step.equals("back")) {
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
			if (view instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) view;
				View child = list.getChildAt(n - list.getFirstVisiblePosition());
				list.performItemClick(child, n, list.getItemIdAtPosition(n));
			} else if (view instanceof ViewGroup && ((ViewGroup) view).getChildAt(n) != null) {
				((ViewGroup) view).getChildAt(n).performClick();
			} else if (view != null) {
				say("no item " + n + " in " + parts[0]);
			}
		} else if (step.startsWith("text:")) {
			String[] parts = step.substring(5).split("=", 2);
			View view = find(current, parts[0]);
			if (view instanceof EditText) {
				((EditText) view).setText(parts.length > 1 ? parts[1] : "");
			}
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

	/** The view with that id name on the dialog on top, else on the screen. */
	private View find(Activity current, String name) {
		int id = current.getResources().getIdentifier(name, "id", current.getPackageName());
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

	@SuppressWarnings("unchecked")
	private void start(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		say("screen " + type.getName() + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).pause().stop();
		}
		stack.add(Robolectric.buildActivity(type, intent).setup());
	}

	/** Starts the screens that the current one started, and drops the ones that finished. */
	private void follow() throws Exception {
		for (int round = 0; round < 20; round++) {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				start(next);
				settle(300);
				continue;
			}
			if (next != null) {
				say("system screen asked: " + next);
				continue;
			}
			boolean dropped = false;
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).get().isFinishing()) {
					say("finished " + stack.get(i).get().getClass().getSimpleName());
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
			ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
			top.restart().resume();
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
