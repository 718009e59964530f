package rsCopyServices.engine;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Stand-in for the engine's task execution: applies one task to the device model, writes one
 * status per pair ("Success" or a sense string), sets the response value of queries and sends
 * the event records of what changed. Task types: 1 PPRC establish, 3 suspend, 4 terminate,
 * 5 FlashCopy establish, 6 establish path, 7 remove path, 8 FlashCopy withdraw, 9 freeze,
 * 10 reset long busy, 12 FCP connectivity, 14 session (options 44 open, 45 close, 46 add
 * members, 47 remove members), 15 Global Mirror start/resume, 16 pause (41) or terminate
 * (42, 64), 17-19 XDC queries, 20 Global Mirror query.
 */
class TaskRunner
{
	private static final int[] TYPES = { 1, 3, 4, 5, 6, 7, 8, 9, 10, 12, 14, 15, 16, 17, 18, 19, 20 };

	/** additional sense codes (sense key 0x0f) */
	static final int NO_VOLUME = 0x11;
	static final int EXISTS = 0x12;
	static final int NO_PATH = 0x13;
	static final int NO_RELATIONSHIP = 0x15;
	static final int NO_LSS = 0x16;
	static final int PAIRS_EXIST = 0x1b;
	static final int NO_SESSION = 0x22;
	static final int BAD_PORT = 0x26;
	static final int SESSION_OPEN = 0xc9;

	private final rsEngine engine;
	private final TaskServant t;
	private final int clientId;
	private final UnitServant source;
	private final UnitServant target;

	TaskRunner(rsEngine engine, TaskServant task, int clientId)
	{
		this.engine = engine;
		this.t = task;
		this.clientId = clientId;
		source = engine.getUnit(task.sourceSequence);
		target = engine.getUnit(task.targetSequence);
	}

	static boolean isKnownType(int type)
	{
		for (int i = 0; i < TYPES.length; i++)
			if (TYPES[i] == type)
				return true;
		return false;
	}

	/** a status with sense key 0x0f and the given additional code */
	static String sense(int code)
	{
		String hex = Integer.toHexString(code);
		return "Failed: sense= 00000000000000" + "0f " + (hex.length() < 2 ? "0" + hex : hex);
	}

	/** runs the task; true when every status is Success */
	boolean run()
	{
		String[] status;
		switch (t.type)
		{
		case 5: status = flashCopyEstablish(); break;
		case 8: status = flashCopyWithdraw(); break;
		case 1: status = pprcEstablish(); break;
		case 3: status = pprcSuspend(); break;
		case 4: status = pprcTerminate(); break;
		case 6: status = one(establishPath()); break;
		case 7: status = one(removePath()); break;
		case 9: status = one(freeze()); break;
		case 12: status = one(fcpConnect()); break;
		case 14: status = one(session()); break;
		case 15: status = one(globalMirrorStart()); break;
		case 16: status = one(globalMirrorStop()); break;
		case 10:
			status = one(lcu(source, t.sourceLss) == null ? sense(NO_LSS) : "Success");
			break;
		default: status = one(query()); break;
		}
		t.textStatus = status;
		for (int i = 0; i < status.length; i++)
			if (!"Success".equals(status[i]))
				return false;
		return true;
	}

	private static String[] one(String status)
	{
		return new String[] { status };
	}

	private static LcuServant lcu(UnitServant unit, int lss)
	{
		return unit == null ? null : unit.lcu(lss);
	}

	private static VolumeServant volume(UnitServant unit, int lss, int vol)
	{
		return unit == null ? null : unit.volume(lss, vol);
	}

	private int pairs()
	{
		return Math.max(t.sourceVolumes.length, t.targetVolumes.length);
	}

	private VolumeServant sourceVolume(int i)
	{
		return i < t.sourceVolumes.length ? volume(source, t.sourceLss, t.sourceVolumes[i]) : null;
	}

	private VolumeServant targetVolume(int i)
	{
		return i < t.targetVolumes.length ? volume(target, t.targetLss, t.targetVolumes[i]) : null;
	}

