/*
 * Keeps IDioFilter instances in a name-keyed map and is published under service id ff; getFilter
 * returns what register stored.
 */
package com.garvanix.um.task.syn.filter;

import com.garvanix.common.annotations.es.EasyService;
import com.garvanix.common.annotations.es.Property;
import com.garvanix.common.dio.IDioFilter;

import java.util.HashMap;
import java.util.Map;

@EasyService(properties = { @Property(name = "id", value = "ff") })
public class FF implements IFilterFactory {
	Map<String, IDioFilter> filters = new HashMap<String, IDioFilter>();

	public void register(String name, IDioFilter filter) {
		// Registering the same name again replaces the earlier filter.
		this.filters.put(name, filter);
	}

	public IDioFilter getFilter(String name) {
		// A name never registered gives null.
		return this.filters.get(name);
	}
}
