/*
 * Serializable record of one offline message: its text, the username it belongs to and its
 * creation date. The setter stores the Date object as given. The offline message service picks
 * single messages by username and creation date together.
 */
package cn.norvanor.imus.model;

import java.io.Serializable;
import java.util.Date;

public class OfflineMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String username;
	private Date creationDate;
	private String message;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
