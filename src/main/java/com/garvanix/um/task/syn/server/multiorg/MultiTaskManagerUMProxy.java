/*
 * Schedules per-tenant user-data sync tasks on a thread pool and manages them by id. start reads
 * the SynTaskConfig point, and only when it exists, is not basic and is enabled does it go
 * further. It then resolves the base directory, builds a pool of maxThreads threads and schedules
 * each type-1 task row stored in the database. Each scheduled task is kept in a static map that
 * the info, stop, update and delete calls consult. Starting or updating a task first stops any
 * task under the same id, then schedules a new one.
 */
package com.garvanix.um.task.syn.server.multiorg;

import com.garvanix.common.annotations.es.ESRef;
import com.garvanix.common.annotations.es.EasyService;
import com.garvanix.common.annotations.es.Property;
import com.garvanix.common.conf.IEasyServiceConfAdmin;
import com.garvanix.common.ejb.manage.IEntityCRUDService;
import com.garvanix.common.ejb.relation.IEntityFullInfoPool;
import com.garvanix.common.log.ILog;
import com.garvanix.common.security.auth.ILoginValidateService;
import com.garvanix.um.cache.IUpdateCacheByConnection;
import com.garvanix.um.service.DatabaseSynTaskLogService;
import com.garvanix.um.service.IMultiSynTask;
import com.garvanix.um.service.IMultiSynTaskManagerProxy;
import com.garvanix.um.service.MultiSynTaskConfigKeys;
import com.garvanix.um.service.MultiSynTaskInfo;
import com.garvanix.um.task.syn.config.TaskConfig;
import com.garvanix.um.task.syn.conveters.IConverterFactory;
import com.garvanix.um.task.syn.filter.IFilterFactory;
import com.garvanix.um.task.syn.sources.SourceFactory;
import com.garvanix.um.task.syn.targets.TargetFactory;
import com.garvanix.um.task.syn.util.ITaskHelper;
import com.garvanix.um.task.syn.validators.IValidatorFactory;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.osgi.service.component.ComponentContext;

@EasyService(interfaces = { IMultiSynTaskManagerProxy.class }, properties = { @Property(name = "id", value = "um") })
public class MultiTaskManagerUMProxy implements IMultiSynTaskManagerProxy {



	public MultiTaskManagerUMProxy() {
	}

	// Global sync settings set by start before the pool exists; addTask reads maxRecordPerCommit
	// and the base directory from them and passes the whole object to each task.
	TaskConfig taskConfig = null;
	private static final long THREAD_SLEEP_MS = 1000L;
	private static final String CONFIG_POINT = "SynTaskConfig";
	private static final String STARTED_TIP = "启动用户数据同步任务管理器";
	private static final String DIR_TIP = "用户数据同步主目录：";
	private static final String TASK_STOPED_TIP = " 已经停止调度！";
	private static final String TASK_DELETED_TIP = " 已经被移除！";
	// stopTask breaks once its counter reaches this value after a sleep, so with 5 it sleeps at
	// most six times, about six seconds.
	private static final int MAX_WAITING_SECONDS_FOR_STOP = 5;

	// Static, so it is shared by all instances of this class; addTask adds entries and only
	// stopTask removes them.
	static volatile Map<String, IMultiSynTask> taskID2TaskMap = new HashMap<String, IMultiSynTask>();
	ScheduledThreadPoolExecutor scheduledThreadPoolExecutor;
	@ESRef(target = "(id=MultiLogService)")
	DatabaseSynTaskLogService dbLog;

	@ESRef
	ITaskHelper taskHelper;
	@ESRef
	IEasyServiceConfAdmin confAdmin;

	@ESRef
	ILog log;
	
	@ESRef
	IUpdateCacheByConnection cacheByConnection;
	@ESRef
	IEntityCRUDService crudService;
	@ESRef(target = "(unit=#{umunit})")
	IEntityFullInfoPool entityFullInfoPool;
	
	@ESRef(target = "(id=UMValidLoginService)")
	ILoginValidateService umLoginValidateService;
	
	@ESRef(target="(id=vf)")
	IValidatorFactory vf;
	
