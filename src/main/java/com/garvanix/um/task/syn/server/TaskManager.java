/*
 * Keeps named database sync tasks in insertion order and runs each one at a fixed rate, in
 * seconds, on a scheduled pool. On activation it reads the sync configuration, resolves the task
 * directory, and reads the newest log entry to get the timestamp the task resumes from. It then
 * registers a single Task. Start and stop use the ScheduledFuture stored on each task: stopping
 * cancels it and waits until the task reports it is idle, and starting reschedules only a
 * cancelled future. Log queries go straight to the injected log service.
 */
package com.garvanix.um.task.syn.server;

import com.garvanix.common.annotations.es.ESRef;
import com.garvanix.common.annotations.es.EasyService;
import com.garvanix.common.conf.IEasyServiceConfAdmin;
import com.garvanix.common.ejb.manage.IEntityCRUDService;
import com.garvanix.common.ejb.relation.IEntityFullInfoPool;
import com.garvanix.common.log.ILog;
import com.garvanix.common.security.auth.ILoginValidateService;
import com.garvanix.um.aas.ICacheByConnection;
import com.garvanix.um.service.DatabaseSynTask;
import com.garvanix.um.service.DatabaseSynTaskInfo;
import com.garvanix.um.service.DatabaseSynTaskLogInfo;
import com.garvanix.um.service.DatabaseSynTaskLogService;
import com.garvanix.um.service.DatabaseSynTaskManager;
import com.garvanix.um.task.syn.config.TaskConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.naming.Context;
import javax.sql.DataSource;

import org.osgi.service.component.ComponentContext;

@Deprecated
@EasyService
public class TaskManager implements DatabaseSynTaskManager{
	/**
	 * Keyed by task name, so adding a task whose name already exists replaces that map entry.
	 */
	Map<String, DatabaseSynTask> taskMap=new LinkedHashMap<>();
	/**
	 * Two core threads, so at most two task runs execute at the same time.
	 */
	ScheduledThreadPoolExecutor scheduledThreadPoolExecutor=new ScheduledThreadPoolExecutor(2);
	@ESRef(target="(id=SingleLogService)")
	DatabaseSynTaskLogService taskLogService;
	@ESRef(target="(name=#{umds})")
	DataSource umDS;
	@ESRef
	Context jndiCtx;
	@ESRef
	IEasyServiceConfAdmin confAdmin;
	@ESRef
	ILog log;
	@ESRef
	ICacheByConnection cacheByConnection;
	@ESRef
	IEntityCRUDService crudService;
	@ESRef(target="(unit=#{umunit})")
	IEntityFullInfoPool entityFullInfoPool;
	@ESRef(target="(id=UMValidLoginService)")
    ILoginValidateService umLoginValidateService ;
	
	
	/**
	 * The task starts at once (zero delay) and repeats every getPeriod() seconds. The future is
	 * kept on the task so startTask and stopTask can find it later. A period of zero or less makes
	 * scheduleAtFixedRate throw IllegalArgumentException, but the map entry has already been added
	 * by then.
	 */
	public void addTask( DatabaseSynTask task){
        taskMap.put(task.getName(), task);
        ScheduledFuture sf=scheduledThreadPoolExecutor.scheduleAtFixedRate(task, 0, task.getTaskInfo().getPeriod(), TimeUnit.SECONDS);
        task.setScheduledFuture(sf);
    }
    
	/**
	 * Builds a new list in registration order, so callers can change it without touching the map.
	 */
	public List<DatabaseSynTaskInfo> getTaskList() {
    	List<DatabaseSynTaskInfo> tis=new ArrayList<DatabaseSynTaskInfo>();
        for(DatabaseSynTask lt:taskMap.values()){
            tis.add(lt.getTaskInfo());
        }
    	return tis;
    }

    @Override
    public DatabaseSynTaskInfo getTaskInfo(String name){
        DatabaseSynTask task=taskMap.get(name);
        return task==null?null:task.getTaskInfo();
    }

