package com.ibm.provider.svc.methods;

import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.cim.UnsignedInt32;
import com.ibm.cim.UnsignedInt64;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.svc.SVCProviderConstants;

import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.Vector;

/**
 * The storage configuration of an SVC cluster: pools (managed disk groups), volumes (virtual
 * disks), quorum disks, migration, FlashCopy mappings and remote copy relationships with their
 * consistency groups, and the partnership with a remote cluster. Each method sends the CLI
 * commands of SVCProviderConstants (LS_*) to the cluster of the service it is invoked on.
 * <p> Error Codes: 0 - Success, 1 - Not supported, 2 - CLI-Command was not successful,
 * 5 - Invalid parameter, 33024 - Cluster scope violation, any other positive value - the
 * return code of the CLI command.
 * <p> Copy types: 2 (async) and 3 (sync) are remote copies, 4 (snapshot) and 5 (clone) are
 * FlashCopies. Operations of ModifySynchronization and ModifySynchronizedSet: 2 detach (delete
 * the mapping), 4 resync and 12 start, 3 fracture and 13 stop, 5 restore (switch to the
 * auxiliary), 6 prepare; ModifySynchronizedSet also 14 add and 15 remove a member.
 */
public class StorageConfigurationService implements SVCProviderConstants
{
	public static final int OP_DETACH = 2;
	public static final int OP_FRACTURE = 3;
	public static final int OP_RESYNC = 4;
	public static final int OP_RESTORE = 5;
	public static final int OP_PREPARE = 6;
	public static final int OP_START = 12;
	public static final int OP_STOP = 13;
	public static final int OP_ADD = 14;
	public static final int OP_REMOVE = 15;

	private static final String CLASS = "StorageConfigurationService ";

	public StorageConfigurationService()
	{
	}

	/**
	 * startService: always returns 1
	 */
	public CIMValue startService(ProviderContext context)
	{
		return value(1);
	}

	/**
	 * stopService: always returns 1
	 */
	public CIMValue stopService(ProviderContext context)
	{
		return value(1);
	}

	/**
	 * Creates a pool from backend volumes (InExtents: their DeviceIDs or object paths), or adds
	 * backend volumes to an existing pool and renames it. The extent size of a new pool is
	 * LS_ExtentSize MB. Out: Pool.
	 */
	public CIMValue createOrModifyStoragePool(ProviderContext context, String elementName, CIMObjectPath pool,
		Vector inPools, Vector inExtents, CIMObjectPath goal, UnsignedInt64 size)
	{
		TransactionThread.log.debugEntry("Input Parameter ", elementName);
		try
		{
			if (inPools != null && inPools.size() > 0)
				return invalid("createOrModifyStoragePool", "InPools is not supported");
			String mdisks = null;
			for (int i = 0; inExtents != null && i < inExtents.size(); i++)
			{
				String extent = extentID(context, inExtents.elementAt(i).toString());
				if (extent == null)
					return invalid("createOrModifyStoragePool", "InExtents " + inExtents.elementAt(i));
				mdisks = mdisks == null ? extent : mdisks + ":" + extent;
			}
			Vector out = new Vector();
			String poolID;
			int rc;
			if (pool == null)
			{
				String cmd;
				if (mdisks == null)
					cmd = elementName == null ? format(LS_CreateEmptyStoragePool, new Object[] {LS_ExtentSize})
						: format(LS_CreateEmptyStoragePoolFromSetting, new Object[] {LS_ExtentSize, quote(elementName)});
				else
					cmd = elementName == null ? format(LS_CreateStoragePool, new Object[] {mdisks, LS_ExtentSize})
						: format(LS_CreateStoragePoolFromSetting, new Object[] {mdisks, LS_ExtentSize, quote(elementName)});
				rc = run(context, cmd, out);
				if (rc != 0)
					return result(rc, "createOrModifyStoragePool");
				poolID = newID(out);
			}
			else
			{
				CIMValue refused = check(context, pool, VE_StoragePool);
				if (refused != null)
					return refused;
				poolID = id(context, pool, VE_StoragePool, "InstanceID");
				if (mdisks != null)
				{
					rc = run(context, format(LS_ModifyStoragePool, new Object[] {poolID, mdisks}), out);
					if (rc != 0)
						return result(rc, "createOrModifyStoragePool");
				}
				if (elementName != null)
				{
					rc = run(context, format(LS_ModifyPoolname, new Object[] {poolID, quote(elementName)}), out);
					if (rc != 0)
						return result(rc, "createOrModifyStoragePool");
				}
			}
			context.out.add(new CIMProperty("Pool", reference(context, VE_StoragePool,
				new String[] {"InstanceID", context.config.ipAddress + ":" + poolID})));
			return success();
		}
		catch (Exception e)
		{
			return failure("createOrModifyStoragePool", e);
		}
	}

