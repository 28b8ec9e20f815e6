/* Stand-in for the maker's framework interface: converts one record. */
package com.garvanix.common.dio;

import java.util.Map;

public interface IDioConveter {
	public Map convert(Map m) throws DioConvertException;
}
