/* Stand-in for the maker's framework exception com.garvanix.common.dio.DioValidateException. */
package com.garvanix.common.dio;

public class DioValidateException extends DioException {
	public DioValidateException(String message) {
		super(message);
	}

	public DioValidateException(Throwable cause) {
		super(cause);
	}
}
