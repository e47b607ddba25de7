package com.brivavia.urule.runtime;
/** 规则引擎宿主程序的替身（stand-in）：缓存中包裹知识包的外壳 */
public class KnowledgePackageWrapper {
	private final KnowledgePackage knowledgePackage;

	public KnowledgePackageWrapper(KnowledgePackage knowledgePackage) { this.knowledgePackage = knowledgePackage; }
	public KnowledgePackage getKnowledgePackage() { return knowledgePackage; }
}
