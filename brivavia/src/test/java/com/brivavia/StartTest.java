/*
 * Signs in as admin and expects the cookie to be set, then expects getDbType to answer code 200
 * with the database product and type joined by a bar.
 */
package com.brivavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * 程序启动：登录与数据库类型
 */
class StartTest extends AppTestBase {

	@Test
	void signsInAndAnswersTheDatabaseType() {
		login("admin");
		assertNotNull(cookie);
		Map<String, Object> result = get("/rest/exd/testds/getDbType");
		assertEquals(200, result.get("code"));
		assertEquals("MariaDB|mysql", result.get("data"));
	}
}
