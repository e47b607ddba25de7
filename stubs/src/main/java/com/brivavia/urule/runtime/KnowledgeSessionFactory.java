package com.brivavia.urule.runtime;
/** 规则引擎宿主程序的替身（stand-in）：为知识包开启会话，试用期过后拒绝 */
import com.brivavia.urule.Splash;
import com.brivavia.urule.exception.RuleException;

public class KnowledgeSessionFactory {
	public static KnowledgeSession newKnowledgeSession(KnowledgePackage knowledgePackage) {
		if (System.currentTimeMillis() > Splash.getExpired()) {
			throw new RuleException("试用期已过");
		}
		return new KnowledgeSession(knowledgePackage);
	}
}
