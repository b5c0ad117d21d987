/*
 * Maps a user's profile, password, vCard, private data, roster items and roster version, offline
 * presence, privacy lists, vikaprivacy entries and stored subscribe messages onto tables in that
 * user's database, keyed by username. Reads go through query and queryOne, which give an empty
 * list or null when the user has no index. Writes go through execute, which first assigns an index
 * to an unknown username. User and privacy counts, and user paging, run over every data database.
 */
package cn.norvanor.imus.dao.impl;

import cn.norvanor.imus.dao.UserDao;
import cn.norvanor.imus.exception.AlreadyExistsException;
import cn.norvanor.imus.model.LightRosterItem;
import cn.norvanor.imus.model.Privacy;
import cn.norvanor.imus.model.RosterTs;
import cn.norvanor.imus.model.User;
import cn.norvanor.imus.model.UserIndex;
import cn.norvanor.imus.model.VikaPrivacy;
import cn.norvanor.imus.model.offlinePresence;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UserDaoImpl extends BaseDao implements UserDao {

	/**
	 * The order here fixes both the parameter order of CREATE_USER and the column indexes 1 to 7
	 * read by USER_MAPPER.
	 */
	private static final String USER_COLUMNS = "uid, username, nickname, avatar, mood, gender, productstatus";
	private static final String CREATE_USER = "INSERT INTO ${db}.user (" + USER_COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?, ?)";
	private static final String GET_USER = "SELECT " + USER_COLUMNS + " FROM ${db}.user WHERE username=?";
	/**
	 * Neither uid nor password is touched here; the password has its own statement.
	 */
	private static final String UPDATE_USER = "UPDATE ${db}.user SET nickname=?, avatar=?, mood=?, gender=?, productstatus=? WHERE username=?";
	private static final String DELETE_USER = "DELETE FROM ${db}.user WHERE username=?";
	private static final String USER_COUNT = "SELECT COUNT(*) FROM ${db}.user";
	/**
	 * LIMIT comes before OFFSET, so callers bind the row count first and the start position
	 * second.
	 */
	private static final String GET_USERS = "SELECT " + USER_COLUMNS + " FROM ${db}.user ORDER BY username LIMIT ? OFFSET ?";
	private static final String GET_PASSWORD = "SELECT password FROM ${db}.user WHERE username=?";
	private static final String SET_PASSWORD = "UPDATE ${db}.user SET password=? WHERE username=?";

	private static final String GET_VCARD = "SELECT vcard FROM ${db}.vcard WHERE username=?";
	/**
	 * REPLACE INTO makes each set method an insert-or-overwrite on the table's unique key instead
	 * of failing when a row exists.
	 */
	private static final String SET_VCARD = "REPLACE INTO ${db}.vcard (username, vcard) VALUES (?, ?)";
	private static final String DELETE_VCARD = "DELETE FROM ${db}.vcard WHERE username=?";

	private static final String GET_PRIVATE = "SELECT content FROM ${db}.private WHERE username=? AND name=? AND namespace=?";
	private static final String SET_PRIVATE = "REPLACE INTO ${db}.private (username, name, namespace, content) VALUES (?, ?, ?, ?)";
	private static final String DELETE_PRIVATE = "DELETE FROM ${db}.private WHERE username=?";

	/**
	 * groups is backquoted because it is a reserved word in MySQL; every statement naming the
	 * column quotes it.
	 */
	private static final String ROSTER_COLUMNS = "id, jid, sub, ask, recv, nick, `groups`";
	private static final String CREATE_ROSTERITEM = "INSERT INTO ${db}.rosteritem (username, jid, sub, ask, recv, nick, `groups`) VALUES (?, ?, ?, ?, ?, ?, ?)";
	/**
	 * Roster rows are addressed either by username and jid or by username and row id; both forms
	 * appear below.
	 */
	private static final String UPDATE_ROSTERITEM = "UPDATE ${db}.rosteritem SET sub=?, ask=?, recv=?, nick=?, `groups`=? WHERE username=? AND jid=?";
	private static final String UPDATE_ROSTERITEM_GROUPS = "UPDATE ${db}.rosteritem SET `groups`=? WHERE username=? AND id=?";
	private static final String DELETE_ROSTERITEM_BY_ID = "DELETE FROM ${db}.rosteritem WHERE username=? AND id=?";
	private static final String DELETE_ROSTERITEM_BY_JID = "DELETE FROM ${db}.rosteritem WHERE username=? AND jid=?";
	private static final String GET_ROSTERITEMS = "SELECT " + ROSTER_COLUMNS + " FROM ${db}.rosteritem WHERE username=? ORDER BY id";
	private static final String GET_ROSTERITEM_BY_ID = "SELECT " + ROSTER_COLUMNS + " FROM ${db}.rosteritem WHERE username=? AND id=?";
	private static final String GET_ROSTERITEM_BY_JID = "SELECT " + ROSTER_COLUMNS + " FROM ${db}.rosteritem WHERE username=? AND jid=?";
	private static final String GET_ROSTERTS = "SELECT version FROM ${db}.rosterts WHERE username=?";
	private static final String SET_ROSTERTS = "REPLACE INTO ${db}.rosterts (username, version) VALUES (?, ?)";
	private static final String CLEAR_ROSTER = "DELETE FROM ${db}.rosteritem WHERE username=?";
	private static final String UPDATE_ROSTERITEM_STATUS = "UPDATE ${db}.rosteritem SET sub=?, ask=?, recv=? WHERE username=? AND jid=?";
	private static final String SET_ROSTERITEM_GROUP = "UPDATE ${db}.rosteritem SET `groups`=? WHERE username=? AND jid=?";
	private static final String UPDATE_ROSTERITEM_NAME = "UPDATE ${db}.rosteritem SET nick=? WHERE username=? AND jid=?";

	private static final String GET_OFFLINEPRESENCE = "SELECT presence, offlinedate FROM ${db}.offlinepresence WHERE username=?";
	private static final String SET_OFFLINEPRESENCE = "REPLACE INTO ${db}.offlinepresence (username, presence, offlinedate) VALUES (?, ?, ?)";
	private static final String DELETE_OFFLINEPRESENCE = "DELETE FROM ${db}.offlinepresence WHERE username=?";

	private static final String PRIVACY_COUNT = "SELECT COUNT(*) FROM ${db}.privacy";
	private static final String GET_PRIVACY_NAMES = "SELECT name, isdefault, list FROM ${db}.privacy WHERE username=? ORDER BY name";
	private static final String GET_PRIVACY = "SELECT name, isdefault, list FROM ${db}.privacy WHERE username=? AND name=?";
	private static final String GET_DEFAULT_PRIVACY = "SELECT name, isdefault, list FROM ${db}.privacy WHERE username=? AND isdefault=1";
	private static final String DELETE_PRIVACY_BY_NAME = "DELETE FROM ${db}.privacy WHERE username=? AND name=?";
	private static final String DELETE_PRIVACY = "DELETE FROM ${db}.privacy WHERE username=?";
	private static final String UPDATE_PRIVACY = "UPDATE ${db}.privacy SET isdefault=?, list=? WHERE username=? AND name=?";
	private static final String CREATE_PRIVACY = "INSERT INTO ${db}.privacy (username, name, isdefault, list) VALUES (?, ?, ?, ?)";

	private static final String GET_VIKAPRIVACY = "SELECT jid, isblack FROM ${db}.vikaprivacy WHERE username=? ORDER BY jid";
	private static final String CLEAR_VIKAPRIVACY = "DELETE FROM ${db}.vikaprivacy WHERE username=?";
	private static final String ADD_VIKAPRIVACY = "INSERT INTO ${db}.vikaprivacy (username, jid, isblack) VALUES (?, ?, ?)";
	private static final String DELETE_VIKAPRIVACY = "DELETE FROM ${db}.vikaprivacy WHERE username=? AND jid=?";

	private static final String GET_SUBSCRIBERECVMSG = "SELECT msg FROM ${db}.subscriberecvmsg WHERE srcusername=? AND desjid=?";
	private static final String SET_SUBSCRIBERECVMSG = "REPLACE INTO ${db}.subscriberecvmsg (srcusername, desjid, msg) VALUES (?, ?, ?)";
	private static final String REMOVE_SUBSCRIBERECVMSG = "DELETE FROM ${db}.subscriberecvmsg WHERE srcusername=? AND desjid=?";
	private static final String REMOVE_SUBSCRIBERECVMSG_ALL_DOMAINS = "DELETE FROM ${db}.subscriberecvmsg WHERE srcusername=? AND SUBSTRING_INDEX(desjid, '@', 1)=?";

	private static final RowMapper<User> USER_MAPPER = new RowMapper<User>() {
		public User map(ResultSet rs) throws SQLException {
			User user = new User();
			user.setUid(rs.getLong(1));
			user.setUsername(rs.getString(2));
			user.setNickname(rs.getString(3));
			user.setAvatar(rs.getString(4));
			user.setMood(rs.getString(5));
			user.setGender(rs.getString(6));
			user.setProductStatus(rs.getString(7));
			return user;
		}
	};

	/**
	 * The jid in column 2 goes to the constructor; the other fields follow the ROSTER_COLUMNS
	 * order.
	 */
	private static final RowMapper<LightRosterItem> ROSTER_MAPPER = new RowMapper<LightRosterItem>() {
		public LightRosterItem map(ResultSet rs) throws SQLException {
			LightRosterItem item = new LightRosterItem(rs.getString(2));
			item.setId(rs.getInt(1));
			item.setSub(rs.getByte(3));
			item.setAsk(rs.getByte(4));
			item.setRecv(rs.getByte(5));
			item.setNick(rs.getString(6));
			item.setGroups(rs.getString(7));
			return item;
		}
	};

	private static final RowMapper<Privacy> PRIVACY_MAPPER = new RowMapper<Privacy>() {
		public Privacy map(ResultSet rs) throws SQLException {
			Privacy privacy = new Privacy();
			privacy.setName(rs.getString(1));
			privacy.setDefault(rs.getBoolean(2));
			privacy.setList(rs.getString(3));
			return privacy;
		}
	};

	private static final RowMapper<String> STRING_MAPPER = new RowMapper<String>() {
		public String map(ResultSet rs) throws SQLException {
			return rs.getString(1);
		}
	};

	/**
	 * getOrCreateUserIndex assigns the uid and dbid (writing the index row) or reuses an existing
	 * one; the user row is then written straight to that dbid with the same uid, which is
	 * returned.
	 */
	public long createUser(User user) {
		UserIndex index = daoSupport.getOrCreateUserIndex(user.getUsername());
		executeDb(index.getDbId(), CREATE_USER, index.getUid(), user.getUsername(), user.getNickname(),
				user.getAvatar(), user.getMood(), user.getGender(), user.getProductStatus());
		return index.getUid();
	}

	public User getUser(String username) {
		return queryOne(username, GET_USER, USER_MAPPER, username);
	}

	public void updateUser(User user) {
		// Parameters follow the statement: the five SET columns first, then username for the WHERE
		// clause.
		execute(user.getUsername(), UPDATE_USER, user.getNickname(), user.getAvatar(), user.getMood(),
				user.getGender(), user.getProductStatus(), user.getUsername());
	}

	/**
	 * Only the user row goes; the index row in dbid 0 stays, so the username keeps its uid and
	 * dbid, and its other tables are untouched.
	 */
	public void deleteUser(String username) {
		execute(username, DELETE_USER, username);
	}

	public int getUserCount() {
		return sumAllDbs(USER_COUNT);
	}

	/**
	 * Pages over the dbids in order, as if their users stood in one list.
	 */
	public Collection<User> getUsers(int startIndex, int numResults) {
		List<User> users = new ArrayList<User>();
		// Example: dbids 1 and 2 hold 5 and 8 users, startIndex 7 and numResults 4. Dbid 1 is
		// skipped and startIndex becomes 7 - 5 = 2. Dbid 2 then reads LIMIT 4 OFFSET 2. If a
		// database runs short, the next one starts at offset 0 with the remaining limit.
		for (int dbid : daoSupport.getAllDbid()) {
			// Stops once enough users are gathered; later databases are not queried.
			if (users.size() >= numResults) {
				break;
			}
			// COUNT(*) always returns one row, so get(0) does not fail on an empty table.
			int count = queryDb(dbid, USER_COUNT, INT_MAPPER).get(0);
			if (startIndex >= count) {
				startIndex -= count;
				continue;
			}
			// Users are sorted by username only within each database, not across them.
			users.addAll(queryDb(dbid, GET_USERS, USER_MAPPER, numResults - users.size(), startIndex));
			// After the first database that supplies rows, the later ones are read from their
			// start.
			startIndex = 0;
		}
		return users;
	}

	public String getPassword(String username) {
		return queryOne(username, GET_PASSWORD, STRING_MAPPER, username);
	}

	public void setPassword(String username, String password) {
		// For a username with no index, execute still assigns one before running the UPDATE, which
		// then changes no row.
		execute(username, SET_PASSWORD, password, username);
	}

	public String getVCard(String username) {
		return queryOne(username, GET_VCARD, STRING_MAPPER, username);
	}

	public void setVCard(String username, String vcard) {
		execute(username, SET_VCARD, username, vcard);
	}

	public void deleteVCard(String username) {
		execute(username, DELETE_VCARD, username);
	}

	public String getPrivate(String username, String element, String namespace) {
		return queryOne(username, GET_PRIVATE, STRING_MAPPER, username, element, namespace);
	}

	public void setPrivate(String username, String element, String namespace, String content) {
		execute(username, SET_PRIVATE, username, element, namespace, content);
	}

	public void deletePrivate(String username) {
		execute(username, DELETE_PRIVATE, username);
	}

	public long createRosterItem(String username, LightRosterItem item) throws AlreadyExistsException {
		try {
			// Calls update directly instead of execute so the SQLException reaches this method: a
			// constraint violation, such as a duplicate entry, becomes AlreadyExistsException, and
			// any other error becomes IllegalStateException. The returned value is the generated
			// row id.
			return update(username, CREATE_ROSTERITEM, username, item.getJid(), item.getSub(), item.getAsk(),
					item.getRecv(), item.getNick(), item.getGroups());
		} catch (SQLIntegrityConstraintViolationException e) {
			throw new AlreadyExistsException("roster item exists! username:" + username + ", jid:" + item.getJid());
		} catch (SQLException e) {
			throw new IllegalStateException(CREATE_ROSTERITEM, e);
		}
	}

	public void updateRosterItem(String username, LightRosterItem i) {
		// The five SET values come first, then username and jid for the WHERE clause.
		execute(username, UPDATE_ROSTERITEM, i.getSub(), i.getAsk(), i.getRecv(), i.getNick(), i.getGroups(),
				username, i.getJid());
	}

	public void updateRosterItemGroups(String username, long itemId, String groups) {
		// groups is stored as one string column, written as given.
		execute(username, UPDATE_ROSTERITEM_GROUPS, groups, username, itemId);
	}

	public void deleteRosterItem(String username, long itemId) {
		execute(username, DELETE_ROSTERITEM_BY_ID, username, itemId);
	}

	public void deleteRosterItem(String username, String jid) {
		execute(username, DELETE_ROSTERITEM_BY_JID, username, jid);
	}

	public List<LightRosterItem> getRosterItems(String username) {
		// Items come back ordered by id; an unknown user gives an empty list.
		return query(username, GET_ROSTERITEMS, ROSTER_MAPPER, username);
	}

	public LightRosterItem getRosterItem(String username, long itemId) {
		return queryOne(username, GET_ROSTERITEM_BY_ID, ROSTER_MAPPER, username, itemId);
	}

	public LightRosterItem getRosterItem(String username, String jid) {
		return queryOne(username, GET_ROSTERITEM_BY_JID, ROSTER_MAPPER, username, jid);
	}

	public RosterTs getRosterTs(String username) {
		// Null when the user has no rosterts row or no index.
		return queryOne(username, GET_ROSTERTS, new RowMapper<RosterTs>() {
			public RosterTs map(ResultSet rs) throws SQLException {
				RosterTs ts = new RosterTs();
				ts.setVersion(rs.getLong(1));
				return ts;
			}
		}, username);
	}

	public void setRosterTs(String username, long rosterVersion) {
		execute(username, SET_ROSTERTS, username, rosterVersion);
	}

	public void clearRoster(String username) {
		execute(username, CLEAR_ROSTER, username);
	}

	/**
	 * The three status bytes are written as given, matched by username and jid.
	 */
	public void updateRosterItemStatus(String username, String jid, byte subscription, byte ask, byte recv) {
		execute(username, UPDATE_ROSTERITEM_STATUS, subscription, ask, recv, username, jid);
	}

	public void setRosterItemGroup(String username, String jid, String groups) {
		execute(username, SET_ROSTERITEM_GROUP, groups, username, jid);
	}

	public void updateRosterItemName(String username, String jid, String nick) {
		execute(username, UPDATE_ROSTERITEM_NAME, nick, username, jid);
	}

	public offlinePresence getOfflinePresence(String username) {
		return queryOne(username, GET_OFFLINEPRESENCE, new RowMapper<offlinePresence>() {
			public offlinePresence map(ResultSet rs) throws SQLException {
				offlinePresence presence = new offlinePresence();
				presence.setPresence(rs.getString(1));
				// offlinedate is read as a string and handed over unparsed.
				presence.setOfflineDate(rs.getString(2));
				return presence;
			}
		}, username);
	}

	public void updateOfflinePresence(String username, offlinePresence offlinePresence) {
		execute(username, SET_OFFLINEPRESENCE, username, offlinePresence.getPresence(),
				offlinePresence.getOfflineDate());
	}

	public void deleteOfflinePresence(String username) {
		execute(username, DELETE_OFFLINEPRESENCE, username);
	}

	public int getPrivacyCount() {
		// Counts the privacy rows of all users, summed over every data dbid.
		return sumAllDbs(PRIVACY_COUNT);
	}

	public List<Privacy> getPrivacyNames(String username) {
		return query(username, GET_PRIVACY_NAMES, PRIVACY_MAPPER, username);
	}

	public Privacy getPrivacy(String username, String name) {
		return queryOne(username, GET_PRIVACY, PRIVACY_MAPPER, username, name);
	}

	public Privacy getDefaultPrivacy(String username) {
		// Matches rows with isdefault=1; if more than one is flagged, queryOne returns the first
		// row read.
		return queryOne(username, GET_DEFAULT_PRIVACY, PRIVACY_MAPPER, username);
	}

	public void deletePrivacy(String username, String name) {
		execute(username, DELETE_PRIVACY_BY_NAME, username, name);
	}

	public void deletePrivacy(String username) {
		execute(username, DELETE_PRIVACY, username);
	}

	public void updatePrivacy(String username, Privacy privacy) {
		// The boolean default flag is bound through setObject like every other parameter.
		execute(username, UPDATE_PRIVACY, privacy.isDefault(), privacy.getList(), username, privacy.getName());
	}

	public void createPrivacy(String username, Privacy privacy) {
		execute(username, CREATE_PRIVACY, username, privacy.getName(), privacy.isDefault(), privacy.getList());
	}

	public List<VikaPrivacy> getVikaPrivacy(String username) {
		return query(username, GET_VIKAPRIVACY, new RowMapper<VikaPrivacy>() {
			public VikaPrivacy map(ResultSet rs) throws SQLException {
				VikaPrivacy privacy = new VikaPrivacy();
				privacy.setJid(rs.getString(1));
				privacy.setIsBlack(rs.getByte(2));
				return privacy;
			}
		}, username);
	}

	public void updateVikaPrivacy(String username, List<VikaPrivacy> vikaPrivacies) {
		// Clears the user's entries first, so entries left out of the new list are removed; an
		// empty list leaves none. Each statement runs on its own connection.
		execute(username, CLEAR_VIKAPRIVACY, username);
		for (VikaPrivacy privacy : vikaPrivacies) {
			execute(username, ADD_VIKAPRIVACY, username, privacy.getJid(), privacy.getIsBlack());
		}
	}

	public void deleteVikaPrivacy(String username, List<String> jids) {
		// Deletes one jid per statement; an empty list runs nothing.
		for (String jid : jids) {
			execute(username, DELETE_VIKAPRIVACY, username, jid);
		}
	}

	public String getSubscribeRecvMsg(String srcUsername, String desJid) {
		// The row lives in the database of srcUsername, since the index lookup uses that name.
		return queryOne(srcUsername, GET_SUBSCRIBERECVMSG, STRING_MAPPER, srcUsername, desJid);
	}

	public void setSubscribeRecvMsg(String srcUsername, String desJid, String recvMsg) {
		execute(srcUsername, SET_SUBSCRIBERECVMSG, srcUsername, desJid, recvMsg);
	}

	/**
	 * A desJid without '@' also matches that name under every domain.
	 */
	public void removeSubscribeRecvMsg(String srcUsername, String desJid) {
		execute(srcUsername, desJid.indexOf('@') < 0 ? REMOVE_SUBSCRIBERECVMSG_ALL_DOMAINS
				: REMOVE_SUBSCRIBERECVMSG, srcUsername, desJid);
	}
}
