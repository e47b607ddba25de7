/*
 * Runs rule-variable binding queries and loads binding and REST/API definitions. getBindMap and
 * getBindList set the thread's data source through DataSourceContextHolder when the binding names
 * one. They run the binding SQL with named parameters from inParam and clear the holder in a
 * finally block, so it is reset even when the query throws. getBindMap returns the first row as a
 * map, and getBindList turns every row into a GeneralEntity of the variable's child category. The
 * lookup methods read urule_exd_var_bind, urule_exd_rest and urule_exd_ds_api by key through the
 * shared JdbcTemplate.
 */
package com.brivavia.urule.exd.service;

import com.brivavia.urule.Utils;
import com.brivavia.urule.exd.ds.DataSourceContextHolder;
import com.brivavia.urule.exd.model.DsApi;
import com.brivavia.urule.exd.model.RestPak;
import com.brivavia.urule.exd.model.VarBind;
import com.brivavia.urule.exd.utils.RuleSqlUtils;
import com.brivavia.urule.model.GeneralEntity;
import com.brivavia.urule.model.library.Datatype;
import com.brivavia.urule.model.library.variable.Variable;
import com.brivavia.urule.model.library.variable.VariableCategory;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Service;

@Service(RuleJdbcService.BEAN_ID)
public class RuleJdbcService {
	public static final String BEAN_ID = "urule.ruleJdbcService";
	@Resource(name = "jdbcTemplate")
	JdbcTemplate jdbcTemplate;

	@Resource(name = "namedParameterJdbcTemplate")
    private NamedParameterJdbcTemplate namedParameterJdbcTemplate;
	
	private Logger logger = LoggerFactory.getLogger(RuleJdbcService.class);
	
	public Map<String, Object> getBindMap(VarBind varBind, Map<String, Object> inParam) {
		Map<String, Object> mapdata = new HashMap<String, Object>();
		String ds = varBind.getDs();
		try {
			
			// With a blank ds no data source is set before the query, but the finally block still
			// clears the holder.
			if (StringUtils.isNotBlank(ds)) {
				DataSourceContextHolder.setDataSource(ds);
			}
			//替换sql中的变量
			varBind = RuleSqlUtils.replace(varBind, null, null);
			
            // Placeholders in the SQL are named, so a placeholder such as :id takes the value
            // stored under the key "id" in inParam.
            SqlParameterSource paramSource = new MapSqlParameterSource(inParam); 
			List<Map<String, Object>> list = namedParameterJdbcTemplate.queryForList(varBind.getSql(), paramSource);
			logger.info("数据源={},sql=[{}],从数据库中查询到的数据为={}",ds,varBind.getSql(),list);
			// Only the first row is used. With no rows, the empty map created above is returned.
			if (list.size() > 0) {
				mapdata = list.get(0);
			}
		}finally {
			DataSourceContextHolder.clearDataSource();
		}
        return mapdata;
	}
	
	public List<GeneralEntity> getBindList(VarBind varBind, Map<String, Object> inParam,Variable var, 
					Map<String, Object> mapData,Map<String, VariableCategory> inputVarMap) {
		List<GeneralEntity> resList = new ArrayList<GeneralEntity>();
		
		String ds = varBind.getDs();
		try {
			
			if (StringUtils.isNotBlank(ds)) {
				DataSourceContextHolder.setDataSource(ds);
			}
			//替换sql中的变量
			varBind = RuleSqlUtils.replace(varBind, inParam, mapData);
            SqlParameterSource paramSource = new MapSqlParameterSource(inParam); 
			List<Map<String, Object>> list = namedParameterJdbcTemplate.queryForList(varBind.getSql(), paramSource);
			logger.info("数据源={},sql=[{}],从数据库中查询到的数据为={}",ds,varBind.getSql(),list);
			// Each row becomes one entity. inputVarMap must hold the category for var's child type
			// uuid, otherwise getClazz is called on null and throws. Column values are looked up
			// by each variable's name, so the SQL must return columns named like the variables. A
			// missing column passes null to the Datatype conversion.
			for(Map<String, Object> map : list){
				String childUuid = var.getChildTypeUuid();
				VariableCategory childCategory = inputVarMap.get(childUuid);
				GeneralEntity generalEntity = new GeneralEntity(childCategory.getClazz());
				for (Variable vf : childCategory.getVariables()) {
					String name = vf.getName();
					Datatype type = vf.getType();
					Object value = type.convert(map.get(name));
					Utils.setObjectProperty(generalEntity, name, value);
				}
				
				resList.add(generalEntity);
			}
			
		}finally {
			DataSourceContextHolder.clearDataSource();
		}
        return resList;
	}
	
public VarBind getVarBind(String uuid) {
	String sql = "SELECT t.uuid,t.name,t.type,t.fileId,t.ds,t.bind  from urule_exd_var_bind t where t.uuid=?";
		List<VarBind> list = jdbcTemplate.query(sql,
				new BeanPropertyRowMapper<VarBind>(VarBind.class),uuid);
		if (list.size() > 0) {
			return list.get(0);
		}
		return null;
	}
	
	/**
	 * Reads by restId like RestPackService.getRestPack does, returning the first matching row or
	 * null.
	 */
	public RestPak getRestPak(String restId) {
		String sql = "select * from urule_exd_rest where restId=?";
		List<RestPak> list = jdbcTemplate.query(sql,
				new BeanPropertyRowMapper<RestPak>(RestPak.class),restId);
		if (list.size() > 0) {
			return list.get(0);
		}
		return null;
	}
	
public DsApi getDsApi(String id) {
		
		String sql = "select * from urule_exd_ds_api where  id=?";
		List<DsApi> list = jdbcTemplate.query(sql,
				new BeanPropertyRowMapper<DsApi>(DsApi.class),id);
		if (list.size() > 0) {
			return list.get(0);
		}
		return null;
	}
	
	@Deprecated
	public String getDbType() {
		String dbProductName=null;
		Connection conn=null;
	    try {  
	    	// The connection is closed in the finally block whether or not reading the metadata
	    	// succeeds. Any exception makes the method return null.
	    	conn = jdbcTemplate.getDataSource().getConnection();
	        DatabaseMetaData metaData = conn.getMetaData();  
	        dbProductName = metaData.getDatabaseProductName();  
	        System.out.println("Database Product Name: " + dbProductName); 
	        return dbProductName;
	    } catch (Exception ex) {  
	        ex.printStackTrace();  
	        return null;
	    } finally {  
	        // 关闭数据库连接  
	        try {  
	            if (conn != null) {  
	                conn.close();  
	            }  
	        } catch (Exception e) {  
	            e.printStackTrace();  
	        }  
	    } 
	    
	  }
}
