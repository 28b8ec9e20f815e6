/* Stand-in for the maker's framework annotation: marks a component the container creates. */
package com.garvanix.common.annotations.es;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface EasyService {
	Property[] properties() default {};

	Class<?>[] interfaces() default {};
}
