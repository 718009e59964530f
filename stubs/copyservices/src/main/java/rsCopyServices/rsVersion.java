package rsCopyServices;

/**
 * Stand-in for the IDL version a client announces.
 */
public class rsVersion
{
	private final int version;

	public rsVersion(int version)
	{
		this.version = version;
	}

	public int getVersionType()
	{
		return version;
	}

	public String getVersionString()
	{
		return (version / 100) + "." + (version % 100);
	}
}
