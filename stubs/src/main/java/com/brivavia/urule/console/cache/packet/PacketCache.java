package com.brivavia.urule.console.cache.packet;
/** 控制台宿主程序的替身（stand-in）：按知识包 id 缓存的知识包数据 */
import java.util.concurrent.ConcurrentHashMap;

public class PacketCache extends ConcurrentHashMap<Long, PacketData> {
	public static final PacketCache ins = new PacketCache();

	/** 没有该 id 时为 null */
	public PacketData getPacket(long packetId) { return get(packetId); }
}
