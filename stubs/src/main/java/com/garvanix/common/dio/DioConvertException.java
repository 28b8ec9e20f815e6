/* Stand-in for the maker's framework exception com.garvanix.common.dio.DioConvertException. */
package com.garvanix.common.dio;

public class DioConvertException extends DioException {
	public DioConvertException(String message) {
		super(message);
	}

	public DioConvertException(Throwable cause) {
		super(cause);
	}
}
