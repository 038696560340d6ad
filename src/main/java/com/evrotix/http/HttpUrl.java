/*
 * Static builders for server addresses: each API method appends an endpoint name, plus a query
 * string for some, to the shared Url base on port 18888. The page constants use the same host
 * without that port.
 */
package com.evrotix.http;

import com.evrotix.utils.StringUtils;

public class HttpUrl {
	public static final String SERVER_URL_PATH = "http://app-server.example:18888/";// 服务器地址
	public static final String Url = SERVER_URL_PATH + "Joymain3_interface/api/";

	//开始启动广告页

	public static String getAdUrl(){
		return Url + "retrieveAllGuide";
	}
	
	//意见反馈
	public static String createFeedbackUrl(String content, String contact, int userId){
		// content and contact pass through StringUtils.toUTF before they are inserted, while
		// userId is appended as a plain decimal.
		return Url + "createFeedback?content="+StringUtils.toUTF(content)+"&contactInformation="+StringUtils.toUTF(contact)+"&userId="+userId;
	}
	
	public static final String videoUrl = "http://app-server.example/jm/video.jsp";
	public static final String infoUrl = "http://app-server.example/jm/baodating.jsp";
	public static final String h5Url = "http://app-server.example/jm/h5.jsp";
	
	
	//热门搜索
	public static String getHotKeyWord(){
		return Url + "retrieveAllKeyword";
	}
	
	//商品分类
	public static String getProductCategory(){
		return Url + "retrieveAllProductCategory";
	}
	
	//根据分类id获取商品列表
	public static String getProduct(int categoryId){
		return Url + "retrieveProductsByCategoryId?categoryId="+categoryId;
	}
	

	//最新新闻数量
	public static String getLatestNewsUrl(String date){
		// date is inserted exactly as given, with no conversion.
		return Url + "old/retrieveLatestNewsCount?date="+date;
	}
	
	//照片列表
	public static String getPhotosUrl(int startId, String encryption){
		// startId goes into firstResult while maxResults is fixed at 10 and type at 0; for
		// example, startId 20 produces firstResult=20&maxResults=10.
		return Url + "old/retrieveZMapDeportList?type=0&firstResult="+startId+"&maxResults=10&encryption="+encryption;
	}
}
