/*
 * Bean for one category of a variable library, together with the bindType found for it and the
 * Variable objects it contains.
 */
package com.brivavia.urule.exd.model;

import com.brivavia.urule.model.library.variable.Variable;
import java.util.List;

/**
 * 变量分类及其绑定类型
 */
public class VarCategory {
	private String uuid;
	private String name;
	private String clazz;
	/**
	 * Null when no binding is stored for the category, as listVar returns for a category with no
	 * bind row.
	 */
	private String bindType;
	private List<Variable> variables;

	public String getUuid() { return uuid; }
	public void setUuid(String uuid) { this.uuid = uuid; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getClazz() { return clazz; }
	public void setClazz(String clazz) { this.clazz = clazz; }
	public String getBindType() { return bindType; }
	public void setBindType(String bindType) { this.bindType = bindType; }
	public List<Variable> getVariables() { return variables; }
	public void setVariables(List<Variable> variables) { this.variables = variables; }
}