	/** a relationship event seen from volume v, with its old and new peer ("" for none) */
	private void relationshipEvent(int id, VolumeServant v, String oldPeer, String newPeer)
	{
		UnitServant u = v.lcu.unit;
		engine.sendEvent(id, new String[] { u.type, u.model, "Unknown", u.sequence, Long.toString(u.wwnn),
			Integer.toString(v.lcu.number), Integer.toString(v.lcu.ssid), Integer.toString(v.number),
			Boolean.toString(v.getPPRCPeerInfo().length > 0 && v.getPPRCPeerInfo()[0].indexOf("true") > 0),
			oldPeer, newPeer });
	}

	private String[] flashCopyEstablish()
	{
		String[] status = new String[pairs()];
		for (int i = 0; i < status.length; i++)
		{
			VolumeServant s = sourceVolume(i);
			VolumeServant d = targetVolume(i);
			if (s == null || d == null)
				status[i] = sense(NO_VOLUME);
			else if (s == d || d.isFlashCopyTarget() || s.find(s.flashCopies, d) != null)
				status[i] = sense(EXISTS);
			else
			{
				Map flags = new HashMap();
				flags.put("persistent", Boolean.toString(t.hasOption(30)));
				flags.put("recording", Boolean.toString(t.hasOption(21)));
				flags.put("background", Boolean.toString(!t.hasOption(12)));
				flags.put("backgroundActive", "false");
				flags.put("targetWriteInhibit", Boolean.toString(t.hasOption(20)));
				flags.put("revertible", Boolean.toString(t.hasOption(51)));
				flags.put("sourceWriteInhibit", Boolean.toString(t.hasOption(52)));
				flags.put("fcSequence", Integer.toString(engine.nextFlashCopySequence()));
				flags.put("outOfSync", t.hasOption(12) ? VolumeServant.TRACKS : "0");
				VolumeServant.Peer onSource = new VolumeServant.Peer(d, false);
				VolumeServant.Peer onTarget = new VolumeServant.Peer(s, true);
				onSource.flags = flags;
				onTarget.flags = flags;
				s.flashCopies.add(onSource);
				d.flashCopies.add(onTarget);
				status[i] = "Success";
				relationshipEvent(7, s, "", VolumeServant.record(onSource, false));
			}
		}
		return status;
	}

	private String[] flashCopyWithdraw()
	{
		String[] status = new String[pairs()];
		for (int i = 0; i < status.length; i++)
		{
			boolean allTargets = "undefined".equals(t.targetSequence);
			boolean allSources = "undefined".equals(t.sourceSequence);
			VolumeServant v = allSources ? targetVolume(i) : sourceVolume(i);
			if (v == null || (!allSources && !allTargets && targetVolume(i) == null))
			{
				status[i] = sense(NO_VOLUME);
				continue;
			}
			Vector chosen = new Vector();
			for (int r = 0; r < v.flashCopies.size(); r++)
			{
				VolumeServant.Peer p = (VolumeServant.Peer) v.flashCopies.get(r);
				if (allTargets ? !p.peerIsSource : allSources ? p.peerIsSource : p.peer == targetVolume(i) && !p.peerIsSource)
					chosen.add(p);
			}
			if (chosen.isEmpty())
			{
				status[i] = sense(NO_RELATIONSHIP);
				continue;
			}
			for (int r = 0; r < chosen.size(); r++)
			{
				VolumeServant.Peer p = (VolumeServant.Peer) chosen.get(r);
				if (t.hasOption(32))
				{
					p.flags.put("background", "true");
					p.flags.put("outOfSync", "0");
					continue;
				}
				VolumeServant s = allSources ? p.peer : v;
				VolumeServant.Peer onSource = allSources ? p.peer.find(p.peer.flashCopies, v) : p;
				String old = VolumeServant.record(onSource, false);
				s.flashCopies.remove(onSource);
				onSource.peer.flashCopies.remove(onSource.peer.find(onSource.peer.flashCopies, s));
				relationshipEvent(8, s, old, "");
			}
			status[i] = "Success";
		}
		return status;
	}

	private LcuServant.Path path(LcuServant from, UnitServant to, int lss)
	{
		return (LcuServant.Path) from.paths.get(to.sequence + ":" + lss);
	}

