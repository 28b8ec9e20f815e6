/*
 * Maps a numeric scheme to an IPassword; TYPE_FROM_TXT is the only known scheme, and any other
 * yields null.
 */
package com.garvanix.um.task.syn.password;

public class PasswordFactory {
	// 密码方案1：使用文本文件中的密码
	public static final int TYPE_FROM_TXT = 1;

	public static IPassword getPasswordInstance(int type) {
		if (type == TYPE_FROM_TXT) {
			return new TxtPassword();
		}
		return null;
	}
}
