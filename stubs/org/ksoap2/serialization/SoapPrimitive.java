// Stand-in for ksoap2-android's SoapPrimitive: the text of a SOAP result element.
package org.ksoap2.serialization;

public class SoapPrimitive {
	private final String value;

	/**
	 * ksoap2's public constructor also takes a namespace and a name.
	 */
	SoapPrimitive(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
