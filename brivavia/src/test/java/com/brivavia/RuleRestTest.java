/*
 * Drives the rule REST interfaces end to end. Before each test, data reseeds two knowledge
 * packets: credit is built from the variable library alone, and flow from the library plus a flow
 * file. It also seeds REST definitions r1 and r2 over them, demo customer and order tables, and a
 * SQL binding that fills a customer's orders. /rest/exd/api/call runs a packet on the posted body.
 * /rest/api/test builds the customer fact from the source bound to c1 and prints it, and
 * OutputCaptureExtension captures that output.
 */
package com.brivavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/**
 * REST规则接口：/rest/exd/api/call、/rest/api/test 与数据动作Bean
 */
@ExtendWith(OutputCaptureExtension.class)
class RuleRestTest extends AppTestBase {
	/**
	 * customer is tied to category c1 by uuid and class; the other inputs are named only.
	 */
	static final String IN = "[{\"uuid\":\"c1\",\"name\":\"customer\",\"clazz\":\"com.demo.Customer\"},{\"name\":\"score\"},{\"name\":\"owner\"},{\"name\":\"orders\"}]";
	static final String OUT = "[{\"name\":\"score\"},{\"name\":\"owner\"},{\"name\":\"orders\"}]";
	/**
	 * Category c1 holds name, age and an orders list of c2. Parameter category p holds score,
	 * owner typed by c1, and orders. Variable v8 is the list that the SQL binding fills.
	 */
	static final String LIB = "<variable-library><category uuid='c1' name='客户' clazz='com.demo.Customer'><var uuid='v1' name='name' type='String'/>"
			+ "<var uuid='v2' name='age' type='Integer'/><var uuid='v8' name='orders' type='List' child-type-uuid='c2'/></category>"
			+ "<category uuid='c2' name='订单' clazz='com.demo.Order'><var uuid='v3' name='code' type='String'/><var uuid='v4' name='amount' type='Double'/></category>"
			+ "<category uuid='p' name='参数' clazz='java.util.HashMap'><var uuid='v5' name='score' type='Integer'/><var uuid='v6' name='owner' type='Object' data-type='c1'/>"
			+ "<var uuid='v7' name='orders' type='List' child-type-uuid='c2'/></category></variable-library>";
	/**
	 * Numbers are sent as strings. The tests expect owner's age and the order amounts converted to
	 * numbers, while score stays a string.
	 */
	static final Map<String, Object> BODY = Map.of("customer", Map.of("name", "张三", "age", "30"), "score", "7",
			"owner", Map.of("name", "李四", "age", "40"), "orders", List.of(Map.of("code", "o1", "amount", "9.5")));

