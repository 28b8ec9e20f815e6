/*
 * Bean pairing a filter string with an enable switch that stays true until setEnable(false) is
 * called.
 */
package com.garvanix.um.task.syn.config;

public class TaskFilter {
	private boolean enable = true;
	private String filter;

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}
}
