package com.brivavia.urule.parse.deserializer;
/** 规则引擎宿主程序的替身（stand-in）：把一种规则文件的根元素读成对象 */
import org.dom4j.Element;

public interface Deserializer {
	Object deserialize(Element element);
}
