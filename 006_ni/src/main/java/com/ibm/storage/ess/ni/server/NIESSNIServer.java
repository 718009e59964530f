/*
 * Runs a copy-services network interface server process. main verifies the jar, reads the server
 * address from a "-s" argument pair and builds the server, whose constructor creates the
 * communication server, the security objects, the event server, a task thread pool and copy
 * services that share one utilities object. run starts a keep-alive thread, starts the
 * communication listeners and blocks joining that thread; shutdown stops the components and ends
 * the thread, so run returns and main exits. Clients reach the services through the getters, and
 * the communication server reports their arrival and departure through registerClient and
 * unregisterClient.
 */
package com.ibm.storage.ess.ni.server;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.logging.LoggerInterface;
import com.ibm.storage.ess.ni.communication.common.NICommunicationConstants;
import com.ibm.storage.ess.ni.communication.common.NIClientInterface;
import com.ibm.storage.ess.ni.communication.server.NICommunicationServer;
import com.ibm.storage.ess.ni.event.server.NIEventServerImpl;
import com.ibm.storage.ess.ni.jar.NIJarVerifier;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.security.NIClientAuthenticator;
import com.ibm.storage.ess.ni.security.NICommandAuthorizer;
import com.ibm.storage.ess.ni.security.authentication.NIClientAuthenticatorFactory;
import com.ibm.storage.ess.ni.security.authorization.NICommandAuthorizerFactory;
import com.ibm.storage.ess.ni.server.common.NIEventServer;
import com.ibm.storage.ess.ni.server.common.NIServer;
import com.ibm.storage.ess.ni.server.copyservices.NICopyServerAsyncPPRCService;
import com.ibm.storage.ess.ni.server.copyservices.NICopyServerCopyCommonService;
import com.ibm.storage.ess.ni.server.copyservices.NICopyServerDomainService;
import com.ibm.storage.ess.ni.server.copyservices.NICopyServerFlashCopyService;
import com.ibm.storage.ess.ni.server.copyservices.NICopyServerLogicalConfigurationService;
import com.ibm.storage.ess.ni.server.copyservices.NICopyServerPPRCService;
import com.ibm.storage.ess.ni.server.copyservices.NICopyServerSessionService;
import com.ibm.storage.ess.ni.server.copyservices.NICopyServerUtilities;
import com.ibm.storage.ess.ni.server.copyservices.NICopyServicesEventService;
import com.ibm.storage.ess.ni.server.copyservices.NITaskThreadPool;
import com.ibm.storage.ess.ni.services.NIAsyncPPRCService;
import com.ibm.storage.ess.ni.services.NICopyCommonService;
import com.ibm.storage.ess.ni.services.NIDomainService;
import com.ibm.storage.ess.ni.services.NIFlashCopyService;
import com.ibm.storage.ess.ni.services.NIHostConfigurationService;
import com.ibm.storage.ess.ni.services.NIInitialConfigurationService;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import com.ibm.storage.ess.ni.services.NIPPRCService;
import com.ibm.storage.ess.ni.services.NIPerformanceService;
import com.ibm.storage.ess.ni.services.NIPhysicalConfigurationService;
import com.ibm.storage.ess.ni.services.NISessionService;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/**
 *  This class starts the ESS Network Interface server
 */
public class NIESSNIServer implements NIServer
{
	private static final Logger logger =
		NILoggerFactory.getLogger(NIESSNIServer.class);
	/**
	 * main reads the server name only under this key, so the first of the two arguments must be
	 * exactly this string.
	 */
	private static final String SERVER_KEY = "-s";
    /**
     * Arguments are accepted only when exactly this many are given, read as one key-value pair.
     */
    private static final int PARAMETER_COUNT = 2;

	private NIClientAuthenticator authenticator;
	private NICommandAuthorizer authorizer;

	private NIEventServerImpl eventServer;

	/**
	 * Passed to every copy service built in the constructor, and shut down last by shutdown.
	 */
	private NICopyServerUtilities copyService;


	private NICopyServerFlashCopyService flashCopyService;
	private NICopyServerPPRCService pprcService;
	private NICopyServerDomainService domainService;
	private NICopyServerCopyCommonService copyCommonService;

	private NICopyServicesEventService eventService;
	private NIAsyncPPRCService asyncPPRCService;
	private NISessionService sessionService;
	private NICopyServerLogicalConfigurationService logicalConfigService;

