/* Stand-in for the platform's class: the keys of a task's configuration, in the order of the task query's columns. */
package com.garvanix.um.service;

public class MultiSynTaskConfigKeys {
	public static final String[] KEYS_SEQUENCE = { "ID", "ENABLE", "PERIOD", "SUBFOLDER", "RUNNINGTIMERANGES", "SYNTOCACHE",
			"NAME", "TENANTCODE", "TYPE", "TENANTID", "PASSWORDTYPE", "DEFAULTVALIDATE" };
}
