/*
 * Imports tab-separated UTF-8 text files into the database as one scheduled task for one tenant.
 * run only proceeds when the current time falls in a configured range and ENABLE is 1. startSyn
 * then opens a manual-commit connection and gathers files from the enabled sources. It counts and
 * format-checks each file, then passes every row through the configured converters, filters,
 * validators and targets. Counters in the shared MultiSynTaskInfo decide when a batch is committed
 * and build the progress text written through DatabaseSynTaskLogService. The volatile stop flag,
 * set from another thread by stop(), is checked after each record and makes the task roll back the
 * open batch and abort.
 */
package com.garvanix.um.task.syn.server.multiorg;

import com.garvanix.common.SuperException;
import com.garvanix.common.db.ScriptException;
import com.garvanix.common.dio.DioConvertException;
import com.garvanix.common.dio.DioException;
import com.garvanix.common.dio.IDioConveter;
import com.garvanix.common.dio.IDioFilter;
import com.garvanix.common.dio.IDioValidator;
import com.garvanix.common.dio.source.SVSource;
import com.garvanix.common.ejb.manage.IEntityCRUDService;
import com.garvanix.common.ejb.relation.IEntityFullInfoPool;
import com.garvanix.common.log.ILog;
import com.garvanix.um.cache.IUpdateCacheByConnection;
import com.garvanix.um.service.DatabaseSynTaskLogInfo;
import com.garvanix.um.service.DatabaseSynTaskLogService;
import com.garvanix.um.service.IMultiSynTask;
import com.garvanix.um.service.MultiSynTaskInfo;
import com.garvanix.um.task.syn.config.TaskConfig;
import com.garvanix.um.task.syn.config.TaskConveter;
import com.garvanix.um.task.syn.config.TaskFilter;
import com.garvanix.um.task.syn.config.TaskSource;
import com.garvanix.um.task.syn.config.TaskTarget;
import com.garvanix.um.task.syn.config.TaskValidator;
import com.garvanix.um.task.syn.conveters.IConverterFactory;
import com.garvanix.um.task.syn.filter.IFilterFactory;
import com.garvanix.um.task.syn.server.Destroyer;
import com.garvanix.um.task.syn.server.TimeRange;
import com.garvanix.um.task.syn.sources.ISynSource;
import com.garvanix.um.task.syn.sources.SourceFactory;
import com.garvanix.um.task.syn.targets.ISynTarget;
import com.garvanix.um.task.syn.targets.TargetFactory;
import com.garvanix.um.task.syn.validators.IValidatorFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;

import javax.sql.DataSource;

public class MultiTask implements IMultiSynTask { 
	public static final String ERROR_TIMESTAMP_SMALL = "时间戳不能大于当前系统时间";
	public static final String ERROR_FILE_FORMAT ="文件格式异常！";

	public static final String ERROR_FORCE_STOP = "任务被用户强行终止";
	public static final String ERROR_CAN_NOT_LOAD_LOG ="无法加载任务日志！";
	public static final String FILE_EXTENSION_NAME = "txt";

	/**
	 * Starts true and is cleared by run. It is volatile so a stop() call from another thread is
	 * seen by needForceStop inside the record loop.
	 */
	private volatile boolean stop = true;
	private ILog log = null;
	private DataSource umDatasource = null;
	private Map<String, String> taskConfig = null;
	private MultiSynTaskInfo currentRunningInfo = new MultiSynTaskInfo();
	/**
	 * Begins at the epoch, so setLastRecordTimestamp accepts the first past date it is given.
	 */
	private Date lastRecordTimestamp = new Date(0);
	/**
	 * Set once per run in beforeSynAction to the timestamp loaded from the log. It is the
	 * timestamp attached to progress and error log entries.
	 */
	private Date startRecordTimestamp = null;
	private ScheduledFuture scheduledFuture = null;
	private DatabaseSynTaskLogService dbLog = null;
	private IUpdateCacheByConnection cacheByConnection = null;
	/**
	 * Manual-commit connection for the current batch, exposed through getUcon. commitSyn closes it
	 * and replaces it, and run closes it in its finally block.
	 */
	private Connection ucon;
	private String currentUserInfo = "";
	IValidatorFactory vf;
	IConverterFactory cf;
	IFilterFactory ff;
	
