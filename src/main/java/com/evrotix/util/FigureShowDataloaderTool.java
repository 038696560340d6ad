/*
 * Loads a list of slideshow entries either from the disk cache or from a server request. Cached
 * lists go under a base key, optionally followed by "_" and a caller prefix. Each save also stores
 * the current Date under a matching version key. cacheDataNotExpire reads that Date to judge
 * freshness, so a caller can check it before choosing between loadDataFromCache and
 * loadDataFromServ, and can then pass a server result to saveDataToCache.
 */
package com.evrotix.util;

import com.evrotix.xml.OneKeyAndListXmlParser;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 幻灯片数据加载器
 */
public class FigureShowDataloaderTool extends DataLoaderTool {

	/**
	 * This is the shared singleton disk cache; cacheDataNotExpire fetches the instance again
	 * instead of using this field.
	 */
	private DiskCache diskCache = DiskCache.getInstance();

	private static final String DISK_CACHE_KEY = "JOY_LIFE_FIGURE_SHOW_CACHE_OBJ";
	private static final String DISK_CACHE_VERION = "JOY_LIFE_FIGURE_SHOW_CACHE_OBJ_VERION";
	
	@SuppressWarnings("rawtypes")
	@Override
	public List loadDataFromCache(String preKey) {
		if (preKey != null) {
			// The entry stored under the key is cast to List, so a stored value of another type
			// throws ClassCastException here.
			return (List) diskCache.get(DISK_CACHE_KEY + "_" + preKey);
		}else{
			return (List) diskCache.get(DISK_CACHE_KEY);
		}
	}

	@Override
	public void saveDataToCache(Object cacheObj, String preKey) {
		// A null result is never cached, so the earlier list and its timestamp stay in place.
		if (cacheObj != null) {
			if(preKey != null){
				diskCache.store(DISK_CACHE_KEY + "_" + preKey, cacheObj);
				// The version timestamp is written after the data and records when this prefix was
				// last refreshed.
				diskCache.store(DISK_CACHE_VERION + "_" + preKey,new Date());
				
			}else{
				diskCache.store(DISK_CACHE_KEY,cacheObj);
				diskCache.store(DISK_CACHE_VERION,new Date());
			}
		}
	}

	@Override
	public boolean cacheDataNotExpire(String preKey) {
		boolean flag = false;
		String versionKey;
		if(preKey != null && preKey != ""){
			versionKey = DISK_CACHE_VERION + "_" + preKey;
		}else{
			versionKey = DISK_CACHE_VERION;
		}
		Date versionTime = (Date) DiskCache.getInstance().get(versionKey);
		if (versionTime != null) {
			// Data counts as fresh for 20 * 60 * 1000 = 1,200,000 ms: a timestamp saved 19 minutes
			// ago gives true and one saved 21 minutes ago gives false. A missing timestamp gives
			// false.
			if ((new Date().getTime() - versionTime.getTime()) < 20 * 60 * 1000) {
				flag = true;
			}
		}
		return flag;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public List loadDataFromServ(Map queryParams) {
		// queryParams must contain "limit" and "type", because toString on a missing value throws
		// NullPointerException. "startId" is optional and becomes an empty "nextTime" when absent.
		Object startId = queryParams.get("startId");
		String queryLimit = queryParams.get("limit").toString();
		OneKeyAndListXmlParser oneKeyAndListXmlParser = new OneKeyAndListXmlParser();
		oneKeyAndListXmlParser.setKey("figureshow", "");

		LinkedHashMap<String, String> jl_params = new LinkedHashMap<String, String>();
		jl_params.put("nextTime", startId==null?"":startId.toString());
		jl_params.put("limit", String.valueOf(queryLimit));
		jl_params.put("type", queryParams.get("type").toString());
		Map<String, Object> response = (Map<String, Object>) HttpUtil.syncRequest("http://server.example/NewEvroTix/FigureShow_queryFigureShow.do", jl_params, oneKeyAndListXmlParser);
		// The parsed response must carry a "result" entry. Only the value "1" returns its "list";
		// any other value returns null.
		if(response.get("result").toString().equals("1")){
			return (List<?>) response.get("list");
		}else{
			return null;
		}
	}
}
