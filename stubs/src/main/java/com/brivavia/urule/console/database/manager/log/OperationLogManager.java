package com.brivavia.urule.console.database.manager.log;
/** 控制台宿主程序的替身（stand-in）：写 urule_operation_log */
import com.brivavia.urule.Utils;
import com.brivavia.urule.console.database.model.OperationLog;

import org.springframework.jdbc.core.JdbcTemplate;

public class OperationLogManager {
	public static final OperationLogManager ins = new OperationLogManager();

	public void add(OperationLog log) {
		Utils.getApplicationContext().getBean(JdbcTemplate.class).update("insert into urule_operation_log"
				+ " (USERNAME_, CREATE_DATE_, GROUP_ID_, GROUP_NAME_, PROJECT_ID_, PROJECT_NAME_) values (?, ?, ?, ?, ?, ?)",
				log.getUsername(), log.getCreateDate(), log.getGroupId(), log.getGroupName(), log.getProjectId(), log.getProjectName());
	}
}
