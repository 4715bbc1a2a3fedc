// Stand-in for Zebra SDK's PrinterLanguage: the control languages the app handles.
package com.zebra.sdk.printer;

public enum PrinterLanguage {
	/**
	 * The Zebra SDK's enum also has LINE_PRINT, unlike this stub.
	 */
	ZPL, CPCL
}
