package server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

// Stand-in for the game's message server, which is not rebuilt. It speaks GMessageService's protocol
// on a loopback port: accepts one client, reads its token line, sends each message as a line, then closes.
// Run: java stubs/server/MessageServer.java PORT MESSAGE...
public class MessageServer extends Thread {
	public final ServerSocket socket;
	public String token = null;
	private final String[] mMessages;

	public MessageServer(int port, String... messages) throws IOException {
		socket = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
		mMessages = messages;
	}

	@Override
	public void run() {
		try (ServerSocket s = socket; Socket client = s.accept()) {
			token = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8")).readLine();
			System.out.println("client token: " + token);
			OutputStream out = client.getOutputStream();
			for (String m : mMessages)
				out.write((m + "\n").getBytes("UTF-8"));
			out.flush();
		} catch (IOException e) {
			System.out.println("message server: " + e.getMessage());
		}
	}

	public static void main(String[] args) throws IOException {
		MessageServer server = new MessageServer(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
		System.out.println("message server on 127.0.0.1:" + server.socket.getLocalPort());
		server.run();
	}
}
