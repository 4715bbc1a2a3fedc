// Stand-in for Zebra SDK's TcpConnection: a printer reached over a plain java.net.Socket.
package com.zebra.sdk.comm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class TcpConnection implements Connection {
	private static final int CONNECT_TIMEOUT_MS = 10000;
	private final String address;
	private final int port;
	private Socket socket;

	public TcpConnection(String address, int port) {
		this.address = address;
		this.port = port;
	}

	public void open() throws ConnectionException {
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT_MS);
		} catch (IOException | IllegalArgumentException e) {
			try {
				s.close();
			} catch (IOException ignored) {
			}
			throw new ConnectionException("Could not connect to " + address + ":" + port + ": " + e.getMessage());
		}
		socket = s;
	}

	public void close() throws ConnectionException {
		if (socket == null)
			return;
		try {
			socket.close();
		} catch (IOException e) {
			throw new ConnectionException(e.getMessage());
		} finally {
			socket = null;
		}
	}

	public void write(byte[] data) throws ConnectionException {
		if (socket == null)
			throw new ConnectionException("Connection is not open");
		try {
			socket.getOutputStream().write(data);
			socket.getOutputStream().flush();
		} catch (IOException e) {
			throw new ConnectionException(e.getMessage());
		}
	}

	/**
	 * This stub takes one overall timeout and stops at the first newline, unlike the Zebra SDK's
	 * sendAndWaitForResponse, which takes separate initial and completion timeouts plus a
	 * terminator string from the caller.
	 */
	public byte[] sendAndWaitForResponse(byte[] data, int timeoutMs) throws ConnectionException {
		write(data);
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		long deadline = System.currentTimeMillis() + timeoutMs;
		try {
			InputStream in = socket.getInputStream();
			long left;
			while ((left = deadline - System.currentTimeMillis()) > 0) {
				socket.setSoTimeout((int) left);
				int b = in.read();
				if (b < 0)
					break;
				answer.write(b);
				if (b == '\n')
					break;
			}
		} catch (SocketTimeoutException e) {
			// no (complete) answer in time: return what came
		} catch (IOException e) {
			throw new ConnectionException(e.getMessage());
		}
		return answer.toByteArray();
	}
}
