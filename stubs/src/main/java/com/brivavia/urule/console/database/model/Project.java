package com.brivavia.urule.console.database.model;
/** 控制台宿主程序的替身（stand-in）：项目（urule_project） */
public class Project {
	private Long id;
	private String name;
	private Long groupId;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Long getGroupId() { return groupId; }
	public void setGroupId(Long groupId) { this.groupId = groupId; }
}
