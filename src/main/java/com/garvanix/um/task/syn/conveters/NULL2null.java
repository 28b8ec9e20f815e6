/*
 * Converter that turns every String value spelled NULL, in any letter case, into a real null,
 * leaving all other values and keys untouched.
 */
package com.garvanix.um.task.syn.conveters;

import com.garvanix.common.annotations.es.ESRef;
import com.garvanix.common.annotations.es.EasyService;
import com.garvanix.common.dio.DioConvertException;
import com.garvanix.common.dio.IDioConveter;

import java.util.Locale;
import java.util.Map;

import org.osgi.service.component.ComponentContext;

@EasyService
public class NULL2null implements IDioConveter {
	@ESRef
	IConverterFactory cf;

	protected void activate(ComponentContext context) {
		cf.register(NULL2null.class.getName(), this);
	}

	public Map convert(Map UMcontextMap) throws DioConvertException {
		Object columnValue;
		String value;
		// Only the values of existing keys are replaced, so the key set does not change while it
		// is being iterated.
		for (Object column : UMcontextMap.keySet()) {
			columnValue = UMcontextMap.get(column);
			if (columnValue == null || columnValue.getClass() != String.class) {
				continue;
			}
			value = (String) columnValue;
			// The value is upper-cased with Locale.ENGLISH so that "null" and "Null" match under
			// any default locale; nothing is trimmed, so " null" is kept.
			if (null == value || !"NULL".equals(value.toUpperCase(Locale.ENGLISH))) {
				continue;
			}
			UMcontextMap.put(column, null);
		}
		return UMcontextMap;
	}

}
