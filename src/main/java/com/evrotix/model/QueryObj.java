/*
 * Plain holder for the settings of one query: a type and value, a page limit, a raw parameter map,
 * a cache key and its type, a special cache key, a direction, and a flag that asks to skip the
 * cache. It has only getters and setters and does no checks, so fields never set stay at Java
 * defaults (null, 0, false).
 */
package com.evrotix.model;

import java.util.Map;

public class QueryObj {
        private String queryType;
        private Object queryValue;
        /**
         * Defaults to false, and its getter is getNotNeedCache rather than an is-style name.
         */
        private boolean notNeedCache;
        //缓存里面的key string
        private String cacheKey;
        //缓存里面的key string 属于什么类型
        private String cacheKeyType;
        //分页
        private int limit;
        /**
         * Raw Map, so neither key nor value types are checked; callers must agree on what goes in
         * it.
         */
        private Map paramMap;
        //特殊情况下使用的缓存key
        private String specialKey;

        //查询方向
        private String queryDerection;

        public String getSpecialKey() {
            return specialKey;
        }

        public void setSpecialKey(String specialKey) {
            this.specialKey = specialKey;
        }

        public Map getParamMap() {
            return paramMap;
        }

        public void setParamMap(Map paramMap) {
            this.paramMap = paramMap;
        }

        public int getLimit() {
            return limit;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }

        public boolean getNotNeedCache() {
            return notNeedCache;
        }

        public void setNotNeedCache(boolean notNeedCache) {
            this.notNeedCache = notNeedCache;
        }

        public Object getQueryValue() {
            return queryValue;
        }

        public void setQueryValue(Object queryValue) {
            this.queryValue = queryValue;
        }

        public String getQueryType() {
            return queryType;
        }

        public void setQueryType(String queryType) {
            this.queryType = queryType;
        }

        public String getCacheKey() {
            return cacheKey;
        }

        public void setCacheKey(String cacheKey) {
            this.cacheKey = cacheKey;
        }

        public String getCacheKeyType() {
            return cacheKeyType;
        }

        public void setCacheKeyType(String cacheKeyType) {
            this.cacheKeyType = cacheKeyType;
        }

    public String getQueryDerection() {
        return queryDerection;
    }

    public void setQueryDerection(String queryDerection) {
        this.queryDerection = queryDerection;
    }
}
