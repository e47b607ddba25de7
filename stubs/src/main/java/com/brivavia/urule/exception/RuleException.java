package com.brivavia.urule.exception;
/** 规则引擎宿主程序的替身（stand-in）：规则引擎的运行时异常 */
public class RuleException extends RuntimeException {
	public RuleException(String message) { super(message); }
	public RuleException(Throwable cause) { super(cause); }
}