	/**
	 * Creates a striped volume of Size bytes in InPool (in redundancy group 0), or expands or
	 * shrinks TheElement to Size bytes; ElementName names it. Only ElementType 2 (storage volume) is supported. Out: TheElement, Size.
	 */
	public CIMValue createOrModifyElementFromStoragePool(ProviderContext context, String elementName,
		UnsignedInt16 elementType, CIMObjectPath goal, UnsignedInt64 size, CIMObjectPath inPool,
		CIMObjectPath theElement)
	{
		TransactionThread.log.debugEntry("Input Parameter ", elementName);
		try
		{
			if (elementType.intValue() != 2)
				return invalid("createOrModifyElementFromStoragePool", "ElementType " + elementType);
			Vector out = new Vector();
			String volumeID;
			int rc;
			if (theElement == null)
			{
				if (inPool == null || size == null)
					return invalid("createOrModifyElementFromStoragePool", "InPool and Size are required");
				CIMValue refused = check(context, inPool, VE_StoragePool);
				if (refused != null)
					return refused;
				String poolID = id(context, inPool, VE_StoragePool, "InstanceID");
				rc = run(context, format(LS_CreateElementFromStoragePool, new Object[] {poolID, kilobytes(size), "0"}), out);
				if (rc != 0)
					return result(rc, "createOrModifyElementFromStoragePool");
				volumeID = newID(out);
			}
			else
			{
				CIMValue refused = check(context, theElement, VE_StorageVolume);
				if (refused != null)
					return refused;
				volumeID = id(context, theElement, VE_StorageVolume, "DeviceID");
				if (size != null)
				{
					BigInteger current = new BigInteger(detail(context, "vdisk", volumeID, "capacity"));
					BigInteger wanted = new BigInteger(size.toString());
					int compare = wanted.compareTo(current);
					if (compare != 0)
					{
						String delta = compare > 0 ? kilobytes(new UnsignedInt64(wanted.subtract(current)))
							: current.subtract(wanted).divide(BigInteger.valueOf(1024)).toString();
						rc = run(context, format(LS_ModifyElementFromStoragePool,
							new Object[] {compare > 0 ? "expand" : "shrink", volumeID, delta, ""}).trim(), out);
						if (rc != 0)
							return result(rc, "createOrModifyElementFromStoragePool");
					}
				}
			}
			if (elementName != null)
			{
				rc = run(context, format(LS_ModifyVdiskname, new Object[] {volumeID, quote(elementName)}), out);
				if (rc != 0)
					return result(rc, "createOrModifyElementFromStoragePool");
			}
			context.out.add(new CIMProperty("TheElement", volume(context, volumeID)));
			String capacity = detail(context, "vdisk", volumeID, "capacity");
			if (capacity != null)
				context.out.add(new CIMProperty("Size", new CIMValue(new UnsignedInt64(capacity), CIMDataType.getPredefinedType(CIMDataType.UINT64))));
			return success();
		}
		catch (Exception e)
		{
			return failure("createOrModifyElementFromStoragePool", e);
		}
	}

	public CIMValue deleteStoragePool(ProviderContext context, CIMObjectPath pool)
	{
		return onObject(context, pool, VE_StoragePool, "InstanceID", LS_DeleteStoragePool, "deleteStoragePool");
	}

	public CIMValue forcedDeleteStoragePool(ProviderContext context, CIMObjectPath pool)
	{
		return onObject(context, pool, VE_StoragePool, "InstanceID", LS_ForceDeleteStoragePool, "forcedDeleteStoragePool");
	}

	/** Deletes a volume. */
	public CIMValue returnToStoragePool(ProviderContext context, CIMObjectPath theElement)
	{
		return onObject(context, theElement, VE_StorageVolume, "DeviceID", LS_ReturnToStoragePool, "returnToStoragePool");
	}

	public CIMValue forcedReturnToStoragePool(ProviderContext context, CIMObjectPath theElement)
	{
		return onObject(context, theElement, VE_StorageVolume, "DeviceID", LS_ForcedReturnToStoragePool, "forcedReturnToStoragePool");
	}

	/** Moves a volume to another redundancy group (I/O group). */
	public CIMValue setRedundancyGroup(ProviderContext context, CIMObjectPath volume, CIMObjectPath redundancyGroup)
	{
		try
		{
			CIMValue refused = check(context, volume, VE_StorageVolume);
			if (refused == null)
				refused = check(context, redundancyGroup, "IBMTSSVC_RedundancyGroup");
			if (refused != null)
				return refused;
			String cmd = format(LS_SetRedundancyGroup, new Object[] {id(context, volume, VE_StorageVolume, "DeviceID"),
				id(context, redundancyGroup, "IBMTSSVC_RedundancyGroup", "Name")});
			return result(run(context, cmd, new Vector()), "setRedundancyGroup");
		}
		catch (Exception e)
		{
			return failure("setRedundancyGroup", e);
		}
	}

	/** Makes a backend volume the quorum disk of index QuorumID (0, 1 or 2). */
	public CIMValue setQuorum(ProviderContext context, CIMObjectPath volume, UnsignedInt16 quorumID)
	{
		if (quorumID.intValue() > 2)
			return invalid("setQuorum", "QuorumID " + quorumID);
		return onObject(context, volume, VE_StorageExtent, "DeviceID",
			format(LS_SetQuorum, new Object[] {"{0}", quorumID.toString()}), "setQuorum");
	}

