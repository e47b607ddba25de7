/*
 * Minimal bean with just a category uuid and name; no type or variables come with it.
 */
package com.brivavia.urule.exd.model;

/**
 * 知识包REST输入的变量分类
 */
public class VarRestCategory {
	private String uuid;
	private String name;

	public String getUuid() { return uuid; }
	public void setUuid(String uuid) { this.uuid = uuid; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
}
