/*
 * Writes a principal (user) record from the sync map into um_principle, choosing between two
 * insert layouts. When TENANTID holds non-blank text, the insert adds ORGANIZATION_ID, TENANT_ID
 * and a fixed USERGROUP of 0. Otherwise those columns are left out. getInsertSql and
 * getInsertSqlValues each apply the same test to the map, so the SQL and the key list stay paired
 * as long as the map is not changed between the two calls. Updates use one layout and never touch
 * tenant or organization columns.
 */
package com.garvanix.um.task.syn.data;

import com.garvanix.common.annotations.es.ESRef;
import com.garvanix.common.annotations.es.EasyService;
import com.garvanix.um.task.syn.server.Destroyer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.osgi.service.component.ComponentContext;

@EasyService
public class UMPrincal extends DataToDb {
	@ESRef
	DataToDbFactory df;

	protected void activate(ComponentContext context) {
		df.register(UMPrincal.class.getName(), this);
	}
	

	/**
	 * These 22 keys match the 22 placeholders of the multi-tenant insert; for example, temp_org_id
	 * fills ORGANIZATION_ID, and TENANTID fills TENANT_ID just before the fixed USERGROUP.
	 */
	Object [] insertValueListsMulti={
				"temp_um_id", "um.loginId", "um.password", "um.name", "um.sex",
				"um.birthday", "um.collegeName", "um.departmentName", "um.professionalName", "um.postalCode",
				"um.otherPropertity1", "um.mailAddr", "aid.um.phone.code", "um.status", "um.userType", "um.timestamp",
				"temp_um_org_id", "validdate", "um.invalidDate", "aid.um.email.code",
				"TENANTID","um.local.loginId"
				};
	
	/**
	 * These 20 keys match the single-tenant insert's 20 placeholders. It is the multi list without
	 * temp_um_org_id and TENANTID.
	 */
	Object [] insertValueListsSingle={
			"temp_um_id", "um.loginId", "um.password", "um.name", "um.sex",
			"um.birthday", "um.collegeName", "um.departmentName", "um.professionalName", "um.postalCode",
			"um.otherPropertity1", "um.mailAddr", "aid.um.phone.code", "um.status", "um.userType", "um.timestamp",
			 "validdate", "um.invalidDate", "aid.um.email.code", "um.local.loginId"
			};
	
	/**
	 * These 18 keys match the update's 17 set columns, followed by temp_um_id for the where id.
	 */
	Object [] updateValueListsSingle = {
			"um.loginId", "um.password",  "um.name", "um.sex", 
			"um.birthday", "um.collegeName", "um.departmentName",  "um.professionalName", "um.postalCode", 
			"um.otherPropertity1", "um.mailAddr", "aid.um.phone.code", "um.status", "um.userType",

			"um.timestamp","um.local.loginId","aid.um.email.code", "temp_um_id"
	};
	
	// a non-blank tenant id selects the multi-tenant column set
	private boolean  multiVersion(Map m)
	{
		// The value is cast to String, so a non-String TENANTID throws ClassCastException; for
		// example, "  " trims to length 0 and selects the single layout.
		if (m.get("TENANTID")!=null &&((String)m.get("TENANTID")).trim().length()>0 )
			return true;
		 else
			 return false;
		 	
	}
 
	

	@Override
	public String getInsertSql(Map m) {
		
		StringBuilder rt = new StringBuilder(
						"insert into um_principle");	
		if (multiVersion(m))
		{
			rt.append("(");
			rt.append("id,LIFECYCLESTATUS,loginid,password,name");
			rt.append(",sex,birthday,collegeName,departmentName,professionalName");
			rt.append(",postalCode,otherPropertity1,mailaddr,phone,status");
			rt.append(",usertype,lastmodifytime,dtype,version,MSGTYPE");
			rt.append(",ORGANIZATION_ID,validdate,invaliddate,email,TENANT_ID");
			rt.append(",USERGROUP,LOCALLOGINID");								
			rt.append(") values (");
													
			// Literal values sit among the placeholders: LIFECYCLESTATUS is 1, and dtype, version
			// and MSGTYPE are fixed strings, so each "?" here must still line up with its key
			// position.
			rt.append("?,1,?,?,?");
			rt.append(",?,?,?,?,?");
			rt.append(",?,?,?,?,?");
			rt.append(",?,?,'UMPrincipal','1','qq'");
			rt.append(",?,?,?,?,?");
			rt.append(",0,?");
			rt.append(")");													
		}
		else
		{
			rt.append("(");
			rt.append("id,LIFECYCLESTATUS,loginid,password,name");
			rt.append(",sex,birthday,collegeName,departmentName,professionalName");
			rt.append(",postalCode,otherPropertity1,mailaddr,phone,status");
			rt.append(",usertype,lastmodifytime,dtype,version,MSGTYPE");
			rt.append(",validdate,invaliddate,email,LOCALLOGINID");							
			rt.append(") values (");
													
			// This branch is the same as the multi-tenant one up to MSGTYPE, then binds validdate,
			// invaliddate, email and LOCALLOGINID.
			rt.append("?,1,?,?,?");
			rt.append(",?,?,?,?,?");
			rt.append(",?,?,?,?,?");
			rt.append(",?,?,'UMPrincipal','1','qq'");
			rt.append(",?,?,?,?");
			rt.append(")");	
		}
													
							
		return rt.toString();
	}

   @Override
	public String getUpdateSql(Map m) {

	   StringBuilder  rt = new StringBuilder("update um_principle set ").
				append("loginid =?,").
				append("password=?,").
				append("name=?,").
				append("sex=?,").
				append("birthday=?,").
				append("collegeName=?,").
				append("departmentName=?,").
				append("professionalName=?,").
				append("postalCode=?,").
				append("otherPropertity1=?,").
				append("mailaddr=?,").
				append("phone=?,").
				append("status=?,").
				append("usertype=?,").
				append("lastmodifytime=?,").
				append("LOCALLOGINID=?,").
				append("email=?").
				append(" where id=?") ;
		return rt.toString();
	}
   
   
   @Override
	public boolean   checkRecordExistInDbByID (Connection con,String ID) throws SQLException {
	    List<Destroyer> destroyerList=new ArrayList();
	    PreparedStatement stmt = con.prepareStatement("select Id from um_principle where Id=?");
	    ResultSet rs=null;
	    try {
			destroyerList.add(new Destroyer(stmt,"close") );
			stmt.setString(1, ID);
			rs=stmt.executeQuery();
			// The result set goes to index 0 so it is destroyed before the statement, including
			// when the query throws.
			destroyerList.add(0, new Destroyer(rs,"close") );
			if (rs.next())
			{
		    	return true;			 	 
			}
		    else
			{
				return false;
		    }  
	    } finally {
	    	for (int i=0;i<destroyerList.size();i++)
	    	    destroyerList.get(i).destroy();
	    }
	 }
  

   
   
   
	@Override
	public Object[] getInsertSqlValues(Map m) {
		// The same test as in getInsertSql picks the key list, keeping the list and the
		// placeholder count in step, at 22 or 20.
		return multiVersion(m)?insertValueListsMulti:insertValueListsSingle;
	}

	@Override
	public Object[] getupdateSqlValues(Map m) {
		return 	updateValueListsSingle;
	}
  
}
