package rsCopyServices;

/**
 * Stand-in for the operations of a volume: its FlashCopy and PPRC peers and its states.
 */
public interface rsVolumeOperations
{
	String[] getFLCPeerInfo();

	String[] getPPRCPeerInfo();

	String[] getAllStates_1();
}
