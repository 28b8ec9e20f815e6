/* Stand-in for the platform's service interface: management of multi-tenant tasks. */
package com.garvanix.um.service;

import java.util.Map;

public interface IMultiSynTaskManager {
	public void startTask(Map<String, String> taskConfig);

	public void stopTask(String taskID);

	public void forceStop(String taskID);

	public void updateTaskConfig(Map<String, String> taskConfig);

	public void deleteTask(String taskID);

	public MultiSynTaskInfo getTaskInfo(String taskID);
}
