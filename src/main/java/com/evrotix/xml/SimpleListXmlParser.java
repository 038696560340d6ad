/*
 * Collects repeated item elements, named idenKey and matched case-insensitively, into a list of
 * maps of lowercase child tag to text. The list is returned under "list" with result "1" and a
 * success message. Head checks come from the inherited parseHead, and its error map or any
 * exception replaces the list result just as in the parent.
 */
package com.evrotix.xml;

import android.os.Handler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SimpleListXmlParser extends SimpleKeyValueXmlParser  {
	/**
	 * Set at an item's start tag and cleared at its end tag; it is an instance field like the
	 * parent's flags.
	 */
	boolean isParsingListItem = false;
	String idenKey ="ad";
	public SimpleListXmlParser() {
		super();
	}
	public SimpleListXmlParser(String idenKey) {
		super();
		this.idenKey = idenKey;
	}
	@Override
	public Object parse(String xmlStr, Handler hanlder) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try {
			InputStream inputStream = new ByteArrayInputStream(xmlStr
					.getBytes());
			XmlPullParserFactory pullFactory = XmlPullParserFactory
					.newInstance();
			XmlPullParser xmlPullParser = pullFactory.newPullParser();
			xmlPullParser.setInput(inputStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			// null outside an item, so text is read only within one.
			Map<String, String> item = null;
			List<Map<String, String>> listData = new ArrayList<Map<String, String>>(); 
			while (eventType != XmlPullParser.END_DOCUMENT) {
				eventType = xmlPullParser.next();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String localName = xmlPullParser.getName().toLowerCase();
					Map<String, String> headResult = parseHead(eventType,
							localName, xmlPullParser);
					if (headResult != null) {
						return headResult;
					}

					// Runs before the idenKey test, so the item's own start tag is not stored as a
					// field; each child's text is read with nextText, which consumes the child's
					// end tag.
					if (isParsingListItem && item != null) {
						String value = xmlPullParser.nextText();
						item.put(localName, value);
					}

					// Each item gets its own map.
					if (localName.equalsIgnoreCase(idenKey)) {
						isParsingListItem = true;
						item = new HashMap<String, String>();
					}

					break;
				case XmlPullParser.END_TAG:
					localName = xmlPullParser.getName().toLowerCase();
					parseHead(eventType, localName, xmlPullParser);
					if (localName.equalsIgnoreCase(idenKey)) {
						isParsingListItem = false;
						// An item with no children still adds an empty map.
						listData.add(item);
						item = null;
					}
					break;
				}
			}
			// On success the list is always present, even when empty; the error paths return maps
			// without it.
			resultMap.put("list",listData);
			resultMap.put("result", "1");
			resultMap.put("msg", "消息处理成功");

		} catch (Exception e) {
			e.printStackTrace();
			resultMap.put("result", "0");
			resultMap.put("msg", "好像出现了一点小问题，请稍后再试~~");

		}
		return resultMap;
	}

}
