/*
 * Contract for deriving a password from a map, failing with ValidateException.
 */
package com.garvanix.um.task.syn.password;

import com.garvanix.common.ejb.manage.ValidateException;

import java.util.Map;

public interface IPassword {
	public String getPassword(Map m) throws ValidateException;
}
