/* Stand-in for the maker's framework interface: refuses a record with an exception. */
package com.garvanix.common.dio;

import java.util.Map;

public interface IDioValidator {
	public void validate(Map m) throws DioValidateException, DioException;
}
