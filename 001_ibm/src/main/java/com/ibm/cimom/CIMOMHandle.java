/*
 * Declares the CIM operations that callers run against the object manager: namespace, class,
 * instance and qualifier type management, property access, method calls, association traversal,
 * queries and session setup. Objects are addressed by a CIMObjectPath, and every operation reports
 * failure as a CIMException. Operations with many results hand them back as an Enumeration.
 */
package com.ibm.cimom;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMNameSpace;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMQualifierType;
import com.ibm.cim.CIMValue;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The CIM operations that providers, the indication processor and the CIM-XML operations call on
 * the object manager.
 */
public interface CIMOMHandle {

	public void authenticate(String username, String password) throws CIMException;

	public void createNameSpace(CIMNameSpace newNameSpace) throws CIMException;

	public void deleteNameSpace(CIMNameSpace nameSpace) throws CIMException;

	public void close() throws CIMException;

	public void deleteClass(CIMObjectPath path) throws CIMException;

	public void deleteInstance(CIMObjectPath path) throws CIMException;

	public void deleteQualifierType(CIMObjectPath path) throws CIMException;

	public Enumeration enumNameSpace(CIMObjectPath path, boolean deep) throws CIMException;

	public Enumeration enumClass(CIMObjectPath path, boolean deep, boolean localOnly) throws CIMException;

	/**
	 * Same as the three-argument form but without the localOnly choice.
	 */
	public Enumeration enumClass(CIMObjectPath path, boolean deep) throws CIMException;

	/**
	 * @return the object paths of the instances
	 */
	public Enumeration enumInstances(CIMObjectPath path, boolean deep) throws CIMException;

	/**
	 * @return the instances
	 */
	public Enumeration enumInstances(CIMObjectPath path, boolean deep, boolean localOnly) throws CIMException;

	public Enumeration enumQualifierTypes(CIMObjectPath path) throws CIMException;

	public CIMClass getClass(CIMObjectPath path, boolean localOnly) throws CIMException;

	public CIMInstance getInstance(CIMObjectPath path, boolean localOnly) throws CIMException;

	/**
	 * The caller passes the input parameters and an outParameters vector alongside the CIMValue
	 * that the call returns.
	 */
	public CIMValue invokeMethod(CIMObjectPath path, String methodName, Vector inParameters,
		Vector outParameters) throws CIMException;

	public CIMQualifierType getQualifierType(CIMObjectPath path) throws CIMException;

	/**
	 * Creating and setting qualifier types are separate operations taking the same arguments.
	 */
	public void createQualifierType(CIMObjectPath path, CIMQualifierType qt) throws CIMException;

	public void setQualifierType(CIMObjectPath path, CIMQualifierType qt) throws CIMException;

	/**
	 * Creating and setting classes are separate operations, like the qualifier type pair above.
	 */
	public void createClass(CIMObjectPath path, CIMClass cls) throws CIMException;

	public void setClass(CIMObjectPath path, CIMClass cls) throws CIMException;

	/**
	 * Unlike the other create operations, this one returns an object path, that of the new
	 * instance.
	 */
	public CIMObjectPath createInstance(CIMObjectPath path, CIMInstance inst) throws CIMException;

	public void setInstance(CIMObjectPath path, CIMInstance inst) throws CIMException;

	public CIMValue getProperty(CIMObjectPath path, String name) throws CIMException;

	public void setProperty(CIMObjectPath path, String name, CIMValue value) throws CIMException;

	/**
	 * The names form takes only the filters assocClass, resultClass, role and resultRole. The full
	 * form below adds includeQualifiers, includeClassOrigin and propertyList.
	 */
	public Enumeration associatorNames(CIMObjectPath objectName, String assocClass, String resultClass,
		String role, String resultRole) throws CIMException;

	public Enumeration associators(CIMObjectPath objectName, String assocClass, String resultClass,
		String role, String resultRole, boolean includeQualifiers, boolean includeClassOrigin,
		String[] propertyList) throws CIMException;

	/**
	 * The reference operations pair up the same way, filtering by resultClass and role.
	 */
	public Enumeration referenceNames(CIMObjectPath objectName, String resultClass, String role)
		throws CIMException;

	public Enumeration references(CIMObjectPath objectName, String resultClass, String role,
		boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws CIMException;

	public String encryptData(String command) throws CIMException;

	/**
	 * The query text and its int type are passed with the path op.
	 */
	public Enumeration execQuery(CIMObjectPath op, String query, int type) throws CIMException;
}
