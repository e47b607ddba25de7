/*
 * Routes each connection request to the data source registered under the current thread's name
 * from DataSourceContextHolder. With no name set, or an unregistered one, the lenient fallback
 * uses the default built from DataSourceProperties. Registering and unregistering update a
 * concurrent map and then rebuild the resolved targets.
 */
package com.brivavia.urule.exd.ds;

import com.alibaba.druid.pool.DruidDataSource;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;
import org.springframework.stereotype.Component;

/**
 * 程序的数据源：按DataSourceContextHolder中的名称路由到已注册的数据源，否则使用application.yml中的默认数据源
 */
@Component
public class DynamicDataSource extends AbstractRoutingDataSource {
	private final Map<String, DataSource> dataSourceMap = new ConcurrentHashMap<>();

	public DynamicDataSource(DataSourceProperties properties) {
		setDefaultTargetDataSource(properties.initializeDataSourceBuilder().build());
		// An empty target map lets afterPropertiesSet succeed before any source is registered.
		setTargetDataSources(new HashMap<>());
	}

	@Override
	protected Object determineCurrentLookupKey() {
		return DataSourceContextHolder.getDataSource();
	}

	public Map<String, DataSource> getDataSourceMap() {
		return dataSourceMap;
	}

	public void registerDataSource(String key, DataSource dataSource) {
		dataSourceMap.put(key, dataSource);
		refresh();
	}

	public void unregisterDataSource(String key) {
		DataSource dataSource = dataSourceMap.remove(key);
		// Routing is rebuilt before the removed Druid pool is closed, so new lookups stop reaching
		// it first.
		refresh();
		if (dataSource instanceof DruidDataSource) {
			((DruidDataSource) dataSource).close();
		}
	}

	private void refresh() {
		// Only afterPropertiesSet re-resolves the targets; setting the copied map alone would not
		// change routing.
		setTargetDataSources(new HashMap<>(dataSourceMap));
		afterPropertiesSet();
	}
}
