/*
 * Stores database connection settings in urule_exd_ds_sql: name, database type, driver class, URL,
 * credentials, pool sizes and a validation query. listPage runs a count over the filtered query as
 * a subquery, then fetches the page slice from RuleSqlUtils.getPageSql, and puts the total and
 * rows into the Page. get reads one entry by id, with column aliases matching the DsSql
 * properties. save, update and delete act on one id and stamp the login user and time.
 */
package com.brivavia.urule.exd.service;

import com.brivavia.urule.exd.model.DsSql;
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
import org.springframework.stereotype.Repository;

@Repository(DsSqlService.BEAN_ID)
public class DsSqlService {
	public static final String BEAN_ID = "urule.dsSqlService";
	@Resource(name = "jdbcTemplate")
	JdbcTemplate jdbcTemplate;

	/**
	 * Both filters are optional. A non-blank id narrows the list to the rows with that id, and a
	 * name filter such as "main" becomes the parameter "%main%".
	 */
	public void listPage(Page<DsSql> page, String name,String id) {
		StringBuilder sql = new StringBuilder();
		sql.append("select id, name, db_type dbType, driver_class_name driverClassName, url, username, password, initial_size initialSize, max_active maxActive, validation_query validationQuery, create_date createDate, create_user createUser, update_date updateDate, update_user updateUser from urule_exd_ds_sql");
		sql.append(" where 1=1");
		List<Object> paramList = new ArrayList<Object>();
		if (StringUtils.isNotBlank(name)) {
			sql.append(" and name like ?");
			paramList.add("%" + name + "%");
		}
		if (StringUtils.isNotBlank(id)) {
			sql.append(" and id=?");
			paramList.add(id);
		}
		sql.append("  order by createDate desc");
		//首先获得总条数  
      StringBuilder countSql = new StringBuilder("select count(*) from (");
      countSql.append(sql);
      countSql.append(" )  subquery");
      // The count and page queries use the same paramList, so the total matches the rows the page
      // is cut from.
      int total = jdbcTemplate.queryForObject(countSql.toString(), paramList.stream().toArray(), Integer.class);
      page.setTotal(total);
      StringBuilder pageSql = RuleSqlUtils.getPageSql(page, sql,paramList);
		List<DsSql> pageData = jdbcTemplate.query(pageSql.toString(), paramList.stream().toArray(), 
						new BeanPropertyRowMapper<DsSql>(DsSql.class));
		page.setPageData(pageData);
	}
	
	public DsSql get(String id) {
		// The aliases turn snake-case columns into the property names BeanPropertyRowMapper sets,
		// for example max_active into maxActive. Null is returned when no row matches.
		String sql = "select id, name, db_type dbType, driver_class_name driverClassName, url, username, password, initial_size initialSize, max_active maxActive, validation_query validationQuery, create_date createDate, create_user createUser, update_date updateDate, update_user updateUser from urule_exd_ds_sql where 1=1 and id=?";
		
		
		List<DsSql> list = jdbcTemplate.query(sql,
				new BeanPropertyRowMapper<DsSql>(DsSql.class),id);
		if (list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	public void save(DsSql dsSql) {
		// Twelve columns, twelve placeholders and twelve values line up by position. update_date
		// and update_user stay unset until the first update.
		String sql = "INSERT into urule_exd_ds_sql(id, name, db_type, driver_class_name, url, username, password, initial_size, max_active, validation_query, create_date, create_user ) VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";
		jdbcTemplate.update(
				sql,
				new Object[] { dsSql.getId(), dsSql.getName(), dsSql.getDbType(),
						dsSql.getDriverClassName(),dsSql.getUrl(),dsSql.getUsername(),dsSql.getPassword(),
						dsSql.getInitialSize(),dsSql.getMaxActive(),dsSql.getValidationQuery(),
						new Date(),
						SecurityUtils.getLoginUsername()
						});
	}

	public void update(DsSql dsSql) {
		// Overwrites every setting, password included, with what dsSql holds. The create fields
		// are kept.
		String sql = "update urule_exd_ds_sql set "
				+ " name=?, db_type=?, driver_class_name=?, url=?, username=?, password=?, initial_size=?, max_active=?, validation_query=?, update_date=?, update_user=?"
				+ "  where id=?";
				jdbcTemplate.update(
				sql,
				new Object[] { dsSql.getName(), dsSql.getDbType(), 
						dsSql.getDriverClassName(),dsSql.getUrl(),dsSql.getUsername(),
						dsSql.getPassword(),dsSql.getInitialSize(),dsSql.getMaxActive(),
						dsSql.getValidationQuery(),new Date(),SecurityUtils.getLoginUsername(), dsSql.getId() });
	}

	/**
	 * Deleting an id with no row changes nothing and raises no error, since the update count is
	 * not checked.
	 */
	public void delete(String id) {
		String sql = " delete from urule_exd_ds_sql where id=? ";
		jdbcTemplate.update(sql, new Object[] { id });
	}
	
	
}
