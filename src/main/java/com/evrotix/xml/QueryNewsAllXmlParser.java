/*
 * Pull-parses a news response into three lists of records, one for each element kind: subject, new
 * and recommend. Each record maps child tag names to their text. One current record and the
 * isParsingListItem field are shared by all three kinds, and the closing tag picks the destination
 * list. The inherited parseHead sees every tag first, and a non-null result on a start tag
 * replaces the result map. Any exception gives result 0 with an error message.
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

public class QueryNewsAllXmlParser extends SimpleKeyValueXmlParser {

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
		    
			List<Map<String, String>> listSubject = new ArrayList<Map<String, String>>();
			List<Map<String, String>> listNews = new ArrayList<Map<String, String>>();
			List<Map<String, String>> listRecommend = new ArrayList<Map<String, String>>();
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
						String value = xmlPullParser.nextText();
						item.put(name, value);
					}
					
					// Only subject, new and recommend open records. Because the name is
					// lowercased, any letter case in the XML matches.
					if (name.equalsIgnoreCase("subject") || name.equalsIgnoreCase("new")
							|| name.equalsIgnoreCase("recommend")) {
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
					if (name.equalsIgnoreCase("subject")) {
						isParsingListItem = false;
						listSubject.add(item);
						item = null;
					}
					
					// For example, <new><title>A</title></new> appends {title=A} to listNews,
					// which is then stored under the key listNews.
					if (name.equalsIgnoreCase("new")) {
						isParsingListItem = false;
						listNews.add(item);
						item = null;
					}
					
					if (name.equalsIgnoreCase("recommend")) {
						isParsingListItem = false;
						listRecommend.add(item);
						item = null;
					}
					
					break;
				}				

			}
			resultMap.put("listSubject", listSubject);
			resultMap.put("listNews", listNews);
			resultMap.put("listRecommend", listRecommend);
			
			// result 1 is set only after all three lists are stored. An exception skips them and
			// sets result 0 instead.
			resultMap.put("result", "1");
			resultMap.put("msg", "查询成功");
		} catch (Exception e) {
			e.printStackTrace();
			resultMap.put("result", "0");
			resultMap.put("msg", "好像出现了一点小问题，请稍后再试~~");
		}
		
		return resultMap;
	}
}
