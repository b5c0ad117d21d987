/*
 * Holds one roster entry for Java serialization and sorting: an int id, a jid, three subscription
 * bytes, a nick, and the group names packed into one String joined by a NUL separator.
 * getGroupsList and setGroupsList convert between that packed String and a List, while setGroups
 * stores it trimmed. writeExternal and readExternal move the fields in one fixed order, so the two
 * must change together. Items sort by jid through compareTo.
 */
package cn.norvanor.imus.model;

import cn.norvanor.imus.util.Util;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LightRosterItem implements Comparable<LightRosterItem>, SubscribeItem,
		Cloneable, Externalizable {
	private static final long serialVersionUID = -6377078333259152322L;
	/**
	 * A group name containing this character would split into extra groups when getGroupsList
	 * reads it back.
	 */
	public static final String GROUP_SPLIT = "\0";
	/**
	 * id, ask and recv start at -1 until set, while sub starts at 0.
	 */
	private int id = -1;
	private String jid;
	private byte sub;
	private byte ask = -1;
	private byte recv = -1;
	private String nick;
	private String groups;

	public LightRosterItem() {
	}

	public LightRosterItem(String jid) {
		this.jid = jid;
	}

	@Override
	public Object clone() {
		try {
			// The fields are primitives and immutable Strings, so this field-by-field copy shares
			// no mutable state with the original.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(getClass().getSimpleName()).append("{");
		sb.append("id:").append(id).append(", ");
		sb.append("jid:").append(jid).append(", ");
		sb.append("sub:").append(sub).append(", ");
		sb.append("ask:").append(ask).append(", ");
		sb.append("recv:").append(recv).append(", ");
		sb.append("nick:").append(nick).append(", ");
		sb.append("groups:").append(groups);
		sb.append("}");
		return sb.toString();
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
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

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getGroups() {
		return groups;
	}

	public void setGroups(String groups) {
		this.groups = groups;
		// String.trim strips every char up to U+0020, NUL included, so "\0a" is stored as "a" and
		// leading or trailing empty groups disappear.
		if (this.groups != null) {
			this.groups = this.groups.trim();
		}
	}

	/**
	 * null yields null and "" an immutable empty list; otherwise "a\0b" yields [a, b], and split
	 * drops trailing empty entries, so "a\0\0" yields [a].
	 */
	public List<String> getGroupsList() {
		if (groups == null)
			return null;
		if (groups.isEmpty())
			return Collections.emptyList();
		String[] ss = groups.split(GROUP_SPLIT);
		List<String> list = new ArrayList<String>(ss.length);
		for (String s : ss) {
			list.add(s);
		}
		return list;
	}

	/**
	 * Inverse of getGroupsList: [a, b] becomes "a\0b", and an empty list becomes "". Unlike
	 * setGroups, nothing is trimmed.
	 */
	public void setGroupsList(List<String> groups) {
		if (groups == null) {
			this.groups = null;
			return;
		}
		if (groups.isEmpty()) {
			this.groups = "";
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < groups.size(); ++i) {
			if (i > 0) {
				sb.append(GROUP_SPLIT);
			}
			sb.append(groups.get(i));
		}
		this.groups = sb.toString();
	}

	@Override
	public int compareTo(LightRosterItem o) {
		// A null argument sorts below this item; both jids must be non-null, since
		// String.compareTo throws on null.
		return o == null ? 1 : this.jid.compareTo(o.getJid());
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		// Reads in exactly the order writeExternal writes: int id, jid, the three bytes, nick,
		// then groups.
		id = in.readInt();
		jid = Util.readSafeUtf8(in);
		sub = in.readByte();
		ask = in.readByte();
		recv = in.readByte();
		nick = Util.readSafeUtf8(in);
		groups = Util.readSafeUtf8(in);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(id);
		Util.writeSafeUtf8(out, jid);
		out.writeByte(sub);
		out.writeByte(ask);
		out.writeByte(recv);
		Util.writeSafeUtf8(out, nick);
		Util.writeSafeUtf8(out, groups);
	}

}
