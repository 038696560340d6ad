/*
 * Turns an XML response string into a flat map of lowercase tag name to text for the elements
 * inside a body element, then adds result "1" and a success message; any exception gives result
 * "0" with a generic message. parseHead watches a result element: a flag child whose text is
 * "true" marks success, while a msg child read inside result before that cuts parsing short with
 * result "0" and the message text. The three flags are instance fields that parse does not reset,
 * so isResponseSuccess, once set, carries over to later calls on the same instance.
 */
package com.evrotix.xml;

import android.os.Handler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SimpleKeyValueXmlParser implements IXmlParser {
	/**
	 * True between the start and end tags of result.
	 */
	boolean isHeadParsing = false;
	/**
	 * 响应是否成功
	 */
	boolean isResponseSuccess = false;

	boolean isParsingBody = false;

	@Override
	public Object parse(String xmlStr, Handler hanlder) {
		Map<String, String> resultMap = new HashMap<String, String>();
		try {
			// The string is encoded with the platform default charset, and the parser is then told
			// UTF-8.
			InputStream inputStream = new ByteArrayInputStream(xmlStr
					.getBytes());
			XmlPullParserFactory pullFactory = XmlPullParserFactory
					.newInstance();
			XmlPullParser xmlPullParser = pullFactory.newPullParser();
			xmlPullParser.setInput(inputStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			// next() runs before each dispatch, so START_DOCUMENT is skipped and reaching
			// END_DOCUMENT ends the loop.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				eventType = xmlPullParser.next();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String localName = xmlPullParser.getName().toLowerCase();
					Map<String, String> headResult = parseHead(eventType,
							localName, xmlPullParser);
					// A non-null map means the head reported a failure, and it becomes the whole
					// result.
					if (headResult != null) {
						return headResult;
					}

					if (localName.equals("body")) {
						isParsingBody = true;
					}
					// nextText reads a leaf's text and leaves the parser on its end tag, which the
					// following next() skips; an element that has children makes nextText throw,
					// which ends in result "0". A repeated tag name overwrites the earlier value.
					if (isParsingBody && !localName.equals("body")) {
						resultMap.put(localName, xmlPullParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					localName = xmlPullParser.getName().toLowerCase();
					parseHead(eventType, localName, xmlPullParser);
					if (localName.equals("body")) {
						isParsingBody = false;
					}
					break;
				}
			}

			// Written after the loop, so these overwrite any body elements named result or msg.
			resultMap.put("result", "1");
			resultMap.put("msg", "消息处理成功");
		} catch (Exception e) {
			resultMap.put("result", "0");
			resultMap.put("msg", "好像出现了一点小问题，请稍后再试~~");

		}
		return resultMap;
	}

	/**
	 * 解析响应头部（result节点）
	 * 
	 * @param eventType
	 * @param localName
	 * @param xmlPullParser
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	protected Map<String, String> parseHead(int eventType, String localName,
			XmlPullParser xmlPullParser) throws XmlPullParserException,
			IOException {
		// null tells parse to continue.
		Map<String, String> resultMap = null;

		if (isResponseSuccess && !isHeadParsing) {
			return resultMap;
		}

		switch (eventType) {
		case XmlPullParser.START_TAG:
			if (localName.equalsIgnoreCase("result")) {
				isHeadParsing = true;
			}
			if (isHeadParsing && localName.equalsIgnoreCase("flag")) {
				// Case-sensitive: only the exact text "true" marks success.
				if (xmlPullParser.nextText().equals("true")) {
					isResponseSuccess = true;
				}
			}

			// Order matters: a msg child that comes before flag=true inside result returns an
			// error even if flag follows.
			if (isHeadParsing && !isResponseSuccess
					&& localName.equalsIgnoreCase("msg")) {
				resultMap = new HashMap<String, String>();
				resultMap.put("result", "0");
				resultMap.put("msg", xmlPullParser.nextText());
				return resultMap;
			}
			break;
		case XmlPullParser.END_TAG:
			if (localName.equalsIgnoreCase("result")) {
				isHeadParsing = false;
			}
			break;
		}
		return resultMap;
	}
}
