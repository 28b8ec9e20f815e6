/*
 * Contract for storing IDioFilter instances under names and fetching them back.
 */
package com.garvanix.um.task.syn.filter;

import com.garvanix.common.dio.IDioFilter;

public interface IFilterFactory {
	public void register(String name, IDioFilter filter);

	public IDioFilter getFilter(String name);
}
