/*
 * Runs as a thread that retries refreshing the internal-server connection for apiIP until it
 * succeeds. If an event handler with an event connection exists, it then retries that connection
 * until connect() returns 0 or 1. Delays between attempts grow with the attempt count. stopConnect
 * clears the flag, which both loops check before each attempt.
 */
package com.ibm.provider.ess;

import com.ibm.http.TransactionThread;
import com.ibm.provider.common.GenericProvider;
import com.ibm.provider.ess.connection.NIConnectionManager;
import com.ibm.storage.ess.ni.application.NIServices;

public class EssNIConnectThread extends Thread {

	private static int retries4Sec = 20;
	private static int retries4Min = retries4Sec + 40;
	private static long sleep4Sec = 15000L;
	private static long sleep4Min = 60000L;
	private static long sleep4Hour = 3600000L;
	
	private String apiIP = "";
	private boolean connect = true;
	private GenericProvider genericProvider;
	private EssNIEventHandler eventHandler = null;
	
	public EssNIConnectThread(GenericProvider gp, String ip, EssNIEventHandler eh)
	{
		apiIP = ip;
		genericProvider = gp;
		eventHandler = eh;
	}
	
	/**
	 * Number of attempts will change the sleep time value
	 * 
	 * @param rt
	 */
	private void sleepBetweenRetries(int rt) 
	{
		try
		{
			// Example: attempts 1 to 20 wait 15 s, 21 to 60 wait one minute, and later attempts
			// wait one hour; a count of 0 does not sleep.
			if (rt > retries4Min)
				Thread.sleep(sleep4Hour);
			else if (rt > retries4Sec)
				Thread.sleep(sleep4Min);
			else if (rt > 0)
				Thread.sleep(sleep4Sec);
		}
		catch (InterruptedException ie)
		{
			ie.printStackTrace();
		}		
	}
	
	public void run()
	{		
		if (!connect)
			return;		

		int rt = 0;
		while (connect)
		{
			if (NIConnectionManager.getInstance().refresh(apiIP))
			{				
				TransactionThread.log.debug("Connection established to Internal Server " + apiIP);
				if (eventHandler != null)
				{
					NIServices conn = eventHandler.getEventConnection();
					if (conn != null)
					{
						// The counter is reset so the event phase starts again at the short
						// delays.
						rt = 0;
						while (connect) {
							try
							{
								if (!conn.checkConnection())
								{
									int cnnct = conn.connect();
									// 0 and 1 mean the event connection is up
									if ((cnnct == 0)||(cnnct == 1))
									{
										TransactionThread.log.debug("Event connection established to internal service at " + apiIP);
										return;
									}
								}
							}
							catch (Exception e)
							{
								TransactionThread.log.debugMessage("Exception when connecting to event internal service at " + apiIP, e);
							}

							rt++;
							sleepBetweenRetries(rt);
						}
					}										
				}
				// Reached after a successful refresh with no handler or connection, or once
				// stopConnect ends the event loop.
				return;
			}
			
			rt++;
			sleepBetweenRetries(rt);
		}
	}
	
	public void stopConnect()
	{
		connect = false;
	}
}
