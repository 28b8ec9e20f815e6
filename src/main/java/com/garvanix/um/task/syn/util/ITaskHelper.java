package com.garvanix.um.task.syn.util;

import javax.sql.DataSource;

/**
 * Runs plain SQL statements and single-value queries, and hands out the DataSource.
 */
public interface ITaskHelper {
	/**
	 * Execute a SQL statement
	 * @param sql
	 */
	public void execSql(String sql);

	/**
	 * Query a SQL in the form of "select ...", returns the only one value in first row and first column
	 * @param String sql
	 * @return String
	 */
	public String singleQuerySql(String sql);
	
	/**
	 * get data source
	 * @return
	 */
	public DataSource getDataSource();
}
