// Stand-in for the ksoap2 SOAP client library (org.ksoap2), which is not served here:
// a SOAP request element (method name in a namespace) and its properties.
package org.ksoap2.serialization;

import java.util.LinkedHashMap;

public class SoapObject
{
	public String namespace;
	public String name;
	public LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();

	public SoapObject(String namespace, String name)
	{
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value)
	{
		// Repeated names overwrite here; ksoap2 keeps every property.
		properties.put(name, value);
		return this;
	}
}
