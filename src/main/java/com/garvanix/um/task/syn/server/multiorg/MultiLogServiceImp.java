/*
 * Stores and reads sync task log rows in um_syn_task_log over one JDBC connection, opened on
 * activation and closed on deactivation. Each write inserts a row with a generated id, the run
 * time, the record timestamp and the tenant id looked up for the task, and commits explicitly.
 * Every 1000th write by sequence number takes a fresh connection from the data source. Reads
 * either count a task's rows, page through them newest first using ROWNUM, or fetch the entry with
 * the latest record timestamp.
 */
package com.garvanix.um.task.syn.server.multiorg;

import com.garvanix.common.annotations.es.ESRef;
import com.garvanix.common.annotations.es.EasyService;
import com.garvanix.common.annotations.es.Property;
import com.garvanix.common.log.ILog;
import com.garvanix.um.service.DatabaseSynTaskLogInfo;
import com.garvanix.um.service.DatabaseSynTaskLogService;
import com.garvanix.um.task.syn.server.Destroyer;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.osgi.service.component.ComponentContext;

@EasyService(properties = { @Property(name = "id", value = "MultiLogService") })
public class MultiLogServiceImp implements DatabaseSynTaskLogService {
	@ESRef
	ILog log;

	@ESRef(target = "(name=#{umds})")
	DataSource umDS;
	// Shared by every read and write, which is why activate must run before any other call.
	Connection con = null;
	// Starts at 1, so the first connection swap in log happens on the call where seq is 1000,
	// after 999 writes. It also keeps ids distinct within one millisecond.
	volatile long seq = 1;
	private static int MAX_LOG_PER_CONNECTION = 1000;

	// DatabaseSynTaskLogService
	@Override
	public long getTaskLogCount(String task) throws IOException {
		String sql = "select count(id) from um_syn_task_log where task_id=?";
		String countStr = singleQuery(sql, task);
		if (countStr == null)
			throw new IOException("无法读取任务日志数：" + task);
		// count always returns one row, so null here means the query failed. A non-numeric value
		// would make Long.valueOf throw NumberFormatException.
		return Long.valueOf(countStr);
	}

