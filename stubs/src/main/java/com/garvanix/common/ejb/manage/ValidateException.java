/* Stand-in for the maker's framework exception com.garvanix.common.ejb.manage.ValidateException. */
package com.garvanix.common.ejb.manage;

public class ValidateException extends Exception {
	public ValidateException(String message) {
		super(message);
	}
}
