// Stand-in for ksoap2-android's AndroidHttpTransport: POSTs a SOAP 1.1 envelope over
// HttpURLConnection and hands the answer to the envelope.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class AndroidHttpTransport {
	private static final int TIMEOUT_MS = 15000;
	private final String url;

	public AndroidHttpTransport(String url) {
		this.url = url;
	}

	/** Sends the request; a fault, an HTTP status other than 200 or no server throws. */
	public void call(String soapAction, SoapSerializationEnvelope envelope)
			throws IOException, XmlPullParserException {
		byte[] body = envelope.toXml().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// A null soapAction is sent as "null" here, while ksoap2 sends an empty quoted action
			// instead.
			conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				// A fault in the error body throws its faultstring; anything else throws the status.
				InputStream err = conn.getErrorStream();
				if (err != null) {
					try {
						envelope.parseResponse(err);
					} catch (XmlPullParserException e) {
						// not a SOAP answer
					} finally {
						err.close();
					}
				}
				throw new IOException("HTTP " + status + " from " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				envelope.parseResponse(in);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
