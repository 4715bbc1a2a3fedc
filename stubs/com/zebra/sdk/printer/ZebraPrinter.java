// Stand-in for Zebra SDK's ZebraPrinter: a printer of a known language on an open connection.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.ConnectionException;

public interface ZebraPrinter {
	PrinterLanguage getPrinterControlLanguage();

	/** Sends the file's bytes to the printer; an unreadable file throws ConnectionException. */
	void sendFileContents(String filePath) throws ConnectionException;
}
