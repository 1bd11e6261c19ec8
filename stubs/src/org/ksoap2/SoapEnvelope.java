// Stands in for the ksoap2 library (org.ksoap2.SoapEnvelope), which is not served: only what the app uses.
package org.ksoap2;

import org.kxml2.kdom.Element;

public class SoapEnvelope {

	public static final int VER12 = 120;
	public static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";

	/** Elements written into the SOAP Header of the request. */
	public Element[] headerOut;
	/** The request body object. */
	public Object bodyOut;
	/** The first child of the response Body (a SoapObject), or null for an empty Body. */
	public Object bodyIn;

	/** Only SOAP 1.2 (VER12) is written and read. */
	public SoapEnvelope(int version) {
	}
}
