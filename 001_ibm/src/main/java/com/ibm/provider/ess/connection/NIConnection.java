/*
 * Wraps one NIServices session for a device address and counts the commands currently borrowed on
 * it, so a pool can pick the least busy connection. Callers pair borrow with release. open and
 * checkNiConnection connect the session and, on success, try to apply the configured command
 * timeout, which is attempted only for NNN connections. getNIService and getNIAdvisor hand out
 * service or advisor objects chosen by numeric codes.
 */
package com.ibm.provider.ess.connection;

import com.ibm.cimom.util.GlobalParms;
import com.ibm.http.TransactionThread;
import com.ibm.provider.ess.EssProviderConstants;
import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.ca.NIConfigurationAdvisor;
import com.ibm.storage.ess.ni.ca.NIEnterpriseAdvisor;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.services.NIESSNIService;

public class NIConnection implements EssProviderConstants 
{
	private NIServices niServices = null;
	/**
	 * Number of outstanding borrows; it is changed by the synchronized borrow and release and
	 * reset to zero by disconnect.
	 */
	private int nbOfCommands = 0;
	String apiIpAddress = null;
	/**
	 * Command timeout passed to the ESSNI service; the pool computes it as niTimeOut divided by
	 * 1000, and the log reports it in seconds.
	 */
	private long timeout = 0;
	private boolean isNNN =false;
	
	public NIConnection(NIServices services, String ipAddress, long timeout, boolean _isNNN) 
	{
		super();
		// A null services object is rejected at once, because every other method dereferences it.
		if (services == null)
			throw new NullPointerException();
		niServices = services;
		apiIpAddress=ipAddress;
		this.timeout = timeout;
		isNNN = _isNNN;
		
	}
	
	public synchronized void borrow() 
	{		
		nbOfCommands ++;
	}
	
	public synchronized void release() 
	{		
		nbOfCommands --;
		// Clamping stops an extra release from driving the count negative: two releases after one
		// borrow leave 0, not -1.
		if( nbOfCommands < 0)
		{
			nbOfCommands = 0;	
		}
	}
	
	/**
	*  Returns the internal service selected by the given type code, or null for an unknown code.
	*/
	public Object getNIService(byte serviceType)
	{
		Object service = null;
		
		// Each code from 0 to 15 maps to exactly one service getter; any other code falls to
		// default and yields null.
		switch (serviceType)
		{
			case 14:
				service = niServices.getSessionService();
				break;
			case 3:
				service = niServices.getDomainService();
				break;
			case 9:
				service = niServices.getOfflineDomainService();
				break;				
			case 5:
				service = niServices.getEventService();	
				break;
			case 6:
				service = niServices.getFlashCopyService();
				break;
			case 10:
				service = niServices.getPerformanceService();
				break;
			case 7:
				service = niServices.getHostConfigurationService();
				break;
			case 12:
				service = niServices.getPPRCService();
				break;	
			case 0:
				service = niServices.getAsyncPPRCService();
				break;			
			case 1:
				service = niServices.getConfigurationRecoveryService();
				break;
			case 8:
				service = niServices.getLogicalConfigurationService();
				break;
			case 11:
				service= niServices.getPhysicalConfigurationService();
				break;
			case 13:
				service= niServices.getSecurityService();
				break;
			case 4:
				service= niServices.getEnterpriseService();
				break;
			case 15:
				service= niServices.getEssniService();
				break;
			case 2:
				service= niServices.getCopyCommonService();
				break;
			default:
				break;
		}
		
		return service;
	}
	
	/**
	*  Returns a new advisor for the given type code (0 configuration, 1 enterprise), or null.
	*/
	public Object getNIAdvisor(byte advisorType)
	{
		
		switch (advisorType)
		{
			case 0:
				// If building the configuration advisor throws, the exception is logged and the
				// method returns null instead of passing it on.
				try
				{
					NIConfigurationAdvisor nica = new NIConfigurationAdvisor(niServices);
					return nica;
				}
				catch(Exception e)
				{
					TransactionThread.log.exception(e);
				}
				break;
				
			case 1:
				NIEnterpriseAdvisor niea = new NIEnterpriseAdvisor();
				return niea;	
				  
			default:
				break;
		}
		
		return null;
	}
	
