/*
 * Adds, fetches, deletes and counts OfflineMessage records per username, where a single message is
 * addressed by username plus its creation Date.
 */
package cn.norvanor.imus.service;

import cn.norvanor.imus.model.OfflineMessage;

import java.util.Collection;
import java.util.Date;

public interface OfflineMessageService {
	long addMessage(OfflineMessage message);

	Collection<OfflineMessage> getMessages(String username, boolean delete);

	OfflineMessage getMessage(String username, Date creationDate);

	void deleteMessages(String username);

	void deleteMessage(String username, Date creationDate);

	int getSize(String username);

	int getSize();

	int getCount(String username);

}