	private String[] pprcEstablish()
	{
		String[] status = new String[pairs()];
		for (int i = 0; i < status.length; i++)
		{
			VolumeServant s = sourceVolume(i);
			VolumeServant d = targetVolume(i);
			if (s == null || d == null || s == d)
			{
				status[i] = sense(NO_VOLUME);
				continue;
			}
			if (path(s.lcu, target, t.targetLss) == null)
			{
				status[i] = sense(NO_PATH);
				continue;
			}
			VolumeServant.Peer existing = s.find(s.pprcs, d);
			if (existing != null)
			{
				if (!existing.peerIsSource && "suspended".equals(existing.flags.get("state")))
				{
					String old = VolumeServant.record(existing, true);
					existing.flags.put("state", "fullDuplex");
					existing.flags.put("suspendReason", "0");
					existing.flags.put("outOfSync", "0");
					existing.synced = new java.util.Date();
					relationshipEvent(12, s, old, VolumeServant.record(existing, true));
				}
				status[i] = existing.peerIsSource ? sense(EXISTS) : "Success";
				continue;
			}
			boolean secondaryTaken = false;
			for (int r = 0; r < d.pprcs.size(); r++)
				if (((VolumeServant.Peer) d.pprcs.get(r)).peerIsSource)
					secondaryTaken = true;
			if (secondaryTaken)
			{
				status[i] = sense(EXISTS);
				continue;
			}
			Map flags = new HashMap();
			flags.put("extendedDistance", Boolean.toString(t.hasOption(17)));
			flags.put("state", t.hasOption(19) ? "suspended" : t.hasOption(17) ? "copyPending" : "fullDuplex");
			flags.put("suspendReason", t.hasOption(19) ? "3" : "0");
			flags.put("readFromSecondary", Boolean.toString(t.hasOption(16)));
			flags.put("outOfSync", t.hasOption(17) || t.hasOption(19) ? VolumeServant.TRACKS : "0");
			VolumeServant.Peer onSource = new VolumeServant.Peer(d, false);
			VolumeServant.Peer onTarget = new VolumeServant.Peer(s, true);
			onSource.flags = flags;
			onTarget.flags = flags;
			s.pprcs.add(onSource);
			d.pprcs.add(onTarget);
			status[i] = "Success";
			relationshipEvent(10, s, "", VolumeServant.record(onSource, true));
		}
		return status;
	}

	private VolumeServant.Peer primaryPeer(int i)
	{
		VolumeServant s = sourceVolume(i);
		// an unconditional request issued at the source names no target unit: the source's own pair
		for (int j = 0; s != null && target == null && j < s.pprcs.size(); j++)
			if (!((VolumeServant.Peer) s.pprcs.get(j)).peerIsSource)
				return (VolumeServant.Peer) s.pprcs.get(j);
		VolumeServant d = targetVolume(i);
		if (s == null || d == null)
			return null;
		VolumeServant.Peer p = s.find(s.pprcs, d);
		return (p == null || p.peerIsSource) ? null : p;
	}

	private String[] pprcSuspend()
	{
		String[] status = new String[pairs()];
		for (int i = 0; i < status.length; i++)
		{
			VolumeServant.Peer p = primaryPeer(i);
			if (p == null)
			{
				status[i] = sense(sourceVolume(i) == null || targetVolume(i) == null ? NO_VOLUME : NO_RELATIONSHIP);
				continue;
			}
			suspend(sourceVolume(i), p, 3);
			status[i] = "Success";
		}
		return status;
	}

	private void suspend(VolumeServant s, VolumeServant.Peer p, int reason)
	{
		String old = VolumeServant.record(p, true);
		p.flags.put("state", "suspended");
		p.flags.put("suspendReason", Integer.toString(reason));
		relationshipEvent(12, s, old, VolumeServant.record(p, true));
	}

	private String[] pprcTerminate()
	{
		String[] status = new String[pairs()];
		for (int i = 0; i < status.length; i++)
		{
			VolumeServant.Peer p = primaryPeer(i);
			if (p == null)
			{
				status[i] = sense(sourceVolume(i) == null || targetVolume(i) == null ? NO_VOLUME : NO_RELATIONSHIP);
				continue;
			}
			VolumeServant s = sourceVolume(i);
			String old = VolumeServant.record(p, true);
			s.pprcs.remove(p);
			p.peer.pprcs.remove(p.peer.find(p.peer.pprcs, s));
			relationshipEvent(11, s, old, "");
			status[i] = "Success";
		}
		return status;
	}

