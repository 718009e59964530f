package com.ibm.provider.ess.methods;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.GenericProvider;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.ess.EssProviderConstants;
import com.ibm.provider.ess.Utils;
import com.ibm.provider.ess.connection.NIConnection;
import com.ibm.provider.ess.connection.NIConnectionManager;
import com.ibm.storage.ess.ni.application.results.NICandidateConnectionResult;
import com.ibm.storage.ess.ni.application.results.NICopyResult;
import com.ibm.storage.ess.ni.application.results.NIESCONCandidateConnection;
import com.ibm.storage.ess.ni.application.results.NIESCONDirectCandidateConnection;
import com.ibm.storage.ess.ni.application.results.NIESCONSwitchCandidateConnection;
import com.ibm.storage.ess.ni.application.results.NIFCPCandidateConnection;
import com.ibm.storage.ess.ni.application.results.NILogicalPPRCPath;
import com.ibm.storage.ess.ni.application.results.NILogicalPathQueryResult;
import com.ibm.storage.ess.ni.application.results.NIPPRCCandidateConnection;
import com.ibm.storage.ess.ni.identifiers.NIESCONPortID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIHostPortID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishPath;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishPathConsistencyGroup;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishPathDoNotCreateIfPathExists;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishPathForceReplace;
import com.ibm.storage.ess.ni.option.NIPPRCRemovePath;
import com.ibm.storage.ess.ni.option.NIPPRCRemovePathDoNotForceIfPairsExist;
import com.ibm.storage.ess.ni.option.NIPPRCRemovePathEscon;
import com.ibm.storage.ess.ni.option.NIPPRCRemovePathFCP;
import com.ibm.storage.ess.ni.option.NIPPRCRemovePathForceIfPairsExist;
import com.ibm.storage.ess.ni.services.NIPPRCService;
import java.util.Vector;

