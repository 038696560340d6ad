/*
 * Pull-parses a response into three lists of records, one for each element kind: recVideo,
 * videoType and month. Each record is a map of child-tag texts. A single current record and the
 * isParsingListItem field serve all three kinds, and the closing tag decides which list gets the
 * record. The inherited parseHead handles every tag first, and a non-null result from it on a
 * start tag is returned instead of the map.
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

public class QueryITVXmlParser extends SimpleKeyValueXmlParser {

	boolean isParsingListItem = false;
	
	@Override
	public Object parse(String xmlStr, Handler hanlder) {
		
		Map<String, Object> resultMap = new HashMap<String, Object>();
		
		try {
			
			InputStream inputStream = new ByteArrayInputStream(xmlStr.getBytes());
			XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = pullFactory.newPullParser();
			xmlPullParser.setInput(inputStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
		    
			List<Map<String, String>> listRec = new ArrayList<Map<String, String>>();
			List<Map<String, String>> listType = new ArrayList<Map<String, String>>();
			List<Map<String, String>> listMonth = new ArrayList<Map<String, String>>();
			Map<String, String> item = null;
			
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
					
					// 重点解析List的列表
					if (isParsingListItem && item != null) {
						// nextText reads the leaf and leaves the parser on its end tag, so leaf
						// end tags are never compared with the list names.
						String value = xmlPullParser.nextText();
						item.put(name, value);
					}
					
					// The name is already lowercased, so equalsIgnoreCase is what lets mixed-case
					// constants such as recVideo match. Plain equals would miss them.
					if (name.equalsIgnoreCase("recVideo") || name.equalsIgnoreCase("videoType")
							 || name.equalsIgnoreCase("month")) {
						isParsingListItem = true;
						item = new HashMap<String, String>();
					}
					
					break;
				case XmlPullParser.END_TAG:
					// 标签元素名
					name = xmlPullParser.getName().toLowerCase();
					
					// 解析普通的key-value标签
					parseHead(eventType, name, xmlPullParser);
					
					// 重点解析List的列表
					if (name.equalsIgnoreCase("recVideo")) {
						isParsingListItem = false;
						listRec.add(item);
						item = null;
					}
					
					if (name.equalsIgnoreCase("videoType")) {
						isParsingListItem = false;
						listType.add(item);
						item = null;
					}
					
					if (name.equalsIgnoreCase("month")) {
						isParsingListItem = false;
						listMonth.add(item);
						item = null;
					}
					
					break;
				}				

			}
			// The three lists are returned under keys that match their local names. A list stays
			// empty when its element never occurs.
			resultMap.put("listRec", listRec);
			resultMap.put("listType", listType);
			resultMap.put("listMonth", listMonth);
			
			resultMap.put("result", "1");
			resultMap.put("msg", "查询可用月份成功");
		} catch (Exception e) {
			e.printStackTrace();
			resultMap.put("result", "0");
			resultMap.put("msg", "好像出现了一点小问题，请稍后再试~~");
		}
		
		return resultMap;
	}

}