    @Override
    public void startTask(String name){
        DatabaseSynTask task=taskMap.get(name);
        if(task==null)
            throw new IllegalArgumentException("找不到对应的任务"+name);
        // Only a cancelled future is replaced, so starting a task that is already scheduled does
        // nothing.
        if(task.getScheduledFuture().isCancelled()){
            ScheduledFuture sf=scheduledThreadPoolExecutor.scheduleAtFixedRate(task, 0, task.getTaskInfo().getPeriod(), TimeUnit.SECONDS);
            task.setScheduledFuture(sf);
        }
    }

    @Override
    public void stopTask(String name){
        DatabaseSynTask task=taskMap.get(name);
        if(task==null)
            throw new IllegalArgumentException("找不到对应的任务"+name);
        // cancel(true) interrupts a run in progress. The loop below then polls every 100 ms until
        // the task's info says it stopped, so the caller blocks until then, and an interrupt does
        // not end the wait.
        task.getScheduledFuture().cancel(true);
        scheduledThreadPoolExecutor.remove(task);
        // 等待任务停止
        while(task.getTaskInfo().isRunning()){
        	try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
        }
    }

    @Override
    public void reschedula(String name){
        // Order matters here: stopTask cancels the future, and only a cancelled future lets
        // startTask schedule a new one with the current period.
        stopTask(name);
        startTask(name);
    }
    //数量
	@Override
	public long getTaskLogCount(String task) throws IOException{
		// Delegates to the log service injected with id SingleLogService.
		return taskLogService.getTaskLogCount(task);
	}
	//返回日志列表
	@Override
	public List<DatabaseSynTaskLogInfo> getTaskLogList(String task,int numPerpage,int curpage) throws IOException{
		return taskLogService.getTaskLogList(task,numPerpage,curpage);
	}
    protected void activate(ComponentContext ctx) {
        // A task is created only when SynTaskConfig exists and is basic; otherwise the manager
        // stays empty.
        TaskConfig taskConfig = (TaskConfig) confAdmin.get("SynTaskConfig", TaskConfig.class);
        if (taskConfig == null)
            return;
        if (!taskConfig.isBasic())
            return;


        SingleTaskConfig singleTaskConfig =(SingleTaskConfig) confAdmin.get("SynSingleTaskConfig", SingleTaskConfig.class);
        if (singleTaskConfig == null) {
            log.warn("没有找到数据同步任务配置信息");
            return;
        }
        if(!singleTaskConfig.enable){
            log.warn("数据同步任务功能已经被禁用");
            return;
        }
        if (singleTaskConfig.dir == null) {
            log.warn("同步任务的目录dir没有配置");
            return;
        }
        // 相对路径按配置根目录解析
        if (!singleTaskConfig.dir.startsWith("/") && (singleTaskConfig.dir.length() < 2 || singleTaskConfig.dir.charAt(1) != ':')) {
            singleTaskConfig.dir = new File(confAdmin.getConfRoot(), singleTaskConfig.dir).getAbsolutePath();
        }


        log.info("同步任务管理器开始启动");
        List<DatabaseSynTaskLogInfo> tlis=null;
        try {
        	// Only the newest entry is requested. If it cannot be loaded, activation stops before
        	// any task is scheduled.
        	tlis=taskLogService.topLog(singleTaskConfig.name, 1);
		} catch (IOException e) {
			log.error("无法加载任务日志",e);
			return;
		}
        // Epoch zero is the starting point when no log entry exists; otherwise the record
        // timestamp of the newest entry is used.
        Date lastRecordTimestamp=new Date(0);
        if(tlis!=null&&!tlis.isEmpty()){
        	DatabaseSynTaskLogInfo di=tlis.get(0);
        	if(di!=null)
        		lastRecordTimestamp=tlis.get(0).getRecordTimestamp();
        }

        Task synTask=new Task(umDS, singleTaskConfig, lastRecordTimestamp, cacheByConnection, taskLogService, crudService,entityFullInfoPool, log);
        addTask(synTask);
    }
    protected void deactivate(ComponentContext ctx) {
        // shutdownNow interrupts running tasks and drops pending ones; the pool cannot be reused
        // afterwards.
        scheduledThreadPoolExecutor.shutdownNow();
    }
}
