package rsCopyServices.engine;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import rsCopyServices.rsAppletStatus;

/**
 * Stand-in for the copy-services engine of the storage units ("VS server"), run inside the JVM
 * of its client. It holds a small device model, seeded from a properties file (the system
 * property rsCopyServices.model names it; rsCopyServices/engine.properties is the default),
 * runs the tasks it is given on that model on its own thread, reports each completion to the
 * client that scheduled it and sends event records to every registered client.
 */
public class rsEngine
{
	public static final String MODEL_PROPERTY = "rsCopyServices.model";

	/** delay between scheduling a task and running it, so that the completion comes after the call returns */
	private static final long TASK_DELAY = 50;

	private static rsEngine engine;

	final Map units = new LinkedHashMap();
	private final Hashtable callbacks = new Hashtable();
	private final Hashtable fcpConnect = new Hashtable();
	private final Timer timer = new Timer("rsEngineTaskThread", true);
	private int nextClientId = 1;
	private int nextFlashCopySequence = 1;

	private final VSServerServant server = new VSServerServant(this);
	private final TaskManagerServant taskManager = new TaskManagerServant(this);

	public static synchronized rsEngine getEngine()
	{
		if (engine == null)
		{
			Properties model = new Properties();
			try
			{
				String file = System.getProperty(MODEL_PROPERTY);
				InputStream in = (file != null) ? new FileInputStream(file)
					: rsEngine.class.getResourceAsStream("/rsCopyServices/engine.properties");
				try
				{
					model.load(in);
				}
				finally
				{
					in.close();
				}
			}
			catch (IOException e)
			{
				throw new IllegalStateException("copy-services model not readable: " + e);
			}
			engine = new rsEngine(model);
		}
		return engine;
	}

	rsEngine(Properties model)
	{
		String[] seqs = model.getProperty("units", "").split(",");
		for (int i = 0; i < seqs.length; i++)
		{
			String seq = seqs[i].trim();
			if (seq.length() > 0)
				units.put(seq, new UnitServant(this, seq, model));
		}
	}

	public VSServerServant getServer()
	{
		return server;
	}

	TaskManagerServant getTaskManager()
	{
		return taskManager;
	}

	UnitServant getUnit(String seq)
	{
		return seq == null ? null : (UnitServant) units.get(seq);
	}

	synchronized int registerClient()
	{
		int id = nextClientId++;
		callbacks.put(new Integer(id), new rsAppletStatus[0]);
		return id;
	}

	boolean isClient(int id)
	{
		return callbacks.containsKey(new Integer(id));
	}

	void setCallback(int id, rsAppletStatus callback)
	{
		callbacks.put(new Integer(id), new rsAppletStatus[] { callback });
	}

	void unregisterClient(int id)
	{
		callbacks.remove(new Integer(id));
	}

	synchronized int nextFlashCopySequence()
	{
		return nextFlashCopySequence++;
	}

	void putFCPConnect(int clientId, String taskName, String[] links)
	{
		fcpConnect.put(clientId + ":" + taskName, links);
	}

	String[] getFCPConnect(int clientId, String taskName)
	{
		return (String[]) fcpConnect.remove(clientId + ":" + taskName);
	}

	/**
	 * Runs the task on the engine thread and then reports its completion to the client.
	 */
	void schedule(final int clientId, final TaskServant task)
	{
		timer.schedule(new TimerTask()
		{
			public void run()
			{
				boolean ok;
				synchronized (rsEngine.this)
				{
					ok = new TaskRunner(rsEngine.this, task, clientId).run();
				}
				send(clientId, 2, new String[] { task.getName(),
					ok ? "completed successfully" : "completed with errors", "" });
			}
		}, TASK_DELAY);
	}

	private void send(int clientId, int id, String[] data)
	{
		rsAppletStatus[] cb = (rsAppletStatus[]) callbacks.get(new Integer(clientId));
		for (int i = 0; cb != null && i < cb.length; i++)
		{
			try
			{
				cb[i].enqueue(id, data);
			}
			catch (RuntimeException e)
			{
				unregisterClient(clientId);
			}
		}
	}

	/**
	 * Sends an event record to every registered client: the header, the event id in slot 6 and
	 * the data from slot 7 on.
	 */
	void sendEvent(int eventId, String[] data)
	{
		String[] record = new String[7 + data.length];
		String[] header = { "1", "0", "0", "0", "1", "0" };
		System.arraycopy(header, 0, record, 0, 6);
		record[6] = Integer.toString(eventId);
		System.arraycopy(data, 0, record, 7, data.length);
		for (Enumeration e = callbacks.keys(); e.hasMoreElements();)
			send(((Integer) e.nextElement()).intValue(), -1, record);
	}
}
