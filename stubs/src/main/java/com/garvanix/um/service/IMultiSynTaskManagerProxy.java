/* Stand-in for the platform's service interface: the manager's proxy that owns the tasks. */
package com.garvanix.um.service;

public interface IMultiSynTaskManagerProxy extends IMultiSynTaskManager {
	public void start();
}
