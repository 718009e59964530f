/*
 * connect tries the primary address and then the secondary one. For the first that answers, it
 * opens the command connection and the event connection and gets the token and connection type
 * through a handshake. It then logs on and subscribes again if listeners are waiting. Every server
 * call goes through execute, which sends a command on the current command connection and returns
 * its result or throws the server's exception. Service getters return dynamic proxies that turn
 * each interface method call into a service command. The event connection's thread answers the
 * server's token requests and pings and passes events to the registered listeners. The connection
 * fields are changed only while the instance lock is held, and disconnect clears them.
 */
package com.ibm.storage.ess.ni.application;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.event.NIEvent;
import com.ibm.storage.ess.ni.application.event.NIEventListener;
import com.ibm.storage.ess.ni.command.NICommand;
import com.ibm.storage.ess.ni.command.NILoginCommand;
import com.ibm.storage.ess.ni.command.NIRegisterEventsCommand;
import com.ibm.storage.ess.ni.command.NIServiceCommand;
import com.ibm.storage.ess.ni.communication.NICommunication;
import com.ibm.storage.ess.ni.communication.NICommunicationExecutor;
import com.ibm.storage.ess.ni.communication.NICommunicationNotSupportedException;
import com.ibm.storage.ess.ni.communication.NIHandler;
import com.ibm.storage.ess.ni.communication.NIInitiator;
import com.ibm.storage.ess.ni.communication.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.communication.common.NICommunicationConstants;
import com.ibm.storage.ess.ni.communication.common.NIConnectionCommunication;
import com.ibm.storage.ess.ni.communication.common.NIConnectionFactory;
import com.ibm.storage.ess.ni.communication.common.NIGetClientTokenCommunication;
import com.ibm.storage.ess.ni.communication.common.NIOpenClientCommunication;
import com.ibm.storage.ess.ni.communication.common.NIPingCommunication;
import com.ibm.storage.ess.ni.communication.common.NIReconnectCommunication;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.ess.ni.services.NIAsyncPPRCService;
import com.ibm.storage.ess.ni.services.NICopyCommonService;
import com.ibm.storage.ess.ni.services.NIDomainService;
import com.ibm.storage.ess.ni.services.NIESSNIService;
import com.ibm.storage.ess.ni.services.NIEventService;
import com.ibm.storage.ess.ni.services.NIFlashCopyService;
import com.ibm.storage.ess.ni.services.NIHostConfigurationService;
import com.ibm.storage.ess.ni.services.NIInitialConfigurationService;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import com.ibm.storage.ess.ni.services.NIPPRCService;
import com.ibm.storage.ess.ni.services.NIPerformanceService;
import com.ibm.storage.ess.ni.services.NIPhysicalConfigurationService;
import com.ibm.storage.ess.ni.services.NISessionService;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Vector;

/**
 * The client of a network interface server. connect() opens the command connection (port 1718)
 * and the event connection (port 1719), gets the client's token and logs on; the service
 * getters hand out objects that forward each call to the server as a command. Events the
 * server pushes go to the listeners registered with the event service.
 */
public class NIServices implements NICommunicationConstants
{
	private static final Logger logger = NILoggerFactory.getLogger(NIServices.class);

	private final NIServicesInfo info;
	private final NIAuthenticationInfo authentication;
	private final NIConnectionFactory factory = NIConnectionFactory.getConnectionFactory();
	/**
	 * Changed only under the NIServices lock. Event delivery works on a snapshot, so it does not
	 * have to take that lock.
	 */
	private final Vector listeners = new Vector();

	/**
	 * Null means not connected. execute and checkConnection test for it.
	 */
	private NIInitiator commands;
	private NIHandler events;
	/**
	 * Given by the open handshake. It lets reconnect take up the session and lets the event thread
	 * answer token requests. disconnect clears it, which turns off the reconnect path.
	 */
	private NIClientConnectionToken token;
	/**
	 * The address that last opened successfully. reconnect opens its command socket to it.
	 */
	private InetAddress server;
	private int connectionType;
	/**
	 * Applied to each new command connection, so a value set earlier survives reconnects.
	 */
	private int commandTimeout = COMMAND_TIMEOUT;

	public NIServices(NIServicesInfo info, NIAuthenticationInfo authentication)
	{
		this.info = info;
		this.authentication = authentication;
	}

