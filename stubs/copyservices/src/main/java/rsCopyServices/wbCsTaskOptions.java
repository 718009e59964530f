package rsCopyServices;

import java.util.TreeSet;
import java.util.Iterator;

/**
 * Stand-in for the set of numbered options of a copy-services task.
 */
public class wbCsTaskOptions
{
	private final TreeSet options = new TreeSet();

	public wbCsTaskOptions()
	{
	}

	public wbCsTaskOptions(int[] values)
	{
		for (int i = 0; values != null && i < values.length; i++)
			setOption(values[i]);
	}

	public void setOption(int option)
	{
		options.add(new Integer(option));
	}

	public boolean hasOption(int option)
	{
		return options.contains(new Integer(option));
	}

	public int[] getOptions()
	{
		int[] values = new int[options.size()];
		int i = 0;
		for (Iterator it = options.iterator(); it.hasNext();)
			values[i++] = ((Integer) it.next()).intValue();
		return values;
	}

	public String toString()
	{
		return "wbCsTaskOptions" + options;
	}
}
