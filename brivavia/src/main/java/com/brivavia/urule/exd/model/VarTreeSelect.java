/*
 * Recursive select-tree node; each node may hold children of the same type, so a tree of any depth
 * can be built from it.
 */
package com.brivavia.urule.exd.model;

import java.util.List;

/**
 * 项目及变量库文件树节点
 */
public class VarTreeSelect {
	private String id;
	private String label;
	private String type;
	/**
	 * pId is an Integer while id is a String, so comparing a parent with a node id needs a
	 * conversion; package 4 carries pId 3.
	 */
	private Integer pId;
	private String icon;
	private List<VarTreeSelect> children;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public Integer getpId() { return pId; }
	public void setpId(Integer pId) { this.pId = pId; }
	public String getIcon() { return icon; }
	public void setIcon(String icon) { this.icon = icon; }
	public List<VarTreeSelect> getChildren() { return children; }
	public void setChildren(List<VarTreeSelect> children) { this.children = children; }
}
