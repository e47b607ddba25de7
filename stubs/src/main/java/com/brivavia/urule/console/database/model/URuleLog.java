package com.brivavia.urule.console.database.model;
/** 控制台宿主程序的替身（stand-in）：各类日志的基类 */
import java.util.Date;

public class URuleLog {
	private String username;
	private Date createDate;

	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public Date getCreateDate() { return createDate; }
	public void setCreateDate(Date createDate) { this.createDate = createDate; }
}
