/* Stand-in for the maker's framework interface: the container's configuration reader. */
package com.garvanix.common.conf;

import java.io.File;

public interface IEasyServiceConfAdmin {
	public Object get(String name, Class type);

	public File getConfRoot();
}
