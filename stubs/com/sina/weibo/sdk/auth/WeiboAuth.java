package com.sina.weibo.sdk.auth;

import android.content.Context;

import com.sina.weibo.sdk.exception.WeiboException;

// Stand-in for the Weibo SDK's sign-in. There is no Weibo sign-in service here, so every
// authorization reports that to its listener.
public class WeiboAuth {
	private final String mAppKey;

	/**
	 * Unlike the SDK, ignores context, redirectUrl and scope.
	 */
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		mAppKey = appKey;
	}

	public void anthorize(WeiboAuthListener listener) {
		listener.onWeiboException(new WeiboException("no Weibo sign-in service here for app " + mAppKey));
	}
}
