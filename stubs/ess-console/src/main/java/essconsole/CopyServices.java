package essconsole;

import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.results.NISessionResult;
import com.ibm.storage.ess.ni.identifiers.NISessionID;
import com.ibm.storage.ess.ni.option.NISession;
import com.ibm.storage.ess.ni.option.NISessionClose;
import com.ibm.storage.ess.ni.option.NISessionMemberAdd;
import com.ibm.storage.ess.ni.option.NISessionMemberRemove;
import com.ibm.storage.ess.ni.option.NISessionOpen;
import com.ibm.storage.ess.ni.results.NISessionResultImpl;
import com.ibm.storage.ess.ni.services.NISessionService;
import com.ibm.storage.ess.ni.application.results.NICandidateConnectionResult;
import com.ibm.storage.ess.ni.application.results.NIConsistencyGroupAttributeResult;
import com.ibm.storage.ess.ni.application.results.NICopyResult;
import com.ibm.storage.ess.ni.application.results.NICopyServicesQueryResult;
import com.ibm.storage.ess.ni.application.results.NILogicalPathQueryResult;
import com.ibm.storage.ess.ni.application.results.NIPPRCCandidateConnection;
import com.ibm.storage.ess.ni.application.results.NIQueryOutOfSyncResult;
import com.ibm.storage.ess.ni.application.results.NIRelationship;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.event.NIFlashCopyEstablishEventImpl;
import com.ibm.storage.ess.ni.event.NIFlashCopyWithdrawEventImpl;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIHostPortID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablish;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishInhibitSourceWrites;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishInhibitTargetWrites;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishNoBackgroundCopy;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishPersistent;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishRecordChanges;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishRevertible;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdraw;
import com.ibm.storage.ess.ni.option.NIPPRCEstablish;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishPath;
import com.ibm.storage.ess.ni.option.NIPPRCRemovePath;
import com.ibm.storage.ess.ni.option.NIPPRCSuspend;
import com.ibm.storage.ess.ni.option.NIPPRCTerminate;
import com.ibm.storage.ess.ni.results.NICandidateConnectionResultImpl;
import com.ibm.storage.ess.ni.results.NIConsistencyGroupAttributeResultImpl;
import com.ibm.storage.ess.ni.results.NICopyResultImpl;
import com.ibm.storage.ess.ni.results.NICopyServicesQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIFlashCopyAttributeImpl;
import com.ibm.storage.ess.ni.results.NILogicalPathQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIPPRCConsistencyGroupAttributeImpl;
import com.ibm.storage.ess.ni.results.NIQueryOutOfSyncResultImpl;
import com.ibm.storage.ess.ni.results.NIRelationshipImpl;
import com.ibm.storage.ess.ni.results.NIResultImpl;
import com.ibm.storage.ess.ni.services.NICopyCommonService;
import com.ibm.storage.ess.ni.services.NIFlashCopyService;
import com.ibm.storage.ess.ni.services.NIPPRCService;
import com.ibm.storage.ess.ni.application.resource.NILSS;
import com.ibm.storage.ess.ni.application.results.NIAsyncPPRCResult;
import com.ibm.storage.ess.ni.application.results.NIAsyncPPRCStatus;
import com.ibm.storage.ess.ni.application.results.NIFCPCandidateConnection;
import com.ibm.storage.ess.ni.application.results.NILogicalPPRCPath;
import com.ibm.storage.ess.ni.application.results.NIPPRCAttribute;
import com.ibm.storage.ess.ni.application.results.NIXDCIncrementStatus;
import com.ibm.storage.ess.ni.application.results.NIXDCOutOfSyncStatus;
import com.ibm.storage.ess.ni.application.results.NIXDCSessionStatus;
import com.ibm.storage.ess.ni.event.NIPPRCEstablishEventImpl;
import com.ibm.storage.ess.ni.event.NIPPRCTerminateEventImpl;
import com.ibm.storage.ess.ni.exception.NIResourceNotFoundServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIFCPPortID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.option.NIAsyncPPRC;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishFailover;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishPathDoNotCreateIfPathExists;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishSuspendAfterCreate;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishSynchronous;
import com.ibm.storage.ess.ni.option.NIPPRCRemovePathForceIfPairsExist;
import com.ibm.storage.ess.ni.option.NIXDCQueryIncr;
import com.ibm.storage.ess.ni.option.NIXDCQueryOOS;
import com.ibm.storage.ess.ni.option.NIXDCQuerySession;
import com.ibm.storage.ess.ni.results.NIAsyncPPRCResultImpl;
import com.ibm.storage.ess.ni.results.NIAsyncPPRCStatusImpl;
import com.ibm.storage.ess.ni.results.NIFCPCandidateConnectionImpl;
import com.ibm.storage.ess.ni.results.NILogicalPPRCPathImpl;
import com.ibm.storage.ess.ni.results.NIPPRCAttributeImpl;
import com.ibm.storage.ess.ni.results.NIXDCIncrementStatusImpl;
import com.ibm.storage.ess.ni.results.NIXDCOutOfSyncStatusImpl;
import com.ibm.storage.ess.ni.results.NIXDCSessionStatusImpl;
import com.ibm.storage.ess.ni.services.NIAsyncPPRCService;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Stand-in for the FlashCopy, consistency group and session services of a management console,
 * on the volumes of the device model: a relationship pairs two volumes of one unit of the same
 * capacity, a volume is the target of one relationship at most; the background copy is done at
 * once, a copy without it leaves every track of the source out of sync. Establish and withdraw
 * fire the FlashCopy events. A session of an LSS holds volumes of that LSS. PPRC (Remote) and
 * asynchronous PPRC (Async) run over the links of the model.
 */
