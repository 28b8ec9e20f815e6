/*
 * Keeps validators in an in-memory map keyed by name. A second registration under the same name
 * replaces the first, and looking up an unknown name returns null.
 */
package com.garvanix.um.task.syn.validators;

import com.garvanix.common.annotations.es.EasyService;
import com.garvanix.common.annotations.es.Property;
import com.garvanix.common.dio.IDioValidator;

import java.util.HashMap;
import java.util.Map;

@EasyService(properties=@Property(name="id",value="vf"))
public class VF implements IValidatorFactory {
	Map<String, IDioValidator> validators = new HashMap<String, IDioValidator>();

	@Override
	public void register(String name, IDioValidator validator) {
		validators.put(name, validator);
	}

	@Override
	public IDioValidator getValidator(String name) {
		return validators.get(name);
	}
	
}