	private NICommunicationServer communicationServer;
	private NIESSNIServerThread serverThread;
	private NITaskThreadPool taskThreadPool;
	/**
	 * Records which clients have had clientConnected called on the task thread pool, so
	 * clientConnected and clientDisconnected run once per client however often register or
	 * unregister repeats.
	 */
	private final Set registeredClients = Collections.synchronizedSet(new HashSet());
	
	/**
	 * Leaves every component null, so shutdown on such an object skips every step and the service
	 * getters return null.
	 */
	protected NIESSNIServer()
	{
    }
    
	/**
	 * Builds components in dependency order: the communication server first, whose listeners stay
	 * idle until run calls startup; then the authenticator and authorizer; the thread pool before
	 * the utilities that take it; and the copy services after the utilities they are built on. An
	 * IOException from the communication server's sockets stops construction before any service
	 * exists.
	 */
	protected
		NIESSNIServer(InetAddress server)
		throws IOException, FileNotFoundException
	{
		serverThread = null;
		logger.debug_general(
		"****************\nServer Started\n**********");

		communicationServer = new NICommunicationServer(this);
		logger.debug_general(
		"Communication Server Started");

		authenticator = NIClientAuthenticatorFactory.createClientAuthenticator(1);
		logger.debug_general(
		"rsWebUsers Authenticator Started ");

		authorizer = NICommandAuthorizerFactory.createCommandAuthorizer(0);
		logger.debug_general(
		" Default Command Authorizer started ");

		eventServer = new NIEventServerImpl();
		logger.debug_general(
		"Event Server Started ");

		taskThreadPool = new NITaskThreadPool();
		copyService = new NICopyServerUtilities(server, this, taskThreadPool);
		logger.debug_general(
		"Utility Started ");

		flashCopyService = new NICopyServerFlashCopyService(copyService);

		pprcService = new NICopyServerPPRCService(copyService);
		domainService = new NICopyServerDomainService(copyService);
		copyCommonService = new NICopyServerCopyCommonService(copyService);
		asyncPPRCService = new NICopyServerAsyncPPRCService(copyService);
		sessionService = new NICopyServerSessionService(copyService);
		logicalConfigService = new NICopyServerLogicalConfigurationService(copyService);
		logger.debug_general(
		"Services Started ");

		eventService = new NICopyServicesEventService(this, server);
		logger.debug_general("Event Service Started");
	}

	public NIEventServer getEventServer()
	{
		return this.eventServer;
	}

	public NICommandAuthorizer getCommandAuthorizer()
	{
		return this.authorizer;
	}

	public NIClientAuthenticator getClientAuthenticator()
	{
		return this.authenticator;
	}

	public NIFlashCopyService getFlashCopyService()
	{
		return this.flashCopyService;
	}

	public NIPPRCService getPPRCService()
	{
		return this.pprcService;
	}

	public NIDomainService getDomainService()
	{
		return this.domainService;
	}

	public NICopyCommonService getCopyCommonService()
	{
		return this.copyCommonService;
	}

	/**
	 *  a client has registered - notify the send event thread
	 */
	public void registerClient(NIClientInterface client)
	{
		// add returns false for a client already in the set, so a repeated registration sets the
		// wake-up flag again but does not tell the pool.
		if (registeredClients.add(client))
			taskThreadPool.clientConnected();
		this.eventServer.setWakeUpFlag(true, client);
		logger.debug_general("NIESSNIServer: Registered Client " + client.toString());
	}

	public void unregisterClient(NIClientInterface client)
	{
		// only a client whose event connection registered it brought task threads
		if (registeredClients.remove(client))
			taskThreadPool.clientDisconnected();
		// The subscriber is cleared on every unregister, even for a client that never registered.
		this.eventServer.setSubscriber(client, null);
		logger.debug_general("NIESSNIServer: Unregister client " + client.toString());
	}

	/**
	 *  Terminates all threads
	 */
	public void shutdown()
	{
		logger.debug_general("NIESSNIServer: Server initiating shutdown");
		// The communication server stops first; its shutdown disconnects every client, calling
		// back into unregisterClient while the event server and thread pool still exist. Each
		// component is nulled after stopping, so a second shutdown skips it.
		if (communicationServer != null)
		{
			communicationServer.shutdown();
			communicationServer = null;
		}
		if (this.serverThread != null)
		{
			// Ending the keep-alive thread ends the join in run, letting main go on to exit.
			this.serverThread.shutdown();
			this.serverThread = null;
		}
		if (eventService != null)
		{
			eventService.shutdown();
			eventService = null;
		}
		if (this.copyService != null)
		{
			this.copyService.shutdown();
			this.copyService = null;
		}
		logger.debug_general("Server shutdown complete");
	}

