package com.brivavia.urule.runtime.response;
/** 规则引擎宿主程序的替身（stand-in）：规则执行的结果，即所用毫秒数 */
public class RuleExecutionResponse {
	private final long duration;

	public RuleExecutionResponse(long duration) { this.duration = duration; }
	public long getDuration() { return duration; }
}
