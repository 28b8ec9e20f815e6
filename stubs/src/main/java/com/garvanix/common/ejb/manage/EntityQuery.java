/* Stand-in for the maker's framework class com.garvanix.common.ejb.manage.EntityQuery: one exact property match. */
package com.garvanix.common.ejb.manage;

public class EntityQuery {
	public final String property;
	public final Object value;

	private EntityQuery(String property, Object value) {
		this.property = property;
		this.value = value;
	}

	public static EntityQuery createExactQuery(String property, Object value) {
		return new EntityQuery(property, value);
	}
}
