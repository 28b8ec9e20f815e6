/* Stand-in for the platform's service interface: the task log. */
package com.garvanix.um.service;

import com.garvanix.common.log.ILog;

import java.io.IOException;
import java.util.Date;
import java.util.List;

public interface DatabaseSynTaskLogService {
	public void log(String task, String status, Date recordTimestamp);

	public List<DatabaseSynTaskLogInfo> topLog(String task, int topMax) throws IOException;

	public long getTaskLogCount(String task) throws IOException;

	public List<DatabaseSynTaskLogInfo> getTaskLogList(String task, int numPerpage, int curpage) throws IOException;

	public ILog getLog();
}
