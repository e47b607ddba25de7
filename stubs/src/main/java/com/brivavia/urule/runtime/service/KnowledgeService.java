package com.brivavia.urule.runtime.service;
/** 规则引擎宿主程序的替身（stand-in）：从控制台的表中读出知识包的文件并组装知识包 */
import com.brivavia.urule.console.cache.packet.PacketCache;
import com.brivavia.urule.console.cache.packet.PacketData;
import com.brivavia.urule.console.database.manager.file.FileManager;
import com.brivavia.urule.console.database.manager.packet.PacketManager;
import com.brivavia.urule.console.database.model.Packet;
import com.brivavia.urule.console.editor.FileDeserializer;
import com.brivavia.urule.model.flow.FlowDefinition;
import com.brivavia.urule.model.library.variable.VariableCategory;
import com.brivavia.urule.parse.deserializer.Deserializer;
import com.brivavia.urule.runtime.KnowledgePackage;
import com.brivavia.urule.runtime.KnowledgePackageWrapper;
import com.brivavia.urule.runtime.cache.CacheUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service(KnowledgeService.BEAN_ID)
public class KnowledgeService {
	public static final String BEAN_ID = "urule.knowledgeService";

	/** 读出知识包的文件：变量库并入变量分类，决策流按 id 收入，其他文件略过；缺知识包或文件时抛出 IOException */
	@SuppressWarnings("unchecked")
	public KnowledgePackage getKnowledge(String code) throws IOException {
		Packet packet = PacketManager.ins.load(code);
		if (packet == null) {
			throw new IOException("未找到知识包：" + code);
		}
		List<VariableCategory> categories = new ArrayList<>();
		Map<String, FlowDefinition> flows = new LinkedHashMap<>();
		FileDeserializer fileDeserializer = FileDeserializer.getInstance();
		for (String fileId : StringUtils.tokenizeToStringArray(packet.getFiles(), ",")) {
			String xml = FileManager.ins.loadContent(fileId);
			if (xml == null) {
				throw new IOException("未找到文件：" + fileId);
			}
			Element root = fileDeserializer.parseXml(xml);
			Deserializer deserializer = fileDeserializer.getDeserializer(root);
			Object result = deserializer == null ? null : deserializer.deserialize(root);
			if (result instanceof FlowDefinition) {
				flows.put(((FlowDefinition) result).getId(), (FlowDefinition) result);
			} else if (result != null) {
				categories.addAll((List<VariableCategory>) result);
			}
		}
		KnowledgePackage knowledgePackage = new KnowledgePackage(packet.getId(), categories, flows);
		CacheUtils.getKnowledgeCache().put(code, knowledgePackage);
		PacketCache.ins.put(packet.getId(), new PacketData(new KnowledgePackageWrapper(knowledgePackage)));
		return knowledgePackage;
	}
}
