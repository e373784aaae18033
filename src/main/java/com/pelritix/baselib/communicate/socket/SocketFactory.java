/*
 * Shared factory that opens one new socket per getConnection and closes it in returnConnection;
 * connections are never pooled or reused.
 */
package com.pelritix.baselib.communicate.socket;

import com.pelritix.baselib.communicate.Connection;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 连接工厂：每次取连接时连到主机，归还时关闭
 */
public class SocketFactory {
	private static SocketFactory instance = new SocketFactory();

	public static SocketFactory getInstance() {
		return instance;
	}

	/**
	 * 网络失败抛IOException
	 */
	public Connection getConnection(SocketHostInfo host) throws IOException {
		// The host timeout in milliseconds bounds both the connect and each later read; 0 means
		// wait indefinitely.
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host.getHostIP(), host.getHostPort()),
					host.getSocketTimeOut());
			socket.setSoTimeout(host.getSocketTimeOut());
		} catch (IOException e) {
			// The socket is closed on failure so that a failed connect does not leak it.
			socket.close();
			throw e;
		}
		return new SocketConnection(socket);
	}

	/**
	 * Only connections made by this factory can be returned, because the cast expects
	 * SocketConnection; null is ignored.
	 */
	public void returnConnection(Connection con) {
		if (con != null) {
			((SocketConnection) con).close();
		}
	}
}
