package com.ibm.storage.ess.ni.application.resource;

import java.io.Serializable;
import java.util.Vector;

import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

/**
 * The volumes of a volume group, each once, in the order they were added.
 */
public class NIVolumeMap implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Vector volumes = new Vector();

	public NIVolumeMap()
	{
	}

	/** Adds a volume unless the map holds it already. */
	public void add(NIVolumeID volume)
	{
		// Vector.contains compares with equals, so a volume ID equal to one already held is not
		// added again. This keeps each volume once and leaves the first position unchanged.
		if (!volumes.contains(volume))
			volumes.add(volume);
	}

	/**
	 * Does nothing if the volume is not held.
	 */
	public void remove(NIVolumeID volume)
	{
		volumes.remove(volume);
	}

	public boolean contains(NIVolumeID volume)
	{
		return volumes.contains(volume);
	}

	public int size()
	{
		return volumes.size();
	}

	public NIVolumeID[] toArray()
	{
		// The typed array is sized to the map, so it is filled rather than replaced; an empty map
		// gives an empty array.
		return (NIVolumeID[])volumes.toArray(new NIVolumeID[volumes.size()]);
	}
}
