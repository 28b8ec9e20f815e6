/* Stand-in for the platform's entity com.garvanix.um.ejb.entity.usr.Card: a plain bean with the members the plug-in calls. */
package com.garvanix.um.ejb.entity.usr;

import com.garvanix.um.ejb.saas.UMTenant;

import java.util.Date;

public class Card {
	private String id;
	private String code;
	private Date validDate;
	private Date invalidDate;
	private int status;
	private int type;
	private UMTenant umTenant;
	private UMPrincipal principle;

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setValidDate(Date validDate) {
		this.validDate = validDate;
	}

	public void setInvalidDate(Date invalidDate) {
		this.invalidDate = invalidDate;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUMTenant(UMTenant umTenant) {
		this.umTenant = umTenant;
	}

	public void setPrinciple(UMPrincipal principle) {
		this.principle = principle;
	}
}
