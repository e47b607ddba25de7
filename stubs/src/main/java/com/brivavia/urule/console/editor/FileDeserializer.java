package com.brivavia.urule.console.editor;
/** 控制台宿主程序的替身（stand-in）：解析规则文件，按根元素选出读取它的 Deserializer */
import com.brivavia.urule.exception.RuleException;
import com.brivavia.urule.model.flow.FlowDefinition;
import com.brivavia.urule.model.library.Datatype;
import com.brivavia.urule.model.library.variable.Variable;
import com.brivavia.urule.model.library.variable.VariableCategory;
import com.brivavia.urule.parse.deserializer.Deserializer;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class FileDeserializer {
	private static final FileDeserializer instance = new FileDeserializer();

	public static FileDeserializer getInstance() { return instance; }

	/** 解析 XML 文本，返回根元素 */
	public Element parseXml(String xml) {
		try {
			return DocumentHelper.parseText(xml).getRootElement();
		} catch (DocumentException e) {
			throw new RuleException(e);
		}
	}

	/** variable-library 读成 List<VariableCategory>，rule-flow 读成 FlowDefinition；其他根元素为 null */
	public Deserializer getDeserializer(Element root) {
		switch (root.getName()) {
		case "variable-library":
			return FileDeserializer::categories;
		case "rule-flow":
			return element -> {
				FlowDefinition flow = new FlowDefinition();
				flow.setId(element.attributeValue("id"));
				return flow;
			};
		default:
			return null;
		}
	}

	private static List<VariableCategory> categories(Element root) {
		List<VariableCategory> categories = new ArrayList<>();
		for (Element category : root.elements("category")) {
			List<Variable> variables = new ArrayList<>();
			for (Element var : category.elements("var")) {
				variables.add(new Variable(var.attributeValue("uuid"), var.attributeValue("name"), var.attributeValue("label"),
						Datatype.valueOf(var.attributeValue("type", "String")), var.attributeValue("data-type"),
						var.attributeValue("child-type-uuid"), var.attributeValue("default-value")));
			}
			categories.add(new VariableCategory(category.attributeValue("uuid"), category.attributeValue("name"),
					category.attributeValue("clazz"), variables));
		}
		return categories;
	}
}
