package com.android.gbox3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;

import com.android.gbox3.alipay.Result;
import com.android.gbox3.alipay.Rsa;
import com.android.gbox3.net.HttpManager;
import com.android.rc.R;
import com.sina.weibo.sdk.auth.WeiboParameters;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import server.MessageServer;

public class ServicesTest extends EngineTest {

	@Test
	public void messagesFromTheServerBecomeNotifications() throws Exception {
		// Port 0 lets the OS choose a free port, which is read back from server.socket; the server
		// thread accepts one client, reads its token line, then writes these two messages as
		// lines.
		MessageServer server = new MessageServer(0, "harvest ready", "a friend visited");
		server.start();
		// The service is not run on its own here: its intent is taken from the started-services
		// queue and it is built and started by hand with flags 0 and start id 1.
		GBox3.StartMessageService(0, "127.0.0.1", server.socket.getLocalPort(), "tok42");
		Intent intent = shadowOf(app).getNextStartedService();
		ServiceController<GMessageService> service = Robolectric.buildService(GMessageService.class, intent).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// join waits at most 5 seconds for the server thread, and once it returns the token that
		// thread read is visible here.
		server.join(5000);
		// Notifications are counted only after the service logs its end, so both lines have been
		// read by then.
		await("message service ended");
		assertEquals("tok42", server.token);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		assertEquals(2, all.size());
		for (Notification n : all) {
			assertEquals(R.drawable.ch1, n.getSmallIcon().getResId());
			// Each content intent must carry the action com.leeuu.rc.notimsg and resolve to the
			// activity com.android.rc.rc.
			Intent open = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals("com.leeuu.rc.notimsg", open.getAction());
			assertEquals("com.android.rc.rc", app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
		}
		assertTrue(all.stream().anyMatch(n -> "harvest ready".equals(n.extras.getString(Notification.EXTRA_TEXT))));
		assertTrue(all.stream().anyMatch(n -> "a friend visited".equals(n.extras.getString(Notification.EXTRA_TEXT))));
		service.destroy();
	}

	/**
	 * getEncoded gives the private key in PKCS#8 form and the public key in X.509 form, the
	 * layouts the Base64 strings carry to AliPay and Rsa.
	 */
	static KeyPair keys() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		return g.generateKeyPair();
	}

	static String base64(byte[] b) {
		return Base64.encodeToString(b, Base64.NO_WRAP);
	}

