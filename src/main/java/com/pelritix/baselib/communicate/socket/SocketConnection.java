/*
 * Carries one request and one reply over an open socket using length-prefixed frames. Both
 * directions share writeFrame and readFrame, so the two ends must agree on the 8-digit ASCII
 * length header.
 */
package com.pelritix.baselib.communicate.socket;

import com.pelritix.baselib.communicate.Connection;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Socket连接。每个方向一帧：8位十进制字节长度，后跟报文字节。后台、交换系统和信用卡中心都用此帧格式
 */
public class SocketConnection implements Connection {
	private Socket socket;

	public SocketConnection(Socket socket) {
		this.socket = socket;
	}

	/**
	 * Blocks until the whole reply frame arrives or the socket read timeout set by SocketFactory
	 * expires.
	 */
	public byte[] communicate(byte[] request) throws IOException {
		writeFrame(socket.getOutputStream(), request);
		return readFrame(socket.getInputStream());
	}

	/**
	 * Uses the same framing as communicate.
	 */
	public byte[] communicateWithXP(byte[] request) throws IOException {
		return communicate(request);
	}

	/**
	 * Uses the same framing as communicate.
	 */
	public byte[] communicateWithCreditCard(byte[] request) throws IOException {
		return communicate(request);
	}

	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
			// 关闭失败不影响调用方
		}
	}

	public static void writeFrame(OutputStream out, byte[] data) throws IOException {
		// The length counts bytes, not characters; five bytes hello go out as "00000005hello".
		out.write(String.format("%08d", new Object[] { Integer.valueOf(data.length) }).getBytes("US-ASCII"));
		out.write(data);
		out.flush();
	}

	public static byte[] readFrame(InputStream in) throws IOException {
		DataInputStream din = new DataInputStream(in);
		byte[] head = new byte[8];
		// readFully throws EOFException if the peer closes before all 8 header bytes arrive.
		din.readFully(head);
		int length;
		try {
			length = Integer.parseInt(new String(head, "US-ASCII"));
		} catch (NumberFormatException e) {
			throw new IOException("bad frame length: " + new String(head, "US-ASCII"));
		}
		// The parsed length sizes the buffer exactly, and the body is read in full before
		// returning.
		byte[] data = new byte[length];
		din.readFully(data);
		return data;
	}
}
