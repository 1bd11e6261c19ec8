// Stands in for the ksoap2 library (org.ksoap2.transport.HttpTransportSE), which is not served: only what the app uses.
// It POSTs the envelope as SOAP 1.2 over HttpURLConnection and parses the answer into the envelope.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {

	private final String url;
	private final int timeout;
	private String xmlVersionTag = "";

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void setXmlVersionTag(String tag) {
		xmlVersionTag = tag;
	}

	public String getHost() throws MalformedURLException {
		return new URL(url).getHost();
	}

	public int getPort() throws MalformedURLException {
		return new URL(url).getPort();
	}

	public String getPath() throws MalformedURLException {
		return new URL(url).getPath();
	}

	/** Sends the request and fills envelope.bodyIn. Under SOAP 1.2 no SOAPAction header is sent. */
	public void call(String soapAction, SoapSerializationEnvelope envelope, List<HeaderProperty> headers)
			throws IOException, XmlPullParserException {
		ByteArrayOutputStream peticion = new ByteArrayOutputStream();
		peticion.write(xmlVersionTag.getBytes("UTF-8"));
		KXmlSerializer xw = new KXmlSerializer();
		xw.setOutput(peticion, "UTF-8");
		envelope.write(xw);
		byte[] cuerpo = peticion.toByteArray();

		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setConnectTimeout(timeout);
			con.setReadTimeout(timeout);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("User-Agent", "ksoap2-android/2.6.0+");
			// The stub always sends the SOAP 1.2 content type and ignores the soapAction argument
			// and the envelope version, whereas ksoap2 sends a SOAPAction header when the envelope
			// is SOAP 1.1.
			con.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8");
			con.setRequestProperty("Connection", "close");
			if (headers != null) {
				for (HeaderProperty h : headers) {
					con.setRequestProperty(h.getKey(), h.getValue());
				}
			}
			con.setFixedLengthStreamingMode(cuerpo.length);
			con.getOutputStream().write(cuerpo);
			con.getOutputStream().close();

			int estado = con.getResponseCode();
			InputStream is = estado >= 400 ? con.getErrorStream() : con.getInputStream();
			String tipo = con.getContentType();
			if (estado >= 400 && (is == null || tipo == null || !tipo.contains("xml"))) {
				throw new IOException("HTTP request failed, HTTP status: " + estado);
			}
			try {
				KXmlParser xp = new KXmlParser();
				xp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
				xp.setInput(is, null);
				envelope.parse(xp);
			} finally {
				is.close();
			}
		} finally {
			con.disconnect();
		}
	}
}
