package com.brivavia.urule.console;
/** 控制台宿主程序的替身（stand-in）：规则编辑器下拉框的数据来源 */
import java.util.List;

public interface SimpleDataProvider {
	List<String> data();

	String name();
}
