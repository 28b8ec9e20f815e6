/*
 * Converter that derives tenant-scoped identifiers for one record map: a login id, phone and email
 * attachment ids, a user id, other attachment ids and a card id. Each is built by joining
 * TENANTCODE and codes with ":". convert runs six helpers in a fixed order on the same map, and
 * each reads keys that earlier converters or helpers left there. The last helper rewrites
 * card.code itself, so every earlier helper sees the raw card code.
 */
package com.garvanix.um.task.syn.conveters;

import com.garvanix.common.annotations.es.ESRef;
import com.garvanix.common.annotations.es.EasyService;
import com.garvanix.common.dio.DioConvertException;
import com.garvanix.common.dio.IDioConveter;

import java.util.Map;

import org.osgi.service.component.ComponentContext;

@EasyService
public class AddIDFromIDAndAidType implements IDioConveter {
	@ESRef
	IConverterFactory cf;

	protected void activate(ComponentContext context) {
		cf.register(AddIDFromIDAndAidType.class.getName(), this);
	}

	/**
	 * Order matters: addCardIdFromTenantCodeAndCardCode must stay last, because it replaces
	 * card.code with "tenant:card". If it ran earlier, TENANTCODE "t1" and card.code "C9" would
	 * give the following helpers ids such as "t1:t1:C9:...".
	 */
	public Map convert(Map m) throws DioConvertException {
		// 由租户代码和本地登录名生成um.loginId
		addLoginId(m);
		// 为电话和邮箱生成附加标识id及带租户代码的code
		addPhoneAddS(m);
		addEmailAddS(m);
		// 由租户代码和卡号生成temp_um_id
		addIDFromTenantCodeAndCardCode(m);
		// 为aids生成temp_addi_id，同时为aid.code生成带租户代码的code值
		addAddIdFromAddCodeAndAddTypeAndOrgCode(m);
		// 生成temp_card_id，同时为card.code生成带租户代码的code值
		addCardIdFromTenantCodeAndCardCode(m);

		return m;
	}

	private void addLoginId(Map m) {
		String tenantCode = (String) m.get("TENANTCODE");
		String localLoginIdInTxt = (String) m.get("um.local.loginId");
		String loginid = localLoginIdInTxt;
		// The tenant is trimmed and prefixed only when it is non-blank: TENANTCODE " t1 " and
		// um.local.loginId "bob" give "t1:bob". A null or blank tenant leaves the local login id
		// as it is, even when that is null.
		if (tenantCode != null && tenantCode.trim().length() > 0) {
			loginid = new StringBuilder(tenantCode.trim()).append(":").append(
					loginid).toString();
		}
		m.put("um.loginId", loginid);
	}

	private void addPhoneAddS(Map m) {
		String phoneNumber = (String) m.get("aid.um.phone.code");
		String phoneTypeInAddIds = (String) m.get("temp_addi_phone_type");
		String tenantCode = (String) m.get("TENANTCODE");
		// String.valueOf turns a null tenant into "null", so building cardid never throws; the
		// result is only stored when the tenant is present.
		String cardid = new StringBuilder(String.valueOf(tenantCode))
				.append(":").append(m.get("card.code")).toString();
		// Tenant "t1", card "C9" and phone type T give temp_addi_phone_id "t1:C9:T".
		if (null != phoneNumber && null != phoneTypeInAddIds && tenantCode!=null) {
			m.put("temp_addi_phone_id",
					new StringBuilder(cardid).append(":")
							.append(phoneTypeInAddIds).toString());
		}
		// Unlike the id, this key is written on every call, whatever the phone and tenant values
		// are.
		m.put("temp_addi_phone",
				new StringBuilder(String.valueOf(tenantCode)).append(":")
						.append(phoneNumber).toString());
	}

	private void addEmailAddS(Map m) {
		String email = (String) m.get("aid.um.email.code");
		String emailType = (String) m.get("temp_addi_email_type");
		String tenantCode = (String) m.get("TENANTCODE");
		String emailTag = (String) m.get("aid.um.email.status");
		String cardid = new StringBuilder(String.valueOf(tenantCode))
				.append(":").append(m.get("card.code")).toString();
		// Both email keys need the email, its type, its status and the tenant; if any of them is
		// missing, neither key is written.
		if (null != email && null != emailType && null != emailTag  && tenantCode!=null) {
			m.put("temp_addi_email_id", new StringBuilder(cardid).append(":").append(emailType).toString());
			m.put("temp_addi_email", new StringBuilder(tenantCode).append(":")
					.append(email).toString());
		}
	}

	private void addIDFromTenantCodeAndCardCode(Map m) {
		// Without a tenant the raw card code is used; TENANTCODE "t1" and card.code "C9" give
		// "t1:C9". Here the tenant is not trimmed, unlike in addLoginId.
		String cardid = null == m.get("TENANTCODE") ? (String) m.get("card.code") : new StringBuilder((String) m.get("TENANTCODE"))
				.append(":").append(m.get("card.code")).toString();

		// With no card code, temp_um_id is left absent rather than set.
		if (null != m.get("card.code")) {
			m.put("temp_um_id", cardid);
		}
	}

	private void addAddIdFromAddCodeAndAddTypeAndOrgCode(Map m) {
		String addCode = (String) m.get("aid.code");
		String addType = (String) m.get("aid.type");
		String tenantCode = (String) m.get("TENANTCODE");
		String varifyTag = (String) m.get("aid.status");
		String cardid = new StringBuilder(String.valueOf(tenantCode))
				.append(":").append(m.get("card.code")).toString();
		if (null != addCode && null != addType && null != varifyTag && tenantCode != null) {
			// 邮箱和电话类型已单独处理
			if (addType.equals(m.get("temp_addi_email_type"))
					|| addType.equals(m.get("temp_addi_phone_type"))) {
				return;
			}
			// For other types, tenant "t1", card "C9", type "3" and code "X" give temp_addi_id
			// "t1:C9:3" and aid.code "t1:X".
			m.put("temp_addi_id", new StringBuilder(cardid).append(":")
					.append(addType).toString());
			m.put("aid.code", new StringBuilder(tenantCode).append(":")
					.append(addCode).toString());
		}
	}

	private void addCardIdFromTenantCodeAndCardCode(Map m) {
		String cardid = null == m.get("TENANTCODE") ? (String) m.get("card.code") : new StringBuilder((String) m.get("TENANTCODE"))
				.append(":").append(m.get("card.code")).toString();

		// temp_card_id and the rewritten card.code hold the same value, for example "t1:C9"; with
		// no card code, both stay untouched.
		if (null != m.get("card.code")) {
			m.put("temp_card_id", cardid);
			m.put("card.code", cardid);
		}
	}
}
