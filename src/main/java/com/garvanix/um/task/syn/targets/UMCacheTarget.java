/*
 * Turns one flat record map into a linked UMPrincipal, Card and AdditionalId graph and stores the
 * user in the login cache under its login id, its card code and each additional code. The entity
 * builders read fixed keys from the map and resolve organization and tenant through two lookup
 * maps that remember query results for the life of the component. push builds the principal first,
 * since the card and the additional ids are linked back to it. It also rewrites the additional-id
 * keys of the record for the email and phone entries. On activation it registers itself in
 * TargetFactory under its class name.
 */
package com.garvanix.um.task.syn.targets;

import com.garvanix.common.annotations.es.ESRef;
import com.garvanix.common.annotations.es.EasyService;
import com.garvanix.common.db.ScriptException;
import com.garvanix.common.ejb.manage.EntityQuery;
import com.garvanix.common.ejb.manage.IEntityCRUDPrivateService;
import com.garvanix.common.log.ILog;
import com.garvanix.um.cache.IUMLoginCache;
import com.garvanix.um.ejb.entity.usr.AdditionalId;
import com.garvanix.um.ejb.entity.usr.Card;
import com.garvanix.um.ejb.entity.usr.Organization;
import com.garvanix.um.ejb.entity.usr.UMPrincipal;
import com.garvanix.um.ejb.saas.UMTenant;
import com.garvanix.um.task.syn.server.multiorg.MultiTask;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.osgi.service.component.ComponentContext;

@EasyService
public class UMCacheTarget implements ISynTarget{

	@ESRef
	IUMLoginCache cache;
	
	/**
	 * Remembers organization lookups by id; entries persist across push calls and hold null for
	 * ids the query did not find.
	 */
	Map<String,Organization> orgIdToOrg=new HashMap();
	Map<String,UMTenant> tenantIdToTenant=new HashMap();
	@ESRef
	TargetFactory tf;
	@ESRef(target = "(unit=#{umunit})")
	IEntityCRUDPrivateService crudPrivate;
	@ESRef
	ILog log;
	
	protected void activate(ComponentContext ctx) {
		tf.register(UMCacheTarget.class.getName(), this);//注册这个target
	}

	protected void deactivate(ComponentContext ctx) {

	}
	/**
	 * 按id查询机构，结果（包括空结果）缓存在orgIdToOrg中
	 */
	private Organization getOrgByOrgId(String orgId) {
		
		Organization org=orgIdToOrg.get(orgId);
		// containsKey lets a stored null count as a hit, so an id that is not found is queried
		// only once.
		if(!orgIdToOrg.containsKey(orgId)&&org==null) {
			EntityQuery e=EntityQuery.createExactQuery("id", orgId);
			org = (Organization) crudPrivate.querySingle(Organization.class, e);
			orgIdToOrg.put(orgId, org);
		}
		return org;
	}
	/**
	 * Uses the same lookup-and-remember scheme as getOrgByOrgId, over tenantIdToTenant.
	 */
	private UMTenant getUMTenantById(String Id) {
		UMTenant umt=tenantIdToTenant.get(Id);
		if(!tenantIdToTenant.containsKey(Id)&&umt==null) {
			EntityQuery e=EntityQuery.createExactQuery("id", Id);
			umt = (UMTenant) crudPrivate.querySingle(UMTenant.class, e);
			tenantIdToTenant.put(Id, umt);
		}
		return umt;
	}
	//从map中获取不同的实体
	private UMPrincipal getUMPrincipalEntityFromMap(Map oneRecord) {
		// Every field comes from a fixed key. The status, userType, timestamp, validdate and
		// um.invalidDate entries must be present, since they are parsed or unwrapped without a
		// null check; birthday is optional.
		UMPrincipal umPrincipal =new UMPrincipal();
		umPrincipal.setId((String)oneRecord.get("temp_um_id"));
		umPrincipal.setLoginId((String)oneRecord.get("um.loginId"));
		umPrincipal.setPassword((String)oneRecord.get("um.password"));
		umPrincipal.setName((String)oneRecord.get("um.name"));
		umPrincipal.setSex((String)oneRecord.get("um.sex"));
		if(oneRecord.get("um.birthday")!=null) {
			java.sql.Date sqlDate=(java.sql.Date)oneRecord.get("um.birthday");
			//（注意需要把数据库中日期属性对应的类型Date的类Import为java.sql.Date，而不是util.Date，否则报错）
			umPrincipal.setBirthday(new java.util.Date(sqlDate.getTime()));
		}
		umPrincipal.setCollegeName((String)oneRecord.get("um.collegeName"));
		umPrincipal.setDepartmentName((String)oneRecord.get("um.departmentName"));
		umPrincipal.setProfessionalName((String)oneRecord.get("um.professionalName"));
		umPrincipal.setPostalCode((String)oneRecord.get("um.postalCode"));
		umPrincipal.setOtherPropertity1((String)oneRecord.get("um.otherPropertity1"));
		umPrincipal.setMailAddr((String)oneRecord.get("um.mailAddr"));
		// Phone and email on the principal come from the aid.um.phone.code and aid.um.email.code
		// keys, separate from the additional-id entries built later.
		umPrincipal.setPhone((String)oneRecord.get("aid.um.phone.code"));
		umPrincipal.setStatus(Integer.parseInt((String)oneRecord.get("um.status")));
		umPrincipal.setUserType(Integer.parseInt((String)oneRecord.get("um.userType")));
		Timestamp time=(Timestamp)oneRecord.get("um.timestamp");
		umPrincipal.getMaintainInfo().setLastModifyTime(new java.util.Date(time.getTime()));
		
		umPrincipal.setOrganization(getOrgByOrgId((String)oneRecord.get("temp_um_org_id")));
		java.sql.Date validateDate=(java.sql.Date)oneRecord.get("validdate");
		java.sql.Date invalidateDate =(java.sql.Date)oneRecord.get("um.invalidDate");
		umPrincipal.setValidDate(new java.util.Date(validateDate.getTime()));
		umPrincipal.setInvalidDate(new java.util.Date(invalidateDate.getTime()));
		umPrincipal.setEmail((String)oneRecord.get("aid.um.email.code"));
		
		// Tenant is resolved from the TENANTID entry through the lookup map, so repeated records
		// of one tenant share one UMTenant instance.
		umPrincipal.setUMTenant(getUMTenantById((String) oneRecord.get("TENANTID")));
		
		//UserGroup没有，先默认0
		umPrincipal.setUserGroup(0);
		umPrincipal.setLocalLoginId((String)oneRecord.get("um.local.loginId"));
	
		return umPrincipal;
	}
	private Card getUMCardEntityFromMap(Map oneRecord) {
		Card c=new Card();
		c.setId((String)oneRecord.get("temp_card_id"));
		c.setCode((String)oneRecord.get("card.code"));

		// The card reuses the principal's validdate and um.invalidDate entries rather than
		// card-specific dates.
		java.sql.Date validateDate=(java.sql.Date)oneRecord.get("validdate");
		java.sql.Date invalidateDate =(java.sql.Date)oneRecord.get("um.invalidDate");
		c.setValidDate(new java.util.Date(validateDate.getTime()));
		c.setInvalidDate(new java.util.Date(invalidateDate.getTime()));
		c.setStatus(Integer.parseInt((String)oneRecord.get("card.status")));
		
		c.setUMTenant(getUMTenantById((String) oneRecord.get("TENANTID")));
		c.setType(1);
		return c;
	}
	/**
	 * Builds from the generic temp_addi_id and aid.* keys; push refills those keys before each
	 * email or phone call, so the same builder serves all three kinds.
	 */
	private AdditionalId getUMAdditionalIdEntityFromMap(Map oneRecord) {
		AdditionalId add=new AdditionalId();
		add.setId((String)oneRecord.get("temp_addi_id"));
		add.setCode((String)oneRecord.get("aid.code"));
		add.setType((String)oneRecord.get("aid.type"));
		
		add.setStatus(Integer.parseInt((String)oneRecord.get("aid.status")));
		
		add.setUMTenant(getUMTenantById((String)oneRecord.get("TENANTID")));
		return add;
		
	}
	
