/* Stand-in for the maker's framework exception com.garvanix.common.convert.ConvertException. */
package com.garvanix.common.convert;

public class ConvertException extends Exception {
	public ConvertException(String message) {
		super(message);
	}
}
