/*
 * A started service that, on its first start command, opens a socket on a new thread. It sends the
 * token as one line, then turns each line the server sends into a notification. The connection
 * details come from the intent extras svr, port, token, icon and act. Reading ends when the server
 * closes the stream or the socket fails. onDestroy closes the socket, which makes a blocked
 * readLine throw and ends the thread.
 */
package com.android.gbox3;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

// While the game is away: reads the game server's messages, one line each, and shows each as a notification.
public class GMessageService extends Service {

	private Socket mSocket = null;
	private int mNotiId = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// One connection per service instance: later starts are ignored while mSocket is set, and
		// only onDestroy clears it.
		if (intent != null && mSocket == null) {
			final String svr = intent.getStringExtra("svr");
			final int port = intent.getIntExtra("port", 0);
			final String token = intent.getStringExtra("token");
			final int icon = intent.getIntExtra("icon", 0);
			final String act = intent.getStringExtra("act");
			final Socket socket = new Socket();
			mSocket = socket;
			new Thread() {
				public void run() {
					Listen(socket, svr, port, token, icon, act);
				}
			}.start();
		}
		// The system does not recreate the service after killing it, so only a new start brings
		// the connection back.
		return START_NOT_STICKY;
	}

	private void Listen(Socket socket, String svr, int port, String token, int icon, String act) {
		try {
			socket.connect(new InetSocketAddress(svr, port));
			OutputStream out = socket.getOutputStream();
			out.write((token + "\n").getBytes("UTF-8"));
			out.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			// Tapping any of the notifications starts an activity for action act.
			PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(act), PendingIntent.FLAG_UPDATE_CURRENT);
			CharSequence title = getApplicationInfo().loadLabel(getPackageManager());
			String line;
			while ((line = in.readLine()) != null)
				Notify(line, title, icon, pi);
		} catch (IOException e) {
			Log.i("gbox3", "message service: " + e.getMessage());
		}
		Log.i("gbox3", "message service ended");
	}

	private void Notify(String text, CharSequence title, int icon, PendingIntent pi) {
		// Ids count up from 1, so each message adds a notification instead of replacing the
		// previous one.
		Notification n = new Notification.Builder(this)
				.setSmallIcon(icon)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(pi)
				.setAutoCancel(true)
				.build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(++mNotiId, n);
	}

	@Override
	public void onDestroy() {
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
			}
			mSocket = null;
		}
		super.onDestroy();
	}
}
