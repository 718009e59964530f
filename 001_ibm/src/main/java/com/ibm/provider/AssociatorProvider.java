package com.ibm.provider;

import com.ibm.cim.CIMException;
import com.ibm.cim.CIMObjectPath;

import java.util.Vector;

/**
 * A provider of the instances of association classes.
 */
public interface AssociatorProvider extends CIMProvider {

	/**
	 * @return the instances associated with objectName through assocClass
	 */
	public Vector associators(long operationContext, CIMObjectPath assocClass, CIMObjectPath objectName,
		String resultClass, String role, String resultRole, boolean includeQualifiers,
		boolean includeClassOrigin, String[] propertyList) throws CIMException;

	/**
	 * @return the object paths of the instances associated with objectName through assocClass
	 */
	public Vector associatorNames(long operationContext, CIMObjectPath assocClass, CIMObjectPath objectName,
		String resultClass, String role, String resultRole) throws CIMException;

	/**
	 * @return the association instances of assocClass that refer to objectName
	 */
	public Vector references(long operationContext, CIMObjectPath assocClass, CIMObjectPath objectName,
		String role, boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList)
		throws CIMException;

	/**
	 * @return the object paths of the association instances of assocClass that refer to objectName
	 */
	public Vector referenceNames(long operationContext, CIMObjectPath assocClass, CIMObjectPath objectName,
		String role) throws CIMException;
}
