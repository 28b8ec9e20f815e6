/*
 * Runs SQL on the DataSource injected under name #{umds}, with a fresh connection and statement
 * per call, both closed afterwards.
 */
package com.garvanix.um.task.syn.util;

import com.garvanix.common.annotations.es.ESRef;
import com.garvanix.common.annotations.es.EasyService;
import com.garvanix.um.task.syn.server.Destroyer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

@EasyService
public class TaskHelper implements ITaskHelper {
	@ESRef(target = "(name=#{umds})")
	DataSource umDS;

	public void execSql(String sql) {
		singleQuerySql(sql);
	}

	public String singleQuerySql(String sql) {
		Connection con = null;
		Statement statement = null;
		try {
			con = umDS.getConnection();
			statement = con.createStatement();
			// Only a result set (execute true) yields a value: the first column of the first row,
			// or null when there are no rows.
			if (statement.execute(sql)) {
				ResultSet rs = statement.getResultSet();
				return rs.next() ? rs.getString(1) : null;
			}
			return null;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		} finally {
			// The statement closes before its connection; nulls left by a failed open are skipped.
			new Destroyer(statement, "close").destroy();
			new Destroyer(con, "close").destroy();
		}
	}

	public DataSource getDataSource() {
		return umDS;
	}
}
