package com.brivavia.urule.console.database.manager.group;
/** 控制台宿主程序的替身（stand-in）：读 urule_group */
import com.brivavia.urule.Utils;
import com.brivavia.urule.console.database.model.Group;

import java.util.List;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;

public class GroupManager {
	public static final GroupManager ins = new GroupManager();

	/** 没有该 id 时为 null */
	public Group get(Long id) {
		List<Group> list = Utils.getApplicationContext().getBean(JdbcTemplate.class)
				.query("select NAME_ name from urule_group where ID_=?", new BeanPropertyRowMapper<>(Group.class), id);
		return list.isEmpty() ? null : list.get(0);
	}
}