	TaskConfig xmltaskConfig;
	private SourceFactory sf;
	private TargetFactory tf;	
	public MultiTask() {
	}


	/**
	 * Assertions only run when the JVM enables them. taskConfig must be assigned before setName,
	 * which reads TENANTCODE and NAME. The running flag is set here, so a freshly scheduled task
	 * reports itself as running before its first run.
	 */
	public MultiTask(DataSource umDS, Map<String, String> taskConfig,IUpdateCacheByConnection cacheByConnection,DatabaseSynTaskLogService taskLogService, IEntityCRUDService crudService, IEntityFullInfoPool entityFullInfoPool,ILog log, IValidatorFactory vf, IConverterFactory cf, TaskConfig xmltaskConfig, SourceFactory sf, TargetFactory tf, IFilterFactory ff) {
		assert umDS != null;
		assert taskConfig != null;
		assert cacheByConnection != null;
		assert taskLogService != null;
		assert crudService != null;
		assert entityFullInfoPool != null;
		assert log != null;
		// 初始化任务变量
		this.taskConfig = taskConfig;
		this.umDatasource = umDS;
		// 初始化日志,供状态查看
		this.dbLog = taskLogService;
		this.cacheByConnection = cacheByConnection;
		this.log = log;
		// 初始化任务状态
		setCurrentStatus("就绪,正在等待CPU调度,同步任务程序将在" + taskConfig.get("PERIOD") + "秒内开始运行！请耐心等待...");
		setRunning(true);
		setName();
		this.cf = cf;
		this.vf = vf;
		this.ff = ff;
		this.xmltaskConfig = xmltaskConfig;
		this.sf = sf;
		this.tf = tf;
	}

	public String getID() {
		return this.currentRunningInfo.getName();
	}

	public void stop() {
		this.stop = true;
	}

	/**
	 * Reads the running flag of the info object, not the stop field. It is therefore false from
	 * construction until a run finishes.
	 */
	public boolean isStoped() {
		return !getCurrentStatus().isRunning();
	}

	public ScheduledFuture getScheduledFuture() {
		return scheduledFuture;
	}

	public MultiSynTaskInfo getCurrentStatus() {
		return currentRunningInfo;
	}

	public void setScheduledFuture(ScheduledFuture sf) {
		this.scheduledFuture = sf;
	}
	
	/**
	 * stop is cleared first so that a stop() call made during this run is honoured.
	 * InterruptedException arrives from forceCancelSyn after the batch is rolled back. Any other
	 * failure is turned into an error status.
	 */
	public void run() {
		this.stop = false;
		this.currentRunningInfo.setRunning(true);
		try {
			if (wetherCanRun()) {
				startSyn();
			}
		} catch (InterruptedException e) {
			logErrorMsg(e, ERROR_FORCE_STOP, false);
		} catch (Throwable e) {
			logErrorMsg(e, e.getLocalizedMessage(), false);
		} finally {
			new Destroyer(ucon, "close").destroy();
		}
		this.currentRunningInfo.setRunning(false);
		stop = true;
	}

	private void setRunning(boolean runnning) {
		this.currentRunningInfo.setRunning(runnning);
	}

	/**
	 * Reads the newest log entry for the task and returns its record timestamp. If loading fails
	 * with IOException, it returns the epoch.
	 */
	private Date getTimestampFromLog(String taskId) {
		assert taskId != null;
		Date timestamp = new Date(0l);
		DatabaseSynTaskLogInfo tlis = null;
		try {
			tlis = this.dbLog.topLog(taskId, 1).get(0);
		} catch (IOException e) {
			this.log.error(ERROR_CAN_NOT_LOAD_LOG, e);
		}
		if (tlis != null) {
			timestamp = new Date(tlis.getRecordTimestamp().getTime());
		}
		return timestamp;
	}

	private void setCurrentStatus(String currentStatus) {
		this.currentRunningInfo.setCurrentStatus(currentStatus);
	}

