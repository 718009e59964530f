package com.ibm.cimom;

import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.indication.IndicationHandler;
import com.ibm.provider.EventProvider;
import com.ibm.provider.InstanceProvider;

import java.util.HashSet;
import java.util.Hashtable;

/**
 * The handle of code that runs inside the object manager: besides the CIM operations it gives the
 * repository provider, the class tree, the event providers and the delivery of indications.
 */
public interface ProviderCIMOMHandle extends CIMOMHandle {

	/**
	 * The repository's own instance provider, for code that stores instances there directly.
	 */
	public InstanceProvider getInternalProvider() throws CIMException;

	public HashSet getChildClassNames(String parentClassName) throws CIMException;

	/**
	 * Looked up by event name; getAllEventProviders gives the whole table.
	 */
	public EventProvider getEventProvider(String eventName);

	public Hashtable getAllEventProviders();

	public IndicationHandler getIndicationHandler(String nameSpace) throws CIMException;

	public void deliverEvent(String objectPath, CIMInstance indication);

	public int getNumberEventSubscribers();
}