	/**
	 * Connects and logs on; a client whose command connection broke while its event connection
	 * lives takes up its session again. Returns 0.
	 */
	public synchronized int connect() throws NIServerException, NIAuthenticationFailureException
	{
		// The fast path runs only when the token is kept and the event connection is still open.
		// Only the command socket is reopened. If reconnect fails, the full path below tears
		// everything down.
		if (token != null && events != null && !events.isClosed() && reconnect())
		{
			login();
			return 0;
		}
		// Clears the old sockets and sets commands to null, which the loop condition relies on.
		disconnect();
		IOException failure = null;
		InetAddress[] addresses = { info.getPrimaryAddress(), info.getSecondaryAddress() };
		// Stops at the first address that opens. A null address, such as a missing secondary, is
		// skipped.
		for (int i = 0; i < addresses.length && commands == null; i++)
		{
			if (addresses[i] == null)
				continue;
			try
			{
				open(addresses[i]);
			}
			catch (IOException e)
			{
				// The last I/O failure is kept for the warning. The partial connection is torn
				// down so the next address starts from a clean state with commands null.
				failure = e;
				disconnect();
			}
			catch (NIServerException e)
			{
				// An exception the server itself reported stops the search without trying the
				// other address.
				disconnect();
				throw e;
			}
		}
		if (commands == null)
		{
			logger.warning("no connection to the server", "NIServices", "connect", failure);
			// Reached when no address opened or none was given.
			throw new NIUnavailableServerException(2);
		}
		try
		{
			login();
			// A fresh connection has no subscription, so listeners kept from an earlier connection
			// are subscribed again. A failed subscription is only logged.
			if (!listeners.isEmpty())
				registerEvents(true);
		}
		catch (NIAuthenticationFailureException e)
		{
			// Only an authentication failure closes the connection here. Other server exceptions
			// from login leave it open.
			disconnect();
			throw e;
		}
		return 0;
	}

	private void open(InetAddress address) throws IOException, NIServerException
	{
		// commands must be set before handshake, which sends on it.
		commands = new NIInitiator(factory.createNewSocket(address, COMMAND_PORT));
		commands.setTimeout(commandTimeout);
		NIOpenClientCommunication open = (NIOpenClientCommunication) handshake(new NIOpenClientCommunication());
		token = open.getToken();
		connectionType = open.getConnectionType();
		// The address is recorded only after the handshake has succeeded.
		server = address;
		// the event connection brings the server's task threads for this client
		Socket socket = factory.createNewSocket(address, EVENT_PORT);
		events = new NIHandler(socket, new EventExecutor());
		// The event thread is a daemon, so it does not keep the JVM running.
		events.setDaemon(true);
		events.start();
	}

	/**
	 * Closes any old command connection and offers the kept token on a new one to the same server.
	 * Any failure is logged at CONFIG and returns false, which leads connect to a full reconnect.
	 */
	private boolean reconnect()
	{
		try
		{
			if (commands != null)
				commands.close();
			commands = new NIInitiator(factory.createNewSocket(server, COMMAND_PORT));
			commands.setTimeout(commandTimeout);
			handshake(new NIReconnectCommunication(token));
			return true;
		}
		catch (Exception e)
		{
			logger.debug_general("reconnect refused", "NIServices", "reconnect", e);
			return false;
		}
	}

	/**
	 * An unsupported communication becomes an IOException, so connect treats it like an
	 * unreachable address and tries the next one. A reply carrying a server exception throws it.
	 * Any other reply is returned as it is.
	 */
	private NICommunication handshake(NIConnectionCommunication communication) throws IOException, NIServerException
	{
		NIConnectionCommunication reply;
		try
		{
			reply = (NIConnectionCommunication) commands.send(communication);
		}
		catch (NICommunicationNotSupportedException e)
		{
			throw new IOException(e.getMessage());
		}
		if (reply.getException() instanceof NIServerException)
			throw (NIServerException) reply.getException();
		return reply;
	}

	/**
	 * Server and authentication exceptions pass through unchanged. Anything else, such as a lost
	 * connection, becomes unavailable-server code 2.
	 */
	private void login() throws NIServerException, NIAuthenticationFailureException
	{
		try
		{
			execute(new NILoginCommand(authentication));
		}
		catch (NIServerException e)
		{
			throw e;
		}
		catch (NIAuthenticationFailureException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new NIUnavailableServerException(2);
		}
	}

