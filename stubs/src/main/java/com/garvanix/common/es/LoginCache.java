/* Stand-in for the platform's sign-in cache (IUMLoginCache, IUpdateCacheByConnection): users kept in maps. */
package com.garvanix.common.es;

import com.garvanix.um.cache.IUMLoginCache;
import com.garvanix.um.cache.IUpdateCacheByConnection;
import com.garvanix.um.ejb.entity.usr.UMPrincipal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LoginCache implements IUMLoginCache, IUpdateCacheByConnection {
	public final Map<String, UMPrincipal> byLoginId = new ConcurrentHashMap<String, UMPrincipal>();
	public final Map<String, UMPrincipal> byCardCode = new ConcurrentHashMap<String, UMPrincipal>();
	public final Map<String, UMPrincipal> byAddCode = new ConcurrentHashMap<String, UMPrincipal>();

	public void putUserByLoginId(String loginId, UMPrincipal user) {
		byLoginId.put(loginId, user);
	}

	public void putUserByCardCode(String cardCode, UMPrincipal user) {
		byCardCode.put(cardCode, user);
	}

	public void putUserByAddCode(String addCode, UMPrincipal user) {
		byAddCode.put(addCode, user);
	}

	// the platform reloads its cache from the database here; the plug-in never calls it (MultiTask.synCache is unused)
	public void loadUserCache(int max, String tenantCode) {
	}
}
