package com.android.gbox3;

import android.content.res.AssetManager;
import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// Stand-in for the native engine libgbox3, which is not rebuilt: a Robolectric shadow of GBox3Lib
// that logs each call with its arguments under the tag gbox3, e.g. "GBox3Lib.SetGLSize(800, 480)".
@Implements(GBox3Lib.class)
public class ShadowGBox3Lib {

	/**
	 * Every shadowed method only logs and changes no engine state; arguments are joined with ", ",
	 * so an empty string leaves nothing between commas, and byte arrays print by length, as
	 * byte[2].
	 */
	static void call(String name, Object... args) {
		StringBuilder s = new StringBuilder("GBox3Lib.").append(name).append('(');
		for (int i = 0; i < args.length; i++) {
			Object a = args[i] instanceof byte[] ? "byte[" + ((byte[]) args[i]).length + "]" : args[i];
			s.append(i > 0 ? ", " : "").append(a);
		}
		Log.i("gbox3", s.append(')').toString());
	}

	@Implementation public static void InitGL() { call("InitGL"); }
	@Implementation public static void SetGLSize(int w, int h) { call("SetGLSize", w, h); }
	@Implementation public static void step() { call("step"); }
	@Implementation public static void setDeviceInfo(String model, String device, String release) { call("setDeviceInfo", model, device, release); }
	@Implementation public static void create(AssetManager asset, String sdpath, String starturl, int w, int h, int dpi) { call("create", asset, sdpath, starturl, w, h, dpi); }
	@Implementation public static void defineEve(String define) { call("defineEve", define); }
	@Implementation public static void AppResume() { call("AppResume"); }
	@Implementation public static void AppPause() { call("AppPause"); }
	@Implementation public static void KeyDown(int key, int param) { call("KeyDown", key, param); }
	@Implementation public static void putNetStatus(int mode, String actname, String mobname) { call("putNetStatus", mode, actname, mobname); }
	@Implementation public static void putSinaLogRet(int ret, String uid, String token, long expires) { call("putSinaLogRet", ret, uid, token, expires); }
	@Implementation public static void putHttpRequestRet(int ret, String tag, String retstr) { call("putHttpRequestRet", ret, tag, retstr); }
	@Implementation public static void putTakeImgData(int w, int h, byte[] pixels) { call("putTakeImgData", w, h, pixels); }
	@Implementation public static void putCameraData(int w, int h, byte[] data) { call("putCameraData", w, h, data); }
	@Implementation public static void putIMEText(String text) { call("putIMEText", text); }
	@Implementation public static void SetSignalString(String name, String value) { call("SetSignalString", name, value); }
	@Implementation public static void PutDeviceParam(String name, int kind, String value) { call("PutDeviceParam", name, kind, value); }
}
