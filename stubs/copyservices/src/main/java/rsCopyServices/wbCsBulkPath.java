package rsCopyServices;

/**
 * Stand-in for the path data of a storage unit: one entry per host adapter connection
 * (port "00XX", type 1 = direct link, protocol 0 = ESCON and 1 = FCP, five device information
 * strings, the sequence number at the other end) and the paths over each connection, seven
 * strings per path (target sequence, target SSID, target port, target LSS, status, local LSS,
 * target WWNN), closed by "undefined".
 */
public class wbCsBulkPath
{
	public String[] connections;
	public int[] connectionTypes;
	public int[] protocols;
	public String[] deviceInformation;
	public String[] deviceSequenceNumbers;
	public String[][] paths;
}
