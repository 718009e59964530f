package com.ibm.provider.ess;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.GenericProvider;
import com.ibm.provider.common.RequestContext;
import com.ibm.storage.util.tickettaker.TicketTaker;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class EssProvider extends GenericProvider implements EssProviderConstants
{
	// Maps an ess object id to its device configuration.
	public static Hashtable     id2DevConf= new Hashtable();   // keyed on ess object id
	public        	 Hashtable    ipToIPA = new Hashtable();
	Hashtable            		  portInfo = new Hashtable();
	Hashtable    perfStatsThreads     = new Hashtable();   // collection of performance stat threads
	private EssNIHandler essNIHandler;
	private EssNNNHandler essNNNHandler;
	private static Hashtable hEssNIEventHandlers = new Hashtable();
	private RefreshESCONConnectivity refreshThread = null;
	public static Hashtable vsSSIDs = new Hashtable();
	public static Hashtable essRankIDs = new Hashtable();
	public static Hashtable vsFormatRedundantS = new Hashtable();
	private int workerthreads = 5;
	private TicketTaker tt = null;
	protected Hashtable niEventConnections = new Hashtable();

	static private long sequenceNumber = -1;
	static private long deleteCt = -1;

	/**
	 * Stops all performance collection threads first, then turns off event handling on every
	 * registered NI event handler.
	 */
	public void cleanup() throws CIMException 
	{
		// Stop all performance collections.
		Collection c = perfStatsThreads.values();
		Iterator iter = c.iterator();
		while (iter.hasNext()) 
		{
			PerformanceStatistics perfThread = (PerformanceStatistics) iter.next();
			perfThread.stopPerformanceCollection();
		}
		
		// Stop event handling on all event handlers.
		c = hEssNIEventHandlers.values();
		iter = c.iterator();
		while (iter.hasNext()) 
		{
			EssNIEventHandler handler = (EssNIEventHandler) iter.next();
			handler.handleEvents(false);
		}
	}


	/**
	 * Always returns null, and no connection is opened.
	 */
	public String beginTransaction(long essKey, String essHostname, String essUserName, String essUserPassword, int sslPort)
			throws CIMException {
		return null;
	}
	
	/**
	 * Always returns null.
	 */
	public String beginTransaction(long essKey, String essHostname, String essUserName)
			throws CIMException {
		return null;
	}

	/**
	 * Does nothing.
	 */
	public void endTransaction(long essKey) throws CIMException {
	}


	public String[] createDeviceCmd(RequestContext context, String targetID,
			String cimClass, Vector relVec, DeviceConfiguration devCfg) 
	{

		Map parmMap = null;
	
		if (cimClass == "server") 
		{
			parmMap = new HashMap();			
		}
		else 
		{
			parmMap = new HashMap();
			if ((cimClass == "volumeaccess") ||
				(cimClass == "diskgroup")    ||
				(cimClass == "volume")       ||
				(cimClass == "volumespace"))
			{				
				// Each of these branches returns a fixed 4-element array of "-fmt", a field list,
				// targetID and cimClass, so key parameters from the source object path are never
				// added for these classes.
				if ((cimClass != "diskgroup") &&
				    (cimClass != "volume")    &&
					(cimClass != "volumespace")) 					
				{
					String outputString [] = new String [4];
					outputString[0] = "-fmt";					
					outputString[1] = "server,vol,lun,ports,init,sz,host";
					outputString[2] = targetID;
					outputString[3] = cimClass;					
					return outputString;
				}
				else if ((cimClass != "volume") &&
						(cimClass != "volumespace")) 
				{
					String outputString [] = new String [4];
					outputString[0] = "-fmt";					
					outputString[1] = "dg,raid,width,dcap,rpm,dd,loc,status";
					outputString[2] = targetID;
					outputString[3] = cimClass;					
					return outputString;
				}
				else if ((cimClass != "volumespace")) 
				{
					String outputString [] = new String [4];
					outputString[0] = "-fmt";
					outputString[1] = "vol,cap,units,voltype,lss,vs,label,volser";
					outputString[2] = targetID;
					outputString[3] = cimClass;
					return outputString;
					
				}
				else 
				{
					String outputString [] = new String [4];
					outputString[0] = "-fmt";
					outputString[1] = "vs,raid,cap,free,fmt,on,vols,lss,status,ssid";
					outputString[2] = targetID;
					outputString[3] = cimClass;
					return outputString;
					
				}
				
			}
			else
			{
				// devCfg is dereferenced here, so it must not be null for classes other than
				// "server" and the four listed above.
				parmMap.put("-d","ess="+devCfg.id);
			}		
		}
		
		//Now add the CIM class instance parameters.
		if (context.sourceCOP != null) {
			// Get the key properties of the source object path.
			Vector v = context.sourceCOP.getKeys();
			for (int i = 0; i < v.size(); i++) {
				CIMProperty cop = (CIMProperty) v.elementAt(i);
				String[] keyParm = getDictionary().getDeviceParam(cimClass, targetID, context.sourceCOP.getObjectName(), cop.getName());
				if (keyParm != null) {
					// Add parameter.
					parmMap.put(keyParm[0], keyParm[1] + cop.getValue().getValue().toString());
				}
			}
		}
		
		
		
		// Keys in the map are unique, so two key properties mapping to the same flag keep only the
		// last value and count once.
		int parmCt = parmMap.keySet().size();		
		
		
		
		// No command is built for setting a volume.
		if (targetID.equals("set") &&
			cimClass.equals("volume")) {
			return null;
		}	
		
		Iterator it;
		// Sized for targetID and cimClass plus one flag/value pair per map entry; for example, 3
		// parameters give 2 + 3*2 = 8 slots.
		String [] outputString = new String [2 + parmCt * 2];
			
		int ic = 0;		
		outputString[ic++] = targetID;
		outputString[ic++] = cimClass;
		
		it = parmMap.keySet().iterator();		
		while (it.hasNext()) {
			String s = (String) it.next();
			outputString[ic++] = s;
			// The index on the left is taken before the increment, so ic-2 points back at the key
			// written on the line above.
			outputString[ic++] = (String)parmMap.get(outputString[ic-2]);
		}
			
		return outputString;
}


	
	
	/**
	 * Returns the value of the first key whose name equals key, or null when obj is neither an
	 * object path nor an instance, or when no key matches.
	 */
	private CIMValue getKeyValue(Object obj, String key) {
		CIMValue cv = null;
		
		Vector keys = null;
		if (obj instanceof CIMObjectPath) {
			keys = ((CIMObjectPath) obj).getKeys();
		}
		else if (obj instanceof CIMInstance) {
			keys = ((CIMInstance) obj).getKeyValuePairs();
		}
		else {			
			return cv;
		}
		
		for(int i=0; i < keys.size(); i++) {
			CIMProperty cop = (CIMProperty) keys.elementAt(i);
			
			if (cop.getName().equals(key)) {				
				return cop.getValue();
			}
		}
		
		return cv;
	}
	
}