public class StorageConfigurationService extends MethodLoadCommon implements EssProviderConstants
{
	/**
     * Removes the PPRC paths between a source and a target LSS.
     *
     * @param context
     * @param connectionType 0 for ESCON, 1 for FCP
     * @param source
     * @param target
     * @param pathOptions first element 1 forces removal even if pairs exist
     * @param srcSSID
     * @param srcLSS
     * @param tgtSSID
     * @param tgtLSS
     * @return CIM value
     * @throws CIMException
     */
	public CIMValue detachPaths(
		ProviderContext context, 
		UnsignedInt16 connectionType, 
		CIMObjectPath source, 
		CIMObjectPath target, 
		Vector pathOptions, 
		String srcSSID, 
		String srcLSS, 
		String tgtSSID, 
		String tgtLSS) 
			throws CIMException
	{
		new CIMDataType(5); 
		long transactionID = context.transactionID;
		GenericProvider provider = context.source;
		String instanceID = null;
		if (connectionType.intValue() < 0 || connectionType.intValue() > 1)  
			return createReturnValue(CS_INVALID_TYPE, connectionType.toString(), null);
		instanceID = (String) provider.getFastProperty(context.transactionID, source, "IBMTSESS_VolumeSpace", "InstanceID").getValue();
		// Paths on a source whose InstanceID starts with "2107." are refused here and handled by
		// AttachPaths2107. The check runs before the source is validated as an
		// IBMTSESS_VolumeSpace.
		if (instanceID.startsWith("2107.")) 
		{
			return createReturnValue(CS_INVALID_METHOD_CALL, "Please use AttachPaths2107 call", null);
		}
		if (target != null)
		{
			instanceID = (String) provider.getFastProperty(context.transactionID, target, "IBMTSESS_VolumeSpace", "InstanceID").getValue();
			// The target gets the same "2107." check, but only when a target reference is given.
			if (instanceID.startsWith("2107.")) 
			{
				return createReturnValue(CS_INVALID_METHOD_CALL, "Please use AttachPaths2107 call", null);
			}
		}
		if (provider.validateCOP(transactionID, source, "IBMTSESS_VolumeSpace") == false) 
		{
			return createReturnValue(CS_INVALID_SOURCE, "Passed in source reference is not an IBMTSESS_VolumeSpace", null);
		}
		if (target != null && provider.validateCOP(transactionID, target, "IBMTSESS_VolumeSpace") == false) 
		{
			return createReturnValue(CS_INVALID_TARGET, "Passed in target reference is not an IBMTSESS_VolumeSpace", null);
		}
		// Without a target reference, the target LSS must be built from the string IDs. The call
		// is rejected only when srcSSID, srcLSS and tgtSSID are all null as well.
		if (target == null && srcSSID == null && srcLSS == null && tgtSSID == null) 
		{
			return createReturnValue(CS_INVALID_TARGET, "Missing target LSS information", null);
		}
		CIMClass vsClass = new CIMClass("IBMTSESS_VolumeSpace");
		NILSSID srcNilssid = getNILSSIDFromInst(context, provider.getInstance(transactionID, source, vsClass, true));
		NILSSID tgtNilssid = null;
		if (target != null)
		{
			tgtNilssid = getNILSSIDFromInst(context, provider.getInstance(transactionID, target, vsClass, true));
		}
		else
			tgtNilssid = createNILSSID(context, tgtSSID, srcSSID, srcLSS, tgtLSS);
		// Slot 0 holds the connection-type option and slot 1 the force option. Both slots are
		// always filled, because connectionType was already limited to 0 or 1.
		NIPPRCRemovePath[] NIremoveOptions = new NIPPRCRemovePath[2];
		if (connectionType.intValue() == 1)
			NIremoveOptions[0] = (NIPPRCRemovePath) NIPPRCRemovePathFCP.Option;
		if (connectionType.intValue() == 0)
			NIremoveOptions[0] = (NIPPRCRemovePath) NIPPRCRemovePathEscon.Option;
		if (pathOptions != null && pathOptions.size() > 0)
		{
			// Only the first element of pathOptions is read; any others are ignored. A value other
			// than 1 gives the same result as an empty or null vector.
			UnsignedInt16 option0 = (UnsignedInt16) pathOptions.get(0);
			if (option0.intValue() == 1)
				NIremoveOptions[1] = NIPPRCRemovePathForceIfPairsExist.Option;
			else
				NIremoveOptions[1] = NIPPRCRemovePathDoNotForceIfPairsExist.Option;
		}
		else
			NIremoveOptions[1] = NIPPRCRemovePathDoNotForceIfPairsExist.Option; // default
		// One connection is kept per API address, so the address in the configuration selects the
		// storage system.
		NIConnection conn = NIConnectionManager.getInstance().getConnection(context.config.apiIpAddress);
		if (conn == null) 
		{
			return createNULLErrorValue(1, null, conn);
		}
		if (conn.checkNiConnection() == false)
		{
			return createConnectionFailValue(null, conn);
		}
		// The PPRC service is fetched by its numeric service id and cast. A null result is
		// reported as error 2.
		NIPPRCService pprcService = (NIPPRCService) conn.getNIService((byte) 12);
		if (pprcService == null)
		{
			return createNULLErrorValue(2, 
					"Cannot retrieve PPRCCopyService", conn);
		}
		try
		{
			Utils.showNIMethodParams("NIPPRCService", "removePath", new Object[]{srcNilssid, tgtNilssid, NIremoveOptions});
			NICopyResult res = pprcService.removePath(srcNilssid, tgtNilssid, NIremoveOptions);
			Utils.logNIResultValue("NIPPRCService", "removePath", res);
			// A result that is not successful is passed on with its own code, not turned into an
			// exception.
			if (res.isSuccessful())
			{
				TransactionThread.log.debugExit("Successfully deleted paths", null);
				return createReturnValue(0L, conn);
			}
			else
			{
				int errCode = res.getCode();
				return createNIReturnValue(errCode, "PPRC Deleting Path Failed", conn);
			}
		}
		catch (Exception ex)
		{
			// Any exception from the remove call or from logging becomes an internal-exception
			// return value rather than escaping the method.
			return createInternalExceptionValue(ex, "PPRC Deleting Path Failed", conn);
		}
	}
	
	
	/**
	 * This method query fcp ports and get candidate connections for input src LSS and tgt LSS
	 * @param srv is PPRC Service
	 * @param srcNilssid is id for src LSS
	 * @param tgtNilssid is id for tgt LSS
	 * @param fcps are fcp port numbers to be used
	 * @param pprcPorts are pprc port numbers to be used
	 * @return candidate connections
	 * @throws Exception
	 */
	private NIPPRCCandidateConnection[] getFCPCandidateConnections(
		NIPPRCService srv,
		NILSSID srcNilssid,
		NILSSID tgtNilssid,
		Vector fcps,
		Vector pprcPorts) throws Exception
	{
		long start = System.currentTimeMillis();
		Utils.showNIMethodParams("NIPPRCService", 
			"queryFCPAvailableForPPRC", new Object[]{srcNilssid, tgtNilssid});
		NICandidateConnectionResult result = srv.queryFCPAvailableForPPRC(srcNilssid, tgtNilssid);
		Utils.logNIResultValue("NIPPRCService", "queryFCPAvailableForPPRC", result);
		TransactionThread.log.getTime("getFCPCandidateConnections: call queryFCPAvailableForPPRC", 
				start, 	System.currentTimeMillis());
		// A null result or a failed query gives null, while a successful query with no matches
		// gives an empty array. Callers must tell these two cases apart.
		if (result != null && result.isSuccessful())
		{
			NIFCPCandidateConnection[] NIFCD = result.getFCPCandidates();
			TransactionThread.log.debugInternalCall("FCPCandidates.size=" +NIFCD.length);
			//option for filtering out unneeded ports.
			if (fcps != null && !fcps.isEmpty())
			{
				Vector srcFcpSubset = new Vector();
				// The candidate order from the query is kept, and each candidate is added at most
				// once because the inner loop breaks on the first match.
				for (int i = 0; i < NIFCD.length; i++)
				{
					int portNum = ((NIFCPCandidateConnection)NIFCD[i]).getSourcePort().getPortID();
					for (int j = 0; j < fcps.size(); j++)
					{
						if (portNum == ((UnsignedInt16)fcps.get(j)).intValue())
						{
							srcFcpSubset.add(NIFCD[i]);
							break;
						}
					}
				}
				NIFCD = new NIFCPCandidateConnection[srcFcpSubset.size()];
				for (int i = 0; i < srcFcpSubset.size(); i++)
				{
					NIFCD[i] = (NIFCPCandidateConnection)srcFcpSubset.get(i);
				}
			}
			if (pprcPorts != null && !pprcPorts.isEmpty())
			{
				Vector pprcFcpSubset = new Vector();
				for (int i = 0; i < NIFCD.length; i++)
				{
					int portNum = ((NIFCPCandidateConnection)NIFCD[i]).getAttachedPort().getPortID();
					for (int j = 0; j < pprcPorts.size(); j++)
					{
						if (portNum == ((UnsignedInt16)pprcPorts.get(j)).intValue())
						{
							pprcFcpSubset.add(NIFCD[i]);
							break;
						}
					}
				}
				NIFCD = new NIFCPCandidateConnection[pprcFcpSubset.size()];
				for (int i = 0; i < pprcFcpSubset.size(); i++)
				{
					NIFCD[i] = (NIFCPCandidateConnection)pprcFcpSubset.get(i);
				}
			}
			return NIFCD;
		}
		return null;
	}
	
