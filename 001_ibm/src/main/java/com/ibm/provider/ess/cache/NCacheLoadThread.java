/*
 * Worker for a ticket taker that runs a cache load on each ticket's provider context and stores
 * the result as that ticket's response.
 */
package com.ibm.provider.ess.cache;

import com.ibm.provider.common.ProviderContext;
import com.ibm.storage.util.tickettaker.Ticket;
import com.ibm.storage.util.tickettaker.WorkThread;

public class NCacheLoadThread extends WorkThread  // used by NCacheUpdate
{
	public void processTicket(Ticket ticket)
	{	
		ProviderContext context = (ProviderContext)ticket.getRequest();		
		ticket.setResponse(new NCacheLoad().processCacheLoading(context));
	}
}
