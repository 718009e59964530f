package seascape.info;

/**
 * Stand-in for a disk group on an SSA loop of an ESS 2105: its number on the loop.
 */
public class rsDiskGroup
{
	private final short number;

	public rsDiskGroup(short number)
	{
		this.number = number;
	}

	public short groupNumber()
	{
		return number;
	}
}
