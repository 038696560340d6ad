// Stand-in for ksoap2's SoapEnvelope (SOAP 1.1 only): the request body out and the reply body in.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public abstract class SoapEnvelope {
	public static final int VER11 = 110;
	public Object bodyIn;
	public Object bodyOut;

	public SoapEnvelope(int version) {
	}

	/** The request document for bodyOut. */
	public abstract String toXml();

	/** Reads a reply document into bodyIn. */
	public abstract void parse(InputStream in) throws IOException, XmlPullParserException;
}
