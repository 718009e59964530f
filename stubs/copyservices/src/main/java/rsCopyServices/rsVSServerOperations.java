package rsCopyServices;

/**
 * Stand-in for the operations of the copy-services server object (the "VS server"): the members
 * the NI server calls.
 */
public interface rsVSServerOperations
{
	rsTaskManager getTaskManager();

	void heartBeat();

	String registerClient(String cliFmt);

	int registerEssniApplet(rsAppletStatus callback, int clientId);

	void unregisterEssniApplet(int clientId);

	rsPhysicalControlUnit[] getAllPhysicalControlUnits();

	rsPhysicalControlUnit getPhysicalControlUnitByName(String sequenceNumber);

	String[] getFCPConnect(int clientId, String taskName);
}