	/**
	 * Sends a command and returns its result, or throws the exception the server gave.
	 */
	private Object execute(NICommand command) throws Exception
	{
		NIInitiator initiator;
		// Reads commands under the lock but sends without taking it here. A slow command therefore
		// blocks other callers only when the caller already holds the lock, as connect and the
		// event service do.
		synchronized (this)
		{
			initiator = commands;
		}
		// A disconnected client fails with the same code 2 as a lost connection.
		if (initiator == null)
			throw new NIUnavailableServerException(2);
		NICommand reply;
		try
		{
			reply = (NICommand) initiator.send(command);
		}
		catch (IOException e)
		{
			logger.warning("command connection lost", "NIServices", "execute", e);
			throw new NIUnavailableServerException(2);
		}
		// A server-side exception is rethrown as it is. Otherwise the reply's result is returned.
		if (reply.getException() != null)
			throw reply.getException();
		return reply.getResult();
	}

	public synchronized void disconnect()
	{
		// the event connection goes first, so that the server sees the client gone, not waiting to reconnect
		try
		{
			if (events != null)
				events.close();
		}
		catch (IOException ignored)
		{
		}
		try
		{
			if (commands != null)
				commands.close();
		}
		catch (IOException ignored)
		{
		}
		// Errors while closing are ignored, and the fields are cleared in any case. Listeners are
		// kept, so the next connect subscribes them again.
		events = null;
		commands = null;
		token = null;
	}

	/**
	 * True when the server answers on the command connection.
	 */
	public synchronized boolean checkConnection()
	{
		// False before the first connect and after disconnect.
		return commands != null && commands.isConnectionAlive();
	}

	/**
	 * The kind of server: 1 the console of a 1750, 3 the management console of a 2107, 5 a
	 * copy-services server.
	 */
	public int getConnectionType()
	{
		// Keeps the value from the last successful open, as disconnect does not reset it.
		return connectionType;
	}

	/**
	 * Registering sends one default NIEventImpl, and unregistering sends null. Registering
	 * succeeds only when the server answers TRUE, while unregistering succeeds unless an exception
	 * occurs. Failures are logged and return false.
	 */
	private boolean registerEvents(boolean register)
	{
		try
		{
			Object result = execute(new NIRegisterEventsCommand(register ? new NIEventImpl[] { new NIEventImpl() } : null));
			return Boolean.TRUE.equals(result) || !register;
		}
		catch (Exception e)
		{
			logger.warning("event registration failed", "NIServices", "registerEvents", e);
			return false;
		}
	}

	/** answers the server on the event connection: the token, pings and events */
	private class EventExecutor extends NICommunicationExecutor
	{
		/**
		 * Runs on the event connection's thread and returns the communication it received as the
		 * reply. Token requests are filled with the current token. Pings pass unchanged, and
		 * anything else is refused.
		 */
		protected NICommunication executeImpl(NICommunication communication)
			throws NICommunicationNotSupportedException
		{
			if (communication instanceof NIGetClientTokenCommunication)
				((NIGetClientTokenCommunication) communication).setToken(token);
			else if (communication instanceof NIEvent)
			{
				// A snapshot, so listeners added or removed during delivery do not change this
				// loop. A RuntimeException from one listener is logged and the others still get
				// the event.
				Object[] all = listeners.toArray();
				for (int i = 0; i < all.length; i++)
				{
					try
					{
						((NIEventListener) all[i]).process((NIEvent) communication);
					}
					catch (RuntimeException e)
					{
						logger.throwable(e);
					}
				}
			}
			else if (!(communication instanceof NIPingCommunication))
				throw new NICommunicationNotSupportedException(communication.getClass().getName());
			return communication;
		}
	}

