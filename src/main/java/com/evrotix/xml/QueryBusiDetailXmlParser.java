/*
 * Pull-parses a detail response into one flat map. Each simple child of body becomes a key holding
 * its text, an order element becomes a nested map under order, and a params element is skipped
 * whole. The inherited isParsingBody flag gates this: it is set when body opens and cleared when
 * body closes. The inherited parseHead sees every tag first and can end the parse by returning a
 * non-null result. parseOrder and parseParams advance the same parser, so the main loop resumes
 * after the element they consumed.
 */
package com.evrotix.xml;

import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class QueryBusiDetailXmlParser extends SimpleKeyValueXmlParser {

	@Override
	public Object parse(String xmlStr, Handler hanlder) {
		
		// A null input is logged as such, then fails at getBytes below and ends in the result-0
		// error map.
		if (xmlStr != null)
		Log.d(this.toString(), xmlStr);
		else
			Log.d(this.toString(), "xmlStr:" + (xmlStr == null));
		
		
		Map<String, Object> resultMap = new HashMap<String, Object>();
		
		try {
			
			InputStream inputStream = new ByteArrayInputStream(xmlStr.getBytes());
			XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = pullFactory.newPullParser();
			xmlPullParser.setInput(inputStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();

			while(eventType != XmlPullParser.END_DOCUMENT) {
				eventType = xmlPullParser.next();		
				
				switch(eventType) {
				case XmlPullParser.START_TAG:
                    // 标签元素名
					String name = xmlPullParser.getName().toLowerCase();
					
					// 解析普通的key-value标签
					Object tmp = parseHead(eventType, name, xmlPullParser);
					if (tmp != null)
						return tmp;
					
					if (name.equals("body")) {
						isParsingBody = true;
					}
					
					// Tags other than the three containers are read as text leaves, and nextText
					// moves the parser past their end tag.
					if (isParsingBody && !name.equals("body") && !name.equals("order") && !name.equals("params")) {
						resultMap.put(name, xmlPullParser.nextText());
					}
					
					if (isParsingBody && name.equals("order")) {
						parseOrder(resultMap, xmlPullParser);
					}
					if (isParsingBody && name.equals("params")) {
						parseParams(resultMap, xmlPullParser);
					}
					
					break;
				case XmlPullParser.END_TAG:
					// 标签元素名
					name = xmlPullParser.getName().toLowerCase();
					
					// 解析普通的key-value标签
					parseHead(eventType, name, xmlPullParser);
					
					if (name.equals("body")) {
						isParsingBody = false;
					}
					
					break;
				}				

			}

			Log.d(this.toString(), resultMap.toString());
			
			resultMap.put("result", "1");
			resultMap.put("msg", "消息处理成功");
		} catch (Exception e) {
			e.printStackTrace();
			resultMap.put("result", "0");
			resultMap.put("msg", "好像出现了一点小问题，请稍后再试~~");
		}
		
		return resultMap;
	}
	
	/**
	 * Copies each child of order into the map as name and text, and returns on order's own end
	 * tag. The main loop's next call then moves past that tag, so parse never handles it.
	 */
	private void parseOrder(Map<String, Object> resultMap, XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
		Map<String, String> orderMap = new HashMap<String, String>();
		resultMap.put("order", orderMap);
		
		int eventType = xmlPullParser.getEventType();
		
		while(eventType != XmlPullParser.END_DOCUMENT) {
			eventType = xmlPullParser.next();		
			
			switch(eventType) {
			case XmlPullParser.START_TAG:
                // 标签元素名
				String name = xmlPullParser.getName().toLowerCase();
				
				if (!name.equals("order")) {
					orderMap.put(name, xmlPullParser.nextText());
				}
				
				break;
			case XmlPullParser.END_TAG:
				// 标签元素名
				name = xmlPullParser.getName().toLowerCase();
				
				if (name.equals("order")) {
					return;
				}
								
				break;
			}				

		}
	}
	
	// 跳过 params 节点直到其结束标签
	private void parseParams(Map<String, Object> resultMap, XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
		// Consumes events until the end tag of params, discarding everything inside, and writes
		// nothing to resultMap.
		while(true) {
			if (xmlPullParser.next() == XmlPullParser.END_TAG 
	  		   	  && xmlPullParser.getName().toLowerCase().equals("params")) {
		  		  break;
		  	  }
		}
		
	}
	
	
}