	/**
	 * 把一条记录生成用户实体，并按登录名、卡号和附加标识放入缓存
	 */
	public void push(MultiTask m,Map oneRecord) throws SQLException, ScriptException {
		UMPrincipal um = getUMPrincipalEntityFromMap(oneRecord);
		
		// The principal is stored under its login id before the card and the additional ids are
		// attached to it.
		cache.putUserByLoginId(um.getLoginId(), um);
		
		Card card = getUMCardEntityFromMap(oneRecord);
		// um.getCard() below reads this link, so it must be set before the card-code cache put.
		um.setCard(card);//直接双勾
		card.setPrinciple(um);
		cache.putUserByCardCode(um.getCard().getCode(),um);

		// The base additional id must be handled first, because the email and phone branches
		// overwrite temp_addi_id and the aid.* keys of the caller's map.
		if (oneRecord.get("temp_addi_id") != null) {//sfz/email/phone
			
			AdditionalId addi = getUMAdditionalIdEntityFromMap(oneRecord);
			addi.setOwner(um);
			um.getAdditionalIds().add(addi);
			cache.putUserByAddCode(addi.getCode(), um);
		}
		if (oneRecord.get("temp_addi_email_id") != null) {
			// Copies the email fields into the generic keys; the map stays changed after push
			// returns.
			oneRecord.put("temp_addi_id", oneRecord.get("temp_addi_email_id"));
			oneRecord.put("aid.code", oneRecord.get("temp_addi_email"));
			oneRecord.put("aid.type", oneRecord.get("temp_addi_email_type"));
			oneRecord.put("aid.status", oneRecord.get("aid.um.email.status"));
			AdditionalId addi = getUMAdditionalIdEntityFromMap(oneRecord);
			addi.setOwner(um);
			um.getAdditionalIds().add(addi);
			cache.putUserByAddCode(addi.getCode(), um);
		}
		if (oneRecord.get("temp_addi_phone_id") != null) {
			oneRecord.put("temp_addi_id", oneRecord.get("temp_addi_phone_id"));
			oneRecord.put("aid.code", oneRecord.get("temp_addi_phone"));
			oneRecord.put("aid.type", oneRecord.get("temp_addi_phone_type"));
			oneRecord.put("aid.status", oneRecord.get("aid.um.phone.status"));
			AdditionalId addi = getUMAdditionalIdEntityFromMap(oneRecord);
			addi.setOwner(um);
			um.getAdditionalIds().add(addi);
			cache.putUserByAddCode(addi.getCode(), um);
		}
	}
}
