/*
 * Provides an in-process handle bound to one namespace. The constructor registers that namespace
 * with a single static InternalProvider and connects to the server returned by
 * CIMServer.CIMServerLocate. The event, indication and class hierarchy calls go straight to
 * ServerNameSpace.serverNameSpace. getClass puts the handle's own namespace into paths that lack
 * one and then uses the inherited forwarding code.
 */
package com.ibm.cimom;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMNameSpace;
import com.ibm.cim.CIMObjectPath;
import com.ibm.indication.IndicationHandler;
import com.ibm.indication.IndicationProcessor;
import com.ibm.provider.EventProvider;
import com.ibm.provider.InstanceProvider;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;

public class CIMOMHandleLocal extends CIMOMHandleGeneric implements ProviderCIMOMHandle {

	/**
     * Internal Provider for a local cimom handle.
     */
	private static InternalProvider internalProvider;

	/**
	 * The namespace this handle was made for; paths without a namespace are taken to be in it.
	 */
	private CIMNameSpace ownNameSpace;

    public CIMOMHandleLocal(CIMNameSpace nameSpace) throws CIMException {
        // Created by the first handle only and shared by every later one, so it keeps that first
        // handle as its argument; each new handle only adds its namespace.
        if (internalProvider == null) internalProvider = new InternalProvider(this);
        internalProvider.addNameSpace(nameSpace);
        ownNameSpace = nameSpace;
        cs  = CIMServer.CIMServerLocate();

        // The namespace was already added to internalProvider before this check, so it stays added
        // even when the constructor then throws.
        if (cs==null) throw new CIMException(CIMException.CIM_ERR_INVALID_NAMESPACE);

    }

    public CIMClass getClass(CIMObjectPath path, boolean localOnly) throws CIMException {
        // This changes the caller's path object: a path whose namespace is null or of length zero
        // leaves here carrying ownNameSpace's name, and the caller sees that afterwards.
        if (path.getNameSpace() == null || path.getNameSpace().length() == 0) path.setNameSpace(ownNameSpace.getNameSpace());
        return super.getClass(path, localOnly);
    }

    public InstanceProvider getInternalProvider() throws CIMException {
        return internalProvider;
    }

    /*************************************************************************
     * @return       EventProvider that represents the specified event.   
     */

    public EventProvider getEventProvider(String eventName) {
    	return ServerNameSpace.serverNameSpace.getEventProvider(eventName);
    }

    public Hashtable getAllEventProviders() {
    	return ServerNameSpace.serverNameSpace.getAllEventProviders();
    }

    public IndicationHandler getIndicationHandler(String nameSpace) throws CIMException {
    	return ServerNameSpace.serverNameSpace.getIndicationHandler(nameSpace);
    }

    /**
     * @return the instance providers of the class of the path and of its subclasses, in the
     *         namespace of the path
     */
    public Enumeration getProviders(CIMObjectPath path) throws CIMException {
        // Needs cs to be a CIMServer, or the cast throws ClassCastException. The namespace is
        // looked up by the name taken from the path.
        return ((CIMServer) cs).findNameSpace(new CIMNameSpace("", path.getNameSpace())).getProviders(path);
    }

	public HashSet getChildClassNames(String parentClassName) throws CIMException {
		return ServerNameSpace.serverNameSpace.getChildClassNames(parentClassName);
	}

    public void deliverEvent (String objectPath, CIMInstance indication)  {
        // Delivery is best effort: nothing happens when no handler is set, and any exception it
        // throws is swallowed, so the caller never sees a failure.
        if (IndicationProcessor.irh != null) {    	
	        try {
	        	IndicationProcessor.irh.deliverEvent (objectPath, indication);
	        }
	        catch (Exception e) {}
        }
    }
    
    public int getNumberEventSubscribers()  {
        int nr=0;
        if (IndicationProcessor.irh != null) {    	
	        try {
	        	nr = IndicationProcessor.irh.getNumberEventSubscribers ();
	        }
	        catch (Exception e) {}
        }
        // Returns 0 both when no handler is set and when asking it failed, so a 0 cannot tell
        // these cases from having no subscribers.
        return nr;
    }
}
