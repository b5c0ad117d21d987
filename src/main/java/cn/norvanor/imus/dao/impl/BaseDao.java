package cn.norvanor.imus.dao.impl;

import cn.norvanor.imus.dao.DaoSupport;
import cn.norvanor.imus.model.UserIndex;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * JDBC shared by the DAOs: each call takes one connection from DaoSupport, binds the parameters
 * in order, and releases everything through closeConnection.
 */
public abstract class BaseDao {

	protected DaoSupport daoSupport;

	protected interface RowMapper<T> {
		T map(ResultSet rs) throws SQLException;
	}

	protected static final RowMapper<Integer> INT_MAPPER = new RowMapper<Integer>() {
		public Integer map(ResultSet rs) throws SQLException {
			return rs.getInt(1);
		}
	};

	public void setDaoSupport(DaoSupport daoSupport) {
		this.daoSupport = daoSupport;
	}

	/**
	 * Reads the rows of a user; a user without an index gives an empty list.
	 */
	protected <T> List<T> query(String username, String sql, RowMapper<T> mapper, Object... params) {
		UserIndex userIndex = daoSupport.getUserIndex(username);
		if (userIndex == UserIndex.INVALID_USERINDEX) {
			return new ArrayList<T>();
		}
		try {
			return query(daoSupport.getConnectionForRead(userIndex), sql, mapper, params);
		} catch (SQLException e) {
			throw new IllegalStateException(sql, e);
		}
	}

	protected <T> T queryOne(String username, String sql, RowMapper<T> mapper, Object... params) {
		List<T> list = query(username, sql, mapper, params);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Reads from one database, as counts and pages over all users do.
	 */
	protected <T> List<T> queryDb(int dbid, String sql, RowMapper<T> mapper, Object... params) {
		try {
			return query(daoSupport.getConnectionByDbidForRead(dbid), sql, mapper, params);
		} catch (SQLException e) {
			throw new IllegalStateException(sql, e);
		}
	}

	/**
	 * Adds up the one number that sql gives in each user database.
	 */
	protected int sumAllDbs(String sql) {
		int sum = 0;
		for (int dbid : daoSupport.getAllDbid()) {
			sum += queryDb(dbid, sql, INT_MAPPER).get(0);
		}
		return sum;
	}

	/**
	 * Writes rows of a user, who is given an index first when it has none.
	 * @return the generated key, or else the number of rows changed
	 */
	protected long update(String username, String sql, Object... params) throws SQLException {
		return update(daoSupport.getConnection(daoSupport.getOrCreateUserIndex(username)), sql, params);
	}

	/**
	 * update with the SQLException wrapped, as every write but one takes it.
	 */
	protected long execute(String username, String sql, Object... params) {
		try {
			return update(username, sql, params);
		} catch (SQLException e) {
			throw new IllegalStateException(sql, e);
		}
	}

	/**
	 * Writes to one database, as the index database takes the rows of new users.
	 */
	protected long executeDb(int dbid, String sql, Object... params) {
		try {
			return update(daoSupport.getConnectionByDbid(dbid), sql, params);
		} catch (SQLException e) {
			throw new IllegalStateException(sql, e);
		}
	}

	private <T> List<T> query(Connection con, String sql, RowMapper<T> mapper, Object... params)
			throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = prepare(con, sql, params);
			rs = pstmt.executeQuery();
			List<T> list = new ArrayList<T>();
			while (rs.next()) {
				list.add(mapper.map(rs));
			}
			return list;
		} finally {
			daoSupport.closeConnection(con, pstmt, rs);
		}
	}

	private long update(Connection con, String sql, Object... params) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = prepare(con, sql, params);
			int count = pstmt.executeUpdate();
			rs = pstmt.getGeneratedKeys();
			return rs.next() ? rs.getLong(1) : count;
		} finally {
			daoSupport.closeConnection(con, pstmt, rs);
		}
	}

	private PreparedStatement prepare(Connection con, String sql, Object... params) throws SQLException {
		PreparedStatement pstmt = con.prepareStatement(daoSupport.buildSql(sql), Statement.RETURN_GENERATED_KEYS);
		for (int i = 0; i < params.length; i++) {
			pstmt.setObject(i + 1, params[i]);
		}
		return pstmt;
	}
}
