package com.tencent.mm.sdk.openapi;

// Stand-in for the WeChat SDK (the WeChat app is a host program, not rebuilt): the app's API.
public interface IWXAPI {
	boolean registerApp(String appId);

	void unregisterApp();

	boolean sendReq(SendMessageToWX.Req req);
}
