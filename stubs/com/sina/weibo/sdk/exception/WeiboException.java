package com.sina.weibo.sdk.exception;

// Stand-in for the Weibo SDK (sign-in service, not rebuilt): its error.
public class WeiboException extends RuntimeException {
	public WeiboException(String message) {
		super(message);
	}
}
