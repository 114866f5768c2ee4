package com.tencent.mm.sdk.openapi;

// Stand-in for the WeChat SDK (not rebuilt): a shared image.
public class WXImageObject {
	public byte[] imageData;
}
