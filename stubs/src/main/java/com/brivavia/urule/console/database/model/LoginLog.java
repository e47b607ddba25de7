package com.brivavia.urule.console.database.model;
/** 控制台宿主程序的替身（stand-in）：登录日志 */
public class LoginLog extends URuleLog {
}
