/*
 * run splits the arguments into options, the -d name=value pairs (kept in d) and a verb and
 * object, checks the key in the access file, then opens the DeviceModel, which holds its lock
 * until the finally block closes it. It picks the units served at -s (else -b), narrows them to
 * the ess= unit if one is named, and dispatches: list renders rows for every chosen unit, while
 * changes act on the first unit. perfstats closes the model before its report loop and reopens it
 * every 200 ms, stopping once the perfstats.SEQ setting no longer holds its run's start time.
 */
package essdevice;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * Stand-in for the esscli command of the ESS 2105 storage units (run through the esscli shell
 * wrapper on the PATH): it lists and changes the configuration kept by DeviceModel.
 *
 *   esscli -u user -a accessfile -s address -key key [-b address] [-nohdr] [-fmt col,...]
 *          list|create|set|delete object [-d "name=value ..."]
 *
 * The access file must hold a line for the key. Output: two banner lines, the column header,
 * a separator and one line per record (-nohdr: the records only); a change prints what it did
 * and "Operation Successful" (-nohdr: the latter only), a refused one writes "esscli NNN: reason"
 * to stderr. A unit that no Specialist at the address serves gives a first line naming esscli.
 * create perfstats writes reports of the unit's volumes and volume spaces into the output
 * directory until delete perfstats.
 */
public class EssCli
{
	/** per object: format names and column headers, in list order */
	private static final Map COLUMNS = new HashMap();

	static
	{
		COLUMNS.put("server", new String[][] { { "server", "model", "mfg", "wwn", "codeec", "cache", "nvs" },
			{ "Server", "Model", "Mfg", "WWN", "CodeEC", "Cache", "NVS" } });
		COLUMNS.put("diskgroup", new String[][] { { "dg", "raid", "width", "dcap", "rpm", "dd", "loc", "status" },
			{ "DG", "Redundancy", "Width", "DCap(GB)", "RPM", "DD", "Loc", "Status" } });
		COLUMNS.put("volumespace", new String[][] {
			{ "vs", "raid", "cap", "free", "fmt", "on", "vols", "lss", "status", "ssid" },
			{ "VS", "Redundancy", "Cap(GB)", "Free(GB)", "Format", "BasedOn", "Vols", "LSS", "Status", "SSID" } });
		COLUMNS.put("volume", new String[][] { { "vol", "cap", "units", "voltype", "lss", "vs", "label", "volser", "status" },
			{ "Volume", "Cap", "Units", "VolType", "LSS", "VS", "Label", "Serial", "Status" } });
		COLUMNS.put("hostconnection", new String[][] { { "host", "profile", "init", "ports" },
			{ "Host", "Profile", "Initiator", "Ports" } });
		COLUMNS.put("volumeaccess", new String[][] { { "server", "vol", "lun", "ports", "init", "sz", "host" },
			{ "Server", "Volume", "LUN", "Ports", "Initiator", "Size", "Host" } });
		COLUMNS.put("port", new String[][] { { "port", "type", "topology", "loc", "wwn" },
			{ "Port", "Type", "Topology", "Loc", "WWN" } });
	}

	private final PrintStream out;
	private final PrintStream err;
	private DeviceModel model;
	private List units;
	private Map d = new HashMap();
	/** -nohdr: records and the result line only */
	private boolean nohdr;

	EssCli(PrintStream out, PrintStream err)
	{
		this.out = out;
		this.err = err;
	}

	public static void main(String[] args) throws Exception
	{
		System.exit(new EssCli(System.out, System.err).run(args));
	}

