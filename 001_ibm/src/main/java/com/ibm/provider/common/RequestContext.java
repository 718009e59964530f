package com.ibm.provider.common;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMValue;

import java.util.Vector;

/**
 * One CIM request as the generic provider hands it to the provider hooks: the class asked for, the
 * CIM operation (ProviderDictionary.CIM_ENUMERATE, CIM_GETINSTANCE, CIM_SETPROPERTY, or a method
 * name), the source object of an association request or the object of the operation, the
 * association class, whether object paths or instances are wanted, and for SetProperty the property.
 */
public class RequestContext {
	public CIMClass cimClass;
	/**
	 * This is either one of the ProviderDictionary operation constants or the name of an extrinsic
	 * method.
	 */
	public String command;
	public CIMObjectPath sourceCOP;
	public CIMClass assocClass;
	public String nameSpace;
	/**
	 * True when only object paths, not whole instances, are to be returned.
	 */
	public boolean pathOnly;
	public boolean isAssociation;
	public String propertyName;
	public CIMValue propertyValue;
	/** The role (reference property) of the source object in the association, if known */
	public String sourceRole;
	/** Property filters of the request (attribute, operator, value), null when unfiltered */
	public Vector filterAttributes;
	public Vector filterOperators;
	public Vector filterValues;
	/** The device configurations the request is restricted to, null for those of the object */
	public DeviceConfiguration[] deviceConfigs;

	/**
	 * The filters, sourceRole and deviceConfigs are not set here and stay null until they are
	 * assigned.
	 */
	public RequestContext(CIMClass cimClass, String command, CIMObjectPath sourceCOP,
			CIMClass assocClass, String nameSpace, boolean pathOnly, boolean isAssociation,
			String propertyName, CIMValue propertyValue) {
		this.cimClass = cimClass;
		this.command = command;
		this.sourceCOP = sourceCOP;
		this.assocClass = assocClass;
		this.nameSpace = nameSpace;
		this.pathOnly = pathOnly;
		this.isAssociation = isAssociation;
		this.propertyName = propertyName;
		this.propertyValue = propertyValue;
	}
}
