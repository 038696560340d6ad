/*
 * Contract for turning an XML response string into a result object, given a Handler.
 */
package com.evrotix.xml;

import android.os.Handler;

public interface IXmlParser {

	Object parse(String xmlStr, Handler hanlder);


}
