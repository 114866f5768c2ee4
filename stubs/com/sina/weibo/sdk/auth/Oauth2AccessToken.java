package com.sina.weibo.sdk.auth;

import android.os.Bundle;

// Stand-in for the Weibo SDK (sign-in service, not rebuilt): the OAuth2 values of a sign-in.
public class Oauth2AccessToken {
	private String mUid = "";
	private String mToken = "";
	private long mExpiresTime = 0;

	/**
	 * Keeps only uid, token and expiry; the SDK's token also holds a refresh token.
	 */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken t = new Oauth2AccessToken();
		t.mUid = values.getString("uid", "");
		t.mToken = values.getString("access_token", "");
		try {
			t.mExpiresTime = System.currentTimeMillis() + Long.parseLong(values.getString("expires_in")) * 1000;
		} catch (NumberFormatException e) {
		}
		return t;
	}

	public boolean isSessionValid() {
		return mToken.length() > 0 && mExpiresTime > System.currentTimeMillis();
	}

	public String getUid() {
		return mUid;
	}

	public String getToken() {
		return mToken;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}
}
