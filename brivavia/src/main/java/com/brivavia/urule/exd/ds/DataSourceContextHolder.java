/*
 * Keeps one data source name per thread. The name stays on a pooled thread until clearDataSource
 * removes it.
 */
package com.brivavia.urule.exd.ds;

/**
 * 当前线程使用的数据源名称，未设置时使用默认数据源
 */
public class DataSourceContextHolder {
	private static final ThreadLocal<String> CONTEXT = new ThreadLocal<>();

	public static void setDataSource(String dataSource) {
		CONTEXT.set(dataSource);
	}

	public static String getDataSource() {
		return CONTEXT.get();
	}

	public static void clearDataSource() {
		CONTEXT.remove();
	}
}
