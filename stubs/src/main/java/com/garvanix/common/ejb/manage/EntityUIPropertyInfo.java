/* Stand-in for the maker's framework class com.garvanix.common.ejb.manage.EntityUIPropertyInfo: a property's name and type, no format. */
package com.garvanix.common.ejb.manage;

import com.garvanix.common.convert.IConverter;

public class EntityUIPropertyInfo {
	private final String name;
	private final Class type;

	public EntityUIPropertyInfo(String name, Class type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public Class getType() {
		return type;
	}

	public String getFormat() {
		return null;
	}

	public IConverter getFormatedConverter() {
		return null;
	}
}
