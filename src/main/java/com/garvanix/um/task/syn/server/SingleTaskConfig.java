/*
 * Public-field settings for one task, defaulting to enabled and a maxRecordPerCommit of 100.
 */
package com.garvanix.um.task.syn.server;

public class SingleTaskConfig {
	public String name;
	public long period;
	public String runningTimeRanges;
	public String dir;
	public boolean enable = true;
	public int maxRecordPerCommit = 100;
}