	/**
	 *  Start the server thread and
	 *  start the tcpip server
	 */
	private void run()
	{
		// The keep-alive thread starts before the listeners so there is a thread to join; run
		// returns only when that thread ends or the calling thread is interrupted.
		serverThread = new NIESSNIServerThread(this);
		serverThread.start();
		try
		{
			communicationServer.startup();
			logger.debug_general("Ready to receive connections");
			serverThread.join();
		}
		catch (InterruptedException e)
		{
			logger.debug_general("Server interrupted and shutdown");
		}
	}

	private static Hashtable parseParameters(String[] args)
	{
		Hashtable params = null;
		// Any argument count other than two gives null. Example: {"-s", "host1"} runs the loop
		// once with i = 0 and yields a table mapping "-s" to "host1".
		if ((args != null) && (args.length == PARAMETER_COUNT))
		{
			params = new Hashtable();
			for (int i = 0; i < PARAMETER_COUNT; i+=2)
			{
				params.put(args[i], args[i + 1]);
			}
		}
		return params;
	}

	/**
	 *  Create the ESS Network Interface Server and execute
	 *  Takes TCP/IP address as a parameter 
	 *
	 * @param args
	 */
	public static void main(String [] args)
	{
		try{
			// Any Throwable from here on, including one from this check, is logged by the outer
			// catch and ends the process with status 1.
			NIJarVerifier.checkCompatibility(1, 0);

			String server = null;
			InetAddress ia = null;
			Hashtable params = parseParameters(args);
			Object obj;
			obj = params.get(SERVER_KEY);
			server = (String) obj;
			try
			{
				// An unresolvable name is logged and ends the process with status 1.
				ia = InetAddress.getByName(server);
			}
			catch (UnknownHostException uhe)
			{
				logger.throwable(uhe);
				logger.error("Cannot find server.  Exiting");
				System.exit(1);
			}
            // Exits with status 1, without logging, when the parameters, the server name or the
            // resolved address is missing.
            if ((params == null) || (server == null) || (ia == null)){
                System.exit(1);
            }

			NIESSNIServer thisserver = null;
			try
			{
			    thisserver = new NIESSNIServer(ia);
			}
			catch (IOException ioe)
			{
				logger.throwable(ioe);
				logger.error("Exception creating ESSNIServer.  Exiting");
				System.exit(1);
			}

			// run blocks until the keep-alive thread ends; System.exit(0) then ends the process
			// even if other threads are still running.
			thisserver.run();
			System.exit(0);
		}
		catch (Throwable e)
		{
			logger.error("Unhandled exception caught during Runtime.  Shutting down...","NIESSNIServer","main",null);
			logger.throwable(e);
			System.exit(1);
		}
	}

	/**
	 *  Server thread
	 */
	private static class NIESSNIServerThread extends Thread
	{
		/**
		 * Set true when the thread starts and cleared by shutdown; the loop waits again after any
		 * wake-up while it stays true.
		 */
		private boolean running;
		private final NIESSNIServer owner;
		private NIESSNIServerThread(NIESSNIServer own)
		{
			owner = own;
		}
		public void shutdown()
		{
			this.running = false;
			// The interrupt is what ends the wait; the cleared flag is only seen after the wait
			// returns.
			this.interrupt();
		}
		public void run()
		{
			this.running = true;
			try
			{
				synchronized (this)
				{
					while(running == true)
						this.wait();
				}
			}
			catch (InterruptedException e)
			{
				// Interruption is the normal way this thread ends, so it is logged only as debug
				// output.
				logger.debug_general("Server thread shutting down");
			}
		}
	}

	public NIAsyncPPRCService getAsyncPPRCService()
	{
		return this.asyncPPRCService;
	}

	public NISessionService getSessionService()
	{
		return this.sessionService;
	}

	public NILogicalConfigurationService getLogicalConfigurationService()
	{
		return this.logicalConfigService;
	}

	/** a copy-services server offers no host configuration */
	public NIHostConfigurationService getHostConfigurationService()
	{
		return null;
	}

	/** a copy-services server offers no physical configuration */
	public NIPhysicalConfigurationService getPhysicalConfigurationService()
	{
		return null;
	}

	/** a copy-services server offers no initial configuration */
	public NIInitialConfigurationService getInitialConfigurationService()
	{
		return null;
	}

	/** a copy-services server offers no performance data */
	public NIPerformanceService getPerformanceService()
	{
		return null;
	}

	public int getConnectionType()
	{
		// The communication server returns this value from its own getConnectionType.
		return NICommunicationConstants.CONNECTION_TYPE_COPY_SERVICES_SERVER;
	}
}
