/*
 * Pull-parses a response holding cate and business elements into two lists of records, one map of
 * child-tag texts per element. Both lists and the current record are instance fields, created once
 * per object, and parse adds to them without clearing them. The inherited parseHead sees each tag
 * first, and a non-null result from it on a start tag is returned in place of the map. The success
 * map carries both lists under cateList and busiList.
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

public class QueryBusiXmlParser extends SimpleKeyValueXmlParser {

	
	private boolean isParsingCateListItem = false;
	private boolean isParsingBusiListItem = false;
	
	private List<Map<String, String>> cateList = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> busiList = new ArrayList<Map<String, String>>();
	/**
	 * The record being built for whichever of cate or business opened last.
	 */
	private Map<String, String> item = null;
	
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
					
					// While either flag is set, each start tag is read as a leaf into the current
					// record.
					if (isParsingCateListItem || isParsingBusiListItem) {
						if (item != null) {
						    item.put(name, xmlPullParser.nextText());
						}
					}
					// These checks come after the put above, so the container tag itself is never
					// stored as a field of a record.
					if(name.equals("cate")) {
						isParsingCateListItem = true;
						item = new HashMap<String, String>();
					}
					
					if(name.equals("business")) {
						isParsingBusiListItem = true;
						item = new HashMap<String, String>();
					}
					
					break;
				case XmlPullParser.END_TAG:
					//标签元素的名字
					name = xmlPullParser.getName().toLowerCase();
					
					// 解析普通的key-value标签
					parseHead(eventType, name, xmlPullParser);
					
					// Checking the flag means a record is appended only to the list of the kind
					// that opened it.
					if(name.equals("cate") && isParsingCateListItem) {
						isParsingCateListItem = false;
						cateList.add(item);
						item = null;
					}
					
					if(name.equals("business") && isParsingBusiListItem) {
						isParsingBusiListItem = false;
						busiList.add(item);
						item = null;
					}
					
					break;
				}				
			}
			
			resultMap.put("cateList", cateList);
			resultMap.put("busiList", busiList);		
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
