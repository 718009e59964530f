package com.ibm.provider.ess;

import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.http.TransactionThread;
import com.ibm.indication.IndicationProcessor;
import com.ibm.storage.util.tickettaker.Ticket;
import com.ibm.storage.util.tickettaker.WorkThread;

public class EssNIProcessEvents extends WorkThread implements EssProviderConstants {

	/**
	 * Dispatches the ticket's request array: a single object path is a deletion,
	 * a single instance a creation, two instances a modification; otherwise the
	 * first element is the event handler and the second the event to process.
	 */
	public void processTicket(Ticket aTicket) {
		
		// A non-Object[] request throws ClassCastException outside the try block.
		Object[] ioaRequest = (Object[])aTicket.getRequest();
		
		try {
			if ((ioaRequest.length == 1) && (ioaRequest[0] instanceof CIMObjectPath))
			{
				/*
				 * Deletion
				 */
				IndicationProcessor.irh.processPseudoDeletion((CIMObjectPath)ioaRequest[0]);
			}
			else if ((ioaRequest.length == 1) && (ioaRequest[0] instanceof CIMInstance))
			{
				/*
				 * Creation
				 */
				IndicationProcessor.irh.processPseudoCreation((CIMInstance)ioaRequest[0]);
			}
			else if ((ioaRequest.length == 2) && (ioaRequest[0] instanceof CIMInstance))
			{
				/*
				 * Modification
				 */
				IndicationProcessor.irh.processPseudoModification((CIMInstance)ioaRequest[0],(CIMInstance)ioaRequest[1]);								
			}
			else
			{
				// Generate an indication here.
				((EssNIEventHandler)ioaRequest[0]).processEvent(ioaRequest[1]);
			}
		} catch (Exception e) {
			TransactionThread.log.exception(e);
		}
				
		// Set even when processing failed, so a failed ticket is never retried.
		aTicket.setStatus(1);  // Update the status of the ticket.
	}
	
}
