/* Stand-in for the maker's framework class com.garvanix.common.SuperException (called members only). */
package com.garvanix.common;

import java.util.Locale;

public class SuperException {
	// the framework localises the message; here the exception comes back as it is
	public static Throwable fixMessage(Throwable e, Locale locale) {
		return e;
	}
}
