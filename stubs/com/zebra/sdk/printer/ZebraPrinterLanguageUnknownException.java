// Stand-in for Zebra SDK's ZebraPrinterLanguageUnknownException: the printer's answer named no
// known language.
package com.zebra.sdk.printer;

public class ZebraPrinterLanguageUnknownException extends Exception {
	public ZebraPrinterLanguageUnknownException(String message) {
		super(message);
	}
}
