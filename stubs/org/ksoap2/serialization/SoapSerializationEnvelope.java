// Stand-in for the ksoap2 SOAP client library (org.ksoap2), which is not served here:
// writes a SOAP 1.1 request envelope and reads the answer with the JDK's XML parser.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope
{
	/** true: the properties are in the method's namespace (.NET style); false: unqualified. */
	public boolean dotNet;
	private SoapObject bodyOut;
	private Object bodyIn;

	public SoapSerializationEnvelope(int version)
	{
		super(version);
	}

	public void setOutputSoapObject(SoapObject soapObject)
	{
		bodyOut = soapObject;
	}

	/** The text of the answer's first result element. */
	public Object getResponse()
	{
		// Returns the first result's text as a String, where ksoap2 gives a SoapPrimitive or
		// SoapObject.
		return bodyIn;
	}

	public String write()
	{
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\" xmlns:i=\"").append(XSI).append("\"><v:Body>");
		String tag = dotNet ? bodyOut.name : "n0:" + bodyOut.name;
		sb.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(bodyOut.namespace)).append("\">");
		for (Map.Entry<String, Object> property : bodyOut.properties.entrySet())
		{
			if (property.getValue() == null)
			{
				sb.append('<').append(property.getKey()).append(" i:nil=\"true\"/>");
			}
			else
			{
				sb.append('<').append(property.getKey()).append('>').append(escape(property.getValue().toString()))
						.append("</").append(property.getKey()).append('>');
			}
		}
		sb.append("</").append(tag).append("></v:Body></v:Envelope>");
		return sb.toString();
	}

	/** Reads an answer envelope; a SOAP fault is thrown as an IOException with its faultstring. */
	public void parse(InputStream in) throws IOException, XmlPullParserException
	{
		Element body;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			body = (Element) factory.newDocumentBuilder().parse(in).getDocumentElement()
					.getElementsByTagNameNS(ENV, "Body").item(0);
		}
		catch (Exception e)
		{
			throw new XmlPullParserException("Unreadable SOAP answer: " + e.getMessage());
		}
		if (body == null)
		{
			throw new XmlPullParserException("SOAP answer without a Body");
		}
		Element response = firstElement(body);
		if (response == null)
		{
			throw new XmlPullParserException("SOAP answer with an empty Body");
		}
		if ("Fault".equals(response.getLocalName()) && ENV.equals(response.getNamespaceURI()))
		{
			Node faultString = response.getElementsByTagName("faultstring").item(0);
			// Throws here, while ksoap2 keeps the fault and throws a SoapFault from getResponse.
			throw new IOException("SOAP fault: " + (faultString == null ? "" : faultString.getTextContent()));
		}
		Element result = firstElement(response);
		bodyIn = result == null ? null : result.getTextContent();
	}

	private static Element firstElement(Node parent)
	{
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n.getNodeType() == Node.ELEMENT_NODE)
			{
				return (Element) n;
			}
		}
		return null;
	}

	static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
