/*
 * Runs the esscli command-line program against ESS devices, returns its output lines, and fills a
 * ProviderDictionary with the mappings between CIM classes and device objects. createAccessFile
 * must run first. It writes a temporary credentials file whose path every command passes after -a,
 * with lines keyed by the same SHA-1 hex of each device address that is sent after -key.
 * executeCmd builds the argument array, serves list commands from a static per-IP cache and
 * otherwise wipes that device's cache. Each run is polled by getResultFromProcess and retried
 * while its last line reports failure; when retries run out, sendProcessIndication raises an
 * alert. The hostconnection helpers follow the same retry pattern without the cache.
 */
package com.ibm.provider.ess;

import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMDateTime;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.cim.UnsignedInt32;
import com.ibm.cimom.util.GlobalParms;
import com.ibm.http.TransactionThread;
import com.ibm.indication.IndicationProcessor;
import com.ibm.provider.common.Command;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.GenericProvider;
import com.ibm.provider.common.MethodInfo;
import com.ibm.provider.common.ProviderDictionary;
import com.ibm.provider.common.RequestContext;
import com.ibm.provider.ess.methods.AsyncPPRCService;
import com.ibm.provider.ess.methods.ConcreteStoragePool;
import com.ibm.provider.ess.methods.ControllerConfigurationService;
import com.ibm.provider.ess.methods.LunMaskPrivilegeService;
import com.ibm.provider.ess.methods.PerformanceStatisticsService;
import com.ibm.provider.ess.methods.PrimordialStoragePool;
import com.ibm.provider.ess.methods.StorageCapabilities;
import com.ibm.provider.ess.methods.StorageConfigurationService;
import com.ibm.provider.ess.methods.StorageHardwareIDManagementService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Executes ESS CLI command
 * 
 */
public abstract class EssCLICmdHandler implements EssProviderConstants {

	// Objects for caching results of esscli commands:
	// Hash{ipAddress} -> Hash{cmd} -> Vector{response}
	private static int headerLineNumber = 2;
	/**
	 * Positions in esscli list output: index 2 (headerLineNumber) is the column header and records
	 * begin at index 4. appendEssID uses both values to add an EssID column, and
	 * populateDictionary hands the same two fields to the dictionary. Because both read these
	 * fields, the added column and the parsing move together when the values change.
	 */
	private static int recordStartLineNumber = 4;
	/**
	 * Device id written by executeCmd, but only for the five CIM classes it checks. It is one
	 * static value shared by every caller and thread, so it holds whatever the most recent such
	 * call wrote, and it stays empty until then.
	 */
	public static String serverId = "";
	/**
	 * Per-device response cache. The IP address maps to a Hashtable from cache key (built in
	 * executeCmd) to the Vector of output lines. An inner table is created by the first cacheable
	 * command for that IP. clearCache(ip) empties the inner table but does not remove it.
	 */
	private static Hashtable essCache = new Hashtable();
	/**
	 * Retries allowed after the first run. The counter is incremented and then compared with >, so
	 * a failing command runs at most MAX_RETRY + 1 times; a configured value of 3 gives 4 runs.
	 */
	public static final int MAX_RETRY = GlobalParms.maxRetry;
	/**
	 * Marker text: when the last output line contains it, callers retry. getResultFromProcess also
	 * appends it itself on an IOException, so read errors are retried the same way as failures
	 * reported by esscli.
	 */
	public static final String operationFailed = "Operation Failed.";
	/**
	 * Pause between retries in milliseconds. The configured interval is in seconds, so a value of
	 * 5 becomes 5000.
	 */
	public static final long RETRY_SLEEP = GlobalParms.retryInterval * 1000;
	/**
	 * Absolute path of the file written by createAccessFile. It is null until that method runs,
	 * and every esscli argument array built here passes it after -a.
	 */
	private static String accessCLIFileName; 

    /**
     * First two lines of the access file, written before any key lines.
     */
    private static String headerCLIFile = "!VERSION 1.0\n!KEYLIST\n";
    /**
     * Minimum length of the temp-file prefix. File.createTempFile rejects prefixes shorter than
     * three characters, so padding to four keeps the generated name valid.
     */
    private static int MIN_PREFIX = 4; 
    
	/**
	 * Converts bytes to uppercase hex, two characters per byte. The mask turns a signed byte into
	 * the range 0-255, and values under 16 get a leading zero so every byte stays two characters
	 * wide. For example, bytes {0x0A, (byte)0xFF} give "0AFF".
	 */
	private static String byteArrayToHexString(byte[] bytes) {
		StringBuffer sb = new StringBuffer(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			int v = bytes[i] & 0xff;
			if (v < 16) {
				sb.append('0');
			}
			sb.append(Integer.toHexString(v));
		}
		return sb.toString().toUpperCase();
	}
	
    /**
     * Returns the SHA-1 digest of the string's default-charset bytes as 40 uppercase hex
     * characters. If the runtime has no SHA-1 provider, it returns the hex of the raw bytes
     * instead, so the result is still the same for a given address. The access-file writer and the
     * -key argument both call it with the device IP, so a device's key lines and its -key value
     * carry the same string.
     */
    private static String encrypt(String str)
    {
        byte[] b = null;
        MessageDigest md;
        try
        {
            md = MessageDigest.getInstance("SHA-1");
        }
        catch (NoSuchAlgorithmException e)
        {
        	 return byteArrayToHexString(str.getBytes());
        }
        md.reset();
        md.update(str.getBytes());
        b = md.digest();
        return(byteArrayToHexString(b));
    }

	/**
	 * Value sent after -key on each command line: the hashed device IP, the same string
	 * createAccessFile writes at the start of that device's lines.
	 */
	public static String getKeyValueForDevice(DeviceConfiguration device) {
		return encrypt(device.ipAddress);
	}

	/**
	 * Null until createAccessFile has run with a non-empty array whose first element is set.
	 */
	public static String getAccessCLIFileName() {
		return accessCLIFileName;
	}

	/**
	 * Writes a temporary access file: the fixed header, then two lines per device made of the
	 * hashed address, CS or CFG, and -p followed by the device password. It records the file's
	 * path in accessCLIFileName. It returns without creating a file when the array is empty or its
	 * first element is null. The file is restricted to its owner and scheduled for deletion on JVM
	 * exit. Every later esscli call passes this path, so this must run before executeCmd or the
	 * hostconnection commands.
	 */
	public static void createAccessFile(DeviceConfiguration[] dev) throws IOException {
		if (dev.length == 0 || dev[0] == null ) return;
		
		// The prefix is a dot plus the device count, padded with 0, 1, 2 and so on until it
		// reaches MIN_PREFIX characters. For example, 3 devices give ".3", then ".30", then
		// ".301"; 12 devices give ".12", then ".120".
		String fileName = ".";
		fileName += dev.length;
		
		int nb = 0;
		while (fileName.length() < MIN_PREFIX) {
            fileName += nb++;
		}
		String keyCS = "CS ";
		String keyCFG = "CFG ";
		
		File tempFile = File.createTempFile( fileName, null );
		// Clearing read and write for everyone and then granting them to the owner only leaves the
		// file readable and writable by its owner alone, on file systems that support these
		// permission flags.
		tempFile.setReadable(false, false);
		tempFile.setReadable(true, true);
		tempFile.setWritable(false, false);
		tempFile.setWritable(true, true);
		// deleteOnExit removes the file when the JVM exits normally. getCanonicalPath resolves the
		// temp directory to an absolute path, so the -a argument works from any working directory.
		tempFile.deleteOnExit();
		accessCLIFileName = tempFile.getCanonicalPath(); 
		FileWriter fstream = new FileWriter(tempFile);
				
		// Header first; the key lines follow.
		fstream.write(headerCLIFile);

		// Two passes cover every index exactly once. This pass walks down from the last index in
		// steps of two, writing CS then CFG. The next pass walks down from the second-to-last
		// index, writing CFG then CS. With 3 devices this pass handles indices 2 and 0 and the
		// next handles 1. With 1 device the second pass starts at -1 and writes nothing. Every
		// device gets both lines; only their order differs.
		for (int i = (dev.length - 1); i >= 0; i-=2) {
           	// Each line starts with the hashed address, not the address itself, so it matches what
           	// getKeyValueForDevice sends after -key.
           	String ip = new String(encrypt(dev[i].ipAddress));			
            String pass = new StringBuffer(" ").append("-p ").append(dev[i].password).append("\n").toString();
        
			fstream.write(ip + " " + keyCS + pass);
        	fstream.write(ip + " " + keyCFG + pass);
		}
		
		for (int i = (dev.length - 2); i >= 0; i-=2) {
           	String ip = new String(encrypt(dev[i].ipAddress));			
            String pass = new StringBuffer(" ").append("-p ").append(dev[i].password).append("\n").toString();
             
        	fstream.write(ip + " " + keyCFG + pass);
        	fstream.write(ip + " " + keyCS + pass);
        }
				
		// close flushes the buffered writer; until it runs, the file on disk may be incomplete.
		fstream.close();
	}
	/**
	 * Runs an esscli command for the given device. Responses of list commands
	 * are cached per device IP address; on a cache hit the cached response is
	 * used instead of running esscli again. Other commands reset the cache of
	 * the device. The response lines are added to resp.
	 */

	public static int executeCmd(String[] cmd, DeviceConfiguration device, String cim_cls,
			RequestContext requestContext, Vector resp, GenericProvider provider) {
		// Exit code of the last esscli run. It stays 0 on a cache hit or when an exception is
		// caught before any run, and it is -1 when a run timed out.
		int rc = 0; //return code of the command
		
		String key = null, ip = null;

		try {

			ip = device.ipAddress;
			// response ends up as either the cached Vector or a fresh one filled by esscli.
			// commands is non-null only for a cacheable command and is the device's inner cache
			// table.
			Vector response = null;
			Hashtable commands = null;
			
			// Only commands whose second word is not perfstats are considered for caching; within
			// those, the shape of the argument array decides the key. A perfstats command, like
			// any command not matched below, leaves commands null and so clears the device cache
			// further down.
			if (cmd.length > 0 && !cmd[1].equalsIgnoreCase("perfstats")) {
				// Two-word and four-word commands are the only cacheable shapes; any other length
				// goes straight to the cache reset.
				switch (cmd.length) {
		
				// Plain list: the key is the object name, so {"list", "volumespace"} is cached
				// under "volumespace". The first use for a device creates its table so the
				// response can be stored later; an existing table supplies any cached response.
				case 2: //esscli list volumespace
					if (cmd[0].equals("list")) {
						key = cmd[1];
						commands = (Hashtable) essCache.get(ip);						
						if (commands != null) 
							response = (Vector) commands.get(cmd[1]);																					
						else {
							commands = new Hashtable();
							essCache.put(ip, commands);
						}
					}
					break;
				
				// {"list", "volume", "-d", "ess=X"} uses the same key "volume" as the two-word
				// form. Both forms therefore read and fill the same entry, whatever the -d value
				// is.
				case 4: //esscli list volume -d ess=<id>, esscli -fmt default list volume
					if (cmd[0].equals("list") && cmd[2].equals("-d")) {
						key = cmd[1];
						commands = (Hashtable) essCache.get(ip);
						if (commands != null) 
							response = (Vector) commands.get(cmd[1]);						
						else {
							commands = new Hashtable();
							essCache.put(ip, commands);
						}
					} else if (cmd[2].equals("list") && cmd[0].equals("-fmt")) {
						key = cmd[3] + cmd[0] + cmd[1]; 
						commands = (Hashtable) essCache.get(ip);						
						if (commands != null) 
							response = (Vector) commands.get(key); 						
						else {
							commands = new Hashtable();
							essCache.put(ip, commands);
						}
					}
					break;
				}
			}
			// Any command that did not pick a cache table empties the device's cache before it
			// runs, so later list commands fetch fresh output. This covers create, delete, set and
			// perfstats, and also a four-word list command whose third word is not -d.
			if (commands == null) {
				TransactionThread.log.debugMessage("Cache reset for " + ip, ip);
				clearCache(ip);
			}
			
			// serverId is overwritten only for these five classes; other classes leave the
			// previous value in place.
			if (cim_cls.equalsIgnoreCase("IBMTSESS_AllocatedFromStoragePool")
					|| cim_cls.equalsIgnoreCase("IBMTSESS_HostedStoragePool")
					|| cim_cls.equalsIgnoreCase("IBMTSESS_InstalledSoftwareIdentity")
					|| cim_cls.equalsIgnoreCase("IBMTSESS_DeviceSoftwareIdentity")
					|| cim_cls.equalsIgnoreCase("IBMTSESS_Pool2PrimordialPool"))
				serverId = device.id;				

			// A cached Vector counts as a hit only when it is non-empty and its first line is
			// non-null. An empty stored response counts as a miss, and esscli runs again.
			if (response != null && !response.isEmpty() && response.get(0) != null) 
				TransactionThread.log.debugMessage("Cache hit on " + key, null);
			else {				
				// Output of this run goes into a fresh Vector, so a previously cached Vector is
				// never appended to.
				response = new Vector();
				
				//take into account standby IP
		   		String ipAddressA = device.ipAddressA;
		   		// A non-empty ipAddressA adds two slots, for -b and the standby address, and
		   		// shifts the command words by two.
		   		int offsetStandbyIP = 0;
		   		if(((ipAddressA != null) && !ipAddressA.equals(""))){
		   			offsetStandbyIP = 2;
		   		}
		   		
				// Nine fixed slots: the program path and the -a, -u, -s and -key pairs. These are
				// followed by the optional -b pair and then the command words. For
				// {"list","volume","-d","ess=X"} with a standby address, the array has 9 + 2 + 4 =
				// 15 entries and the command starts at index 11. Without a standby address, it has
				// 13 entries starting at index 9.
				String com[] = new String[9+offsetStandbyIP+ cmd.length];
				// Uses the device's configured program path, whereas the hostconnection helpers
				// run the literal name esscli.
				com[0] = device.path;
				com[1] = "-a";
				com[2] = getAccessCLIFileName();
				com[3] = "-u";
				com[4] = device.userName;
				com[5] = "-s";
				com[6] = device.ipAddress;
				com[7] = "-key";
				com[8] = getKeyValueForDevice(device);
				
				// When present, the standby pair sits at indices 9 and 10, directly before the
				// command words.
				if (offsetStandbyIP == 2) {
					com[9] = "-b";
					com[10] = device.ipAddressA;
				}									
				
				// Copies the caller's words after the options; the caller's array itself is not
				// changed.
				System.arraycopy(cmd, 0, com, 9+offsetStandbyIP, cmd.length);

				// Each pass runs esscli once with the timeout enabled. If the last line contains
				// operationFailed, another pass follows after RETRY_SLEEP, until the retry count
				// exceeds MAX_RETRY. The same Vector is reused and cleared after each failed pass.
				// A run that gives up therefore leaves it empty, and nothing is cached or returned
				// to the caller.
				boolean retry = true;
				int retryCount = 0;
				
				boolean cacheUpdate = true;				
				// before is taken once, so each getTime log line measures from the first attempt,
				// including earlier runs and sleeps.
				long before = System.currentTimeMillis();
				while (retry) {

					TransactionThread.log.getTime("ExecuteCmd before CLI exec:",before,System.currentTimeMillis());
					Process process = Runtime.getRuntime().exec(com);										
					// Returns the exit code, or -1 on timeout. A timeout by itself adds no
					// operationFailed line, so it does not trigger a retry.
					rc = getResultFromProcess(process, response, true);
					if (response.size() > 0		
							&& ((String) response.get(response.size()-1)).indexOf(operationFailed) != -1) {
						retry = true;
						retryCount++;
						// With MAX_RETRY 2: attempt 1 fails and the count becomes 1, then a sleep;
						// attempt 2 fails and the count becomes 2, then a sleep; attempt 3 fails
						// and the count becomes 3, which is above 2, so the loop gives up. That
						// makes three runs and two sleeps.
						if(retryCount > MAX_RETRY) {
								TransactionThread.log.logError("Esscli failed for command " 
										+ key + ", retry attempts exceeded" , response);
								// The indication is sent once, only when retries are exhausted,
								// and names the primary address.
								sendProcessIndication(provider,"Error communicating with ESS Specialist for CLI at "+device.ipAddress);
								retry = false;
								cacheUpdate = false;
						} else {
							TransactionThread.log.logError("Esscli failed for command " 
									+ key + ", trying again..." , response);
							Thread.sleep(RETRY_SLEEP);
						}
						// Cleared on every failure branch, including the last one, so output of
						// failed attempts never reaches the cache or the caller.
						response.clear();
					} else
						retry = false;
				}

				// Output is stored only when the command was cacheable and did not end in repeated
				// failure. Output stopped by a timeout (-1 return) is not stored.
				if (commands != null && cacheUpdate) {
						// The EssID column is appended for every cacheable command that did not
						// give up, even when a timeout keeps the output out of the cache. Output
						// of non-cacheable commands is returned without the column.
						appendEssID(response, device.id);
						if (!cmd[1].equalsIgnoreCase("perfstats") && rc != -1) {
							// Stores the same Vector object that is returned, so the cache holds
							// lines that already carry the EssID column. Later hits return them as
							// stored, with no second append.
							commands.put(key, response);
							TransactionThread.log.debugMessage("Cache updated for " + key, null);
						}
				}
			}				
			// Copies the lines into the caller's Vector, on a hit or a fresh run alike; any lines
			// the caller's Vector already held are kept ahead of them.
			if (response != null && !response.isEmpty() && response.get(0) != null) {
				resp.addAll(response);				
		    }
		} catch (Exception e) {
			// Any exception is logged and swallowed here, including a failure to start the program
			// or an interrupted retry sleep. rc then holds 0 or the last exit code seen.
			TransactionThread.log.exception(e);
			TransactionThread.log.debug("error in executeCmd ", e);
		}
		return rc;
	}

	/**
	 * Look up the response in the cache.
	 * returns null if not found
	 */
	public static Vector lookupCache(String key, String cmd) {
		// key is the device IP used as the outer key. The result is null both when the device has
		// no table and when the command has no entry.
		Hashtable commands = (Hashtable) essCache.get(key);
		Vector response = null;
		if (commands != null) {
			response = (Vector) commands.get(cmd);
			if(response != null)
				TransactionThread.log.debugMessage("Cache hit on " + cmd, null);
		}
		return response;
	}

	/**
	 * Put a response in the cache.
	 */
	public static void updateCache(String key, String cmd, Vector response) {
		// Stores only into an existing device table. If executeCmd or putEssCommands has never
		// created one for this key, nothing is stored.
		Hashtable commands = (Hashtable) essCache.get(key);
		if (commands != null) {
			commands.put(cmd, response);
			TransactionThread.log.debugMessage("Cache updated for " + cmd, null);
		}
	}

	/** Clear the cache of an ESS */
	public static void clearCache(String ip) {
		// Empties the device table but keeps it in essCache, so the next cacheable executeCmd
		// reuses the same table object. CacheUpdate.setClear is called even when the device has no
		// table yet.
		Hashtable commands = (Hashtable) essCache.get(ip);
		if (commands != null)
			commands.clear();
		CacheUpdate.setClear(ip);
		TransactionThread.log.debugMessage("Cache cleared for ESS " +ip, null);
	}

	/**
	 * Clear the cache for a particular command.
	 */
	public static void clearCache(String ip, String cmd) {
		(((Hashtable) essCache.get(ip))).remove(cmd);
		// The ip must already have a table in essCache, because the lookup result is dereferenced
		// directly. Unlike clearCache(ip), this removes a single key and does not notify
		// CacheUpdate.
		TransactionThread.log.debugMessage("Cache cleared for ESS " 
				+ip + ", for " + cmd, null);
	}

	/** Read access to the cache */
	public static Hashtable getEssCommands(String host) {
		// Returns the live inner table, not a copy: changes the caller makes show up in later
		// executeCmd lookups. The result is null if the host has no table.
		return (Hashtable) essCache.get(host);
	}

