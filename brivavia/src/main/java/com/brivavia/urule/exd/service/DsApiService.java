/*
 * Manages API data-source rows in urule_exd_ds_api with the shared JdbcTemplate. Listing counts
 * the filtered query as a subquery, then asks RuleSqlUtils.getPageSql for the page slice and fills
 * the Page with both results. The other methods read one row by id, insert, update, or delete by
 * id. Insert records the login user and the current time as creator, and update records them as
 * updater.
 */
package com.brivavia.urule.exd.service;

import com.brivavia.urule.exd.model.DsApi;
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

@Service(DsApiService.BEAN_ID)
public class DsApiService {
	public static final String BEAN_ID = "urule.dsApiService";
	@Resource(name = "jdbcTemplate")
	JdbcTemplate jdbcTemplate;

	/**
	 * Name matches as a substring and channelName matches exactly. Blank values are skipped, and
	 * the leading 1=1 lets every added filter start with "and".
	 */
	public void getDsApiList(Page<DsApi> page, String name, String channelName) {
		StringBuilder sql = new StringBuilder("select id, name, url, req_type reqType, req_header reqHeader, req_param reqParam, res_param resParam, res_code resCode, res_rpath resRpath, createDate, createUser, remark, updatedate, updateuser, projectid, channelname,sccuretype ,datafilter ,resrootdatatype ");
		sql.append(" from urule_exd_ds_api where 1=1");
		List<Object> paramList = new ArrayList<Object>();
		if (StringUtils.isNotBlank(name)) {
			sql.append(" and name like ?");
			paramList.add("%" + name + "%");
		}
		if (StringUtils.isNotBlank(channelName)) {
			sql.append(" and channelName=?");
			paramList.add(channelName);
		}
		sql.append("  order by createDate desc");
		//首先获得总条数  
        StringBuilder countSql = new StringBuilder("select count(*) from (");
        countSql.append(sql);
        countSql.append(" )  subquery");
        // The count and page queries share paramList, so placeholders must be appended in the same
        // order as their values.
        int total = jdbcTemplate.queryForObject(countSql.toString(), paramList.stream().toArray(), Integer.class);
        page.setTotal(total);
        StringBuilder pageSql = RuleSqlUtils.getPageSql(page, sql,paramList);

		List<DsApi> pageData = jdbcTemplate.query(pageSql.toString(), paramList.stream().toArray(), 
						new BeanPropertyRowMapper<DsApi>(DsApi.class));
		page.setPageData(pageData);
	}

	
	/**
	 * Selects every column, and BeanPropertyRowMapper maps underscored names such as req_type onto
	 * camel-case properties like reqType. Returns null when no row has this id.
	 */
	public DsApi getDsApi(String id) {
		String sql = "select * from urule_exd_ds_api where 1=1 and id=?";
		List<DsApi> list = jdbcTemplate.query(sql,
				new BeanPropertyRowMapper<DsApi>(DsApi.class),id);
		if (list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	public void saveDsApi(DsApi dsApi) {
		// The sixteen columns and the sixteen values in the array below are matched by position,
		// so a change to one list needs the same change to the other.
		String sql = "INSERT into urule_exd_ds_api(id,name,url,req_type,req_header,req_param,res_param,res_code,res_rpath,remark,channelName,createuser,createdate,sccuretype ,datafilter,resrootdatatype ) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

		jdbcTemplate.update(
				sql,
				new Object[] { dsApi.getId(), dsApi.getName(), 
						dsApi.getUrl(),dsApi.getReqType(),dsApi.getReqHeader(),dsApi.getReqParam(),
						dsApi.getResParam(),dsApi.getResCode(),dsApi.getResRpath(),dsApi.getRemark(),dsApi.getChannelname(),
						SecurityUtils.getLoginUsername(),new Date(),dsApi.getSccureType(),dsApi.getDataFilter(),dsApi.getResRootDataType()
						});
	}

	/**
	 * Id is the last value because it binds the where clause. Projectid and the create fields are
	 * left as they are.
	 */
	public void updateDsApi(DsApi dsApi) {
		String sql = "update urule_exd_ds_api set name=?,url=?,req_type=?,req_header=?,req_param=?,res_param=?,res_code=?,res_rpath=?,remark=?,channelName=?,updateUser=?, updateDate=?,sccuretype=? ,datafilter=?,resrootdatatype=? where id=?";
		jdbcTemplate.update(
				sql,
				new Object[] { dsApi.getName(), dsApi.getUrl(), 
						dsApi.getReqType(),dsApi.getReqHeader(),dsApi.getReqParam(),
						dsApi.getResParam(),dsApi.getResCode(),dsApi.getResRpath(),dsApi.getRemark(),dsApi.getChannelname(),SecurityUtils.getLoginUsername(),new Date(),dsApi.getSccureType(),dsApi.getDataFilter(),dsApi.getResRootDataType(),dsApi.getId() });
	}

	public void deleteDsApi(String id) {
		String sql = " delete from urule_exd_ds_api where id=? ";
		jdbcTemplate.update(sql, new Object[] { id });
	}
	
	
}
