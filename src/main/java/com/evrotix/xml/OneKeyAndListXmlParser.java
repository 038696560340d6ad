/*
 * Pull-parses an XML string into a map with one list of records under a configurable list tag,
 * plus the child values of one configurable single tag. setKey names both tags, and an empty name
 * leaves that part unfilled. Every tag goes first to the inherited parseHead. A non-null result
 * from parseHead on a start tag ends the parse and is returned in place of the map.
 */
package com.evrotix.xml;

import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class OneKeyAndListXmlParser extends SimpleKeyValueXmlParser {
	
	String listKey = "";
	String oneKey = "";
	
	/**
	 * Holds the text of each child of the oneKey element, keyed by its lowercased tag name.
	 */
	Map<String, String> oneKeyMap = new HashMap<String, String>();
	
	boolean isParsingOneKey = false;
	boolean isParsingListItem = false;
	
	
	public OneKeyAndListXmlParser () {
	}

	public void setKey(String listKey, String oneKey) {
		this.listKey = listKey;
		this.oneKey = oneKey;
	}
	
	@Override
	public Object parse(String xmlStr, Handler hanlder) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try {
			Log.d(this.toString(), "xmlStr.getBytes()  = = " + xmlStr.getBytes());
			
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
                    // 标签元素名
					String name = xmlPullParser.getName().toLowerCase();
					
					// 解析普通的key-value标签
					Object tmp = parseHead(eventType, name, xmlPullParser);
					if (tmp != null)
						return tmp;
					
					// 重点解析List的列表
					if (isParsingOneKey) {
						// This runs before the oneKey check, so only tags opened after oneKey are
						// stored, never oneKey itself. nextText leaves the parser on the child's
						// end tag, so the END_TAG branch never sees that tag.
						oneKeyMap.put(name, xmlPullParser.nextText());
					}
					if (name.equalsIgnoreCase(oneKey) && !oneKey.equals("")) {
						isParsingOneKey = true;
					}
					
					if (isParsingListItem && item != null) {
						item.put(name, xmlPullParser.nextText());
					}
					
					// Opening the listKey tag starts a fresh record. For example, with listKey
					// item, the input <item><a>1</a></item> yields one record {a=1}.
					if (name.equalsIgnoreCase(listKey) && !listKey.equals("")) {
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
					if (name.equalsIgnoreCase(listKey)) {
						isParsingListItem = false;
						// A record is appended when its listKey tag closes, in document order.
						list.add(item);
						item = null;
					}
					
					if (name.equalsIgnoreCase(oneKey)) {
						isParsingOneKey = false;
					}
					break;
				}				

			}
			resultMap.put("list", list);
			// The single-tag map is stored under the lowercased oneKey, while the records always
			// go under list.
			if (oneKey != null && !oneKey.equals(""))
			resultMap.put(oneKey.toLowerCase(), oneKeyMap);
			
			// result 1 marks a completed parse. Any exception instead sets result 0 with a retry
			// message, and no list is stored.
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
