/* Stand-in for the platform's entity com.garvanix.um.ejb.entity.usr.AdditionalId: a plain bean with the members the plug-in calls. */
package com.garvanix.um.ejb.entity.usr;

import com.garvanix.um.ejb.saas.UMTenant;

public class AdditionalId {
	private String id;
	private String code;
	private String type;
	private int status;
	private UMTenant umTenant;
	private UMPrincipal owner;

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setUMTenant(UMTenant umTenant) {
		this.umTenant = umTenant;
	}

	public void setOwner(UMPrincipal owner) {
		this.owner = owner;
	}
}
