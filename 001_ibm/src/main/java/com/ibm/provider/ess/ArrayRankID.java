package com.ibm.provider.ess;

import com.ibm.cimom.util.GlobalParms;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.storage.mdm.seascape.SeascapeComm;
import com.ibm.storage.mdm.seascape.SeascapeServerResponseException;

import java.io.IOException;
import java.util.Hashtable;

import seascape.info.rsAdapterCard;
import seascape.info.rsDiskArray;
import seascape.info.rsDiskGroup;
import seascape.info.rsSeascape;
import seascape.info.rsSsaAdapter;
import seascape.info.rsSsaLoop;
import seascape.server.rsRequest;
import seascape.server.rsResponse;

/**
 * Maps adapter/loop/group position keys to array names, built once when the object is constructed.
 */
public class ArrayRankID {
    
	private static int connectionTimeOut = 60000;	
	private static int responseTimeOut = 60000;	
	private Hashtable rankIDs = new Hashtable();
	
	public ArrayRankID(DeviceConfiguration ess)  {
	    // Failures are logged and leave the table empty or partial; the constructor never throws
	    // for them.
	    getRankIDs(ess);
	}
	
	public String getRankID(String key)  {
	    return (String)rankIDs.get(key);
	}
	
	private void getRankIDs(DeviceConfiguration ess)  {
		
		/**
		 * Create request
		 */
		rsSeascape rsSea = null;
		try {
			// Any failure, including the exception rethrown once both servers have failed, is only
			// logged; rsSea stays null and no IDs are collected.
			rsSea = issueRequest(ess);
		} catch (Exception e) {
			TransactionThread.log.exception(e);
		}
		
		rsAdapterCard deviceAdp = null;
		String id = ess.id;
	    int numAdapters;
	    int numSsaLoops;
		int numberOfDiskGroups;
		short slot;
		char loopIndicator;
		short groupNumber;
		String sPArrayName, loopKey;
	    // Only look for SSA adapters
		// Get the number of device adapters, so we know how many times to iterate in the following loop.  
		if (rsSea != null) {
			numAdapters = rsSea.numberOfDeviceAdapters();
		    for (int i = 0; i < numAdapters; i++) {
				// Get the device adapter.
				try {
					deviceAdp = rsSea.deviceAdapter(i);
				}
				catch (ArrayIndexOutOfBoundsException e)  {
				   TransactionThread.log.exception(e);
				   // An out-of-range adapter index ends the entire scan, while the loop and group
				   // handlers below only skip to the next adapter or loop.
				   return;
				}
				if (deviceAdp != null && deviceAdp instanceof rsSsaAdapter){
					rsSsaAdapter ssaAdapter = (rsSsaAdapter)deviceAdp;
					slot = ssaAdapter.slot();
					numSsaLoops = ssaAdapter.numberOfSsaLoops();
					for (int j = 0; j < numSsaLoops; j++) {
						rsSsaLoop loop;
						try {
							loop = ssaAdapter.ssaLoop(j);
						}
						catch (ArrayIndexOutOfBoundsException e)  {
						   TransactionThread.log.exception(e);
						   break;
						}
						if (loop != null) {
							loopIndicator = loop.loopIndicator();
							numberOfDiskGroups = loop.numberOfDiskGroups();
							for (int k = 0; k < numberOfDiskGroups; k++) {
								rsDiskGroup diskGroup;
								try {
									diskGroup = loop.diskGroup(k);
								}
								catch (ArrayIndexOutOfBoundsException e)  {
								   TransactionThread.log.exception(e);
								   break;
								}
								if ( diskGroup != null && diskGroup instanceof rsDiskArray){
									groupNumber = diskGroup.groupNumber();
									sPArrayName = ((rsDiskArray)diskGroup).strArrayName;
									// Key has the form A<slot>P<loop indicator>G<group>, e.g. slot
									// 3, loop 'B', group 2 gives "A3PBG2"; getRankID callers have
									// to build the same text.
									loopKey = new StringBuffer().append("A").append(slot).append("P").append(loopIndicator).append("G").append(groupNumber).toString();
									rankIDs.put(loopKey, sPArrayName);
								} 
							}
						}							
					}
				}
			}
		}
	}
	
