/*
 * Starts one multi-tenant host with a task row T1:LOGGED and drives IMultiSynTaskManager with maps
 * built by config. It also runs a MultiTask by hand on a data source that cannot connect, and
 * writes rows straight into the log service. Log rows carry the tenant code and the task name
 * joined by a colon, as "T1:M" and "T1:N" show.
 */
package com.garvanix.um.task.syn.server.multiorg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garvanix.um.service.DatabaseSynTaskLogInfo;
import com.garvanix.um.service.DatabaseSynTaskLogService;
import com.garvanix.um.service.IMultiSynTaskManager;
import com.garvanix.um.service.MultiSynTaskConfigKeys;
import com.garvanix.um.service.MultiSynTaskInfo;
import com.garvanix.um.task.syn.HostFixture;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The manager's calls on running tasks, and the task log. */
public class TaskManagementTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static HostFixture f;

	@BeforeClass
	public static void startHost() throws Exception {
		f = new HostFixture(tmp.newFolder("conf"), false);
		f.sql("insert into SAAS_TENANT values ('id-T1', 'T1')", "insert into um_organization values ('org-T1', 'T1')",
				"insert into um_syn_task values ('T1:LOGGED', 1, 60, 'x', '00:00-23:59', 0, 'LOGGED', 'id-T1', 1, 1, 12)");
		f.host.start();
	}

	@AfterClass
	public static void stopHost() {
		f.host.stop();
	}

	static Map<String, String> config(String enable, String period) {
		// Values go to MultiSynTaskConfigKeys.KEYS_SEQUENCE by position, so the sequence needs at
		// least twelve keys and this order; config varies only the second and third, the enable
		// flag and the period.
		String[] values = { "T1:M", enable, period, "in", "00:00-23:59", "0", "M", "T1", "1", "id-T1", "1", "12" };
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < values.length; i++) {
			m.put(MultiSynTaskConfigKeys.KEYS_SEQUENCE[i], values[i]);
		}
		return m;
	}

	@Test
	public void aTaskIsStartedUpdatedStoppedAndDeleted() throws Exception {
		f.write("syn/T1/in/T1@20200101000000.txt",
				MultiTenantImportTest.line("u1", "张三", "1", "c1", "NULL", "NULL", "NULL", "NULL"));
		IMultiSynTaskManager manager = f.host.getService(IMultiSynTaskManager.class);
		// The file written above is read on the first run, giving one added user.
		manager.startTask(config("1", "60"));
		f.waitForLog("T1:M", "运行完毕,完成记录: 1 , 新增：1");
		MultiSynTaskInfo info = manager.getTaskInfo("T1:M");
		assertEquals("T1:M", info.getName());
		assertEquals("完成记录: 1 , 新增：1 , 更新: 0 , 失败: 0", info.getCurrentStatus());

		// the new settings: not enabled, first run after its period of 1 second
		manager.updateTaskConfig(config("0", "1"));
		// updateTaskConfig replaces the info object; the new one turns to the not-enabled status
		// after its one-second first delay, polled for up to 5 s.
		MultiSynTaskInfo updated = manager.getTaskInfo("T1:M");
		assertNotSame(info, updated);
		for (int i = 0; i < 50 && !"尚未启用".equals(updated.getCurrentStatus()); i++) {
			Thread.sleep(100);
		}
		assertEquals("尚未启用", updated.getCurrentStatus());

		// forceStop and stopTask both remove the task, so getTaskInfo gives null; the restart
		// imports the same file again, now as an update of card c1.
		manager.forceStop("T1:M");
		assertNull(manager.getTaskInfo("T1:M"));
		manager.startTask(config("1", "60"));
		f.waitForLog("T1:M", "运行完毕,完成记录: 1 , 新增：0 , 更新: 1");
		manager.stopTask("T1:M");
		assertNull(manager.getTaskInfo("T1:M"));
		// deleteTask also removes the task's log rows.
		manager.deleteTask("T1:M");
		assertEquals(0, f.query("select id from um_syn_task_log where task_id='T1:M'").size());
	}

	@Test
	public void aRunThatGetsNoConnectionLogsTheErrorAndNoEnd() throws Exception {
		MultiTaskManagerUMProxy p = f.host.getService(MultiTaskManagerUMProxy.class);
		JdbcDataSource none = new JdbcDataSource();
		none.setURL("jdbc:h2:mem:none;IFEXISTS=TRUE");
		Map<String, String> c = config("1", "60");
		c.put("NAME", "N");
		c.put("DIR", f.confRoot.getPath());
		// Built from the proxy's own collaborators with only the data source swapped, and run on
		// the test thread; DIR points at the configuration root.
		new MultiTask(none, c, p.cacheByConnection, p.dbLog, p.crudService, p.entityFullInfoPool, p.log, p.vf, p.cf,
				p.taskConfig, p.sf, p.tf, p.ff).run();
		// The error row carries H2's message under "T1:N", and no finished row follows.
		assertTrue(f.waitForLog("T1:N", "执行中出现错误").contains("Database \"mem:none\" not found"));
		assertEquals(0, f.query("select id from um_syn_task_log where task_id='T1:N' and status like '运行完毕%'").size());
	}

	@Test
	public void theLogGivesItsNewestTimestampCountAndPages() throws Exception {
		DatabaseSynTaskLogService log = f.host.getService(MultiLogServiceImp.class);
		String[] statuses = { "a", "b", "c" };
		// Timestamps are logged out of order, 20 ms apart: topLog picks the greatest record
		// timestamp, b, while pages run newest logged first, c then b, with a alone on page 2.
		long[] timestamps = { 1000000, 3000000, 2000000 };
		for (int i = 0; i < 3; i++) {
			log.log("T1:LOGGED", statuses[i], new java.util.Date(timestamps[i]));
			Thread.sleep(20);
		}
		DatabaseSynTaskLogInfo top = log.topLog("T1:LOGGED", 1).get(0);
		// getTask gives the task name without the tenant prefix.
		assertEquals("LOGGED", top.getTask());
		assertEquals("b", top.getStatus());
		assertEquals(3000000, top.getRecordTimestamp().getTime());
		assertEquals(3, log.getTaskLogCount("T1:LOGGED"));
		List<DatabaseSynTaskLogInfo> page = log.getTaskLogList("T1:LOGGED", 2, 1);
		assertEquals(2, page.size());
		assertEquals("c", page.get(0).getStatus());
		assertEquals("b", page.get(1).getStatus());
		assertEquals(2000000, page.get(0).getRecordTimestamp().getTime());
		page = log.getTaskLogList("T1:LOGGED", 2, 2);
		assertEquals(1, page.size());
		assertEquals("a", page.get(0).getStatus());
		// Every row stores the task row's tenant id.
		assertEquals(Arrays.asList("id-T1"), f.query("select distinct TENANT_ID from um_syn_task_log where task_id='T1:LOGGED'"));
	}
}
