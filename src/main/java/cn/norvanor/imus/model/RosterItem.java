/*
 * Serializable full roster entry: contact jid, nick, three subscription bytes, group names and,
 * when asked for, the contact's offline presence. The user service builds it from a
 * LightRosterItem and converts it back.
 */
package cn.norvanor.imus.model;

import java.io.Serializable;
import java.util.List;

public class RosterItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String jid;
	private String nick;
	private byte sub;
	/**
	 * ask and recv start at -1. The user service's getSubscribeItems skips items where both are
	 * -1, so a new item stays out of that list until one is set.
	 */
	private byte ask = -1;
	private byte recv = -1;
	private List<String> groups;
	/**
	 * Null unless getRosterItem was called with needPresence set.
	 */
	private offlinePresence presence;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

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

	public byte getSub() {
		return sub;
	}

	public void setSub(byte sub) {
		this.sub = sub;
	}

	public byte getAsk() {
		return ask;
	}

	public void setAsk(byte ask) {
		this.ask = ask;
	}

	public byte getRecv() {
		return recv;
	}

	public void setRecv(byte recv) {
		this.recv = recv;
	}

	public List<String> getGroups() {
		return groups;
	}

	public void setGroups(List<String> groups) {
		this.groups = groups;
	}

	public offlinePresence getPresence() {
		return presence;
	}

	public void setPresence(offlinePresence presence) {
		this.presence = presence;
	}
}
