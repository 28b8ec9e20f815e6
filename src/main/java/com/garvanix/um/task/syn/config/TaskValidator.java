/*
 * Bean pairing a validator string with an enable switch that stays true until setEnable(false) is
 * called.
 */
package com.garvanix.um.task.syn.config;

public class TaskValidator {
	private boolean enable = true;
	private String validator;

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public String getValidator() {
		return validator;
	}

	public void setValidator(String validator) {
		this.validator = validator;
	}
}