	private static int hex(String s)
	{
		String v = s.trim().toLowerCase();
		return Integer.parseInt(v.startsWith("0x") ? v.substring(2) : v, 16);
	}

	private String establishPath()
	{
		LcuServant from = lcu(source, t.sourceLss);
		LcuServant to = lcu(target, t.targetLss);
		if (from == null || to == null)
			return sense(NO_LSS);
		if (t.sourcePorts == null || t.targetPorts == null || t.sourcePorts.length != t.targetPorts.length
			|| t.sourcePorts.length == 0)
			return sense(BAD_PORT);
		LcuServant.Path path = new LcuServant.Path();
		path.target = to;
		path.sourcePorts = new int[t.sourcePorts.length];
		path.targetPorts = new String[t.sourcePorts.length];
		for (int i = 0; i < t.sourcePorts.length; i++)
		{
			int port = source.portIndex(t.sourcePorts[i]);
			String link = port < 0 ? null : source.links[port];
			try
			{
				if (link == null || !link.startsWith(target.sequence + ":")
					|| hex(link.substring(link.indexOf(':') + 1)) != hex(t.targetPorts[i]))
					return sense(BAD_PORT);
			}
			catch (NumberFormatException e)
			{
				return sense(BAD_PORT);
			}
			path.sourcePorts[i] = port;
			path.targetPorts[i] = link.substring(link.indexOf(':') + 1);
		}
		from.paths.put(target.sequence + ":" + t.targetLss, path);
		engine.sendEvent(15, new String[] { source.sequence, Integer.toString(t.sourceLss) });
		return "Success";
	}

	/** the PPRC pairs from volumes of one LSS to volumes of another, as primary-side peers */
	private Vector pairsBetween(LcuServant from, LcuServant to)
	{
		Vector found = new Vector();
		for (int v = 0; v < from.volumes.length; v++)
		{
			VolumeServant vol = from.volumes[v];
			for (int r = 0; vol != null && r < vol.pprcs.size(); r++)
			{
				VolumeServant.Peer p = (VolumeServant.Peer) vol.pprcs.get(r);
				if (!p.peerIsSource && p.peer.lcu == to)
					found.add(new Object[] { vol, p });
			}
		}
		return found;
	}

	private String removePath()
	{
		LcuServant from = lcu(source, t.sourceLss);
		LcuServant to = lcu(target, t.targetLss);
		if (from == null || to == null)
			return sense(NO_LSS);
		if (path(from, target, t.targetLss) == null)
			return sense(NO_PATH);
		if (!t.hasOption(33) && !pairsBetween(from, to).isEmpty())
			return sense(PAIRS_EXIST);
		from.paths.remove(target.sequence + ":" + t.targetLss);
		engine.sendEvent(16, new String[] { source.sequence, Integer.toString(t.sourceLss) });
		return "Success";
	}

	private String freeze()
	{
		LcuServant from = lcu(source, t.sourceLss);
		LcuServant to = lcu(target, t.targetLss);
		if (from == null || to == null)
			return sense(NO_LSS);
		Vector pairs = pairsBetween(from, to);
		for (int i = 0; i < pairs.size(); i++)
		{
			Object[] pair = (Object[]) pairs.get(i);
			suspend((VolumeServant) pair[0], (VolumeServant.Peer) pair[1], 5);
		}
		if (from.paths.remove(target.sequence + ":" + t.targetLss) != null)
			engine.sendEvent(16, new String[] { source.sequence, Integer.toString(t.sourceLss) });
		return "Success";
	}

	private String fcpConnect()
	{
		if (lcu(source, t.sourceLss) == null || lcu(target, t.targetLss) == null)
			return sense(NO_LSS);
		Vector links = new Vector();
		for (int i = 0; i < source.ports.length; i++)
		{
			String link = source.links[i];
			if (link != null && link.startsWith(target.sequence + ":"))
				links.add(source.ports[i] + ":" + link.substring(link.indexOf(':') + 1));
		}
		engine.putFCPConnect(clientId, t.name, (String[]) links.toArray(new String[0]));
		return "Success";
	}

