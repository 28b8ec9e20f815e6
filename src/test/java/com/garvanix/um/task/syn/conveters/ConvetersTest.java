/*
 * Unit tests of the record converters, each called directly on a plain map built by record, with
 * no host running. Some tests chain converters, passing AddColumnDefaultValues' result into
 * AddIDFromIDAndAidType, and then read the original map. Those assertions pass only if the
 * converters change the map in place. Refusals are checked through assertRefused, which expects a
 * DioConvertException. The organisation test hands the converter a task whose connection is
 * already closed, so the lookup must fail.
 */
package com.garvanix.um.task.syn.conveters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garvanix.common.dio.DioConvertException;
import com.garvanix.common.dio.IDioConveter;
import com.garvanix.um.task.syn.server.multiorg.MultiTask;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ConvetersTest {

	/**
	 * Reads the arguments as key, value, key, value; an odd count reads past the end and throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static Map record(String... keyValues) {
		Map m = new HashMap();
		for (int i = 0; i < keyValues.length; i += 2) {
			m.put(keyValues[i], keyValues[i + 1]);
		}
		return m;
	}

	/**
	 * Passes only if convert throws DioConvertException; fail throws AssertionError, which this
	 * catch does not take, so an accepted record fails the test.
	 */
	private static void assertRefused(IDioConveter c, Map m) {
		try {
			c.convert(m);
			fail("record accepted: " + m);
		} catch (DioConvertException expected) {
		}
	}

	@Test
	public void null2nullTurnsTheWordNullIntoNoValue() throws Exception {
		// Both "NULL" and "null" count as the word; the non-string value put under "task" checks
		// that other entries pass through unchanged.
		Map m = record("um.name", "NULL", "um.sex", "null", "card.code", "c1");
		m.put("task", this);
		new NULL2null().convert(m);
		assertNull(m.get("um.name"));
		assertNull(m.get("um.sex"));
		assertEquals("c1", m.get("card.code"));
		assertEquals(this, m.get("task"));
	}

	@Test
	public void idsAreBuiltFromTenantCodeCardAndAdditionalIdType() throws Exception {
		Map m = record("TENANTCODE", "T1", "um.local.loginId", "u1", "card.code", "c1", "aid.type", "1", "aid.code", "110",
				"aid.status", "2", "aid.um.phone.code", "139", "aid.um.email.code", "a@b.c", "aid.um.email.status", "2");
		// The assertions read m, not the returned map, so both converters must write into the map
		// they were given.
		new AddIDFromIDAndAidType().convert(new AddColumnDefaultValues().convert(m));
		assertEquals("T1:u1", m.get("um.loginId"));
		assertEquals("T1:c1", m.get("temp_um_id"));
		assertEquals("T1:c1", m.get("temp_card_id"));
		assertEquals("T1:c1", m.get("card.code"));
		// An additional id's row id joins tenant code, card code and id type: T1, c1 and 1 give
		// "T1:c1:1", while the codes themselves take the tenant prefix only, as "T1:110" and
		// "T1:139".
		assertEquals("T1:c1:1", m.get("temp_addi_id"));
		assertEquals("T1:110", m.get("aid.code"));
		assertEquals("T1:c1:7", m.get("temp_addi_phone_id"));
		assertEquals("T1:139", m.get("temp_addi_phone"));
		assertEquals("T1:c1:5", m.get("temp_addi_email_id"));
		assertEquals("T1:a@b.c", m.get("temp_addi_email"));
		assertEquals("2", m.get("card.status"));

		// an additional id of the e-mail type is left to the e-mail columns; no phone, no e-mail: no ids for them
		m = record("TENANTCODE", "T1", "um.local.loginId", "u2", "card.code", "c2", "aid.type", "5", "aid.code", "x@y.z",
				"aid.status", "2");
		new AddIDFromIDAndAidType().convert(new AddColumnDefaultValues().convert(m));
		assertFalse(m.containsKey("temp_addi_id"));
		assertEquals("x@y.z", m.get("aid.code"));
		assertFalse(m.containsKey("temp_addi_phone_id"));
		assertFalse(m.containsKey("temp_addi_email_id"));

		// no tenant code: the card code is the id as it stands, as the login id is
		m = new AddIDFromIDAndAidType().convert(record("um.local.loginId", "u3", "card.code", "c3"));
		assertEquals("u3", m.get("um.loginId"));
		assertEquals("c3", m.get("temp_um_id"));
		assertEquals("c3", m.get("temp_card_id"));
		assertEquals("c3", m.get("card.code"));
	}

	@Test
	public void theOrganisationLookUpThatFailsRefusesTheRecord() throws Exception {
		// An unnamed in-memory database closed at once: the task holds a closed connection, so the
		// converter's query fails and must surface as DioConvertException, not as a SQLException.
		Connection con = DriverManager.getConnection("jdbc:h2:mem:");
		con.close();
		MultiTask task = new MultiTask();
		task.setUcon(con);
		Map m = record("TENANTCODE", "T1");
		m.put("task", task);
		assertRefused(new OrgIdFromTenant(), m);
	}

	@Test
	public void trueOrFalseBecomeStatusesAndAnyOtherWordIsRefused() throws Exception {
		TrueORFalseToStatus c = new TrueORFalseToStatus();
		// Case and surrounding spaces are ignored: " TRUE " becomes "2" and "false" becomes "4";
		// "yes" and "1" are neither word and are refused.
		Map m = c.convert(record("aid.status", " TRUE ", "aid.um.email.status", "false"));
		assertEquals("2", m.get("aid.status"));
		assertEquals("4", m.get("aid.um.email.status"));
		assertRefused(c, record("aid.status", "yes"));
		assertRefused(c, record("aid.um.email.status", "1"));
	}

	@Test
	public void timesAreTakenFromTheRecordTheFileNameAndTheTaskDefault() throws Exception {
		TimesToDbType c = new TimesToDbType();
		// With no um.timestamp, the time after "@" in the file name is read as yyyyMMddHHmmss;
		// DEFAULTVALIDATE of 12 puts um.invalidDate twelve months from today.
		Map m = c.convert(record("fname", "/data/T1@20200102030405.txt", "um.birthday", "1990-05-06",
				"DEFAULTVALIDATE", "12"));
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		assertEquals(new SimpleDateFormat("yyyyMMddHHmmss").parse("20200102030405").getTime(),
				((Timestamp) m.get("um.timestamp")).getTime());
		assertEquals(new java.sql.Date(day.parse("1990-05-06").getTime()), m.get("um.birthday"));
		// validdate, absent from the record, is set to 1005-01-01.
		assertEquals("1005-01-01", day.format(m.get("validdate")));
		Calendar inAYear = Calendar.getInstance();
		inAYear.add(Calendar.MONTH, 12);
		assertEquals(day.format(inAYear.getTime()), day.format(m.get("um.invalidDate")));

		// A given um.invalidDate is kept instead of the default and a missing birthday stays null;
		// a timestamp not in the fourteen-digit form is refused.
		m = c.convert(record("um.timestamp", "20210101000000", "um.invalidDate", "2030-01-31"));
		assertEquals("2030-01-31", day.format(m.get("um.invalidDate")));
		assertNull(m.get("um.birthday"));
		assertRefused(c, record("um.timestamp", "2021-01-01", "um.invalidDate", "2030-01-31"));
	}

	@Test
	public void passwordComesFromTheTasksScheme() throws Exception {
		PasswordFromStrategy c = new PasswordFromStrategy();
		// Scheme 1 keeps the given password; refused are a missing password, a missing scheme, an
		// unknown scheme number and a scheme that is not a number.
		assertEquals("secret", c.convert(record("PASSWORDTYPE", "1", "um.password", "secret")).get("um.password"));
		assertRefused(c, record("PASSWORDTYPE", "1"));
		assertRefused(c, record("um.password", "secret"));
		assertRefused(c, record("PASSWORDTYPE", "9", "um.password", "secret"));
		assertRefused(c, record("PASSWORDTYPE", "one", "um.password", "secret"));
	}
}
