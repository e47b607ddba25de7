/*
 * Exposes two rule actions that load a stored connector definition by code or id and fetch outside
 * data through it. The SQL action sets the thread's data source key, uses replace to turn the
 * connector's bind text from #{name} placeholders into named parameters, runs the query and shapes
 * the result by the connector's output type. The HTTP action reads the API definition named by the
 * connector's bind and passes a map of inputs to HttpRestUtils. Both accept ids in the code:name
 * form that the dropdown providers list, and both return null for an empty id.
 */
package com.brivavia.urule.exd.action;

import com.brivavia.urule.exd.ds.DataSourceContextHolder;
import com.brivavia.urule.exd.ds.DynamicDataSource;
import com.brivavia.urule.exd.model.DataLink;
import com.brivavia.urule.exd.model.DsApi;
import com.brivavia.urule.exd.utils.HttpRestUtils;
import com.brivavia.urule.exd.utils.Result;
import com.brivavia.urule.model.GeneralEntity;
import com.brivavia.urule.model.library.action.annotation.ActionBean;
import com.brivavia.urule.model.library.action.annotation.ActionMethod;
import com.brivavia.urule.model.library.action.annotation.ActionMethodParameter;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Component;

@Component("exd.dataLinkAction")
@ActionBean(name = "数据连接器动作")
public class DataLinkAction {

    @Resource(name = "namedParameterJdbcTemplate")
    private NamedParameterJdbcTemplate namedParameterJdbcTemplate;
    @Autowired
    private DynamicDataSource dynamicDataSource;
    private Logger logger  = LoggerFactory.getLogger(DataLinkAction.class);

