/* Stand-in for the maker's entity information: the properties of an entity class, found from its setters. */
package com.garvanix.common.ejb.manage;

import java.lang.reflect.Method;

public class EntityUIInfo {
	private final Class entity;

	public EntityUIInfo(Class entity) {
		this.entity = entity;
	}

	// null where the entity has no such property
	public EntityUIPropertyInfo getEntityUIPropertyInfo(String name) {
		String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
		for (Method m : entity.getMethods()) {
			if (m.getName().equals(setter) && m.getParameterTypes().length == 1) {
				return new EntityUIPropertyInfo(name, m.getParameterTypes()[0]);
			}
		}
		return null;
	}
}
