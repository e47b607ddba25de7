package com.brivavia.urule.console.database.manager.project;
/** 控制台宿主程序的替身（stand-in）：读 urule_project */
import com.brivavia.urule.Utils;
import com.brivavia.urule.console.database.model.Project;

import java.util.List;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;

public class ProjectManager {
	public static final ProjectManager ins = new ProjectManager();

	/** 没有该 id 时为 null */
	public Project get(Long id) {
		List<Project> list = Utils.getApplicationContext().getBean(JdbcTemplate.class).query(
				"select ID_ id, NAME_ name, GROUP_ID_ groupId from urule_project where ID_=?", new BeanPropertyRowMapper<>(Project.class), id);
		return list.isEmpty() ? null : list.get(0);
	}
}