	/** Write access to the cache */
	public static void putEssCommands(String key, Hashtable essCommands) {
		// Replaces the device's whole table. executeCmd and the other cache methods use the new
		// table from then on, and a table held elsewhere is no longer consulted.
		essCache.put(key, essCommands);
	}

	/**
	 * Same as the three-argument form with the timeout disabled, so it waits for as long as the
	 * process runs.
	 */
	public static int getResultFromProcess(Process process, Vector response){
		return getResultFromProcess(process, response, false);
	}

	/**
	 * Polls the process until it exits, reading whatever stdout and stderr lines are ready on each
	 * pass so the child does not stall on a full pipe. It then drains the rest and returns the
	 * exit code. The first check comes after 5 s, and later checks every 20 ms. With timeout set,
	 * running past GlobalParms.cliTimeOut milliseconds returns -1, and the lines read so far stay
	 * in response. stderr lines are trimmed, collected separately and only logged.
	 */
	public static int getResultFromProcess(Process process, Vector response, boolean timeout) {
	
		// Both streams are read with the platform default charset.
		BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
		BufferedReader error = new BufferedReader(new InputStreamReader(process.getErrorStream()));
		Vector err = new Vector();		
		// Initial wait before the first exit check. It drops to 20 ms right after that check, so
		// every command here takes at least 5 s.
		int sleepTime = 5000;//wait for 5 seconds
		boolean check = true;
		// The loop ends only after exitValue succeeds, because the timeout paths return directly.
		// The value returned at the end is therefore always the real exit code, never -2.
		int exCode=-2;
		long start = System.currentTimeMillis();
		int loop = 0;
		// Poll esscli till it's finished.
		while (check) {
			// loop is used only in the memory log line.
			loop++;
			try {
				Thread.sleep(sleepTime);
				sleepTime = 20;
				// exitValue throws IllegalThreadStateException while the process is still running;
				// that exception, not a return value, leads into the reading branch.
				exCode = process.exitValue();
				check = false;
				TransactionThread.log.getMemory("getResultFromProcess after exitvalue "+process+" #object = "+response.size()+ " loop = "+loop);
				break;
			} catch (InterruptedException e) {
				// An interrupt during the first sleep leaves sleepTime at 5000, so the next pass
				// waits another 5 s before checking. The interrupt itself does not end the wait.
				TransactionThread.log.exception(e);
			} catch (IllegalThreadStateException e) {
				// ready() only reports buffered data, so each pass reads just the lines already
				// available and moves on. Anything left is picked up on later passes or in the
				// final drain.
				try {
					while(in.ready()) {
						String tempLine = in.readLine(); 
						if (tempLine != null) 
							response.addElement(tempLine);												
						else {
							// A null line means end of stream. The half-second pause slows this
							// loop while ready() still reports true.
							try {				   			
				   				Thread.sleep(500);
				   			} catch (InterruptedException e1) {
				   				TransactionThread.log.exception(e1);
				   			}
						}						
						// A timeout ends the process and returns -1 at once. Lines read so far stay in
						// response.
						if(timedOut(timeout, start)) {
							process.destroy();
							return -1;
						}
					}
					// stderr is drained on the same pass, after stdout, and each line is trimmed
					// before it is stored.
					while(error.ready()) {
						String tempLine = error.readLine();
						if (tempLine != null) 
							err.addElement(tempLine.trim());						
						if(timedOut(timeout, start)) {
							process.destroy();
							return -1;
						}
					}
				}catch (IOException f) {
					// A read error appends operationFailed to response so the caller's retry check
					// fires; polling then continues.
					TransactionThread.log.exception(f);
					response.addElement(operationFailed);
					TransactionThread.log.debug("IOException in getResultFromProcess ", f);
				}		
				// yield gives other threads a turn between the 20 ms polls.
				Thread.currentThread();
				Thread.yield();
			} 
			
			// Checked after every pass that did not see an exit, including passes that ended in an
			// interrupt. A process that never exits therefore ends at the timeout when the timeout
			// is enabled; without it, this loop keeps polling.
			if(timedOut(timeout, start)) {				
				process.destroy();
				return -1;
			}
		}
		// We're finished.
		try {
			// Final drain after exit. A timeout here returns -1 without destroy, because the
			// process has already ended, and the exit code is dropped.
			while(in.ready()) {
				String tempLine = in.readLine(); 
				if (tempLine != null)
					response.addElement(tempLine);											
				if(timedOut(timeout, start)) {
					return -1;
				}
			}
			while(error.ready()) {
				String tempLine = error.readLine();
				if (tempLine != null)
					err.addElement(tempLine.trim());
				if(timedOut(timeout, start)) {
					return -1;
				}
			}
		} catch (IOException e) {
			TransactionThread.log.exception(e);
			response.addElement(operationFailed);
			TransactionThread.log.debug("IOException in getResultFromProcess ", e);
		}		
		
		// remove empty last line
		if(response.size() >0)
		if((((String)response.elementAt(response.size()-1)).trim()).equals(""))
			response.removeElementAt(response.size()-1);

		// stderr content never changes the returned code or the response; it is only logged. Only
		// one trailing blank line was stripped, so earlier blank lines remain.
		if (!err.isEmpty())
			outputEssCliError(err);
		
		// The process's own exit code. The retry loops in this class decide from the last output
		// line, not from this value.
		return exCode;
	}
	
	/**
	 * Compares the elapsed milliseconds since start with GlobalParms.cliTimeOut and is always
	 * false when the caller disabled the timeout. For example, with cliTimeOut 60000, a check at
	 * start + 60001 ms returns true, and a check at start + 60000 ms does not.
	 */
	private static boolean timedOut(boolean timeout, long start) {
		if(timeout) {
			if(System.currentTimeMillis() - start > GlobalParms.cliTimeOut) {
				TransactionThread.log.debug("CLI request timing out");
				return true;
			}
		}		
		return false;
	}
	
	/**
	 * Variant that hands stderr lines back in err so the caller can inspect them;
	 * execHostconnectionCmd with err uses it to find esscli 302. It has no timeout and no sleep:
	 * it polls with Thread.yield until exitValue succeeds, reading ready lines on each pass. Lines
	 * are appended to whatever response and err already hold.
	 */
	public static int getResultFromProcess(Process process, Vector response, Vector err) {
		BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
		BufferedReader error = new BufferedReader(new InputStreamReader(process.getErrorStream()));
		
		for (; ; ) {
			// The for loop repeats only through continue. Once exitValue succeeds, this pass
			// drains both streams and returns, so the -2 start value is never returned.
			int exCode=-2;
			try {
				exCode = process.exitValue();
				while(in.ready()) {
					String tempLine = in.readLine(); 
					if (tempLine != null) 
						response.addElement(tempLine);	
				}
				while(error.ready()) {
					String tempLine = error.readLine();
					if (tempLine != null)
						err.addElement(tempLine.trim());
				}
			} catch (IllegalThreadStateException e) {
				// The process is still running: the method reads what is ready, then yields and
				// polls again. There is no sleep between polls, only yield.
				try {
					while(in.ready()) {
						String tempLine = in.readLine(); 
						if (tempLine != null) 
							response.addElement(tempLine);												
					}
					while(error.ready()) {
						String tempLine = error.readLine();
						if (tempLine != null) 
							err.addElement(tempLine.trim());						
					}
					
				}catch (IOException f) {
					TransactionThread.log.exception(f);
					response.addElement(operationFailed);
					TransactionThread.log.debug("IOException in getResultFromProcess ", f);
				}					
				Thread.currentThread();
				Thread.yield();
				continue;
			}catch (IOException f) {
				// A read error after exit appends operationFailed and then falls through to the
				// normal return, so the caller gets the marker and the exit code together.
				TransactionThread.log.exception(f);
				response.addElement(operationFailed);
				TransactionThread.log.debug("IOException in getResultFromProcess ", f);
			}		
			
			// remove empty last line
			if(response.size() >0)
			if((((String)response.elementAt(response.size()-1)).trim()).equals(""))
				response.removeElementAt(response.size()-1);

			// err is logged here and is also left filled for the caller.
			if (!err.isEmpty())
				outputEssCliError(err);
			return exCode;
		}
		
	}

	public static void appendEssID(Vector response, String id) {
		for (int i = 0; i < response.size(); i++) {

			if (i == headerLineNumber) {
				String line = (String) response.elementAt(i);
				line += "    EssID";
				response.setElementAt(line, i);
			}
			else if (i >= recordStartLineNumber) {
				String line = (String) response.elementAt(i);
				line += "    " + id;
				response.setElementAt(line, i);
			}
		}
	}
	
	/**
	 * All stderr lines of one run go to the error log as a single entry.
	 */
	private static void outputEssCliError(Vector err){
		TransactionThread.log.logError("ESSCLI Error" , err);
	}
	
	/**
	 * Runs a hostconnection command while holding the class lock, which it shares with the other
	 * synchronized static methods here. For list, it runs esscli with -nohdr and -fmt init,ports
	 * for the device's ESS id, with the timeout enabled. Any other action runs against the
	 * hostconnection named by hcName, with no timeout. A last line containing operationFailed is
	 * retried up to MAX_RETRY times, RETRY_SLEEP apart; giving up leaves an empty Vector. Logged
	 * command lines mask the user and password.
	 */
	public synchronized static Vector execHostconnectionCmd(String action, String hcName, DeviceConfiguration device, GenericProvider provider) throws Exception {
		Vector resp = new Vector();
		if (action.equals("list")) {			
			TransactionThread.log.debugMessage("esscli" + " -u " + "***** -p ***** -s " + device.ipAddress + " -nohdr -fmt init,ports list hostconnection -d ess="+device.id, null);
			
	   		String ipAddressA = device.ipAddressA;
	   		int offsetStandbyIP = 0;
	   		if(((ipAddressA != null) && !ipAddressA.equals(""))){
	   			offsetStandbyIP = 2;
	   		}
	   		
			// 16 fixed words. With a standby address, -b and ipAddressA go at the end, at indices
			// 16 and 17; executeCmd instead puts them before the command words.
			String com[] = new String[16+offsetStandbyIP];

			// Runs the program named esscli as resolved by the operating system's search path, not
			// device.path.
			com[0] = "esscli";
			com[1] = "-u";
			com[2] = device.userName;				
			com[3] = "-a";
			com[4] = getAccessCLIFileName();
			com[5] = "-s";
			com[6] = device.ipAddress;
			com[7] = "-nohdr";
			com[8] = "-fmt";
			com[9] = "init,ports";
			com[10] = "list";
			com[11] = "hostconnection";
			com[12] = "-d";
			// The ESS id is written as ess=<id> from the device itself; the caller does not supply
			// it.
			com[13] = "ess=" + device.id;
			com[14] = "-key";
			com[15] = getKeyValueForDevice(device);
			
			if (offsetStandbyIP == 2) {
				com[16] = "-b";
				com[17] = device.ipAddressA;
			}			
			boolean retry = true;
			int retryCount = 0;
			// Each attempt's lines collect in resp, which is cleared after every failed attempt,
			// including the last one.
			while (retry) {
				Process process = Runtime.getRuntime().exec(com);
				// The returned code is ignored; only the last line decides whether to retry.
				getResultFromProcess(process, resp, true);
				if (resp.size() > 0
						&& ((String) resp.get(resp.size()-1)).indexOf(operationFailed) != -1) {
					retry = true;
					retryCount++;
					if(retryCount > MAX_RETRY) {
							TransactionThread.log.debugMessage("failed to execute:" + " esscli " + "-u " + "***** -p ***** -s " 
									+ device.ipAddress + " -nohdr -fmt init,ports list hostconnection -d ess="+device.id+", retry attempts exceeded", null);	
							sendProcessIndication(provider,"Error communicating with ESS Specialist for CLI at "+device.ipAddress);
							retry = false;
					} else {
						TransactionThread.log.debugMessage("failed to execute:" + " esscli " + "-u " + "***** -p ***** -s " 
								+ device.ipAddress + " -nohdr -fmt init,ports list hostconnection -d ess="+device.id+", trying again...", null);
						Thread.sleep(RETRY_SLEEP);
					}
					resp.clear();
				} else
					retry = false;
			}
			return resp;
		} else {				
			TransactionThread.log.debugMessage("esscli" + " -u " + "***** -p ***** -s " + device.ipAddress+"-nohdr " + action + " hostconnection -d " + hcName, null);
			
			// Non-list actions pass hcName as the -d value and add no standby address, so the
			// array always has 14 words.
			String com[] = new String[14];
			com[0] = "esscli";
			com[1] = "-u";
			com[2] = device.userName;				
			com[3] = "-a";
			com[4] = getAccessCLIFileName();
			com[5] = "-s";
			com[6] = device.ipAddress;
			com[7] = "-nohdr";
			com[8] = action;
			com[9] = "hostconnection";
			com[10] = "-d";
			com[11] = hcName;
			com[12] = "-key";
			com[13] = getKeyValueForDevice(device);

			boolean retry = true;
			int retryCount = 0;
			while (retry) {
				Process process = Runtime.getRuntime().exec(com);
				// Waits with no timeout. While it waits, the class lock stays held, so the other
				// synchronized methods here wait as well.
				getResultFromProcess(process, resp);
				if (resp.size() > 0
						&& ((String) resp.get(resp.size()-1)).indexOf(operationFailed) != -1) {
					retry = true;
					retryCount++;
					if(retryCount > MAX_RETRY) {
							TransactionThread.log.debugMessage("failed to execute:" + " esscli " + "-u " + "***** -p ***** -s " 
									+ device.ipAddress + "-nohdr " + action + " hostconnection -d " + hcName+", retry attempts exceeded", null);	
							sendProcessIndication(provider,"Error communicating with ESS Specialist for CLI at "+device.ipAddress);
							retry = false;
					} else {
						TransactionThread.log.debugMessage("failed to execute:" + " esscli " + "-u " + "***** -p ***** -s " 
								+ device.ipAddress + "-nohdr " + action + " hostconnection -d " + hcName+", trying again...", null);
						Thread.sleep(RETRY_SLEEP);
					}
					resp.clear();
				} else
					retry = false;				
			}
			return resp;
		}
	}
	
	/**
	 * Runs the same commands as the four-argument form, but stderr lines go into the caller's err
	 * and are inspected. When the first non-empty stderr line contains "esscli 302", the run is
	 * repeated after RETRY_SLEEP. Neither branch uses a timeout. err holds the stderr of the
	 * attempts for the caller, and may also hold older lines, as noted for the no-302 path.
	 */
	public synchronized static Vector execHostconnectionCmd(String action, String hcName, DeviceConfiguration device, GenericProvider provider, Vector err) throws Exception {
		Vector resp = new Vector();
		if (action.equals("list")) {			
			TransactionThread.log.debugMessage("esscli" + " -u " + "***** -p ***** -s " + device.ipAddress + " -nohdr -fmt init,ports list hostconnection -d ess="+device.id, null);
			
	   		String ipAddressA = device.ipAddressA;
	   		int offsetStandbyIP = 0;
	   		if(((ipAddressA != null) && !ipAddressA.equals(""))){
	   			offsetStandbyIP = 2;
	   		}
	   		
			// Argument layout matches the list branch of the four-argument form, including the
			// trailing -b pair.
			String com[] = new String[16+offsetStandbyIP];
			com[0] = "esscli";
			com[1] = "-u";
			com[2] = device.userName;				
			com[3] = "-a";
			com[4] = getAccessCLIFileName();
			com[5] = "-s";
			com[6] = device.ipAddress;
			com[7] = "-nohdr";
			com[8] = "-fmt";
			com[9] = "init,ports";
			com[10] = "list";
			com[11] = "hostconnection";
			com[12] = "-d";
			com[13] = "ess=" + device.id;
			com[14] = "-key";
			com[15] = getKeyValueForDevice(device);
			if (offsetStandbyIP == 2) {
				com[16] = "-b";
				com[17] = device.ipAddressA;
			}						
			
			boolean retry = true;
			int retryCount = 0;
			while (retry) {
				Process process = Runtime.getRuntime().exec(com);
				getResultFromProcess(process, resp, err);
				String temp = null;
				// Finds the first non-empty stderr line. Lines were trimmed when read, so
				// whitespace-only lines count as empty. With no stderr, temp stays null; if every
				// line is empty, temp ends as "", which never matches.
				for (int i = 0; i < err.size(); i++) {					
					temp = (String)err.elementAt(i);
					if (!temp.equals(""))
						break;
				}									
				// A "esscli 302" message triggers a retry after RETRY_SLEEP. On this path
				// retryCount is increased but not compared with MAX_RETRY, and resp and err are
				// cleared before the next attempt.
				if (temp != null && temp.indexOf("esscli 302") != -1) {
					retry = true;
					retryCount++;					
					Thread.sleep(RETRY_SLEEP);
					err.clear();
					resp.clear();
				} else {
					// No 302: falls back to the operationFailed check. err is not cleared on this
					// path, so later attempts add to the stderr lines of earlier ones, and the 302
					// check then sees the older first line.
					if (resp.size() > 0
							&& ((String) resp.get(resp.size()-1)).indexOf(operationFailed) != -1) {
						// retryCount also counts earlier esscli 302 retries, so those use up part
						// of the MAX_RETRY budget for this check.
						retry = true;
						retryCount++;
						if(retryCount > MAX_RETRY) {
								TransactionThread.log.debugMessage("failed to execute:" + " esscli " + "-u " + "***** -p ***** -s " 
										+ device.ipAddress + " -nohdr -fmt init,ports list hostconnection -d ess="+device.id+", retry attempts exceeded", null);	
								sendProcessIndication(provider,"Error communicating with ESS Specialist for CLI at "+device.ipAddress);
								retry = false;
						} else {
							TransactionThread.log.debugMessage("failed to execute:" + " esscli " + "-u " + "***** -p ***** -s " 
									+ device.ipAddress + " -nohdr -fmt init,ports list hostconnection -d ess="+device.id+", trying again...", null);
							Thread.sleep(RETRY_SLEEP);
						}
						resp.clear();
					} else
						retry = false;
				}
			}
			return resp;
		} else {				
			TransactionThread.log.debugMessage("esscli" + " -u " + "***** -p ***** -s " + device.ipAddress+"-nohdr " + action + " hostconnection -d " + hcName, null);
			
			// Same 14-word layout as the non-list branch of the other overload; no standby
			// address.
			String com[] = new String[14];
			com[0] = "esscli";
			com[1] = "-u";
			com[2] = device.userName;				
			com[3] = "-a";
			com[4] = getAccessCLIFileName();
			com[5] = "-s";
			com[6] = device.ipAddress;
			com[7] = "-nohdr";
			com[8] = action;
			com[9] = "hostconnection";
			com[10] = "-d";
			com[11] = hcName;
			com[12] = "-key";
			com[13] = getKeyValueForDevice(device);

			boolean retry = true;
			int retryCount = 0;
			while (retry) {
				Process process = Runtime.getRuntime().exec(com);
				getResultFromProcess(process, resp, err);
				String temp = null;
				for (int i = 0; i < err.size(); i++) {					
					temp = (String)err.elementAt(i);
					if (!temp.equals(""))
						break;
				}									
				// Here the 302 retry is bounded. Once retryCount passes MAX_RETRY, the loop ends
				// with resp and err kept, so the caller can read the 302 message from err. No
				// indication is sent on this path.
				if (temp != null && temp.indexOf("esscli 302") != -1) {
					retryCount++;
					retry = retryCount <= MAX_RETRY;
					if (retry) {
						Thread.sleep(RETRY_SLEEP);
						err.clear();
						resp.clear();
					}
				} else {
					if (resp.size() > 0
							&& ((String) resp.get(resp.size()-1)).indexOf(operationFailed) != -1) {
						retry = true;
						retryCount++;
						if(retryCount > MAX_RETRY) {
								TransactionThread.log.debugMessage("failed to execute:" + " esscli " + "-u " + "***** -p ***** -s " 
										+ device.ipAddress + "-nohdr " + action + " hostconnection -d " + hcName+", retry attempts exceeded", null);	
								sendProcessIndication(provider,"Error communicating with ESS Specialist for CLI at "+device.ipAddress);
								retry = false;
						} else {
							TransactionThread.log.debugMessage("failed to execute:" + " esscli " + "-u " + "***** -p ***** -s " 
									+ device.ipAddress + "-nohdr " + action + " hostconnection -d " + hcName+", trying again...", null);
							Thread.sleep(RETRY_SLEEP);
						}
						resp.clear();
					} else
						retry = false;
				}
			}
			return resp;
		}
	}
	
