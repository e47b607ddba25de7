/*
 * Starts the Spring Boot application and, as an MVC configurer, adds a request interceptor. Once
 * startup has finished, it begins ProcessLog processing.
 */
package com.brivavia;

import com.brivavia.urule.console.admin.log.ProcessLog;
import com.brivavia.urule.exd.ds.DsCleanInterceptor;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 启动类：扫描com.brivavia.rule与com.brivavia.urule，启动后开始处理日志队列
 */
@SpringBootApplication
public class BrivaviaApplication implements WebMvcConfigurer {

	public static void main(String[] args) {
		SpringApplication.run(BrivaviaApplication.class, args);
	}

	/**
	 * This runs after the context has refreshed and the application runners have completed, so
	 * ProcessLog.init is not called during startup itself.
	 */
	@EventListener(ApplicationReadyEvent.class)
	public void startProcessLog() {
		ProcessLog.init();
	}

	@Override
	public void addInterceptors(InterceptorRegistry registry) {
		// No path patterns are given, so Spring MVC applies this interceptor to every request it
		// handles.
		registry.addInterceptor(new DsCleanInterceptor());
	}
}
