/* Stand-in for the maker's framework interface: true drops the record. */
package com.garvanix.common.dio;

import java.util.Map;

public interface IDioFilter {
	public boolean filter(Map m) throws DioException;
}
