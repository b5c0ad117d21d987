/*
 * Serializable holder of a single long version value, with plain accessors.
 */
package cn.norvanor.imus.model;

import java.io.Serializable;

public class RosterTs implements Serializable {

	private static final long serialVersionUID = 1L;

	private long version;

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}
}