	@ESRef(target="(id=ff)")
	IFilterFactory ff;
	
	@ESRef(target="(id=cf)")
	IConverterFactory cf;
	@ESRef(target="(id=sf)")
	SourceFactory sf;
	@ESRef(target="(id=tf)")
	TargetFactory tf;
	
	
	protected void activate(ComponentContext ctx) {
		
	}

	protected void deactivate(ComponentContext ctx) {
		// shutdownNow interrupts running tasks, and clearing the field makes later addTask calls
		// return without scheduling.
		if (scheduledThreadPoolExecutor != null) {
			scheduledThreadPoolExecutor.shutdownNow();
			scheduledThreadPoolExecutor = null;
		}
	}

	public void start() {
		taskConfig = (TaskConfig) confAdmin.get(CONFIG_POINT, TaskConfig.class);
		if (taskConfig == null || taskConfig.isBasic() || !taskConfig.isEnable())
			return;
		taskConfig.setDir(fixDir(confAdmin.getConfRoot(), taskConfig.getDir()));
		log.info(STARTED_TIP);

		log.info(DIR_TIP + taskConfig.getDir());

		scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(taskConfig.getMaxThreads());

		
		runAlreadyExistTasks();

	}

	@Override
	public MultiSynTaskInfo getTaskInfo(String taskID) {
		return (getTask(taskID) == null) ? null : getTask(taskID).getCurrentStatus();

	}

	@Override
	public void startTask(Map<String, String> taskConfig) {
		String taskID = getTaskId(taskConfig);
		// Any task already registered under the TENANTCODE:NAME id is stopped and unregistered
		// first; the new one then runs with no initial delay.
		stopTask(taskID);
		addTask(taskConfig, 0);
	}

