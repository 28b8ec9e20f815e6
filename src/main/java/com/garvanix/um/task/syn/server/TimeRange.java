/*
 * Tells whether a date's hour and minute fall between start and end inclusive, comparing
 * zero-padded HH:mm text.
 */
package com.garvanix.um.task.syn.server;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeRange {
	public String start;
	public String end;
	
	public boolean in(Date cur){
		SimpleDateFormat sf=new SimpleDateFormat("HH:mm");
		String c=sf.format(cur);
		if(start.compareTo(c)<=0 &&end.compareTo(c)>=0)
			return true;
		return false;
	}
}
