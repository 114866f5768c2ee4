/*
 * Tests of the GBox3 activity's bridge to the engine. Each test drives one static GBox3 call, a
 * lifecycle step or a simulated system event. It then checks the GBox3Lib call in the gbox3 log,
 * or the intent, setting or view that resulted. Work that reaches the main looper needs idle()
 * before checking, and calls from other threads need await.
 */
package com.android.gbox3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.BatteryManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.rc.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

public class GBox3Test extends EngineTest {

	/**
	 * Child i of the activity's content frame. Child 0 is the GBox3View added at start; child 1 is
	 * the first view a later call adds, such as the GEditText or the CameraPreview.
	 */
	View content(int i) {
		return ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(i);
	}

	@Test
	public void startCreatesEngineAndGLView() {
		// Startup leaves the notification icon and action in static fields of GBox3.
		assertEquals(R.drawable.ch1, GBox3.s_pticon);
		assertEquals("com.leeuu.rc.notimsg", GBox3.s_pNotiAct);
		DisplayMetrics dm = app.getResources().getDisplayMetrics();
		// The engine sees setDeviceInfo first, then create, then defineEve. create gets the asset
		// manager, a storage path, the start URL and the display's width, height and dpi; the
		// pattern accepts any asset manager hash and any path.
		List<String> all = logs("GBox3Lib.");
		assertTrue(all.get(0).startsWith("GBox3Lib.setDeviceInfo("));
		assertTrue(all.get(1), all.get(1).matches("GBox3Lib\\.create\\(android.content.res.AssetManager@\\w+, .+, "
				+ "http://127.0.0.1:8080/rc/start, " + dm.widthPixels + ", " + dm.heightPixels + ", " + dm.densityDpi + "\\)"));
		assertEquals("GBox3Lib.defineEve(RC_ANDROID)", all.get(2));
		assertTrue(content(0) instanceof GBox3View);
		// The view is read through the activity's field mView, and the renderer through
		// GLSurfaceView's private field.
		assertTrue(ReflectionHelpers.getField(app.mView, "mRenderer") instanceof GBoxRenderer);
	}

	/**
	 * Replaces only step, so every frame's engine call throws.
	 */
	@Implements(GBox3Lib.class)
	public static class ThrowingStep extends ShadowGBox3Lib {
		@Implementation
		public static void step() {
			throw new IllegalStateException("frame");
		}
	}

	@Test
	@Config(shadows = ThrowingStep.class)
	public void rendererDrivesFramesAndSwallowsAFailingStep() {
		// Calls the renderer directly, as the GL thread would: one surface creation, one resize,
		// two frames.
		GLSurfaceView.Renderer r = ReflectionHelpers.getField(app.mView, "mRenderer");
		r.onSurfaceCreated(null, null);
		r.onSurfaceChanged(null, 800, 480);
		r.onDrawFrame(null);
		r.onDrawFrame(null);
		assertEquals(1, logs("GBox3Lib.InitGL()").size());
		assertEquals(1, logs("GBox3Lib.SetGLSize(800, 480)").size());
		// Both frames log the exception under gbox3java, so one failing step does not stop
		// rendering.
		assertEquals(2, ShadowLog.getLogsForTag("gbox3java").stream().filter(l -> l.msg.equals("GBox3Lib: step exception")).count());
	}

