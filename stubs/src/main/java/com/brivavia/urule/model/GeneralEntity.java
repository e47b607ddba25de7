package com.brivavia.urule.model;
/** 规则引擎宿主程序的替身（stand-in）：以 Map 承载属性、并记下所代表类名的通用实体 */
import java.util.HashMap;

public class GeneralEntity extends HashMap<String, Object> {
	private final String targetClass;

	public GeneralEntity(String targetClass) { this.targetClass = targetClass; }
	public String getTargetClass() { return targetClass; }
}
