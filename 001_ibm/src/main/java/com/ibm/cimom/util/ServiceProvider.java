package com.ibm.cimom.util;

/**
 * A service provider named by a serviceprovider= line of the parameter file: the class that gives
 * the language and attributes of an SLP registration of the CIMOM.
 */
public class ServiceProvider {

	private String className;

	public ServiceProvider(String className) {
		this.className = className;
	}

	public String getClassName() {
		return className;
	}
}
