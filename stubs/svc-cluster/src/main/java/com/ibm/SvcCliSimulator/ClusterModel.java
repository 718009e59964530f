package com.ibm.SvcCliSimulator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the configuration of an SVC storage cluster: the in-memory tables (cluster, node,
 * io_grp, controller, mdisk, mdisk_grp, vdisk, host, host-vdisk map, ...) that the simulated CLI
 * reads and changes. Each object is a map from attribute name to value. Values that depend on
 * other objects (names of referenced objects, counts, capacities) are computed when read, so a
 * change shows at once in every later listing.
 *
 * The seed file holds one section per table: a line "[table]", a line with the attribute names
 * and one line per object, fields separated by ':'. Lines starting with '#' are comments.
 */
public class ClusterModel {
	private final Map tables = new LinkedHashMap();

	public ClusterModel(Reader seed) throws IOException {
		BufferedReader in = new BufferedReader(seed);
		List table = null;
		String[] header = null;
		String line;
		while ((line = in.readLine()) != null) {
			if (line.trim().length() == 0 || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("[")) {
				table = table(line.substring(1, line.indexOf(']')));
				header = null;
			} else if (header == null) {
				header = line.split(":", -1);
			} else {
				String[] values = line.split(":", -1);
				Map obj = new LinkedHashMap();
				for (int i = 0; i < header.length; i++) {
					obj.put(header[i], i < values.length ? values[i] : "");
				}
				table.add(obj);
			}
		}
	}

	/** @return the objects of a table (created empty when unknown) */
	public synchronized List table(String name) {
		List t = (List) tables.get(name);
		if (t == null) {
			t = new ArrayList();
			tables.put(name, t);
		}
		return t;
	}

	/** @return the object of a table whose id (or name) equals key, or null */
	public synchronized Map find(String table, String key) {
		if (key == null) {
			return null;
		}
		for (Iterator i = table(table).iterator(); i.hasNext();) {
			Map obj = (Map) i.next();
			if (key.equals(obj.get("id"))) {
				return obj;
			}
		}
		for (Iterator i = table(table).iterator(); i.hasNext();) {
			Map obj = (Map) i.next();
			if (key.equals(obj.get("name")) || key.equals(obj.get("controller name"))) {
				return obj;
			}
		}
		return null;
	}

	/** @return the objects of a table whose attribute attr equals value */
	public synchronized List select(String table, String attr, String value) {
		List result = new ArrayList();
		for (Iterator i = table(table).iterator(); i.hasNext();) {
			Map obj = (Map) i.next();
			if (value.equals(get(table, obj, attr))) {
				result.add(obj);
			}
		}
		return result;
	}

	/** Adds an object with the next free numeric id. @return the new object */
	public synchronized Map create(String table, String namePrefix) {
		int id = 0;
		for (Iterator i = table(table).iterator(); i.hasNext();) {
			id = Math.max(id, Integer.parseInt((String) ((Map) i.next()).get("id")) + 1);
		}
		Map obj = new LinkedHashMap();
		obj.put("id", String.valueOf(id));
		obj.put("name", namePrefix + id);
		table(table).add(obj);
		return obj;
	}

	public synchronized void remove(String table, Map obj) {
		table(table).remove(obj);
	}

	private String name(String table, Object id) {
		Map obj = id == null || "".equals(id) ? null : find(table, (String) id);
		return obj == null ? "" : (String) obj.get("name");
	}

	private static long number(Object value) {
		return value == null || "".equals(value) ? 0 : Long.parseLong((String) value);
	}

	private long sum(String table, String attr, String value, String summed) {
		long total = 0;
		for (Iterator i = select(table, attr, value).iterator(); i.hasNext();) {
			total += number(((Map) i.next()).get(summed));
		}
		return total;
	}

	private static String count(List list) {
		return String.valueOf(list.size());
	}

