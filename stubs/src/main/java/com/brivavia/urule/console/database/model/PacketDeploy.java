package com.brivavia.urule.console.database.model;
/** 控制台宿主程序的替身（stand-in）：知识包的发布版本（urule_packet_deploy） */
public class PacketDeploy {
	private Integer version;
	private String content;

	public Integer getVersion() { return version; }
	public void setVersion(Integer version) { this.version = version; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
}
