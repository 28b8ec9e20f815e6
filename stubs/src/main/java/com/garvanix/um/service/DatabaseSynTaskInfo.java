/* Stand-in for the platform's bean: name, period, time ranges and status of a basic-mode task. */
package com.garvanix.um.service;

public class DatabaseSynTaskInfo {
	public String name;
	public String currentStatus;
	public String runningRangesExpression;
	private long period;
	private volatile boolean running;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCurrentStatus() {
		return currentStatus;
	}

	public void setCurrentStatus(String currentStatus) {
		this.currentStatus = currentStatus;
	}

	public long getPeriod() {
		return period;
	}

	public void setPeriod(long period) {
		this.period = period;
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}
}
