// Stands in for the ksoap2 library (org.ksoap2.serialization.SoapPrimitive), which is not served: only what the app uses.
package org.ksoap2.serialization;

/** A response element that held text only; toString() gives the text. */
public class SoapPrimitive {

	private final String value;

	public SoapPrimitive(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
