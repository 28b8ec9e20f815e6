/*
 * Contract for targets that write one parsed record of a task somewhere; a write may fail with an
 * SQL or script error.
 */
package com.garvanix.um.task.syn.targets;

import com.garvanix.common.db.ScriptException;
import com.garvanix.um.task.syn.server.multiorg.MultiTask;

import java.sql.SQLException;
import java.util.Map;

/**
 * 数据推送到某一目标的接口
 */
public interface ISynTarget{
	public void push(MultiTask m,Map oneRecord) throws SQLException, ScriptException;
	
}
