package rsCopyServices;

import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in helper: the "key=value;key=value" strings in which the engine sends peer and state
 * records.
 */
public class wbCsFields
{
	protected final Hashtable fields = new Hashtable();

	public boolean fromString(String record)
	{
		fields.clear();
		if (record == null)
			return false;
		String[] parts = record.split(";");
		for (int i = 0; i < parts.length; i++)
		{
			int eq = parts[i].indexOf('=');
			if (eq > 0)
				fields.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
		}
		return true;
	}

	public static String toString(Map values)
	{
		StringBuffer sb = new StringBuffer();
		for (Iterator it = new TreeMap(values).entrySet().iterator(); it.hasNext();)
		{
			Map.Entry e = (Map.Entry) it.next();
			if (sb.length() > 0)
				sb.append(';');
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}

	protected String getString(String key)
	{
		return (String) fields.get(key);
	}

	protected boolean getBoolean(String key)
	{
		return "true".equals(fields.get(key));
	}

	protected int getInt(String key)
	{
		String v = (String) fields.get(key);
		return v == null ? 0 : Integer.parseInt(v);
	}

	protected long getLong(String key)
	{
		String v = (String) fields.get(key);
		return v == null ? 0 : Long.parseLong(v);
	}

	protected Date getDate(String key)
	{
		String v = (String) fields.get(key);
		return v == null ? null : new Date(Long.parseLong(v));
	}
}
