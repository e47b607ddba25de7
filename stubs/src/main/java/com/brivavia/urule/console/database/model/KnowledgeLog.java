package com.brivavia.urule.console.database.model;
/** 控制台宿主程序的替身（stand-in）：知识包执行日志 */
public class KnowledgeLog extends URuleLog {
	private Long knowledgeId;
	private String knowledgeName;
	private Long projectId;
	private String projectName;
	private Long groupId;
	private String groupName;

	public Long getKnowledgeId() { return knowledgeId; }
	public void setKnowledgeId(Long knowledgeId) { this.knowledgeId = knowledgeId; }
	public String getKnowledgeName() { return knowledgeName; }
	public void setKnowledgeName(String knowledgeName) { this.knowledgeName = knowledgeName; }
	public Long getProjectId() { return projectId; }
	public void setProjectId(Long projectId) { this.projectId = projectId; }
	public String getProjectName() { return projectName; }
	public void setProjectName(String projectName) { this.projectName = projectName; }
	public Long getGroupId() { return groupId; }
	public void setGroupId(Long groupId) { this.groupId = groupId; }
	public String getGroupName() { return groupName; }
	public void setGroupName(String groupName) { this.groupName = groupName; }
}
