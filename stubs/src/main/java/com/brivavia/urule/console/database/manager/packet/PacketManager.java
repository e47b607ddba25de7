package com.brivavia.urule.console.database.manager.packet;
/** 控制台宿主程序的替身（stand-in）：读 urule_packet */
import com.brivavia.urule.Utils;
import com.brivavia.urule.console.database.model.Packet;

import java.util.List;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;

public class PacketManager {
	public static final PacketManager ins = new PacketManager();

	/** 按编码读出知识包，没有时为 null */
	public Packet load(String code) { return first(" where CODE_=?", code); }
	/** 按 id 读出知识包，没有时为 null */
	public Packet load(long id) { return first(" where ID_=?", id); }
	public PacketQuery newQuery() { return new PacketQuery(); }

	private Packet first(String where, Object value) {
		List<Packet> list = Utils.getApplicationContext().getBean(JdbcTemplate.class)
				.query(PacketQuery.SELECT + where, new BeanPropertyRowMapper<>(Packet.class), value);
		return list.isEmpty() ? null : list.get(0);
	}
}
