/*
 * Holds the settings of a sync task as a mutable bean: an on/off switch, a commit batch size, a
 * basic flag, a directory, a thread cap, and five lists of converter, filter, validator, source
 * and target entries. Every field starts with a default and has a getter and setter. The list
 * getters carry XMLMapping annotations that pair a container tag with a child tag name. The lists
 * start empty rather than null, and each getter hands back the held list itself, so a caller that
 * adds to it changes this config.
 */
package com.garvanix.um.task.syn.config;

import com.garvanix.common.annotations.xml.XMLMapping;

import java.util.ArrayList;
import java.util.List;

public class TaskConfig {
	/**
	 * These defaults apply until a setter runs: enabled, 100 records per commit, basic on, dir
	 * "d:\", and 10 threads.
	 */
	private boolean enable = true;
	private int maxRecordPerCommit = 100;
	private boolean basic = true;
	private String dir = "d:\\";
	private int maxThreads = 10;
	/**
	 * Each list starts empty, so its getter returns a non-null list unless a setter was given
	 * null.
	 */
	private List<TaskConveter> conveters = new ArrayList<TaskConveter>();
	private List<TaskFilter> filters = new ArrayList<TaskFilter>();
	private List<TaskValidator> validators = new ArrayList<TaskValidator>();
	private List<TaskSource> sources = new ArrayList<TaskSource>();
	private List<TaskTarget> targets = new ArrayList<TaskTarget>();

	public boolean isEnable() {
		return enable;
	}

	@XMLMapping(tag = "Conveters", childTag = "Conveter")
	public List<TaskConveter> getConveters() {
		return conveters;
	}

	/**
	 * Keeps the passed list reference as is rather than copying it.
	 */
	public void setConveters(List<TaskConveter> conveters) {
		this.conveters = conveters;
	}

	@XMLMapping(tag = "Filters", childTag = "Filter")
	public List<TaskFilter> getFilters() {
		return filters;
	}

	public void setFilters(List<TaskFilter> filters) {
		this.filters = filters;
	}

	@XMLMapping(tag = "Validators", childTag = "Validator")
	public List<TaskValidator> getValidators() {
		return validators;
	}

	public void setValidators(List<TaskValidator> validators) {
		this.validators = validators;
	}

	@XMLMapping(tag = "Sources", childTag = "Source")
	public List<TaskSource> getSources() {
		return sources;
	}

	public void setSources(List<TaskSource> sources) {
		this.sources = sources;
	}

	/**
	 * Targets use the DBTargets/DBTarget tag pair, unlike the other lists, whose tags follow their
	 * property names.
	 */
	@XMLMapping(tag = "DBTargets", childTag = "DBTarget")
	public List<TaskTarget> getTargets() {
		return targets;
	}

	public void setTargets(List<TaskTarget> targets) {
		this.targets = targets;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public int getMaxRecordPerCommit() {
		return maxRecordPerCommit;
	}

	public void setMaxRecordPerCommit(int maxRecordPerCommit) {
		this.maxRecordPerCommit = maxRecordPerCommit;
	}

	public boolean isBasic() {
		return basic;
	}

	public void setBasic(boolean basic) {
		this.basic = basic;
	}

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public int getMaxThreads() {
		return maxThreads;
	}

	public void setMaxThreads(int maxThreads) {
		this.maxThreads = maxThreads;
	}

	@Override
	public String toString() {
		String enableText = enable ? "true" : "false";
		enableText = "enable=" + enableText;
		String maxRecordText = "maxRecordPerCommit=" + maxRecordPerCommit;
		String dirText = "dir=" + dir;
		dirText += "maxThreads=" + this.getMaxThreads();
		return enableText + "," + maxRecordText + "," + dirText + ",";
	}
}
