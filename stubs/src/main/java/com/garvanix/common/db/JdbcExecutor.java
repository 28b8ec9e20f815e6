/* Stand-in for the maker's framework class com.garvanix.common.db.JdbcExecutor: hands the statement on to commons-dbutils. */
package com.garvanix.common.db;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.dbutils.QueryRunner;

public class JdbcExecutor {
	private final Connection con;

	public JdbcExecutor(Connection con) {
		this.con = con;
	}

	public int update(String sql, Object[] params) throws SQLException, ScriptException {
		return new QueryRunner().update(con, sql, params);
	}
}
