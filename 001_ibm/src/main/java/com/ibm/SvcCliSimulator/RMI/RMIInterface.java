package com.ibm.SvcCliSimulator.RMI;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

/**
 * The remote CLI console's service: sends a CLI line to the cluster of an address and returns
 * the lines of the answer.
 */
public interface RMIInterface extends Remote {
	/**
	 * Throws RemoteException when the remote call itself fails.
	 */
	public Vector sendCommand(String ip, String command) throws RemoteException;
}
