/*
 * Refreshes a device's command-line listing cache in its own thread. run builds up to six esscli
 * command lines (server, volume space, volume, host connection, volume access and disk group),
 * each sent to the alternate address with "-b" when one is configured. When cmd is null all six
 * are refreshed; otherwise only the listing whose key matches cmd. doUpdate runs each command,
 * retries while its output ends in a failure line, and on success stores the output in the shared
 * cache under the device address and that key.
 */
package com.ibm.provider.ess;

import com.ibm.cimom.CIMOMHandle;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.DeviceConfiguration;

import java.util.Hashtable;
import java.util.Vector;

public class PrimeCache extends Thread 
{

    private Hashtable subCache = new Hashtable();
	private DeviceConfiguration devConfig;
	private CIMOMHandle cimomHandle;
	/**
	 * Holds the process most recently started by doUpdate; each try overwrites it.
	 */
	Process proc;
	
	/**
	 * Both retry settings are read from the global parameters once, when the class is first
	 * initialized.
	 */
	public static final int MAX_RETRY = TransactionThread.globalParms.maxRetry;
	public static final long RETRY_SLEEP = TransactionThread.globalParms.retryInterval;
    public static final String operationFailed = "Operation Failed.";

	/**
	 * Each of these four strings serves both as the cache key for its listing and as the value cmd
	 * must equal to select that listing alone.
	 */
	public static final String diskgroupFmt = "diskgroup-fmtdg,raid,width,dcap,rpm,dd,loc,status";
	public static final String volumeFmt = "volume-fmtvol,cap,units,voltype,lss,vs,label,volser";
	public static final String volumeSpaceFmt = "volumespace-fmtvs,raid,cap,free,fmt,on,vols,lss,status,ssid";
	public static final String volumeaccessFmt = "volumeaccess-fmtserver,vol,lun,ports,init,sz,host";
    /**
     * Null selects every listing; any other value matches at most one key, ignoring case, and a
     * value that matches none refreshes nothing.
     */
    private String cmd = null;
	
	public PrimeCache(DeviceConfiguration devConfig, CIMOMHandle cimomHandle)
	{
		this.devConfig = devConfig;
		this.cimomHandle = cimomHandle;
		this.cmd = null;
	}
	
	public PrimeCache(DeviceConfiguration devConfig, CIMOMHandle cimomHandle, String cmd)
	{
		this.devConfig = devConfig;
		this.cimomHandle = cimomHandle;
		this.cmd  = cmd;
	}