	/**
	 * @return the value of an attribute of an object, stored or computed from other objects;
	 *         "" when the object has no such attribute
	 */
	public synchronized String get(String table, Map obj, String attr) {
		String id = (String) obj.get("id");
		if (table.equals("cluster")) {
			if (attr.equals("total mdisk capacity")) {
				return String.valueOf(sum("mdisk", "status", "online", "capacity"));
			}
			if (attr.equals("space in mdisk_grps")) {
				return String.valueOf(sum("mdisk", "mode", "managed", "capacity"));
			}
			if (attr.equals("space allocated to vdisks")) {
				return String.valueOf(sum("vdisk", "status", "online", "capacity"));
			}
			if (attr.equals("total free space")) {
				return String.valueOf(sum("mdisk", "status", "online", "capacity") - sum("vdisk", "status", "online", "capacity"));
			}
			if (attr.equals("configured")) {
				return "".equals(get(table, obj, "partnership")) ? "no" : "yes";
			}
			if (attr.equals("cluster name")) {
				return (String) obj.get("name");
			}
		} else if (table.equals("node")) {
			if (attr.equals("IO group name")) {
				return name("io_grp", obj.get("IO group id"));
			}
			if (attr.equals("partner node id") || attr.equals("partner node name")) {
				for (Iterator i = select("node", "IO group id", (String) obj.get("IO group id")).iterator(); i.hasNext();) {
					Map other = (Map) i.next();
					if (other != obj) {
						return (String) other.get(attr.equals("partner node id") ? "id" : "name");
					}
				}
				return "";
			}
		} else if (table.equals("io_grp")) {
			if (attr.equals("node count")) {
				return count(select("node", "IO group id", id));
			}
			if (attr.equals("vdisk count")) {
				return count(select("vdisk", "IO group id", id));
			}
		} else if (table.equals("mdisk")) {
			if (attr.equals("mdisk_grp name")) {
				return name("mdisk_grp", obj.get("mdisk_grp id"));
			}
			Map controller = find("controller", (String) obj.get("controller id"));
			if (attr.equals("controller name")) {
				return controller == null ? "" : (String) controller.get("controller name");
			}
			if (attr.equals("ctrl WWNN") || attr.equals("ctrl type")) {
				return controller == null ? "" : (String) controller.get(attr.substring(5));
			}
		} else if (table.equals("mdisk_grp")) {
			if (attr.equals("mdisk count")) {
				return count(select("mdisk", "mdisk_grp id", id));
			}
			if (attr.equals("vdisk count")) {
				return count(select("vdisk", "mdisk_grp id", id));
			}
			if (attr.equals("capacity")) {
				return String.valueOf(sum("mdisk", "mdisk_grp id", id, "capacity"));
			}
			if (attr.equals("free capacity")) {
				return String.valueOf(sum("mdisk", "mdisk_grp id", id, "capacity") - sum("vdisk", "mdisk_grp id", id, "capacity"));
			}
		} else if (table.equals("vdisk")) {
			if (attr.equals("IO group name")) {
				return name("io_grp", obj.get("IO group id"));
			}
			if (attr.equals("mdisk_grp name")) {
				return name("mdisk_grp", obj.get("mdisk_grp id"));
			}
			if (attr.equals("mdisk name")) {
				return name("mdisk", obj.get("mdisk id"));
			}
			if (attr.equals("FC name")) {
				return name("flash", obj.get("FC id"));
			}
			if (attr.equals("RC name")) {
				return name("remote", obj.get("RC id"));
			}
			if (attr.equals("is_mapped")) {
				return select("map", "vdisk id", id).isEmpty() ? "no" : "yes";
			}
		} else if (table.equals("host")) {
			if (attr.equals("port count")) {
				return String.valueOf(ports(obj).size());
			}
		} else if (table.equals("controller")) {
			if (attr.equals("mdisk link count") || attr.equals("max mdisk link count")) {
				return count(select("mdisk", "controller id", id));
			}
		} else if (table.equals("flash")) {
			if (attr.equals("source vdisk name")) {
				return name("vdisk", obj.get("source vdisk id"));
			}
			if (attr.equals("target vdisk name")) {
				return name("vdisk", obj.get("target vdisk id"));
			}
			if (attr.equals("group name")) {
				return name("fc_const_grp", obj.get("group id"));
			}
		}
		Object value = obj.get(attr);
		return value == null ? "" : (String) value;
	}

	/** @return the port WWPNs of a node or host (stored blank-separated in "ports") */
	public static List ports(Map obj) {
		List ports = new ArrayList();
		String[] p = ((String) obj.get("ports") == null ? "" : (String) obj.get("ports")).trim().split(" +");
		for (int i = 0; i < p.length; i++) {
			if (p[i].length() > 0) {
				ports.add(p[i]);
			}
		}
		return ports;
	}

	public static void setPorts(Map obj, List ports) {
		StringBuffer b = new StringBuffer();
		for (Iterator i = ports.iterator(); i.hasNext();) {
			b.append(b.length() > 0 ? " " : "").append(i.next());
		}
		obj.put("ports", b.toString());
	}
}
