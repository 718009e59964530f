package com.ibm.cimom.security;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Thrown by UserRoleAuth when a parameter of a user-role request is wrong. The message is the text of the code in
 * com.ibm.cim.CimomResourceBundle.
 */
public class UserRoleParmException extends Exception {

	public UserRoleParmException(int code) {
		super(message(code));
	}

	private static String message(int code) {
		try {
			return ResourceBundle.getBundle("com.ibm.cim.CimomResourceBundle").getString(String.valueOf(code));
		} catch (MissingResourceException e) {
			// If the bundle or the key is missing, the message is the bare code.
			return String.valueOf(code);
		}
	}
}
