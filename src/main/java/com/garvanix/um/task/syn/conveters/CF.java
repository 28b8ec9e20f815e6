/*
 * In-memory registry that maps names to converters, published as a service with id "cf". The
 * converters alongside it register themselves here under their fully qualified class names when
 * activated.
 */
package com.garvanix.um.task.syn.conveters;

import com.garvanix.common.annotations.es.EasyService;
import com.garvanix.common.annotations.es.Property;
import com.garvanix.common.dio.IDioConveter;

import java.util.HashMap;
import java.util.Map;

@EasyService(properties = { @Property(name = "id", value = "cf") })
public class CF implements IConverterFactory {
	Map<String, IDioConveter> convetors = new HashMap<String, IDioConveter>();

	// Registering the same name again replaces the earlier converter; the HashMap is not
	// synchronized.
	public void register(String name, IDioConveter conveter) {
		this.convetors.put(name, conveter);
	}

	// Returns null for a name that was never registered.
	public IDioConveter getConveter(String name) {
		return this.convetors.get(name);
	}
}
