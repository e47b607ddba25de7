package com.brivavia.urule.console.database.manager.packet.deploy;
/** 控制台宿主程序的替身（stand-in）：读 urule_packet_deploy */
import com.brivavia.urule.Utils;
import com.brivavia.urule.console.database.model.PacketDeploy;

import java.util.List;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;

public class PacketDeployManager {
	public static final PacketDeployManager ins = new PacketDeployManager();

	/** 没有该 id 时为 null */
	public PacketDeploy load(Long id) {
		List<PacketDeploy> list = Utils.getApplicationContext().getBean(JdbcTemplate.class).query(
				"select VERSION_ version, CONTENT_ content from urule_packet_deploy where ID_=?", new BeanPropertyRowMapper<>(PacketDeploy.class), id);
		return list.isEmpty() ? null : list.get(0);
	}
}
