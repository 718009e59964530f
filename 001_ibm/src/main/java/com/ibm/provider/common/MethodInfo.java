package com.ibm.provider.common;

import com.ibm.cim.CIMValue;

import java.util.Vector;

/**
 * Describes how an extrinsic method of a class is served (ProviderDictionary.setMethodInfo): either
 * by a Java method of the same name on the processor object (or on the provider when the processor
 * is null), which gets a ProviderContext and the CIM parameters in the order they were added, or by a
 * constant value when no Java method is named.
 */
public class MethodInfo {
	/** Name of the Java method, null for a constant result */
	public String methodName;
	/** The result returned when no Java method is named */
	public CIMValue constValue;
	/** The result returned when a mandatory parameter is missing or a parameter has the wrong type */
	public CIMValue invalidParameterCode;
	/** The object that implements the Java method; null means the provider itself */
	public Object methodProcessor;

	/**
	 * parameterNames and mandatory are parallel: index i of each describes the i-th parameter.
	 * addParameter keeps them the same length.
	 */
	private Vector parameterNames = new Vector();
	private Vector mandatory = new Vector();

	public MethodInfo(String javaMethod, CIMValue constValue, CIMValue invalidParameterCode,
			Object processor) {
		this.methodName = javaMethod;
		this.constValue = constValue;
		this.invalidParameterCode = invalidParameterCode;
		this.methodProcessor = processor;
	}

	/**
	 * With this constructor invalidParameterCode is null.
	 */
	public MethodInfo(String javaMethod, CIMValue constValue, Object processor) {
		this(javaMethod, constValue, null, processor);
	}

	/**
	 * Adds the next CIM parameter; it becomes the next argument of the Java method.
	 * @param cimName the name of the CIM parameter
	 * @param isMandatory true if the call is refused when the parameter is missing
	 */
	public void addParameter(String cimName, boolean isMandatory) {
		parameterNames.add(cimName);
		mandatory.add(Boolean.valueOf(isMandatory));
	}

	/** @return the name of the i-th CIM parameter (ArrayIndexOutOfBoundsException past the last) */
	public String getCIMParameterName(int i) {
		return (String) parameterNames.elementAt(i);
	}

	/**
	 * Uses the same index as getCIMParameterName and throws the same exception past the last
	 * parameter.
	 */
	public boolean isMandatory(int i) {
		return ((Boolean) mandatory.elementAt(i)).booleanValue();
	}
}
