// Stand-in for Zebra SDK's ZebraPrinterFactory: asks the printer for its language with
// `! U1 getvar "device.languages"` and returns a printer that sends files over the connection.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class ZebraPrinterFactory {
	private static final String LANGUAGE_QUESTION = "! U1 getvar \"device.languages\"\r\n";
	private static final int ANSWER_TIMEOUT_MS = 5000;

	private ZebraPrinterFactory() {
	}

	/** The connection must be open. The answer `"cpcl"` or `"zpl"` (any case) picks the language. */
	public static ZebraPrinter getInstance(Connection connection)
			throws ConnectionException, ZebraPrinterLanguageUnknownException {
		byte[] answer = connection.sendAndWaitForResponse(
				LANGUAGE_QUESTION.getBytes(StandardCharsets.US_ASCII), ANSWER_TIMEOUT_MS);
		String raw = new String(answer, StandardCharsets.US_ASCII).trim();
		String word = raw.replace("\"", "").trim().toLowerCase(Locale.ROOT);
		if (word.equals("cpcl"))
			return new Printer(connection, PrinterLanguage.CPCL);
		if (word.equals("zpl"))
			return new Printer(connection, PrinterLanguage.ZPL);
		throw new ZebraPrinterLanguageUnknownException(raw.isEmpty()
				? "The printer did not say which language it speaks"
				: "Unknown printer language: " + raw);
	}

	private static class Printer implements ZebraPrinter {
		private final Connection connection;
		private final PrinterLanguage language;

		Printer(Connection connection, PrinterLanguage language) {
			this.connection = connection;
			this.language = language;
		}

		public PrinterLanguage getPrinterControlLanguage() {
			return language;
		}

		public void sendFileContents(String filePath) throws ConnectionException {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				InputStream in = new FileInputStream(filePath);
				try {
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) > 0)
						bytes.write(buf, 0, n);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				throw new ConnectionException("Could not read " + filePath + ": " + e.getMessage());
			}
			connection.write(bytes.toByteArray());
		}
	}
}