    @ActionMethod(name = "查询sql源数据")
    @ActionMethodParameter(names={"sql连接器标识","输入参数"})
    public Object getSqlData(String dataLinkId, Object paramObject) {
        // An empty or null id skips every lookup and falls through to return null.
        if (StringUtils.isNotEmpty(dataLinkId)) {
        	//只取冒号前
            if(dataLinkId.indexOf(":")>0) {
            	// Only a colon after the first character cuts the id, so "q1:Users" becomes "q1"
            	// while ":q1" is looked up whole.
            	dataLinkId= dataLinkId.split(":")[0];
            }
            // The connector row is read before any data source key is set below.
            DataLink dataLink = getDataLink(dataLinkId,"Sql");
            if(dataLink==null || dataLink.getBind()==null) {
            	logger.error("未查询到数据连接器定义信息！");
            	throw new RuntimeException("未查询到数据连接器定义信息！");
            }
            
            String ds = dataLink.getSqlDs();

            try {
                Map<String, DataSource> dataSourceMap = dynamicDataSource.getDataSourceMap();
                
                // A blank sqlDs leaves any key already set on the thread in place.
                if (StringUtils.isNotBlank(ds)) {
                    if (!dataSourceMap.containsKey(ds)) {
                    	logger.error("在当前应用程序内存中未查找到名为{}数据源信息！", ds);
                        // This exception is caught below and rethrown inside the generic
                        // query-failure message.
                        throw new RuntimeException("在当前应用程序内存中未查找到名为["+ds+"]数据源信息！");
                    }
                    // 設置當前線程數據源
                    DataSourceContextHolder.setDataSource(ds);
                }
                // Read only for the log lines; with a blank sqlDs it may be null or a key set by
                // earlier code.
                String currentThreadDs = DataSourceContextHolder.getDataSource();
                
                //参数绑定
                dataLink = replace(dataLink, paramObject);
     
                // Must come after replace, which builds both the parameter map and the SQL text;
                // the connector query selects no sql column, so getSql is empty before that call.
                SqlParameterSource paramSource = new MapSqlParameterSource(dataLink.getMappingParam());
                String executeSql = dataLink.getSql();
                String outDataType = dataLink.getOutDataType();
                //sql查询结果 Map(单数据)
                if("Map".equalsIgnoreCase(outDataType)) {
                	// With several rows only the first is kept; with none this branch returns
                	// nothing and the method ends in return null.
                	List<Map<String, Object>> list= namedParameterJdbcTemplate.queryForList(executeSql, paramSource);
                    logger.info("数据源={},sql=[{}],从数据库中查询到的数据为={}", currentThreadDs, executeSql, list);
                    if(list.size()>0) {
                        return list.get(0);
                    }
                }
                //sql查询结果 List(多条数据)
                else if("List".equalsIgnoreCase(outDataType)) {
                	List<Map<String, Object>> list= namedParameterJdbcTemplate.queryForList(executeSql, paramSource);
                    logger.info("数据源={},sql=[{}],从数据库中查询到的数据为={}", currentThreadDs, executeSql, list);
                    return list;
                }
                //sql查询结果 object(int,count,long)
                else {
                	// queryForObject expects exactly one row with one column; Spring throws for
                	// any other shape, and the catch turns that into a RuntimeException.
                	Object object = namedParameterJdbcTemplate.queryForObject(executeSql, paramSource, Object.class);
                    logger.info("数据源={},sql=[{}],从数据库中查询到的数据为={}", currentThreadDs, executeSql, object);
                    return object;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Every failure, including the missing data source case, surfaces only as this
                // message; the original exception is not attached as the cause.
                throw new RuntimeException("sql语句查失败，dataLinkId="+dataLinkId+"；错误信息：\n"+ex.getMessage());
            } finally {
                // 清理当前线程数据源
                DataSourceContextHolder.clearDataSource();
            }
        }
        return null;
    }
    
    @ActionMethod(name = "查询Http源数据")
    @ActionMethodParameter(names={"api连接器标识","输入参数"})
    public Object getHttpData(String dataLinkId, Object paramObject) {
        if (StringUtils.isNotEmpty(dataLinkId)) {
        	//只取冒号前
            if(dataLinkId.indexOf(":")>0) {
            	dataLinkId= dataLinkId.split(":")[0];
            }
            // Same code-or-id lookup as the SQL path, limited to connectors of bind type Api.
            DataLink dataLink = getDataLink(dataLinkId,"Api");
            if(dataLink==null || dataLink.getBind()==null) {
            	logger.error("未查询到数据连接器定义信息！");
            	throw new RuntimeException("未查询到数据连接器定义信息！");
            }
            
            // Here the bind holds the id of a urule_exd_ds_api row instead of SQL text.
            DsApi dsApi = getDsApi(dataLink.getBind());
            if(dsApi==null) {
            	logger.error("未查询到‘Http源数据’的连接器定义信息：{}", dataLink.getBind());
            	throw new RuntimeException("未查询到Http数据源定义信息！");
            }
            
            Map<String, Object> inParamData = new HashMap<>();
            // Unlike replace, scalar and null inputs are rejected here, so an HTTP call always
            // gets a key/value map.
            if (paramObject instanceof Map || paramObject instanceof GeneralEntity) {
                inParamData = (Map<String, Object>) paramObject;
            } else {
                logger.error("不支持的输入参数类型：{}", paramObject);
                throw new RuntimeException("不支持的输入参数类型：" + paramObject);
            }
            Result httpResult = HttpRestUtils.call(inParamData,dsApi);
            // Only the "data" entry of a successful Result is returned; a failed call throws with
            // the connector id.
            if (httpResult.isSuccess()) {
                return httpResult.get("data");
            }
            throw new RuntimeException("http api接口调用失败，dataLinkId="+dataLinkId);
        }
        return null;
    }


    /**
     * Http数据源定义查询
     */
    private DsApi getDsApi(String id) {
        // select * lets BeanPropertyRowMapper fill each DsApi property whose name matches a
        // column.
        String sql = "select * from urule_exd_ds_api where  id= :id ";
        Map<String, Object> param = new HashMap<>();
        param.put("id", id);
        return namedParameterJdbcTemplate.queryForObject(sql, param, new BeanPropertyRowMapper<>(DsApi.class));
    }
    
    /**
     * 连接器查询（按编码或id）
     */
    private DataLink getDataLink(String code,String bindtype) {
        // Aliases such as sql_ds sqlDs let BeanPropertyRowMapper fill camel-case properties; the
        // one input value is matched against both code and id, and queryForObject expects exactly
        // one matching row.
        String sql = "select id, name,code, bindtype, sql_ds sqlDs, bind, projectid, in_param inParam, out_param outParam,out_datatype outDataType from urule_exd_datalink where bindType= :bindtype and (code= :code or id = :id ) ";
        Map<String, Object> param = new HashMap<>();
        param.put("code", code);
        param.put("id", code);
        param.put("bindtype", bindtype);
        return namedParameterJdbcTemplate.queryForObject(sql, param, new BeanPropertyRowMapper<>(DataLink.class));
    }


    /**
     * 绑定sql或url参数
     */
    private DataLink replace(DataLink dataLink, Object paramObject){
    	 // Map input binds by placeholder name, and missing names bind null. A String, Integer or
    	 // BigDecimal binds every placeholder to that one value. Any other type, including null,
    	 // binds every placeholder to null.
    	 Map<String, Object> inParamData = new HashMap<>();
    	 Object oneData = null;
    	 if (paramObject instanceof Map || paramObject instanceof GeneralEntity) {
             inParamData = (Map<String, Object>) paramObject;
         }else if (paramObject instanceof String || paramObject instanceof Integer || paramObject instanceof BigDecimal ) {
        	 oneData = paramObject;
         }
    	 
         //将 #{name} 占位符替换为命名参数 :name
         Pattern PLACEHOLDER_PATTERN= Pattern.compile("#\\{([^}]+)}");
         // The pattern needs at least one character between the braces, so "#{}" stays in the text
         // unchanged.
         Matcher matcher = PLACEHOLDER_PATTERN.matcher(dataLink.getBind());
         StringBuffer sb = new StringBuffer();
         Map<String, Object> inParam= new HashMap<>();
         while(matcher.find()) {
        	 // A name used twice maps to one entry holding the same value, which suits the two
        	 // :name markers it becomes.
        	 String matcherStr = matcher.group(1);
        	 // quoteReplacement keeps a $ or backslash in a placeholder name from being read as a
        	 // group reference.
        	 matcher.appendReplacement(sb, Matcher.quoteReplacement(":"+matcherStr));
             if(oneData!=null) {
            	 inParam.put(matcherStr, oneData);
            	 // With scalar 5, "a=#{a} and b=#{b}" becomes "a=:a and b=:b" with {a=5, b=5}. With
            	 // map {a=1}, it becomes "a=:a and b=:b" with {a=1, b=null}.
             }else {
                 Object object = inParamData.get(matcherStr);
                 inParam.put(matcherStr, object);
             }
         }
         matcher.appendTail(sb);//将剩余的字符串追加到结果中
         // The rewritten bind overwrites the connector's sql field, and the same, now changed,
         // object is returned.
         dataLink.setSql(sb.toString());
         dataLink.setMappingParam(inParam);
         return dataLink;
    }
}