public class CopyServices implements NIFlashCopyService, NICopyCommonService, NISessionService
{
	/** result code of a pair whose volumes are unknown or do not fit */
	static final int INVALID_PAIR = 0x11;
	/** result code of a session that is open already */
	static final int SESSION_OPEN = 201;
	/** result code of a session that is not open, or of a volume that is not in its LSS */
	static final int NO_SESSION = 0x0C;
	/** blocks of 512 bytes in a track */
	private static final long TRACK = 128;

	private final DeviceModel model;
	private final LogicalConfiguration logical;

	public CopyServices(DeviceModel model, LogicalConfiguration logical)
	{
		this.model = model;
		this.logical = logical;
	}

	private static boolean has(Object[] options, Class option)
	{
		for (int i = 0; options != null && i < options.length; i++)
			if (option.isInstance(options[i]))
				return true;
		return false;
	}

	private NIRelationship relationship(DeviceModel.Unit unit, NIResourceIDPair pair)
	{
		return (NIRelationship) unit.flashCopies.get(pair);
	}

	public NICopyResult[] establish(NIResourceIDPair[] pairs, NIFlashCopyEstablish[] options) throws NIServerException
	{
		synchronized (model)
		{
			NICopyResult[] results = new NICopyResult[pairs.length];
			for (int i = 0; i < pairs.length; i++)
			{
				DeviceModel.Unit unit = logical.unit(pairs[i].getSource());
				NIVolume source = (NIVolume) unit.volumes.get(pairs[i].getSource());
				NIVolume target = (NIVolume) unit.volumes.get(pairs[i].getTarget());
				if (source == null || target == null || source == target || source.getCapacity() != target.getCapacity()
					|| isTarget(unit, target.getID()))
				{
					results[i] = new NICopyResultImpl(pairs[i], false, INVALID_PAIR);
					continue;
				}
				boolean copy = !has(options, NIFlashCopyEstablishNoBackgroundCopy.class);
				Date now = DeviceModel.now();
				NIRelationship relationship = new NIRelationshipImpl(pairs[i], new NIFlashCopyAttributeImpl(
					has(options, NIFlashCopyEstablishPersistent.class), has(options, NIFlashCopyEstablishRecordChanges.class),
					copy, false, has(options, NIFlashCopyEstablishInhibitTargetWrites.class), now, copy ? now : null, true,
					has(options, NIFlashCopyEstablishRevertible.class), has(options, NIFlashCopyEstablishInhibitSourceWrites.class),
					unit.flashCopies.size() + 1, (int) (copy ? 0 : source.getCapacity() / TRACK)));
				unit.flashCopies.put(pairs[i], relationship);
				unit.outOfSync.put(pairs[i], new Long(copy ? 0 : source.getCapacity() / TRACK));
				results[i] = new NICopyResultImpl(pairs[i], true, 0);
				model.fire(new NIFlashCopyEstablishEventImpl(now, relationship));
			}
			return results;
		}
	}

	private static boolean isTarget(DeviceModel.Unit unit, NIVolumeID volume)
	{
		for (Iterator it = unit.flashCopies.keySet().iterator(); it.hasNext();)
			if (volume.equals(((NIResourceIDPair) it.next()).getTarget()))
				return true;
		return false;
	}

	public NICopyResult[] establishOverPPRCLink(NILSSID conduit, NIResourceIDPair[] pairs, NIFlashCopyEstablish[] options)
		throws NIUnsupportedException
	{
		throw new NIUnsupportedException();
	}

	public NICopyResult[] withdraw(NIResourceIDPair[] pairs, NIFlashCopyWithdraw[] options) throws NIServerException
	{
		synchronized (model)
		{
			NICopyResult[] results = new NICopyResult[pairs.length];
			for (int i = 0; i < pairs.length; i++)
			{
				DeviceModel.Unit unit = logical.unit(pairs[i].getSource());
				NIRelationship relationship = (NIRelationship) unit.flashCopies.remove(pairs[i]);
				unit.outOfSync.remove(pairs[i]);
				results[i] = new NICopyResultImpl(pairs[i], relationship != null, relationship != null ? 0 : INVALID_PAIR);
				if (relationship != null)
					model.fire(new NIFlashCopyWithdrawEventImpl(DeviceModel.now(), relationship));
			}
			return results;
		}
	}

	public NICopyResult[] withdrawOverPPRCLink(NILSSID conduit, NIResourceIDPair[] pairs, NIFlashCopyWithdraw[] options)
		throws NIUnsupportedException
	{
		throw new NIUnsupportedException();
	}

	/** no LSS of the console is held long busy, so each reset succeeds */
	public NICopyResult[] resetConsistencyGroupLongBusy(NILSSID[] lss) throws NIServerException
	{
		NICopyResult[] results = new NICopyResult[lss.length];
		for (int i = 0; i < lss.length; i++)
		{
			logical.unit(lss[i]);
			results[i] = new NICopyResultImpl(null, true, 0);
		}
		return results;
	}