	private void setName() {
		this.currentRunningInfo.setName(this.taskConfig.get("TENANTCODE") + ":" + this.taskConfig.get("NAME"));
	}

	/**
	 * Splits on ';' and then on '-'. For example, "a-b;c-d" gives two ranges (a to b and c to d).
	 * A part without a dash makes r[1] throw ArrayIndexOutOfBoundsException, which run catches.
	 * Null yields an empty array, so the task never runs.
	 */
	private TimeRange[] getRunningRangesFromExpression(String timergs) {
		if (timergs != null) {
			String[] rgs = timergs.split("\\;");
			TimeRange[] runningRanges = new TimeRange[rgs.length];
			int i = 0;
			for (String rg : rgs) {
				String[] r = rg.split("\\-");
				TimeRange tr = new TimeRange();
				tr.start = r[0];
				tr.end = r[1];
				runningRanges[i++] = tr;
			}
			return runningRanges;
		}
		return new TimeRange[0];
	}

	/**
	 * Returns true at the first range containing the current time, provided ENABLE parses to 1. A
	 * matching range while the task is disabled only updates the status. A missing or non-numeric
	 * ENABLE throws NumberFormatException, which run catches.
	 */
	private boolean wetherCanRun() {
		for (TimeRange timeRange : getRunningRangesFromExpression(taskConfig.get("RUNNINGTIMERANGES"))) {
			if (timeRange.in(new Date())) {
				if (Integer.parseInt(this.taskConfig.get("ENABLE")) == 1) {
					return true;
				} else {
					this.getCurrentRunningInfo().setCurrentStatus("尚未启用");
				}
			}
		}
		return false;
	}

	/**
	 * Reads the whole file once, before any row is processed, only to count rows and to reject a
	 * file with any row whose field count differs from COLUMN_NAMES. A file of three well-formed
	 * rows returns 3.
	 */
	private int getCountInOneFileAndCheckFileFormat(File ft)throws FileNotFoundException, DioException{
		int rowIndex = 0;
		SVSource txtFile = null;
		try{
			List<String> columnNames = Arrays.asList(COLUMN_NAMES);

			txtFile = new SVSource(new FileInputStream(ft),columnNames,"\t","utf-8");
			txtFile.open();
			while ( txtFile.hasNext() ){
				Map eachRecord = txtFile.next();				
				validateOneRecordFormatInTxtFile(eachRecord,columnNames);
				rowIndex++;		
			}
			return rowIndex;			

		}finally{
			if(txtFile != null){
				txtFile.close();
			}
		}
	}

	private void validateOneRecordFormatInTxtFile( Map eachRecord,List columnNames ) throws DioException{
		if (eachRecord.size() !=columnNames.size()){
			throw new DioException(ERROR_FILE_FORMAT);
		}		
	}
	

	/**
	 * The start timestamp is captured before anything else so the summary log entry uses it. On a
	 * successful commit the batch counts move into the totals. For example, curinsert 80 and
	 * curupdate 20 add 80 to inserted and 20 to updated. On failure, those 100 are added to error
	 * instead and the batch is rolled back.
	 */
	private void commitSyn() {
		Date time = getStartRecordTimestamp();
		try {
			ucon.commit();
			this.currentRunningInfo.setUpdated(this.currentRunningInfo.getUpdated()+ this.currentRunningInfo.getCurupdate());
			this.currentRunningInfo.setInsterted(this.currentRunningInfo.getInsterted()+ this.currentRunningInfo.getCurinsert());
		} catch (Exception e1) {
			this.log.debug(e1,e1);
			this.currentRunningInfo.setError(this.currentRunningInfo.getError()+ this.currentRunningInfo.getCurinsert()+ this.currentRunningInfo.getCurupdate());
			logErrorMsg(e1, "数据库错误！", false);
			try {
				ucon.rollback();
			} catch (SQLException e) {
				this.log.debug(e,e);
			}
		} finally {
			List<Destroyer> destroyerList = new ArrayList<Destroyer>();
			destroyerList.add(new Destroyer(ucon,"close"));
			destroyDbRelatedObject(destroyerList);
		}

		// A new connection with auto-commit off is opened so the next batch starts in a fresh
		// transaction.
		try {
			this.ucon = this.umDatasource.getConnection();
			this.ucon.setAutoCommit(false);				
		} catch (Exception e) {
			this.log.debug(e,e);
		} finally {
			// finished grows by count, which also includes filtered and failed rows. The per-batch
			// counters are then zeroed and a summary entry is written.
			this.currentRunningInfo.setFinished(this.currentRunningInfo.getFinished()+ this.currentRunningInfo.getCount());
			this.currentRunningInfo.setCurupdate(0);
			this.currentRunningInfo.setCurinsert(0);
			this.currentRunningInfo.setCount(0);

			buildLogInfo();
			this.dbLog.log(this.currentRunningInfo.getName(),this.currentRunningInfo.getCurrentStatus(), time);
		}
	}

