package com.tencent.mm.sdk.openapi;

// Stand-in for the WeChat SDK (not rebuilt): a shared message with its thumbnail.
public class WXMediaMessage {
	public WXImageObject mediaObject;
	public byte[] thumbData;
}