	/**
	 * This method query escon ports and get candidate connections for input src LSS and tgt LSS
	 * @param srv is PPRC Service
	 * @param srcNilssid is id for src LSS
	 * @param tgtNilssid is id for tgt LSS
	 * @param srcEscons are escon port numbers to be used
	 * @param pprcPorts are pprc port numbers to be used
	 * @return candidate connections
	 * @throws Exception
	 */
	private NIPPRCCandidateConnection[] getESCONCandidateConnections(
		NIPPRCService srv,
		NILSSID srcNilssid,
		NILSSID tgtNilssid,
		Vector srcEscons,
		Vector pprcPorts) throws Exception
	{
		System.currentTimeMillis();
		NIPPRCCandidateConnection[] NIesconCD = null;
		boolean hasEscons = false;
		// Giving either port list switches the method to explicit filtering. With neither list,
		// direct candidates are checked against existing PPRC paths instead.
		if ((srcEscons != null && !srcEscons.isEmpty()) || 
			(pprcPorts != null && !pprcPorts.isEmpty()))
			hasEscons = true;
		//query ESCON port
		Utils.showNIMethodParams("NIPPRCService", 
			"queryESCONAvailableForPPRC", new Object[]{srcNilssid, tgtNilssid});
		NICandidateConnectionResult escResult = srv.queryESCONAvailableForPPRC(srcNilssid, tgtNilssid);
		if (escResult != null && escResult.isSuccessful())
		{
			TransactionThread.log.debugInternalCall("ESCONCandidates.size=" 
					+ escResult.getESCONCandidates().length);
			if (escResult.getESCONCandidates().length > 0)
			{
				NIESCONCandidateConnection[] esconRets = escResult.getESCONCandidates();
				Vector esconDirect = new Vector();
				Vector esconSwitch = new Vector();
				for (int i = 0; i < esconRets.length; i++)
				{
					// Null entries from the query are skipped, and entries that are neither direct
					// nor switch connections are dropped.
					if (esconRets[i] == null)
						continue;
					if (esconRets[i] instanceof NIESCONDirectCandidateConnection)
						esconDirect.add(esconRets[i]);
					else
					if (esconRets[i] instanceof NIESCONSwitchCandidateConnection)
						esconSwitch.add(esconRets[i]);
				}
				// if no ports are given, queryPPRCPath is called for the attached
				// ports of the direct connections, and any direct connection whose
				// attached port already has a PPRC path is filtered out.
				Vector DirectConnList = new Vector();
				if (hasEscons)
				{
					// The source-port filter narrows esconDirect in place, so the attached-port
					// filter below only sees direct connections that passed it.
					if (srcEscons != null)
					{
						for (int i = 0; i < esconDirect.size(); i++)
						{
							int portnum = 
								((NIESCONDirectCandidateConnection)esconDirect.get(i)).getSourcePort().getPortID();
							for (int j = 0; j < srcEscons.size(); j++)
							{
								if (portnum == ((UnsignedInt16)srcEscons.get(j)).intValue())
								{
									DirectConnList.add((NIESCONDirectCandidateConnection)esconDirect.get(i));
									break;
								}
							}
						}
						// esconDirect is rebuilt from DirectConnList, which still keeps those same
						// entries for the final result.
						esconDirect.clear();
						for (int i = 0; i < DirectConnList.size(); i++)
						{
							esconDirect.add((NIESCONDirectCandidateConnection)DirectConnList.get(i));
						}
					}
					if (pprcPorts != null)
					{
						for (int i = 0; i < esconDirect.size(); i++)
						{
							int portnum = 
								((NIESCONDirectCandidateConnection)esconDirect.get(i)).getAttachedPort().getPortID();
							for (int j = 0; j < pprcPorts.size(); j++)
							{
								if (portnum == ((UnsignedInt16)pprcPorts.get(j)).intValue())
								{
									DirectConnList.add((NIESCONDirectCandidateConnection)esconDirect.get(i));
									break;
								}
							}
						}
					}
				}
				else
				{
					//query existing PPRC paths on the attached ports
					NIHostPortID[] hostpids = new NIHostPortID[esconDirect.size()];
					int cnt = 0;
					for (int i = 0; i < esconDirect.size(); i++)
					{
						NIESCONPortID esp = 
							((NIESCONDirectCandidateConnection)esconDirect.get(i)).getAttachedPort();
						if (esp != null)
							hostpids[cnt++] = esp;
					}
					Utils.showNIMethodParams("NIPPRCService", 
							"queryPPRCPath", hostpids);
					NILogicalPathQueryResult pprcRet = srv.queryPPRCPath(hostpids);
					Vector logicalPaths = null;
					// A failed path query is only logged. logicalPaths then stays null and no
					// direct connection is filtered out by existing paths.
					if (pprcRet == null || pprcRet.isSuccessful() == false)
					{
						Utils.logNIResultValue("NIPPRCService", "queryPPRCPath", pprcRet);
					}
					else
					{
						TransactionThread.log.debugInternalCall("LogicalPPRCPaths.size=" + pprcRet.getLogicalPPRCPaths().size());
						if (pprcRet.getLogicalPPRCPaths().size() != 0)
							logicalPaths = pprcRet.getLogicalPPRCPaths();
					}
					// filter out direct connections whose attached port already has a PPRC path
					if (logicalPaths != null)
					{
						Vector _DirectConnList = new Vector();
						for (int i = 0; i < esconDirect.size(); i++)
						{
							try 
							{
								// A connection is dropped only when both the attached port ID and
								// its ESS match an existing path's port.
								int origAttachPort = 
									((NIESCONDirectCandidateConnection)esconDirect.get(i)).getAttachedPort().getPortID();
								NIESSID origESS = 
									((NIESCONDirectCandidateConnection)esconDirect.get(i)).getAttachedPort().getESS();
								boolean found = false;
								for (int n = 0; n < logicalPaths.size(); n++)
								{
									try
									{
										NIHostPortID path = ((NILogicalPPRCPath)logicalPaths.elementAt(n)).getPort();
										int pathPort = path.getPortID();
										NIESSID pathESS = path.getESS();
										if (pathPort == origAttachPort && pathESS.compareTo(origESS) == 0)
										{
											found = true;
											break;
										}
									} catch (Exception ex) 
									{
										TransactionThread.log.exception(ex);
									}
								}
								if (!found)
									_DirectConnList.add((NIESCONDirectCandidateConnection)esconDirect.get(i));
							} catch (Exception e) {
								TransactionThread.log.exception(e);
							}
						}
						// If every direct connection already has a path, the filter would leave
						// nothing. In that case the unfiltered list is kept.
						if (!_DirectConnList.isEmpty())
						{
							esconDirect.clear();
							esconDirect.addAll(_DirectConnList);
						}
					}
					//skip a connection whose source port matches the attached port
					//of a connection already kept
					for (int i = 0; i < esconDirect.size(); i++)
					{
						int srcPort = 
							((NIESCONDirectCandidateConnection)esconDirect.get(i)).getSourcePort().getPortID();
						boolean insert = true;
						for (int n = 0; n < DirectConnList.size(); n++)
						{
							int origPort = 
								((NIESCONDirectCandidateConnection)DirectConnList.get(n)).getAttachedPort().getPortID();
							if (srcPort == origPort)
							{
								insert = false;
								break;
							}
						}
						if (insert)
							DirectConnList.add((NIESCONDirectCandidateConnection)esconDirect.get(i));
					}
				}
				Vector SwitchConnList = new Vector();
				//option for filtering out unneeded ports in esconswitch
				if (hasEscons)
				{
					if (srcEscons != null)
					{
						for (int i = 0; i < esconSwitch.size(); i++)
						{
							int portnum = ((NIESCONSwitchCandidateConnection)
								esconSwitch.get(i)).getSourcePort().getPortID();
							for (int j = 0; j < srcEscons.size(); j++)
							{
								if (portnum == ((UnsignedInt16)srcEscons.get(j)).intValue())
								{
									SwitchConnList.add((NIESCONSwitchCandidateConnection)esconSwitch.get(i));
									break;
								}
							}
						}
						esconSwitch.clear();
						for (int i = 0; i < SwitchConnList.size(); i++)
						{
							esconSwitch.add((NIESCONSwitchCandidateConnection)SwitchConnList.get(i));
						}
					}
					if (pprcPorts != null)
					{
						for (int i = 0; i < esconSwitch.size(); i++)
						{
							int portnum = ((NIESCONSwitchCandidateConnection)
								esconSwitch.get(i)).getSwitchPort().getPort();
							// The switch port byte goes through cleanSwitchPort before it is
							// compared with the requested numbers. The debug output below logs the
							// raw byte instead.
							portnum = (int) cleanSwitchPort((byte) portnum);
							for (int j = 0; j < pprcPorts.size(); j++)
							{
								if (portnum == ((UnsignedInt16)pprcPorts.get(j)).intValue())
								{
									SwitchConnList.add((NIESCONSwitchCandidateConnection)esconSwitch.get(i));
									break;
								}
							}
						}
					}
				}
				else
					SwitchConnList.addAll(esconSwitch);
				// Direct connections come first in the result, followed by switch connections.
				NIesconCD = new NIPPRCCandidateConnection[DirectConnList.size() + SwitchConnList.size()];
				for (int i = 0; i < DirectConnList.size(); i++)
				{
					NIesconCD[i] = (NIPPRCCandidateConnection)DirectConnList.get(i);
				}
				for (int i = 0; i < SwitchConnList.size(); i++)
				{
					NIesconCD[DirectConnList.size() + i] = (NIPPRCCandidateConnection)SwitchConnList.get(i);
				}
			}
		}
		else
		{
			Utils.logNIResultValue("NIPPRCService", "queryESCONAvailableForPPRC", escResult);
		}
		// Null is returned when the query fails or finds no ESCON candidates.
		if (NIesconCD == null)
			return null;
		
		// Each candidate is logged with its destination, which is an ESS port for direct
		// connections or a switch port for switch connections.
		for (int i = 0; i < NIesconCD.length; i++)
		{
			int srcPort = NIesconCD[i].getSourcePort().getPortID();
			String srcEss = NIesconCD[i].getSourcePort().getESS().getSequence();
			String desEss = null;
			int desPort = 0;
			if (NIesconCD[i] instanceof NIESCONDirectCandidateConnection)
			{
				desPort = ((NIESCONDirectCandidateConnection)NIesconCD[i]).getAttachedPort().getPortID();
				desEss = "ESS " + ((NIESCONDirectCandidateConnection)NIesconCD[i]).getAttachedPort().getESS().getSequence();
			}
			else if (NIesconCD[i] instanceof NIESCONSwitchCandidateConnection)
			{
				desPort = new Byte(((NIESCONSwitchCandidateConnection)NIesconCD[i]).getSwitchPort().getPort()).intValue();
				desEss = "Switch " + ((NIESCONSwitchCandidateConnection)NIesconCD[i]).getSwitchPort().getSwitch().getSequence();
			}
			TransactionThread.log.debug("PPRC ESCON candidate ESS " + srcEss + " port " + srcPort + " --> " + desEss + " port " + desPort);
		}
		return NIesconCD;
	}
	
