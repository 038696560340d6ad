/*
 * Same cache-then-server scheme as NewsDataloaderTool, but with its own cache keys, so the two
 * lists and their ages are kept apart. It applies the same 20-minute freshness check. Its server
 * request sends only nextTime and limit, with no type.
 */
package com.evrotix.util;

import android.util.Log;

import com.evrotix.xml.OneKeyAndListXmlParser;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NewsRecommendDataloaderTool extends DataLoaderTool{
	
	private static final String DISK_CACHE_KEY = "JOY_LIFE_NEWS_RECOMMEND_CACHE_OBJ";
	private static final String DISK_CACHE_VERION = "JOY_LIFE_NEWS_RECOMMEND_CACHE_OBJ_VERION";

	private DiskCache diskCache = DiskCache.getInstance();	

	@Override
	public List loadDataFromCache(String preKey) {
		List ret;
		
		if(preKey !=null){
			// A non-null preKey selects a suffixed entry. This must match the suffix used when
			// saving, or the lookup returns nothing.
			ret = (List)diskCache.get(DISK_CACHE_KEY + "_" + preKey);
		}else{
			ret = (List)diskCache.get(DISK_CACHE_KEY);
		}
		
		return ret;
	}

	@Override
	public void saveDataToCache(Object cacheObj, String preKey) {
		if (null == cacheObj) {
			return;
		}
		if(preKey !=null){
			//加入前缀
			diskCache.store(DISK_CACHE_KEY + "_" + preKey, cacheObj);
			// The list and its save time are written together, so the age check measures from the
			// last successful save.
			diskCache.store(DISK_CACHE_VERION + "_" + preKey, new Date());
		}else{
			diskCache.store(DISK_CACHE_KEY, cacheObj);
			diskCache.store(DISK_CACHE_VERION, new Date());
		}
	}
	
	@Override
	public boolean cacheDataNotExpire(String preKey) {
		
		boolean ret = false;
		
		String cacheName;
		
		if(preKey !=null && preKey !=""){
			cacheName = DISK_CACHE_VERION + "_" + preKey;			
		}else{
			cacheName = DISK_CACHE_VERION;
		}
		
		Date versionTime = (Date)DiskCache.getInstance().get(cacheName);
		// 20分钟
		long CACHE_INTERVAL = 20L * 60L * 1000L;
		// A list is fresh only while less than 20 minutes have passed since its save time. A
		// missing timestamp counts as expired.
		if(versionTime !=null && (new Date().getTime() - versionTime.getTime()) < CACHE_INTERVAL) {
			ret = true;
		}
		
		return ret;
	}

	@Override
	public List loadDataFromServ(Map queryParams) {
		List ret = null;
		
		Object startId = queryParams.get("startId");
		Object limit = queryParams.get("limit");
		// limit must be present, because calling toString on null throws. A missing startId sends
		// an empty nextTime.
		String loadLimit = limit.toString();
		
		OneKeyAndListXmlParser parser = new OneKeyAndListXmlParser();
		parser.setKey("new", "");
		LinkedHashMap<String,String> jl_params = new LinkedHashMap<String,String>();
		jl_params.put("nextTime", startId == null ? "" : startId.toString());
		jl_params.put("limit", String.valueOf(loadLimit));
		
		Map<String,Object> response = (Map<String,Object>)HttpUtil.syncRequest("http://server.example/NewEvroTix/News_recommendNews.do", jl_params, parser);
		
		// Logs the whole parsed response, with this object's text as the tag, before the result is
		// checked.
		Log.d(this.toString(), response.toString());
		
		String result = response.get("result").toString();
		// Only result "1" yields the list entry. Any other result returns null.
		if(result.equals("1")){
			ret = (List)response.get("list");
		}
		
		return ret;
	}

}