	private void buildLogInfo() {
		this.currentRunningInfo.setCurrentStatus("完成记录: "+ this.currentRunningInfo.getFinished() + " , 新增："+ this.currentRunningInfo.getInsterted()+ " , 更新: "+ this.currentRunningInfo.getUpdated()+ " , 失败: "
				+ this.currentRunningInfo.getError());
	}

	/**
	 * Rolls back the open batch and zeroes the batch counters without adding them to the totals.
	 * It logs the summary and throws, so run ends the whole task.
	 */
	private void forceCancelSyn() throws InterruptedException {
		try{
			try {
				this.ucon.rollback();
			} catch (SQLException e) {
				this.log.debug(e,e);
			}
		}catch(Throwable e){
		}
		this.currentRunningInfo.setCount(0);// rollback
		this.currentRunningInfo.setCurupdate(0);// rollback
		this.currentRunningInfo.setCurinsert(0);// rollback

		buildLogInfo();
		this.dbLog.log(this.currentRunningInfo.getName(),
				this.currentRunningInfo.getCurrentStatus(), getStartRecordTimestamp());
		throw new InterruptedException(ERROR_FORCE_STOP);
	}

	/**
	 * Keeps the row's card.code value for error messages that request user info.
	 */
	private void buildCurrentUserInfo(Map m) {
		String userId = (String)m.get("card.code");
		this.currentUserInfo = new StringBuilder("card=").append(userId).toString();
	}


	/**
	 * Each enabled target that the factory resolves gets its own shallow copy, so one target's
	 * changes to the map never reach the next target. Targets are visited in configuration order.
	 */
	private void pushOneRecordToTarget(Map oneRecord) throws SQLException,ScriptException{
		for ( TaskTarget tt : this.xmltaskConfig.getTargets() ){
			if ( !tt.isEnable() ){
				continue;
			}
			ISynTarget t =null;
			if ( this.tf != null ){
				t = this.tf.getTarget(tt.getTarget());
			}
			if (t != null ){
				t.push(this,littleMapCopy(oneRecord));// 各target修改的是自己的副本
			}
		}	
	}

	/**
	 * Enabled converters run in configuration order, and each one receives the map returned by the
	 * previous one.
	 */
	private void convert(Map m) throws DioConvertException{
		for ( TaskConveter tc : this.xmltaskConfig.getConveters() ){
			if ( !tc.isEnable() ){
				continue;
			}
			IDioConveter c = null;
			if ( this.cf != null ){
				c = this.cf.getConveter(tc.getConveter());
			}
			if (c != null ){
				m = c.convert(m);
			}
		}	
	}

	/**
	 * The status becomes the task name plus cause, the exception message and optional user info.
	 * It is written to the error log and, with the start timestamp, to the task log.
	 */
	private void logErrorMsg(Throwable e, String cause,boolean displayUserInfo) {
		assert e != null;
		assert cause != null;
		StringBuilder status = new StringBuilder();
		String userInfo = displayUserInfo?new StringBuilder("user:").append(this.currentUserInfo).toString():"";
		status.append(cause + e.getMessage() + "," + userInfo);
		this.currentRunningInfo.setCurrentStatus("任务" + this.currentRunningInfo.getName()
				+ ": 执行中出现错误, 错误原因：" + status);
		dbLog.getLog().error(this.currentRunningInfo.getCurrentStatus(), e);
		dbLog.log(this.currentRunningInfo.getName(),this.currentRunningInfo.getCurrentStatus(), this.getStartRecordTimestamp());
	}

	

