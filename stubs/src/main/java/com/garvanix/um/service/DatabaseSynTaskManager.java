/* Stand-in for the platform's service interface: management of basic-mode tasks. */
package com.garvanix.um.service;

import java.io.IOException;
import java.util.List;

public interface DatabaseSynTaskManager {
	public List<DatabaseSynTaskInfo> getTaskList();

	public DatabaseSynTaskInfo getTaskInfo(String name);

	public void startTask(String name);

	public void stopTask(String name);

	public void reschedula(String name);

	public long getTaskLogCount(String task) throws IOException;

	public List<DatabaseSynTaskLogInfo> getTaskLogList(String task, int numPerpage, int curpage) throws IOException;
}
