/*
 * Casts a null Object to String, prints it, then passes it to Integer.parseInt.
 */
package com.garvanix.um.task.syn.conveters;

public class Test {

	public static void main(String[] args) {
		Object obj = null;
		String str=(String)obj;
		System.err.println(str);
		Integer.parseInt((String)obj);
	}

}
