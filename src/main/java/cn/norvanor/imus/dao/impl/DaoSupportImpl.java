/*
 * Routes database access by dbid. It holds the write pools and optional read pools. It resolves a
 * username to its UserIndex (uid and dbid) through a cache placed in front of the index database.
 * On a user's first write it assigns a new uid and a data dbid. It also serves the buildSql and
 * closeConnection calls that BaseDao makes. As a BaseDao whose daoSupport is itself, it runs its
 * own index queries through the same queryDb and executeDb helpers the other DAOs use.
 */
package cn.norvanor.imus.dao.impl;

import cn.norvanor.imus.dao.DaoSupport;
import cn.norvanor.imus.model.UserIndex;
import cn.norvanor.imus.service.IdService;
import cn.norvanor.imus.util.CacheClient;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Data sources by dbid: dbid 0 is the index database with userindex and uid_seq, dbids 1 and up
 * hold the user data. A user's dbid comes from its UserIndex, cached in memcached.
 */
public class DaoSupportImpl extends BaseDao implements DaoSupport {

	private static final Log log = LogFactory.getLog(DaoSupportImpl.class);

	/**
	 * The cache key is this prefix followed by the raw username, so each username has one cached
	 * index.
	 */
	private static final String USERINDEX_KEY_PREFIX = "ui_";
	private static final String GET_USERINDEX = "SELECT uid, dbid FROM ${db}.userindex WHERE username=?";
	private static final String INSERT_USERINDEX = "INSERT INTO ${db}.userindex (username, uid, dbid) VALUES (?, ?, ?)";

	/**
	 * Write pools keyed by dbid; key 0 must be present for the index queries, and every other key
	 * is treated as a data database.
	 */
	private Map<Integer, DataSource> dataSources;
	/**
	 * Optional read pools; a null map or a dbid missing from it makes reads fall back to the write
	 * pool of that dbid.
	 */
	private Map<Integer, DataSource> readDataSources;
	private String dbName;
	private CacheClient cacheClient;
	private IdService idService;
	/**
	 * Memoizes buildSql by the raw SQL text; the statements are constants, so the map stays small.
	 */
	private Map<String, String> sqlCache = new ConcurrentHashMap<String, String>();

	/**
	 * Pointing the inherited daoSupport at this instance lets queryDb and executeDb work inside
	 * this class without an injected helper.
	 */
	public DaoSupportImpl() {
		daoSupport = this;
	}

	/**
	 * TreeSet returns the dbids in ascending order, which the modulo placement below and the
	 * paging in UserDaoImpl.getUsers rely on; with keys {0,1,2} the result is {1,2}.
	 */
	public Set<Integer> getAllDbid() {
		Set<Integer> dbids = new TreeSet<Integer>(dataSources.keySet());
		dbids.remove(0);
		return dbids;
	}

	/**
	 * Users without an index are skipped and shared dbids collapse, so the set may be smaller than
	 * the list or empty.
	 */
	public Set<Integer> getDbids(List<String> usernames) {
		Set<Integer> dbids = new TreeSet<Integer>();
		for (String username : usernames) {
			UserIndex userIndex = getUserIndex(username);
			if (userIndex != UserIndex.INVALID_USERINDEX) {
				dbids.add(userIndex.getDbId());
			}
		}
		return dbids;
	}

	public Connection getConnectionByDbid(int dbid) throws SQLException {
		return dataSources.get(dbid).getConnection();
	}

	public Connection getConnectionByDbidForRead(int dbid) throws SQLException {
		DataSource ds = readDataSources == null ? null : readDataSources.get(dbid);
		return ds == null ? getConnectionByDbid(dbid) : ds.getConnection();
	}

	public Connection getConnection(UserIndex userIndex) throws SQLException {
		return getConnectionByDbid(userIndex.getDbId());
	}

	public Connection getConnectionForRead(UserIndex userIndex) throws SQLException {
		return getConnectionByDbidForRead(userIndex.getDbId());
	}

	/**
	 * Checks the cache first; the instanceof test also treats a null or a foreign object under the
	 * key as a miss. A miss reads dbid 0, and an unknown user gives the INVALID_USERINDEX sentinel
	 * without caching it, so an index created later is still found.
	 */
	public UserIndex getUserIndex(String username) {
		String key = USERINDEX_KEY_PREFIX + username;
		Object cached = cacheClient.get(key);
		if (cached instanceof UserIndex) {
			return (UserIndex) cached;
		}
		List<UserIndex> list = queryDb(0, GET_USERINDEX, new RowMapper<UserIndex>() {
			public UserIndex map(ResultSet rs) throws SQLException {
				UserIndex userIndex = new UserIndex();
				userIndex.setUid(rs.getLong(1));
				userIndex.setDbId(rs.getInt(2));
				return userIndex;
			}
		}, username);
		if (list.isEmpty()) {
			return UserIndex.INVALID_USERINDEX;
		}
		cacheClient.set(key, list.get(0));
		return list.get(0);
	}

	public UserIndex getOrCreateUserIndex(String username) {
		UserIndex userIndex = getUserIndex(username);
		if (userIndex != UserIndex.INVALID_USERINDEX) {
			return userIndex;
		}
		// A new uid picks its database by position in the sorted data dbids: with dbids [1,2,3]
		// and uid 7, 7 % 3 = 1 selects dbid 2. The index row is written to dbid 0 and cached
		// before returning.
		List<Integer> dbids = new ArrayList<Integer>(getAllDbid());
		userIndex = new UserIndex();
		userIndex.setUid(idService.getNextUid());
		userIndex.setDbId(dbids.get((int) (userIndex.getUid() % dbids.size())));
		executeDb(0, INSERT_USERINDEX, username, userIndex.getUid(), userIndex.getDbId());
		cacheClient.set(USERINDEX_KEY_PREFIX + username, userIndex);
		return userIndex;
	}

	/**
	 * Replaces every match of DB_REPLACE_TAG_REG with dbName; nothing is cached here.
	 */
	public String buildSqlWithoutCache(String sql) {
		return sql.replaceAll(DB_REPLACE_TAG_REG, dbName);
	}

	/**
	 * Two threads may build the same entry at once; both compute the same string, so the later put
	 * is harmless.
	 */
	public String buildSql(String sql) {
		String built = sqlCache.get(sql);
		if (built == null) {
			built = buildSqlWithoutCache(sql);
			sqlCache.put(sql, built);
		}
		return built;
	}

	/**
	 * The connection is closed in its own try, so a failure while closing the result set or
	 * statement is logged and the connection is still closed; no SQLException reaches the caller.
	 */
	public void closeConnection(Connection con, PreparedStatement pstmt, ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
			}
			if (pstmt != null) {
				pstmt.close();
			}
		} catch (SQLException e) {
			log.warn("close statement error!", e);
		}
		try {
			if (con != null) {
				con.close();
			}
		} catch (SQLException e) {
			log.warn("close connection error!", e);
		}
	}

	public void setDataSources(Map<Integer, DataSource> dataSources) {
		this.dataSources = dataSources;
	}

	public void setReadDataSources(Map<Integer, DataSource> readDataSources) {
		this.readDataSources = readDataSources;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public void setCacheClient(CacheClient cacheClient) {
		this.cacheClient = cacheClient;
	}

	public void setIdService(IdService idService) {
		this.idService = idService;
	}
}
