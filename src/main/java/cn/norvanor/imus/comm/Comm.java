/*
 * Defines the cluster messaging contract: broadcast a serializable payload, and look up this
 * node's server name and which named servers are reachable.
 */
package cn.norvanor.imus.comm;

import java.io.Serializable;
import java.util.List;

public interface Comm {
	// 发布订阅消息，给本领域中有消息订阅的channel发送消息
	void pubsub(Serializable data);

	// 判断特定服务器是否可用
	boolean isServerAvailable(String server);

	String getServerName();
	List<String> getAvailableServers();
}