	private static NICopyServicesQueryResult found(List relationships)
	{
		return new NICopyServicesQueryResultImpl((NIRelationship[]) relationships.toArray(
			new NIRelationship[relationships.size()]), true, 0);
	}

	/** the relationships found for the pairs: no success when no pair is in one */
	private static NICopyServicesQueryResult paired(List relationships)
	{
		return relationships.isEmpty() ? new NICopyServicesQueryResultImpl(null, false, INVALID_PAIR) : found(relationships);
	}

	public NICopyServicesQueryResult queryRelationship(NIResourceIDPair[] pairs) throws NIServerException
	{
		synchronized (model)
		{
			List found = new ArrayList();
			for (int i = 0; i < pairs.length; i++)
			{
				NIRelationship relationship = relationship(logical.unit(pairs[i].getSource()), pairs[i]);
				if (relationship != null)
					found.add(relationship);
			}
			return paired(found);
		}
	}

	/** the relationships the volume is the source or the target of */
	public NICopyServicesQueryResult queryRelationship(NIVolumeID volume) throws NIServerException
	{
		return syncQueryRelationship(new NIVolumeID[] { volume });
	}

	private static int address(NIVolumeID volume)
	{
		return volume.getLSS().getLSSNumber() << 8 | volume.getVolNumber();
	}

	/** the relationships a volume from source up to target (LSS and volume number) is in */
	public NICopyServicesQueryResult queryRelationship(NIVolumeID source, NIVolumeID target) throws NIServerException
	{
		synchronized (model)
		{
			List found = new ArrayList();
			for (Iterator it = logical.unit(source).flashCopies.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry entry = (Map.Entry) it.next();
				NIResourceIDPair pair = (NIResourceIDPair) entry.getKey();
				int a = address((NIVolumeID) pair.getSource());
				int b = address((NIVolumeID) pair.getTarget());
				if ((a >= address(source) && a <= address(target)) || (b >= address(source) && b <= address(target)))
					found.add(entry.getValue());
			}
			return found(found);
		}
	}

	public NICopyServicesQueryResult syncQueryRelationship(NIVolumeID[] volumes) throws NIServerException
	{
		synchronized (model)
		{
			List found = new ArrayList();
			for (int i = 0; i < volumes.length; i++)
			{
				for (Iterator it = logical.unit(volumes[i]).flashCopies.entrySet().iterator(); it.hasNext();)
				{
					Map.Entry entry = (Map.Entry) it.next();
					NIResourceIDPair pair = (NIResourceIDPair) entry.getKey();
					if ((volumes[i].equals(pair.getSource()) || volumes[i].equals(pair.getTarget()))
						&& !found.contains(entry.getValue()))
						found.add(entry.getValue());
				}
			}
			return found(found);
		}
	}

	public NIQueryOutOfSyncResult queryOutOfSync(NIResourceIDPair[] pairs) throws NIServerException
	{
		synchronized (model)
		{
			long[] tracks = new long[pairs.length];
			for (int i = 0; i < pairs.length; i++)
			{
				Long count = (Long) logical.unit(pairs[i].getSource()).outOfSync.get(pairs[i]);
				if (count == null)
					return new NIQueryOutOfSyncResultImpl(null, false, INVALID_PAIR);
				tracks[i] = count.longValue();
			}
			return new NIQueryOutOfSyncResultImpl(tracks, true, 0);
		}
	}

	public boolean isTargetIndicatorSet(NIVolumeID volume) throws NIServerException
	{
		synchronized (model)
		{
			return isTarget(logical.unit(volume), volume);
		}
	}

	// consistency groups

	public NIConsistencyGroupAttributeResult queryConsistencyGroupSetting(NILSSID lss) throws NIServerException
	{
		synchronized (model)
		{
			long[] setting = (long[]) logical.unit(lss).consistencyGroups.get(new Integer(lss.getLSSNumber()));
			return new NIConsistencyGroupAttributeResultImpl(new NIPPRCConsistencyGroupAttributeImpl(lss,
				setting == null ? 120 : setting[1], setting != null && setting[0] == 1, true), true, 0);
		}
	}

	public NIResult setConsistencyGroupAttribute(NILSSID lss, boolean consistencyGroup, long timeout)
		throws NIServerException
	{
		synchronized (model)
		{
			logical.unit(lss).consistencyGroups.put(new Integer(lss.getLSSNumber()),
				new long[] { consistencyGroup ? 1 : 0, timeout });
			return new NIResultImpl(true, 0);
		}
	}

	public NIResult setConsistencyGroupAttribute(NILSSID lss, boolean consistencyGroup, long timeout,
		long inconsistencyTimeout, long maxCoordinationTime) throws NIServerException
	{
		return setConsistencyGroupAttribute(lss, consistencyGroup, timeout);
	}

	// sessions

	private static Map sessions(DeviceModel.Unit unit, NILSSID lss)
	{
		Map sessions = (Map) unit.sessions.get(new Integer(lss.getLSSNumber()));
		if (sessions == null)
			unit.sessions.put(new Integer(lss.getLSSNumber()), sessions = new TreeMap());
		return sessions;
	}