	@Test
	public void pauseAndResumeRestoreBrightnessAndEndMessages() throws Exception {
		// Setup has already stopped GMessageService.
		Intent stopped = shadowOf(app).getNextStoppedService();
		assertEquals(GMessageService.class.getName(), stopped.getComponent().getClassName());
		GBox3.SetScreenBrightness(100);
		controller.pause();
		// Awaited, because AppPause may reach the engine from another thread.
		assertEquals("GBox3Lib.AppPause()", await("GBox3Lib.AppPause"));
		// While paused, the screen brightness is back at the value saved on entry.
		assertEquals(GBox3.s_EnterSrcBrightness, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
		controller.resume();
		// One AppResume comes from setup and one from this resume, which also reapplies the
		// brightness of 100 and stops the service again.
		assertEquals(2, logs("GBox3Lib.AppResume()").size());
		assertEquals(100, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
		assertTrue(shadowOf(app).getNextStoppedService() != null);
	}

	@Test
	public void backAndMenuReachTheEngineAsKeys() throws Exception {
		// Back reaches the engine as key 1 with parameter 0; onKeyUp returns false and the
		// activity does not finish.
		assertFalse(app.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertEquals("GBox3Lib.KeyDown(1, 0)", await("GBox3Lib.KeyDown(1"));
		app.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertEquals("GBox3Lib.KeyDown(2, 0)", await("GBox3Lib.KeyDown(2"));
		assertFalse(app.isFinishing());
	}

	@Test
	public void screenBrightnessIsSet() throws Exception {
		// The value comes back from GetScreenBrightness and is also written to the system setting.
		GBox3.SetScreenBrightness(100);
		assertEquals(100, GBox3.GetScreenBrightness());
		assertEquals(100, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
	}

	@Test
	public void editBoxDialogSendsTheConfirmedText() {
		// Callback onName, a text input, no flag, the Done action and a cap of 8.
		GBox3.showEditTextDialog("onName", "Your name", "hello", InputType.TYPE_CLASS_TEXT, 0, EditorInfo.IME_ACTION_DONE, 8);
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("Your name", shadowOf(d).getTitle());
		ViewGroup box = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
		EditText input = (EditText) box.getChildAt(0);
		assertEquals("hello", input.getText().toString());
		// Eleven letters become abcdefgh under the cap. Clicking OK, child 1 of the dialog's
		// layout, sends them and closes the dialog.
		input.setText("abcdefghijk");
		box.getChildAt(1).performClick();
		assertEquals("GBox3Lib.SetSignalString(onName, abcdefgh)", logs("GBox3Lib.SetSignalString").get(0));
		assertFalse(d.isShowing());

		// A cap of 0 sets no filter, and flag 0 leaves the input type at TYPE_CLASS_NUMBER.
		GBox3.showEditTextDialog("onCode", "Code", "42", InputType.TYPE_CLASS_NUMBER, 0, EditorInfo.IME_ACTION_GO, 0);
		idle();
		d = ShadowDialog.getLatestDialog();
		input = (EditText) ((ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertEquals(InputType.TYPE_CLASS_NUMBER, input.getInputType());
		// The Go action confirms just as OK does, sending the untouched initial text.
		input.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals("GBox3Lib.SetSignalString(onCode, 42)", logs("GBox3Lib.SetSignalString").get(1));
	}

	@Test
	public void keyboardSendsTypedTextAndCloses() throws Exception {
		InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
		// With pass 1, the GEditText added as content child 1 gets the password variation and
		// focus, and the soft keyboard shows.
		GBox3.openIMEKeyboard(InputType.TYPE_CLASS_TEXT, 1);
		idle();
		GEditText edit = (GEditText) content(1);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, edit.getInputType());
		assertTrue(edit.hasFocus());
		assertTrue(shadowOf(imm).isSoftInputVisible());
		// Appending fires afterTextChanged, which sends the field's whole text.
		edit.append("pw1");
		assertEquals("GBox3Lib.putIMEText(pw1)", await("GBox3Lib.putIMEText"));
		// The keyboard counts as hidden once the main looper has run.
		GBox3.closeIMEKeyBoard();
		idle();
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void openUrlStartsTheBrowser() throws Exception {
		// openUrl sends an ACTION_VIEW intent for the URL to the stock browser package.
		GBox3.openUrl("http://127.0.0.1:8080/news", 0);
		idle();
		Intent it = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals("http://127.0.0.1:8080/news", it.getDataString());
		assertEquals("com.android.browser", it.getComponent().getPackageName());
		// without the stock browser, another browser opens it
		shadowOf(app.getApplication()).checkActivities(true);
		// With activity checking on, only the registered http viewer resolves, so the second
		// intent names no component.
		ComponentName web = new ComponentName("org.example.web", "org.example.web.Web");
		IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		f.addDataScheme("http");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(web);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(web, f);
		GBox3.openUrl("http://127.0.0.1:8080/news", 0);
		idle();
		assertEquals(null, shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void pickedImageAndPhotoReachTheEngineAsPixels() throws Exception {
		// Source 2 opens a chooser that wraps a GET_CONTENT request for any image.
		GBox3.PickImage(2);
		idle();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(5, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://images/1");
		// The picked image is served as PNG bytes from the content URI. Its 5x4 pixels reach the
		// engine as 80 bytes, 4 per pixel.
		shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(app).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
		assertEquals("GBox3Lib.putTakeImgData(5, 4, byte[80])", logs("GBox3Lib.putTakeImgData").get(0));

		// Source 0 asks the camera app for a photo.
		GBox3.PickImage(0);
		idle();
		Intent photo = shadowOf(app).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.getAction());
		// A cancelled result sends nothing. The 3x2 bitmap in the data extra is therefore the
		// second putTakeImgData, with 3 x 2 x 4 = 24 bytes.
		shadowOf(app).receiveResult(photo, Activity.RESULT_CANCELED, null);
		shadowOf(app).receiveResult(photo, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888)));
		assertEquals("GBox3Lib.putTakeImgData(3, 2, byte[24])", logs("GBox3Lib.putTakeImgData").get(1));
	}

	@Test
	public void cameraFramesReachTheEngineUntilClosed() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// Registers camera 0 so that Camera.open can find it.
		ShadowCamera.addCameraInfo(0, info);
		// The CameraPreview becomes content child 1; its preview starts only after surfaceCreated
		// reports the surface.
		GBox3.StartCamera(1, 0, 640, 480);
		idle();
		CameraPreview preview = (CameraPreview) content(1);
		preview.surfaceCreated(preview.getHolder());
		Camera camera = ReflectionHelpers.getField(preview, "mCamera");
		// The frame carries the preview size that CameraPreview chose from the camera's supported
		// sizes, plus the data length.
		Camera.Size size = camera.getParameters().getPreviewSize();
		assertTrue(shadowOf(camera).isPreviewing());
		shadowOf(camera).invokePreviewCallback(new byte[12]);
		assertEquals("GBox3Lib.putCameraData(" + size.width + ", " + size.height + ", byte[12])", logs("GBox3Lib.putCameraData").get(0));

		// Pausing releases the camera. Resuming opens a new one, and because the surface is still
		// marked present, it previews at once.
		controller.pause();
		assertTrue(shadowOf(camera).isReleased());
		controller.resume();
		Camera reopened = ReflectionHelpers.getField(preview, "mCamera");
		assertTrue(shadowOf(reopened).isPreviewing());

		// StartCamera with -100 releases the camera again.
		GBox3.StartCamera(-100, 0, 0, 0);
		idle();
		assertTrue(shadowOf(reopened).isReleased());
	}

	/**
	 * A connected NetworkInfo of the given type whose mTypeName field is set to name, the text
	 * that the status report carries.
	 */
	static NetworkInfo network(int type, String name) {
		NetworkInfo n = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(n, "mTypeName", name);
		return n;
	}

	@Test
	public void netStatusNamesTheActiveAndMobileNetworks() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network and a connected mobile one, the report for mode 4 has an empty
		// active name and MOBILE.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE"));
		GBox3.GetNetStatus(4);
		// Once WIFI is active, mode 3 reports WIFI and still MOBILE; the mode is echoed as given.
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, "WIFI"));
		GBox3.GetNetStatus(3);
		assertEquals("GBox3Lib.putNetStatus(4, , MOBILE)", logs("GBox3Lib.putNetStatus").get(0));
		assertEquals("GBox3Lib.putNetStatus(3, WIFI, MOBILE)", logs("GBox3Lib.putNetStatus").get(1));
	}

	@Test
	public void wifiInfoAndMacAddress() {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("home");
		shadowOf(info).setRssi(-52);
		shadowOf(info).setMacAddress("02:11:22:33:44:55");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		// Expects SSID=...;Rssi=..., compared against getSSID() as WifiInfo returns it rather than
		// the raw home.
		assertEquals("SSID=" + info.getSSID() + ";Rssi=-52", GBox3.GetWifiInfo());
		// The MAC address comes from the same connection info.
		assertEquals("02:11:22:33:44:55", GBox3.getLocalMacAddress(0));
	}

	@Test
	public void orientationFollowsTheEngine() {
		// Engine value 2 requests portrait, 1 landscape and 0 the sensor's choice, and 0 also
		// leaves mOrientation at -1.
		GBox3.setOrientation(2);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.getRequestedOrientation());
		GBox3.setOrientation(1);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.getRequestedOrientation());
		GBox3.setOrientation(0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, app.getRequestedOrientation());
		assertEquals(-1, app.mOrientation);
	}

