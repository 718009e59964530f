package seascape.info;

import java.util.List;

/**
 * Stand-in for an SSA loop of an ESS 2105 device adapter: its indicator letter and the disk
 * groups on it.
 */
public class rsSsaLoop
{
	private final char indicator;
	private final List groups;

	public rsSsaLoop(char indicator, List groups)
	{
		this.indicator = indicator;
		this.groups = groups;
	}

	public char loopIndicator()
	{
		return indicator;
	}

	public int numberOfDiskGroups()
	{
		return groups.size();
	}

	public rsDiskGroup diskGroup(int i)
	{
		if (i < 0 || i >= groups.size())
		{
			throw new ArrayIndexOutOfBoundsException(i);
		}
		return (rsDiskGroup) groups.get(i);
	}
}
