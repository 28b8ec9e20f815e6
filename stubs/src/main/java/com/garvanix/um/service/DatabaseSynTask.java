/* Stand-in for the platform's service interface of a basic-mode synchronisation task. */
package com.garvanix.um.service;

import java.util.concurrent.ScheduledFuture;

import javax.sql.DataSource;

public interface DatabaseSynTask extends Runnable {
	public String getName();

	public DatabaseSynTaskInfo getTaskInfo();

	public String getCurrentStatus();

	public void setCurrentStatus(String currentStatus);

	public void setRunningTimeRanges(String timergs);

	public boolean wetherCanRun();

	public void fetchRecordsFiles();

	public DataSource getFromDataSource();

	public DataSource getToDataSource();

	public ScheduledFuture getScheduledFuture();

	public void setScheduledFuture(ScheduledFuture sf);
}