	/** Includes an excluded backend volume again. */
	public CIMValue includeBackendVolume(ProviderContext context, CIMObjectPath volume)
	{
		return onObject(context, volume, VE_StorageExtent, "DeviceID", LS_IncludeBackendVolume, "includeBackendVolume");
	}

	/** Lets the cluster look for new backend volumes. */
	public CIMValue requestDiscovery(ProviderContext context)
	{
		return result(run(context, LS_RequestDiscovery, new Vector()), "requestDiscovery");
	}

	/** Moves the extents of a volume to another pool with 1 to 4 threads. */
	public CIMValue migrateVolume(ProviderContext context, CIMObjectPath volume, CIMObjectPath targetPool,
		UnsignedInt16 numberOfThreads)
	{
		try
		{
			if (numberOfThreads.intValue() < 1 || numberOfThreads.intValue() > 4)
				return invalid("migrateVolume", "NumberOfThreads " + numberOfThreads);
			CIMValue refused = check(context, volume, VE_StorageVolume);
			if (refused == null)
				refused = check(context, targetPool, VE_StoragePool);
			if (refused != null)
				return refused;
			String cmd = format(LS_MigrateVolume, new Object[] {id(context, volume, VE_StorageVolume, "DeviceID"),
				id(context, targetPool, VE_StoragePool, "InstanceID"), numberOfThreads.toString()});
			return result(run(context, cmd, new Vector()), "migrateVolume");
		}
		catch (Exception e)
		{
			return failure("migrateVolume", e);
		}
	}

	/** Starts a partnership with a remote cluster, with a bandwidth in MB/s if given. */
	public CIMValue createRemoteClusterPartnership(ProviderContext context, CIMObjectPath remoteCluster,
		UnsignedInt32 bandwidth)
	{
		try
		{
			CIMValue refused = check(context, remoteCluster, VE_RemoteCluster);
			if (refused != null)
				return refused;
			String cluster = id(context, remoteCluster, VE_RemoteCluster, "Name");
			int rc = run(context, format(LS_CreateRemoteClusterPartnership, new Object[] {cluster}), new Vector());
			if (rc == 0 && bandwidth != null)
				rc = run(context, "svremote -x modifypartnership -n " + cluster + " -w " + bandwidth, new Vector());
			return result(rc, "createRemoteClusterPartnership");
		}
		catch (Exception e)
		{
			return failure("createRemoteClusterPartnership", e);
		}
	}

	public CIMValue deleteRemoteClusterPartnership(ProviderContext context, CIMObjectPath remoteCluster)
	{
		return onObject(context, remoteCluster, VE_RemoteCluster, "Name", LS_DeleteRemoteClusterPartnership,
			"deleteRemoteClusterPartnership");
	}

	/**
	 * Creates a volume of the size of SourceElement in TargetPool (else the source's pool) and
	 * copies the source to it: a FlashCopy mapping for copy types 4 and 5, a remote copy
	 * relationship inside the cluster for 2 and 3. Out: TargetElement.
	 */
	public CIMValue createReplica(ProviderContext context, String elementName, CIMObjectPath sourceElement,
		CIMObjectPath targetSettingGoal, CIMObjectPath targetPool, UnsignedInt16 copyType)
	{
		TransactionThread.log.debugEntry("Input Parameter ", sourceElement);
		try
		{
			int type = copyType.intValue();
			if (type < 2 || type > 5)
				return invalid("createReplica", "CopyType " + copyType);
			CIMValue refused = check(context, sourceElement, VE_StorageVolume);
			if (refused == null && targetPool != null)
				refused = check(context, targetPool, VE_StoragePool);
			if (refused != null)
				return refused;
			String sourceID = id(context, sourceElement, VE_StorageVolume, "DeviceID");
			String poolID = targetPool != null ? id(context, targetPool, VE_StoragePool, "InstanceID")
				: detail(context, "vdisk", sourceID, "mdisk_grp id");
			String size = detail(context, "vdisk", sourceID, "capacity");
			String group = detail(context, "vdisk", sourceID, "IO group id");
			Vector out = new Vector();
			int rc = run(context, format(LS_CreateElementFromStoragePool,
				new Object[] {poolID, kilobytes(new UnsignedInt64(size)), group}), out);
			if (rc != 0)
				return result(rc, "createReplica");
			String targetID = newID(out);
			if (elementName != null)
				run(context, format(LS_ModifyVdiskname, new Object[] {targetID, quote(elementName)}), new Vector());
			String cmd = type >= 4 ? format(LS_CreateFlashSynchronization, new Object[] {sourceID, targetID})
				: format(LS_CreateRemoteSynchronization, new Object[] {sourceID, targetID})
					+ " -r " + localClusterID(context) + (type == 3 ? " -s" : "");
			rc = run(context, cmd, new Vector());
			if (rc != 0)
			{
				run(context, format(LS_ForcedReturnToStoragePool, new Object[] {targetID}), new Vector());
				return result(rc, "createReplica");
			}
			context.out.add(new CIMProperty("TargetElement", volume(context, targetID)));
			return success();
		}
		catch (Exception e)
		{
			return failure("createReplica", e);
		}
	}

