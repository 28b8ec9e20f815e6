/* Stand-in for the maker's framework class com.garvanix.common.reflect.EasyConverter: converts a value to a String, a date in the given format. */
package com.garvanix.common.reflect;

import com.garvanix.common.convert.ConvertException;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EasyConverter {
	public Object convert(Object value, Class type) throws ConvertException {
		return convert(value, type, null);
	}

	public Object convert(Object value, Class type, String format) throws ConvertException {
		if (type != String.class) {
			throw new ConvertException("不支持转换为" + type.getName());
		}
		if (value == null) {
			return null;
		}
		if (value instanceof Date && format != null) {
			return new SimpleDateFormat(format).format((Date) value);
		}
		return value.toString();
	}
}
