/* Stand-in for the maker's sign-in service interface: the plug-in holds a reference and calls nothing on it. */
package com.garvanix.common.security.auth;

public interface ILoginValidateService {
}