	@Override
	public void stopTask(String taskID) {
		IMultiSynTask task = taskID2TaskMap.get(taskID);
		if (task == null)
			return;
		task.stop();
		
		int times = 0;
		// Polls once a second until the task reports stopped, giving up after the bounded wait or
		// on interrupt, whose flag is restored; the future is cancelled either way, interrupting a
		// run still in progress.
		while (!task.isStoped()) {
			try {
				Thread.sleep(THREAD_SLEEP_MS);
				if (times++ == MAX_WAITING_SECONDS_FOR_STOP)
					break;
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		task.getScheduledFuture().cancel(true);
		
		//既然停止了某个任务，也要清除任务列表里面这个任务
		taskID2TaskMap.remove(taskID);
		
		log.info(task.getID() + TASK_STOPED_TIP);

	}

	@Override
	public void deleteTask(String taskID) {
		// The task is stopped before its log rows are removed; a SQLException is only printed, so
		// the caller is not told the delete failed, and errors while closing are ignored.
		stopTask(taskID);

		String sql = "delete from um_syn_task_log d where d.task_id =?";
		Connection con = null;
		PreparedStatement ps = null;

		try {
			con = taskHelper.getDataSource().getConnection();
			con.setAutoCommit(false);
			ps = con.prepareStatement(sql);
			ps.setString(1, taskID);
			ps.executeUpdate();
			con.commit();
			log.info(taskID + TASK_DELETED_TIP);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (ps != null)
					ps.close();
				if (con != null)
					con.close();
			} catch (SQLException e) {
			}
		}
	}

	@Override
	public void updateTaskConfig(Map<String, String> taskConfig) {
		String taskID = getTaskId(taskConfig);
		stopTask(taskID);
		// Unlike startTask, the replacement's first run waits one full PERIOD in seconds; a
		// missing or non-numeric PERIOD throws NumberFormatException here, after the old task has
		// already been stopped.
		addTask(taskConfig, Long.valueOf(taskConfig.get("PERIOD")));
	}

	private String getTaskId(Map<String, String> taskConfig) {
		// For TENANTCODE "t1" and NAME "sync" the id is "t1:sync"; a missing key shows up as
		// "null".
		return taskConfig.get("TENANTCODE")+":" + taskConfig.get("NAME")  ;
	}

	@Override
	public void forceStop(String taskID) {
		stopTask(taskID);

	}

	
	
	private List<Map<String, String>> getAlreadyExistTasksFromDb() {
		List<Map<String, String>> tasksConfigs = new ArrayList<Map<String, String>>();
		Connection con = null;
		Statement statement=null;
		ResultSet rs =null;
		try {
			con = taskHelper.getDataSource().getConnection();
			statement = con.createStatement();
			StringBuilder sb=new StringBuilder();
			sb.append("select ").append("t.id,")
			.append("t.enable,").append("t.period,")
			.append("t.subfolder,").append("t.runningtimeranges,")
			.append("t.syntocache, ").append("t.name,")
			.append("o.tenantId,").append("t.type,")
			.append("o.id,").append("t.passwordtype,").append("t.defaultValidate")
			.append(" from um_syn_task t,SAAS_TENANT o where t.TENANT_ID=o.id and t.type=1");
			rs = statement.executeQuery(sb.toString() );
			while (rs.next()) {
				Map<String, String> aConfig = new HashMap<String, String>();
				// The i-th name in KEYS_SEQUENCE takes the i-th selected column, so the select
				// list order must match that array.
				for(int i=0,n=MultiSynTaskConfigKeys.KEYS_SEQUENCE.length;i<n;i++) {
					aConfig.put(MultiSynTaskConfigKeys.KEYS_SEQUENCE[i], rs.getString(i+1));
					
				}
				tasksConfigs.add(aConfig);
			}
		} catch (SQLException e) {
			// On SQLException the configs read so far are still returned.
			e.printStackTrace();
		} finally {
			try {
				if(rs!=null) {
					rs.close();
				}
				if(statement!=null) {
					statement.close();
				}
				if(con!=null) {
					con.close();
				}
			} catch (SQLException e) {
			}
		}
		return tasksConfigs;
	}


	private void runAlreadyExistTasks() {
		// Each stored task gets a five-second initial delay; an empty result schedules nothing.
		for (Map<String, String> aConfig : getAlreadyExistTasksFromDb())
			addTask(aConfig, 5);
	}

	private void addTask(Map<String, String> aTaskConfig, long initDelay) {
		// 同步任务未启用（无配置、基本模式或已禁用）时不调度
		if (scheduledThreadPoolExecutor == null)
			return;

		assert aTaskConfig.size()>9;
		// The caller's map is changed in place: DIR becomes base/TENANTCODE/SUBFOLDER, so base
		// /data, tenant t1 and subfolder a give /data/t1/a where the separator is '/'.
		aTaskConfig.put("MAXRECORDPERCOMMIT", taskConfig.getMaxRecordPerCommit() + "");
		aTaskConfig.put("DIR",
				taskConfig.getDir() + File.separator+aTaskConfig.get("TENANTCODE") + File.separator + aTaskConfig.get("SUBFOLDER"));
		IMultiSynTask task = new MultiTask(taskHelper.getDataSource(), aTaskConfig,cacheByConnection, dbLog, crudService, entityFullInfoPool, log,vf,cf,taskConfig,sf,tf,ff);
		// Registered before scheduling so stopTask and getTaskInfo can find it;
		// scheduleAtFixedRate rejects a PERIOD of zero or less with IllegalArgumentException.
		taskID2TaskMap.put(task.getID(), task);
		ScheduledFuture sf = scheduledThreadPoolExecutor.scheduleAtFixedRate(task, initDelay,
				Long.parseLong(aTaskConfig.get("PERIOD")), TimeUnit.SECONDS);
		task.setScheduledFuture(sf);
	}

	private IMultiSynTask getTask(String taskID) {
		return taskID2TaskMap.get(taskID);
	}

	private String fixDir(File dirRoot, String dir) {
		assert (dir != null);
		String newDir = dir;
		// Paths starting with "/" or with a drive prefix such as "C:" are kept; others resolve
		// against the configuration root, so "sync" under /opt/conf becomes /opt/conf/sync.
		if (!dir.startsWith("/") && (dir.length() < 2 || dir.charAt(1) != ':')) {
			newDir = new File(dirRoot, dir).getAbsolutePath();
		}
		return newDir;
	}

}
