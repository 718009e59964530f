/*
 * Accepts command and event connections from clients and keeps a token-keyed table of the clients
 * they form. A command connection gets its own thread through connectionReceived(NIHandler), and
 * addClient or reconnectClient binds its handler to a client and a command executor.
 * connectionReceived(NIInitiator) asks the new event connection for its token, attaches it to the
 * matching client and registers that client with the parent server. Tokens come from getNewToken,
 * gated by the acceptConnections flag and an in-use limit, and disconnectClient hands them back
 * when it drops a client. startup must follow construction, and shutdown closes both listeners
 * before dropping every client.
 */
package com.ibm.storage.ess.ni.communication.server;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.logging.LoggerInterface;
import com.ibm.storage.ess.ni.command.NICommandExecutor;
import com.ibm.storage.ess.ni.communication.NIHandler;
import com.ibm.storage.ess.ni.communication.NIInitiator;
import com.ibm.storage.ess.ni.communication.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.communication.common.NICommunicationConstants;
import com.ibm.storage.ess.ni.communication.common.NIConnectionFactory;
import com.ibm.storage.ess.ni.communication.common.NIConnectionManager;
import com.ibm.storage.ess.ni.communication.common.NIGetClientTokenCommunication;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.server.NIESSNIServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 *  NICommunicationServer is responsible for maintaining the proper server connections for both commands and events, 
 *		and dispatching messages to the correct threads.
 */
