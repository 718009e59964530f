package com.ibm.provider.svc.blade;

import com.ibm.http.TransactionThread;
import com.ibm.provider.common.InvalidFingerprintException;
import com.ibm.provider.common.SSHConnection;
import com.ibm.provider.common.TimeLimitExceededException;
import com.ibm.provider.svc.SVCConnection;
import com.jcraft.jsch.JSchException;

import java.io.IOException;
import java.util.Vector;

/**
 * SSH connections of a 2062 cluster: to the cluster CLI, to a switch CLI (with the key of
 * icat.ppk, or in configuration mode with the password) and to a node in service mode, reached
 * through its switch: a node command is sent as "node svc slot/node exec command".
 */
public class BladePuttyConnection extends SSHConnection {
	/**
	 * Empty for cluster and switch connections. Only getNodeConnection sets it, so that every
	 * command goes through the switch to the node.
	 */
	private String commandPrefix = "";

	private BladePuttyConnection(String host, String user, String password, String keyFile)
		throws JSchException, InvalidFingerprintException {
		super(host, user, password, keyFile);
	}

	private static String keyFile() {
		// Follows BladeConnection._usePutty, not SVCConnection._usePutty.
		return BladeConnection._usePutty ? SVCConnection.KEY_FILE : null;
	}

	private static BladePuttyConnection open(String host, BladeConfiguration config, String keyFile) {
		try {
			return new BladePuttyConnection(host, config.userName, config.password, keyFile);
		} catch (Exception e) {
			TransactionThread.log.debugMessage("Connection to " + host + " failed: " + e.getMessage(),
				"BladePuttyConnection");
			return null;
		}
	}

	/** @return a connection to the switch CLI, or null */
	public static BladePuttyConnection getSwitchConnection(String switchIp, BladeConfiguration config, boolean svcMode) {
		return open(switchIp, config, keyFile());
	}

	/** @return a password connection to the switch in configuration mode, or null */
	public static BladePuttyConnection getSwitchConfigTConnection(String switchIp, BladeConfiguration config) {
		BladePuttyConnection connection = open(switchIp, config, null);
		if (connection == null) {
			return null;
		}
		try {
			// If "configure terminal" cannot be sent, the session is closed and null is returned.
			connection.sendCommand("configure terminal", new Vector());
			return connection;
		} catch (Exception e) {
			connection.close();
			return null;
		}
	}

	/** @return a connection to the node slot/node of the switch, or null */
	public static BladePuttyConnection getNodeConnection(String switchIp, int slot, int node, BladeConfiguration config) {
		BladePuttyConnection connection = open(switchIp, config, keyFile());
		if (connection != null) {
			// For example, slot 3 and node 1 give "node svc 3/1 exec ", and a command cmd is then
			// sent as "node svc 3/1 exec cmd".
			connection.commandPrefix = "node svc " + slot + "/" + node + " exec ";
		}
		return connection;
	}

	/** @return a connection to the cluster CLI, or null when the login fails */
	public static BladePuttyConnection getAvantiConnection(BladeConfiguration config) throws InvalidFingerprintException {
		// Unlike the other factories, this one throws a changed host key to the caller. Only other
		// login failures give null.
		try {
			return new BladePuttyConnection(config.ipAddress, config.userName, config.password, keyFile());
		} catch (JSchException e) {
			TransactionThread.log.debugMessage("Connection to " + config.ipAddress + " failed: " + e.getMessage(),
				"BladePuttyConnection");
			return null;
		}
	}

	public int sendCommand(String command, Vector out, long timeout) throws TimeLimitExceededException, IOException {
		// Overriding the three-argument form also covers the two-argument one, because that one
		// delegates here.
		return super.sendCommand(commandPrefix + command, out, timeout);
	}
}
