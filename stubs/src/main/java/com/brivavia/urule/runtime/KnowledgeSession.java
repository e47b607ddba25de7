package com.brivavia.urule.runtime;
/** 规则引擎宿主程序的替身（stand-in）：只保存事实与参数的会话，不计算任何规则 */
import com.brivavia.urule.console.admin.log.URuleLogService;
import com.brivavia.urule.console.database.model.KnowledgeLog;
import com.brivavia.urule.exception.RuleException;
import com.brivavia.urule.runtime.response.FlowExecutionResponse;
import com.brivavia.urule.runtime.response.RuleExecutionResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KnowledgeSession {
	private final KnowledgePackage knowledgePackage;
	private final List<Object> facts = new ArrayList<>();
	private final Map<String, Object> parameters = new HashMap<>();

	KnowledgeSession(KnowledgePackage knowledgePackage) { this.knowledgePackage = knowledgePackage; }
	public void insert(Object fact) { facts.add(fact); }
	public RuleExecutionResponse fireRules() { return fireRules(null); }

	/** 不计算规则：只把参数记入会话，返回所用毫秒数 */
	public RuleExecutionResponse fireRules(Map<String, Object> parameters) {
		long start = System.currentTimeMillis();
		keep(parameters);
		return new RuleExecutionResponse(System.currentTimeMillis() - start);
	}

	/** 不执行流程：知识包没有该决策流时抛出 RuleException，否则只把参数记入会话 */
	public FlowExecutionResponse startProcess(String flowId, Map<String, Object> parameters) {
		long start = System.currentTimeMillis();
		if (!knowledgePackage.getFlowMap().containsKey(flowId)) {
			throw new RuleException("知识包中没有决策流：" + flowId);
		}
		keep(parameters);
		return new FlowExecutionResponse(System.currentTimeMillis() - start);
	}

	private void keep(Map<String, Object> parameters) {
		if (parameters != null) {
			this.parameters.putAll(parameters);
		}
	}

	public Map<String, Object> getParameters() { return parameters; }
	public Object getParameter(String name) { return parameters.get(name); }

	/** 为知识包排入一条执行日志 */
	public void writeLogFile() {
		KnowledgeLog log = new KnowledgeLog();
		log.setKnowledgeId(knowledgePackage.getPacketId());
		log.setCreateDate(new Date());
		URuleLogService.ins.add(log);
	}
}
