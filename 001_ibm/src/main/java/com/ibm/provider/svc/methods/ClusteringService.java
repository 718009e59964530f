/*
 * Carries out the cluster's CIM extrinsic methods: node membership, shutdown, time zone,
 * passwords, statistics, dumps, upgrade, address change, and configuration backup and restore.
 * Most methods first check that referenced objects belong to the cluster in context.cop. They cut
 * IDs out of Name values after the first colon, build a command with MessageFormat and run it
 * through context.source.executeCmd. Most map results the same way: 0 is success, positive CLI
 * codes pass through, and negative results become 2. Extra results reach the caller as CIMProperty
 * entries in context.out. Blade configurations go through SSH connections, while engine
 * configurations move files with an external copy program.
 */
package com.ibm.provider.svc.methods;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.cim.UnsignedInt32;
import com.ibm.cim.UnsignedInt8;
import com.ibm.cimom.CIMOMHandleLocal;
import com.ibm.http.TransactionThread;
import com.ibm.itccli.provider.ProviderConfigReader;
import com.ibm.itccli.provider.ProviderConfigWriter;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.ProviderBase;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.common.SSHConnection;
import com.ibm.provider.common.TimeLimitExceededException;
import com.ibm.provider.svc.SVCProvider;
import com.ibm.provider.svc.SVCProviderConstants;
import com.ibm.provider.svc.blade.BladeConfiguration;
import com.ibm.provider.svc.blade.BladeConnection;
import com.ibm.provider.svc.blade.BladePuttyConnection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Date;
import java.text.Format;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class provides the following methods:
 * 	<p> <code> Error Codes: </br> 0 - Success
 * <p> 2 - CLI-Command was not successful
 * <p> startService
 * <p> stopService
 * <p> addNode: Add a node to an existing cluster
 * <p> addNodeToRedundancyGroup: Adds a Node to an existing Redundancy Group
 * <p> evictNode: Remove a Node from the cluster
 * <p> shutdown: Shutdown the SVC-Cluster or a single Node
 * <p> setTimeZone: Set a new TimeZone
 * <p> setPasswords: Change the Passwords for the cluster
 * <p> modifyResetPasswordChangeFeature: Decides if we can reset a Password
 * Or not </code>
 */
public class ClusteringService implements SVCProviderConstants {

	/**
	 * startService: always returns 1
	 */
	public CIMValue startService(ProviderContext context) {
		// Nothing is sent to the cluster and the context is never read; a fresh UINT32 value is
		// built on each call.
		TransactionThread.log.debugEntry("Input Parameter ", "none");
		CIMValue value = new CIMValue(new Integer(1), CIMDataType
			.getPredefinedType(CIMDataType.UINT32));
		TransactionThread.log.debugExit("Output Parameter", new Integer(1));
		return value;
	}

	/**
	 * stopService: always returns 1
	 */
	public CIMValue stopService(ProviderContext context) {
		TransactionThread.log.debugEntry("Input Parameter ", "none");
		CIMValue value = new CIMValue(new Integer(1), CIMDataType
			.getPredefinedType(CIMDataType.UINT32));
		TransactionThread.log.debugExit("Output Parameter ", new Integer(1));
		return value;
	}

	/**
	 * addNode: Add a Node to an existing cluster
	 * 
	 * @param aNode -
	 *            specifies the Node which will be added to an existing cluster
	 * @see svcluster command
	 * @return 0 if the addition of an Node was succesful or an error code
	 */
	public CIMValue addNode(ProviderContext context, CIMObjectPath aNode) {
		// The same transaction ID is used for the scope check and the Name lookup below, so both
		// run inside the caller's provider transaction.
		long transactionID = context.transactionID;
		String nodeId = null;
		// One pattern serves every group tried in the loop: {0} is the node ID and {1} the group
		// ID, so node 5 and group 2 give 'svcluster -x addnode -i 5 -w 2'.
		Format fmt = new MessageFormat("svcluster -x addnode -i {0} -w {1}");
		try {
			TransactionThread.log
				.debugEntry("Input Parameter ", aNode);
			// check if a NodeCandidate is specified
			if (!aNode.getObjectName().
				equalsIgnoreCase("IBMTSSVC_CandidateNode")) {
				// Reached when the reference is of any class other than IBMTSSVC_CandidateNode
				// (case ignored); 32768 is returned before any lookup or command runs.
				TransactionThread.log
					.error("GPCVE2024E",
						"ClusteringService",
						"addNode",
						new Integer(32768));
				TransactionThread.log
					.debugError(
						"Error = Not a Candidate Node ",
						new Integer(32768));
				return new CIMValue(new Integer(32768),
					CIMDataType.getPredefinedType(CIMDataType.UINT32));
			}
			// check if the Node belongs to this cluster
			boolean isEqual = context.source.compareServerIP(aNode, context.cop, transactionID);
			// compareServerIP must report that the node reference belongs to the cluster this
			// context serves; otherwise 33024 is returned and nothing is sent.
			if (isEqual != true) {
				TransactionThread.log
					.error("GPCVE2004E",
						"ClusteringService",
						"addNode",
						new Integer(33024));
				TransactionThread.log
					.debugError(
						"Error = Cluster Scope Violation ",
						new Integer(33024));
				return new CIMValue(new Integer(33024),
					CIMDataType.getPredefinedType(CIMDataType.UINT32));
			}
			// The Name value carries a prefix, and only the trimmed text after its first colon is
			// the node ID the command needs. For example, 'c1: 7' gives '7'. With no colon,
			// indexOf yields -1 and the whole trimmed value is used.
			CIMValue nodeProp = context.source.getFastProperty(
						transactionID,
						aNode,
						"IBMTSSVC_CandidateNode",
						"Name");
			nodeId = (String) nodeProp.getValue();
			nodeId =
				nodeId.substring(
					nodeId.indexOf(':') + 1,
					nodeId.length())
					.trim();
			// All redundancy groups of the namespace are enumerated as full instances, because
			// Helper reads both Name and NumberOfNodes from each to order them.
			CIMObjectPath instanceName = new CIMObjectPath("IBMTSSVC_RedundancyGroup", context.cop.getNameSpace());
			CIMClass pClass = new CIMClass("IBMTSSVC_RedundancyGroup");
			Vector groups = context.source.enumInstances(
					context.transactionID, instanceName, true,
					pClass, true);
			// Each instance is wrapped so that Arrays.sort can order the groups through
			// Helper.compareTo, which parses each group ID as an int.
			Helper helper[] = new Helper[groups.size()];
			for (int i = 0; i < groups.size(); i++) {
				helper[i] = new Helper((CIMInstance)groups.elementAt(i));
			}
			// try the groups in priority order until the node is added
			Arrays.sort(helper);
			// Groups are tried in sorted order until one gives a final answer. A result of 37376
			// stops the loop with that code, 0 returns success, and any other result moves on to
			// the next group. Example: groups 3 (one node), 1 (empty) and 2 (two nodes) are tried
			// as 3, 1, 2.
			for (int i = 0; i < helper.length; i++) {
				String groupId = helper[i].getGrpId();
				Object args[] = {nodeId, groupId};
				String cmd[] = {fmt.format(args)};
				Vector out = new Vector();
				// executeCmd collects the response lines in out, but only the int result decides
				// what happens next here.
				int res = context.source.executeCmd(
							cmd, context.config, null,
							null, out);
				TransactionThread.log.debugMessage(
					"CLI-Response= ", new Integer(res));
				// check if the addition of the Node was successful
				if (res == 37376) {
					TransactionThread.log
						.error("GPCVE2003E", "ClusteringService", "addNode", new Integer(res));
					TransactionThread.log.debugError("Error CLI-Command=", new Integer(res));
					return new CIMValue(
						new Integer(res),
						CIMDataType.getPredefinedType(CIMDataType.UINT32));
				} else if (res == 0) {
					TransactionThread.log.debugExit(
						"Output Parameter ",
						new Integer(0));
					return new CIMValue(new Integer(0), CIMDataType
						.getPredefinedType(CIMDataType.UINT32));
				}
			}
		} catch (CIMException ex) {
			// A CIMException from the scope check, the Name read or the enumeration is logged and
			// reported as 2.
			TransactionThread.log.debug(this, ex);
			TransactionThread.log
				.error("GPCVE2003E", "ClusteringService", "addNode", new Integer(2));
			TransactionThread.log.debugError("Error CLI-Command=", new Integer(2));
			return new CIMValue(
						new Integer(2),
							CIMDataType.getPredefinedType(CIMDataType.UINT32));
		}
		// Reached when no group returned 0 or 37376, which includes a namespace with no redundancy
		// groups at all; the caller gets 32769.
		TransactionThread.log
			.error("GPCVE2003E", "ClusteringService", "addNode", new Integer(32769));
		TransactionThread.log.debugError("Error CLI-Command=", new Integer(32769));
		return new CIMValue(
					new Integer(32769),
						CIMDataType.getPredefinedType(CIMDataType.UINT32));
	}

	/**
	 * addNodeToRedundancyGroup: Adds a Node to an existing Redundancy Group
	 * 
	 * @param aNode -
	 *            specifies the Node which will be added to an existing
	 *            Redundancy Group aGroup - corresponding group where the Node
	 *            will be added
	 * @param aLocation -
	 *            string to identify the location of the Node
	 * @see svcluster command
	 * @return 0 if the addition of an Node was succesful or an error code
	 */
	public CIMValue addNodeToRedundancyGroup(
		ProviderContext context,
		CIMObjectPath aNode,
		CIMObjectPath aGroup,
		String aLocation) {
		// value stays null unless the command returns 0; a CIMException in the try block is only
		// logged, so the caller then receives null instead of a numeric code.
		CIMValue value = null;
		long transactionID = context.transactionID;
		Vector out = new Vector();
		String nodeName = null;
		String groupName = null;
		try {
			TransactionThread.log
				.debugEntry("Input Parameter ", aNode, aGroup, aLocation);
			// check scope of the Nodes
			boolean isEqual =
				context.source.compareServerIP(aNode, context.cop, transactionID);
			// Both the node and the target group must belong to this cluster; either failing check
			// returns 33024 before any property is read.
			if (isEqual != true) {
				TransactionThread.log
					.error("GPCVE2004E",
						"ClusteringService",
						"addNodeToRedundancyGroup",
						new Integer(33024));
				TransactionThread.log
					.debugError(
						"Error = Cluster Scope Violation ",
						new Integer(33024));
				return new CIMValue(new Integer(33024),
					CIMDataType.getPredefinedType(CIMDataType.UINT32));
			}
			// check if both are from the same cluster
			isEqual = context.source.compareServerIP(aGroup,
						context.cop, transactionID);
			if (isEqual != true) {
				TransactionThread.log
					.error("GPCVE2004E",
						"ClusteringService",
						"addNodeToRedundancyGroup",
						new Integer(33024));
				TransactionThread.log
					.debugError(
						"Error = Cluster Scope Violation ",
						new Integer(33024));
				return new CIMValue(new Integer(33024),
					CIMDataType.getPredefinedType(CIMDataType.UINT32));
			}
			// Node and group names are both reduced to the trimmed text after their first colon,
			// as in addNode, so the command receives bare IDs.
			CIMValue nodeProp = context.source.getFastProperty(
						transactionID, aNode, "IBMTSSVC_CandidateNode",
						"Name");
			nodeName = (String) nodeProp.getValue();
			nodeName =
				nodeName.substring(nodeName.indexOf(':') + 1, nodeName
					.length()).trim();
			CIMValue groupProp = context.source.
						getFastProperty(
							transactionID,
							aGroup,
							"IBMTSSVC_RedundancyGroup",
							"Name");
			groupName = (String) groupProp.getValue();
			groupName =
				groupName.substring(groupName.indexOf(':') + 1, groupName
					.length()).trim();
			// Group is full?
			CIMValue groupfull = context.source.getCIMOMHandle().getInstance(aGroup, false)
				.getProperty("NumberOfNodes").getValue();
			// NumberOfNodes is read from an instance fetched through the CIMOM handle's
			// getInstance, not getFastProperty, and parsed from its string form. A group that
			// already holds more than one node is rejected with 32768: two nodes are rejected, one
			// node is allowed.
			if (Integer
				.parseInt(groupfull.getValue().toString()) > 1) {
				TransactionThread.log
					.error("GPCVE2009E",
						"ClusteringService",
						"addNodeToRedundancyGroup",
						new Integer(32768));
				TransactionThread.log
					.debugError(
						"Error = Redundancy Group has already two Nodes assigned ",
						new Integer(32768));
				return new CIMValue(new Integer(32768),
					CIMDataType.getPredefinedType(CIMDataType.UINT32));
			}
			int res;
			// A null location selects the two-argument command. Any non-null location, even an
			// empty one, is appended with -l once isSafeCliArg accepts it.
			if (aLocation == null) {
				Format fmt =
					new MessageFormat(
						"svcluster -x addnode -i {0} -w {1}");
				Object[] args = {nodeName, groupName};
				String cmd[] = {fmt.format(args)};
				res = ((SVCProvider) context.source).executeCmd(
						cmd, context.config, null, null, out);
				TransactionThread.log.debugMessage(
					"CLI-Response ",
					new Integer(res));
			} else {
				// The location lands inside a command line, so whitespace or any listed shell
				// character in it returns 5 without running anything.
				if (!isSafeCliArg(aLocation)) {
					TransactionThread.log.debugError("Invalid location ", new Integer(5));
					return new CIMValue(new Integer(5), CIMDataType.getPredefinedType(CIMDataType.UINT32));
				}
				Format fmt =
					new MessageFormat(
						"svcluster -x addnode -i {0} -w {1} -l {2}");
				Object[] args = {nodeName, groupName, aLocation};
				String cmd[] = {fmt.format(args)};
				res = ((SVCProvider) context.source).executeCmd(
						cmd, context.config, null, null, out);
				TransactionThread.log.debugMessage(
					"CLI-Response=",
					new Integer(res));
			}
			// check if the addition of the Node was
			// successful
			if (res != 0) {
				// This result mapping recurs in most methods of the class: positive CLI codes are
				// passed through unchanged, negative results from executeCmd collapse to 2, and 0
				// means success.
				if (res > 0) {
					TransactionThread.log
						.error("GPCVE2003E", "ClusteringService",
							"addNodeToRedundancyGroup",
							new Integer(res));
					TransactionThread.log.debugError("CLI-Response = ", new Integer(res));
					return new CIMValue(new Integer(res),
						CIMDataType.getPredefinedType(CIMDataType.UINT32));
				} else {
					TransactionThread.log
						.error("GPCVE2003E", "ClusteringService",
							"addNodeToRedundancyGroup",
							new Integer(2));
					TransactionThread.log.debugError("Error CLI-Command=", new Integer(2));
					return new CIMValue(new Integer(2),
						CIMDataType.getPredefinedType(CIMDataType.UINT32));
				}
			} else {
				TransactionThread.log.debugExit(
					"Output Parameter ",
					new Integer(0));
				value =
					new CIMValue(
						new Integer(0),
						CIMDataType.getPredefinedType(CIMDataType.UINT32));
			}
		} catch (CIMException ex) {
			TransactionThread.log.debug(this, ex);
		}
		return value;
	}

