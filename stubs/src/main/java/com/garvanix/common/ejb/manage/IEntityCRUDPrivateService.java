/* Stand-in for the maker's framework interface (called members only). */
package com.garvanix.common.ejb.manage;

public interface IEntityCRUDPrivateService {
	public Object querySingle(Class entity, EntityQuery query);
}
