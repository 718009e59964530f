/*
 * Runs one background thread per device configuration. Every poll interval it re-runs the esscli
 * listings named as keys in EssCLICmdHandler.getEssCommands for the device's address and refreshes
 * EssCLICmdHandler's cache with their output. The command lines are built once before the loop;
 * each cycle runs the matching one for each key and retries while the last output line reports a
 * failure. When event subscribers exist, new output is compared with the cached copy, and a
 * CIM_ProcessIndication goes through IndicationProcessor on a change, on exhausted retries or when
 * a clear is seen. Clear requests arrive through the static essClearCache table, where setClear
 * marks an address and getClear reads and resets that mark.
 */
package com.ibm.provider.ess;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMDateTime;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMValue;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.http.TransactionThread;
import com.ibm.indication.IndicationProcessor;
import com.ibm.provider.common.DeviceConfiguration;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One instance serves one device address, and its constructor must run before getClear is asked
 * about that address.
 */
public class CacheUpdate extends Thread {
    private DeviceConfiguration devConfig;
    /**
     * Each cycle sets this from whether any command key exists; exhausted retries or a seen clear
     * turn it false, which ends the pass over the keys.
     */
    private boolean updateCache = true;
    /**
     * Set only when retries run out, and then makes the code drop the whole cache for this
     * address.
     */
    private boolean clearCache = false;
    /**
     * Collects clear or shrinking-table signals and turns them into one generic indication after
     * the current key.
     */
    private boolean sendEvent = false;
    /**
     * Each constant joins a listing name, the marker "-fmt" and a column list. The whole string is
     * the command key matched in run(), and the text after "-fmt" is passed as the -fmt argument;
     * for example, volumeSpaceFmt gives "vs,raid,cap,free,fmt,on,vols,lss,status,ssid".
     */
    public final static String volumeaccessFmt = "volumeaccess-fmt"+"server,vol,lun,ports,init,sz,host";
    public final static String diskgroupFmt = "diskgroup-fmt"+"dg,raid,width,dcap,rpm,dd,loc,status";
    public final static String volumeFmt = "volume-fmt"+"vol,cap,units,voltype,lss,vs,label,volser";
    public final static String volumeSpaceFmt = "volumespace-fmt" + "vs,raid,cap,free,fmt,on,vols,lss,status,ssid";
    /**
     * Looked for in the last line of a command's output to decide whether to run it again.
     */
    public final static String operationFailed = "Operation Failed.";
    /**
     * Both values are read once from globalParms at class initialization, so later changes there
     * don't reach them. A failing command runs up to MAX_RETRY + 1 times, with RETRY_SLEEP
     * milliseconds between attempts.
     */
    public static final int MAX_RETRY = TransactionThread.globalParms.maxRetry; // maximum retries for esscli
    public static final long RETRY_SLEEP = TransactionThread.globalParms.retryInterval; // sleep intervals for esscli retries
    private boolean retry;
    private int retry_count;
    private CIMOMHandle cimomHandle;
    /**
     * Template for every indication; it is fetched before the first sleep and again at the start
     * of any cycle where it is still null.
     */
    CIMClass processIndClass;
    /**
     * Reset to null for each key, so a null after the branch chain means no exec ran; the server
     * branch may legitimately run none.
     */
    Process proc;
    /**
     * Subscriber count sampled once per cycle; above zero it turns on comparison and change
     * indications.
     */
    int subscriber;
    /**
     * Keys are the bare listing names or the fmt constants to refresh. commandHashAfter is read
     * again after each command to see whether entries were removed meanwhile.
     */
    Hashtable commandHash,commandHashAfter;
    
    /**
     * Stores a no-clear flag for the address so that getClear can unbox the value for it.
     */
    public CacheUpdate(DeviceConfiguration devConfig, CIMOMHandle cimomHandle) {
        this.devConfig = devConfig;
        this.cimomHandle = cimomHandle;
        essClearCache.put(this.devConfig.ipAddress, Boolean.FALSE);
    }
    
