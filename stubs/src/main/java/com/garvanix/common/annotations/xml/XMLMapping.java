/* Stand-in for the maker's framework annotation: a list getter read from child elements of an XML configuration. */
package com.garvanix.common.annotations.xml;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface XMLMapping {
	String tag();

	String childTag();
}
