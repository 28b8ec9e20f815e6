/* Stand-in for the maker's framework annotation: one service property. */
package com.garvanix.common.annotations.es;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Property {
	String name();

	String value();
}
