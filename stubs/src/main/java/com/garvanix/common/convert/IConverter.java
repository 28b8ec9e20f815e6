/* Stand-in for the maker's framework interface: a formatted value converter (called members only). */
package com.garvanix.common.convert;

public interface IConverter<T> {
	public T convert(Object value) throws ConvertException;

	public T convert(Object value, Object format) throws ConvertException;

	public Object parseFormat(String format);
}