	/** 
	 * Creates rsRequest, sends to seaComm, returns response.  Handles IOExceptions as well as Seascape errors.
	 * This method is going to try to first perform the action on "Server #1" (which is obtained from the DeviceConfiguration object).  
	 * If "Server #1" does not succeed, then try "Server #2" (if it is configured).  If at least one Server returns non-null,
	 * and does not throw an exception, then return the response.
	 * @param DeviceConfiguration Must include the Seascape Server username, password, and Address
	 * @return A rsSeascape containing the response
	 */
	private rsSeascape issueRequest(DeviceConfiguration ess) throws IOException {
		
		SeascapeComm seaComm = null;
		rsSeascape rsSea = null;
		// Keeps the first server's failure so the caller sees it even when the second server also
		// fails.
		IOException firstException = null;
		
		try {
			/** if Server #1 is not configured, then a null ess.ipAddress will be passed, causing an exception to be thrown */
			seaComm = new SeascapeComm(ess.ipAddress, 0, ess.userName, ess.password, false , connectionTimeOut, responseTimeOut);
			/** authenticate, and get the security token.  At times we need to re-authenticate, but it has a long expiration
			 *  time, and we generally do not need to re-authenticate more than once.  Note that instead of re-authenticating, 
			 *  we could use "user/password credentials" in the Seascape Comunication calls, but that is slower (performance), 
			 *  and is more likely to cause a TCP/IP port to be held in use, so we use the token whenever possible.
			 */
			String securityToken = seaComm.getSecurityToken();
			rsSea = performQuery(seaComm, ess.userName, securityToken);
		} 
		catch (IOException e) {
			firstException = e;
			TransactionThread.log.exception(e);	
		}
		/**
		* If we were able to communicate with "Server #1", then we are done.  Otherwise, we will try communicate with "Server #2" (if it is configured).
		*/
		if (rsSea == null && ess.ipAddressA != null) { 
			try {	
				seaComm = new SeascapeComm(ess.ipAddressA, 0, ess.userNameA, ess.passwordA, false , connectionTimeOut, responseTimeOut);					
				String securityToken = seaComm.getSecurityToken();
				rsSea = performQuery(seaComm, ess.userNameA, securityToken);
			} 
			catch (IOException e) {
				/** don't overwrite the exception from "Server #1" with this reason 
				 */
				if (firstException == null) {
					firstException = e;					
				}
				TransactionThread.log.exception(e);
			}

		}
		/**
		 * Check to see if we were able to retrieve the information from either server => return the response object
		 */
		if (rsSea != null) {
			/** return the object */
			return rsSea;	
		}
		else {
			// If the first attempt returned null without an exception and the second server is not
			// configured, firstException is null and throw raises NullPointerException.
			throw firstException; // the specific reason why we couldn't query the first server
		}	
	}
	
	private rsSeascape performQuery(SeascapeComm seaComm, String userID, String securityToken) throws IOException {
		rsRequest request = null;
		rsResponse response = null;
		/** 
		 * Create the request if we have a connection 
		 */
		if (seaComm != null) {
			request = new rsRequest(67, userID, securityToken); // Use authentication token rather than re-authenticate.
			request.setAuthLevel( 0 ); // REALLY use the token rather than re-authenticate.

		}
		/** 
		 * Attempt to retrieve hardware information from Server, retrying while the
		 * server answers with response code 97 or 999.
		 */
		for (int retry = 0; retry < GlobalParms.maxRetry; retry++) {
			response = (rsResponse)seaComm.getResponse(seaComm.sendRequest(request)); 
			// Success : Null response is assumed to be due to IO error: response time out period expired
			if ((response != null && response.info() != null && response.responseCode() == 0) || response == null || (response.responseCode() != 97 && response.responseCode() != 999 )) {
				break; 
			} 
			
			try {
				// sleep before retrying
			    Thread.sleep(GlobalParms.retryInterval);
			} catch (Exception e) {
				TransactionThread.log.exception(e);
			}
		}
		// Anything short of code 0 with an info object, including running out of retries, ends up
		// as the exception below.
		if (response != null && response.info() != null && response.responseCode() == 0) {
			return response.info();
		}
		else { //  Bad Response
			throw new SeascapeServerResponseException(6,  "Bad response received from server."+"  (ResponseCode="+((response==null)?"null":""+response.responseCode())+")");
		}
	}
}
