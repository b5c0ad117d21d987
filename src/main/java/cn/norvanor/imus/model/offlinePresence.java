/*
 * Keeps a presence String and an offline date String together, using default Java serialization.
 */
package cn.norvanor.imus.model;

import java.io.Serializable;

public class offlinePresence implements Serializable{
    private static final long serialVersionUID = 640673936396130576L;

    private String presence;

    private String offlineDate;

	public String getPresence() {
		return presence;
	}

	public void setPresence(String presence) {
		this.presence = presence;
	}

	public String getOfflineDate() {
		return offlineDate;
	}

	public void setOfflineDate(String offlineDate) {
		this.offlineDate = offlineDate;
	}
  
}