	@Override
	public List<DatabaseSynTaskLogInfo> getTaskLogList(String task, int numPerpage, int curpage) throws IOException {
		// 第curpage页(从1开始)，每页numPerpage条，最新的在前
		String sql = "select * from (select g.*,ROWNUM rn from (select t.id,t.task_id,t.status,t.rundate,t.lasttimestamp from um_syn_task_log t where t.task_id=? order by t.rundate desc) g where ROWNUM <= ?) where rn > ?";
		List<DatabaseSynTaskLogInfo> rt = new ArrayList<>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = con.prepareStatement(sql);
			ps.setString(1, task);
			// Example: numPerpage 10 and curpage 3 give ROWNUM <= 30 and rn > 20, which are rows
			// 21 to 30 in newest-first order.
			ps.setInt(2, numPerpage * curpage);
			ps.setInt(3, numPerpage * (curpage - 1));
			rs = ps.executeQuery();
			while (rs.next())
				rt.add(toLogInfo(rs));
		} catch (SQLException e) {
			throw new IOException(e);
		} finally {
			new Destroyer(rs, "close").destroy();
			new Destroyer(ps, "close").destroy();
		}
		return rt;
	}

	private void execSql(PreparedStatement ps) throws SQLException {
		ps.executeUpdate();
	}

	// DatabaseSynTaskLogService
	@Override
	public void log(String task_id, String status, Date recordTimestamp) {
		// 控制连接关闭和重新打开时间
		if (seq % MAX_LOG_PER_CONNECTION == 0)
			applyConnection();

		Date d = new Date();
		Timestamp td = new Timestamp(d.getTime());
		Calendar c = Calendar.getInstance();
		long nowTimeStamp = c.getTimeInMillis();
		// The id has the form task id, colon, current epoch millis, underscore, sequence, e.g.
		// 'T1:<millis>_42'. seq++ happens here, after the swap check above.
		String dbId = task_id + ":" + Long.toString(nowTimeStamp) + "_" + seq++;
		String sql = "insert into um_syn_task_LOG(id,task_id,status,rundate,lasttimestamp,TENANT_ID) values(?,?,?,?,?,?)";
		PreparedStatement ps = null;
		try {
			ps = con.prepareStatement(sql);
			// Autocommit is off and the insert is committed explicitly. On a SQLException the
			// stack trace is printed and the method returns normally.
			con.setAutoCommit(false);
			ps.setString(1, dbId);
			ps.setString(2, task_id);
			ps.setString(3, status);
			ps.setTimestamp(4, td); // rundate
			ps.setTimestamp(5, new Timestamp(recordTimestamp.getTime())); // timestamp
			// Runs a second query on the same connection to find the task's tenant; the value is
			// null if no task row matches.
			ps.setString(6, getTenantID(task_id));
			execSql(ps);
			con.commit();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (ps != null)
					ps.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public List<DatabaseSynTaskLogInfo> topLog(String task, int topMax) throws IOException {
		// The join with um_syn_task puts the task name in column 2. ROWNUM = 1 keeps only the
		// entry with the latest record timestamp, so at most one row is read.
		String sql = " SELECT g.id,g.name,g.status,g.rundate,g.lasttimestamp FROM (select t.id,u.name,t.status,t.rundate,t.lasttimestamp from um_syn_task_log t,um_syn_task u where t.task_id=u.id and t.task_id=? order by t.lasttimestamp desc) g WHERE ROWNUM = 1";
		List<DatabaseSynTaskLogInfo> aList = new ArrayList<>();
		PreparedStatement ps = null;
		try {
			ps = con.prepareStatement(sql);
			ps.setString(1, task);
			DatabaseSynTaskLogInfo aInfo = singleQuerySql(ps);
			// When no row matches, singleQuerySql returns null and the list holds one null
			// element, so callers must check that element, as TaskManager.activate does.
			aList.add(aInfo);
			return aList;
		} catch (SQLException e) {
			e.printStackTrace();
			return aList;
		} finally {
			try {
				if (ps != null)
					ps.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	protected void activate(ComponentContext ctx) {
		// Must run before any query, since every method prepares statements on con directly.
		applyConnection();
	}

	protected void deactivate(ComponentContext ctx) {
		new Destroyer(con, "close").destroy();
	}

	public ILog getLog() {
		return log;
	}

	private DatabaseSynTaskLogInfo singleQuerySql(PreparedStatement ps) {
		ResultSet rs = null;
		try {
			rs = ps.executeQuery();
			DatabaseSynTaskLogInfo result = null;
			if (rs.next()) {
				result = toLogInfo(rs);
			}
			return result;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	// Reads columns by position: column 2 is task_id in getTaskLogList but the task name in
	// topLog. Column 1, the log id, is not copied.
	private DatabaseSynTaskLogInfo toLogInfo(ResultSet rs) throws SQLException {
		DatabaseSynTaskLogInfo result = new DatabaseSynTaskLogInfo();
		result.setTask(rs.getString(2));
		result.setStatus(rs.getString(3));
		result.setDate(rs.getDate(4));
		result.setRecordTimestamp(rs.getTimestamp(5));
		return result;
	}

	private String getTenantID(String task_id) {
		String sql = "select t.tenant_id from um_syn_task t where t.id=?";
		return singleQuery(sql, task_id);
	}

	// The new connection is obtained before the old one is closed, so if getConnection fails, con
	// stays unchanged and still open.
	private void applyConnection() {
		try {
			Connection old = con;
			con = umDS.getConnection();
			if (old != null)
				old.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// 执行带一个参数的查询，返回首行首列
	private String singleQuery(String sql, String param) {
		PreparedStatement statement = null;
		ResultSet rs = null;
		try {
			statement = con.prepareStatement(sql);
			statement.setString(1, param);
			rs = statement.executeQuery();
			// Stays null when there is no row. A SQLException also ends in null, after the finally
			// block closes both objects.
			String result = null;
			if (rs.next())
				result = rs.getString(1);
			return result;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (statement != null)
					statement.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