	@Test
	public void aliPaySignsTheOrderAndReportsUnpaid() throws Exception {
		KeyPair k = keys();
		String order = "partner=\"2088\"&out_trade_no=\"T1\"&total_fee=\"6.00\"";
		GBox3.AliPay("onPay", "T1", order, base64(k.getPrivate().getEncoded()));
		assertEquals("GBox3Lib.SetSignalString(onPay, failed 6001)", await("GBox3Lib.SetSignalString"));
		String paid = await("AliPay.pay ");
		// The signature sits between &sign=" (7 characters) and "&sign_type="RSA"; it is
		// URL-encoded there, so it is decoded before being checked against the unsigned order with
		// the public key.
		String sign = paid.substring(paid.indexOf("&sign=\"") + 7, paid.indexOf("\"&sign_type=\"RSA\""));
		assertTrue(Rsa.doCheck(order, URLDecoder.decode(sign, "UTF-8"), base64(k.getPublic().getEncoded())));

		// A string that does not parse as a key ends in the toast remote_call_failed.
		GBox3.AliPay("onPay", "T2", order, "not a key");
		idle();
		assertEquals("remote_call_failed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aliPayResultChecksTheSignature() throws Exception {
		KeyPair k = keys();
		String content = "partner=\"2088\"&out_trade_no=\"T1\"&success=\"true\"";
		// The answer has the form resultStatus={...};memo={...};result={...}, where result is the
		// signed content followed by sign_type and the quoted signature.
		String answer = "resultStatus={9000};memo={};result={" + content + "&sign_type=\"RSA\"&sign=\""
				+ Rsa.sign(content, base64(k.getPrivate().getEncoded())) + "\"}";
		Result r = new Result(answer);
		r.parseResult(base64(k.getPublic().getEncoded()));
		assertTrue(r.isSignOk);
		assertEquals("success", r.ret);
		// Replacing T1 with T9 changes the content but not the signature, so the check fails and
		// ret keeps the status code: "failed 9000".
		r = new Result(answer.replace("T1", "T9"));
		r.parseResult(base64(k.getPublic().getEncoded()));
		assertEquals("failed 9000", r.ret);
	}

	@Test
	public void weiboLoginReportsTheSignIn() throws Exception {
		GBox3.logWeiBo("appkey", "http://127.0.0.1/callback", "all");
		String failed = await("GBox3Lib.putSinaLogRet");
		assertTrue(failed, failed.startsWith("GBox3Lib.putSinaLogRet(1, Auth exception : "));

		Bundle ok = new Bundle();
		ok.putString("uid", "u7");
		ok.putString("access_token", "tk");
		ok.putString("expires_in", "3600");
		// expires_in is in seconds: 3600 s is 3,600,000 ms, added before the listener runs, so the
		// reported expiry must be at least this.
		long before = System.currentTimeMillis() + 3600000;
		((GBox3) app).new GBoxWbAuthListener().onComplete(ok);
		String ret = await("GBox3Lib.putSinaLogRet(0");
		assertTrue(ret, ret.startsWith("GBox3Lib.putSinaLogRet(0, u7, tk, "));
		// The prefix "GBox3Lib.putSinaLogRet(0, u7, tk, " is 34 characters long, so characters 34
		// up to the closing parenthesis are the expiry in milliseconds.
		assertTrue(Long.parseLong(ret.substring(34, ret.length() - 1)) >= before);

		Bundle refused = new Bundle();
		// A bundle with a code and no access token is reported as a refusal: code 1, "err code:
		// 21327", an empty token and expiry 0.
		refused.putString("code", "21327");
		((GBox3) app).new GBoxWbAuthListener().onComplete(refused);
		assertEquals("GBox3Lib.putSinaLogRet(1, err code: 21327, , 0)", await("GBox3Lib.putSinaLogRet(1, err"));
	}

	@Test
	public void uploadFileSendsAMultipartForm() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		// The handler keeps the raw request body in got and answers {"id":1} with status 200, or
		// with 500 when the path is /err.
		http.createContext("/", x -> {
			x.getRequestBody().transferTo(got);
			byte[] body = "{\"id\":1}".getBytes();
			x.sendResponseHeaders(x.getRequestURI().getPath().equals("/err") ? 500 : 200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		http.start();
		String url = "http://127.0.0.1:" + http.getAddress().getPort();
		WeiboParameters p = new WeiboParameters();
		p.add("status", "hi");
		try {
			assertEquals("{\"id\":1}", HttpManager.uploadFile(url + "/up", "POST", p, "", "pic", new byte[] { 'P', 'N', 'G' }));
			String form = got.toString("UTF-8");
			assertTrue(form, form.contains("name=\"status\"\r\n\r\nhi\r\n"));
			assertTrue(form, form.contains("name=\"pic\"; filename=\"pic\"\r\nContent-Type: application/octet-stream\r\n\r\nPNG\r\n"));
			HttpManager.uploadFile(url + "/err", "POST", p, "", "pic", null);
			// Reached only if the 500 answer did not throw; the AssertionError raised here is not
			// taken by the IOException catch.
			assertTrue("HTTP 500 did not throw", false);
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("HTTP 500"));
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void shareSinaReportsAFailedUpload() throws Exception {
		// Opening and closing a server socket yields a port where nothing listens; sending HTTPS
		// through it as a proxy makes the upload fail, which the app reports as code 1 with tag
		// onShare.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", "" + closed.getLocalPort());
		try {
			GBox3.shareSina("tk", "onShare", "hello", new byte[] { 1, 2 });
			assertTrue(await("GBox3Lib.putHttpRequestRet").startsWith("GBox3Lib.putHttpRequestRet(1, onShare, "));
		} finally {
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
	}

	@Test
	public void wxShareSendsTheImageWithAThumbnail() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		assertEquals(1, GBox3.InitWx("wx123"));
		assertEquals(1, GBox3.shareWx(1, "share1", "", png.toByteArray()));
		assertEquals("WXAPI.sendReq app=wx123 transaction=share1 scene=1 thumb=150x150", await("WXAPI.sendReq"));
	}
}
