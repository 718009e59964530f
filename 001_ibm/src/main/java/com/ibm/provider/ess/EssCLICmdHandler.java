/*
 * Runs the esscli command-line tool against storage devices, keeps its text output in a per-device
 * cache, and fills a ProviderDictionary with the class, property, association and method mappings
 * the provider works from. createAccessFile writes a temporary key file whose path buildCLICommand
 * later passes with -a, so it must run before commands are built. executeCmd prefixes an optional
 * -b address, builds the argument vector, runs the process through getResultFromProcess, retries
 * while the last output line holds "Operation Failed.", and stores the output in essCache under
 * device IP and command name. Cached output gets an EssID column from appendEssID and can be
 * dropped per device, per command, or per matching row. The static essCache, serverId and
 * accessCLIFileName are shared by every caller in the JVM.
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
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holds only static members, so it is used without instances; the DT_ type constants used in
 * populateDictionary come from the implemented EssProviderConstants interface.
 */
public abstract class EssCLICmdHandler implements EssProviderConstants
{
    /**
     * Index of the column header line in CLI output; appendEssID appends the "EssID" column name
     * at this index and populateDictionary passes it to the dictionary, where clearCache(provider,
     * ...) reads it back.
     */
    private static int headerLineNumber = 2;
    private static int recordStartLineNumber = 4;
    /**
     * Overwritten by executeCmd with esa.id whenever one of five listed classes is requested, so
     * it holds the id from the most recent such call across all threads.
     */
    public static String serverId = "";
    /**
     * Two-level cache: the key is a device IP (or storage system id), the value a Hashtable
     * mapping a command name to the Vector of output lines that command produced.
     */
    private static Hashtable essCache = new Hashtable();
    /**
     * Number of retries after the first attempt, so with a value of 3 a failing command runs at
     * most 4 times before the retry loops give up.
     */
    public static final int MAX_RETRY = GlobalParms.maxRetry;
    public static final String operationFailed = "Operation Failed.";
    /**
     * Pause between attempts, passed straight to Thread.sleep and therefore in milliseconds.
     */
    public static final long RETRY_SLEEP = GlobalParms.retryInterval;
    /**
     * Set only by createAccessFile; until that runs it is null and buildCLICommand puts null into
     * the -a slot of the argument vector.
     */
    private static String accessCLIFileName;
    /**
     * Written as the first two lines of the access file, before any key lines.
     */
    private static String headerCLIFile =  "!VERSION 1.0\n!KEYLIST\n";
    
    /**
     * Minimum temp-file prefix length; createAccessFile pads its prefix with digits until it
     * reaches this length, which also satisfies File.createTempFile's rule of at least three
     * characters.
     */
    private static int MIN_PREFIX = 4;

    /**
     * Renders each byte as two hex digits and upper-cases the result, so {0x0A, 0xFF} becomes
     * "0AFF" and a 20-byte digest becomes 40 characters.
     */
    private static String byteArrayToHexString(byte bytes[]) 
	{
        StringBuffer hexString = new StringBuffer(bytes.length *2);
        for (int i = 0; i < bytes.length; i++) 
		{
            // Masking with 0xff turns a negative byte such as -1 into 255, so toHexString never
            // yields a sign-extended "ffffffff".
            int code = bytes[i] & 0xff;
            // Values 0 to 15 give a single hex digit, so a '0' is added first to keep every byte
            // at exactly two characters.
            if (code < 16)
            {
                hexString.append('0');
            }
            hexString.append(Integer.toHexString(code));
        }
	return (hexString.toString().toUpperCase());
    }

    /**
     * Returns the SHA-1 digest of the string's default-charset bytes as 40 upper-case hex
     * characters, so equal inputs always give equal keys. When SHA-1 is not available it falls
     * back to the hex form of the raw bytes instead of a digest, so the key length then follows
     * the input length.
     */
    private static String encrypt(String stringToEncrypt)
	{
		MessageDigest sha = null;

		try 
		{
    		sha = MessageDigest.getInstance("SHA-1");		
		}
		catch (NoSuchAlgorithmException nsae)
		{
			return (byteArrayToHexString(stringToEncrypt.getBytes()));
		}
  	   	// The digest object is freshly obtained, so reset only guarantees an empty state before
  	   	// the single update.
  	   	sha.reset();
    	sha.update(stringToEncrypt.getBytes());
		byte byteBuffer[] = sha.digest();
		return byteArrayToHexString(byteBuffer);

	}

    /**
     * The key depends only on the device's ipAddress; createAccessFile calls the same encrypt on
     * the same field, so the -key value passed by buildCLICommand equals the key at the start of
     * that device's lines in the access file.
     */
    public static String getKeyValueForDevice(DeviceConfiguration deviceAData)
    {
        return (encrypt(deviceAData.ipAddress));
    }
    
    public static String getAccessCLIFileName()
    {
        return accessCLIFileName;
    }
    
    /**
     * Writes a temp file with the header, then two lines per device of the form key, space,
     * command word, " -p ", password and newline, and records its canonical path for
     * buildCLICommand. Every call creates a new file and replaces accessCLIFileName.
     */
    public static void createAccessFile(DeviceConfiguration deviceEssData[]) throws IOException 
    {
        // An empty array or a null first element returns without creating a file, leaving
        // accessCLIFileName at whatever an earlier call set.
        if(deviceEssData.length == 0 || deviceEssData[0] == null)
        {
            return;
        }
        FileWriter fw = null;
        // Builds "." plus the device count, then appends 0, 1, ... until the prefix is four
        // characters long; for 3 devices ".3" becomes ".30" and then ".301", for 12 devices
        // ".120", and for 1000 devices ".1000" stays as is.
        String prefix = ".";
        	prefix += deviceEssData.length;

        	for(int i=prefix.length(),j=0; i<MIN_PREFIX;i++,j++)
        		prefix += j;
               
        // A null suffix makes createTempFile use ".tmp" in the default temp directory, and
        // deleteOnExit removes the file when the JVM exits normally.
        File file = File.createTempFile(prefix, null);
        file.deleteOnExit();
        // Permissions are first removed for everyone and then granted to the owner alone, for
        // reading and for writing; the boolean results are ignored, so a file system without such
        // permissions leaves the defaults in place.
        file.setReadable(false, false);
        file.setReadable(true, true);
        file.setWritable(false, false);
        file.setWritable(true, true);
        // The canonical path is stored before anything is written, so buildCLICommand points at
        // this file even if a later write throws.
        accessCLIFileName = file.getCanonicalPath();
        fw = new FileWriter(file);
        String csCommand = "CS ";
        String cfgCommand = "CFG ";

        fw.write(headerCLIFile);

        // Walks from the last index down in steps of two, writing the CS line before the CFG line;
        // the next loop covers the remaining indices with the order reversed. For 5 devices this
        // loop handles 4, 2 and 0 and the next one 3 and 1, so every element is written exactly
        // once.
        for(int i=deviceEssData.length-1; i>=0; i-=2)
        {            
            String encryptedip = encrypt(deviceEssData[i].ipAddress);
            String password = " -p "+deviceEssData[i].password+"\n";
            fw.write(encryptedip+" "+csCommand+password);
            fw.write(encryptedip+" "+cfgCommand+password);
        }

        // Starts one index below the previous loop's start, so together the two loops visit every
        // element; here the CFG line comes first.
        for(int i=deviceEssData.length-2; i>=0; i-=2)
        {            
            String encryptedip = encrypt(deviceEssData[i].ipAddress);
            String password = " -p "+deviceEssData[i].password+"\n";
            fw.write(encryptedip+" "+cfgCommand+password);
            fw.write(encryptedip+" "+csCommand+password);
        }

        // Closing flushes the buffered lines; the CLI sees the file's full contents only after
        // this point.
        fw.close();
    }
    
    /**
     * Returns an argument vector of nine fixed entries followed by args: tool path, "-u", user
     * name, "-a", access file path, "-s", device IP, "-key", key. For args {"list","volume"} the
     * result has 11 entries. Null args or a null device gives null after a debug message; an
     * exception is logged and the array as built so far is returned.
     */
    public static String[] buildCLICommand(DeviceConfiguration deviceAData, String[] args)
    {
	    if( args == null || deviceAData == null ) 
	    {
		    TransactionThread.log.debugMessage("Null param in CLI command builder",null);
		    return null;
	    }
    	
        String[] cmdToExec = null;
        try
        {
            // Nine slots for the fixed options plus one per caller argument; the fixed part always
            // stays at positions 0 to 8.
            cmdToExec = new String[9+args.length];
            //If no path info was supplied, default to "esscli".
            cmdToExec[0] = (deviceAData.path == null ? "esscli" : deviceAData.path);
            cmdToExec[1] = "-u";
            cmdToExec[2] = deviceAData.userName;
            cmdToExec[3] = "-a";
            cmdToExec[4] = getAccessCLIFileName();
            cmdToExec[5] = "-s";
            cmdToExec[6] = deviceAData.ipAddress;
            cmdToExec[7] = "-key";
            // The key is recomputed with SHA-1 on every build rather than stored with the device.
            cmdToExec[8] = getKeyValueForDevice(deviceAData);
            // Caller arguments are copied in order after the fixed options, so any -b prefix the
            // caller adds lands at position 9.
            System.arraycopy(args, 0, cmdToExec, 9, args.length);
        }
        catch(Exception e)
		{
            TransactionThread.log.exception(e);
            TransactionThread.log.debugMessage("Exception occured in CLI command builder.",null);
		}
        return cmdToExec;
    }
    
    /**
     * Serves cacheable list commands from essCache, and otherwise runs esscli, retries on failure,
     * caches successful list output with an EssID column and appends every returned line to
     * results. Only the shapes ["list", X], ["list", X, "-d", Y] and ["-fmt", F, "list", X] get a
     * cache key; anything else, including perfstats, clears the whole cache of that device. The
     * return value is the process exit value, -1 on a CLI timeout, and 0 on a cache hit or when an
     * exception occurs before the process runs.
     */
    public static int executeCmd(String[] cmd, DeviceConfiguration esa, String aClass, RequestContext context, 
			            Vector results, GenericProvider provider)
	{
        int retVal = 0;
	    try {
	    String commandName = null;
		Hashtable commands = null;
        Vector output = null;
        
        // A command whose second argument is "perfstats" skips the key lookup, so commands stays
        // null and the device cache is cleared further down.
        if(cmd.length > 0 && !cmd[1].equalsIgnoreCase("perfstats"))
        {
            switch (cmd.length)
            {
                // ["list", X]: the cache key is the object word X alone.
                case 2:
                {
                    if(cmd[0].equals("list"))
                    {
                        
                        commandName = cmd[1];
                        // On a miss the empty table is created and registered before the process
                        // runs, so other callers already find a table for this IP while the
                        // command executes.
                        commands = (Hashtable)(essCache.get(esa.ipAddress));
                        if(commands != null)
                        {
                            //If we have the commands cached, pull it from cache:
                            output = (Vector)(commands.get(cmd[1]));
                        }
                        else
                        {//	initialize the command cache for this ESS
                            commands = new Hashtable();
                            essCache.put(esa.ipAddress, commands);
                        }
                    }
                    break;
                }
                // ["list", X, "-d", Y]: the key is again X alone, so a later call with the same X
                // and a different -d value is answered from the entry stored by the first one.
                case 4:
                {    
                    
                    // cmd[2] and cmd[0] are tested in this order; the "-fmt" shape only applies
                    // when the first test fails.
                    if(cmd[0].equals("list") && cmd[2].equals("-d"))
                    {
                        commandName = cmd[1];
                        commands = (Hashtable)(essCache.get(esa.ipAddress));
                        if (commands != null)
                        { 
                            //If we have the commands cached, pull it from cache:
                            output = (Vector)(commands.get(cmd[1]));
                        }
                        else
                        {//	initialize the command cache for this ESS
                            commands = new Hashtable();
                            essCache.put(esa.ipAddress, commands);
                        }
                    }
                    else if(cmd[2].equals("list") && cmd[0].equals("-fmt"))
                    {
                        // The key joins the object word, "-fmt" and the format, so
                        // ["-fmt","init,ports","list","hostconnection"] is stored as
                        // "hostconnection-fmtinit,ports" and cannot collide with the plain
                        // "hostconnection" entry.
                        commandName = cmd[3] + cmd[0] + cmd[1];
                        commands = (Hashtable)(essCache.get(esa.ipAddress));
                        if (commands != null)
                        { 
                            //If we have the commands cached, pull it from cache:
                            output = (Vector)(commands.get(commandName));
                        }
                        else
                        {//	initialize the command cache for this ESS
                            commands = new Hashtable();
                            essCache.put(esa.ipAddress, commands);
                        }
                    }
                    break;
                }
                default:
                {
                    break;
                }

            }
        }
        
        // commands is null exactly when no cache key was derived, so every uncacheable command,
        // such as a create or delete, empties the whole command table of this IP and so forces
        // later list commands to run again.
        if(commands == null) 
        {
            TransactionThread.log.debugMessage("Cache reset for "+esa.ipAddress, esa.ipAddress);
            clearCache(esa.ipAddress);
        }
        

        // serverId is updated only for these five classes; for all others it keeps the previous
        // value.
        if(aClass.equalsIgnoreCase("IBMTSESS_AllocatedFromStoragePool") || aClass.equalsIgnoreCase("IBMTSESS_HostedStoragePool") ||
           aClass.equalsIgnoreCase("IBMTSESS_InstalledSoftwareIdentity") || aClass.equalsIgnoreCase("IBMTSESS_DeviceSoftwareIdentity") ||
           aClass.equalsIgnoreCase("IBMTSESS_Pool2PrimordialPool"))
        {
        	serverId = esa.id;
        }

        // A miss is a null entry, an empty one, or one whose first line is null; any of these
        // causes the CLI to run.
        if ((output == null) || (output.isEmpty()) || (output.get(0) == null) )
        {

    		output = new Vector();

            // offset becomes 2 only when a non-empty ipAddressA is set, and then "-b" and that
            // address come before the caller's arguments; ["list","volume"] turns into ["-b",
            // ipAddressA, "list", "volume"].
            int offset = 0;
            String ipAddressA = esa.ipAddressA;
			if(ipAddressA != null && !ipAddressA.equals(""))
			{
			    offset = 2;
			}
            
            String[] tempCmd = new String[offset+cmd.length];
            
            if(offset == 2)
			{
			    tempCmd[0] = "-b";
			    tempCmd[1] = esa.ipAddressA;
			}
            
            // The caller's arguments are copied after the optional -b pair, in their original
            // order.
            System.arraycopy(cmd, 0, tempCmd, offset, cmd.length);
            
			String[] tempCmdToExec = EssCLICmdHandler.buildCLICommand(esa, tempCmd);
            boolean retry = true;
            int retryCount = 0;
            // cache goes false on a timeout (-1) or once retries are exhausted, so a partial or
            // failed output is never stored.
            boolean cache = true;

			// time1 is taken once before the loop, so the logged duration of each attempt also
			// includes earlier attempts and sleeps.
			long time1 = System.currentTimeMillis();
            while(retry)
            {
				TransactionThread.log.getTime("ExecuteCmd before CLI exec:", time1, System.currentTimeMillis());
				// Each attempt starts a new process with the timeout enabled, appending lines to
				// the same output vector.
				retVal = EssCLICmdHandler.getResultFromProcess(Runtime.getRuntime().exec(tempCmdToExec), output, true);
				if(retVal == -1)
				{
				    cache = false;
				}
                
                // Failure is recognized only by "Operation Failed." in the last line, which
                // getResultFromProcess appends on an IOException or the process output may
                // contain; a timeout without that text does not trigger a retry.
                if(output!=null && output.size()>0 && ((String)output.get(output.size()-1)).indexOf(operationFailed) != -1)
                {
                    retry = true;
                    retryCount++;
                    // With MAX_RETRY 3 the fourth failure makes retryCount 4, which exceeds 3, so
                    // the error is logged, a process indication is sent, and the loop ends with
                    // cache set to false.
                    if( retryCount > MAX_RETRY )
                    {
                        TransactionThread.log.logError("Esscli failed for command "+ commandName+ ", retry attempts exceeded", output);
                        //ESS CLI not responding, send error indication
                        sendProcessIndication(provider, "Error communicating with ESS Specialist for CLI at "+
                                   esa.ipAddress);
                        retry=false;
                        cache = false;
                    }
                    else
                    {
                        TransactionThread.log.logError("Esscli failed for command "+ commandName+ ", trying again...", output);
                        Thread.sleep(EssCLICmdHandler.RETRY_SLEEP);     
                    }
                    // Output is cleared after every failed attempt including the last, so when
                    // retries run out no lines reach results.
                    output.clear();
                }
                else
                {
                    retry=false;
                }
            }
			// Only output from a cacheable command that neither timed out nor exhausted its
			// retries is stored, and appendEssID runs just here, so uncached commands return lines
			// without the EssID column.
			if(commands != null && cache)
		    {
                
                // appendEssID changes the vector in place, so the stored entry and the lines added
                // to results both carry the EssID column.
                appendEssID(output,esa.id);
                if(!cmd[1].equalsIgnoreCase("perfstats"))
                {
                    commands.put(commandName, output);
                    TransactionThread.log.debugMessage("Cache updated for "+commandName, null);
                }

            }
            
        }
        else 
        {
            TransactionThread.log.debugMessage("Cache hit on "+ commandName, null);
        }
        // Lines are copied into results, not the cached vector itself, so callers changing results
        // do not alter the cache; an empty output or a null first line adds nothing.
        if (output != null && !output.isEmpty()&& output.get(0) != null)
        {            
            results.addAll(output);
        }
        return retVal;

	    }
	    catch(Exception e){
	    	// Any exception, such as an IOException from exec or an interrupted sleep, is logged
	    	// and swallowed, and the value last assigned to retVal is returned.
	    	TransactionThread.log.exception(e);
		    TransactionThread.log.debug("error in executeCmd ",e);
	    }

		return retVal;
	}
    
