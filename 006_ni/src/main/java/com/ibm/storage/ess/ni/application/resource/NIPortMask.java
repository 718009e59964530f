package com.ibm.storage.ess.ni.application.resource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.ibm.storage.ess.ni.identifiers.NIIOPortID;

/**
 * The I/O ports of a storage unit that a host port may log in through.
 */
public class NIPortMask implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String essType;
	/**
	 * Holds NIIOPortIDs, not ports, with no duplicates, in the order they were first added.
	 */
	private List ports = new ArrayList();

	/**
	 * @param essType	the machine type of the storage unit, for example "2107"
	 */
	public NIPortMask(String essType)
	{
		this.essType = essType;
	}

	public String getESSType()
	{
		return essType;
	}

	/** Lets the host log in through a port. */
	public void add(NIIOPort port)
	{
		// Duplicates are found by List.contains, so by NIIOPortID.equals. A null port throws
		// NullPointerException.
		if (!ports.contains(port.getID()))
			ports.add(port.getID());
	}

	/**
	 * The ports of the list, NIIOPorts of the storage unit, that the mask holds.
	 */
	public List getContainedPorts(List allPorts)
	{
		List contained = new ArrayList();
		// Keeps the order of allPorts. Every element must be an NIIOPort, or the cast throws
		// ClassCastException. An empty mask gives an empty list.
		for (Iterator i = allPorts.iterator(); i.hasNext();) {
			NIIOPort port = (NIIOPort)i.next();
			if (ports.contains(port.getID()))
				contained.add(port);
		}
		return contained;
	}

	/** The IDs of the ports the mask holds. */
	public NIIOPortID[] getPortIDs()
	{
		// Only NIIOPortIDs are ever added, so the typed array cannot throw ArrayStoreException.
		return (NIIOPortID[])ports.toArray(new NIIOPortID[ports.size()]);
	}
}
