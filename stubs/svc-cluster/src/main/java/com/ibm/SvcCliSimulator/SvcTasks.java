/*
 * Acts only on the rows of the shared ClusterModel, the in-memory map of file lines and the
 * per-switch status map. Each command therefore takes effect as soon as it returns and touches no
 * disk, node or switch. On a real SVC cluster, copies, migrations and node changes act on hardware
 * and take time.
 */
package com.ibm.SvcCliSimulator;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the configuration commands of an SVC storage cluster and of the switches of a
 * blade (2062) cluster, used by SvcCli: pools, volumes, FlashCopy, remote copy, quorum,
 * migration, cluster, error log, dumps, configuration backup and the files the cluster keeps
 * (read with "cat" and copied with the pscp.exe stand-in), on the same ClusterModel.
 * <p>
 * An address listed in the table "switch" (column "address") is a switch: it answers the switch
 * commands ("show nodes local", "node svc S/N servicemode|delete|reload|exec command", "show eol
 * status", ...); the nodes on a switch are those whose "ethernet cable part number" is its
 * address, their slot and number the last two parts of their "front panel id". A command given
 * with "node svc S/N exec" runs on that node in service mode.
 */
public class SvcTasks {
	/** run() returns this for a command that SvcCli answers itself */
	public static final int NOT_MINE = Integer.MIN_VALUE;
	/** return code of a command refused in the current state of the objects */
	public static final int E_STATE = 0x9131;
	/** return code of a "cat" of a missing file */
	public static final int E_NO_FILE = 1;

	static final String[] LOCALES = {"en_US", "zh_CN", "zh_TW", "ja_JP", "fr_FR", "de_DE", "it_IT", "es_ES",
		"ko_KR", "pt_BR"};

	private final ClusterModel model;
	/** path -> lines of the files of the cluster */
	private final Map files = new HashMap();
	/** switch address -> return code of its last command (show eol status) */
	private final Map lastStatus = new HashMap();

	public SvcTasks(ClusterModel model) {
		this.model = model;
	}

	/** @return the lines of a file of the cluster, or null */
	public synchronized List file(String path) {
		return (List) files.get(path);
	}

	/** Adds or replaces a file of the cluster. */
	public synchronized void putFile(String path, List lines) {
		files.put(path, new ArrayList(lines));
	}

	/**
	 * Runs a command of these tasks.
	 * @return the return code, or NOT_MINE
	 */
	public int run(String command, SvcCli.Args args, List tokens, List out, String localAddress) {
		if (!model.select("switch", "address", localAddress).isEmpty()) {
			return switchCommand(tokens, out, localAddress);
		}
		String x = args.get("-x");
		if (command.equals("svinfo")) {
			return svinfo(x, args, out);
		}
		if (command.equals("svmdiskgrp")) {
			return "modify".equals(x) ? NOT_MINE : pool(x, args, out);
		}
		if (command.equals("svvdisk")) {
			return volume(x, args, out);
		}
		if (command.equals("svmdisk")) {
			return mdisk(x, args, out);
		}
		if (command.equals("svmigrate")) {
			return migrate(args, out);
		}
		if (command.equals("svflash")) {
			return flash(x, args, out);
		}
		if (command.equals("svremote")) {
			return remote(x, args, out);
		}
		if (command.equals("svcluster")) {
			return cluster(x, args, out);
		}
		if (command.equals("svservice") && "locale".equals(x)) {
			int locale = number(args.get("-c"));
			if (locale < 0 || locale >= LOCALES.length) {
				return error(out, SvcCli.E_INVALID, "locale " + args.get("-c"));
			}
			local().put("cluster locale", LOCALES[locale]);
			return 0;
		}
		if (command.equals("svfeature")) {
			return feature(x, args, out);
		}
		if (command.equals("sverrorlog")) {
			return errorLog(x, args, out);
		}
		if (command.equals("svcconfig")) {
			return config(tokens, args, out);
		}
		if (command.equals("cat")) {
			return cat(tokens.size() > 1 ? (String) tokens.get(1) : null, out);
		}
		if (command.equals("pscp-put") && tokens.size() == 3) {
			// a file written by the pscp.exe stand-in: path and base64 content
			String text = new String(Base64.getDecoder().decode((String) tokens.get(2)), StandardCharsets.UTF_8);
			putFile((String) tokens.get(1), Arrays.asList(text.split("\r?\n")));
			return 0;
		}
		return NOT_MINE;
	}

	// ------------------------------------------------------------------ helpers

	private static int error(List out, int rc, String text) {
		out.add("CMMVC" + rc + "E " + text);
		return rc;
	}

	private static int number(String value) {
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			return -1;
		}
	}

	private static long bytes(String value) {
		return value == null || value.length() == 0 ? 0 : Long.parseLong(value);
	}

	/** @return the size of -c in bytes (-u kb: kilobytes, else megabytes) */
	private static long size(SvcCli.Args args) {
		long size = bytes(args.get("-c"));
		return "kb".equals(args.get("-u")) ? size * 1024 : size * 1024 * 1024;
	}

	private Map local() {
		return (Map) model.select("cluster", "location", "local").get(0);
	}

	private Map object(String table, String key) {
		return model.find(table, key);
	}

	private List list(String value) {
		List result = new ArrayList();
		String[] parts = value == null ? new String[0] : value.split("[:,]");
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].length() > 0) {
				result.add(parts[i]);
			}
		}
		return result;
	}

	private long free(String pool) {
		return Long.parseLong(model.get("mdisk_grp", object("mdisk_grp", pool), "free capacity"));
	}

	private void setName(Map obj, String table, SvcCli.Args args, String prefix) {
		if (args.get("-l") != null) {
			obj.put("name", args.get("-l"));
		} else {
			obj.put("name", prefix + obj.get("id"));
		}
	}

	private boolean nameTaken(String table, SvcCli.Args args) {
		return args.get("-l") != null && object(table, args.get("-l")) != null;
	}

	/** Adds a dump file of a node. @return its path */
	private String addDump(Map node, String type, String dir, String prefix, List lines) {
		int n = model.select("dump", "type", type).size() + 1;
		String path = "/dumps/" + dir + "/" + (prefix != null ? prefix : type) + "_" + node.get("id") + "_" + n;
		Map dump = new LinkedHashMap();
		dump.put("node id", node.get("id"));
		dump.put("type", type);
		dump.put("filename", path);
		model.table("dump").add(dump);
		putFile(path, lines);
		return path;
	}

	private Map configNode() {
		return (Map) model.select("node", "config node", "yes").get(0);
	}

	private int cat(String path, List out) {
		List lines = file(path);
		if (lines == null) {
			out.add("cat: " + path + ": No such file or directory");
			return E_NO_FILE;
		}
		out.addAll(lines);
		return 0;
	}

	// ------------------------------------------------------------------ svinfo

	private int svinfo(String x, SvcCli.Args args, List out) {
		if ("freeextents".equals(x)) {
			Map mdisk = object("mdisk", args.get("-n"));
			if (mdisk == null) {
				return error(out, SvcCli.E_NO_OBJECT, "mdisk " + args.get("-n") + " not found");
			}
			long extents = 0;
			String pool = (String) mdisk.get("mdisk_grp id");
			if (pool != null && pool.length() > 0) {
				long used = 0;
				for (Iterator i = model.select("vdisk", "mdisk_grp id", pool).iterator(); i.hasNext();) {
					used += bytes((String) ((Map) i.next()).get("capacity"));
				}
				extents = (bytes((String) mdisk.get("capacity")) - share(mdisk, used)) / extent(pool);
			}
			out.add("id" + args.delim + mdisk.get("id"));
			out.add("number of extents" + args.delim + extents);
			return 0;
		}
		if ("extent".equals(x) && ("mdisk".equals(args.get("-o")) || "vdisk".equals(args.get("-o")))) {
			// the extents of the volumes on an mdisk (-o mdisk) or of a volume on the mdisks (-o vdisk)
			boolean ofMdisk = "mdisk".equals(args.get("-o"));
			Map obj = object(args.get("-o"), args.get("-n"));
			if (obj == null) {
				return error(out, SvcCli.E_NO_OBJECT, args.get("-o") + " " + args.get("-n") + " not found");
			}
			if (args.has("-t")) {
				out.add("id" + args.delim + "number of extents");
			}
			String pool = (String) obj.get("mdisk_grp id");
			List others = pool == null || pool.length() == 0 ? new ArrayList()
				: model.select(ofMdisk ? "vdisk" : "mdisk", "mdisk_grp id", pool);
			for (Iterator i = others.iterator(); i.hasNext();) {
				Map other = (Map) i.next();
				long extents = share(ofMdisk ? obj : other, bytes((String) (ofMdisk ? other : obj).get("capacity")))
					/ extent(pool);
				if (extents > 0) {
					out.add(other.get("id") + args.delim + extents);
				}
			}
			return 0;
		}
		if ("elog".equals(x) || "elogbytype".equals(x) || "elogbyseqnum".equals(x)) {
			return elog(x, args, out);
		}
		return NOT_MINE;
	}

	/** @return the part of a size in bytes that lies on an mdisk: extents are spread over a pool's mdisks by capacity */
	private long share(Map mdisk, long size) {
		return (long) ((double) size * bytes((String) mdisk.get("capacity")) / Math.max(1,
			Long.parseLong(model.get("mdisk_grp", object("mdisk_grp", (String) mdisk.get("mdisk_grp id")), "capacity"))));
	}

	/** @return the extent size of a pool in bytes */
	private long extent(String pool) {
		return bytes((String) object("mdisk_grp", pool).get("extent size")) * 1024 * 1024;
	}

	static final String ELOG_COLUMNS = "object type:object id:copy id:error code:first timestamp:last timestamp:"
		+ "root sequence number:sequence number:status:fixed:event count:config";

	private int elog(String x, SvcCli.Args args, List out) {
		String[] columns = ELOG_COLUMNS.split(":");
		List rows = new ArrayList();
		for (Iterator i = model.table("elog").iterator(); i.hasNext();) {
			Map e = (Map) i.next();
			if (args.has("-e") && !"yes".equals(e.get("config"))) {
				continue;
			}
			if (args.has("-f") && "yes".equals(e.get("fixed"))) {
				continue;
			}
			if ("elogbytype".equals(x) && (!e.get("object type").equals(args.get("-o"))
				|| (args.get("-n") != null && !e.get("object id").equals(args.get("-n"))))) {
				continue;
			}
			if ("elogbyseqnum".equals(x) && !(e.get("sequence number").equals(args.get("-s"))
				|| e.get("root sequence number").equals(args.get("-r")))) {
				continue;
			}
			rows.add(e);
		}
		if (rows.isEmpty()) {
			out.add("Command completed successfully, no data to be displayed.");
			return 0;
		}
		if (args.has("-t")) {
			out.add(ELOG_COLUMNS.replace(":", args.delim));
		}
		for (Iterator i = rows.iterator(); i.hasNext();) {
			Map e = (Map) i.next();
			StringBuffer line = new StringBuffer();
			for (int c = 0; c < columns.length; c++) {
				line.append(c > 0 ? args.delim : "").append(e.get(columns[c]));
			}
			out.add(line.toString());
		}
		return 0;
	}

	// ------------------------------------------------------------------ pools, volumes, mdisks

	private int pool(String x, SvcCli.Args args, List out) {
		if ("create".equals(x)) {
			if (nameTaken("mdisk_grp", args) || number(args.get("-c")) <= 0) {
				return error(out, SvcCli.E_INVALID, "name in use or extent size missing");
			}
			List mdisks = list(args.get("-m"));
			for (Iterator i = mdisks.iterator(); i.hasNext();) {
				Map m = object("mdisk", (String) i.next());
				if (m == null || !"unmanaged".equals(m.get("mode"))) {
					return error(out, E_STATE, "mdisk not found or not unmanaged");
				}
			}
			Map pool = model.create("mdisk_grp", "mdiskgrp");
			setName(pool, "mdisk_grp", args, "mdiskgrp");
			pool.put("status", "online");
			pool.put("extent size", args.get("-c"));
			addMdisks(pool, mdisks);
			out.add(pool.get("id"));
			return 0;
		}
		Map pool = object("mdisk_grp", args.get("-n"));
		if (pool == null) {
			return error(out, SvcCli.E_NO_OBJECT, "mdisk_grp " + args.get("-n") + " not found");
		}
		String id = (String) pool.get("id");
		if ("addmdisk".equals(x)) {
			List mdisks = list(args.get("-m"));
			for (Iterator i = mdisks.iterator(); i.hasNext();) {
				Map m = object("mdisk", (String) i.next());
				if (m == null || !"unmanaged".equals(m.get("mode"))) {
					return error(out, E_STATE, "mdisk not found or not unmanaged");
				}
			}
			addMdisks(pool, mdisks);
			return 0;
		}
		if ("deletemdisk".equals(x)) {
			for (Iterator i = list(args.get("-m")).iterator(); i.hasNext();) {
				Map m = object("mdisk", (String) i.next());
				if (m == null || !id.equals(m.get("mdisk_grp id"))) {
					return error(out, SvcCli.E_NO_OBJECT, "mdisk not in the group");
				}
				if (!args.has("-f") && free(id) < bytes((String) m.get("capacity"))) {
					return error(out, E_STATE, "mdisk holds extents of vdisks");
				}
				m.put("mdisk_grp id", "");
				m.put("mode", "unmanaged");
			}
			return 0;
		}
		if ("delete".equals(x)) {
			List vdisks = model.select("vdisk", "mdisk_grp id", id);
			if (!vdisks.isEmpty() && !args.has("-f")) {
				return error(out, E_STATE, "mdisk_grp holds vdisks");
			}
			for (Iterator i = vdisks.iterator(); i.hasNext();) {
				deleteVdisk((Map) i.next());
			}
			for (Iterator i = model.select("mdisk", "mdisk_grp id", id).iterator(); i.hasNext();) {
				Map m = (Map) i.next();
				m.put("mdisk_grp id", "");
				m.put("mode", "unmanaged");
			}
			model.remove("mdisk_grp", pool);
			return 0;
		}
		return error(out, SvcCli.E_INVALID, "-x " + x + " not supported");
	}

	private void addMdisks(Map pool, List mdisks) {
		for (Iterator i = mdisks.iterator(); i.hasNext();) {
			Map m = object("mdisk", (String) i.next());
			m.put("mdisk_grp id", pool.get("id"));
			m.put("mode", "managed");
		}
	}

	private void deleteVdisk(Map vdisk) {
		String id = (String) vdisk.get("id");
		model.table("map").removeAll(model.select("map", "vdisk id", id));
		model.table("flash").removeAll(model.select("flash", "source vdisk id", id));
		model.table("flash").removeAll(model.select("flash", "target vdisk id", id));
		model.table("remote").removeAll(model.select("remote", "master vdisk id", id));
		model.remove("vdisk", vdisk);
	}

	private int volume(String x, SvcCli.Args args, List out) {
		if ("create".equals(x)) {
			Map pool = object("mdisk_grp", args.get("-g"));
			if (pool == null) {
				return error(out, SvcCli.E_NO_OBJECT, "mdisk_grp " + args.get("-g") + " not found");
			}
			Map group = object("io_grp", args.get("-w"));
			if (group == null || nameTaken("vdisk", args)) {
				return error(out, SvcCli.E_INVALID, "io_grp not found or name in use");
			}
			String type = args.get("-v") != null ? args.get("-v") : "striped";
			long size = size(args);
			if (type.equals("image") && args.get("-c") == null) {
				size = bytes((String) object("mdisk", args.get("-m")).get("capacity"));
			}
			if (size <= 0 || size > free((String) pool.get("id"))) {
				return error(out, E_STATE, "not enough free extents in the mdisk_grp");
			}
			Map vdisk = model.create("vdisk", "vdisk");
			setName(vdisk, "vdisk", args, "vdisk");
			vdisk.put("IO group id", group.get("id"));
			vdisk.put("status", "online");
			vdisk.put("mdisk_grp id", pool.get("id"));
			vdisk.put("capacity", String.valueOf(size));
			vdisk.put("type", type.equals("seq") || type.equals("image") ? type : "striped");
			vdisk.put("formatted", "no");
			vdisk.put("mdisk id", args.get("-m") != null ? args.get("-m") : "");
			vdisk.put("vdisk UID", "600507680181000000000000000" + String.valueOf(100000 + model.table("vdisk").size()).substring(1));
			vdisk.put("throttling", "0");
			List nodes = model.select("node", "IO group id", (String) group.get("id"));
			vdisk.put("preferred node id", nodes.isEmpty() ? "" : ((Map) nodes.get(0)).get("id"));
			out.add(vdisk.get("id"));
			return 0;
		}
		Map vdisk = object("vdisk", args.get("-n"));
		if ("delete".equals(x)) {
			if (vdisk == null) {
				return error(out, SvcCli.E_NO_OBJECT, "vdisk " + args.get("-n") + " not found");
			}
			String id = (String) vdisk.get("id");
			if (!args.has("-f") && (!model.select("map", "vdisk id", id).isEmpty()
				|| !model.select("flash", "source vdisk id", id).isEmpty()
				|| !model.select("flash", "target vdisk id", id).isEmpty()
				|| !model.select("remote", "master vdisk id", id).isEmpty())) {
				return error(out, E_STATE, "vdisk is mapped or in a copy");
			}
			deleteVdisk(vdisk);
			return 0;
		}
		if ("expand".equals(x) || "shrink".equals(x)) {
			if (vdisk == null) {
				return error(out, SvcCli.E_NO_OBJECT, "vdisk " + args.get("-n") + " not found");
			}
			long capacity = bytes((String) vdisk.get("capacity"));
			long delta = size(args);
			if (x.equals("expand") ? delta > free((String) vdisk.get("mdisk_grp id")) : delta >= capacity) {
				return error(out, E_STATE, "size out of range");
			}
			vdisk.put("capacity", String.valueOf(x.equals("expand") ? capacity + delta : capacity - delta));
			return 0;
		}
		if ("modify".equals(x) && args.get("-w") != null) {
			if (vdisk == null || object("io_grp", args.get("-w")) == null) {
				return error(out, SvcCli.E_NO_OBJECT, "vdisk or io_grp not found");
			}
			if (!args.has("-f") && !model.select("map", "vdisk id", (String) vdisk.get("id")).isEmpty()) {
				return error(out, E_STATE, "vdisk is mapped");
			}
			vdisk.put("IO group id", object("io_grp", args.get("-w")).get("id"));
			return 0;
		}
		return NOT_MINE;
	}

	private int mdisk(String x, SvcCli.Args args, List out) {
		if (!"include".equals(x) && !"quorum".equals(x)) {
			return NOT_MINE;
		}
		Map mdisk = object("mdisk", args.get("-n"));
		if (mdisk == null) {
			return error(out, SvcCli.E_NO_OBJECT, "mdisk " + args.get("-n") + " not found");
		}
		if (x.equals("include")) {
			mdisk.put("status", "online");
			return 0;
		}
		String index = args.get("-q");
		if (number(index) < 0 || number(index) > 2 || !"managed".equals(mdisk.get("mode"))) {
			return error(out, SvcCli.E_INVALID, "quorum index or mdisk mode");
		}
		for (Iterator i = model.select("mdisk", "quorum index", index).iterator(); i.hasNext();) {
			((Map) i.next()).put("quorum index", "");
		}
		mdisk.put("quorum index", index);
		return 0;
	}

	private int migrate(SvcCli.Args args, List out) {
		Map vdisk = object("vdisk", args.get("-n"));
		Map pool = object("mdisk_grp", args.get("-g"));
		if (vdisk == null || pool == null) {
			return error(out, SvcCli.E_NO_OBJECT, "vdisk or mdisk_grp not found");
		}
		if (number(args.get("-a")) < 1 || number(args.get("-a")) > 4) {
			return error(out, SvcCli.E_INVALID, "threads");
		}
		if (bytes((String) vdisk.get("capacity")) > free((String) pool.get("id"))) {
			return error(out, E_STATE, "not enough free extents in the mdisk_grp");
		}
		// The volume moves to the new group at once, and the thread count from -a is only
		// range-checked. On a real cluster, a migration moves extents in the background over time.
		vdisk.put("mdisk_grp id", pool.get("id"));
		return 0;
	}

	// ------------------------------------------------------------------ FlashCopy and remote copy

	private int flash(String x, SvcCli.Args args, List out) {
		if ("createconstgrp".equals(x) || "deleteconstgrp".equals(x) || "modifyconstgrp".equals(x)) {
			return group("fc_const_grp", "fccstgrp", "flash", "group id", x, args, out);
		}
		if ("createmap".equals(x)) {
			Map source = object("vdisk", args.get("-s"));
			Map target = object("vdisk", args.get("-d"));
			if (source == null || target == null || source == target) {
				return error(out, SvcCli.E_NO_OBJECT, "source or target vdisk not found");
			}
			if (!source.get("capacity").equals(target.get("capacity"))
				|| !model.select("flash", "target vdisk id", (String) target.get("id")).isEmpty()) {
				return error(out, E_STATE, "sizes differ or target in use");
			}
			if (nameTaken("flash", args) || (args.get("-c") != null && object("fc_const_grp", args.get("-c")) == null)) {
				return error(out, SvcCli.E_INVALID, "name in use or group not found");
			}
			Map map = model.create("flash", "fcmap");
			setName(map, "flash", args, "fcmap");
			map.put("source vdisk id", source.get("id"));
			map.put("target vdisk id", target.get("id"));
			map.put("group id", args.get("-c") != null ? object("fc_const_grp", args.get("-c")).get("id") : "");
			map.put("status", "idle_copied");
			map.put("progress", "0");
			map.put("copy rate", args.get("-b") != null ? args.get("-b") : "50");
			source.put("FC id", map.get("id"));
			target.put("FC id", map.get("id"));
			out.add(map.get("id"));
			return 0;
		}
		List maps = members("flash", "fc_const_grp", "group id", args, out);
		if (maps == null) {
			return SvcCli.E_NO_OBJECT;
		}
		for (Iterator i = maps.iterator(); i.hasNext();) {
			Map map = (Map) i.next();
			if ("deletemap".equals(x)) {
				if ("copying".equals(map.get("status")) && !args.has("-f")) {
					return error(out, E_STATE, "mapping is copying");
				}
				model.remove("flash", map);
				clear("vdisk", "FC id", (String) map.get("id"));
			} else if ("modifymap".equals(x)) {
				if (args.get("-l") != null) {
					map.put("name", args.get("-l"));
				}
				if (args.get("-b") != null) {
					map.put("copy rate", args.get("-b"));
				}
				if (args.get("-c") != null) {
					if (object("fc_const_grp", args.get("-c")) == null) {
						return error(out, SvcCli.E_NO_OBJECT, "group not found");
					}
					map.put("group id", object("fc_const_grp", args.get("-c")).get("id"));
				} else if (args.has("-f")) {
					map.put("group id", "");
				}
			} else if ("prepare".equals(x)) {
				map.put("status", "prepared");
			} else if ("start".equals(x)) {
				// Only the status changes here, and progress stays as it was set at creation. On a
				// real cluster, a started mapping's progress rises as the copy runs.
				map.put("status", "copying");
			} else if ("stop".equals(x)) {
				map.put("status", "stopped");
			} else {
				return error(out, SvcCli.E_INVALID, "-x " + x + " not supported");
			}
		}
		if (args.get("-g") != null && !"deletemap".equals(x) && !"modifymap".equals(x)) {
			object("fc_const_grp", args.get("-g")).put("status", "start".equals(x) ? "copying"
				: "prepare".equals(x) ? "prepared" : "stopped");
		}
		return 0;
	}

	/** @return the mappings or relationships named by -n, or those of the group named by -g */
	private List members(String table, String groupTable, String groupAttr, SvcCli.Args args, List out) {
		if (args.get("-g") != null) {
			Map group = object(groupTable, args.get("-g"));
			if (group == null) {
				error(out, SvcCli.E_NO_OBJECT, groupTable + " " + args.get("-g") + " not found");
				return null;
			}
			return model.select(table, groupAttr, (String) group.get("id"));
		}
		Map obj = object(table, args.get("-n"));
		if (obj == null) {
			error(out, SvcCli.E_NO_OBJECT, table + " " + args.get("-n") + " not found");
			return null;
		}
		List result = new ArrayList();
		result.add(obj);
		return result;
	}

	private void clear(String table, String attr, String value) {
		for (Iterator i = model.select(table, attr, value).iterator(); i.hasNext();) {
			((Map) i.next()).put(attr, "");
		}
	}

	/** createconstgrp, deleteconstgrp and modifyconstgrp of FlashCopy and remote copy */
	private int group(String table, String prefix, String memberTable, String memberAttr, String x, SvcCli.Args args,
		List out) {
		if (x.equals("createconstgrp")) {
			if (nameTaken(table, args)) {
				return error(out, SvcCli.E_INVALID, "name in use");
			}
			Map group = model.create(table, prefix);
			setName(group, table, args, prefix);
			if (table.equals("rc_const_grp")) {
				Map aux = args.get("-r") != null ? object("cluster", args.get("-r")) : local();
				if (aux == null) {
					model.remove(table, group);
					return error(out, SvcCli.E_NO_OBJECT, "cluster " + args.get("-r") + " not found");
				}
				group.put("master cluster id", local().get("id"));
				group.put("master cluster name", local().get("name"));
				group.put("aux cluster id", aux.get("id"));
				group.put("aux cluster name", aux.get("name"));
				group.put("primary", "");
				group.put("state", "empty");
				group.put("relationship count", "0");
			} else {
				group.put("status", "idle_copied");
			}
			out.add(group.get("id"));
			return 0;
		}
		Map group = object(table, args.get("-n"));
		if (group == null) {
			return error(out, SvcCli.E_NO_OBJECT, table + " " + args.get("-n") + " not found");
		}
		if (x.equals("modifyconstgrp")) {
			if (args.get("-l") == null || object(table, args.get("-l")) != null) {
				return error(out, SvcCli.E_INVALID, "name missing or in use");
			}
			group.put("name", args.get("-l"));
			return 0;
		}
		List members = model.select(memberTable, memberAttr, (String) group.get("id"));
		if (!members.isEmpty() && !args.has("-f")) {
			return error(out, E_STATE, "group is not empty");
		}
		clear(memberTable, memberAttr, (String) group.get("id"));
		model.remove(table, group);
		return 0;
	}

	private int remote(String x, SvcCli.Args args, List out) {
		if ("createconstgrp".equals(x) || "deleteconstgrp".equals(x) || "modifyconstgrp".equals(x)) {
			return group("rc_const_grp", "rccstgrp", "remote", "consistency group id", x, args, out);
		}
		if ("createpartnership".equals(x) || "deletepartnership".equals(x) || "modifypartnership".equals(x)) {
			Map cluster = object("cluster", args.get("-n"));
			if (cluster == null || "local".equals(cluster.get("location"))) {
				return error(out, SvcCli.E_NO_OBJECT, "remote cluster " + args.get("-n") + " not found");
			}
			if (x.equals("createpartnership")) {
				cluster.put("partnership", "fully_configured");
			} else if (x.equals("deletepartnership")) {
				cluster.put("partnership", "");
			} else if (number(args.get("-w")) <= 0) {
				return error(out, SvcCli.E_INVALID, "bandwidth");
			} else {
				cluster.put("bandwidth", args.get("-w"));
			}
			return 0;
		}
		if ("createrel".equals(x)) {
			Map master = object("vdisk", args.get("-m"));
			Map aux = args.get("-r") != null ? object("cluster", args.get("-r")) : local();
			if (master == null || aux == null || args.get("-a") == null) {
				return error(out, SvcCli.E_NO_OBJECT, "master vdisk or aux cluster not found");
			}
			Map auxVdisk = aux == local() ? object("vdisk", args.get("-a")) : null;
			if (aux == local() && (auxVdisk == null || auxVdisk == master)) {
				return error(out, SvcCli.E_NO_OBJECT, "aux vdisk not found");
			}
			if (!model.select("remote", "master vdisk id", (String) master.get("id")).isEmpty() || nameTaken("remote", args)) {
				return error(out, E_STATE, "master vdisk in a relationship or name in use");
			}
			Map group = args.get("-c") != null ? object("rc_const_grp", args.get("-c")) : null;
			if (args.get("-c") != null && group == null) {
				return error(out, SvcCli.E_NO_OBJECT, "group not found");
			}
			Map rel = model.create("remote", "rcrel");
			setName(rel, "remote", args, "rcrel");
			rel.put("master cluster id", local().get("id"));
			rel.put("master cluster name", local().get("name"));
			rel.put("master vdisk id", master.get("id"));
			rel.put("master vdisk name", master.get("name"));
			rel.put("aux cluster id", aux.get("id"));
			rel.put("aux cluster name", aux.get("name"));
			rel.put("aux vdisk id", auxVdisk != null ? auxVdisk.get("id") : args.get("-a"));
			rel.put("aux vdisk name", auxVdisk != null ? auxVdisk.get("name") : "vdisk" + args.get("-a"));
			rel.put("primary", "master");
			rel.put("consistency group id", group != null ? group.get("id") : "");
			rel.put("consistency group name", group != null ? group.get("name") : "");
			rel.put("state", args.has("-s") ? "consistent_stopped" : "inconsistent_stopped");
			rel.put("bg_copy_priority", "50");
			rel.put("progress", args.has("-s") ? "100" : "0");
			rel.put("status", "online");
			rel.put("sync", args.has("-s") ? "in_sync" : "");
			rel.put("freeze_time", "");
			master.put("RC id", rel.get("id"));
			if (auxVdisk != null) {
				auxVdisk.put("RC id", rel.get("id"));
			}
			out.add(rel.get("id"));
			return 0;
		}
		List rels = members("remote", "rc_const_grp", "consistency group id", args, out);
		if (rels == null) {
			return SvcCli.E_NO_OBJECT;
		}
		for (Iterator i = rels.iterator(); i.hasNext();) {
			Map rel = (Map) i.next();
			if ("deleterel".equals(x)) {
				model.remove("remote", rel);
				clear("vdisk", "RC id", (String) rel.get("id"));
			} else if ("modifyrel".equals(x)) {
				if (args.get("-l") != null) {
					rel.put("name", args.get("-l"));
				}
				if (args.get("-b") != null) {
					rel.put("bg_copy_priority", args.get("-b"));
				}
				Map group = args.get("-c") != null ? object("rc_const_grp", args.get("-c")) : null;
				if (args.get("-c") != null && group == null) {
					return error(out, SvcCli.E_NO_OBJECT, "group not found");
				}
				if (group != null || args.has("-f")) {
					rel.put("consistency group id", group != null ? group.get("id") : "");
					rel.put("consistency group name", group != null ? group.get("name") : "");
				}
			} else if ("start".equals(x)) {
				if (args.get("-p") != null) {
					rel.put("primary", args.get("-p"));
				}
				// The relationship goes straight to synchronized with progress 100. On a real
				// cluster, a started relationship that is not yet consistent first copies its data
				// in the background before it becomes synchronized.
				rel.put("state", "consistent_synchronized");
				rel.put("progress", "100");
				rel.put("sync", "in_sync");
			} else if ("stop".equals(x)) {
				rel.put("state", args.has("-a") ? "idling" : "consistent_stopped");
			} else if ("switch".equals(x)) {
				if (!"consistent_synchronized".equals(rel.get("state"))) {
					return error(out, E_STATE, "relationship is not synchronized");
				}
				rel.put("primary", args.get("-p") != null ? args.get("-p") : "aux");
			} else {
				return error(out, SvcCli.E_INVALID, "-x " + x + " not supported");
			}
		}
		if (args.get("-g") != null) {
			Map group = object("rc_const_grp", args.get("-g"));
			if (!rels.isEmpty()) {
				group.put("state", ((Map) rels.get(0)).get("state"));
				group.put("primary", ((Map) rels.get(0)).get("primary"));
			}
		}
		return 0;
	}

	// ------------------------------------------------------------------ cluster, features, error log

	private int cluster(String x, SvcCli.Args args, List out) {
		Map cluster = local();
		if ("addnode".equals(x)) {
			Map candidate = object("candidate", args.get("-i"));
			Map group = object("io_grp", args.get("-w"));
			if (candidate == null || group == null) {
				return error(out, 37376, "candidate node or io_grp not found");
			}
			if (model.select("node", "IO group id", (String) group.get("id")).size() >= 2 || nameTaken("node", args)) {
				return error(out, E_STATE, "io_grp is full or name in use");
			}
			Map node = model.create("node", "node");
			String id = (String) node.get("id");
			node.putAll(candidate);
			node.remove("node cover name");
			node.put("id", id);
			setName(node, "node", args, "node");
			node.put("IO group id", group.get("id"));
			node.put("status", "adding");
			node.put("config node", "no");
			model.remove("candidate", candidate);
			out.add(id);
			return 0;
		}
		if ("deletenode".equals(x) || "shutdown".equals(x) && args.get("-n") != null || "retrievedumps".equals(x)) {
			Map node = object("node", args.get("-n"));
			if (node == null) {
				return error(out, SvcCli.E_NO_OBJECT, "node " + args.get("-n") + " not found");
			}
			if (x.equals("deletenode")) {
				if ("yes".equals(node.get("config node")) && model.table("node").size() > 1) {
					return error(out, E_STATE, "the config node is deleted last");
				}
				model.remove("node", node);
			} else if (x.equals("shutdown")) {
				String partner = model.get("node", node, "partner node id");
				if (!args.has("-f") && partner.length() > 0 && !"online".equals(object("node", partner).get("status"))) {
					return error(out, E_STATE, "the partner node is offline");
				}
				node.put("status", "offline");
			} else {
				List dump = model.select("dump", "filename", args.get("-f"));
				if (dump.isEmpty() || !node.get("id").equals(((Map) dump.get(0)).get("node id"))) {
					return error(out, SvcCli.E_NO_OBJECT, "dump " + args.get("-f") + " not found on the node");
				}
				((Map) dump.get(0)).put("node id", configNode().get("id"));
			}
			return 0;
		}
		if ("shutdown".equals(x)) {
			for (Iterator i = model.table("node").iterator(); i.hasNext();) {
				((Map) i.next()).put("status", "offline");
			}
			return 0;
		}
		if ("settimezone".equals(x)) {
			Map zone = object("timezone", args.get("-t"));
			if (zone == null) {
				return error(out, SvcCli.E_NO_OBJECT, "time zone " + args.get("-t") + " not found");
			}
			cluster.put("time zone", zone.get("id") + " " + zone.get("timezone"));
			return 0;
		}
		if ("modify".equals(x)) {
			if (args.get("-a") == null && args.get("-r") == null && args.get("-c") == null) {
				return error(out, SvcCli.E_INVALID, "nothing to modify");
			}
			if (args.get("-a") != null) {
				cluster.put("admin password", args.get("-a"));
			}
			if (args.get("-r") != null) {
				cluster.put("service password", args.get("-r"));
			}
			if (args.get("-c") != null) {
				cluster.put("cluster IP address", args.get("-c"));
			}
			return 0;
		}
		if ("admin".equals(x)) {
			if (args.has("-s")) {
				out.add("yes".equals(cluster.get("password reset")) ? "1" : "0");
			} else {
				cluster.put("password reset", args.has("-e") ? "yes" : "no");
			}
			return 0;
		}
		if ("startstats".equals(x)) {
			int minutes = number(args.get("-t"));
			if (minutes < 15 || minutes > 60) {
				return error(out, SvcCli.E_INVALID, "interval " + args.get("-t"));
			}
			cluster.put("statistics status", "on");
			cluster.put("statistics frequency", String.valueOf(minutes));
			return 0;
		}
		if ("stopstats".equals(x)) {
			cluster.put("statistics status", "off");
			return 0;
		}
		if ("dumpconfig".equals(x)) {
			List lines = new ArrayList();
			for (Iterator i = model.table("vdisk").iterator(); i.hasNext();) {
				lines.add("vdisk " + i.next());
			}
			addDump(configNode(), "config", "config", args.get("-f"), lines);
			return 0;
		}
		if ("discovery".equals(x)) {
			return 0;
		}
		if ("clean".equals(x)) {
			String filter = args.get("-f");
			if (filter == null) {
				return error(out, SvcCli.E_INVALID, "filter missing");
			}
			Map node = args.get("-n") != null ? object("node", args.get("-n")) : configNode();
			if (node == null) {
				return error(out, SvcCli.E_NO_OBJECT, "node " + args.get("-n") + " not found");
			}
			removeDumps(node, filter);
			return 0;
		}
		return NOT_MINE;
	}

	private void removeDumps(Map node, String filter) {
		String regex = filter.replace(".", "\\.").replace("*", ".*");
		for (Iterator i = model.select("dump", "node id", (String) node.get("id")).iterator(); i.hasNext();) {
			Map dump = (Map) i.next();
			String path = (String) dump.get("filename");
			if (path.matches(regex) || path.substring(path.lastIndexOf('/') + 1).matches(regex)) {
				model.table("dump").remove(dump);
				files.remove(path);
			}
		}
	}

	private int feature(String x, SvcCli.Args args, List out) {
		Map cluster = local();
		if ("modify".equals(x)) {
			if (args.get("-flash") != null) {
				cluster.put("feature flash", args.get("-flash"));
			}
			if (args.get("-remote") != null) {
				cluster.put("feature remote", args.get("-remote"));
			}
			if (args.get("-c") != null) {
				cluster.put("feature num gb", args.get("-c"));
			}
			return 0;
		}
		if ("dumplog".equals(x)) {
			List lines = new ArrayList();
			lines.add("// feature log of " + cluster.get("name"));
			lines.add("time code x data0 data1 data2 x x");
			lines.add(Long.toHexString(System.currentTimeMillis() / 1000) + " 1 0 0 0 0 0 0");
			lines.add("// end");
			lines.add("//");
			addDump(configNode(), "feature", "feature", args.get("-f"), lines);
			return 0;
		}
		return NOT_MINE;
	}

	private int errorLog(String x, SvcCli.Args args, List out) {
		if ("clearlog".equals(x)) {
			if (!args.has("-f")) {
				return error(out, SvcCli.E_INVALID, "-f missing");
			}
			model.table("elog").clear();
			return 0;
		}
		if ("fix".equals(x)) {
			List entries = model.select("elog", "sequence number", args.get("-d") == null ? "" : args.get("-d"));
			if (entries.isEmpty()) {
				return error(out, SvcCli.E_NO_OBJECT, "no error log entry " + args.get("-d"));
			}
			((Map) entries.get(0)).put("fixed", args.has("-u") ? "no" : "yes");
			return 0;
		}
		if ("modify".equals(x)) {
			Map cluster = local();
			String[][] settings = {{"-s", "SNMP setting"}, {"-m", "SNMP server IP address"}, {"-c", "SNMP community"},
				{"-t", "email setting"}, {"-e", "email id"}};
			for (int i = 0; i < settings.length; i++) {
				if (args.get(settings[i][0]) != null) {
					cluster.put(settings[i][1], args.get(settings[i][0]));
				}
			}
			return 0;
		}
		if ("dumplog".equals(x)) {
			List lines = new ArrayList();
			for (Iterator i = model.table("elog").iterator(); i.hasNext();) {
				lines.add(i.next().toString());
			}
			addDump(configNode(), "elog", "elogs", args.get("-f") != null ? args.get("-f") : "errlog", lines);
			return 0;
		}
		return NOT_MINE;
	}

	/** svcconfig backup|restore|clear: the backup is /tmp/svc.config.backup.xml */
	private int config(List tokens, SvcCli.Args args, List out) {
		String action = tokens.size() > 1 ? (String) tokens.get(1) : "";
		String path = "/tmp/svc.config.backup.xml";
		if (action.equals("backup")) {
			List xml = new ArrayList();
			xml.add("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			xml.add("<cluster name=\"" + local().get("name") + "\">");
			String[] tables = {"io_grp", "mdisk", "mdisk_grp", "vdisk", "host", "map", "flash", "remote"};
			for (int t = 0; t < tables.length; t++) {
				for (Iterator i = model.table(tables[t]).iterator(); i.hasNext();) {
					Map obj = (Map) i.next();
					StringBuffer b = new StringBuffer("  <" + tables[t]);
					for (Iterator a = obj.entrySet().iterator(); a.hasNext();) {
						Map.Entry e = (Map.Entry) a.next();
						b.append(' ').append(e.getKey().toString().replace(' ', '_')).append("=\"").append(e.getValue())
							.append('"');
					}
					xml.add(b.append("/>").toString());
				}
			}
			xml.add("</cluster>");
			if (file(path) != null && !args.has("-f")) {
				out.add("CMMVC6112W backup file exists, use -f to replace it");
				return E_STATE;
			}
			putFile(path, xml);
		} else if (action.equals("restore")) {
			if (file(path) == null) {
				out.add("CMMVC6103E no backup file " + path);
				return E_NO_FILE;
			}
		} else if (!action.equals("clear")) {
			return error(out, SvcCli.E_INVALID, "svcconfig " + action + " not supported");
		}
		out.add("CMMVC6155I SVCCONFIG processing completed successfully");
		return 0;
	}

	// ------------------------------------------------------------------ switch and service mode nodes

	private List switchNodes(String address) {
		return model.select("node", "ethernet cable part number", address);
	}

	private Map switchNode(String address, String slotAndNode) {
		for (Iterator i = switchNodes(address).iterator(); i.hasNext();) {
			Map node = (Map) i.next();
			if (((String) node.get("front panel id")).endsWith("." + slotAndNode.replace('/', '.'))) {
				return node;
			}
		}
		return null;
	}

	private static String slotAndNode(Map node) {
		String[] panel = ((String) node.get("front panel id")).split("\\.");
		return panel[panel.length - 2] + "/" + panel[panel.length - 1];
	}

	private int switchCommand(List tokens, List out, String address) {
		String line = join(tokens, 0);
		if (line.equals("show eol status")) {
			Integer status = (Integer) lastStatus.get(address);
			int rc = status == null ? 0 : status.intValue();
			out.add(rc == 0 ? "success" : "invalid parameter");
			return rc;
		}
		int rc;
		if (tokens.size() > 3 && tokens.get(0).equals("node") && tokens.get(1).equals("svc")
			&& tokens.get(3).equals("exec")) {
			Map node = switchNode(address, (String) tokens.get(2));
			if (node == null || !"yes".equals(node.get("servicemode"))) {
				out.add("invalid interface");
				return 1;
			}
			return nodeCommand(node, new ArrayList(tokens.subList(4, tokens.size())), out);
		}
		rc = switchTask(tokens, line, out, address);
		lastStatus.put(address, new Integer(rc));
		return rc;
	}

	private int switchTask(List tokens, String line, List out, String address) {
		if (line.equals("configure terminal") || line.startsWith("username ") && tokens.size() > 3
			&& tokens.get(2).equals("sshkey")) {
			return 0;
		}
		if (line.equals("show nodes local")) {
			for (Iterator i = switchNodes(address).iterator(); i.hasNext();) {
				Map node = (Map) i.next();
				out.add("svc" + slotAndNode(node) + " " + local().get("name") + " "
					+ ("yes".equals(node.get("servicemode")) ? "servicemode" : node.get("status")));
			}
			return 0;
		}
		if (tokens.size() > 3 && tokens.get(0).equals("node") && tokens.get(1).equals("svc")) {
			Map node = switchNode(address, (String) tokens.get(2));
			if (node == null) {
				out.add("invalid interface");
				return 1;
			}
			String action = (String) tokens.get(3);
			if (action.equals("servicemode")) {
				node.put("servicemode", "yes");
				node.put("status", "service");
			} else if (action.equals("delete")) {
				node.put("status", "offline");
				node.put("IO group id", "");
			} else if (!action.equals("reload") && !action.equals("upgrade")) {
				out.add("invalid parameter");
				return 1;
			}
			return 0;
		}
		if (tokens.size() > 6 && tokens.get(0).equals("cluster") && tokens.get(1).equals("add")) {
			Map node = switchNode(address, (String) tokens.get(6));
			if (node == null || !tokens.get(3).equals("ip")) {
				out.add("invalid parameter");
				return 1;
			}
			if (local().get("name").equals(tokens.get(2))) {
				out.add("already exists");
				return 1;
			}
			local().put("name", tokens.get(2));
			node.put("servicemode", "no");
			node.put("status", "online");
			return 0;
		}
		if (tokens.size() > 4 && tokens.get(0).equals("cluster") && tokens.get(1).equals("name")
			&& tokens.get(3).equals("upgrade")) {
			return local().get("name").equals(tokens.get(2)) ? 0 : 1;
		}
		out.add("invalid parameter");
		return 1;
	}

	private static String join(List tokens, int from) {
		StringBuffer b = new StringBuffer();
		for (int i = from; i < tokens.size(); i++) {
			b.append(i > from ? " " : "").append(tokens.get(i));
		}
		return b.toString();
	}

	/** A command on a node in service mode; "cmd | echo $?" prints the return code of cmd. */
	private int nodeCommand(Map node, List tokens, List out) {
		int pipe = tokens.indexOf("|");
		if (pipe != -1) {
			int rc = nodeCommand(node, new ArrayList(tokens.subList(0, pipe)), out);
			out.add(String.valueOf(rc));
			return 0;
		}
		if (tokens.isEmpty()) {
			return 0;
		}
		String command = (String) tokens.get(0);
		SvcCli.Args args = new SvcCli.Args(tokens);
		String x = args.get("-x");
		if (command.equals("cat")) {
			return cat(tokens.size() > 1 ? (String) tokens.get(1) : null, out);
		}
		if (command.equals("svservicemode")) {
			if ("exit".equals(x)) {
				node.put("servicemode", "no");
				node.put("status", "online");
				return 0;
			}
			if ("clean".equals(x)) {
				removeDumps(node, args.get("-f") != null ? args.get("-f") : "*");
				return 0;
			}
			if ("dumpelog".equals(x)) {
				List lines = new ArrayList();
				for (Iterator i = model.table("elog").iterator(); i.hasNext();) {
					lines.add(i.next().toString());
				}
				addDump(node, "elog", "elogs", args.get("-f") != null ? args.get("-f") : "errlog", lines);
				return 0;
			}
		}
		if (command.equals("svservicemodeinfo")) {
			if ("listnodes".equals(x)) {
				if (args.has("-t")) {
					out.add("id" + args.delim + "name" + args.delim + "status");
				}
				out.add(node.get("id") + args.delim + node.get("name") + args.delim + node.get("status"));
				return 0;
			}
			if ("clustervpd".equals(x)) {
				String[] attrs = {"id", "name", "code level", "time zone", "cluster locale"};
				for (int i = 0; i < attrs.length; i++) {
					out.add(attrs[i] + args.delim + model.get("cluster", local(), attrs[i]));
				}
				return 0;
			}
			if ("nodevpd".equals(x)) {
				String[] vpd = {"id", "name", "WWNN", "UPS serial number", "ethernet cable part number",
					"front panel assembly", "front panel part number", "front panel id"};
				for (int i = 0; i < vpd.length; i++) {
					out.add(vpd[i] + args.delim + model.get("node", node, vpd[i]));
				}
				return 0;
			}
			if ("listdumps".equals(x)) {
				if (args.has("-t")) {
					out.add("id" + args.delim + "filename");
				}
				int id = 0;
				for (Iterator i = model.select("dump", "node id", (String) node.get("id")).iterator(); i.hasNext();) {
					Map dump = (Map) i.next();
					if (dump.get("type").equals(args.get("-o"))) {
						out.add(id++ + args.delim + dump.get("filename"));
					}
				}
				return 0;
			}
		}
		out.add(command + ": command not found");
		return SvcCli.E_UNKNOWN;
	}
}
