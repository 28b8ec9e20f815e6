/*
 * Lets validators register by name and be looked up later by that name.
 */
package com.garvanix.um.task.syn.validators;

import com.garvanix.common.dio.IDioValidator;

public interface IValidatorFactory {
	public void register(String name, IDioValidator validator);
	public IDioValidator getValidator(String name);
}
