/*
 * Takes the password from the map's um.password entry.
 */
package com.garvanix.um.task.syn.password;

import com.garvanix.common.ejb.manage.ValidateException;

import java.util.Map;

public class TxtPassword implements IPassword {
	public String getPassword(Map m) throws ValidateException {
		String password = (String) m.get("um.password");
		// A missing or empty entry is rejected with ValidateException instead of being returned.
		if (null == password || password.length() == 0) {
			throw new ValidateException("密码不能为空！");
		}
		return password;
	}
}
