package essdevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Stand-in for the configuration of ESS 2105 storage units, as their ESS Specialist server keeps
 * it: the device model that the esscli command (EssCli) and the seascape classes read and change.
 *
 * The model is seeded from a properties file in the format of the copy-services engine's model
 * (units, unit.SEQ.type/.model/.wwnn/.ports), with the 2105 configuration added:
 * unit.SEQ.cli (the address of its Specialist), .codeec, .cache, .nvs, and records
 * unit.SEQ.KIND.ID = fields, for the kinds dg (disk groups), vs (volume spaces), vol (volumes),
 * host (host connections by initiator) and access (volume access by volume and initiator).
 * The system property ess.device.model names the seed (default: the resource
 * /essdevice/device.properties); the model's current state is kept in the file named by
 * ess.device.state (default ess-device.state in the working directory), so that every esscli
 * process and the provider's own seascape queries see the same units and each change.
 */
public class DeviceModel
{
	public static final String MODEL_PROPERTY = "ess.device.model";
	public static final String STATE_PROPERTY = "ess.device.state";

	private final Properties p = new Properties();
	private final File state;
	private RandomAccessFile lockFile;
	private FileLock lock;
	private boolean changed;

	/**
	 * Opens the model, locked against the other processes until close().
	 */
	public static DeviceModel open() throws IOException
	{
		return new DeviceModel(new File(System.getProperty(STATE_PROPERTY, "ess-device.state")));
	}

	private DeviceModel(File state) throws IOException
	{
		this.state = state;
		lockFile = new RandomAccessFile(state.getPath() + ".lock", "rw");
		lock = lockFile.getChannel().lock();
		InputStream in = null;
		try
		{
			if (state.exists())
			{
				in = new FileInputStream(state);
			}
			else
			{
				String seed = System.getProperty(MODEL_PROPERTY);
				in = (seed != null) ? new FileInputStream(seed)
					: DeviceModel.class.getResourceAsStream("/essdevice/device.properties");
				changed = true;
			}
			p.load(in);
		}
		finally
		{
			if (in != null)
			{
				in.close();
			}
		}
	}

	/**
	 * Writes the changes, if any, and releases the lock.
	 */
	public void close() throws IOException
	{
		try
		{
			if (changed)
			{
				OutputStream out = new FileOutputStream(state);
				try
				{
					p.store(out, "ESS 2105 device model stand-in, current state");
				}
				finally
				{
					out.close();
				}
			}
		}
		finally
		{
			lock.release();
			lockFile.close();
		}
	}

	/** @return the sequence numbers of the 2105 units */
	public List units()
	{
		List l = new ArrayList();
		StringTokenizer st = new StringTokenizer(p.getProperty("units", ""), ", ");
		while (st.hasMoreTokens())
		{
			String seq = st.nextToken();
			if ("2105".equals(unit(seq, "type")))
			{
				l.add(seq);
			}
		}
		return l;
	}

	/** @return the units whose Specialist has this address */
	public List unitsAt(String address)
	{
		List l = new ArrayList();
		List units = units();
		for (int i = 0; i < units.size(); i++)
		{
			String seq = (String) units.get(i);
			if (address != null && address.equals(unit(seq, "cli")))
			{
				l.add(seq);
			}
		}
		return l;
	}

	/** @return the storage system id of the unit, type.sequence */
	public String id(String seq)
	{
		return unit(seq, "type") + "." + seq;
	}

	/** @return the unit of a storage system id among the given ones, or null */
	public String unitOf(String essId, List seqs)
	{
		for (int i = 0; i < seqs.size(); i++)
		{
			if (id((String) seqs.get(i)).equalsIgnoreCase(essId))
			{
				return (String) seqs.get(i);
			}
		}
		return null;
	}

	public String unit(String seq, String name)
	{
		return p.getProperty("unit." + seq + "." + name);
	}

	/** @return the ids of the records of one kind, sorted */
	public List ids(String seq, String kind)
	{
		String prefix = "unit." + seq + "." + kind + ".";
		List l = new ArrayList();
		for (Enumeration e = p.propertyNames(); e.hasMoreElements();)
		{
			String k = (String) e.nextElement();
			if (k.startsWith(prefix))
			{
				l.add(k.substring(prefix.length()));
			}
		}
		Collections.sort(l);
		return l;
	}

	/** @return the fields of a record, or null */
	public String[] get(String seq, String kind, String id)
	{
		String v = p.getProperty("unit." + seq + "." + kind + "." + id);
		if (v == null)
		{
			return null;
		}
		// fields are separated by blanks; a quoted field ('a b') keeps its blanks and quotes
		List f = new ArrayList();
		StringTokenizer st = new StringTokenizer(v);
		while (st.hasMoreTokens())
		{
			String field = st.nextToken();
			while (field.startsWith("'") && (field.length() == 1 || !field.endsWith("'")) && st.hasMoreTokens())
			{
				field += " " + st.nextToken();
			}
			f.add(field);
		}
		return (String[]) f.toArray(new String[f.size()]);
	}

	public void put(String seq, String kind, String id, String[] fields)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < fields.length; i++)
		{
			sb.append(i == 0 ? "" : " ").append(fields[i]);
		}
		p.setProperty("unit." + seq + "." + kind + "." + id, sb.toString());
		changed = true;
	}

	public void remove(String seq, String kind, String id)
	{
		p.remove("unit." + seq + "." + kind + "." + id);
		changed = true;
	}

	/** @return a setting of the model itself (not of a unit) */
	public String setting(String name)
	{
		return p.getProperty(name);
	}

	public void setSetting(String name, String value)
	{
		if (value == null)
		{
			p.remove(name);
		}
		else
		{
			p.setProperty(name, value);
		}
		changed = true;
	}
}
