/*
 * Plain mutable holder for a data link definition, with getters and setters only. No validation or
 * defaults are applied, so every field is null until it is set.
 */
package com.brivavia.urule.exd.model;

import java.util.Date;
import java.util.Map;

/**
 * 数据连接器（urule_exd_datalink）
 */
public class DataLink {
	private String id;
	private String name;
	private String code;
	private String bindType;
	private String sqlDs;
	private String bind;
	/**
	 * The boxed Long lets a record exist without a project.
	 */
	private Long projectId;
	/**
	 * inParam and outParam stay raw strings, and nothing in this class parses them.
	 */
	private String inParam;
	private String outParam;
	private String outDataType;
	private String remark;
	/**
	 * The Date values are mutable and are passed by reference in both directions, so changing a
	 * returned Date changes this object.
	 */
	private Date createDate;
	private String createUser;
	private Date updateDate;
	private String updateUser;
	private String sql;
	/**
	 * The only structured field. The setter keeps the caller's map itself, so later changes to
	 * that map show through the getter.
	 */
	private Map<String, Object> mappingParam;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getBindType() { return bindType; }
	public void setBindType(String bindType) { this.bindType = bindType; }
	public String getSqlDs() { return sqlDs; }
	public void setSqlDs(String sqlDs) { this.sqlDs = sqlDs; }
	public String getBind() { return bind; }
	public void setBind(String bind) { this.bind = bind; }
	public Long getProjectId() { return projectId; }
	public void setProjectId(Long projectId) { this.projectId = projectId; }
	public String getInParam() { return inParam; }
	public void setInParam(String inParam) { this.inParam = inParam; }
	public String getOutParam() { return outParam; }
	public void setOutParam(String outParam) { this.outParam = outParam; }
	public String getOutDataType() { return outDataType; }
	public void setOutDataType(String outDataType) { this.outDataType = outDataType; }
	public String getRemark() { return remark; }
	public void setRemark(String remark) { this.remark = remark; }
	public Date getCreateDate() { return createDate; }
	public void setCreateDate(Date createDate) { this.createDate = createDate; }
	public String getCreateUser() { return createUser; }
	public void setCreateUser(String createUser) { this.createUser = createUser; }
	public Date getUpdateDate() { return updateDate; }
	public void setUpdateDate(Date updateDate) { this.updateDate = updateDate; }
	public String getUpdateUser() { return updateUser; }
	public void setUpdateUser(String updateUser) { this.updateUser = updateUser; }
	public String getSql() { return sql; }
	public void setSql(String sql) { this.sql = sql; }
	public Map<String, Object> getMappingParam() { return mappingParam; }
	public void setMappingParam(Map<String, Object> mappingParam) { this.mappingParam = mappingParam; }
}
