/*
 * Bean for the data binding of one variable-library category, keyed by the category uuid. It
 * records the binding type, the variable file id, a data source name, the bind text, an optional
 * SQL string, a free-form mappingParam map and audit fields.
 */
package com.brivavia.urule.exd.model;

import java.util.Date;
import java.util.Map;

/**
 * 变量库分类的数据绑定（urule_exd_var_bind）
 */
public class VarBind {
	private String uuid;
	private String name;
	/**
	 * The tests use "sql" and "api" as type values, but any string is accepted here.
	 */
	private String type;
	/**
	 * In the tests, a second save for the same uuid changes type and ds but leaves fileId at its
	 * first value.
	 */
	private Long fileId;
	private String ds;
	private String bind;
	private String sql;
	private Map<String, Object> mappingParam;
	private Date createDate;
	private String createUser;
	private Date updateDate;
	private String updateUser;

	public String getUuid() { return uuid; }
	public void setUuid(String uuid) { this.uuid = uuid; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public Long getFileId() { return fileId; }
	public void setFileId(Long fileId) { this.fileId = fileId; }
	public String getDs() { return ds; }
	public void setDs(String ds) { this.ds = ds; }
	public String getBind() { return bind; }
	public void setBind(String bind) { this.bind = bind; }
	public String getSql() { return sql; }
	public void setSql(String sql) { this.sql = sql; }
	public Map<String, Object> getMappingParam() { return mappingParam; }
	public void setMappingParam(Map<String, Object> mappingParam) { this.mappingParam = mappingParam; }
	public Date getCreateDate() { return createDate; }
	public void setCreateDate(Date createDate) { this.createDate = createDate; }
	public String getCreateUser() { return createUser; }
	public void setCreateUser(String createUser) { this.createUser = createUser; }
	public Date getUpdateDate() { return updateDate; }
	public void setUpdateDate(Date updateDate) { this.updateDate = updateDate; }
	public String getUpdateUser() { return updateUser; }
	public void setUpdateUser(String updateUser) { this.updateUser = updateUser; }
}
