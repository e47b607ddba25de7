/*
 * Drives the admin routes over HTTP against a seeded database, and calls three services directly
 * for their paged queries. Before each test, data() inserts the same rows: three projects, roles
 * making admin Manager of project 1 and User of project 2, several files of which one is deleted,
 * packages of which one is deleted, and two packets. Responses are maps; data() asserts code 200
 * and unwraps the data entry, while col() and key() pull fields out of lists of maps. Tests that
 * need a user call login first, because the session cookie determines createUser and updateUser.
 */
package com.brivavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.brivavia.urule.console.database.model.Project;
import com.brivavia.urule.exd.model.DsApi;
import com.brivavia.urule.exd.model.RestPak;
import com.brivavia.urule.exd.model.VarFileInfo;
import com.brivavia.urule.exd.model.VarTreeSelect;
import com.brivavia.urule.exd.service.DsApiService;
import com.brivavia.urule.exd.service.RestPackService;
import com.brivavia.urule.exd.service.VarBindService;
import com.brivavia.urule.exd.utils.Page;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/**
 * 管理路由：/risk/ds/dsapi、/risk/strategy/model、/risk/strategy/link，以及服务的分页列表
 */
class AdminRoutesTest extends AppTestBase {
	/**
	 * Stored as file 5: category c1 has one variable, age, while c2 and c3 have none; listVar and
	 * getPakVar depend on this order and these uuids.
	 */
	static final String VL = "<variable-library><category uuid=\"c1\" name=\"客户\" clazz=\"com.demo.Customer\"><var uuid=\"v1\" name=\"age\" type=\"Integer\"/></category>"
			+ "<category uuid=\"c2\" name=\"参数\" clazz=\"java.util.HashMap\"/><category uuid=\"c3\" name=\"其他\" clazz=\"X\"/></variable-library>";
	@Resource(name = "urule.restPackService")
	RestPackService restPack;
	@Resource(name = "urule.dsApiService")
	DsApiService dsApi;
	/**
	 * Beans are injected by name; the model service is typed as VarBindService.
	 */
	@Resource(name = "urule.modelService")
	VarBindService varBind;

	@BeforeEach
	void data() {
		// Tables are emptied first so fixed ids such as 5 and 7 cannot collide with rows left by
		// earlier tests.
		clear("urule_project", "urule_project_role", "urule_project_user_role", "urule_file", "urule_package", "urule_packet", "urule_exd_rest", "urule_exd_ds_api", "urule_exd_var_bind");
		jdbc.update("insert into urule_project(ID_,NAME_) values (1,'风控'),(2,'其他'),(3,'无关')");
		jdbc.update("insert into urule_project_role(ID_,NAME_,PROJECT_ID_) values (10,'Manager',1),(11,'User',2),(12,'Manager',3)");
		// admin is Manager only in project 1 and bob only in project 3; varTree therefore lists
		// project 1 alone, while getMyProjects("admin") returns 1 and 2.
		jdbc.update("insert into urule_project_user_role values ('admin',10),('admin',11),('bob',12)");
		// Only files 5 and 7 are live variable libraries of project 1: 6 is a rule flow, 8 is
		// deleted and 9 belongs to project 2. So the tree lists 5 and 7, listPage for project 1
		// totals 2, and listPage with 0 totals 3.
		jdbc.update("insert into urule_file(ID_,NAME_,TYPE_,PROJECT_ID_,CONTENT_,DELETED_,CREATE_DATE_) values (5,'vl1','VariableLibrary',1,?,0,'2024-01-01'),"
				+ "(6,'flow','RuleFlow',1,'<rule-flow id=\"f\"/>',0,'2024-01-02'),(7,'vl2','VariableLibrary',1,'',0,'2024-01-03'),"
				+ "(8,'old','VariableLibrary',1,'',1,'2024-01-04'),(9,'vl3','VariableLibrary',2,'',0,'2024-01-05')", VL);
		// Package 5 is deleted, so getPackage(1) yields only package 3 and its child 4.
		jdbc.update("insert into urule_package(ID_,NAME_,PARENT_ID_,PROJECT_ID_,DELETED_) values (3,'p',0,1,0),(4,'sub',3,1,0),(5,'gone',3,1,1)");
		// Packet credit lists files 5,6 and REST input c1; packet oth lists file 5 with an empty
		// input.
		jdbc.update("insert into urule_packet(ID_,NAME_,CODE_,PROJECT_ID_,FILES_,REST_INPUT_) values (7,'credit pak','credit',1,'5,6','[{\"uuid\":\"c1\"}]'),(8,'other','oth',1,'5','[]')");
	}

	@SuppressWarnings("unchecked")
	static <T> T data(Map<String, Object> result) {
		assertEquals(200, result.get("code"));
		return (T) result.get("data");
	}

	/**
	 * Maps each element through f, so one field of every item can be compared with an expected
	 * list.
	 */
	static List<Object> col(List<?> list, Function<Object, Object> f) {
		return list.stream().map(f).collect(Collectors.toList());
	}

