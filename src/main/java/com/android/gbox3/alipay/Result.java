/*
 * Pulls resultStatus and result out of an Alipay answer and checks the result's signature with
 * Rsa.doCheck. The outcome is left in resultStatus, isSignOk and ret for the caller.
 */
package com.android.gbox3.alipay;

// The Alipay client's answer: resultStatus={..};memo={..};result={..}
public class Result {
	private final String mResult;
	public String resultStatus = "";
	public boolean isSignOk = false;
	public String ret = "";

	public Result(String result) {
		mResult = result;
	}

	private String GetValue(String key) {
		// Returns the text between key={ and the next }, or an empty string if either is missing;
		// resultStatus={9000} gives 9000.
		int i = mResult.indexOf(key + "={");
		if (i < 0)
			return "";
		i += key.length() + 2;
		int e = mResult.indexOf('}', i);
		return e < 0 ? "" : mResult.substring(i, e);
	}

	// 9000: paid; 6001: cancelled by the payer. Only a paid answer signed with publicKey is a success.
	public void parseResult(String publicKey) {
		resultStatus = GetValue("resultStatus");
		isSignOk = false;
		if (resultStatus.equals("9000")) {
			String result = GetValue("result");
			int end = result.indexOf("&sign_type=");
			// indexOf returns -1 when &sign=" is missing, which makes s 6, hence the check s > 6.
			// For a=1&sign_type="RSA"&sign="XY" the signed part is a=1 and the signature is XY.
			int s = result.indexOf("&sign=\"") + 7;
			int e = result.indexOf('"', s);
			if (end > 0 && s > 6 && e > s)
				isSignOk = Rsa.doCheck(result.substring(0, end), result.substring(s, e), publicKey);
		}
		ret = isSignOk ? "success" : "failed " + resultStatus;
	}
}
