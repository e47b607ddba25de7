/*
 * Exercises data sources, data links and HTTP API calls through the running application. A
 * loopback HttpServer is started once per class, answers every request with fixed JSON and records
 * the last request in lastReq. Before each test, data reseeds the link tables and a second
 * database, urule_test_b, whose single project row shows when a query switches to source dsb.
 * Tests that register dsb unregister it again. signIn binds a session user to the thread, and
 * unbind removes that binding after each test.
 */
package com.brivavia;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import com.brivavia.urule.console.SimpleDataProvider;
import com.brivavia.urule.console.security.entity.DefaultUser;
import com.brivavia.urule.exd.action.DataLinkAction;
import com.brivavia.urule.exd.ds.DataSourceContextHolder;
import com.brivavia.urule.exd.model.DataLink;
import com.brivavia.urule.exd.model.DsSql;
import com.brivavia.urule.exd.service.DataLinkService;
import com.brivavia.urule.exd.service.DsSqlService;
import com.brivavia.urule.exd.utils.Page;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.*;

import org.junit.jupiter.api.*;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.HandlerExecutionChain;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;
import org.springframework.web.util.ServletRequestPathUtils;

/**
 * 数据源、数据连接器与Http接口调用（/rest/exd/testds/*、exd.dataLinkAction、连接器下拉、DataLinkService、DsSqlService）
 */
class DataLinkTest extends AppTestBase {
	static final String DS = "/rest/exd/testds/";
	static HttpServer server;
	/**
	 * lastReq holds the method, URI and body separated by spaces, and each request overwrites it.
	 */
	static String base, lastReq;
	@Autowired
	ApplicationContext ctx;

	@BeforeAll
	static void startServer() throws Exception {
		// Port 0 lets the system choose a free port, so base can be built only after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// The body is appended even when it is empty, so a GET leaves a trailing space in
			// lastReq.
			lastReq = ex.getRequestMethod() + " " + ex.getRequestURI() + " " + new String(ex.getRequestBody().readAllBytes(), UTF_8);
			// Only /list answers with rows nested under data.rows, which the seeded APIs reach
			// through res_rpath; other paths get one flat object.
			byte[] b = (ex.getRequestURI().getPath().equals("/list") ? "{\"data\":{\"rows\":[{\"Code\":\"a\",\"N\":1},{\"Code\":\"b\",\"N\":2}]}}"
					: "{\"Code\":\"C1\",\"Name\":\"N1\",\"Extra\":1}").getBytes(UTF_8);
			ex.getResponseHeaders().add("Content-Type", "application/json");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterAll
	static void stopServer() {
		server.stop(0);
	}

	@BeforeEach
	void data() {
		clear("urule_project", "urule_exd_ds_api", "urule_exd_datalink", "urule_exd_ds_sql");
		jdbc.execute("create database if not exists urule_test_b");
		jdbc.execute("create table if not exists urule_test_b.urule_project (ID_ bigint primary key, NAME_ varchar(100), GROUP_ID_ bigint)");
		// The table is created only if missing, so its rows survive between runs and are deleted
		// before ID_ 7 is inserted again.
		jdbc.update("delete from urule_test_b.urule_project");
		jdbc.update("insert into urule_test_b.urule_project values (7, 'b-project', 1)");
		jdbc.update("insert into urule_project (ID_, NAME_, GROUP_ID_) values (1, 'a-project', 1), (2, 'c-project', 1)");
		String sql = "insert into urule_exd_ds_api (id, url, req_type, req_param, res_param, res_rpath, resrootdatatype) values (?,?,?,?,?,?,?)";
		// The tests expect this API's Code and N keys to come back as cc and n, so output names
		// match regardless of case.
		jdbc.update(sql, "a2", base + "/list", "post", "[{\"name\":\"c\"}]", "[{\"name\":\"code\",\"mappingName\":\"cc\"},{\"name\":\"n\"}]", "/data/rows", "List");
		jdbc.update(sql, "a3", base + "/list", "GET", "[]", "[]", "/data/rows/1", "Map");
		sql = "insert into urule_exd_datalink (id, code, name, bindtype, sql_ds, bind, out_datatype) values (?,?,?,?,?,?,?)";
		// One scalar argument has to fill both #{id} markers here.
		jdbc.update(sql, "s1", "one", "单值", "Sql", null, "select NAME_ from urule_project where ID_=#{id} and GROUP_ID_=#{id}", null);
		jdbc.update(sql, "s2", "row", "一行", "Sql", "", "select ID_, NAME_ from urule_project where ID_=#{id} and NAME_=#{name}", "Map");
		jdbc.update(sql, "s3", "all", "全部", "Sql", "dsb", "select NAME_ from urule_project", "List");
		// No test registers source nods, so using link lost must fail.
		jdbc.update(sql, "s4", "lost", "丢失", "Sql", "nods", "select 1", "List");
		jdbc.update(sql, "h1", "http", "接口", "Api", null, "a2", null);
	}

	@AfterEach
	void unbind() {
		RequestContextHolder.resetRequestAttributes();
	}

	Map<String, Object> register(String driver) {
		return post(DS + "registerds", Map.of("key", "dsb", "driverClassName", driver, "url", "jdbc:mariadb://127.0.0.1:3307/urule_test_b",
				"username", "root", "password", "", "initialSize", 1, "validationQuery", "select 1"));
	}

	static Object firstName(Map<String, Object> result) {
		return ((Map<?, ?>) ((List<?>) result.get("data")).get(0)).get("NAME_");
	}

	/**
	 * Each call replaces the thread's request with one whose session holds the user, so the
	 * services record that name as creator or updater.
	 */
	static void signIn(String name) {
		DefaultUser user = new DefaultUser();
		user.setName(name);
		MockHttpServletRequest req = new MockHttpServletRequest();
		req.getSession().setAttribute("_urule_login_user", user);
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(req));
	}

