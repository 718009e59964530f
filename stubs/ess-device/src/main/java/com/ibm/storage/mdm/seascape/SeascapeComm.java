package com.ibm.storage.mdm.seascape;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import essdevice.DeviceModel;
import seascape.info.rsDiskArray;
import seascape.info.rsDiskGroup;
import seascape.info.rsSeascape;
import seascape.info.rsSsaAdapter;
import seascape.info.rsSsaLoop;
import seascape.server.rsRequest;
import seascape.server.rsResponse;

/**
 * Stand-in for the connection to the Seascape server of an ESS 2105 storage unit. It answers
 * from the device model (essdevice.DeviceModel) of the unit whose Specialist has the host
 * address: request 67 returns the hardware information, the SSA adapters, loops and disk groups
 * built from the locations A(slot)P(loop)G(group) of the unit's disk groups, with the array
 * name of each.
 */
public class SeascapeComm
{
	private static final int HARDWARE_INFO = 67;
	/** response codes of refused requests */
	private static final int NOT_AUTHENTICATED = 8;
	private static final int UNKNOWN_REQUEST = 12;

	private final String host;
	private final String user;
	private String token;

	public SeascapeComm(String host, int port, String user, String password, boolean secure,
		int connectTimeout, int responseTimeout)
	{
		// Port, password, security flag and timeouts are ignored: no connection is opened, and
		// getSecurityToken signs on with any password once the model has a unit at the host.
		this.host = host;
		this.user = user;
	}

	/**
	 * Signs on to the server.
	 * @return the token that authenticates the following requests
	 */
	public String getSecurityToken() throws IOException
	{
		DeviceModel m = DeviceModel.open();
		try
		{
			if (m.unitsAt(host).isEmpty())
			{
				throw new IOException("no Seascape server answers at " + host);
			}
		}
		finally
		{
			m.close();
		}
		token = user + "@" + host + ":" + System.currentTimeMillis();
		return token;
	}

	/** @return the handle of the sent request */
	public Object sendRequest(rsRequest request)
	{
		return request;
	}

	/** @return the rsResponse to the request of the handle */
	public Object getResponse(Object handle) throws IOException
	{
		rsRequest request = (rsRequest) handle;
		if (token == null || !token.equals(request.token()))
		{
			return new rsResponse(NOT_AUTHENTICATED, null);
		}
		if (request.command() != HARDWARE_INFO)
		{
			return new rsResponse(UNKNOWN_REQUEST, null);
		}
		DeviceModel m = DeviceModel.open();
		try
		{
			String seq = (String) m.unitsAt(host).get(0);
			// slot -> loop letter -> disk groups
			Map slots = new TreeMap();
			List dgs = m.ids(seq, "dg");
			for (int i = 0; i < dgs.size(); i++)
			{
				String[] f = m.get(seq, "dg", (String) dgs.get(i));
				String loc = f[2];
				Short slot = Short.valueOf(loc.substring(1, loc.indexOf('P')));
				Character loop = new Character(loc.charAt(loc.indexOf('P') + 1));
				short group = Short.parseShort(loc.substring(loc.indexOf('G') + 1));
				Map loops = (Map) slots.get(slot);
				if (loops == null)
				{
					slots.put(slot, loops = new TreeMap());
				}
				List groups = (List) loops.get(loop);
				if (groups == null)
				{
					loops.put(loop, groups = new ArrayList());
				}
				groups.add(f.length > 3 ? new rsDiskArray(group, f[3]) : new rsDiskGroup(group));
			}
			List adapters = new ArrayList();
			for (Iterator s = slots.keySet().iterator(); s.hasNext();)
			{
				Short slot = (Short) s.next();
				Map loops = (Map) slots.get(slot);
				List ssaLoops = new ArrayList();
				for (Iterator l = loops.keySet().iterator(); l.hasNext();)
				{
					Character loop = (Character) l.next();
					ssaLoops.add(new rsSsaLoop(loop.charValue(), (List) loops.get(loop)));
				}
				adapters.add(new rsSsaAdapter(slot.shortValue(), ssaLoops));
			}
			return new rsResponse(0, new rsSeascape(adapters));
		}
		finally
		{
			m.close();
		}
	}
}
