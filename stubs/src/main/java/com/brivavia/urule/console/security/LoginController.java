package com.brivavia.urule.console.security;
/** 控制台宿主程序的替身（stand-in）：只凭用户名登录，不校验密码 */
import com.brivavia.urule.console.admin.log.URuleLogService;
import com.brivavia.urule.console.database.model.LoginLog;
import com.brivavia.urule.console.security.entity.DefaultUser;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

@RestController(LoginController.BEAN_ID)
public class LoginController {
	public static final String BEAN_ID = "urule.loginController";

	/** 把该用户放入会话的 _urule_login_user，并排入一条登录日志 */
	@PostMapping("/urule/login")
	public Map<String, String> login(@RequestParam String username, HttpServletRequest request) {
		if (username.isBlank()) {
			throw new ResponseStatusException(HttpStatus.BAD_REQUEST, "用户名不能为空");
		}
		DefaultUser user = new DefaultUser();
		user.setName(username);
		request.getSession().setAttribute("_urule_login_user", user);
		request.changeSessionId();
		LoginLog log = new LoginLog();
		log.setUsername(username);
		log.setCreateDate(new Date());
		URuleLogService.ins.add(log);
		return Collections.singletonMap("message", username + " 已登录");
	}
}
