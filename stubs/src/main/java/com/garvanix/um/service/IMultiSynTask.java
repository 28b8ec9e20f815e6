/* Stand-in for the platform's service interface of a multi-tenant task, with the import file's columns. */
package com.garvanix.um.service;

import java.util.concurrent.ScheduledFuture;

public interface IMultiSynTask extends Runnable {
	public static final String[] COLUMN_NAMES = { "um.local.loginId", "um.password", "um.name", "um.sex", "um.birthday",
			"um.status", "um.userType", "um.collegeName", "um.departmentName", "um.professionalName", "um.postalCode",
			"um.otherPropertity1", "um.mailAddr", "um.timestamp", "um.invalidDate", "card.code", "aid.type", "aid.code",
			"aid.status", "aid.um.phone.code", "aid.um.email.code", "aid.um.email.status" };

	public String getID();

	public void stop();

	public boolean isStoped();

	public MultiSynTaskInfo getCurrentStatus();

	public ScheduledFuture getScheduledFuture();

	public void setScheduledFuture(ScheduledFuture sf);
}