	/**
	 * evictNode: Remove a Node from the cluster
	 * 
	 * @param aNode -
	 *            specifies the Node which will be removed
	 * @see svcluster command
	 * @return 0 successfully executed
	 */
	public CIMValue evictNode(ProviderContext context, CIMObjectPath aNode) {
		CIMValue value = null;
		long transactionID = context.transactionID;
		String nodeId = null;
		try {
			TransactionThread.log.debugEntry("Input Parameter ", aNode);
			// check if the Node reference is an IBMTS2145 Node
			if (!aNode.getObjectName().equalsIgnoreCase("IBMTSSVC_Node")) {
				// Only IBMTSSVC_Node references (case ignored) can be evicted; candidate nodes and
				// all other classes get 32768.
				TransactionThread.log
					.error("GPCVE2010E",
						"ClusteringService",
						"evictNode",
						new Integer(32768));
				TransactionThread.log
					.debugError(
						"Error = Not an IBMTS2145 Node ",
						new Integer(32768));
				return new CIMValue(new Integer(32768),
					CIMDataType.getPredefinedType(CIMDataType.UINT32));
			}
			boolean isEqual = context.source.
				compareServerIP(aNode, context.cop, transactionID);
			if (isEqual != true) {
				TransactionThread.log
					.error("GPCVE2004E",
						"ClusteringService",
						"evictNode",
						new Integer(33024));
				TransactionThread.log
					.debugError(
						"Error = Cluster Scope Violation ",
						new Integer(33024));
				return new CIMValue(new Integer(33024),
					CIMDataType.getPredefinedType(CIMDataType.UINT32));
			}
			// The node ID after the colon fills 'svcluster -x deletenode -n {0}'; a Name of 'c:4'
			// yields 'svcluster -x deletenode -n 4'. As elsewhere, value stays null if a
			// CIMException is caught.
			CIMValue nodeProp =
				context.source.getFastProperty(
					transactionID,
					aNode,
					"IBMTSSVC_Node",
					"Name");
			nodeId = (String) nodeProp.getValue();
			nodeId =
				nodeId.substring(
					nodeId.indexOf(':') + 1,
					nodeId.length())
					.trim();
			// create the CLI-Command
			Format fmt =
				new MessageFormat(
					"svcluster -x deletenode -n {0}");
			Object[] args = {nodeId};
			String cmd[] = {fmt.format(args)};
			Vector out = new Vector();
			int res = ((SVCProvider) context.source).
					executeCmd(
						cmd, context.config, null, null,
						out);
			TransactionThread.log.debugMessage("CLI-Respones ", new Integer(res));
			if (res != 0) {
				if (res > 0) {
					TransactionThread.log
						.error("GPCVE2003E", "ClusteringService",
							"evictNode",
							new Integer(res));
					TransactionThread.log.debugError("Error CLI-Command= ", new Integer(res));
					return new CIMValue(
						new Integer(res),
						CIMDataType.getPredefinedType(CIMDataType.UINT32));
				} else {
					TransactionThread.log
						.error("GPCVE2003E", "ClusteringService",
							"evictNode", new Integer(2));
					TransactionThread.log.debugError("Error CLI-Command= ", new Integer(2));
					return new CIMValue(
						new Integer(2),
						CIMDataType.getPredefinedType(CIMDataType.UINT32));
				}
			} else {
				TransactionThread.log.debugExit("Output Parameter ", new Integer(0));
				value = new CIMValue(new Integer(0),
					CIMDataType.getPredefinedType(CIMDataType.UINT32));
			}
		} catch (CIMException ex) {
			TransactionThread.log.debug(this, ex);
		}
		return value;
	}

	/**
	 * shutdown: Shutdown the SVC-Cluster or a single Node
	 * 
	 * @see svcluster command
	 * @return typ CIMValue 0 if successfully executed if not -> error code
	 */
	public CIMValue shutdown(ProviderContext context, CIMObjectPath aComputerSystem, Boolean aForceFlag) {
		// Stays null unless the chosen command returns 0; a caught CIMException also leaves it
		// null.
		CIMValue value = null;
		long transactionID = context.transactionID;
		Vector out = new Vector();
		try {
			TransactionThread.log.debugEntry("Input Parameter ", aComputerSystem);
			int res;
			// The class of the reference picks the command. A cluster runs the argument-less
			// cluster shutdown, a node shuts down just that node by ID, and any other class
			// returns 32768. Both accepted branches check scope first and return 33024 when it
			// fails.
			if (aComputerSystem.getObjectName().equalsIgnoreCase("IBMTSSVC_Cluster")) {
				// check the scope
				boolean isEqual = context.source.compareServerIP(aComputerSystem, context.cop, transactionID);
				if (isEqual != true) {
					TransactionThread.log.error("GPCVE2004E", "ClusteringService", "shutdown",
						new Integer(33024));
					TransactionThread.log.debugError("Error = Cluster Scope Violation ",
						new Integer(33024));
					return new CIMValue(new Integer(33024),
						CIMDataType.getPredefinedType(CIMDataType.UINT32));
				}
				// The pattern has no placeholders, so formatting it with an empty array yields the
				// literal text.
				Format fmt = new MessageFormat("svcluster -x shutdown");
				Object[] args = {};
				String cmd[] = {fmt.format(args)};
				res = ((SVCProvider) context.source).executeCmd(cmd, context.config, null, null, out);
			} else if (aComputerSystem.getObjectName().equalsIgnoreCase("IBMTSSVC_Node")) {
				// check the scope
				boolean isEqual = context.source.compareServerIP(aComputerSystem, context.cop, transactionID);
				if (isEqual != true) {
					TransactionThread.log.error("GPCVE2004E", "ClusteringService", "shutdown",
						new Integer(33024));
					TransactionThread.log.debugError("Error = Cluster Scope Violation ",
						new Integer(33024));
					return new CIMValue(new Integer(33024),
						CIMDataType.getPredefinedType(CIMDataType.UINT32));
				}
				CIMValue nodeProp = context.source.getFastProperty(transactionID, aComputerSystem,
							"IBMTSSVC_Node", "Name");
				String name = (String) nodeProp.getValue();
				name = name.substring(name.indexOf(':') + 1, name.length())
					.trim();
				// A null force flag counts as false, so the node command is then sent without -f.
				if (aForceFlag == null) {
					aForceFlag = new Boolean(false);
				}
				if (aForceFlag.booleanValue()) {
					Format fmt = new MessageFormat("svcluster -x shutdown -n {0} -f");
					Object[] args = {name};
					String cmd[] = {fmt.format(args)};
					res = ((SVCProvider) context.source).executeCmd(cmd, context.config, null, null, out);
				} else {
					Format fmt = new MessageFormat("svcluster -x shutdown -n {0}");
					Object[] args = {name};
					String cmd[] = {fmt.format(args)};
					res = ((SVCProvider) context.source).executeCmd(cmd, context.config, null, null, out);
				}
			} else {
				// Wrong Instance
				TransactionThread.log.error("GPCVE2025E", "ClusteringService", "shutdown",
					new Integer(32768));
				TransactionThread.log.debugError("Error = Invalid Computer System ",
					new Integer(32768));
				return new CIMValue(new Integer(32768),
					CIMDataType.getPredefinedType(CIMDataType.UINT32));
			}
			// check if the shutdown was successful
			if (res != 0) {
				if (res > 0) {
					TransactionThread.log.error("GPCVE2003E", "ClusteringService", "shutdown", new Integer(res));
					TransactionThread.log.debugError("Error CLI-Command= ", new Integer(res));
					return new CIMValue(new Integer(res),
						CIMDataType.getPredefinedType(CIMDataType.UINT32));
				} else {
					TransactionThread.log.error("GPCVE2003E", "ClusteringService", "shutdown", new Integer(2));
					TransactionThread.log.debugError("Error CLI-Command= ", new Integer(2));
					return new CIMValue(new Integer(2),
						CIMDataType.getPredefinedType(CIMDataType.UINT32));
				}
			} else {
				TransactionThread.log.debugExit("Output Parameter ", new Integer(0));
				value = new CIMValue(new Integer(0), CIMDataType.getPredefinedType(CIMDataType.UINT32));
			}
		} catch (CIMException ex) {
			TransactionThread.log.debug(this, ex);
		}
		return value;
	}

	/**
	 * setTimeZone: Set a new TimeZone
	 * 
	 * @param aTimeZone -
	 *            the new TimeZone
	 * @see svcluster command
	 * @return typ CIMValue 0 = Operation SUCCESSFUL, otherwise the error code
	 */
	public CIMValue setTimeZone(ProviderContext context, CIMObjectPath aTimeZone) {
		CIMValue value = null;
		long transactionID = context.transactionID;
		String path = null;
		try {
			TransactionThread.log.debugEntry("Input Parameter ", aTimeZone);
			// TimeZoneID is read first and cut after its first colon, and the scope check follows.
			// For a zone outside this cluster, this method returns 32768, not the 33024 the node
			// methods use.
			CIMValue nodeProp = context.source.getFastProperty(transactionID, aTimeZone,
						"IBMTSSVC_TimeZone", "TimeZoneID");
			path = (String) nodeProp.getValue();
			path = path.substring(path.indexOf(':') + 1, path.length())
				.trim();
			// check the Zone only associated with the corresponding
			// Cluster
			boolean isEqual = context.source.compareServerIP(aTimeZone, context.cop, transactionID);
			if (isEqual != true) {
				TransactionThread.log.error("GPCVE2011E", "ClusteringService", "setTimeZone ",
					new Integer(32768));
				TransactionThread.log.debugError("Zone is not associated ",
					new Integer(32768));
				return new CIMValue(new Integer(32768),
					CIMDataType.getPredefinedType(CIMDataType.UINT32));
			}
			// creating the CLI command
			Format fmt = new MessageFormat("svcluster -x settimezone -t {0}");
			Object[] args = {path};
			String cmd[] = {fmt.format(args)};
			Vector out = new Vector();
			int res = ((SVCProvider) context.source).executeCmd(cmd, context.config, null, null, out);
			TransactionThread.log.debugMessage("CLI-Respone=", new Integer(res));
			// check if the operation was successful
			if (res != 0) {
				if (res > 0) {
					TransactionThread.log.error("GPCVE2003", "ClusteringService", "setTimeZone ", new Integer(res));
					TransactionThread.log.debugError("Error CLI-Command= ", new Integer(res));
					return new CIMValue(new Integer(res),
						CIMDataType.getPredefinedType(CIMDataType.UINT32));
				} else {
					TransactionThread.log.error("GPCVE2003", "ClusteringService", "setTimeZone ", new Integer(2));
					TransactionThread.log.debugError("Error CLI-Command= ", new Integer(2));
					return new CIMValue(new Integer(2),
						CIMDataType.getPredefinedType(CIMDataType.UINT32));
				}
			} else {
				TransactionThread.log.debugExit("Output Parameter", new Integer(0));
				value = new CIMValue(new Integer(0), CIMDataType.getPredefinedType(CIMDataType.UINT32));
			}
		} catch (CIMException ex) {
			TransactionThread.log.debug(this, ex);
		}
		return value;
	}