    /**
     * Returns the cached vector itself, not a copy, or null when the device has no table or the
     * command has no entry; unlike executeCmd it does not treat an empty vector as a miss.
     */
    public static Vector lookupCache(String storageSystemId, String commandName)
    {
        Vector output = null;
        Hashtable commands = (Hashtable)(essCache.get(storageSystemId));
        if(commands != null)
        {
            output = (Vector)(commands.get(commandName));
            if(output != null)
            {
                TransactionThread.log.debugMessage("Cache hit on "+ commandName, null);
            }
        }
        return output;
    }
    
    /**
     * Stores the caller's vector as given, without appendEssID, creating and registering the
     * device table on first use; an existing entry for commandName is replaced.
     */
    public static void updateCache(String storageSystemId, String commandName, Vector output)
    {
        Hashtable commands = (Hashtable)(essCache.get(storageSystemId));
        if(commands != null)
        {
            commands.put(commandName, output);
            TransactionThread.log.debugMessage("Cache updated for "+commandName, null);
        }
        else
        {//	initialize the command cache for this ESS
            commands = new Hashtable();
            commands.put(commandName, output);
            essCache.put(storageSystemId, commands);
        }
    }
    
    /**
     * Empties the device's table but keeps the table itself, so executeCmd can keep filling it.
     * If the device has no table yet, there is nothing to empty.
     */
    public static void clearCache(String storageSystemId)
    {
        // CacheUpdate.setClear and the log message run even when the device has no table, so the
        // notice is raised for any id passed in.
        Hashtable commands = (Hashtable)(essCache.get(storageSystemId));
        if(commands != null)
        {
            commands.clear();
        }
        CacheUpdate.setClear(storageSystemId);
        TransactionThread.log.debugMessage("Cache cleared for ESS "+ storageSystemId, null);
    }
    
    /**
     * Drops a single command entry; the device must already have a table, because the lookup
     * result is dereferenced without a null check.
     */
    public static void clearCache(String storageSystemId, String commandName)
    {
        ((Hashtable)(essCache.get(storageSystemId))).remove(commandName);
        TransactionThread.log.debugMessage("Cache cleared for ESS "+ storageSystemId+", for "+commandName, null);
    }
    
    
    /**
     * Deletes the rows of one cached output whose named columns match the given values, compared
     * case-insensitively, so later lookups miss only those rows. A value containing commas is
     * expanded by getListValues into one combination per item, and the scan stops once as many
     * rows were removed as there are combinations. Null arguments, a missing device table or a
     * missing command entry return without change.
     */
    public static void clearCache(GenericProvider provider, String storageSystemId, String commandName, String[] columns, String[] values)
    {
        if(provider == null || columns == null || values == null || commandName == null || storageSystemId == null)
        {
            return;
        }
        
        Hashtable commands = (Hashtable)(essCache.get(storageSystemId));
        if(commands == null)
        {
            return;
        }
        
        Vector cmdOutput = (Vector)(commands.get(commandName));
        if(cmdOutput == null)
        {
            return;
        }
        
        Vector header;
        // colIndex is filled in header order, not in the order of columns, while values are
        // compared by position; columns and values must therefore be given in the order the
        // columns appear in the header line.
        int colIndex[] = new int[columns.length];
        int cIndexCtr = 0;
        int clearedItems = 0;
        
        // For columns {"EssID","Volume"} and values {"E1","v1,v2"}, listValues holds {"E1","v1"}
        // and {"E1","v2"}, so up to two rows can be removed.
        Vector listValues = getListValues(values);
        
		// cmdOutput is the live cached vector, so removals take effect for every later reader of
		// this cache entry.
		for(int i=0; i<cmdOutput.size(); i++)
		{
			// the header is only parsed until the requested columns have been located
			if( cIndexCtr == 0 && i == provider.getDictionary().getHeaderLineNumber()) 
            {
				// The header row index comes from the provider's dictionary, which
				// populateDictionary sets to headerLineNumber; the header is parsed only when no
				// columns have been located yet.
				header = provider.createHeader((String) cmdOutput.elementAt(i));
				
                
                for(int headerCounter = 0; headerCounter<header.size(); headerCounter++)
                {
                    for(int colCounter =0;colCounter<columns.length;colCounter++)
                    {
                        if(((String)header.elementAt(headerCounter)).equalsIgnoreCase(columns[colCounter]))
                        {
                            colIndex[cIndexCtr++] = headerCounter;
                            break;
                        }
                    }
                }
				// If any requested column is absent from the header, nothing is removed and the
				// method returns after logging.
				if ( cIndexCtr != colIndex.length ) 
				{
					TransactionThread.log.debugError("Unable to find all columns in the cli command:"+ commandName+" columns:"+Arrays.asList(columns), "Error");
					return;
				}
			}
            else 
            {
            	// Rows before the header reach this branch with cIndexCtr still 0 and are skipped;
            	// every row after the header is split on whitespace and matched by token position.
            	if( cIndexCtr != 0 )
            	{
    				StringTokenizer st= new StringTokenizer((String)cmdOutput.get(i));
    				String[] args = EssCLICmdHandler.convertStringTokenizer(st);

                    for(int listCounter=0; listCounter<listValues.size();listCounter++)
                    {
                        String[] listArg = (String[])listValues.elementAt(listCounter);
                        int foundCount=0;
                        while (foundCount < colIndex.length)
                        {
                            // Matching stops at the first differing column, leaving foundCount at
                            // the number of columns that matched in sequence.
                            if(!args[colIndex[foundCount]].equalsIgnoreCase(listArg[foundCount]))
                            {
                                break;
                            }
                            foundCount++;
                        }
                    
                        // Equality with cIndexCtr means every requested column matched, so the row
                        // is removed and i is decreased because later rows shift down by one.
                        if(cIndexCtr == foundCount)
                        {
                            cmdOutput.remove(i);
                            TransactionThread.log.debug("Cleared requested value from cache, values:"+Arrays.asList(listArg));
                            clearedItems++;
                            i--;
                            break;
                        }
                    }
                }
                // The stop test runs after each row, so with two combinations the scan ends as
                // soon as the second matching row is gone and later rows are left unchecked.
                if(listValues.size() == clearedItems)
                {
                    TransactionThread.log.debug("Finished to clear cache for values "+Arrays.asList(values));
                    break;
                }
			}
		}
    }
    
    /**
     * Expands the last value that contains a comma into one copy of values per comma-separated
     * item; {"E1","v1,v2,v3"} gives three arrays with v1, v2 and v3 at index 1. Only that one
     * value is expanded, so in {"a,b","c,d"} the first stays "a,b", and without any comma the list
     * holds the original array itself.
     */
    private static Vector getListValues(String[] values)
    {
        int listCounter = -1;
        Vector listValues = new Vector();
        for(int i=0;i<values.length;i++)
        {
            if(values[i].indexOf(",") != -1)
            {
                listCounter = i;
            }
        }
        if(listCounter != -1)
        {
            // StringTokenizer skips empty items, so "v1,,v2" yields two combinations, not three.
            StringTokenizer st = new StringTokenizer(values[listCounter],",");
            while(st.hasMoreElements())
            {
                String temp = st.nextToken();
                String[] args = new String[values.length];
                // Each combination gets its own copy of values so that replacing one slot does not
                // change the others.
                System.arraycopy(values, 0, args, 0, values.length);
                args[listCounter] = temp;
                listValues.add(args);
            }
        }
        else
        {
            listValues.add(values);
        }
        return listValues;
    }
    
    /**
     * Collects the remaining tokens in order into a String array; no tokens give an empty array.
     */
    private static String[] convertStringTokenizer(StringTokenizer st)
    {
    	Vector vList = new Vector();

    	while (st.hasMoreTokens())
    	{
    		vList.add(st.nextToken());
    	}
    	
    	// Passing a typed zero-length array makes toArray return String[], which the cast
    	// requires.
    	String[] retVal = new String[0];
    	retVal = (String[]) vList.toArray(retVal);

		return retVal;
    }
    
    /**
     * Returns the live command table of the device, or null when none exists; changes made by the
     * caller affect the cache directly.
     */
    public static Hashtable getEssCommands(String ipAddress)
    {
        return (Hashtable)essCache.get(ipAddress);
    }
    
    /**
     * Replaces the whole command table of the device with the caller's Hashtable.
     */
    public static void putEssCommands(String ipAddress, Hashtable commands)
    {
        essCache.put(ipAddress,commands);
    }
    
    /**
     * Passes timeout false, so the call waits for the process to exit however long it runs.
     */
    public static int getResultFromProcess(Process processThis, Vector output)
    {
        return getResultFromProcess(processThis, output, false);
    }
    
    /**
     * Polls the process until it exits, draining stdout into output and stderr into a local list
     * while it runs so the process is not blocked on a full pipe. The first poll waits 5000 ms and
     * later polls 20 ms, so each call takes at least five seconds. With timeout true, passing
     * GlobalParms.cliTimeOut milliseconds since the start destroys the process and returns -1,
     * leaving the partial output in place. Otherwise the exit value is returned.
     */
    public static int getResultFromProcess(Process processThis, Vector output, boolean timeout)
	{
		BufferedReader bin = new BufferedReader(
  								 new InputStreamReader(
  				  			        processThis.getInputStream()));
		BufferedReader berr = new BufferedReader(
 								 new InputStreamReader(
 									processThis.getErrorStream()));
		String line;
        Vector error = new Vector();
		boolean firstRun = true;
		int exitValue = 0;
        // Despite its name this is the sleep between polls, starting at 5000 ms and cut to 20 ms
        // after the first sleep.
        int EXEC_TIMEOUT = 5000;

		long startTime = System.currentTimeMillis();
		int loopCount =0;
		while( true )
		{
			loopCount++;
			try 
			{

                Thread.sleep(EXEC_TIMEOUT);
                if(firstRun)
                {
                    EXEC_TIMEOUT=20;
                    firstRun = false;
                }
				// exitValue throws IllegalThreadStateException while the process is still running,
				// which sends control to the draining branch; a normal return ends the loop.
				exitValue = processThis.exitValue();

				TransactionThread.log.getMemory("getResultFromProcess after exitvalue "+processThis+" #object = "+output.size()+ " loop = "+loopCount);

				break;

			} 
			 catch(IllegalThreadStateException e) 
			{
				try 
				{
					line = null;
					// Lines are read only while the reader reports buffered data, so an idle
					// stream sends control back to polling instead of waiting in readLine.
					while(bin.ready()) 
					{
						line = bin.readLine();
						if(line!=null) 
                        {
                            output.addElement(line);
                        }
                        else
                        {
                            try
                            {
                                Thread.sleep(500);
                            }
                            catch(InterruptedException ie)
                            {
                                TransactionThread.log.exception(ie);
                            }
                        }
                        
                        // The timeout is checked after every line, so a process that keeps writing
                        // is still stopped once the limit passes.
                        if ( timeout && (System.currentTimeMillis() - startTime > GlobalParms.cliTimeOut))
                        {
                            TransactionThread.log.debug("CLI request timing out");
                            processThis.destroy();
                            return -1;
                        }
					}
    
					line = null;
					while(berr.ready()) 
					{
						line = berr.readLine();
						// Stderr lines are trimmed and kept only for logging; they never reach
						// output and do not change the return value.
						if(line!=null) error.addElement(line.trim());
                        if ( timeout && (System.currentTimeMillis() - startTime > GlobalParms.cliTimeOut))
                        {
                            TransactionThread.log.debug("CLI request timing out");
                            processThis.destroy();
                            return -1;
                        }
					}
				}
				catch(IOException ioe) 
				{
					TransactionThread.log.exception(ioe);
					// An IOException appends "Operation Failed." to output, the marker on which
					// executeCmd and execHostconnectionCmd retry; polling then continues.
					output.addElement(operationFailed);
					TransactionThread.log.debug("IOException in getResultFromProcess ",ioe);
				}
				Thread.yield();
			} catch(InterruptedException ie) 
			{
				TransactionThread.log.exception(ie);
			}

            // Also checked after polls with no data, so a silent process is stopped by the timeout
            // as well.
            if ( timeout && (System.currentTimeMillis() - startTime > GlobalParms.cliTimeOut))
            {
                TransactionThread.log.debug("CLI request timing out");
                processThis.destroy();
                return -1;
            }
		}

		// The process has exited; read the rest of its output.
		line = null;
		// Lines still buffered after exit are read here; a timeout in this phase returns -1
		// without destroy because the process has already ended.
		try 
		{
			while(bin.ready()) 
			{
				line = bin.readLine();
				if(line!=null) output.addElement(line);
                if ( timeout && (System.currentTimeMillis() - startTime > GlobalParms.cliTimeOut))
                {
                    TransactionThread.log.debug("CLI request timing out");
                    return -1;
                }
			}

			line = null;
			while(berr.ready()) 
			{
				line = berr.readLine();
				if(line!=null) error.addElement(line.trim());
                if ( timeout && (System.currentTimeMillis() - startTime > GlobalParms.cliTimeOut))
                {
                    TransactionThread.log.debug("CLI request timing out");
                    return -1;
                }
			}
		} 
		catch(IOException ioe) 
		{
			TransactionThread.log.exception(ioe);
			output.addElement(operationFailed);
			TransactionThread.log.debug("IOException in getResultFromProcess ",ioe);
		}

		// Only one trailing blank line is removed; lines that are merely whitespace count as blank
		// because of the trim.
		if(output.size()>0&&((String)output.elementAt(output.size()-1)).trim().equals("")) 
		{
			output.removeElementAt(output.size()-1);
		}


		// Any stderr text is logged as an error, but the exit value is returned unchanged.
		if(!error.isEmpty())
		{
            outputEssCliError(error);
		}  

		return exitValue;
	}

    /**
     * Applies the same test as the inline checks: true only when timeout is enabled and more than
     * GlobalParms.cliTimeOut milliseconds have passed since startTime.
     */
    private static boolean timedOut(boolean timeout, long startTime)
    {
        if ( timeout && (System.currentTimeMillis() - startTime > GlobalParms.cliTimeOut))
        {
            TransactionThread.log.debug("CLI request timing out");

            return true;
        }
        return false;
    }
    
    //Variant that collects the error stream lines into the supplied vector
	public static int getResultFromProcess(Process processThis, Vector output, Vector error) {

		// Unlike the timeout variant, this loop neither sleeps nor times out; it calls exitValue
		// repeatedly, yielding between polls, and puts trimmed stderr lines into the caller's
		// error vector as well as logging them.
		BufferedReader bin = new BufferedReader(
  								 new InputStreamReader(
  				  			        processThis.getInputStream()));
		BufferedReader berr = new BufferedReader(
 								 new InputStreamReader(
 									processThis.getErrorStream()));
		String line;
		int exitValue = 0;
		
		while( true ) 
		{
			try 
			{
				// Returns the exit code once the process has ended; until then
				// IllegalThreadStateException keeps the loop draining.
				exitValue = processThis.exitValue();

				break;

			} 
			 catch(IllegalThreadStateException e) 
			{
				try 
				{
					line = null;
					while(bin.ready()) 
					{
						line = bin.readLine();
						if(line!=null) output.addElement(line);

					}

					line = null;
					while(berr.ready()) 
					{
						line = berr.readLine();
						if(line!=null) error.addElement(line.trim());
					}

				} catch(IOException ioe) 
				{
					TransactionThread.log.exception(ioe);
					output.addElement(operationFailed);
					TransactionThread.log.debug("IOException in getResultFromProcess ",ioe);
				}
				// Only yield separates polls, so a long-running process keeps this thread busy
				// until it exits.
				Thread.yield();
			}
		}

		// The process has exited; read the rest of its output.
		line = null;
		try 
		{
			while(bin.ready()) 
			{
				line = bin.readLine();
				if(line!=null) output.addElement(line);

			}

			line = null;
			while(berr.ready()) 
			{
				line = berr.readLine();
				if(line!=null) error.addElement(line.trim());
			}

		} 
		catch(IOException ioe) 
		{
			TransactionThread.log.exception(ioe);
			output.addElement(operationFailed);
			TransactionThread.log.debug("IOException in getResultFromProcess ",ioe);
		}

		// Same single trailing-blank-line removal as in the timeout variant.
		if(output.size()>0&&((String)output.elementAt(output.size()-1)).trim().equals("")) 
		{
			output.removeElementAt(output.size()-1);
		}

		if(!error.isEmpty())
		{
			outputEssCliError(error);
		}

		return exitValue;
	}   
    public static void appendEssID(Vector output, String serverId)
    {
        for(int i=0; i<output.size(); i++)
        {
            if(i==headerLineNumber)
            {//header line, append ess Id column
                String temp = (String)output.elementAt(i);
                output.setElementAt(temp+"    EssID",i);
            }
        
            else if(i>=recordStartLineNumber)
            {
                String temp = (String)output.elementAt(i);
                output.setElementAt(temp+"    "+serverId,i);
            }
        }
    }


	/**
	 * Hands the collected stderr lines to the error log as one entry.
	 */
	private static void outputEssCliError(Vector error)
	{
		
		TransactionThread.log.logError("ESSCLI Error", error);
    }

