/*
 * Bean for one REST input or output parameter, identified by uuid; toString returns only the name,
 * so printing a list of these shows names, possibly null.
 */
package com.brivavia.urule.exd.model;

/**
 * REST接口的输入输出参数
 */
public class RestParam {
	private String uuid;
	private String name;
	private String clazz;

	public String getUuid() { return uuid; }
	public void setUuid(String uuid) { this.uuid = uuid; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getClazz() { return clazz; }
	public void setClazz(String clazz) { this.clazz = clazz; }

	@Override
	public String toString() { return name; }
}
