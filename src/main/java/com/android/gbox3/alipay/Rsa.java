/*
 * sign signs UTF-8 text with a Base64 PKCS#8 private key and returns the signature as one
 * unwrapped Base64 line. doCheck verifies a Base64 signature against a Base64 X.509 public key.
 */
package com.android.gbox3.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

// SHA1withRSA signatures of Alipay orders and answers; keys and signatures in Base64.
public class Rsa {
	private static final String ALGORITHM = "SHA1WithRSA";

	public static String sign(String content, String privateKey) throws Exception {
		Signature signature = Signature.getInstance(ALGORITHM);
		signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT))));
		signature.update(content.getBytes("UTF-8"));
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}

	public static boolean doCheck(String content, String sign, String publicKey) {
		try {
			Signature signature = Signature.getInstance(ALGORITHM);
			signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
			signature.update(content.getBytes("UTF-8"));
			return signature.verify(Base64.decode(sign, Base64.DEFAULT));
		} catch (Exception e) {
			// Any failure, such as a malformed key or signature, counts as a bad signature, while
			// sign lets its exceptions reach the caller.
			return false;
		}
	}
}
