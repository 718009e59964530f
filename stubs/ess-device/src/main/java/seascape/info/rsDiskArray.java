package seascape.info;

/**
 * Stand-in for a disk group of an ESS 2105 that is formatted as an array (rank), with the
 * array's name.
 */
public class rsDiskArray extends rsDiskGroup
{
	public String strArrayName;

	public rsDiskArray(short number, String arrayName)
	{
		super(number);
		strArrayName = arrayName;
	}
}
