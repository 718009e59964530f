package com.ibm.cimom;

/**
 * Role of an authenticated user: the global role that the AuthModule returns (one of the
 * RoleLevel names).
 */
public class UserRole {

	private String globalRole;

	public UserRole(String globalRole) {
		this.globalRole = globalRole;
	}

	/**
	 * @return the global role, for example "Administrator"
	 */
	public String getGlobalRole() {
		return globalRole;
	}

	/**
	 * Returns the role name, so a UserRole prints as its role.
	 */
	public String toString() {
		return globalRole;
	}
}
