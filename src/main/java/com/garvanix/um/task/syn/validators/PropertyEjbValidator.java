/*
 * Converts and checks each non-null record value whose key has the form prefix.property, and
 * writes the converted value back into the same map. The prefix chooses an entity class. The
 * entity's UI metadata for the property supplies a converter, a format and the rules passed to the
 * CRUD service check. On activation the component registers with the validator factory.
 */
package com.garvanix.um.task.syn.validators;

import com.garvanix.common.annotations.es.ESRef;
import com.garvanix.common.annotations.es.EasyService;
import com.garvanix.common.convert.ConvertException;
import com.garvanix.common.convert.IConverter;
import com.garvanix.common.dio.DioException;
import com.garvanix.common.dio.DioValidateException;
import com.garvanix.common.dio.IDioValidator;
import com.garvanix.common.ejb.manage.EntityUIPropertyInfo;
import com.garvanix.common.ejb.manage.IEntityCRUDService;
import com.garvanix.common.ejb.manage.ValidateException;
import com.garvanix.common.ejb.relation.IEntityFullInfoPool;
import com.garvanix.common.reflect.EasyConverter;
import com.garvanix.um.ejb.entity.usr.AdditionalId;
import com.garvanix.um.ejb.entity.usr.Card;
import com.garvanix.um.ejb.entity.usr.UMPrincipal;

import java.util.Map;

import org.osgi.service.component.ComponentContext;

@EasyService
public class PropertyEjbValidator implements IDioValidator{
	@ESRef IEntityFullInfoPool entityFullInfoPool = null;
	@ESRef IValidatorFactory vf;
	@ESRef IEntityCRUDService crudService;
	
	@SuppressWarnings("rawtypes")
	@Override
	public void validate(final Map oneRecord) throws DioValidateException,
			DioException {
		for(Object c : oneRecord.keySet()){
			String column = (String)c;
			// A key starting with a dot, or holding no dot, is skipped because indexOf returns 0
			// or -1.
			if((oneRecord.get(c) != null) && (column.indexOf('.') > 0)){
				// For um.local.loginId the entity name is um and the property name is loginId, the
				// last segment. Middle segments are ignored.
				String entityName = column.split("\\.")[0];
				String propertyName = column.split("\\.")[column.split("\\.").length-1];
				@SuppressWarnings({ "unchecked", "unused" })
				Class entity = getEntityFromName(entityName);
				// The password is never converted or checked.
				if(column.equals("um.password")){
					continue;
				}
				// Properties with no UI metadata are left unchanged.
				EntityUIPropertyInfo epi = entityFullInfoPool.getEntityUIInfo(entity).getEntityUIPropertyInfo(propertyName);
				if(epi != null){
					try {
						// The map must be writable, because the converted value replaces the
						// original.
						oneRecord.put(column, checkSave(oneRecord.get(column),epi));
					} catch (ConvertException e) {
						throw new DioValidateException(e);
					} catch (ValidateException e) {
						// The column name is appended to the exception text so the failing field
						// can be identified.
						throw new DioValidateException(e+column);
					}
				}
            }
        }
	}
	/**
	 * A property converter is used when one exists; otherwise EasyConverter converts to String. In
	 * both cases the format string is passed along only when it is non-empty.
	 */
	private Object checkSave(Object i,EntityUIPropertyInfo enityUIPropertyInfo) throws ConvertException, ValidateException{
		Object rt = null;
		@SuppressWarnings({ "static-access", "rawtypes" })
		IConverter converter = enityUIPropertyInfo.getFormatedConverter();
		if(converter!=null)
		{
			@SuppressWarnings("static-access")
			String format = enityUIPropertyInfo==null?"":enityUIPropertyInfo.getFormat();
			rt = format==null||format.length()==0?converter.convert(i):converter.convert(i, converter.parseFormat(format));
		}else{
			@SuppressWarnings({ "rawtypes", "static-access", "unchecked" })
			Class type = String.class;
			@SuppressWarnings("static-access")
			String format = enityUIPropertyInfo==null?"":enityUIPropertyInfo.getFormat();
			EasyConverter defaultConverter = new EasyConverter();
			rt = format==null||format.length()==0?defaultConverter.convert(i, type):defaultConverter.convert(i, type, format);
		}
		// The converted value, not the raw input, is what the check receives.
		if(enityUIPropertyInfo!= null){
			check(rt,enityUIPropertyInfo);
		}
		return rt;
	}
	private void check(final Object value,final EntityUIPropertyInfo enityUIPropertyInfo) throws ValidateException{
		crudService.check(enityUIPropertyInfo, value, null,false);
	}
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private Class getEntityFromName(String name){
		if(name.equals("um")){
			return UMPrincipal.class;
		}else if(name.equals("card")){
			return Card.class;
		}else if(name.equals("aid")){
			return AdditionalId.class;
		}
		return null;
	}
	
    protected void activate(ComponentContext ctx)
    {
        vf.register(PropertyEjbValidator.class.getName(), this);
    }

}
