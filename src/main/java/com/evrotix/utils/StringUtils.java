package com.evrotix.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {
	/** URL-encodes a query value as UTF-8; null gives "". */
	public static String toUTF(String str) {
		try {
			return str == null ? "" : URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}

	/** Formats a time given in seconds since the epoch. */
	public static String formatDate(long seconds, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(seconds * 1000));
	}
}
