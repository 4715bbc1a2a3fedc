// Stand-in for Zebra SDK's BluetoothConnection: this machine has no Bluetooth, so it never opens.
package com.zebra.sdk.comm;

public class BluetoothConnection implements Connection {
	private static final String NO_BLUETOOTH = "Bluetooth is not available on this machine";

	/**
	 * This stub ignores the MAC address, unlike the Zebra SDK's BluetoothConnection, which keeps
	 * it as the printer to connect to.
	 */
	public BluetoothConnection(String macAddress) {
	}

	public void open() throws ConnectionException {
		throw new ConnectionException(NO_BLUETOOTH);
	}

	public void close() {
	}

	public void write(byte[] data) throws ConnectionException {
		throw new ConnectionException(NO_BLUETOOTH);
	}

	public byte[] sendAndWaitForResponse(byte[] data, int timeoutMs) throws ConnectionException {
		throw new ConnectionException(NO_BLUETOOTH);
	}
}
