/*
 * Writes an additional-identifier record from the sync map into um_additionalid. An insert fills
 * id, code, type, status, owner and tenant from map keys and fixes LOGINTYPE to 2 and UPDATETYPE
 * to 1. An update changes only code and status for a given id. The class registers itself with the
 * factory under its class name when activated.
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
public class UMAddition extends DataToDb {
	@ESRef
	DataToDbFactory df;

	/**
	 * This relies on df being injected before activation, or the registration fails.
	 */
	protected void activate(ComponentContext context) {
		df.register(UMAddition.class.getName(), this);
	}
	
	
	
	
	
	/**
	 * The six keys line up with the insert's six placeholders; for example, temp_um_id fills
	 * OWNER_ID and TENANTID fills TENANT_ID.
	 */
	Object [] insertValueLists={"temp_addi_id", "aid.code", "aid.type", "aid.status","temp_um_id",
			"TENANTID"		};
	/**
	 * The last key, temp_addi_id, fills the where id.
	 */
	Object [] updateValueLists = {
			"aid.code", "aid.status","temp_addi_id"
			};


    @Override
    public boolean checkRecordExistInDbByID(Connection con, String ID) throws SQLException {
		 List<Destroyer> destroyerList=new ArrayList();
		 PreparedStatement stmt = con.prepareStatement("select id from um_additionalid where id=?");
		 try {
			 destroyerList.add(new Destroyer(stmt,"close") );
			 stmt.setString(1, ID);
			 ResultSet rs=stmt.executeQuery();
			 // The result set goes to index 0 so its Destroyer runs before the statement's.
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
		   	// This runs after either return, and also when the query throws.
		   	for (int i=0;i<destroyerList.size();i++)
		   		destroyerList.get(i).destroy();
		 }
	     
    }

	@Override
	public String getInsertSql(Map m) {
		StringBuilder rt = new StringBuilder("insert into um_additionalid").
		append("(id,code,TYPE,status,LOGINTYPE,UPDATETYPE,OWNER_ID,TENANT_ID) ").
		append("values").
		append("(?,?,?,?,2,1,?,?)"  );
		return rt.toString();
	}

	 @Override
	public String getUpdateSql(Map m) {
		 
			StringBuilder rt = new StringBuilder("update um_additionalid set ").
				append("code=? ,").
				append("status=? ").
				append("where id=?");
		return rt.toString();
	}

	@Override
	public Object[] getInsertSqlValues(Map m) {
		return  insertValueLists;
	}

	@Override
	public Object[] getupdateSqlValues(Map m) {
		return updateValueLists;
	}
	

}
