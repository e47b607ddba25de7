package com.brivavia.urule.console.database.manager.file;
/** 控制台宿主程序的替身（stand-in）：读 urule_file */
import com.brivavia.urule.Utils;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;

public class FileManager {
	public static final FileManager ins = new FileManager();

	/** 文件的内容，没有该 id 时为 null */
	public String loadContent(String id) {
		List<String> list = Utils.getApplicationContext().getBean(JdbcTemplate.class)
				.queryForList("select CONTENT_ from urule_file where ID_=?", String.class, id);
		return list.isEmpty() ? null : list.get(0);
	}
}