	/**
	 * Looks up hostname in the device's hostconnection list. It returns 0 when the list is empty
	 * or no line's first token equals hostname, ignoring case. It returns 1 when the host is found
	 * but portid is null or not listed. It returns 2 when the last token of the host's line is ALL
	 * or a comma-separated list containing portid. An exception from the list call is logged and
	 * treated as an empty list.
	 */
	public synchronized static int checkHostConnection(String hostname, String portid, DeviceConfiguration device, GenericProvider provider) {

		Vector hc_info = new Vector();
		try {		
			hc_info = execHostconnectionCmd("list", null, device, provider);;	
		} catch(Exception e) {
			TransactionThread.log.exception(e);
		}
		
		// An empty list covers both no hostconnections and a list call that gave up after retries.
		if (hc_info.isEmpty())
			return 0;
		
		String info = null;
		boolean found = false;
		// Only the first line whose first token matches is used; later lines for the same host are
		// not examined.
		for (int id = 0; id < hc_info.size(); id++) {
			info = (String) hc_info.get(id);
			String hName = new StringTokenizer(info).nextToken();
			if (hName.equalsIgnoreCase(hostname)) {
				found = true;
				break;
			}
		}
		
		if (!found)
			return 0;		
		
		// Without a port id, finding the host is enough for a result of 1.
		if (portid != null) {
			StringTokenizer indexedField = new StringTokenizer(info);			
			String theEnd = null;
			// theEnd becomes the last whitespace-separated token of the matched line, which is
			// used as its port list.
			while (indexedField.hasMoreTokens())
				theEnd = indexedField.nextToken();
			
			// ALL is matched ignoring case, while port ids are compared exactly.
			if (theEnd.equalsIgnoreCase("ALL")) 
				return 2;				

			// Splits on commas and compares each id as a whole token. With the list "12,14",
			// portid "14" gives 2, while portid "1" gives 1.
			StringTokenizer pn = new StringTokenizer(theEnd, ",");
			while (pn.hasMoreTokens()) {
				if (pn.nextToken().equals(portid))					
					return 2; 				
			}
			return 1;
		}
		return 1;
	}	
	
