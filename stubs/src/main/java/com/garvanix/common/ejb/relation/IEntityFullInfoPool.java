/* Stand-in for the maker's framework interface (called members only). */
package com.garvanix.common.ejb.relation;

import com.garvanix.common.ejb.manage.EntityUIInfo;

public interface IEntityFullInfoPool {
	public EntityUIInfo getEntityUIInfo(Class entity);
}
