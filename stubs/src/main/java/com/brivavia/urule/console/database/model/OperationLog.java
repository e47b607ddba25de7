package com.brivavia.urule.console.database.model;
/** 控制台宿主程序的替身（stand-in）：操作日志 */
public class OperationLog extends URuleLog {
	private Long groupId;
	private String groupName;
	private Long projectId;
	private String projectName;

	public Long getGroupId() { return groupId; }
	public void setGroupId(Long groupId) { this.groupId = groupId; }
	public String getGroupName() { return groupName; }
	public void setGroupName(String groupName) { this.groupName = groupName; }
	public Long getProjectId() { return projectId; }
	public void setProjectId(Long projectId) { this.projectId = projectId; }
	public String getProjectName() { return projectName; }
	public void setProjectName(String projectName) { this.projectName = projectName; }
}
