package rsCopyServices;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the FCP connectivity answer: strings "source:target" of adapter ids in hex,
 * one per usable link.
 */
public class wbCsFCPConnect
{
	private final Map links = new LinkedHashMap();

	public wbCsFCPConnect()
	{
	}

	public boolean fromStringArray(String[] data)
	{
		links.clear();
		if (data == null)
			return false;
		for (int i = 0; i < data.length; i++)
		{
			int colon = data[i].indexOf(':');
			if (colon < 0)
				return false;
			Integer source = Integer.valueOf(data[i].substring(0, colon), 16);
			int[] targets = (int[]) links.get(source);
			int[] grown = new int[targets == null ? 1 : targets.length + 1];
			if (targets != null)
				System.arraycopy(targets, 0, grown, 0, targets.length);
			grown[grown.length - 1] = Integer.parseInt(data[i].substring(colon + 1), 16);
			links.put(source, grown);
		}
		return true;
	}

	public int[] getSourceSAIDs()
	{
		int[] ids = new int[links.size()];
		int i = 0;
		for (java.util.Iterator it = links.keySet().iterator(); it.hasNext();)
			ids[i++] = ((Integer) it.next()).intValue();
		return ids;
	}

	public int[] getTargetSAIDs(int source)
	{
		return (int[]) links.get(new Integer(source));
	}
}
