package com.ibm.storage.ess.ni.communication;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * The receiving end of a connection: reads each communication, has the executor run it and
 * writes the reply back. A read timeout while idle only means the peer has nothing to say.
 */
public class NIHandler extends Thread
{
	private static final Logger logger = NILoggerFactory.getLogger(NIHandler.class);

	private final Socket socket;
	private NICommunicationExecutor executor;
	private NIHandlerMonitor monitor;
	private boolean closed = false;

	public NIHandler(Socket socket, NICommunicationExecutor executor)
	{
		super("NIHandlerThread");
		this.socket = socket;
		this.executor = executor;
	}

	public synchronized void setExecutor(NICommunicationExecutor executor)
	{
		this.executor = executor;
	}

	public synchronized void setMonitor(NIHandlerMonitor monitor)
	{
		this.monitor = monitor;
	}

	private synchronized NICommunicationExecutor getExecutor()
	{
		return executor;
	}

	private synchronized NIHandlerMonitor getMonitor()
	{
		return monitor;
	}

	public void close() throws IOException
	{
		closed = true;
		socket.close();
	}

	public boolean isClosed()
	{
		return closed || socket.isClosed();
	}

	public void run()
	{
		ObjectOutputStream out;
		ObjectInputStream in;
		try
		{
			// The output header is sent before the input stream is built, because
			// ObjectInputStream waits for the peer's header; both sides reading first would block
			// forever.
			out = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			out.flush();
			in = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()));
		}
		catch (IOException ioe)
		{
			connectionProblem(ioe);
			return;
		}
		while (!closed)
		{
			Object received;
			try
			{
				received = in.readObject();
			}
			catch (SocketTimeoutException idle)
			{
				// A read timeout only means the peer is idle; the loop checks closed again.
				continue;
			}
			catch (Exception e)
			{
				connectionProblem(e);
				return;
			}
			NICommunication reply = null;
			try
			{
				// A received object that is not a communication fails the cast here and is handled
				// like an unsupported one.
				reply = getExecutor().execute((NICommunication) received);
			}
			catch (Exception e)
			{
				logger.warning("communication not executed", "NIHandler", "run", e);
				NIHandlerMonitor m = getMonitor();
				if (m != null)
					m.handleUnsupportedCommunication(this);
			}
			try
			{
				// When nothing could be executed, the peer gets its own communication back
				// unchanged.
				out.writeObject(reply != null ? reply : received);
				out.flush();
				// Reset makes the next write send objects afresh instead of back-references, and
				// stops the stream holding every object sent.
				out.reset();
			}
			catch (IOException ioe)
			{
				connectionProblem(ioe);
				return;
			}
		}
	}

	private void connectionProblem(Exception e)
	{
		// Runs only once; after this side's own close() it returns without telling the monitor.
		if (closed)
			return;
		closed = true;
		logger.debug_general("connection ended", "NIHandler", "run", e);
		try
		{
			socket.close();
		}
		catch (IOException ignored)
		{
		}
		NIHandlerMonitor m = getMonitor();
		if (m != null)
			m.handleConnectionProblem(this);
	}
}
