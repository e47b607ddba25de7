package com.brivavia.urule.model.library.variable;
/** 规则引擎宿主程序的替身（stand-in）：变量库中的一个变量分类 */
import java.util.List;

public class VariableCategory {
	private final String uuid;
	private final String name;
	private final String clazz;
	private final List<Variable> variables;

	public VariableCategory(String uuid, String name, String clazz, List<Variable> variables) {
		this.uuid = uuid;
		this.name = name;
		this.clazz = clazz;
		this.variables = variables;
	}

	public String getUuid() { return uuid; }
	public String getName() { return name; }
	public String getClazz() { return clazz; }
	public List<Variable> getVariables() { return variables; }
}
