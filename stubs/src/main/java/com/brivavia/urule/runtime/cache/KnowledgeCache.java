package com.brivavia.urule.runtime.cache;
/** 规则引擎宿主程序的替身（stand-in）：按知识包编码缓存的知识包 */
import com.brivavia.urule.runtime.KnowledgePackage;

import java.util.concurrent.ConcurrentHashMap;

public class KnowledgeCache extends ConcurrentHashMap<String, KnowledgePackage> {
	/** 没有该编码时为 null */
	public KnowledgePackage getKnowledge(String code) { return get(code); }
}
