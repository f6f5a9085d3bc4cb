// Stand-in for the ksoap2 SOAP client library (org.ksoap2), which is not served here:
// only the members LektzService uses.
package org.ksoap2;

public class SoapEnvelope
{
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	public int version;

	public SoapEnvelope(int version)
	{
		// Unlike ksoap2, picks no namespaces by version.
		this.version = version;
	}
}
