/*
 * Prepares SQL for execution. replace turns #{...} placeholders in a binding's SQL into named
 * parameters and records their values. getPageSql wraps a query in a paging clause that fits the
 * configured database. main runs replace on a sample statement and prints the result as JSON.
 */
package com.brivavia.urule.exd.utils;

import com.brivavia.urule.console.database.util.JdbcUtils;
import com.brivavia.urule.exd.model.VarBind;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/***
 * sql替换
 *
 */
public class RuleSqlUtils {

	private static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("#\\{([^}]+)}");

	/***
	 * 将原始sql中的#{}占位符转换为命名参数 1、 #{a} 用inParam  2、 #{#.a} 用mapData
	 * @param varBind
	 * @param inParam
	 * @param mapData
	 * @return
	 */
	public static VarBind replace(VarBind varBind, Map<String, Object> inParam,Map<String, Object> mapData){
		// #{id} becomes :id and its value is expected in inParam, while #{#.name} becomes :#name
		// and its value is copied from mapData into inParam under #name. The sample in main yields
		// id = :id AND name = :#name with #name set to aaa. A supplied inParam is changed in
		// place, and the same map is stored on the binding.
		Matcher matcher = PLACEHOLDER_PATTERN.matcher(varBind.getBind());
		StringBuffer sb = new StringBuffer();
		if (inParam == null) {
			inParam = new HashMap<>();
		}
		while (matcher.find()) {
			String matcherStr = matcher.group(1);
			// A #. anywhere in the placeholder selects mapData, and every occurrence of #. is
			// stripped to form the key.
			if(matcherStr.indexOf("#.") > -1){
				String fieldName =matcherStr.replace("#.","");
				Object object = mapData.get(fieldName);
				inParam.put("#"+fieldName, object);
				matcher.appendReplacement(sb, Matcher.quoteReplacement(":#"+fieldName));
				continue;
			}
		
			
			matcher.appendReplacement(sb, Matcher.quoteReplacement(":"+matcherStr));
		}
		matcher.appendTail(sb);
		varBind.setSql(sb.toString());
		varBind.setMappingParam(inParam);
		return varBind;
	}


	public static String getDataBaseDb() {
		String ymlDbType = JdbcUtils.getPlatform();
		// An empty platform setting falls back to mysql paging.
		if (StringUtils.isEmpty(ymlDbType)) {
			ymlDbType = "mysql";
		}
		return ymlDbType;
	}
	public static StringBuilder getPageSql(Page<?> page,StringBuilder sql,List<Object> paramList ) {
		StringBuilder pageSql = new StringBuilder("");
		String ymlDbType = getDataBaseDb().toLowerCase();
		// The platform name is lowercased first, so any name that contains oracle gets ROWNUM
		// paging.
		if (ymlDbType.contains("oracle")) {
			// oracle分页
			//假设总记录数是56条，假如每页为10条，页码为7， SQL语句为
			//SELECT * FROM (select ro.*,rownum rn from (SELECT ...) ro where rownum<=70) where rn>60
			pageSql.append(" SELECT * FROM (SELECT a.*, ROWNUM rn FROM ( ");
			pageSql.append(sql);
			pageSql.append(" ) a  WHERE ROWNUM <= ? )WHERE rn > ? ");
			// The end index comes before the start index because the markers appear in that order.
			paramList.add(page.getEndIndex());
			paramList.add(page.getStartIndex());
		} else {
			// 除了oracle之外的数据库
			sql.append(" LIMIT ?, ?");
			// The LIMIT clause is appended to the caller's own builder and then copied, and its
			// parameters are the offset followed by the page size.
			pageSql.append(sql);
			paramList.add(page.getStartIndex());
			paramList.add(page.getPageSize());
		}
		return pageSql;
	}

	
	public static void main(String[] args) throws IOException {
		Map<String, Object>  inParam = new HashMap<>();
		inParam.put("id", "1");
		inParam.put("name", "张三");
		Map<String, Object>  mapData = new HashMap<>();
		mapData.put("name", "aaa");
		
		String sql= "SELECT * FROM users WHERE id = #{id} AND name = #{#.name}";
		VarBind varBind = new VarBind();
		varBind.setBind(sql);
		varBind =replace(varBind, inParam, mapData);
		System.out.println(JsonUtils.toJSON(varBind));
	}

	

}