	/** opens or closes the session of the LSS */
	public NISessionResult manageSession(NILSSID lss, NISessionID session, NISession[] options) throws NIServerException
	{
		synchronized (model)
		{
			Map sessions = sessions(logical.unit(lss), lss);
			Integer number = new Integer(session.getSessionNumber());
			if (has(options, NISessionOpen.class))
			{
				if (sessions.containsKey(number))
					return new NISessionResultImpl(false, SESSION_OPEN);
				sessions.put(number, new TreeSet());
			}
			else if (has(options, NISessionClose.class) && sessions.remove(number) == null)
				return new NISessionResultImpl(false, NO_SESSION);
			return new NISessionResultImpl(true, 0);
		}
	}

	/** adds volumes of the LSS to its open session, or removes them */
	public NISessionResult manageMemberSession(NILSSID lss, NISessionID session, int[] volumes, NISession[] options)
		throws NIServerException
	{
		synchronized (model)
		{
			DeviceModel.Unit unit = logical.unit(lss);
			Set members = (Set) sessions(unit, lss).get(new Integer(session.getSessionNumber()));
			if (members == null)
				return new NISessionResultImpl(false, NO_SESSION);
			for (int i = 0; i < volumes.length; i++)
			{
				Integer volume = new Integer(volumes[i]);
				if (has(options, NISessionMemberAdd.class))
				{
					if (!unit.volumes.containsKey(DeviceModel.volume(unit, lss.getLSSNumber() << 8 | volumes[i])))
						return new NISessionResultImpl(false, NO_SESSION);
					members.add(volume);
				}
				else if (has(options, NISessionMemberRemove.class))
					members.remove(volume);
			}
			return new NISessionResultImpl(true, 0);
		}
	}

	/**
	 * PPRC between the volumes of the console's units, over the Fibre Channel links of the model:
	 * a candidate connection is a link from a port of the source unit to a port of the target unit,
	 * a path from an LSS to an LSS runs over such connections, and a pair needs a path between the
	 * LSSs of its volumes, a secondary of the primary's capacity or more, and volumes in no other
	 * pair. The initial copy is done at once: a synchronous pair is then full duplex, an extended
	 * distance one stays copy pending; with no writes on the units, no track is out of sync.
	 * Establish and terminate fire the PPRC events.
	 */
	static class Remote implements NIPPRCService
	{
		/** result code of a request that needs a PPRC path */
		static final int NO_PATH = 0x0F;
		/** result code of a connection that is no link between the units, or of a path with pairs */
		static final int NO_LINK = 0x52;

		private final DeviceModel model;
		private final LogicalConfiguration logical;

		Remote(DeviceModel model, LogicalConfiguration logical)
		{
			this.model = model;
			this.logical = logical;
		}

		/** the LSS as the unit holds it, with its SSID */
		private NILSSID lss(NILSSID lss) throws NIServerException
		{
			NILSS held = (NILSS) logical.unit(lss).lsss.get(new Integer(lss.getLSSNumber()));
			if (held == null)
				throw new NIResourceNotFoundServerException(LogicalConfiguration.NOT_FOUND, lss);
			return held.getID();
		}

		private static boolean same(NILSSID a, NILSSID b)
		{
			return a.getESS().equals(b.getESS()) && a.getLSSNumber() == b.getLSSNumber();
		}

		/** the paths from the source LSS, to the target LSS if given (its unit by WWNN, or by serial number when WWNN is 0) */
		private List paths(NILSSID source, NILSSID target) throws NIServerException
		{
			long wwnn = target == null ? 0 : target.getESS().getWWNN();
			if (wwnn == 0 && model.unit(target) != null)
				wwnn = model.unit(target).id.getWWNN();
			List found = new ArrayList();
			for (Iterator it = logical.unit(source).pprcPaths.iterator(); it.hasNext();)
			{
				NILogicalPPRCPath path = (NILogicalPPRCPath) it.next();
				if (same(path.getSourceLSS(), source) && (target == null || path.getTargetLSSNumber() == target.getLSSNumber()
					&& path.getTargetWWNN() == wwnn))
					found.add(path);
			}
			return found;
		}

		/** the pair the volume is in, either way round, or null */
		private Map.Entry pairOf(NIResourceID volume)
		{
			for (Iterator u = model.units.values().iterator(); u.hasNext();)
				for (Iterator it = ((DeviceModel.Unit) u.next()).pprcPairs.entrySet().iterator(); it.hasNext();)
				{
					Map.Entry entry = (Map.Entry) it.next();
					NIResourceIDPair pair = (NIResourceIDPair) entry.getKey();
					if (volume.equals(pair.getSource()) || volume.equals(pair.getTarget()))
						return entry;
				}
			return null;
		}

		private static NIRelationship relationship(NIResourceIDPair pair, boolean synchronous, boolean suspended)
		{
			return new NIRelationshipImpl(pair, new NIPPRCAttributeImpl(!synchronous, synchronous, synchronous && !suspended,
				!synchronous && !suspended, false, false, suspended, false, false, 0, 0, true, suspended ? 1 : 0,
				suspended ? DeviceModel.now() : null, false, false, 0, 0));
		}

		private static boolean synchronous(NIRelationship relationship)
		{
			return ((NIPPRCAttribute) relationship.getAttributes()).isSynchronous();
		}

