/*
 * Serializable reduced roster entry with only jid, nick and group names. The user service fills
 * one from each cached roster item and leaves out id and subscription state.
 */
package cn.norvanor.imus.model;

import java.io.Serializable;
import java.util.List;

public class SimpleRosterItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String jid;
	private String nick;
	private List<String> groups;

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public List<String> getGroups() {
		return groups;
	}

	public void setGroups(List<String> groups) {
		this.groups = groups;
	}
}
