/* Stand-in for the maker's framework exception com.garvanix.common.dio.DioException. */
package com.garvanix.common.dio;

public class DioException extends Exception {
	public DioException(String message) {
		super(message);
	}

	public DioException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
