/*
 * Exposes the sync-task management service under id "default" and passes every call unchanged to
 * an injected proxy. The proxy is chosen by the #{managerProxyId} placeholder. Activation calls
 * the proxy's start, and the other methods add no checks of their own.
 */
package com.garvanix.um.task.syn.server.multiorg;

import com.garvanix.common.annotations.es.ESRef;
import com.garvanix.common.annotations.es.EasyService;
import com.garvanix.common.annotations.es.Property;
import com.garvanix.um.service.IMultiSynTaskManager;
import com.garvanix.um.service.IMultiSynTaskManagerProxy;
import com.garvanix.um.service.MultiSynTaskInfo;

import java.util.Map;

import org.osgi.service.component.ComponentContext;

@EasyService(properties={@Property(name="id",value="default")},interfaces={IMultiSynTaskManager.class})
public class MultiTaskManager implements IMultiSynTaskManager {
	
	// Which implementation serves all calls depends on the value substituted into this filter.
	@ESRef(target="(id=#{managerProxyId})")
	IMultiSynTaskManagerProxy proxy;
	
	public MultiTaskManager() {
	}
	protected void activate(ComponentContext ctx) {
		proxy.start();
	}
	protected void deactivate(ComponentContext ctx) {
	}
	@Override
	public void deleteTask(String taskID) {
		proxy.deleteTask(taskID);
	}

	@Override
	public void forceStop(String taskID) {
		proxy.forceStop(taskID);

	}

	@Override
	public MultiSynTaskInfo getTaskInfo(String taskID) {
		return proxy.getTaskInfo(taskID);
	}

	@Override
	public void startTask(Map<String, String> taskConfig) {
		proxy.startTask(taskConfig);

	}

	@Override
	public void stopTask(String taskID) {
		proxy.stopTask(taskID);
	}

	@Override
	public void updateTaskConfig(Map<String, String> taskConfig) {
		proxy.updateTaskConfig(taskConfig);

	}

}
