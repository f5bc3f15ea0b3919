/*
 * Stand-in for ksoap2's AndroidHttpTransport, which the package registry does not serve: posts a
 * SOAP 1.1 envelope over java.net (so the JVM's proxy setting applies) and parses the reply's
 * body into the envelope's bodyIn. The README names it.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class AndroidHttpTransport {
	static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	final String url;

	public AndroidHttpTransport(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		SoapObject request = (SoapObject) envelope.bodyOut;
		boolean dotNet = envelope instanceof SoapSerializationEnvelope && ((SoapSerializationEnvelope) envelope).dotNet;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<soap:Envelope xmlns:soap=\"").append(SOAP_NS).append("\"><soap:Body>");
		write(xml, request, dotNet);
		xml.append("</soap:Body></soap:Envelope>");
		byte[] body = xml.toString().getBytes("UTF-8");

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		connection.setFixedLengthStreamingMode(body.length);
		OutputStream out = connection.getOutputStream();
		out.write(body);
		out.close();
		int status = connection.getResponseCode();
		if (status >= 400) {
			throw new IOException("HTTP " + status + " from " + url);
		}
		envelope.bodyIn = parse(connection.getInputStream());
		connection.disconnect();
	}

	private static void write(StringBuilder xml, SoapObject object, boolean dotNet) {
		if (dotNet) {
			xml.append('<').append(object.getName()).append(" xmlns=\"").append(escape(object.getNamespace())).append("\">");
		} else {
			xml.append("<n:").append(object.getName()).append(" xmlns:n=\"").append(escape(object.getNamespace())).append("\">");
		}
		for (int i = 0; i < object.getPropertyCount(); i++) {
			String name = object.getPropertyName(i);
			Object value = object.getProperty(i);
			xml.append('<').append(name).append('>');
			xml.append(escape(value == null ? "" : value.toString()));
			xml.append("</").append(name).append('>');
		}
		xml.append(dotNet ? "</" : "</n:").append(object.getName()).append('>');
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static SoapObject parse(InputStream in) throws IOException, XmlPullParserException {
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			root = factory.newDocumentBuilder().parse(in).getDocumentElement();
		} catch (SAXException | ParserConfigurationException e) {
			throw new XmlPullParserException("Unreadable SOAP reply: " + e.getMessage());
		} finally {
			in.close();
		}
		Element body = firstChild(root);
		Element content = body == null ? null : firstChild(body);
		if (content == null) {
			throw new XmlPullParserException("SOAP reply has no body element");
		}
		return toSoapObject(content);
	}

	private static Element firstChild(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) n;
			}
		}
		return null;
	}

	private static SoapObject toSoapObject(Element element) {
		SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				Element child = (Element) n;
				// Leaf elements become plain String values taken from their text in this stub.
				// ksoap2 instead gives a SoapPrimitive for a simple value.
				object.addProperty(child.getLocalName(), firstChild(child) == null ? child.getTextContent() : toSoapObject(child));
			}
		}
		return object;
	}
}
