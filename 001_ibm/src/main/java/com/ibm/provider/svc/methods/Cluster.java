/*
 * Runs cluster-level methods against the device. completeClusterCreation does no work and always
 * returns 1. setLocale turns a locale id into a one-line svservice command, runs it through the
 * provider's executeCmd with the context configuration, and maps the outcome onto a UINT32 return
 * code.
 */
package com.ibm.provider.svc.methods;

import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.svc.SVCProvider;
import com.ibm.provider.svc.SVCProviderConstants;

import java.text.Format;
import java.text.MessageFormat;
import java.util.Vector;

public class Cluster implements SVCProviderConstants {

	
	public CIMValue completeClusterCreation(ProviderContext aProviderContext) {
		CIMValue returnValue = new CIMValue(new Integer(1), CIMDataType.getPredefinedType(CIMDataType.UINT32));
		return returnValue;
	}
	
	public CIMValue setLocale(ProviderContext aProviderContext, UnsignedInt16 id) {
		CIMValue returnValue = null;
		// Only ids 0 to 9 run the command; any other id returns 32768 without calling the device.
		switch (id.intValue()) {
		case 0 :
		case 1 :
		case 2 :
		case 3 :
		case 4 :
		case 5 :
		case 6 :
		case 7 :
		case 8 :
		case 9 :

			String cmdPrefix = "svservice -x locale -c {0}";
			Format idFormat = new MessageFormat(cmdPrefix);
			Object[] args = {id};
			String[] cmd = new String[1];
			cmd[0] = idFormat.format(args).toString();
			Vector results = new Vector();
			
			int error =
				((SVCProvider) aProviderContext.source).executeCmd(
					cmd, 
					aProviderContext.config, 
					null, 
					null, 
					results);
			// Zero means success and a positive code is passed back unchanged; a negative code
			// prints the exception text to standard output and returns 2.
			if (error == 0) {
				returnValue = new CIMValue(new Integer(0), CIMDataType.getPredefinedType(CIMDataType.UINT32));
			} else if (error > 0) {
				returnValue = new CIMValue(new Integer(error), CIMDataType.getPredefinedType(CIMDataType.UINT32));
			} else {
				try {
					throw new CIMException("CLI execution error.");
				} catch (Exception e) {
					System.out.println(e.toString());
					returnValue = new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
				}
			}
			break;
		default :
			returnValue = new CIMValue(new Integer(32768), CIMDataType.getPredefinedType(CIMDataType.UINT32));	
		
		}
		
		
		return returnValue;	
	}
	
}
