/*
 * Starts one host in multi-tenant mode for the whole class. Tenants T1 to T3 each get a tenant
 * row, an organisation row, an IMPORT task row in um_syn_task, and files under syn/<tenant>/in. A
 * filter registered after start drops login id "skip" and force-stops T3's task at login id
 * "stop". The filter keeps that task's connection in a static, so a test can see it closed. Each
 * test waits on log rows of its own tenant.
 */
package com.garvanix.um.task.syn.server.multiorg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.garvanix.common.dio.IDioFilter;
import com.garvanix.common.es.LoginCache;
import com.garvanix.um.ejb.entity.usr.UMPrincipal;
import com.garvanix.um.task.syn.HostFixture;
import com.garvanix.um.task.syn.filter.IFilterFactory;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The host starts the tasks of table um_syn_task, which import their tenants' files. */
public class MultiTenantImportTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static HostFixture f;
	/**
	 * volatile because the filter sets it on the task's thread while the test reads it on its own;
	 * it stays null until the first "stop" record.
	 */
	static volatile Connection stopped;

	/**
	 * Builds one line of 22 tab-separated fields; a non-NULL additional id code gets the status
	 * word "true" and a non-NULL e-mail the word "false", the words TrueORFalseToStatus accepts.
	 */
	static String line(String loginId, String name, String status, String card, String aidType, String aidCode,
			String phone, String email) {
		return loginId + "\tpw\t" + name + "\tNULL\t1990-05-06\t" + status + "\t1\tNULL\tNULL\tNULL\tNULL\tNULL\tNULL\tNULL\tNULL\t"
				+ card + "\t" + aidType + "\t" + aidCode + "\t" + (aidCode.equals("NULL") ? "NULL" : "true") + "\t" + phone
				+ "\t" + email + "\t" + (email.equals("NULL") ? "NULL" : "false");
	}

	@BeforeClass
	public static void startHostWithThreeTenants() throws Exception {
		// basic is false, so the host runs the tasks of um_syn_task; the configuration is
		// rewritten with the Filter element before start, so the host reads it.
		f = new HostFixture(tmp.newFolder("conf"), false);
		// the filter hook: the test registers a filter that drops the records of login id "skip", and force-stops the
		// task at login id "stop" once
		f.write("SynTaskConfig.xml", new String(Files.readAllBytes(new File(f.confRoot, "SynTaskConfig.xml").toPath()), "UTF-8")
				.replace("<Filters>", "<Filters><Filter filter=\"dropSkipped\"/>"));
		for (String t : Arrays.asList("T1", "T2", "T3")) {
			// The tenant code in SAAS_TENANT and um_organization is what prefixes the stored ids
			// and finds the organisation, as the T1 checks on "T1:c1" and "org-T1" show.
			f.sql("insert into SAAS_TENANT values ('id-" + t + "', '" + t + "')",
					"insert into um_organization values ('org-" + t + "', '" + t + "')",
					"insert into um_syn_task values ('" + t + ":IMPORT', 1, 1, 'in', '00:00-23:59', 0, 'IMPORT', 'id-" + t + "', 1, 1, 12)");
		}
		f.write("syn/T1/in/T1@20200101000000.txt", line("u1", "张三", "1", "c1", "1", "110", "139", "a@b.c"),
				line("u2", "李四", "1", "c2", "NULL", "NULL", "NULL", "NULL"));

		// g1 is valid, with an additional id, phone and e-mail; n1 has no name and s1 has status
		// "x", both refused; skip is dropped by the filter, so four records give one added and two
		// failed.
		f.write("syn/T2/in/T2@20200101000000.txt", line("g1", "王五", "1", "g1", "1", "220", "138", "g@b.c"),
				line("n1", "NULL", "1", "n1", "NULL", "NULL", "NULL", "NULL"), line("s1", "赵六", "x", "s1", "NULL", "NULL", "NULL", "NULL"),
				line("skip", "钱七", "1", "k1", "NULL", "NULL", "NULL", "NULL"));
		// A line of three fields makes this file fail as a whole: b1 is not stored either, and the
		// error row names the file.
		f.write("syn/T2/in/T2@20200102000000.txt", line("b1", "孙八", "1", "b1", "NULL", "NULL", "NULL", "NULL"), "b2\tpw\t周九");
		// A T1 file in T2's folder, a file dated 2099 and a .csv file follow; none of o1, f1 or v1
		// shows up among T2's users.
		f.write("syn/T2/in/T1@20200103000000.txt", line("o1", "吴十", "1", "o1", "NULL", "NULL", "NULL", "NULL"));
		f.write("syn/T2/in/T2@20991231000000.txt", line("f1", "郑一", "1", "f1", "NULL", "NULL", "NULL", "NULL"));
		f.write("syn/T3/in/T3@20200101000000.txt", line("stop", "陈三", "1", "t1", "NULL", "NULL", "NULL", "NULL"));
		f.write("syn/T2/in/T2@20200104000000.csv", line("v1", "冯二", "1", "v1", "NULL", "NULL", "NULL", "NULL"));

		f.host.start();
		f.host.getService(IFilterFactory.class).register("dropSkipped", new IDioFilter() {
			public boolean filter(Map m) {
				// stopped is set before stop is called, so only the first "stop" record stops a
				// task, and its connection is kept for the closing check.
				if ("stop".equals(m.get("um.local.loginId")) && stopped == null) {
					stopped = ((MultiTask) m.get("task")).getUcon();
					((MultiTask) m.get("task")).stop();
				}
				return "skip".equals(m.get("um.local.loginId"));
			}
		});
	}

	@AfterClass
	public static void stopHost() {
		f.host.stop();
	}

	@Test
	public void importsUsersCardsAndAdditionalIdsThenOnlyNewerFiles() throws Exception {
		// T1's first run adds both users; ids and card codes carry the tenant prefix, and the user
		// gets T1's organisation.
		assertEquals("运行完毕,完成记录: 2 , 新增：2 , 更新: 0 , 失败: 0", f.waitForLog("T1:IMPORT", "运行完毕"));
		assertEquals(Arrays.asList("T1:c1", "T1:c2"), f.query("select id from um_principle where TENANT_ID='id-T1' order by id"));
		assertEquals(Arrays.asList("T1:u1 org-T1"), f.query("select loginid || ' ' || ORGANIZATION_ID from um_principle where id='T1:c1'"));
		assertEquals(Arrays.asList("T1:c1", "T1:c2"), f.query("select code from um_card where TENANT_ID='id-T1' order by id"));
		// Ordered by id, which runs T1:c1:1, T1:c1:5, T1:c1:7 as the converter test builds them,
		// the codes come out additional id, e-mail, phone.
		assertEquals(Arrays.asList("T1:110", "T1:a@b.c", "T1:139"),
				f.query("select code from um_additionalid where OWNER_ID='T1:c1' order by id"));

		// the same card again in a newer file is updated; a file older than the logged timestamp is not read
		f.write("syn/T1/in/T1@20190101000000.txt", line("u9", "旧人", "1", "c9", "NULL", "NULL", "NULL", "NULL"));
		// The 2019 file is older than the timestamp the first run logged, so only this file's one
		// record counts, as an update of card c1; c9 never appears.
		f.write("syn/T1/in/T1@20210101000000.txt", line("u1", "张三丰", "1", "c1", "NULL", "NULL", "NULL", "NULL"));
		f.waitForLog("T1:IMPORT", "运行完毕,完成记录: 1 , 新增：0 , 更新: 1 , 失败: 0");
		assertEquals(Arrays.asList("张三丰"), f.query("select name from um_principle where id='T1:c1'"));
		assertEquals(Arrays.asList("T1:c1", "T1:c2"), f.query("select id from um_card where TENANT_ID='id-T1' order by id"));
	}

	@Test
	public void refusedRecordsCountAsErrorsAndOnlyTheTenantsWholeTxtFilesOfThePastAreRead() throws Exception {
		assertEquals("运行完毕,完成记录: 4 , 新增：1 , 更新: 0 , 失败: 2", f.waitForLog("T2:IMPORT", "运行完毕"));
		assertTrue(f.waitForLog("T2:IMPORT", "姓名不能为空").contains("所在行：2"));
		// A refusal row names the record by its card, here s1.
		assertTrue(f.waitForLog("T2:IMPORT", "status").contains("user:card=s1"));
		f.waitForLog("T2:IMPORT", "文本文件读取错误！文件名:T2@20200102000000.txt");
		assertEquals(Arrays.asList("T2:g1"), f.query("select id from um_principle where TENANT_ID='id-T2'"));
		assertEquals(Arrays.asList("T2:g1"), f.query("select id from um_card where TENANT_ID='id-T2'"));

		// The cache must give the same user object by login id, by card code and by each of its
		// three additional codes.
		LoginCache cache = f.host.getService(LoginCache.class);
		UMPrincipal user = cache.byLoginId.get("T2:g1");
		assertEquals("T2:g1", user.getCard().getCode());
		assertSame(user, cache.byCardCode.get("T2:g1"));
		for (String code : Arrays.asList("T2:220", "T2:g@b.c", "T2:138")) {
			assertSame(code, user, cache.byAddCode.get(code));
		}
		assertEquals(3, user.getAdditionalIds().size());
	}

	@Test
	public void aForcedStopRollsBackAndClosesTheConnection() throws Exception {
		// The forced-stop row can be logged before the connection is closed, so isClosed is polled
		// for up to 5 s.
		f.waitForLog("T3:IMPORT", "任务被用户强行终止");
		for (int i = 0; i < 50 && !stopped.isClosed(); i++) {
			Thread.sleep(100);
		}
		assertTrue(stopped.isClosed());
		// No T3 user is stored, because the stop rolls back the run.
		assertEquals(0, f.query("select id from um_principle where TENANT_ID='id-T3'").size());
	}
}
