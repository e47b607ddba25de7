package com.brivavia.urule.model.library.variable;
/** 规则引擎宿主程序的替身（stand-in）：变量库中的一个变量 */
import com.brivavia.urule.model.library.Datatype;

public class Variable {
	private final String uuid;
	private final String name;
	private final String label;
	private final Datatype type;
	/** Object 变量所属分类的 uuid */
	private final String dataType;
	/** List 变量中元素所属分类的 uuid */
	private final String childTypeUuid;
	private final String defaultValue;

	public Variable(String uuid, String name, String label, Datatype type, String dataType, String childTypeUuid, String defaultValue) {
		this.uuid = uuid;
		this.name = name;
		this.label = label;
		this.type = type;
		this.dataType = dataType;
		this.childTypeUuid = childTypeUuid;
		this.defaultValue = defaultValue;
	}

	public String getUuid() { return uuid; }
	public String getName() { return name; }
	public String getLabel() { return label; }
	public Datatype getType() { return type; }
	public String getDataType() { return dataType; }
	public String getChildTypeUuid() { return childTypeUuid; }
	public String getDefaultValue() { return defaultValue; }
}