	/**
	 * Changes the admin password, the reset password, or both, with one 'svcluster -x modify'
	 * command, for engine configurations only; blade configurations get 1. The arguments choose
	 * the flags: two non-empty values send -a and -r, a single non-empty value sends only its
	 * flag, and both null or empty return 0 without running anything. The entry log records fixed
	 * text in place of the passwords.
	 */
	public CIMValue setPasswords(ProviderContext context, String aNewPassword, String aNewResetPassword) {
		TransactionThread.log.debugEntry("Input Parameter: not logged", "none");
		// check the config it works only for Engines.
		if (context.config instanceof BladeConfiguration) {
			TransactionThread.log.error("GPCVE2003E", "ClusteringService",
				"setPasswords", new Integer(1));
			TransactionThread.log.debugError("Wrong Type of SVC. This method is not allowed for BladeConfiguration ",
				new Integer(1));
			return new CIMValue(new Integer(1),
				CIMDataType.getPredefinedType(CIMDataType.UINT32));
		}
		Vector out = new Vector();
		// res starts at 0, but every mix of empty and non-empty arguments is covered below, so
		// either a command runs or the method has already returned.
		int res = 0;
		// check password combination and eventually send command
		if ((aNewPassword == null || aNewPassword.length() == 0) 
				&& (aNewResetPassword == null || aNewResetPassword.length() == 0)) {
			TransactionThread.log.debugMessage("Success", new Integer(0));
			return new CIMValue(new Integer(0), CIMDataType.getPredefinedType(CIMDataType.UINT32));
		} else if (aNewPassword != null 
				&& aNewPassword.length() != 0 && aNewResetPassword != null && aNewResetPassword.length() != 0) {
			Format fmt = new MessageFormat("svcluster -x modify -a {0} -r {1}");
			Object[] args = {aNewPassword, aNewResetPassword};
			String cmd[] = {fmt.format(args)};
			res = ((SVCProvider) context.source).executeCmd(cmd, context.config, null, null, out);
			TransactionThread.log.debugMessage("CLI-Respone=", new Integer(res));
		} else if (aNewPassword != null 
				&& aNewPassword.length() != 0 && (aNewResetPassword == null || aNewResetPassword.length() == 0)) {
			Format fmt = new MessageFormat("svcluster -x modify -a {0}");
			Object[] args = {aNewPassword};
			String cmd[] = {fmt.format(args)};
			res = ((SVCProvider) context.source).executeCmd(cmd, context.config, null, null, out);
			TransactionThread.log.debugMessage("CLI-Respone=", new Integer(res));
		} else if (aNewResetPassword != null 
				&& aNewResetPassword.length() != 0 && (aNewPassword == null || aNewPassword.length() == 0)) {
			Format fmt = new MessageFormat("svcluster -x modify -r {0}");
			Object[] args = {aNewResetPassword};
			String cmd[] = {fmt.format(args)};
			res = ((SVCProvider) context.source).executeCmd(cmd, context.config, null, null, out);
			TransactionThread.log.debugMessage("CLI-Respone=", new Integer(res));
		}
		if (res == 0) {
			TransactionThread.log.debugExit("Output Parameter", new Integer(0));
			return new CIMValue(new Integer(0), CIMDataType.getPredefinedType(CIMDataType.UINT32));
		}
		if (res > 0) {
			TransactionThread.log.error("GPCVE2003E", "ClusteringService", "setPasswords ", new Integer(res));
			TransactionThread.log.debugError("Error CLI-Command= ", new Integer(res));
			return new CIMValue(new Integer(res), CIMDataType.getPredefinedType(CIMDataType.UINT32));
		}
		TransactionThread.log.error("GPCVE2003E", "ClusteringService", "setPasswords ", new Integer(2));
		TransactionThread.log.debugError("Error CLI-Command= ", new Integer(2));
		return new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
	}

	/**
	 * modifyResetPasswordChangeFeature: Decides if we can change a Password or
	 * not
	 * 
	 * @param EnableResetPasswordChange - enables or disables the Feature
	 * @see svcluster command
	 * @return typ CIMValue
	 */
	public CIMValue modifyResetPasswordChangeFeature(ProviderContext context, Boolean aEnableResetPasswordChange) {
		TransactionThread.log.debugEntry("Input Parameter: boolean value ", "");
		// check for Blades - this is only for engines
		if (context.config instanceof BladeConfiguration) {
			TransactionThread.log.error("GPCVE2003E",
				"ClusteringService",
				"modifyResetPasswordChangeFeature",
				new Integer(1));
			TransactionThread.log.debugError("Wrong Type of SVC. This method is not allowed for BladeConfiguration ",
				new Integer(1));
			return new CIMValue(new Integer(1),
				CIMDataType.getPredefinedType(CIMDataType.UINT32));
		}
		// depends on the boolean value enable the password change feature or
		// not
		Vector out = new Vector();
		int res;
		// True sends 'admin -e' and false sends 'admin -d'. A null flag is rejected with 5 rather
		// than treated as false, unlike the force flag in shutdown.
		if (aEnableResetPasswordChange != null && aEnableResetPasswordChange.booleanValue()) {
			Format fmt = new MessageFormat("svcluster -x admin -e");
			Object[] args = {};
			String cmd[] = {fmt.format(args)};
			res = ((SVCProvider)context.source).executeCmd(cmd, context.config, null, null, out);
			TransactionThread.log.debugMessage("CLI-Response=", new Integer(res));
		} else {
			if (aEnableResetPasswordChange == null) {
				TransactionThread.log.error("GPCVE2003E",
					"ClusteringService",
					"modifyResetPasswordChangeFeature",
					new Integer(5));
				TransactionThread.log.debugError("Wrong Parameter Set: Boolean value Enable must be either true or false ",
					new Integer(5));
				return new CIMValue(new Integer(5),
					CIMDataType.getPredefinedType(CIMDataType.UINT32));
			} else {
				Format fmt = new MessageFormat("svcluster -x admin -d");
				Object[] args = {};
				String cmd[] = {fmt.format(args)};
				res = ((SVCProvider)context.source).executeCmd(cmd, context.config, null, null, out);
				TransactionThread.log.debugMessage("CLI-Response=", new Integer(res));
			}
		}
		if (res == 0) {
			TransactionThread.log.debugExit("Output Parameter", new Integer(0));
			return new CIMValue(new Integer(0), CIMDataType.getPredefinedType(CIMDataType.UINT32));
		}
		if (res > 0) {
			TransactionThread.log.error("GPCVE2003E", "ClusteringService",
				"modifyResetPasswordChangeFeature", new Integer(res));
			TransactionThread.log.debugError("Error CLI-Command= ", new Integer(res));
			return new CIMValue(new Integer(res), CIMDataType.getPredefinedType(CIMDataType.UINT32));
		}
		TransactionThread.log.error("GPCVE2003E", "ClusteringService",
			"modifyResetPasswordChangeFeature", new Integer(2));
		TransactionThread.log.debugError("Error CLI-Command= ", new Integer(2));
		return new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
	}

	/**
	 * getResetPasswordChangeFeatureStatus: Receive the current state of the
	 * Reset Password Feature
	 * 
	 * @see svcluster command
	 * @return typ CIMValue - operation successful or error code; the state is
	 *         returned in the IsEnabled output parameter
	 */
	public CIMValue getResetPasswordChangeFeatureStatus(ProviderContext context) {
		// check the config it works only for Engines.
		if (context.config instanceof BladeConfiguration) {
			TransactionThread.log.error("GPCVE2003E",
				"ClusteringService",
				"getResetPasswordChangeFeatureStatus",
				new Integer(1));
			TransactionThread.log.debugError("Wrong Type of SVC. This method is not allowed for BladeConfiguration ",
				new Integer(1));
			return new CIMValue(new Integer(1),
				CIMDataType.getPredefinedType(CIMDataType.UINT32));
		}
		// Starts as false and changes only when the first response line is exactly '0' or '1'; any
		// other text still returns 0 with IsEnabled false.
		Boolean status = new Boolean(false);
		Vector out = new Vector();
		// create CLI query command
		Format fmt = new MessageFormat("svcluster -x admin -s");
		Object[] args = {};
		String cmd[] = {fmt.format(args)};
		int res = context.source.executeCmd(cmd, context.config, null, null, out);
		TransactionThread.log.debugMessage("CLI-Response=", new Integer(res));
		// interpret Response
		if (res == 0) {
			String statusValue = out.elementAt(0).toString();
			if (statusValue.equalsIgnoreCase("0")) {
				status = new Boolean(false);
			}
			if (statusValue.equalsIgnoreCase("1")) {
				status = new Boolean(true);
			}
			// The feature state reaches the caller as the IsEnabled output parameter in
			// context.out; the return value carries only the status code.
			context.out.add(new CIMProperty("IsEnabled",
				new CIMValue(status,
					CIMDataType.getPredefinedType(CIMDataType.BOOLEAN))));
			TransactionThread.log.debugExit("Output Parameter", new Integer(0));
			return new CIMValue(new Integer(0),
				CIMDataType.getPredefinedType(CIMDataType.UINT32));
		} else {
			if (res > 0) {
				TransactionThread.log.error("GPCVE2003E", "ClusteringService",
					"getResetPasswordChangeFeatureStatus ", new Integer(res));
				TransactionThread.log.debugError("CLI Error= ", new Integer(res));
				return new CIMValue(new Integer(res),
					CIMDataType.getPredefinedType(CIMDataType.UINT32));
			} else {
				TransactionThread.log.error("GPCVE2003E", "ClusteringService",
					"getResetPasswordChangeFeatureStatus ", new Integer(2));
				TransactionThread.log.err("Unexpected CLI error: ", new Integer(2));
				return new CIMValue(new Integer(2),
					CIMDataType.getPredefinedType(CIMDataType.UINT32));
			}
		}
	}

	/**
	 * startStatisticsCollection: starts the stats collection process
	 * 
	 * @param aInterval
	 *            interval where the statistics should be collected. (between 15
	 *            to 60)
	 * @see svcluster command
	 * @return typ CIMValue - operation successful or error code
	 */
	public CIMValue startStatisticsCollection(ProviderContext context, UnsignedInt32 aInterval) {
		TransactionThread.log.debugEntry("Input Parameter anInterval ", aInterval);
		Vector out = new Vector();
		// check the interval
		if (aInterval.intValue() < 15 || aInterval.intValue() > 60) {
			// Intervals outside 15..60 inclusive are rejected with 5, so 15 and 60 pass while 14
			// and 61 do not. aInterval must be non-null, since intValue is called on it directly.
			TransactionThread.log.error("GPCVE2012E", "ClusteringService",
				"startStatisticsCollection ", new Integer(5));
			TransactionThread.log.debugError("Wrong Parameter Set: Interval value must be between 15 and 60 ",
				new Integer(5));
			return new CIMValue(new Integer(5), CIMDataType.getPredefinedType(CIMDataType.UINT32));
		} else {
			// sending the CLI commando and interpreting the response
			Format fmt = new MessageFormat("svcluster -x startstats -t {0}");
			Object[] args = {aInterval};
			String cmd[] = {fmt.format(args)};
			int res = ((SVCProvider) context.source).executeCmd(cmd, context.config, null, null, out);
			TransactionThread.log.debugMessage("CLI-Response=", new Integer(res));
			if (res == 0) {
				TransactionThread.log.debugExit("Output Parameter", new Integer(0));
				return new CIMValue(new Integer(0), CIMDataType.getPredefinedType(CIMDataType.UINT32));
			} else {
				if (res > 0) {
					TransactionThread.log.error("GPCVE2003E", "ClusteringService", "startStatisticsCollection ", new Integer(res));
					TransactionThread.log.debugError("Error CLI-Command= ", new Integer(res));
					return new CIMValue(new Integer(res), CIMDataType.getPredefinedType(CIMDataType.UINT32));
				} else {
					TransactionThread.log.error("GPCVE2003E", "ClusteringService", "startStatisticsCollection ",
						new Integer(2));
					TransactionThread.log.err("Error CLI-Command= ", new Integer(2));
					return new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
				}
			}
		}
	}

	/**
	 * stopStatisticsCollection: stops the stats collection process
	 * 
	 * @see svcluster command
	 * @return typ CIMValue - operation successful or error code
	 */
	public CIMValue stopStatisticsCollection(ProviderContext context) {
		TransactionThread.log.debugEntry("Input Parameter", "none");
		// creating and sending the CLI commando
		Format fmt = new MessageFormat("svcluster -x stopstats");
		Object[] args = {};
		String cmd[] = {fmt.format(args)};
		Vector response = new Vector();
		// Uses the same mapping as the other commands: 0 is success, a positive code is passed
		// through, and a negative result is reported as 2.
		int exeval = ((SVCProvider) context.source).executeCmd(cmd, context.config, null, null, response);
		TransactionThread.log.debugMessage("CLI-Response=", new Integer(exeval));
		// checking the response and interpreting the response
		if (exeval == 0) {
			TransactionThread.log.debugExit("Output Parameter ", new Integer(0));
			return new CIMValue(new Integer(0), CIMDataType.getPredefinedType(CIMDataType.UINT32));
		} else {
			if (exeval > 0) {
				TransactionThread.log.error("GPCVE2003E", "ClusteringService",
					"stopStatisticsCollection ", new Integer(exeval));
				TransactionThread.log.debugError("Error CLI-Command= ", new Integer(exeval));
				return new CIMValue(new Integer(exeval), CIMDataType.getPredefinedType(CIMDataType.UINT32));
			} else {
				TransactionThread.log.error("GPCVE2003E", "ClusteringService",
					"stopStatisticsCollection ", new Integer(exeval));
				TransactionThread.log.debugError("Error CLI-Command= ", new Integer(2));
				return new CIMValue(new Integer(2),
					CIMDataType.getPredefinedType(CIMDataType.UINT32));
			}
		}
	}

