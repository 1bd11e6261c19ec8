// Stands in for the ksoap2 library (org.ksoap2.HeaderProperty), which is not served: only what the app uses.
package org.ksoap2;

/** One extra HTTP request header. */
public class HeaderProperty {

	private final String key;
	private final String value;

	public HeaderProperty(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
