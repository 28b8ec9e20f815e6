/*
 * Stand-in for the platform's entity services: IEntityFullInfoPool (an entity's properties, found from its setters),
 * IEntityCRUDService.check (a value must fit its property's type: a number for an int or long property) and
 * IEntityCRUDPrivateService.querySingle (an Organization or UMTenant looked up by an exact query on its table).
 */
package com.garvanix.common.es;

import com.garvanix.common.ejb.manage.EntityQuery;
import com.garvanix.common.ejb.manage.EntityUIInfo;
import com.garvanix.common.ejb.manage.EntityUIPropertyInfo;
import com.garvanix.common.ejb.manage.IEntityCRUDPrivateService;
import com.garvanix.common.ejb.manage.IEntityCRUDService;
import com.garvanix.common.ejb.manage.ValidateException;
import com.garvanix.common.ejb.relation.IEntityFullInfoPool;
import com.garvanix.um.ejb.entity.usr.Organization;
import com.garvanix.um.ejb.saas.UMTenant;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

public class EntityServices implements IEntityFullInfoPool, IEntityCRUDService, IEntityCRUDPrivateService {
	private static final Map<Class, String> TABLES = new HashMap<Class, String>();
	static {
		TABLES.put(Organization.class, "um_organization");
		TABLES.put(UMTenant.class, "SAAS_TENANT");
	}
	private final DataSource ds;

	public EntityServices(DataSource ds) {
		this.ds = ds;
	}

	public EntityUIInfo getEntityUIInfo(Class entity) {
		return new EntityUIInfo(entity);
	}

	public void check(EntityUIPropertyInfo property, Object value, Object id, boolean update) throws ValidateException {
		Class type = property.getType();
		if (value != null && (type == int.class || type == long.class)) {
			try {
				Long.parseLong(value.toString());
			} catch (NumberFormatException e) {
				throw new ValidateException(property.getName() + "应为数字：" + value);
			}
		}
	}

	// the entity with that id, or null
	public Object querySingle(Class entity, EntityQuery query) {
		String sql = "select id from " + TABLES.get(entity) + " where " + query.property + "=?";
		try (Connection con = ds.getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
			ps.setObject(1, query.value);
			ResultSet rs = ps.executeQuery();
			if (!rs.next()) {
				return null;
			}
			Object rt = entity.newInstance();
			entity.getMethod("setId", String.class).invoke(rt, rs.getString(1));
			return rt;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