public class NICommunicationServer
	implements NICommandConnectionListener,
		NIEventConnectionListener,
		NIConnectionServerMonitor,
		NIClientConnectionMonitor,
		NIConnectionManager,
		NICommunicationConstants
{
	private final static Logger logger = NILoggerFactory.getLogger(NICommunicationServer.class);

	// maps client tokens to their connection representative
	private Map clients;

	/**
	 * Only getNewToken checks this; clearing it stops new tokens but leaves existing clients and
	 * the listeners running.
	 */
	private boolean acceptConnections = true;

	private NIConnectionServer commandServer;
	private NIEventConnectionServer eventServer;

	/**
	 * Parent server that builds command executors, supplies the connection type and is told when
	 * clients register or unregister.
	 */
	private NIESSNIServer essniServer = null;

	private NIConnectionFactory connectionFactory =
		NIConnectionFactory.getConnectionFactory();

	public void startup()
	{
		// Token handout is reopened before the listeners start, so the first connection is not
		// refused.
		acceptConnections = true;
		commandServer.start();
		eventServer.start();
	}
	public void shutdown()
	{
		// Cleared first so no new token is issued while the listeners and clients are torn down.
		acceptConnections = false;
		commandServer.shutdown();
		eventServer.shutdown();
		disconnectAll();
	}

	public void disconnectClient(NIClientConnection client)
	{
		disconnectClient(client.getToken());
	}

	public void disconnectClient(NIClientConnectionToken token)
	{
		logger.enter("NICommunicationServer", "disconnectClient", token);

		// The entry leaves the table before the connection is closed, so getClient and
		// connectionReceived no longer find it during teardown.
		NIClientConnection c = (NIClientConnection) clients.remove(token);
		c.disconnect();

		essniServer.unregisterClient(c);

		c = null;
		// Returning the token lowers numTokensInUse, the count that getNewToken compares with its
		// limit of 200.
		NIClientConnectionToken.returnToken(token);
	}

	public void disconnectAll()
	{
		// The synchronized map uses itself as its lock, so holding it keeps other map calls out
		// until every client is gone; the remove calls inside disconnectClient re-enter the same
		// lock.
		synchronized (clients)
		{
			NIClientConnectionToken token;
			// iterate over a copy, since disconnectClient removes entries from the map
			for (Iterator i = new ArrayList(clients.keySet()).iterator(); i.hasNext();)
			{
				token = (NIClientConnectionToken) i.next();
				disconnectClient(token);
			}
		}
	}

	public void refuseConnections()
	{
		acceptConnections = false;
	}

	public void acceptConnections()
	{
		acceptConnections = true;
	}

	public NIClientConnection getClient(NIClientConnectionToken token)
	{
		return (NIClientConnection) clients.get(token);
	}

	/**
	 * Opens both server sockets through the connection factory before building the listeners, so
	 * an IOException from either leaves no object. The listeners get this object as their callback
	 * but do not start until startup.
	 */
	public NICommunicationServer(NIESSNIServer parent) throws IOException
	{
		essniServer = parent;

		ServerSocket scommandsocket = connectionFactory.createNewServerSocket(1718);
		ServerSocket seventsocket = connectionFactory.createNewServerSocket(1719);

		commandServer = new NICommandConnectionServer(scommandsocket, this);
		eventServer = new NIEventConnectionServer(seventsocket, this);

		clients =
			Collections.synchronizedMap(
				new TreeMap(NIClientConnectionToken.getComparator()));
	}

	/**
	 *  Actual connection received is dispatched for threading
	 * @param commandhandler NIHandler  - The command handler
	 */
	public void connectionReceived(NIHandler commandhandler)
	{
		logger.enter("NICommunicationServer", "connectionReceived", commandhandler);

		// The executor must be set before the thread starts, because the handler runs it on that
		// thread; the cast requires every handler passed here to be a Thread.
		commandhandler.setExecutor(new NIConnectionExecutor(this, commandhandler));
		((Thread) commandhandler).start();
	}

	/**
	 *  Registers a new client for the given token and command handler
	 */
	public void addClient(NIClientConnectionToken token, NIHandler connection)
	{
		//  create a client connection
		NIClientConnection client = new NIClientConnection(token, this);
		// The command executor ties this handler to the parent server and the new client,
		// replacing any executor the handler had.
		connection.setExecutor(new NICommandExecutor(essniServer, client));
		client.setCommandHandler(connection);
		// Putting a token that is already in the table replaces its previous client entry.
		clients.put(token, client);
	}

	/**
	 *  reconnect a client to the server
	 * @param token     The   ClientConnectionToken
	 * @param commandhandler  The new connection handler
	 * @exception  NIUnavailableServerException  The client is not known to the server
	 */
	public void reconnectClient(
		NIClientConnectionToken token,
		NIHandler commandhandler)
		throws NIUnavailableServerException
	{
		// Only the command handler and its executor are swapped; the client's event initiator and
		// registration stay as they were.
		NIClientConnection client = (NIClientConnection) clients.get(token);
		if (client == null)
			throw new NIUnavailableServerException(2);
		else
		{
			commandhandler.setExecutor(new NICommandExecutor(essniServer, client));
			client.setCommandHandler(commandhandler);
		}
	}

	public int getConnectionType()
	{
		return essniServer.getConnectionType();
	}

	/**
	 *  Generate a new token
	 * @return the new token
	 * @exception  NIUnavailableServerException  Server is refusing connections or has too many
	 */
	public NIClientConnectionToken getNewToken() throws NIUnavailableServerException
	{
		NIClientConnectionToken token = null;
		// The refusal flag is checked before the count, so a refusing server issues no token even
		// when empty. Example: with 200 tokens in use the next call is refused until a disconnect
		// returns one.
		if (acceptConnections == false)
		{
			logger.debug_general(
				"Connection refused",
				"NICommunicationServer",
				"connectionReceived",
				null);
			throw new NIUnavailableServerException(2);
		}
		if (NIClientConnectionToken.numTokensInUse() >= 200)
		{
			logger.debug_general(
				"Connection refused, too many connections",
				"NICommunicationServer",
				"connectionReceived",
				null);
			logger.debug_general(
				"connections: " + NIClientConnectionToken.numTokensInUse(),
				"NICommunicationServer",
				"connectionReceived",
				null);

			throw new NIUnavailableServerException(2);
		}
		else
		{
			token = NIClientConnectionToken.getNewToken();
		}
		return token;
	}

	/**
	 *  Event Connection received - register the event with the correct client
	 * @param eventConnection  The event handler to register
	 */
	public void connectionReceived(NIInitiator eventConnection)
	{
		logger.enter("NICommunicationServer", "connectionReceived", eventConnection);

		NIClientConnectionToken token = null;
		try
		{
			// get the token for this connection
			logger.debug_detailed("creating communication");
			// The token is learned by sending a token request over the new event connection and
			// reading it from the reply; any exception, including a reply of another type failing
			// the cast, is logged and the method returns without touching the table.
			NIGetClientTokenCommunication comm =
				new NIGetClientTokenCommunication();
			logger.debug_detailed("sending communication");
			NIGetClientTokenCommunication result =
				(NIGetClientTokenCommunication) eventConnection.send(comm);

			logger.debug_detailed("received communication");
			token = result.getToken();
		}
		catch (Exception e)
		{
			logger.error(
				"Connection problem.  disconnecting",
				"NICommunicationServer",
				"connectionReceived",
				null);
			logger.throwable(e);
			return;
		}
		NIClientConnection client = (NIClientConnection) clients.get(token);
		// An unknown token is only logged; the event connection is neither attached nor closed.
		if (client == null)
			logger.error(
				"client not found for token: " + token,
				"NICommunicationServer",
				"connectionReceived",
				null);
		else
		{
			client.setEventInitiator(eventConnection);
			// Registration happens only once the client has both its command and its event
			// connection.
			essniServer.registerClient(client);
		}
	}

	public void handleConnectionProblem(NIClientConnection connection)
	{
		logger.enter("NICommunicationServer", "handleConnectionProblem");
		disconnectClient(connection);
	}

	public void handleConnectionProblem(NIConnectionServer server)
	{
		try
		{
			// On an IOException this waits up to 10 seconds on this object's monitor and then
			// calls itself again from finally, so retries go on, interrupted or not, until a
			// restart succeeds.
			server.restart();
		}
		catch (IOException e)
		{
			logger.warning("Exception during server restart", "NICommunicationServer", "handleConnectionProblem", null);
			logger.throwable(e);
			// wait a while, then try the restart again
			try
			{
				synchronized (this)
				{
					logger.warning("Waiting to restart server", "NICommunicationServer", "handleConnectionProblem", null);
					this.wait(10000L);
				}
			}
			catch (InterruptedException e1)
			{
				logger.warning("exception during waiting", "NICommunicationServer", "handleConnectionProblem", null);
				logger.throwable(e1);
			}
			finally
			{
				logger.warning("Restarting server", "NICommunicationServer", "handleConnectionProblem", null);
				handleConnectionProblem(server);
			}
		}
	}
}
