/* Stand-in for the platform's entity com.garvanix.um.ejb.entity.usr.UMPrincipal: a plain bean with the members the plug-in calls. */
package com.garvanix.um.ejb.entity.usr;

import com.garvanix.um.ejb.saas.UMTenant;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UMPrincipal {
	private String id;
	private String loginId;
	private String password;
	private String name;
	private String sex;
	private Date birthday;
	private String collegeName;
	private String departmentName;
	private String professionalName;
	private String postalCode;
	private String otherPropertity1;
	private String mailAddr;
	private String phone;
	private int status;
	private int userType;
	private Organization organization;
	private Date validDate;
	private Date invalidDate;
	private String email;
	private UMTenant umTenant;
	private int userGroup;
	private String localLoginId;
	private Card card;
	private List<AdditionalId> additionalIds = new ArrayList<AdditionalId>();
	private MaintainInfo maintainInfo = new MaintainInfo();

	public void setId(String id) {
		this.id = id;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public void setCollegeName(String collegeName) {
		this.collegeName = collegeName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public void setProfessionalName(String professionalName) {
		this.professionalName = professionalName;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public void setOtherPropertity1(String otherPropertity1) {
		this.otherPropertity1 = otherPropertity1;
	}

	public void setMailAddr(String mailAddr) {
		this.mailAddr = mailAddr;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public void setOrganization(Organization organization) {
		this.organization = organization;
	}

	public void setValidDate(Date validDate) {
		this.validDate = validDate;
	}

	public void setInvalidDate(Date invalidDate) {
		this.invalidDate = invalidDate;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setUMTenant(UMTenant umTenant) {
		this.umTenant = umTenant;
	}

	public void setUserGroup(int userGroup) {
		this.userGroup = userGroup;
	}

	public void setLocalLoginId(String localLoginId) {
		this.localLoginId = localLoginId;
	}

	public Card getCard() {
		return card;
	}

	public void setCard(Card card) {
		this.card = card;
	}

	public List<AdditionalId> getAdditionalIds() {
		return additionalIds;
	}

	public MaintainInfo getMaintainInfo() {
		return maintainInfo;
	}

	public static class MaintainInfo {
		private Date lastModifyTime;

		public void setLastModifyTime(Date lastModifyTime) {
			this.lastModifyTime = lastModifyTime;
		}
	}
}
