package com.brivavia.urule.console.security.entity;
/** 控制台宿主程序的替身（stand-in）：登录用户 */
import java.io.Serializable;

public class DefaultUser implements Serializable {
	private String name;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
}
