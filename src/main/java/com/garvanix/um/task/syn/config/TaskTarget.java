/*
 * Bean pairing a target string with an enable switch that stays true until setEnable(false) is
 * called.
 */
package com.garvanix.um.task.syn.config;

public class TaskTarget {
	private boolean enable = true;
	private String target;

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}
}
