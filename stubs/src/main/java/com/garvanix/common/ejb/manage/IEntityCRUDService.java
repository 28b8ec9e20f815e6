/* Stand-in for the maker's framework interface (called members only). */
package com.garvanix.common.ejb.manage;

public interface IEntityCRUDService {
	public void check(EntityUIPropertyInfo property, Object value, Object id, boolean update) throws ValidateException;
}
