// Stand-in for ksoap2's SoapSerializationEnvelope: writes bodyOut (a SoapObject with text
// properties) as a SOAP 1.1 request and reads the reply body into nested SoapObjects whose
// leaf properties are Strings.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	/** true: the method and its properties in the namespace (.NET); false: only the method. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	@Override
	public String toXml() {
		SoapObject o = (SoapObject) bodyOut;
		String tag = dotNet ? o.name : "n0:" + o.name;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"")
				.append(ENV).append("\"><soap:Body><").append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
				.append(escape(o.namespace)).append("\">");
		for (int i = 0; i < o.values.size(); i++) {
			Object v = o.values.get(i);
			String n = o.names.get(i);
			sb.append('<').append(n).append('>').append(escape(v == null ? "" : v.toString())).append("</").append(n).append('>');
		}
		return sb.append("</").append(tag).append("></soap:Body></soap:Envelope>").toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	@Override
	public void parse(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser p = factory.newPullParser();
		p.setInput(in, null);
		while (p.next() != XmlPullParser.END_DOCUMENT) {
			if (p.getEventType() == XmlPullParser.START_TAG && "Body".equals(p.getName()) && ENV.equals(p.getNamespace())) {
				if (p.nextTag() != XmlPullParser.START_TAG)
					return;
				boolean fault = "Fault".equals(p.getName()) && ENV.equals(p.getNamespace());
				Object body = read(p);
				// A SOAP fault throws an IOException from parse here. ksoap2 instead stores the
				// fault in bodyIn as a SoapFault and throws it only when getResponse is called.
				if (fault)
					throw new IOException("SOAP fault: " + body);
				bodyIn = body;
				return;
			}
		}
		throw new XmlPullParserException("no SOAP Body in the reply");
	}

	/** An element with child elements becomes a SoapObject, one with only text a String. */
	private static Object read(XmlPullParser p) throws IOException, XmlPullParserException {
		SoapObject o = new SoapObject(p.getNamespace(), p.getName());
		StringBuilder text = new StringBuilder();
		while (p.next() != XmlPullParser.END_TAG) {
			if (p.getEventType() == XmlPullParser.START_TAG) {
				String name = p.getName();
				o.addProperty(name, read(p));
			} else if (p.getEventType() == XmlPullParser.TEXT) {
				text.append(p.getText());
			}
		}
		// Text-only elements come back as plain Strings, where ksoap2 gives SoapPrimitive objects.
		return o.values.isEmpty() && text.length() > 0 ? text.toString() : o;
	}
}
