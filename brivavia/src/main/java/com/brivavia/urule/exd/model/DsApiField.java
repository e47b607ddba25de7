/*
 * Plain holder pairing an HTTP interface field name with the name it maps to; with the no-argument
 * constructor both values stay null until set.
 */
package com.brivavia.urule.exd.model;

/**
 * Http接口的输入输出字段：name为接口字段名，mappingName为映射名
 */
public class DsApiField {
	private String name;
	private String mappingName;

	public DsApiField() {
	}

	public DsApiField(String name, String mappingName) {
		this.name = name;
		this.mappingName = mappingName;
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getMappingName() { return mappingName; }
	public void setMappingName(String mappingName) { this.mappingName = mappingName; }
}
