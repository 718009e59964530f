/*
 * Runs one CLI command on a cluster over a cached SSH connection and maps failures to negative
 * return codes. The SSHConnection is opened lazily and kept on the DeviceConfiguration, so later
 * calls reuse it. Every failure writes its negative code into configuration.port. Login failures
 * set configuration.suspension and return at once. Command failures drop the cached connection
 * and, if allowed, retry once. Zero and most positive codes clear the suspension.
 */
package com.ibm.provider.svc;

import com.ibm.http.TransactionThread;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.InvalidFingerprintException;
import com.ibm.provider.common.SSHConnection;
import com.ibm.provider.common.TimeLimitExceededException;
import com.jcraft.jsch.JSchException;

import java.io.IOException;
import java.util.Vector;

/**
 * Sends CLI commands to a 2145 cluster over SSH. The connection is opened on the first command
 * and kept on the device configuration. With _usePutty the login uses the key file icat.ppk,
 * otherwise the user and password of provider-cfg.xml.
 */
public class SVCConnection {
	private static final int _smiMaxRepeats = 10;
	/**
	 * 1000 * 100 ms, so a failed login suspends the cluster for 100 seconds.
	 */
	private static final long _suspensionTimeout = 1000 * 100;
	public static final String KEY_FILE = "icat.ppk";
	public static boolean _usePutty = true;

	/**
	 * Negative returns come from the connection layer: -1 means login failed, -2 a timeout or
	 * I/O error, -3 a host key that differs from the one seen before, -4 a refused key. Positive
	 * returns are CLI codes.
	 */
	public int sendSSHCommand(DeviceConfiguration configuration, String commandString, Vector result, boolean allowRetry) {
		if (configuration.getSSHConnection() == null) {
			TransactionThread.log.debugMessage("Opening SSH connection to " + configuration.ipAddress, "SVCConnection");
			try {
				configuration.setSSHConnection(new SSHConnection(configuration.ipAddress, configuration.userName,
						configuration.password, _usePutty ? KEY_FILE : null));
			}
			catch (InvalidFingerprintException e) {
				TransactionThread.log.error("GPCVE4003E", "SVCConnection ", "SendSSHCommand ", configuration.ipAddress);
				configuration.suspension = new Long(System.currentTimeMillis() + _suspensionTimeout);
				configuration.port = -3;
				return -3;
			}
			catch (JSchException e) {
				TransactionThread.log.error("GPCVE4003E", "SVCConnection ", "SendSSHCommand ", configuration.ipAddress);
				TransactionThread.log.debugMessage("Connection failed (" + e.getMessage() + "). Suspending system "
						+ configuration.ipAddress, "SVCConnection");
				configuration.suspension = new Long(System.currentTimeMillis() + _suspensionTimeout);
				// A JSch message starting with "Auth" during key-file login gives -4. Every other
				// login failure, including password login, gives -1.
				if (_usePutty && e.getMessage() != null && e.getMessage().startsWith("Auth")) {
					configuration.port = -4;
					return -4;
				}
				configuration.port = -1;
				return -1;
			}
		}
		int ret = -1;
		int numRepeats = 0;
		// Resetting to this size before each attempt drops the lines of a repeated attempt but
		// keeps whatever the caller had already put in result.
		int initialSize = result.size();
		try {
			// Runs the command at most _smiMaxRepeats (10) times while it returns 0x9021. If all
			// ten return 0x9021, that positive code is logged and returned.
			do {
				result.setSize(initialSize);
				long start = System.currentTimeMillis();
				TransactionThread.log.debugMessage("CLI call to " + configuration.ipAddress + ": " + commandString,
						"SVCConnection");
				ret = configuration.getSSHConnection().sendCommand(commandString, result);
				TransactionThread.log.debugMessage("CLI call completed. rc :" + Integer.toHexString(ret) + " ("
						+ (System.currentTimeMillis() - start) + " ms)", "SVCConnection");
				numRepeats++;
			} while (ret == 0x9021 && numRepeats < _smiMaxRepeats);
		}
		catch (TimeLimitExceededException e) {
			TransactionThread.log.error("GPCVE4000E", "SVCConnection ", "SendSSHCommand ", new Integer(-2));
			configuration.port = -2;
			ret = -2;
		}
		catch (IOException e) {
			TransactionThread.log.error("GPCVE4001E", "SVCConnection ", "SendSSHCommand ", new Integer(-2));
			configuration.port = -2;
			ret = -2;
		}
		if (ret < 0) {
			// Clearing the connection makes the retry open a new one. The recursive call passes
			// false, so there is at most one retry.
			configuration.setSSHConnection(null);
			if (allowRetry) {
				TransactionThread.log.debugMessage("Retrying to send command", "SVCConnection");
				return sendSSHCommand(configuration, commandString, result, false);
			}
			TransactionThread.log.error("GPCVE4004E", "SVCConnection ", "SendSSHCmd ", Integer.toHexString(ret));
			return ret;
		}
		else if (ret > 0) {
			// These two codes return before suspension is cleared, so an earlier suspension stays
			// in force.
			if (ret == 0x95c6 || ret == 0x98d1) {
				TransactionThread.log.error("GPCVE4005E", "SVCConnection ", "SendSSHCmd ", Integer.toHexString(ret));
				return ret;
			}
			TransactionThread.log.error("GPCVE4002E", "SVCConnection ", "SendSSHCmd ", Integer.toHexString(ret));
		}
		configuration.suspension = null;
		return ret;
	}
}