	/**
	 * Maps the given option codes (0, 1, 2) to PPRC establish-path options.
	 * Without options, paths are not created where they already exist.
	 * @param options
	 * @return establish-path options
	 */
	private NIPPRCEstablishPath[] setPathOptions(Vector options)
	{
		//set option
		if (options == null)
			return new NIPPRCEstablishPath[]{(NIPPRCEstablishPath)NIPPRCEstablishPathDoNotCreateIfPathExists.Option};
		NIPPRCEstablishPath[] EstablishOptions = new NIPPRCEstablishPath[options.size()];
		for (int i = 0; i < options.size(); i++)
		{
			int value = ((UnsignedInt16) options.get(i)).intValue();
			// Codes other than 0, 1 and 2 leave a null entry in that position of the returned
			// array.
			switch (value) 
			{
			case 0:
				EstablishOptions[i] = (NIPPRCEstablishPath)NIPPRCEstablishPathDoNotCreateIfPathExists.Option;
				break;
			case 1:
				EstablishOptions[i] = (NIPPRCEstablishPath)NIPPRCEstablishPathConsistencyGroup.Option;
				break;
			case 2:
				EstablishOptions[i] = (NIPPRCEstablishPath)NIPPRCEstablishPathForceReplace.Option;
				break;
			}
		}
		return EstablishOptions;
	}
}
