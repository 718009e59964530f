package seascape.info;

import java.util.List;

/**
 * Stand-in for the hardware information of an ESS 2105 that its Seascape server returns: the
 * device adapters.
 */
public class rsSeascape
{
	private final List adapters;

	public rsSeascape(List adapters)
	{
		this.adapters = adapters;
	}

	public int numberOfDeviceAdapters()
	{
		return adapters.size();
	}

	public rsAdapterCard deviceAdapter(int i)
	{
		if (i < 0 || i >= adapters.size())
		{
			throw new ArrayIndexOutOfBoundsException(i);
		}
		return (rsAdapterCard) adapters.get(i);
	}
}
