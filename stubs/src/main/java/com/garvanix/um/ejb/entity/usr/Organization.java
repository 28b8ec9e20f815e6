/* Stand-in for the platform's entity com.garvanix.um.ejb.entity.usr.Organization: a plain bean. */
package com.garvanix.um.ejb.entity.usr;

public class Organization {
	private String id;

	public void setId(String id) {
		this.id = id;
	}
}
