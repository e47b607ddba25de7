/*
 * Runs the main methods of three utility classes and checks what they print. out swaps System.out
 * for a UTF-8 buffer and restores it in finally, even when main throws.
 */
package com.brivavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.brivavia.urule.exd.controller.TestDsController;
import com.brivavia.urule.exd.controller.TestMain;
import com.brivavia.urule.exd.utils.RuleSqlUtils;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;
import org.springframework.util.FileSystemUtils;

/**
 * 主类 TestMain、RuleSqlUtils、TestDsController 的输出
 */
class MainClassTest {

	/**
	 * Unlike Runnable, run may throw checked exceptions, so any main can be passed as a lambda.
	 */
	interface Main {
		void run() throws Exception;
	}

	private static String out(Main main) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true, "UTF-8"));
		try {
			main.run();
		} finally {
			System.setOut(old);
		}
		return bytes.toString("UTF-8");
	}

	@Test
	void testMainPrintsUncompressedFile() throws Exception {
		// TestMain is expected to print this gzip file uncompressed, so the test writes compressed
		// text there first and deletes the tree afterwards.
		Path file = Paths.get("F:/logs/urule-client/packdata/401.data");
		Files.createDirectories(file.getParent());
		try (OutputStream gzip = new GZIPOutputStream(Files.newOutputStream(file))) {
			gzip.write("<rule-flow id=\"流程\"/>".getBytes("UTF-8"));
		}
		try {
			// trim drops surrounding whitespace such as the line ending of the print.
			assertEquals("<rule-flow id=\"流程\"/>", out(() -> TestMain.main(null)).trim());
		} finally {
			FileSystemUtils.deleteRecursively(Paths.get("F:"));
		}
	}

	@Test
	void ruleSqlUtilsPrintsReplacedSql() throws Exception {
		// The output is parsed as JSON, so nothing else may be printed.
		JSONObject json = JSON.parseObject(out(() -> RuleSqlUtils.main(null)));
		assertEquals("SELECT * FROM users WHERE id = :id AND name = :#name", json.get("sql"));
		assertEquals(Map.of("id", "1", "name", "张三", "#name", "aaa"), json.get("mappingParam"));
	}

	@Test
	void testDsControllerPrintsUrlsAndParams() throws Exception {
		String out = out(() -> TestDsController.main(null));
		for (String line : new String[] { "http://localhost:8080/memo/a1/b2\n",
				"http://localhost:8080/memo/list1?clientId={a}&supplierId={b}\n{a=a1, b=b2}\n",
				"http://localhost:8080/memo/list1?clientId={a}&supplierId={b}&code1={a}&name={b}\n{a=a1, b=b2}\n" }) {
			// contains is used because the lines may come with other output; the whole output
			// serves as the failure message.
			assertTrue(out.contains(line), out);
		}
	}
}
