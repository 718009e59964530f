package rsCopyServices.engine;

import org.omg.CORBA.portable.ObjectImpl;

import rsCopyServices.rsAppletStatus;
import rsCopyServices.rsPhysicalControlUnit;
import rsCopyServices.rsTaskManager;
import rsCopyServices.rsVSServer;

/**
 * Stand-in for the copy-services server object of the engine.
 */
public class VSServerServant extends ObjectImpl implements rsVSServer
{
	private final rsEngine engine;

	VSServerServant(rsEngine engine)
	{
		this.engine = engine;
	}

	public String[] _ids()
	{
		return new String[] { "IDL:rsCopyServices/rsVSServer:1.0" };
	}

	public rsTaskManager getTaskManager()
	{
		return engine.getTaskManager();
	}

	public void heartBeat()
	{
	}

	/** answers "clientId;format" */
	public String registerClient(String cliFmt)
	{
		if (cliFmt == null)
			return "0";
		return engine.registerClient() + ";" + cliFmt.split(";")[0];
	}

	public int registerEssniApplet(rsAppletStatus callback, int clientId)
	{
		if (!engine.isClient(clientId) || callback == null)
			return -1;
		engine.setCallback(clientId, callback);
		return clientId;
	}

	public void unregisterEssniApplet(int clientId)
	{
		engine.unregisterClient(clientId);
	}

	public rsPhysicalControlUnit[] getAllPhysicalControlUnits()
	{
		return (rsPhysicalControlUnit[]) engine.units.values().toArray(new rsPhysicalControlUnit[0]);
	}

	public rsPhysicalControlUnit getPhysicalControlUnitByName(String sequenceNumber)
	{
		return engine.getUnit(sequenceNumber);
	}

	public String[] getFCPConnect(int clientId, String taskName)
	{
		return engine.getFCPConnect(clientId, taskName);
	}
}
