/*
 * Enumerates instances of a named class for the method caller and hands back their object paths as
 * strings. The class is looked up in the caller's namespace and the device branch configuration is
 * taken from the caller's path. The provider's enumInstances then searches with the given property
 * values, reference classes and sink flags. Results go into the context's out list as
 * ResultObjectPaths, and the method returns 0.
 */
package com.ibm.provider.svc.methods;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt32;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.svc.SVCProviderConstants;

import java.util.Vector;

public class FilteringService implements SVCProviderConstants {

	public CIMValue enumerateInstances(ProviderContext aProviderContext, String aClassName, Vector aPropertyValue, Vector aReferenceClass, Vector aSinkFlag, Boolean isDeepInheritance) throws CIMException	{
		boolean deepInheritance = false;	
		// A null flag means no deep inheritance.
		if(isDeepInheritance !=null) {
			deepInheritance = isDeepInheritance.booleanValue();
		}
		CIMObjectPath cop = new CIMObjectPath(aClassName, aProviderContext.cop.getNameSpace());		
		CIMValue returnValue = null;		
		try {			
			CIMClass classRef = null;			
			classRef = aProviderContext.source.getCIMOMHandle().getClass(cop, true);			
			DeviceConfiguration[] config = aProviderContext.source.getBranch(aProviderContext.cop);
			if (config != null) {
				Vector res = aProviderContext.source.enumInstances(aProviderContext.transactionID, cop, deepInheritance, classRef, config, aPropertyValue, aReferenceClass, aSinkFlag);					
				for (int i = 0; i < res.size(); i++) {
					Object path = res.elementAt(i);
					res.setElementAt(path.toString(), i);
				}					
				CIMProperty out = new CIMProperty("ResultObjectPaths", new CIMValue(res, CIMDataType.getPredefinedType(29)));
				aProviderContext.out.add(out);	
				returnValue= new CIMValue(new UnsignedInt32(0L));				
			} else {															
				// A missing branch raises a CIMException so that it takes the same 32768 return as
				// any lookup or enumeration failure.
				throw new CIMException(6);
			}
		} catch (CIMException e) {
			returnValue= new CIMValue( new UnsignedInt32(32768L));
		}			   				
		return returnValue;
	}	
}
