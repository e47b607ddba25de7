package com.brivavia.urule.console.database.manager.log;
/** 控制台宿主程序的替身（stand-in）：写 urule_knowledge_log */
import com.brivavia.urule.Utils;
import com.brivavia.urule.console.database.model.KnowledgeLog;

import org.springframework.jdbc.core.JdbcTemplate;

public class KnowledgeLogManager {
	public static final KnowledgeLogManager ins = new KnowledgeLogManager();

	public void add(KnowledgeLog log) {
		Utils.getApplicationContext().getBean(JdbcTemplate.class).update("insert into urule_knowledge_log (USERNAME_, CREATE_DATE_,"
				+ " KNOWLEDGE_ID_, KNOWLEDGE_NAME_, PROJECT_ID_, PROJECT_NAME_, GROUP_ID_, GROUP_NAME_) values (?, ?, ?, ?, ?, ?, ?, ?)",
				log.getUsername(), log.getCreateDate(), log.getKnowledgeId(), log.getKnowledgeName(),
				log.getProjectId(), log.getProjectName(), log.getGroupId(), log.getGroupName());
	}
}
