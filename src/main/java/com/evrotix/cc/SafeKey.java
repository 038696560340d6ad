/*
 * Signs a string with one of a fixed list of keys picked from the request time, and returns the
 * signature bytes as a String.
 */
package com.evrotix.cc;

import com.evrotix.safe.Signaturer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SafeKey {

	static List<String> keyList;
	
	static {
		keyList=new ArrayList<String>();
		keyList.add("PRIVATE_KEY_PLACEHOLDER_1");
		keyList.add("PRIVATE_KEY_PLACEHOLDER_2");
		keyList.add("PRIVATE_KEY_PLACEHOLDER_3");
		keyList.add("PRIVATE_KEY_PLACEHOLDER_4");
		keyList.add("PRIVATE_KEY_PLACEHOLDER_5");
	}
	
	public static String sign(Date reqDate,String data){
		// The key index is the time in milliseconds modulo the list size: 1003 ms gives 1003 % 5 =
		// 3, which picks the fourth key.
		long key=reqDate.getTime()%keyList.size();
		data=data==null?"":data;
		byte[] afterSigned=Signaturer.sign(keyList.get((int) key).getBytes(), data);
		return new String(afterSigned);
	}
}