	/**
	 * Object methods are answered locally: equals and hashCode by identity, toString by naming the
	 * interface and this client. Every other call becomes a service command with the method's
	 * name, parameter types and arguments. Proxy wraps a checked exception that the interface
	 * method does not declare in UndeclaredThrowableException.
	 */
	private Object forward(final Class type, final byte service)
	{
		return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, new InvocationHandler()
		{
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
			{
				if (method.getDeclaringClass() == Object.class)
				{
					if (method.getName().equals("equals"))
						return Boolean.valueOf(proxy == args[0]);
					if (method.getName().equals("hashCode"))
						return new Integer(System.identityHashCode(proxy));
					return type.getName() + " of " + NIServices.this;
				}
				return execute(new NIServiceCommand(service, method.getName(), method.getParameterTypes(), args));
			}
		});
	}

	/**
	 * Each call makes a new proxy. Because execute reads the connection every time, a proxy keeps
	 * working after a reconnect.
	 */
	public NIDomainService getDomainService()
	{
		return (NIDomainService) forward(NIDomainService.class, NIServiceCommand.DOMAIN);
	}

	public NIInitialConfigurationService getInitialConfigurationService()
	{
		return (NIInitialConfigurationService) forward(NIInitialConfigurationService.class,
			NIServiceCommand.INITIAL_CONFIGURATION);
	}

	public NIPhysicalConfigurationService getPhysicalConfigurationService()
	{
		return (NIPhysicalConfigurationService) forward(NIPhysicalConfigurationService.class,
			NIServiceCommand.PHYSICAL_CONFIGURATION);
	}

	public NILogicalConfigurationService getLogicalConfigurationService()
	{
		return (NILogicalConfigurationService) forward(NILogicalConfigurationService.class,
			NIServiceCommand.LOGICAL_CONFIGURATION);
	}

	public NIHostConfigurationService getHostConfigurationService()
	{
		return (NIHostConfigurationService) forward(NIHostConfigurationService.class,
			NIServiceCommand.HOST_CONFIGURATION);
	}

	public NIFlashCopyService getFlashCopyService()
	{
		return (NIFlashCopyService) forward(NIFlashCopyService.class, NIServiceCommand.FLASH_COPY);
	}

	public NIPPRCService getPPRCService()
	{
		return (NIPPRCService) forward(NIPPRCService.class, NIServiceCommand.PPRC);
	}

	public NIAsyncPPRCService getAsyncPPRCService()
	{
		return (NIAsyncPPRCService) forward(NIAsyncPPRCService.class, NIServiceCommand.ASYNC_PPRC);
	}

	public NISessionService getSessionService()
	{
		return (NISessionService) forward(NISessionService.class, NIServiceCommand.SESSION);
	}

	public NICopyCommonService getCopyCommonService()
	{
		return (NICopyCommonService) forward(NICopyCommonService.class, NIServiceCommand.COPY_COMMON);
	}

	public NIPerformanceService getPerformanceService()
	{
		return (NIPerformanceService) forward(NIPerformanceService.class, NIServiceCommand.PERFORMANCE);
	}

	/**
	 * Listeners are kept here; the first one subscribes this client to every event of the
	 * server and the last one removed ends the subscription.
	 */
	public NIEventService getEventService()
	{
		// Each call returns a new object, but all of them share this client's listener list and
		// lock.
		return new NIEventService()
		{
			public boolean addListener(NIEventListener listener)
			{
				synchronized (NIServices.this)
				{
					// Adding a listener twice returns true without registering it a second time.
					if (listeners.contains(listener))
						return true;
					// The subscription comes before the add, so when it fails the list stays empty
					// and false is returned.
					if (listeners.isEmpty() && !registerEvents(true))
						return false;
					listeners.add(listener);
					return true;
				}
			}

			public boolean removeListener(NIEventListener listener)
			{
				synchronized (NIServices.this)
				{
					if (!listeners.remove(listener))
						return false;
					// Removing an unknown listener returns false. When the last listener goes, the
					// result is the unsubscribe result, but the listener is removed either way.
					return !listeners.isEmpty() || registerEvents(false);
				}
			}
		};
	}

	/**
	 * The command timeout, in milliseconds, applies to each command from the next one on.
	 */
	public NIESSNIService getEssniService()
	{
		return new NIESSNIService()
		{
			public long getCommandTimeout()
			{
				return commandTimeout;
			}

			public void setCommandTimeout(long timeout)
			{
				synchronized (NIServices.this)
				{
					// Clamps to the int range. For example, -5 becomes 0 and 3000000000 becomes
					// 2147483647.
					commandTimeout = (int) Math.min(Math.max(timeout, 0), Integer.MAX_VALUE);
					try
					{
						if (commands != null)
							commands.setTimeout(commandTimeout);
					}
					catch (IOException e)
					{
						// a closed connection takes the timeout when it is opened again
					}
				}
			}
		};
	}

	/** this server offers no offline domain service */
	public Object getOfflineDomainService()
	{
		// Callers get null from this and the three getters below.
		return null;
	}

	/** this server offers no security service */
	public Object getSecurityService()
	{
		return null;
	}

	/** this server offers no enterprise service */
	public Object getEnterpriseService()
	{
		return null;
	}

	/** this server offers no configuration recovery service */
	public Object getConfigurationRecoveryService()
	{
		return null;
	}

	public String toString()
	{
		// The token shows as null while disconnected.
		return "NIServices[" + info.getPrimaryAddress() + ", " + token + "]";
	}
}
