package com.ibm.provider.svc.remote;

import com.ibm.SvcCliSimulator.RMI.RMIInterface;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.svc.SVCProvider;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

/**
 * The remote CLI console's server side: passes a raw CLI line to the configured cluster of the
 * given address and returns the lines of the answer. A non-zero return code is given as a first
 * line "rc=n".
 */
public class RemoteCLIImpl extends UnicastRemoteObject implements RMIInterface {
	private SVCProvider provider;

	public RemoteCLIImpl(SVCProvider provider) throws RemoteException {
		super();
		this.provider = provider;
	}

	public Vector sendCommand(String ip, String command) throws RemoteException {
		Vector out = new Vector();
		// Stays -1 when no configured cluster has this address, so the answer is then just the
		// line "rc=-1".
		int rc = -1;
		DeviceConfiguration[] configs = provider.getBranch(null);
		for (int i = 0; configs != null && i < configs.length; i++) {
			if (configs[i].ipAddress.equals(ip)) {
				rc = provider.executeCmd(new String[] {command}, configs[i], null, null, out);
				break;
			}
		}
		// Only a non-zero code is reported, and it goes before the command's output lines.
		if (rc != 0) {
			out.insertElementAt("rc=" + rc, 0);
		}
		return out;
	}
}
