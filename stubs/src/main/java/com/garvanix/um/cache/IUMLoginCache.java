/* Stand-in for the platform's sign-in cache interface (called members only). */
package com.garvanix.um.cache;

import com.garvanix.um.ejb.entity.usr.UMPrincipal;

public interface IUMLoginCache {
	public void putUserByLoginId(String loginId, UMPrincipal user);

	public void putUserByCardCode(String cardCode, UMPrincipal user);

	public void putUserByAddCode(String addCode, UMPrincipal user);
}
