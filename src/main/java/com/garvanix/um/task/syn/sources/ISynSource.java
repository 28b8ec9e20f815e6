/*
 * Contract for sources that list the files a task should import.
 */
package com.garvanix.um.task.syn.sources;

import com.garvanix.um.task.syn.server.multiorg.MultiTask;

import java.io.File;
import java.util.List;

/*
 * 数据拉取接口
 */
public interface ISynSource{
	public List<File> getFileLists(MultiTask m);
}
