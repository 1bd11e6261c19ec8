// Stands in for the ksoap2 library (org.ksoap2.serialization.SoapSerializationEnvelope), which is not served:
// only what the app uses. It writes a SOAP 1.2 request and reads the response into SoapObject / SoapPrimitive.
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/** Properties are written in the namespace of their object, as .NET services expect. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	public void write(XmlSerializer xw) throws IOException {
		xw.setPrefix("v", ENV12);
		xw.startTag(ENV12, "Envelope");
		xw.startTag(ENV12, "Header");
		if (headerOut != null) {
			for (int i = 0; i < headerOut.length; i++) {
				headerOut[i].write(xw);
			}
		}
		xw.endTag(ENV12, "Header");
		xw.startTag(ENV12, "Body");
		SoapObject obj = (SoapObject) bodyOut;
		String ns = obj.getNamespace();
		xw.setPrefix("", ns);
		xw.startTag(ns, obj.getName());
		for (int i = 0; i < obj.getPropertyCount(); i++) {
			String nsProp = dotNet ? ns : "";
			xw.startTag(nsProp, obj.getPropertyName(i));
			xw.text(String.valueOf(obj.getProperty(i)));
			xw.endTag(nsProp, obj.getPropertyName(i));
		}
		xw.endTag(ns, obj.getName());
		xw.endTag(ENV12, "Body");
		xw.endTag(ENV12, "Envelope");
		xw.flush();
	}

	/**
	 * Reads a SOAP 1.2 response from a namespace-aware parser. A Fault throws XmlPullParserException
	 * "unexpected type (position:TEXT <reason>)", the text the app looks into.
	 */
	public void parse(XmlPullParser xp) throws IOException, XmlPullParserException {
		xp.nextTag();
		xp.require(XmlPullParser.START_TAG, ENV12, "Envelope");
		xp.nextTag();
		if (xp.getName().equals("Header")) {
			textoDe(xp);
			xp.nextTag();
		}
		xp.require(XmlPullParser.START_TAG, ENV12, "Body");
		bodyIn = null;
		if (xp.nextTag() == XmlPullParser.START_TAG) {
			if (ENV12.equals(xp.getNamespace()) && xp.getName().equals("Fault")) {
				throw new XmlPullParserException("unexpected type (position:TEXT " + leerFault(xp) + ")");
			}
			bodyIn = leer(xp);
		}
	}

	/** An element with child elements or without text becomes a SoapObject, one with text a SoapPrimitive. */
	private Object leer(XmlPullParser xp) throws IOException, XmlPullParserException {
		String ns = xp.getNamespace();
		String nombre = xp.getName();
		SoapObject obj = null;
		StringBuilder texto = new StringBuilder();
		for (int ev = xp.next(); ev != XmlPullParser.END_TAG; ev = xp.next()) {
			if (ev == XmlPullParser.START_TAG) {
				if (obj == null) {
					obj = new SoapObject(ns, nombre);
				}
				obj.addProperty(xp.getName(), leer(xp));
			} else if (ev == XmlPullParser.TEXT) {
				texto.append(xp.getText());
			} else if (ev == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document");
			}
		}
		if (obj == null && texto.length() > 0) {
			return new SoapPrimitive(texto.toString());
		}
		return obj != null ? obj : new SoapObject(ns, nombre);
	}

	/** Reason text of a Fault, or its Detail text when Reason is empty. */
	private String leerFault(XmlPullParser xp) throws IOException, XmlPullParserException {
		String razon = "";
		String detalle = "";
		while (xp.nextTag() == XmlPullParser.START_TAG) {
			String nombre = xp.getName();
			String texto = textoDe(xp).trim();
			if (nombre.equals("Reason")) {
				razon = texto;
			} else if (nombre.equals("Detail")) {
				detalle = texto;
			}
		}
		return razon.length() > 0 ? razon : detalle;
	}

	/** Text of the current element and its descendants; leaves the parser on its end tag. */
	private String textoDe(XmlPullParser xp) throws IOException, XmlPullParserException {
		StringBuilder texto = new StringBuilder();
		for (int nivel = 1; nivel > 0;) {
			int ev = xp.next();
			if (ev == XmlPullParser.START_TAG) {
				nivel++;
			} else if (ev == XmlPullParser.END_TAG) {
				nivel--;
			} else if (ev == XmlPullParser.TEXT) {
				texto.append(xp.getText());
			} else if (ev == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document");
			}
		}
		return texto.toString();
	}
}