    /**
     * Waits one poll interval, builds the argument array for each listing once, then loops
     * forever: sleep, run each command key, compare or store the output, and raise indications.
     */
    public void run() {        
        Vector result = new Vector();
        Vector serverResult = null;
                
        TransactionThread.log.debugMessage("Starting Thread Updating cache for ip " + devConfig.ipAddress, devConfig.ipAddress);
        TransactionThread.log.debugMessage("Caching Thread sleeping for " + TransactionThread.globalParms.pollInterval, new Integer(TransactionThread.globalParms.pollInterval));
        TransactionThread.log.debugMessage("Alternative ip = " + devConfig.ipAddressA, devConfig.ipAddressA );
        try {
            // A failure here is only logged, because the class is fetched again inside the loop.
            processIndClass = cimomHandle.getClass(new CIMObjectPath("CIM_ProcessIndication","\\root\\ibm"),false);
            sleep(TransactionThread.globalParms.pollInterval);                     // Sleep Interval Start Time
        }catch (Exception ex) {
            TransactionThread.log.exception(ex);
        }                  
        String[] esscliCmd;  
        // Building volumespace
        if(this.devConfig.ipAddressA!=null) esscliCmd = new String[6];
        else esscliCmd = new String[4];
        
        // The arguments are -fmt, the column list, list and volumespace, plus -b and the
        // alternative address when one is configured, which is why six slots were allocated
        // instead of four.
        esscliCmd[0] ="-fmt";
        // Adding 4 to indexOf("-fmt") skips the four-character marker, so "volumespace-fmtvs,..."
        // yields the column list that follows it.
        esscliCmd[1] =volumeSpaceFmt.substring(volumeSpaceFmt.indexOf("-fmt") + 4);
        esscliCmd[2] ="list";
        esscliCmd[3] ="volumespace";
        if(this.devConfig.ipAddressA!=null) 
        {
            esscliCmd[4] ="-b";
            esscliCmd[5] = this.devConfig.ipAddressA;
        }
        
        // buildCLICommand turns the argument array into the full process command. All command
        // arrays are built here, once, and are not rebuilt inside the loop.
        String[] volumespaceCmd = EssCLICmdHandler.buildCLICommand(devConfig, esscliCmd);    // esscli list volumespace 
        
        String tmpstr="";
        // Logs only position 0 and positions from 5 up to the argument count, skipping 1 to 4;
        // with four arguments only position 0 is logged, and with six, positions 0 and 5.
        for(int icc=0;icc<esscliCmd.length;icc++)
        {
            if(icc==1 || icc==2 || icc==3 || icc==4) continue;
            if(volumespaceCmd[icc]!=null)
                tmpstr=tmpstr+" "+volumespaceCmd[icc];
        }
        TransactionThread.log.getMemory("volumespace Command = " + tmpstr);
        
        // Building diskgroup
        if(this.devConfig.ipAddressA!=null) 
        {
            // Here the -b slots are filled before the listing arguments, which is harmless because
            // every index is set explicitly.
            esscliCmd = new String[6];
            esscliCmd[4] ="-b";
            esscliCmd[5] = this.devConfig.ipAddressA;
        }
        else esscliCmd = new String[4];
        esscliCmd[0] ="-fmt";
        esscliCmd[1] =diskgroupFmt.substring(diskgroupFmt.indexOf("-fmt") + 4);
        esscliCmd[2] ="list";
        esscliCmd[3] ="diskgroup";
        
        String[] diskgroupCmd = EssCLICmdHandler.buildCLICommand(devConfig, esscliCmd);    // esscli list diskgroup
        
        tmpstr="";
        for(int icc=0;icc<esscliCmd.length;icc++)
        {
            if(icc==1 || icc==2 || icc==3 || icc==4) continue;
            if(diskgroupCmd[icc]!=null)
                tmpstr=tmpstr+" "+diskgroupCmd[icc];
        }
        TransactionThread.log.getMemory("diskgroup Command = " + tmpstr);     

        if(this.devConfig.ipAddressA!=null) 
        {
            // This volumeaccess form puts -nohdr first and asks only for the vol and init columns,
            // so it needs five slots, or seven with -b.
            esscliCmd = new String[7];
            esscliCmd[5] ="-b";
            esscliCmd[6] = this.devConfig.ipAddressA;
        }
        else esscliCmd = new String[5];
        esscliCmd[0] ="-nohdr";        
        esscliCmd[1] ="-fmt";
        esscliCmd[2] ="vol,init";
        esscliCmd[3] ="list";
        esscliCmd[4] ="volumeaccess";
        
        String[] volumeaccessCmd = EssCLICmdHandler.buildCLICommand(devConfig, esscliCmd);    // esscli list volumeaccess
        
        tmpstr="";
        for(int icc=0;icc<esscliCmd.length;icc++)
        {
            if(icc==1 || icc==2 || icc==3 || icc==4) continue;
            if(volumeaccessCmd[icc]!=null)
                tmpstr=tmpstr+" "+volumeaccessCmd[icc];
        }
        TransactionThread.log.getMemory("volumeaccess Command = " + tmpstr);        
       
        // volumeaccess with parameters
        if(this.devConfig.ipAddressA!=null) 
        {
            esscliCmd = new String[6];
            esscliCmd[4] ="-b";
            esscliCmd[5] = this.devConfig.ipAddressA;
        }
        else esscliCmd = new String[4];
        // This second volumeaccess form uses the full volumeaccessFmt column list, and unlike the
        // -nohdr form its output goes through appendEssID.
        esscliCmd[0] ="-fmt";        
        esscliCmd[1] =volumeaccessFmt.substring(volumeaccessFmt.indexOf("-fmt") + 4);
        esscliCmd[2] ="list";
        esscliCmd[3] ="volumeaccess";
        
        String[] volumeaccessWithParamCmd = EssCLICmdHandler.buildCLICommand(devConfig, esscliCmd);    // esscli list volumeaccess
        
        tmpstr="";
        for(int icc=0;icc<esscliCmd.length;icc++)
        {
            if(icc==1 || icc==2 || icc==3 || icc==4) continue;
            if(volumeaccessWithParamCmd[icc]!=null)
                tmpstr=tmpstr+" "+volumeaccessWithParamCmd[icc];
        }
        TransactionThread.log.getMemory("volumeaccessWithParam Command = " + tmpstr);
        
        if(this.devConfig.ipAddressA != null) esscliCmd = new String[6];
        else esscliCmd = new String[4];
        // hostconnection and port are filtered with -d ess= and the device id; their keys in the
        // command table are the bare names, not fmt constants.
        esscliCmd[0] ="list";
        esscliCmd[1] ="hostconnection";
        esscliCmd[2] ="-d";
        esscliCmd[3] ="ess="+this.devConfig.id;
        if(this.devConfig.ipAddressA != null){
            esscliCmd[4] ="-b";
            esscliCmd[5] = this.devConfig.ipAddressA;
        }
        String[] hostconnectionCmd = EssCLICmdHandler.buildCLICommand(devConfig, esscliCmd);    // esscli list hostconnection -d ess=id
        tmpstr="";
        for(int icc=0; icc<esscliCmd.length; icc++){
            if(icc==1 || icc==2 || icc==3 || icc==4) continue;
            if(hostconnectionCmd[icc]!=null)
                tmpstr=tmpstr+" "+hostconnectionCmd[icc];
        }
        TransactionThread.log.getMemory("hostconnection Command = " + tmpstr);
        
        if(this.devConfig.ipAddressA!=null) esscliCmd = new String[6];
        else esscliCmd = new String[4];
        esscliCmd[0] ="-fmt";        
        esscliCmd[1] =volumeFmt.substring(volumeFmt.indexOf("-fmt") + 4);
        esscliCmd[2] ="list";
        esscliCmd[3] ="volume";
        
        if(this.devConfig.ipAddressA!=null) 
        {
            esscliCmd[4] ="-b";
            esscliCmd[5] = this.devConfig.ipAddressA;
        }
        
        String[] volumeCmd = EssCLICmdHandler.buildCLICommand(devConfig, esscliCmd);    // esscli list volume
        
        tmpstr="";
        for(int icc=0;icc<esscliCmd.length;icc++)
        {
            if(icc==1 || icc==2 || icc==3 || icc==4) continue;
            if(volumeCmd[icc]!=null)
                tmpstr=tmpstr+" "+volumeCmd[icc];
        }
        TransactionThread.log.getMemory("volume Command = " + tmpstr);
        
        if(this.devConfig.ipAddressA!=null) esscliCmd = new String[6];
        else esscliCmd = new String[4];
        esscliCmd[0] ="list";        
        esscliCmd[1] ="port";
        esscliCmd[2] ="-d";
        esscliCmd[3] ="ess="+this.devConfig.id;
        
        if(this.devConfig.ipAddressA!=null) 
        {
            esscliCmd[4] ="-b";
            esscliCmd[5] = this.devConfig.ipAddressA;
        }
        
        String[] portCmd = EssCLICmdHandler.buildCLICommand(devConfig, esscliCmd);    // esscli list port -d ess=id
        
        tmpstr="";
        for(int icc=0;icc<esscliCmd.length;icc++)
        {
            if(icc==1 || icc==2 || icc==3 || icc==4) continue;
            if(portCmd[icc]!=null)
                tmpstr=tmpstr+" "+portCmd[icc];
        }
        TransactionThread.log.getMemory("port Command = " + tmpstr);

        // server takes only "list server": two slots, or four with -b at indices 2 and 3.
        if(this.devConfig.ipAddressA!=null) esscliCmd = new String[4];
        else esscliCmd = new String[2];
        esscliCmd[0] ="list";        
        esscliCmd[1] ="server";
        
        if(this.devConfig.ipAddressA!=null) 
        {
            esscliCmd[2] ="-b";
            esscliCmd[3] = this.devConfig.ipAddressA;
        }
        
        String[] serverCmd = EssCLICmdHandler.buildCLICommand(devConfig, esscliCmd);    // esscli list server
        
        tmpstr="";
        for(int icc=0;icc<esscliCmd.length;icc++)
        {
            // With at most four arguments, this loop logs only position 0.
            if(icc==1 || icc==2 || icc==3 || icc==4) continue;
            if(serverCmd[icc]!=null)
                tmpstr=tmpstr+" "+serverCmd[icc];
        }
        TransactionThread.log.getMemory("server Command = " + tmpstr);
        // Each pass is one refresh cycle; an exception anywhere inside skips the rest of that
        // cycle.
        while (true) {
            try {
                if (processIndClass == null)
                    processIndClass = cimomHandle.getClass(new CIMObjectPath("CIM_ProcessIndication","\\root\\ibm"),false);
                System.gc();
                TransactionThread.log.debugMessage ("Caching Thread sleeping for " + TransactionThread.globalParms.pollInterval, new Integer(TransactionThread.globalParms.pollInterval));
                TransactionThread.log.getMemory("CacheUpdate, before sleep");
                sleep(TransactionThread.globalParms.pollInterval);                     // Sleep Interval Start Time
                System.gc();
                // number of indication subscribers
                subscriber = IndicationProcessor.irh.getNumberEventSubscribers();
                TransactionThread.log.debugMessage("Number of Subscriber = " + subscriber, new Integer (subscriber));

                // Flags are reset for the new cycle; updateCache is set below once the key list is
                // known.
                sendEvent = false;
                clearCache = false;
                
                TransactionThread.log.debugMessage("Resuming Updating cache for ip " + devConfig.ipAddress, devConfig.ipAddress);
                
                // A clear requested during the sleep is consumed here, since getClear resets the
                // mark. Its only effect is the generic indication sent after the first key.
                if (getClear(this.devConfig.ipAddress)) {
                    sendEvent = true;
                }
                    
                // A null table means nothing is registered for this address, and the cycle ends at
                // once and goes back to sleep.
                commandHash = EssCLICmdHandler.getEssCommands(devConfig.ipAddress);
                if (commandHash == null) continue;
                // Kept so that, after each command, a smaller table shows that entries were
                // removed while this cycle ran.
                int commandHashSize = commandHash.size();
                Enumeration commands = commandHash.keys();
                int iteration = 0;
                // With no keys the loop below doesn't run, so even a clear consumed above sends no
                // indication this cycle.
                if (commands.hasMoreElements()) {
                    updateCache = true;
                }else {
                    updateCache = false;
                }
                
                String newcmd = null;
                // Keys come in Hashtable enumeration order, which is unspecified; a false
                // updateCache stops the pass before the next key.
                while (commands.hasMoreElements() && updateCache) {                                         
                    String command = (String)commands.nextElement();    // Esscli Command
                    TransactionThread.log.debugMessage("command being executed = "+command, command);
                    proc = null;
                    
                    // retry_count counts failed attempts of this key only.
                    retry = true;
                    retry_count=0;
                    while(retry) {
                        
                        // Each branch runs its prebuilt command and collects the output lines into
                        // a fresh result. All branches except the -nohdr volumeaccess form and
                        // server append the device id through appendEssID, and newcmd names the
                        // listing in indication texts.
                        if(command.equalsIgnoreCase("hostconnection")){
                            proc = Runtime.getRuntime().exec(hostconnectionCmd);
                            TransactionThread.log.getMemory("CacheUpdate, after exec for cammand " + command + proc);
                            result = new Vector();
                            EssCLICmdHandler.getResultFromProcess(proc, result);
                            EssCLICmdHandler.appendEssID(result, this.devConfig.id);
                            newcmd = "hostconnection";
                        }
                        else if(command.equalsIgnoreCase(volumeFmt))
                        {
                        	// This key is the whole volumeFmt constant, "volume-fmtvol,cap,...",
                        	// not the bare listing name.
                        	proc = Runtime.getRuntime().exec(volumeCmd);
                                TransactionThread.log.getMemory("CacheUpdate, after exec for cammand " + command + proc);
                        	result = new Vector();
                        	EssCLICmdHandler.getResultFromProcess(proc, result);
                                EssCLICmdHandler.appendEssID(result, this.devConfig.id);
                                newcmd = "volume";
                        }else if(command.equalsIgnoreCase("port"))
                        {
                        	proc = Runtime.getRuntime().exec(portCmd);  
                                TransactionThread.log.getMemory("CacheUpdate, after exec for cammand " + command + proc);                            
                        	result = new Vector();
                        	EssCLICmdHandler.getResultFromProcess(proc, result);
                                EssCLICmdHandler.appendEssID(result, this.devConfig.id);
                                newcmd = "port";
                        }
                        else if(command.equalsIgnoreCase("volumeaccess"))
                        {
                        	proc = Runtime.getRuntime().exec(volumeaccessCmd);
                                TransactionThread.log.getMemory("CacheUpdate, after exec for cammand " + command + proc);                            
                        	result = new Vector();
                        	EssCLICmdHandler.getResultFromProcess(proc, result);
                                newcmd = "volumeaccess";
                        }
                        else if(command.equalsIgnoreCase(volumeSpaceFmt))
                        {
                            proc = Runtime.getRuntime().exec(volumespaceCmd);
                            TransactionThread.log.getMemory("CacheUpdate, after exec for cammand " + command + proc);                            
                            result = new Vector();
                            EssCLICmdHandler.getResultFromProcess(proc, result);
                            EssCLICmdHandler.appendEssID(result, this.devConfig.id);
                            newcmd = "volumespace";
                        }
                        else if(command.equalsIgnoreCase(volumeaccessFmt))
                        {
                            proc = Runtime.getRuntime().exec(volumeaccessWithParamCmd);
                            TransactionThread.log.getMemory("CacheUpdate, after exec for cammand " + command + proc);
                            result = new Vector();
                            EssCLICmdHandler.getResultFromProcess(proc, result);
                            EssCLICmdHandler.appendEssID(result, this.devConfig.id);
                            // Both volumeaccess forms report the same name in indication texts.
                            newcmd = "volumeaccess";
                        }
                        else if(command.equalsIgnoreCase(diskgroupFmt))
                        {
                            proc = Runtime.getRuntime().exec(diskgroupCmd);
                            TransactionThread.log.getMemory("CacheUpdate, after exec for cammand " +command + proc);
                            result = new Vector();
                            EssCLICmdHandler.getResultFromProcess(proc, result);
                            EssCLICmdHandler.appendEssID(result, this.devConfig.id);
                            newcmd = "diskgroup";
                        }
                        else if (command.equalsIgnoreCase("server")) {
                            result = new Vector();
                            
                            // Server output is taken from the cache or one exec, and then reused
                            // on every pass. A failed listing is dropped and fetched again.
                            if(serverResult != null) {
                                result = serverResult;
                            }else
                            {
                                // A cached server listing is used before any exec is tried; in
                                // that case proc stays null, which the check below allows for
                                // server.
                                serverResult = EssCLICmdHandler.lookupCache(devConfig.ipAddress, "server");
                                if (serverResult == null) {
                                    proc = Runtime.getRuntime().exec(serverCmd);
                                    TransactionThread.log.getMemory("CacheUpdate, after exec for cammand " +command + proc);
                                    serverResult = new Vector();
                                    EssCLICmdHandler.getResultFromProcess(proc, serverResult);
                                } 
                                result = serverResult;
                            }
                            newcmd = "server";
                        }
                        
                        // no esscli command was run for this entry
                        if (proc == null && !command.equalsIgnoreCase("server")) {
                            // Clearing retry makes the continue leave the retry loop instead of
                            // running it again.
                            retry = false;
                            continue;
                        }            
                        
                        TransactionThread.debugger.Debug("Size of result vector = " + result.size());
                        // A command counts as failed only when its last line contains "Operation
                        // Failed."; empty output counts as success.
                        if(result.size()>0 && ((String)result.get(result.size()-1)).indexOf(operationFailed) != -1){ 
                            retry = true;
                            retry_count++;
                            // With MAX_RETRY of 3, failures 1 to 3 sleep and run again; the fourth
                            // makes retry_count 4, which exceeds 3, so the key is given up after
                            // four executions.
                            if(retry_count > MAX_RETRY){
                                TransactionThread.log.debugMessage("Esscli failed, retry attempts exceeded ", null);                            
                                // Giving up stops the pass over the keys and selects the
                                // whole-cache clear below.
                                updateCache = false;
                                clearCache = true;
                                retry = false;
                            }else{
                                TransactionThread.log.debugMessage("Esscli failed, tryin again... ", null);                                
                                sleep(RETRY_SLEEP);
                            }
                            // When retries are exhausted, an empty result is what reaches the
                            // later code. For "server" the shared serverResult is dropped so that
                            // it is fetched again.
                            if (command.equalsIgnoreCase("server")) serverResult = null;
                            result = new Vector();
                            continue;                            
                        }else {
                            retry = false;
                        }
                       
                } //while retry
                    
                // check for a clear so that the result is not cached again
                if (getClear(this.devConfig.ipAddress)) {
                    // Besides skipping the store, this sends the generic indication after this key
                    // and, since updateCache stays false, ends the pass.
                    updateCache = false;
                    sendEvent = true;
                }
                yield();
                
                TransactionThread.log.getMemory("CacheUpdate, for after command excution "+command);
                if (updateCache) {
                    TransactionThread.log.debugMessage("Begin Updating cache ", null);
                    // The table is read again after the command ran; if it now has fewer entries
                    // than at the start of the cycle, this key's output is not stored.
                    commandHashAfter = EssCLICmdHandler.getEssCommands(devConfig.ipAddress);
                    if (commandHashAfter.size() < commandHashSize) {
                        // clear transaction happened
                        if (subscriber > 0) {
                            // With subscribers, the removal is announced by the generic indication
                            // after this key.
                            sendEvent = true;
                        }
                    }else {
                        
                        // compare with the cached result only when there are subscribers to notify
                        if (subscriber > 0) { 
                      // If lookupCache returns null here, previousResult stays null and the
                      // entry is filled without comparing.
                      Vector cachedResult = EssCLICmdHandler.lookupCache(devConfig.ipAddress, command);
                      // The copy lets the first-line removal and reinsertion below happen without
                      // touching the cached vector.
                      Vector previousResult = cachedResult == null ? null : new Vector(cachedResult);
                            TransactionThread.log.getMemory("CacheUpdate, UpdateCache loop with indic for V2 (org. Vec). ");
                            // There are three outcomes. If both vectors are non-empty they are
                            // compared; if nothing is cached and the output is non-empty, it is
                            // stored without an indication; otherwise, for example empty output or
                            // an empty cached entry, this key's entry is cleared.
                            if(result!=null && !result.isEmpty() && previousResult!=null && !previousResult.isEmpty())
                            {
                                // The first lines are saved so they can be put back after the
                                // comparison.
                                String temp1 = (String) result.get(0);
                                String temp2 = (String) previousResult.get(0);
                                // For every key except the plain volumeaccess key, the first line
                                // is left out of the comparison; that form runs with -nohdr.
                                if(!command.equalsIgnoreCase("volumeaccess"))
                                {
                                    result.removeElementAt(0);  // removing first element
                                    previousResult.removeElementAt(0);  // removing first element                               
                                }

                                // Vector.equals compares line by line in order, so the same lines
                                // in a new order count as a change.
                                if (result.equals(previousResult)) {
                                    TransactionThread.log.debugMessage("Command "+command+" has not changed", null);                            
                                    result.insertElementAt(temp1, 0);
                                    previousResult.insertElementAt(temp2, 0);                            
                                }else {
                                    if(!command.equalsIgnoreCase("volumeaccess"))
                                    {
                                        result.insertElementAt(temp1, 0); // inserting back first element
                                        previousResult.insertElementAt(temp2, 0);   // inserting back first element                               
                                    }
                                    TransactionThread.log.debugMessage("Updating command for a change = "+command,command);
                                    // Only a changed listing is stored here; an unchanged one
                                    // leaves the cache as it was.
                                    EssCLICmdHandler.updateCache(devConfig.ipAddress, command, result);
                                    TransactionThread.log.getMemory("CacheUpdate, UpdateCache done with indic for command "+command);
                                     // Each change raises one indication stamped with the current
                                     // time and naming newcmd and the device id.
                                     CIMInstance indication = processIndClass.newInstance();
                                     indication.setProperty("IndicationTime", new CIMValue(new CIMDateTime(), CIMDataType.getPredefinedType(CIMDataType.DATETIME)));
                                     indication.setProperty("IndicationIdentifier", new CIMValue("Cache update detected configuration change for " + newcmd + " from " +devConfig.id, CIMDataType.getPredefinedType(CIMDataType.STRING)));

                                    IndicationProcessor.irh.processAlert(indication);                                
                                }
                            }else if (previousResult == null && result != null && !result.isEmpty())
                            {
                                EssCLICmdHandler.updateCache(devConfig.ipAddress, command, result);
                            }else
                            {
                                TransactionThread.log.debugMessage("Command "+command+" was missing", null);                                        
                                EssCLICmdHandler.clearCache(devConfig.ipAddress,command);
                            }                    
                            
                        }else {
                            // Without subscribers nothing is compared or announced, and even empty
                            // output is stored.
                            TransactionThread.log.debugMessage("Updating command without comparing= "+command,command);                                        
                            //updating cache without comparing
                            EssCLICmdHandler.updateCache(devConfig.ipAddress, command, result);
                        }
                        
                        // check if a clearcache has happened after initiating caching of a particular ESS
                        if (getClear(this.devConfig.ipAddress)) {
                            TransactionThread.log.debugMessage("Clear happened during updating command= "+command,command);                                        
                            // A clear that arrives during the update drops every entry for this
                            // address and is announced. The break then ends the pass, skipping the
                            // remaining keys and this key's generic indication.
                            EssCLICmdHandler.clearCache(devConfig.ipAddress);
                            getClear(this.devConfig.ipAddress);
                                CIMInstance indication = processIndClass.newInstance();
                                indication.setProperty("IndicationTime", new CIMValue(new CIMDateTime(), CIMDataType.getPredefinedType(CIMDataType.DATETIME)));
                                indication.setProperty("IndicationIdentifier", new CIMValue("Cache update detected clear cache while updating " + newcmd + " from " +devConfig.id, CIMDataType.getPredefinedType(CIMDataType.STRING)));
                                IndicationProcessor.irh.processAlert(indication);                            
                            break;
                        }
                    }
                }else if (clearCache) {
                    // Reached after retries ran out for this key: the whole cache for this address
                    // is dropped and one failure indication is raised.
                    TransactionThread.log.debugMessage( "Clearing cache for failed esscli", null);
                    EssCLICmdHandler.clearCache(this.devConfig.ipAddress);
                    CIMInstance indication = processIndClass.newInstance();
                    indication.setProperty("IndicationTime", new CIMValue(new CIMDateTime(), CIMDataType.getPredefinedType(CIMDataType.DATETIME)));
                    indication.setProperty("IndicationIdentifier", new CIMValue("Cache update failed, clearing cache from " +devConfig.id, CIMDataType.getPredefinedType(CIMDataType.STRING)));

                    IndicationProcessor.irh.processAlert(indication);                            
                }
                
                // sendEvent is reset before the indication is built, so each raising of the flag
                // yields at most one generic indication.
                if(sendEvent)
                {
                    sendEvent = false;
                    CIMInstance indication = processIndClass.newInstance();
                    indication.setProperty("IndicationTime", new CIMValue(new CIMDateTime(), CIMDataType.getPredefinedType(CIMDataType.DATETIME)));
                    indication.setProperty("IndicationIdentifier", new CIMValue("Cache update detected unknown configuration change for " + devConfig.id, CIMDataType.getPredefinedType(CIMDataType.STRING)));
                    IndicationProcessor.irh.processAlert(indication);                                                                   
                    TransactionThread.log.debugMessage("Event send for change in Cache", null);                                                            
                }
            }
            }
            catch (Exception e) {
                // Exceptions from exec, sleep, the handler or indication delivery end only this
                // cycle; the while(true) loop then starts the next one after another sleep.
                TransactionThread.log.exception(e);
            }
        }                         
    }

    /**
     * Maps each device address to a Boolean pending-clear flag, shared by all instances. setClear
     * and getClear update it under the class lock.
     */
    public static Hashtable essClearCache = new Hashtable();
    
    /**
     * Marks a clear request for the address; several calls before the next getClear collapse into
     * one.
     */
    public static synchronized void setClear(String p_ipAddress) {
        essClearCache.put(p_ipAddress, Boolean.TRUE);
    }
    
    /**
     * Test and reset: returns true once per setClear, then false until the next one. The address
     * must already have an entry, from the constructor or setClear, because a missing entry would
     * be unboxed from null.
     */
    public synchronized static boolean getClear(String p_ipAddress) {
        if(((Boolean)essClearCache.get(p_ipAddress)).booleanValue()){
            essClearCache.put(p_ipAddress, Boolean.FALSE);
            return true;
        }
        return false;
    }        
    
}
