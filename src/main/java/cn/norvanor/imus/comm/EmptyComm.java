/*
 * No-op Comm: pubsub discards its data, isServerAvailable is always false, and getAvailableServers
 * and getServerName return null rather than empty values.
 */
package cn.norvanor.imus.comm;

import java.io.Serializable;
import java.util.List;

public class EmptyComm implements Comm {

	private CommHandler handler;

	public void pubsub(Serializable data) {

	}

	public void setHandler(CommHandler handler) {
		this.handler = handler;
	}

	public void init() {

	}

	public void destroy() {

	}

	public boolean isServerAvailable(String server) {
		return false;
	}

	public List<String> getAvailableServers() {
		return null;
	}

	public String getServerName() {
		return null;
	}
}
