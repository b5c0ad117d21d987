/*
 * Serializable pair of an account and a username, filled through plain accessors; the user
 * service's findUser returns one from the external service.
 */
package cn.norvanor.imus.model;

import java.io.Serializable;

public class FindUserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String account;
	private String username;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
