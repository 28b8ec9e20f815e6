/*
 * Loads user records from tab-separated .txt files in a directory and pushes them through a JDBC
 * connection on the UM datasource, keeping a timestamp high-water mark so later runs read only
 * newer files. run checks the allowed time ranges, then initTaskParameters resets the counters and
 * opens the connection, and Do walks the files: fetchAllRecordsInOneFile parses one file into
 * allRecordsInOneTxtFile and synOneTxtFileToDb converts, validates and handles each row. Commits
 * happen in batches of taskConfig.maxRecordPerCommit, plus one final commit for the remainder. The
 * counters, ucon, the record map and lastRecordTimestamp are shared mutable state, so one instance
 * handles one run at a time.
 */
package com.garvanix.um.task.syn.server;

import com.garvanix.common.SuperException;
import com.garvanix.common.convert.ConvertException;
import com.garvanix.common.convert.IConverter;
import com.garvanix.common.db.ScriptException;
import com.garvanix.common.dio.DioException;
import com.garvanix.common.dio.source.SVSource;
import com.garvanix.common.ejb.manage.EntityUIPropertyInfo;
import com.garvanix.common.ejb.manage.IEntityCRUDService;
import com.garvanix.common.ejb.manage.ValidateException;
import com.garvanix.common.ejb.relation.IEntityFullInfoPool;
import com.garvanix.common.log.ILog;
import com.garvanix.common.reflect.EasyConverter;
import com.garvanix.um.aas.ICacheByConnection;
import com.garvanix.um.ejb.entity.usr.AdditionalId;
import com.garvanix.um.ejb.entity.usr.Card;
import com.garvanix.um.ejb.entity.usr.UMPrincipal;
import com.garvanix.um.service.DatabaseSynTask;
import com.garvanix.um.service.DatabaseSynTaskInfo;
import com.garvanix.um.service.DatabaseSynTaskLogService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;

import javax.sql.DataSource;

/**
 * Scheduled file-to-database sync task; status, name, period and running flag live in taskInfo,
 * which callers read through getTaskInfo.
 */
@Deprecated
public class Task implements DatabaseSynTask {
	ILog log;
	/**
	 * Used for file names and record timestamps; kk is hour-of-day 1 to 24, and parse accepts any
	 * text that begins with a valid fourteen-digit timestamp.
	 */
	final DateFormat dateFormat = new SimpleDateFormat("yyyyMMddkkmmss");// 设置文件中日期格式

	EasyConverter defaultConverter = new EasyConverter();
	IEntityCRUDService crudService;
	IEntityFullInfoPool entityFullInfoPool;

	private DataSource umDatasource;

	/**
	 * Rows attempted since the last commit, failed rows included; reset to 0 by Commit and
	 * CancelAction.
	 */
	private int count = 0;// 已完成的记录最大号
	private int curupdate = 0;// 已完成的记录更新个数
	/**
	 * Sum of count over all successful commits in the current run.
	 */
	private int finished = 0;// 总完成个数
	private int updated = 0;// 总更新个数
	/**
	 * Rows rejected in the current run; never reset by Commit, only by initTaskParameters.
	 */
	private int error = 0;// 错误处理数
	private String dir;
	/**
	 * Filled by fetchRecordsFiles and cleared only by initTaskParameters, so each run starts from
	 * an empty list.
	 */
	private List<File> recordsFiles = new ArrayList<File>();
	/**
	 * Keys are row numbers starting at 1; LinkedHashMap keeps insertion order so rows are synced
	 * in file order.
	 */
	private Map<Integer, Map> allRecordsInOneTxtFile = new LinkedHashMap<Integer, Map>();// 一个文件中的所有记录

	private SingleTaskConfig taskConfig;
	private DatabaseSynTaskInfo taskInfo = new DatabaseSynTaskInfo();
	/**
	 * High-water mark: files whose name time is not strictly after it are skipped, and it is sent
	 * with every task-log entry.
	 */
	private Date lastRecordTimestamp; // 上次执行记录的时间戳
	private Date tmpLastRecordTimestamp;
	private ScheduledFuture scheduledFuture;

	/**
	 * Empty by default, so wetherCanRun returns false until ranges are set.
	 */
	private TimeRange[] runningRanges = new TimeRange[0];

