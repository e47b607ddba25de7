/*
 * Finds the logged-in user for the current web request. Each getter builds on the next:
 * RequestContextHolder gives the request, the request gives the session, and the session attribute
 * _urule_login_user holds the DefaultUser. These methods must run on a request-bound thread,
 * because RequestContextHolder returns null elsewhere.
 */
package com.brivavia.urule.exd.utils;

import com.brivavia.urule.console.security.entity.DefaultUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class SecurityUtils {

	// 获取当前登录用户名
	public static String getLoginUsername() {
		DefaultUser user = getLoginUser();
		return user == null ? null : user.getName();
	}

	public static DefaultUser getLoginUser() {
		// 从HttpSession中获取登录用户
		Object userObject = getSession().getAttribute("_urule_login_user");
		if (userObject != null) {
			return (DefaultUser) userObject;
		}
		return null;
	}

	public static HttpSession getSession() {
		// getSession() creates a session when the request has none, so an anonymous call gets a
		// new empty session and a null user.
		return getRequest().getSession();
	}

	public static HttpServletRequest getRequest() {
		return getRequestAttributes().getRequest();
	}

	public static ServletRequestAttributes getRequestAttributes() {
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		return (ServletRequestAttributes) attributes;
	}
}
