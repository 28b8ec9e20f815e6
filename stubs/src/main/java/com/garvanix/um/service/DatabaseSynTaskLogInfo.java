/* Stand-in for the platform's bean: one row of a task's log. */
package com.garvanix.um.service;

import java.util.Date;

public class DatabaseSynTaskLogInfo {
	private String task;
	private String status;
	private Date date;
	private Date recordTimestamp;

	public String getTask() {
		return task;
	}

	public void setTask(String task) {
		this.task = task;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Date getRecordTimestamp() {
		return recordTimestamp;
	}

	public void setRecordTimestamp(Date recordTimestamp) {
		this.recordTimestamp = recordTimestamp;
	}
}