	public void run()
	{
		TransactionThread.log.info("PrimeCache","run", "Starting Thread Creating cache for ip " + devConfig.ipAddress);
        TransactionThread.log.info("PrimeCache","run", "Alternative ip = " + devConfig.ipAddressA);
		String cm[];
		
        /* *****************************************
		 * Server_Fmt
		 */
		
        int len = 2;
        // An alternate address adds two slots so "-b" and that address follow the base arguments.
        if ( devConfig.ipAddressA != null )
        {
             len = 4;
        }
        String cmdTmp[] = new String[len];
        
        cmdTmp[0] = "list";
        cmdTmp[1] = "server";
        if ( len == 4 )
        {
            cmdTmp[2] =  "-b";
            cmdTmp[3] = devConfig.ipAddressA;
        }
        // Each command is built before the cmd filter is checked, so skipped listings still cost a
        // build but are never run.
        cm = EssCLICmdHandler.buildCLICommand(devConfig,cmdTmp);
		// The server and host connection listings use plain words as cache keys instead of a
		// format constant.
		if (cmd == null ||  (cmd !=null && cmd.equalsIgnoreCase("server")) )
		    doUpdate(devConfig.ipAddress, cm, "server"); // Updates internal cache.				

		/* *****************************************
		 * VolumeSpace_fmtvs,raid,cap,free,fmt,on,vols,lss,status,ssid
		 */
        len = 4;
        if ( devConfig.ipAddressA != null )
        {
             len = 6;
        }
        cmdTmp = new String[len];
        
		cmdTmp[0] = "-fmt";
        cmdTmp[1] = "vs,raid,cap,free,fmt,on,vols,lss,status,ssid";
        cmdTmp[2] = "list";
        cmdTmp[3] = "volumespace";
		
		if ( len == 6 )
        {
            cmdTmp[4] =  "-b";
            cmdTmp[5] = devConfig.ipAddressA;
        }
        cm = EssCLICmdHandler.buildCLICommand(devConfig,cmdTmp);
		
        if (cmd == null ||  (cmd !=null && cmd.equalsIgnoreCase(volumeSpaceFmt)))
            doUpdate(devConfig.ipAddress, cm,volumeSpaceFmt);
		
		/* *****************************************
		 * ESS Volume_fmtvol,cap,units,voltype,lss,vs,label,volser
		 */
        len = 4;
        if ( devConfig.ipAddressA != null )
        {
             len = 6;
        }
        cmdTmp = new String[len];
        cmdTmp[0] = "-fmt";
        cmdTmp[1] = "vol,cap,units,voltype,lss,vs,label,volser";
        cmdTmp[2] = "list";
        cmdTmp[3] = "volume";
        if ( len == 6 )
        {
            cmdTmp[4] =  "-b";
            cmdTmp[5] = devConfig.ipAddressA;
        }
        cm = EssCLICmdHandler.buildCLICommand(devConfig,cmdTmp);
    		
          if (cmd == null ||  (cmd !=null && cmd.equalsIgnoreCase(volumeFmt)))
          	doUpdate(devConfig.ipAddress, cm, volumeFmt);		
			
        /* *****************************************
		 * ESS HostConnection
		 */
        len = 4;
        if ( devConfig.ipAddressA != null )
        {
             len = 6;
        }
        cmdTmp = new String[len];
        cmdTmp[0] = "list";
        cmdTmp[1] = "hostconnection";
        cmdTmp[2] = "-d";
        // Scopes the host connection listing to this device's id, so this command needs
        // devConfig.id set.
        cmdTmp[3] = "ess=" + devConfig.id;
        if ( len == 6 )
        {
            cmdTmp[4] =  "-b";
            cmdTmp[5] = devConfig.ipAddressA;
        }
        cm = EssCLICmdHandler.buildCLICommand(devConfig,cmdTmp);
        
        if (cmd == null ||  (cmd !=null && cmd.equalsIgnoreCase("hostconnection")))
         	doUpdate(devConfig.ipAddress, cm,"hostconnection");

        /* *****************************************
		 * ESS VolumeAccess_fmtserver,vol,lun,ports,init,sz,host
		 */	
        len = 4;
        if ( devConfig.ipAddressA != null )
        {
             len = 6;
        }
        cmdTmp = new String[len];
        cmdTmp[0] = "-fmt";
        cmdTmp[1] = "server,vol,lun,ports,init,sz,host";
        cmdTmp[2] = "list";
        cmdTmp[3] = "volumeaccess";
        
        if ( len == 6 )
        {
            cmdTmp[4] =  "-b";
            cmdTmp[5] = devConfig.ipAddressA;
        }
        
        
		cm = EssCLICmdHandler.buildCLICommand(devConfig,cmdTmp);
		if (cmd == null ||  (cmd !=null && cmd.equalsIgnoreCase(volumeaccessFmt)))
		  doUpdate(devConfig.ipAddress, cm,volumeaccessFmt);		

        /* *****************************************
		 * ESS DiskGroup_Fmt dg,raid,width,dcap,rpm,dd,loc,status
		 * 
		 * Prepare the esscli command string to execute to obtain DiskGroups and update cache
		 */	
        len = 4;
        if ( devConfig.ipAddressA != null )
        {
             len = 6;
        }
        cmdTmp = new String[len];
        cmdTmp[0] = "-fmt";
        cmdTmp[1] = "dg,raid,width,dcap,rpm,dd,loc,status";
        cmdTmp[2] = "list";
        cmdTmp[3] = "diskgroup";
        if ( len == 6 )
        {
            cmdTmp[4] =  "-b";
            cmdTmp[5] = devConfig.ipAddressA;
        }
		cm = EssCLICmdHandler.buildCLICommand(devConfig,cmdTmp);
        if (cmd == null ||  (cmd !=null && cmd.equalsIgnoreCase(diskgroupFmt)))
		    doUpdate(devConfig.ipAddress, cm,diskgroupFmt);
        	
		TransactionThread.log.info("PrimeCache","run", "Ending Thread Creating cache for ip " + devConfig.ipAddress);
	}		
	
	/**
	 * The cmd parameter here is the cache key, not the cmd field. Output is gathered into out;
	 * only its last line is checked, and an empty output counts as success and is cached.
	 */
	private void doUpdate(String ipAddress, String command[], String cmd)
	{
		int ret = 1;
		int retry = 0;
		boolean trying = true;
        Vector out = new Vector();
		while( trying )
		{	
			try 
			{
				proc = Runtime.getRuntime().exec(command);
				EssCLICmdHandler.getResultFromProcess(proc,out);
				// A last line containing "Operation Failed." marks the run as failed and starts a
				// retry.
				if ((out.size() > 0) && (((String)out.get(out.size() -1)).indexOf(operationFailed)!= -1))
				{
					trying = true;
					retry++;
                    
					// With MAX_RETRY at 3, failures on the first three runs each sleep and retry;
					// a fourth failure makes retry 4 and ends the loop, so the command runs at
					// most MAX_RETRY + 1 times.
					if (retry > MAX_RETRY)
					{
						TransactionThread.log.debugMessage("Esscli failed for command " + cmd + ", retry attempts exceeded", null);
						trying = false;
						ret = 0;// retries exhausted, skip the cache update
					}
					else
					{	
						TransactionThread.log.debugMessage("Esscli failed for command " + cmd + ", trying again...", null);
                        Thread.sleep(RETRY_SLEEP);
					}
                    // Clearing here keeps a retry's output from being mixed with the failed run's
                    // lines.
                    out.clear();
				}
				else
				{
					trying = false;
				}
			} 
			catch (Exception e) 
			{
				// A command that cannot be run, or an interrupted sleep, ends the tries and leaves
				// the cache entry unchanged.
				TransactionThread.log.exception(e);
				trying = false;
				ret = 0;
			}	
		}
		
        // ret is 0 when retries run out or the command fails; then the cache entry for this key is
        // left unchanged.
        if (ret != 0)
        {
            // The device id is added to the output before it is stored, so cached entries carry
            // the id of the device they came from.
            EssCLICmdHandler.appendEssID(out, devConfig.id );
            EssCLICmdHandler.updateCache(ipAddress,cmd,out);
        }
    }
    	

}