		public NICopyResult[] establish(NIResourceIDPair[] pairs, NIPPRCEstablish[] options) throws NIServerException
		{
			synchronized (model)
			{
				NICopyResult[] results = new NICopyResult[pairs.length];
				for (int i = 0; i < pairs.length; i++)
				{
					NIVolume source = (NIVolume) logical.unit(pairs[i].getSource()).volumes.get(pairs[i].getSource());
					NIVolume target = (NIVolume) logical.unit(pairs[i].getTarget()).volumes.get(pairs[i].getTarget());
					Map.Entry sourcePair = pairOf(pairs[i].getSource());
					Map.Entry targetPair = pairOf(pairs[i].getTarget());
					NIResourceIDPair reversed = new NIResourceIDPair(pairs[i].getTarget(), pairs[i].getSource());
					boolean existing = sourcePair != null && sourcePair == targetPair;
					if (source == null || target == null || source == target || target.getCapacity() < source.getCapacity()
						|| (!existing && (sourcePair != null || targetPair != null))
						|| (has(options, NIPPRCEstablishFailover.class) && !(existing && reversed.equals(sourcePair.getKey()))))
					{
						results[i] = new NICopyResultImpl(pairs[i], false, INVALID_PAIR);
						continue;
					}
					if (paths(((NIVolumeID) pairs[i].getSource()).getLSS(), ((NIVolumeID) pairs[i].getTarget()).getLSS()).isEmpty())
					{
						results[i] = new NICopyResultImpl(pairs[i], false, NO_PATH);
						continue;
					}
					if (existing)
						logical.unit(((NIResourceIDPair) sourcePair.getKey()).getSource()).pprcPairs.remove(sourcePair.getKey());
					NIRelationship relationship = relationship(pairs[i], has(options, NIPPRCEstablishSynchronous.class),
						has(options, NIPPRCEstablishSuspendAfterCreate.class) || has(options, NIPPRCEstablishFailover.class));
					logical.unit(pairs[i].getSource()).pprcPairs.put(pairs[i], relationship);
					results[i] = new NICopyResultImpl(pairs[i], true, 0);
					model.fire(new NIPPRCEstablishEventImpl(DeviceModel.now(), relationship));
				}
				return results;
			}
		}

		public NICopyResult[] suspend(NIResourceIDPair[] pairs, NIPPRCSuspend[] options) throws NIServerException
		{
			synchronized (model)
			{
				NICopyResult[] results = new NICopyResult[pairs.length];
				for (int i = 0; i < pairs.length; i++)
				{
					Map pprc = logical.unit(pairs[i].getSource()).pprcPairs;
					NIRelationship relationship = (NIRelationship) pprc.get(pairs[i]);
					if (relationship != null)
						pprc.put(pairs[i], relationship(pairs[i], synchronous(relationship), true));
					results[i] = new NICopyResultImpl(pairs[i], relationship != null, relationship != null ? 0 : INVALID_PAIR);
				}
				return results;
			}
		}

		public NICopyResult[] terminate(NIResourceIDPair[] pairs, NIPPRCTerminate[] options) throws NIServerException
		{
			synchronized (model)
			{
				NICopyResult[] results = new NICopyResult[pairs.length];
				for (int i = 0; i < pairs.length; i++)
				{
					NIRelationship relationship = (NIRelationship) logical.unit(pairs[i].getSource()).pprcPairs.remove(pairs[i]);
					results[i] = new NICopyResultImpl(pairs[i], relationship != null, relationship != null ? 0 : INVALID_PAIR);
					if (relationship != null)
						model.fire(new NIPPRCTerminateEventImpl(DeviceModel.now(), relationship));
				}
				return results;
			}
		}

		/** suspends the pairs from the first LSS of each pair to the second and removes the paths between them */
		public NICopyResult[] freezeConsistencyGroup(NIResourceIDPair[] pairs) throws NIServerException
		{
			synchronized (model)
			{
				NICopyResult[] results = new NICopyResult[pairs.length];
				for (int i = 0; i < pairs.length; i++)
				{
					NILSSID source = (NILSSID) pairs[i].getSource();
					NILSSID target = (NILSSID) pairs[i].getTarget();
					List paths = paths(source, target);
					Map pprc = logical.unit(source).pprcPairs;
					Object[] keys = pprc.keySet().toArray();
					for (int k = 0; k < keys.length; k++)
					{
						NIResourceIDPair pair = (NIResourceIDPair) keys[k];
						if (same(((NIVolumeID) pair.getSource()).getLSS(), source) && same(((NIVolumeID) pair.getTarget()).getLSS(), target))
							pprc.put(pair, relationship(pair, synchronous((NIRelationship) pprc.get(pair)), true));
					}
					logical.unit(source).pprcPaths.removeAll(paths);
					results[i] = new NICopyResultImpl(pairs[i], !paths.isEmpty(), paths.isEmpty() ? NO_PATH : 0);
				}
				return results;
			}
		}

		/** no LSS of the console is held long busy, so each reset succeeds */
		public NICopyResult[] resetConsistencyGroupLongBusy(NIResourceIDPair[] pairs) throws NIServerException
		{
			NICopyResult[] results = new NICopyResult[pairs.length];
			for (int i = 0; i < pairs.length; i++)
			{
				logical.unit(pairs[i].getSource());
				results[i] = new NICopyResultImpl(pairs[i], true, 0);
			}
			return results;
		}