	private void sessionEvent(int id, LcuServant lcu, int vol)
	{
		engine.sendEvent(id, new String[] { lcu.unit.sequence, Integer.toString(lcu.number), Integer.toString(vol),
			Integer.toString(t.session), Integer.toString(lcu.ssid) });
	}

	private String session()
	{
		LcuServant lcu = lcu(source, t.sourceLss);
		if (lcu == null)
			return sense(NO_LSS);
		Integer key = new Integer(t.session);
		TreeSet members = lcu.session(t.session);
		if (t.hasOption(44))
		{
			if (members != null)
				return sense(SESSION_OPEN);
			lcu.sessions.put(key, new TreeSet());
			return "Success";
		}
		if (members == null)
			return sense(NO_SESSION);
		if (t.hasOption(45))
		{
			lcu.sessions.remove(key);
			lcu.globalMirror.remove(key);
			return "Success";
		}
		for (int i = 0; i < t.sourceVolumes.length; i++)
			if (lcu.volume(t.sourceVolumes[i]) == null)
				return sense(NO_VOLUME);
		for (int i = 0; i < t.sourceVolumes.length; i++)
		{
			Integer vol = new Integer(t.sourceVolumes[i]);
			if (t.hasOption(46) && members.add(vol))
				sessionEvent(0, lcu, t.sourceVolumes[i]);
			else if (t.hasOption(47) && members.remove(vol))
				sessionEvent(128, lcu, t.sourceVolumes[i]);
		}
		return "Success";
	}

	private String globalMirrorStart()
	{
		UnitServant master = engine.getUnit(t.querySequence);
		LcuServant lcu = lcu(master, t.queryLss);
		if (lcu == null)
			return sense(NO_LSS);
		if (lcu.session(t.session) == null)
			return sense(NO_SESSION);
		for (int i = 0; i < t.subordinateSequences.length; i++)
			if (engine.getUnit(t.subordinateSequences[i]) == null)
				return sense(NO_LSS);
		lcu.globalMirror.put(new Integer(t.session), new Integer(1));
		engine.sendEvent(35, new String[] { Integer.toString(t.session), master.sequence });
		return "Success";
	}

	private String globalMirrorStop()
	{
		UnitServant unit = engine.getUnit(t.querySequence);
		LcuServant lcu = lcu(unit, t.queryLss);
		if (lcu == null)
			return sense(NO_LSS);
		if (t.masterSequence != null && !t.masterSequence.equals(t.querySequence))
			return "Success";
		Integer key = new Integer(t.session);
		if (!lcu.globalMirror.containsKey(key))
			return sense(NO_SESSION);
		if (t.hasOption(41))
			lcu.globalMirror.put(key, new Integer(2));
		else
			lcu.globalMirror.remove(key);
		return "Success";
	}

	private String query()
	{
		LcuServant lcu = lcu(engine.getUnit(t.querySequence), t.queryLss);
		if (lcu == null)
			return sense(NO_LSS);
		TreeSet members = lcu.session(t.session);
		switch (t.type)
		{
		case 18:
			long tracks = 0;
			for (Iterator it = members == null ? new TreeSet().iterator() : members.iterator(); it.hasNext();)
			{
				VolumeServant v = lcu.volume(((Integer) it.next()).intValue());
				for (int r = 0; r < v.pprcs.size(); r++)
					tracks += Long.parseLong((String) ((VolumeServant.Peer) v.pprcs.get(r)).flags.get("outOfSync"));
			}
			t.responseInt = (int) tracks;
			break;
		case 19:
			t.responseInt = members == null ? 0 : members.size();
			// session 0: the members of all sessions of the LSS
			for (Iterator it = lcu.sessions.values().iterator(); t.session == 0 && it.hasNext();)
				t.responseInt += ((TreeSet) it.next()).size();
			break;
		case 20:
			t.responseInt = 0;
			for (Iterator it = lcu.globalMirror.values().iterator(); it.hasNext();)
				t.responseInt = ((Integer) it.next()).intValue();
			break;
		default:
			t.responseInt = 0;
		}
		return "Success";
	}
}