	/**
	 * Creates a FlashCopy mapping (copy types 4 and 5) or a remote copy relationship (2 and 3)
	 * from SystemElement to SyncedElement. Out: Synchronization.
	 */
	public CIMValue createSynchronization(ProviderContext context, CIMObjectPath systemElement,
		CIMObjectPath syncedElement, UnsignedInt16 copyType, String elementName, CIMObjectPath set)
	{
		int type = copyType.intValue();
		if (type == 4 || type == 5)
			return createFlashCopySynchronization(context, systemElement, syncedElement, elementName, set, null);
		if (type == 2 || type == 3)
			return createSyncCopySynchronization(context, systemElement, syncedElement, elementName, set, null,
				Boolean.valueOf(type == 3));
		return invalid("createSynchronization", "CopyType " + copyType);
	}

	/**
	 * Creates a FlashCopy mapping from SystemElement to SyncedElement (volumes of this cluster),
	 * in the consistency group Set if given, with a background copy rate (0-100). Out:
	 * Synchronization.
	 */
	public CIMValue createFlashCopySynchronization(ProviderContext context, CIMObjectPath systemElement,
		CIMObjectPath syncedElement, String elementName, CIMObjectPath set, UnsignedInt16 backgroundCopyRate)
	{
		TransactionThread.log.debugEntry("Input Parameter ", systemElement);
		try
		{
			if (backgroundCopyRate != null && backgroundCopyRate.intValue() > 100)
				return invalid("createFlashCopySynchronization", "BackgroundCopyRate " + backgroundCopyRate);
			CIMValue refused = check(context, systemElement, VE_StorageVolume);
			if (refused == null)
				refused = check(context, syncedElement, VE_StorageVolume);
			if (refused == null && set != null)
				refused = check(context, set, VE_FlashCopySyncSet);
			if (refused != null)
				return refused;
			String source = id(context, systemElement, VE_StorageVolume, "DeviceID");
			String target = id(context, syncedElement, VE_StorageVolume, "DeviceID");
			String cmd = format(LS_CreateFlashSynchronization, new Object[] {source, target});
			if (set != null)
				cmd += " -c " + id(context, set, VE_FlashCopySyncSet, "InstanceID");
			if (elementName != null)
				cmd += " -l " + quote(elementName);
			if (backgroundCopyRate != null)
				cmd += " -b " + backgroundCopyRate;
			int rc = run(context, cmd, new Vector());
			if (rc != 0)
				return result(rc, "createFlashCopySynchronization");
			context.out.add(new CIMProperty("Synchronization", synchronization(context,
				VE_FlashCopyStorageSynchronized, systemElement, syncedElement)));
			return success();
		}
		catch (Exception e)
		{
			return failure("createFlashCopySynchronization", e);
		}
	}

	/**
	 * Creates a remote copy relationship from the volume SystemElement to SyncedElement (a
	 * candidate or remote volume of the partner cluster, or a volume of this cluster), in the
	 * consistency group Set if given; Synchronized marks both as already in sync. Out:
	 * Synchronization.
	 */
	public CIMValue createSyncCopySynchronization(ProviderContext context, CIMObjectPath systemElement,
		CIMObjectPath syncedElement, String elementName, CIMObjectPath set, UnsignedInt16 backgroundCopyRate,
		Boolean isSynchronized)
	{
		TransactionThread.log.debugEntry("Input Parameter ", systemElement);
		try
		{
			CIMValue refused = check(context, systemElement, VE_StorageVolume);
			if (refused == null && set != null)
				refused = check(context, set, VE_SyncCopySyncSet);
			if (refused != null)
				return refused;
			String auxCluster;
			String aux;
			String auxClass = syncedElement.getObjectName();
			if (auxClass.equalsIgnoreCase(VE_StorageVolume))
			{
				if ((refused = check(context, syncedElement, VE_StorageVolume)) != null)
					return refused;
				aux = id(context, syncedElement, VE_StorageVolume, "DeviceID");
				auxCluster = localClusterID(context);
			}
			else if (auxClass.equalsIgnoreCase("IBMTSSVC_CandidateVolume") || auxClass.equalsIgnoreCase(VE_RemoteVolume))
			{
				aux = context.source.getFastProperty(context.transactionID, syncedElement, auxClass, "Name").toString();
				auxCluster = context.source.getFastProperty(context.transactionID, syncedElement, auxClass,
					auxClass.equalsIgnoreCase(VE_RemoteVolume) ? "ClusterId" : "AuxClusterID").toString();
			}
			else
				return invalid("createSyncCopySynchronization", "SyncedElement " + syncedElement);
			String master = id(context, systemElement, VE_StorageVolume, "DeviceID");
			String cmd = format(LS_CreateRemoteSynchronization, new Object[] {master, aux}) + " -r " + strip(auxCluster);
			if (set != null)
				cmd += " -c " + id(context, set, VE_SyncCopySyncSet, "InstanceID");
			if (elementName != null)
				cmd += " -l " + quote(elementName);
			if (isSynchronized != null && isSynchronized.booleanValue())
				cmd += " -s";
			Vector out = new Vector();
			int rc = run(context, cmd, out);
			if (rc != 0)
				return result(rc, "createSyncCopySynchronization");
			if (backgroundCopyRate != null)
				run(context, "svremote -x modifyrel -n " + newID(out) + " -b " + backgroundCopyRate, new Vector());
			context.out.add(new CIMProperty("Synchronization", synchronization(context,
				VE_SyncCopyStorageSynchronized, systemElement, syncedElement)));
			return success();
		}
		catch (Exception e)
		{
			return failure("createSyncCopySynchronization", e);
		}
	}

