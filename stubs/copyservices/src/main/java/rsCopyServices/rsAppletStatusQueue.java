package rsCopyServices;

import java.util.LinkedList;

/**
 * Stand-in for the client-side queue of what the copy-services server sends. dequeue(String[])
 * waits at most a second for an entry and returns its id (0 when none came), copying the data
 * into the given array.
 */
public class rsAppletStatusQueue
{
	private static final long WAIT = 1000;

	private final LinkedList entries = new LinkedList();

	public rsAppletStatusQueue()
	{
	}

	public rsAppletStatusQueue(boolean unused)
	{
	}

	public synchronized void enqueue(int id, String[] data)
	{
		entries.addLast(new Object[] { new Integer(id), data });
		notifyAll();
	}

	public synchronized int dequeue(String[] out)
	{
		if (entries.isEmpty())
		{
			try
			{
				wait(WAIT);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
		if (entries.isEmpty())
			return 0;
		Object[] entry = (Object[]) entries.removeFirst();
		String[] data = (String[]) entry[1];
		if (data != null && out != null)
			System.arraycopy(data, 0, out, 0, Math.min(data.length, out.length));
		return ((Integer) entry[0]).intValue();
	}
}
