/*
 * Sends CLI commands over SSH to a cluster or to its single nodes, and turns node-level replies
 * into sep-joined header and value rows. sendSSHCommand is the entry point: a "svservicemodeinfo
 * -x" command with a "-f" target is parsed into switch IP, ipid and id and run through
 * sendNodeSSHCommand on a short-lived node connection, while the same command without "-f" lists
 * candidate nodes by querying each switch IP. Other commands reuse the connection cached on the
 * DeviceConfiguration, which is opened lazily and dropped after a negative code. Both paths end in
 * intSendSSHCommand, which resends on code 0x9021 and writes transport failures into config.port.
 */
package com.ibm.provider.svc.blade;

import com.ibm.http.TransactionThread;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.InvalidFingerprintException;
import com.ibm.provider.common.TimeLimitExceededException;
import com.ibm.provider.svc.SVCProvider;

import java.io.IOException;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class BladeConnection {
	/**
	 * Column separator for every row built here: each reply is a header row of column names
	 * followed by a value row, both joined with sep.
	 */
	private final static String sep = ":";
	/**
	 * Upper bound on total sends in intSendSSHCommand while the reply code stays 0x9021.
	 */
	private static final int _smiMaxRepeats = 10;
	/**
	 * 1000 * 100 ms = 100 s; added to the current time to set configuration.suspension when a
	 * connection cannot be opened.
	 */
	private static final long _suspensionTimeout = 1000 * 100;
	public static boolean _usePutty = true;

	// Method to enumerate node candidates on Service Mode SMI system
	private int enumServiceModeNodes(BladeConfiguration config, Vector result, boolean allowRetry) {
		BladePuttyConnection connection;
		connection = null;

		Iterator ips = config.getSwitchIPs();
		result.addElement("virtual smnode ipid" + sep + "virtual smnode ip" + sep + "virtual smnode id");

		while (ips.hasNext()) {
			String svcIP = (String) ips.next();
			connection = BladePuttyConnection.getSwitchConnection(svcIP, config, true /* svcMode */);

			// If connection failed, then try next SVC IP address
			if (null == connection) {
				continue;
			}

			Vector outLog = new Vector();
			try {
				// Send node discovery 'show nodes local' command
				connection.sendCommand("show nodes local\n ", outLog);

				Iterator i = outLog.iterator();
				String tmpStr = null;

				// Parse through all commands and extract ipid and id
				while (i.hasNext()) {
					tmpStr = (String) i.next();
					if ((null != tmpStr) && (tmpStr.indexOf("servicemode") != -1)) {
						StringTokenizer strTemp = new StringTokenizer(tmpStr, " ");
						String strSvcMode = strTemp.nextToken();
						String strIPID = strSvcMode.substring(strSvcMode.indexOf("svc") + 3, strSvcMode.indexOf("/"));
						String strID = strSvcMode.substring(strSvcMode.indexOf("/") + 1);
						if (strTemp.nextToken().equals(config.id)) {
							result.addElement(svcIP + "-" + strIPID + "/" + strID + sep + svcIP + sep + strIPID + "/" + strID);
						}
					}
				}
			}
			catch (TimeLimitExceededException e) {
				TransactionThread.log.error("GPCVE4000E", "BladeConnection ", "enumServiceModeNodes ", new Integer(-2));
				TransactionThread.log.debugMessage("TimeLimitExceedException caught. Returning with (-2)",
				"BladeConnection");
				return -2;
			}
			catch (IOException e) {
				TransactionThread.log.error("GPCVE4001E", "BladeConnection ", "enumServiceModeNodes ", new Integer(-2));
				TransactionThread.log.debugMessage("IOException caught. Returning with (-2)", "BladeConnection");
				return -2;
			}
			finally {
				// Runs on every path, including the early -2 returns, so each switch connection is
				// closed before the next IP is tried.
				if (connection != null) {
					connection.close();
				}
			}
		}
		return 0;
	}

	//  Method to enumerate node candidates on SMI-enabled system
	private int enumSMNodes(BladeConfiguration config, Vector result, boolean allowRetry) {
		BladePuttyConnection connection;
		connection = null;

		Iterator ips = config.getSwitchIPs();
		result.addElement("virtual smnode ipid" + sep + "virtual smnode ip" + sep +
		"virtual smnode id" + sep + "id");

		while (ips.hasNext()) {
			String svcIP = (String) ips.next();
			connection = BladePuttyConnection.getSwitchConnection(svcIP, config, true /* svcMode */);

			// If connection failed, then try next SVC IP address
			if (null == connection) {
				continue;
			}

			Vector outLog = new Vector();
			try {
				// Send node discovery 'show nodes local' command
				connection.sendCommand("show nodes local\n ", outLog);

				Iterator i = outLog.iterator();
				String tmpStr = null;

				// Parse through all commands and extract ipid and id
				while (i.hasNext()) {
					tmpStr = (String) i.next();
					if ((null != tmpStr) && (tmpStr.indexOf("servicemode") != -1)) {
						StringTokenizer strTemp = new StringTokenizer(tmpStr, " ");
						String strSvcMode = strTemp.nextToken();
						String strIPID = strSvcMode.substring(strSvcMode.indexOf("svc") + 3, strSvcMode.indexOf("/"));
						String strID = strSvcMode.substring(strSvcMode.indexOf("/") + 1);
						if (strTemp.nextToken().equals(config.id)) {

							// Select node ids
							Vector ids = new Vector();
							int nodeRetCode = sendNodeSSHCommand(svcIP, (new Integer(strIPID)).intValue(),
									(new Integer(strID)).intValue(), config, "svservicemodeinfo -x listnodes -l -t", ids, true);

							if (0 == nodeRetCode ) {
								// Element 0 of the node output is skipped. With three output
								// lines, rows "S-3/1-1" and "S-3/1-2" are added, and either one
								// can later be passed back as a listnodes "-f" target.
								for (int j = 1; j < ids.size(); j++) {
									result.addElement(svcIP + "-" + strIPID + "/" + strID + "-" + j + sep + svcIP + sep
											+ strIPID + "/" + strID + sep + j);
								}
							}
						}
					}
				}
			}
			catch (TimeLimitExceededException e) {
				TransactionThread.log.error("GPCVE4000E", "BladeConnection ", "enumServiceModeNodes ", new Integer(-2));
				TransactionThread.log.debugMessage("TimeLimitExceedException caught. Returning with (-2)",
				"BladeConnection");
				return -2;
			}
			catch (IOException e) {
				TransactionThread.log.error("GPCVE4001E", "BladeConnection ", "enumServiceModeNodes ", new Integer(-2));
				TransactionThread.log.debugMessage("IOException caught. Returning with (-2)", "BladeConnection");
				return -2;
			}
			finally {
				if (connection != null) {
					connection.close();
				}
			}
		}
		return 0;
	}

	/**
	 * Returns the connection's code from the last attempt, or -2 after a timeout or IO error, in
	 * which case it also stores -2 in config.port. Both sendSSHCommand and sendNodeSSHCommand rely
	 * on this as their only send path.
	 */
	private static int intSendSSHCommand(BladePuttyConnection connection, String commandString, Vector result,
			BladeConfiguration config) {
		int _numRepeats = 0;
		int ret = -1;
		// Entries the caller placed in result before the call lie below this size and survive the
		// resets between attempts.
		int initialSize = result.size();
		try {
			// Return code 0x9021 causes a resend, up to _smiMaxRepeats (10) sends in total. After
			// that, the last code is returned. Only the output of the last attempt is kept in the
			// result vector.
			do {
				result.setSize(initialSize);
				long start = System.currentTimeMillis();
				TransactionThread.log.debugMessage("CLI call to " + config.ipAddress + ": " + commandString,
				"BladeConnection");
				ret = connection.sendCommand(commandString, result);
				TransactionThread.log.debugMessage("CLI call completed. rc :" + Integer.toHexString(ret) + " ("
						+ (System.currentTimeMillis() - start) + " ms)", "BladeConnection");
				// Counted after each send, so the loop stops after the tenth send even if the code
				// is still 0x9021.
				_numRepeats++;
			} while (ret == 0x9021 && _numRepeats < _smiMaxRepeats);
			return ret;
		}
		catch (TimeLimitExceededException e) {
			TransactionThread.log.error("GPCVE4000E", "BladeConnection ", "intSendSSHCommand ", new Integer(-2));
			TransactionThread.log.debugMessage("TimeLimitExceedException caught. Returning with (-2)",
			"BladeConnection");
			config.port = -2;
			return -2;
		}
		catch (IOException e) {
			TransactionThread.log.error("GPCVE4001E", "BladeConnection ", "intSendSSHCmd ", new Integer(-2));
			TransactionThread.log.debugMessage("IOException caught. Returning with (-2)", "BladeConnection");
			config.port = -2;
			return -2;
		}
	}

	/**
	 * Returns 0, a positive CLI code, or a negative connection code (-1, -2, -3). Service-mode
	 * commands go to nodes; every other command, including a "svservicemode" one that matches no
	 * branch below, falls through to the cached cluster connection. allowRef permits one reconnect
	 * and resend.
	 */
	public int sendSSHCommand(DeviceConfiguration configuration, String commandString, Vector result, boolean allowRef) {
		if (commandString.startsWith("svservicemode")) {
			if (commandString.startsWith("svservicemodeinfo -x listservicenodes")) {
				// The target follows "-f " (3 characters). Example: "... -f S-3/1" becomes "S:3:1"
				// and splits into switch IP S, ipid 3 and id 1. Without "-f", the node list is
				// returned instead.
				int colPos = commandString.indexOf("-f");
				if (colPos == -1) {
					return (enumServiceModeNodes((BladeConfiguration) configuration, result, allowRef));
				}
				String strCmd = commandString.substring(0, colPos);
				// The node is sent "listnodes" only as a reachability check: its output is
				// discarded, and on code 0 the header and the identifying row for that node are
				// returned.
				strCmd = SVCProvider.stringReplace(strCmd, "listservicenodes", "listnodes");

				String strID = commandString.substring(colPos + 3);
				strID = SVCProvider.stringReplace(strID, "-", ":");
				strID = SVCProvider.stringReplace(strID, "/", ":");
				StringTokenizer strTemp = new StringTokenizer(strID, ":");
				String strSvcIP = strTemp.nextToken();
				String strIPID = strTemp.nextToken();
				String strID1 = strTemp.nextToken();
				Vector outLog = new Vector();
				int retCode = sendNodeSSHCommand(strSvcIP, (new Integer(strIPID)).intValue(),
						(new Integer(strID1)).intValue(), (BladeConfiguration) configuration, strCmd, outLog, true);
				if (retCode == 0) {
					result.addElement("virtual smnode ipid" + sep + "virtual smnode ip" + sep + "virtual smnode id");
					result.addElement(strSvcIP + "-" + strIPID + "/" + strID1 + sep + strSvcIP + sep + strIPID + "/"
							+ strID1);
				}
				return retCode;
			}
			else if (commandString.startsWith("svservicemodeinfo -x listdumps")) {
				int colPos = commandString.indexOf("-f");
				if (colPos == -1) {
					return (enumServiceModeNodes((BladeConfiguration) configuration, result, allowRef));
				}
				// Runs the base command once for each dump type with " -o <type>". Each output
				// line after the first is appended to the value row, and each one adds a blank
				// column and the type name to the header. Types that fail add nothing. Both rows
				// are always added to result.
				int retCode = 0;
				String strCmd = commandString.substring(0, colPos);
				String strID = commandString.substring(colPos + 3);
				Vector dumpTypes = new Vector();
				dumpTypes.addElement("2145");
				dumpTypes.addElement("iostats");
				dumpTypes.addElement("iotrace");
				dumpTypes.addElement("elog");
				dumpTypes.addElement("config");
				dumpTypes.addElement("feature");
				dumpTypes.addElement("software");
				strID = SVCProvider.stringReplace(strID, "-", ":");
				strID = SVCProvider.stringReplace(strID, "/", ":");
				StringTokenizer strTemp = new StringTokenizer(strID, ":");
				String strSvcIP = strTemp.nextToken();
				String strIPID = strTemp.nextToken();
				String strID1 = strTemp.nextToken();
				String localDump = "virtual smnode ipid" + sep + "virtual smnode ip" + sep + "virtual smnode id";
				String localLine = strSvcIP + "-" + strIPID + "/" + strID1 + sep + strSvcIP + sep + strIPID + "/"
						+ strID1;
				for (int i = 0; i < dumpTypes.size(); i++) {
					Vector inLog = new Vector();
					retCode = sendNodeSSHCommand(strSvcIP, (new Integer(strIPID)).intValue(),
							(new Integer(strID1)).intValue(), (BladeConfiguration) configuration, strCmd + " -o "
							+ (String) dumpTypes.elementAt(i), inLog, true);
					if (retCode == 0) {
						for (int j = 1; j < inLog.size(); j++) {
						    localLine += sep + (String) inLog.elementAt(j);
						    localDump += sep + " " + sep + (String) dumpTypes.elementAt(i);
						}
					}
				}
				result.addElement(localDump);
				result.addElement(localLine);
				// The code of the last dump type ("software") alone decides the return value.
				return retCode;
			}

			else if (commandString.startsWith("svservicemodeinfo -x clustervpd")) {
				int colPos = commandString.indexOf("-f");
				if (colPos == -1) {
					return (enumServiceModeNodes((BladeConfiguration) configuration, result, allowRef));
				}
				String strCmd = commandString.substring(0, colPos);
				String strID = commandString.substring(colPos + 3);
				strID = SVCProvider.stringReplace(strID, "-", ":");
				strID = SVCProvider.stringReplace(strID, "/", ":");
				StringTokenizer strTemp = new StringTokenizer(strID, ":");
				String strSvcIP = strTemp.nextToken();
				String strIPID = strTemp.nextToken();
				String strID1 = strTemp.nextToken();
				Vector outLog = new Vector();
				int retCode = sendNodeSSHCommand(strSvcIP, (new Integer(strIPID)).intValue(),
						(new Integer(strID1)).intValue(), (BladeConfiguration) configuration, strCmd, outLog, true);
				if (retCode == 0) {
					// On success, three identifying name-sep-value lines are appended to the node
					// output. The whole vector is then passed through SVCProvider.reformat before
					// being copied into result. On a non-zero code, result is left untouched.
					outLog.addElement("virtual smnode ipid" + sep + strSvcIP + "-" + strIPID + "/" + strID1);
					outLog.addElement("virtual smnode ip" + sep + strSvcIP);
					outLog.addElement("virtual smnode id" + sep + strIPID + "/" + strID1);
					SVCProvider.reformat(outLog, sep);
					result.addAll(outLog);
				}
				return retCode;
			}

			else if (commandString.startsWith("svservicemodeinfo -x listnodes")) {
				int colPos = commandString.indexOf("-f");
				if (colPos == -1) {
					// Without "-f", uses the four-column enumeration, which also gives each node's
					// numbered output lines.
					return (enumSMNodes((BladeConfiguration) configuration, result, allowRef));
				}
				int retCode = 0;
				String strCmd = commandString.substring(0, colPos);
				String strID = commandString.substring(colPos + 3);
				strID = SVCProvider.stringReplace(strID, "-", ":");
				strID = SVCProvider.stringReplace(strID, "/", ":");
				StringTokenizer strTemp = new StringTokenizer(strID, ":");
				String strSvcIP = strTemp.nextToken();
				String strIPID = strTemp.nextToken();
				String strID1 = strTemp.nextToken();
				if (strTemp.hasMoreTokens()) {
					String strID2 = strTemp.nextToken();
					Vector outLog = new Vector();
					retCode = sendNodeSSHCommand(strSvcIP, (new Integer(strIPID)).intValue(),
							(new Integer(strID1)).intValue(), (BladeConfiguration) configuration, strCmd, outLog, true);
					if (retCode == 0) {
						String msg1 = (String) outLog.elementAt((new Integer(strID2)).intValue());
						// Puts a space between two adjacent separators so an empty field still
						// shows as a blank column.
						msg1 = SVCProvider.stringReplace(msg1, "::", ": :");
						String msg2 = (String) outLog.elementAt(0);
						result.addElement("virtual smnode ipid" + sep + "virtual smnode ip" + sep
								+ "virtual smnode id" + sep + "id" + sep + msg2);
						result.addElement(strSvcIP + "-" + strIPID + "/" + strID1 + "-" + strID2 + sep + strSvcIP + sep
								+ strIPID + "/" + strID1 + sep + strID2 + sep + msg1);
					}
				}
				else {
					Vector outLog = new Vector();
					retCode = sendNodeSSHCommand(strSvcIP, (new Integer(strIPID)).intValue(),
							(new Integer(strID1)).intValue(), (BladeConfiguration) configuration, strCmd, outLog, true);
					if (retCode == 0) {
						result.addElement("virtual smnode ipid" + sep + "virtual smnode ip" + sep
								+ "virtual smnode id" + sep + "id");
						// With no line index, lists the same numbered rows that enumSMNodes gives
						// for this one node.
						for (int i = 1; i < outLog.size(); i++) {
							result.addElement(strSvcIP + "-" + strIPID + "/" + strID1 + "-" + i + sep + strSvcIP + sep
									+ strIPID + "/" + strID1 + sep + i);
						}
					}
				}
				return retCode;
			}
			else if (commandString.startsWith("svservicemodeinfo -x nodevpd")) {
				int colPos = commandString.indexOf("-f");
				if (colPos == -1) {
					return (enumServiceModeNodes((BladeConfiguration) configuration, result, allowRef));
				}
				String strCmd = commandString.substring(0, colPos);
				String strID = commandString.substring(colPos + 3);
				strID = SVCProvider.stringReplace(strID, "-", ":");
				strID = SVCProvider.stringReplace(strID, "/", ":");
				StringTokenizer strTemp = new StringTokenizer(strID, ":");
				String strSvcIP = strTemp.nextToken();
				String strIPID = strTemp.nextToken();
				String strID1 = strTemp.nextToken();
				Vector outLog = new Vector();
				int retCode = sendNodeSSHCommand(strSvcIP, (new Integer(strIPID)).intValue(),
						(new Integer(strID1)).intValue(), (BladeConfiguration) configuration, strCmd, outLog, true);
				if (retCode == 0) {
					String reply1 = "virtual smnode ipid" + sep + "virtual smnode ip" + sep + "virtual smnode id";
					String reply2 = strSvcIP + "-" + strIPID + "/" + strID1 + sep + strSvcIP + sep + strIPID + "/"
							+ strID1;
					// The first two output lines are skipped. Each later line has its ":" replaced
					// with "=" so it fills one column under the header "virtual nodevpd info".
					for (int i = 2; i < outLog.size(); i++) {
						String msg = SVCProvider.stringReplace((String) outLog.elementAt(i), ":", "=");
						reply2 += sep + msg;
						reply1 += sep + "virtual nodevpd info";

						// For the ethernet cable line, the text after its first ":" is put in
						// front of the value row as an extra "ethernet" column. Because values are
						// put in front, a later match ends up before an earlier one.
						if (msg.indexOf("ethernet cable part number") != -1) {
							String pN = (String) outLog.elementAt(i);
							pN = pN.substring(pN.indexOf(":") + 1);
							reply2 = pN + sep + reply2;
							reply1 = "ethernet" + sep + reply1;
						}

						// The front panel value is read from the line two below the match, not
						// from the matching line.
						if (msg.indexOf("front panel assembly") != -1) {
							String pN = (String) outLog.elementAt(i + 2);
							pN = pN.substring(pN.indexOf(":") + 1);
							reply2 = pN + sep + reply2;
							reply1 = "front panel" + sep + reply1;
						}
					}
					result.addElement(reply1);
					result.addElement(reply2);
					return retCode;
				}
				return retCode;
			}
		}
		// Opened lazily and kept on the configuration, so later calls reuse it until a negative
		// code clears it.
		if (configuration.getSSHConnection() == null) {
			TransactionThread.log.debugMessage("Opening PUTTY connection to " + configuration.ipAddress,
			"BladeConnection");
			try {
				configuration.setSSHConnection(BladePuttyConnection.getAvantiConnection(
						(BladeConfiguration) configuration));
			}
			catch (InvalidFingerprintException e) {
				TransactionThread.log.error("GPCVE4003E", "SVCProvider ", "SendSSHCommand ", configuration.ipAddress);
				TransactionThread.log.traceLoggerDEBUG_MID("Connection failed.", "Suspending system "
						+ configuration.ipAddress + " for " + 1 + " min");
				// Sets the suspension to now plus 100 s. It is cleared only at the end of a later
				// send that reaches the reset.
				configuration.suspension = new Long(System.currentTimeMillis() + _suspensionTimeout);
				configuration.port = -3;
				return -3; // we can not login because the ssh key is cached but different this time
			}
			if (configuration.getSSHConnection() == null) {
				TransactionThread.log.error("GPCVE4003E", "SVCProvider ", "SendSSHCommand ", configuration.ipAddress);
				TransactionThread.log.debugMessage("Connection failed. Suspending system " + configuration.ipAddress
						+ " for " + 1 + " min", "SVCProvider");
				configuration.suspension = new Long(System.currentTimeMillis() + _suspensionTimeout);
				configuration.port = -1;
				return -1; // we can not login because some other reason
			}
		}
		int ret;
		ret = intSendSSHCommand((BladePuttyConnection) configuration.getSSHConnection(), commandString, result,
				(BladeConfiguration) configuration);
		if (ret < 0) { // negative codes are set by the connection wrapper, not by the SVC CLI
			configuration.setSSHConnection(null); // this deletes the connection which will be opened later
			// The recursive call passes false, so there are at most two attempts. The retry
			// reopens the connection through the null check above, because the connection was just
			// cleared.
			if (allowRef) {
				TransactionThread.log.debugMessage("Retrying to send command", "SVCProvider");
				return sendSSHCommand(configuration, commandString, result, false);
			}
			else {
				TransactionThread.log.error("GPCVE4004E", "BladeConnection ", "SendSSHCmd ", Integer.toHexString(ret));
				return ret;
			}
		}
		else if ( ret > 0)   {
			// These two codes are logged with their own message and returned at once, leaving any
			// suspension in place. Other positive codes are logged and then fall through to the
			// reset.
			if(ret == 0x95c6 || ret == 0x98d1) {   // no retry
			    TransactionThread.log.error("GPCVE4005E", "BladeConnection ", "SendSSHCmd ", Integer.toHexString(ret));
			    return ret;
			}
			TransactionThread.log.error("GPCVE4002E", "BladeConnection ", "SendSSHCmd ", Integer.toHexString(ret));
		}
		// Reached for 0 and for positive codes other than the two above, so a send that reaches
		// the device lifts an earlier suspension.
		configuration.suspension = null; // reset suspension
		return ret;
	}
	/**
	 * Opens a new node connection for each call and always closes it in finally, so nothing is
	 * cached per node. It returns -1 when no connection is obtained or any exception escapes;
	 * otherwise it returns intSendSSHCommand's code. Static, so the enumeration methods and every
	 * service-mode branch share it.
	 */
	public static int sendNodeSSHCommand(String svcIP, int ipid, int id, BladeConfiguration config, String command, Vector outLog, boolean allowRetry) {
      BladePuttyConnection connection;
      connection = BladePuttyConnection.getNodeConnection(svcIP, ipid, id, config);
      try {
          if (connection == null) {
              TransactionThread.log.error("GPCVE4003E", "BladeConnection ", "SendNodeSSHCommand ", config.ipAddress);
              return -1;
          }
          else {
              return intSendSSHCommand(connection, command, outLog, config);
          }
      }catch (Exception e){ return -1; }
      finally { if (connection != null) {connection.close();} }

	}

}