	/** Deletes a FlashCopy mapping or a remote copy relationship. */
	public CIMValue deleteSynchronization(ProviderContext context, CIMObjectPath copyRelation)
	{
		String cls = copyRelation.getObjectName();
		if (cls.equalsIgnoreCase(VE_FlashCopyStorageSynchronized))
			return onObject(context, copyRelation, cls, "Name", LS_DeleteFlashSynchronization, "deleteSynchronization");
		if (cls.equalsIgnoreCase(VE_SyncCopyStorageSynchronized))
			return onObject(context, copyRelation, cls, "Name", LS_DeleteRemoteSynchronization, "deleteSynchronization");
		return invalid("deleteSynchronization", "CopyRelation " + copyRelation);
	}

	/** Deletes a FlashCopy mapping also while it copies. */
	public CIMValue forcedDeleteFlashCopySynchronization(ProviderContext context, CIMObjectPath copyRelation)
	{
		return onObject(context, copyRelation, VE_FlashCopyStorageSynchronized, "Name",
			LS_DeleteFlashSynchronization + " -f", "forcedDeleteFlashCopySynchronization");
	}

	/**
	 * Prepares (6), starts (4, 12) or stops (3, 13) a FlashCopy mapping or remote copy
	 * relationship, switches a relationship to its auxiliary (5) or deletes it (2).
	 */
	public CIMValue modifySynchronization(ProviderContext context, UnsignedInt16 operation, CIMObjectPath synchronization)
	{
		String cls = synchronization.getObjectName();
		boolean flash = cls.equalsIgnoreCase(VE_FlashCopyStorageSynchronized);
		if (!flash && !cls.equalsIgnoreCase(VE_SyncCopyStorageSynchronized))
			return invalid("modifySynchronization", "Synchronization " + synchronization);
		String cmd = operationCommand(flash, operation.intValue(), " -n {0}");
		if (cmd == null)
			return invalid("modifySynchronization", "Operation " + operation);
		return onObject(context, synchronization, cls, "Name", cmd, "modifySynchronization");
	}

	/**
	 * Starts (4, 12), stops (3, 13), switches (5) or deletes (2) a remote copy relationship.
	 * Direction 1 makes the master, 2 the auxiliary volume the primary; Force and Clean apply to
	 * start, Access to stop.
	 */
	public CIMValue modifySyncCopySynchronization(ProviderContext context, UnsignedInt16 operation,
		UnsignedInt16 direction, Boolean force, Boolean clean, Boolean access, CIMObjectPath synchronization)
	{
		String cmd = operationCommand(false, operation.intValue(), " -n {0}");
		if (cmd == null)
			return invalid("modifySyncCopySynchronization", "Operation " + operation);
		cmd += remoteFlags(operation.intValue(), direction, force, clean, access);
		return onObject(context, synchronization, VE_SyncCopyStorageSynchronized, "Name", cmd,
			"modifySyncCopySynchronization");
	}

	/** Creates a FlashCopy (copy types 4, 5) or remote copy (2, 3) consistency group. Out: Set. */
	public CIMValue createSynchronizedSet(ProviderContext context, UnsignedInt16 copyType, String elementName)
	{
		int type = copyType.intValue();
		if (type == 2 || type == 3)
			return createSyncCopySynchronizedSet(context, elementName, null);
		if (type != 4 && type != 5)
			return invalid("createSynchronizedSet", "CopyType " + copyType);
		String cmd = elementName == null ? LS_CreateFlashCopyConsistencySet
			: format(LS_CreateFlashCopyConsistencySetWithPrefix, new Object[] {quote(elementName)});
		return createSet(context, cmd, VE_FlashCopySyncSet, "createSynchronizedSet");
	}

	/** Creates a remote copy consistency group with the remote cluster (else this one). Out: Set. */
	public CIMValue createSyncCopySynchronizedSet(ProviderContext context, String elementName, CIMObjectPath remoteCluster)
	{
		try
		{
			String cluster = localClusterID(context);
			if (remoteCluster != null)
			{
				CIMValue refused = check(context, remoteCluster, VE_RemoteCluster);
				if (refused != null)
					return refused;
				cluster = id(context, remoteCluster, VE_RemoteCluster, "Name");
			}
			String cmd = elementName == null ? LS_CreateRemoteCopyConsistencyGroup
				: format(LS_CreateRemoteCopyConsistencyGroupWithPrefix, new Object[] {quote(elementName)});
			return createSet(context, cmd + " -r " + cluster, VE_SyncCopySyncSet, "createSyncCopySynchronizedSet");
		}
		catch (Exception e)
		{
			return failure("createSyncCopySynchronizedSet", e);
		}
	}

