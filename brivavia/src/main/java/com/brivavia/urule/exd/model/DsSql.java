/*
 * Mutable bean for one SQL data source definition: driver class, URL and credentials, pool sizing,
 * a validation query, and audit fields recording who created or last updated it and when. It has
 * no behaviour of its own; every field is read and written through its getter and setter.
 */
package com.brivavia.urule.exd.model;

import java.util.Date;

/**
 * sql数据源定义（urule_exd_ds_sql）
 */
public class DsSql {
	private String id;
	private String name;
	private String dbType;
	private String driverClassName;
	private String url;
	private String username;
	private String password;
	/**
	 * initialSize and maxActive are boxed Integers, so either may be null when nothing was set,
	 * and callers must check before unboxing.
	 */
	private Integer initialSize;
	private Integer maxActive;
	private String validationQuery;
	/**
	 * Creation and update form two separate audit pairs, and nothing in this class fills them in.
	 */
	private Date createDate;
	private String createUser;
	private Date updateDate;
	private String updateUser;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDbType() { return dbType; }
	public void setDbType(String dbType) { this.dbType = dbType; }
	public String getDriverClassName() { return driverClassName; }
	public void setDriverClassName(String driverClassName) { this.driverClassName = driverClassName; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public Integer getInitialSize() { return initialSize; }
	public void setInitialSize(Integer initialSize) { this.initialSize = initialSize; }
	public Integer getMaxActive() { return maxActive; }
	public void setMaxActive(Integer maxActive) { this.maxActive = maxActive; }
	public String getValidationQuery() { return validationQuery; }
	public void setValidationQuery(String validationQuery) { this.validationQuery = validationQuery; }
	public Date getCreateDate() { return createDate; }
	public void setCreateDate(Date createDate) { this.createDate = createDate; }
	public String getCreateUser() { return createUser; }
	public void setCreateUser(String createUser) { this.createUser = createUser; }
	public Date getUpdateDate() { return updateDate; }
	public void setUpdateDate(Date updateDate) { this.updateDate = updateDate; }
	public String getUpdateUser() { return updateUser; }
	public void setUpdateUser(String updateUser) { this.updateUser = updateUser; }
}
