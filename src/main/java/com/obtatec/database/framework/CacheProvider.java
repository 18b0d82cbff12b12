package com.obtatec.database.framework;

/**
 * 缓存实现者
 */
public interface CacheProvider {

    /**
     * 创建cache实现的提供
     * 
     * @param base
     * @param config
     * @return
     */
    Cache newCache(Querier base, TableConfig config);

}
