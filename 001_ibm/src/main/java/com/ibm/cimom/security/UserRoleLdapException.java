package com.ibm.cimom.security;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Thrown by UserRoleAuth when the LDAP directory search for a user or role fails. The message is the text of the code in
 * com.ibm.cim.CimomResourceBundle.
 */
public class UserRoleLdapException extends Exception {

	public UserRoleLdapException(int code) {
		super(message(code));
	}

	private static String message(int code) {
		try {
			// The code is looked up as text, so code 12 is key "12".
			return ResourceBundle.getBundle("com.ibm.cim.CimomResourceBundle").getString(String.valueOf(code));
		} catch (MissingResourceException e) {
			// If the bundle or the key is missing, the message is the bare code.
			return String.valueOf(code);
		}
	}
}
