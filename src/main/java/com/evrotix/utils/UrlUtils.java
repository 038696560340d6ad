package com.evrotix.utils;

public class UrlUtils {
	/** The JSON news list of a category kind (0 to 2). */
	public static String getNewsByKind(int kind) {
		return "https://service.example/JoyMainService.asmx/getNewsByKindJson?kind=" + kind;
	}
}
