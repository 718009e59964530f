package rsCopyServices;

import rsCopyServices.rsTaskPackage.rsTaskTargetException;

/**
 * Stand-in for the operations of a copy-services task: its definition and, once completed,
 * its per-pair status and response value.
 */
public interface rsTaskOperations
{
	String getName();

	void updateName(String name, String description);

	void updateType2(int type);

	void updateTaskOptions(int[] options);

	void defineSource(String sequence, int lss, int[] volumes, int ssid);

	void defineTarget(String sequence, int lss, int[] volumes, int ssid);

	void defineSource2(String sequence, long wwnn, int lss, int[] volumes, int ssid);

	void defineTarget2(String sequence, long wwnn, int lss, int[] volumes, int ssid);

	void defineConduitInfo(String sequence, int lss);

	void definePaths(String[] sourcePorts, String[] targetAddresses) throws rsTaskTargetException;

	int getSourceLogicalAddress();

	int getTargetLogicalAddress();

	String getSourcePhysicalControlUnit();

	String getTargetPhysicalControlUnit();

	String[] getTextStatus();

	int getResponseInt();

	void updateSession(int session, int begin, int end);

	void updateAsyncPPRCInfo(int session, int cgInterval, int xdcInterval, int maxDrain, String masterSequence,
		int count, int[] masterSSIDs, int[] subordinateSSIDs, String[] subordinateSequences, int lss);

	void updateSubordinateAsyncPPRCInfo(int session, int lss, String subordinateSequence, String masterSequence);

	void updateXDCQuery(String sequence, int lss, int session);

	void updateAsyncPPRCQuery(String sequence, int lss);
}
