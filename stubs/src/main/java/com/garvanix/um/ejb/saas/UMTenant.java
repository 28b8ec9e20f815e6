/* Stand-in for the platform's entity com.garvanix.um.ejb.saas.UMTenant: a plain bean. */
package com.garvanix.um.ejb.saas;

public class UMTenant {
	private String id;

	public void setId(String id) {
		this.id = id;
	}
}
