/* Stand-in for the maker's framework logging interface (called members only). */
package com.garvanix.common.log;

public interface ILog {
	public void info(Object message);

	public void warn(Object message);

	public void error(Object message, Throwable e);

	public void debug(Object message, Throwable e);
}
