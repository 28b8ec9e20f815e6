/*
 * Converter that picks a password scheme from the PASSWORDTYPE value and asks PasswordFactory for
 * the matching IPassword. It stores what that scheme produces from the whole record map in
 * um.password.
 */
package com.garvanix.um.task.syn.conveters;

import com.garvanix.common.annotations.es.ESRef;
import com.garvanix.common.annotations.es.EasyService;
import com.garvanix.common.dio.DioConvertException;
import com.garvanix.common.dio.IDioConveter;
import com.garvanix.common.ejb.manage.ValidateException;
import com.garvanix.um.task.syn.password.IPassword;
import com.garvanix.um.task.syn.password.PasswordFactory;

import java.util.Map;

import org.osgi.service.component.ComponentContext;

@EasyService
public class PasswordFromStrategy implements IDioConveter {
	@ESRef
	IConverterFactory cf;

	protected void activate(ComponentContext context) {
		cf.register(PasswordFromStrategy.class.getName(), this);
	}

	public Map convert(Map m) throws DioConvertException {
		// A missing type fails the record rather than leaving um.password unset.
		String typeString = (String) m.get("PASSWORDTYPE");
		if (null == typeString) {
			throw new DioConvertException("密码方案不能为空！");
		}

		int type = -1;
		try {
			// A non-numeric value such as "abc" fails here, and the error text quotes it.
			type = Integer.parseInt(typeString);
		} catch (Throwable e) {
			throw new DioConvertException("密码方案配置错误！密码方案："
					+ typeString);
		}
		IPassword password = PasswordFactory.getPasswordInstance(type);
		// When the factory returns null for the number, the same error as a parse failure is
		// thrown.
		if (null == password) {
			throw new DioConvertException("密码方案配置错误！密码方案："
					+ typeString);
		} else {
			try {
				// ValidateException from the scheme is wrapped, so callers only have to handle
				// DioConvertException.
				m.put("um.password", password.getPassword(m));
			} catch (ValidateException e) {
				throw new DioConvertException(e);
			}
		}
		return m;
	}

}
