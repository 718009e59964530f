/*
 * Declares the filter callbacks of an indication provider. Each receives the parsed filter, the
 * event class name and the namespace path, and signals a refused or failed request by throwing
 * CIMException.
 */
package com.ibm.provider;

import com.ibm.cim.CIMException;
import com.ibm.cim.CIMObjectPath;
import com.ibm.query.SelectExp;

/**
 * A provider that raises indications for the filters it is given.
 */
public interface EventProvider extends CIMProvider {

	public void authorizeFilter(SelectExp filter, String eventClass, CIMObjectPath namespace,
		String queryLanguage) throws CIMException;

	public boolean mustPoll(SelectExp filter, String eventClass, CIMObjectPath namespace)
		throws CIMException;

	public void activateFilter(SelectExp filter, String eventClass, CIMObjectPath namespace,
		boolean firstActivation) throws CIMException;

	public void deActivateFilter(SelectExp filter, String eventClass, CIMObjectPath namespace,
		boolean lastActivation) throws CIMException;
}
