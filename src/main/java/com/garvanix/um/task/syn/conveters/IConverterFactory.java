/*
 * Contract for a name-keyed converter registry: register stores a converter under a name, and
 * getConveter looks one up.
 */
package com.garvanix.um.task.syn.conveters;

import com.garvanix.common.dio.IDioConveter;

public interface IConverterFactory {
	public void register(String name, IDioConveter conveter);

	public IDioConveter getConveter(String name);
}
