// Stand-in for Zebra SDK's ConnectionException: any failure talking to the printer.
package com.zebra.sdk.comm;

public class ConnectionException extends Exception {
	public ConnectionException(String message) {
		super(message);
	}
}
