package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;

// Stand-in for the WeChat SDK. There is no WeChat app here: the API logs what it is handed.
public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			private String mAppId = appId;

			public boolean registerApp(String id) {
				mAppId = id;
				Log.i("gbox3", "WXAPI.registerApp " + id);
				return true;
			}

			public void unregisterApp() {
				Log.i("gbox3", "WXAPI.unregisterApp " + mAppId);
				mAppId = null;
			}

			// Logs instead of sending to WeChat; returns true until unregisterApp clears the app
			// id.
			public boolean sendReq(SendMessageToWX.Req req) {
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length, o);
				Log.i("gbox3", "WXAPI.sendReq app=" + mAppId + " transaction=" + req.transaction + " scene=" + req.scene
						+ " thumb=" + o.outWidth + "x" + o.outHeight);
				return mAppId != null;
			}
		};
	}
}
