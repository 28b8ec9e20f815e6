/*
 * Rejects a record whose um.timestamp lies in the future, compared with the clock when validate
 * runs. Like the other validators, it registers itself with the factory when activated.
 */
package com.garvanix.um.task.syn.validators;

import com.garvanix.common.annotations.es.ESRef;
import com.garvanix.common.annotations.es.EasyService;
import com.garvanix.common.dio.DioException;
import com.garvanix.common.dio.DioValidateException;
import com.garvanix.common.dio.IDioValidator;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;

import org.osgi.service.component.ComponentContext;

@EasyService
public class DateValidator implements IDioValidator {
	
	@ESRef IValidatorFactory vf;
	
	@Override
	public void validate(Map tempUMcontextMap) throws DioValidateException,
			DioException {
		// The record must hold a java.sql.Timestamp under um.timestamp. Otherwise the cast or the
		// getTime call throws.
		final Timestamp timestamp = (Timestamp) tempUMcontextMap.get("um.timestamp");
		Date recordTimaStamp = new Date(timestamp.getTime());
		// A timestamp equal to the current instant passes, because after() is strict.
		if(recordTimaStamp.after(new Date())){
			throw new DioValidateException("时间戳不能大于当前系统时间");
		}
	}
	
	protected void activate(ComponentContext ctx)
	{
		vf.register(DateValidator.class.getName(), this);
	}
}
