/*
 * Feeds OneKeyAndListXmlParser three replies: a success with one record and repeated list items, a
 * failure whose msg comes before its flag, and no reply at all. Each result comes back as a map
 * whose result entry is "1" or "0".
 */
package com.evrotix.xml;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reply rule that the XML server calls rest on, read as util/HttpUtil hands a body over. */
@RunWith(RobolectricTestRunner.class)
public class OneKeyAndListXmlParserTest {

	@SuppressWarnings("unchecked")
	private static Map<String, Object> parse(String listKey, String oneKey, String xml) {
		OneKeyAndListXmlParser parser = new OneKeyAndListXmlParser();
		parser.setKey(listKey, oneKey);
		return (Map<String, Object>) parser.parse(xml, null);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void successHeadGivesOneKeyMapAndList() {
		// The keys are given as Details and new, yet the record is read back under details and its
		// ID as id, so element names are matched and stored in lower case.
		Map<String, Object> r = parse("new", "Details",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><result><flag>true</flag><msg></msg></result>"
						+ "<body><details><ID>7</ID><username>张三</username></details>"
						+ "<new><id>1</id><title>一</title></new><new><id>2</id><title>二</title></new></body></root>");
		assertEquals("1", r.get("result"));
		Map<String, String> one = (Map<String, String>) r.get("details");
		assertEquals("7", one.get("id"));
		assertEquals("张三", one.get("username"));
		// Every element named by the list key lands in list in document order, so index 1 holds
		// the second new element.
		List<Map<String, String>> list = (List<Map<String, String>>) r.get("list");
		assertEquals(2, list.size());
		assertEquals("二", list.get(1).get("title"));
	}

	@Test
	public void msgBeforeFlagIsAFailureWithThatMsg() {
		// Here the list key is empty and msg comes before flag, yet msg still reaches the map.
		Map<String, Object> r = parse("", "details",
				"<root><result><msg>用户已经过期</msg><flag>false</flag></result><body/></root>");
		assertEquals("0", r.get("result"));
		assertEquals("用户已经过期", r.get("msg"));
	}

	@Test
	public void noReplyIsAFailure() {
		// HttpUtil hands null to the parser when the request fails
		assertEquals("0", parse("new", "", null).get("result"));
	}
}
