/*
 * Writes one user record through UMPrincal.toDb into an in-memory Oracle-mode H2 database built
 * from um-schema.sql. It checks that a blank TENANTID stores the user with no tenant, and that a
 * second write of the same id updates the row rather than inserting.
 */
package com.garvanix.um.task.syn.data;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class UMPrincalTest {

	@Test
	public void aRecordWithNoTenantIdGoesInThroughTheSingleTenantColumns() throws Exception {
		try (Connection con = DriverManager.getConnection(
				"jdbc:h2:mem:single;MODE=Oracle;INIT=RUNSCRIPT FROM 'classpath:um-schema.sql'")) {
			Map m = new HashMap();
			m.put("temp_um_id", "c1");
			m.put("um.loginId", "u1");
			m.put("um.local.loginId", "u1");
			m.put("um.password", "pw");
			m.put("um.name", "张三");
			m.put("um.status", "1");
			m.put("um.userType", "1");
			m.put("um.timestamp", new Timestamp(0));
			// Blank, not absent: a TENANTID of one space still takes the single-tenant path and
			// leaves TENANT_ID null.
			m.put("TENANTID", " ");
			UMPrincal p = new UMPrincal();
			assertEquals(DataToDb.TO_DBTYPE_INSERT, p.toDb(con, m, "c1"));
			ResultSet rs = con.createStatement().executeQuery("select loginid, LOCALLOGINID, TENANT_ID from um_principle");
			rs.next();
			assertEquals("u1", rs.getString(1));
			assertEquals("u1", rs.getString(2));
			assertEquals(null, rs.getString(3));
			// The same map and id now find the row stored above, so toDb reports an update.
			assertEquals(DataToDb.TO_DBTYPE_UPDATE, p.toDb(con, m, "c1"));
		}
	}
}