	/**
	 *  Returns a string representation of the Object.
	 */
	public String toString() 
	{		
		return ("" + niServices + " Current commands:" + nbOfCommands + " Timeout:" + timeout);
	}
	
	/**
	 *  Return the nbOfCommands attribute value.
	 */
	public int getNbOfCommands() 
	{
		return nbOfCommands;
	}
	
	public boolean checkNiConnection()
	{
		// A live connection is reported healthy without reconnecting.
		if (niServices.checkConnection())
			return true;

		try
		{
			int status;
			
			// Retry opening the connection up to maxRetry times
			int retryCount=0;
			do
			{
				status = niServices.connect();
				if (status == 0 || status == 1)
				{
					setCommandTimeOut();
					return true;
				}
				retryCount++;
				GlobalParms globalParms = TransactionThread.globalParms;
				// The number of attempts is maxRetry + 1: with maxRetry 2, connect runs three
				// times before false is returned. A thrown exception ends retrying at once,
				// because the catch blocks sit outside the loop.
				if(retryCount > GlobalParms.maxRetry)
					break;
			}while(true);

			return false;
		}
		catch (NIUnavailableServerException e)
		{
			TransactionThread.log.debug("Error connecting to Internal Services at " + apiIpAddress, e);
			return false;
		}
		catch (NIServerException e)
		{
			TransactionThread.log.debug("Internal server exception at " + apiIpAddress, e);
			return false;				
		}
		catch(Exception e)
		{
			TransactionThread.log.exception(e);
			return false;				
		}
	}
	
	
	/**
	 * Makes a single connect attempt with no retry; exceptions other than the two caught types
	 * pass to the caller.
	 */
	public boolean open()
	{		
		try
		{
			int status;
			
			status = niServices.connect();			
			if (status == 0 || status == 1)
			{
				setCommandTimeOut();
				return true;
			}
			else
			{							
				return false;
			}
		}
		catch (NIAuthenticationFailureException e)
		{
			TransactionThread.log.debug("Authentication failed on internal server at " + apiIpAddress, e);
			return false;
		}
		catch (NIServerException e)
		{
			TransactionThread.log.debug("Internal server exception at " + apiIpAddress, e);
			return false;				
		}			
	}	
	
	public void disconnect()
	{
		niServices.disconnect();
		// Resets the borrow count so that a pool sees this connection as idle.
		nbOfCommands = 0;		
	}
	
	/**
	 * Performs the same check-and-reconnect as checkNiConnection; the pool's refresh calls it for
	 * each connection.
	 */
	public boolean refresh()
	{
		return checkNiConnection();
	}
	
	/**
	*  Return the niServices attribute value.
	*/
	public NIServices getNIServices()
	{
		return niServices;
	}
	
	private void setCommandTimeOut()
	{
		//we don't support this but Internal does, so we have to check the connection type
		if (!isNNN)
		{
			TransactionThread.log.debug("Unable to set the command timeout. Not supported for 2105.");
			return;
		}
		
		NIESSNIService essniService = niServices.getEssniService();
		
		if (essniService == null)
			TransactionThread.log.debug("Unable to set the command timeout, Internal returned null EssNIService");
		else
		{
			try
			{
				essniService.setCommandTimeout(timeout);

				TransactionThread.log.debug("Timeout set to " + essniService.getCommandTimeout() + " seconds");				
			}
			catch (Exception e)
			{
				TransactionThread.log.debug("Unable to set the command timeout, Internal raised exception " , e);	
			}
		}
	}

	public boolean isNNNConnection() {
		return isNNN;
	}
}