		/** the links from the source unit to the target unit */
		private List candidates(NILSSID source, NILSSID target) throws NIServerException
		{
			DeviceModel.Unit from = logical.unit(source);
			DeviceModel.Unit to = logical.unit(target);
			List found = new ArrayList();
			for (Iterator it = from.links.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry link = (Map.Entry) it.next();
				Object[] end = (Object[]) link.getValue();
				if (end[0] == to)
					found.add(new NIFCPCandidateConnectionImpl(new NIFCPPortID(source.getESS(), ((Integer) link.getKey()).intValue()),
						new NIFCPPortID(to.id, ((Integer) end[1]).intValue())));
			}
			return found;
		}

		public NICopyResult establishPath(NILSSID source, NILSSID target, NIPPRCEstablishPath[] options,
			NIPPRCCandidateConnection[] connections) throws NIServerException
		{
			synchronized (model)
			{
				NILSSID from = lss(source);
				NILSSID to = lss(target);
				List existing = paths(from, to);
				if (!existing.isEmpty() && has(options, NIPPRCEstablishPathDoNotCreateIfPathExists.class))
					return new NICopyResultImpl(null, true, 0);
				List links = candidates(from, to);
				List paths = new ArrayList();
				for (int i = 0; connections != null && i < connections.length; i++)
				{
					boolean linked = false;
					for (Iterator it = links.iterator(); it.hasNext();)
					{
						NIFCPCandidateConnection link = (NIFCPCandidateConnection) it.next();
						linked |= connections[i] instanceof NIFCPCandidateConnection
							&& link.getSourcePort().getPortID() == connections[i].getSourcePort().getPortID()
							&& link.getAttachedPort().getPortID() == ((NIFCPCandidateConnection) connections[i]).getAttachedPort().getPortID();
					}
					if (!linked)
						return new NICopyResultImpl(null, false, NO_LINK);
					paths.add(new NILogicalPPRCPathImpl(from, to.getLSSNumber(), to.getSSID(),
						to.getESS().getManufacturePlant() + to.getESS().getSequence(), connections[i].getSourcePort(),
						((NIFCPCandidateConnection) connections[i]).getAttachedPort(), 1, to.getESS().getWWNN()));
				}
				if (paths.isEmpty())
					return new NICopyResultImpl(null, false, NO_LINK);
				logical.unit(from).pprcPaths.removeAll(existing);
				logical.unit(from).pprcPaths.addAll(paths);
				return new NICopyResultImpl(null, true, 0);
			}
		}

		/** removes the paths between the LSSs, unless pairs use them and removal is not forced */
		public NICopyResult removePath(NILSSID source, NILSSID target, NIPPRCRemovePath[] options)
			throws NIServerException
		{
			synchronized (model)
			{
				List paths = paths(source, target);
				if (paths.isEmpty())
					return new NICopyResultImpl(null, false, NO_PATH);
				for (Iterator it = logical.unit(source).pprcPairs.keySet().iterator(); it.hasNext();)
				{
					NIResourceIDPair pair = (NIResourceIDPair) it.next();
					if (same(((NIVolumeID) pair.getSource()).getLSS(), source) && same(((NIVolumeID) pair.getTarget()).getLSS(), target)
						&& !has(options, NIPPRCRemovePathForceIfPairsExist.class))
						return new NICopyResultImpl(null, false, NO_LINK);
				}
				logical.unit(source).pprcPaths.removeAll(paths);
				return new NICopyResultImpl(null, true, 0);
			}
		}

		public NICopyServicesQueryResult queryRelationship(NIResourceIDPair[] pairs) throws NIServerException
		{
			synchronized (model)
			{
				List found = new ArrayList();
				for (int i = 0; i < pairs.length; i++)
				{
					Object relationship = logical.unit(pairs[i].getSource()).pprcPairs.get(pairs[i]);
					if (relationship != null)
						found.add(relationship);
				}
				return paired(found);
			}
		}

		/** the pairs a volume of the unit from source up to target (LSS and volume number) is in */
		public NICopyServicesQueryResult queryRelationship(NIVolumeID source, NIVolumeID target) throws NIServerException
		{
			synchronized (model)
			{
				logical.unit(source);
				List found = new ArrayList();
				for (Iterator u = model.units.values().iterator(); u.hasNext();)
					for (Iterator it = ((DeviceModel.Unit) u.next()).pprcPairs.entrySet().iterator(); it.hasNext();)
					{
						Map.Entry entry = (Map.Entry) it.next();
						NIResourceIDPair pair = (NIResourceIDPair) entry.getKey();
						for (int end = 0; end < 2; end++)
						{
							NIVolumeID v = (NIVolumeID) (end == 0 ? pair.getSource() : pair.getTarget());
							if (v.getLSS().getESS().equals(source.getLSS().getESS()) && address(v) >= address(source)
								&& address(v) <= address(target) && !found.contains(entry.getValue()))
								found.add(entry.getValue());
						}
					}
				return found(found);
			}
		}

		public NICopyServicesQueryResult syncQueryRelationship(NIResourceIDPair[] pairs) throws NIServerException
		{
			return queryRelationship(pairs);
		}

