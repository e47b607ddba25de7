/*
 * Keeps REST package rows in urule_exd_rest and looks up the projects a user belongs to. The paged
 * list can be limited to projects where the user holds the role named 'Manager'. It combines that
 * limit with optional name, code and restId filters, counts the result as a subquery, and fetches
 * one page through RuleSqlUtils.getPageSql. Single reads, inserts, updates and deletes are keyed
 * by restId. getMyProjects returns the id and name of projects where a user has the 'Manager' or
 * 'User' role.
 */
package com.brivavia.urule.exd.service;

import com.brivavia.urule.console.database.model.Project;
import com.brivavia.urule.exd.model.RestPak;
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

@Service(RestPackService.BEAN_ID)
public class RestPackService {
	public static final String BEAN_ID = "urule.restPackService";
	@Resource(name = "jdbcTemplate")
	JdbcTemplate jdbcTemplate;

	public void getRestPack(Page<RestPak> page, String name, String code,
			String restId, String userName) {

		StringBuilder sql = new StringBuilder(
				"select * from urule_exd_rest where 1=1");
		List<Object> paramList = new ArrayList<Object>();
		// Only null skips this filter. An empty userName still adds it and binds the empty string
		// as the user id.
		if (userName != null) {
			sql.append(" and projectId in ( ");
			sql.append(" select distinct b.project_id_ from urule_project_user_role a inner join  urule_project_role b on a.role_id_=b.id_ ");
			sql.append(" where b.name_='Manager'  and a.user_id_= ?");
			
			
			sql.append(" )");

			paramList.add(userName);

		}

		if (StringUtils.isNotBlank(name)) {
			sql.append(" and name like ?");
			paramList.add("%" + name + "%");
		}

		if (StringUtils.isNotBlank(code)) {
			sql.append(" and code=?");
			paramList.add(code);
		}

		if (StringUtils.isNotBlank(restId)) {
			sql.append(" and restId=?");
			paramList.add(restId);
		}
		sql.append("  order by createDate  desc");

		// 首先获得总条数
		StringBuilder countSql = new StringBuilder("select count(*) from (");
		countSql.append(sql);
		countSql.append(" )  subquery");
		// All parameters bind the count query in the order their placeholders were appended, with
		// the user id first when present.
		int total = jdbcTemplate.queryForObject(countSql.toString(),
				paramList.stream().toArray(), Integer.class);
		page.setTotal(total);

		StringBuilder pageSql = RuleSqlUtils.getPageSql(page, sql, paramList);

		List<RestPak> pageData = jdbcTemplate.query(pageSql.toString(),
				paramList.stream().toArray(),
				new BeanPropertyRowMapper<RestPak>(RestPak.class));
		page.setPageData(pageData);
	}

	public RestPak getRestPack(String restId) {
		String sql = "select * from urule_exd_rest where 1=1 and restId=?";
		List<RestPak> list = jdbcTemplate.query(sql,
				new BeanPropertyRowMapper<RestPak>(RestPak.class), restId);
		if (list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * createUser and createDate come from the login user and the current time, not from restPak.
	 */
	public void saveRestPack(RestPak restPak) {
		String sql = "INSERT into urule_exd_rest(restId,code,name,remark,restInput,restOutput,createUser,createDate,projectId) VALUES(?,?,?,?,?,?,?,?,?)";

		jdbcTemplate.update(
				sql,
				new Object[] { restPak.getRestId(), restPak.getCode(),
						restPak.getName(), restPak.getRemark(),
						restPak.getRestInput(), restPak.getRestOutput(),
						SecurityUtils.getLoginUsername(), new Date(),
						restPak.getProjectId() });
	}

	/**
	 * Only remark, input, output and the update stamp change. Code, name and projectId keep their
	 * inserted values.
	 */
	public void updateRestPack(RestPak restPak) {
		String sql = "update urule_exd_rest set remark=?,restInput=?,restOutput=?,updateUser=?,updateDate=? where restId=?";
		jdbcTemplate.update(
				sql,
				new Object[] { restPak.getRemark(), restPak.getRestInput(),
						restPak.getRestOutput(),
						SecurityUtils.getLoginUsername(), new Date(),
						restPak.getRestId() });

	}

	public void deleteRestPack(String restId) {
		String sql = "delete  from urule_exd_rest where restId=?";
		jdbcTemplate.update(sql, new Object[] { restId });
	}
	
	
	/**
	 * A null userName drops the user condition, so the result is every project in which anyone
	 * holds either role. The inner select lists distinct project ids, and the outer one maps id_
	 * and name_ to the Project id and name.
	 */
	public List<Project> getMyProjects(String userName){
		StringBuilder baseSql=new  StringBuilder("select distinct b.project_id_ from urule_project_user_role a inner join  urule_project_role b on a.role_id_=b.id_ ");
		baseSql.append( " where b.name_ in ('Manager','User' )");
		List<Object> paramList = new ArrayList<Object>();
		if (userName != null) {
			baseSql.append(" and a.user_id_= ? ");
			paramList.add(userName);
		}
		StringBuilder sql = new StringBuilder(
				"select id_ id, name_ name from urule_project where id_ in ( ");
		sql.append(baseSql);
		sql.append(" ) ");
		List<Project> projectList = jdbcTemplate.query(sql.toString(),
				new BeanPropertyRowMapper<Project>(Project.class),paramList.stream().toArray());
		return projectList;
	}

}
