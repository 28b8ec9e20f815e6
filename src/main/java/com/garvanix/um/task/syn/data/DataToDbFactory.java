/*
 * Keeps a registry of DataToDb implementations by name, filled by the implementations themselves
 * when they activate and read by callers that look one up.
 */
package com.garvanix.um.task.syn.data;

import com.garvanix.common.annotations.es.EasyService;

import java.util.HashMap;
import java.util.Map;

@EasyService
public class DataToDbFactory {
	public static final String DB_UMPRINCAL = "umprincal";
	public static final String DB_UMCARD = "umcard";
	public static final String DB_UMADDITION = "umaddition";
	/**
	 * Registering a name again replaces the earlier entry, and looking up an unknown name returns
	 * null. The shown implementations register under their class names, not under the DB_
	 * constants.
	 */
	Map<String,DataToDb> dataToDbs = new HashMap<String,DataToDb>();
	public void register(String name,DataToDb dataToDb) {
		this.dataToDbs.put(name, dataToDb);
	}

	public DataToDb getDataToDb(String name) {
		return dataToDbs.get(name);
	}

}
