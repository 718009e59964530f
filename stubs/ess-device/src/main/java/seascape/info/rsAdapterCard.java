package seascape.info;

/**
 * Stand-in for a device adapter card of an ESS 2105 in the Seascape server's hardware
 * information: its slot.
 */
public class rsAdapterCard
{
	private final short slot;

	public rsAdapterCard(short slot)
	{
		this.slot = slot;
	}

	public short slot()
	{
		return slot;
	}
}