	/**
	 * dumpConfiguration: dumps the current Cluster Configuration
	 * 
	 * @param aPrefix -
	 *            describe the part of the name affixed to the dump file name(s)
	 * @see svcluster command
	 * @return typ CIMValue - operation successful or error code
	 */
	public CIMValue dumpConfiguration(ProviderContext context, String aPrefix) {
		TransactionThread.log.debugEntry("Input Parameter: aPrefix ", aPrefix);
		Vector out = new Vector();
		int res;
		// check if a Prefix is defined
		if (aPrefix != null && aPrefix.length() != 0) {
			// A prefix with whitespace or a listed shell character returns 5. A null or empty
			// prefix skips this branch and runs dumpconfig without -f.
			if (!isSafeCliArg(aPrefix)) {
				TransactionThread.log.debugError("Invalid prefix ", new Integer(5));
				return new CIMValue(new Integer(5), CIMDataType.getPredefinedType(CIMDataType.UINT32));
			}
			Format fmt = new MessageFormat("svcluster -x dumpconfig -f {0}");
			Object[] args = {aPrefix};
			String cmd[] = {fmt.format(args)};
			res = ((SVCProvider) context.source).executeCmd(cmd,
				context.config, null, null, out);
			TransactionThread.log.debugMessage("CLI-Response=", new Integer(res));
		} else {
			Format fmt = new MessageFormat("svcluster -x dumpconfig");
			Object[] args = {};
			String cmd[] = {fmt.format(args)};
			res = ((SVCProvider) context.source).executeCmd(cmd, context.config, null, null, out);
			TransactionThread.log.debugMessage("CLI-Response=", new Integer(res));
		}
		// check if the operation was successful
		if (res == 0) {
			TransactionThread.log.debugExit("Output Parameter", new Integer(0));
			return new CIMValue(new Integer(0), CIMDataType.getPredefinedType(CIMDataType.UINT32));
		} else {
			if (res > 0) {
				TransactionThread.log.error("GPCVE2003E", "ClusteringService", "dumpConfiguration", new Integer(res));
				TransactionThread.log.debugError("Error CLI-Command= ", new Integer(res));
				return new CIMValue(new Integer(res), CIMDataType.getPredefinedType(CIMDataType.UINT32));
			} else {
				TransactionThread.log.error("GPCVE2003E", "ClusteringService", "dumpConfiguration", new Integer(2));
				TransactionThread.log.debugError("Error CLI-Command= ", new Integer(2));
				return new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
			}
		}
	}

	/**
	 * upgrade: upgrades the Cluster
	 * 
	 * @param aFilePath
	 *            Path where the SVC auto-install file is located
	 * @return typ CIMValue - operation successful or error code
	 */
	public CIMValue upgrade(ProviderContext context, String aFilePath) {
		TransactionThread.log.debugEntry("Input Parameter: aFilePath ", aFilePath);
		Vector out = new Vector();
		int res = 0;
		// Only blade configurations run an upgrade; every other configuration skips this block and
		// gets the final return of 1 without anything being sent.
		DeviceConfiguration config = context.config;
		// check if its a blade
		if (config instanceof BladeConfiguration) {
			// The switch connection is looked up by the configuration's address; a null connection
			// returns 32768 before the command is built.
			BladePuttyConnection sshBladeConn = BladePuttyConnection
				.getSwitchConnection(config.ipAddress, (BladeConfiguration) config, true);
			if (sshBladeConn == null) {
				TransactionThread.log.debugExit("Output Parameter ", new Integer(32768));
				return new CIMValue(new Integer(32768), CIMDataType.getPredefinedType(CIMDataType.UINT32));
			}
			// create the command and send it via SSH
			try {
				Format fmt = new MessageFormat("cluster name {0} upgrade svc-system {1}");
				String cmd = fmt.format(new Object[] {config.id, aFilePath});
				res = sshBladeConn.sendCommand(cmd, out);
				// The status query runs only after the upgrade command returned 0. Its output goes
				// into a throwaway vector, so out holds only the upgrade command's response.
				if (res == 0) {
					res = sshBladeConn.sendCommand("show eol status", new Vector());
				}
				// Any non-zero result from either command becomes 2, so the later positive branch
				// reports 2 for every failure not turned into 5 below.
				if (res != 0) {
					res = 2;
				}
				// When a command failed and the upgrade response contains 'invalid parameter', 5
				// is returned in place of 2.
				if (out.toString().indexOf("invalid parameter") != -1 && res != 0) {
					TransactionThread.log.error("GPCVE2003E", "ClusteringService", "upgrade", new Integer(5));
					return new CIMValue(new Integer(5), CIMDataType.getPredefinedType(CIMDataType.UINT32));
				}
			} catch (TimeLimitExceededException ex1) {
				// A timeout or I/O failure on the SSH connection returns 32768, the same code used
				// for a missing connection.
				TransactionThread.log.debugMessage("TimeLimitExceededException", new Integer(res));
				TransactionThread.log.debugExit("Output Parameter ", new Integer(32768));
				return new CIMValue(new Integer(32768), CIMDataType.getPredefinedType(CIMDataType.UINT32));
			} catch (IOException ex2) {
				TransactionThread.log.debugMessage("IOException", new Integer(res));
				TransactionThread.log.debugExit("Output Parameter ", new Integer(32768));
				return new CIMValue(new Integer(32768), CIMDataType.getPredefinedType(CIMDataType.UINT32));
			}
			TransactionThread.log.debugMessage("CLI-Response=", new Integer(res));
			// check response
			if (res == 0) {
				TransactionThread.log.debugExit("Output Parameter", new Integer(0));
				return new CIMValue(new Integer(0), CIMDataType.getPredefinedType(CIMDataType.UINT32));
			} else {
				if (res > 0) {
					TransactionThread.log.error("GPCVE2003E", "ClusteringService", "upgrade", new Integer(res));
					TransactionThread.log.debugError("Error CLI-Command= ", new Integer(res));
					return new CIMValue(new Integer(res), CIMDataType.getPredefinedType(CIMDataType.UINT32));
				} else {
					TransactionThread.log.error("GPCVE2003E", "ClusteringService", "upgrade", new Integer(2));
					TransactionThread.log.debugError("Error CLI-Command= ", new Integer(2));
					return new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
				}
			}
		}
		TransactionThread.log.debugExit("Output Parameter", new Integer(1));
		return new CIMValue(new Integer(1), CIMDataType.getPredefinedType(CIMDataType.UINT32));
	}

	/**
	 * Changes the cluster address with 'svcluster -x modify -c', then rewrites the provider
	 * configuration file so the provider's entry moves to the new address. An address that fails
	 * validateIP returns 5, and an unchanged address returns 0 without any command. A CLI result
	 * above 36864 is passed through. Any exception while rewriting the configuration returns 2,
	 * after the address command has already run.
	 */
	public CIMValue modifyIPAddress(ProviderContext context, String aNewIPAddress) {
		Format fmt = new MessageFormat("svcluster -x modify -c {0}");
		String oldIPAddress = context.config.ipAddress;
		if (!validateIP(aNewIPAddress)) {
			TransactionThread.log.debugExit("Output Parameter ", new Integer(5));
			return new CIMValue(new Integer(5), CIMDataType.getPredefinedType(CIMDataType.UINT32));
		}
		if (aNewIPAddress.equals(oldIPAddress)) {
			TransactionThread.log.debugExit("Output Parameter ", new Integer(0));
			return new CIMValue(new Integer(0), CIMDataType.getPredefinedType(CIMDataType.UINT32));
		} else {
			Object[] args = {aNewIPAddress};
			String cmd[] = {fmt.format(args)};
			Vector out = new Vector();
			int ret = context.source.executeCmd(cmd, context.config, null, null, out);
			TransactionThread.log.debugMessage("CLI-Response= ", new Integer(ret));
			// Only results above 36864 count as errors here; 0, negatives and smaller positive
			// codes all go on to move the configuration. For example, 36865 is returned, but 36864
			// continues.
			if (ret > 36864) {
				TransactionThread.log.error("GPCVE2003E", "ClusteringService", "modifyIPAddress", new Integer(ret));
				TransactionThread.log.debugError("Error CLI-Command=", new Integer(ret));
				return new CIMValue(new Integer(ret), CIMDataType.getPredefinedType(CIMDataType.UINT32));
			} else {
				CIMObjectPath pathCluster = new CIMObjectPath(
						"IBMTSSVC_Cluster", context.cop.getNameSpace());
				try {
					// move the provider configuration to the new address
					CIMOMHandleLocal handle = (CIMOMHandleLocal) context.source.getCIMOMHandle();
					ProviderBase provider = (SVCProvider) handle.getProviders(pathCluster).nextElement();
					File cof = new File(provider.getCofFile());
					String file = cof.getAbsolutePath();
					ProviderConfigReader pcr = new ProviderConfigReader(file);
					ProviderConfigWriter pcw = new ProviderConfigWriter(file);
					// A blade entry is read as one colon-separated string with three fields plus a
					// list of switch addresses, re-added under the new address, and then deleted
					// under the old one. An engine entry copies the admin user's stored value to
					// the new address and deletes the old one. Because the add comes before the
					// delete, a failing delete leaves both entries in the file.
					if (context.config instanceof BladeConfiguration) {
						String[] avanti_nodes = pcr.getAvantiSwitches(oldIPAddress);
						String avanti = pcr.getAvanti(oldIPAddress, true);
						StringTokenizer st = new StringTokenizer(avanti, ":");
						pcw.updateAvantiProvider(aNewIPAddress, (String)st.nextElement(), (String)st.nextElement(), (String)st.nextElement(), avanti_nodes);
						pcw.deleteAvantiProvider(oldIPAddress);
					} else {
						pcw.updateSvcProvider(aNewIPAddress, "admin", pcr.getSvccli(oldIPAddress, "admin"));
						pcw.deleteSvcProvider(oldIPAddress, "admin");
					}
					// reloadConfiguration runs only after both the update and the delete
					// succeeded, so the provider reads the file in its rewritten state.
					provider.reloadConfiguration();
				} catch (Exception ex) {
					TransactionThread.log.exception(ex);
					return new CIMValue(new Integer(2), CIMDataType
						.getPredefinedType(CIMDataType.UINT32));
				}
				TransactionThread.log.debugExit("Output Parameter ", new Integer(0));
				return new CIMValue(new Integer(0), CIMDataType
						.getPredefinedType(CIMDataType.UINT32));
			}
		}
	}

