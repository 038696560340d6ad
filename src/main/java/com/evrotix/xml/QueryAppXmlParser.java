/*
 * Pull-parses an XML string into a map with a list of records, plus the text of any pages tag.
 * Each record holds the child tags of an element named by the inherited idenKey. It relies on the
 * inherited isParsingListItem flag and on parseHead, which sees every tag first. A non-null
 * parseHead result on a start tag is returned instead of the map. Any exception leaves result 0
 * with an error message.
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

public class QueryAppXmlParser extends  SimpleListXmlParser{
	
	@Override
	public Object parse(String xmlStr, Handler hanlder) {
		
		Map<String, Object> resultMap = new HashMap<String, Object>();
		
		
		try {
			
			
			InputStream inputStream = new ByteArrayInputStream(xmlStr.getBytes());
			XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = pullFactory.newPullParser();
			xmlPullParser.setInput(inputStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			
			
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			Map<String, String> item = null;
			
			while(eventType != XmlPullParser.END_DOCUMENT) {
				eventType = xmlPullParser.next();
				switch(eventType) {
				case XmlPullParser.START_TAG:
					//标签元素的名字
					String name = xmlPullParser.getName().toLowerCase();
					
					// 解析普通的key-value标签
					Object tmp = parseHead(eventType, name, xmlPullParser);
					if (tmp != null)
						return tmp;
					
					if (isParsingListItem && item != null) {
						item.put(name, xmlPullParser.nextText());
					}
					
					// Tag names are lowercased before this exact equals, so only a lowercase
					// idenKey can match.
					if(name.equals(idenKey)) {
						isParsingListItem = true;
						item = new HashMap<String, String>();
					}
					
					// The pages text goes into the top-level map, not into a record.
					if (name.equals("pages")) {
						resultMap.put("pages", xmlPullParser.nextText());
					}
					
					
					break;
				case XmlPullParser.END_TAG:
					//标签元素的名字
					name = xmlPullParser.getName().toLowerCase();
					
					// 解析普通的key-value标签
					parseHead(eventType, name, xmlPullParser);
					
					if(name.equals(idenKey)) {
						isParsingListItem = false;
						// Records are appended in document order as their idenKey element closes.
						list.add(item);
						item = null;
					}
					
					break;
				}				
			}
			
			resultMap.put("list", list);
			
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
