package com.brivavia.urule.console.database.model;
/** 控制台宿主程序的替身（stand-in）：知识包（urule_packet）；files 为逗号分隔的 urule_file id，restInput 为 [{"uuid": 变量分类 uuid}] 形式的 JSON */
public class Packet {
	private Long id;
	private String name;
	private String code;
	private Long projectId;
	private String files;
	private String restInput;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public Long getProjectId() { return projectId; }
	public void setProjectId(Long projectId) { this.projectId = projectId; }
	public String getFiles() { return files; }
	public void setFiles(String files) { this.files = files; }
	public String getRestInput() { return restInput; }
	public void setRestInput(String restInput) { this.restInput = restInput; }
}
