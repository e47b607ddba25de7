package com.brivavia.urule.console.cache.packet;
/** 控制台宿主程序的替身（stand-in）：缓存中一个知识包的数据 */
import com.brivavia.urule.runtime.KnowledgePackageWrapper;

public class PacketData {
	private final KnowledgePackageWrapper knowledgePackageWrapper;

	public PacketData(KnowledgePackageWrapper knowledgePackageWrapper) { this.knowledgePackageWrapper = knowledgePackageWrapper; }
	public KnowledgePackageWrapper getKnowledgePackageWrapper() { return knowledgePackageWrapper; }
}
