/*
 * Performs blocking GET requests. Parameters are appended as a URL-encoded query string, and the
 * whole response body is read into one string. The outcome goes into a map with "result", "msg"
 * and "r0". The public overload passes "r0" to an IXmlParser when one is given and otherwise
 * returns that map itself.
 */
package com.evrotix.util;

import android.util.Log;

import com.evrotix.cc.Global;
import com.evrotix.xml.IXmlParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpUtil {
	@SuppressWarnings("unchecked")
	public static Object syncRequest(String urlStr,
			LinkedHashMap<String, String> params, IXmlParser parser) {
		Map<String, String> returnMap = syncRequest(urlStr, params);
		// 处理返回值
		if (parser != null) {
			// On failure "r0" is absent, so the parser receives null.
			return parser.parse(returnMap.get("r0"), null);
		} else {
			return returnMap;
		}

	}

	private static Map<String, String> syncRequest(String urlStr, Map<String, String> params) {
		Map<String, String> rResult = new HashMap<String, String>();
		URL url;
		// This changes the caller's map: the added entry is sent with every request and comes last
		// in a LinkedHashMap's query order.
		params.put("encryption", Global.getInstance().getEncryption());
		try {
			urlStr = urlStr + "?";
			Iterator<String> it = params.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				String value = params.get(key);
				value = URLEncoder.encode(value, "utf-8");
				// Each pair is followed by "&", so the query ends with a trailing "&"; URLEncoder
				// turns a value such as "x y" into "x+y".
				urlStr += key + "=" + value + "&";
			}
			url = new URL(urlStr);
			URLConnection conn = url.openConnection();
			conn.connect();
			InputStream responseStream = conn.getInputStream();
			BufferedReader responseBuffer = new BufferedReader(new InputStreamReader(responseStream));
			StringBuilder stringBuffer = new StringBuilder();
			String line;
			
			while ((line = responseBuffer.readLine()) != null) {
				// readLine strips line breaks, so the lines of a multi-line body are joined with
				// no separator.
				stringBuffer.append(line);
			}
			String response = stringBuffer.toString();
			rResult.put("result", "1");
			rResult.put("msg", "");
			rResult.put("r0", response);
		} catch (Exception e) {
			Log.d(HttpUtil.class.toString(), "调用服务器返回异常："+e);
			e.printStackTrace();
			// Any exception, including a null parameter value passed to URLEncoder.encode, ends
			// here as result "0" with a user-facing message.
			rResult.put("result", "0");
			rResult.put("msg", "好像出现了一点小问题，请稍后再试~~");
		}
		return rResult;
	}

}
