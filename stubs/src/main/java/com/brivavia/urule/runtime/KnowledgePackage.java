package com.brivavia.urule.runtime;
/** 规则引擎宿主程序的替身（stand-in）：由知识包的文件读出的变量分类与决策流 */
import com.brivavia.urule.model.flow.FlowDefinition;
import com.brivavia.urule.model.library.variable.VariableCategory;

import java.util.List;
import java.util.Map;

public class KnowledgePackage {
	private final Long packetId;
	private final List<VariableCategory> variableCategories;
	private final Map<String, FlowDefinition> flowMap;

	public KnowledgePackage(Long packetId, List<VariableCategory> variableCategories, Map<String, FlowDefinition> flowMap) {
		this.packetId = packetId;
		this.variableCategories = variableCategories;
		this.flowMap = flowMap;
	}

	/** 来源知识包（urule_packet）的 id，用于执行日志 */
	public Long getPacketId() { return packetId; }
	public List<VariableCategory> getVariableCategories() { return variableCategories; }
	/** 决策流，以流程 id 为键 */
	public Map<String, FlowDefinition> getFlowMap() { return flowMap; }
}
