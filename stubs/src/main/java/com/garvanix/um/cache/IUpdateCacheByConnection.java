/* Stand-in for the platform's interface that reloads the sign-in cache from the database. */
package com.garvanix.um.cache;

import com.garvanix.um.aas.ICacheByConnection;

import java.sql.SQLException;

public interface IUpdateCacheByConnection extends ICacheByConnection {
	public void loadUserCache(int max, String tenantCode) throws SQLException;
}