	/**
	 * JSON responses arrive as nested maps, so each item is cast to a map before reading the key.
	 */
	static Object key(Object map, String key) {
		return ((Map<?, ?>) map).get(key);
	}

	@Test
	void dsApiSaveInsertsThenUpdatesAndReadsBack() {
		login("admin");
		// The first save carries no id and inserts; a later save with that id updates the same
		// record.
		post("/risk/ds/dsapi/save", Map.of("name", "orders", "url", "u1", "inHeaderList", List.of(Map.of("name", "token", "mappingName", "t")),
				"inList", List.of(Map.of("name", "id", "mappingName", "uid")), "outList", List.of()));
		post("/risk/ds/dsapi/save", Map.of("name", "users", "url", "u2"));
		List<Object> list = data(get("/risk/ds/dsapi/listDsApi?name=ord"));
		assertEquals(1, list.size());
		String id = (String) key(list.get(0), "id");
		// 36 characters is the length of a hyphenated UUID string, the form of generated ids.
		assertEquals(36, id.length());
		Map<String, Object> api = data(get("/risk/ds/dsapi/get/" + id));
		assertEquals(List.of(Map.of("name", "token", "mappingName", "t")), api.get("inHeaderList"));
		assertEquals(List.of(Map.of("name", "id", "mappingName", "uid")), api.get("inList"));
		assertEquals("admin", api.get("createUser"));

		post("/risk/ds/dsapi/save", Map.of("id", id, "name", "orders2", "url", "u3", "outList", List.of(Map.of("name", "a", "mappingName", "b"))));
		api = data(get("/risk/ds/dsapi/get/" + id));
		assertEquals("orders2", api.get("name"));
		assertEquals(List.of(Map.of("name", "a", "mappingName", "b")), api.get("outList"));
		assertEquals("admin", api.get("updateUser"));
		assertEquals(2, ((List<?>) data(get("/risk/ds/dsapi/listDsApi"))).size());
	}

	@Test
	void varTreeListsManagerProjectsWithTheirVariableFilesOnlyWhenSignedIn() {
		// Without login there is no cookie, and the route still answers code 200, with null data.
		assertNull(data(get("/risk/strategy/model/varTree")));
		login("admin");
		List<Object> tree = data(get("/risk/strategy/model/varTree"));
		assertEquals(List.of("1"), col(tree, p -> key(p, "id")));
		assertEquals(List.of("5", "7"), col((List<?>) key(tree.get(0), "children"), f -> key(f, "id")));
	}

	@Test
	void listVarGivesCategoriesWithBindTypeAndNumericFileId() {
		jdbc.update("insert into urule_exd_var_bind(uuid,type) values ('c1','sql')");
		// Called without login; fileId comes back next to code and data as the number 5.
		Map<String, Object> result = get("/risk/strategy/model/listVar?id=5");
		assertEquals(5, result.get("fileId"));
		List<Object> cats = data(result);
		assertEquals(List.of("客户", "参数", "其他"), col(cats, c -> key(c, "name")));
		assertEquals("sql", key(cats.get(0), "bindType"));
		assertNull(key(cats.get(1), "bindType"));
		assertEquals("age", key(((List<?>) key(cats.get(0), "variables")).get(0), "name"));
	}

	@Test
	void bindingIsReadSavedUpdatedAndRemoved() {
		login("admin");
		Map<String, Object> bind = data(get("/risk/strategy/model/getBind/c1"));
		assertEquals("c1", bind.get("uuid"));
		assertNull(bind.get("type"));
		post("/risk/strategy/model/saveBindData", Map.of("uuid", "c1", "name", "客户", "type", "sql", "fileId", 5, "ds", "main", "bind", "select 1"));
		post("/risk/strategy/model/saveBindData", Map.of("uuid", "c1", "name", "客户", "type", "api", "fileId", 9, "ds", "d2", "bind", "x"));
		// After the second save, type and ds have changed but fileId is still 5, so an existing
		// binding keeps its file.
		assertEquals(List.of(Map.of("type", "api", "fileId", 5L, "ds", "d2", "createUser", "admin", "updateUser", "admin")),
				rows("select type, fileId, ds, createUser, updateUser from urule_exd_var_bind"));
		assertEquals("api", key(data(get("/risk/strategy/model/getBind/c1")), "type"));
		exchange("/risk/strategy/model/removeBind/c1", HttpMethod.DELETE, null);
		assertEquals(0, rows("select * from urule_exd_var_bind").size());
	}

	@Test
	void packetsAreListedByNameAndReadByCode() {
		assertEquals(List.of("credit", "oth"), col(data(get("/risk/strategy/link/listPak")), p -> key(p, "code")));
		assertEquals(List.of("oth"), col(data(get("/risk/strategy/link/listPak?name=oth")), p -> key(p, "code")));
		assertEquals("5,6", key(data(get("/risk/strategy/link/getPack/credit")), "files"));
	}

