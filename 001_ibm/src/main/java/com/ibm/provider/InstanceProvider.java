package com.ibm.provider;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;

import java.util.Vector;

/**
 * Provider interface for instance operations on CIM classes.
 */
public interface InstanceProvider extends CIMProvider {
	/**
	 * Enumerates the instances of a class.
	 *
	 * @param operationContext
	 * @param name name of class to reference included in the object path
	 * @param deep
	 * @param cc class of the instances
	 * @return vector of all instances of class.
	 * @see com.ibm.cim.CIMInstance
	 * @exception CIMException
	 */
	public Vector enumInstances(
		long operationContext,
		CIMObjectPath name,
		boolean deep, 
		CIMClass cc) throws CIMException;
	
	/**
	 * Variant of enumInstances that also passes localOnly, the flag getInstance takes as well;
	 * what the flag limits is up to the implementing provider.
	 */
	public Vector enumInstances(
		long operationContext,
		CIMObjectPath name,
		boolean deep,
		CIMClass cc,
		boolean localOnly) throws CIMException;

	/**
	 * Returns a single instance.
	 *
	 * @param operationContext
	 * @param name <b>(CIMObjectPath)</b> referencing provider object
	 * @param cc class of the instance
	 * @param localOnly
	 * @return requested instance (CIMInstance Object)
	 * @see com.ibm.cim.CIMInstance
	 * @exception CIMException
	 */
	public CIMInstance getInstance(
		long operationContext,
		CIMObjectPath name,
		CIMClass cc,
		boolean localOnly) throws CIMException;

	/**
	 * Creates a new instance.
	 *
	 * @param operationContext
	 * @param name <b>(CIMObjectPath)</b> referencing provider object
	 * @param property <b>(CIMInstance)</b> instance to be created
	 * @return object path of new instance (CIMObjectPath object)
	 * @see com.ibm.cim.CIMObjectPath
	 * @exception CIMException
	 */
	public CIMObjectPath createInstance(
		long operationContext,
		CIMObjectPath name,
		CIMInstance property) throws CIMException;	

	/**
	 * Updates an instance.
	 *
	 * @param operationContext
	 * @param modelPath <b>(CIMObjectPath)</b> referencing provider object
	 * @param instanceObject new values of the instance
	 * @exception CIMException
	 */
	public void setInstance(
		long operationContext,
		CIMObjectPath modelPath,
		CIMInstance instanceObject) throws CIMException;

	/**
	 * Deletes an instance.
	 *
	 * @param operationContext
	 * @param name <b>(CIMObjectPath)</b> referencing provider object
	 * @exception CIMException
	 */
	public void deleteInstance(
		long operationContext,
		CIMObjectPath name) throws CIMException;

	/**
	 * Runs a query against the class named by ref; queryLanguage is an int code chosen by the
	 * caller, and matching rows come back as a Vector typed by resultClass.
	 */
	public Vector execQuery(long operationContext, CIMObjectPath ref, String queryString, int queryLanguage, CIMClass resultClass) throws CIMException;

}
