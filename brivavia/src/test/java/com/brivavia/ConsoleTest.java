/*
 * Checks that console logs are written after the call returns and are filled in with group,
 * project and packet names, and that a deployed packet's size is reported. setUp removes and
 * reinserts fixed rows with ids 601 to 609 plus REST record r6, linking group 601, project 602,
 * file 603 and packet 604 under code credit6. Log checks poll through await, because the rows
 * appear later.
 */
package com.brivavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.brivavia.urule.console.admin.log.URuleLogService;
import com.brivavia.urule.console.database.model.KnowledgeLog;
import com.brivavia.urule.console.database.model.LoginLog;
import com.brivavia.urule.console.database.model.OperationLog;

import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * 控制台日志（ProcessLog）与已部署知识包的大小（/rest/exd/system/*）
 */
class ConsoleTest extends AppTestBase {

	@BeforeEach
	void setUp() {
		clear("urule_login_log", "urule_operation_log", "urule_knowledge_log");
		for (String t : new String[] { "urule_group", "urule_project", "urule_file", "urule_packet", "urule_packet_deploy" }) {
			// Only ids 601 to 609 are removed, so other rows in these tables survive; the log
			// tables are emptied entirely.
			jdbc.update("delete from " + t + " where ID_ between 601 and 609");
		}
		jdbc.update("delete from urule_exd_rest where restId='r6'");
		jdbc.update("insert into urule_group (ID_, NAME_) values (601, '风控组')");
		jdbc.update("insert into urule_project (ID_, NAME_, GROUP_ID_) values (602, '信贷项目', 601)");
		jdbc.update("insert into urule_file (ID_, CONTENT_) values (603, '<variable-library/>')");
		jdbc.update("insert into urule_packet (ID_, NAME_, CODE_, PROJECT_ID_, FILES_) values (604, '信贷包', 'credit6', 602, '603')");
		jdbc.update("insert into urule_exd_rest (restId, code, restInput, restOutput) values ('r6', 'credit6', '[]', '[]')");
	}

	/** 等待ProcessLog写入的行（至多约5秒） */
	private List<Map<String, Object>> await(int count, String sql) throws InterruptedException {
		List<Map<String, Object>> list = rows(sql);
		// Re-queries every 50 ms for at most 100 rounds, then returns whatever it has, so a slow
		// write shows up as a short list, not a timeout.
		for (int i = 0; i < 100 && list.size() < count; i++, list = rows(sql)) {
			Thread.sleep(50);
		}
		return list;
	}

	@Test
	void signInStoresLoginLog() throws Exception {
		login("i6user");
		assertEquals(1, await(1, "select * from urule_login_log where USERNAME_='i6user'").size());
	}

	@Test
	void restCallStoresKnowledgeLogWithNames() throws Exception {
		// Calling r6 with an empty body yields one knowledge log naming packet 604, project 602
		// and group 601.
		assertEquals(200, post("/rest/exd/api/call/r6", Map.of()).get("code"));
		Map<String, Object> log = await(1, "select * from urule_knowledge_log").get(0);
		assertEquals(List.of(604L, "信贷包", 602L, "信贷项目", 601L, "风控组"), List.of(log.get("KNOWLEDGE_ID_"),
				log.get("KNOWLEDGE_NAME_"), log.get("PROJECT_ID_"), log.get("PROJECT_NAME_"), log.get("GROUP_ID_"), log.get("GROUP_NAME_")));
	}

	@Test
	void knowledgeLogOfGonePacketIsDropped() throws Exception {
		KnowledgeLog gone = new KnowledgeLog();
		gone.setKnowledgeId(609L);
		// Packet 609 does not exist; waiting for the later login log gives the knowledge log time
		// to be written before asserting there is none.
		URuleLogService.ins.add(gone);
		LoginLog after = new LoginLog();
		after.setUsername("after6");
		URuleLogService.ins.add(after);
		assertEquals(1, await(1, "select * from urule_login_log where USERNAME_='after6'").size());
		assertEquals(0, rows("select * from urule_knowledge_log").size());
	}

	@Test
	void operationLogGetsGroupNameAndProjectNameOnlyWithProjectId() throws Exception {
		// One log carries project 602 and one carries no project; both get the group name, and
		// only the first gets a project name.
		for (Long projectId : new Long[] { 602L, null }) {
			OperationLog log = new OperationLog();
			log.setGroupId(601L);
			log.setProjectId(projectId);
			URuleLogService.ins.add(log);
		}
		List<Map<String, Object>> logs = await(2, "select * from urule_operation_log order by ID_");
		assertEquals("风控组", logs.get(0).get("GROUP_NAME_"));
		assertEquals("信贷项目", logs.get(0).get("PROJECT_NAME_"));
		assertEquals("风控组", logs.get(1).get("GROUP_NAME_"));
		assertNull(logs.get(1).get("PROJECT_NAME_"));
	}

	@Test
	void packSizeInKbRoundedUp() {
		// The fixed seed makes the 3000 bytes repeatable; they are stored Base64-encoded as 4000
		// characters, and the route reports 3.0.
		byte[] random = new byte[3000];
		new Random(6).nextBytes(random);
		jdbc.update("insert into urule_packet_deploy (ID_, PACKET_ID_, VERSION_, CONTENT_) values (605, 604, 1, ?)",
				Base64.getEncoder().encodeToString(random));
		assertEquals(3.0, get("/rest/exd/system/getPackSzie/605").get("data"));
		// An unknown deploy id answers with a message instead of a size.
		assertEquals("文件不存在！", get("/rest/exd/system/getPackSzie/609").get("msg"));
		Map<String, Object> mem = get("/rest/exd/system/getMemPackInfo");
		assertEquals(200, mem.get("code"));
		assertNull(mem.get("data"));
	}
}
