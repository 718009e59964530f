package com.ibm.storage.ess.ni.results;

import java.io.Serializable;

import com.ibm.storage.ess.ni.application.results.NILogicalPPRCPath;
import com.ibm.storage.ess.ni.identifiers.NIHostPortID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * A logical PPRC path from an LSS to a target LSS, over one port.
 */
public class NILogicalPPRCPathImpl implements NILogicalPPRCPath, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Set once in the constructor with no setters; no argument is checked, so nulls pass straight
	 * through to the getters.
	 */
	private NILSSID sourceLSS;
	private int targetLSSNumber;
	private int targetSSID;
	/**
	 * The target sequence number is a String, unlike the int LSS number and SSID beside it.
	 */
	private String targetSequenceNumber;
	private NIHostPortID port;
	private NIResourceID targetPort;
	private int state;
	private long targetWWNN;

	/**
	 * @param port			the port the path leaves the source storage unit through
	 * @param targetPort	the port or switch port the path reaches
	 */
	public NILogicalPPRCPathImpl(NILSSID sourceLSS, int targetLSSNumber, int targetSSID,
			String targetSequenceNumber, NIHostPortID port, NIResourceID targetPort, int state,
			long targetWWNN)
	{
		this.sourceLSS = sourceLSS;
		this.targetLSSNumber = targetLSSNumber;
		this.targetSSID = targetSSID;
		this.targetSequenceNumber = targetSequenceNumber;
		this.port = port;
		this.targetPort = targetPort;
		this.state = state;
		this.targetWWNN = targetWWNN;
	}

	public NILSSID getSourceLSS()
	{
		return sourceLSS;
	}

	public int getTargetLSSNumber()
	{
		return targetLSSNumber;
	}

	public int getTargetSSID()
	{
		return targetSSID;
	}

	public String getTargetSequenceNumber()
	{
		return targetSequenceNumber;
	}

	public long getTargetWWNN()
	{
		return targetWWNN;
	}

	public NIHostPortID getPort()
	{
		return port;
	}

	public NIResourceID getTargetPort()
	{
		return targetPort;
	}

	/**
	 * The raw int the constructor received, with no mapping here.
	 */
	public int getState()
	{
		return state;
	}
}
