/*
 * Serializable per-contact privacy entry: a jid and an isBlack byte. The user service treats
 * isBlack == 1 as black when deleting.
 */
package cn.norvanor.imus.model;

import java.io.Serializable;

public class VikaPrivacy implements Serializable {

	private static final long serialVersionUID = 1L;

	private String jid;
	private byte isBlack;

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public byte getIsBlack() {
		return isBlack;
	}

	public void setIsBlack(byte isBlack) {
		this.isBlack = isBlack;
	}
}
