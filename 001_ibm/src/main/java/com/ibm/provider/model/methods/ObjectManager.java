package com.ibm.provider.model.methods;

import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMValue;
import com.ibm.cimom.CIMOMHandleLocal;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.GenericProvider;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.security.SecurityProviderConstants;

import java.io.File;

/**
 * CIM method handlers for the object manager: stop, restart and reload of provider configuration,
 * each returning an integer status.
 */
public class ObjectManager implements SecurityProviderConstants {
    /***** public *****/

    /** 
     * Method to stop the ObjectManager.
     * @param providerContext Context detailing user and other details relating to the method invocation.
     * @return value detailing success or failure of the command
     */
    public CIMValue stopService(ProviderContext providerContext) {

	// Clearing the flag before the sync file is removed marks this as a plain stop, so whatever
	// acts on the missing sync file does not bring the CIMOM back up.
	TransactionThread.bRestartCimom = false;
	
	// delete sync file
	String sFile = new File("./temp/cimomsync.dat").getAbsolutePath();
	File f = new File(sFile);
	// Nothing is checked or reported when the file is absent or the delete fails; the result is 0
	// either way.
	if (f.exists()) {
	    f.delete();
	}
	
	// Always returns 0 in predefined type 5; this method has no failure path.
	return new CIMValue(new Integer(0), CIMDataType.getPredefinedType(CIMDataType.UINT32));

    }

    /** 
     * Method to restart CIMOM
     * @param providerContext Context detailing user and other details relating to the method invocation.
     * @return value detailing success or failure of the command
     */
    public CIMValue restartService(ProviderContext providerContext) {
	
	// register an empty shutdown hook
	Thread shutdownThread = new Thread();
	// An empty thread registered as a hook does no work at shutdown; the restart decision rests on
	// bRestartCimom and the sync file below.
	Runtime.getRuntime().addShutdownHook(shutdownThread);
	
	// Set before the sync file is deleted so that the flag is already true when the missing file
	// is noticed.
	TransactionThread.bRestartCimom = true;

	// delete sync file
	String sFile = new File("./temp/cimomsync.dat").getAbsolutePath();
	File f = new File(sFile);
	if (f.exists()) {
	    f.delete();
	}
	
	return new CIMValue(new Integer(0), CIMDataType.getPredefinedType(CIMDataType.UINT32));

    }
    
    /** 
     * Method to reload configuration
     * @param providerContext Context detailing user and other details relating to the method invocation.
     * @return value detailing success or failure of the command
     */
    public CIMValue reloadConfiguration(ProviderContext providerContext) {
	
	GenericProvider gp;
	
	try {
	    CIMObjectPath cop;
	    
	    // first, inform Cluster Provider
	    cop = new CIMObjectPath(SPD_Cluster, providerContext.cop.getNameSpace());
	    try {
		// Only the first provider registered for the class is told to reload; an empty enumeration
		// throws from nextElement, which the outer catch turns into result 4.
		gp = (GenericProvider) ((CIMOMHandleLocal) providerContext.source.getCIMOMHandle()).getProviders(cop).nextElement();
		if (gp != null) {
		    gp.reloadConfiguration();
		}
	    }
	    catch (CIMException ce) { }

	    // then inform Storage System Provider
	    cop = new CIMObjectPath("IBMTSESS_StorageSystem", providerContext.cop.getNameSpace());
	    try {
		gp = (GenericProvider) ((CIMOMHandleLocal) providerContext.source.getCIMOMHandle()).getProviders(cop).nextElement();
		if (gp != null) {
		    gp.reloadConfiguration();
		}
	    }
	    catch (CIMException ce) { }

	}
	catch (Exception ex) {
	    TransactionThread.log.exception(ex);
	    // Any non-CIM failure in either step is logged and reported as 4, and a reload already
	    // done by the cluster provider is not undone.
	    return new CIMValue(new Integer(4), CIMDataType.getPredefinedType(CIMDataType.UINT32));
	}

	return new CIMValue(new Integer(0), CIMDataType.getPredefinedType(CIMDataType.UINT32));

    }

}