	@BeforeEach
	void data() {
		clear("urule_group", "urule_project", "urule_file", "urule_packet", "urule_exd_rest", "urule_exd_var_bind", "urule_exd_ds_api", "urule_knowledge_log");
		jdbc.update("insert into urule_group(ID_,NAME_) values (1,'风控组')");
		jdbc.update("insert into urule_project(ID_,NAME_,GROUP_ID_) values (1,'信贷项目',1)");
		jdbc.update("insert into urule_file(ID_,NAME_,CONTENT_) values (1,'lib',?),(2,'flow',?)", LIB, "<rule-flow id='flow1'/>");
		String rest = "[{\"uuid\":\"c1\"},{\"uuid\":\"p\"}]";
		// Packet credit lists file 1 only, and packet flow lists files 1 and 2; both take c1 and p
		// as REST input.
		jdbc.update("insert into urule_packet(ID_,NAME_,CODE_,PROJECT_ID_,FILES_,REST_INPUT_) values (1,'信用评分','credit',1,'1',?),(2,'信用流程','flow',1,'1,2',?)", rest, rest);
		jdbc.update("insert into urule_exd_rest(restId,code,restInput,restOutput) values ('r1','credit',?,?),('r2','flow',?,?)", IN, OUT, IN, OUT);
		jdbc.execute("create table if not exists demo_customer (id int, name varchar(50), age varchar(10)) default charset=utf8mb4");
		jdbc.execute("create table if not exists demo_order (code varchar(20), amount varchar(10), customer varchar(50)) default charset=utf8mb4");
		// The tables are created only if missing and keep their rows between runs, so they are
		// cleared here.
		clear("demo_customer", "demo_order");
		jdbc.update("insert into demo_customer values (1,'王五','35')");
		// Only o7 belongs to the customer in row 1, so the binding's filter by name shows in the
		// fact.
		jdbc.update("insert into demo_order values ('o7','12.5','王五'),('o8','3','赵六')");
		// The tests expect #{#.name} to read the name of the fact being built.
		jdbc.update("insert into urule_exd_var_bind(uuid,type,bind) values ('v8','Sql','select code, amount from demo_order where customer = #{#.name}')");
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> data(Map<String, Object> result) {
		return (Map<String, Object>) result.get("data");
	}

	/** 把c1绑定到给定来源（type为null时不绑定）后调用 /rest/api/test/r1 */
	Map<String, Object> test(String type, String bind) {
		if (type != null) {
			jdbc.update("replace into urule_exd_var_bind(uuid,type,bind) values ('c1',?,?)", type, bind);
		}
		return post("/rest/api/test/r1", Map.of("id", 1, "score", "7", "customer", Map.of("name", "孙七", "age", "20")));
	}

	@Test
	void callAnswersTheOutputsAndStoresTheKnowledgeLog() throws Exception {
		Map<String, Object> result = post("/rest/exd/api/call/r1", BODY);
		assertEquals(200, result.get("code"));
		Map<String, Object> data = data(result);
		assertEquals("7", data.get("score"));
		Map<String, Object> owner = data(Map.of("data", data.get("owner")));
		// The age was sent as the string 40 and is expected back as an Integer.
		assertEquals(List.of("李四", 40), List.of(owner.get("name"), owner.get("age")));
		assertEquals(List.of(Map.of("code", "o1", "amount", 9.5)), data.get("orders"));
		assertNotNull(data.get("duration"));
		assertEquals(List.of("信用评分/信贷项目/风控组"), knowledgeLogs());
	}

	/** 等日志队列把知识日志写入数据库后读出 */
	List<String> knowledgeLogs() throws InterruptedException {
		String sql = "select concat_ws('/',KNOWLEDGE_NAME_,PROJECT_NAME_,GROUP_NAME_) from urule_knowledge_log";
		// Polls at most 50 times, 100 ms apart, then returns what is there, possibly nothing, so
		// the assertion fails rather than hangs.
		for (int i = 0; i < 50 && jdbc.queryForList(sql, String.class).isEmpty(); i++) {
			Thread.sleep(100);
		}
		return jdbc.queryForList(sql, String.class);
	}

	@Test
	void callWithAFlowStartsTheFlow() {
		Map<String, Object> result = post("/rest/exd/api/call/r2", BODY);
		assertEquals(200, result.get("code"));
		assertEquals("7", data(result).get("score"));
	}

	@Test
	void callLeavesOmittedParametersOut() throws Exception {
		Map<String, Object> result = post("/rest/exd/api/call/r1", Map.of("score", "7"));
		assertEquals(200, result.get("code"));
		// Omitted inputs are absent from the answer, leaving only score and duration.
		assertEquals(Set.of("score", "duration"), data(result).keySet());
		// The result is ignored; the call only waits, up to its limit, for this call's log row to
		// be written.
		knowledgeLogs();
	}

	@Test
	void callRejectsUnknownInterfacesAndBadCategoryInput() {
		assertEquals("未查询到规则接口定义信息！", post("/rest/exd/api/call/nope", BODY).get("msg"));
		// A string in place of the customer map and a list of strings in place of order maps each
		// fail conversion, and the message names the parameter.
		assertEquals("输入的参数customer类型转换失败！", post("/rest/exd/api/call/r1", Map.of("customer", "x")).get("msg"));
		assertEquals("输入的参数orders类型转换失败！", post("/rest/exd/api/call/r1", Map.of("orders", List.of("x"))).get("msg"));
	}

	@Test
	void testBuildsTheFactFromSqlWithItsListFromTheRowRead(CapturedOutput output) {
		Map<String, Object> result = test("Sql", "select name, age from demo_customer where id = #{id}");
		assertEquals(200, result.get("code"));
		assertEquals("7", data(result).get("score"));
		// Name and age come from row 1 through #{id}, and orders come from the v8 binding with
		// that name.
		assertTrue(output.getOut().contains("决策数据={name=王五, orders=[{amount=12.5, code=o7}], age=35}"));
	}

	@Test
	void testBuildsTheFactFromABeanOrTheClientsValue(CapturedOutput output) {
		assertEquals(200, test(null, null).get("code"));
		// Without a binding, the fact takes the client's customer and orders stays null.
		assertTrue(output.getOut().contains("决策数据={name=孙七, orders=null, age=20}"));
		assertEquals(200, test("BeanId", "getUserDataAction").get("code"));
		// With the bean source, the expected fact has an empty orders list and no age.
		assertTrue(output.getOut().contains("决策数据={name=关云长, orders=[], age=null}"));
	}

	@Test
	void testCallsTheBoundApi() throws Exception {
		AtomicReference<String> query = new AtomicReference<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			query.set(exchange.getRequestURI().getQuery());
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("{}".getBytes());
			exchange.close();
		});
		server.start();
		try {
			// The URL's {id} is expected to be filled from the client's id 1.
			jdbc.update("insert into urule_exd_ds_api(id,url,req_type) values ('a1',?,'get')", "http://127.0.0.1:" + server.getAddress().getPort() + "/?id={id}");
			assertEquals(200, test("Api", "a1").get("code"));
			assertEquals("id=1", query.get());
		} finally {
			server.stop(0);
		}
	}

	@Test
	void testRejectsUnknownInterfacesSourcesAndBeans() {
		assertEquals("未查询到规则接口定义信息！", post("/rest/api/test/nope", BODY).get("msg"));
		assertEquals("未知的数据来源类型:Foo", test("Foo", "x").get("msg"));
		assertEquals("输入的beanId=nope无效！！", test("BeanId", "nope").get("msg"));
	}

	@Test
	void dataActionBeansAnswerTheirData() {
		for (String url : List.of("/rest/api/getMyDataAction?beanId=", "/rest/exd/testds/getMyDataAction?beanId=")) {
			assertEquals(Map.of("code", "stu-1", "name", "关云长"), get(url + "getUserDataAction").get("data"));
			assertEquals(List.of(Map.of("code", "a1", "name", "食物"), Map.of("code", "a2", "name", "药品")), get(url + "getShoppingDataAction").get("data"));
			assertEquals("输入的beanId无效！！", get(url + "nope").get("msg"));
		}
	}
}