	/**
	 * Registers what the generic provider needs to serve the ESS classes: the line layout of
	 * esscli output, the classes with instance support, and the esscli object and verb each class
	 * maps to. It also registers the property carrying the device id, the filters for association
	 * traversal, mappings from device names to CIM properties, reference key mappings, and the
	 * method handlers of the service classes. Each call only writes into dictionary or creates a
	 * new handler object.
	 */
	public static void populateDictionary(ProviderDictionary dictionary) {
		// Same positions appendEssID uses, so parsed records line up with the added EssID column.
		dictionary.setHeaderLineNumber(headerLineNumber);
		dictionary.setRecordStartLineNumber(recordStartLineNumber);
		
		// MOF related -- Begin
		
		dictionary.setInstanceSupport("IBMTSESS_StorageConfigurationService", 1);
		// Each class in this block is registered with instance support value 1; services,
		// associations and hardware classes appear together.
		dictionary.setInstanceSupport("IBMTSESS_StorageAccessService", 1);
		dictionary.setInstanceSupport("IBMTSESS_HostedService", 1);
		dictionary.setInstanceSupport("IBMTSESS_StorageHardwareIDManagementService", 1);
		dictionary.setInstanceSupport("IBMTSESS_LunMaskPrivilegeService", 1);
		dictionary.setInstanceSupport("IBMTSESS_HostedService2", 1);
		dictionary.setInstanceSupport("IBMTSESS_HostedService3", 1);
		dictionary.setInstanceSupport("IBMTSESS_HostedService4", 1);
		dictionary.setInstanceSupport("IBMTSESS_ConcreteDependencyStorageHardwareID", 1);
		dictionary.setInstanceSupport("IBMTSESS_ConcreteDependencyPrivilege", 1);
		dictionary.setInstanceSupport("IBMTSESS_AuthorizedSubject", 1);
		dictionary.setInstanceSupport("IBMTSESS_AuthorizedTarget", 1);
		dictionary.setInstanceSupport("IBMTSESS_ProtocolControllerForPort", 1);
		dictionary.setInstanceSupport("IBMTSESS_ProtocolControllerForUnit", 1);
		dictionary.setInstanceSupport("IBMTSESS_ElementSettingData", 1);
		dictionary.setInstanceSupport("IBMTSESS_ElementCapabilities", 1);
		dictionary.setInstanceSupport("IBMTSESS_StorageSetting", 1);
		dictionary.setInstanceSupport("IBMTSESS_StorageCapabilities", 1);
		dictionary.setInstanceSupport("IBMTSESS_StorageSystemToController", 1);
		dictionary.setInstanceSupport("IBMTSESS_Chassis", 1);
		dictionary.setInstanceSupport("IBMTSESS_ExtraCapacitySet", 1);
		dictionary.setInstanceSupport("IBMTSESS_ComputerSystemPackage", 1);
		dictionary.setInstanceSupport("IBMTSESS_ConcreteIdentityCapSet", 1);
		dictionary.setInstanceSupport("IBMTSESS_ProductPhysicalComponent", 1);
		dictionary.setInstanceSupport("IBMTSESS_RemoteServiceAccessPoint", 1);
		dictionary.setInstanceSupport("IBMTSESS_HostedAccessPoint", 1);
		dictionary.setInstanceSupport("IBMTSESS_StorageProcessorCard", 1);
		dictionary.setInstanceSupport("IBMTSESS_ComputerSystemPackageCard", 1);
		dictionary.setInstanceSupport("IBMTSESS_MemberOfCollection", 1);
		dictionary.setInstanceSupport("IBMTSESS_SystemDevice", 1);
		dictionary.setInstanceSupport("IBMTSESS_Realizes", 1);
		dictionary.setInstanceSupport("IBMTSESS_MediaPresent", 1);
		dictionary.setInstanceSupport("IBMTSESS_CIMXMLCommunicationMechanism", 1);
		dictionary.setInstanceSupport("IBMTSESS_ControllerConfigurationService", 1);
		dictionary.setInstanceSupport("IBMTSESS_ConcreteDependencyController", 1);
		dictionary.setInstanceSupport("IBMTSESS_DeviceMaskingCapabilities", 1);
		dictionary.setInstanceSupport("IBMTSESS_ElementCapabilitiesMasking", 1);
		dictionary.setInstanceSupport("IBMTSESS_HostedAccessPointCommunicationMech", 1);
		dictionary.setInstanceSupport("IBMTSESS_RegisteredProfile", 1);
		dictionary.setInstanceSupport("IBMTSESS_ElementConformsToProfile", 1);
		dictionary.setInstanceSupport("IBMTSESS_SubProfileExtendsProfile", 1);
		dictionary.setInstanceSupport("IBMTSESS_HostedService5", 1);
		dictionary.setInstanceSupport("IBMTSESS_ConcreteDependencyProfile", 1);
		dictionary.setInstanceSupport("IBMTSESS_NamespaceInManager", 1);
		dictionary.setInstanceSupport("IBMTSESS_ElementConformsToProfileNameSpace", 1);
        dictionary.setInstanceSupport("IBMTSESS_ConcreteIdentityInitiator", 1);
        dictionary.setInstanceSupport("IBMTSESS_Location", 1);
        dictionary.setInstanceSupport("IBMTSESS_PhysicalElementLocation", 1);
        dictionary.setInstanceSupport("IBMTSESS_InitiatorElementSettingData", 1);
        dictionary.setInstanceSupport("IBMTSESS_MediaPresentExtent", 1);
        dictionary.setInstanceSupport("IBMTSESS_Component", 1);
        dictionary.setInstanceSupport("IBMTSESS_PrimordialStoragePool", 1);
        dictionary.setInstanceSupport("IBMTSESS_HostedPrimordialStoragePool", 1);
        dictionary.setInstanceSupport("IBMTSESS_EltCapabilitiesStgPool", 1);
        dictionary.setInstanceSupport("IBMTSESS_StorageSynchronized", 1);
        dictionary.setInstanceSupport("IBMTSESS_Provider", 1);
        dictionary.setInstanceSupport("IBMTSESS_ObjectManagerIsProvider", 1);
        dictionary.setInstanceSupport("IBMTSESS_PhysicalPackage", 1);
        dictionary.setInstanceSupport("IBMTSESS_DiskDrive", 1);
        dictionary.setInstanceSupport("IBMTSESS_RemoteSourceStorageSynchronized", 1);
        dictionary.setInstanceSupport("IBMTSESS_RemoteTargetStorageSynchronized", 1);
        dictionary.setInstanceSupport("IBMTSESS_RemoteVolume", 1);
        dictionary.setInstanceSupport("IBMTSESS_PPRCPath", 1);
        dictionary.setInstanceSupport("IBMTSESS_RegisteredSubProfile", 1);
        dictionary.setInstanceSupport("IBMTSESS_SubProfileRequiresProfile", 1);
        dictionary.setInstanceSupport("IBMTSESS_Cluster", 1);
        dictionary.setInstanceSupport("IBMTSESS_ComponentCS", 1);
        dictionary.setInstanceSupport("IBMTSESS_BasedOn", 1);
        dictionary.setInstanceSupport("IBMTSESS_SAPAvailableForElement", 1);
        dictionary.setInstanceSupport("IBMTSESS_ProtocolControllerMaskingCapabilities", 1);
        dictionary.setInstanceSupport("IBMTSESS_PCMEltCapabilities", 1);
        dictionary.setInstanceSupport("IBMTSESS_StorageConfigurationCapabilities", 1);
        dictionary.setInstanceSupport("IBMTSESS_StgConfigSrvEltCapabilities", 1);
        dictionary.setInstanceSupport("IBMTSESS_SoftwareIdentity", 1);
        dictionary.setInstanceSupport("IBMTSESS_InstalledSoftwareIdentity", 1);
        dictionary.setInstanceSupport("IBMTSESS_DeviceSoftwareIdentity", 1);
        dictionary.setInstanceSupport("IBMTSESS_RealizesExtent", 1);
        dictionary.setInstanceSupport("IBMTSESS_PackagedComponent", 1);
		dictionary.setInstanceSupport("IBMTSESS_AsyncPPRCService", 1);
		dictionary.setInstanceSupport("IBMTSESS_AsyncPPRCService", 1);
		dictionary.setInstanceSupport("IBMTS_IndicationFilter", 1);
		dictionary.setInstanceSupport("IBMTSESS_IndicationFiltersConformsToSubProfile", 1);
		dictionary.setInstanceSupport("IBMTSESS_IndicationFiltersConformsToProfile", 1);
		dictionary.setInstanceSupport("IBMTSESS_StorageSystemCard", 1);
		dictionary.setInstanceSupport("IBMTSESS_StorageSystemToStorageSystemCard", 1);
		dictionary.setInstanceSupport("IBMTSESS_StorageSystemCardToPort", 1);
		
		// MOF related -- End
        
        //	 target device objects: server, port, volume, ...
		dictionary.setDeviceObjType("IBMTSESS_StorageSystem", "server");
		// Each call pairs a CIM class with the esscli object noun used to fetch its data, such as
		// volume, volumespace, hostconnection, port, server or diskgroup. Several classes share
		// one noun: Host, Initiator, StorageHardwareID and Privilege all map to hostconnection.
		dictionary.setDeviceObjType("IBMTSESS_SCSIProtocolController", "hostconnection");
		dictionary.setDeviceObjType("IBMTSESS_ControllerAccess", "volumeaccess");
		dictionary.setDeviceObjType("IBMTSESS_VolumeSpace", "volumespace");
		dictionary.setDeviceObjType("IBMTSESS_Volume", "volume");
		dictionary.setDeviceObjType("IBMTSESS_Host", "hostconnection");
		dictionary.setDeviceObjType("IBMTSESS_Initiator", "hostconnection");
		dictionary.setDeviceObjType("IBMTSESS_AllocatedFromStoragePool", "volume");
		dictionary.setDeviceObjType("IBMTSESS_ProtocolControllerForUnit", "volumeaccess");
		dictionary.setDeviceObjType("IBMTSESS_ProtocolControllerForPort", "hostconnection");
		dictionary.setDeviceObjType("IBMTSESS_StorageSystemToVolume", "volume");
		dictionary.setDeviceObjType("IBMTSESS_StorageSystemToPort", "port");
		dictionary.setDeviceObjType("IBMTSESS_HostToInitiator", "hostconnection");
		dictionary.setDeviceObjType("IBMTSESS_StorageConfigurationService", "volume");
		dictionary.setDeviceObjType("IBMTSESS_StorageAccessService", "volumeaccess");	
		dictionary.setDeviceObjType("IBMTSESS_Product", "server");	
		dictionary.setDeviceObjType("IBMTSESS_FCPort", "port");
		dictionary.setDeviceObjType("IBMTSESS_StorageHardwareID", "hostconnection");
		dictionary.setDeviceObjType("IBMTSESS_Privilege", "hostconnection");
		dictionary.setDeviceObjType("IBMTSESS_HostedStoragePool", "volumespace");
		dictionary.setDeviceObjType("IBMTSESS_StorageSystemToController", "hostconnection");
		dictionary.setDeviceObjType("IBMTSESS_PhysicalPackage", "diskgroup");
		dictionary.setDeviceObjType("IBMTSESS_ConcreteDependencyController", "hostconnection");
		dictionary.setDeviceObjType("IBMTSESS_ObjectManager", "server");
		dictionary.setDeviceObjType("IBMTSESS_Namespace", "server");
		dictionary.setDeviceObjType("IBMTSESS_StorageClientSettingData", "hostconnection");
		dictionary.setDeviceObjType("IBMTSESS_StorageExtent", "diskgroup");
		dictionary.setDeviceObjType("IBMTSESS_SoftwareIdentity", "server");
		dictionary.setDeviceObjType("IBMTSESS_InstalledSoftwareIdentity", "server");
		dictionary.setDeviceObjType("IBMTSESS_RDiskDrive", "server");
		dictionary.setDeviceObjType("IBMTSESS_V8Pack", "diskgroup");
		dictionary.setDeviceObjType("IBMTSESS_Pool2PrimordialPool", "volumespace");
		

		// *********************************************************
		// MOF related
		// *********************************************************

		//	 map cimom operations into esscli command
		dictionary.setDeviceCommand("CIM_ENUMERATE", "list");
		// Maps CIM operations and extrinsic method names to esscli verbs. Enumeration becomes
		// list, the only verb executeCmd caches, while create, delete and set empty the device
		// cache when they run through executeCmd.
		dictionary.setDeviceCommand("CIM_CREATE", "create");
		dictionary.setDeviceCommand("CIM_DELETE", "delete");
		dictionary.setDeviceCommand("createVolume", "create");		
		dictionary.setDeviceCommand("modifyVolume", "set");
		dictionary.setDeviceCommand("Expose", "create");
		dictionary.setDeviceCommand("AttachDevice", "create");
		dictionary.setDeviceCommand("RemoveDevice", "delete");

		// devices may have different property names for id 
		// virtual server device vvvv
		HashMap space = new HashMap();
		
        // Names the property that carries the device id for each class. Host, Initiator,
        // StorageHardwareID and Privilege are registered with null instead of a property name.
        dictionary.setPropertyForServerId("IBMTSESS_StorageSystem", "Name");
        dictionary.setPropertyForServerId("IBMTSESS_SCSIProtocolController", "SystemName");
        dictionary.setPropertyForServerId("IBMTSESS_VolumeSpace", "SystemName");
        dictionary.setPropertyForServerId("IBMTSESS_Volume", "SystemName");
		dictionary.setPropertyForServerId("IBMTSESS_Host", null);
		dictionary.setPropertyForServerId("IBMTSESS_Initiator", null);
		dictionary.setPropertyForServerId("IBMTSESS_Product", "IdentifyingNumber");
		dictionary.setPropertyForServerId("IBMTSESS_FCPort", "SystemName");
		dictionary.setPropertyForServerId("IBMTSESS_StorageHardwareID", null);
		dictionary.setPropertyForServerId("IBMTSESS_Privilege", null);
		dictionary.setPropertyForServerId("IBMTSESS_StorageConfigurationService", "SystemName");
		dictionary.setPropertyForServerId("IBMTSESS_StorageHardwareIDManagementService", "SystemName");
		dictionary.setPropertyForServerId("IBMTSESS_LunMaskPrivilegeService", "SystemName");
		dictionary.setPropertyForServerId("IBMTSESS_Chassis", "Tag");
        dictionary.setPropertyForServerId("IBMTSESS_RemoteServiceAccessPoint", "SystemName");
        dictionary.setPropertyForServerId("IBMTSESS_ExtraCapacitySet", "InstanceID");
        dictionary.setPropertyForServerId("IBMTSESS_StorageProcessorCard", "Name");
        dictionary.setPropertyForServerId("IBMTSESS_DiskDrive", "SystemName");
        dictionary.setPropertyForServerId("IBMTSESS_PhysicalPackage", "Name");
        dictionary.setPropertyForServerId("IBMTSESS_ControllerConfigurationService", "SystemName");
        dictionary.setPropertyForServerId("IBMTSESS_ObjectManager", "SystemName");
        dictionary.setPropertyForServerId("IBMTSESS_Namespace", "SystemName");
        dictionary.setPropertyForServerId("IBMTSESS_Location", "Name");
        dictionary.setPropertyForServerId("IBMTSESS_StorageExtent", "SystemName");
        dictionary.setPropertyForServerId("IBMTSESS_PrimordialStoragePool", "InstanceID");
        dictionary.setPropertyForServerId("IBMTSESS_SoftwareIdentity", "InstanceID");
        dictionary.setPropertyForServerId("IBMTSESS_RDiskDrive", "SystemName");
        dictionary.setPropertyForServerId("IBMTSESS_V8Pack", "Tag");
        dictionary.setPropertyForServerId("IBMTSESS_StorageSystemCard", "Name");
		
		// ========================================================================
		// MOF related
		// object associations
		Vector params12 = new Vector();
		params12.addElement("VS");
		
		Command cmd = null;

		{ 
			// Filter keys take the form Source-Target. Each registers one Command whose aClass is
			// the class queried and whose filterName holds the field list, here VS in both
			// directions between Volume and VolumeSpace. The same params12 Vector object is
			// assigned to both Commands.
			cmd = new Command(); cmd.aClass = "IBMTSESS_Volume";cmd.filterName = params12;cmd.filterSeqName = null; cmd.params = null; 
			dictionary.setDevObjFilter("IBMTSESS_Volume-IBMTSESS_VolumeSpace", new Command[] {cmd});
		}
		
		{
			cmd = new Command(); cmd.aClass = "IBMTSESS_VolumeSpace";cmd.filterName = params12;cmd.filterSeqName = null; 
			dictionary.setDevObjFilter("IBMTSESS_VolumeSpace-IBMTSESS_Volume", new Command[] {cmd});
		}
		
		{
			// A null filterName, as in most entries below, registers the traversal with no field
			// list.
			cmd = new Command(); cmd.aClass = "IBMTSESS_Volume";cmd.filterName = null;cmd.filterSeqName = null; 
			dictionary.setDevObjFilter("IBMTSESS_Volume-IBMTSESS_StorageSystem", new Command[] {cmd});
		}
		
		{
			cmd = new Command(); cmd.aClass = "IBMTSESS_StorageSystem";cmd.filterName = null;cmd.filterSeqName = null; 
			dictionary.setDevObjFilter("IBMTSESS_StorageSystem-IBMTSESS_Volume", new Command[] {cmd});
		}
		
		// ===================================================================================================
        {
            cmd = new Command(); cmd.aClass = "IBMTSESS_FCPort";cmd.filterName = null;cmd.filterSeqName = null; 
            dictionary.setDevObjFilter("IBMTSESS_FCPort-IBMTSESS_StorageSystem", new Command[] {cmd});
        }
        
        {
            cmd = new Command(); cmd.aClass = "IBMTSESS_StorageSystem";cmd.filterName = null;cmd.filterSeqName = null; 
            dictionary.setDevObjFilter("IBMTSESS_StorageSystem-IBMTSESS_FCPort", new Command[] {cmd});
        }
        
        // ===================================================================================================
		
		Vector params1 = new Vector();
		// params1 (Host) serves Initiator-Host and params123 (Initiator) serves Host-Initiator, so
		// each direction filters on the name of the opposite end.
		params1.addElement("Host");
		
		{
			cmd = new Command(); cmd.aClass = "IBMTSESS_Initiator";cmd.filterName = params1;cmd.filterSeqName = null; 
			dictionary.setDevObjFilter("IBMTSESS_Initiator-IBMTSESS_Host", new Command[] {cmd});
		}

		// ------------------------------------------------------------------------------------------------------
		
		Vector params123 = new Vector();
		// Separate Vector from params1, so the two directions never share a field list.
		params123.addElement("Initiator");
		
		{
			cmd = new Command(); cmd.aClass = "IBMTSESS_Host";cmd.filterName = params123;cmd.filterSeqName = null; 
			dictionary.setDevObjFilter("IBMTSESS_Host-IBMTSESS_Initiator", new Command[] {cmd});
		}
		
		// ------------------------------------------------------------------------------------------------------
		
		
		{
			cmd = new Command(); cmd.aClass = "IBMTSESS_StorageSystem";cmd.filterName = null;cmd.filterSeqName = null; 
			dictionary.setDevObjFilter("IBMTSESS_StorageSystem-IBMTSESS_StorageConfigurationService", new Command[] {cmd});
		}
		{
			cmd = new Command(); cmd.aClass = "IBMTSESS_StorageSystem";cmd.filterName = null;cmd.filterSeqName = null; 
			dictionary.setDevObjFilter("IBMTSESS_StorageSystem-IBMTSESS_LunMaskPrivilegeService", new Command[] {cmd});
		}
		{
			cmd = new Command(); cmd.aClass = "IBMTSESS_StorageSystem";cmd.filterName = null;cmd.filterSeqName = null; 
			dictionary.setDevObjFilter("IBMTSESS_StorageSystem-IBMTSESS_StorageHardwareIDManagementService", new Command[] {cmd});
		}
		
		{
		    // Here the queried class differs from both ends of the key.
		    // FCPort-SCSIProtocolController is served through ProtocolControllerForPort filtered
		    // on Initiator, and the reverse goes through the same class filtered on "Port=Ports".
		    Command cmdx = new Command(); cmdx.aClass = "IBMTSESS_ProtocolControllerForPort";
		    Vector initiator = new Vector();
		    initiator.add("Initiator");
		    cmdx.filterName = initiator;cmdx.filterSeqName = null; 
		    dictionary.setDevObjFilter("IBMTSESS_FCPort-IBMTSESS_SCSIProtocolController", new Command[] {cmdx});
		}
		{
		    Command cmdx = new Command();
		    Vector portParams = new Vector();
		    // This entry is written as a pair joined by =, unlike the plain names elsewhere;
		    // DG=BasedOn and BasedOn=DG further down use the same form in opposite orders.
		    portParams.add("Port=Ports");
		    cmdx.aClass = "IBMTSESS_ProtocolControllerForPort";
		    cmdx.filterName = portParams;cmdx.filterSeqName = null; 
		    dictionary.setDevObjFilter("IBMTSESS_SCSIProtocolController-IBMTSESS_FCPort", new Command[] {cmdx});
		}
		{
		    Command cmdx = new Command();
		    Vector vol = new Vector();
		    vol.add("Initiator");
		    cmdx.aClass = "IBMTSESS_ProtocolControllerForUnit";cmdx.filterName = vol;cmdx.filterSeqName = null; 
		    dictionary.setDevObjFilter("IBMTSESS_Volume-IBMTSESS_SCSIProtocolController", new Command[] {cmdx});
		}
		{
		    Command cmdx = new Command();
		    Vector portParams = new Vector();
		    portParams.add("Volume");
		    cmdx.aClass = "IBMTSESS_ProtocolControllerForUnit";cmdx.filterName = portParams;cmdx.filterSeqName = null; 
		    dictionary.setDevObjFilter("IBMTSESS_SCSIProtocolController-IBMTSESS_Volume", new Command[] {cmdx});
		}
		{
		    Command cmdx = new Command(); cmdx.aClass = "IBMTSESS_StorageSystem";cmdx.filterName = null;cmdx.filterSeqName = null; 
		    dictionary.setDevObjFilter("IBMTSESS_StorageSystem-IBMTSESS_SCSIProtocolController", new Command[] {cmdx});
		}
		{
		    Command cmdx = new Command(); cmdx.aClass = "IBMTSESS_StorageHardwareID";cmdx.filterName = null;cmdx.filterSeqName = null; 
		    dictionary.setDevObjFilter("IBMTSESS_StorageHardwareID-IBMTSESS_StorageHardwareIDManagementService", new Command[] {cmdx});
		}		
		{
            // type is set to an empty string for Privilege here and for several single-class
            // filters further down, while the other Commands leave it unset.
            Command cmdx = new Command(); cmdx.aClass = "IBMTSESS_Privilege"; cmdx.type="";cmdx.filterName = null;cmdx.filterSeqName = null; 
            dictionary.setDevObjFilter("IBMTSESS_Privilege-IBMTSESS_LunMaskPrivilegeService", new Command[] {cmdx});
        }
		{
            Command cmdx = new Command(); cmdx.aClass = "IBMTSESS_StorageHardwareID";cmdx.filterName = null;cmdx.filterSeqName = null; 
            dictionary.setDevObjFilter("IBMTSESS_StorageHardwareID-IBMTSESS_Privilege", new Command[] {cmdx});
        }		

		// storageId is shared by three filters: Privilege-StorageHardwareID and both directions
		// between Initiator and StorageHardwareID.
		Vector storageId = new Vector();
		storageId.add("Initiator");

		{
            Command cmdx = new Command(); cmdx.aClass = "IBMTSESS_Privilege";cmdx.type="";cmdx.filterName = storageId;cmdx.filterSeqName = null; 
            dictionary.setDevObjFilter("IBMTSESS_Privilege-IBMTSESS_StorageHardwareID", new Command[] {cmdx});
        }
		
		{
            // VolumeSpace is linked to StorageSystem in both directions and to
            // StorageCapabilities, always by querying one class with no field list.
            cmd = new Command(); cmd.aClass = "IBMTSESS_VolumeSpace";cmd.filterName = null;cmd.filterSeqName = null; 
            dictionary.setDevObjFilter("IBMTSESS_VolumeSpace-IBMTSESS_StorageSystem", new Command[] {cmd});
        }
        {
            cmd = new Command(); cmd.aClass = "IBMTSESS_StorageSystem";cmd.filterName = null;cmd.filterSeqName = null; 
            dictionary.setDevObjFilter("IBMTSESS_StorageSystem-IBMTSESS_VolumeSpace", new Command[] {cmd});
        }	
        {
            cmd = new Command(); cmd.aClass = "IBMTSESS_VolumeSpace";cmd.filterName = null;cmd.filterSeqName = null; 
            dictionary.setDevObjFilter("IBMTSESS_VolumeSpace-IBMTSESS_StorageCapabilities", new Command[] {cmd});
        }
		{
		    Command cmdx = new Command(); cmdx.aClass = "IBMTSESS_Initiator";cmdx.filterName = storageId;cmdx.filterSeqName = null; 
		    dictionary.setDevObjFilter("IBMTSESS_Initiator-IBMTSESS_StorageHardwareID", new Command[] {cmdx});
		}
		{
		    Command cmdx = new Command(); cmdx.aClass = "IBMTSESS_StorageHardwareID";cmdx.filterName = storageId;cmdx.filterSeqName = null; 
		    dictionary.setDevObjFilter("IBMTSESS_StorageHardwareID-IBMTSESS_Initiator", new Command[] {cmdx});
		}
		{
		    Command cmdx = new Command(); cmdx.aClass = "IBMTSESS_StorageSystem";cmdx.filterName = null;cmdx.filterSeqName = null; 
		    dictionary.setDevObjFilter("IBMTSESS_StorageSystem-IBMTSESS_Chassis", new Command[] {cmdx});
		}
		{
		    Command cmdx = new Command(); cmdx.aClass = "IBMTSESS_StorageSystem";cmdx.filterName = null;cmdx.filterSeqName = null; 
		    dictionary.setDevObjFilter("IBMTSESS_StorageSystem-IBMTSESS_ExtraCapacitySet", new Command[] {cmdx});
		}
		{
		    Command cmdx = new Command(); cmdx.aClass = "IBMTSESS_Product";cmdx.filterName = null;cmdx.filterSeqName = null; 
		    dictionary.setDevObjFilter("IBMTSESS_Product-IBMTSESS_Chassis", new Command[] {cmdx});
		}
		{
		    Command cmdx = new Command(); cmdx.aClass = "IBMTSESS_StorageSystem";cmdx.filterName = null;cmdx.filterSeqName = null; 
		    dictionary.setDevObjFilter("IBMTSESS_StorageSystem-IBMTSESS_RemoteServiceAccessPoint", new Command[] {cmdx});
		}
		{
		    Command cmdx = new Command(); cmdx.aClass = "IBMTSESS_StorageSystem";cmdx.filterName = null;cmdx.filterSeqName = null; 
		    dictionary.setDevObjFilter("IBMTSESS_StorageSystem-IBMTSESS_StorageProcessorCard", new Command[] {cmdx});
		}
		{
		    Command cmdx = new Command(); cmdx.aClass = "IBMTSESS_StorageSystem";cmdx.filterName = null;cmdx.filterSeqName = null; 
		    dictionary.setDevObjFilter("IBMTSESS_StorageSystem-IBMTSESS_ExtraCapacitySet", new Command[] {cmdx});
		}
		{
		    Command cmdx = new Command(); cmdx.aClass = "IBMTSESS_StorageSystem";cmdx.filterName = null;cmdx.filterSeqName = null; 
		    dictionary.setDevObjFilter("IBMTSESS_StorageSystem-IBMTSESS_DiskDrive", new Command[] {cmdx});
		}
		{
		    Command cmdx = new Command(); cmdx.aClass = "IBMTSESS_StorageSystem";cmdx.filterName = null;cmdx.filterSeqName = null; 
		    dictionary.setDevObjFilter("IBMTSESS_StorageSystem-IBMTSESS_ControllerConfigurationService", new Command[] {cmdx});
		}
		{
		    Command cmdx = new Command(); cmdx.aClass = "IBMTSESS_StorageSystem";cmdx.filterName = null;cmdx.filterSeqName = null; 
		    dictionary.setDevObjFilter("IBMTSESS_StorageSystem-IBMTSESS_CIMXMLCommunicationMechanism", new Command[] {cmdx});
		}
		{
		    Command cmdx = new Command(); cmdx.aClass = "IBMTSESS_StorageSystem";cmdx.filterName = null;cmdx.filterSeqName = null; 
		    dictionary.setDevObjFilter("IBMTSESS_StorageSystem-IBMTSESS_RegisteredProfile", new Command[] {cmdx});
		}
		{
		    Command cmdx = new Command(); cmdx.aClass = "IBMTSESS_StorageSystem";cmdx.filterName = null;cmdx.filterSeqName = null; 
		    dictionary.setDevObjFilter("IBMTSESS_StorageSystem-IBMTSESS_ObjectManager", new Command[] {cmdx});
		}
		{
		    Command cmdx = new Command(); cmdx.aClass = "IBMTSESS_ObjectManager";cmdx.filterName = null;cmdx.filterSeqName = null; 
		    dictionary.setDevObjFilter("IBMTSESS_ObjectManager-IBMTSESS_StorageSystem", new Command[] {cmdx});
		}
		{
		    Command cmdx = new Command(); cmdx.aClass = "IBMTSESS_ObjectManager";cmdx.filterName = null;cmdx.filterSeqName = null; 
		    dictionary.setDevObjFilter("IBMTSESS_ObjectManager-IBMTSESS_RegisteredProfile", new Command[] {cmdx});
		}
		{
		    Command cmdx = new Command(); cmdx.aClass = "IBMTSESS_ObjectManager";cmdx.filterName = null;cmdx.filterSeqName = null; 
		    dictionary.setDevObjFilter("IBMTSESS_ObjectManager-IBMTSESS_Namespace", new Command[] {cmdx});
		}
		{
		    Command cmdx = new Command(); cmdx.aClass = "IBMTSESS_Namespace";cmdx.filterName = null;cmdx.filterSeqName = null; 
		    dictionary.setDevObjFilter("IBMTSESS_Namespace-IBMTSESS_ObjectManager", new Command[] {cmdx});
		}
		{
		    Command cmdx = new Command(); cmdx.aClass = "IBMTSESS_Namespace";cmdx.filterName = null;cmdx.filterSeqName = null; 
		    dictionary.setDevObjFilter("IBMTSESS_Namespace-IBMTSESS_RegisteredProfile", new Command[] {cmdx});
		}
		// VolumeSpace-StorageExtent filters with DG=BasedOn, and StorageExtent-VolumeSpace with
		// the reverse BasedOn=DG.
		Vector dg = new Vector();
		dg.addElement("DG=BasedOn");
		{
		    Command cmdx = new Command(); cmdx.aClass = "IBMTSESS_VolumeSpace";cmdx.filterName = dg;cmdx.filterSeqName = null; 
		    dictionary.setDevObjFilter("IBMTSESS_VolumeSpace-IBMTSESS_StorageExtent", new Command[] {cmdx});
		}
		Vector vs = new Vector();
		vs.addElement("BasedOn=DG");
		{
		    Command cmdx = new Command(); cmdx.aClass = "IBMTSESS_StorageExtent";cmdx.filterName = vs;cmdx.filterSeqName = null; 
		    dictionary.setDevObjFilter("IBMTSESS_StorageExtent-IBMTSESS_VolumeSpace", new Command[] {cmdx});
		}
		{
		    Command cmdx = new Command(); cmdx.aClass = "IBMTSESS_StorageSystem";cmdx.filterName = null;cmdx.filterSeqName = null; 
		    dictionary.setDevObjFilter("IBMTSESS_StorageSystem-IBMTSESS_PrimordialStoragePool", new Command[] {cmdx});
		}
		{
		    Command cmdx = new Command(); cmdx.aClass = "IBMTSESS_SCSIProtocolController";cmdx.filterName = null;cmdx.filterSeqName = null; 
		    dictionary.setDevObjFilter("IBMTSESS_SCSIProtocolController-IBMTSESS_StorageSystem", new Command[] {cmdx});
		}
		Vector ds = new Vector();
		ds.addElement("Members");
		{
		    // StorageExtent-DiskDrive filters on Members, the device-side name that DiskDrive maps
		    // to DeviceID further down. This entry also sets params to null explicitly.
		    Command cmdx = new Command(); cmdx.aClass = "IBMTSESS_StorageExtent";cmdx.filterName = ds; cmdx.filterSeqName = null;  cmdx.params = null; 
		    dictionary.setDevObjFilter("IBMTSESS_StorageExtent-IBMTSESS_DiskDrive", new Command[] {cmdx});
		}
		{
		    Command cmdx = new Command(); cmdx.aClass = "IBMTSESS_StorageSystem";cmdx.filterName = null;cmdx.filterSeqName = null; 
		    dictionary.setDevObjFilter("IBMTSESS_StorageSystem-IBMTSESS_ProtocolControllerMaskingCapabilities", new Command[] {cmdx});
		}
		{
		    Command cmdx = new Command(); cmdx.aClass = "IBMTSESS_StorageSystem";cmdx.filterName = null;cmdx.filterSeqName = null; 
		    dictionary.setDevObjFilter("IBMTSESS_StorageSystem-IBMTSESS_RemoteServiceAccessPoint", new Command[] {cmdx});
		}
		{
		    Command cmdx = new Command(); cmdx.aClass = "IBMTSESS_StorageSystem";cmdx.filterName = null;cmdx.filterSeqName = null; 
		    dictionary.setDevObjFilter("IBMTSESS_StorageSystem-IBMTSESS_SoftwareIdentity", new Command[] {cmdx});
		}
		{
		    Command cmdx = new Command(); cmdx.aClass = "IBMTSESS_SoftwareIdentity";cmdx.filterName = null;cmdx.filterSeqName = null; 
		    dictionary.setDevObjFilter("IBMTSESS_SoftwareIdentity-IBMTSESS_StorageSystem", new Command[] {cmdx});
		}
        {
            Command cmdx = new Command(); cmdx.aClass = "IBMTSESS_RDiskDrive";cmdx.filterName = null;cmdx.filterSeqName = null; 
            dictionary.setDevObjFilter("IBMTSESS_RDiskDrive-IBMTSESS_SoftwareIdentity", new Command[] {cmdx});
        }
        {
            Command cmdx = new Command(); cmdx.aClass = "IBMTSESS_SoftwareIdentity";cmdx.filterName = null;cmdx.filterSeqName = null; 
            dictionary.setDevObjFilter("IBMTSESS_SoftwareIdentity-IBMTSESS_RDiskDrive", new Command[] {cmdx});
        }
        // pp, holding "DG", is shared by all four filters that link StorageExtent, V8Pack and
        // PhysicalPackage.
        Vector pp = new Vector();
        pp.add("DG");
        {
            Command cmdx = new Command(); cmdx.aClass = "IBMTSESS_StorageExtent"; cmdx.filterName = pp;cmdx.filterSeqName = null; 
            dictionary.setDevObjFilter("IBMTSESS_StorageExtent-IBMTSESS_V8Pack", new Command[] {cmdx});
        }
        {
            Command cmdx = new Command(); cmdx.aClass = "IBMTSESS_V8Pack"; cmdx.filterName = pp;cmdx.filterSeqName = null; 
            dictionary.setDevObjFilter("IBMTSESS_V8Pack-IBMTSESS_StorageExtent", new Command[] {cmdx});
        }
        {
            Command cmdx = new Command(); cmdx.aClass = "IBMTSESS_V8Pack"; cmdx.filterName = pp;cmdx.filterSeqName = null; 
            dictionary.setDevObjFilter("IBMTSESS_V8Pack-IBMTSESS_PhysicalPackage", new Command[] {cmdx});
        }
        {
            Command cmdx = new Command(); cmdx.aClass = "IBMTSESS_PhysicalPackage"; cmdx.filterName = pp;cmdx.filterSeqName = null; 
            dictionary.setDevObjFilter("IBMTSESS_PhysicalPackage-IBMTSESS_V8Pack", new Command[] {cmdx});
        }
        {
            cmd = new Command(); cmd.aClass = "IBMTSESS_VolumeSpace";cmd.filterName = null;cmd.filterSeqName = null; 
            dictionary.setDevObjFilter("IBMTSESS_VolumeSpace-IBMTSESS_PrimordialStoragePool", new Command[] {cmd});
        }
        {
            // The filters for the indication filter and profile classes set only aClass, leaving
            // filterName and filterSeqName at whatever Command initializes them to.
            cmd = new Command(); cmd.aClass = "IBMTS_IndicationFilter";
            dictionary.setDevObjFilter("IBMTS_IndicationFilter-IBMTSESS_RegisteredProfile", new Command[] {cmd});
        }
        {
            cmd = new Command(); cmd.aClass = "IBMTSESS_RegisteredProfile";
            dictionary.setDevObjFilter("IBMTSESS_RegisteredProfile-IBMTS_IndicationFilter", new Command[] {cmd});
        }
        {
            cmd = new Command(); cmd.aClass = "IBMTS_IndicationFilter";
            dictionary.setDevObjFilter("IBMTS_IndicationFilter-IBMTSESS_RegisteredProfile", new Command[] {cmd});
        }
        {
            cmd = new Command(); cmd.aClass = "IBMTSESS_RegisteredSubProfile";
            dictionary.setDevObjFilter("IBMTSESS_RegisteredSubProfile-IBMTS_IndicationFilter", new Command[] {cmd});
        }			
        {
            cmd = new Command(); cmd.aClass = "IBMTSESS_StorageSystem";cmd.filterName = null;cmd.filterSeqName = null; 
            dictionary.setDevObjFilter("IBMTSESS_StorageSystem-IBMTSESS_StorageSystemCard", new Command[] {cmd});
        }
        {
            cmd = new Command(); cmd.aClass = "IBMTSESS_FCPort";cmd.filterName = null;cmd.filterSeqName = null; 
            dictionary.setDevObjFilter("IBMTSESS_FCPort-IBMTSESS_StorageSystemCard", new Command[] {cmd});
        }
        
		// ========================================================================
        
		Vector classes = new Vector();
		// Names collected here are handed to setAllCIMClasses further down. After that call, the
		// same Vector object also receives HostedService6 and the two statistical-data classes.
		classes.addElement("IBMTSESS_HostedService");
		classes.addElement("IBMTSESS_HostedService2");
		classes.addElement("IBMTSESS_HostedService3");
		classes.addElement("IBMTSESS_HostedService4");		
		classes.addElement("IBMTSESS_ConcreteDependencyStorageHardwareID");
		classes.addElement("IBMTSESS_ConcreteDependencyPrivilege");
		classes.addElement("IBMTSESS_AuthorizedSubject");
		classes.addElement("IBMTSESS_AuthorizedTarget");

		classes.addElement("IBMTSESS_ElementSettingData");
		classes.addElement("IBMTSESS_ElementCapabilities");

		classes.addElement("IBMTSESS_ComputerSystemPackage");
		classes.addElement("IBMTSESS_ConcreteIdentityCapSet");
		classes.addElement("IBMTSESS_ProductPhysicalComponent");
		
		classes.addElement("IBMTSESS_HostedAccessPoint");
		classes.addElement("IBMTSESS_ComputerSystemPackageCard");
		classes.addElement("IBMTSESS_MemberOfCollection");
		classes.addElement("IBMTSESS_SystemDevice");
		classes.addElement("IBMTSESS_Realizes");
		classes.addElement("IBMTSESS_MediaPresent");
		classes.addElement("IBMTSESS_ConcreteDependencyController"); 
		classes.addElement("IBMTSESS_ElementCapabilitiesMasking");
		classes.addElement("IBMTSESS_HostedAccessPointCommunicationMech");		
		classes.addElement("IBMTSESS_ElementConformsToProfile");
		classes.addElement("IBMTSESS_SubProfileExtendsProfile");	
		classes.addElement("IBMTSESS_HostedService5");
		classes.addElement("IBMTSESS_ConcreteDependencyProfile");
		classes.addElement("IBMTSESS_NamespaceInManager");
		classes.addElement("IBMTSESS_ElementConformsToProfileNameSpace");
		classes.addElement("IBMTSESS_ConcreteIdentityInitiator");
		classes.addElement("IBMTSESS_PhysicalElementLocation");
		classes.addElement("IBMTSESS_MediaPresentExtent");
		classes.addElement("IBMTSESS_Component");		
		classes.addElement("IBMTSESS_HostedPrimordialStoragePool");	
	    classes.addElement("IBMTSESS_EltCapabilitiesStgPool");
	    classes.addElement("IBMTSESS_ObjectManagerIsProvider");
	    classes.addElement("IBMTSESS_RemoteSourceStorageSynchronized");
	    classes.addElement("IBMTSESS_RemoteTargetStorageSynchronized");	
	    classes.addElement("IBMTSESS_SubProfileRequiresProfile");	
	    classes.addElement("IBMTSESS_ComponentCS");
	    classes.addElement("IBMTSESS_BasedOn");
		classes.addElement("IBMTSESS_PCMEltCapabilities");
	    classes.addElement("IBMTSESS_SAPAvailableForElement");	
	    classes.addElement("IBMTSESS_StgConfigSrvEltCapabilities");
	    classes.addElement("IBMTSESS_DeviceSoftwareIdentity");
	    classes.addElement("IBMTSESS_RealizesExtent");
	    classes.addElement("IBMTSESS_PackagedComponent");
	    classes.addElement("IBMTSESS_Pool2PrimordialPool");
	    classes.addElement("IBMTSESS_HostedDependency");
	    classes.addElement("IBMTSESS_IndicationFiltersConformsToProfile");
	    classes.addElement("IBMTSESS_IndicationFiltersConformsToSubProfile");
	    classes.addElement("IBMTSESS_StorageSystemToStorageSystemCard");
        classes.addElement("IBMTSESS_StorageSystemCardToPort");
		// Passes the Vector object itself; later addElement calls in this method change that same
		// object.
		dictionary.setAllCIMClasses(classes);

		{
			cmd = new Command(); cmd.aClass = "IBMTSESS_StorageSystem";cmd.filterName = null;cmd.filterSeqName = null; 
			// Keys without a dash name a single class, and each registers a Command for that class
			// alone.
			dictionary.setDevObjFilter("IBMTSESS_StorageSystem", new Command[] {cmd});
		} 
		{
			// SCSIProtocolController, Privilege, StorageExtent, SoftwareIdentity,
			// InstalledSoftwareIdentity, RDiskDrive and V8Pack get type set to an empty string;
			// the other single-class Commands leave it unset.
			cmd = new Command(); cmd.aClass = "IBMTSESS_SCSIProtocolController";cmd.type = "";
			dictionary.setDevObjFilter("IBMTSESS_SCSIProtocolController", new Command[] {cmd});
		} 
		{
			cmd = new Command(); cmd.aClass = "IBMTSESS_VolumeSpace";
			dictionary.setDevObjFilter("IBMTSESS_VolumeSpace", new Command[] {cmd});			
		} 
		{
			cmd = new Command(); cmd.aClass = "IBMTSESS_Volume";
			dictionary.setDevObjFilter("IBMTSESS_Volume", new Command[] {cmd});
		} 
		{			
			cmd = new Command(); cmd.aClass = "IBMTSESS_Host";
			dictionary.setDevObjFilter("IBMTSESS_Host", new Command[] {cmd});
		} 
		{			
			cmd = new Command(); cmd.aClass = "IBMTSESS_Initiator";
			dictionary.setDevObjFilter("IBMTSESS_Initiator", new Command[] {cmd});
		} 
		{
			cmd = new Command(); cmd.aClass = "IBMTSESS_FCPort";
			dictionary.setDevObjFilter("IBMTSESS_FCPort", new Command[] {cmd});
		} 
		{
			cmd = new Command(); cmd.aClass = "IBMTSESS_AllocatedFromStoragePool";
			dictionary.setDevObjFilter("IBMTSESS_AllocatedFromStoragePool", new Command[] {cmd});
		} 
		{
			cmd = new Command(); cmd.aClass = "IBMTSESS_StorageSystemToVolume";
			dictionary.setDevObjFilter("IBMTSESS_StorageSystemToVolume", new Command[] {cmd});
		} 
		{
			cmd = new Command(); cmd.aClass = "IBMTSESS_StorageSystemToPort";
			dictionary.setDevObjFilter("IBMTSESS_StorageSystemToPort", new Command[] {cmd});
		} 
		{
			cmd = new Command(); cmd.aClass = "IBMTSESS_HostToInitiator";
			dictionary.setDevObjFilter("IBMTSESS_HostToInitiator", new Command[] {cmd});
		} 
		{			
			cmd = new Command(); cmd.aClass = "IBMTSESS_InitiatorAccess";
			dictionary.setDevObjFilter("IBMTSESS_InitiatorAccess", new Command[] {cmd});			
		} 
		{
		    cmd = new Command(); cmd.aClass = "IBMTSESS_ProtocolControllerForUnit";
		    dictionary.setDevObjFilter("IBMTSESS_ProtocolControllerForUnit", new Command[] {cmd});
		}
		
		{		
		    cmd = new Command(); cmd.aClass = "IBMTSESS_ProtocolControllerForPort";
		    dictionary.setDevObjFilter("IBMTSESS_ProtocolControllerForPort", new Command[] {cmd});
		}
		

		{
		    cmd = new Command(); cmd.aClass = "IBMTSESS_Product";
		    dictionary.setDevObjFilter("IBMTSESS_Product", new Command[] {cmd});
		} 
		{
			cmd = new Command(); cmd.aClass = "IBMTSESS_StorageHardwareID";
			dictionary.setDevObjFilter("IBMTSESS_StorageHardwareID", new Command[] {cmd});
		} 
		{
			cmd = new Command(); cmd.aClass = "IBMTSESS_Privilege"; cmd.type = "";
			dictionary.setDevObjFilter("IBMTSESS_Privilege", new Command[] {cmd});
		} 
		{
            cmd = new Command(); cmd.aClass = "IBMTSESS_HostedStoragePool";
            dictionary.setDevObjFilter("IBMTSESS_HostedStoragePool", new Command[] {cmd});
        }
		{
            cmd = new Command(); cmd.aClass = "IBMTSESS_StorageSystemToController";
            dictionary.setDevObjFilter("IBMTSESS_StorageSystemToController", new Command[] {cmd});
        }
		{
		    cmd = new Command(); cmd.aClass = "IBMTSESS_ConcreteDependencyController";
		    dictionary.setDevObjFilter("IBMTSESS_ConcreteDependencyController", new Command[] {cmd});
		}
		{
		    cmd = new Command(); cmd.aClass = "IBMTSESS_ObjectManager";cmd.filterName = null;cmd.filterSeqName = null; 
		    dictionary.setDevObjFilter("IBMTSESS_ObjectManager", new Command[] {cmd});
		}
		{
		    cmd = new Command(); cmd.aClass = "IBMTSESS_Namespace";cmd.filterName = null;cmd.filterSeqName = null; 
		    dictionary.setDevObjFilter("IBMTSESS_Namespace", new Command[] {cmd});
		}
		{
		    cmd = new Command(); cmd.aClass = "IBMTSESS_StorageExtent"; cmd.type="";
		    dictionary.setDevObjFilter("IBMTSESS_StorageExtent", new Command[] {cmd});
		}
		{
		    cmd = new Command(); cmd.aClass = "IBMTSESS_SoftwareIdentity"; cmd.type="";
		    dictionary.setDevObjFilter("IBMTSESS_SoftwareIdentity", new Command[] {cmd});
		}
		{
            cmd = new Command(); cmd.aClass = "IBMTSESS_InstalledSoftwareIdentity"; cmd.type="";
            dictionary.setDevObjFilter("IBMTSESS_InstalledSoftwareIdentity", new Command[] {cmd});
        }        
		{
            cmd = new Command(); cmd.aClass = "IBMTSESS_RDiskDrive"; cmd.type="";
            dictionary.setDevObjFilter("IBMTSESS_RDiskDrive", new Command[] {cmd});
        }
		{
            cmd = new Command(); cmd.aClass = "IBMTSESS_V8Pack"; cmd.type="";
            dictionary.setDevObjFilter("IBMTSESS_V8Pack", new Command[] {cmd});
        }
		{
		    cmd = new Command(); cmd.aClass = "IBMTSESS_Pool2PrimordialPool";
		    dictionary.setDevObjFilter("IBMTSESS_Pool2PrimordialPool", new Command[] {cmd});
		}
		// ----------------------------------------------------------------------------------------------------
		
		/*
		 * refine user2dev request for MS when there isn't device part in one Strg
		 * which is need to form cimom response
		 */

		String cmdDesc = "volumespace";		
		// For a volumespace list tied to IBMTSESS_StorageSystem, the Name property goes with the
		// "-d", "ess=" pair. That pair matches the four-word list shape that executeCmd caches
		// under the object name alone.
		dictionary.setDeviceParam(cmdDesc, "list", "IBMTSESS_StorageSystem", "Name", new String[] { "-d", "ess=" });
		
		// ========================================================================
		
		// cimom props' mapping to device props
		// virtual server device vvvv
		dictionary.setCimProperty(
            "IBMTSESS_StorageSystem",
            "Server",
            new CIMProperty[] { new CIMProperty(
            										"Name",
                                                    new CIMValue(
                                                        "",
                                                        new CIMDataType(9)))});

		// Each setCimProperty call maps a device-side name (second argument) to a CIM property of
		// the class, together with a default value. Empty-string defaults are paired with type
		// code 9, Double 0 with 11, and UnsignedInt16 0 with 3.
		dictionary.setCimProperty(
			"IBMTSESS_StorageSystem",
			"Model",
			new CIMProperty[] { new CIMProperty(
			                        "Model",
									new CIMValue(
										"",
										new CIMDataType(9)))});
		dictionary.setCimProperty(
			"IBMTSESS_StorageSystem",
			"CodeEC",
			new CIMProperty[] { new CIMProperty(
			                        "codelevel",
									new CIMValue(
										"",
										new CIMDataType(9)))});
		dictionary.setCimProperty(
			"IBMTSESS_StorageSystem",
			"Cache",
			new CIMProperty[] { new CIMProperty(
			                        "cache",
									new CIMValue(
										"",
										new CIMDataType(9)))});

		dictionary.setCimProperty(
			"IBMTSESS_StorageSystem",
			"NVS",
			new CIMProperty[] { new CIMProperty(
			                        "nvs",
									new CIMValue(
										"",
										new CIMDataType(9)))});
        //			 ^^^^

		// virtual ess id via cimProperty mcd
		// printf request:
		// $CIMOM_PROPERTY=["<virtual ess id>", <device mask>] where
		// CIMOM_PROPERTY is array of CIMProperty
		dictionary.setCimProperty(
			"IBMTSESS_SCSIProtocolController",
			"EssID",
			new CIMProperty[] { new CIMProperty(
			                        "SystemName",
									new CIMValue(
										"",
										new CIMDataType(9)))});
		
		// SCSIProtocolController takes SystemName from EssID and DeviceID from Initiator, both
		// fields of the hostconnection data it is mapped to.
		dictionary.setCimProperty(
			"IBMTSESS_SCSIProtocolController",
			"Initiator",
			new CIMProperty[] { new CIMProperty(
			                        "DeviceID",
									new CIMValue(
										"",
										new CIMDataType(9)))});
		
		
		// virtual ess id via cimProperty mcd ^^^^	
		
		// volume space device vvvv		
		dictionary.setCimProperty(
			"IBMTSESS_VolumeSpace",
			"VS",
			new CIMProperty[] { new CIMProperty(
			                        "InstanceID",
									new CIMValue(
										"",
										new CIMDataType(9)))});

       //virtual ess id via cimProperty mcd
		// printf request:
		// $CIMOM_PROPERTY=["<virtual ess id>", <device mask>] where
		// CIMOM_PROPERTY is array of CIMProperty		
		dictionary.setCimProperty(
			"IBMTSESS_VolumeSpace",
			"EssID",
			new CIMProperty[] { new CIMProperty(
			                        "SystemName",
									new CIMValue(
										"",
										new CIMDataType(9)))});

		dictionary.setCimProperty(
			"IBMTSESS_VolumeSpace",
			"Redundancy",
			new CIMProperty[] { new CIMProperty(
			                        "redundancy",
									new CIMValue(
										"",
										new CIMDataType(9)))});
		
		// Cap(GB) and Free(GB) keep the unit suffix in the device-side name and get Double
		// defaults, unlike the string fields around them.
		dictionary.setCimProperty(
			"IBMTSESS_VolumeSpace",
			"Cap(GB)",
			new CIMProperty[] { new CIMProperty(
			                        "cap",
									new CIMValue(
										new Double(0),
										new CIMDataType(11)))});	

		dictionary.setCimProperty(
			"IBMTSESS_VolumeSpace",
			"Free(GB)",
			new CIMProperty[] { new CIMProperty(
			                        "free",
									new CIMValue(
										new Double(0),
										new CIMDataType(11)))});	

		dictionary.setCimProperty(
			"IBMTSESS_VolumeSpace",
			"BasedOn",
			new CIMProperty[] { new CIMProperty(
			                        "basedon",
									new CIMValue(
										"",
										new CIMDataType(9)))});
		
		// Vols is the only VolumeSpace mapping with an UnsignedInt16 default.
		dictionary.setCimProperty(
			"IBMTSESS_VolumeSpace",
			"Vols",
			new CIMProperty[] { new CIMProperty(
			                        "volumes",
									new CIMValue(
										new UnsignedInt16(0),
										new CIMDataType(3)))});

		dictionary.setCimProperty(
			"IBMTSESS_VolumeSpace",
			"LSS",
			new CIMProperty[] { new CIMProperty(
			                        "lss",
									new CIMValue(
										"",
										new CIMDataType(9)))});
						
		dictionary.setCimProperty(
			"IBMTSESS_VolumeSpace",
			"Status",
			new CIMProperty[] { new CIMProperty(
			                        "Status",
									new CIMValue(
										"",
										new CIMDataType(9)))});
		
		dictionary.setCimProperty(
			"IBMTSESS_VolumeSpace",
			"Format",
			new CIMProperty[] { new CIMProperty(
			                        "format",
									new CIMValue(
										"",
										new CIMDataType(9)))});

        dictionary.setCimProperty(
	            "IBMTSESS_VolumeSpace",
	            "SSID",
	            new CIMProperty[] { new CIMProperty(
	                                    "ssID",
	                                    new CIMValue(
	                                        "",
	                                        new CIMDataType(9)))});
        
		// volume space device ^^^^		
					
		// V vvvv		
		dictionary.setCimProperty(
			"IBMTSESS_Volume",
			"EssID",
			new CIMProperty[] { new CIMProperty(
			                        "SystemName",
									new CIMValue(
										"",
										new CIMDataType(9)))});
		
		dictionary.setCimProperty(
			"IBMTSESS_Volume",
			"Volume",
			new CIMProperty[] { new CIMProperty(
			                        "DeviceID",
									new CIMValue(
										"",
										new CIMDataType(9)))});

		// Serial maps to an array-valued property. Its default is a one-element Vector holding
		// "0", typed with DT_STRING_ARRAY from EssProviderConstants.
		Vector value = new Vector(); value.addElement("0");		
		dictionary.setCimProperty(
			"IBMTSESS_Volume",
			"Serial",
			new CIMProperty[] { new CIMProperty(
									"OtherIdentifyingInfo",
									new CIMValue(value, DT_STRING_ARRAY))});
		
		dictionary.setCimProperty(
			"IBMTSESS_Volume",
			"Cap",
			new CIMProperty[] { new CIMProperty(
			                        "cap",
									new CIMValue(
										new Double(0),
										new CIMDataType(11)))});
		
		dictionary.setCimProperty(
			"IBMTSESS_Volume",
			"Units",
			new CIMProperty[] { new CIMProperty(
			                        "unit",
									new CIMValue(
										"",
										new CIMDataType(9)))});
		
		dictionary.setCimProperty(
			"IBMTSESS_Volume",
			"LSS",
			new CIMProperty[] { new CIMProperty(
			                        "lss",
									new CIMValue(
										"",
										new CIMDataType(9)))});
		
		dictionary.setCimProperty(
			"IBMTSESS_Volume",
			"VS",
			new CIMProperty[] { new CIMProperty(
			                        "vs",
									new CIMValue(
										"",
										new CIMDataType(9)))});
		
		dictionary.setCimProperty(
			"IBMTSESS_Volume",
			"Status",
			new CIMProperty[] { new CIMProperty(
			                        "status",
									new CIMValue(
										"",
										new CIMDataType(9)))});
		// Volume VolType and VolumeSpace Format both map to a property named format.
		dictionary.setCimProperty(
			"IBMTSESS_Volume",
			"VolType",
			new CIMProperty[] { new CIMProperty(
			                        "format",
									new CIMValue(
										"",
										new CIMDataType(9)))});
		
		// V ^^^^		

		// Host
		dictionary.setCimProperty(
			"IBMTSESS_Host",
			"Host",
			new CIMProperty[] { new CIMProperty(
			                        "Name",
									new CIMValue(
										"",
										new CIMDataType(9)))});
		
		dictionary.setCimProperty(
			"IBMTSESS_Host",
			"Initiator",
			new CIMProperty[] { new CIMProperty(
			                        "initiator",
									new CIMValue(
										"",
										new CIMDataType(9)))});
		
		dictionary.setCimProperty(
			"IBMTSESS_Host",
			"Profile",
			new CIMProperty[] { new CIMProperty(
			                        "profile",
									new CIMValue(
										"",
										new CIMDataType(9)))});
		
		// Host maps Ports to lowercase ports, while Initiator maps it to Ports; the names are kept
		// exactly as written.
		dictionary.setCimProperty(
			"IBMTSESS_Host",
			"Ports",
			new CIMProperty[] { new CIMProperty(
			                        "ports",
									new CIMValue(
										"",
										new CIMDataType(9)))});

		// Initiator
		dictionary.setCimProperty(
			"IBMTSESS_Initiator",
			"Initiator",
			new CIMProperty[] { new CIMProperty(
			                        "DeviceID",
									new CIMValue(
										"",
										new CIMDataType(9)))});
		
		dictionary.setCimProperty(
			"IBMTSESS_Initiator",
			"Host",
			new CIMProperty[] { new CIMProperty(
			                        "SystemName",
									new CIMValue(
										"",
										new CIMDataType(9)))});
		
		dictionary.setCimProperty(
			"IBMTSESS_Initiator",
			"Ports",
			new CIMProperty[] { new CIMProperty(
			                        "Ports",
									new CIMValue(
										"",
										new CIMDataType(9)))});
		
		// Product
        dictionary.setCimProperty(
                "IBMTSESS_Product",
                "EssID",
                new CIMProperty[] { new CIMProperty(
                                        "IdentifyingNumber",
                                        new CIMValue(
                                            "",
                                            new CIMDataType(9)))});
        
        dictionary.setCimProperty(
            "IBMTSESS_Product",
            "CodeEC",
            new CIMProperty[] { new CIMProperty(
                                    "Version",
                                    new CIMValue(
                                        "",
                                        new CIMDataType(9)))});

        // FCPort EssID goes to SystemName, whereas Product EssID goes to IdentifyingNumber.
        dictionary.setCimProperty(
                "IBMTSESS_FCPort",
                "EssID",
                new CIMProperty[] { new CIMProperty(
                                        "SystemName",
                                        new CIMValue(
                                            "",
                                            new CIMDataType(9)))});
         
         dictionary.setCimProperty(
             "IBMTSESS_FCPort",
             "Port",
             new CIMProperty[] { new CIMProperty(
                                     "DeviceID",
                                     new CIMValue(
                                         "",
                                         new CIMDataType(9)))});
		
		
		// FCPort
		dictionary.setCimProperty(
			"IBMTSESS_FCPort",
			"Loc",
			new CIMProperty[] { new CIMProperty(
			                        "loc",
									new CIMValue(
										"",
										new CIMDataType(9)))});
		
		dictionary.setCimProperty(
			"IBMTSESS_FCPort",
			"Type",
			new CIMProperty[] { new CIMProperty(
			                        "type",
									new CIMValue(
										"",
										new CIMDataType(9)))});
		
		dictionary.setCimProperty(
			"IBMTSESS_FCPort",
			"Topology",
			new CIMProperty[] { new CIMProperty(
			                        "topology",
									new CIMValue(
										"",
										new CIMDataType(9)))});
		
		dictionary.setCimProperty(
			"IBMTSESS_FCPort",
			"WWN",
			new CIMProperty[] { new CIMProperty(
			                        "wwn",
									new CIMValue(
										"",
										new CIMDataType(9)))});
		
		// StorageHardwareID
		dictionary.setCimProperty(
			"IBMTSESS_StorageHardwareID",
			"EssID",
			new CIMProperty[] { new CIMProperty(
			                        "InstanceID",
									new CIMValue(
										"",
										new CIMDataType(9)))});
		// For StorageHardwareID, EssID fills InstanceID, Initiator fills StorageID and Host fills
		// ElementName.
		dictionary.setCimProperty(
			"IBMTSESS_StorageHardwareID",
			"Initiator",
			new CIMProperty[] { new CIMProperty(
			                        "StorageID",
									new CIMValue(
										"",
										new CIMDataType(9)))});
		dictionary.setCimProperty(
			"IBMTSESS_StorageHardwareID",
			"Host",
			new CIMProperty[] { new CIMProperty(
			                        "ElementName",
									new CIMValue(
										"",
										new CIMDataType(9)))});

		// Privilege
		dictionary.setCimProperty(
			"IBMTSESS_Privilege",
			"Initiator",
			new CIMProperty[] { new CIMProperty(
			                        "InstanceID",
									new CIMValue(
										"",
										new CIMDataType(9)))});

		// DiskDrive
		dictionary.setCimProperty(
            "IBMTSESS_DiskDrive",
            "EssID",
            new CIMProperty[] { new CIMProperty(
                                    "SystemName",
                                    new CIMValue(
                                        "",
                                        new CIMDataType(9)))});

	    dictionary.setCimProperty(
		            "IBMTSESS_DiskDrive",
		            "Members",
		            new CIMProperty[] { new CIMProperty(
		                                    "DeviceID",
		                                    new CIMValue(
		                                        "",
		                                        new CIMDataType(9)))});

		// PhysicalPackage
		dictionary.setCimProperty(
            "IBMTSESS_PhysicalPackage",
            "DG",
            new CIMProperty[] { new CIMProperty(
                                    "Tag",
                                    new CIMValue(
                                    	"",
                                        new CIMDataType(9)))});

	    // Disk capacity gets a Double default like the other capacity fields, while speed stays a
	    // string.
	    dictionary.setCimProperty(
		            "IBMTSESS_PhysicalPackage",
		            "DCap(GB)",
		            new CIMProperty[] { new CIMProperty(
		                                    "DDMCap",
                                    		new CIMValue(
                                            	new Double(0),
                                        		new CIMDataType(11)))});

	    dictionary.setCimProperty(
		            "IBMTSESS_PhysicalPackage",
		            "RPM",
		            new CIMProperty[] { new CIMProperty(
		                                    "DDMSpeed",
		                                    new CIMValue(
		                                        "",
		                                        new CIMDataType(9)))});
	
		dictionary.setCimProperty(
			"IBMTSESS_ObjectManager",
			"Server",
			new CIMProperty[] { new CIMProperty(
			                        "SystemName",
									new CIMValue(
										"",
										new CIMDataType(9)))});
		
		dictionary.setCimProperty(
			"IBMTSESS_Namespace",
			"Server",
			new CIMProperty[] { new CIMProperty(
			                        "SystemName",
									new CIMValue(
										"",
										new CIMDataType(9)))});
		
		dictionary.setCimProperty(
			"IBMTSESS_StorageExtent",
			"EssID",
			new CIMProperty[] { new CIMProperty(
			                        "SystemName",
									new CIMValue(
										"",
										new CIMDataType(9)))});
		
		dictionary.setCimProperty(
			"IBMTSESS_StorageExtent",
			"DG",
			new CIMProperty[] { new CIMProperty(
			                        "DeviceID",
									new CIMValue(
										"",
										new CIMDataType(9)))});
		
		dictionary.setCimProperty(
			"IBMTSESS_StorageExtent",
			"Status",
			new CIMProperty[] { new CIMProperty(
			                        "diskGrpStatus",
									new CIMValue(
											"",
											new CIMDataType(9)))});
		
		dictionary.setCimProperty(
			"IBMTSESS_StorageExtent",
			"Redundancy",
			new CIMProperty[] { new CIMProperty(
										"Redundancy",
										new CIMValue(
												"",
												new CIMDataType(9)))});
		
		// Cluster maps its Name field to a property of the same name.
		dictionary.setCimProperty(
			"IBMTSESS_Cluster",
			"Name",
			new CIMProperty[] { new CIMProperty(
											"Name",
											new CIMValue(
													"",
													new CIMDataType(9)))});
		dictionary.setCimProperty(
            "IBMTSESS_SoftwareIdentity",
            "CodeEC",
            new CIMProperty[] { new CIMProperty(
                                            "versionString",
                                            new CIMValue(
                                                    "",
                                                    new CIMDataType(9)))});
		dictionary.setCimProperty(
            "IBMTSESS_RDiskDrive",
            "Server",
            new CIMProperty[] { new CIMProperty(
                                            "SystemName",
                                            new CIMValue(
                                                    "",
                                                    new CIMDataType(9)))});
		dictionary.setCimProperty(
            "IBMTSESS_RDiskDrive",
            "EssID",
            new CIMProperty[] { new CIMProperty(
                                            "DeviceID",
                                            new CIMValue(
                                                    "",
                                                    new CIMDataType(9)))});

		dictionary.setCimProperty(
            "IBMTSESS_V8Pack",
            "DG",
            new CIMProperty[] { new CIMProperty(
                                    "Tag",
                                    new CIMValue(
                                            "",
                                            new CIMDataType(9)))});

		// Each setDeviceRefAttribute call names an association class, one of its reference roles,
		// a key property of the referenced object and the device-side name that supplies it. A
		// reference with two keys, such as Antecedent with InstanceID and SystemName, takes two
		// calls. AllocatedFromStoragePool is also one of the classes for which executeCmd sets
		// serverId.
		dictionary.setDeviceRefAttribute("IBMTSESS_AllocatedFromStoragePool",
				"Antecedent", "InstanceID", "VS");
		dictionary.setDeviceRefAttribute("IBMTSESS_AllocatedFromStoragePool",
				"Antecedent", "SystemName", "EssID");

		dictionary.setDeviceRefAttribute("IBMTSESS_AllocatedFromStoragePool",
				"Dependent", "DeviceID", "Volume");
		dictionary.setDeviceRefAttribute("IBMTSESS_AllocatedFromStoragePool",
				"Dependent", "SystemName", "EssID");		
		
		dictionary.setDeviceRefAttribute("IBMTSESS_StorageSystemToVolume",
				"GroupComponent", "Name", "EssID");
		
		dictionary.setDeviceRefAttribute("IBMTSESS_StorageSystemToVolume",
				"PartComponent", "DeviceID", "Volume");
		dictionary.setDeviceRefAttribute("IBMTSESS_StorageSystemToVolume",
				"PartComponent", "SystemName", "EssID");
		
		dictionary.setDeviceRefAttribute("IBMTSESS_StorageSystemToPort",
				"GroupComponent", "Name", "EssID");
		
		dictionary.setDeviceRefAttribute("IBMTSESS_StorageSystemToPort",
				"PartComponent", "DeviceID", "Port");
		dictionary.setDeviceRefAttribute("IBMTSESS_StorageSystemToPort",
				"PartComponent", "SystemName", "EssID");
		
		dictionary.setDeviceRefAttribute("IBMTSESS_HostToInitiator",
				"GroupComponent", "Name", "Host");

		dictionary.setDeviceRefAttribute("IBMTSESS_HostToInitiator",
				"PartComponent", "DeviceID", "Initiator");
		dictionary.setDeviceRefAttribute("IBMTSESS_HostToInitiator",
				"PartComponent", "SystemName", "Host");
		
		dictionary.setDeviceRefAttribute("IBMTSESS_InitiatorAccess",
				"Antecedent", "SystemName", "Host");
		dictionary.setDeviceRefAttribute("IBMTSESS_InitiatorAccess",
				"Antecedent", "DeviceID", "Initiator");
		
		dictionary.setDeviceRefAttribute("IBMTSESS_InitiatorAccess",
				"Dependent", "SystemName", "EssID");
		dictionary.setDeviceRefAttribute("IBMTSESS_InitiatorAccess",
				"Dependent", "DeviceID", "Ports");
	 
		dictionary.setDeviceRefAttribute("IBMTSESS_ProtocolControllerForUnit",
		        "Antecedent", "DeviceID", "Initiator");
		dictionary.setDeviceRefAttribute("IBMTSESS_ProtocolControllerForUnit",
		        "Antecedent", "SystemName", "EssID");
		dictionary.setDeviceRefAttribute("IBMTSESS_ProtocolControllerForUnit",
		        "Dependent", "DeviceID", "Volume");
		dictionary.setDeviceRefAttribute("IBMTSESS_ProtocolControllerForUnit",
		        "Dependent", "SystemName", "EssID");
   
		dictionary.setDeviceRefAttribute("IBMTSESS_ProtocolControllerForPort",
		        "Antecedent", "DeviceID", "Initiator");
		dictionary.setDeviceRefAttribute("IBMTSESS_ProtocolControllerForPort",
		        "Antecedent", "SystemName", "EssID");
		dictionary.setDeviceRefAttribute("IBMTSESS_ProtocolControllerForPort",
		        "Dependent", "DeviceID", "Ports");
		dictionary.setDeviceRefAttribute("IBMTSESS_ProtocolControllerForPort",
		        "Dependent", "SystemName", "EssID");	
		
		
		// HostedStoragePool builds its PartComponent from VS and EssID, like the Antecedent of
		// AllocatedFromStoragePool.
		dictionary.setDeviceRefAttribute("IBMTSESS_HostedStoragePool",
				"GroupComponent", "Name", "EssID");
		dictionary.setDeviceRefAttribute("IBMTSESS_HostedStoragePool",
				"PartComponent", "InstanceID", "VS");
		dictionary.setDeviceRefAttribute("IBMTSESS_HostedStoragePool",
				"PartComponent", "SystemName", "EssID");		

		dictionary.setDeviceRefAttribute("IBMTSESS_StorageSystemToController",
				"GroupComponent", "Name", "EssID");
		dictionary.setDeviceRefAttribute("IBMTSESS_StorageSystemToController",
		        "PartComponent", "DeviceID", "Initiator");
		dictionary.setDeviceRefAttribute("IBMTSESS_StorageSystemToController",
		        "PartComponent", "SystemName", "EssID");
		
			
		// ConcreteDependencyController's Antecedent gets only SystemName, while its Dependent gets
		// DeviceID and SystemName.
		dictionary.setDeviceRefAttribute("IBMTSESS_ConcreteDependencyController", "Antecedent", "SystemName", "EssID");
		dictionary.setDeviceRefAttribute("IBMTSESS_ConcreteDependencyController", "Dependent", "DeviceID", "Initiator");
		dictionary.setDeviceRefAttribute("IBMTSESS_ConcreteDependencyController", "Dependent", "SystemName", "EssID");
		
		 
		// InstalledSoftwareIdentity has a single reference key, the System Name from EssID.
		dictionary.setDeviceRefAttribute("IBMTSESS_InstalledSoftwareIdentity", "System", "Name", "EssID");
		
		// Pool2PrimordialPool fills the Antecedent InstanceID from EssID, while its Dependent uses
		// VS and EssID.
		dictionary.setDeviceRefAttribute("IBMTSESS_Pool2PrimordialPool", "Antecedent", "InstanceID", "EssID");
		dictionary.setDeviceRefAttribute("IBMTSESS_Pool2PrimordialPool", "Dependent", "InstanceID", "VS");
		dictionary.setDeviceRefAttribute("IBMTSESS_Pool2PrimordialPool", "Dependent", "SystemName", "EssID");
		
		
		// Each MethodInfo pairs a method name with a default return value of 5, built as
		// UnsignedInt32 or Integer, and a handler object. It lists parameter names, each with a
		// boolean flag, and is registered under a CIM class and a method name. One handler object
		// serves every method registered with it.
		StorageConfigurationService service7 = new StorageConfigurationService();
		{
			// The MethodInfo name and the registered name are separate strings and differ in
			// several entries: by case, as here, or in wording, such as removeDevice registered as
			// DetachDevice.
			MethodInfo m = new MethodInfo("createOrModifyElementFromStoragePool", null, new CIMValue(
					new UnsignedInt32(5L),
					CIMDataType.getPredefinedType(5)), service7);
			m.addParameter("ElementType", true);
			m.addParameter("Goal", false);
			m.addParameter("Size", true);
			m.addParameter("InPool", true);
			m.addParameter("TheElement", false);

			//				set the transforming method for this function
			dictionary.setMethodInfo("IBMTSESS_StorageConfigurationService",
					"CreateOrModifyElementFromStoragePool", m);
		}
		{
		    //    UINT32 CreateOrModifyStoragePool( [IN] CIM_StoragePool Goal, [IN ]string Size[], [IN] CIM_StoragePool InPools[],[IN] DG InExtents[], [IN, OUT] CIM_StoragePool Pool)

			MethodInfo m = new MethodInfo("CreateOrModifyStoragePool", null, new CIMValue(
					new UnsignedInt32(5L),
					CIMDataType.getPredefinedType(5)), service7);
			m.addParameter("Goal", false);
			m.addParameter("Size", false);
			m.addParameter("InPools", false);
			m.addParameter("InExtents", false);
			m.addParameter("Pool", false);
			m.addParameter("VolType", false);
			m.addParameter("LssNum", false);

			//				set the transforming method for this function
			dictionary.setMethodInfo("IBMTSESS_StorageConfigurationService",
					"CreateOrModifyStoragePool", m);
		}
		{
		      //    UINT32 DeleteStoragePool( [IN] CIM_StoragePool Pool)

			MethodInfo m = new MethodInfo("DeleteStoragePool", null, new CIMValue(
					new UnsignedInt32(5L),
					CIMDataType.getPredefinedType(5)), service7);
			// DeleteStoragePool takes a single Pool parameter flagged true.
			m.addParameter("Pool", true);
			
			//				set the transforming method for this function
			dictionary.setMethodInfo("IBMTSESS_StorageConfigurationService",
					"DeleteStoragePool", m);
		}
		{
		     //    UINT32 attachReplica( [IN, Description ( "The source object."), EmbeddedObject] CIM_StorageVolume SourceElement, [IN, Description ( "The target object."), EmbeddedObject, OUT] CIM_StorageVolume TargetElement, [IN, Description ( "Type of copy operation required.")] CopySettings CopyType);
		    MethodInfo m = new MethodInfo("attachReplica", null, new CIMValue(new UnsignedInt32(5L),
		            CIMDataType.getPredefinedType(5)), service7);
	        m.addParameter("SourceElement", true);
	        m.addParameter("TargetElement", true);
	        m.addParameter("CopyType", true);
			//set the transforming method for this function
			dictionary.setMethodInfo("IBMTSESS_StorageConfigurationService",
					"AttachReplica", m);			
		}
		{
             // AttachReplicas extends attachReplica with ElementName, Options, CreatePaths,
             // SourceOrTargetInfo and NIResults, all flagged false.
             MethodInfo m = new MethodInfo("attachReplicas", null, new CIMValue(new UnsignedInt32(5L),
                     CIMDataType.getPredefinedType(5)), service7);
             m.addParameter("ElementName", false);
             m.addParameter("SourceElement", true);
             m.addParameter("TargetElement", true);
             m.addParameter("CopyType", true);
             m.addParameter("Options", false);
             m.addParameter("CreatePaths", false);
             m.addParameter("SourceOrTargetInfo", false);
             m.addParameter("NIResults", false);
             
			//set the transforming method for this function
			dictionary.setMethodInfo("IBMTSESS_StorageConfigurationService",
					"AttachReplicas", m);			
        }
		{
		    //    UINT32 ModifySynchronization( [IN] CopySettings Operation, [IN] ClonedShare Synchronization, [IN] UINT16 Options[])
		    
		    MethodInfo m =
			                new MethodInfo("ModifySynchronization", null,
				                               new CIMValue(new UnsignedInt32(5L),
                                                    CIMDataType.getPredefinedType(5)), service7);
		    // Only Operation is flagged true for ModifySynchronization; ModifySynchronizations
		    // further down adds SourceOrTargetInfo and NIResults.
		    m.addParameter("Operation", true);
		    m.addParameter("Synchronization", false);
		    m.addParameter("Options", false);
		    m.addParameter("RemoteSynchronization", false);
		    m.addParameter("DetachPath", false);		    
		    m.addParameter("CopyType", false);
		    //set the transforming method for this function
		    dictionary.setMethodInfo("IBMTSESS_StorageConfigurationService",
		                             "ModifySynchronization", m);
		}
		{
		    //  uint32 ModifySynchronizations( [IN, Description ( "The copy operation to be performed."), ]  CopySettings  Operation, [IN, Description ( "Array of ClonedShare instances."), ]  CIM_ClonedShare  REF Synchronizations[], [IN, Description ( "Array of RemoteMirror instances."), ]  CIM_RemoteMirror  REF RemoteSynchronizations[], [IN,  ]  uint16 Options[], [IN, Description ( "SynchronizedStorageElement. If the replication \"Type\" relates to a ClonedShare referencing a \"one to many\" replication, this reference array (with one element) may be specified. This informs the service which \"one\" StorageVolume to detach. This reference is not used in any other context."), ]  CIM_ClonedShare  REF DetachPath[], [IN, Description ( "The non-interactive results from a previous invocation. This will typically be \"NULL\" when invoking for the first time. If \"NIResults\" indicate that an invocation has failed on some synchronizations, it may be desireable to reinvoke the operation on just those instances."), ],  string NIResults)
		    
		    MethodInfo m = new MethodInfo("ModifySynchronizations", null, new CIMValue(
                    new UnsignedInt32(5L),
                    CIMDataType.getPredefinedType(5)), service7);
		    m.addParameter("Operation", true);
		    m.addParameter("Synchronizations", false);
		    m.addParameter("Options", false);
		    m.addParameter("RemoteSynchronizations", false);
		    m.addParameter("DetachPath", false);
		    m.addParameter("SourceOrTargetInfo", false);
		    m.addParameter("NIResults", false);
		    m.addParameter("CopyType", false);
		    
			//set the transforming method for this function
			dictionary.setMethodInfo("IBMTSESS_StorageConfigurationService",
					"ModifySynchronizations", m);
			    
		}
		{
    	//                 UINT32 attachPaths( [IN] CopySettings Type, [IN] CIM_Volume Source, [IN] CIM_Volume Target[], [IN] CIM_FCPort SourcePorts[], [IN] CIM_FCPort TargetPorts[], [IN] UINT32 Number, [IN] UINT16 Options[])
		    MethodInfo m = new MethodInfo("attachPaths", null, new CIMValue(new UnsignedInt32(5L),
                    CIMDataType.getPredefinedType(5)), service7);
		    // attachPaths and getCandidatePPRCPaths share most parameter names, but this one uses
		    // TargetWWNN and also takes Options.
		    m.addParameter("Type", true);
	        m.addParameter("Source", true);
	        m.addParameter("Target", false);
	        m.addParameter("SourcePorts", false);
	        m.addParameter("TargetPorts", false);
	        m.addParameter("Number", false);
	        m.addParameter("Options", false);
	        m.addParameter("TargetLSSNumber", false);
	        m.addParameter("TargetSSID", false);
	        m.addParameter("TargetESSSequenceNumber", false);
	        m.addParameter("TargetWWNN", false);
			//				set the transforming method for this function
			dictionary.setMethodInfo("IBMTSESS_StorageConfigurationService",
					"AttachPaths", m);		    
		}
		{
		    //		    UINT32 detachPaths( [IN] CopySettings Type, [IN] CIM_Volume Source, [IN] CIM_Volume Target[], [IN] UINT16 Options[])
		    MethodInfo m = new MethodInfo("detachPaths", null, new CIMValue(new UnsignedInt32(5L),
                    CIMDataType.getPredefinedType(5)), service7);

		    m.addParameter("Type", true);
	        m.addParameter("Source", true);
	        m.addParameter("Target", false);
	        m.addParameter("Options", false);
	        m.addParameter("TargetLSSNumber", false);
	        m.addParameter("TargetSSID", false);
	        m.addParameter("TargetESSSequenceNumber", false);
	        m.addParameter("TargetWWNN", false);
			//				set the transforming method for this function
			dictionary.setMethodInfo("IBMTSESS_StorageConfigurationService",
					"DetachPaths", m);		    
		}
		{
		    MethodInfo m = new MethodInfo("FreezeConsistencyGroup", null, new CIMValue(new UnsignedInt32(5L),
                    CIMDataType.getPredefinedType(5)), service7);
		    
		    // FreezeConsistencyGroup and ThawConsistencyGroup register identical parameter lists,
		    // all flagged false.
		    m.addParameter("Sources", false);//CIM_StorageVolume
		    m.addParameter("Targets", false);//CIM_StorageVolume
		    m.addParameter("sourceESSIDs", false);
		    m.addParameter("sourceSSIDs", false);
		    m.addParameter("sourceLSSs", false);
		    m.addParameter("targetESSIDs", false);
		    m.addParameter("targetSSIDs", false);
		    m.addParameter("targetLSSs", false);

		    dictionary.setMethodInfo("IBMTSESS_StorageConfigurationService",
                    "FreezeConsistencyGroup", m);
		}
		{
		    MethodInfo m = new MethodInfo("ThawConsistencyGroup", null, new CIMValue(new UnsignedInt32(5L),
                    CIMDataType.getPredefinedType(5)), service7);
		    
		    m.addParameter("Sources", false);//CIM_StorageVolume
		    m.addParameter("Targets", false);//CIM_StorageVolume
		    m.addParameter("sourceESSIDs", false);
		    m.addParameter("sourceSSIDs", false);
		    m.addParameter("sourceLSSs", false);
		    m.addParameter("targetESSIDs", false);
		    m.addParameter("targetSSIDs", false);
		    m.addParameter("targetLSSs", false);

		    dictionary.setMethodInfo("IBMTSESS_StorageConfigurationService",
                    "ThawConsistencyGroup", m);
		}
		{
		    MethodInfo m = new MethodInfo("queryConsistencyGroupSetting", null, new CIMValue(new UnsignedInt32(5L),
                    CIMDataType.getPredefinedType(5)), service7);
		    
		    // The query and set methods for consistency-group settings both flag LSSID true and
		    // Timeout false.
		    m.addParameter("LSSID", true);
		    m.addParameter("Timeout", false);

		    dictionary.setMethodInfo("IBMTSESS_StorageConfigurationService",
                    "queryConsistencyGroupSetting", m);
		}
		{
		    MethodInfo m = new MethodInfo("setConsistencyGroupSetting", null, new CIMValue(new UnsignedInt32(5L),
                    CIMDataType.getPredefinedType(5)), service7);
		    
		    m.addParameter("LSSID", true);
		   m.addParameter("Timeout", false);
		    
		    dictionary.setMethodInfo("IBMTSESS_StorageConfigurationService",
		            "setConsistencyGroupSetting", m);
		}
		{
		    MethodInfo m = new MethodInfo("getCRStatus", null, new CIMValue(new UnsignedInt32(5L),
                    CIMDataType.getPredefinedType(5)), service7);
		    
		    m.addParameter("Synchronizations", false);
		    m.addParameter("RemoteSynchronizations", false);
		    m.addParameter("Status", false);
		    
		    dictionary.setMethodInfo("IBMTSESS_StorageConfigurationService",
                    "getCRStatus", m);
		}
		{
		    // Here the WWNN parameter is named TargetESSWWNN, unlike TargetWWNN in attachPaths and
		    // detachPaths.
		    MethodInfo m = new MethodInfo("getCandidatePPRCPaths", null, new CIMValue(new UnsignedInt32(5L),
                    CIMDataType.getPredefinedType(5)), service7);
		    
		    m.addParameter("Type", true);
            m.addParameter("Source", true);
            m.addParameter("Target", false);
            m.addParameter("SourcePorts", false);
            m.addParameter("TargetPorts", false);
            m.addParameter("Number", false);
            m.addParameter("TargetLSSNumber", false);
            m.addParameter("TargetSSID", false);
            m.addParameter("TargetESSSequenceNumber", false);
            m.addParameter("TargetESSWWNN", false);
		    
		    dictionary.setMethodInfo("IBMTSESS_StorageConfigurationService",
                    "GetCandidatePPRCPaths", m);		
		}
		{
            MethodInfo m = new MethodInfo("GetESS4ActiveNIServs", null, new CIMValue(new UnsignedInt32(5L),
                    CIMDataType.getPredefinedType(5)), service7);
            
            m.addParameter("StorageSystem", false);

            dictionary.setMethodInfo("IBMTSESS_StorageConfigurationService",
                    "GetESS4ActiveNIServs", m);     
        } 
		{
            // Both volume lists are flagged true for SyncPPRCQueryRelationship.
            MethodInfo m = new MethodInfo("SyncPPRCQueryRelationship", null, new CIMValue(new UnsignedInt32(5L),
                    CIMDataType.getPredefinedType(5)), service7);
            
            m.addParameter("SourceVolumes", true);
            m.addParameter("TargetVolumes", true);

            dictionary.setMethodInfo("IBMTSESS_StorageConfigurationService",
                    "SyncPPRCQueryRelationship", m);    
        }
        {
            // QueryPPRCOutOfSync and QueryFCOutOfSync use an Integer default return value instead
            // of UnsignedInt32, as do the AsyncPPRCService methods and syncQueryRelationship.
            MethodInfo m = new MethodInfo("QueryPPRCOutOfSync", null, new CIMValue(new Integer(5),
                    CIMDataType.getPredefinedType(5)), service7);
            
            m.addParameter("Synchronizations", true);

            dictionary.setMethodInfo("IBMTSESS_StorageConfigurationService",
                    "QueryPPRCOutOfSync", m);   
        }
        {
            MethodInfo m = new MethodInfo("QueryFCOutOfSync", null, new CIMValue(new Integer(5),
                    CIMDataType.getPredefinedType(5)), service7);
            
            m.addParameter("Synchronizations", true);

            dictionary.setMethodInfo("IBMTSESS_StorageConfigurationService",
                    "QueryFCOutOfSync", m);   
        }
        // service8 handles attaching and detaching one or many devices and creating or deleting
        // protocol controllers.
        ControllerConfigurationService service8 = new ControllerConfigurationService();
		{						
			MethodInfo m = new MethodInfo("attachDevice", null, new CIMValue(
					new UnsignedInt32(5L),
					CIMDataType.getPredefinedType(5)), service8);
			m.addParameter("ProtocolController", true);
			m.addParameter("Device", true);
			m.addParameter("DeviceNumber", false);
			//			set the transforming method for this function
			dictionary.setMethodInfo(
					"IBMTSESS_ControllerConfigurationService",
					"AttachDevice",
					m);
		}
		{						
			// The plural forms take Devices instead of Device; removal has no DeviceNumber
			// parameter.
			MethodInfo m = new MethodInfo("attachDeviceS", null, new CIMValue(
					new UnsignedInt32(5L),
					CIMDataType.getPredefinedType(5)), service8);
			m.addParameter("ProtocolController", true);
			m.addParameter("Devices", true);
			m.addParameter("DeviceNumber", false);
			//			set the transforming method for this function
			dictionary.setMethodInfo(
					"IBMTSESS_ControllerConfigurationService",
					"AttachDeviceS",
					m);
		}
		{						
			MethodInfo m = new MethodInfo("removeDevice", null, new CIMValue(
					new UnsignedInt32(5L),
					CIMDataType.getPredefinedType(5)), service8);
			m.addParameter("ProtocolController", true);
			m.addParameter("Device", true);
			
			//			set the transforming method for this function
			dictionary.setMethodInfo(
					"IBMTSESS_ControllerConfigurationService",
					"DetachDevice",
					m);
		}
		{						
			MethodInfo m = new MethodInfo("detachDeviceS", null, new CIMValue(
					new UnsignedInt32(5L),
					CIMDataType.getPredefinedType(5)), service8);
			m.addParameter("ProtocolController", true);
			m.addParameter("Devices", true);
			
			//			set the transforming method for this function
			dictionary.setMethodInfo(
					"IBMTSESS_ControllerConfigurationService",
					"DetachDeviceS",
					m);
		}
		{						
		    //		    UINT32 CreateProtocolController([IN] Protocol Protocol, [IN] Privilege Privilege, [IN] Identity ID , [IN, OUT] CIM_SCSIProtocolController Controller)
			MethodInfo m = new MethodInfo("CreateProtocolController", null, new CIMValue(
					new UnsignedInt32(5L),
					CIMDataType.getPredefinedType(5)), service8);
            // Registered as CreateProtocolControllerWithPorts; only Privilege and Identity are
            // flagged true.
            m.addParameter("ElementName", false);
            m.addParameter("Ports", false);
            m.addParameter("Protocol", false);
            m.addParameter("Privilege", true);
            m.addParameter("Identity", true);
			//				set the transforming method for this function
			dictionary.setMethodInfo(
					"IBMTSESS_ControllerConfigurationService",
					"CreateProtocolControllerWithPorts",
					m);
		}	
		{						
		    //		  UINT32 DeleteProtocolController([IN,OUT] CIM_SCSIProtocolController ProtocolController, [IN] boolean DeleteChildrenProtocolControllers, [IN] boolean DeleteUnits)
			MethodInfo m = new MethodInfo("DeleteProtocolController", null, new CIMValue(
					new UnsignedInt32(5L),
					CIMDataType.getPredefinedType(5)), service8);
			m.addParameter("ProtocolController", true);
			m.addParameter("DeleteChildrenProtocolControllers", false);
			m.addParameter("DeleteUnits", false);
			//				set the transforming method for this function
			dictionary.setMethodInfo(
					"IBMTSESS_ControllerConfigurationService",
					"DeleteProtocolController",
					m);
		}
		// AssignAccess and RemoveAccess flag only Subject and Target as true.
		LunMaskPrivilegeService service9 = new LunMaskPrivilegeService();
		{						
			MethodInfo m = new MethodInfo("AssignAccess", null, new CIMValue(
					new UnsignedInt32(5L),
					CIMDataType.getPredefinedType(5)), service9);
			m.addParameter("Subject", true);
			m.addParameter("PrivilegeGranted", false);
			m.addParameter("Activities", false);
			m.addParameter("ActivityQualifiers", false);
			m.addParameter("QualifierFormats", false);
            m.addParameter("Target", true);
            m.addParameter("Privilege", false);
			
			//				set the transforming method for this function
			dictionary.setMethodInfo("IBMTSESS_LunMaskPrivilegeService", "AssignAccess", m);
		}
		{						
			MethodInfo m = new MethodInfo("RemoveAccess", null, new CIMValue(
					new UnsignedInt32(5L),
					CIMDataType.getPredefinedType(5)), service9);
			m.addParameter("Subject", true);
			m.addParameter("Privilege", false);
			m.addParameter("Target", true);			
			//				set the transforming method for this function
			dictionary.setMethodInfo("IBMTSESS_LunMaskPrivilegeService", "RemoveAccess", m);
		}
		
		StorageHardwareIDManagementService service10 = new StorageHardwareIDManagementService();
		{						
			MethodInfo m = new MethodInfo("CreateStorageHardwareID", null, new CIMValue(
					new UnsignedInt32(5L),
					CIMDataType.getPredefinedType(5)), service10);
            // ElementName, StorageID and IDType are flagged true; OtherIDType and Setting are
            // flagged false.
            m.addParameter("ElementName", true);
            m.addParameter("StorageID", true);
            m.addParameter("IDType", true);
            m.addParameter("OtherIDType", false);
            m.addParameter("Setting", false);
			
			//				set the transforming method for this function
			dictionary.setMethodInfo(
					"IBMTSESS_StorageHardwareIDManagementService",
					"CreateStorageHardwareID",
					 m);
		}
		
		// The PPRC session methods are registered on IBMTSESS_AsyncPPRCService with the shared
		// pprc handler.
		AsyncPPRCService pprc = new AsyncPPRCService();
		{
        // int ManageSession(int sessionNumber, int sessionType, String LSS, int action);

		    MethodInfo m = new MethodInfo("ManageSession", null, new CIMValue(
                    new Integer(5),
                    CIMDataType.getPredefinedType(5)), pprc);
            
            // All four ManageSession parameters are flagged true.
            m.addParameter("SessionNumber", true);
            m.addParameter("SessionType", true);
            m.addParameter("LSS", true);
            m.addParameter("Operation", true);
            dictionary.setMethodInfo("IBMTSESS_AsyncPPRCService", "ManageSession", m);
		}
	    {
        // int ManageSessionVolume(int sessionNumber, int sessionType, String LSS, String vol, int action);
	        
            MethodInfo m = new MethodInfo("ManageSessionVolume", null, new CIMValue(
                    new Integer(5),
                    CIMDataType.getPredefinedType(5)), pprc);

            m.addParameter("SessionNumber", true);
            m.addParameter("SessionType", true);
            m.addParameter("LSS", true);
            m.addParameter("Volume", true);
            m.addParameter("Operation", true);
            dictionary.setMethodInfo("IBMTSESS_AsyncPPRCService", "ManageSessionVolume", m);
	    }
	     {
            // int ManageAsyncPPRC(int sessionNumber, int sessionType, String masterLSS, String luLSS, String action, int interval, int xdctime, int consistencytime, String subLSS);
	         MethodInfo m = new MethodInfo("ManageAsyncPPRC", null, new CIMValue(new Integer(5),
                    CIMDataType.getPredefinedType(5)), pprc);
	         
             m.addParameter("SessionNumber", true);
             m.addParameter("SessionType", true);
             m.addParameter("MasterLSS", true);
             m.addParameter("ControlPath", false);
             m.addParameter("Operation", true);
             m.addParameter("ConsistencyGroupInterval", false);
             m.addParameter("MaxXDCCoordinationTime", false);
             m.addParameter("MaxConsistencyGroupDrain", false);
             m.addParameter("SubordinateLSS", false);
             
            dictionary.setMethodInfo("IBMTSESS_AsyncPPRCService", "ManageAsyncPPRC", m);
             }

	     {
	     //int QueryXDCIncrementStatus(int sessionType, int sessionNumber, String LSS, String vol, String type); 

             MethodInfo m = new MethodInfo("QueryXDCIncrementStatus", null, new CIMValue(
                     new Integer(5),
                     CIMDataType.getPredefinedType(5)), pprc);

	    	 // QueryXDCIncrementStatus flags Options true, while QueryXDCOutOfSyncStatus flags it
	    	 // false.
	    	 m.addParameter("SessionNumber", true);
             m.addParameter("SessionType", true);
             m.addParameter("Scope", true);
             m.addParameter("Options", true);

	         dictionary.setMethodInfo("IBMTSESS_AsyncPPRCService", "QueryXDCIncrementStatus", m);
	     }

	     {
	     //int QueryXDCOutOfSyncStatus(int sessionType, int sessionNumber, String LSS, String vol, String type);

	           MethodInfo m = new MethodInfo("QueryXDCOutOfSyncStatus", null, new CIMValue(new Integer(5),
                   CIMDataType.getPredefinedType(5)), pprc);
	           
	           m.addParameter("SessionNumber", true);
               m.addParameter("SessionType", true);
               m.addParameter("Scope", true);
               m.addParameter("Options", false);

        dictionary.setMethodInfo("IBMTSESS_AsyncPPRCService", "QueryXDCOutOfSyncStatus", m);
           }
	           
                {
         // int QueryXDCSessionsAndDevices(int sessionType, int sessionNumber, String LSS, String vol, String type);

                    MethodInfo m = new MethodInfo("QueryXDCSessionsAndDevices", null, new CIMValue(
                       new Integer(5),
                       CIMDataType.getPredefinedType(5)), pprc);
                    
                    m.addParameter("SessionNumber", true);
                    m.addParameter("SessionType", true);
                    m.addParameter("Scope", true);

                    dictionary.setMethodInfo("IBMTSESS_AsyncPPRCService", "QueryXDCSessionsAndDevices", m);
	          }
	                {
	         // int QueryAsyncPPRCStatus(String LSS, String vol, String type);
                    MethodInfo m = new MethodInfo("QueryAsyncPPRCStatus", null, new CIMValue(
                            new Integer(5),
                            CIMDataType.getPredefinedType(5)), pprc);
                    
                    m.addParameter("Scope", true);

                    dictionary.setMethodInfo("IBMTSESS_AsyncPPRCService", "QueryAsyncPPRCStatus", m);

	         }
		{
            // int syncQueryRelationship(String LSS, String vol, String type);
           MethodInfo m = new MethodInfo("syncQueryRelationship", null, new CIMValue(
                        new Integer(5),
                        CIMDataType.getPredefinedType(5)), service7);

                // Although placed among the PPRC entries, syncQueryRelationship is handled by
                // service7 and registered on IBMTSESS_StorageConfigurationService.
                m.addParameter("Scope", true);
                m.addParameter("Volume", true);

                dictionary.setMethodInfo("IBMTSESS_StorageConfigurationService", "syncQueryRelationship", m);

		}
		{						
			// DeleteStorageHardwareID reuses the service10 handler created for
			// CreateStorageHardwareID.
			MethodInfo m = new MethodInfo("DeleteStorageHardwareID", null, new CIMValue(
					new UnsignedInt32(5L),
					CIMDataType.getPredefinedType(5)), service10);
			m.addParameter("HardwareID", true);
			
			//				set the transforming method for this function
			dictionary.setMethodInfo("IBMTSESS_StorageHardwareIDManagementService", "DeleteStorageHardwareID", m);
		}
		
		// GetSupportedSizes and GetSupportedSizeRange are registered both on the primordial pool
		// and on VolumeSpace, with different handler objects.
		PrimordialStoragePool service12 = new PrimordialStoragePool();
		{
			MethodInfo m = new MethodInfo("GetSupportedSizes", null, new CIMValue(new UnsignedInt32(5L),
					CIMDataType.getPredefinedType(5)), service12);
			m.addParameter("ElementType", true);
			
            //set the transforming method for this function
            dictionary.setMethodInfo("IBMTSESS_PrimordialStoragePool",
                    "GetSupportedSizes", m);
            
		}
		{
            // The primordial-pool GetSupportedSizeRange has no parameters, while the VolumeSpace
            // version takes ElementType.
            MethodInfo m = new MethodInfo("GetSupportedSizeRange", null, new CIMValue(new UnsignedInt32(5L),
                    CIMDataType.getPredefinedType(5)), service12);
            //set the transforming method for this function
            dictionary.setMethodInfo("IBMTSESS_PrimordialStoragePool",
                    "GetSupportedSizeRange", m);			
		}
		StorageCapabilities service11 = new StorageCapabilities();
		{
			// CreateSetting takes a single SettingType parameter flagged true.
			MethodInfo m = new MethodInfo("CreateSetting", null, new CIMValue(new UnsignedInt32(5L),
					CIMDataType.getPredefinedType(5)), service11);
			m.addParameter("SettingType", true);
			
            //set the transforming method for this function
            dictionary.setMethodInfo("IBMTSESS_StorageCapabilities",
                    "CreateSetting", m);			
		}
		ConcreteStoragePool pool = new ConcreteStoragePool();
		{
			// On VolumeSpace, GetSupportedSizeRange takes ElementType, while GetSupportedSizes
			// takes nothing, the reverse of the primordial-pool pair.
			MethodInfo m = new MethodInfo("GetSupportedSizeRange", null, new CIMValue(new UnsignedInt32(5L),
					CIMDataType.getPredefinedType(5)), pool);
			m.addParameter("ElementType", true);
			//set the transforming method for this function
            dictionary.setMethodInfo("IBMTSESS_VolumeSpace",
                    "GetSupportedSizeRange", m);
		}
		{
			MethodInfo m = new MethodInfo("GetSupportedSizes", null, new CIMValue(new UnsignedInt32(5L),
					CIMDataType.getPredefinedType(5)), pool);
			//set the transforming method for this function
			dictionary.setMethodInfo("IBMTSESS_VolumeSpace",
					"GetSupportedSizes", m);		
		}

		// ========================================================================
        // Performance Statistics
		// Initialize default values
		CIMValue dummyStringV = new CIMValue("", CIMDataType
				.getPredefinedType(9));		
		// Shared default values for the statistics mappings, each an empty string tagged with a
		// different type code. The mappings reuse these instances, except CacheAvailable, which
		// builds its own.
		CIMValue dummyCounterV = new CIMValue("", CIMDataType
				.getPredefinedType(7));
		
		CIMValue dummyUINT16V = new CIMValue("", CIMDataType
				.getPredefinedType(3));
		
		CIMValue dummyNUMBERV = new CIMValue("", CIMDataType
				.getPredefinedType(13));				    

        // Performance statistics support is registered after setAllCIMClasses was called and adds
        // to the same classes Vector.
        dictionary.setPropertyForServerId("IBMTSESS_PerformanceStatisticsService", "SystemName");
        dictionary.setInstanceSupport("IBMTSESS_PerformanceStatisticsService", 1);
        dictionary.setInstanceSupport("IBMTSESS_HostedService6", 1);
        classes.addElement("IBMTSESS_HostedService6");
		
		{
		    // The statistics service is reached from StorageSystem with no field list, like the
		    // other services.
		    cmd = new Command(); cmd.aClass = "IBMTSESS_StorageSystem";cmd.filterName = null;cmd.filterSeqName = null; 
		    dictionary.setDevObjFilter("IBMTSESS_StorageSystem-IBMTSESS_PerformanceStatisticsService", new Command[] {cmd});
		}
		
		PerformanceStatisticsService perfService = new PerformanceStatisticsService();
		{
		    // getStatisticsFiles and the stop method take no parameters; the start method takes
		    // Port, Frequency and Duration, all flagged false.
		    MethodInfo m = new MethodInfo("getStatisticsFiles", null, new CIMValue(new UnsignedInt32(5L),
                    CIMDataType.getPredefinedType(5)), perfService);

		    dictionary.setMethodInfo("IBMTSESS_PerformanceStatisticsService",
		            "GetStatisticsFiles", m);
		}
		{
		    MethodInfo m = new MethodInfo("startStatisticsCollection", null, new CIMValue(new UnsignedInt32(5L),
                    CIMDataType.getPredefinedType(5)), perfService);
		    
		    m.addParameter("Port", false);
		    m.addParameter("Frequency", false);
		    m.addParameter("Duration", false);
		    dictionary.setMethodInfo("IBMTSESS_PerformanceStatisticsService",
                    "StartStatisticsCollection", m);
		}
		{
            MethodInfo m = new MethodInfo("stopStatisticsCollection", null, new CIMValue(new UnsignedInt32(5L),
                    CIMDataType.getPredefinedType(5)), perfService);
            dictionary.setMethodInfo("IBMTSESS_PerformanceStatisticsService",
                    "StopStatisticsCollection", m);
        }
		// VolumeStatistics gets instance support, while VolumeStatisticalData is also added to the
		// class list.
		dictionary.setInstanceSupport("IBMTSESS_VolumeStatistics", 1);
		dictionary.setInstanceSupport("IBMTSESS_VolumeStatisticalData", 1);
		classes.add("IBMTSESS_VolumeStatisticalData");
        dictionary.setPropertyForServerId("IBMTSESS_VolumeStatistics", "InstanceID");
        
        // The device-side statistics names are kept exactly as written, including run-together
        // words such as "Sequential I/OI/O requestsRead Count".
        dictionary.setCimProperty(
                "IBMTSESS_VolumeStatistics",
                "Sequential I/OI/O requestsRead Count",
                new CIMProperty[] { new CIMProperty(
                                        "SeqReadIOOperations",
                                        dummyCounterV)});
        dictionary.setCimProperty(
                "IBMTSESS_VolumeStatistics",
                "Normal I/OI/O requestsRead Count",
                new CIMProperty[] { new CIMProperty(
                                        "DirectReadIOOperations",
                                        dummyCounterV)});
        dictionary.setCimProperty(
                "IBMTSESS_VolumeStatistics",
                "Sequential I/OI/O requestsWrite Count",
                new CIMProperty[] { new CIMProperty(
                                        "SeqWriteIOOperations",
                                        dummyCounterV)});
        dictionary.setCimProperty(
                "IBMTSESS_VolumeStatistics",
                "Normal I/OI/O requestsWrite Count",
                new CIMProperty[] { new CIMProperty(
                                        "DirectWriteIOOperations",
                                        dummyCounterV)});
        // Cache->Disk ops maps to BytesWritten; VolumeSpaceStatistics maps its FixedBlockSec write
        // count to a property with the same name.
        dictionary.setCimProperty(
                "IBMTSESS_VolumeStatistics",
                "Cache->Disk ops",
                new CIMProperty[] { new CIMProperty(
                                        "BytesWritten",
                                        dummyCounterV)});
        dictionary.setCimProperty(
                "IBMTSESS_VolumeStatistics",
                "Disk->Cache seq",
                new CIMProperty[] { new CIMProperty(
                                        "SeqBytesRead",
                                        dummyCounterV)});
        dictionary.setCimProperty(
                "IBMTSESS_VolumeStatistics",
                "Disk->Cache ops",
                new CIMProperty[] { new CIMProperty(
                                        "DirectBytesRead",
                                        dummyCounterV)});
        dictionary.setCimProperty(
                "IBMTSESS_VolumeStatistics",
                "Sequential I/OCache hitsRead Count",
                new CIMProperty[] { new CIMProperty(
                                        "NumberOfCacheIOsforReadSeq",
                                        dummyCounterV)});
        dictionary.setCimProperty(
                "IBMTSESS_VolumeStatistics",
                "Sequential I/OCache hitsWrite Count",
                new CIMProperty[] { new CIMProperty(
                                        "NumberOfCacheIOsforWriteSeq",
                                        dummyCounterV)});
        dictionary.setCimProperty(
                "IBMTSESS_VolumeStatistics",
                "Normal I/OCache hitsRead Count",
                new CIMProperty[] { new CIMProperty(
                                        "NumberOfCacheIOsforReadDirect",
                                        dummyCounterV)});
        dictionary.setCimProperty(
                "IBMTSESS_VolumeStatistics",
                "Normal I/OCache hitsWrite Count",
                new CIMProperty[] { new CIMProperty(
                                        "NumberOfCacheIOsforWriteDirect",
                                        dummyCounterV)});
        dictionary.setCimProperty(
                "IBMTSESS_VolumeStatistics",
                "DasdFastWrite ops",
                new CIMProperty[] { new CIMProperty(
                                        "DasdFastWriteIOs",
                                        dummyCounterV)});
        dictionary.setCimProperty(
                "IBMTSESS_VolumeStatistics",
                "DasdFastWrite seq",
                new CIMProperty[] { new CIMProperty(
                                        "DasdFastWriteSeq",
                                        dummyCounterV)});
        dictionary.setCimProperty(
                "IBMTSESS_VolumeStatistics",
                "Volume number",
                new CIMProperty[] { new CIMProperty(
                                        "VolumeNumber",
                                        dummyStringV)});
        dictionary.setCimProperty(
                "IBMTSESS_VolumeStatistics",
                "Rank name",
                new CIMProperty[] { new CIMProperty(
                                        "RankName",
                                        dummyStringV)});
        // Rank ID uses the counter default, while Rank name uses the string one.
        dictionary.setCimProperty(
                "IBMTSESS_VolumeStatistics",
                "Rank ID",
                new CIMProperty[] { new CIMProperty(
                                        "RankID",
                                        dummyCounterV)});
        // CacheAvailable is the only mapping here built with its own type code instead of a shared
        // default.
        dictionary.setCimProperty(
                "IBMTSESS_VolumeStatistics",
                "Cache Available",
                new CIMProperty[] { new CIMProperty(
                                        "CacheAvailable",
                                        new CIMValue("", CIMDataType
                                                .getPredefinedType(10)))});
        dictionary.setCimProperty(
                "IBMTSESS_VolumeStatistics",
                "DasdFastWrite del",
                new CIMProperty[] { new CIMProperty(
                                        "DasdFastWriteDel",
                                        dummyCounterV)});
        dictionary.setCimProperty(
                "IBMTSESS_VolumeStatistics",
                "RecCacheRead Misses",
                new CIMProperty[] { new CIMProperty(
                                        "RecCacheReadMisses",
                                        dummyCounterV)});
        dictionary.setCimProperty(
                "IBMTSESS_VolumeStatistics",
                "TrackProm. Failures",
                new CIMProperty[] { new CIMProperty(
                                        "TrackPromFailures",
                                        dummyCounterV)});
        
        dictionary.setCimProperty(
                "IBMTSESS_VolumeStatistics",
                "RecMode reads",
                new CIMProperty[] { new CIMProperty(
                                        "RecModeReads",
                                        dummyCounterV)});
        dictionary.setCimProperty(
                "IBMTSESS_VolumeStatistics",
                "NVS Allocations",
                new CIMProperty[] { new CIMProperty(
                                        "NVSAllocations",
                                        dummyCounterV)});
        dictionary.setCimProperty(
                "IBMTSESS_VolumeStatistics",
                "CC/XRC opsRead Count",
                new CIMProperty[] { new CIMProperty(
                                        "CCXRCReadOps",
                                        dummyCounterV)});
        dictionary.setCimProperty(
                "IBMTSESS_VolumeStatistics",
                "CC/XRC opsWrite Count",
                new CIMProperty[] { new CIMProperty(
                                        "CCXRCWriteOps",
                                        dummyCounterV)});              
        dictionary.setCimProperty(
                "IBMTSESS_VolumeStatistics",
                "PPRC Transfers",
                new CIMProperty[] { new CIMProperty(
                                        "PPRCTransfers",
                                        dummyCounterV)});
        dictionary.setCimProperty(
                "IBMTSESS_VolumeStatistics",
                "CSC Delayed ops",
                new CIMProperty[] { new CIMProperty(
                                        "CSCDelayedOps",
                                        dummyCounterV)});                
        dictionary.setCimProperty(
                "IBMTSESS_VolumeStatistics",
                "Cache Fast Write I/ORead Count",
                new CIMProperty[] { new CIMProperty(
                                        "CacheFastWriteIOReadCount",
                                        dummyCounterV)});

        dictionary.setCimProperty(
                "IBMTSESS_VolumeStatistics",
                "Cache Fast Write I/OWrite Count",
                new CIMProperty[] { new CIMProperty(
                                        "CacheFastWriteIOWriteCount",
                                        dummyCounterV)});

        dictionary.setCimProperty(
                "IBMTSESS_VolumeStatistics",
                "Quick write promotes",
                new CIMProperty[] { new CIMProperty(
                                        "QuickWritePromotes",
                                        dummyCounterV)});                   
        dictionary.setCimProperty(
                "IBMTSESS_VolumeStatistics",
                "Irregular track access",
                new CIMProperty[] { new CIMProperty(
                                        "IrregularTrackAccess",
                                        dummyCounterV)});

        dictionary.setCimProperty(
                "IBMTSESS_VolumeStatistics",
                "Irregular track access hits",
                new CIMProperty[] { new CIMProperty(
                                        "IrregularTrackAccessHits",
                                        dummyCounterV)});
		
		
        
//        ========================================================================
               
        /*
        IBMTSESS_VolumeSpaceStatistics
        */
            
        dictionary.setInstanceSupport("IBMTSESS_VolumeSpaceStatistics", 1);
        // Mirrors the VolumeStatistics setup: instance support for both classes, and the
        // statistical-data class is added to the class list.
        dictionary.setInstanceSupport("IBMTSESS_VolumeSpaceStatisticalData", 1);
        classes.add("IBMTSESS_VolumeSpaceStatisticalData");
        // Keyed by InstanceID, like VolumeStatistics.
        dictionary.setPropertyForServerId("IBMTSESS_VolumeSpaceStatistics", "InstanceID");
            
        dictionary.setCimProperty(
                "IBMTSESS_VolumeSpaceStatistics",
                "I/O requestsRead Count",
                new CIMProperty[] { new CIMProperty(
                                        "ReadIOOperations",
                                        dummyCounterV)});
        dictionary.setCimProperty(
                "IBMTSESS_VolumeSpaceStatistics",
                "I/O requestsWrite Count",
                new CIMProperty[] { new CIMProperty(
                                        "WriteIOOperations",
                                        dummyCounterV)});
        dictionary.setCimProperty(
                "IBMTSESS_VolumeSpaceStatistics",
                "FixedBlockSec opsRead Count",
                new CIMProperty[] { new CIMProperty(
                                        "BytesRead",
                                        dummyCounterV)});
        dictionary.setCimProperty(
                "IBMTSESS_VolumeSpaceStatistics",
                "FixedBlockSec opsWrite Count",
                new CIMProperty[] { new CIMProperty(
                                        "BytesWritten",
                                        dummyCounterV)});
        dictionary.setCimProperty(
                "IBMTSESS_VolumeSpaceStatistics",
                "Response TimeRead Count",
                new CIMProperty[] { new CIMProperty(
                                        "ReadTime",
                                        dummyCounterV)});
        dictionary.setCimProperty(
                "IBMTSESS_VolumeSpaceStatistics",
                "Response TimeWrite Count",
                new CIMProperty[] { new CIMProperty(
                                        "WriteTime",
                                        dummyCounterV)});

        // The device-side name here is Rank, whereas VolumeStatistics uses Rank name; both map to
        // RankName.
        dictionary.setCimProperty(
                "IBMTSESS_VolumeSpaceStatistics",
                "Rank",
                new CIMProperty[] { new CIMProperty(
                                        "RankName",
                                        dummyStringV)});
        
        dictionary.setCimProperty(
                "IBMTSESS_VolumeSpaceStatistics",
                "Rank ID",
                new CIMProperty[] { new CIMProperty(
                                        "RankID",
                                        dummyCounterV)});
        // Number of DDMs, Sector Size and Rank Type all use the counter default.
        dictionary.setCimProperty(
                "IBMTSESS_VolumeSpaceStatistics",
                "Number of DDMs",
                new CIMProperty[] { new CIMProperty(
                                        "NumberofDDMs",
                                        dummyCounterV)});
        dictionary.setCimProperty(
                "IBMTSESS_VolumeSpaceStatistics",
                "Sector Size",
                new CIMProperty[] { new CIMProperty(
                                        "SectorSize",
                        				dummyCounterV)});
        dictionary.setCimProperty(
                "IBMTSESS_VolumeSpaceStatistics",
                "Rank Type",
                new CIMProperty[] { new CIMProperty(
                                        "RankType",
                                        dummyCounterV)});
      
        //                 ========================================================================
        
	}
	
	/**
	 * Builds a CIM_ProcessIndication from the class definition fetched through the provider's
	 * CIMOM handle in the \root\ibm namespace. It sets IndicationIdentifier to msg and
	 * IndicationTime to the current time, then passes the instance to IndicationProcessor.irh. Any
	 * failure, such as a missing class or handle, is logged and not rethrown, so the retry loops
	 * that call it always go on to finish normally.
	 */
	public static void sendProcessIndication(GenericProvider provider, String msg){
		try {
			String namespace = "\\root\\ibm";		
	    	CIMObjectPath cop = new CIMObjectPath("CIM_ProcessIndication", namespace);
	    	CIMInstance pi = provider.getCIMOMHandle().getClass(cop, false).newInstance();
	    	pi.setProperty( "IndicationIdentifier", new CIMValue(msg, EssProviderConstants.DT_STRING));
			Date d = new Date();
            pi.setProperty( "IndicationTime", new CIMValue(new CIMDateTime(d), EssProviderConstants.DT_DATE));            			
            IndicationProcessor.irh.processAlert(pi);     
            
		} catch (Exception e) {
			TransactionThread.log.exception(e);
		}
	}
}
