package com.brivavia.urule.model.flow;
/** 规则引擎宿主程序的替身（stand-in）：决策流定义，只有它的 id */
public class FlowDefinition {
	private String id;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
}