	private DatabaseSynTaskLogService taskLogService;
	/**
	 * Opened with auto-commit off in initTaskParameters, replaced per row by synOneRecordToDb,
	 * closed by afterSynAction or on interruption.
	 */
	private Connection ucon;
	/**
	 * Holds "id=<row id>" of the row being processed, for error messages.
	 */
	private String currentUserInfo = "";

	public Task() {
	}

	/**
	 * taskInfo is created by its field initializer before this body runs, so the status and name
	 * setters can write to it; the time ranges are parsed here from the config string.
	 */
	public Task(DataSource umDS, SingleTaskConfig taskConfig, Date lastRecordTimestamp, ICacheByConnection cacheByConnection,
	        DatabaseSynTaskLogService taskLogService, IEntityCRUDService crudService, IEntityFullInfoPool entityFullInfoPool, ILog log) {
		this.setCurrentStatus("就绪");
		this.setLastRecordTimestamp(lastRecordTimestamp);
		this.setName(taskConfig.name);
		this.setPeriod(taskConfig.period);
		this.setRunningTimeRanges(taskConfig.runningTimeRanges);
		this.setUmDatasource(umDS);
		this.setDir(taskConfig.dir);
		this.setConfig(taskConfig);
		this.setTaskLogService(taskLogService);

		this.setCacheByConnection(cacheByConnection);

		this.crudService = crudService;
		this.entityFullInfoPool = entityFullInfoPool;
		this.log = log;
	}

	public List<File> getRecordsFiles() {
		return recordsFiles;
	}

	public Map<Integer, Map> getAllRecordsInOneTxtFile() {
		return allRecordsInOneTxtFile;
	}

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public void setCacheByConnection(ICacheByConnection cacheByConnection) {
	}

	public void setUmDatasource(DataSource umDatasource) {
		this.umDatasource = umDatasource;
	}

	public void setTaskLogService(DatabaseSynTaskLogService taskLogService) {
		this.taskLogService = taskLogService;
	}

	public void setConfig(SingleTaskConfig config) {
		this.taskConfig = config;
	}

	@Override
	public void setCurrentStatus(String currentStatus) {
		taskInfo.setCurrentStatus(currentStatus);
	}

	public void setLastRecordTimestamp(Date lastRecordTimestamp) {
		this.lastRecordTimestamp = lastRecordTimestamp;
	}

	public void setName(String name) {
		taskInfo.setName(name);
	}

	public void setPeriod(long period) {
		taskInfo.setPeriod(period);
	}

	@Override
	public void setRunningTimeRanges(String timergs) {
		// The raw expression is kept for display; a null expression leaves the previously parsed
		// ranges untouched.
		taskInfo.runningRangesExpression = timergs;
		if (timergs != null) {
			// Ranges are separated by ';' and bounds by '-', so "104450-104650" gives start
			// "104450" and end "104650"; a piece without '-' makes bounds[1] throw
			// ArrayIndexOutOfBoundsException.
			String[] rgs = timergs.split("\\;");
			runningRanges = new TimeRange[rgs.length];
			int i = 0;
			for (String range : rgs) {// 104450-104650
				String[] bounds = range.split("\\-");
				TimeRange tr = new TimeRange();
				tr.start = bounds[0];
				tr.end = bounds[1];
				runningRanges[i++] = tr;
			}
		}
	}

	/**
	 * Appends to recordsFiles and returns that same list, not a copy.
	 */
	public List<File> getAllValideFiles() {
		fetchRecordsFiles();
		return recordsFiles;
	}

	/**
	 * Must run before Do, because every later step uses ucon; a failed getConnection is rethrown
	 * so run logs it and skips Do.
	 */
	private void initTaskParameters() throws SQLException {// 重置任务参数
		allRecordsInOneTxtFile.clear();
		updated = 0;
		finished = 0;
		error = 0;
		curupdate = 0;
		count = 0;
		recordsFiles.clear();
		try {// 获得Um数据库连接
			ucon = umDatasource.getConnection();
			ucon.setAutoCommit(false);
		} catch (SQLException e) {
			log.debug(e, e);
			throw e;
		}
	}

