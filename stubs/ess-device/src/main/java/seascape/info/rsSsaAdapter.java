package seascape.info;

import java.util.List;

/**
 * Stand-in for an SSA device adapter of an ESS 2105 and its loops.
 */
public class rsSsaAdapter extends rsAdapterCard
{
	private final List loops;

	public rsSsaAdapter(short slot, List loops)
	{
		super(slot);
		this.loops = loops;
	}

	public int numberOfSsaLoops()
	{
		return loops.size();
	}

	public rsSsaLoop ssaLoop(int i)
	{
		if (i < 0 || i >= loops.size())
		{
			throw new ArrayIndexOutOfBoundsException(i);
		}
		return (rsSsaLoop) loops.get(i);
	}
}
