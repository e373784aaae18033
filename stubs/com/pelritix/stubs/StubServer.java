package com.pelritix.stubs;

import com.pelritix.baselib.communicate.socket.SocketConnection;
import com.pelritix.baselib.util.BytesUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Base of the stand-in servers for the hosts that can't be had here (BP, exchange host, credit card
 * centre): listens on loopback, reads one SocketConnection frame per connection, answers one frame
 * computed by answer(). A request that answer() can't handle closes the connection unanswered.
 */
public abstract class StubServer implements Runnable {
	private ServerSocket server;
	private Thread thread;

	/**
	 * Binds the port on 127.0.0.1 and serves it on a daemon thread.
	 */
	public void start(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		thread = new Thread(this, getClass().getSimpleName() + ":" + port);
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Closes the port and waits for the accept thread to leave, so the port is released on return.
	 */
	public void stop() throws IOException, InterruptedException {
		server.close();
		thread.join();
	}

	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket socket = server.accept();
				new Thread(new Runnable() {
					public void run() {
						serve(socket);
					}
				}).start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void serve(Socket socket) {
		try {
			String request = BytesUtil.bytesToString(SocketConnection.readFrame(socket.getInputStream()));
			SocketConnection.writeFrame(socket.getOutputStream(), BytesUtil.stringToBytes(answer(request)));
		} catch (Exception e) {
			System.err.println(getClass().getSimpleName() + " refused a request: " + e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				System.err.println(e);
			}
		}
	}

	/**
	 * The reply computed from one request.
	 */
	protected abstract String answer(String request) throws Exception;

	/**
	 * Keeps a started stand-in's process alive until it is stopped.
	 */
	protected static void serveForever(StubServer stub, int port) throws IOException, InterruptedException {
		stub.start(port);
		System.out.println(stub.getClass().getSimpleName() + " listening on 127.0.0.1:" + port);
		Thread.currentThread().join();
	}
}
