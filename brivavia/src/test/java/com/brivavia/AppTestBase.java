/*
 * Base for tests that run the whole application on a random port against a separate database,
 * sending JSON requests through TestRestTemplate and checking rows directly with JdbcTemplate.
 * login stores the session cookie from the sign-in response, and exchange attaches it to every
 * later request, so after one login all following calls act as that user. Response bodies are read
 * as maps.
 */
package com.brivavia;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * 在运行的程序上（随机端口，项目MariaDB中的测试库urule_test，不动程序自己的urule库）调用路由的测试基类
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
		properties = "spring.datasource.url=jdbc:mariadb://127.0.0.1:3307/urule_test?createDatabaseIfNotExist=true")
public abstract class AppTestBase {
	@Autowired
	protected TestRestTemplate rest;
	@Autowired
	protected JdbcTemplate jdbc;
	/** 登录后的会话Cookie，未登录时为null */
	protected String cookie;

	protected void login(String username) {
		MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
		form.add("username", username);
		// Only the first Set-Cookie header is kept; if none is sent, cookie becomes null and later
		// calls go without a session.
		cookie = rest.postForEntity("/urule/login", form, String.class).getHeaders().getFirst(HttpHeaders.SET_COOKIE);
	}

	protected Map<String, Object> get(String url) {
		return exchange(url, HttpMethod.GET, null);
	}

	protected Map<String, Object> post(String url, Object body) {
		return exchange(url, HttpMethod.POST, body);
	}

	@SuppressWarnings("unchecked")
	protected Map<String, Object> exchange(String url, HttpMethod method, Object body) {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		if (cookie != null) {
			headers.add(HttpHeaders.COOKIE, cookie);
		}
		// Every request declares a JSON content type, even a GET without a body.
		return rest.exchange(url, method, new HttpEntity<>(body, headers), Map.class).getBody();
	}

	/** 清空给定的表 */
	protected void clear(String... tables) {
		for (String table : tables) {
			jdbc.update("delete from " + table);
		}
	}

	protected List<Map<String, Object>> rows(String sql, Object... args) {
		return jdbc.queryForList(sql, args);
	}
}