		/** no unit is written to, so a pair has no track out of sync */
		public NIQueryOutOfSyncResult queryCopyOutOfSync(NIResourceIDPair[] pairs) throws NIServerException
		{
			synchronized (model)
			{
				for (int i = 0; i < pairs.length; i++)
					if (!logical.unit(pairs[i].getSource()).pprcPairs.containsKey(pairs[i]))
						return new NIQueryOutOfSyncResultImpl(null, false, INVALID_PAIR);
				return new NIQueryOutOfSyncResultImpl(new long[pairs.length], true, 0);
			}
		}

		/** the units have Fibre Channel ports only */
		public NICandidateConnectionResult queryESCONAvailableForPPRC(NILSSID source, NILSSID target)
			throws NIServerException
		{
			lss(source);
			lss(target);
			return new NICandidateConnectionResultImpl(null, null, true, 0);
		}

		public NICandidateConnectionResult queryFCPAvailableForPPRC(NILSSID source, NILSSID target)
			throws NIServerException
		{
			synchronized (model)
			{
				List found = candidates(lss(source), lss(target));
				return new NICandidateConnectionResultImpl(null, (NIFCPCandidateConnection[]) found.toArray(
					new NIFCPCandidateConnection[found.size()]), true, 0);
			}
		}

		public NILogicalPathQueryResult queryPPRCPath(NILSSID[] sources) throws NIServerException
		{
			synchronized (model)
			{
				List found = new ArrayList();
				for (int i = 0; i < sources.length; i++)
					found.addAll(paths(sources[i], null));
				return new NILogicalPathQueryResultImpl((NILogicalPPRCPath[]) found.toArray(
					new NILogicalPPRCPath[found.size()]), true, 0);
			}
		}

		public NILogicalPathQueryResult queryPPRCPath(NIHostPortID[] ports) throws NIServerException
		{
			synchronized (model)
			{
				List found = new ArrayList();
				for (int i = 0; i < ports.length; i++)
					for (Iterator it = logical.unit(ports[i]).pprcPaths.iterator(); it.hasNext();)
					{
						NILogicalPPRCPath path = (NILogicalPPRCPath) it.next();
						if (path.getPort().getPortID() == ports[i].getPortID())
							found.add(path);
					}
				return new NILogicalPathQueryResultImpl((NILogicalPPRCPath[]) found.toArray(
					new NILogicalPPRCPath[found.size()]), true, 0);
			}
		}

		public NIResult refreshESCONConnectivity()
		{
			return new NIResultImpl(true, 0);
		}
	}

	/**
	 * Asynchronous PPRC on the sessions of the console: a session opened on its master LSS starts
	 * over control paths from the master LSS to subordinate LSSs, each needing a PPRC path unless it
	 * is the master itself; it is then running, can be paused, resumed and terminated. The status of
	 * a master LSS is its session number, state (1 running, 2 paused), consistency group interval,
	 * coordination and drain times and number of control paths.
	 */
	static class Async implements NIAsyncPPRCService
	{
		/** result code of a session that runs or is paused already, or is in no such state */
		static final int WRONG_STATE = 0x45;

		private final DeviceModel model;
		private final Remote remote;
		private final LogicalConfiguration logical;

		Async(DeviceModel model, Remote remote, LogicalConfiguration logical)
		{
			this.model = model;
			this.remote = remote;
			this.logical = logical;
		}

		private Map sessions(NILSSID master) throws NIServerException
		{
			return logical.unit(master).asyncSessions;
		}

		private static Integer key(NISessionID session, NILSSID master)
		{
			return new Integer(master.getLSSNumber() << 8 | session.getSessionNumber());
		}

		private NIAsyncPPRCResult start(NISessionID session, int cgInterval, int coordination, int drain, NILSSID master,
			NIResourceIDPair[] paths, int from) throws NIServerException
		{
			synchronized (model)
			{
				master = remote.lss(master);
				int[] state = (int[]) sessions(master).get(key(session, master));
				if (from == 0 && !(CopyServices.sessions(logical.unit(master), master)).containsKey(new Integer(session.getSessionNumber())))
					return new NIAsyncPPRCResultImpl(false, NO_SESSION);
				if (from == 0 ? state != null : state == null || state[1] != 2)
					return new NIAsyncPPRCResultImpl(false, WRONG_STATE);
				for (int i = 0; paths != null && i < paths.length; i++)
				{
					NILSSID subordinate = remote.lss((NILSSID) paths[i].getTarget());
					if (!Remote.same(subordinate, master) && remote.paths(master, subordinate).isEmpty())
						return new NIAsyncPPRCResultImpl(false, Remote.NO_PATH);
				}
				if (from != 0 && cgInterval < 0)
				{
					cgInterval = state[2];
					coordination = state[3];
					drain = state[4];
				}
				sessions(master).put(key(session, master), new int[] { session.getSessionNumber(), 1, cgInterval, coordination,
					drain, paths == null ? 0 : paths.length });
				return new NIAsyncPPRCResultImpl(true, 0);
			}
		}

		public NIAsyncPPRCResult startAsyncPPRC(NISessionID session, int cgInterval, int maxCoordinationTime,
			int maxCGDrainTime, NILSSID master, NIResourceIDPair[] masterSubordinatePairs, NIAsyncPPRC[] options)
			throws NIServerException
		{
			return start(session, cgInterval, maxCoordinationTime, maxCGDrainTime, master, masterSubordinatePairs, 0);
		}

