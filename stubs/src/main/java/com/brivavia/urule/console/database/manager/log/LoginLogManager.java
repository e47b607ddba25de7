package com.brivavia.urule.console.database.manager.log;
/** 控制台宿主程序的替身（stand-in）：写 urule_login_log */
import com.brivavia.urule.Utils;
import com.brivavia.urule.console.database.model.LoginLog;

import org.springframework.jdbc.core.JdbcTemplate;

public class LoginLogManager {
	public static final LoginLogManager ins = new LoginLogManager();

	public void add(LoginLog log) {
		Utils.getApplicationContext().getBean(JdbcTemplate.class).update(
				"insert into urule_login_log (USERNAME_, CREATE_DATE_) values (?, ?)", log.getUsername(), log.getCreateDate());
	}
}
