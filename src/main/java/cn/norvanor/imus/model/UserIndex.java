/*
 * Pairs a long uid with an int dbId and serializes them by hand for Externalizable.
 * INVALID_USERINDEX is one shared instance with both values set to zero.
 */
package cn.norvanor.imus.model;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class UserIndex implements Externalizable {
	private static final long serialVersionUID = 4622149449881187052L;
	private long uid;
	private int dbId;
	public static final UserIndex INVALID_USERINDEX = new UserIndex();
	static{
		INVALID_USERINDEX.setDbId(0);
		INVALID_USERINDEX.setUid(0);
	}
	@Override
	public String toString(){
		return uid + "," + dbId;
	}
	public long getUid() {
		return uid;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	public int getDbId() {
		return dbId;
	}
	public void setDbId(int dbId) {
		this.dbId = dbId;
	}
	@Override
	public void readExternal(ObjectInput in) throws IOException,ClassNotFoundException {
		uid = in.readLong();
		dbId = in.read();
	}
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeLong(uid);
		// write sends only the low 8 bits and read returns 0 to 255, so dbId survives only in that
		// range: 300 comes back as 44.
		out.write(dbId);
	}
	
}
