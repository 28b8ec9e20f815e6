/* Stand-in for the platform's logging service (ILog), written to java.util.logging. */
package com.garvanix.common.es;

import com.garvanix.common.log.ILog;

import java.util.logging.Level;
import java.util.logging.Logger;

public class JulLog implements ILog {
	private static final Logger LOGGER = Logger.getLogger("com.garvanix.um.task.syn");

	public void info(Object message) {
		LOGGER.info(String.valueOf(message));
	}

	public void warn(Object message) {
		LOGGER.warning(String.valueOf(message));
	}

	public void error(Object message, Throwable e) {
		LOGGER.log(Level.SEVERE, String.valueOf(message), e);
	}

	public void debug(Object message, Throwable e) {
		LOGGER.log(Level.FINE, String.valueOf(message), e);
	}
}
