/*
 * Declares data access helpers that resolve usernames to UserIndex values and database ids, open
 * connections per id or per user with separate read variants, and build SQL strings.
 */
package cn.norvanor.imus.dao;

import cn.norvanor.imus.model.UserIndex;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

public interface DaoSupport {
	/**
	 * Placeholder text for SQL templates.
	 */
	public static final String DB_REPLACE_TAG = "${db}";
	
	/**
	 * The same placeholder escaped as a regular expression for String.replaceAll, where $, { and }
	 * would otherwise have special meaning.
	 */
	public static final String DB_REPLACE_TAG_REG = "\\$\\{db\\}";
	
	public Set<Integer> getAllDbid();
	
	public Set<Integer> getDbids(List<String> usernames);
	
	public Connection getConnectionByDbid(int dbid) throws SQLException;
	
	public Connection getConnectionByDbidForRead(int dbid) throws SQLException;
	
	public Connection getConnection(UserIndex userIndex) throws SQLException ;
	
	public Connection getConnectionForRead(UserIndex userIndex) throws SQLException ;
	
	public UserIndex getUserIndex(String username);

	public UserIndex getOrCreateUserIndex(String username);

	public String buildSqlWithoutCache(String sql);

	public String buildSql(String sql);

	public void closeConnection(Connection con, PreparedStatement pstmt, ResultSet rs);
}
