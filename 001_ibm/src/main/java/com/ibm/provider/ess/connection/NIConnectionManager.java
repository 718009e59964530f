/*
 * Process-wide registry of connection pools keyed by device IP address. initialize reads server
 * entries from the provider's configuration file. For each entry it opens an event connection and
 * an API connection, registers both with EssProvider, and then builds an NIConnectionPool sized by
 * device kind. getConnection and freeConnection route borrows to the pool for an address, release
 * disconnects every pool, and refresh rechecks one pool.
 */
package com.ibm.provider.ess.connection;

import com.ibm.cimom.util.GlobalParms;
import com.ibm.http.TransactionThread;
import com.ibm.itccli.provider.ProviderConfigReader;
import com.ibm.provider.ess.EssCLICmdHandler;
import com.ibm.provider.ess.EssProvider;
import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.NIServicesInfo;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;

import java.io.File;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class NIConnectionManager 
{
	private static NIConnectionManager instance = null;
	/**
	 * Keyed only by the primary IP; alternate addresses get no pool entry, so lookups must use the
	 * primary address.
	 */
	private static Hashtable pools = new Hashtable();
	
	private NIConnectionManager() 
	{
		super();
	}
	
	/**
	*  Reads the configured servers and opens the event connection, the API connection
	*  and a connection pool for each of them.
	*/
	public static void initialize(EssProvider essProvider) 
	{
		try
		{
			File cofSource = new File(essProvider.getCofFile());
			String cofFile = cofSource.getAbsolutePath();			
			ProviderConfigReader reader = new ProviderConfigReader(cofFile);
			// Each entry is expected to be "ip:user:password:alternateIp"; an entry with a missing
			// part is logged and skipped.
			String[] ips = reader.getEssserver(true);
			
			if (ips == null)
			{
				return;
			}
			
			for (int i = 0; i < ips.length; i++)
			{									
				StringTokenizer stk = new StringTokenizer(ips[i], ":");
				// StringTokenizer skips consecutive delimiters, so an empty field collapses:
				// 'a::c:d' counts three tokens and is skipped. Tokens past the fourth are ignored.
				if (stk.countTokens() < 4)
				{
					TransactionThread.log.debugError("Malformed server entry at position ", String.valueOf(i));
					continue;
				}
				NIServicesInfo niServicesInfo = null;
				NIServicesInfo niServicesInfo2 = null;
				NIServices nis = null;
				NIAuthenticationInfo niAuthenticationInfo = null;	
				NIAuthenticationInfo niAuthenticationInfo2 = null;	
				
				String ip = stk.nextToken().trim();	
				String user = stk.nextToken().trim();
				String password = stk.nextToken().trim();
				// The alternate address is not trimmed. A single space means there is no
				// alternate, and any other value is resolved as a second address.
				String ipA = stk.nextToken();	
			
				try					
				{
					Vector viArray = new Vector();
					
					niServicesInfo2=null; 
					niAuthenticationInfo2=null;
										
					if (ipA.equals(" "))
					{
						niServicesInfo = new NIServicesInfo(InetAddress.getByName(ip)); 
					}
					else
					{
						niServicesInfo = new NIServicesInfo(InetAddress.getByName(ip), InetAddress.getByName(ipA));
					}
					
					niAuthenticationInfo = new NIAuthenticationInfo(user, password);			
						
					//*** Step 1: Open dedicated connection for NIEventhandler thread...
					nis = new com.ibm.storage.ess.ni.application.NIServices(niServicesInfo, niAuthenticationInfo);
					if(nis!=null)
					{
						nis.connect();
						essProvider.putNIEventConnection(ip, nis);
					}
									
					//*** Step 2: Open connection for the setApi handle ....initialize and connect the first NIServices connection
					nis =  new com.ibm.storage.ess.ni.application.NIServices(niServicesInfo, niAuthenticationInfo);
					if(nis!=null)
					{
						nis.connect();
						viArray.add(nis);
					}
														
					if (viArray != null)
					{
						essProvider.putApiService(ip, viArray);
					}
					
					boolean isNNN=false;
					// The type of the API connection decides the pool kind: types 3 and 1 mark NNN
					// and use niConnectionPoolM as the size, and any other type uses
					// niConnectionPool.
					int cType = nis.getConnectionType();
					if(cType==3 || cType ==1)
					{
						isNNN=true;
					}
					int size=isNNN?GlobalParms.niConnectionPoolM : GlobalParms.niConnectionPool;					
					// The pool constructor opens its initial connections at once. An
					// InvalidInfoException from it falls to the generic catch below, so that
					// device gets no pool, even though its event and API connections are already
					// registered.
					pools.put(ip, new NIConnectionPool(niServicesInfo, niAuthenticationInfo, ip, ipA, user, password, size, isNNN));
					
					// map both addresses of the device to each other
					if(!ipA.equals(" "))
					{
						essProvider.ipToIPA.put(ip, ipA);
						essProvider.ipToIPA.put(ipA, ip);
					}	
					
				}
				catch(NIUnavailableServerException e)
				{
					TransactionThread.log.debugError("Error connecting to internal server at ", ip);		
					EssCLICmdHandler.sendProcessIndication(essProvider, "Error connecting to internal server at "+ip);
				}
				catch(NIServerException e)
				{
					TransactionThread.log.debugError("Internal server exception at ", ip);
					EssCLICmdHandler.sendProcessIndication(essProvider, "Internal server exception at "+ip);
				}
				catch(Exception e)
				{
					TransactionThread.log.exception(e);
				}			
			}				
			
		} 
		catch (Exception pce)
		{
			TransactionThread.log.exception(pce);		
		}	
	}		
	
	/**
	 * Creates the instance lazily; synchronized so that concurrent first calls create only one
	 * instance.
	 */
	public static synchronized NIConnectionManager getInstance() 
	{
		if (instance == null) 
		{
			instance = new NIConnectionManager();
		}
		return instance;
	}
	
	
	public NIConnection getConnection(String ip) 
	{
		if (ip == null) 
		{
			return null;
		}
			
		// An address with no pool returns null, so callers must handle a missing connection.
		NIConnectionPool pool = (NIConnectionPool)pools.get(ip);
		if(pool != null)
		{
			return pool.getConnection();
		}

		return null;
	}
	
	/**
	 * Must receive the same IP used for getConnection; with an unknown IP the release is silently
	 * dropped and the connection's count stays raised.
	 */
	public void freeConnection(String ip, NIConnection connection)
	{
		NIConnectionPool pool = (NIConnectionPool)pools.get(ip);
		if(pool != null)
		{
			pool.freeConnection(connection);
		}		
	}
		
	public synchronized void release() 
	{		
		// Close all connection pools
		Enumeration allPools = pools.elements();
		while (allPools.hasMoreElements()) 
		{
			NIConnectionPool pool = (NIConnectionPool)allPools.nextElement();
			pool.disconnectAll();
		}
	}
	
	/**
	 * Returns false for an unknown address or when any connection in the pool fails its reconnect
	 * check.
	 */
	public synchronized boolean refresh(String ip) 
	{		
		// Check the connections of this pool
		NIConnectionPool pool = (NIConnectionPool)pools.get(ip);
		if(pool != null)
		{
			return (pool.refresh());
		}
		
		return false;
	}
}
