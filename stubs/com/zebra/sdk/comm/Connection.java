// Stand-in for Zebra SDK's Connection: a byte stream to a printer.
package com.zebra.sdk.comm;

public interface Connection {
	void open() throws ConnectionException;

	void close() throws ConnectionException;

	void write(byte[] data) throws ConnectionException;

	/**
	 * Writes data, then reads the answer up to and including the first '\n'. Returns what was
	 * read when the stream ends or timeoutMs passes first (empty when nothing came).
	 */
	byte[] sendAndWaitForResponse(byte[] data, int timeoutMs) throws ConnectionException;
}
