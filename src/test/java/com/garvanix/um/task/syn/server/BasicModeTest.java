/*
 * Runs the host in basic mode over a temporary conf root and H2 database, writes tab-separated
 * files into the single task's folder, and follows the task through its log table and
 * DatabaseSynTaskManager. The steps must stay in this order, because each later assertion counts
 * or reads log rows that the earlier steps left. The order is: the first scheduled run, the stop,
 * an interrupted run, the restart, then a run with no connection.
 */
package com.garvanix.um.task.syn.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvanix.um.service.DatabaseSynTaskLogInfo;
import com.garvanix.um.service.DatabaseSynTaskManager;
import com.garvanix.um.task.syn.HostFixture;

import java.util.List;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** With basic="true" the host starts TaskManager, whose one task checks the folder's files record by record. */
public class BasicModeTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void theTaskChecksEachRecordLogsItsCountsAndIsStoppedAndStarted() throws Exception {
		HostFixture f = new HostFixture(tmp.newFolder("conf"), true);
		f.write("single/20200101000000.txt",
				"1\tb001\tpw\t王五\t男\t20200101000000\t1\t1991-02-03\t学院\t1\t本科\t北京\t139\t北京市\t1\t110\t20001",
				"2\tb002\tpw\t赵六\tNULL\t20200101000000\tabc\tNULL\tNULL\t2\tNULL\tNULL\tNULL\tNULL\tNULL\tNULL\t20002",
				"3\tb003\tpw\t钱七\t女\t20200101000000\t1\tNULL\tNULL\t1\tNULL\tNULL\tNULL\tNULL\tNULL\tNULL\t20003");
		// The file is written before start so that the first scheduled run finds it.
		f.host.start();
		try {
			f.waitForLog("single", "执行完毕,完成记录3更新数0失败数:1");
			assertTrue(f.waitForLog("single", "数据效验错误！").contains("所在行：2。status应为数字：abc"));

			DatabaseSynTaskManager manager = f.host.getService(DatabaseSynTaskManager.class);
			assertEquals("single", manager.getTaskList().get(0).getName());
			assertEquals("执行完毕,完成记录3更新数0失败数:1", manager.getTaskInfo("single").getCurrentStatus());
			// stopTask cancels the scheduled future; the later runs are driven by calling run on
			// the task object directly.
			manager.stopTask("single");
			assertTrue(((TaskManager) manager).taskMap.get("single").getScheduledFuture().isCancelled());

			// an interrupted run stops after the record at hand, and the next start reads its file again
			f.write("single/20200102000000.txt",
					"4\tb004\tpw\t孙八\tNULL\t20200101000000\t1\tNULL\tNULL\t1\tNULL\tNULL\tNULL\tNULL\tNULL\tNULL\t20004",
					"5\tb005\tpw\t周九\tNULL\t20200101000000\t1\tNULL\tNULL\t1\tNULL\tNULL\tNULL\tNULL\tNULL\tNULL\t20005");
			// run is called on this same thread, so it sees the interrupt flag set here;
			// afterwards the log holds a forced-stop row and still only one finished row, and the
			// restart reads both records of the new file.
			Thread.currentThread().interrupt();
			((TaskManager) manager).taskMap.get("single").run();
			f.waitForLog("single", "用户强行终止");
			assertEquals(1, f.query("select id from um_syn_task_log where status like '执行完毕%'").size());
			manager.startTask("single");
			f.waitForLog("single", "执行完毕,完成记录2更新数0失败数:0");

			// getTaskLogCount must match a direct count of the task's rows; getTaskLogList(task,
			// 2, 1) is the first page of two rows.
			assertEquals(f.query("select id from um_syn_task_log where task_id='single'").size(), manager.getTaskLogCount("single"));
			List<DatabaseSynTaskLogInfo> page = manager.getTaskLogList("single", 2, 1);
			// newest first: the last run's two rows, logged in the same instant
			assertTrue(page.get(0).getStatus().contains("完成记录2更新数0"));
			assertTrue(page.get(1).getStatus().contains("完成记录2更新数0"));

			// a run that gets no connection logs the error
			JdbcDataSource none = new JdbcDataSource();
			// IFEXISTS=TRUE stops H2 from creating the database, so getting a connection fails
			// with the not-found message the log row must carry.
			none.setURL("jdbc:h2:mem:none;IFEXISTS=TRUE");
			((Task) ((TaskManager) manager).taskMap.get("single")).setUmDatasource(none);
			((TaskManager) manager).taskMap.get("single").run();
			assertTrue(f.waitForLog("single", "数据库错误！").contains("Database \"mem:none\" not found"));
		} finally {
			// The host is stopped in finally, so its tasks do not outlive a failed assertion.
			f.host.stop();
		}
	}
}