	/**
	 * Adds (14) or removes (15) the mapping or relationship StorageElement to or from a
	 * consistency group, or prepares (6), starts (4, 12), stops (3, 13) or switches (5) the group.
	 */
	public CIMValue modifySynchronizedSet(ProviderContext context, UnsignedInt16 operation,
		CIMObjectPath synchronizedSet, CIMObjectPath storageElement)
	{
		try
		{
			String cls = synchronizedSet.getObjectName();
			boolean flash = cls.equalsIgnoreCase(VE_FlashCopySyncSet);
			if (!flash && !cls.equalsIgnoreCase(VE_SyncCopySyncSet))
				return invalid("modifySynchronizedSet", "SynchronizedSet " + synchronizedSet);
			int op = operation.intValue();
			if (op != OP_ADD && op != OP_REMOVE)
			{
				String cmd = operationCommand(flash, op, " -g {0}");
				if (cmd == null || op == OP_DETACH)
					return invalid("modifySynchronizedSet", "Operation " + operation);
				return onObject(context, synchronizedSet, cls, "InstanceID", cmd, "modifySynchronizedSet");
			}
			String memberClass = flash ? VE_FlashCopyStorageSynchronized : VE_SyncCopyStorageSynchronized;
			if (storageElement == null || !storageElement.getObjectName().equalsIgnoreCase(memberClass))
				return invalid("modifySynchronizedSet", "StorageElement " + storageElement);
			CIMValue refused = check(context, synchronizedSet, cls);
			if (refused != null)
				return refused;
			String member = context.source.getFastProperty(context.transactionID, storageElement, memberClass, "Name").toString();
			String set = id(context, synchronizedSet, cls, "InstanceID");
			String template = op == OP_ADD ? (flash ? LS_AddToFlashCopySynchSet : LS_AddToSyncCopySynchSet)
				: (flash ? LS_RemoveFromFlashCopySynchSet : LS_RemoveSyncFromCopySynchSet);
			return result(run(context, format(template, new Object[] {member, set}), new Vector()), "modifySynchronizedSet");
		}
		catch (Exception e)
		{
			return failure("modifySynchronizedSet", e);
		}
	}

	/** Starts (4, 12), stops (3, 13) or switches (5) a remote copy consistency group. */
	public CIMValue modifySyncCopySynchronizedSet(ProviderContext context, UnsignedInt16 operation,
		UnsignedInt16 direction, Boolean force, Boolean clean, Boolean access, CIMObjectPath set)
	{
		String cmd = operationCommand(false, operation.intValue(), " -g {0}");
		if (cmd == null || operation.intValue() == OP_DETACH)
			return invalid("modifySyncCopySynchronizedSet", "Operation " + operation);
		cmd += remoteFlags(operation.intValue(), direction, force, clean, access);
		return onObject(context, set, VE_SyncCopySyncSet, "InstanceID", cmd, "modifySyncCopySynchronizedSet");
	}

	/** Deletes an empty consistency group. */
	public CIMValue deleteSynchronizedSet(ProviderContext context, CIMObjectPath set)
	{
		String cls = set.getObjectName();
		if (cls.equalsIgnoreCase(VE_FlashCopySyncSet))
			return onObject(context, set, cls, "InstanceID", LS_DeleteFlashCopySynchSet, "deleteSynchronizedSet");
		if (cls.equalsIgnoreCase(VE_SyncCopySyncSet))
			return onObject(context, set, cls, "InstanceID", LS_DeleteRemoteCopySynchSet, "deleteSynchronizedSet");
		return invalid("deleteSynchronizedSet", "Set " + set);
	}

	/** Deletes a FlashCopy consistency group also while it holds mappings (they stay, without a group). */
	public CIMValue forcedDeleteFlashCopySynchronizedSet(ProviderContext context, CIMObjectPath set)
	{
		return onObject(context, set, VE_FlashCopySyncSet, "InstanceID", LS_ForcedDeleteFlashCopySynchSet,
			"forcedDeleteFlashCopySynchronizedSet");
	}

	/**
	 * Deletes a FlashCopy consistency group as ForcedDeleteFlashCopySynchronizedSet does; a remote
	 * copy group is deleted as by DeleteSynchronizedSet (the CLI has no forced form for it).
	 */
	public CIMValue forcedDeleteSynchronizedSet(ProviderContext context, CIMObjectPath set)
	{
		if (set.getObjectName().equalsIgnoreCase(VE_FlashCopySyncSet))
			return forcedDeleteFlashCopySynchronizedSet(context, set);
		return deleteSynchronizedSet(context, set);
	}

	// ---------------------------------------------------------------- helpers

