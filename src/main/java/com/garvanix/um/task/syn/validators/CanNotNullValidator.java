/*
 * Checks that a record map holds non-null values for four required keys: card.code, um.name,
 * um.userType and um.local.loginId. When the component activates, it registers itself with the
 * injected validator factory under its own class name.
 */
package com.garvanix.um.task.syn.validators;

import com.garvanix.common.annotations.es.ESRef;
import com.garvanix.common.annotations.es.EasyService;
import com.garvanix.common.dio.DioException;
import com.garvanix.common.dio.DioValidateException;
import com.garvanix.common.dio.IDioValidator;

import java.util.Map;

import org.osgi.service.component.ComponentContext;

@EasyService
public class CanNotNullValidator implements IDioValidator {
    @ESRef IValidatorFactory vf;
    
    @SuppressWarnings("rawtypes")
	@Override
    public void validate(Map tempUMcontextMap) throws DioValidateException,DioException {
        // Checks run in a fixed order and stop at the first missing key. An absent key and a key
        // mapped to null are treated the same.
        if(tempUMcontextMap.get("card.code") == null){
            throw new DioValidateException("卡号不能为空");
        }else if( tempUMcontextMap.get("um.name") == null ){
            throw new DioValidateException("姓名不能为空");
        }else if(tempUMcontextMap.get("um.userType") == null){
            throw new DioValidateException("用户类型不能为空");
        }else if(tempUMcontextMap.get("um.local.loginId") == null) {
            throw new DioValidateException("用户名不能为空");
        }
    }
    protected void activate(ComponentContext ctx)
	{
		// Registers under the fully qualified class name, so callers look this validator up by
		// that string.
		vf.register(CanNotNullValidator.class.getName(), this);
	}
}
