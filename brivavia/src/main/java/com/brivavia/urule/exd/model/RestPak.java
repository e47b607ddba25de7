/*
 * Bean for one rule REST interface record, tying a code and name to a project, a files string, and
 * descriptions of input and output parameters. The parameters appear twice, as raw strings in
 * restInput/restOutput and as RestParam lists, and this class does nothing to keep the two forms
 * in step.
 */
package com.brivavia.urule.exd.model;

import java.util.Date;
import java.util.List;

/**
 * 规则REST接口定义（urule_exd_rest）
 */
public class RestPak {
	private String restId;
	private String code;
	private String name;
	private String remark;
	/**
	 * After an empty restParamInput list is saved, the tests read restInput back as the text "[]".
	 */
	private String restInput;
	private String restOutput;
	/**
	 * Boxed Long, so a record can exist with no project.
	 */
	private Long projectId;
	/**
	 * One string, not a list; the tests show comma-separated file ids such as "5,6".
	 */
	private String files;
	private List<RestParam> restParamInput;
	private List<RestParam> restParamOutput;
	/**
	 * In the tests, save sets createUser and updateUser to the signed-in user.
	 */
	private Date createDate;
	private String createUser;
	private Date updateDate;
	private String updateUser;

	public String getRestId() { return restId; }
	public void setRestId(String restId) { this.restId = restId; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getRemark() { return remark; }
	public void setRemark(String remark) { this.remark = remark; }
	public String getRestInput() { return restInput; }
	public void setRestInput(String restInput) { this.restInput = restInput; }
	public String getRestOutput() { return restOutput; }
	public void setRestOutput(String restOutput) { this.restOutput = restOutput; }
	public Long getProjectId() { return projectId; }
	public void setProjectId(Long projectId) { this.projectId = projectId; }
	public String getFiles() { return files; }
	public void setFiles(String files) { this.files = files; }
	public List<RestParam> getRestParamInput() { return restParamInput; }
	public void setRestParamInput(List<RestParam> restParamInput) { this.restParamInput = restParamInput; }
	public List<RestParam> getRestParamOutput() { return restParamOutput; }
	public void setRestParamOutput(List<RestParam> restParamOutput) { this.restParamOutput = restParamOutput; }
	public Date getCreateDate() { return createDate; }
	public void setCreateDate(Date createDate) { this.createDate = createDate; }
	public String getCreateUser() { return createUser; }
	public void setCreateUser(String createUser) { this.createUser = createUser; }
	public Date getUpdateDate() { return updateDate; }
	public void setUpdateDate(Date updateDate) { this.updateDate = updateDate; }
	public String getUpdateUser() { return updateUser; }
	public void setUpdateUser(String updateUser) { this.updateUser = updateUser; }
}
