package rsCopyServices;

/**
 * Stand-in for the operations of a logical subsystem (logical control unit).
 */
public interface rsLogicalControlUnitOperations
{
	int getSSID();

	rsVolume getVolume(int volume);

	int[] getAttributes();

	boolean assignAttributes(boolean consistencyGroup, boolean flag, int a2, int a3, int timeout, int a5);

	String[][] getBulkFLCPeerInfo();

	String[][] getBulkPPRCPeerInfo();
}