	@Override
	public void fetchRecordsFiles() {
		// A path that is not a directory adds nothing, so the run just logs zero records.
		File txtFilesFolder = new File(dir);// 获得指定文件夹路径中的所有文件列表；
		if (txtFilesFolder.isDirectory()) {
			// Files are taken in the order listFiles returns, which is not sorted.
			File[] files = txtFilesFolder.listFiles();
			for (File eachTxtFile : files) {
				if (eachTxtFile.getName().toLowerCase().endsWith(".txt")) {
					String fileNameWithoutExt = eachTxtFile.getName().substring(0, eachTxtFile.getName().lastIndexOf("."));
					Date tmp;
					try {
						tmp = dateFormat.parse(fileNameWithoutExt);
						// Requires lastRecordTimestamp to be non-null; a file whose time equals
						// the mark is skipped, so the last fully processed file is not read again.
						if (tmp.after(lastRecordTimestamp)) {
							recordsFiles.add(eachTxtFile);
						}
					} catch (ParseException e) {
						// 文件名不是时间格式的文件被跳过
					}
				}
			}
		}
	}

	@Override
	public String getCurrentStatus() {
		return taskInfo.getCurrentStatus();
	}

	@Override
	public DataSource getFromDataSource() {
		return null;
	}

	public Date getLastRecordTimestamp() {
		return lastRecordTimestamp;
	}

	@Override
	public String getName() {
		return taskInfo.getName();
	}

	public ScheduledFuture getScheduledFuture() {
		return scheduledFuture;
	}

	@Override
	public DatabaseSynTaskInfo getTaskInfo() {
		return taskInfo;
	}

	@Override
	public DataSource getToDataSource() {
		return umDatasource;
	}

	@Override
	public void setScheduledFuture(ScheduledFuture sf) {
		this.scheduledFuture = sf;
	}

	@Override
	public boolean wetherCanRun() {
		for (TimeRange eachTimeRange : runningRanges) {
			if (eachTimeRange.in(new Date()))
				return true;
		}
		return false;
	}

	/**
	 * Column order is fixed: every row must carry exactly these 17 tab-separated UTF-8 fields,
	 * read into a map keyed by these names.
	 */
	public void fetchAllRecordsInOneFile(InputStream fin) throws FileNotFoundException, DioException {// 读取文本文件中的所有记录
		allRecordsInOneTxtFile.clear();// 这里需要说明的是，把文本文件中记录放在Map中只适用于数据规模不大的情况,
		List<String> columnNames = new ArrayList<String>();
		columnNames.add("id");
		columnNames.add("loginId");
		columnNames.add("password");
		columnNames.add("name");
		columnNames.add("sex");
		columnNames.add("timestamp");
		columnNames.add("status");
		columnNames.add("birthday");
		columnNames.add("institute");
		columnNames.add("userType");
		columnNames.add("education");
		columnNames.add("homeAddress");
		columnNames.add("phone");
		columnNames.add("mailAddr");
		columnNames.add("aidtype");
		columnNames.add("aidcode");
		columnNames.add("cardcode");
		SVSource txtFile = new SVSource(fin, columnNames, "\t", "utf-8");
		txtFile.open();
		int rowIndex = 1;
		while (txtFile.hasNext()) {
			Map eachRecord = txtFile.next();
			// The first row with the wrong field count throws DioException, leaving earlier rows
			// in the map, and Do then skips the whole file.
			validateOneRecordFormatInTxtFile(eachRecord, columnNames);
			allRecordsInOneTxtFile.put(rowIndex++, eachRecord);// id从1开始,对应文本文件中第一条记录（不包括列名称及分隔符等）；
		}
		txtFile.close();
	}

	private void validateOneRecordFormatInTxtFile(Map eachRecord, List columnNames) throws DioException {
		if (eachRecord.size() != columnNames.size()) {
			throw new DioException("文件格式异常。");
		}
	}

	/**
	 * Replaces the literal string "NULL" with null; keys stay in the map.
	 */
	private void filteNULL2null(Map UMcontextMap) {

		for (Object key : UMcontextMap.keySet()) {
			if ("NULL".equals(UMcontextMap.get(key))) {// 文本文件中常会有NULL值，需要过滤为null;
				UMcontextMap.put(key, null);
			}
		}

	}

	/**
	 * Builds the additional-id key from id and aidtype, e.g. id "1001" and aidtype "2" give
	 * "1001_2"; a null aidtype gives a null addid.
	 */
	private void addCardIdToMap(Map UMcontextMap) {
		if (UMcontextMap.get("aidtype") == null) {
			UMcontextMap.put("addid", null);
		} else {
			UMcontextMap.put("addid", UMcontextMap.get("id") + "_" + UMcontextMap.get("aidtype"));
		}
	}

