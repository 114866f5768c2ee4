package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

// Stand-in for the Alipay client SDK. Billing is not rebuilt: there is no payment service here,
// so every order answers unpaid, status 6001 (cancelled by the payer).
public class AliPay {

	public AliPay(Activity activity, Handler handler) {
	}

	/**
	 * Unlike the SDK, logs each order under tag gbox3.
	 */
	public String pay(String orderInfo) {
		Log.i("gbox3", "AliPay.pay " + orderInfo);
		return "resultStatus={6001};memo={no payment service here};result={}";
	}
}
