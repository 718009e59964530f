/*
 * Reads and writes one named property value of the object at the given path, and each call signals
 * failure by throwing CIMException.
 */
package com.ibm.provider;

import com.ibm.cim.CIMException;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMValue;

/**
 * A provider of single property values.
 */
public interface PropertyProvider extends CIMProvider {

	public CIMValue getPropertyValue(long operationContext, CIMObjectPath op, String originClass,
		String propertyName) throws CIMException;

	public void setPropertyValue(long operationContext, CIMObjectPath op, String originClass,
		String propertyName, CIMValue value) throws CIMException;
}
