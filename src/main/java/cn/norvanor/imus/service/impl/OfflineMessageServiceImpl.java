/*
 * Hands every offline-message call straight to the OfflineMessageDao set through
 * setOfflineMessageDao. It adds no caching or checks, so results and exceptions are the DAO's.
 * That DAO must be set before any call.
 */
package cn.norvanor.imus.service.impl;

import cn.norvanor.imus.dao.OfflineMessageDao;
import cn.norvanor.imus.model.OfflineMessage;
import cn.norvanor.imus.service.OfflineMessageService;

import java.util.Collection;
import java.util.Date;

public class OfflineMessageServiceImpl implements OfflineMessageService {

	private OfflineMessageDao offlineMessageDao;

	public long addMessage(OfflineMessage message) {
		return offlineMessageDao.addMessage(message);
	}

	/**
	 * With delete set, the messages read are deleted.
	 */
	public Collection<OfflineMessage> getMessages(String username, boolean delete) {
		return offlineMessageDao.getMessages(username, delete);
	}

	/**
	 * A single message is picked by username and creation date together, the same pair
	 * deleteMessage uses.
	 */
	public OfflineMessage getMessage(String username, Date creationDate) {
		return offlineMessageDao.getMessage(username, creationDate);
	}

	public void deleteMessages(String username) {
		offlineMessageDao.deleteMessages(username);
	}

	public void deleteMessage(String username, Date creationDate) {
		offlineMessageDao.deleteMessage(username, creationDate);
	}

	public int getSize(String username) {
		return offlineMessageDao.getSize(username);
	}

	/**
	 * This overload takes no username, so its result is not limited to one user.
	 */
	public int getSize() {
		return offlineMessageDao.getSize();
	}

	public int getCount(String username) {
		return offlineMessageDao.getCount(username);
	}

	public void setOfflineMessageDao(OfflineMessageDao offlineMessageDao) {
		this.offlineMessageDao = offlineMessageDao;
	}
}
