/*
 * Carries paging input, a 1-based page index and size, into a query, and brings the total count
 * and that page's rows back out.
 */
package com.brivavia.urule.exd.utils;

import java.util.List;

/**
 * 分页查询：页码从1开始
 */
public class Page<T> {
	private int pageIndex;
	private int pageSize;
	private int total;
	private List<T> pageData;

	public Page(int pageIndex, int pageSize) {
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}

	/**
	 * Zero-based offset of the first row: page 2 of size 10 gives (2-1)*10 = 10.
	 */
	public int getStartIndex() {
		return (pageIndex - 1) * pageSize;
	}

	/**
	 * Exclusive end of the page: here 2*10 = 20.
	 */
	public int getEndIndex() {
		return pageIndex * pageSize;
	}

	public int getPageSize() { return pageSize; }
	public int getTotal() { return total; }
	public void setTotal(int total) { this.total = total; }
	public List<T> getPageData() { return pageData; }
	public void setPageData(List<T> pageData) { this.pageData = pageData; }
}