	// Returns false if the argument contains characters the remote shell would interpret; the
	// wildcards * and ? of a file filter pass
	private boolean isSafeCliArg(String arg) {
		// A null argument passes this check; each caller decides separately whether to use the
		// value at all.
		if (arg == null) {
			return true;
		}
		for (int i = 0; i < arg.length(); i++) {
			char c = arg.charAt(i);
			// Each character is tested in turn, and the first whitespace or listed character ends
			// the scan with false. 'dump_01' passes, while 'a b' and 'x;y' fail. The empty string
			// passes because nothing is tested.
			if (Character.isWhitespace(c) || ";&|`$<>()'\"\\#{}".indexOf(c) != -1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Accepts exactly four dot-separated tokens that each parse as an int from 0 to 255. Three
	 * tokens, a fifth token, a value of 256 or a non-numeric token all give false, and parse
	 * exceptions are caught and turned into false.
	 */
	private boolean validateIP(String ip) {
		StringTokenizer st = new StringTokenizer(ip, ".");
		if (st.countTokens() != 4)
			return false;
		while (st.hasMoreTokens()) {
			try {
				int i = Integer.parseInt(st.nextToken());
				if (i < 0 || i > 255)
					return false;
			} catch (Exception ex) {
				return false;
			}
		}
		return true;
	}

	/**
	 * getDump: gets specified dumps from the SVC
	 * 
	 * @param aFileName
	 *            the name of the configuration dump file to be returned to the
	 *            host (the fully qualified file name)
	 * @param aNode
	 *            the instance of the node the dump should be collected
	 * @see svcluster command
	 * @return typ CIMValue - operation successful or error code
	 */
	public CIMValue getDump(
		ProviderContext context,
		String aFileName,
		CIMObjectPath aNode) {
		// value carries the File output parameter; cliValue is the 0 code returned on both success
		// paths.
		CIMValue value = null;
		CIMValue cliValue = new CIMValue(new UnsignedInt32(0), CIMDataType
			.getPredefinedType(CIMDataType.UINT32));
		UnsignedInt32 exitVal = null;
		Vector output = new Vector();
		try {
			// check if object is from this SVC
			if (aNode != null) {
				// A named node must belong to this cluster, or 33024 is returned; here the context
				// path is passed first and the node second.
				boolean isEqual = context.source.compareServerIP(context.cop, aNode, context.transactionID);
				if (isEqual != true) {
					exitVal = new UnsignedInt32(33024);
					return new CIMValue(exitVal, CIMDataType.getPredefinedType(CIMDataType.UINT32));
				}
			}
			int val;
			// Blades read the file with cat over SSH. Engines may first copy the dump to the
			// config node and then fetch it with the external copy program. Both helpers return 0
			// on success, a positive code on failure, or, for the blade path only, a negative
			// connection result.
			if (context.config instanceof BladeConfiguration) {
				val = getDumpFromBlade(context, aNode, aFileName, output);
			} else {
				val = getDumpFromSVC(context, aNode, aFileName, output);
			}
			if (val > 0) {
				TransactionThread.log.error("GPCVE2003E",
					"ClusteringService ",
					"getDump ",
					new Integer(val));
				TransactionThread.log.debugError(
					"Error: CLI command failed ",
					new Integer(val));
				exitVal = new UnsignedInt32(val);
				return new CIMValue(exitVal, CIMDataType
					.getPredefinedType(CIMDataType.UINT32));
			}
			// Negative values come only from getDumpFromBlade, which passes SSH results of -1 and
			// -2 through. -1 becomes 32768 here, and -2 becomes 2 in the next check.
			if (val == -1) {
				TransactionThread.log
					.error(
						"GPCVE2003E",
						"ClusteringService",
						"getDump ",
						new Integer(32768));
				TransactionThread.log
					.debugError(
						"Error: Connection refused in sendSSHCommand ",
						new Integer(32768));
				return new CIMValue(
					new UnsignedInt32(32768),
					CIMDataType
						.getPredefinedType(CIMDataType.UINT32));
			}
			if (val < 0) {
				TransactionThread.log.error(
					"GPCVE2003E",
					"ClusteringService ",
					"getDump ",
					new Integer(2));
				TransactionThread.log.debugError(
					"Error: CLI command failed ",
					new Integer(2));
				return new CIMValue(new UnsignedInt32(2),
					CIMDataType
						.getPredefinedType(CIMDataType.UINT32));
			} else {
				// An empty result still counts as success and returns an empty File array.
				if (output.isEmpty()) {
					value =
						new CIMValue(
							output,
							CIMDataType
								.getPredefinedType(CIMDataType.STRING_ARRAY));
					context.out.add(new CIMProperty("File",
						value));
					TransactionThread.log.debugExit(
						"Output Parameter ",
						new Integer(0));
					return cliValue;
				}
				// If the Dump-File is feature.txt then we need a Decode method.
				if (aFileName.indexOf("feature.txt") != -1) {
					// The content of feature.txt is turned into readable lines by decodeString;
					// any other file is returned line for line.
					output = this.decodeString(context, output);
				}
				value = new CIMValue(output, CIMDataType
					.getPredefinedType(CIMDataType.STRING_ARRAY));
				context.out.add(new CIMProperty("File",
					value));
				TransactionThread.log.debugExit("Output Parameter ",
					new Integer(0));
				return cliValue;
			}
		} catch (Exception ex) {
			// Any exception from either helper or from decoding, including hex parse errors in
			// decodeString, turns into 2.
			cliValue =
				new CIMValue(new UnsignedInt32(2),
					CIMDataType.getPredefinedType(CIMDataType.UINT32));
			return cliValue;
		}
	}

	/**
	 * Reads a dump file on a blade system by running cat and collecting its lines in output. With
	 * no node, or a node that is not the config node, the command goes over the configuration's
	 * SSH connection. For a config node it is sent to that node through BladeConnection, using
	 * values from its NodeVPD instance. Returns 0, 5 for a rejected name, 2, 32769 when the output
	 * mentions 'No such file', or the raw -1/-2 connection result.
	 */
	private int getDumpFromBlade(
		ProviderContext context,
		CIMObjectPath aNode,
		String aFileName,
		Vector output) {
		String cmd = null;
		CIMProperty p = null;
		boolean doCopy = false;
		cmd = "cat " + aFileName;
		if (!isSafeCliArg(aFileName)) {
			return 5;
		}
		// The configuration's SSH connection is fetched before the node is examined; the
		// config-node path never uses it.
		SSHConnection connection = context.config.getSSHConnection();
		int res;
		try {
			if (aNode != null) {
				// check if it is a config node
				CIMValue value =
					context.source.
						getFastProperty(context.transactionID, aNode, aNode.getObjectName(),
							"IsConfigNode");
				if (((Boolean) value.getValue()).booleanValue()) {
					CIMValue nameValue =
						context.source.
							getFastProperty(context.transactionID, aNode, aNode.getObjectName(), "Name");
					String instanceID = ((String) nameValue.getValue());
					// Extract TS2145 and Node ID
					String nodePart =
						instanceID.substring(instanceID.indexOf(':') + 1,
							instanceID.length());
					// The Name is split at its first colon into cluster and node parts, which are
					// then rejoined with a colon as the NodeVPD InstanceID key. For example,
					// 'c1:3' gives cluster 'c1', node '3' and key 'c1:3'. A Name without a colon
					// makes substring(0, -1) throw, and the outer handler returns 2.
					String clusterPart =
						instanceID.substring(0, instanceID.indexOf(':'));
					// Retrieve NodeVPD instance in order to get the
					// front panel ID
					CIMObjectPath vpdPath =
						new CIMObjectPath("IBMTSSVC_NodeVPD", context.cop.getNameSpace());
					p =
						new CIMProperty(
							"InstanceID",
							new CIMValue(
								clusterPart + ":" + nodePart,
								CIMDataType.getPredefinedType(CIMDataType.STRING)));
					// transfer the keybinding to the Nodepath
					Vector vecKeybinding = new Vector();
					vecKeybinding.addElement(p);
					// Only the InstanceID key is set on the NodeVPD path, so getInstance locates
					// the VPD by that single key.
					vpdPath.setKeys(vecKeybinding);
					CIMInstance vpd;
					try {
						vpd = context.source.getInstance(context.transactionID, vpdPath,
							new CIMClass("IBMTSSVC_NodeVPD"), false);
					} catch (Exception ex1) {
						TransactionThread.log.error(
							"GPCVE2003E",
							"ClusteringService ",
							"getDump ",
							new Integer(2));
						TransactionThread.log.debugError(
							"Unexpected CLI Error ",
							new Integer(2));
						return 2;
					}
					if (vpd == null) {
						TransactionThread.log.error(
							"GPCVE2003E",
							"ClusteringService ",
							"getDump ",
							new Integer(2));
						TransactionThread.log.debugError(
							"Unexpected CLI Error ",
							new Integer(2));
						return 2;
					}
					// Failing to get the VPD or any of the properties it needs returns 2 without
					// contacting the node.
					p = vpd.getProperty("FrontPanelID");
					if (p == null) {
						TransactionThread.log.error(
							"GPCVE2003E",
							"ClusteringService ",
							"getDump ",
							new Integer(2));
						TransactionThread.log.debugError(
							"Unexpected CLI Error ",
							new Integer(2));
						return 2;
					}
					// FrontPanelID is split on dots: the first token is skipped, the second is the
					// node number and the third the blade number, so 'a.4.7' gives node 4 and
					// blade 7. Fewer than three tokens return 2. Non-numeric tokens throw
					// NumberFormatException, which the outer handler also turns into 2.
					String frontPanelID = p.getValue().toString();
					StringTokenizer st = new StringTokenizer(frontPanelID, ".");
					String nodeToken;
					String bladeToken;
					try {
						st.nextElement().toString();
						nodeToken = st.nextElement().toString();
						bladeToken = st.nextElement().toString();
					} catch (Exception ex) {
						TransactionThread.log.error(
							"GPCVE2003E",
							"ClusteringService ",
							"getDump ",
							new Integer(2));
						TransactionThread.log.debugError(
							"Unexpected CLI Error ",
							new Integer(2));
						return 2;
					}
					int nodeID = Integer.parseInt(nodeToken);
					int bladeID = Integer.parseInt(bladeToken);
					// The node's EthernetIP is the address sendNodeSSHCommand connects to; doCopy
					// stays false on this path.
					p = vpd.getProperty("EthernetIP");
					if (p == null) {
						TransactionThread.log.error(
							"GPCVE2003E",
							"ClusteringService ",
							"getDump ",
							new Integer(2));
						TransactionThread.log.debugError(
							"Unexpected CLI Error ",
							new Integer(2));
						return 2;
					}
					// send SSH command for Blade
					res =
						BladeConnection.sendNodeSSHCommand(
							p.getValue().toString(),
							nodeID,
							bladeID,
							(BladeConfiguration) context.config,
							cmd,
							output,
							doCopy);
				} else {
					res = connection.sendCommand(cmd, output);
				}
			} else {
				res = connection.sendCommand(cmd, output);
			}
			// -1 and -2 are passed back untouched for getDump to map. Any other result is reported
			// as 0 unless the collected output contains 'No such file', which gives 32769.
			if (res != -1 && res != -2) {
				if (output.toString().indexOf("No such file") != -1) {
					TransactionThread.log.error(
						"GPCVE2003E",
						"ClusteringService ",
						"getDump ",
						new Integer(32769));
					TransactionThread.log.debugError(
						"Error: File not found ",
						new Integer(32769));
					return 32769;
				}
				return 0;
			} else {
				return res;
			}
		} catch (Exception e) {
			TransactionThread.log.error(
				"GPCVE2004E",
				"ClusteringService ",
				"getDump ",
				new Integer(2));
			TransactionThread.log.debugError(
				"CIMException occurred -> Error Code = ",
				new Integer(2));
			return 2;
		}
	}

	/**
	 * Fetches a dump from an engine cluster. For a node that is not the config node, it first runs
	 * 'svcluster -x retrievedumps' for that node. It then copies the file into the local temp
	 * directory with the external copy program and reads it line by line into output. Returns 5
	 * for a rejected name, a positive CLI code, 2 for a failed command or copy, 32769 when the
	 * local copy cannot be opened, and 0 otherwise. Other exceptions propagate to getDump.
	 */
	private int getDumpFromSVC(
		ProviderContext context,
		CIMObjectPath aNode,
		String aFileName,
		Vector output)
		throws Exception {
		if (!isSafeCliArg(aFileName)) {
			return 5;
		}
		if (aNode != null) {
			CIMInstance inst =
				context.source.
					getInstance(
						context.transactionID,
						aNode,
						context.source.getCIMOMHandle().getClass(new CIMObjectPath("IBMTSSVC_Node", context.cop.getNameSpace()), false),
						false);

			// IsConfigNode decides whether retrievedumps must run first; config nodes go straight
			// to the copy.
			CIMValue value = inst.getProperty("IsConfigNode").getValue();
			if (!((Boolean) value.getValue()).booleanValue()) {
				// the dump has to be copied from the node to the config node first
				value = inst.getProperty("Name").getValue();
				// The Name is split on the dictionary's separator and the second token is taken as
				// the node ID; with a ':' separator, 'c1:3' yields '3'.
				StringTokenizer st =
					new StringTokenizer(
						value.getValue().toString(),
						context.source.getDictionary()
							.getSeperator());
				st.nextToken();
				String nodeID = st.nextToken();
				Format fmt =
					new MessageFormat(
						"svcluster -x retrievedumps -f {0} -n {1}");
				Object[] args = {aFileName, nodeID};
				String cmd[] = {fmt.format(args)};
				Vector out = new Vector();
				int execval = ((SVCProvider) context.source)
						.executeCmd(cmd, context.config, null, null, out);
				// Only a result of 0 goes on to the copy; a positive result is passed through and
				// a negative one becomes 2.
				if (execval > 0) {
					return execval;
				} else if (execval < 0) {
					return 2;
				}
			}
		}
		// The local target keeps only the last path segment, split on both slash kinds, placed
		// under the relative directory temp; '/dumps/elogs/x.txt' gives 'temp/x.txt'.
		StringTokenizer st = new StringTokenizer(aFileName, "/\\");
		String fileName = "";
		while (st.hasMoreTokens()) {
			fileName = st.nextToken();
		}
		fileName = "temp/" + fileName;
		// The source is the caller's full file name at the configured user and address. -2 selects
		// SSH protocol 2, -q suppresses progress output, and -i names the relative key file.
		String command[] =
			new String[] {
				"pscp.exe",
				"-q",
				"-2",
				"-i",
				"icat.ppk",
				context.config.userName + "@" + context.config.ipAddress + ":" + aFileName,
				fileName};
		// exec starts the program directly with the array as its argument list, so no shell parses
		// the values. A failure to start throws IOException, which reaches getDump's handler and
		// gives 2.
		Process process = Runtime.getRuntime().exec(command);

		int result;
		boolean waiting;
		result = -1;
		// waitFor is repeated whenever the thread is interrupted, so execution continues only once
		// the copy process has exited; a non-zero exit code returns 2.
		do {
			waiting = false;
			try {
				result = process.waitFor();
			} catch (InterruptedException ie) {
				waiting = true;
			}
		} while (waiting);
		if (result != 0)
			return 2;
		try {
			File file = new File(fileName);
			BufferedReader br =
				new BufferedReader(new FileReader(file));

			// Lines are read while the reader reports ready, and the temporary local file is then
			// deleted; 0 is returned whether or not the delete succeeds.
			while (br.ready()) {
				output.add(br.readLine());
			}
			br.close();
			if (!(file.delete()))
				return 0;
		} catch (FileNotFoundException fe) {
			return 32769;
		}
		return 0;
	}

	/**
	 * Turns the raw lines of a feature log into readable text. Leading lines that start with '//'
	 * or 'time' are copied unchanged, and the header scan stops at the first other line. Each
	 * later entry line, except the last two, is split on spaces into hex fields. Entries with a
	 * non-zero time become '<time> -> <description>'.
	 */
	private Vector decodeString(ProviderContext context, Vector vec) {
		Vector ret = new Vector();
		StringTokenizer st = null;
		String currentTime = null;
		long millis = 0;
		String Code = null;
		String Data0 = null;
		String Data1 = null;
		String Data2 = null;
		int idx = 0;
		String feature = " ";

		// copy the header lines and find the first entry line
		boolean end = false;
		// The outer while runs only once. The for loop either finds the first entry line and sets
		// end, or, when every line is a header, the block below sets end with idx equal to the
		// size so no entries are decoded.
		while (!end) {
			for (int i = 0; i < vec.size(); i++) {
				if (vec
					.elementAt(i)
					.toString()
					.startsWith("//")
					|| vec.elementAt(i).toString().startsWith(
						"time")) {
					ret.addElement(vec.elementAt(i).toString());
				} else {
					end = true;
					idx = i;
					break;
				}
			}
			if (!end) {
				// header lines only, no entries
				idx = vec.size();
				end = true;
			}
		}
		// The loop stops two lines before the end, so the final two lines of the vector are
		// neither decoded nor copied.
		for (int i = idx; i < vec.size() - 2; i++) {
			st = new StringTokenizer(vec.elementAt(i).toString(), " ");
			// the time is given in seconds (hex), Date needs milliseconds
			millis =
				Integer.parseInt(
					((String) st.nextElement()),
					16) * 1000L;
			// Fields on an entry line are: time, code, one skipped field, three data fields, then
			// two more skipped fields. A line with fewer fields throws NoSuchElementException. A
			// first field of '3C' is 60 seconds, or 60000 ms. Entries whose time is 0 are dropped.
			if (millis != 0) {
				Code = st.nextElement().toString();
				st.nextElement();
				Data0 = st.nextElement().toString();
				Data1 = st.nextElement().toString();
				Data2 = st.nextElement().toString();
				st.nextElement();
				st.nextElement();

				currentTime = convertTime(millis);

				feature =
					checkType(
						Integer.parseInt(Code, 16),
						Integer.parseInt(Data0, 16),
						Integer.parseInt(Data1, 16),
						Integer.parseInt(Data2, 16));

				// checkType receives the code and data fields parsed as hex, so a data field of
				// '1F4' shows as 500 GB. An unknown code yields the text 'null' after the arrow.
				ret.addElement(currentTime + " -> " + feature);
			}
		}
		return ret;
	}

	/**
	 * Formats epoch milliseconds in the default time zone as day-month-year followed by a
	 * zero-padded 24-hour time. The 'H:m:s' pattern leaves single digits unpadded, so the time is
	 * split on colons and each field below 10 gets a leading zero; '8:5:0' becomes '08:05:00'.
	 */
	private String convertTime(long millis) {
		Date d = new Date(millis);
		SimpleDateFormat sfmt = new SimpleDateFormat("dd-MM-yyyy H:m:s");
		String Stime = sfmt.format(d);
		// The part named year is the whole date before the first space. The remainder keeps its
		// leading space, which the trim on each time token removes.
		String year = Stime.substring(0, Stime.indexOf(' '));
		Stime = Stime.substring(Stime.indexOf(' '), Stime.length());
		StringTokenizer stime = new StringTokenizer(Stime, ":");

		// pad hours, minutes and seconds to two digits
		String hour = stime.nextToken().trim();
		if (Integer.parseInt(hour) < 10)
			hour = "0" + hour;
		String minute = stime.nextToken().trim();
		if (Integer.parseInt(minute) < 10)
			minute = "0" + minute;
		String second = stime.nextToken().trim();
		if (Integer.parseInt(second) < 10)
			second = "0" + second;
		Stime = hour + ":" + minute + ":" + second;

		// -->05-06-2003 08:05:00
		return year + " " + Stime;
	}

	/**
	 * Maps a feature log code to its message. Codes 0 to 11 have texts, and codes 5, 8 and 9 embed
	 * the data values as GB figures. Any other code leaves the result null.
	 */
	private String checkType(int primary, int data0, int data1, int data2) {
		String ret = null;
		switch (primary) {
			case 0 :
				// Invalid Entry
				ret = "Invalid Entry";
				break;
			case 1 :
				// FlashCopy has been enabled
				ret = "FlashCopy has been enabled";
				break;
			case 2 :
				// FlashCopy has been disabled
				ret = "FlashCopy has been disabled";
				break;
			case 3 :
				// RemoteCopy has been enabled
				ret = "RemoteCopy has been enabled";
				break;
			case 4 :
				// RemoteCopy has been disabled
				ret = "RemoteCopy has been disabled";
				break;
			case 5 :
				// The licensed amount of virtualized capacity has been modified.
				ret =
					"The Virtualization limit has been modified. Previous value = "
						+ data0
						+ " GB, new value = "
						+ data1
						+ " GB, "
						+ "utilization = "
						+ data2
						+ " GB.";
				break;
			case 6 :
				// FlashCopy is disabled but active FlashCopy mappings exist.
				ret = "Warning: FlashCopy disabled but FlashCopy mappings are active";
				break;
			case 7 :
				// RemoteCopy is disabled but active RemoteCopy relationships
				// exist.
				ret = "Warning: RemoteCopy disabled but RemoteCopy relationships are active";
				break;
			case 8 :
				// The previously licensed amount of virtualized capacity has
				// been reduced below the amount that is currently utilized.
				ret = "Warning: Licensed virtualized capacity reduced below currently utilized amount."
					+ "previously licensed value = "
						+ data0
						+ " GB, new"
						+ "licensed value = "
						+ data1
						+ " GB, utilization = "
						+ data2
						+ " GB.";
				break;
			case 9 :
				// The amount of Virtualized Disk capacity exceeds the licensed
				// amount.
				ret = "Warning: Virtualized storage capacity exceeds the amount that you are licensed to use."
					+ "licensed amount = "
						+ data0
						+ " GB, utilization = "
						+ data1
						+ " GB.";
				break;
			case 10 :
				// A FlashCopy mapping has been created but FlashCopy is not
				// licensed to use the mapping.
				ret = "Warning: FlashCopy mapping created but the FlashCopy not licensed";
				break;
			case 11 :
				// A RemoteCopy relationship has been created but RemoteCopy is
				// not licensed to use the relationship.
				ret = "Warning: RemoteCopy relationship created but RemoteCopy not licensed.";
				break;
			default :
				break;
		}
		return ret;
	}

	/**
	 * dump: dumps the current SVC Cluster by the corresponding Type
	 * 
	 * @param aType
	 *            corresponding Dumptype
	 * @param aPrefix
	 *            describe the part of the name affixed to the dump file name(s)
	 * @see svcluster command
	 * @see svcinfo command
	 * @return typ CIMValue - operation successful or error code
	 */

	public CIMValue dump(
		ProviderContext context,
		UnsignedInt16 aType,
		String aPrefix) {
		// Creates a dump with one command, then requests the dump listing to learn the generated
		// file name, which is returned as GeneratedFile. Types 0, 1 and 2 select the sverrorlog,
		// svcluster dumpconfig and svfeature commands, each with a matching listdumps option.
		// value stays null and is returned only when the listing comes back empty.
		CIMValue value = null;
		String cmd = null;
		String info = null;
		// wrong parameter
		if (aType == null) {
			TransactionThread.log.error("GPCVE2003E", "ClusteringService ", "dump ",
				new Integer(5));
			TransactionThread.log.debugError("The Type parameter cannot be null ",
				new Integer(5));
			return new CIMValue(new Integer(5),
				CIMDataType.getPredefinedType(CIMDataType.UINT32));
		}
		// Only types 0, 1 and 2 pass; a type of 3 returns 32768 before any command runs.
		if (aType != null && (aType.intValue() < 0 || aType.intValue() > 2)) {
			TransactionThread.log.error("GPCVE2003E", "ClusteringService ", "dump ",
				new Integer(32768));
			TransactionThread.log.debugError("The Type parameter cannot be null ",
				new Integer(32768));
			return new CIMValue(new Integer(32768),
				CIMDataType.getPredefinedType(CIMDataType.UINT32));
		} else {
			// Type 2 takes no prefix, so any non-null prefix, even an empty one, is rejected with
			// 32769 before anything runs.
			if (aType.intValue() == 2 && aPrefix != null) {
				TransactionThread.log.error("GPCVE2003E", "ClusteringService ", "dump ",
					new Integer(32769));
				TransactionThread.log.debugError(
					"A prefix cannot be specified if the parameter Type=2 ",
					new Integer(32769));
				return new CIMValue(new Integer(32769),
					CIMDataType.getPredefinedType(CIMDataType.UINT32));
			}
			if (aType.intValue() == 0) {
				cmd = "sverrorlog -x dumplog";
			}
			if (aType.intValue() == 1) {
				cmd = "svcluster -x dumpconfig";
			}
			if (aType.intValue() == 2) {
				cmd = "svfeature -x dumplog";
			}
			// With a prefix, the pattern gains ' -f {0}' and the prefix fills it. Without one, the
			// pattern has no placeholder and the null entry in args is ignored. Type 1 with prefix
			// 'pre' gives 'svcluster -x dumpconfig -f pre'.
			if (aPrefix != null){
				if (!isSafeCliArg(aPrefix)) {
					TransactionThread.log.debugError("Invalid prefix ", new Integer(5));
					return new CIMValue(new Integer(5), CIMDataType.getPredefinedType(CIMDataType.UINT32));
				}
				cmd = (cmd + " -f {0}");
			}
			Format fmt = new MessageFormat(cmd);
			Object[] args = {aPrefix};
			String toproc[] = {fmt.format(args)};
			Vector response = new Vector();
			int exeval = context.source.executeCmd(toproc, context.config, null, null, response);
			
			if (exeval > 0) {
				TransactionThread.log.error("GPCVE2003E", "ClusteringService ", "dump ",
					new Integer(exeval));
				TransactionThread.log.debugError("Error CLI Response ",
					new Integer(exeval));
				return new CIMValue(new Integer(exeval),
					CIMDataType.getPredefinedType(CIMDataType.UINT32));
			} else if (exeval < 0) {
				TransactionThread.log.error("GPCVE2003E", "ClusteringService ", "dump ",
					new Integer(2));
				TransactionThread.log.debugError("Error CLI Response ",
					new Integer(2));
				return new CIMValue(new Integer(2),
					CIMDataType.getPredefinedType(CIMDataType.UINT32));
			}

			// Now we have to get the name of the newly created Dumpfile - for this we send the CLI-Command svinfo
			if (aType.intValue() == 0) {
				// The listing query runs only after the dump command returned 0, and it uses the
				// output option that matches the same type.
				info = "svinfo -x listdumps -o elog";
			}
			if (aType.intValue() == 1) {
				info = "svinfo -x listdumps -o config";
			}
			if (aType.intValue() == 2) {
				info = "svinfo -x listdumps -o feature";
			}			
			fmt = new MessageFormat(info);
			args = new Object[] {};
			toproc = new String[] {fmt.format(args)};
			response = new Vector();
			exeval = context.source.executeCmd(toproc, context.config, null, null, response);
			if (exeval > 0) {
				TransactionThread.log.error("GPCVE2003E", "ClusteringService ", "dump ",
					new Integer(exeval));
				TransactionThread.log.debugError("Error CLI Response ",
					new Integer(exeval));
				return new CIMValue(new Integer(exeval),
					CIMDataType.getPredefinedType(CIMDataType.UINT32));
			} else if (exeval < 0) {
				TransactionThread.log.error("GPCVE2003E", "ClusteringService ", "dump ",
					new Integer(2));
				TransactionThread.log.debugError("Unexpected CLI Error ",
					new Integer(2));
				return new CIMValue(new Integer(2),
					CIMDataType.getPredefinedType(CIMDataType.UINT32));
			}
			//if output vector is empty
			String res = null;
			// The last response line is taken as the newest dump, and everything after its first
			// space, trimmed, becomes the file name; '3 elog_dump_1' gives 'elog_dump_1'. With no
			// space, indexOf is -1 and the whole trimmed line is used.
			if (response.isEmpty()) {
				res = new String("");
			} else {
				res = (String)response.lastElement();
				int idx = res.indexOf(" ");
				res = res.substring(idx +1);
				res = res.trim();
				CIMProperty property = new CIMProperty("GeneratedFile",
					new CIMValue(res, CIMDataType.getPredefinedType(CIMDataType.STRING)));	
				context.out.add(property);
				TransactionThread.log.debugExit("Output Parameter ", new Integer(0));
				return new CIMValue(new Integer(0), CIMDataType.getPredefinedType(CIMDataType.UINT32));
			}		
		} 
		return value;
	}

	/**
	 * Runs 'svcluster -x clean' for the given file type, optionally limited to one node. A node
	 * reference must pass the scope check, or 33024 is returned, and the part of its Name after
	 * the first colon becomes the -n value. A file type rejected by isSafeCliArg returns 5.
	 * Results map as 0, positive passthrough or negative to 2, and a CIMException gives 2.
	 */
	public CIMValue clean(ProviderContext context, String aFileType, CIMObjectPath aNode) {
		long transactionID = context.transactionID;
		String nodeName = null;
		try {
			if (aNode != null) {
				boolean isEqual = context.source.compareServerIP(aNode, context.cop, transactionID);
				if (!isEqual) {
					TransactionThread.log.error("GPCVE2004E", "ClusteringService ", "clean ",
						new Integer(33024));
					TransactionThread.log.debugError("cluster scope error for aNode -> Error Code = ",
						new Integer(33024));
					return new CIMValue(new Integer(33024),
						CIMDataType.getPredefinedType(CIMDataType.UINT32));
				}
				CIMValue p = context.source.getFastProperty(transactionID,
							aNode, aNode.getObjectName(),
								"Name");
				nodeName = ((String) p.getValue());
				// The node part is joined into the pattern text itself instead of being passed as
				// a format argument, so it goes through MessageFormat's pattern parsing along with
				// the literal text.
				nodeName = nodeName.substring(nodeName.indexOf(':') + 1, nodeName.length());
			}
			if (!isSafeCliArg(aFileType)) {
				TransactionThread.log.debugError("Invalid file type ", new Integer(5));
				return new CIMValue(new Integer(5), CIMDataType.getPredefinedType(CIMDataType.UINT32));
			}
			String cmd = "svcluster -x clean -f {0}";
			if (aNode != null) {
				cmd =  "svcluster -x clean -f {0} -n " + nodeName;
			}
			Format fmt = new MessageFormat(cmd);
			Object[] args = {aFileType};
			String cmds[] = {fmt.format(args)};
			Vector response = new Vector();
			int exeval = context.source.executeCmd(cmds, context.config, null, null, response);
			if (exeval > 0) {
				TransactionThread.log.error("GPCVE2003E", "ClusteringService ", "clean ", new Integer(exeval));
				TransactionThread.log.debugError("Error: CLI command failed ", new Integer(exeval));
				return new CIMValue(new Integer(exeval), CIMDataType.getPredefinedType(CIMDataType.UINT32));
			}
			if (exeval < 0) {
				TransactionThread.log.error("GPCVE2003E", "ClusteringService ", "clean ",
					new Integer(2));
				TransactionThread.log.debugError("Error: CLI command failed ", new Integer(2));
				return new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
			}
			TransactionThread.log.debugExit("Output Parameter ", new Integer(0));
			return new CIMValue(new Integer(0), CIMDataType.getPredefinedType(CIMDataType.UINT32));
		} catch (CIMException ex) {
			TransactionThread.log.error("GPCVE2004E", "ClusteringService ", "clean ",
				new Integer(2));
			TransactionThread.log.debugError("CIMException occurred -> Error Code = ",
				new Integer(2));
			return new CIMValue(new Integer(2),
				CIMDataType.getPredefinedType(CIMDataType.UINT32));
		}
	}

	/**
	 * Runs the cluster's configuration backup command and keeps the resulting XML locally under
	 * ./backup/<ElementName>/. It finds the cluster through the
	 * IBMTSSVC_ClusteringServiceForSystem association of this service, prepares the local
	 * directory, and moves any previous backup to .bak. It then runs 'svcconfig backup' and, for
	 * engine configurations, copies the file back with the external copy program. Script messages
	 * are returned as Messages and the directory name as FilePath.
	 */
	public CIMValue backupConfiguration(ProviderContext context, Boolean aForce) throws CIMException {
		// response is a vector of lines with the messages from the backup script.
		String tmp = ":";
		String clusterName = "";
		String backupDirectory = "";
		String nameSpace = context.cop.getNameSpace();

		Vector response = new Vector();
		try {
			// get the cluster name and element name of the cluster of this service
			CIMObjectPath serverOP = context.cop;
			CIMObjectPath assocOP = new CIMObjectPath("IBMTSSVC_ClusteringServiceForSystem", nameSpace);
			// Exactly one associated system is required. With none or several, clusterName and
			// backupDirectory stay empty and the method ends with 2.
			Vector v = context.source.associatorNames(context.transactionID, assocOP, serverOP, null, null, null);
			// should only return 1 element
			if ((v != null) && (v.size() == 1)) {
				CIMInstance inst = context.source.getInstance(context.transactionID,
					(CIMObjectPath) v.get(0),
					new CIMClass("IBMTSSVC_Cluster"), true);
				clusterName = inst.getProperty("Name").getValue().getValue().toString();
				// clusterName is the Name before its first colon, and only its emptiness is
				// checked later. A Name without a colon throws StringIndexOutOfBoundsException,
				// which the outer handler turns into 2.
				clusterName = clusterName.substring(0, clusterName.indexOf(tmp));
				backupDirectory = inst.getProperty("ElementName").getValue().getValue().toString();
			}
			if (clusterName.length() != 0 && backupDirectory.length() != 0) {
				// Paths are relative to the process working directory, and the cluster's
				// ElementName becomes the directory name beneath ./backup.
				File dir = new File("." + File.separator + "backup");
				File clusterDir;
				try {
					// Create the ./backup directory for outputs if it does not exist
					if (!dir.exists()) {
						// mkdir creates one level only, so ./backup must exist before the cluster
						// directory is made; failure at either level returns 32771.
						if (dir.mkdir() != true) {
							// cannot create output directory
							throw new IOException();
						}
						TransactionThread.log.debugMessage(
								"Backup directory is not in existence. Need to create: ", dir.getAbsolutePath());
					} else {
						TransactionThread.log.debugMessage("Backup directory already in existence:",
								dir.getAbsolutePath());
					}

					// Now create the directory for the cluster
					clusterDir = new File("." + File.separator + "backup" + File.separator + backupDirectory);
					if (!clusterDir.exists()) {
						if (clusterDir.mkdir() != true) {
							// cannot create output directory
							throw new IOException();
						}
						TransactionThread.log.debugMessage("Backup directory for " + backupDirectory
								+ " is not in existence. Need to create: ",
								clusterDir.getAbsolutePath());
					}
				} catch (Exception e2) {
					TransactionThread.log
					.error("GPCVE2003E", "ClusteringService",
							"backupConfiguration", new Integer(32771));
					TransactionThread.log.debugError("Error creating backup dir: " + response, new Integer(32771));
					return new CIMValue(new Integer(32771),
					CIMDataType.getPredefinedType(CIMDataType.UINT32));
				}

				// The current svc.config.backup.xml is renamed to .bak after any older .bak is
				// deleted, so at most one earlier copy is kept. A failed delete or rename returns
				// 32772 before the backup command runs.
				File backupFile = new File(clusterDir.getAbsolutePath() + File.separator + "svc.config.backup.xml");
				try {
					// keep the previous backup as .bak
					if (backupFile.exists()) {
						File fileBackup = new File(backupFile.getAbsoluteFile() + ".bak");
						if (fileBackup.exists()) {
							boolean deleted = fileBackup.delete();
							if (!deleted) {
								throw new IOException();
							}
						}
						boolean renamed = backupFile.renameTo(fileBackup);
						if (!renamed) {
							throw new IOException();
						}
					}
				} catch (Exception e2) {
					TransactionThread.log
						.error("GPCVE2003E", "ClusteringService",
								"backupConfiguration", new Integer(32772));
					TransactionThread.log.debugError("Error deleting/renaming old backup file: " + response,
									new Integer(32772));
					return new CIMValue(new Integer(32772),
									CIMDataType.getPredefinedType(CIMDataType.UINT32));
				}
				// Call the shell script to create the backup
				Format fmt = new MessageFormat("svcconfig backup -v on {0}");

				// A true force flag adds ' -f'; otherwise the empty string leaves 'svcconfig
				// backup -v on ' with a trailing space.
				String tmpBU;
				if (aForce != null && aForce.booleanValue() == true)
					tmpBU = " -f";
				else
					tmpBU = new String("");
				Object[] args = {tmpBU};
				String[] cmd = {fmt.format(args)};
				Vector out = new Vector();
				int n = context.source.executeCmd(cmd, context.config, null, null, out);
				// a return value of -1 with message CMMVC6155I counts as success
				if (n == -1 && ((String)out.lastElement()).indexOf("CMMVC6155I") != -1)
					n = 0;
				// Response lines that start with '+' are left out of the messages returned to the
				// caller; all other lines are kept in order.
				for (int i = 0; i < out.size(); i++) {
					String msg = (String) out.elementAt(i);
					if (!msg.startsWith("+"))
						response.addElement(msg);
				}
				// svcConfig 0 = successful
				if (n == 0) {
					// need to transfer the file using pscp.exe
					if (!(context.config instanceof BladeConfiguration)) {
						// Engines fetch /tmp/svc.config.backup.xml into the cluster directory,
						// while blade configurations skip the copy and report success. A non-zero
						// copy result returns 32770, with the messages plus an added copy-error
						// line.
						String localPath = clusterDir.getAbsolutePath();
						if (retrieveFilePerSCP(context.config, localPath, "/tmp/svc.config.backup.xml") != 0) {
							response.addElement("Error invoking pscp.exe");
							context.out.add(new CIMProperty("Messages", new CIMValue(
										response, CIMDataType
											.getPredefinedType(CIMDataType.STRING_ARRAY))));
							TransactionThread.log.error("GPCVE2003E", "ClusteringService",
								"backupConfiguration", new Integer(32770));
							TransactionThread.log.debugError("Error invoking pscp.exe: " + response,
								new Integer(32770));

							return new CIMValue(new Integer(32770),
								CIMDataType.getPredefinedType(CIMDataType.UINT32));
						}
					}
					context.out.add(new CIMProperty("FilePath", new CIMValue(
								backupDirectory,
								CIMDataType.getPredefinedType(CIMDataType.STRING))));
					context.out.add(new CIMProperty("Messages", new CIMValue(
								response, CIMDataType
									.getPredefinedType(CIMDataType.STRING_ARRAY))));
					TransactionThread.log.debugExit("Output Parameter", new Integer(0));
					return new CIMValue(new Integer(0), CIMDataType
						.getPredefinedType(CIMDataType.UINT32));
				} else {
					// A failing backup command returns 32769 and still hands back the filtered
					// messages.
					context.out.add(new CIMProperty("Messages", new CIMValue(response, CIMDataType
						.getPredefinedType(CIMDataType.STRING_ARRAY))));
					TransactionThread.log.error("GPCVE2003E", "ClusteringService",
						"backupConfiguration", new Integer(32769));
					TransactionThread.log.debugError("Error invoking the svcconfig Backup script: " + response,
						new Integer(32769));
					return new CIMValue(new Integer(32769),
						CIMDataType.getPredefinedType(CIMDataType.UINT32));
				}
			}
			// Reached when the association did not yield exactly one cluster, or when the Name or
			// ElementName was empty.
			TransactionThread.log.error("GPCVE2003E", "ClusteringService ",
				"backupConfiguration ", new UnsignedInt32(2));
			TransactionThread.log.debugError("Could not extract Cluster IP address & name correctly",
				new UnsignedInt32(2));
			return new CIMValue(new UnsignedInt32(2),
				CIMDataType.getPredefinedType(CIMDataType.UINT32));
		} catch (Exception e1) {
			TransactionThread.log.error("GPCVE2003E", "ClusteringService ",
				"backupConfiguration ", new UnsignedInt32(2));
			TransactionThread.log.exception(e1);
			TransactionThread.log.debugError(
				"An exception has been thrown while tying to invoke the backup script",
				new UnsignedInt32(2));
			return new CIMValue(new UnsignedInt32(2),
				CIMDataType.getPredefinedType(CIMDataType.UINT32));
		}
	}

	/**
	 * Restores the cluster configuration from the local backup in
	 * ./backup/<ElementName>/svc.config.backup.xml. For engine configurations the file must exist,
	 * and unless aPhase is 2 the cluster is first cleared with 'svcconfig clear' and the file is
	 * copied to /tmp/. Then 'svcconfig restore' runs with the option fields. Blade configurations
	 * skip the file check, the clear and the copy. Messages go back to the caller on every path
	 * after the cluster lookup except an invalid phase.
	 */
	public CIMValue restoreConfiguration(ProviderContext context, Boolean aForce,
		Boolean aFormat, UnsignedInt8 aPhase) throws CIMException {
		// output is a vector of lines with the messages from the restore script.
		String tmp = ":";
		String clusterName = "";
		String backupDirectory = "";
		String nameSpace = context.cop.getNameSpace();

		Vector output = new Vector();
		try {
			// get the cluster name and element name of the cluster of this service
			CIMObjectPath serverOP = context.cop;
			CIMObjectPath assocOP = new CIMObjectPath("IBMTSSVC_ClusteringServiceForSystem",
				nameSpace);
			Vector v = context.source.associatorNames(context.transactionID, assocOP,
				   serverOP, null, null, null);
			// should only return 1 element
			if ((v != null) && (v.size() == 1)) {
				CIMInstance inst = context.source.getInstance(context.transactionID,
					(CIMObjectPath) v.get(0),
					new CIMClass("IBMTSSVC_Cluster"), true);
				clusterName = inst.getProperty("Name").getValue().getValue()
					.toString();
				clusterName = clusterName.substring(0, clusterName
					.indexOf(tmp));
				backupDirectory = inst.getProperty("ElementName").getValue()
					.getValue().toString();
			}
			if (clusterName.length() != 0 && backupDirectory.length() != 0) {
				// dir names the backup file itself rather than a directory; for engines a missing
				// file returns 32768.
				File dir = new File("." + File.separator + "backup" + File.separator + backupDirectory
					+ File.separator + "svc.config.backup.xml");
				// If not connected via Avanti (i.e. engine), then
				// validate that the backup file exists.
				if (!(context.config instanceof BladeConfiguration)
					&& !dir.exists()) {
					TransactionThread.log.error("GPCVE2003E",
						"ClusteringService ", "restoreConfiguration ",
						new UnsignedInt32(2));
					TransactionThread.log.debugError("Backup XML file does not exist",
						new UnsignedInt32(32768));
					return new CIMValue(new UnsignedInt32(32768),
						CIMDataType.getPredefinedType(CIMDataType.UINT32));
				}
				// Call the shell script to perform the restore
				Format fmt = new MessageFormat(
					"svcconfig restore {0} -v on {1}");
				String optionField = new String("");
				String forceField = new String("");

				// The option fields fill 'svcconfig restore {0} -v on {1}': {0} collects ' -fmt '
				// and the phase switch, and {1} is ' -f' or empty. Force, format and phase 1
				// together give 'svcconfig restore  -fmt  -prepare -v on  -f'.
				if (aForce != null && aForce.booleanValue() == true)
					forceField = " -f";
				if (aFormat != null && aFormat.booleanValue() == true)
					optionField = optionField + " -fmt ";
				// A null phase adds nothing, 1 adds -prepare and 2 adds -execute. Any other value
				// returns 5 before the cluster is touched.
				if (aPhase != null) {
					switch (aPhase.intValue()) {
						case 1 :
							optionField = optionField + " " + "-prepare";
							break;
						case 2 :
							optionField = optionField + " " + "-execute";
							break;
						default :
							TransactionThread.log.error("GPCVE2003E",
								"ClusteringService ", "restoreConfiguration ",
								new UnsignedInt32(5));
							TransactionThread.log.debugError(
								"Phase parameter invalid",
								new UnsignedInt32(5));
							return new CIMValue(new UnsignedInt32(5),
								CIMDataType
									.getPredefinedType(CIMDataType.UINT32));
					}
				}

				Object[] args = {optionField, forceField};
				String[] cmd = {fmt.format(args)};
				int n = 0;
				int transferStatusCode = 0;

				if (!(context.config instanceof BladeConfiguration)) {
					// Phase 2 skips the clear and the copy; every other phase, and a null phase,
					// clears the cluster and sends the file before the restore runs.
					if (aPhase == null || aPhase.intValue() != 2) {
						// If not connected via Avanti.
						String clearCmd[] = {"svcconfig clear -all -v on"};
						Vector out = new Vector();
						int m = context.source.executeCmd(clearCmd,
							context.config, null, null, out);
						// a return value of -1 with message CMMVC6155I counts as success
						if (m == -1 && ((String)out.lastElement()).indexOf("CMMVC6155I") != -1)
							m = 0;
						// A failing clear returns 32771 and hands back the clear script's
						// unfiltered output, '+' lines included, as Messages.
						if (m != 0) {
							context.out.add(new CIMProperty("Messages",
								new CIMValue(out, CIMDataType
									.getPredefinedType(CIMDataType.STRING_ARRAY))));
								TransactionThread.log.error("GPCVE2003E",
									"ClusteringService", "restoreConfiguration",
									new Integer(32771));
								TransactionThread.log.debugError(
									"Error invoking the svcconfig clear script: " + out,
									new Integer(32771));
								return new CIMValue(new Integer(32771),
									CIMDataType.getPredefinedType(CIMDataType.UINT32));
						}
						// transfer the file to the cluster using pscp.exe
						transferStatusCode = sendFilePerSCP(context.config, dir.getAbsolutePath(), "/tmp/");
					}
				}
				// transferStatusCode stays 0 when no copy was made, so blade and phase-2 runs go
				// straight to the restore. A non-zero copy result skips this block and reaches the
				// 32770 return below.
				if (transferStatusCode == 0) {
					Vector out = new Vector();
					n = context.source.executeCmd(cmd, context.config, null, null, out);
					// a return value of -1 with message CMMVC6155I counts as success
					if (n == -1 && ((String)out.lastElement()).indexOf("CMMVC6155I") != -1)
						n = 0;
					for (int i = 0; i < out.size(); i++) {
						String msg = (String) out.elementAt(i);
						if (!msg.startsWith("+"))
							output.addElement(msg);
							
					}
					if (n != 0) {
						context.out.add(new CIMProperty("Messages",
							new CIMValue(output, CIMDataType.getPredefinedType(CIMDataType.STRING_ARRAY))));
						TransactionThread.log.error("GPCVE2003E", "ClusteringService",
							"restoreConfiguration", new Integer(32769));
						TransactionThread.log.debugError(
							"Error invoking the svcconfig script: " + output, new Integer(32769));
						return new CIMValue(new Integer(32769),
							CIMDataType.getPredefinedType(CIMDataType.UINT32));
					} else {
						context.out.add(new CIMProperty("Messages", new CIMValue(output, CIMDataType
							.getPredefinedType(CIMDataType.STRING_ARRAY))));
						TransactionThread.log.debugExit("Output Parameter", new Integer(0));
						return new CIMValue(new Integer(0),
							CIMDataType.getPredefinedType(CIMDataType.UINT32));
					}
				}
				output.addElement("Error invoking the pscp.exe");
				context.out.add(new CIMProperty("Messages", new CIMValue(
							output, CIMDataType.getPredefinedType(CIMDataType.STRING_ARRAY))));
				TransactionThread.log.error("GPCVE2003E", "ClusteringService",
					"restoreConfiguration", new Integer(32770));
				TransactionThread.log.debugError("Error invoking the pscp.exe ", new Integer(32770));
				return new CIMValue(new Integer(32770),
					CIMDataType.getPredefinedType(CIMDataType.UINT32));
			}
			TransactionThread.log.error("GPCVE2003E", "ClusteringService ", "restoreConfiguration ",
				new UnsignedInt32(2));
			TransactionThread.log.debugError("Could not extract Cluster IP address & name correctly",
				new UnsignedInt32(2));
			return new CIMValue(new UnsignedInt32(2),
				CIMDataType.getPredefinedType(CIMDataType.UINT32));
		} catch (Exception e1) {
			// Messages collected before the exception are still returned to the caller.
			context.out.add(new CIMProperty("Messages", new CIMValue(output, CIMDataType
				.getPredefinedType(CIMDataType.STRING_ARRAY))));
			TransactionThread.log.error("GPCVE2003E", "ClusteringService ", "restoreConfiguration ",
				new UnsignedInt32(2));
			TransactionThread.log.exception(e1);
			TransactionThread.log.debugError(
				"An exception has been thrown while tying to invoke the restore script",
				new UnsignedInt32(2));
			return new CIMValue(new UnsignedInt32(2),
				CIMDataType.getPredefinedType(CIMDataType.UINT32));
		}
	}

	/**
	 * Lists the subdirectories of ./backup that contain svc.config.backup.xml, returned as the
	 * Backup output array; directories without that file are left out. With no ./backup directory
	 * the array is empty. The return code is 0.
	 */
	public CIMValue listConfigurationBackups(ProviderContext context) throws CIMException {
		Vector response = new Vector();
		File dir = new File("." + File.separator + "backup");
		if (dir.exists()) {
			String filenames[] = dir.list();
			for (int i = 0; i < filenames.length; i++) {
				File dir2 = new File("." + File.separator + "backup" + File.separator + filenames[i]
					+ File.separator + "svc.config.backup.xml");
				if (dir2.exists())
					response.add(filenames[i]);
			}
		}
		context.out.add(new CIMProperty("Backup", new CIMValue(response,
			CIMDataType.getPredefinedType(CIMDataType.STRING_ARRAY))));
		TransactionThread.log.debugExit("Output Parameter", new Integer(0));
		return new CIMValue(new UnsignedInt32(0), CIMDataType
			.getPredefinedType(CIMDataType.UINT32));
	}

	/**
	 * Deletes one backup directory under ./backup together with the files directly in it. The
	 * canonical path of the target must exist and start with the canonical ./backup path plus a
	 * separator, otherwise 5 is returned. So '..', or an empty name that resolves to ./backup
	 * itself, gives 5. Returns 0 when the directory is removed, 32768 when removal fails, and 2 on
	 * an exception.
	 */
	public CIMValue deleteConfigurationBackup(ProviderContext context, String aFilePath)
		throws CIMException {
		try {
			File baseDir = new File("." + File.separator + "backup");
			File dir = new File("." + File.separator + "backup" + File.separator + aFilePath);
			String basePath = baseDir.getCanonicalPath() + File.separator;
			if (!dir.getCanonicalPath().startsWith(basePath) || !dir.exists()) {
				// illegal argument
				TransactionThread.log.error("GPCVE2003E", "ClusteringService",
					"deleteConfigurationBackup", new Integer(5));
				TransactionThread.log.debugError("Backup directory does not exist", new Integer(5));
				return new CIMValue(new Integer(5),
					CIMDataType.getPredefinedType(CIMDataType.UINT32));
			}
			// Delete the files, then the directory.
			File[] files = dir.listFiles();
			// Individual delete results are ignored. If any file or non-empty subdirectory
			// remains, dir.delete fails and the method returns 32768.
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}
			if (dir.delete() == true) {
				TransactionThread.log.debugExit("Output Parameter", new Integer(0));
				return new CIMValue(new UnsignedInt32(0), CIMDataType
					.getPredefinedType(CIMDataType.UINT32));
			}
			// cannot delete directory & files.
			TransactionThread.log.error("GPCVE2003E", "ClusteringService",
				"deleteConfigurationBackup", new Integer(32768));
			TransactionThread.log.debugError("Failed to delete: " + dir.getAbsolutePath(),
				new Integer(32768));
			return new CIMValue(new Integer(32768),
				CIMDataType.getPredefinedType(CIMDataType.UINT32));
		} catch (Exception e) {
			TransactionThread.log.error("GPCVE2003E", "ClusteringService",
				"deleteConfigurationBackup", new Integer(2));
			TransactionThread.log.debugError("Exception caugt: ", e);
			return new CIMValue(new Integer(2),
				CIMDataType.getPredefinedType(CIMDataType.UINT32));
		}
	}

	// Copies a remote file from the cluster to the local file via pscp.exe
	private int retrieveFilePerSCP(DeviceConfiguration config,
		String localFileName,
		String remoteFileName) {
		// The arguments go to the process as separate array elements. The source is
		// '<user>@<address>:<path>' from the configuration, and the key file is the relative
		// icat.ppk.
		String command[] = {
			"pscp.exe",
			"-q",
			"-2",
			"-i",
			"icat.ppk",
			config.userName + "@" + config.ipAddress + ":" + remoteFileName,
			localFileName};
		Process process;
		int result;
		try {
			// A failure to start the process returns -1; otherwise the copy's exit code is
			// returned once it finishes, with interrupted waits repeated.
			process = Runtime.getRuntime().exec(command);
			result = -1;
		} catch (IOException ioe) {
			return -1;
		}
		boolean waiting;
		do {
			waiting = false;
			try {
				result = process.waitFor();
			} catch (InterruptedException ie) {
				waiting = true;
			}
		} while (waiting);
		return result;
	}

	// Copies a local file to the cluster via pscp.exe
	private int sendFilePerSCP(
		DeviceConfiguration config,
		String localFileName,
		String remoteFileName) {
		// Same invocation as retrieveFilePerSCP with source and target swapped, so the local file
		// goes to the remote path. -1 means the process could not start; any other value is its
		// exit code.
		String command[] = {
			"pscp.exe",
			"-q",
			"-2",
			"-i",
			"icat.ppk",
			localFileName,
			config.userName + "@" + config.ipAddress + ":" + remoteFileName};
		Process process;
		int result;
		try {
			process = Runtime.getRuntime().exec(command);
			result = -1;
		} catch (IOException ioe) {
			return -1;
		}
		boolean waiting;
		do {
			waiting = false;
			try {
				result = process.waitFor();
			} catch (InterruptedException ie) {
				waiting = true;
			}
		} while (waiting);
		return result;
	}

	/**
	 * Wraps one redundancy group instance so addNode can sort groups by how ready they are for a
	 * new node. Groups are ordered first by the countPriority of their NumberOfNodes, then by
	 * numeric group ID when the counts are equal. Groups 5 (one node), 2 (empty), 1 (two nodes)
	 * and 3 (one node) sort as 3, 5, 2, 1.
	 */
	public class Helper implements Comparable {

		private CIMInstance myInstance;

		public Helper(CIMInstance inst) {
			this.myInstance = inst;
		}

		public int compareTo(Object o1) {

			int myId = Integer.parseInt(this.getGrpId());
			Helper helper = (Helper) o1;
			int otherId = Integer.parseInt(helper.getGrpId());

			// Equal node counts compare the group IDs as ints; different counts compare their
			// priorities, with the lower priority first.
			if (this.getNodeCount() == helper.getNodeCount()) {
				if (myId < otherId) {
					return -1;
				} else if (myId > otherId) {
					return 1;
				} else
					return 0;

			} else {
				if (countPriority(this.getNodeCount()) < countPriority(helper.getNodeCount()))
					return -1;
				else
					return 1;
			}
		}

		/**
		 * The group ID is the Name after its first colon, left untrimmed; compareTo parses it as
		 * an int, and addNode passes it into the command.
		 */
		public String getGrpId() {
			CIMProperty p = this.myInstance.getProperty("Name");
			String name = p.getValue().getValue().toString();
			return name.substring(name.indexOf(':') + 1,
				name.length());
		}

		/**
		 * NumberOfNodes is taken from the instance's value in string form and parsed as an int for
		 * the priority lookup.
		 */
		private int getNodeCount() {

			CIMProperty p = this.myInstance.getProperty("NumberOfNodes");
			return Integer.parseInt(p.getValue().getValue().toString());
		}

		/*
		 * Groups with one node sort first, then empty groups, then all others.
		 */
		private int countPriority(int members) {
			switch (members) {
				case 0 :
					return 2;
				case 1 :
					return 1;
				case 2 :
				default :
					return 3;

			}
		}
	}
}
