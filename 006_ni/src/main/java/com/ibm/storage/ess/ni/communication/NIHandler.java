/*
 * Serves one accepted socket on its own thread. It reads one object at a time, has the current
 * executor run it and writes the reply back, until the handler is closed or the connection fails.
 * The closed flag is shared by close(), the read loop and connectionProblem. The executor and
 * monitor are read and written only through synchronized methods, so another thread can swap them
 * while the loop runs. The monitor, when set, hears of every ended connection, except after
 * close(), and of every communication the executor could not run.
 */
package com.ibm.storage.ess.ni.communication;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.List;

/**
 * The receiving end of a connection: reads each communication, has the executor run it and
 * writes the reply back. A read timeout while idle only means the peer has nothing to say.
 * Only the network interface's classes, and the JDK classes they are made of, are read.
 */
public class NIHandler extends Thread
{
	private static final Logger logger = NILoggerFactory.getLogger(NIHandler.class);

	/** besides com.ibm.storage.ess.*: the JDK classes and primitive types a communication is made of */
	private static final List JDK_CLASSES = Arrays.asList(new String[] { "java.lang.Object", "java.lang.Class",
		"java.lang.String", "java.lang.Number", "java.lang.Boolean", "java.lang.Integer", "java.lang.Long",
		"java.lang.Exception", "java.lang.Throwable", "java.lang.StackTraceElement", "java.util.Date",
		"java.util.ArrayList", "java.util.Vector", "java.util.Collections$EmptyList",
		"boolean", "byte", "char", "short", "int", "long", "float", "double" });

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
			// The output stream is made and flushed first so that its stream header reaches the
			// peer. The ObjectInputStream constructor blocks until it reads the peer's header, so
			// if both ends opened input first, neither would get past this point.
			out = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			out.flush();
			in = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()))
			{
				protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
				{
					// an array is checked by its element class; an array of a primitive type passes
					String name = desc.getName().replaceFirst("^\\[+(L(.+);|[ZBCSIJFD])$", "$2");
					// A rejected class throws before it is loaded. readObject passes that
					// exception on, and the catch below ends the connection.
					if (name.length() > 0 && !name.startsWith("com.ibm.storage.ess.") && !JDK_CLASSES.contains(name))
						throw new InvalidClassException(desc.getName(), "not a class of the network interface");
					return super.resolveClass(desc);
				}
			};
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
				// This only times out when the socket has a read timeout set. The loop then checks
				// closed again and waits once more.
				received = in.readObject();
			}
			catch (SocketTimeoutException idle)
			{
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
				// A received object that is not an NICommunication fails the cast here. That
				// failure is handled like an executor failure.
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
				// When the executor returned null or threw, the received object itself goes back,
				// so the peer always gets exactly one answer.
				out.writeObject(reply != null ? reply : received);
				out.flush();
				// reset clears the stream's table of objects already written. Otherwise a later
				// write of the same object would send only a back-reference to its old state, and
				// the table would keep growing.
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
		// Both a failed read and a failed write can end up here, and so can a close() from another
		// thread. The flag makes only the first one close the socket and tell the monitor.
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