	/**
	 * Runs after validateAndConvertData; any ParseException here, from the timestamp or the
	 * birthday, rejects the row in synOneTxtFileToDb.
	 */
	private void valueFilter(Map UMcontextMap, String fname, Object key) throws ParseException {

		// null value
		filteNULL2null(UMcontextMap);
		addCardIdToMap(UMcontextMap);
		// time stamp
		if (UMcontextMap.get("timestamp") == null) {
			// A missing timestamp is taken from the file name: the text after the first '_' if
			// there is one, otherwise the whole name, so "A_X.txt" yields "X".
			String fileNameWithoutExt = fname.substring(0, fname.lastIndexOf("."));
			String[] orgCodeAndTime = fileNameWithoutExt.split("_");
			UMcontextMap.put("timestamp", orgCodeAndTime[orgCodeAndTime.length > 1 ? 1 : 0]);
		}
		long timestamp = dateFormat.parse((String) UMcontextMap.get("timestamp")).getTime();
		UMcontextMap.put("timestamp", new Timestamp(timestamp));
		// // 判定时间戳正确性
		Date recordTimaStamp = new Date(timestamp);
		if (recordTimaStamp.after(new Date())) {
			// The row number is passed as the error offset so the bad row can be found in the
			// file.
			throw new ParseException("时间戳不能大于当前系统时间", (Integer) key);// 提供出现时间不对的时间戳的哪一条记录,方便后期清理数据。
		}
		tmpLastRecordTimestamp = recordTimaStamp;
		// The mark moves forward as soon as a row's timestamp parses, before the row reaches
		// synOneRecordToDb.
		if (tmpLastRecordTimestamp.after(lastRecordTimestamp)) {
			lastRecordTimestamp = tmpLastRecordTimestamp;
		}
		if (UMcontextMap.get("birthday") != null) {
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
			Date date = sf.parse((String) UMcontextMap.get("birthday"));
			long t = date.getTime();
			java.sql.Date sqlDate = new java.sql.Date(t);
			UMcontextMap.put("birthday", sqlDate);
		}
		// Every row gets the same fixed validdate and invaliddate values, parsed from these
		// literals.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		java.sql.Date sqlDateValiddate = new java.sql.Date(sf.parse("1005-01-01").getTime());
		java.sql.Date sqlDateinValiddate = new java.sql.Date(sf.parse("9005-01-01").getTime());
		UMcontextMap.put("validdate", sqlDateValiddate);
		UMcontextMap.put("invaliddate", sqlDateinValiddate);

	}

	/**
	 * Only a successful commit adds the batch to finished; on failure the batch is logged, dropped
	 * from the totals and not added to error.
	 */
	private void Commit() {
		try {
			ucon.commit();
			updated += curupdate;
			finished += count;
		} catch (SQLException e) {
			log.debug(e, e);
			logErrorMsg(e, "数据库错误！", false);
		} finally {
			// Reset in finally, so the next batch starts from zero even after a failed commit.
			curupdate = 0;
			count = 0;
			taskLogService.log(taskConfig.name, taskInfo.currentStatus = ("完成记录" + finished + "更新数" + updated), lastRecordTimestamp);
		}
	}

	/**
	 * Always ends by throwing InterruptedException, after rolling back the open batch, so the
	 * caller stops the run.
	 */
	private void CancelAction() throws InterruptedException {
		try {
			ucon.rollback();
		} catch (SQLException e) {
			log.debug(e, e);
		}
		count = 0;
		curupdate = 0;
		taskLogService.log(taskConfig.name, taskInfo.currentStatus = ("完成记录" + finished + "更新数" + updated + "失败数:" + error),
		        lastRecordTimestamp);
		throw new InterruptedException("任务被用户强行终止");
	}

	private void buildCurrentUserInfo(Map m) {
		String userId = (String) m.get("id");
		currentUserInfo = "id=" + userId;
	}

	/**
	 * Sets the current status to the full error text, logs it at error level with the throwable,
	 * then writes it to the task log with the current mark.
	 */
	private void logErrorMsg(Throwable e, String cause, boolean displayUserInfo) {
		StringBuilder status = new StringBuilder();
		String userInfo = displayUserInfo ? ("user:" + currentUserInfo) : "";
		status.append(cause + e.getMessage() + "," + userInfo);
		taskLogService.getLog().error(
		        taskInfo.currentStatus =
		                "任务" + taskConfig.name + ": 执行中出现错误, 错误原因：" + status, e);
		taskLogService.log(taskConfig.name, taskInfo.currentStatus, lastRecordTimestamp);
	}