	int run(String[] args) throws Exception
	{
		Map opt = new HashMap();
		List words = new ArrayList();
		for (int i = 0; i < args.length; i++)
		{
			if (args[i].equals("-nohdr"))
			{
				opt.put("-nohdr", "");
			}
			else if (args[i].startsWith("-") && i + 1 < args.length)
			{
				opt.put(args[i], args[++i]);
			}
			else
			{
				words.add(args[i]);
			}
		}
		StringTokenizer st = new StringTokenizer(opt.containsKey("-d") ? (String) opt.get("-d") : "");
		while (st.hasMoreTokens())
		{
			String kv = st.nextToken();
			// a quoted value (a host name with blanks) stays one value, quotes included, as lists show it
			while (kv.indexOf("='") > 0 && !kv.endsWith("'") && st.hasMoreTokens())
			{
				kv += " " + st.nextToken();
			}
			int eq = kv.indexOf('=');
			if (eq > 0)
			{
				d.put(kv.substring(0, eq).toLowerCase(), kv.substring(eq + 1));
			}
		}
		if (words.size() != 2)
		{
			return fail(1, "usage: esscli [options] list|create|set|delete object [-d \"name=value ...\"]");
		}
		String verb = (String) words.get(0);
		String object = (String) words.get(1);
		nohdr = opt.containsKey("-nohdr");
		if (!hasKey((String) opt.get("-a"), (String) opt.get("-key")))
		{
			out.println("esscli: the access file has no entry for this server");
			return 2;
		}
		model = DeviceModel.open();
		try
		{
			units = model.unitsAt((String) opt.get("-s"));
			if (units.isEmpty())
			{
				units = model.unitsAt((String) opt.get("-b"));
			}
			if (units.isEmpty())
			{
				out.println("esscli: no ESS Specialist answers at " + opt.get("-s"));
				return 2;
			}
			if (d.containsKey("ess"))
			{
				String seq = model.unitOf((String) d.get("ess"), units);
				if (seq == null)
				{
					return fail(500, "storage unit " + d.get("ess") + " not found");
				}
				units = new ArrayList();
				units.add(seq);
			}
			if (verb.equals("list"))
			{
				return list(object, (String) opt.get("-fmt"));
			}
			String seq = (String) units.get(0);
			if (object.equals("perfstats"))
			{
				return perfstats(verb, seq);
			}
			if (verb.equals("create") && object.equals("volume"))
			{
				return createVolume(seq);
			}
			if (verb.equals("create") && object.equals("volumespace"))
			{
				return createVolumeSpace(seq);
			}
			if (verb.equals("delete") && object.equals("volumespace"))
			{
				return deleteVolumeSpace(seq);
			}
			if (object.equals("hostconnection"))
			{
				return hostConnection(verb, seq);
			}
			if (object.equals("volumeaccess") && !verb.equals("set"))
			{
				return volumeAccess(verb.equals("create"), seq);
			}
			return fail(1, "unknown command " + verb + " " + object);
		}
		finally
		{
			if (model != null)
			{
				model.close();
			}
		}
	}

	private static boolean hasKey(String accessFile, String key) throws IOException
	{
		if (accessFile == null || key == null || !new File(accessFile).exists())
		{
			return false;
		}
		BufferedReader r = new BufferedReader(new FileReader(accessFile));
		try
		{
			for (String line = r.readLine(); line != null; line = r.readLine())
			{
				if (line.startsWith(key + " "))
				{
					return true;
				}
			}
			return false;
		}
		finally
		{
			r.close();
		}
	}

	private int fail(int code, String reason)
	{
		err.println("esscli " + code + ": " + reason);
		out.println("Operation not performed.");
		return 1;
	}

	private int done(String line)
	{
		if (!nohdr)
		{
			out.println(line);
		}
		out.println("Operation Successful");
		return 0;
	}

	// ---------------------------------------------------------------- lists

