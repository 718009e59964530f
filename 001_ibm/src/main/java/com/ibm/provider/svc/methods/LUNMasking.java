/*
 * LUN masking entry points whose two methods ignore every argument, change nothing and return the
 * string value "Test" instead of a numeric status code.
 */
package com.ibm.provider.svc.methods;

import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMValue;
import com.ibm.provider.common.ProviderContext;

public class LUNMasking {

	public LUNMasking() {

	}
	
	public CIMValue assignAccess(ProviderContext aProviderContext, CIMObjectPath aSubject, CIMObjectPath anAccessRights, CIMObjectPath aTarget) {
		CIMValue returnedValue = new CIMValue("Test", CIMDataType.getPredefinedType(CIMDataType.STRING));		
		return returnedValue;
	}
	
	/**
	 * Returns the same fixed value as assignAccess, so callers cannot tell the two operations
	 * apart by their result.
	 */
	public CIMValue removeAcess(ProviderContext aProviderContext, CIMObjectPath aSubject, CIMObjectPath anAccessRights, CIMObjectPath aTarget) {
		CIMValue returnedValue = new CIMValue("Test", CIMDataType.getPredefinedType(CIMDataType.STRING));		
		return returnedValue;
	}

}
