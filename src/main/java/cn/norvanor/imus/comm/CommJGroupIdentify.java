/*
 * Handshake message between cluster members: with get true it asks a peer for its server name, and
 * with get false it returns that name.
 */
package cn.norvanor.imus.comm;

import java.io.Serializable;

public class CommJGroupIdentify implements Serializable {

	private static final long serialVersionUID = 8129221977423948145L;

	private boolean get;

	private String name;

	public CommJGroupIdentify(boolean get, String name) {
		this.get = get;
		this.name = name;
	}

	public boolean isGet() {
		return get;
	}

	public String getName() {
		return name;
	}

}
