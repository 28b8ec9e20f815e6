/*
 * Converter that rewrites the aid.status and aid.um.email.status flags from true/false text to the
 * codes "2" and "4". Absent flags are left alone, and any other text is rejected.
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
public class TrueORFalseToStatus implements IDioConveter {
	@ESRef
	IConverterFactory cf;

	protected void activate(ComponentContext context) {
		cf.register(TrueORFalseToStatus.class.getName(), this);
	}

	public Map convert(Map m) throws DioConvertException {
		// aid.status is handled first; if it throws, the email flag stays unconverted.
		addiConvert(m);

		emailConvert(m);

		return m;
	}

	private void addiConvert(Map m) throws DioConvertException {
		String addiStatus = (String) m.get("aid.status");

		if (addiStatus != null) {
			// Matching ignores surrounding spaces and case: " TRUE " becomes "2" and "False"
			// becomes "4".
			if (addiStatus.trim().toLowerCase(Locale.ENGLISH).equals("true")) {
				m.put("aid.status", "2");
			} else if (addiStatus.trim().toLowerCase(Locale.ENGLISH).equals(
					"false")) {
				m.put("aid.status", "4");
			} else {
				// Any other text fails, including an already converted "2", so running this
				// converter twice on one map throws.
				throw new DioConvertException("证件号验证标识转换错误！证件号标示："
						+ addiStatus);
			}
		}
	}

	private void emailConvert(Map m) throws DioConvertException {
		// The same rules as addiConvert apply here, to the email flag.
		String addiStatus = (String) m.get("aid.um.email.status");

		if (addiStatus != null) {
			if (addiStatus.trim().toLowerCase(Locale.ENGLISH).equals("true")) {
				m.put("aid.um.email.status", "2");
			} else if (addiStatus.trim().toLowerCase(Locale.ENGLISH).equals(
					"false")) {
				m.put("aid.um.email.status", "4");
			} else {
				throw new DioConvertException("邮箱证验证标识转换错误！邮箱证验证标识："
						+ addiStatus);
			}
		}
	}

}
