/*
 * Stores and reads offline messages in the offline table of each user's database. Each row keeps
 * the UTF-8 byte size of its stanza, so per-user and total sizes are summed in SQL. Reads for a
 * user with no index return empty, null or zero. Writes go through execute, which gives the user
 * an index first.
 */
package cn.norvanor.imus.dao.impl;

import cn.norvanor.imus.dao.OfflineMessageDao;
import cn.norvanor.imus.model.OfflineMessage;

import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class OfflineMessageDaoImpl extends BaseDao implements OfflineMessageDao {

	/**
	 * Column order must match the indexes read in MESSAGE_MAPPER: 1 username, 2 creationdate, 3
	 * stanza.
	 */
	private static final String MESSAGE_COLUMNS = "username, creationdate, stanza";
	private static final String ADD_MESSAGE = "INSERT INTO ${db}.offline (username, creationdate, messagesize, stanza) VALUES (?, ?, ?, ?)";
	/**
	 * Ordering by id after creationdate keeps messages with equal timestamps in a stable order.
	 */
	private static final String GET_MESSAGES = "SELECT " + MESSAGE_COLUMNS + " FROM ${db}.offline WHERE username=? ORDER BY creationdate, id";
	private static final String GET_MESSAGE = "SELECT " + MESSAGE_COLUMNS + " FROM ${db}.offline WHERE username=? AND creationdate=?";
	private static final String DELETE_MESSAGES = "DELETE FROM ${db}.offline WHERE username=?";
	private static final String DELETE_MESSAGES_UNTIL = "DELETE FROM ${db}.offline WHERE username=? AND creationdate<=?";
	private static final String DELETE_MESSAGE = "DELETE FROM ${db}.offline WHERE username=? AND creationdate=?";
	private static final String USER_SIZE = "SELECT COALESCE(SUM(messagesize), 0) FROM ${db}.offline WHERE username=?";
	/**
	 * No username filter: sumAllDbs runs this once per data dbid to total every user's messages.
	 */
	private static final String SIZE = "SELECT COALESCE(SUM(messagesize), 0) FROM ${db}.offline";
	private static final String USER_COUNT = "SELECT COUNT(*) FROM ${db}.offline WHERE username=?";

	private static final RowMapper<OfflineMessage> MESSAGE_MAPPER = new RowMapper<OfflineMessage>() {
		public OfflineMessage map(ResultSet rs) throws SQLException {
			OfflineMessage message = new OfflineMessage();
			message.setUsername(rs.getString(1));
			message.setCreationDate(new Date(rs.getTimestamp(2).getTime()));
			message.setMessage(rs.getString(3));
			return message;
		}
	};

	public long addMessage(OfflineMessage message) {
		// Counts bytes, not characters: "héllo" is 5 characters but 6 UTF-8 bytes; a null message
		// counts as 0.
		int size = message.getMessage() == null ? 0 : message.getMessage().getBytes(StandardCharsets.UTF_8).length;
		// The result is the generated key when the insert yields one, else the changed-row count,
		// as BaseDao.update decides.
		return execute(message.getUsername(), ADD_MESSAGE, message.getUsername(),
				new Timestamp(message.getCreationDate().getTime()), size, message.getMessage());
	}

	/**
	 * With delete set, the messages read are deleted: those up to the last creation date read.
	 */
	public Collection<OfflineMessage> getMessages(String username, boolean delete) {
		List<OfflineMessage> messages = query(username, GET_MESSAGES, MESSAGE_MAPPER, username);
		if (delete && !messages.isEmpty()) {
			// The last element holds the latest creation date because GET_MESSAGES sorts by
			// creationdate.
			Date last = messages.get(messages.size() - 1).getCreationDate();
			execute(username, DELETE_MESSAGES_UNTIL, username, new Timestamp(last.getTime()));
		}
		return messages;
	}

	public OfflineMessage getMessage(String username, Date creationDate) {
		// Matches the exact timestamp; if several messages share it, queryOne returns the first
		// row read.
		return queryOne(username, GET_MESSAGE, MESSAGE_MAPPER, username, new Timestamp(creationDate.getTime()));
	}

	public void deleteMessages(String username) {
		execute(username, DELETE_MESSAGES, username);
	}

	public void deleteMessage(String username, Date creationDate) {
		execute(username, DELETE_MESSAGE, username, new Timestamp(creationDate.getTime()));
	}

	public int getSize(String username) {
		Integer size = queryOne(username, USER_SIZE, INT_MAPPER, username);
		// COALESCE makes the SQL give 0 for a user with no messages; null only comes back when the
		// user has no index.
		return size == null ? 0 : size;
	}

	public int getSize() {
		// Adds the per-database totals over every data dbid.
		return sumAllDbs(SIZE);
	}

	public int getCount(String username) {
		Integer count = queryOne(username, USER_COUNT, INT_MAPPER, username);
		// COUNT(*) always gives one row, so null here again means the user has no index.
		return count == null ? 0 : count;
	}
}
