/*
 * Writes one record held in a map to the database as an update when its id already exists, or as
 * an insert when it does not. A subclass supplies the existence check, the SQL for each case and
 * an ordered list of map keys. The base class looks up each key in the map and passes the values,
 * in that order, as the statement's parameters. toDb is the entry point and reports which of the
 * two writes it made.
 */
package com.garvanix.um.task.syn.data;

import com.garvanix.common.db.JdbcExecutor;
import com.garvanix.common.db.ScriptException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public abstract  class  DataToDb {
	public static final String  TO_DBTYPE_INSERT = "insert";
	public static final String  TO_DBTYPE_UPDATE = "update";
	
	public abstract boolean   checkRecordExistInDbByID (Connection con,String ID) throws SQLException;
	public abstract  String   getInsertSql(Map m);
	public abstract  String   getUpdateSql(Map m);

	public abstract Object[]  getInsertSqlValues(Map m);
	public abstract Object[]  getupdateSqlValues(Map m);

	public void doInsert(Connection con,Map   m) throws SQLException, ScriptException
	{
		JdbcExecutor jdbcExecutor = new JdbcExecutor(con);
		int len = getInsertSqlValues(m).length;
		Object [] os = new Object[len];
		for( int i =0 ; i< len; i++)
		{
			// Position i of the key list fills the i-th placeholder, so each key list must match
			// its SQL's placeholder order. A key absent from the map gives a null parameter.
			os[i] = m.get( getInsertSqlValues(m)[i] );
		}
		jdbcExecutor.update(getInsertSql(m), os);
	}

	public  void doUpdate(Connection con,Map   m ) throws SQLException, ScriptException
	{
		
		JdbcExecutor jdbcExecutor = new JdbcExecutor(con);
		int len = getupdateSqlValues(m).length;
		Object [] os = new Object[len ];
		for( int i =0 ; i< len ; i++)
		{
			os[i] = m.get(  getupdateSqlValues(m)[i] );
		}		
		jdbcExecutor.update( getUpdateSql(m), os);
	
	}
	
	public String toDb(Connection con,Map   m, String ID) throws SQLException, ScriptException
	{	
		String    toDbType = "";
		// The id used for the existence check is passed separately and is not read from the map,
		// so it must name the same row that the map's id key fills.
		if (checkRecordExistInDbByID(con,ID))
		{
			doUpdate( con,m );
			
			toDbType = TO_DBTYPE_UPDATE;
		}
		else
		{
			doInsert(con,  m);
			toDbType = TO_DBTYPE_INSERT;
			
		}
		return toDbType;
	}
	
	
	

}
