package com.brivavia.urule.model.library.action.annotation;
/** 规则引擎宿主程序的替身（stand-in）：动作 Bean 的显示名，运行时保留 */
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ActionBean {
	String name();
}