	private void validate(Map m) throws DioException{
		for ( TaskValidator tv : this.xmltaskConfig.getValidators() ){
			if( !tv.isEnable() ){
				continue;
			}
			IDioValidator v = null;
			if ( this.vf != null ){
				v = this.vf.getValidator(tv.getValidator());
			}
			if ( v!= null ){
				v.validate(m);
			}
		}
		
	}

	/**
	 * Only a record carrying um.timestamp can advance the timestamp, and setLastRecordTimestamp
	 * keeps it moving forward.
	 */
	private void updateLastTimeStamp(Map oneRecord) {
		Timestamp timestamp = (Timestamp)oneRecord.get("um.timestamp");
		if (timestamp!=null){
			setLastRecordTimestamp(new Date(timestamp.getTime()));
		}		
	}

	/**
	 * Rows are numbered from 1 for the position text. Every taskConfig entry, the file path and
	 * the task itself are added to each row, and a config key overwrites a column with the same
	 * name. card.code is read before this merge, so it comes from the file row.
	 */
	private void synOneTxtFile(File ft) throws InterruptedException,FileNotFoundException,DioException {
		assert ft != null;
		List<String> columnNames = Arrays.asList(COLUMN_NAMES);
		SVSource txtFile = null;
		try{
			txtFile = new SVSource( 
					new FileInputStream(ft),
					columnNames,
					"\t",
					"utf-8" );
			txtFile.open();
			int rowIndex = 1;
			while ( txtFile.hasNext() ){
				String position = new StringBuilder("所在文件：").append(ft.getAbsolutePath()).append(", 所在行：").append(rowIndex++).append(" .").toString();
				Map oneRecord = txtFile.next();
				this.buildCurrentUserInfo(oneRecord);
				oneRecord.putAll(this.taskConfig);
				oneRecord.put("fname", ft.getAbsolutePath()); //文件名
				oneRecord.put("task",this);//注入，可以在process重对某些状态/信息进行消费/记录。
				synOneRecord(position,oneRecord);
			}//while
		}finally{
			try{
				if ( txtFile != null ){
					txtFile.close();
				}
			}catch (final DioException e){
				//文本文件关闭失败，不需要记录错误日志！
			}
		}

	}

	/**
	 * count grows before filtering, so filtered rows also count as finished. Validators work on a
	 * copy, so their changes never reach the targets. The stop check comes after the push, so the
	 * current record falls into the batch that is rolled back.
	 */
	private void synOneRecord(String position,Map oneRecord) throws InterruptedException{
		this.currentRunningInfo.setCount(this.currentRunningInfo.getCount() + 1);
		try{				
			convert(oneRecord);
			if (isFiltedRecord(oneRecord)){
				return;
			}

			Map oneRecordCopied = littleMapCopy(oneRecord);
			validate(oneRecordCopied);
			pushOneRecordToTarget(oneRecord);
			updateLastTimeStamp(oneRecord);
			needForceStop();

		} catch ( DioException e ) {
			this.logErrorMsg(e,
					new StringBuilder("数据转换错误！").append(position).append(SuperException.fixMessage(e,Locale.getDefault()).getMessage()).toString(),true);
			this.currentRunningInfo.setError(this.currentRunningInfo.getError()+1);
		} catch (SQLException e) {
			this.logErrorMsg(e, new StringBuilder("数据库错误！").append(position).toString(),true);
			this.currentRunningInfo.setError(this.currentRunningInfo.getError()+1);
		} catch (ScriptException e) {
			this.logErrorMsg(e, new StringBuilder("数据脚本错误！").append(position).toString(),true);
			this.currentRunningInfo.setError(this.currentRunningInfo.getError()+1);
		}finally{
			prepareCommit();
		}
	}



