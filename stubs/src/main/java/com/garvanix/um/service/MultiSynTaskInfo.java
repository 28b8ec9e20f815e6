/* Stand-in for the platform's bean: name, status and counters of a multi-tenant task. */
package com.garvanix.um.service;

public class MultiSynTaskInfo {
	private volatile String name;
	private volatile String currentStatus;
	private volatile boolean running;
	private volatile int count;
	private volatile int curupdate;
	private volatile int curinsert;
	private volatile int finished;
	private volatile int updated;
	private volatile int insterted;
	private volatile int error;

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

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCurupdate() {
		return curupdate;
	}

	public void setCurupdate(int curupdate) {
		this.curupdate = curupdate;
	}

	public int getCurinsert() {
		return curinsert;
	}

	public void setCurinsert(int curinsert) {
		this.curinsert = curinsert;
	}

	public int getFinished() {
		return finished;
	}

	public void setFinished(int finished) {
		this.finished = finished;
	}

	public int getUpdated() {
		return updated;
	}

	public void setUpdated(int updated) {
		this.updated = updated;
	}

	public int getInsterted() {
		return insterted;
	}

	public void setInsterted(int insterted) {
		this.insterted = insterted;
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	// counters of one run
	public void resetCounter() {
		count = 0;
		curupdate = 0;
		curinsert = 0;
		finished = 0;
		updated = 0;
		insterted = 0;
		error = 0;
	}
}
