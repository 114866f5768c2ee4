package com.sina.weibo.sdk.auth;

import java.util.LinkedHashMap;

// Stand-in for the Weibo SDK (sign-in service, not rebuilt): request parameters, in order.
public class WeiboParameters extends LinkedHashMap<String, String> {
	public void add(String key, String value) {
		put(key, value);
	}
}
