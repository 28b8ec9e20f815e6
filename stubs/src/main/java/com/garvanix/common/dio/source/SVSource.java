/* Stand-in for the maker's framework class com.garvanix.common.dio.source.SVSource: reads separated values, one record a line. */
package com.garvanix.common.dio.source;

import com.garvanix.common.dio.DioException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class SVSource {
	private final InputStream in;
	private final List<String> columns;
	private final String separator;
	private final String encoding;
	private BufferedReader reader;
	private String line;

	public SVSource(InputStream in, List<String> columns, String separator, String encoding) {
		this.in = in;
		this.columns = columns;
		this.separator = separator;
		this.encoding = encoding;
	}

	public void open() throws DioException {
		try {
			reader = new BufferedReader(new InputStreamReader(in, encoding));
			line = reader.readLine();
		} catch (IOException e) {
			throw new DioException(e);
		}
	}

	public boolean hasNext() {
		return line != null;
	}

	// one entry a field, named by the column at its place (a field past the columns by its index)
	public Map next() throws DioException {
		String[] fields = line.split(Pattern.quote(separator), -1);
		Map record = new LinkedHashMap();
		for (int i = 0; i < fields.length; i++) {
			record.put(i < columns.size() ? columns.get(i) : String.valueOf(i), fields[i]);
		}
		try {
			line = reader.readLine();
		} catch (IOException e) {
			throw new DioException(e);
		}
		return record;
	}

	public void close() throws DioException {
		try {
			in.close();
		} catch (IOException e) {
			throw new DioException(e);
		}
	}
}
