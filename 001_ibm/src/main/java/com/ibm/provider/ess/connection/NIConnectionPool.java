package com.ibm.provider.ess.connection;

import com.ibm.cimom.util.GlobalParms;
import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.NIServicesInfo;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;

import java.util.Vector;

/**
 * Connections to one server; each can carry several commands, counted by borrow and release.
 */
public class NIConnectionPool 
{

	private String ipAddress = null;
	private String ipAddressA = null; 	
	private String user = null;
	private String password = null;	
	private Vector connections = new Vector();
	
	NIServicesInfo niServiceInfo=null;
	NIAuthenticationInfo niAuthInfo =null;
	
	public NIConnectionPool(NIServicesInfo servicedInfo, NIAuthenticationInfo authInfo, 
							String host, String hostA, String ac, String passW, int maxNis, 
							boolean isNNN)         								

			throws InvalidInfoException
	{
		super();

		niServiceInfo=servicedInfo;
		niAuthInfo =authInfo;
		
		if (niServiceInfo == null || niAuthInfo ==null)
		{
			throw new InvalidInfoException("Cannot configure connection pool for internal services at " + host);
		}
		
		ipAddress = host;
		ipAddressA= hostA;
		user = ac;
		password = passW;
		
		// A size of -1 keeps the default: 199 for NNN, 15 otherwise.
		if (maxNis == -1)
		{
			//Set to default if not configured
			if (!isNNN)
			{
				//using ESS 2105
				totalConnections = MAXIM_CONNECTIONS_SAND_THRESHER;
			}
			
		}
		else
		{
			// A configured size is used only below the limit for its device type; e.g. 250 on NNN
			// stays at 199.
			if (isNNN)
			{
				if (maxNis < MAXIM_CONNECTIONS_MEGAMOUTH)
				{
					totalConnections = maxNis;
				}
			}
			
			if (!isNNN)
			{
				if (maxNis < MAXIM_CONNECTIONS_SAND_THRESHER)
				{
					totalConnections = maxNis;
				}												
			}			
		}
		
		if (!isNNN)
		{
			totalCommands = MAXIM_COMMANDS_SAND_THRESHER;
		}
		
				
		this.isNNN = isNNN;
		
		// Create newNIServices connections
		createConnections();		
	}
	
	/**
	 *  Returns the least busy connection, opening a new one while the pool is below its limit.
	 */
	public synchronized NIConnection getConnection() 
	{				
		NIConnection theNI = null;
		int i;
		
		// Starting at the command limit (256 NNN, 16 otherwise) means a connection at or above it
		// is never picked.
		int minim = totalCommands;		
		int index = -1;	
	
		for (i = 0 ; i < connections.size() ; i++) 
		{
			theNI = (NIConnection)connections.elementAt(i);
			
			// With >= the last of several equally busy connections wins; a count of 0 stops the
			// search.
			if ( minim >= theNI.getNbOfCommands()) 
			{
				minim = theNI.getNbOfCommands();
				
				// Least busy connection so far
				index = i;
				if (minim == 0) 
				{
					break;
				}
			}			
		}
		
		// If no connection is free and we can create a new one
		if (minim != 0 && connections.size() < totalConnections) 
		{
			theNI = newConnection();
			connections.add(theNI);
			index = -1;	
		}
				
		if (index != -1)
		{
			theNI = (NIConnection)connections.elementAt(index);
		}		
				
		// Increase the number of borrowers
		if (theNI != null)
		{
			theNI.borrow();
		}		
		
		return theNI;
	}
	
	/**
	 *  Releases one borrow of the connection.
	 */
	public synchronized void  freeConnection(NIConnection theNI) 
	{				
		theNI.release();							
	}

	/**
	 *  Connect a new object and return it.
	 */
	private NIConnection newConnection() 
	{
		com.ibm.storage.ess.ni.application.NIServices niServices = new com.ibm.storage.ess.ni.application.NIServices(niServiceInfo, niAuthInfo);
		// The timeout is niTimeOut divided by 1000, e.g. 60000 gives 60 seconds.
		NIConnection theNIC = new NIConnection(niServices, ipAddress, timeout, isNNN);
		theNIC.open();
		return theNIC;
	}
	
	
	/**
	 *  Create the list of connections.
	 */
	private void createConnections() 
	{
		for (int i = 0 ; i < INITIAL_CONNECTIONS ; i++) 
		{
			NIConnection nis = newConnection();
			connections.add(nis);
		}
	}
	
	/**
	 * Method for closing all the underlayer connection to the cimom
	 */
	public void disconnectAll() 
	{
		// Disconnect all connections into pool
		for (int i = 0 ; i < connections.size ();  i++) 
		{
			NIConnection theNI = (NIConnection)connections.elementAt(i);
			theNI.disconnect();
		}
	}
	
	/**
	 * Method for checking and rebuild all the underlayer connection to the cimom 
	 * cimom connection
	 */
	public boolean refresh() 
	{
		// Check all connections in the pool
		for (int i = 0 ; i < connections.size (); i++)
		{
			NIConnection theNI = (NIConnection)connections.elementAt(i);
			if( ! theNI.refresh() )
			{
				return false;
			}
		}
		
		return true;
	}	
	
	private final static int MAXIM_COMMANDS_SAND_THRESHER	= 16;
	private final static int MAXIM_COMMANDS_MEGAMOUTH	= 256;
	private final static int MAXIM_COMMANDS 	    	= 1000;
	private final static int MAXIM_CONNECTIONS_SAND_THRESHER  		= 15;
	private final static int MAXIM_CONNECTIONS_MEGAMOUTH  		= 199;
	private final static int INITIAL_CONNECTIONS		= GlobalParms.initialNbOfConnections;

	private int totalConnections 						= MAXIM_CONNECTIONS_MEGAMOUTH;
	private long timeout 								= GlobalParms.niTimeOut / 1000L;
	private int totalCommands 							= MAXIM_COMMANDS_MEGAMOUTH;
	private boolean isNNN								= false;


	public NIAuthenticationInfo getNiAuthInfo() {
		return niAuthInfo;
	}

	public NIServicesInfo getNiServiceInfo() {
		return niServiceInfo;
	}
	
}