	/**
	 * NULL strings are cleared first so null values are skipped; password is left as is, the card
	 * and additional-id columns map to Card.code, AdditionalId.type and AdditionalId.code, and
	 * other keys use the UMPrincipal property of the same name.
	 */
	public void validateAndConvertData(Map UMcontextMap) throws ConvertException, ValidateException {
		// Attention:字符串与数字的转换,假设txt文件中的值都是正确的,需要进行转换工作。
		filteNULL2null(UMcontextMap);
		for (Object key : UMcontextMap.keySet()) {
			if (UMcontextMap.get(key) != null) {
				Class entityName = UMPrincipal.class;
				String propertyName = (String) key;
				if (propertyName.equals("password")) {
					continue;// password 特殊处理；
				} else if (propertyName.equals("cardcode")) {
					entityName = Card.class;
					propertyName = "code";
				} else if (propertyName.equals("aidtype")) {
					entityName = AdditionalId.class;
					propertyName = "type";
				} else if (propertyName.equals("aidcode")) {
					entityName = AdditionalId.class;
					propertyName = "code";
				}
				EntityUIPropertyInfo epi = entityFullInfoPool.getEntityUIInfo(entityName).getEntityUIPropertyInfo(propertyName);
				// Keys with no property info keep their raw string value.
				if (epi != null) {
					UMcontextMap.put(key, checkSave(UMcontextMap.get(key), epi));
				}
			}
		}
	}

	/**
	 * Closes the current connection and opens a fresh one with auto-commit off, so the next Commit
	 * or rollback acts on it.
	 */
	private void synOneRecordToDb(Map<?, ?> oneRecord) throws SQLException, ScriptException {
		ucon.close();
		this.ucon = this.umDatasource.getConnection();
		this.ucon.setAutoCommit(false);
	}

