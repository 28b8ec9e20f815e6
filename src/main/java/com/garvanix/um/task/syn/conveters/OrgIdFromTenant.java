/*
 * Converter that looks up the id of the organization whose code equals the trimmed TENANTCODE and
 * stores it in temp_um_org_id. It uses the JDBC connection held by the MultiTask found under the
 * "task" key. It returns the map unchanged when the tenant, the task or the connection is missing.
 */
package com.garvanix.um.task.syn.conveters;

import com.garvanix.common.annotations.es.ESRef;
import com.garvanix.common.annotations.es.EasyService;
import com.garvanix.common.dio.DioConvertException;
import com.garvanix.common.dio.IDioConveter;
import com.garvanix.um.task.syn.server.multiorg.MultiTask;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.osgi.service.component.ComponentContext;

@EasyService
public class OrgIdFromTenant implements IDioConveter {
	@ESRef
	IConverterFactory cf;

	protected void activate(ComponentContext context) {
		cf.register(OrgIdFromTenant.class.getName(), this);
	}

	public Map convert(Map UMcontextMap) throws DioConvertException {
		String tenantCode = (String) UMcontextMap.get("TENANTCODE");
		if (null == tenantCode) {
			return UMcontextMap;
		}
		MultiTask m = (MultiTask) UMcontextMap.get("task");
		if (null == m) {
			return UMcontextMap;
		}
		Connection con = m.getUcon();
		if (null == con) {
			return UMcontextMap;
		}

		String sql = "select t.id from um_organization t where t.code=?";
		String orgid = singleQuery(sql, tenantCode.trim(), con);

		// The key is set even when no row matches, in which case it holds null.
		UMcontextMap.put("temp_um_org_id", orgid);
		return UMcontextMap;

	}

	/**
	 * Returns the first column of the first row, or null when there is no row. Any failure is
	 * wrapped in DioConvertException, and the connection is not closed here.
	 */
	private String singleQuery(final String sql, final String code, final Connection con) throws DioConvertException {
		ResultSet rs = null;
		PreparedStatement statement = null;
		try {
			statement = con.prepareStatement(sql);
			statement.setString(1, code);
			rs = statement.executeQuery();
			String principle_return = null;
			if (rs.next()) {
				principle_return = rs.getString(1);
			}
			rs.close();

			return principle_return;

		} catch (Throwable e) {
			throw new DioConvertException(e);
		} finally {
			// Closes the result set a second time, which has no effect on an already closed
			// ResultSet under JDBC, then closes the statement; any close errors are ignored.
			try {
				if (null != rs)
					rs.close();
				if (null != statement)
					statement.close();
			} catch (SQLException e) {
			}
		}

	}
}
