package com.ibm.storage.ess.ni.communication.common;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Makes the sockets of the network interface. A port can be moved with the system property
 * com.ibm.storage.ess.ni.port.NNNN (for example com.ibm.storage.ess.ni.port.1718=21718), and
 * com.ibm.storage.ess.ni.bindAddress binds the server sockets to one local address.
 */
public class NIConnectionFactory
{
	public static final String PORT_PROPERTY = "com.ibm.storage.ess.ni.port.";
	public static final String BIND_ADDRESS_PROPERTY = "com.ibm.storage.ess.ni.bindAddress";

	private static final NIConnectionFactory factory = new NIConnectionFactory();

	protected NIConnectionFactory()
	{
	}

	public static NIConnectionFactory getConnectionFactory()
	{
		return factory;
	}

	public int getPort(int port)
	{
		// A property that is missing or cannot be parsed leaves the port as given.
		return Integer.getInteger(PORT_PROPERTY + port, port).intValue();
	}

	public ServerSocket createNewServerSocket(int port) throws IOException
	{
		String bind = System.getProperty(BIND_ADDRESS_PROPERTY);
		// Without the property the socket listens on every local address; a name that does not
		// resolve fails before any socket is opened.
		InetAddress address = (bind == null) ? null : InetAddress.getByName(bind);
		// Up to 50 connections may wait to be accepted.
		return new ServerSocket(getPort(port), 50, address);
	}

	public Socket createNewSocket(InetAddress address, int port) throws IOException
	{
		Socket socket = new Socket(address, getPort(port));
		// Nagle's algorithm is off so that small requests and replies go out at once.
		socket.setTcpNoDelay(true);
		return socket;
	}
}