	public void synOneTxtFileToDb(String fname) throws InterruptedException {
		Iterator<Integer> iter = allRecordsInOneTxtFile.keySet().iterator();
		while (iter.hasNext()) {
			// Incremented before any check, so rejected rows also count toward the batch size and
			// toward finished.
			count++;
			Object key = iter.next();
			Map<?, ?> oneRecord = allRecordsInOneTxtFile.get(key);
			buildCurrentUserInfo(oneRecord);
			String position = "所在文件：" + fname + "所在行：" + key + "。";
			try {

				validateAndConvertData(oneRecord);
				valueFilter(oneRecord, fname, key);

				synOneRecordToDb(oneRecord);

			} catch (ParseException e) {

				logErrorMsg(e, "时间戳转换错误！" + position, true);
				log.debug(e, e);
				error++;
				continue;
			} catch (ScriptException e) {

				logErrorMsg(e, "时间戳转换错误！" + position, true);
				log.debug(e, e);
				error++;
				continue;
			} catch (SQLException e) {
				logErrorMsg(e, "数据库错误！" + position, true);
				error++;
				continue;
			} catch (ValidateException e) {

				logErrorMsg(e, "数据效验错误！" + position + SuperException.fixMessage(e, Locale.getDefault()).getMessage(),
				        true);
				log.debug(e, e);
				error++;
				continue;
			} catch (ConvertException e) {
				logErrorMsg(e, "数据转换错误！" + position + SuperException.fixMessage(e, Locale.getDefault()).getMessage(),
				        true);
				log.debug(e, e);
				error++;
				continue;
			} catch (Throwable t) {
				logErrorMsg(t, position, true);
				error++;
				continue;
			}

			// Because Commit resets count, this fires when the batch reaches maxRecordPerCommit,
			// e.g. after every 100 rows for a value of 100; the value must be positive, since zero
			// makes the modulo throw ArithmeticException.
			if (count % taskConfig.maxRecordPerCommit == 0) {
				Commit();
			}

			// Thread.interrupted clears the flag; the rethrown exception ends Do and is handled in
			// run.
			if (Thread.interrupted()) {
				try {
					CancelAction();
				} catch (InterruptedException e) {
					logErrorMsg(e, "用户强行终止！", false);
					log.debug(e, e);
					throw e;
				}
			}
		}
		// After the last row the file's own name time advances the mark, so the next run's
		// fetchRecordsFiles skips this file.
		String fileNameWithoutExt = fname.substring(0, fname.lastIndexOf("."));
		Date tmpLastRecordTimestamp = null;
		try {
			tmpLastRecordTimestamp = dateFormat.parse(fileNameWithoutExt);
			if (tmpLastRecordTimestamp.after(lastRecordTimestamp)) {
				lastRecordTimestamp = tmpLastRecordTimestamp;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True while rows since the last commit are still pending.
	 */
	public boolean checkSomeRecordsHasNotCommit() {
		return count > 0;
	}

	public void beforeSynAction() {
		taskInfo.setRunning(true);
		taskLogService.log(taskInfo.name, taskInfo.currentStatus = "开始运行", lastRecordTimestamp);
	}

	/**
	 * Logs the run totals, clears the running flag and closes ucon through a Destroyer.
	 */
	public void afterSynAction() {
		taskLogService.log(taskConfig.name, taskInfo.currentStatus = "执行完毕,完成记录" + finished + "更新数" + updated + "失败数:" + error,
		        lastRecordTimestamp);
		synCache();
		taskInfo.setRunning(false);
		// Close related db objects;
		List<Destroyer> destroyerList = new ArrayList<Destroyer>();
		destroyerList.add(new Destroyer(ucon, "close"));
		destroyDbRelatedObject(destroyerList);
	}

	/**
	 * Destroys in reverse order of insertion, so objects added later are released first, then
	 * empties the list.
	 */
	public void destroyDbRelatedObject(List<Destroyer> destroyerList) {// 释放关闭共在同一事务中的相关对象，按照顺序释放；
		for (int i = destroyerList.size() - 1; i > -1; i--) {
			destroyerList.get(i).destroy();
		}
		destroyerList.clear();
	}

	/**
	 * A file that cannot be opened or parsed is logged and skipped; the stream is closed before
	 * syncing because the rows are already in memory.
	 */
	private void Do() throws InterruptedException {
		beforeSynAction();
		for (File ft : getAllValideFiles()) {
			InputStream fin = null;
			try {
				fin = new FileInputStream(ft);
				fetchAllRecordsInOneFile(fin);
			} catch (FileNotFoundException e) {
				logErrorMsg(e, "文本文件没有找到！", false);
				log.debug(e, e);
				continue;
			} catch (DioException e) {
				logErrorMsg(e, "文本文件读取错误！文件名:" + ft.getName(), false);
				log.debug(e, e);
				continue;
			} finally {
				if (fin != null) {
					try {
						fin.close();
					} catch (IOException e) {
					}
				}
			}
			synOneTxtFileToDb(ft.getName());
		}

		// Commits the last partial batch; an InterruptedException skips this and afterSynAction.
		if (checkSomeRecordsHasNotCommit()) {
			Commit();
		}
		afterSynAction();
	}

	private void synCache() {
	}

	@Override
	public void run() {
		// Outside all time ranges the run only clears the running flag, leaving counters and the
		// connection untouched.
		if (!wetherCanRun()) {
			taskInfo.setRunning(false);
			return;
		}
		try {
			initTaskParameters();
			Do();
		} catch (InterruptedException e) {
			// After an interruption only the flag is cleared and the connection closed, with no
			// totals written to the log.
			taskInfo.setRunning(false);
			new Destroyer(ucon, "close").destroy();
		} catch (SQLException e) {
			logErrorMsg(e, "数据库错误！", false);
		}
	}

	/**
	 * Uses the property's formatted converter, applying the parsed format when one is set;
	 * otherwise EasyConverter converts to String with the optional format; the result is then
	 * checked through crudService and returned to replace the map value.
	 */
	public Object checkSave(Object value, EntityUIPropertyInfo enityUIPropertyInfo) throws ConvertException, ValidateException {
		IConverter converter;

		Object rt = null;
		converter = enityUIPropertyInfo.getFormatedConverter();
		if (converter != null) {
			String format = enityUIPropertyInfo == null ? "" : enityUIPropertyInfo.getFormat();
			rt = (format == null || format.length() == 0) ? converter.convert(value) : converter.convert(value, converter.parseFormat(format));
		} else {
			Class type = String.class;
			String format = enityUIPropertyInfo == null ? "" : enityUIPropertyInfo.getFormat();
			rt = (format == null || format.length() == 0) ? defaultConverter.convert(value, type) : defaultConverter.convert(value, type, format);
		}
		if (enityUIPropertyInfo != null)
			check(rt, enityUIPropertyInfo);
		return rt;
	}

	public void check(Object value, EntityUIPropertyInfo enityUIPropertyInfo) throws ValidateException {
		crudService.check(enityUIPropertyInfo, value, null, false);
	}

}
