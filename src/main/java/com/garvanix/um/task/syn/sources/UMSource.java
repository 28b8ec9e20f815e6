/*
 * Lists the import files for a task from the folder named by the DIR entry of its config, scanning
 * one level deep. Each file is kept only if checkFileValidate accepts its name, tenant and
 * timestamp and fileIsValidate accepts its size. On activation the source registers itself in
 * SourceFactory under its class name, and callers fetch it by that key.
 */
package com.garvanix.um.task.syn.sources;

import com.garvanix.common.annotations.es.ESRef;
import com.garvanix.common.annotations.es.EasyService;
import com.garvanix.common.log.ILog;
import com.garvanix.um.task.syn.server.multiorg.MultiTask;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.osgi.service.component.ComponentContext;

@EasyService
public class UMSource implements ISynSource{
	@ESRef
	SourceFactory sf;
	@ESRef
	ILog log;
	protected void activate(ComponentContext context) {
		sf.register(UMSource.class.getName(),this);//注册哪个类
	}

	/**
	 * 1. 取整个目录
	 * 2. 不为目录则返回空列表
	 * 3. 不为txt格式略过
	 * 4. 不为本租户(文件头)略过
	 * 5. 解析时间不为小于当前时间,不大于upTime的略过
	 * 7. 达到1000MB的文件不读.
	 */
	public List<File> getFileLists(MultiTask m) {
		return fetchRecordsFiles(m);
	}
	
	private List<File> fetchRecordsFiles(MultiTask m) {
		File txtFilesFolder = new File((String)m.getTaskConfig().get("DIR"));
		List<File> recordsFiles=new ArrayList();
		if(txtFilesFolder.isDirectory()) {//1,2
			for(File txtFile:txtFilesFolder.listFiles()) {
				if(checkFileValidate(txtFile,m))
					recordsFiles.add(txtFile);
				}
			return recordsFiles;
		}
		// A missing path or a plain file yields an empty list, not null.
		return recordsFiles;
	}
	
	/**
	 * 文件不为txt略过
	 * 只能读规定格式的
	 * 只读自己租户的
	 * */
	private boolean checkFileValidate(File txtFile, MultiTask m) {
		if (txtFile.getName().toLowerCase().endsWith(".txt")) {//3
			String fileNameWithoutExt = txtFile.getName().substring(0, txtFile.getName().lastIndexOf("."));
			String[] orgCodeAndTime = fileNameWithoutExt.split("@");
			if (orgCodeAndTime.length == 2 && orgCodeAndTime[0].equals(m.getTaskConfig().get("TENANTCODE"))) {//4
				try {
					DateFormat timestampFormat =new SimpleDateFormat("yyyyMMddkkmmss");
					Date fileDate = timestampFormat.parse(orgCodeAndTime[1]);
					// Both bounds are exclusive: a file stamped exactly at the last record
					// timestamp is skipped, as is one dated in the future.
					if (fileDate.after(m.getLastRecordTimestamp()) && fileDate.before(new Date())) {//5
						return fileIsValidate(txtFile);
					}
				} catch (ParseException e) {
					return false;
				}
			}
		}
		return false;
	}
	/**
	 * 1024*1024*1000 = 1,048,576,000 bytes, which still fits in an int before widening to long.
	 */
	private final long MAX_FILE_SIZE=1024*1024*1000;
	private boolean fileIsValidate(File txtFile) {
		long length = txtFile.length();
		if (MAX_FILE_SIZE <= length) {//7 长度达到1000MB
			log.info("文件太大，不予导入！filename=" + txtFile.getName() + ",size=" + length + "Bytes");
		}
		if (MAX_FILE_SIZE > length) {//文件长度正常
			return true;
		}
		return false;
	}
}
