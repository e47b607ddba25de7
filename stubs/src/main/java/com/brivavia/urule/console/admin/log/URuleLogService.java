package com.brivavia.urule.console.admin.log;
/** 控制台宿主程序的替身（stand-in）：待写入数据库的日志队列，由 ProcessLog 取走 */
import com.brivavia.urule.console.database.model.URuleLog;

import java.util.concurrent.ConcurrentLinkedQueue;

public class URuleLogService {
	public static final URuleLogService ins = new URuleLogService();
	private final ConcurrentLinkedQueue<URuleLog> queue = new ConcurrentLinkedQueue<>();

	public void add(URuleLog log) { queue.add(log); }
	public boolean isQueueEmpty() { return queue.isEmpty(); }
	public URuleLog pollLog() { return queue.poll(); }
}