	/**
	  *	Executes an esscli hostconnection command. For the "list" activity the hostconnection
	  *	list of the ESS is returned; any other activity is run with target as the -d argument.
	  *
	  *	@return 	Vector of hostconnection info
	  *
	  * @throws	Exception
	  **/
    public synchronized static Vector execHostconnectionCmd(String activity, String target, 
					DeviceConfiguration esa, GenericProvider provider) throws Exception
	{
		// Being static synchronized, this method, the other execHostconnectionCmd and
		// checkHostConnection share the class lock, so only one of them runs at a time; executeCmd
		// does not take that lock.
		Vector outPut = new Vector();
		String[] params = null;
		// The "list" form needs 7 entries, or 9 when ipAddressA is set; here "-b" and the address
		// go at the end, whereas executeCmd puts them first.
		int paramNum = 5;
		String ipAddressA = null;
		int offset = 0;
		String cmdText = null;

		if (activity.equals("list"))
		{
			// The logged text is a fixed summary with masked fields and does not show the argument
			// vector that is really executed.
			TransactionThread.log.debugMessage ("esscli -u ***** -p ***** -s " + esa.ipAddress +
				" -nohdr" +
				" -fmt init,ports list hostconnection -d ess=" + esa.id, null);
			cmdText = " -nohdr -fmt init,ports list hostconnection -d ess=" + esa.id;
			ipAddressA = esa.ipAddressA;
			if(ipAddressA != null && !ipAddressA.equals(""))
			{
			    offset = 2;
			}			
			
			params = new String[paramNum + 2 + offset];
			params[0] = "-nohdr";
			params[1] = "-fmt";
			params[2] = "init,ports";
			params[3] = "list";
			params[4] = "hostconnection";
			params[5] = "-d";
			params[6] = "ess=" + esa.id;
			
			if(offset == 2)
			{
			    params[7] = "-b";
			    params[8] = esa.ipAddressA;
			}
		}
		else
		{
			// Other activities use exactly five arguments with target after -d, and no -b pair is
			// added even when ipAddressA is set.
			TransactionThread.log.debugMessage ("esscli -u ***** -p ***** -s " + esa.ipAddress +
				"-nohdr " + activity +
				" hostconnection -d " + target, null);
			cmdText = "-nohdr " + activity + " hostconnection -d " + target;
			params = new String[paramNum];

			params[0] = "-nohdr";
			params[1] = activity;
			params[2] = "hostconnection";
			params[3] = "-d";
			params[4] = target;
		}
		
		// No cache is consulted or updated here; every call runs the CLI.
		String[] tempCmdToExec = EssCLICmdHandler.buildCLICommand(esa, params);
		boolean retry = true;
		int retryCount = 0;

		while(retry) {

            // only the list command is subject to the CLI timeout
            if (activity.equals("list"))
            {
                // Only "list" runs with the CLI timeout; other activities wait until the process
                // exits.
                EssCLICmdHandler.getResultFromProcess(Runtime.getRuntime().exec(tempCmdToExec), outPut, true);
            }
            else
            {
                EssCLICmdHandler.getResultFromProcess(Runtime.getRuntime().exec(tempCmdToExec), outPut);
            }

            // Same retry rule as executeCmd: "Operation Failed." in the last line causes a retry,
            // and after MAX_RETRY retries an indication is sent and the cleared, empty vector is
            // returned.
            if(outPut!=null && outPut.size()>0 && ((String)outPut.get(outPut.size()-1)).indexOf(operationFailed) != -1)
            {
                retry = true;
                retryCount++;
                if( retryCount > MAX_RETRY )
                {
                    TransactionThread.log.debugMessage ("failed to execute: esscli -u ***** -p ***** -s " + esa.ipAddress +
						cmdText + ", retry attempts exceeded", null);				
                    //ESS CLI not responding, send error indication
                    sendProcessIndication(provider, "Error communicating with ESS Specialist for CLI at "+
                            esa.ipAddress);
                    retry=false;
                }
                else
                {
                	TransactionThread.log.debugMessage ("failed to execute: esscli -u ***** -p ***** -s " + esa.ipAddress +
						cmdText + ", trying again...", null);
                    Thread.sleep(EssCLICmdHandler.RETRY_SLEEP);     
                }
                outPut.clear();
            } else {
                retry=false;
            }
		}
		
		// Lines come back as read, with no EssID column added.
		return (outPut);
	}

	/**
	  *	Executes an esscli hostconnection command like the four argument variant, collecting
	  *	the error stream into error. An "esscli 302" error causes the command to be run again.
	  *
	  *	@return 	Vector of hostconnection info
	  *
	  * @throws	Exception
	  **/
    public synchronized static Vector execHostconnectionCmd(String activity, String target, 
					DeviceConfiguration esa, GenericProvider provider, Vector error) throws Exception
	{
		// Runs the same commands as the four-argument variant but through the error-collecting
		// reader, so no activity has a timeout. An "esscli 302" error and an "Operation Failed."
		// last line both cause a retry, the 302 check taking precedence.
		Vector outPut = new Vector();
		String[] params = null;
		int paramNum = 5;
		String ipAddressA = null;
		int offset = 0;
		String cmdText = null;

		if (activity.equals("list"))
		{
			TransactionThread.log.debugMessage ("esscli -u ***** -p ***** -s " + esa.ipAddress +
				" -nohdr" +
				" -fmt init,ports list hostconnection -d ess=" + esa.id, null);
			cmdText = " -nohdr -fmt init,ports list hostconnection -d ess=" + esa.id;
			ipAddressA = esa.ipAddressA;
			if(ipAddressA != null && !ipAddressA.equals(""))
			{
			    offset = 2;
			}			
			
			params = new String[paramNum + 2 + offset];
			params[0] = "-nohdr";
			params[1] = "-fmt";
			params[2] = "init,ports";
			params[3] = "list";
			params[4] = "hostconnection";
			params[5] = "-d";
			params[6] = "ess=" + esa.id;
			
			if(offset == 2)
			{
			    params[7] = "-b";
			    params[8] = esa.ipAddressA;
			}
		}
		else
		{
			TransactionThread.log.debugMessage ("esscli -u ***** -p ***** -s " + esa.ipAddress +
				"-nohdr " + activity +
				" hostconnection -d " + target, null);
			cmdText = "-nohdr " + activity + " hostconnection -d " + target;
			params = new String[paramNum];

			params[0] = "-nohdr";
			params[1] = activity;
			params[2] = "hostconnection";
			params[3] = "-d";
			params[4] = target;
		}
		
		String[] tempCmdToExec = EssCLICmdHandler.buildCLICommand(esa, params);
		boolean retry = true;
		int retryCount = 0;

		while(retry) {

		    EssCLICmdHandler.getResultFromProcess(Runtime.getRuntime().exec(tempCmdToExec), outPut, error);
            // error is not emptied before the first run, so lines already in the caller's vector
            // take part in this check; callers should pass an empty vector.
            String stderr = null;
            //pick the first non-empty line of the error stream
            for(int i=0;i<error.size();i++){
                String temp = (String)error.elementAt(i);
                if(temp.equals(""))
                    continue;
                else{
                    stderr = temp ;
                    break;
                }
            } 
            // An "esscli 302" as the first non-empty stderr line triggers a new run, up to
            // MAX_RETRY times. error and outPut are cleared before each new run.
            if(stderr!=null && stderr.indexOf("esscli 302")!=-1) {
                retry = true;
                retryCount++;
                // After MAX_RETRY retries on 302, error and outPut are kept, so the caller sees
                // the last 302 message, no indication is sent, and one more sleep happens before
                // the loop ends.
                if( retryCount > MAX_RETRY )
                {
                    retry=false;
                }
                else
                {
                    error.clear();
                    outPut.clear();
                }
                Thread.sleep(EssCLICmdHandler.RETRY_SLEEP); 
            } else if(outPut!=null && outPut.size()>0 && ((String)outPut.get(outPut.size()-1)).indexOf(operationFailed) != -1)
            {
                // On this path only outPut is cleared, so stderr lines from earlier attempts build
                // up in error.
                retry = true;
                retryCount++;
                if( retryCount > MAX_RETRY )
                {
                    TransactionThread.log.debugMessage ("failed to execute: esscli -u ***** -p ***** -s " + esa.ipAddress +
						cmdText + ", retry attempts exceeded", null);				
                    //ESS CLI not responding, send error indication
                    sendProcessIndication(provider, "Error communicating with ESS Specialist for CLI at "+
                            esa.ipAddress);
                    retry=false;
                }
                else
                {
                	TransactionThread.log.debugMessage ("failed to execute: esscli -u ***** -p ***** -s " + esa.ipAddress +
						cmdText + ", trying again...", null);
                    Thread.sleep(EssCLICmdHandler.RETRY_SLEEP);     
                }
                outPut.clear();
            } else {
                retry=false;
            }
		}
		
		return (outPut);
	}

	/**
	 * Returns 0 when the host list is empty or no line starts with HCDId (compared
	 * case-insensitively), 1 when the host exists but PortNumber is null or not among its ports,
	 * and 2 when the ports field is "ALL" or lists PortNumber. With the line "HCD1 00,01,05", port
	 * "01" gives 2 and port "07" gives 1.
	 */
	public synchronized static int checkHostConnection(String HCDId, String PortNumber, 
										DeviceConfiguration esa, GenericProvider provider) 
	{
		//Get the hostconnection list
		Vector list = new Vector();
		// If the CLI call throws, list keeps its empty initial value and the method returns 0.
		try
		{
			list = execHostconnectionCmd ("list", null, esa, provider);
		}
		catch(Exception e)
		{
			TransactionThread.log.exception(e);
		}
		int rc = 0;
		String theInbound = null;
		
		if (list.isEmpty()) 
			return rc;
		else 
		{
			//Scroll through paying particular attention to the first and last values in each line
			boolean foundHost = false;
			for(int i=0; i<list.size();i++) 
			{
				theInbound = (String)list.get(i);
				// Only the first whitespace token of each line is compared, and the loop stops at
				// the first match, so theInbound then holds that line.
				if (new StringTokenizer (theInbound).nextToken().equalsIgnoreCase(HCDId)) 
				{
					foundHost = true;
					break;
				}
			}
			
			if (!foundHost) 
				return rc; 
			else
			{
				if(PortNumber != null) 
				{
					// The last whitespace token of the matching line is taken as the port list.
					StringTokenizer stok = new StringTokenizer(theInbound);
					String resultPorts = null;
					while(stok.hasMoreTokens()) 
					{
						resultPorts = stok.nextToken();
					}
					
					if(resultPorts.equalsIgnoreCase("ALL")) 
						return 2;
					// Ports are split on commas and compared exactly, so "1" does not match "01".
					StringTokenizer pstok = new StringTokenizer(resultPorts,",");
					while (pstok.hasMoreTokens()) 
					{
						String pnumber = pstok.nextToken();
						if (pnumber.equals(PortNumber)) 
							return 2;
					}
					return 1;
				}
				else
				{
					return 1;
				}
			}
		}
	}

