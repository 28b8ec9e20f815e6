package com.garvanix.um.task.syn.server.multiorg;

import com.garvanix.common.annotations.es.EasyService;
import com.garvanix.common.annotations.es.Property;

/**
 * 基础模式(TaskManager)使用的任务日志服务
 */
@EasyService(properties = { @Property(name = "id", value = "SingleLogService") })
public class SingleLogServiceImp extends MultiLogServiceImp {
}
