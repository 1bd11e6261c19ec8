// Stands in for the ksoap2 library (org.ksoap2.serialization.SoapObject), which is not served: only what the app uses.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * A request or response element with named properties in order. A property value is a String
 * (request), or a SoapPrimitive / SoapObject (response).
 */
public class SoapObject {

	private final String namespace;
	private final String name;
	private final List<String> nombres = new ArrayList<String>();
	private final List<Object> valores = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public SoapObject addProperty(String name, Object value) {
		nombres.add(name);
		valores.add(value);
		return this;
	}

	/** The first property of that name; throws RuntimeException when there is none. */
	public Object getProperty(String name) {
		int i = nombres.indexOf(name);
		if (i < 0) {
			throw new RuntimeException("illegal property: " + name);
		}
		return valores.get(i);
	}

	public Object getProperty(int index) {
		return valores.get(index);
	}

	public String getPropertyName(int index) {
		return nombres.get(index);
	}

	public int getPropertyCount() {
		return valores.size();
	}
}
