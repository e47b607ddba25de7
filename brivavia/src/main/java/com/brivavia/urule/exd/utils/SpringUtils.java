/*
 * Gives static access to beans in the application context taken from Utils; the null-name check
 * runs first, so containsBean is never called with null.
 */
package com.brivavia.urule.exd.utils;

import com.brivavia.urule.Utils;

import org.springframework.context.ApplicationContext;

public class SpringUtils {

	/**
	 * 按名称取Spring Bean，没有该名称的Bean时返回null
	 */
	public static Object getBean(String name) {
		ApplicationContext context = Utils.getApplicationContext();
		return name != null && context.containsBean(name) ? context.getBean(name) : null;
	}
}
