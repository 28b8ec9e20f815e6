/*
 * Bean pairing a source string with an enable switch that stays true until setEnable(false) is
 * called.
 */
package com.garvanix.um.task.syn.config;

public class TaskSource {
	private boolean enable = true;
	private String source;

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
}