	private int list(String object, String fmt)
	{
		String[][] cols = (String[][]) COLUMNS.get(object);
		if (cols == null)
		{
			return fail(1, "unknown object " + object);
		}
		List chosen = new ArrayList();
		if (fmt == null)
		{
			for (int i = 0; i < cols[0].length; i++)
			{
				chosen.add(new Integer(i));
			}
		}
		else
		{
			StringTokenizer st = new StringTokenizer(fmt, ",");
			while (st.hasMoreTokens())
			{
				String f = st.nextToken();
				for (int i = 0; i < cols[0].length; i++)
				{
					if (cols[0][i].equalsIgnoreCase(f))
					{
						chosen.add(new Integer(i));
					}
				}
			}
		}
		List rows = new ArrayList();
		for (int u = 0; u < units.size(); u++)
		{
			rows(object, (String) units.get(u), rows);
		}
		if (!nohdr)
		{
			out.println("ESS Specialist command line stand-in");
			out.println(new Date().toString());
			StringBuffer h = new StringBuffer();
			StringBuffer s = new StringBuffer();
			for (int i = 0; i < chosen.size(); i++)
			{
				String name = cols[1][((Integer) chosen.get(i)).intValue()];
				h.append(pad(name));
				s.append(pad(name.replaceAll(".", "=")));
			}
			out.println(h.toString().trim());
			out.println(s.toString().trim());
		}
		for (int r = 0; r < rows.size(); r++)
		{
			String[] row = (String[]) rows.get(r);
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < chosen.size(); i++)
			{
				sb.append(pad(row[((Integer) chosen.get(i)).intValue()]));
			}
			out.println(sb.toString().trim());
		}
		return 0;
	}

	private static String pad(String s)
	{
		StringBuffer sb = new StringBuffer(s).append(' ');
		while (sb.length() < 12)
		{
			sb.append(' ');
		}
		return sb.toString();
	}

	private void rows(String object, String seq, List rows)
	{
		String ess = model.id(seq);
		if (object.equals("server"))
		{
			rows.add(new String[] { ess, model.unit(seq, "model"), "IBM", model.unit(seq, "wwnn"),
				model.unit(seq, "codeec"), model.unit(seq, "cache"), model.unit(seq, "nvs") });
		}
		else if (object.equals("diskgroup"))
		{
			List dgs = model.ids(seq, "dg");
			for (int i = 0; i < dgs.size(); i++)
			{
				String dg = (String) dgs.get(i);
				String[] f = model.get(seq, "dg", dg);
				String vs = volumeSpaceOn(seq, dg);
				String raid = (vs == null) ? "undefined" : model.get(seq, "vs", vs)[1];
				rows.add(new String[] { dg, raid, (vs == null) ? "***" : "" + width(raid), f[0], f[1], "8", f[2],
					(vs == null) ? "unassigned" : "assigned" });
			}
		}
		else if (object.equals("volumespace"))
		{
			List vss = model.ids(seq, "vs");
			for (int i = 0; i < vss.size(); i++)
			{
				String vs = (String) vss.get(i);
				String[] f = model.get(seq, "vs", vs);
				double cap = capacity(seq, vs);
				rows.add(new String[] { vs, f[1], gb(cap), gb(cap - used(seq, vs)), f[2], f[0],
					"" + volumesIn(seq, vs).size(), f[3], "normal", f[4] });
			}
		}
		else if (object.equals("volume"))
		{
			List vols = model.ids(seq, "vol");
			for (int i = 0; i < vols.size(); i++)
			{
				String vol = (String) vols.get(i);
				String[] f = model.get(seq, "vol", vol);
				rows.add(new String[] { vol, f[1], "GB", f[2], vol.substring(0, 2), f[0], f[3], vol + seq, "normal" });
			}
		}
		else if (object.equals("hostconnection"))
		{
			List inits = model.ids(seq, "host");
			for (int i = 0; i < inits.size(); i++)
			{
				String init = (String) inits.get(i);
				if (d.get("init") == null || init.equalsIgnoreCase((String) d.get("init")))
				{
					String[] f = model.get(seq, "host", init);
					rows.add(new String[] { f[0], f[1], init, f[2] });
				}
			}
		}
		else if (object.equals("volumeaccess"))
		{
			List acc = model.ids(seq, "access");
			for (int i = 0; i < acc.size(); i++)
			{
				String a = (String) acc.get(i);
				String vol = a.substring(0, a.indexOf('.'));
				String init = a.substring(a.indexOf('.') + 1);
				String[] h = model.get(seq, "host", init);
				String[] v = model.get(seq, "vol", vol);
				if (h != null && v != null
					&& (d.get("init") == null || init.equalsIgnoreCase((String) d.get("init"))))
				{
					rows.add(new String[] { ess, vol, model.get(seq, "access", a)[0], h[2], init, v[1], h[0] });
				}
			}
		}
		else if (object.equals("port"))
		{
			StringTokenizer st = new StringTokenizer(model.unit(seq, "ports"), ",");
			String wwnn = model.unit(seq, "wwnn");
			while (st.hasMoreTokens())
			{
				// the model's FCP port 00XX is the unit's port XX
				String port = st.nextToken();
				rows.add(new String[] { port.substring(port.length() - 2), "FIBRE", "point-to-point",
					"Bay" + (Integer.parseInt(port, 16) / 32 + 1), wwnn.substring(0, 12) + port });
			}
		}
	}

	// ---------------------------------------------------------------- capacities

	/** data disks of the ranks of an 8-pack */
	private static int width(String raid)
	{
		return raid.equalsIgnoreCase("raid10") ? 4 : 6;
	}

	private double capacity(String seq, String vs)
	{
		String[] f = model.get(seq, "vs", vs);
		return width(f[1]) * Double.parseDouble(model.get(seq, "dg", f[0])[0]);
	}

	private double used(String seq, String vs)
	{
		double used = 0;
		List vols = volumesIn(seq, vs);
		for (int i = 0; i < vols.size(); i++)
		{
			used += Double.parseDouble(model.get(seq, "vol", (String) vols.get(i))[1]);
		}
		return used;
	}

	private static String gb(double gb)
	{
		return "" + Math.round(gb * 10) / 10.0;
	}

	private List volumesIn(String seq, String vs)
	{
		List l = new ArrayList();
		List vols = model.ids(seq, "vol");
		for (int i = 0; i < vols.size(); i++)
		{
			if (model.get(seq, "vol", (String) vols.get(i))[0].equals(vs))
			{
				l.add(vols.get(i));
			}
		}
		return l;
	}

	private String volumeSpaceOn(String seq, String dg)
	{
		List vss = model.ids(seq, "vs");
		for (int i = 0; i < vss.size(); i++)
		{
			if (model.get(seq, "vs", (String) vss.get(i))[0].equals(dg))
			{
				return (String) vss.get(i);
			}
		}
		return null;
	}

	private static String volType(String t)
	{
		return (t == null || t.equalsIgnoreCase("fb")) ? "FB" : t;
	}

	// ---------------------------------------------------------------- changes

	private int createVolume(String seq)
	{
		String vs = (String) d.get("vs");
		String[] f = (vs == null) ? null : model.get(seq, "vs", vs);
		if (f == null)
		{
			return fail(500, "volume space " + vs + " not found");
		}
		double cap;
		if (d.containsKey("cap"))
		{
			cap = Double.parseDouble((String) d.get("cap"));
		}
		else if (d.containsKey("cyl"))
		{
			cap = Long.parseLong((String) d.get("cyl")) * (f[2].equals("3380") ? 798720L : 860160L) / 1E9;
		}
		else
		{
			return fail(500, "cap or cyl is required");
		}
		if (!volType((String) d.get("voltype")).equalsIgnoreCase(f[2]))
		{
			return fail(500, "volume type " + d.get("voltype") + " does not match volume space " + vs);
		}
		if (cap > capacity(seq, vs) - used(seq, vs) + 1E-9)
		{
			return fail(528, "the free capacity of " + vs + " is less than the size");
		}
		String vol = null;
		for (int n = 0; n < 256 && vol == null; n++)
		{
			String id = (f[3] + Integer.toHexString(0x100 + n).substring(1)).toUpperCase();
			if (model.get(seq, "vol", id) == null)
			{
				vol = id;
			}
		}
		if (vol == null)
		{
			return fail(530, "LSS " + f[3] + " is full");
		}
		model.put(seq, "vol", vol, new String[] { vs, gb(cap), f[2], "-" });
		return done("Volume " + vol + " created");
	}

	private int createVolumeSpace(String seq)
	{
		String dg = (String) d.get("dg");
		if (dg != null && !dg.startsWith("dg"))
		{
			dg = "dg" + dg;
		}
		if (dg == null || model.get(seq, "dg", dg) == null)
		{
			return fail(500, "disk group " + dg + " not found");
		}
		if (volumeSpaceOn(seq, dg) != null)
		{
			return fail(539, "disk group " + dg + " already holds a volume space");
		}
		String raid = d.containsKey("redundancy") ? ((String) d.get("redundancy")).toLowerCase() : "raid5";
		String type = volType((String) d.get("voltype")).toUpperCase();
		String lss = d.containsKey("lss") ? ((String) d.get("lss")).toUpperCase() : (type.equals("FB") ? "10" : "00");
		int n = 1;
		while (model.get(seq, "vs", "vs" + n) != null)
		{
			n++;
		}
		model.put(seq, "vs", "vs" + n, new String[] { dg, raid, type, lss, "FF" + lss });
		return done("Volume space vs" + n + " created");
	}

	private int deleteVolumeSpace(String seq)
	{
		String vs = (String) d.get("vs");
		if (vs == null || model.get(seq, "vs", vs) == null)
		{
			return fail(500, "volume space " + vs + " not found");
		}
		List vols = volumesIn(seq, vs);
		List acc = model.ids(seq, "access");
		for (int i = 0; i < vols.size(); i++)
		{
			model.remove(seq, "vol", (String) vols.get(i));
			for (int j = 0; j < acc.size(); j++)
			{
				if (((String) acc.get(j)).startsWith(vols.get(i) + "."))
				{
					model.remove(seq, "access", (String) acc.get(j));
				}
			}
		}
		model.remove(seq, "vs", vs);
		return done("Volume space " + vs + " deleted");
	}

	private int hostConnection(String verb, String seq)
	{
		String init = (String) d.get("init");
		String[] f = (init == null) ? null : model.get(seq, "host", init.toUpperCase());
		if (init == null)
		{
			return fail(500, "init is required");
		}
		init = init.toUpperCase();
		if (verb.equals("create"))
		{
			if (f != null)
			{
				return fail(500, "host connection " + init + " already exists");
			}
			String host = d.containsKey("host") ? (String) d.get("host") : init;
			String profile = d.containsKey("profile") ? (String) d.get("profile") : "NT4";
			String ports = d.containsKey("ports") ? (String) d.get("ports") : "ALL";
			model.put(seq, "host", init, new String[] { host, profile, ports });
			return done("Host connection " + init + " created");
		}
		if (f == null)
		{
			return fail(500, "host connection " + init + " not found");
		}
		if (verb.equals("set"))
		{
			if (d.containsKey("newhost"))
			{
				f[0] = (String) d.get("newhost");
			}
			if (d.containsKey("newports"))
			{
				f[2] = (String) d.get("newports");
			}
			model.put(seq, "host", init, f);
			return done("Host connection " + init + " changed");
		}
		List acc = model.ids(seq, "access");
		for (int j = 0; j < acc.size(); j++)
		{
			if (((String) acc.get(j)).endsWith("." + init))
			{
				model.remove(seq, "access", (String) acc.get(j));
			}
		}
		model.remove(seq, "host", init);
		return done("Host connection " + init + " deleted");
	}

	/**
	 * Gives or takes the initiator's access to the volumes; a volume that cannot be given or
	 * taken is reported as esscli 001 (create) or 002 (delete) on stderr.
	 */
	private int volumeAccess(boolean create, String seq)
	{
		String init = (String) d.get("init");
		if (init == null || model.get(seq, "host", init.toUpperCase()) == null)
		{
			return fail(500, "host connection " + init + " not found");
		}
		init = init.toUpperCase();
		StringTokenizer st = new StringTokenizer(d.containsKey("volume") ? (String) d.get("volume") : "", ",");
		int changed = 0;
		while (st.hasMoreTokens())
		{
			String vol = st.nextToken().toUpperCase();
			boolean has = model.get(seq, "access", vol + "." + init) != null;
			if (model.get(seq, "vol", vol) == null || has == create)
			{
				err.println("esscli " + (create ? "001" : "002") + ": volume " + vol + " not "
					+ (create ? "attached" : "detached"));
			}
			else if (create)
			{
				model.put(seq, "access", vol + "." + init, new String[] { nextLun(seq, init) });
				changed++;
			}
			else
			{
				model.remove(seq, "access", vol + "." + init);
				changed++;
			}
		}
		if (changed == 0)
		{
			out.println("Operation not performed.");
			return 1;
		}
		return done(changed + " volume access entries " + (create ? "created" : "deleted"));
	}

	private String nextLun(String seq, String init)
	{
		List acc = model.ids(seq, "access");
		for (int n = 0; ; n++)
		{
			String lun = Integer.toHexString(0x10000 + n).substring(1).toUpperCase();
			boolean used = false;
			for (int j = 0; j < acc.size() && !used; j++)
			{
				used = ((String) acc.get(j)).endsWith("." + init)
					&& model.get(seq, "access", (String) acc.get(j))[0].equals(lun);
			}
			if (!used)
			{
				return lun;
			}
		}
	}

	// ---------------------------------------------------------------- performance data

	/**
	 * create perfstats listens on the port the unit is to send its data to, announces it and then,
	 * every frequency minutes (the model's perfstats.interval seconds when set), writes one report
	 * per cluster into the output
	 * directory (names ending in 0.txt and 1.txt): a record per volume and per volume space of the
	 * cluster's LSSs, whose counters grow with the sample number and the capacity. It ends when a
	 * delete perfstats for the unit is given.
	 */
	private int perfstats(String verb, String seq) throws Exception
	{
		String flag = "perfstats." + seq;
		if (verb.equals("delete"))
		{
			model.setSetting(flag, null);
			return done("Performance data collection stopped");
		}
		String run = Long.toString(System.currentTimeMillis());
		model.setSetting(flag, run);
		String interval = model.setting("perfstats.interval");
		String ess = model.id(seq);
		Map vols = new HashMap();
		List ids = model.ids(seq, "vol");
		for (int i = 0; i < ids.size(); i++)
		{
			vols.put(ids.get(i), model.get(seq, "vol", (String) ids.get(i)));
		}
		Map spaces = new HashMap();
		ids = model.ids(seq, "vs");
		for (int i = 0; i < ids.size(); i++)
		{
			spaces.put(ids.get(i), model.get(seq, "vs", (String) ids.get(i)));
		}
		model.close();
		model = null;
		// the port the unit sends its data to: the one asked for, else a free four-digit port
		ServerSocket listener = null;
		int port = d.containsKey("port") ? Integer.parseInt((String) d.get("port")) : 5000;
		while (listener == null)
		{
			try
			{
				listener = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"));
			}
			catch (IOException e)
			{
				if (d.containsKey("port") || ++port > 9999)
				{
					return fail(500, "port " + port + " is not available");
				}
			}
		}
		out.println("Waiting for performance data to be sent from the ESS to port " + port + ".");
		out.flush();
		long every = (interval != null) ? Long.parseLong(interval) * 1000L
			: Long.parseLong(d.containsKey("frequency") ? (String) d.get("frequency") : "1") * 60000L;
		File dir = new File(d.containsKey("outputdir") ? (String) d.get("outputdir") : "perfstats");
		dir.mkdirs();
		SimpleDateFormat df = new SimpleDateFormat("MMM dd hh:mm:ss z yyyy");
		for (int sample = 1; ; sample++)
		{
			String time = df.format(new Date());
			for (int cluster = 0; cluster < 2; cluster++)
			{
				FileWriter w = new FileWriter(new File(dir, ess + "." + run + "." + sample + ".cluster" + cluster + ".txt"));
				for (Iterator it = new TreeSet(vols.keySet()).iterator(); it.hasNext();)
				{
					String vol = (String) it.next();
					int lss = Integer.parseInt(vol.substring(0, 2), 16);
					if (lss % 2 == cluster)
					{
						long n = sample * Math.round(Double.parseDouble(((String[]) vols.get(vol))[1]) * 10);
						w.write(volumeRecord(time, lss, Integer.parseInt(vol.substring(2), 16), n));
					}
				}
				for (Iterator it = new TreeSet(spaces.keySet()).iterator(); it.hasNext();)
				{
					String vs = (String) it.next();
					String[] f = (String[]) spaces.get(vs);
					if (Integer.parseInt(f[3], 16) % 2 == cluster)
					{
						w.write(spaceRecord(time, vs, f, sample * 100L));
					}
				}
				w.close();
			}
			for (long t = 0; t < every; t += 200)
			{
				Thread.sleep(200);
				DeviceModel m = DeviceModel.open();
				String current = m.setting(flag);
				m.close();
				if (!run.equals(current))
				{
					listener.close();
					return 0;
				}
			}
		}
	}

	private static String volumeRecord(String time, int lss, int vol, long n)
	{
		return "Volume Performance Data\n"
			+ "TimeStamp: " + time + "\n"
			+ "LSS address: " + lss + "\n"
			+ "Volume number: " + vol + "\n"
			+ "Cache Available: yes\n"
			+ "Sequential I/O:\n  I/O requests:\n    Read Count: " + 3 * n + "\n    Write Count: " + 2 * n + "\n"
			+ "  Cache hits:\n    Read Count: " + 2 * n + "\n    Write Count: " + n + "\n"
			+ "Normal I/O:\n  I/O requests:\n    Read Count: " + 5 * n + "\n    Write Count: " + 4 * n + "\n"
			+ "  Cache hits:\n    Read Count: " + 4 * n + "\n    Write Count: " + 3 * n + "\n"
			+ "Cache->Disk ops: " + n + "\n"
			+ "Disk->Cache seq: " + n + "\n"
			+ "Disk->Cache ops: " + 2 * n + "\n"
			+ "DasdFastWrite ops: " + n + "\n"
			+ "DasdFastWrite seq: " + n + "\n"
			+ "DasdFastWrite del: 0\n"
			+ "NVS Allocations: " + n + "\n"
			+ "\n";
	}

	private static String spaceRecord(String time, String vs, String[] f, long n)
	{
		return "Disk Group Performance Data\n"
			+ "TimeStamp: " + time + "\n"
			+ "Rank: Rank" + vs.substring(2) + "\n"
			+ "I/O requests:\n  Read Count: " + 3 * n + "\n  Write Count: " + 2 * n + "\n"
			+ "FixedBlockSec ops:\n  Read Count: " + 24 * n + "\n  Write Count: " + 16 * n + "\n"
			+ "Response Time:\n  Read Count: " + n + "\n  Write Count: " + n + "\n"
			+ "Number of DDMs: 8\n"
			+ "Sector Size: " + (f[2].equals("FB") ? 512 : 4096) + "\n"
			+ "\n";
	}
}
