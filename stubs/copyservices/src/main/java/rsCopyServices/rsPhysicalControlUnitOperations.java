package rsCopyServices;

/**
 * Stand-in for the operations of a storage unit (physical control unit).
 */
public interface rsPhysicalControlUnitOperations
{
	rsLogicalControlUnit getLogicalControlUnit(int lss);

	int[] getAllLogicalControlUnits();

	int[] getAllSSIDs();

	wbCsBulkPath getBulkPathData();

	String[] getConnections();

	String getMachineType();

	String getMachineModel();

	String getSequenceNumber();

	long getMachineWWNN();

	String[] getPaths(String port);

	int queryIIRsync(int[] lss, int[] volumes);

	void requestRefresh();

	void queryIIR(int lss, int volume);

	void queryPeer(int lss, int volume);
}