	@Test
	void pakVarGivesRestInputAndParameterCategories() {
		jdbc.update("insert into urule_exd_var_bind(uuid,type) values ('c2','api')");
		List<Object> cats = data(get("/risk/strategy/link/getPakVar/credit"));
		assertEquals(List.of("c1", "c2"), col(cats, c -> key(c, "uuid")));
		assertEquals("api", key(cats.get(1), "bindType"));
		// With REST_INPUT_ null, only c2 remains, so a null input counts as no REST categories.
		jdbc.update("update urule_packet set REST_INPUT_=null where CODE_='oth'");
		assertEquals(List.of("c2"), col(data(get("/risk/strategy/link/getPakVar/oth")), c -> key(c, "uuid")));
	}

	@Test
	void restIsSavedListedReadAndUpdated() {
		login("admin");
		post("/risk/strategy/link/save", Map.of("code", "credit", "name", "credit api", "remark", "r1", "projectId", 1,
				"restParamInput", List.of(Map.of("uuid", "c1")), "restParamOutput", List.of()));
		post("/risk/strategy/link/save", Map.of("code", "oth", "name", "other api"));
		List<Object> list = data(get("/risk/strategy/link/listRest?name=credit"));
		assertEquals(1, list.size());
		assertEquals("c1", key(((List<?>) key(list.get(0), "restParamInput")).get(0), "uuid"));
		String restId = (String) key(list.get(0), "restId");
		assertEquals(36, restId.length());
		assertEquals("5,6", key(data(get("/risk/strategy/link/getRestInfo/" + restId)), "files"));
		assertNull(data(get("/risk/strategy/link/getRestInfo/nope")));

		// New code and name are sent, yet the read-back keeps credit and credit api; only remark,
		// restInput and updateUser change.
		post("/risk/strategy/link/save", Map.of("restId", restId, "code", "x", "name", "x", "remark", "r2",
				"restParamInput", List.of(), "restParamOutput", List.of(Map.of("uuid", "c2"))));
		Map<String, Object> rest = data(get("/risk/strategy/link/getRestInfo/" + restId));
		assertEquals(List.of("credit", "credit api", "r2", "[]", "admin"), List.of(rest.get("code"), rest.get("name"), rest.get("remark"), rest.get("restInput"), rest.get("updateUser")));
		assertEquals(2, ((List<?>) data(get("/risk/strategy/link/listRest"))).size());
		// A rest row with no matching packet is still returned by getRestInfo.
		jdbc.update("insert into urule_exd_rest(restId,code) values ('g1','gone')");
		assertEquals("g1", key(data(get("/risk/strategy/link/getRestInfo/g1")), "restId"));
	}

	@Test
	void restPacksAndProjectsAreFilteredByUserAndPaged() {
		jdbc.update("insert into urule_exd_rest(restId,code,name,projectId,createDate) values ('r1','credit','a1',1,'2024-01-01'),('r2','credit','a2',1,'2024-01-02'),('r3','oth','b',2,'2024-01-03')");
		// Page 2 of size 1 yields r1 out of a total of 2, so r3 is not counted for admin and the
		// newer r2 comes first.
		Page<RestPak> page = new Page<>(2, 1);
		restPack.getRestPack(page, null, null, null, "admin");
		assertEquals(2, page.getTotal());
		assertEquals(List.of("r1"), col(page.getPageData(), r -> ((RestPak) r).getRestId()));
		page = new Page<>(1, 10);
		// Name, code and restId filters apply together with no user; only r2 matches all three.
		restPack.getRestPack(page, "a", "credit", "r2", null);
		assertEquals(List.of("r2"), col(page.getPageData(), r -> ((RestPak) r).getRestId()));
		assertEquals(List.of(1L, 2L), col(restPack.getMyProjects("admin"), p -> ((Project) p).getId()));
		assertEquals(3, restPack.getMyProjects(null).size());
	}

	@Test
	void dsApisAndVariableFilesArePagedWithFilters() {
		jdbc.update("insert into urule_exd_ds_api(id,name,channelname,createdate) values ('d1','ord1','c','2024-01-01'),('d2','ord2','c','2024-01-02'),('d3','ord3','x','2024-01-03'),('d4','usr','c','2024-01-04')");
		Page<DsApi> page = new Page<>(2, 1);
		// ord and c match d1 and d2; page 2 of size 1 yields d1, so the newer d2 is listed first.
		dsApi.getDsApiList(page, "ord", "c");
		assertEquals(2, page.getTotal());
		assertEquals(List.of("d1"), col(page.getPageData(), d -> ((DsApi) d).getId()));

		Page<VarFileInfo> files = new Page<>(2, 1);
		varBind.listPage(files, 1);
		assertEquals(2, files.getTotal());
		assertEquals(List.of(7L), col(files.getPageData(), f -> ((VarFileInfo) f).getId()));
		// The same Page is reused; the second call overwrites total and pageData.
		varBind.listPage(files, 0);
		assertEquals(3, files.getTotal());
		List<VarTreeSelect> pkgs = varBind.getPackage(1);
		assertEquals(List.of("3", "4"), col(pkgs, p -> ((VarTreeSelect) p).getId()));
		assertEquals(3, pkgs.get(1).getpId());
	}
}
