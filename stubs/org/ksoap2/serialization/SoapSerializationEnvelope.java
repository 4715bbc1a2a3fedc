// Stand-in for ksoap2-android's SoapSerializationEnvelope: writes a SOAP 1.1 request for a
// SoapObject and reads the first result element of the answer as a SoapPrimitive.
package org.ksoap2.serialization;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope {
	private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	/** When true the method element declares the default namespace, so its children are in it. */
	public boolean dotNet;
	private SoapObject request;
	private Object response;

	/**
	 * Ignores the version and always writes SOAP 1.1, while ksoap2 keeps the version and picks the
	 * envelope namespaces from it.
	 */
	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {
		request = (SoapObject) soapObject;
	}

	/** The result read by the last successful call (a SoapPrimitive). */
	public Object getResponse() {
		return response;
	}

	/** The request document (used by the transport). */
	public String toXml() {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"")
				.append(SOAP_NS).append("\"><soap:Body>");
		String method = dotNet ? request.name : "n0:" + request.name;
		sb.append('<').append(method).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"");
		escape(sb, request.namespace);
		sb.append("\">");
		for (int i = 0; i < request.propertyNames.size(); i++) {
			String name = request.propertyNames.get(i);
			Object value = request.propertyValues.get(i);
			sb.append('<').append(name).append('>');
			if (value != null)
				escape(sb, value.toString());
			sb.append("</").append(name).append('>');
		}
		sb.append("</").append(method).append("></soap:Body></soap:Envelope>");
		return sb.toString();
	}

	/**
	 * Reads an answer (used by the transport). A soap:Fault throws an IOException with its
	 * faultstring; a document that is not a SOAP answer throws XmlPullParserException.
	 */
	public void parseResponse(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParser p = Xml.newPullParser();
		p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		p.setInput(in, null);
		int event;
		do {
			event = p.next();
			if (event == XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException("No SOAP Body in the answer");
		} while (!(event == XmlPullParser.START_TAG && "Body".equals(p.getName())
				&& SOAP_NS.equals(p.getNamespace())));
		if (p.nextTag() != XmlPullParser.START_TAG)
			throw new XmlPullParserException("Empty SOAP Body");
		// A fault throws an IOException here while parsing, while ksoap2 stores the fault and
		// throws a SoapFault from getResponse.
		if ("Fault".equals(p.getName()) && SOAP_NS.equals(p.getNamespace())) {
			String message = "SOAP fault";
			int depth = p.getDepth();
			while (!(p.next() == XmlPullParser.END_TAG && p.getDepth() == depth)) {
				if (p.getEventType() == XmlPullParser.START_TAG && "faultstring".equals(p.getName()))
					message = p.nextText();
			}
			throw new IOException(message);
		}
		if (p.nextTag() != XmlPullParser.START_TAG)
			throw new XmlPullParserException("No result element in " + p.getName());
		// nextText throws on a result with child elements, where ksoap2 would give a SoapObject.
		response = new SoapPrimitive(p.nextText());
	}

	private static void escape(StringBuilder sb, String s) {
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\r': sb.append("&#13;"); break;
			default: sb.append(ch);
			}
		}
	}
}
