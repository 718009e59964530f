package com.ibm.provider;

import com.ibm.cim.CIMException;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMValue;

import java.util.Vector;

/**
 * A provider of the extrinsic methods of a class.
 */
public interface MethodProvider extends CIMProvider {

	/**
	 * @param inParams  the input parameters (CIMArgument or CIMProperty elements)
	 * @param outParams receives the output parameters
	 * @return the return value of the method
	 */
	public CIMValue invokeMethod(long operationContext, CIMObjectPath op, String methodName,
		Vector inParams, Vector outParams) throws CIMException;
}