	@Test
	public void batteryMonitorReportsChangesUntilTurnedOff() {
		// Charging, level 30 of a scale of 60, power source 1, 4100 mV and a raw temperature of
		// 250.
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING)
				.putExtra("level", 30).putExtra("scale", 60).putExtra("plugged", 1).putExtra("voltage", 4100).putExtra("temperature", 250);
		// Message 50 with 1 turns the battery receiver on once the main looper has run.
		GBox3.PostMsg(50, 1, 0);
		idle();
		app.sendBroadcast(battery);
		idle();
		// status=2 is BATTERY_STATUS_CHARGING, and the level is scaled to a percentage: 30 * 100 /
		// 60 = 50; the report has kind 1.
		assertEquals("GBox3Lib.PutDeviceParam(Battery, 1, status=2;level=50;plugged=1;voltage=4100;temperature=250)",
				logs("GBox3Lib.PutDeviceParam").get(0));
		// With 0 the receiver is gone, so a second broadcast adds no report.
		GBox3.PostMsg(50, 0, 0);
		idle();
		app.sendBroadcast(battery);
		idle();
		assertEquals(1, logs("GBox3Lib.PutDeviceParam").size());
	}

	@Test
	public void sensorMonitorReportsEventsUntilTurnedOff() throws Exception {
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accel);
		Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		shadowOf(sm).addSensor(light);
		// Message 51 with 1 starts listening to the added sensors.
		GBox3.PostMsg(51, 1, 0);
		idle();
		SensorEvent e = ReflectionHelpers.callConstructor(SensorEvent.class, ReflectionHelpers.ClassParameter.from(int.class, 3));
		e.sensor = accel;
		e.values[0] = 1f;
		e.values[1] = 2f;
		e.values[2] = 9.5f;
		// Each event becomes a report named after its sensor type, with kind 0 and its values
		// written as v3(x,y,z).
		shadowOf(sm).sendSensorEventToListeners(e);
		assertEquals("GBox3Lib.PutDeviceParam(Accelerometer, 0, v3(1.0,2.0,9.5))", logs("GBox3Lib.PutDeviceParam").get(0));
		// a light sensor gives one value
		e = ReflectionHelpers.callConstructor(SensorEvent.class, ReflectionHelpers.ClassParameter.from(int.class, 1));
		e.sensor = light;
		e.values[0] = 80f;
		shadowOf(sm).sendSensorEventToListeners(e);
		// The missing y and z values are reported as 0.0.
		assertEquals("GBox3Lib.PutDeviceParam(Light, 0, v3(80.0,0.0,0.0))", logs("GBox3Lib.PutDeviceParam").get(1));
		// With 0, every listener is unregistered.
		GBox3.PostMsg(51, 0, 0);
		idle();
		assertTrue(shadowOf(sm).getListeners().isEmpty());
	}

	@Test
	public void installApkStartsThePackageInstaller() {
		// The path becomes a file URI typed as an Android package, started with the new-task flag.
		GBox3.InstallApk("/sdcard/rc.apk", 0);
		Intent it = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals("file:///sdcard/rc.apk", it.getDataString());
		assertEquals("application/vnd.android.package-archive", it.getType());
		assertTrue((it.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	// the system's media provider, as MediaScannerConnection reaches it
	public static class MediaProvider extends ContentProvider {
		/**
		 * Static so that the test can read it. It is written by whichever thread delivers the
		 * call, hence the polling below.
		 */
		static String s_scanned = null;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Records the method and argument of the scan request, such as scan_file
			// /sdcard/shot.png.
			s_scanned = method + " " + arg;
			return new Bundle();
		}

		/**
		 * The remaining operations go unused here and return empty results.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void mediaScannerScansTheFile() throws Exception {
		// Registers the provider under the media authority, so the scan request lands in call().
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		GBox3.MediaScanner("/sdcard/shot.png");
		// The request arrives asynchronously, so this polls up to 100 times, 50 ms apart.
		for (int i = 0; i < 100 && MediaProvider.s_scanned == null; i++)
			Thread.sleep(50);
		assertEquals("scan_file /sdcard/shot.png", MediaProvider.s_scanned);
	}

	@Test
	public void currentLanguage() {
		// Only the language part of the default locale is returned, so zh_CN gives zh.
		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
		assertEquals("zh", GBox3.getCurrentLanguage());
	}
}