	/**
	 * Loads all fixed provider metadata into dict in one pass: header and record indices, instance
	 * support flags, class-to-CLI-object mappings, verbs for CIM operations, server-id properties,
	 * association filters, CLI column-to-property mappings, reference attributes, and extrinsic
	 * methods with their handler objects. Nothing here runs a command.
	 */
	public static void populateDictionary(ProviderDictionary dict)
    {
        // These values must match the indices appendEssID uses, because clearCache(provider, ...)
        // finds the header through the dictionary.
        dict.setHeaderLineNumber(headerLineNumber);
        dict.setRecordStartLineNumber(recordStartLineNumber);

        // Most classes are registered with 1; the statistics classes near the end use 2.
        dict.setInstanceSupport("IBMTSESS_HostedDependency",1);

        dict.setInstanceSupport("IBMTSESS_StorageConfigurationService", 1);
        dict.setInstanceSupport("IBMTSESS_StorageAccessService",        1);        
        dict.setInstanceSupport("IBMTSESS_HostedService",1);
        dict.setInstanceSupport ("IBMTSESS_StorageHardwareIDManagementService", 1);
        dict.setInstanceSupport ("IBMTSESS_LunMaskPrivilegeService", 1);
        dict.setInstanceSupport ("IBMTSESS_HostedService2", 1);
        dict.setInstanceSupport ("IBMTSESS_HostedService3", 1);
        dict.setInstanceSupport ("IBMTSESS_HostedService4", 1);
        dict.setInstanceSupport ("IBMTSESS_ConcreteDependencyStorageHardwareID", 1);
        dict.setInstanceSupport ("IBMTSESS_ConcreteDependencyPrivilege", 1);
        dict.setInstanceSupport ("IBMTSESS_AuthorizedSubject", 1);
        dict.setInstanceSupport ("IBMTSESS_AuthorizedTarget", 1);
        dict.setInstanceSupport ("IBMTSESS_ProtocolControllerForPort", 1);
        dict.setInstanceSupport ("IBMTSESS_ProtocolControllerForUnit", 1);
        dict.setInstanceSupport ("IBMTSESS_ElementSettingData", 1);
        dict.setInstanceSupport ("IBMTSESS_ElementCapabilities", 1);
        dict.setInstanceSupport ("IBMTSESS_StorageSetting", 1);
        dict.setInstanceSupport ("IBMTSESS_StorageCapabilities", 1);
        dict.setInstanceSupport("IBMTSESS_StorageSystemToController", 1);
        dict.setInstanceSupport ("IBMTSESS_Chassis", 1);
        dict.setInstanceSupport ("IBMTSESS_ExtraCapacitySet", 1);
        dict.setInstanceSupport ("IBMTSESS_ComputerSystemPackage", 1);
        dict.setInstanceSupport ("IBMTSESS_ComputerSystemPhysicalPackage", 1);
        dict.setInstanceSupport ("IBMTSESS_ConcreteIdentityCapSet", 1);
        dict.setInstanceSupport ("IBMTSESS_ProductPhysicalComponent", 1);
        dict.setInstanceSupport ("IBMTSESS_RemoteServiceAccessPoint", 1);
        dict.setInstanceSupport ("IBMTSESS_HostedAccessPoint", 1);
        dict.setInstanceSupport ("IBMTSESS_StorageProcessorCard", 1);
        dict.setInstanceSupport ("IBMTSESS_ComputerSystemPackageCard", 1);
        dict.setInstanceSupport ("IBMTSESS_MemberOfCollection", 1);
  
        dict.setInstanceSupport ("IBMTSESS_SystemDevice", 1);
        dict.setInstanceSupport ("IBMTSESS_Realizes", 1);
        dict.setInstanceSupport ("IBMTSESS_MediaPresent", 1);
        dict.setInstanceSupport ("IBMTSESS_CIMXMLCommunicationMechanism", 1);
        dict.setInstanceSupport ("IBMTSESS_ControllerConfigurationService", 1);
        dict.setInstanceSupport ("IBMTSESS_ConcreteDependencyController", 1);
        dict.setInstanceSupport ("IBMTSESS_DeviceMaskingCapabilities",1);        		
        dict.setInstanceSupport ("IBMTSESS_ElementCapabilitiesMasking",1);        		
        dict.setInstanceSupport ("IBMTSESS_HostedAccessPointCommunicationMech",1);        		
        dict.setInstanceSupport ("IBMTSESS_RegisteredProfile",1);        		
        dict.setInstanceSupport ("IBMTSESS_ElementConformsToProfile",1);        		
        dict.setInstanceSupport ("IBMTSESS_SubProfileExtendsProfile",1);        		
        dict.setInstanceSupport ("IBMTSESS_HostedService5",1);        		
        dict.setInstanceSupport ("IBMTSESS_ConcreteDependencyProfile",1);        		
        dict.setInstanceSupport ("IBMTSESS_NamespaceInManager",1);        		
        dict.setInstanceSupport ("IBMTSESS_ElementConformsToProfileNameSpace",1);
        dict.setInstanceSupport ("IBMTSESS_ConcreteIdentityInitiator",1);        		
        dict.setInstanceSupport ("IBMTSESS_Location",1);
        dict.setInstanceSupport ("IBMTSESS_PhysicalElementLocation",1);        		
        dict.setInstanceSupport ("IBMTSESS_InitiatorElementSettingData",1);
        dict.setInstanceSupport ("IBMTSESS_MediaPresentExtent", 1);
        dict.setInstanceSupport ("IBMTSESS_Component", 1);
        dict.setInstanceSupport ("IBMTSESS_PrimordialStoragePool", 1);
        dict.setInstanceSupport ("IBMTSESS_HostedPrimordialStoragePool", 1);
        dict.setInstanceSupport ("IBMTSESS_EltCapabilitiesStgPool", 1);
        dict.setInstanceSupport ("IBMTSESS_StorageSynchronized", 1);
        dict.setInstanceSupport ("IBMTSESS_Provider", 1);
        dict.setInstanceSupport ("IBMTSESS_ObjectManagerIsProvider",1);
        dict.setInstanceSupport ("IBMTSESS_PhysicalPackage",1);

        dict.setInstanceSupport ("IBMTSESS_DiskDrive",1);
        dict.setInstanceSupport ("IBMTSESS_RemoteSourceStorageSynchronized",1);
        dict.setInstanceSupport ("IBMTSESS_RemoteTargetStorageSynchronized",1);
        dict.setInstanceSupport ("IBMTSESS_RemoteVolume",1);
        dict.setInstanceSupport ("IBMTSESS_PPRCPath",1);
        dict.setInstanceSupport ("IBMTSESS_RegisteredSubProfile",1);
        dict.setInstanceSupport ("IBMTSESS_SubProfileRequiresProfile",1);
        dict.setInstanceSupport ("IBMTSESS_Cluster",1);
        dict.setInstanceSupport ("IBMTSESS_ComponentCS",1);
        dict.setInstanceSupport ("IBMTSESS_BasedOn",1);
        dict.setInstanceSupport ("IBMTSESS_SAPAvailableForElement",1);
         
        	
        dict.setInstanceSupport ("IBMTSESS_ProtocolControllerMaskingCapabilities",1);        		
        dict.setInstanceSupport ("IBMTSESS_PCMEltCapabilities",1);
        
        dict.setInstanceSupport ("IBMTSESS_StorageConfigurationCapabilities",1);        		
        dict.setInstanceSupport ("IBMTSESS_StgConfigSrvEltCapabilities",1);
        dict.setInstanceSupport ("IBMTSESS_SoftwareIdentity", 1);
        dict.setInstanceSupport ("IBMTSESS_InstalledSoftwareIdentity", 1);
        dict.setInstanceSupport ("IBMTSESS_DeviceSoftwareIdentity", 1);
        dict.setInstanceSupport ("IBMTSESS_RealizesExtent", 1);
        dict.setInstanceSupport ("IBMTSESS_PackagedComponent", 1);
        dict.setInstanceSupport("IBMTSESS_AsyncPPRCService", 1);
        
        dict.setInstanceSupport("IBMTS_IndicationFilter", 1);
        dict.setInstanceSupport("IBMTSESS_IndicationFiltersConformsToSubProfile", 1);
        dict.setInstanceSupport("IBMTSESS_IndicationFiltersConformsToProfile", 1);        
        dict.setInstanceSupport ("IBMTSESS_SystemElementSettingData", 1);
        
        //Definitions for the (DEV_OBJ) DeviceObjectTypeToDeviceCommand table:
        dict.setDeviceObjType("IBMTSESS_StorageSystem","server");
        // Maps each CIM class to the CLI object word used when it is listed; several classes share
        // "hostconnection", "volume" or "server", so they are built from the same command output.
        dict.setDeviceObjType("IBMTSESS_SCSIProtocolController","hostconnection");
        dict.setDeviceObjType("IBMTSESS_ControllerAccess","volumeaccess");
        dict.setDeviceObjType("IBMTSESS_VolumeSpace","volumespace");
        dict.setDeviceObjType("IBMTSESS_Volume","volume");
        dict.setDeviceObjType("IBMTSESS_Host","hostconnection");
        dict.setDeviceObjType("IBMTSESS_Initiator","hostconnection");
        dict.setDeviceObjType("IBMTSESS_AllocatedFromStoragePool","volume");
        dict.setDeviceObjType("IBMTSESS_ProtocolControllerForUnit","volumeaccess");
        dict.setDeviceObjType("IBMTSESS_ProtocolControllerForPort","hostconnection");
        dict.setDeviceObjType("IBMTSESS_StorageSystemToVolume","volume");
        dict.setDeviceObjType("IBMTSESS_StorageSystemToStorageExtent","diskgroup");
        dict.setDeviceObjType("IBMTSESS_StorageSystemToPort","port");
	dict.setDeviceObjType("IBMTSESS_HostToInitiator", "hostconnection");
	dict.setDeviceObjType("IBMTSESS_InitiatorAccess", "hostconnection");
        dict.setDeviceObjType("IBMTSESS_StorageConfigurationService","volume");
        dict.setDeviceObjType("IBMTSESS_StorageAccessService","volumeaccess");
        
        dict.setDeviceObjType("IBMTSESS_Product", "server");
        dict.setDeviceObjType("IBMTSESS_FCPort","port");
	dict.setDeviceObjType("IBMTSESS_StorageHardwareID","hostconnection");
	dict.setDeviceObjType("IBMTSESS_Privilege","hostconnection");
        dict.setDeviceObjType("IBMTSESS_HostedStoragePool","volumespace");
        dict.setDeviceObjType("IBMTSESS_StorageSystemToController","hostconnection");
        dict.setDeviceObjType("IBMTSESS_PhysicalPackage","diskgroup");
        dict.setDeviceObjType("IBMTSESS_ObjectManager", "server");
        dict.setDeviceObjType("IBMTSESS_Namespace", "server");
        dict.setDeviceObjType("IBMTSESS_StorageClientSettingData","hostconnection");
        dict.setDeviceObjType("IBMTSESS_StorageExtent","diskgroup");
        dict.setDeviceObjType("IBMTSESS_SoftwareIdentity", "server");
        dict.setDeviceObjType("IBMTSESS_InstalledSoftwareIdentity", "server");
        dict.setDeviceObjType("IBMTSESS_RDiskDrive","server");
        dict.setDeviceObjType("IBMTSESS_V8Pack", "diskgroup");
        dict.setDeviceObjType("IBMTSESS_Pool2PrimordialPool", "volumespace");
        
        //CLI commands for the CIM operations
        dict.setDeviceCommand("CIM_GETINSTANCE","list");
        // Both instance operations map to "list", and creation or deletion calls map to "create"
        // or "delete".
        dict.setDeviceCommand("CIM_ENUMERATE","list");
        dict.setDeviceCommand("CIM_CREATE","create");        
        dict.setDeviceCommand("CIM_DELETE","delete");
        dict.setDeviceCommand("createVolume", "create");
        dict.setDeviceCommand("modifyVolume", "set");
        dict.setDeviceCommand("Expose", "create");
        dict.setDeviceCommand("AttachDevice", "create");
        dict.setDeviceCommand("RemoveDevice", "delete");
        
        HashMap commandList = new HashMap();

        //Property identifying the ESS of each instance
        dict.setPropertyForServerId("IBMTSESS_StorageSystem", "Name");
        // Names, for each class, the property that carries the device id; Host and Initiator are
        // registered with null.
        dict.setPropertyForServerId("IBMTSESS_SCSIProtocolController", "SystemName");
		dict.setPropertyForServerId("IBMTSESS_VolumeSpace", "InstanceID");
		dict.setPropertyForServerId("IBMTSESS_Cluster", "Name");
        dict.setPropertyForServerId("IBMTSESS_Volume", "SystemName");
		dict.setPropertyForServerId("IBMTSESS_Host", null);
		dict.setPropertyForServerId("IBMTSESS_Initiator", null);
		dict.setPropertyForServerId("IBMTSESS_Product", "IdentifyingNumber");
		dict.setPropertyForServerId("IBMTSESS_FCPort", "SystemName");
        dict.setPropertyForServerId("IBMTSESS_StorageHardwareID", "InstanceID");
		dict.setPropertyForServerId("IBMTSESS_Privilege", "InstanceID");
        dict.setPropertyForServerId("IBMTSESS_StorageConfigurationService", "SystemName");
        dict.setPropertyForServerId("IBMTSESS_StorageHardwareIDManagementService", "SystemName");
        dict.setPropertyForServerId("IBMTSESS_LunMaskPrivilegeService", "SystemName");        
        dict.setPropertyForServerId("IBMTSESS_Chassis", "Tag");
        dict.setPropertyForServerId("IBMTSESS_RemoteServiceAccessPoint", "SystemName");
        dict.setPropertyForServerId("IBMTSESS_ExtraCapacitySet", "InstanceID");
        dict.setPropertyForServerId("IBMTSESS_StorageProcessorCard", "Name");
        dict.setPropertyForServerId("IBMTSESS_DiskDrive", "SystemName");
        dict.setPropertyForServerId("IBMTSESS_PhysicalPackage", "Tag");
        dict.setPropertyForServerId("IBMTSESS_ControllerConfigurationService", "SystemName");
        dict.setPropertyForServerId("IBMTSESS_StorageAccessService", "SystemName");
        dict.setPropertyForServerId("IBMTSESS_ObjectManager", "SystemName");
        dict.setPropertyForServerId("IBMTSESS_Namespace", "SystemName");
        dict.setPropertyForServerId("IBMTSESS_Location", "Name");
        dict.setPropertyForServerId("IBMTSESS_StorageExtent", "SystemName");
        dict.setPropertyForServerId("IBMTSESS_PrimordialStoragePool", "InstanceID");
        dict.setPropertyForServerId("IBMTSESS_SoftwareIdentity", "InstanceID");
        dict.setPropertyForServerId("IBMTSESS_RDiskDrive", "SystemName");
        dict.setPropertyForServerId("IBMTSESS_V8Pack", "Tag");
        dict.setPropertyForServerId("IBMTSESS_AsyncPPRCService", "SystemName");
        
        
        Vector filterName = new Vector(1);
        
        // The single-element vector holding "VS" is shared by vvs and vsv; later assignments to
        // filterName create new vectors and leave this one unchanged.
        filterName.addElement("VS");
        Command vvs = new Command();
		vvs.aClass = "IBMTSESS_Volume";
		vvs.filterName = filterName;
		vvs.filterSeqName = null;
		vvs.params = null;				
        // Association filters are stored under keys of the form "SourceClass-TargetClass".
        dict.setDevObjFilter("IBMTSESS_Volume-IBMTSESS_VolumeSpace", new Command[] {vvs});
        
        Command vsv = new Command();
		vsv.aClass = "IBMTSESS_VolumeSpace";
		vsv.filterName = filterName;
		vsv.filterSeqName = null;
        dict.setDevObjFilter("IBMTSESS_VolumeSpace-IBMTSESS_Volume", new Command[] {vsv});
        
        Command vs = new Command();
		vs.aClass = "IBMTSESS_Volume";
		vs.filterName = null;
		vs.filterSeqName = null;				        
        dict.setDevObjFilter("IBMTSESS_Volume-IBMTSESS_StorageSystem", new Command[] {vs});
        
        Command se = new Command();
		se.aClass = "IBMTSESS_StorageExtent";
		se.filterName = null;
		se.filterSeqName = null;				        
        dict.setDevObjFilter("IBMTSESS_StorageExtent-IBMTSESS_StorageSystem", new Command[] {se});
        
        Command ss = new Command();
		ss.aClass = "IBMTSESS_StorageSystem";
		ss.filterName = null;
		ss.filterSeqName = null;				        
        dict.setDevObjFilter("IBMTSESS_StorageSystem-IBMTSESS_Volume", new Command[] {ss});
        
        Command ss2se = new Command();
		ss2se.aClass = "IBMTSESS_StorageSystem";
		ss2se.filterName = null;
		ss2se.filterSeqName = null;
        dict.setDevObjFilter("IBMTSESS_StorageSystem-IBMTSESS_StorageExtent", new Command[] {ss2se});
        
        Command fcp2ss = new Command();
		fcp2ss.aClass = "IBMTSESS_FCPort";
		fcp2ss.filterName = null;
		fcp2ss.filterSeqName = null;
        dict.setDevObjFilter("IBMTSESS_FCPort-IBMTSESS_StorageSystem", new Command[] {fcp2ss});
        
        Command ss2fcp = new Command();
		ss2fcp.aClass = "IBMTSESS_StorageSystem";
		ss2fcp.filterName = null;
		ss2fcp.filterSeqName = null;
        dict.setDevObjFilter("IBMTSESS_StorageSystem-IBMTSESS_FCPort", new Command[] {ss2fcp});
        
        filterName = new Vector(1);
        filterName.addElement("Host");
        Command init2host = new Command();        
		init2host.aClass = "IBMTSESS_Initiator";
		init2host.filterName = filterName;
		init2host.filterSeqName = null;
        dict.setDevObjFilter("IBMTSESS_Initiator-IBMTSESS_Host",new Command[] { init2host });
        
        filterName = new Vector(1);
        filterName.addElement("Initiator");
        Command host2init = new Command();
		host2init.aClass = "IBMTSESS_Host";
		host2init.filterName = filterName;
		host2init.filterSeqName = null;
        dict.setDevObjFilter("IBMTSESS_Host-IBMTSESS_Initiator",new Command[] { host2init });
        
        Command ss2scs1 = new Command();
        ss2scs1.aClass = "IBMTSESS_StorageSystem";
		ss2scs1.filterName = null;
		ss2scs1.filterSeqName = null;
        dict.setDevObjFilter("IBMTSESS_StorageSystem-IBMTSESS_StorageConfigurationService", new Command[] {ss2scs1});
        
        Command ss2scs2 = new Command();
        ss2scs2.aClass = "IBMTSESS_StorageSystem";
		ss2scs2.filterName = null;
		ss2scs2.filterSeqName = null;
		dict.setDevObjFilter("IBMTSESS_StorageSystem-IBMTSESS_LunMaskPrivilegeService", new Command[] {ss2scs2});
      
        Command ss2scs3 = new Command();
        ss2scs3.aClass = "IBMTSESS_StorageSystem";
		ss2scs3.filterName = null;
		ss2scs3.filterSeqName = null;
        dict.setDevObjFilter("IBMTSESS_StorageSystem-IBMTSESS_StorageHardwareIDManagementService", new Command[] {ss2scs3});
        
        Command fcp2pc1 = new Command();
        fcp2pc1.aClass = "IBMTSESS_ProtocolControllerForPort";
        Vector pc1Filters = new Vector(1);
        pc1Filters.add("Initiator");
        fcp2pc1.filterName = pc1Filters;
		fcp2pc1.filterSeqName = null;
		dict.setDevObjFilter("IBMTSESS_FCPort-IBMTSESS_SCSIProtocolController", new Command[] {fcp2pc1});
      
        Command pc2fcp1 = new Command();
        pc2fcp1.aClass = "IBMTSESS_ProtocolControllerForPort";
        Vector pc2fcpFilters = new Vector(1);
        // Some filter names pair two names with "=", as in "Port=Ports" here and "DG=BasedOn" with
        // "BasedOn=DG" for the two directions of the volume space and extent pair.
        pc2fcpFilters.add("Port=Ports");
        pc2fcp1.filterName = pc2fcpFilters;
		pc2fcp1.filterSeqName = null;
		dict.setDevObjFilter("IBMTSESS_SCSIProtocolController-IBMTSESS_FCPort", new Command[] {pc2fcp1});

        Command vol2pc1 = new Command();
        vol2pc1.aClass = "IBMTSESS_ProtocolControllerForUnit";
        Vector vol2pcFilters = new Vector(1);
        vol2pcFilters.add("Initiator");
        vol2pc1.filterName = vol2pcFilters;
		vol2pc1.filterSeqName = null;
		dict.setDevObjFilter("IBMTSESS_Volume-IBMTSESS_SCSIProtocolController", new Command[] {vol2pc1});
      
        Command pc2vol1 = new Command();
        pc2vol1.aClass = "IBMTSESS_ProtocolControllerForUnit";
        Vector pc2volFilters = new Vector(1);
        pc2volFilters.add("Volume");
        pc2vol1.filterName = pc2volFilters;
		pc2vol1.filterSeqName = null;
		dict.setDevObjFilter("IBMTSESS_SCSIProtocolController-IBMTSESS_Volume", new Command[] {pc2vol1});
      
		Command ss2pc = new Command();
		ss2pc.aClass = "IBMTSESS_StorageSystem";
		ss2pc.filterName = null;
		ss2pc.filterSeqName = null;				        
        dict.setDevObjFilter("IBMTSESS_StorageSystem-IBMTSESS_SCSIProtocolController", new Command[] {ss2pc});
      
        Command hwid2mgmt = new Command();
		hwid2mgmt.aClass = "IBMTSESS_StorageHardwareID";
		hwid2mgmt.filterName = null;
		hwid2mgmt.filterSeqName = null;				        
        dict.setDevObjFilter("IBMTSESS_StorageHardwareID-IBMTSESS_StorageHardwareIDManagementService", new Command[] {hwid2mgmt});
      
        Command priv2svc = new Command();
		priv2svc.aClass = "IBMTSESS_Privilege";
		priv2svc.filterName = null;
		priv2svc.filterSeqName = null;
		// An empty type string is set only on selected Commands, such as the Privilege ones, while
		// most leave type unset.
		priv2svc.type = "";	// return empty type
        dict.setDevObjFilter("IBMTSESS_Privilege-IBMTSESS_LunMaskPrivilegeService", new Command[] {priv2svc});
      
        Command hwid2priv = new Command();
		hwid2priv.aClass = "IBMTSESS_StorageHardwareID";
		hwid2priv.filterName = null;
		hwid2priv.filterSeqName = null;				        
        dict.setDevObjFilter("IBMTSESS_StorageHardwareID-IBMTSESS_Privilege", new Command[] {hwid2priv});

        Command priv2hw = new Command();
		priv2hw.aClass = "IBMTSESS_Privilege";
		priv2hw.type = "";	// return empty type
        // This vector, holding "Initiator", is also used later by hw2init and init2hw, because
        // filterName is not reassigned in between.
        filterName = new Vector(1);
        filterName.add("Initiator");
        priv2hw.filterName = filterName;
		priv2hw.filterSeqName = null;
        dict.setDevObjFilter("IBMTSESS_Privilege-IBMTSESS_StorageHardwareID", new Command[] {priv2hw});

        Command vs2ss = new Command();
		vs2ss.aClass = "IBMTSESS_VolumeSpace";
		vs2ss.filterName = null;
		vs2ss.filterSeqName = null;				        
        dict.setDevObjFilter("IBMTSESS_VolumeSpace-IBMTSESS_StorageSystem", new Command[] {vs2ss});
        
        Command ss2vs = new Command();
		ss2vs.aClass = "IBMTSESS_StorageSystem";
		ss2vs.filterName = null;
		ss2vs.filterSeqName = null;				        
        dict.setDevObjFilter("IBMTSESS_StorageSystem-IBMTSESS_VolumeSpace", new Command[] {ss2vs});
        
        Command vs2sc = new Command();
		vs2sc.aClass = "IBMTSESS_VolumeSpace";
		vs2sc.filterName = null;
		vs2sc.filterSeqName = null;				        
        dict.setDevObjFilter("IBMTSESS_VolumeSpace-IBMTSESS_StorageCapabilities", new Command[] {vs2sc});
        
        
        ////////////////////////////////////////////////////////////////////
        // Session hw id <=> initiator
        Command hw2init = new Command();
        // filterName still refers to the "Initiator" vector created for priv2hw, so both
        // directions of this pair filter on Initiator.
        hw2init.aClass = "IBMTSESS_Initiator";
        hw2init.filterName = filterName;
        hw2init.filterSeqName = null;
        dict.setDevObjFilter("IBMTSESS_Initiator-IBMTSESS_StorageHardwareID", new Command[] { hw2init });

        Command init2hw = new Command();
        init2hw.aClass = "IBMTSESS_StorageHardwareID";
        init2hw.filterName = filterName;
        init2hw.filterSeqName = null;
        dict.setDevObjFilter("IBMTSESS_StorageHardwareID-IBMTSESS_Initiator", new Command[] { init2hw });
        ////////////////////////////////////////////////////////////////////
        // Session storagesystem <=> storagesystemchassis
        Command system2Chassis = new Command();
        system2Chassis.aClass = "IBMTSESS_StorageSystem";
        system2Chassis.filterName = null;
        system2Chassis.filterSeqName = null;
        dict.setDevObjFilter("IBMTSESS_StorageSystem-IBMTSESS_Chassis", new Command[] { system2Chassis });

        Command system2ExCa = new Command();
        system2ExCa.aClass = "IBMTSESS_StorageSystem";
        system2ExCa.filterName = null;
        system2ExCa.filterSeqName = null;
        dict.setDevObjFilter("IBMTSESS_StorageSystem-IBMTSESS_ExtraCapacitySet", new Command[] { system2ExCa });
        // Session ibmtsess_product <=> ibmtsess_storagesystemchassis
        Command product2Chassis = new Command();
        product2Chassis.aClass = "IBMTSESS_Product";
        product2Chassis.filterName = null;
        product2Chassis.filterSeqName = null;
        dict.setDevObjFilter("IBMTSESS_Product-IBMTSESS_Chassis", new Command[] { product2Chassis });

        // Session storagesystem <=> StorageProcessorCard
        Command system2ProcessorCard = new Command();
        system2ProcessorCard.aClass = "IBMTSESS_StorageSystem";
        system2ProcessorCard.filterName = null;
        system2ProcessorCard.filterSeqName = null;
        dict.setDevObjFilter("IBMTSESS_StorageSystem-IBMTSESS_StorageProcessorCard", new Command[] { system2ProcessorCard });

        // This registers the same key as system2ExCa with identical settings, so the stored filter
        // is the same whichever registration is kept.
        Command system2ExtraCap = new Command();
        system2ExtraCap.aClass = "IBMTSESS_StorageSystem";
        system2ExtraCap.filterName = null;
        system2ExtraCap.filterSeqName = null;
        dict.setDevObjFilter("IBMTSESS_StorageSystem-IBMTSESS_ExtraCapacitySet", new Command[] { system2ExtraCap });

        Command system2DiskDrive = new Command();
        system2DiskDrive.aClass = "IBMTSESS_StorageSystem";
        system2DiskDrive.filterName = null;
        system2DiskDrive.filterSeqName = null;
        dict.setDevObjFilter("IBMTSESS_StorageSystem-IBMTSESS_DiskDrive", new Command[] { system2DiskDrive });

        Command system2CoSe = new Command();
        system2CoSe.aClass = "IBMTSESS_StorageSystem";
        system2CoSe.filterName = null;
        system2CoSe.filterSeqName = null;
        dict.setDevObjFilter("IBMTSESS_StorageSystem-IBMTSESS_ControllerConfigurationService", new Command[] { system2CoSe });
        // One Command object is registered under two keys, so both associations share the same
        // instance.
        dict.setDevObjFilter("IBMTSESS_StorageSystem-IBMTSESS_StorageAccessService", new Command[] { system2CoSe });
        
        Command system2CXC = new Command();
        system2CXC.aClass = "IBMTSESS_StorageSystem";
        system2CXC.filterName = null;
        system2CXC.filterSeqName = null;
        dict.setDevObjFilter("IBMTSESS_StorageSystem-IBMTSESS_CIMXMLCommunicationMechanism", new Command[] { system2CXC });
        
        Command system2RegisteredProfile = new Command();
        system2RegisteredProfile.aClass = "IBMTSESS_StorageSystem";
        system2RegisteredProfile.filterName = null;
        system2RegisteredProfile.filterSeqName = null;
        dict.setDevObjFilter("IBMTSESS_StorageSystem-IBMTSESS_RegisteredProfile", new Command[] { system2RegisteredProfile });
       
        Command system2ObjectManager = new Command();
        system2ObjectManager.aClass = "IBMTSESS_StorageSystem";
        system2ObjectManager.filterName = null;
        system2ObjectManager.filterSeqName = null;
        dict.setDevObjFilter("IBMTSESS_StorageSystem-IBMTSESS_ObjectManager", new Command[] { system2ObjectManager });
        
        Command objM2System = new Command();
        objM2System.aClass = "IBMTSESS_ObjectManager";
        objM2System.filterName = null;
        objM2System.filterSeqName = null;
        dict.setDevObjFilter("IBMTSESS_ObjectManager-IBMTSESS_StorageSystem", new Command[] { objM2System });

        Command objM2Profile = new Command();
        objM2Profile.aClass = "IBMTSESS_ObjectManager";
        objM2Profile.filterName = null;
        objM2Profile.filterSeqName = null;
        dict.setDevObjFilter("IBMTSESS_ObjectManager-IBMTSESS_RegisteredProfile", new Command[] { objM2Profile });
        
        
        Command objM2NS = new Command();
        objM2NS.aClass = "IBMTSESS_ObjectManager";
        objM2NS.filterName = null;
        objM2NS.filterSeqName = null;
        dict.setDevObjFilter("IBMTSESS_ObjectManager-IBMTSESS_Namespace", new Command[] { objM2NS });



        Command nsToObjM = new Command();
        nsToObjM.aClass = "IBMTSESS_Namespace";
        nsToObjM.filterName = null;
        nsToObjM.filterSeqName = null;
        dict.setDevObjFilter("IBMTSESS_Namespace-IBMTSESS_ObjectManager", new Command[] { nsToObjM });

        Command nsToProfile = new Command();
        nsToProfile.aClass = "IBMTSESS_Namespace";
        nsToProfile.filterName = null;
        nsToProfile.filterSeqName = null;
        dict.setDevObjFilter("IBMTSESS_Namespace-IBMTSESS_RegisteredProfile", new Command[] { nsToProfile });
        
        Command vol2Ex = new Command();
        filterName = new Vector(1);
        filterName.addElement("DG=BasedOn");
        vol2Ex.aClass = "IBMTSESS_VolumeSpace";
        vol2Ex.filterName = filterName;
        vol2Ex.filterSeqName = null;
        dict.setDevObjFilter("IBMTSESS_VolumeSpace-IBMTSESS_StorageExtent", new Command[] {vol2Ex});
        
        Command se2Vol = new Command();
        filterName = new Vector(1);
        filterName.addElement("BasedOn=DG");
        se2Vol.aClass = "IBMTSESS_StorageExtent";
        se2Vol.filterName = filterName;
        se2Vol.filterSeqName = null;
        dict.setDevObjFilter("IBMTSESS_StorageExtent-IBMTSESS_VolumeSpace", new Command[] {se2Vol});
        
        Command system2Primordial = new Command();
        system2Primordial.aClass = "IBMTSESS_StorageSystem";
        system2Primordial.filterName = null;
        system2Primordial.filterSeqName = null;
        dict.setDevObjFilter("IBMTSESS_StorageSystem-IBMTSESS_PrimordialStoragePool", new Command[] { system2Primordial });
        
        Command controller2System = new Command();
        controller2System.aClass = "IBMTSESS_SCSIProtocolController";
        controller2System.filterName = null;
        controller2System.filterSeqName = null;
        dict.setDevObjFilter("IBMTSESS_SCSIProtocolController-IBMTSESS_StorageSystem", new Command[] { controller2System });

        Command disk2Extent = new Command();
        filterName = new Vector(1);
        filterName.addElement("Members");        
        disk2Extent.aClass = "IBMTSESS_StorageExtent";
        disk2Extent.filterName = filterName;
        disk2Extent.filterSeqName = null;
        disk2Extent.params = null;				        
        dict.setDevObjFilter("IBMTSESS_StorageExtent-IBMTSESS_DiskDrive", new Command[] {disk2Extent});

        Command system2Mask = new Command();
        system2Mask.aClass = "IBMTSESS_StorageSystem";
        system2Mask.filterName = null;
        system2Mask.filterSeqName = null;
        dict.setDevObjFilter("IBMTSESS_StorageSystem-IBMTSESS_ProtocolControllerMaskingCapabilities", new Command[] { system2Mask });

        Command system2RemoteServiceAccessPoint = new Command();
        system2RemoteServiceAccessPoint.aClass = "IBMTSESS_StorageSystem";
        system2RemoteServiceAccessPoint.filterName = null;
        system2RemoteServiceAccessPoint.filterSeqName = null;
        dict.setDevObjFilter("IBMTSESS_StorageSystem-IBMTSESS_RemoteServiceAccessPoint", new Command[] { system2RemoteServiceAccessPoint });

        Command system2SoftwareID = new Command();
        system2SoftwareID.aClass = "IBMTSESS_StorageSystem";
        system2SoftwareID.filterName = null;
        system2SoftwareID.filterSeqName = null;
        dict.setDevObjFilter("IBMTSESS_StorageSystem-IBMTSESS_SoftwareIdentity", new Command[] { system2SoftwareID });
        Command softwareID2System = new Command();
        softwareID2System.aClass = "IBMTSESS_SoftwareIdentity";
        softwareID2System.filterName = null;
        softwareID2System.filterSeqName = null;
        dict.setDevObjFilter("IBMTSESS_SoftwareIdentity-IBMTSESS_StorageSystem", new Command[] { softwareID2System });

        Command deviceSystem2SoftwareID = new Command();
        deviceSystem2SoftwareID.aClass = "IBMTSESS_RDiskDrive";
        deviceSystem2SoftwareID.filterName = null;
        deviceSystem2SoftwareID.filterSeqName = null;
        dict.setDevObjFilter("IBMTSESS_RDiskDrive-IBMTSESS_SoftwareIdentity", new Command[] { deviceSystem2SoftwareID });
        Command softwareID2DeviceSystem = new Command();
        softwareID2DeviceSystem.aClass = "IBMTSESS_SoftwareIdentity";
        softwareID2DeviceSystem.filterName = null;
        softwareID2DeviceSystem.filterSeqName = null;
        dict.setDevObjFilter("IBMTSESS_SoftwareIdentity-IBMTSESS_RDiskDrive", new Command[] { softwareID2DeviceSystem });

        
        // One "DG" vector is shared by four Commands linking StorageExtent, V8Pack and
        // PhysicalPackage.
        filterName = new Vector();
        filterName.add("DG");
        Command pack2Extent = new Command();
        pack2Extent.aClass = "IBMTSESS_StorageExtent";
        pack2Extent.filterName = filterName;
        pack2Extent.filterSeqName = null;
        dict.setDevObjFilter("IBMTSESS_StorageExtent-IBMTSESS_V8Pack", new Command[] { pack2Extent });
        Command extent2pack = new Command();
        extent2pack.aClass = "IBMTSESS_V8Pack";
        extent2pack.filterName = filterName;
        extent2pack.filterSeqName = null;				        
        dict.setDevObjFilter("IBMTSESS_V8Pack-IBMTSESS_StorageExtent", new Command[] { extent2pack });
        Command pack2pPack = new Command();
        pack2pPack.aClass = "IBMTSESS_V8Pack";
        pack2pPack.filterName = filterName;
        pack2pPack.filterSeqName = null;				        
        dict.setDevObjFilter("IBMTSESS_V8Pack-IBMTSESS_PhysicalPackage", new Command[] { pack2pPack });
        Command pPack2Pack = new Command();
        pPack2Pack.aClass = "IBMTSESS_PhysicalPackage";
        pPack2Pack.filterName = filterName;
        pPack2Pack.filterSeqName = null;				        
        dict.setDevObjFilter("IBMTSESS_PhysicalPackage-IBMTSESS_V8Pack", new Command[] { pPack2Pack });

        Command primordial2Vol = new Command();
        primordial2Vol.aClass = "IBMTSESS_VolumeSpace";
        primordial2Vol.filterName = null;
        primordial2Vol.filterSeqName = null;
        dict.setDevObjFilter("IBMTSESS_VolumeSpace-IBMTSESS_PrimordialStoragePool", new Command[] { primordial2Vol });

        //Indication Filters
        Command filter = new Command();
		// The indication filter Commands set only aClass; filterName and filterSeqName keep
		// whatever defaults Command gives them.
		filter.aClass = "IBMTS_IndicationFilter";
		dict.setDevObjFilter("IBMTS_IndicationFilter-IBMTSESS_RegisteredProfile", new Command[] {filter});	//for profile indications
		
		Command filter2 = new Command();
		filter2.aClass = "IBMTSESS_RegisteredProfile";
		dict.setDevObjFilter("IBMTSESS_RegisteredProfile-IBMTS_IndicationFilter", new Command[] {filter2});
        
        
        Command filter3 = new Command();
		filter3.aClass = "IBMTS_IndicationFilter";
		// Same key as filter registered above, with a Command that has the same class and no
		// filter.
		dict.setDevObjFilter("IBMTS_IndicationFilter-IBMTSESS_RegisteredProfile", new Command[] {filter3});	//for profile indications
		
		Command filter4 = new Command();
		filter4.aClass = "IBMTSESS_RegisteredSubProfile";
		dict.setDevObjFilter("IBMTSESS_RegisteredSubProfile-IBMTS_IndicationFilter", new Command[] {filter4});
        
        Command system2Physical = new Command();
        system2Physical.aClass = "IBMTSESS_StorageSystem";
        system2Physical.filterName = null;
        system2Physical.filterSeqName = null;
        dict.setDevObjFilter("IBMTSESS_StorageSystem-IBMTSESS_PhysicalPackage", new Command[] { system2Physical });

        
        //This list is for the allclass parameter used in Association/ReferenceRequests where there isn't an associatedClass defined.
        Vector allCIMClasses = new Vector();
        // Classes tried when an association or reference request names no associated class; more
        // names are added after setAllCIMClasses further down.
        allCIMClasses.addElement("IBMTSESS_HostedService");
        allCIMClasses.addElement("IBMTSESS_HostedService2");
        allCIMClasses.addElement("IBMTSESS_HostedService3");
        allCIMClasses.addElement("IBMTSESS_HostedService4");
        allCIMClasses.addElement("IBMTSESS_ConcreteDependencyStorageHardwareID");
        allCIMClasses.addElement("IBMTSESS_ConcreteDependencyPrivilege");
        allCIMClasses.addElement("IBMTSESS_AuthorizedSubject");
        allCIMClasses.addElement("IBMTSESS_AuthorizedTarget");
        allCIMClasses.addElement("IBMTSESS_ElementSettingData");
        allCIMClasses.addElement("IBMTSESS_ElementCapabilities");
        allCIMClasses.addElement("IBMTSESS_ComputerSystemPackage");
        allCIMClasses.addElement("IBMTSESS_ComputerSystemPhysicalPackage");
        allCIMClasses.addElement("IBMTSESS_ConcreteIdentityCapSet");
        allCIMClasses.addElement("IBMTSESS_ProductPhysicalComponent");
        allCIMClasses.addElement("IBMTSESS_HostedAccessPoint");
        allCIMClasses.addElement("IBMTSESS_ComputerSystemPackageCard");
        allCIMClasses.addElement("IBMTSESS_MemberOfCollection");
        allCIMClasses.addElement("IBMTSESS_SystemDevice");
        allCIMClasses.addElement("IBMTSESS_Realizes");
        allCIMClasses.addElement("IBMTSESS_MediaPresent");
        allCIMClasses.addElement("IBMTSESS_ConcreteDependencyController");
        allCIMClasses.addElement("IBMTSESS_ElementCapabilitiesMasking");
        allCIMClasses.addElement("IBMTSESS_HostedAccessPointCommunicationMech");
        allCIMClasses.addElement("IBMTSESS_ElementConformsToProfile");
        
        allCIMClasses.addElement("IBMTSESS_SubProfileExtendsProfile");
        
        allCIMClasses.addElement("IBMTSESS_HostedService5");
        allCIMClasses.addElement("IBMTSESS_ConcreteDependencyProfile");
        
        allCIMClasses.addElement("IBMTSESS_NamespaceInManager");
        allCIMClasses.addElement("IBMTSESS_ElementConformsToProfileNameSpace");
        allCIMClasses.addElement("IBMTSESS_ConcreteIdentityInitiator");
        allCIMClasses.addElement("IBMTSESS_PhysicalElementLocation");
        allCIMClasses.addElement("IBMTSESS_MediaPresentExtent");
        allCIMClasses.addElement("IBMTSESS_Component");
        allCIMClasses.addElement("IBMTSESS_HostedPrimordialStoragePool");
        allCIMClasses.addElement("IBMTSESS_EltCapabilitiesStgPool");
        allCIMClasses.addElement("IBMTSESS_ObjectManagerIsProvider");
        
        allCIMClasses.addElement("IBMTSESS_RemoteSourceStorageSynchronized");
        allCIMClasses.addElement("IBMTSESS_RemoteTargetStorageSynchronized");
        allCIMClasses.addElement("IBMTSESS_SubProfileRequiresProfile");
        allCIMClasses.addElement("IBMTSESS_ComponentCS");
        allCIMClasses.addElement("IBMTSESS_BasedOn");
        
        allCIMClasses.addElement("IBMTSESS_PCMEltCapabilities");
        allCIMClasses.addElement("IBMTSESS_SAPAvailableForElement");
        allCIMClasses.addElement("IBMTSESS_StgConfigSrvEltCapabilities");
        
 	allCIMClasses.addElement("IBMTSESS_DeviceSoftwareIdentity");
        allCIMClasses.addElement("IBMTSESS_RealizesExtent");
        allCIMClasses.addElement("IBMTSESS_PackagedComponent");
        
        allCIMClasses.addElement("IBMTSESS_Pool2PrimordialPool");
        allCIMClasses.addElement("IBMTSESS_HostedDependency");
	allCIMClasses.addElement("IBMTSESS_IndicationFiltersConformsToProfile");
        allCIMClasses.addElement("IBMTSESS_IndicationFiltersConformsToSubProfile");
        
        dict.setAllCIMClasses(allCIMClasses);
        
        //Once the A instances are found, the B instances can be filtered against these values
        
        Command ss2stp = new Command();			
        // Keys that hold a single class name register per-class filters; some are passed a third
        // argument of 3, which is used as it stands.
        ss2stp.aClass = "IBMTSESS_StorageSystem";
		ss2stp.filterName = null;
		ss2stp.filterSeqName = null;
        dict.setDevObjFilter("IBMTSESS_StorageSystem",new Command[] {ss2stp} );
        
        Command scsi = new Command();			
        scsi.aClass = "IBMTSESS_SCSIProtocolController";
        scsi.type = "";
        scsi.filterName = new Vector(1);
        scsi.filterName.addElement("Initiator");
        dict.setDevObjFilter("IBMTSESS_SCSIProtocolController",new Command[] {scsi},3);
        
        Command volSpace = new Command();			
        volSpace.aClass = "IBMTSESS_VolumeSpace";
        volSpace.filterName = new Vector(1);
        volSpace.filterName.addElement("VS");
        dict.setDevObjFilter("IBMTSESS_VolumeSpace",new Command[] {volSpace},3);
        
        Command vol = new Command();			
        vol.aClass = "IBMTSESS_Volume";
        vol.filterName = new Vector(1);
        vol.filterName.addElement("Volume");
        dict.setDevObjFilter("IBMTSESS_Volume",new Command[] {vol},3);
        
        Command host = new Command();			
        host.aClass = "IBMTSESS_Host";
        dict.setDevObjFilter("IBMTSESS_Host",new Command[] {host});

        Command init = new Command();			
        init.aClass = "IBMTSESS_Initiator";
        dict.setDevObjFilter("IBMTSESS_Initiator",new Command[] {init});

        Command fcp = new Command();			
        fcp.aClass = "IBMTSESS_FCPort";
        fcp.filterName = new Vector(1);
        fcp.filterName.addElement("Port");
        dict.setDevObjFilter("IBMTSESS_FCPort",new Command[] {fcp},3);

        Command from = new Command();			
        from.aClass = "IBMTSESS_AllocatedFromStoragePool";
        dict.setDevObjFilter("IBMTSESS_AllocatedFromStoragePool",new Command[] {from});

        Command stv = new Command();			
        stv.aClass = "IBMTSESS_StorageSystemToVolume";
        dict.setDevObjFilter("IBMTSESS_StorageSystemToVolume",new Command[] {stv});

        Command stse = new Command();			
        stse.aClass = "IBMTSESS_StorageSystemToStorageExtent";
        dict.setDevObjFilter("IBMTSESS_StorageSystemToStorageExtent",new Command[] {stse});

        Command stp2 = new Command();			
        stp2.aClass = "IBMTSESS_StorageSystemToPort";
        dict.setDevObjFilter("IBMTSESS_StorageSystemToPort",new Command[] {stp2});

        Command htci = new Command();					
        htci.aClass = "IBMTSESS_HostToInitiator";
        dict.setDevObjFilter("IBMTSESS_HostToInitiator",new Command[] {htci});

    	Command pu = new Command();			
    	pu.aClass = "IBMTSESS_InitiatorAccess";
    	dict.setDevObjFilter("IBMTSESS_InitiatorAccess",new Command[] {pu});

    	Command pfu = new Command();			
        pfu.aClass = "IBMTSESS_ProtocolControllerForUnit";
    	dict.setDevObjFilter("IBMTSESS_ProtocolControllerForUnit",new Command[] {pfu});
        
        Command pffp = new Command();			
    	pffp.aClass = "IBMTSESS_ProtocolControllerForPort";
        dict.setDevObjFilter("IBMTSESS_ProtocolControllerForPort",new Command[] {pffp});

        Command prod = new Command();			
        prod.aClass = "IBMTSESS_Product";
        dict.setDevObjFilter("IBMTSESS_Product",new Command[] {prod});
        
        Command shwi = new Command();			
        shwi.aClass = "IBMTSESS_StorageHardwareID";
        shwi.filterName = new Vector(1);
        shwi.filterName.addElement("Initiator");
        dict.setDevObjFilter("IBMTSESS_StorageHardwareID",new Command[] {shwi},3);

        Command priv = new Command();			
        priv.aClass = "IBMTSESS_Privilege";
        priv.type = "";
        priv.filterName = new Vector(1);
        priv.filterName.addElement("Initiator");
        dict.setDevObjFilter("IBMTSESS_Privilege",new Command[] {priv},3);

        Command hstp = new Command();			
        hstp.aClass = "IBMTSESS_HostedStoragePool";
        dict.setDevObjFilter("IBMTSESS_HostedStoragePool",new Command[] {hstp});

        Command stc = new Command();			
        stc.aClass = "IBMTSESS_StorageSystemToController";
        dict.setDevObjFilter("IBMTSESS_StorageSystemToController",new Command[] {stc});

        Command omngr = new Command();
        omngr.aClass = "IBMTSESS_ObjectManager";
        omngr.filterName = null;
		omngr.filterSeqName = null;
        dict.setDevObjFilter("IBMTSESS_ObjectManager",new Command[] {omngr} );


        Command namesp = new Command();
        namesp.aClass = "IBMTSESS_Namespace";
        namesp.filterName = null;
		namesp.filterSeqName = null;
        dict.setDevObjFilter("IBMTSESS_Namespace",new Command[] {namesp} );
        
        Command extent = new Command();			
        extent.aClass = "IBMTSESS_StorageExtent";
        extent.type = "";
        extent.filterName = new Vector(1);
        extent.filterName.addElement("DG");
        dict.setDevObjFilter("IBMTSESS_StorageExtent",new Command[] {extent},3);
        
        Command soft = new Command();			
        soft.aClass = "IBMTSESS_SoftwareIdentity";
        soft.type = "";
        dict.setDevObjFilter("IBMTSESS_SoftwareIdentity",new Command[] {soft});

        Command softInst = new Command();			
        softInst.aClass = "IBMTSESS_InstalledSoftwareIdentity";
        softInst.type = "";
        dict.setDevObjFilter("IBMTSESS_InstalledSoftwareIdentity",new Command[] {softInst});
       
        Command diskDrv = new Command();			
        diskDrv.aClass = "IBMTSESS_RDiskDrive";
        diskDrv.type = "";
        dict.setDevObjFilter("IBMTSESS_RDiskDrive",new Command[] {diskDrv});
        
        Command pack = new Command();			
        pack.aClass = "IBMTSESS_V8Pack";
        pack.type = "";
        pack.filterName = new Vector(1);
        pack.filterName.add("DG");
        dict.setDevObjFilter("IBMTSESS_V8Pack",new Command[] {pack},3);
        
        Command pri = new Command();			
        pri.aClass = "IBMTSESS_Pool2PrimordialPool";
        dict.setDevObjFilter("IBMTSESS_Pool2PrimordialPool",new Command[] {pri});
        
        // Registers the extra arguments "-d" and "ess=" for listing volumespace, tied to the Name
        // property of IBMTSESS_StorageSystem.
        dict.setDeviceParam("volumespace","list","IBMTSESS_StorageSystem","Name",new String[] {"-d","ess="});

        //Properties set on the instances built from the CLI columns.
        
        CIMValue  c = new CIMValue("", DT_STRING);
        // The CIMValue templates c, sa, i16 and real, and the CIMProperty objects cpName,
        // cpDeviceID and cpInstID, are shared across many mappings below rather than created per
        // use.
        CIMValue sa = new CIMValue(new Vector(1), DT_STRING_ARRAY);
        CIMValue i16 = new CIMValue(new UnsignedInt16(0), DT_UINT16);
        CIMValue real = new CIMValue(new Double(0.0), DT_REAL32);
        
        CIMProperty cpName = new CIMProperty("SystemName",c);
		CIMProperty cpDeviceID = new CIMProperty("DeviceID",c);		
        CIMProperty cpInstID = new CIMProperty("InstanceID",c);
          
		// The second argument is a CLI column name; the frequent "EssID" is the column appendEssID
		// adds to cached output.
		dict.setCimProperty("IBMTSESS_StorageSystem","Server", new CIMProperty[]{new CIMProperty("Name",c)});
        dict.setCimProperty("IBMTSESS_StorageSystem","Model", new CIMProperty[]{new CIMProperty("Model",c)});
        dict.setCimProperty("IBMTSESS_StorageSystem","CodeEC", new CIMProperty[]{new CIMProperty("codelevel",c)});
        dict.setCimProperty("IBMTSESS_StorageSystem","Cache", new CIMProperty[]{new CIMProperty("cache",c)});
        dict.setCimProperty("IBMTSESS_StorageSystem","NVS", new CIMProperty[]{new CIMProperty("nvs",c)});
              
		dict.setCimProperty("IBMTSESS_SCSIProtocolController", "EssID", new CIMProperty[]{cpName});
        dict.setCimProperty("IBMTSESS_SCSIProtocolController","Initiator", new CIMProperty[]{cpDeviceID});
        
    	dict.setCimProperty("IBMTSESS_VolumeSpace", "VS", new CIMProperty[]{cpInstID});
    	dict.setCimProperty("IBMTSESS_VolumeSpace", "EssID", new CIMProperty[]{cpName});
        dict.setCimProperty("IBMTSESS_VolumeSpace", "Redundancy", new CIMProperty[]{new CIMProperty("redundancy",sa)});
        dict.setCimProperty("IBMTSESS_VolumeSpace", "BasedOn", new CIMProperty[]{new CIMProperty("basedon",sa)});
        dict.setCimProperty("IBMTSESS_VolumeSpace", "Vols", new CIMProperty[]{new CIMProperty("numOfvols",i16)});
        dict.setCimProperty("IBMTSESS_VolumeSpace", "LSS", new CIMProperty[]{new CIMProperty("lss",c)});
        dict.setCimProperty("IBMTSESS_VolumeSpace", "Status", new CIMProperty[]{new CIMProperty("Status",c)});
        dict.setCimProperty("IBMTSESS_VolumeSpace", "Format", new CIMProperty[]{new CIMProperty("format",c)});
		dict.setCimProperty("IBMTSESS_VolumeSpace", "SSID", new CIMProperty[]{new CIMProperty("ssID",c)});
        
		dict.setCimProperty("IBMTSESS_Volume", "EssID", new CIMProperty[]{cpName});
		dict.setCimProperty("IBMTSESS_Volume", "Volume", new CIMProperty[]{cpDeviceID});
		// The single "0" element becomes the default string-array value for OtherIdentifyingInfo
		// of volumes, the Serial column.
		Vector pc_defaults = new Vector();
		pc_defaults.addElement("0");

		dict.setCimProperty("IBMTSESS_Volume", "Serial", new CIMProperty[]{new CIMProperty("OtherIdentifyingInfo",new CIMValue(pc_defaults, DT_STRING_ARRAY))});

		dict.setCimProperty("IBMTSESS_Volume", "Cap", new CIMProperty[]{new CIMProperty("cap",real)});
    	dict.setCimProperty("IBMTSESS_Volume", "LSS", new CIMProperty[]{new CIMProperty("lss",c)});
    	dict.setCimProperty("IBMTSESS_Volume", "VS", new CIMProperty[]{new CIMProperty("vs",c)});
    	dict.setCimProperty("IBMTSESS_Volume", "Status", new CIMProperty[]{new CIMProperty("status",c)});
    	dict.setCimProperty("IBMTSESS_Volume", "VolType", new CIMProperty[]{new CIMProperty("format",c)});

        dict.setCimProperty("IBMTSESS_Host", "Host", new CIMProperty[]{new CIMProperty("Name", c)});
		dict.setCimProperty("IBMTSESS_Host", "Initiator", new CIMProperty[]{new CIMProperty("initiator", c)});
        dict.setCimProperty("IBMTSESS_Host", "Profile", new CIMProperty[]{new CIMProperty("profile", c)});
        dict.setCimProperty("IBMTSESS_Host", "Ports", new CIMProperty[]{new CIMProperty("ports", c)});
        
        dict.setCimProperty("IBMTSESS_Initiator", "Initiator", new CIMProperty[]{cpDeviceID});
        dict.setCimProperty("IBMTSESS_Initiator", "Host", new CIMProperty[]{cpName});
        dict.setCimProperty("IBMTSESS_Initiator", "Ports", new CIMProperty[]{new CIMProperty("Ports",c)});
        
        dict.setCimProperty("IBMTSESS_Product", "EssID", new CIMProperty[]{new CIMProperty("IdentifyingNumber",c)});
        dict.setCimProperty("IBMTSESS_Product", "CodeEC", new CIMProperty[]{new CIMProperty("Version",c)});

       	dict.setCimProperty("IBMTSESS_FCPort", "EssID", new CIMProperty[]{cpName});
		dict.setCimProperty("IBMTSESS_FCPort", "Port", new CIMProperty[]{cpDeviceID});
		dict.setCimProperty("IBMTSESS_FCPort", "Loc", new CIMProperty[]{new CIMProperty("loc",c)});
		dict.setCimProperty("IBMTSESS_FCPort", "Type", new CIMProperty[]{new CIMProperty("type",c)});
		dict.setCimProperty("IBMTSESS_FCPort", "Topology", new CIMProperty[]{new CIMProperty("topology",c)});
		dict.setCimProperty("IBMTSESS_FCPort", "WWN", new CIMProperty[]{new CIMProperty("wwn",c)});
        
        dict.setCimProperty("IBMTSESS_StorageHardwareID", "EssID", new CIMProperty[]{new CIMProperty("SystemName",c)});
        dict.setCimProperty("IBMTSESS_StorageHardwareID", "Initiator", new CIMProperty[]{cpInstID});
        dict.setCimProperty("IBMTSESS_StorageHardwareID", "Host", new CIMProperty[]{new CIMProperty("ElementName",c)});

        dict.setCimProperty("IBMTSESS_Privilege", "Initiator", new CIMProperty[]{cpInstID});
        
        dict.setCimProperty("IBMTSESS_DiskDrive", "EssID", new CIMProperty[]{cpName});
        dict.setCimProperty("IBMTSESS_DiskDrive", "Members", new CIMProperty[]{cpDeviceID});
		dict.setCimProperty("IBMTSESS_PhysicalPackage", "DG", new CIMProperty[]{new CIMProperty("Tag",c)});
		dict.setCimProperty("IBMTSESS_PhysicalPackage", "RPM", new CIMProperty[]{new CIMProperty("DDMSpeed",c)});

        dict.setCimProperty("IBMTSESS_ObjectManager", "Server", new CIMProperty[]{cpName});
        dict.setCimProperty("IBMTSESS_Namespace", "Server", new CIMProperty[]{cpName});

        dict.setCimProperty("IBMTSESS_StorageExtent", "EssID", new CIMProperty[]{cpName});
        dict.setCimProperty("IBMTSESS_StorageExtent", "DG", new CIMProperty[]{cpDeviceID});
        dict.setCimProperty("IBMTSESS_StorageExtent", "Status", new CIMProperty[]{new CIMProperty("diskGrpStatus",c)});
        dict.setCimProperty("IBMTSESS_StorageExtent", "Redundancy", new CIMProperty[]{new CIMProperty("Redundancy",c)});

        dict.setCimProperty("IBMTSESS_Cluster", "Name", new CIMProperty[]{new CIMProperty("Name",c)});

        dict.setCimProperty("IBMTSESS_SoftwareIdentity", "CodeEC", new CIMProperty[]{new CIMProperty("versionString",c)});

        dict.setCimProperty("IBMTSESS_RDiskDrive", "Server", new CIMProperty[]{cpName});
        dict.setCimProperty("IBMTSESS_RDiskDrive", "EssID", new CIMProperty[]{cpDeviceID});

        dict.setCimProperty("IBMTSESS_V8Pack", "DG", new CIMProperty[]{new CIMProperty("Tag",c)});
		
        //VolumeSpace - Volume
        dict.setDeviceRefAttribute("IBMTSESS_AllocatedFromStoragePool","Antecedent", "InstanceID", "VS");
        // Each entry fills one key property of one reference role from a column; for
        // AllocatedFromStoragePool the Antecedent takes InstanceID from VS and SystemName from
        // EssID, and the Dependent takes DeviceID from Volume.
        dict.setDeviceRefAttribute("IBMTSESS_AllocatedFromStoragePool","Antecedent", "SystemName", "EssID");
        dict.setDeviceRefAttribute("IBMTSESS_AllocatedFromStoragePool","Dependent", "DeviceID", "Volume");
        dict.setDeviceRefAttribute("IBMTSESS_AllocatedFromStoragePool","Dependent", "SystemName", "EssID");
        
        dict.setDeviceRefAttribute("IBMTSESS_StorageSystemToVolume","GroupComponent", "Name", "EssID");
        dict.setDeviceRefAttribute("IBMTSESS_StorageSystemToVolume","PartComponent", "DeviceID", "Volume");
        dict.setDeviceRefAttribute("IBMTSESS_StorageSystemToVolume","PartComponent", "SystemName", "EssID");
        
        dict.setDeviceRefAttribute("IBMTSESS_StorageSystemToStorageExtent","GroupComponent", "Name", "EssID");
        dict.setDeviceRefAttribute("IBMTSESS_StorageSystemToStorageExtent","PartComponent", "DeviceID", "DG");
        dict.setDeviceRefAttribute("IBMTSESS_StorageSystemToStorageExtent","PartComponent", "SystemName", "EssID");

        dict.setDeviceRefAttribute("IBMTSESS_StorageSystemToPort","GroupComponent", "Name", "EssID");
        dict.setDeviceRefAttribute("IBMTSESS_StorageSystemToPort","PartComponent", "DeviceID", "Port");
        dict.setDeviceRefAttribute("IBMTSESS_StorageSystemToPort","PartComponent", "SystemName", "EssID");

	dict.setDeviceRefAttribute("IBMTSESS_HostToInitiator","GroupComponent", "Name", "Host");
	dict.setDeviceRefAttribute("IBMTSESS_HostToInitiator","PartComponent", "DeviceID", "Initiator");
	dict.setDeviceRefAttribute("IBMTSESS_HostToInitiator","PartComponent", "SystemName", "Host");

        dict.setDeviceRefAttribute("IBMTSESS_InitiatorAccess","Antecedent", "SystemName", "Host");
        dict.setDeviceRefAttribute("IBMTSESS_InitiatorAccess","Antecedent", "DeviceID", "Initiator");
    	dict.setDeviceRefAttribute("IBMTSESS_InitiatorAccess","Dependent", "SystemName", "EssID");
		dict.setDeviceRefAttribute("IBMTSESS_InitiatorAccess","Dependent", "DeviceID", "Ports");

        dict.setDeviceRefAttribute("IBMTSESS_ProtocolControllerForUnit","Antecedent", "DeviceID", "Initiator");
        dict.setDeviceRefAttribute("IBMTSESS_ProtocolControllerForUnit","Antecedent", "SystemName", "EssID");
        dict.setDeviceRefAttribute("IBMTSESS_ProtocolControllerForUnit","Dependent", "DeviceID", "Volume");
        dict.setDeviceRefAttribute("IBMTSESS_ProtocolControllerForUnit","Dependent", "SystemName", "EssID");

        dict.setDeviceRefAttribute("IBMTSESS_ProtocolControllerForPort","Antecedent", "DeviceID", "Initiator");
        dict.setDeviceRefAttribute("IBMTSESS_ProtocolControllerForPort","Antecedent", "SystemName", "EssID");
        dict.setDeviceRefAttribute("IBMTSESS_ProtocolControllerForPort","Dependent", "DeviceID", "Ports");
        dict.setDeviceRefAttribute("IBMTSESS_ProtocolControllerForPort","Dependent", "SystemName", "EssID");
        
        dict.setDeviceRefAttribute("IBMTSESS_HostedStoragePool","GroupComponent", "Name", "EssID");
        dict.setDeviceRefAttribute("IBMTSESS_HostedStoragePool","PartComponent", "InstanceID", "VS");
        dict.setDeviceRefAttribute("IBMTSESS_HostedStoragePool","PartComponent", "SystemName", "EssID");

        dict.setDeviceRefAttribute("IBMTSESS_StorageSystemToController","GroupComponent", "Name", "EssID");
        dict.setDeviceRefAttribute("IBMTSESS_StorageSystemToController","PartComponent", "DeviceID", "Initiator");
        dict.setDeviceRefAttribute("IBMTSESS_StorageSystemToController","PartComponent", "SystemName", "EssID");

        dict.setDeviceRefAttribute("IBMTSESS_InstalledSoftwareIdentity","System", "Name", "EssID");

        // Here the Antecedent's InstanceID is filled from EssID, while the Dependent uses VS and
        // EssID like the other pool associations.
        dict.setDeviceRefAttribute("IBMTSESS_Pool2PrimordialPool","Antecedent", "InstanceID", "EssID");
        dict.setDeviceRefAttribute("IBMTSESS_Pool2PrimordialPool","Dependent", "InstanceID", "VS");
        dict.setDeviceRefAttribute("IBMTSESS_Pool2PrimordialPool","Dependent", "SystemName", "EssID");

        //Extrinsic method definitions
        MethodInfo mi;
        // One result value of UnsignedInt32 5 is shared by every MethodInfo except
        // FreezeConsistencyGroup, which gets a separately built value.
        CIMValue  result = new CIMValue(new UnsignedInt32(5),DT_UINT32);
        StorageConfigurationService scs;
        PrimordialStoragePool psp;
        ConcreteStoragePool csp;
        StorageCapabilities sc;
        StorageHardwareIDManagementService scsMgmt;
        ControllerConfigurationService ccs;
        PerformanceStatisticsService psService;
        AsyncPPRCService service;
		
		scs = new StorageConfigurationService();
		// The first argument is the handler method name, which can differ from the registered CIM
		// name in case or wording; one StorageConfigurationService instance serves all methods
		// registered with scs.
		mi = new MethodInfo("createOrModifyElementFromStoragePool",null, result, scs);
		mi.addParameter("ElementName", false);
		mi.addParameter("ElementType", true);
		mi.addParameter("Goal", false);
		mi.addParameter("LssNumber", false);
		mi.addParameter("DataType", false);
		mi.addParameter("ExtentType", false);
		mi.addParameter("Size", false);
		mi.addParameter("InPool", false);
		mi.addParameter("TheElement", false);
		dict.setMethodInfo("IBMTSESS_StorageConfigurationService", "CreateOrModifyElementFromStoragePool", mi);

		mi = new MethodInfo("createOrModifyVolumesFromStoragePool",null, result, scs);
		mi.addParameter("ElementNames", false);
		mi.addParameter("ElementType", true);
		mi.addParameter("Goal", false);
		mi.addParameter("LssNumber", false);
		mi.addParameter("DataType", false);
		mi.addParameter("Size", false);
		mi.addParameter("InPool", false);
		mi.addParameter("TheElements", false);
		mi.addParameter("NrOfVolumes", false);
		mi.addParameter("Results", false);
		dict.setMethodInfo("IBMTSESS_StorageConfigurationService", "CreateOrModifyVolumesFromStoragePool", mi);

		mi = new MethodInfo("returnToStoragePool",null, result, scs);
		mi.addParameter("TheElement", true);
		dict.setMethodInfo("IBMTSESS_StorageConfigurationService", "ReturnToStoragePool", mi);

		mi = new MethodInfo("CreateOrModifyStoragePool", null, result, scs);
		mi.addParameter("ElementName", false);
		mi.addParameter("Goal", false);
		mi.addParameter("Size", false);
		mi.addParameter("InPools", false);
		mi.addParameter("InExtents", false);
		mi.addParameter("Pool", false);
		mi.addParameter("VolType", false);
		mi.addParameter("LssNum", false);
		dict.setMethodInfo("IBMTSESS_StorageConfigurationService", "CreateOrModifyStoragePool", mi);

		mi = new MethodInfo("DeleteStoragePool",null, result, scs);
		mi.addParameter("Pool", true);
		dict.setMethodInfo("IBMTSESS_StorageConfigurationService", "DeleteStoragePool", mi);

		mi = new MethodInfo("DeleteStoragePools",null, result, scs);
		mi.addParameter("Pools", true);
		dict.setMethodInfo("IBMTSESS_StorageConfigurationService", "DeleteStoragePools", mi);

		mi = new MethodInfo("attachReplica",null, result, scs);
		mi.addParameter("SourceElement", true);
		mi.addParameter("TargetElement", true);
		mi.addParameter("CopyType", true);
		dict.setMethodInfo("IBMTSESS_StorageConfigurationService", "AttachReplica", mi);

		mi = new MethodInfo("attachReplicas", null, result, scs);
		mi.addParameter("ElementName", false);
		mi.addParameter("SourceElement", true);
		mi.addParameter("TargetElement", true);
		mi.addParameter("CopyType", true);
		mi.addParameter("Options", false);
		mi.addParameter("CreatePaths", false);
		mi.addParameter("SourceOrTargetInfo", false);
		mi.addParameter("NIResults", false);
		dict.setMethodInfo("IBMTSESS_StorageConfigurationService", "AttachReplicas", mi);

		mi = new MethodInfo("ModifySynchronization",null, result, scs);
		mi.addParameter("Operation", true);
		mi.addParameter("Synchronization", false);
		mi.addParameter("Options", false);
		mi.addParameter("RemoteSynchronization", false);
		mi.addParameter("DetachPath", false);
		mi.addParameter("CopyType", false);
		dict.setMethodInfo("IBMTSESS_StorageConfigurationService", "ModifySynchronization", mi);

		mi = new MethodInfo("ModifySynchronizations",null, result, scs);
		mi.addParameter("Operation", true);
		mi.addParameter("Synchronizations", false);
		mi.addParameter("Options", false);
		mi.addParameter("RemoteSynchronizations", false);
		mi.addParameter("DetachPath", false);
		mi.addParameter("SourceOrTargetInfo", false);
		mi.addParameter("NIResults", false);
		mi.addParameter("CopyType", false);
		dict.setMethodInfo("IBMTSESS_StorageConfigurationService", "ModifySynchronizations", mi);

		mi = new MethodInfo("attachPaths",null, result, scs);
		mi.addParameter("Type", true);
		mi.addParameter("Source", true);
		mi.addParameter("Target", false);
		mi.addParameter("SourcePorts", false);
		mi.addParameter("TargetPorts", false);
		mi.addParameter("Number", false);
		mi.addParameter("Options", false);
		mi.addParameter("TargetLSSNumber", false);
		mi.addParameter("TargetSSID", false);
		mi.addParameter("TargetESSSequenceNumber", false);
		mi.addParameter("TargetWWNN", false);
		dict.setMethodInfo("IBMTSESS_StorageConfigurationService", "AttachPaths", mi);

		mi = new MethodInfo("attachPaths2107",null, result, scs);
		mi.addParameter("Source", true);
		mi.addParameter("Target", false);
		mi.addParameter("SourcePorts", false);
		mi.addParameter("TargetPorts", false);
		mi.addParameter("Number", false);
		mi.addParameter("Options", false);
		mi.addParameter("SourceLSSNumber", true);
		mi.addParameter("TargetLSSNumber", true);
		mi.addParameter("TargetESSSequenceNumber", false);
		mi.addParameter("TargetWWNN", false);
		dict.setMethodInfo("IBMTSESS_StorageConfigurationService", "AttachPaths2107", mi);

		mi = new MethodInfo("detachPaths",null, result, scs);
		mi.addParameter("Type", true);
		mi.addParameter("Source", true);
		mi.addParameter("Target", false);
		mi.addParameter("Options", false);
		mi.addParameter("TargetLSSNumber", false);
		mi.addParameter("TargetSSID", false);
		mi.addParameter("TargetESSSequenceNumber", false);
		mi.addParameter("TargetWWNN", false);
		dict.setMethodInfo("IBMTSESS_StorageConfigurationService", "DetachPaths", mi);

		mi = new MethodInfo("detachPaths2107",null, result, scs);
		mi.addParameter("Source", true);
		mi.addParameter("Target", false);
		mi.addParameter("Options", false);
		mi.addParameter("SourceLSSNumber", true);
		mi.addParameter("TargetLSSNumber", true);
		mi.addParameter("TargetESSSequenceNumber", false);
		mi.addParameter("TargetWWNN", false);
		dict.setMethodInfo("IBMTSESS_StorageConfigurationService", "DetachPaths2107", mi);

		// The same number 5 as result, but typed through CIMDataType.getPredefinedType instead of
		// the DT_UINT32 constant.
		final CIMValue FCGresult = new CIMValue(new UnsignedInt32(5), CIMDataType.getPredefinedType(CIMDataType.UINT32));

		mi = new MethodInfo("FreezeConsistencyGroup", null, FCGresult, scs);
        mi.addParameter("Sources", false);
		mi.addParameter("Targets", false);
		mi.addParameter("sourceESSIDs", false);
		mi.addParameter("sourceSSIDs", false);
		mi.addParameter("sourceLSSs", false);
		mi.addParameter("targetESSIDs", false);
		mi.addParameter("targetSSIDs", false);
		mi.addParameter("targetLSSs", false);
		dict.setMethodInfo("IBMTSESS_StorageConfigurationService", "FreezeConsistencyGroup", mi);

		mi = new MethodInfo("ThawConsistencyGroup", null, result, scs);
		mi.addParameter("Sources", false);
		mi.addParameter("Targets", false);
		mi.addParameter("sourceESSIDs", false);
		mi.addParameter("sourceSSIDs", false);
		mi.addParameter("sourceLSSs", false);
		mi.addParameter("targetESSIDs", false);
		mi.addParameter("targetSSIDs", false);
		mi.addParameter("targetLSSs", false);
		dict.setMethodInfo("IBMTSESS_StorageConfigurationService", "ThawConsistencyGroup", mi);

		mi = new MethodInfo("queryConsistencyGroupSetting", null, result, scs);
		mi.addParameter("LSSID", true);
		mi.addParameter("Timeout", false);
		dict.setMethodInfo("IBMTSESS_StorageConfigurationService", "queryConsistencyGroupSetting", mi);

		mi = new MethodInfo("setConsistencyGroupSetting", null, result, scs);
		mi.addParameter("LSSID", true);
		mi.addParameter("Timeout", false);
		mi.addParameter("concurrentCopySessionTimeOut", false);
		mi.addParameter("xrcSessionTimeOut", false);
		dict.setMethodInfo("IBMTSESS_StorageConfigurationService", "setConsistencyGroupSetting", mi);

		mi = new MethodInfo("getCRStatus", null, result, scs);
		mi.addParameter("Synchronizations", false);
		mi.addParameter("RemoteSynchronizations", false);
		mi.addParameter("Status", false);
		dict.setMethodInfo("IBMTSESS_StorageConfigurationService", "getCRStatus", mi);

		mi = new MethodInfo("getCandidatePPRCPaths",null, result, scs);
		mi.addParameter("Type", true);
		mi.addParameter("Source", true);
		mi.addParameter("Target", false);
		mi.addParameter("SourcePorts", false);
		mi.addParameter("TargetPorts", false);
		mi.addParameter("Number", false);
		mi.addParameter("TargetLSSNumber", false);
		mi.addParameter("TargetSSID", false);
		mi.addParameter("TargetESSSequenceNumber", false);
		mi.addParameter("TargetWWNN", false);
		dict.setMethodInfo("IBMTSESS_StorageConfigurationService", "GetCandidatePPRCPaths", mi);

		mi = new MethodInfo("getCandidatePPRCPaths2107",null, result, scs);
		mi.addParameter("Source", true);
		mi.addParameter("Target", false);
		mi.addParameter("SourcePorts", false);
		mi.addParameter("TargetPorts", false);
		mi.addParameter("Number", false);
		mi.addParameter("SourceLSSNumber", true);
		mi.addParameter("TargetLSSNumber", true);
		mi.addParameter("TargetESSSequenceNumber", false);
		mi.addParameter("TargetWWNN", false);
		dict.setMethodInfo("IBMTSESS_StorageConfigurationService", "GetCandidatePPRCPaths2107", mi);

		mi = new MethodInfo("GetESS4ActiveNIServs",null, result, scs);
		mi.addParameter("StorageSystem", false);
		dict.setMethodInfo("IBMTSESS_StorageConfigurationService", "GetESS4ActiveNIServs", mi);

		mi = new MethodInfo("SyncPPRCQueryRelationship",null, result, scs);
		mi.addParameter("SourceVolumes", true);
		mi.addParameter("TargetVolumes", true);
		dict.setMethodInfo("IBMTSESS_StorageConfigurationService", "SyncPPRCQueryRelationship", mi);

		mi = new MethodInfo("QueryPPRCOutOfSync",null, result, scs);
		mi.addParameter("Synchronizations", true);
		dict.setMethodInfo("IBMTSESS_StorageConfigurationService", "QueryPPRCOutOfSync", mi);

		mi = new MethodInfo("QueryFCOutOfSync",null, result, scs);
		mi.addParameter("Synchronizations", true);
		dict.setMethodInfo("IBMTSESS_StorageConfigurationService", "QueryFCOutOfSync", mi);

        //ControllerConfigurationService
		ccs = new ControllerConfigurationService();
		// One ControllerConfigurationService object handles all six methods registered for that
		// class.
		mi = new MethodInfo("attachDevice",null, result, ccs);
		mi.addParameter("ProtocolController", true);
		mi.addParameter("Device", true);
		mi.addParameter("DeviceNumber", false);
		dict.setMethodInfo("IBMTSESS_ControllerConfigurationService", "AttachDevice", mi);
		
		mi = new MethodInfo("attachDeviceS",null, result, ccs);
		mi.addParameter("ProtocolController", true);
		mi.addParameter("Devices", true);
		mi.addParameter("DeviceNumber", false);
		dict.setMethodInfo("IBMTSESS_ControllerConfigurationService", "AttachDeviceS", mi);

		mi = new MethodInfo("detachDevice",null, result, ccs);
		mi.addParameter("ProtocolController", true);
		mi.addParameter("Device", true);
		dict.setMethodInfo("IBMTSESS_ControllerConfigurationService", "DetachDevice", mi);

		mi = new MethodInfo("detachDeviceS",null, result, ccs);
		mi.addParameter("ProtocolController", true);
		mi.addParameter("Devices", true);
		dict.setMethodInfo("IBMTSESS_ControllerConfigurationService", "DetachDeviceS", mi);
		
		mi = new MethodInfo("CreateProtocolController", null, result, ccs);
		mi.addParameter("ElementName", false);
		mi.addParameter("Ports", false);
		mi.addParameter("Protocol", false);
		mi.addParameter("Privilege", false);
		mi.addParameter("Identity", true);
		// Registered as "CreateProtocolControllerWithPorts" but calls the handler method
		// "CreateProtocolController".
		dict.setMethodInfo("IBMTSESS_ControllerConfigurationService", "CreateProtocolControllerWithPorts", mi);
		
		mi = new MethodInfo("DeleteProtocolController", null, result, ccs);
		mi.addParameter("ProtocolController", true);
		mi.addParameter("DeleteChildrenProtocolControllers", false);
		mi.addParameter("DeleteUnits", false);
		dict.setMethodInfo("IBMTSESS_ControllerConfigurationService", "DeleteProtocolController", mi);


		scsMgmt = new StorageHardwareIDManagementService();
		mi = new MethodInfo("CreateStorageHardwareID", null, result, scsMgmt);
		mi.addParameter("ElementName", true);
		mi.addParameter("StorageID", true);
		mi.addParameter("IDType", true);
		mi.addParameter("OtherIDType", false);
		mi.addParameter("Setting", false);
		dict.setMethodInfo("IBMTSESS_StorageHardwareIDManagementService", "CreateStorageHardwareID", mi);

		// One AsyncPPRCService object serves all asynchronous PPRC methods registered under it.
		service = new AsyncPPRCService();
		mi = new MethodInfo("ManageSession", null, result, service);
		mi.addParameter("SessionNumber", true);
		mi.addParameter("SessionType", true);
		mi.addParameter("LSS", true);
		mi.addParameter("Operation", true);
		dict.setMethodInfo("IBMTSESS_AsyncPPRCService", "ManageSession", mi);
		
		mi = new MethodInfo("ManageSessionVolume", null, result, service);
		mi.addParameter("SessionNumber", true);
		mi.addParameter("SessionType", true);
		mi.addParameter("LSS", true);
		mi.addParameter("Volume", true);
		mi.addParameter("Operation", true);
		dict.setMethodInfo("IBMTSESS_AsyncPPRCService", "ManageSessionVolume", mi);
		
	     mi = new MethodInfo("ManageAsyncPPRC", null, result, service);
         mi.addParameter("SessionNumber", true);
         mi.addParameter("SessionType", true);
         mi.addParameter("MasterLSS", true);
         mi.addParameter("ControlPath", false);
         mi.addParameter("Operation", true);
         mi.addParameter("ConsistencyGroupInterval", false);
         mi.addParameter("MaxXDCCoordinationTime", false);
         mi.addParameter("MaxConsistencyGroupDrain", false);
         mi.addParameter("SubordinateLSS", false);
		dict.setMethodInfo("IBMTSESS_AsyncPPRCService", "ManageAsyncPPRC", mi);
		
		mi = new MethodInfo("QueryXDCIncrementStatus", null, result, service);
		mi.addParameter("SessionNumber", true);
		mi.addParameter("SessionType", true);
		mi.addParameter("Scope", true);
		mi.addParameter("Options", true);
		dict.setMethodInfo("IBMTSESS_AsyncPPRCService", "QueryXDCIncrementStatus", mi);
		
		mi = new MethodInfo("QueryXDCOutOfSyncStatus", null, result, service);
		mi.addParameter("SessionNumber", true);
		mi.addParameter("SessionType", true);
		mi.addParameter("Scope", true);
		mi.addParameter("Options", false);
		dict.setMethodInfo("IBMTSESS_AsyncPPRCService", "QueryXDCOutOfSyncStatus", mi);
		
		mi = new MethodInfo("QueryXDCSessionsAndDevices", null, result, service);
		mi.addParameter("SessionNumber", true);
		mi.addParameter("SessionType", true);
		mi.addParameter("Scope", true);
		dict.setMethodInfo("IBMTSESS_AsyncPPRCService", "QueryXDCSessionsAndDevices", mi);
		
		mi = new MethodInfo("QueryAsyncPPRCStatus", null, result, service);
		mi.addParameter("Scope", true);
		dict.setMethodInfo("IBMTSESS_AsyncPPRCService", "QueryAsyncPPRCStatus", mi);
		
		
		// Registered on StorageConfigurationService with the scs handler, although it appears
		// after the AsyncPPRC methods.
		mi = new MethodInfo("syncQueryRelationship", null, result, scs);
		mi.addParameter("Scope", true);
		mi.addParameter("Volume", true);
		dict.setMethodInfo("IBMTSESS_StorageConfigurationService", "syncQueryRelationship", mi);
		
		
		mi = new MethodInfo("DeleteStorageHardwareID", null, result, scsMgmt);
		mi.addParameter("HardwareID", true);
		dict.setMethodInfo("IBMTSESS_StorageHardwareIDManagementService", "DeleteStorageHardwareID", mi);

		psp = new PrimordialStoragePool();
		// GetSupportedSizes and GetSupportedSizeRange are registered for both
		// PrimordialStoragePool and VolumeSpace, each with its own handler object.
		mi = new MethodInfo("GetSupportedSizes", null, result, psp);
		mi.addParameter("ElementType", true);
		dict.setMethodInfo("IBMTSESS_PrimordialStoragePool", "GetSupportedSizes", mi);

		mi = new MethodInfo("GetSupportedSizeRange", null, result, psp);
		mi.addParameter("ElementType", true);
		mi.addParameter("Goal", true);
		mi.addParameter("PoolType", false);
		dict.setMethodInfo("IBMTSESS_PrimordialStoragePool", "GetSupportedSizeRange", mi);

		csp = new ConcreteStoragePool();
		mi = new MethodInfo("GetSupportedSizes", null, result, csp);
		mi.addParameter("ElementType", true);
		mi.addParameter("DataType", false);
		dict.setMethodInfo("IBMTSESS_VolumeSpace", "GetSupportedSizes", mi);
		
		mi = new MethodInfo("GetSupportedSizeRange", null, result, csp);
		mi.addParameter("ElementType", true);
		mi.addParameter("DataType", false);
		dict.setMethodInfo("IBMTSESS_VolumeSpace", "GetSupportedSizeRange", mi);

		sc = new StorageCapabilities();
		mi = new MethodInfo("CreateSetting", null, result, sc);
		mi.addParameter("SettingType", true);
		dict.setMethodInfo("IBMTSESS_StorageCapabilities", "CreateSetting", mi);
		
		CIMValue  string = c;
		CIMValue stringArray = sa;
		// Despite its name, this template is typed DT_UINT64, so every statistics property built
		// from it carries that type.
		CIMValue uint32 = new CIMValue("", DT_UINT64);
        CIMValue uint16 = i16;
        CIMValue datetime = new CIMValue("", DT_DATE);

		// The performance statistics service is configured here, after the method section, using
		// the same kinds of calls as above.
		dict.setPropertyForServerId("IBMTSESS_PerformanceStatisticsService","SystemName" );
		dict.setInstanceSupport("IBMTSESS_PerformanceStatisticsService", 1);
		dict.setInstanceSupport("IBMTSESS_HostedService6", 1);
		allCIMClasses.addElement("IBMTSESS_HostedService6");
		Command ss2perf = new Command();			
        ss2perf.aClass = "IBMTSESS_StorageSystem";
		ss2perf.filterName = null;
		ss2perf.filterSeqName = null;				        
        dict.setDevObjFilter("IBMTSESS_StorageSystem-IBMTSESS_PerformanceStatisticsService", new Command[] {ss2perf});
        
        psService = new PerformanceStatisticsService();
        
        // Methods registered without addParameter calls take no input parameters.
        mi = new MethodInfo("getStatisticsFiles", null, result, psService);
		dict.setMethodInfo("IBMTSESS_PerformanceStatisticsService", "GetStatisticsFiles", mi);
	   
		mi = new MethodInfo("startStatisticsCollection", null, result, psService);
		mi.addParameter("Port", false);
		mi.addParameter("Frequency", false);
		mi.addParameter("Duration", false);
		dict.setMethodInfo("IBMTSESS_PerformanceStatisticsService", "StartStatisticsCollection", mi);

		mi = new MethodInfo("stopStatisticsCollection", null, result, psService);
		dict.setMethodInfo("IBMTSESS_PerformanceStatisticsService", "StopStatisticsCollection", mi);

		mi = new MethodInfo("register", null, result, psService);
		mi.addParameter("Frequency", false);
		mi.addParameter("Duration", false);
		dict.setMethodInfo("IBMTSESS_PerformanceStatisticsService", "RegisterForStatisticsCollection", mi);

		mi = new MethodInfo("deregister", null, result, psService);
		dict.setMethodInfo("IBMTSESS_PerformanceStatisticsService", "DeRegisterForStatisticsCollection", mi);

		mi = new MethodInfo("getVolumeStatistics", null, result, psService);
		mi.addParameter("StorageVolume", false);
		dict.setMethodInfo("IBMTSESS_PerformanceStatisticsService", "GetVolumeStatistics", mi);

		mi = new MethodInfo("getVolumeSpaceStatistics", null, result, psService);
		mi.addParameter("VolumeSpace", false);
		dict.setMethodInfo("IBMTSESS_PerformanceStatisticsService", "GetVolumeSpaceStatistics", mi);
		
		mi = new MethodInfo("getStorageExtentStatistics", null, result, psService);
		mi.addParameter("StorageExtent", false);
		dict.setMethodInfo("IBMTSESS_PerformanceStatisticsService", "GetStorageExtentStatistics", mi);
		
		mi = new MethodInfo("getFCPortStatistics", null, result, psService);
		mi.addParameter("FCPort", false);
		dict.setMethodInfo("IBMTSESS_PerformanceStatisticsService", "GetFCPortStatistics", mi);
		
		
//VolumeStatistics
		dict.setInstanceSupport("IBMTSESS_VolumeStatistics", 2);
		// Each statistics class is registered with 2 and its StatisticalData association with 1.
		dict.setInstanceSupport("IBMTSESS_VolumeStatisticalData", 1);
		allCIMClasses.add("IBMTSESS_VolumeStatisticalData");
		
		dict.setPropertyForServerId("IBMTSESS_VolumeStatistics", "InstanceID");

		// Column keys are used exactly as given, such as "Normal I/OI/O requestsRead Count" with
		// no separator between its joined parts, so they must stay identical to the header text
		// they are looked up with.
		dict.setCimProperty("IBMTSESS_VolumeStatistics", "Sequential I/OI/O requestsRead Count", new CIMProperty[]{new CIMProperty("SeqReadIOOperations",uint32)});
		dict.setCimProperty("IBMTSESS_VolumeStatistics", "Normal I/OI/O requestsRead Count", new CIMProperty[]{new CIMProperty("DirectReadIOOperations",uint32)});
		dict.setCimProperty("IBMTSESS_VolumeStatistics", "Sequential I/OI/O requestsWrite Count", new CIMProperty[]{new CIMProperty("SeqWriteIOOperations",uint32)});
		dict.setCimProperty("IBMTSESS_VolumeStatistics", "Normal I/OI/O requestsWrite Count", new CIMProperty[]{new CIMProperty("DirectWriteIOOperations",uint32)});
		dict.setCimProperty("IBMTSESS_VolumeStatistics", "Cache->Disk ops", new CIMProperty[]{new CIMProperty("BytesWritten",uint32)});
		dict.setCimProperty("IBMTSESS_VolumeStatistics", "Disk->Cache seq", new CIMProperty[]{new CIMProperty("SeqBytesRead",uint32)});
		dict.setCimProperty("IBMTSESS_VolumeStatistics", "Disk->Cache ops", new CIMProperty[]{new CIMProperty("DirectBytesRead",uint32)});
		dict.setCimProperty("IBMTSESS_VolumeStatistics", "Sequential I/OCache hitsRead Count", new CIMProperty[]{new CIMProperty("NumberOfCacheIOsforReadSeq",uint32)});
		dict.setCimProperty("IBMTSESS_VolumeStatistics", "Sequential I/OCache hitsWrite Count", new CIMProperty[]{new CIMProperty("NumberOfCacheIOsforWriteSeq",uint32)});
		dict.setCimProperty("IBMTSESS_VolumeStatistics", "Normal I/OCache hitsRead Count", new CIMProperty[]{new CIMProperty("NumberOfCacheIOsforReadDirect",uint32)});
		dict.setCimProperty("IBMTSESS_VolumeStatistics", "Normal I/OCache hitsWrite Count", new CIMProperty[]{new CIMProperty("NumberOfCacheIOsforWriteDirect",uint32)});
		dict.setCimProperty("IBMTSESS_VolumeStatistics", "DasdFastWrite ops", new CIMProperty[]{new CIMProperty("DasdFastWriteIOs",uint32)});
		dict.setCimProperty("IBMTSESS_VolumeStatistics", "DasdFastWrite seq", new CIMProperty[]{new CIMProperty("DasdFastWriteSeq",uint32)});
		dict.setCimProperty("IBMTSESS_VolumeStatistics", "Volume number", new CIMProperty[]{new CIMProperty("VolumeNumber",string)});
		dict.setCimProperty("IBMTSESS_VolumeStatistics", "Rank name", new CIMProperty[]{new CIMProperty("RankName",string)});
		dict.setCimProperty("IBMTSESS_VolumeStatistics", "Rank ID", new CIMProperty[]{new CIMProperty("RankID",uint32)});
		// CacheAvailable is the one boolean statistic, created from an empty string.
		dict.setCimProperty("IBMTSESS_VolumeStatistics", "Cache Available", new CIMProperty[]{new CIMProperty("CacheAvailable",new CIMValue("", CIMDataType.getPredefinedType(CIMDataType.BOOLEAN)))});
		dict.setCimProperty("IBMTSESS_VolumeStatistics", "DasdFastWrite del", new CIMProperty[]{new CIMProperty("DasdFastWriteDel",uint32)});
		dict.setCimProperty("IBMTSESS_VolumeStatistics", "RecCacheRead Misses", new CIMProperty[]{new CIMProperty("RecCacheReadMisses",uint32)});
		dict.setCimProperty("IBMTSESS_VolumeStatistics", "TrackProm. Failures", new CIMProperty[]{new CIMProperty("TrackPromFailures",uint32)});
		dict.setCimProperty("IBMTSESS_VolumeStatistics", "RecMode reads", new CIMProperty[]{new CIMProperty("RecModeReads",uint32)});
		dict.setCimProperty("IBMTSESS_VolumeStatistics", "NVS Allocations", new CIMProperty[]{new CIMProperty("NVSAllocations",uint32)});
		dict.setCimProperty("IBMTSESS_VolumeStatistics", "CC/XRC opsRead Count", new CIMProperty[]{new CIMProperty("CCXRCReadOps",uint32)});
		dict.setCimProperty("IBMTSESS_VolumeStatistics", "CC/XRC opsWrite Count", new CIMProperty[]{new CIMProperty("CCXRCWriteOps",uint32)});
		dict.setCimProperty("IBMTSESS_VolumeStatistics", "PPRC Transfers", new CIMProperty[]{new CIMProperty("PPRCTransfers",uint32)});
		dict.setCimProperty("IBMTSESS_VolumeStatistics", "CSC Delayed ops", new CIMProperty[]{new CIMProperty("CSCDelayedOps",uint32)});
		dict.setCimProperty("IBMTSESS_VolumeStatistics", "Cache Fast Write I/ORead Count", new CIMProperty[]{new CIMProperty("CacheFastWriteIOReadCount",uint32)});
		dict.setCimProperty("IBMTSESS_VolumeStatistics", "Cache Fast Write I/OWrite Count", new CIMProperty[]{new CIMProperty("CacheFastWriteIOWriteCount",uint32)});
		dict.setCimProperty("IBMTSESS_VolumeStatistics", "Quick write promotes", new CIMProperty[]{new CIMProperty("QuickWritePromotes",uint32)});
		dict.setCimProperty("IBMTSESS_VolumeStatistics", "Irregular track access", new CIMProperty[]{new CIMProperty("IrregularTrackAccess",uint32)});
		dict.setCimProperty("IBMTSESS_VolumeStatistics", "Irregular track access hits", new CIMProperty[]{new CIMProperty("IrregularTrackAccessHits",uint32)});

		
		// VolumeSpaceStatistics
		dict.setInstanceSupport("IBMTSESS_VolumeSpaceStatistics", 2);
		dict.setInstanceSupport("IBMTSESS_VolumeSpaceStatisticalData", 1);
		allCIMClasses.add("IBMTSESS_VolumeSpaceStatisticalData");
		
		dict.setPropertyForServerId("IBMTSESS_VolumeSpaceStatistics", "InstanceID");

		// Volume space statistics map Rank and Rank ID to string arrays and the remaining counters
		// to the DT_UINT64 template.
		dict.setCimProperty("IBMTSESS_VolumeSpaceStatistics", "I/O requestsRead Count", new CIMProperty[]{new CIMProperty("ReadIOOperations",uint32)});
		dict.setCimProperty("IBMTSESS_VolumeSpaceStatistics", "I/O requestsWrite Count", new CIMProperty[]{new CIMProperty("WriteIOOperations",uint32)});
		dict.setCimProperty("IBMTSESS_VolumeSpaceStatistics", "FixedBlockSec opsRead Count", new CIMProperty[]{new CIMProperty("BytesRead",uint32)});
		dict.setCimProperty("IBMTSESS_VolumeSpaceStatistics", "FixedBlockSec opsWrite Count", new CIMProperty[]{new CIMProperty("BytesWritten",uint32)});
		dict.setCimProperty("IBMTSESS_VolumeSpaceStatistics", "Response TimeRead Count", new CIMProperty[]{new CIMProperty("ReadTime",uint32)});
		dict.setCimProperty("IBMTSESS_VolumeSpaceStatistics", "Response TimeWrite Count", new CIMProperty[]{new CIMProperty("WriteTime",uint32)});
		dict.setCimProperty("IBMTSESS_VolumeSpaceStatistics", "Rank", new CIMProperty[]{new CIMProperty("RankNames",stringArray)});
		dict.setCimProperty("IBMTSESS_VolumeSpaceStatistics", "Rank ID", new CIMProperty[]{new CIMProperty("RankIDs",stringArray)});
		dict.setCimProperty("IBMTSESS_VolumeSpaceStatistics", "Number of DDMs", new CIMProperty[]{new CIMProperty("NumberofDDMs",uint32)});
		dict.setCimProperty("IBMTSESS_VolumeSpaceStatistics", "Sector Size", new CIMProperty[]{new CIMProperty("SectorSize",uint32)});
		dict.setCimProperty("IBMTSESS_VolumeSpaceStatistics", "Rank Type", new CIMProperty[]{new CIMProperty("RankType",uint32)});
		
		// StorageExtentStatistics
		dict.setInstanceSupport("IBMTSESS_StorageExtentStatistics", 2);
		// StorageExtentStatistics and FCPortStatistics get instance support and a server-id
		// property here but no column mappings.
		dict.setInstanceSupport("IBMTSESS_StorageExtentStatisticalData", 1);
		allCIMClasses.add("IBMTSESS_StorageExtentStatisticalData");
		
		dict.setPropertyForServerId("IBMTSESS_StorageExtentStatistics", "InstanceID");
		
		// FCPortStatistics
		dict.setInstanceSupport("IBMTSESS_FCPortStatistics", 2);
		dict.setInstanceSupport("IBMTSESS_FCPortStatisticalData", 1);
		allCIMClasses.add("IBMTSESS_FCPortStatisticalData");

		dict.setPropertyForServerId("IBMTSESS_FCPortStatistics", "InstanceID");		

}

	/**
	 *  This method is used to send error indication up to CIMOM side
	 */
	public static void sendProcessIndication(GenericProvider provider, String message)
	{	
		// Builds a CIM_ProcessIndication from the class fetched through the provider's CIMOM
		// handle in \root\ibm, sets the message and the current time, and passes it to
		// IndicationProcessor.irh. Any exception, including one from a null provider, is logged
		// and swallowed, so the retry loops that call this carry on as usual.
		try {
			CIMObjectPath cop = new CIMObjectPath("CIM_ProcessIndication","\\root\\ibm");
		    CIMInstance ci;
		    // The class definition is fetched again on every call instead of being kept.
		    ci = provider.getCIMOMHandle().getClass(cop, false).newInstance();
			ci.setProperty("IndicationIdentifier", new CIMValue(message, DT_STRING));
			Date date = new Date();			
			ci.setProperty("IndicationTime", new CIMValue(new CIMDateTime(date), DT_DATE));
			IndicationProcessor.irh.processAlert(ci);
		} catch(Exception e) {
		    TransactionThread.log.exception(e);
		}
	}
}
