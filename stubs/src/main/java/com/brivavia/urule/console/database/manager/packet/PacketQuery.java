package com.brivavia.urule.console.database.manager.packet;
/** 控制台宿主程序的替身（stand-in）：按名称分页查询 urule_packet */
import com.brivavia.urule.Utils;
import com.brivavia.urule.console.database.model.Packet;

import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;

public class PacketQuery {
	static final String SELECT = "select ID_ id, NAME_ name, CODE_ code, PROJECT_ID_ projectId, FILES_ files, REST_INPUT_ restInput from urule_packet";
	private String name;
	private int page;
	private int size;

	PacketQuery() {
	}

	/** 第 page 页（从 1 起），每页 size 条 */
	public PacketQuery paging(int page, int size) {
		this.page = page;
		this.size = size;
		return this;
	}

	/** 名称包含 name 的知识包 */
	public PacketQuery nameLike(String name) {
		this.name = name;
		return this;
	}

	public List<Packet> list() {
		StringBuilder sql = new StringBuilder(SELECT);
		List<Object> args = new ArrayList<>();
		if (name != null) {
			sql.append(" where NAME_ like ?");
			args.add("%" + name + "%");
		}
		sql.append(" order by ID_");
		if (size > 0) {
			sql.append(" limit ?, ?");
			args.add(Math.max(page - 1, 0) * size);
			args.add(size);
		}
		return Utils.getApplicationContext().getBean(JdbcTemplate.class)
				.query(sql.toString(), new BeanPropertyRowMapper<>(Packet.class), args.toArray());
	}
}
