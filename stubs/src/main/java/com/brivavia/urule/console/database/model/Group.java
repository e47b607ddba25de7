package com.brivavia.urule.console.database.model;
/** 控制台宿主程序的替身（stand-in）：项目分组（urule_group） */
public class Group {
	private String name;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
}