	@Test
	void registersSwitchesAndUnregistersDataSources() throws Exception {
		assertEquals("未登录，不能注册数据源！", register("org.mariadb.jdbc.Driver").get("msg"));
		login("admin");
		assertEquals("无效的数据库驱动：org.mariadb.jdbc.Drive", register("org.mariadb.jdbc.Drive").get("msg"));
		assertEquals(List.of(), get(DS + "getDsList").get("data"));
		register("org.mariadb.jdbc.Driver");
		assertEquals(List.of("dsb"), get(DS + "getDsList").get("data"));
		// With dsName the query sees b-project in dsb. Without it, or after dsb is unregistered,
		// the default source answers a-project.
		assertEquals("b-project", firstName(get(DS + "changeDs?dsName=dsb")));
		assertEquals("a-project", firstName(get(DS + "changeDs")));
		post(DS + "unregisterds/dsb", null);
		assertEquals(List.of(), get(DS + "getDsList").get("data"));
		assertEquals("a-project", firstName(get(DS + "changeDs?dsName=dsb")));
		// 每个请求结束后，DsCleanInterceptor清除线程所选的数据源
		MockHttpServletRequest req = new MockHttpServletRequest("GET", DS + "getDsList");
		// The handler mapping reads a parsed path cached on the request, and parseAndCache
		// supplies it for a bare mock request.
		ServletRequestPathUtils.parseAndCache(req);
		HandlerExecutionChain chain = ctx.getBean("requestMappingHandlerMapping", RequestMappingHandlerMapping.class).getHandler(req);
		// The source is set after the lookup, so only the interceptors' afterCompletion can clear
		// it.
		DataSourceContextHolder.setDataSource("dsb");
		for (HandlerInterceptor i : chain.getInterceptorList()) {
			i.afterCompletion(req, new MockHttpServletResponse(), chain.getHandler(), null);
		}
		assertNull(DataSourceContextHolder.getDataSource());
	}

	@Test
	void mockCallsASavedApiWithItsInAndOutFields() {
		login("admin");
		post("/risk/ds/dsapi/save", Map.of("name", "one", "url", base + "/one", "reqType", "GET", "resRootDataType", "Map",
				"inList", List.of(Map.of("name", "c", "mappingName", "code"), Map.of("name", "n", "mappingName", "")),
				"outList", List.of(Map.of("name", "code", "mappingName", "k"), Map.of("name", "name"))));
		String id = jdbc.queryForObject("select id from urule_exd_ds_api where name='one'", String.class);
		// Key code feeds input c through its mapping name, n feeds n because its mapping name is
		// empty, and x is dropped. In the answer Code returns as k and Name as name, and Extra is
		// left out.
		assertEquals(Map.of("k", "C1", "name", "N1"), post(DS + "mock/" + id, Map.of("code", "C1", "n", "N1", "x", 3)).get("data"));
		assertEquals("GET /one?c=C1&n=N1 ", lastReq);
	}

	@Test
	void mockReadsListsAndMapsAtResRpath() {
		assertEquals(List.of(Map.of("cc", "a", "n", 1), Map.of("cc", "b", "n", 2)), post(DS + "mock/a2", Map.of("c", "Q")).get("data"));
		// A POST sends the inputs both in the query string and as a JSON body.
		assertEquals("POST /list?c=Q {\"c\":\"Q\"}", lastReq);
		assertEquals(Map.of("Code", "b", "N", 2), post(DS + "mock/a3", Map.of()).get("data"));
		// A failed call is reported in msg with a fixed prefix rather than thrown.
		jdbc.update("update urule_exd_ds_api set url='http://127.0.0.1:1/x' where id='a3'");
		assertTrue(((String) post(DS + "mock/a3", Map.of()).get("msg")).startsWith("接口调用异常："));
	}

