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
 * fire the FlashCopy events. A session of an LSS holds volumes of that LSS. The console's units
 * have no PPRC links: no PPRC pair or path can be made (Remote), and nothing goes over one.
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
					unit.flashCopies.size() + 1));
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
			return found(found);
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
	 * PPRC between the console's units, which have no links: the queries find no pair, path or
	 * candidate connection, and every establish fails for want of a path.
	 */
	static class Remote implements NIPPRCService
	{
		/** result code of a request that needs a PPRC path */
		static final int NO_PATH = 0x0F;

		private final LogicalConfiguration logical;

		Remote(LogicalConfiguration logical)
		{
			this.logical = logical;
		}

		private NICopyResult[] noPath(NIResourceIDPair[] pairs) throws NIServerException
		{
			NICopyResult[] results = new NICopyResult[pairs.length];
			for (int i = 0; i < pairs.length; i++)
			{
				logical.unit(pairs[i].getSource());
				results[i] = new NICopyResultImpl(pairs[i], false, NO_PATH);
			}
			return results;
		}

		private static NICopyServicesQueryResult none()
		{
			return new NICopyServicesQueryResultImpl(null, true, 0);
		}

		public NICopyResult[] establish(NIResourceIDPair[] pairs, NIPPRCEstablish[] options) throws NIServerException
		{
			return noPath(pairs);
		}

		public NICopyResult[] suspend(NIResourceIDPair[] pairs, NIPPRCSuspend[] options) throws NIServerException
		{
			return noPath(pairs);
		}

		public NICopyResult[] terminate(NIResourceIDPair[] pairs, NIPPRCTerminate[] options) throws NIServerException
		{
			return noPath(pairs);
		}

		public NICopyResult[] freezeConsistencyGroup(NIResourceIDPair[] pairs) throws NIServerException
		{
			return noPath(pairs);
		}

		public NICopyResult[] resetConsistencyGroupLongBusy(NIResourceIDPair[] pairs) throws NIServerException
		{
			return noPath(pairs);
		}

		public NICopyResult establishPath(NILSSID source, NILSSID target, NIPPRCEstablishPath[] options,
			NIPPRCCandidateConnection[] connections) throws NIServerException
		{
			logical.unit(source);
			return new NICopyResultImpl(null, false, NO_PATH);
		}

		public NICopyResult removePath(NILSSID source, NILSSID target, NIPPRCRemovePath[] options)
			throws NIServerException
		{
			logical.unit(source);
			return new NICopyResultImpl(null, false, NO_PATH);
		}

		public NICopyServicesQueryResult queryRelationship(NIResourceIDPair[] pairs)
		{
			return none();
		}

		public NICopyServicesQueryResult queryRelationship(NIVolumeID source, NIVolumeID target)
		{
			return none();
		}

		public NICopyServicesQueryResult syncQueryRelationship(NIResourceIDPair[] pairs)
		{
			return none();
		}

		public NIQueryOutOfSyncResult queryCopyOutOfSync(NIResourceIDPair[] pairs)
		{
			return new NIQueryOutOfSyncResultImpl(null, false, NO_PATH);
		}

		public NICandidateConnectionResult queryESCONAvailableForPPRC(NILSSID source, NILSSID target)
			throws NIServerException
		{
			logical.unit(source);
			return new NICandidateConnectionResultImpl(null, null, true, 0);
		}

		public NICandidateConnectionResult queryFCPAvailableForPPRC(NILSSID source, NILSSID target)
			throws NIServerException
		{
			return queryESCONAvailableForPPRC(source, target);
		}

		public NILogicalPathQueryResult queryPPRCPath(NILSSID[] sources)
		{
			return new NILogicalPathQueryResultImpl(null, true, 0);
		}

		public NILogicalPathQueryResult queryPPRCPath(NIHostPortID[] ports)
		{
			return new NILogicalPathQueryResultImpl(null, true, 0);
		}

		public NIResult refreshESCONConnectivity()
		{
			return new NIResultImpl(true, 0);
		}
	}
}
