/*
 * Wraps a query in paging SQL for the configured database platform (mysql when none is set), using
 * ROWNUM bounds for Oracle or a LIMIT clause otherwise, and appends the bind values to the
 * caller's list in placeholder order.
 */
package com.brivavia.urule.exd.utils;

import com.brivavia.urule.console.database.util.JdbcUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CoreUtils {
	
	public static String getDataBaseDb() {
		
		String ymlDbType = JdbcUtils.getPlatform();
		if(StringUtils.isEmpty(ymlDbType)) {
			ymlDbType="mysql";
		}
		return ymlDbType;
	}
	
	/**
	 * 获取分页查询的sql，并把分页参数追加到参数列表
	 */
	public static StringBuilder getPageSql(Page<?> page,StringBuilder sql,List<Object> paramList) {
		StringBuilder pageSql = new StringBuilder("");
		String ymlDbType = getDataBaseDb().toLowerCase();
		if(ymlDbType.contains("oracle")) {
			pageSql.append(" SELECT * FROM (SELECT a.*, ROWNUM rn FROM ( ");
			pageSql.append(sql);
			pageSql.append(" ) a  WHERE ROWNUM <= ? )WHERE rn > ? ");
			// The end index binds the inner ROWNUM bound first, then the start index binds the
			// outer rn bound.
			paramList.add(page.getEndIndex());
			paramList.add(page.getStartIndex());
		}else {
			// This branch changes the caller's sql builder itself, unlike the Oracle branch.
			sql.append(" LIMIT ?, ?");
			pageSql.append(sql);
			paramList.add(page.getStartIndex());
			paramList.add(page.getPageSize());
		}
		return pageSql;
	}

}
