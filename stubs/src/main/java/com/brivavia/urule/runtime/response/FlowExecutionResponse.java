package com.brivavia.urule.runtime.response;
/** 规则引擎宿主程序的替身（stand-in）：决策流执行的结果，即所用毫秒数 */
public class FlowExecutionResponse extends RuleExecutionResponse {
	public FlowExecutionResponse(long duration) { super(duration); }
}