	/**
	 * @return the command of an operation on a FlashCopy mapping or group (flash) or on a remote
	 *         copy relationship or group, with the selector appended; null if not supported
	 */
	private String operationCommand(boolean flash, int operation, String selector)
	{
		String cmd = null;
		switch (operation)
		{
			case OP_DETACH:
				cmd = flash ? LS_DeleteFlashSynchronization : LS_DeleteRemoteSynchronization;
				return cmd;
			case OP_PREPARE:
				cmd = flash ? LS_PrepareFlashCopyMapping : null;
				break;
			case OP_RESYNC:
			case OP_START:
				cmd = flash ? LS_StartFlashCopyMapping : LS_StartRemoteCopyMapping;
				break;
			case OP_FRACTURE:
			case OP_STOP:
				cmd = flash ? LS_StopFlashCopyMapping : LS_StopRemoteCopyMapping;
				break;
			case OP_RESTORE:
				cmd = flash ? null : LS_SwitchRemoteCopyMapping + " -p aux";
				break;
		}
		return cmd == null ? null : cmd + selector;
	}

	private String remoteFlags(int operation, UnsignedInt16 direction, Boolean force, Boolean clean, Boolean access)
	{
		StringBuffer flags = new StringBuffer();
		if (operation == OP_START || operation == OP_RESYNC)
		{
			if (direction != null && direction.intValue() == 1)
				flags.append(" -p master");
			else if (direction != null && direction.intValue() == 2)
				flags.append(" -p aux");
			if (force != null && force.booleanValue())
				flags.append(" -f");
			if (clean != null && clean.booleanValue())
				flags.append(" -c");
		}
		else if ((operation == OP_STOP || operation == OP_FRACTURE) && access != null && access.booleanValue())
			flags.append(" -a");
		return flags.toString();
	}

	/** Runs a create command of a consistency group and returns the new group as Set. */
	private CIMValue createSet(ProviderContext context, String cmd, String cls, String method)
	{
		try
		{
			Vector out = new Vector();
			int rc = run(context, cmd, out);
			if (rc != 0)
				return result(rc, method);
			context.out.add(new CIMProperty("Set", reference(context, cls,
				new String[] {"InstanceID", context.config.ipAddress + ":" + newID(out)})));
			return success();
		}
		catch (Exception e)
		{
			return failure(method, e);
		}
	}

	/**
	 * Checks an object of this cluster and runs one command on it; {0} of the template is the
	 * object's id (property prop without the cluster address).
	 */
	private CIMValue onObject(ProviderContext context, CIMObjectPath ref, String cls, String prop, String template,
		String method)
	{
		TransactionThread.log.debugEntry("Input Parameter ", ref);
		try
		{
			CIMValue refused = check(context, ref, cls);
			if (refused != null)
				return refused;
			String cmd = format(template, new Object[] {id(context, ref, cls, prop)});
			return result(run(context, cmd, new Vector()), method);
		}
		catch (Exception e)
		{
			return failure(method, e);
		}
	}

	/**
	 * @return null if ref names an object of class cls on the cluster of the service, else the
	 *         return value: 5 (wrong class) or 33024 (cluster scope violation)
	 */
	private CIMValue check(ProviderContext context, CIMObjectPath ref, String cls) throws CIMException
	{
		if (ref == null || !context.source.checkClassName(context.transactionID, ref, cls))
			return invalid("check", cls + " expected: " + ref);
		String serverKey = context.source.getDictionary().getPropertyForServerId(ref.getObjectName());
		if (serverKey != null && !context.source.compareServerIP(context.cop, ref, context.transactionID))
		{
			TransactionThread.log.error("GPCVE2004E", CLASS, "check ", new Integer(33024));
			TransactionThread.log.debugError("Error = Cluster Scope Violation ", new Integer(33024));
			return value(33024);
		}
		return null;
	}

	/** @return the value of a property of the object without the leading cluster address */
	private String id(ProviderContext context, CIMObjectPath ref, String cls, String prop) throws CIMException
	{
		CIMValue v = context.source.getFastProperty(context.transactionID, ref, cls, prop);
		if (v == null || v.getValue() == null)
			throw new CIMException(CIMException.CIM_ERR_NOT_FOUND);
		return strip(v.getValue().toString());
	}

	private static String strip(String value)
	{
		return value.substring(value.indexOf(':') + 1);
	}

	/** @return the mdisk id of an InExtents entry: a backend volume's object path or DeviceID */
	private String extentID(ProviderContext context, String extent) throws CIMException
	{
		int marker = extent.indexOf("DeviceID=");
		if (marker == -1)
			return extent.trim().length() > 0 ? strip(extent.trim()) : null;
		String value = extent.substring(marker + "DeviceID=".length());
		if (value.startsWith("\""))
			value = value.substring(1, value.indexOf('"', 1));
		else if (value.indexOf(',') != -1)
			value = value.substring(0, value.indexOf(','));
		return strip(value);
	}

	/** @return the value of attr in the detailed view of a cluster object, or null */
	private String detail(ProviderContext context, String objType, String id, String attr)
	{
		Vector out = new Vector();
		if (run(context, format(LS_DetailList, new Object[] {objType, id}).trim(), out) != 0)
			return null;
		String separator = context.source.getDictionary().getSeperator();
		for (int i = 0; i < out.size(); i++)
		{
			String line = (String) out.elementAt(i);
			if (line.startsWith(attr + separator))
				return line.substring(attr.length() + separator.length()).trim();
		}
		return null;
	}

