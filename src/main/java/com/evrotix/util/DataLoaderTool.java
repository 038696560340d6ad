package com.evrotix.util;

import java.util.List;
import java.util.Map;

public abstract class DataLoaderTool {
	/**
	 * 缓存中获取新闻列表
	 * @param specialCachePreKey 缓存特异性前缀
	 * @return 此处返回新闻List,其类型实约定的map类型
	 */
	public abstract List loadDataFromCache(String specialCachePreKey); 
	public abstract void saveDataToCache(Object cacheObj,String specialCachePreKey);
	/**
	 * 服务器上加载数据
	 * @param param
	 * @return 返回List 内元素为Map
	 */
	public abstract List loadDataFromServ(Map param);
	/**
	 * 判断缓存数据是否过期
	 * @param specialCachePreKey
	 * @return
	 */
	public abstract boolean cacheDataNotExpire(String specialCachePreKey);
}
