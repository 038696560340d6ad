/*
 * Serves list pages either from a per-page disk cache or from the server, through a DataLoaderTool
 * chosen by query type. loadData first copies the query's loader, key names, limit and cache
 * prefix into instance fields; the private helpers read those fields, so they only work after
 * loadData has set them. Entries are maps ordered by the value under cacheKey, compared as numbers
 * or dates. Depending on the query direction, data is merged into or replaces the cached list, and
 * every save is truncated to the first DISK_CACHE_LIMIT entries.
 */
package com.evrotix.util;

import com.evrotix.model.QueryObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 缓存数据处理,数据缓存和读取
 * 缓存的数据为列表,条数不超过100条
 * 读缓存逻辑：
 * 获取缓存文件如果无数据或者文件已经过期,则从服务器加载新数据,且更新缓存文件
 * 如果缓存文件有适用数据并且不过期,根据查询方向
 * 	向上查询,取缓存中大于参考值的前面的所有数据+新加载的数据,并且更新缓存文件
 *  向下查询,取缓存中小于参考值的后面的limit数据,不足limit条数再向服务器请求
 */
public class DataLoadUtil {
	/**
	 * Upper bound on how many entries are written to disk; longer lists keep only their head.
	 */
	final static private int DISK_CACHE_LIMIT=100;
	/**
	 * Shared by all instances and filled once at class load; loadData looks up the loader by
	 * QueryObj's query type.
	 */
	private static Map<String,DataLoaderTool> dataLoaderToolMap=new HashMap<String,DataLoaderTool>();	
	//新闻,图片,推荐 各种类型数据加载器对应
	static{
		dataLoaderToolMap.put("JOY_LIFE_NEWS", new NewsDataloaderTool());
		dataLoaderToolMap.put("JOY_LIFE_FIGURE_SHOW", new FigureShowDataloaderTool());
		dataLoaderToolMap.put("JOY_LIFE_NEW_RECOMMEND", new NewsRecommendDataloaderTool());
	}
	private int limit;
	DataLoaderTool dataLoaderTool;
	Map paramMap;
	/**
	 * Name of the map field in each entry whose value orders the list and is compared against the
	 * query value.
	 */
	private String cacheKey;
	private String cacheKeyType;
	private String specialCachePreKey=null;
	List cacheList=new ArrayList();
	/**
	 * Returns a List of maps, straight from the server or cache, or a merge of both. A missing or
	 * expired cache always falls through to a server load that overwrites the cache.
	 */
	public Object loadData(QueryObj queryObj){
		specialCachePreKey=queryObj.getSpecialKey();
		String queryType=queryObj.getQueryType();
		limit=queryObj.getLimit();
		dataLoaderTool=dataLoaderToolMap.get(queryType);
		paramMap=queryObj.getParamMap();
		cacheKey=queryObj.getCacheKey();
		cacheKeyType=queryObj.getCacheKeyType();
		Object queryValue=queryObj.getQueryValue();
		boolean notNeedCache=queryObj.getNotNeedCache();
		// Bypassing the cache also skips every save, so the disk copy is left untouched.
		if(notNeedCache){//这里数据不走缓存
			return dataLoaderTool.loadDataFromServ(paramMap);
		}
		cacheList=dataLoaderTool.loadDataFromCache(specialCachePreKey);
		boolean cacheValidate=hasValidCache(cacheList);
		if(cacheValidate){//当前页面的缓存数据有效
			List returnList;
			// "NEW" means a refresh from the top, "NORMAL" returns the cache as is, and any other
			// direction loads further entries relative to the query value.
			if(queryObj.getQueryDerection().equals("NEW")){//刷新做特殊处理
				//所有数据先到服务器上加载一遍，再将新的数据做下处理和缓存数据合并
				returnList=dataLoaderTool.loadDataFromServ(paramMap);//到服务器去加载数据
				saveNewDataToCache(returnList,cacheList);//保存新数据到本地
			}else if(queryObj.getQueryDerection().equals("NORMAL")){
				returnList=cacheList;
			}else{
				returnList=getMoreData(queryObj,cacheList);//getMoreData多半会执行一次saveDataToCache
			}
			return returnList;
		}
		List returnList=dataLoaderTool.loadDataFromServ(paramMap);
		saveDataToCache(returnList);//这里需要在缓存最多DISK_CACHE_LIMIT条,当超过此长度采取取前面部分的办法
		return returnList;
	}
	/**
	 * 首先缓存数据会进一步过期处理，不在是实时的
	 * 需要再一步判断，当缓存数据的上边界时，需要去服务器拉过期数据
	 * @param queryObj
	 * @param cacheList
	 * @return
	 */
	private List getMoreData(QueryObj queryObj,List cacheList){
		List returnList=null;
		this.cacheKey=queryObj.getCacheKey();
		int cacheSize=cacheList.size();
		// The cache is non-empty here because hasValidCache checked it before getMoreData is
		// reached.
		Map lastObj=(Map) cacheList.get(cacheSize-1);
		Object lastKeyValue=lastObj.get(cacheKey);
		Object queryValue=queryObj.getQueryValue();
		this.cacheKeyType=queryObj.getCacheKeyType();
		// A positive result means the query value is greater than the last cached key value.
		Float compareResult=compareValue(cacheKeyType,queryValue,lastKeyValue);//参考值跟缓存文件的的最后一个值比较
		if(compareResult>0){//说明缓存过期,需要到服务器请求	
			Map firstObj=(Map) cacheList.get(0);
			Object firstKeyValue=firstObj.get(cacheKey);
			Float compareFirstResult=compareValue(cacheKeyType,queryValue,firstKeyValue);//参考值跟缓存文件的的第一个值比较，此部分相当于决定是否FootRefresh
			// A query value above even the first cached value means the whole cache is behind, so
			// the server result replaces it entirely.
			if(compareFirstResult>0){//这里有可能同样反复场景下需要刷新
				returnList=dataLoaderTool.loadDataFromServ(paramMap);
				this.saveDataToCache(returnList);
				return returnList;
			}
			//这一部分仅能走取缓存后边数据的业务,数据查找范围应该为缓存数据中切掉无效过期数据的部分
			for(int i=0;i<cacheSize;i++){
				Map cacheMap=(Map) cacheList.get(i);
				Float result=compareValue(cacheKeyType,queryValue,cacheMap.get(cacheKey));
				if(result>0){
					// Serves from the cache only if at least limit entries follow position i. For
					// example, cacheSize 50, limit 20 and i 10 leave 39, so entries 10–29 are
					// returned as a subList view backed by the cached list.
					if(cacheSize-i-1>=limit){
						returnList=cacheList.subList(i,i+limit);
					}else{//此时需要去服务器上取更多的数据
						returnList=dataLoaderTool.loadDataFromServ(paramMap);
						if(cacheList.size() < DISK_CACHE_LIMIT && returnList != null && returnList.size() > 0){//获取到的服务器的数据不为空
							// Clearing through the subList view removes entries i onward from
							// cacheList itself, so the server page takes their place.
							cacheList.subList(i,cacheSize).clear();//i起的数据服务器已返回,只保留i之前的
							cacheList.addAll(returnList);//新数据跟老数据合并到一起
							saveDataToCache(cacheList);//保存新数据到本地
						}
					}
					return returnList;
				}
			}
		}else{//当前请求的值处于缓存中
			// The query value is at or below the last cached value, so the next page comes from
			// the server.
			returnList=dataLoaderTool.loadDataFromServ(paramMap);
			if(returnList!=null&&returnList.size()>0){
				// Server data is appended only when the query value equals the last cached value
				// exactly; otherwise the cache is saved unchanged.
				if(compareResult==0){//此时说明缓存文件的在最后一个元素已经与服务器同步，那么服务器上任何读取的数据都拼接到缓存文件中
					//否则当前的最后一个元素其实没超过1个页面
					cacheList.addAll(returnList);
				}
				this.saveDataToCache(cacheList);
			}
		}
		return returnList;
	}
	/**
	 * 将新获取到的数据合并到缓存中而且此种情况并未出现缓存数据在上边过期的情况
	 * @param newDataList
	 * @param cacheList
	 */
	private void saveNewDataToCache(List newDataList,List cacheList){
		if(newDataList==null||newDataList.size()==0){//新获取到的数据为空则不处理
			return;
		}
		if(cacheList==null||cacheList.size()==0){//缓存文件为空,则需要缓存网络取得的数据
			this.saveDataToCache(newDataList);
			return;
		}
		// Compares the oldest new entry against the newest cached entry to find where the two
		// lists meet.
		Map newLastObj=(Map) newDataList.get(newDataList.size()-1);
		Map oldFirstObj=(Map) cacheList.get(0);
		Float compareResult=0f;
		if(newLastObj.get(cacheKey)==null||oldFirstObj.get(cacheKey)==null){//这里是兼容如关注粉丝这种没有参考值的加载类型
			return;
		}
		// A positive difference means the new page does not reach the cache at all, so the cache
		// is replaced rather than merged.
		compareResult=compareValue(cacheKeyType,newLastObj.get(cacheKey),oldFirstObj.get(cacheKey));//compareResult=newLastObj.get(cacheKey).value-oldFirstObj.get(cacheKey).value
		if(compareResult>0){//为刷新,则更新缓存文件所有内容
			this.saveDataToCache(newDataList);
			return;
		}
		int cacheSize=cacheList.size();
		for(int i=0;i<cacheSize;i++){
			Map cacheMap=(Map) cacheList.get(i);
			Float result=compareValue(cacheKeyType,newLastObj.get(cacheKey),cacheMap.get(cacheKey));
			// Entries at or above the new list's last value are skipped as already present. The
			// remaining cached tail is appended to newDataList in place, so the list loadData
			// returns carries it too.
			if(result>0){
				newDataList.addAll(cacheList.subList(i,cacheSize));
				this.saveDataToCache(newDataList);
				return;
			}			
		}
	}
	/**
	 * 2个数据进行比较(数字比较和日期比较)
	 * @param compareType
	 * @param firstValue
	 * @param secondValue
	 * @return
	 */
	private Float compareValue(String compareType,Object firstValue,Object secondValue){
		// "NUMBER" subtracts the parsed floats. "DATE" treats a null first value as smaller and a
		// null second value as larger, otherwise it subtracts the millisecond times. Any other
		// type returns 0, so every pair compares equal.
		if(compareType=="NUMBER"){
			return Float.parseFloat(firstValue.toString())-Float.parseFloat(secondValue.toString());
		}else if(compareType=="DATE"){
			if(firstValue==null){
				return -1f;
			}else if(secondValue==null){
				return 1f;
			}else{
				float result=Util.parseDate(firstValue.toString()).getTime()-Util.parseDate(secondValue.toString()).getTime();
				return Float.valueOf(result);
			}
		}else{
			return 0f;
		}
	}
	/**
	 * Valid means non-empty and reported unexpired by the current loader for the current prefix.
	 */
	private boolean hasValidCache(List cacheList){
		if(cacheList!= null&&cacheList.size()!=0
				&&dataLoaderTool.cacheDataNotExpire(specialCachePreKey)){//缓存数据且有效
			return true;
		}
		return false;
	}
	private void saveDataToCache(List cacheObj){
		if(cacheObj!=null&&cacheObj.size()>0){
			if(cacheObj.size()<=DISK_CACHE_LIMIT){
				dataLoaderTool.saveDataToCache(cacheObj,specialCachePreKey);
			}else{
				// Copying the first 100 entries into a new ArrayList stores an independent list
				// instead of a view. For example, 130 entries are saved as the first 100.
				List cacheNew=new ArrayList(cacheObj.subList(0, DISK_CACHE_LIMIT));//缓存最多可以容纳DISK_CACHE_LIMIT条
				dataLoaderTool.saveDataToCache(cacheNew,specialCachePreKey);
			}
		}
	}
}
