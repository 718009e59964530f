package rsCopyServices;

import org.omg.CORBA.portable.ObjectImpl;

/**
 * Stand-in for the client-side callback servant: forwards what the server sends into a queue.
 */
public class rsAppletStatusImpl extends ObjectImpl implements rsAppletStatus
{
	private final rsAppletStatusQueue queue;
	private final int versionType;
	private final String versionString;

	public rsAppletStatusImpl(rsAppletStatusQueue queue, int versionType, String versionString)
	{
		this.queue = queue;
		this.versionType = versionType;
		this.versionString = versionString;
	}

	public void enqueue(int id, String[] data)
	{
		queue.enqueue(id, data);
	}

	public String[] _ids()
	{
		return new String[] { "IDL:rsCopyServices/rsAppletStatus:1.0" };
	}
}
