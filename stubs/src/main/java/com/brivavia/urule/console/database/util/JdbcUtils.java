package com.brivavia.urule.console.database.util;
/** 控制台宿主程序的替身（stand-in）：数据库平台设置 */
import com.brivavia.urule.Utils;

import org.springframework.context.ApplicationContext;

public class JdbcUtils {
	/** 设置项 urule.database.platform；未经 Spring 启动时为 null */
	public static String getPlatform() {
		ApplicationContext context = Utils.getApplicationContext();
		return context == null ? null : context.getEnvironment().getProperty("urule.database.platform");
	}
}
