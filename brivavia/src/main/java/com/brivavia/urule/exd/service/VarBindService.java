/*
 * Builds the data for a variable-library screen and stores SQL variable bindings, all through the
 * injected JdbcTemplate. selectTreeList reads the logged-in user from the session through
 * SecurityUtils and returns a two-level tree of that user's managed projects, each holding its
 * undeleted variable-library files. saveBindData and removeBind maintain the urule_exd_var_bind
 * rows keyed by uuid. listPage fills a Page with a total count and one page of files, and
 * RuleSqlUtils supplies the database-specific paging clause. getPackage returns a project's
 * undeleted packages as flat rows that carry a parent id.
 */
package com.brivavia.urule.exd.service;

import com.brivavia.urule.console.security.entity.DefaultUser;
import com.brivavia.urule.exd.model.VarBind;
import com.brivavia.urule.exd.model.VarFileInfo;
import com.brivavia.urule.exd.model.VarTreeSelect;
import com.brivavia.urule.exd.utils.Page;
import com.brivavia.urule.exd.utils.RuleSqlUtils;
import com.brivavia.urule.exd.utils.SecurityUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * 变量库文件查询及SQL变量映射数据管理
 */
@Service(VarBindService.BEAN_ID)
public class VarBindService{
	/**
	 * Other beans must use this name to look the service up by name.
	 */
	public static final String BEAN_ID = "urule.modelService";
	
	@Resource(name="jdbcTemplate")
	JdbcTemplate jdbcTemplate;
	

	/***
	 * 所有项目树列表+项目里面的文件
	 * @return
	 */
	public List<VarTreeSelect> selectTreeList() {
		DefaultUser user = SecurityUtils.getLoginUser();
		if (user == null) {
			// With no user in the session the caller gets null, not an empty list.
			return null;
		}
		String userName = user.getName();
		// Only projects where the user holds a role named 'Manager' are returned, and the user's
		// name is the value compared with user_id_.
		String sql = "select ID_ id,NAME_ label from urule_project where id_ in ( select distinct b.project_id_ from urule_project_user_role a inner join  urule_project_role b on a.role_id_=b.id_  where b.name_='Manager'  and a.user_id_=? )";
		List<VarTreeSelect> projectList = jdbcTemplate.query(sql, new BeanPropertyRowMapper<>(VarTreeSelect.class), new Object[] { userName });
		for (VarTreeSelect project : projectList) {
			project.setType("project");
			project.setpId(0);
			project.setIcon("el-icon-s-home");

			// getFileByProjectId begin
			String fileSql = "SELECT ID_ id,NAME_ label FROM urule_file where 1=1  and TYPE_='VariableLibrary' and PROJECT_ID_ =? and DELETED_=0";
			List<VarTreeSelect> fileList = jdbcTemplate.query(fileSql, new BeanPropertyRowMapper<>(VarTreeSelect.class), new Object[] { project.getId() });
			for (VarTreeSelect file : fileList) {
				file.setType("file");
				// Files point at their project through pId while projects use 0, so a client can
				// rebuild the tree from pId alone.
				file.setpId(Integer.valueOf(project.getId()));
				file.setIcon("el-icon-document");
			}
			project.setChildren(fileList);
			// getFileByProjectId end
		}
		return projectList;
	}



	/**
	 * 保存SQL变量映射数据
	 * @param varBind
	 */
	public void saveBindData(VarBind varBind) {
		String countSql ="select count(1) from urule_exd_var_bind  where uuid=?";
		Integer count = jdbcTemplate.queryForObject(countSql, Integer.class, new Object[] { varBind.getUuid() });
		// Acts as an upsert keyed by uuid: an existing row gets new content and an update stamp,
		// and otherwise a row is inserted.
		if(count>0) {
			// The update leaves fileId, createDate and createUser untouched, so this path cannot
			// move a binding to another file.
			String updateSql = "update urule_exd_var_bind set name=?, type=?,ds=?,bind=?,updateDate=?,updateUser=? where uuid=?";
			jdbcTemplate.update(updateSql,new Object[] {varBind.getName(),varBind.getType(), varBind.getDs(),varBind.getBind(),new Date(),SecurityUtils.getLoginUsername(), varBind.getUuid()});
		}else {
			String insertSql = "INSERT into urule_exd_var_bind(uuid, name, type, fileId, ds, bind, createDate, createUser) VALUES(?,?,?,?,?,?,?,?)";
			jdbcTemplate.update(insertSql, new Object[] { varBind.getUuid(), varBind.getName(), varBind.getType(), varBind.getFileId(), varBind.getDs(), varBind.getBind(), new Date(), SecurityUtils.getLoginUsername() });
		}
		
		
	}
	
	/**
	 * 删除映射数据
	 * 
	 * @param uuid
	 */
	public void removeBind(String uuid) {
		String sql = "delete from urule_exd_var_bind  where uuid=?";
		jdbcTemplate.update(sql, new Object[] {uuid});
	}
	
	
	public void listPage(Page<VarFileInfo> page, int projectId) {
		StringBuilder sql = new StringBuilder("SELECT f.ID_ id, f.NAME_ NAME, f.PACKAGE_ID_ packageId, f.PROJECT_ID_ projectId, f.CONTENT_ content, f.CREATE_DATE_ createDate, f.UPDATE_DATE_ updateDate, '' dirPath FROM urule_file f where 1=1  and TYPE_='VariableLibrary' and DELETED_=0 ");

		List<Object> paramList = new ArrayList<Object>();
		// A projectId of zero or below lists variable-library files across all projects.
		if (projectId > 0) {
			sql.append(" and  PROJECT_ID_=?");
			paramList.add(projectId);
		}
		// The sort uses the createDate alias from the select list.
		sql.append("  order by createDate asc");
		
		// The count wraps the filtered query before paging is added, so total counts every
		// matching row and uses only the filter parameters.
		StringBuilder countSql = new StringBuilder("select count(*) from (");
		countSql.append(sql);
		countSql.append(" ) subquery");
		int total = jdbcTemplate.queryForObject(countSql.toString(),  paramList.stream().toArray(), Integer.class);
		page.setTotal(total);
		
		//分页
		sql=RuleSqlUtils.getPageSql(page, sql, paramList);
		
		// getPageSql has already appended the paging values to paramList, so this query must run
		// after it and the count must run before it.
		List<VarFileInfo> pageData = jdbcTemplate.query(sql.toString(), paramList.stream().toArray(), new BeanPropertyRowMapper<>(VarFileInfo.class));
		page.setPageData(pageData);
	}
	
	public List<VarTreeSelect> getPackage(int projectId) {
		// Each row includes pid so callers can assemble the package hierarchy themselves.
		String packageSql = "SELECT ID_ id,NAME_ label,PARENT_ID_ pid  FROM urule_package where DELETED_=0 AND PROJECT_ID_= ?";
		return jdbcTemplate.query(packageSql, new Object[] {projectId}, new BeanPropertyRowMapper<VarTreeSelect>(VarTreeSelect.class));

	}
	
	
}
