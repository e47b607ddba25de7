/*
 * Reads and writes data-link rows in urule_exd_datalink through the shared JdbcTemplate. The list
 * method fills a Page using two queries: a count over the filtered query wrapped as a subquery,
 * then the page slice built by RuleSqlUtils.getPageSql. Both are bound to the same parameter list.
 * Single reads return the first matching row or null, and inserts and updates stamp the current
 * time and the login user from SecurityUtils.
 */
package com.brivavia.urule.exd.service;

import com.brivavia.urule.exd.model.DataLink;
import com.brivavia.urule.exd.utils.Page;
import com.brivavia.urule.exd.utils.RuleSqlUtils;
import com.brivavia.urule.exd.utils.SecurityUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service(DataLinkService.BEAN_ID)
public class DataLinkService {
	public static final String BEAN_ID = "urule.dataLinkService";
	@Resource(name = "jdbcTemplate")
	JdbcTemplate jdbcTemplate;

	/**
	 * Both filters are optional, and a blank name or code adds no condition. For name "pay" and
	 * code "P1" the query ends in "where 1=1 and name like ? and code=?" with the parameters
	 * "%pay%" and "P1".
	 */
	public void getDataLinkList(Page<DataLink> page, String name, String code) {
		StringBuilder sql = new StringBuilder("select id, name, code,bindtype, sql_ds sqlDs, bind, projectid, in_param inParam, out_param outParam, createdate, createuser, updatedate, updateuser,out_datatype outDataType  ");
		sql.append(" from urule_exd_datalink where 1=1");
		List<Object> paramList = new ArrayList<Object>();
		if (StringUtils.isNotBlank(name)) {
			sql.append(" and name like ?");
			paramList.add("%" + name + "%");
		}
		if (StringUtils.isNotBlank(code)) {
			sql.append(" and code=?");
			paramList.add(code);
		}
		sql.append("  order by createDate desc");
		//首先获得总条数  
        StringBuilder countSql = new StringBuilder("select count(*) from (");
        countSql.append(sql);
        countSql.append(" )  subquery");
        // The count runs over the same filtered query, order clause included, so the total matches
        // the rows the page slice is cut from.
        int total = jdbcTemplate.queryForObject(countSql.toString(), paramList.stream().toArray(), Integer.class);
        page.setTotal(total);
        StringBuilder pageSql = RuleSqlUtils.getPageSql(page, sql,paramList);

		// The parameter array is taken after getPageSql returns, so whatever that call leaves in
		// paramList is bound as well.
		List<DataLink> pageData = jdbcTemplate.query(pageSql.toString(), paramList.stream().toArray(), 
						new BeanPropertyRowMapper<DataLink>(DataLink.class));
		page.setPageData(pageData);
	}

	
	/**
	 * The one argument is bound to both placeholders, so a row is found by its code or by its id.
	 * When several rows match, only the first one returned is used.
	 */
	public DataLink getDataLink(String code) {
		String sql = "select id, name,code, bindtype, sql_ds sqlDs, bind, projectid, in_param inParam, out_param outParam, createdate, createuser, updatedate, updateuser,remark,out_datatype outDataType from urule_exd_datalink where code=? or id =?";
				
		List<DataLink> list = jdbcTemplate.query(sql,
				new BeanPropertyRowMapper<DataLink>(DataLink.class),code,code);
		if (list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	public void saveDataLink(DataLink dataLink) {
		String sql = "INSERT into URULE_EXD_DATALINK(id, name,code, bindtype, sql_ds, bind, projectid, in_param, out_param, createdate, createuser,remark,out_datatype ) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)";

		jdbcTemplate.update(
				sql,
				new Object[] { dataLink.getId(), dataLink.getName(), 
						dataLink.getCode(),dataLink.getBindType(),dataLink.getSqlDs(),dataLink.getBind(),
						dataLink.getProjectId(), dataLink.getInParam(),dataLink.getOutParam(),
						new Date(),SecurityUtils.getLoginUsername(),
						dataLink.getRemark(),dataLink.getOutDataType()
						});
	}

	/**
	 * Projectid and the create columns are not in the set list, so they keep their inserted
	 * values.
	 */
	public void updateDataLink(DataLink dataLink) {
		String sql = "update URULE_EXD_DATALINK set name=?,code=?,bindtype=?,sql_ds=?,bind=?,in_param=?,out_param=?, updateDate=?,updateUser=?,remark=? ,out_datatype=? where id=?";
		jdbcTemplate.update(sql, new Object[] { dataLink.getName(), dataLink.getCode(),dataLink.getBindType(),dataLink.getSqlDs(),dataLink.getBind(),dataLink.getInParam(),
						dataLink.getOutParam(),
						new Date(),
						SecurityUtils.getLoginUsername(), dataLink.getRemark(),dataLink.getOutDataType(),dataLink.getId() });
	}

	public void deleteDataLink(String id) {
		String sql = " delete from URULE_EXD_DATALINK where id=? ";
		jdbcTemplate.update(sql, new Object[] { id });
	}
	
	
}
