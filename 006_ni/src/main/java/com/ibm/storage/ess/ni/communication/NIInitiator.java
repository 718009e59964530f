package com.ibm.storage.ess.ni.communication;

import com.ibm.storage.ess.ni.communication.common.NICommunicationConstants;
import com.ibm.storage.ess.ni.communication.common.NIPingCommunication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

/**
 * The sending end of a connection: writes a communication and waits for the peer's reply,
 * at most the reply timeout.
 */
public class NIInitiator implements NICommunicationConstants
{
	private final Socket socket;
	private final ObjectOutputStream out;
	private ObjectInputStream in;
	private boolean alive = true;

	public NIInitiator(Socket socket) throws IOException
	{
		this.socket = socket;
		// Each wait for a reply is capped at REPLY_TIMEOUT, 60 000 ms, until setTimeout changes
		// it.
		socket.setSoTimeout(REPLY_TIMEOUT);
		out = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		// Flushing sends the stream header at once, which the peer's handler needs before it can
		// read anything.
		out.flush();
	}

	/**
	 * Sets how long send waits for a reply, in milliseconds (0 waits for ever).
	 */
	public void setTimeout(int milliseconds) throws IOException
	{
		socket.setSoTimeout(milliseconds);
	}

	public int getTimeout() throws IOException
	{
		return socket.getSoTimeout();
	}

	/**
	 * One request and its reply at a time, so every reply meets its own request; pings wait their
	 * turn.
	 */
	public synchronized NICommunication send(NICommunication communication)
		throws IOException, NICommunicationNotSupportedException
	{
		try
		{
			out.writeObject(communication);
			out.flush();
			out.reset();
			if (in == null)
				in = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()));
			Object reply = in.readObject();
			if (!(reply instanceof NICommunication))
				throw new NICommunicationNotSupportedException(String.valueOf(reply));
			return (NICommunication) reply;
		}
		catch (ClassNotFoundException cnfe)
		{
			throw new NICommunicationNotSupportedException(cnfe.getMessage());
		}
		catch (IOException ioe)
		{
			// a reply that is late or cut leaves the stream out of step: the connection is done
			alive = false;
			socket.close();
			throw ioe;
		}
	}

	/**
	 * Pings the peer: the connection is alive when the peer answers.
	 */
	public boolean isConnectionAlive()
	{
		// A connection already known to be dead answers without a network round trip.
		if (!alive || socket.isClosed())
			return false;
		try
		{
			// The ping waits up to the current timeout; if it expires, send closes the connection.
			send(new NIPingCommunication());
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public void close() throws IOException
	{
		alive = false;
		socket.close();
	}
}