	/**
	 * The zero check is needed because 0 % n is 0 and would otherwise commit an empty batch. With
	 * MAXRECORDPERCOMMIT 100, a commit happens when the pending inserts plus updates equal 100,
	 * 200 and so on.
	 */
	private void prepareCommit() {//prepare commit
		int currentTotalModifyCount = this.currentRunningInfo.getCurinsert()+this.currentRunningInfo.getCurupdate();
		if (currentTotalModifyCount == 0){
			return;
		}
		if ( currentTotalModifyCount % (Integer.parseInt(this.taskConfig.get("MAXRECORDPERCOMMIT")))== 0) {
			commitSyn();
		}					

	}

	private void needForceStop() throws InterruptedException {
		if (this.stop) {
			forceCancelSyn();
		}
	}


	/**
	 * The record is dropped as soon as any enabled filter returns true. Later filters are then not
	 * consulted.
	 */
	private boolean isFiltedRecord(Map oneRecord) throws DioException{

		for ( TaskFilter tf : this.xmltaskConfig.getFilters() ){
			if( !tf.isEnable() ){
				continue;
			}
			IDioFilter f = null;
			if ( this.ff != null ){
				f = this.ff.getFilter(tf.getFilter());
			}
			if ( f!= null && f.filter(oneRecord) ){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True when inserts or updates are pending that no commit has yet covered.
	 */
	private boolean checkSomeRecordsHasNotCommit(){
		return (this.currentRunningInfo.getCurinsert()+this.currentRunningInfo.getCurupdate())>0;
	}
	
	/**
	 * Counters are reset before the log is read. The loaded timestamp becomes both the last and
	 * the start timestamp. A connection failure is rethrown, so run logs it and no file is read.
	 */
	private void beforeSynAction() throws SQLException{
		this.currentRunningInfo.resetCounter();
		this.setLastRecordTimestamp(this.getTimestampFromLog(getCurrentRunningInfo().getName()));
		this.setStartRecordTimestamp(this.getLastRecordTimestamp());

		try {
			this.ucon = this.umDatasource.getConnection();
			ucon.setAutoCommit(false);
		} catch (SQLException e) {
			this.log.debug(e,e);
			throw e;
		}

		this.currentRunningInfo.setCurrentStatus("开始运行");
		// start log
		this.dbLog.log(this.currentRunningInfo.getName(),this.currentRunningInfo.getCurrentStatus(), this.getStartRecordTimestamp());
	}
	
	private void fixTimestamp(String fname){
		//fix timestamp
		String fileNameWithoutExt = fname.substring(0,fname.lastIndexOf("."));
		String[] orgCodeAndTime = fileNameWithoutExt.split("@");
		long timestamp = 0;
		try{
			DateFormat timestampFormat = new SimpleDateFormat("yyyyMMddkkmmss");
			timestamp = timestampFormat.parse(orgCodeAndTime[1]).getTime();
		}catch (Exception e){
			e.printStackTrace();	
		}
		this.setLastRecordTimestamp(new Date(timestamp));
	}
	
	/**
	 * The final summary is logged with the last record timestamp rather than the start timestamp.
	 */
	private void afterSynAction(){
		buildLogInfo();
		this.dbLog.log(currentRunningInfo.getName(),
				"运行完毕,"+ currentRunningInfo.getCurrentStatus(),getLastRecordTimestamp());
		
		if (this.taskConfig.get("SYNTOCACHE").equals("1") && (this.currentRunningInfo.getInsterted() > 0 || this.currentRunningInfo.getUpdated() > 0))
		{
			// the user cache is not reloaded here
		}
		
		List<Destroyer> destroyerList = new ArrayList<Destroyer>();
		destroyerList.add(new Destroyer(ucon,"close"));
		destroyDbRelatedObject(destroyerList);
		// Counters are reset only after the summary has been built from them.
		this.currentRunningInfo.resetCounter();
	}
	
	/**
	 * Destroys the objects in list order and then empties the list.
	 */
	private void destroyDbRelatedObject(List<Destroyer> destroyerList){
		for ( int i = 0; i < destroyerList.size(); i++ ){
			destroyerList.get(i).destroy();
		}
		destroyerList.clear();
	}
	
	/**
	 * Collects files from each enabled source that the factory resolves, in configuration order.
	 * The task itself is passed to each source.
	 */
	private List<File> getAllSourceFile(){
		List<File> allFiles = new ArrayList<File>();
		for ( TaskSource ts : this.xmltaskConfig.getSources() ){
			if ( !ts.isEnable() ){
				continue;
			}
			ISynSource s = null;
			if ( this.sf != null ){
				s = this.sf.getSource(ts.getSource());
			}
			
			if ( s != null ){
				allFiles.addAll(s.getFileLists(this));
			}
		}
		return allFiles;
	}
	
	/**
	 * A missing or malformed file is logged and skipped, and the loop continues. Rows left over
	 * below the batch size are committed once after all files.
	 */
	private void startSyn() throws InterruptedException, SQLException{
		beforeSynAction();
		
		for (File ft : getAllSourceFile()){
			try{				
				//log
				int recordNums = getCountInOneFileAndCheckFileFormat(ft);
				this.currentRunningInfo.setCurrentStatus(
						new StringBuilder("开始导入文件:").append(ft.getName()).append(", 文件大小：").append(ft.length()).append("Bytes").append(", 记录数:").append(recordNums).toString());
				this.dbLog.log(this.currentRunningInfo.getName(),this.currentRunningInfo.getCurrentStatus(), getStartRecordTimestamp());	
				
				synOneTxtFile(ft);	

				// fix timestamp
				fixTimestamp(ft.getAbsolutePath());

			}catch(FileNotFoundException e){
				logErrorMsg(e, "文本文件没有找到！",false);
				
			}catch ( DioException e ){
				logErrorMsg(e,new StringBuilder("文本文件读取错误！文件名:").append(ft.getName()).toString(),false);

			}

		}//for

		if( checkSomeRecordsHasNotCommit() ){
			commitSyn();
		}

		afterSynAction();

	}//startSyn

	
	/**
	 * Reloads the user cache for this tenant. A SQLException is only logged.
	 */
	private void synCache() {

		try {
			this.cacheByConnection.loadUserCache(Integer.MAX_VALUE, this.taskConfig.get("TENANTCODE"));	
		} catch (SQLException e) {
			this.dbLog.getLog().error(this.currentRunningInfo
					.getName()
					+ " syn to cahe error ", e);
		}

	}

	
	/**
	 * Shallow copy into a new HashMap: the keys are the same, and the values are shared rather
	 * than cloned.
	 */
	private Map littleMapCopy(Map m){ 
		assert m!=null;	
		Map returnMap = new HashMap();

		for ( Object o:m.keySet() ){
			returnMap.put(o, m.get(o));
		}
		return returnMap;
	}



	public Map<String, String> getTaskConfig() {
		return taskConfig;
	}

	public void setTaskConfig(Map<String, String> taskConfig) {
		this.taskConfig = taskConfig;
	}

	public Date getLastRecordTimestamp() {
		return lastRecordTimestamp;
	}

	/**
	 * Accepts only a date later than the current value and earlier than now. For example, with the
	 * current value at the epoch, a minute ago is accepted and a future date is ignored. A null
	 * argument throws NullPointerException.
	 */
	public void setLastRecordTimestamp(Date tmpLastRecordTimestamp) {

		if ( tmpLastRecordTimestamp.after(this.lastRecordTimestamp) && 
				tmpLastRecordTimestamp.before(new Date()) )
		{
			this.lastRecordTimestamp = tmpLastRecordTimestamp;
		} 
		
	}

	public Connection getUcon() {
		return ucon;
	}

	public void setUcon(Connection ucon) {
		this.ucon = ucon;
	}

	public MultiSynTaskInfo getCurrentRunningInfo() {
		return currentRunningInfo;
	}

	public void setCurrentRunningInfo(MultiSynTaskInfo currentRunningInfo) {
		this.currentRunningInfo = currentRunningInfo;
	}


	public Date getStartRecordTimestamp() {
		return startRecordTimestamp;
	}


	public void setStartRecordTimestamp(Date startRecordTimestamp) {
		this.startRecordTimestamp = startRecordTimestamp;
	}
}
