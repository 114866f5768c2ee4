/*
 * Loads the native library gbox3 the first time the class is used and declares the engine's entry
 * points. Java code returns its results through the put* methods and SetSignalString. The renderer
 * calls InitGL when the surface is created, SetGLSize on a resize and step on each frame.
 */
package com.android.gbox3;

import android.content.res.AssetManager;

// JNI bridge to the native engine libgbox3.
public class GBox3Lib {
	static {
		System.loadLibrary("gbox3");
	}

	public static native void InitGL();
	public static native void SetGLSize(int w, int h);
	public static native void step();
	public static native void setDeviceInfo(String model, String device, String release);
	public static native void create(AssetManager asset, String sdpath, String starturl, int w, int h, int dpi);
	public static native void defineEve(String define);
	public static native void AppResume();
	public static native void AppPause();
	public static native void KeyDown(int key, int param);
	public static native void putNetStatus(int mode, String actname, String mobname);
	public static native void putSinaLogRet(int ret, String uid, String token, long expires);
	public static native void putHttpRequestRet(int ret, String tag, String retstr);
	public static native void putTakeImgData(int w, int h, byte[] pixels);
	public static native void putCameraData(int w, int h, byte[] data);
	public static native void putIMEText(String text);
	public static native void SetSignalString(String name, String value);
	public static native void PutDeviceParam(String name, int kind, String value);
}
