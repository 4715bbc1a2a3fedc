// Stand-in for ksoap2-android's SoapObject: a request with a method name, namespace and
// ordered properties, serialized by SoapSerializationEnvelope.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	final String namespace;
	final String name;
	final List<String> propertyNames = new ArrayList<String>();
	final List<Object> propertyValues = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	/** Adds a property; properties are written in the order they were added. */
	public void addProperty(String name, Object value) {
		// Returns void here, while ksoap2's addProperty returns this SoapObject so calls can be
		// chained.
		propertyNames.add(name);
		propertyValues.add(value);
	}
}
