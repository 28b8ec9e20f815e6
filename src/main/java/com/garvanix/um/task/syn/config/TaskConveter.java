/*
 * Bean pairing a conveter string with an enable switch that stays true until setEnable(false) is
 * called.
 */
package com.garvanix.um.task.syn.config;

public class TaskConveter {
	private boolean enable = true;
	private String conveter;

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public String getConveter() {
		return conveter;
	}

	public void setConveter(String conveter) {
		this.conveter = conveter;
	}
}
