/*
 * Name-keyed registry of ISynTarget instances, filled by targets on activation; getTarget returns
 * null for unknown keys, and registering a key again replaces the earlier target.
 */
package com.garvanix.um.task.syn.targets;

import com.garvanix.common.annotations.es.EasyService;
import com.garvanix.common.annotations.es.Property;

import java.util.HashMap;
import java.util.Map;

@EasyService( properties = { @Property(name = "id", value = "tf") })
public class TargetFactory {
	Map<String, ISynTarget> targets = new HashMap();
	public void register(String key,ISynTarget t){
		targets.put(key,t);
	}
	public ISynTarget getTarget(String key){
		return targets.get(key);
	}
}
