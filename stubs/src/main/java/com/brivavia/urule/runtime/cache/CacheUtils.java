package com.brivavia.urule.runtime.cache;
/** 规则引擎宿主程序的替身（stand-in）：缓存的入口 */
public class CacheUtils {
	private static final KnowledgeCache knowledgeCache = new KnowledgeCache();

	public static KnowledgeCache getKnowledgeCache() { return knowledgeCache; }
}
