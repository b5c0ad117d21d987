/*
 * Carries a one-byte kind code and a username, serialized by hand through Externalizable so that
 * only these two fields are written.
 */
package cn.norvanor.imus.comm;

import cn.norvanor.imus.util.Util;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class CommInfo implements Externalizable {

	/**
	 * Kind codes held in type; readExternal does not check that an incoming byte is one of them.
	 */
	public static final byte USER = 1;
	public static final byte ROSTER = 2;
	public static final byte ROSTERTS = 3;
	public static final byte ANONYMOUSUSER = 4;

	private byte type;
	private String username;

	/**
	 * Externalizable deserialization builds instances through this public no-argument constructor,
	 * then fills them in readExternal.
	 */
	public CommInfo() {

	}

	public CommInfo(byte type, String username) {
		this.type = type;
		this.username = username;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Reads the fields in the same order writeExternal writes them, the byte first and then the
	 * string; changing one side alone breaks decoding.
	 */
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		type = in.readByte();
		username = Util.readSafeUtf8(in);
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(type);
		Util.writeSafeUtf8(out, username);
	}

}