		public NIAsyncPPRCResult resumeAsyncPPRC(NISessionID session, int cgInterval, int maxCoordinationTime,
			int maxCGDrainTime, NILSSID master, NIResourceIDPair[] masterSubordinatePairs, NIAsyncPPRC[] options)
			throws NIServerException
		{
			return start(session, cgInterval, maxCoordinationTime, maxCGDrainTime, master, masterSubordinatePairs, 2);
		}

		public NIAsyncPPRCResult resumeAsyncPPRC(NISessionID session, NILSSID master,
			NIResourceIDPair[] masterSubordinatePairs, NIAsyncPPRC[] options) throws NIServerException
		{
			return start(session, -1, -1, -1, master, masterSubordinatePairs, 2);
		}

		public NIAsyncPPRCResult pauseAsyncPPRC(NISessionID session, NILSSID master,
			NIResourceIDPair[] masterSubordinatePairs, NIAsyncPPRC[] options) throws NIServerException
		{
			synchronized (model)
			{
				int[] state = (int[]) sessions(master).get(key(session, master));
				if (state == null || state[1] != 1)
					return new NIAsyncPPRCResultImpl(false, WRONG_STATE);
				state[1] = 2;
				return new NIAsyncPPRCResultImpl(true, 0);
			}
		}

		public NIAsyncPPRCResult terminateAsyncPPRC(NISessionID session, NILSSID master,
			NIResourceIDPair[] masterSubordinatePairs, NIAsyncPPRC[] options) throws NIServerException
		{
			synchronized (model)
			{
				boolean known = sessions(master).remove(key(session, master)) != null;
				return new NIAsyncPPRCResultImpl(known, known ? 0 : NO_SESSION);
			}
		}

		public NIAsyncPPRCResult forceTerminateAsyncPPRC(NISessionID session, NILSSID master,
			NIResourceIDPair[] masterSubordinatePairs, NIAsyncPPRC[] options) throws NIServerException
		{
			return terminateAsyncPPRC(session, master, masterSubordinatePairs, options);
		}

		public NIAsyncPPRCResult terminateSubordinateAsyncPPRC(NISessionID session, NILSSID subordinate,
			NIESSID master, NIAsyncPPRC[] options) throws NIUnsupportedException
		{
			throw new NIUnsupportedException();
		}

		public NIAsyncPPRCResult forceTerminateSubordinateAsyncPPRC(NISessionID session, NILSSID subordinate,
			NIESSID master, NIAsyncPPRC[] options) throws NIUnsupportedException
		{
			throw new NIUnsupportedException();
		}

		public NIAsyncPPRCStatus queryAsyncPPRC(NILSSID lss) throws NIServerException
		{
			synchronized (model)
			{
				for (Iterator it = sessions(lss).entrySet().iterator(); it.hasNext();)
				{
					Map.Entry entry = (Map.Entry) it.next();
					if (((Integer) entry.getKey()).intValue() >> 8 == lss.getLSSNumber())
						return new NIAsyncPPRCStatusImpl(((int[]) entry.getValue()).clone(), 0, true);
				}
				return new NIAsyncPPRCStatusImpl(null, NO_SESSION, false);
			}
		}

		/** the volumes of the open session of the LSS, or null */
		private Set members(NISessionID session, NILSSID lss) throws NIServerException
		{
			return (Set) CopyServices.sessions(logical.unit(lss), lss).get(new Integer(session.getSessionNumber()));
		}

		/** no unit is written to, so an open session has no increment to drain */
		public NIXDCIncrementStatus queryXDCIncrementStatus(NISessionID session, NILSSID lss, NIXDCQueryIncr[] options)
			throws NIServerException
		{
			synchronized (model)
			{
				return new NIXDCIncrementStatusImpl(0, members(session, lss) != null ? 0 : NO_SESSION);
			}
		}

		/** no unit is written to, so no track of the members of an open session is out of sync */
		public NIXDCOutOfSyncStatus queryXDCOutOfSync(NISessionID session, NILSSID lss, NIXDCQueryOOS[] options)
			throws NIServerException
		{
			synchronized (model)
			{
				return new NIXDCOutOfSyncStatusImpl(0, members(session, lss) != null ? 0 : NO_SESSION);
			}
		}

		public NIXDCSessionStatus queryXDCSession(NISessionID session, NILSSID lss, NIXDCQuerySession[] options)
			throws NIUnsupportedException
		{
			throw new NIUnsupportedException();
		}

		/** for each open session of the LSS: its number, the number of its volumes and their numbers */
		public NIXDCSessionStatus queryXDCSession(NILSSID lss, NIXDCQuerySession[] options) throws NIServerException
		{
			synchronized (model)
			{
				List information = new ArrayList();
				for (Iterator it = CopyServices.sessions(logical.unit(lss), lss).entrySet().iterator(); it.hasNext();)
				{
					Map.Entry session = (Map.Entry) it.next();
					information.add(session.getKey());
					information.add(new Integer(((Set) session.getValue()).size()));
					information.addAll((Set) session.getValue());
				}
				int[] codes = new int[information.size()];
				for (int i = 0; i < codes.length; i++)
					codes[i] = ((Integer) information.get(i)).intValue();
				return new NIXDCSessionStatusImpl(codes, codes.length > 0 ? 0 : NO_SESSION, codes.length > 0);
			}
		}
	}
}
