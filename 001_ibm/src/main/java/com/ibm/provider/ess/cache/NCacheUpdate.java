/*
 * Background thread that periodically reloads the cache for the NNN devices. The constructor takes
 * a snapshot of the devices flagged isESSNNN in EssProvider.id2DevConf. run then loops without
 * end, sleeping for the poll interval and calling doUpdate. doUpdate issues one load ticket per
 * device to a pool of NCacheLoadThread workers and collects the responses.
 */
package com.ibm.provider.ess.cache;

import com.ibm.cimom.util.GlobalParms;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.GenericProvider;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.ess.EssProvider;
import com.ibm.storage.util.ObjectPipeStateException;
import com.ibm.storage.util.tickettaker.Ticket;
import com.ibm.storage.util.tickettaker.TicketTaker;

import java.util.Hashtable;
import java.util.Vector;

public class NCacheUpdate extends Thread 
{
	private GenericProvider generic;
	private Vector essNNN;
	
	public NCacheUpdate( GenericProvider genericProvider)
	{
		generic = genericProvider;		
		
		// Devices added to id2DevConf after construction are not picked up; if the table is null,
		// essNNN stays null and run returns at once.
		Hashtable wholeList = EssProvider.id2DevConf;
		
		if (wholeList != null)
		{
			// keep only the NNN devices
			essNNN = new Vector();
			DeviceConfiguration[] allEssArray = (DeviceConfiguration[]) wholeList.values().toArray(new DeviceConfiguration[0]);
 			for (int i=0; i<allEssArray.length; i++)
			{
				if (allEssArray[i].isESSNNN())
					essNNN.add(allEssArray[i]);
			}
		}
	}
	
	public void run()
	{
		super.run();
		
		if (essNNN == null || essNNN.size() <= 0)
			return;
		
		while (true)
		{
			try
			{			
				TransactionThread.log.getMemory("NCacheUpdate, before sleep");
				GlobalParms globalParms = TransactionThread.globalParms;
				// An interruption only cuts the current sleep short; it is logged, and the loop
				// goes on to the next sleep.
				sleep(GlobalParms.pollInterval);
				TransactionThread.log.debug("NCacheUpdate is updating cache for NNN");
				doUpdate();
				TransactionThread.log.debug("NCacheUpdate finished updating cache");		
		
			}
			catch (InterruptedException ie)
			{
				TransactionThread.log.exception(ie);
			}
		}
	}
	
	private void doUpdate()
	{
		// One worker per device, so all loads can run at the same time.
		TicketTaker loadTicketTaker = new TicketTaker("NCache Load", NCacheLoadThread.class, essNNN.size());

		for (int i=0; i<essNNN.size(); i++)
		{
			Ticket loadTicket = new Ticket(new ProviderContext(-1L, null, 
								null, (DeviceConfiguration)essNNN.get(i), generic));
			
			try 
			{
				loadTicketTaker.issueTicket(loadTicket);
			}
			catch (ObjectPipeStateException ope)
			{
				ope.printStackTrace();
			}
		}
		
		// Must follow the last issueTicket; the loop below stops only when receiveTicket returns
		// null.
		loadTicketTaker.finishedIssuingTickets();

		int errorCount = 0;
		
		while(true)
		{
			Ticket returnedTicket = loadTicketTaker.receiveTicket();
			
			if(returnedTicket == null)
			{
				break;
			}
			else
			{
				// A null response marks a failed load for that device, and it is logged as an
				// error instead of an info line.
				if (returnedTicket.getResponse() == null)// loading failed for this device
				{
					TransactionThread.log.debugError("Error updating NCache for ESS " + returnedTicket.getRequest(), "Error");
					errorCount++;								
				}
				else
				{
					TransactionThread.log.info("EssProvider", "NCacheUpdate", returnedTicket.getRequest() + " : " + returnedTicket.getResponse());
				}
			}
		}
		
		System.gc();
		
		return;
	}	
}
