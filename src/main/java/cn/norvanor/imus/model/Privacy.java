/*
 * Serializable privacy list of a user: its name, whether it is that user's default list, and the
 * list body held as one string, read and written through accessors.
 */
package cn.norvanor.imus.model;

import java.io.Serializable;

public class Privacy implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private boolean isDefault;
	private String list;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public String getList() {
		return list;
	}

	public void setList(String list) {
		this.list = list;
	}
}
