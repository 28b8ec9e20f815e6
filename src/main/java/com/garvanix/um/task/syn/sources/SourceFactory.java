/*
 * Name-keyed registry of ISynSource instances; each source registers itself on activation and
 * callers look it up by the same key.
 */
package com.garvanix.um.task.syn.sources;

import com.garvanix.common.annotations.es.EasyService;
import com.garvanix.common.annotations.es.Property;

import java.util.HashMap;
import java.util.Map;

/*
 * 各source按名称注册到这个表
 */
@EasyService( properties = { @Property(name = "id", value = "sf") })
public class SourceFactory {
	Map<String, ISynSource> sources = new HashMap();
	public void register(String key,ISynSource s){
		sources.put(key,s);
	}
	// Returns null for a key that was never registered; a repeated register call replaces the
	// earlier source.
	public ISynSource getSource(String key){
		return sources.get(key);
	}
}
