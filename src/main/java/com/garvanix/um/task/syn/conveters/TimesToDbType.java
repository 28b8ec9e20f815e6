/*
 * Converter that turns the text dates of a record into JDBC types: um.timestamp becomes a
 * Timestamp, um.birthday and um.invalidDate become java.sql.Date, and validdate is set to a fixed
 * value. A missing um.timestamp is taken from the file name in fname. A missing um.invalidDate is
 * computed as the current time plus DEFAULTVALIDATE months.
 */
package com.garvanix.um.task.syn.conveters;

import com.garvanix.common.annotations.es.ESRef;
import com.garvanix.common.annotations.es.EasyService;
import com.garvanix.common.dio.DioConvertException;
import com.garvanix.common.dio.IDioConveter;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

import org.osgi.service.component.ComponentContext;

@EasyService
public class TimesToDbType implements IDioConveter {
	@ESRef
	IConverterFactory cf;

	protected void activate(ComponentContext context) {
		cf.register(TimesToDbType.class.getName(), this);
	}

	public Map convert(Map tempUMcontextMap) throws DioConvertException {
		// 在此进行前台的时间转换，其中包括数据库所需的不同类型时间的形式转换和参与运算的时间格式转换
		if (tempUMcontextMap.get("um.timestamp") == null) {
			String fname = (String) tempUMcontextMap.get("fname");
			String fileNameWithoutExt = fname.substring(0, fname
					.lastIndexOf("."));
			String[] orgCodeAndTime = fileNameWithoutExt.split("@");
			tempUMcontextMap.put("um.timestamp", orgCodeAndTime[1]);
		}
		try {
			// The formats are built on each call because SimpleDateFormat instances are not
			// thread-safe.
			SimpleDateFormat birthdayFormat = new SimpleDateFormat("yyyy-MM-dd");

			// kk is hour-of-day from 1 to 24, so the text is 14 digits: year, month, day, hour,
			// minute and second.
			DateFormat timestampFormat = new SimpleDateFormat("yyyyMMddkkmmss");
			// A value that cannot be parsed, or that is not a String, becomes a
			// DioConvertException through the catch below.
			long timestamp = timestampFormat.parse(
					(String) tempUMcontextMap.get("um.timestamp")).getTime();
			tempUMcontextMap.put("um.timestamp", new Timestamp(timestamp));

			if (tempUMcontextMap.get("um.birthday") != null) {
				Date date = birthdayFormat.parse((String) tempUMcontextMap
						.get("um.birthday"));
				java.sql.Date sqlDate = new java.sql.Date(date.getTime());
				tempUMcontextMap.put("um.birthday", sqlDate);
			}
			// 默认用户信息有效期的统一设置
			tempUMcontextMap.put("validdate", new java.sql.Date(birthdayFormat
					.parse("1005-01-01").getTime()));
			// This runs after the other conversions, so a failure here still leaves um.timestamp
			// and um.birthday already converted in the map.
			convertInvalidate(tempUMcontextMap);
			return tempUMcontextMap;
		} catch (Throwable e) {
			throw new DioConvertException(e);
		}
	}

	private void convertInvalidate(Map m) throws ParseException {
		// 如果有记录就更新，没有就根据DEFAULTVALIDATE信息自动生成
		// DEFAULTVALIDATE的格式是几个月
		String sID = (String) m.get("um.invalidDate");
		if (sID == null) {
			// DEFAULTVALIDATE is a month count added to the current time: "6" gives a date six
			// months from now. If it is absent as well, parseInt throws and convert wraps the
			// error.
			int defaultDate = Integer
					.parseInt((String) m.get("DEFAULTVALIDATE"));
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(new Date());
			gc.add(GregorianCalendar.MONTH, defaultDate);
			m.put("um.invalidDate", new java.sql.Date(gc.getTime().getTime()));
		} else {
			// A value that is present must be yyyy-MM-dd text.
			SimpleDateFormat birthdayFormat = new SimpleDateFormat("yyyy-MM-dd");
			Date invalidDate = birthdayFormat.parse(sID);
			m.put("um.invalidDate", new java.sql.Date(invalidDate.getTime()));
		}
	}

}
