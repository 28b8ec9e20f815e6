/*
 * Calls the validators directly on plain maps; refusal returns the DioValidateException's message,
 * so each test compares the exact text users see.
 */
package com.garvanix.um.task.syn.validators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.garvanix.common.dio.DioValidateException;
import com.garvanix.common.dio.IDioValidator;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ValidatorsTest {

	/**
	 * fail throws AssertionError, which the catch does not take; the closing return null only
	 * satisfies the return type.
	 */
	private static String refusal(IDioValidator v, Map m) throws Exception {
		try {
			v.validate(m);
			fail("record accepted: " + m);
		} catch (DioValidateException expected) {
			return expected.getMessage();
		}
		return null;
	}

	@Test
	public void cardNameUserTypeAndLoginIdMustBeGiven() throws Exception {
		CanNotNullValidator v = new CanNotNullValidator();
		Map m = new HashMap();
		m.put("card.code", "T1:c1");
		m.put("um.name", "张三");
		m.put("um.userType", "1");
		m.put("um.local.loginId", "u1");
		v.validate(m);
		String[][] missing = { { "card.code", "卡号不能为空" }, { "um.name", "姓名不能为空" },
				{ "um.userType", "用户类型不能为空" }, { "um.local.loginId", "用户名不能为空" } };
		// Each copy nulls exactly one column, so each message is matched to the column it names.
		for (String[] column : missing) {
			Map without = new HashMap(m);
			without.put(column[0], null);
			assertEquals(column[1], refusal(v, without));
		}
	}

	@Test
	public void aTimestampInTheFutureIsRefused() throws Exception {
		DateValidator v = new DateValidator();
		Map m = new HashMap();
		// One second past passes; a minute ahead is refused, leaving room for the clock moving
		// during the test.
		m.put("um.timestamp", new Timestamp(System.currentTimeMillis() - 1000));
		v.validate(m);
		m.put("um.timestamp", new Timestamp(System.currentTimeMillis() + 60000));
		assertEquals("时间戳不能大于当前系统时间", refusal(v, m));
	}
}
