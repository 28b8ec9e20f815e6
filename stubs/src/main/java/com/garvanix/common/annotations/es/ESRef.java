/* Stand-in for the maker's framework annotation: a field the container fills with a registered service. */
package com.garvanix.common.annotations.es;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ESRef {
	String target() default "";
}