	/** @return the id of the cluster the service belongs to (the "local" one of the cluster list) */
	private String localClusterID(ProviderContext context) throws CIMException
	{
		Vector out = new Vector();
		run(context, format(LS_ConciseList, new Object[] {"cluster"}).trim(), out);
		String separator = context.source.getDictionary().getSeperator();
		for (int i = 1; i < out.size(); i++)
		{
			String[] fields = ((String) out.elementAt(i)).split(separator);
			if (fields.length > 2 && fields[2].trim().equals("local"))
				return fields[0];
		}
		throw new CIMException(CIMException.CIM_ERR_FAILED);
	}

	private int run(ProviderContext context, String cmd, Vector out)
	{
		TransactionThread.log.debugMessage("CLI-Command = ", cmd);
		int rc = context.source.executeCmd(new String[] {cmd}, context.config, null, null, out);
		TransactionThread.log.debugMessage("CLI-Response = ", new Integer(rc));
		return rc;
	}

	/** @return the id that a create command prints in its first line (the digits in it) */
	private static String newID(Vector out)
	{
		String line = out.size() > 0 ? (String) out.elementAt(0) : "";
		int start = line.indexOf('[');
		if (start != -1 && line.indexOf(']', start) != -1)
			return line.substring(start + 1, line.indexOf(']', start));
		return line.trim();
	}

	private static String format(String template, Object[] args)
	{
		return new MessageFormat(template).format(args);
	}

	/** Puts a name the user gave into single quotes for the cluster's shell. */
	private static String quote(String name)
	{
		StringBuffer b = new StringBuffer("'");
		for (int i = 0; i < name.length(); i++)
		{
			if (name.charAt(i) == '\'')
				b.append("'\\''");
			else
				b.append(name.charAt(i));
		}
		return b.append('\'').toString();
	}

	/** @return bytes as kilobytes for "-u kb" (rounded up to whole kilobytes) */
	private static String kilobytes(UnsignedInt64 bytes)
	{
		BigInteger[] kb = new BigInteger(bytes.toString()).divideAndRemainder(BigInteger.valueOf(1024));
		return (kb[1].signum() == 0 ? kb[0] : kb[0].add(BigInteger.ONE)).toString();
	}

	private CIMValue volume(ProviderContext context, String volumeID)
	{
		return reference(context, VE_StorageVolume, new String[] {"SystemCreationClassName", "IBMTSSVC",
			"SystemName", context.config.ipAddress, "CreationClassName", VE_StorageVolume, "DeviceID", volumeID});
	}

	private CIMValue synchronization(ProviderContext context, String cls, CIMObjectPath systemElement,
		CIMObjectPath syncedElement)
	{
		CIMObjectPath cop = new CIMObjectPath(cls, context.cop.getNameSpace());
		cop.addKey("SystemElement", new CIMValue(systemElement, CIMDataType.getPredefinedType(CIMDataType.REFERENCE)));
		cop.addKey("SyncedElement", new CIMValue(syncedElement, CIMDataType.getPredefinedType(CIMDataType.REFERENCE)));
		return new CIMValue(cop, CIMDataType.getPredefinedType(CIMDataType.REFERENCE));
	}

	/** @return a reference to an object of this cluster: class and key name/value pairs */
	private CIMValue reference(ProviderContext context, String cls, String[] keys)
	{
		CIMObjectPath cop = new CIMObjectPath(cls, context.cop.getNameSpace());
		for (int i = 0; i + 1 < keys.length; i += 2)
			cop.addKey(keys[i], new CIMValue(keys[i + 1], CIMDataType.getPredefinedType(CIMDataType.STRING)));
		return new CIMValue(cop, CIMDataType.getPredefinedType(CIMDataType.REFERENCE));
	}

	private static CIMValue value(long code)
	{
		return new CIMValue(new UnsignedInt32(code), CIMDataType.getPredefinedType(CIMDataType.UINT32));
	}

	private static CIMValue success()
	{
		TransactionThread.log.debugExit("Output Parameter ", new Integer(0));
		return value(0);
	}

	private static CIMValue invalid(String method, String reason)
	{
		TransactionThread.log.error("GPCVE2012E", CLASS, method, new Integer(5));
		TransactionThread.log.debugError("Error = Invalid parameter " + reason, new Integer(5));
		return value(5);
	}

	/** @return the CLI return code when positive, 2 when the command could not run, else 0 */
	private static CIMValue result(int rc, String method)
	{
		if (rc == 0)
			return success();
		TransactionThread.log.error("GPCVE2003E", CLASS, method, new Integer(rc));
		TransactionThread.log.debugError("Error CLI-Response", new Integer(rc));
		return value(rc > 0 ? rc : 2);
	}

	private static CIMValue failure(String method, Exception e)
	{
		TransactionThread.log.error("GPCVE2003E", CLASS, method, new Integer(2));
		TransactionThread.log.debugError("Exception in method " + method, e);
		return value(2);
	}
}
