/*
 * Bean for one variable library file row: its id, name, owning package and project, stored
 * content, create and update times, and a directory path. The ids are boxed Long values, so any of
 * them can be null.
 */
package com.brivavia.urule.exd.model;

import java.util.Date;

/**
 * 变量库文件信息（urule_file）
 */
public class VarFileInfo {
	private Long id;
	private String name;
	private Long packageId;
	private Long projectId;
	/**
	 * Holds the whole file text, such as variable-library XML, so instances can be large.
	 */
	private String content;
	private Date createDate;
	private Date updateDate;
	private String dirPath;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Long getPackageId() { return packageId; }
	public void setPackageId(Long packageId) { this.packageId = packageId; }
	public Long getProjectId() { return projectId; }
	public void setProjectId(Long projectId) { this.projectId = projectId; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public Date getCreateDate() { return createDate; }
	public void setCreateDate(Date createDate) { this.createDate = createDate; }
	public Date getUpdateDate() { return updateDate; }
	public void setUpdateDate(Date updateDate) { this.updateDate = updateDate; }
	public String getDirPath() { return dirPath; }
	public void setDirPath(String dirPath) { this.dirPath = dirPath; }
}
