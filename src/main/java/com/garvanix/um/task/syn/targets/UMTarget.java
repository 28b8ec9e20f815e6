/*
 * Writes one record to the database through the task's connection. The principal, the card and up
 * to three additional ids are each handed to a DataToDb writer looked up by key in
 * DataToDbFactory. The principal writer's return value tells whether the row was updated or
 * inserted, and that decides which of the task's running counters rises. On activation it
 * registers itself in TargetFactory under its class name.
 */
package com.garvanix.um.task.syn.targets;

import com.garvanix.common.annotations.es.ESRef;
import com.garvanix.common.annotations.es.EasyService;
import com.garvanix.common.db.ScriptException;
import com.garvanix.common.log.ILog;
import com.garvanix.um.task.syn.data.DataToDb;
import com.garvanix.um.task.syn.data.DataToDbFactory;
import com.garvanix.um.task.syn.server.multiorg.MultiTask;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import org.osgi.service.component.ComponentContext;

@EasyService
public class UMTarget implements ISynTarget {
	// DataToDbFactory中的key
	private static String UM_PRINCIPAL = "com.garvanix.um.task.syn.data.UMPrincal";
	private static String UM_CARD = "com.garvanix.um.task.syn.data.UMCard";
	private static String UM_ADDI = "com.garvanix.um.task.syn.data.UMAddition";
	@ESRef
	TargetFactory tf;
	@ESRef
	DataToDbFactory df;
	@ESRef
	ILog log;

	protected void activate(ComponentContext context) {
		tf.register(UMTarget.class.getName(), this);// 注册哪个类
	}

	/**
	 * 把一条记录的用户、卡和附加标识写入数据库，并统计更新/插入数量
	 */
	public void push(MultiTask m,Map oneRecord) throws SQLException, ScriptException {//update或者insert
		Connection ucon = m.getUcon();
		// Fails before any write when the task holds no connection.
		if (ucon == null) {
			throw new SQLException("不能获取到数据库连接！");
		}
		DataToDb umdtd = df.getDataToDb(UM_PRINCIPAL);
		// Only the principal id is trimmed; the record must carry temp_um_id, and the returned
		// string decides which counter rises at the end.
		String uorin = umdtd.toDb(ucon, oneRecord, ((String) oneRecord.get("temp_um_id")).trim());
		DataToDb carddtd = df.getDataToDb(UM_CARD);
		carddtd.toDb(ucon, oneRecord, (String) oneRecord.get("temp_card_id"));

		if (oneRecord.get("temp_addi_id") != null) {
			DataToDb adddtd = df.getDataToDb(UM_ADDI);
			adddtd.toDb(ucon, oneRecord, (String) oneRecord.get("temp_addi_id"));
		}
		// These branches overwrite temp_addi_id and the aid.* keys in the caller's map, so the
		// base additional id has to be written first.
		if (oneRecord.get("temp_addi_email_id") != null) {
			oneRecord.put("temp_addi_id", oneRecord.get("temp_addi_email_id"));
			oneRecord.put("aid.code", oneRecord.get("temp_addi_email"));
			oneRecord.put("aid.type", oneRecord.get("temp_addi_email_type"));
			oneRecord.put("aid.status", oneRecord.get("aid.um.email.status"));
			DataToDb adddtd = df.getDataToDb(UM_ADDI);
			adddtd.toDb(ucon, oneRecord, (String) oneRecord.get("temp_addi_id"));
		}
		if (oneRecord.get("temp_addi_phone_id") != null) {
			oneRecord.put("temp_addi_id", oneRecord.get("temp_addi_phone_id"));
			oneRecord.put("aid.code", oneRecord.get("temp_addi_phone"));
			oneRecord.put("aid.type", oneRecord.get("temp_addi_phone_type"));
			oneRecord.put("aid.status", oneRecord.get("aid.um.phone.status"));
			DataToDb adddtd = df.getDataToDb(UM_ADDI);
			adddtd.toDb(ucon, oneRecord, (String) oneRecord.get("temp_addi_id"));
		}
		// Any result other than TO_DBTYPE_UPDATE counts as an insert; the card and additional-id
		// results do not affect the counters.
		if (uorin.equals(DataToDb.TO_DBTYPE_UPDATE)) {
			m.getCurrentRunningInfo().setCurupdate(m.getCurrentRunningInfo().getCurupdate()+1);
		} else {
			m.getCurrentRunningInfo().setCurinsert(m.getCurrentRunningInfo().getCurinsert()+1);
		}
	}

}
