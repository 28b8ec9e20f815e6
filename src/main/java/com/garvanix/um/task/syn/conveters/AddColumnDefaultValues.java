/*
 * Converter that writes four fixed default values into each record map, overwriting whatever is
 * already under those keys. It registers itself in the converter factory under its class name on
 * activation. AddIDFromIDAndAidType later compares aid.type against the email and phone type keys
 * set here.
 */
package com.garvanix.um.task.syn.conveters;

import com.garvanix.common.annotations.es.ESRef;
import com.garvanix.common.annotations.es.EasyService;
import com.garvanix.common.dio.DioConvertException;
import com.garvanix.common.dio.IDioConveter;

import java.util.Map;

import org.osgi.service.component.ComponentContext;

@EasyService
public class AddColumnDefaultValues implements IDioConveter {
	@ESRef
	IConverterFactory cf;

	/**
	 * cf is dereferenced here, so it must already be injected when activation runs.
	 */
	protected void activate(ComponentContext context) {
		cf.register(AddColumnDefaultValues.class.getName(), this);
	}

	public Map convert(Map m) throws DioConvertException {
		m.put("temp_addi_email_type", "5");
		m.put("temp_addi_phone_type", "7");
		// 增加手机号状态默认值
		m.put("aid.um.phone.status", "4");
		m.put("card.status", "2");
		return m;
	}

}