	@Test
	void getSqlDataBindsAndAnswersByOutDataType() {
		DataLinkAction action = (DataLinkAction) ctx.getBean("exd.dataLinkAction");
		// The link is found here by code and name joined with a colon, below by id s2, and after
		// that by the bare code all.
		assertEquals("a-project", action.getSqlData("one:单值", 1));
		// ID_ comes back as Long because the column is bigint.
		assertEquals(Map.of("ID_", 2L, "NAME_", "c-project"), action.getSqlData("s2", Map.of("id", 2, "name", "c-project")));
		login("admin");
		register("org.mariadb.jdbc.Driver");
		try {
			assertEquals(List.of(Map.of("NAME_", "b-project")), action.getSqlData("all", null));
		} finally {
			post(DS + "unregisterds/dsb", null);
		}
		assertThrows(RuntimeException.class, () -> action.getSqlData("none", 1));
		assertTrue(assertThrows(RuntimeException.class, () -> action.getSqlData("lost", 1)).getMessage().contains("[nods]"));
	}

	@Test
	void getHttpDataCallsTheBoundApi() {
		DataLinkAction action = (DataLinkAction) ctx.getBean("exd.dataLinkAction");
		assertEquals(List.of(Map.of("cc", "a", "n", 1), Map.of("cc", "b", "n", 2)), action.getHttpData("http:接口", Map.of("c", "Q")));
		assertEquals("不支持的输入参数类型：Q", assertThrows(RuntimeException.class, () -> action.getHttpData("h1", "Q")).getMessage());
	}

	@Test
	void dropdownsListLinksAsCodeAndName() {
		SimpleDataProvider sql = (SimpleDataProvider) ctx.getBean("exd.dataLinkSqlDropdown");
		SimpleDataProvider http = (SimpleDataProvider) ctx.getBean("exd.dataLinkHttpDropdown");
		// The lists are compared as sets because the order is not fixed; only Sql links appear in
		// this list.
		assertEquals(Set.of("one:单值", "row:一行", "all:全部", "lost:丢失"), new HashSet<>(sql.data()));
		assertEquals(List.of("http:接口"), http.data());
		assertEquals("Sql连接器列表|http连接器列表", sql.name() + "|" + http.name());
	}

	@Test
	void dataLinkServiceKeepsLinksWithTheSignedInUser() {
		DataLinkService service = ctx.getBean(DataLinkService.class);
		DataLink link = new DataLink();
		link.setId("n1");
		link.setCode("new");
		link.setName("新一");
		signIn("tester");
		service.saveDataLink(link);
		Page<DataLink> page = new Page<>(1, 2);
		service.getDataLinkList(page, null, null);
		// The five seeded links plus the saved one make six, and a page of size 2 holds two of
		// them.
		assertEquals(6, page.getTotal());
		assertEquals(2, page.getPageData().size());
		service.getDataLinkList(page, "一", "new");
		assertEquals(1, page.getTotal());
		assertEquals("tester", page.getPageData().get(0).getCreateUser());
		link.setName("改名");
		signIn("editor");
		service.updateDataLink(link);
		link = service.getDataLink("new");
		assertEquals("改名|editor", link.getName() + "|" + link.getUpdateUser());
		service.deleteDataLink("n1");
		assertNull(service.getDataLink("n1"));
	}

	@Test
	void dsSqlServiceKeepsSettingsWithTheSignedInUser() {
		DsSqlService service = ctx.getBean(DsSqlService.class);
		DsSql ds = new DsSql();
		// One object is reused: each pass sets a new id and saves a new row. It leaves the loop as
		// d2, which the update below targets.
		for (String id : new String[] { "d1", "d2" }) {
			ds.setId(id);
			ds.setName("库" + id);
			signIn("tester");
			service.save(ds);
		}
		Page<DsSql> page = new Page<>(1, 1);
		service.listPage(page, "库", null);
		assertEquals(2, page.getTotal());
		assertEquals(1, page.getPageData().size());
		service.listPage(page, null, "d2");
		assertEquals("d2|tester", page.getPageData().get(0).getId() + "|" + page.getPageData().get(0).getCreateUser());
		ds.setUrl("jdbc:x");
		signIn("editor");
		service.update(ds);
		ds = service.get("d2");
		assertEquals("jdbc:x|editor", ds.getUrl() + "|" + ds.getUpdateUser());
		service.delete("d2");
		assertNull(service.get("d2"));
	}
}
