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
import com.ibm.cim.CIMClass;
import com.ibm.cim.UnsignedInt16;
import com.ibm.cim.UnsignedInt64;
import com.ibm.http.TransactionThread;
import com.ibm.provider.ess.cache.NCache;
import java.math.BigInteger;
import java.net.InetAddress;
import java.util.StringTokenizer;
import com.ibm.cim.CIMDataType;
import java.util.Enumeration;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.cimom.CIMOMHandleLocal;
import com.ibm.cimom.util.GlobalParms;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.ess.cache.NCacheLoadThread;
import com.ibm.provider.ess.cache.NCacheUpdate;
import com.ibm.storage.util.ObjectPipeStateException;
import com.ibm.storage.util.tickettaker.Ticket;
import java.io.IOException;
import com.ibm.cim.UnsignedInt32;
import com.ibm.cim.UnsignedInt8;
import com.ibm.cimom.CIMOM;
import java.io.InputStream;
import java.util.Properties;
import com.ibm.provider.ess.connection.NIConnectionManager;
import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.resource.NIESSDomainElement;
import com.ibm.storage.ess.ni.application.resource.NIStorageServer;
import com.ibm.storage.ess.ni.application.resource.NIVersion;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIESSDomainResult;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.services.NIDomainService;
import com.ibm.storage.ess.ni.services.NIInitialConfigurationService;
import com.ibm.storage.ess.ni.services.NIPhysicalConfigurationService;
import java.util.List;
import com.ibm.cimom.CIMServer;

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
		// A copy: each stop removes its collection from perfStatsThreads.
		Collection c = new Vector(perfStatsThreads.values());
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
	


/*
 * This is the ESS provider.  It inherits from GenericProvider and includes the property mappings
 * for the ESS when dealing with command line assisted discovery.
 */


	/**
	 * Rank-ID lookup shared by all instances, keyed by the ESS id (configuration.id); VolumeSpace
	 * and PhysicalPackage read an ArrayRankID from it. Hashtable makes single get/put calls
	 * synchronized.
	 */
	
    /**
     * This method is called after all properties have been built.
     *
     * This method is called for each instance that is created
     * @param configuration is the ESS configuration
     * @param embeddedInstance is the EmbeddedInstance for this class
     */
    public void doPostProcessing(CIMClass cClass, String filterObject, HashMap valuesFromCachePropertySets, CIMInstance embeddedInstance, DeviceConfiguration configuration, Vector extendedData) {
        if(cClass.getName().equals("IBMTSESS_StorageSystem")) {
            if(configuration.isESSNNN() == false) {
            //set OtherIdentifyingInfo as IP, DNS name and wwn
            Vector nameValues = new Vector();
            Vector names = new Vector();
            String separator = ";";
            String nameVal = configuration.ipAddress;
            String nameKey = "IPAddressV4";
            
            if(configuration.ipAddressA != null && configuration.ipAddressA.length() != 0) {
            	nameVal = nameVal + separator + configuration.ipAddressA;
            	nameKey = nameKey + separator + "IPAddressV4A";
            }
            nameValues.addElement(nameVal);
            names.addElement(nameKey);

            nameVal = null;
            // InetAddress.toString() gives "hostname/literal-ip", so the first "/" token is the
            // host name. When reverse lookup fails the string starts with "/", and the first token
            // is then the IP literal itself.
            try {
        		InetAddress addr = InetAddress.getByName(configuration.ipAddress);
        		// getHostName() is called only for its side effect: it fills in the host name so
        		// the toString() that follows includes it.
        		addr.getHostName();
        		String addrStr = addr.toString();
        		StringTokenizer st = new StringTokenizer(addrStr, "/");
        		nameKey = null;
        		
        		if (st.hasMoreTokens()) {
        			nameVal = st.nextToken();
        			nameKey = "DNSName";
        		}
        		
        		if(configuration.ipAddressA != null && configuration.ipAddressA.length() != 0) {
        			addr = InetAddress.getByName(configuration.ipAddressA);
        			addr.getHostName();
        			addrStr = addr.toString();
        			st = new StringTokenizer(addrStr, "/");
        			if (st.hasMoreTokens()) {
        				nameVal = nameVal + separator +st.nextToken();
        				nameKey = nameKey + separator + "DNSNameA";
        			}
        		}
               	// The DNS entry is added only when every lookup succeeds. An exception skips both
               	// adds, so the two arrays stay the same length.
               	nameValues.addElement(nameVal);
               	names.addElement(nameKey);
        	}
            catch(Exception e) {
        		TransactionThread.log.debug("Failed to get DNS name ", e);
        	} 

            // WWN must be in the cache. If it is missing, new String(null) throws a
            // NullPointerException.
            nameVal = (String)valuesFromCachePropertySets.get("WWN");
            nameValues.addElement(new String(nameVal));
            nameKey = "WWN";
            names.addElement(new String(nameKey));

            embeddedInstance.setProperty("OtherIdentifyingInfo", new CIMValue(nameValues, DT_STRING_ARRAY));
            //set IdentifyingDescription.
            embeddedInstance.setProperty("IdentifyingDescriptions", new CIMValue(names, DT_STRING_ARRAY));

            String tempStr = "Enterprise Storage System " + configuration.id;
            embeddedInstance.setProperty("Description", new CIMValue(tempStr, DT_STRING));
            }
            else
                embeddedInstance.setProperty("codelevel", new CIMValue(configuration.NIVersion, DT_STRING));
            // StatusDescriptions is always "OK" for StorageSystem, on both code paths.
            Vector descriptions = new Vector();
            descriptions.add("OK");
            embeddedInstance.setProperty("StatusDescriptions", new CIMValue(descriptions, DT_STRING_ARRAY));
        } else if(cClass.getName().equals("IBMTSESS_Volume")) {
            embeddedInstance.setProperty("SystemName", new CIMValue(configuration.id, DT_STRING));
            if(configuration.isESSNNN() == false) {
                embeddedInstance.setProperty("Access", new CIMValue(new UnsignedInt16(3), DT_UINT16));

                // DeviceID is taken from the instance keys. It is matched against the first token
                // of each extendedData line.
                String DeviceID = null;
                Vector vec = embeddedInstance.getKeyValuePairs();
                for (int j = 0; j < vec.size(); j++) {
                    if(((CIMProperty)vec.get(j)).getName().equals("DeviceID")) {
                        DeviceID = ((CIMProperty)vec.get(j)).getValue().toString();
                    }
                }

                String tempStr = null;
                String tempStr1 = null;
                boolean vgsm = false;
                // Each extendedData line is "<DeviceID> <value> ...". A second token of "***"
                // marks the volume as not controlled. A volume with no matching line is also set
                // Controlled=false, below. A blank line makes nextToken() throw.
                for (int i=0; i < extendedData.size(); i++) {
                    StringTokenizer tokens = new StringTokenizer((String)extendedData.get(i));
                    if(tokens.nextToken().equals(DeviceID)) {
                        vgsm = true;
                        String v = tokens.nextToken();
                        if(v.equals("***"))
                            embeddedInstance.setProperty("Controlled", new CIMValue(new Boolean(false), DT_BOOLEAN));
                        else
                            embeddedInstance.setProperty("Controlled", new CIMValue(new Boolean(true), DT_BOOLEAN));
                        break;
                    }
                }

                if(vgsm == false)
                    embeddedInstance.setProperty("Controlled", new CIMValue(new Boolean(false), DT_BOOLEAN));

                tempStr = (String)valuesFromCachePropertySets.get("Volume");
                // The volume string is left-padded with 28 zeros and upper-cased to form Name.
                String b10VolString = "0000000000000000000000000000" + tempStr;
                b10VolString = b10VolString.toUpperCase();
                embeddedInstance.setProperty("Name", new CIMValue(b10VolString, DT_STRING));

                tempStr = (embeddedInstance.getProperty("vs")).getValue().toString();
                tempStr1 = configuration.id + "-" + tempStr;
                // The key is "<essId>-<vs>". getSSID and getFormatRedundancy both work from this
                // same key.
                tempStr = getSSID(tempStr1);
                embeddedInstance.setProperty("ss", new CIMValue(tempStr, DT_STRING));

                tempStr1 = getFormatRedundancy(tempStr1);
                // The redundancy comes back as "...:raid5". Only the text after the first ":" is
                // compared. Values other than raid5 and raid10 leave DataRedundancy unset.
                tempStr = tempStr1.substring(tempStr1.indexOf(":") + 1);
                if("raid5".equalsIgnoreCase(tempStr))
                	embeddedInstance.setProperty("DataRedundancy", new CIMValue(new UnsignedInt16(1), DT_UINT16));
                else if("raid10".equalsIgnoreCase(tempStr))
					embeddedInstance.setProperty("DataRedundancy", new CIMValue(new UnsignedInt16(2), DT_UINT16));

				//get the lss property
            	CIMProperty tempProperty = embeddedInstance.getProperty("lss");
            	CIMProperty tempProperty2 = embeddedInstance.getProperty("DeviceID");
            	String v1 = (String)tempProperty.getValue().getValue();
            	String v2 = (String)tempProperty2.getValue().getValue();
				tempStr = "Volume: LSS " + v1 + ", VolumeID " + v2;

                embeddedInstance.setProperty("ElementName", new CIMValue(tempStr, DT_STRING));
            } else {
                // On this path, Name is the DeviceID padded with 28 zeros and not upper-cased.
                // Here extendedData is matched by whole-element equality with DeviceID, not by its
                // first token.
                String tempStr1 = "0000000000000000000000000000" + embeddedInstance.getProperty("DeviceID").getValue();
                embeddedInstance.setProperty("Name", new CIMValue(tempStr1, DT_STRING));

				boolean vgsm = false;
				String DeviceID = (String)embeddedInstance.getProperty("DeviceID").getValue().getValue();

				if (extendedData != null && !extendedData.isEmpty()
							&& extendedData.contains(DeviceID))
				{
					vgsm = true;
					embeddedInstance.setProperty("Controlled", new CIMValue(Boolean.TRUE, DT_BOOLEAN));
				}

				if(vgsm == false)
					embeddedInstance.setProperty("Controlled", new CIMValue(Boolean.FALSE, DT_BOOLEAN));
            }
			// From here on, the code runs for both ESS variants.
			embeddedInstance.setProperty("SpindleRedundancy",
                	   new CIMValue(new UnsignedInt16(2), DT_UINT16));

			String format = null;
			format = (String)embeddedInstance.getProperty("format").getValue().getValue();

			// cap is in GB. It is turned into bytes below and written back over cap, so cap holds
			// bytes after this method runs.
			float mSize =
					((Number)embeddedInstance.getProperty("cap").getValue().getValue()).floatValue();
			// "FB" or "Block..." means fixed-block; formats starting with "33" mean
			// count-key-data. Any other format leaves cap in GB.
			if (format.equalsIgnoreCase("FB") || format.startsWith("Block"))
			{
					int blockSize = 512;
					// Add the DataOrganization property with a value that signifies fixed block.
					embeddedInstance.setProperty("DataOrganization",
												new CIMValue(new UnsignedInt16(2), DT_UINT16));
					long mNumberOfBlocks=0;

					if (configuration.isESSNNN == false)
                	{
						/* Set the BlockSize property, round the number of
						   blocks and convert the capacity to bytes.      */
                		BigInteger tempBlockSize = new BigInteger(""+blockSize);
						embeddedInstance.setProperty("BlockSize", new CIMValue(
								new UnsignedInt64(tempBlockSize),
								DT_UINT64));

						// Decimal GB on this path. For example, 1.5 GB becomes 1.5e9 bytes and
						// 1.5e9/512 = 2929688 blocks after rounding. mSize is a float, so large
						// capacities lose precision.
						long tempnb = Math.round((1000*1000*1000*mSize)/blockSize);

						mSize =  1000*1000*1000*mSize;
						mNumberOfBlocks = tempnb;
                	}
                    else
                    {
                 		// On the NNN path cap is in binary GB: 1.0737418E9 is about 2^30. For
                 		// example, 2 GB becomes about 2147483600 bytes and 4194304 blocks.
                 		mSize = 1.0737418E09F*mSize;
                 		mNumberOfBlocks = Math.round(mSize/blockSize);
                    }

					BigInteger tempNumberOfBlocks = new BigInteger( String.valueOf(mNumberOfBlocks));
					embeddedInstance.setProperty("NumberOfBlocks",
							new CIMValue(new UnsignedInt64(tempNumberOfBlocks), DT_UINT64));
			} else if (format.startsWith("33")) {
				/* ECKD volumes */
				long mNumberOfBlocks = 0;
				if (configuration.isESSNNN() == false) {
					int blockSize;
					if (format.equals("3380"))
						blockSize = 798720;
					else
						blockSize = 860160;
					// For the non-NNN ECKD case, cap times the per-volume byte factor (798720 for
					// 3380, 860160 otherwise) gives bytes, with BlockSize 1. NumberOfBlocks stays
					// 0 on this path.
					mSize = Math.round(mSize*blockSize);
					embeddedInstance.setProperty("BlockSize", new CIMValue(
							new UnsignedInt64("1"), DT_UINT64));
				} else {
					/* Add 1.0737418E9 as the conversion factor for NNN
					   from Binary GBs
					*/
                	mSize = 1.0737418E09F*mSize;
					// On the NNN ECKD path, the block count is the byte count, truncated.
					mNumberOfBlocks=(long)mSize;
				}

				embeddedInstance.setProperty("NumberOfBlocks", new CIMValue(
							new UnsignedInt64(new BigInteger(Long.toString(mNumberOfBlocks))), DT_UINT64));
				// Add the DataOrganization property with a value that signifies count key data.
				embeddedInstance.setProperty("DataOrganization",
												new CIMValue(new UnsignedInt16(4), DT_UINT16));
			}

			// cap is written back in bytes for fixed-block and ECKD formats.
			Float mSize1 = new Float(mSize);
			embeddedInstance.setProperty("cap",
					new CIMValue(mSize1, DT_REAL32));
        } else if(cClass.getName().equals("IBMTSESS_Product")) {
            String nameValue = "IBM TotalStorage";
            // Expose DS8000 and DS6000
            if(configuration.isESSNNN() == true) {
                // An id containing "2107" is named DS8000; every other NNN id is named DS6000.
                if(configuration.id.indexOf("2107") != -1)
                    nameValue = nameValue + " " + "DS8000";
                else
                    nameValue = nameValue + " " + "DS6000";

                embeddedInstance.setProperty("Version", new CIMValue(new String(configuration.NIVersion), DT_STRING));
            }
			embeddedInstance.setProperty("Name", new CIMValue(nameValue, DT_STRING));
			embeddedInstance.setProperty("Vendor", new CIMValue("IBM", DT_STRING));

			// ElementName is IBM Product <version>
			String version =
				(String)embeddedInstance.getProperty("Version").getValue().getValue();
			nameValue = "IBM Product " + version;


			embeddedInstance.setProperty("ElementName",
			   new CIMValue(new String(nameValue), DT_STRING));


        } else if (cClass.getName().equals("IBMTSESS_SCSIProtocolController")) {
            embeddedInstance.setProperty("SystemName", new CIMValue(configuration.id, DT_STRING));
            if(configuration.isESSNNN() == true) {
                String tempVal = (String)embeddedInstance.getProperty("ElementName").getValue().getValue();
                if(tempVal != null) {
            	    if((tempVal.indexOf("+pC_")) != -1) {
            		    // The ElementName keeps only the text after the first "+pC_" marker (4
            		    // characters).
            		    tempVal = tempVal.substring(tempVal.indexOf("+pC_") + 4);
            		    embeddedInstance.setProperty("ElementName",
                             new CIMValue(new String(tempVal), DT_STRING));
            	    }
                }
            } else {
            	String tempStr1 = (String)valuesFromCachePropertySets.get("Host");
            	embeddedInstance.setProperty("ElementName",
				new CIMValue(tempStr1, DT_STRING));
            }
        } else if(cClass.getName().equals("IBMTSESS_VolumeSpace")) {
            if(configuration.isESSNNN() == true) {
                embeddedInstance.setProperty("SystemName", new CIMValue(configuration.id, DT_STRING));
            } else {
                // InstanceID is prefixed with the ESS id to become "<essId>-<poolId>". The bare
                // poolID is kept for PoolID further down.
                String poolID = (String)embeddedInstance.getProperty("InstanceID").getValue().getValue();
                String tempObj = configuration.id + "-" + poolID;
                embeddedInstance.setProperty("InstanceID", new CIMValue(new String(tempObj), DT_STRING));

                tempObj = "VolumeSpace on ESS " + configuration.id;
				embeddedInstance.setProperty("ElementName",
					   new CIMValue(new String(tempObj), DT_STRING));

				float mTotalGBs = 0.0f;
                Vector diskGroupCachedData = null;
                // Disk-group data comes first from the CLI cache, then from getDiskGrpVector, and
                // only then from running esscli. This cache key must match the one passed to
                // updateCache.
                diskGroupCachedData = EssCLICmdHandler.lookupCache(configuration.ipAddress, "diskgroup-fmtdg,raid,width,dcap,rpm,dd,loc,status");
                Vector rawData = new Vector();
                if(diskGroupCachedData == null) {
                    diskGroupCachedData = getDiskGrpVector(configuration);
                    if(diskGroupCachedData == null) {
                        try {
                	        String strings2[] = new String[4];
                	        strings2[0] = "-fmt";
                	        strings2[1] = "dg,raid,width,dcap,rpm,dd,loc,status";
                    	    strings2[2] = "list";
                        	strings2[3] = "diskgroup";
                        	String command[] = EssCLICmdHandler.buildCLICommand(configuration, strings2);

                        	Process process;
                        	boolean retry = true;
                        	int retryCount = 0;

                        	boolean timedOut = false;
                        	// exec the esscli command and retry in case of failure
                        	while(retry) {
                            		process = Runtime.getRuntime().exec(command);
                            		timedOut = EssCLICmdHandler.getResultFromProcess(process, rawData, true) == -1;

                            		// check for error if found retry
                            		if(rawData.size() > 0 && ((String)rawData.get(rawData.size() - 1)).indexOf("Operation Failed.") != -1) {
                                		retry = true;
                                		retryCount++;

                                		if(retryCount > EssCLICmdHandler.MAX_RETRY) {
                                    			TransactionThread.log.debugMessage("esscli list diskgroup failed, retry attempts exceeded", null);
                                    			retry = false;
                                		} else {
                                    			TransactionThread.log.debugMessage("esscli list diskgroup failed, trying again", null);
                                    			Thread.sleep(EssCLICmdHandler.RETRY_SLEEP);
                                		}
                                		rawData.clear();
                            		}
                            		else
                                		retry = false;
                        	}

			                // The ESS id is appended to every row before caching, so later lookups
			                // see the same rows as this call.
			                EssCLICmdHandler.appendEssID(rawData, configuration.id);
                            if (!timedOut) EssCLICmdHandler.updateCache(configuration.ipAddress, "diskgroup-fmtdg,raid,width,dcap,rpm,dd,loc,status", rawData);

			    			diskGroupCachedData = new Vector();
                            diskGroupCachedData.addAll(rawData);
                        }
                        catch(Exception e) {
                			// log the failure and go on with the data found so far
                			TransactionThread.log.exception(e);
                			TransactionThread.log.debug("esscli list diskgroup failed ", e);
                        }
                    }
                }


                /***********************
				DG     Width        Pools     DCap(GB)   RPM  Rows Redundancy     Cap(GB)    Free(GB)      Std(GB)       Large(GB)     Virt(GB)         dd  Loc     Status
	                Using esscli command get the following
					diskgroup DG, Width and DCap(GB)
       	            ***************************/
				Object value1 = null;
				String[] value2 = null;
				value1 = (embeddedInstance.getProperty("basedon")).getValue().getValue();

				// basedon holds a Vector of disk-group names. Rows whose DG column matches one of
				// these names are read.
				value2 = (String[])((Vector)value1).toArray(new String[0]);

				Vector stringHeader = new Vector();

				String dgStr = null;
				String widthStr = null;
				String dCapStr = null;
				String pools = null;
				String locStr = null;

				// The scan stops once width, DCap, redundancy and location are all found. Only the
				// row at the dictionary's header line number rebuilds the column headers. A null
				// diskGroupCachedData throws a NullPointerException here.
				for (int i = 0;
					i < diskGroupCachedData.size()
							 && (widthStr == null  || dCapStr == null || pools == null || locStr == null);
					i++) {
						if (i==getDictionary().getHeaderLineNumber())
								stringHeader = createHeader((String)diskGroupCachedData.get(i));

						StringTokenizer stringTokens =
										new StringTokenizer((String)diskGroupCachedData.get(i));
						if(stringHeader != null)
						{
							// The first pass only finds the DG column value. The tokenizer is then
							// rebuilt, because that pass already used up tokens.
							for (int j = 0; j < stringHeader.size(); j++)
							{
								String tokenHeader = (String)stringHeader.get(j);
								String token = stringTokens.nextToken();

		  						if (tokenHeader.equalsIgnoreCase("DG"))
								{
										dgStr = token;
										break;
								}

							}
							// Reset the string tokenizer for re-use
							stringTokens = new StringTokenizer((String)diskGroupCachedData.get(i));

							if (dgStr != null) {

								for (int k = 0; k < value2.length; k++) {
									if (dgStr.equalsIgnoreCase(value2[k])) {
										for (int l = 0; l < stringHeader.size(); l++) {
											String tokenHeader = (String)stringHeader.get(l);

		  							String token = stringTokens.nextToken();
									if (tokenHeader.equalsIgnoreCase("Width"))
									{
											widthStr = token;
									} else if (tokenHeader.equalsIgnoreCase("DCap(GB)"))
									{
											dCapStr = token;
									} else if (tokenHeader.equalsIgnoreCase("Redundancy"))
									{
											pools = token;
									} else if (tokenHeader.equalsIgnoreCase("Loc"))
									{
											locStr = token;
									}
									if(widthStr != null && dCapStr != null && pools != null && locStr != null)
											break;
		 						}
							   	// Total managed space is 8 times the drive capacity of the first
							   	// matching disk group. For example, 36.4 GB gives 291.2 GB.
							   	mTotalGBs = 8*Float.valueOf(dCapStr).floatValue();
							   	break;
							}
						}
					}
				}
			    }
				// Decimal GB to bytes: 291.2 GB becomes 2.912e11 bytes.
				double mTotalBytes = 1F*1000F*1000F*1000F*mTotalGBs;
			    embeddedInstance.setProperty("TotalManagedSpace",
					   new CIMValue(new UnsignedInt64(new BigInteger(String.valueOf(Math.round(mTotalBytes)))), DT_UINT64));

			    String tmp = null;
			    double realSizeConvPriorRaid = 0;
			    double realSizeFreePriorRaid = 0;
			    try {
			    	// Cap(GB) and Free(GB) are the logical pool sizes in decimal GB. If either is
			    	// missing or unparsable, both fall back to 0.
			    	tmp = (String)valuesFromCachePropertySets.get("Cap(GB)");
			   		realSizeConvPriorRaid = Double.valueOf(tmp).doubleValue()*1E09;
                   	tmp = (String)valuesFromCachePropertySets.get("Free(GB)");
					realSizeFreePriorRaid = Double.valueOf(tmp).doubleValue()*1E09;
			    } catch (Exception e) {
			    	realSizeConvPriorRaid = 0;
			    	realSizeFreePriorRaid = 0;
			    }
			    double remSpace = 0;

                // Subtract parity space from the total managed space
			    if (!(widthStr.equalsIgnoreCase("***"))) {
				    double  driveCount= Integer.parseInt(widthStr);
				    if (pools.equalsIgnoreCase("raid5"))
				    {
					    double xRealSizeConvPriorRaid = realSizeConvPriorRaid;
					    double xRealSizeFreePriorRaid = realSizeFreePriorRaid;
					    xRealSizeConvPriorRaid -= xRealSizeFreePriorRaid;

					    // For RAID5, used space is multiplied by 1 + 1/(1+width). For example,
					    // width 6 and 100 GB used gives 100 × 8/7, about 114.3 GB. Width alone
					    // sets the scale here.
					    xRealSizeConvPriorRaid = xRealSizeConvPriorRaid * (1 + 1 / (1 + driveCount));
					    remSpace = mTotalBytes - xRealSizeConvPriorRaid;
				    } else if (pools.equalsIgnoreCase("raid10")) {
					    double xRealSizeConvPriorRaid = realSizeConvPriorRaid;
					    double xRealSizeFreePriorRaid = realSizeFreePriorRaid;
					    xRealSizeConvPriorRaid -= xRealSizeFreePriorRaid;
					    // RAID10 mirrors the data, so used space counts twice.
					    remSpace = mTotalBytes - xRealSizeConvPriorRaid*2;
				    } else if (pools.equalsIgnoreCase("non_raid")) {
					    double xRealSizeConvPriorRaid = realSizeConvPriorRaid;
					    double xRealSizeFreePriorRaid = realSizeFreePriorRaid;
					    xRealSizeConvPriorRaid -= xRealSizeFreePriorRaid;

					    remSpace = mTotalBytes - xRealSizeConvPriorRaid;
				    } else if (pools.equalsIgnoreCase("undefined")) {
					    remSpace = mTotalBytes;
				    }
			    }

        	embeddedInstance.setProperty("RemainingManagedSpace",
				   new CIMValue(new UnsignedInt64(new BigInteger(String.valueOf(Math.round(remSpace)))), DT_UINT64));

			embeddedInstance.setProperty("logicalCap",
				   new CIMValue(new UnsignedInt64(new BigInteger(String.valueOf(Math.round(realSizeConvPriorRaid)))), DT_UINT64));

				embeddedInstance.setProperty("logicalFree",
				   new CIMValue(new UnsignedInt64(new BigInteger(String.valueOf(Math.round(realSizeFreePriorRaid)))), DT_UINT64));

			embeddedInstance.setProperty("PoolID", new CIMValue(new String(poolID),DT_STRING));


			    String ssVal = (String)embeddedInstance.getProperty("ssID").getValue().getValue();
				String lssVal = (String)embeddedInstance.getProperty("lss").getValue().getValue();
				int vol = Integer.parseInt(lssVal, 16);

				// An empty or "***" ssID on an LSS of 16 or higher is replaced by "ff" followed by
				// the LSS in decimal. For example, lss "1a" is 26 and becomes "ff26".
				if((ssVal == null || ssVal.equals("") || ssVal.equals("***")) && (vol >= 16)) {
                	ssVal = "ff" + vol;
				}

				embeddedInstance.setProperty("ssID", new CIMValue(ssVal, DT_STRING));


				/* Look up the rank ID of the disk group location,
				   using the ESS id as key
				*/
				ArrayRankID myRankIDInstance =
						(ArrayRankID)essRankIDs.get(configuration.id);

				// RankID is set only when this ESS has a rank table and it knows the disk-group
				// location.
				if (myRankIDInstance != null) {
					String rankID = myRankIDInstance.getRankID(locStr);
					if (rankID != null) {
			    		String[] rankIDs = new String[] { rankID };
						embeddedInstance.setProperty("RankID",
							   new CIMValue(rankIDs, DT_STRING_ARRAY));
					}
				}

            }
        } else if (cClass.getName().equals("IBMTSESS_StorageHardwareID")) {
            String profileVal = null;

            String instanceVal = (String)(embeddedInstance.getProperty("InstanceID").getValue().getValue());

            embeddedInstance.setProperty("StorageID", new CIMValue(instanceVal, DT_STRING));


            if(configuration.isESSNNN() == true) {
                profileVal = (String)NCache.lookupCacheProperty("IBMTSESS_SCSIProtocolController", configuration.id, instanceVal, "PortProfile");

                CIMValue vTemp = embeddedInstance.getProperty("ElementName").getValue();
                if(vTemp != null) {
                    String tempStr = (String)vTemp.getValue();
                    if(tempStr != null) {
                        // Strips a leading "hW_" and everything from one character before "pC_".
                        // For example, "hW_host1_pC_x" becomes "host1".
                        if(tempStr.startsWith("hW_"))
                            tempStr = tempStr.substring(3);
                        int val = tempStr.indexOf("pC_");
            		    if(val != -1)
            		        tempStr = tempStr.substring(0, val - 1);

                        embeddedInstance.setProperty("ElementName", new CIMValue(tempStr, DT_STRING));
                    }
                }
            }
            else
            	profileVal = (String)valuesFromCachePropertySets.get("Profile");

            // InstanceID is prefixed with the ESS id only after StorageID and the NCache lookup
            // have used the bare id.
            instanceVal = configuration.id + "-" + instanceVal;
            embeddedInstance.setProperty("InstanceID", new CIMValue(instanceVal, DT_STRING));


            int val = Utils.getHostProfile(configuration.isESSNNN(), profileVal);
            embeddedInstance.setProperty("profile", new CIMValue(new UnsignedInt16(val), DT_UINT16));

        } else if (cClass.getName().equals("IBMTSESS_Privilege")) {
            if(configuration.isESSNNN() == false) {
                String tmp1 = (String)valuesFromCachePropertySets.get("EssID");
                String tmp2 = (String)valuesFromCachePropertySets.get("Initiator");
                embeddedInstance.setProperty("InstanceID", new CIMValue(tmp1 + "-" + tmp2, DT_STRING));

                embeddedInstance.setProperty("ElementName", new CIMValue(tmp2, DT_STRING));

            } else {
                String tmp = embeddedInstance.getProperty("InstanceID").getValue().toString();
                embeddedInstance.setProperty("InstanceID", new CIMValue(configuration.id + "-" + tmp, DT_STRING));
                embeddedInstance.setProperty("ElementName", new CIMValue(tmp, DT_STRING));
            }
            //set Privilege
            Vector vec = new Vector();
            // Activities is fixed to the values 5 and 6.
            vec.add(new UnsignedInt16(5));
            vec.add(new UnsignedInt16(6));
            embeddedInstance.setProperty("Activities", new CIMValue(vec, DT_UINT16_ARRAY));

            embeddedInstance.setProperty("PrivilegeGranted", new CIMValue(new Boolean(true), DT_BOOLEAN));

		} else if (cClass.getName().equals("IBMTSESS_ProtocolControllerForUnit")) {
            embeddedInstance.setProperty("AccessPriority", new CIMValue(new UnsignedInt16(0), DT_UINT16));
            embeddedInstance.setProperty("AccessState", new CIMValue(new UnsignedInt16(0), DT_UINT16));

            String tempStr = null;

            if(configuration.isESSNNN() == false)
            	tempStr = (String)valuesFromCachePropertySets.get("LUN");
            else {
                // On NNN, DeviceNumber is the DeviceID key inside the Dependent reference. It
                // stays null if either key is missing.
                CIMValue tempCimValue2 = getKeyValue(embeddedInstance, "Dependent");
                if(tempCimValue2 != null) {
                    CIMValue tempCimValue3 = getKeyValue((CIMObjectPath)tempCimValue2.getValue(), "DeviceID");
                    if(tempCimValue3 != null)
                        tempStr = (String)tempCimValue3.getValue();
                }
            }

            embeddedInstance.setProperty("DeviceNumber", new CIMValue(tempStr, DT_STRING));

        } else if (cClass.getName().equals("IBMTSESS_ProtocolControllerForPort")) {
            embeddedInstance.setProperty("AccessPriority", new CIMValue(new UnsignedInt16(0), DT_UINT16));
            embeddedInstance.setProperty("AccessState", new CIMValue(new UnsignedInt16(3), DT_UINT16));
            CIMObjectPath obj = (CIMObjectPath)embeddedInstance.getProperty("Dependent").getValue().getValue();
            Vector vec = obj.getKeys();

            String DeviceID = null;
            // The last DeviceID key wins. If there is none, new String(null) throws.
            for(int i = 0; i < vec.size(); i++) {
                if(((CIMProperty)vec.get(i)).getName().equals("DeviceID"))
                    DeviceID = (String)(((CIMProperty)vec.get(i)).getValue().getValue());
            }
            embeddedInstance.setProperty("DeviceNumber", new CIMValue(new String(DeviceID), DT_STRING));
        }  else if (cClass.getName().equals("IBMTSESS_InitiatorElementSettingData")) {
            //NOTE: setting all required properties

            String tmp1 = (String)valuesFromCachePropertySets.get("EssID");
            String tmp2 = (String)valuesFromCachePropertySets.get("Initiator");
            String tmp3 = (String)valuesFromCachePropertySets.get("Profile");
            CIMObjectPath objPath = new CIMObjectPath("IBMTSESS_StorageHardwareID", filterObject);
            // This reference key must match the StorageHardwareID InstanceID format
            // "<EssID>-<Initiator>".
            objPath.addKey("InstanceID", new CIMValue(tmp1 + "-" + tmp2, DT_STRING));
            embeddedInstance.setProperty("ManagedElement", new CIMValue(objPath, DT_REFERENCE));

            String instanceID = Utils.getInstanceIDForESSProfile(configuration.isESSNNN(), tmp3);

            objPath = new CIMObjectPath("IBMTSESS_StorageClientSettingData", filterObject);
            objPath.addKey("InstanceID", new CIMValue(instanceID, DT_STRING));
            embeddedInstance.setProperty("SettingData", new CIMValue(objPath, DT_REFERENCE));
        } else if(cClass.getName().equals("IBMTSESS_FCPort")) {
            embeddedInstance.setProperty("SystemName", new CIMValue(configuration.id, DT_STRING));
			embeddedInstance.setProperty("PortType", new CIMValue(new UnsignedInt16(11), DT_UINT16));

            if(configuration.isESSNNN() == false) {
                // Speed is fixed at 2147483648 (2^31) on the non-NNN path.
                embeddedInstance.setProperty("Speed", new CIMValue(new UnsignedInt64(String.valueOf(2147483648L)), DT_UINT64));

                CIMValue tv = embeddedInstance.getProperty("wwn").getValue();
                embeddedInstance.setProperty("PermanentAddress", tv);
                String tmp = (String) embeddedInstance.getProperty("DeviceID").getValue().getValue();

                // ElementName is Port <id>
                String portName = "Port " + tmp;

                embeddedInstance.setProperty("ElementName", new CIMValue(new String(portName), DT_STRING));

	    			/* Network address is the last six digits of the wwn */
	    			Vector v3 = new Vector();
	    			String wwn = (String)tv.getValue();
	    			// The wwn must have at least 6 characters. DeviceID is read as hexadecimal for
	    			// PortNumber, so "0a" gives 10.
	    			v3.add(wwn.substring(wwn.length()-6).toUpperCase());
	    			embeddedInstance.setProperty("NetworkAddresses",
		    													new CIMValue(v3, DT_STRING_ARRAY));

	    			int id = Integer.parseInt(tmp, 16);
	    			embeddedInstance.setProperty("PortNumber", new CIMValue(new UnsignedInt16(id), DT_UINT16));

            } else {
                embeddedInstance.setProperty("PermanentAddress", embeddedInstance.getProperty("wwn").getValue());
            }

        } else if(cClass.getName().equals("IBMTSESS_Host")) {
            CIMProperty cProp = embeddedInstance.getProperty("Name");
            String sh = "Host " + (String)cProp.getValue().getValue();
            embeddedInstance.setProperty("ElementName", new CIMValue(new String(sh), DT_STRING));
            // add NameFormat
            embeddedInstance.setProperty("NameFormat", new CIMValue("Other", DT_STRING));
        } else if(cClass.getName().equals("IBMTSESS_Initiator")) {
            CIMProperty cProp = embeddedInstance.getProperty("SystemName");
            CIMProperty cProp1 =  embeddedInstance.getProperty("DeviceID");
            String sh = (String)cProp.getValue().getValue();
            String sh1 = (String)cProp1.getValue().getValue();
            String ElementString = "Initiator " + sh1 + " on Host " + sh;
            embeddedInstance.setProperty("ElementName", new CIMValue(new String(ElementString), DT_STRING));
        } else if(cClass.getName().equals("IBMTSESS_DiskDrive")) {
            String tempVal;
            if(configuration.isESSNNN() == false) {
                tempVal = (String)valuesFromCachePropertySets.get("DCap(GB)");
                tempVal = tempVal + " GB Disk Drive";
                Vector cdValues = new Vector();
                cdValues.addElement(new String(tempVal));
                embeddedInstance.setProperty("CapabilityDescriptions", new CIMValue(cdValues, DT_STRING_ARRAY));

                long dCapSize = 0;
                tempVal = (String)valuesFromCachePropertySets.get("DCap(GB)");
                if(!tempVal.equals("***"))
				{
					// DCap GB to bytes in a float, then truncated. "***" leaves the size at 0.
					float dCapMeg = 1E6f*Float.valueOf(tempVal).floatValue();
					dCapSize = (long)dCapMeg;
				}

                BigInteger bigMax = new BigInteger(String.valueOf(dCapSize));
                embeddedInstance.setProperty("MaxMediaSize", new CIMValue(new UnsignedInt64(bigMax), DT_UINT64));

				tempVal = (String)valuesFromCachePropertySets.get("DG");
				embeddedInstance.setProperty("ElementName",
					new CIMValue(new StringBuffer().append("Disk Drive on ").append(tempVal).toString(), DT_STRING));
            }

            tempVal = (String)embeddedInstance.getProperty("DeviceID").getValue().getValue();
            embeddedInstance.setProperty("Name",
                    new CIMValue(new StringBuffer().append("Disk Drive ").append(tempVal).toString(), DT_STRING));

            embeddedInstance.setProperty("SystemName", new CIMValue(configuration.id, DT_STRING));
        } else if(cClass.getName().equals("IBMTSESS_PhysicalPackage")) {
            embeddedInstance.setProperty("Name", new CIMValue(configuration.id, DT_STRING));
            String tempStr = "Disk Group on ESS " + configuration.id;

			embeddedInstance.setProperty("ElementName", new CIMValue(tempStr, DT_STRING));
            if(configuration.isESSNNN() == false) {
                String tempVal = configuration.id + "-" + (String)valuesFromCachePropertySets.get("DG");
                embeddedInstance.setProperty("Tag", new CIMValue(new String(tempVal), DT_STRING));

                String pool = null;
                String tempStr1 = null;
                // Skip NumOfDataDisks for an undefined pool with width ***.
                pool= (String)valuesFromCachePropertySets.get("Redundancy");
                tempStr1 = (String)valuesFromCachePropertySets.get("Width");
                // NumOfDataDisks is skipped only when the pool is undefined and width is "***"
                // together. Any other non-numeric width makes UnsignedInt16 fail.
                if(!(pool.equalsIgnoreCase(new String("undefined")) && tempStr1.equalsIgnoreCase("***"))) {
                    embeddedInstance.setProperty("NumOfDataDisks", new CIMValue(new UnsignedInt16(tempStr1), DT_UINT16));
                }

                tempStr1 = (String)valuesFromCachePropertySets.get("DCap(GB)");
                if(!tempStr1.equalsIgnoreCase("***"))
                    embeddedInstance.setProperty("DDMCap", new CIMValue(new Float(tempStr1), DT_REAL32));
                else {
                    embeddedInstance.setProperty("DDMCap", new CIMValue(new Float(0), DT_REAL32));
                }

				/* Set the model property */
                embeddedInstance.setProperty("Model", new CIMValue("2105", DT_STRING));


				embeddedInstance.setProperty("OtherIdentifyingInfo", new CIMValue(pool, DT_STRING));

                /* format the location for display */

                String location = (String)valuesFromCachePropertySets.get("Loc");

				// Loc is read by fixed position: character 1 is the adapter pair, character 3 the
				// loop, and characters from 5 onward the disk group. Loc must be at least 5
				// characters long.
				String locStr = (location.substring(1,2));
				String sPortOrLoop = (location.substring(3,4));
				String dgStr = (location.substring(5));
                tempVal = "Adapter Pair " + locStr + ", " +
                        "Port (loop) " + sPortOrLoop + ", and " +
                        "Disk Group " + dgStr;

				embeddedInstance.setProperty("location", new CIMValue(new String(tempVal), DT_STRING));

					// Unlike VolumeSpace, this does not check for a missing rank table; a missing
					// entry throws a NullPointerException.
					ArrayRankID myRankIDInstance =
							(ArrayRankID)essRankIDs.get(configuration.id);
					String rankID = myRankIDInstance.getRankID(location);
					if (rankID != null)
					{
			    		embeddedInstance.setProperty("RankID",
							   new CIMValue(new String(rankID), DT_STRING));
					}
			}
    	} else if(cClass.getName().equals("IBMTSESS_ObjectManager")) {

			embeddedInstance.setProperty("Name", new CIMValue(new String("Object Manager"), DT_STRING));
			embeddedInstance.setProperty("ElementName", new CIMValue(new String("Object Manager"), DT_STRING));
			embeddedInstance.setProperty("EnabledDefault", new CIMValue(new UnsignedInt16(2), DT_UINT16));
			embeddedInstance.setProperty("GatherStatisticalData", new CIMValue(new Boolean(false), DT_BOOLEAN));

    	} else if(cClass.getName().equals("IBMTSESS_Namespace")) {
			embeddedInstance.setProperty("Name", new CIMValue(new String("NameSpace"), DT_STRING));
			embeddedInstance.setProperty("ObjectManagerCreationClassName",
							new CIMValue(new String("IBMTSESS_ObjectManager"), DT_STRING));
			embeddedInstance.setProperty("ObjectManagerName",
							   new CIMValue(new String("Object Manager"), DT_STRING));
			embeddedInstance.setProperty("ClassInfo", new CIMValue(new UnsignedInt16(10), DT_UINT16));
			embeddedInstance.setProperty("ElementName", new CIMValue(new String("root/ibm"), DT_STRING));
    	} else if (cClass.getName().equals("IBMTSESS_StorageClientSettingData")) {
            Vector vTmp;

            String sProvVal = null;
            String sUnknown;
            // val is worked out from a null profile, before sProvVal is read, so every later
            // lookup uses that value.
            int val = Utils.getHostProfile(configuration.isESSNNN(), sProvVal);

            if(configuration.isESSNNN() == true) {
                sProvVal = (String)embeddedInstance.getProperty("Profile").getValue().getValue();
                embeddedInstance.setProperty("InstanceID", new CIMValue(Utils.getInstanceIDForHostProfile(val), DT_STRING));
				sUnknown = "StorageClientSettingData for ";
            } else {
                sProvVal = (String)valuesFromCachePropertySets.get("Profile");
                sUnknown = "";
            }

            int clientType = Utils.getClientTypeFromTS(val);

            String oCTDesc = Utils.getOtherClientDescriptionFromTS(val);
			String sDesc = Utils.getDescriptionFromTS(val);

			sDesc = sUnknown + sDesc;
			embeddedInstance.setProperty("ElementName", new CIMValue(sDesc, DT_STRING));


			vTmp = new Vector();
			vTmp.addElement(new UnsignedInt16(clientType));
			embeddedInstance.setProperty("ClientTypes", new CIMValue(vTmp, DT_UINT16_ARRAY));
			if (oCTDesc != null) {
				vTmp = new Vector();
				vTmp.addElement(oCTDesc);
				embeddedInstance.setProperty("OtherClientTypeDescriptions",
						new CIMValue(vTmp, DT_STRING_ARRAY));
			}
        } else if(cClass.getName().equals("IBMTSESS_AllocatedFromStoragePool")) {
            Object eObj1;
            long totalStorageToLong = 0;
            long remaining = 0;
            try {
                // SpaceConsumed is the pool's TotalManagedSpace minus its RemainingManagedSpace. A
                // CIMException leaves it 0.
                eObj1 = (embeddedInstance.getProperty("Antecedent").getValue()).getValue();
                CIMInstance cInst = getInstance(0, (CIMObjectPath)eObj1, cimomHandle.getClass((CIMObjectPath)eObj1, false), false);

                Number eObjNum = ((Number)cInst.getProperty("RemainingManagedSpace").getValue().getValue());
                remaining = eObjNum.longValue();
                eObjNum = ((Number)cInst.getProperty("TotalManagedSpace").getValue().getValue());
                totalStorageToLong = eObjNum.longValue() - remaining;
           	} catch(CIMException ce) {
				TransactionThread.log.exception(ce);
           	}
            BigInteger bigSpace = new BigInteger(String.valueOf(totalStorageToLong));
            embeddedInstance.setProperty("SpaceConsumed", new CIMValue(new UnsignedInt64(bigSpace), DT_UINT64));
        } else if(cClass.getName().equals("IBMTSESS_StorageExtent")) {
            embeddedInstance.setProperty("SystemName", new CIMValue(configuration.id, DT_STRING));

            if(configuration.isESSNNN() == false) {
                String tempVal = (String)valuesFromCachePropertySets.get("DCap(GB)");
				float mSize;
				if(tempVal.equals("***"))
				{
					mSize = 0.0f;
				} else {
    				mSize = 1f*1000f*1000f*1000f*Float.valueOf(tempVal).floatValue();
				}

                if(configuration.isESSNNN() == false) {
                	// Bytes times 8 gives NumberOfBlocks, from the float byte count, matching the
                	// 8× factor used for TotalManagedSpace.
                	long numberOfBlocks = Math.round((double)(mSize*8.0f));
                	BigInteger bigBlocks = new BigInteger(String.valueOf(numberOfBlocks));
                	embeddedInstance.setProperty("NumberOfBlocks",
                			new CIMValue(new UnsignedInt64(bigBlocks), DT_UINT64));

                	tempVal = (String)valuesFromCachePropertySets.get("DG");
			   		embeddedInstance.setProperty("Name",
						   new CIMValue(new StringBuffer().append("Disk Group ").append(tempVal).toString(), DT_STRING));
                }
            }
        } else if(cClass.getName().equals("IBMTSESS_SoftwareIdentity"))  {
            String tmp = "IBM:SanJose-" + configuration.id;
			embeddedInstance.setProperty("InstanceID", new CIMValue(tmp, DT_STRING));
			embeddedInstance.setProperty("VersionString",
				new CIMValue(configuration.NIVersion, DT_STRING));
	} else if(cClass.getName().equals("IBMTSESS_V8Pack"))  {
			if(configuration.isESSNNN() == false) {
				// Tag property
				String tempVal = configuration.id + "-" + (String)valuesFromCachePropertySets.get("DG");
				embeddedInstance.setProperty("Tag", new CIMValue(tempVal, DT_STRING));
			}
    	} else if(cClass.getName().equals("IBMTSESS_Pool2PrimordialPool")) {
            Object eObj1;
            long totalStorageToLong = 0;
            long remaining = 0;
            try {
                // Same calculation as for AllocatedFromStoragePool: total minus remaining space of
                // the antecedent pool, or 0 on a CIMException.
                eObj1 = (embeddedInstance.getProperty("Antecedent").getValue()).getValue();
                CIMInstance cInst = getInstance(0, (CIMObjectPath)eObj1, cimomHandle.getClass((CIMObjectPath)eObj1, false), false);

                Number eObjNum = ((Number)cInst.getProperty("RemainingManagedSpace").getValue().getValue());
                remaining = eObjNum.longValue();
                eObjNum = ((Number)cInst.getProperty("TotalManagedSpace").getValue().getValue());
                totalStorageToLong = eObjNum.longValue() - remaining;
           	} catch(CIMException ce) {
				TransactionThread.log.exception(ce);
           	}

            BigInteger bigSpace = new BigInteger(String.valueOf(totalStorageToLong));
            embeddedInstance.setProperty("SpaceConsumed", new CIMValue(new UnsignedInt64(bigSpace), DT_UINT64));
		} else if(cClass.getName().equals("IBMTSESS_RDiskDrive")) {
			if(configuration.isESSNNN() == true) {
				embeddedInstance.setProperty("SystemName", new CIMValue(configuration.id, DT_STRING));
				embeddedInstance.setProperty("DeviceID", new CIMValue(configuration.id, DT_STRING));
        	}
		}
    }


  /**
   * Delegates to EssCLICmdHandler, passing this provider so the handler can call back into it.
   */
  public int executeCmd(String[] argv, DeviceConfiguration deviceConfig, String lwiVersion, RequestContext requestCtx, Vector rstVes)
  {
    return EssCLICmdHandler.executeCmd(argv, deviceConfig, lwiVersion, requestCtx, rstVes, this);
  }

  /**
   * Narrows result in place to the header line and the records matching the filters. Nothing
   * happens unless aSourceCOP is non-null and has keys. Entries added to fltKeyValue have the form
   * "name=value".
   */
  public void filter(Vector result, Vector fltKeyValue, Vector filterName, Vector filterSeqName, CIMObjectPath aSourceCOP, int indicator)
  {
    Vector headerNames = new Vector();
    Vector cloneResult = new Vector();
    boolean instance = true;
    // A null or keyless object path is not an instance, so result is left unchanged.
    if (aSourceCOP != null) {
      Vector keys = aSourceCOP.getKeys();
      if ((keys == null) || (keys.isEmpty())) {
        instance = false;
      }
      if (instance) {
        TransactionThread.log.debugMessage(new StringBuffer().append("aSourceCOP is an instance, size of result is ").append(result.size()).toString(), null);
        int headerLineNumber = getDictionary().getHeaderLineNumber();
        int recordStartLineNumber = getDictionary().getRecordStartLineNumber();
        // Pad with blank lines so the header and the first record keep the same indices in
        // cloneResult as in result. The later passes locate lines by these indices.
        for (int hi = 0; hi < headerLineNumber; hi++) {
          cloneResult.add(" ");
        }
        String hl = (String)result.get(getDictionary().getHeaderLineNumber());
        cloneResult.add(hl);
        for (int i = 0; i < recordStartLineNumber - headerLineNumber - 1; i++) {
          cloneResult.add(" ");
        }
        try
        {
          // Only indicator 0 builds fltKeyValue from the source instance's own property values.
          // Otherwise the caller's fltKeyValue is used as given.
          if ((indicator == 0) && (filterName != null)) {
            CIMClass aClass = this.cimomHandle.getClass(aSourceCOP, true);
            for (int j = 0; j < filterName.size(); j++) {
              String ccp = (String)filterName.get(j);
              // A plain name is both the column to match and the dictionary lookup key.
              if (ccp.indexOf("=") == -1) {
                String cp = getDictionary().getCimProperty(aClass.getName(), ccp)[0].toString();
                String ckey = (String)getFastProperty(0L, aSourceCOP, aClass.getName(), cp).getValue();
                // a key of the form "<seq>-<key>": take <key> when <seq> is this system's EssID, else <seq>
                if (ckey.indexOf("-") != -1) {
                  int hln = getDictionary().getHeaderLineNumber();
                  StringTokenizer st3 = new StringTokenizer((String)result.elementAt(hln));
                  // The values line is taken to sit two lines below the header. Its tokens pair up
                  // with the header tokens by position.
                  StringTokenizer st4 = new StringTokenizer((String)result.elementAt(hln + 2));
                  String id = null;
                  while (st3.hasMoreTokens()) {
                    String tmp = st3.nextToken();
                    if (tmp.equals("EssID")) {
                      id = st4.nextToken();
                      break;
                    }
                    st4.nextToken();
                  }

                  // Only the first "-" splits the key. For example, "12-7" gives seq "12" and key
                  // "7". The filter value is "7" when EssID is "12", and "12" otherwise.
                  String seq = ckey.substring(0, ckey.indexOf("-"));
                  String key = ckey.substring(ckey.indexOf("-") + 1);
                  if (id != null) {
                    if (seq.equals(id))
                      fltKeyValue.add(ccp.concat("=").concat(key));
                    else
                      fltKeyValue.add(ccp.concat("=").concat(seq));
                  }
                  else {
                    // With no EssID column, the part before the first "-" is used.
                    fltKeyValue.add(ccp.concat("=").concat(ckey.substring(0, ckey.indexOf("-"))));
                  }
                } else {
                  fltKeyValue.add(ccp.concat("=").concat(ckey));
                }
              } else {
                // For a "col=prop" entry, "col" selects the dictionary property. The value read
                // from the instance is then filed under a name chosen per branch below.
                String propertyName = ccp;
                ccp = ccp.substring(0, ccp.indexOf("="));
                String cp = getDictionary().getCimProperty(aClass.getName(), ccp)[0].toString();
                CIMValue vkey = getFastProperty(0L, aSourceCOP, aClass.getName(), cp);
                String ekey = null;
                // For an array-valued property, only its first element is used.
                if ((vkey.getValue() instanceof Vector))
                  ekey = ((Vector)vkey.getValue()).elementAt(0).toString();
                else {
                  ekey = vkey.getValue().toString();
                }
                if (ekey.indexOf("-") != -1) {
                  int hhi = getDictionary().getHeaderLineNumber();
                  StringTokenizer sst1 = new StringTokenizer((String)result.elementAt(hhi));
                  StringTokenizer sst2 = new StringTokenizer((String)result.elementAt(hhi + 2));
                  String eid = null;
                  while (sst1.hasMoreTokens()) {
                    String matcher = sst1.nextToken();
                    if (matcher.equals("EssID")) {
                      eid = sst2.nextToken();
                      break;
                    }
                    sst2.nextToken();
                  }

                  String seq = ekey.substring(0, ekey.indexOf("-"));
                  String enid = ekey.substring(ekey.indexOf("-") + 1);
                  if (eid != null) {
                    if (seq.equals(eid))
                      fltKeyValue.add(propertyName.concat("=").concat(enid));
                    else
                      fltKeyValue.add(propertyName.concat("=").concat(seq));
                  }
                  else {
                    // With no EssID column, the part before the first "-" is used, as in the
                    // plain-name case.
                    fltKeyValue.add(propertyName.concat("=").concat(ekey.substring(0, ekey.indexOf("-"))));
                  }
                }
                else {
                  // Without a "-", the name after "=" is used. So "col=prop" with value "5" gives
                  // "prop=5", while the branches above keep "col=prop=...".
                  fltKeyValue.add(propertyName.substring(propertyName.indexOf("=") + 1).concat("=").concat(ekey));
                }
              }

            }

            TransactionThread.log.debugMessage(new StringBuffer().append("first command, keyvalue is ").append(fltKeyValue).toString(), null);
          }

          // An empty fltKeyValue leaves result untouched by this pass.
          if (fltKeyValue.size() != 0) {
            for (int j = 0; j < result.size(); j++) {
              // Header names are re-read from the header line. Each later record is split into
              // tokens that line up with them one per column.
              if (j == getDictionary().getHeaderLineNumber()) {
                Vector headerNamesTemp = createHeader((String)result.get(j));
                headerNames.clear();
                for (int i = 0; i < headerNamesTemp.size(); i++)
                  headerNames.addElement(headerNamesTemp.elementAt(i));
              }
              else if (j >= getDictionary().getRecordStartLineNumber()) {
                StringTokenizer st = new StringTokenizer((String)result.get(j));
                Enumeration e = headerNames.elements();
                while (e.hasMoreElements()) {
                  String hn = (String)e.nextElement();
                  // This assumes every record has at least as many tokens as the header has names.
                  String header = st.nextToken();
                  // a quoted value may span several tokens; join them up to the closing quote
                  if ((header.startsWith("\"")) || (header.startsWith("'"))) {
                    // A value opened with a single quote closes only on a single quote, and one
                    // opened with a double quote only on a double quote.
                    boolean doubleQuoted = !header.startsWith("'");
                    String st2 = header;
                    while (st.hasMoreTokens()) {
                      String matcher = st.nextToken();
                      st2 = new StringBuffer().append(st2).append(" ").append(matcher).toString();
                      if ((doubleQuoted && matcher.endsWith("\"")) || (!doubleQuoted && matcher.endsWith("'")))
                      {
                        break;
                      }
                    }
                    header = st2;
                  }
                  Vector st1 = new Vector();
                  // A cell may hold a comma-separated list. Each item is compared with the filter
                  // value separately.
                  StringTokenizer stt1 = new StringTokenizer(header, ",");
                  while (stt1.hasMoreTokens()) {
                    String st1separator = stt1.nextToken();

                    st1.add(st1separator);
                  }

                  int pos = 0;
                  String st1token = "";
                  String secondpart = "";
                  // Entries split at the first "=", so any further "=" stays in the value part.
                  for (int i = 0; i < fltKeyValue.size(); i++) {
                    pos = ((String)fltKeyValue.get(i)).indexOf("=");
                    st1token = ((String)fltKeyValue.get(i)).substring(0, pos);
                    secondpart = ((String)fltKeyValue.get(i)).substring(pos + 1);
                    // A filter value of "ALL" keeps every record for a matching column name.
                    if (secondpart.equalsIgnoreCase("ALL")) {
                      if (hn.equalsIgnoreCase(st1token))
                        cloneResult.add((String)result.get(j));
                    }
                    else
                      for (int st1number = 0; st1number < st1.size(); st1number++) {
                        // A cell that is itself "ALL" matches any value for the matching column.
                        if (header.equalsIgnoreCase("ALL"))
                        {
                          if (hn.equalsIgnoreCase(st1token)) {
                            String tor1 = (String)result.get(j);
                            if (!cloneResult.contains(tor1))
                              cloneResult.add(tor1);
                          }
                        }
                        else if ((hn.equalsIgnoreCase(st1token)) && (((String)st1.get(st1number)).equalsIgnoreCase(secondpart))) {
                          String tor = (String)result.get(j);
                          if (!cloneResult.contains(tor))
                            cloneResult.add(tor);
                        }
                      }
                  }
                }
              }
            }
            // Result is refilled rather than replaced so the caller's Vector reflects the
            // filtering.
            if (result.size() > 0) {
              result.clear();
            }
            for (int i = 0; i < cloneResult.size(); i++) {
              result.addElement((String)cloneResult.elementAt(i));
            }
            TransactionThread.log.debugMessage(new StringBuffer().append("after filterName, result size is :").append(result.size()).toString(), null);
          }

          // This pass discards fltKeyValue and rebuilds it from the filtered records, one entry
          // per distinct cell value. It assumes the first pass above has run.
          if (filterSeqName != null) {
            TransactionThread.log.debugMessage(new StringBuffer().append("filterSeqName not null ").append(filterSeqName).toString(), null);
            fltKeyValue.clear();
            for (int j = 0; j < result.size(); j++) {
              if (j == getDictionary().getHeaderLineNumber()) {
                Vector headerNamesTemp = createHeader((String)result.get(j));
                headerNames.clear();
                for (int i = 0; i < headerNamesTemp.size(); i++)
                  headerNames.addElement(headerNamesTemp.elementAt(i));
              }
              else if (j >= getDictionary().getRecordStartLineNumber()) {
                StringTokenizer st = new StringTokenizer((String)result.get(j));
                Enumeration e = headerNames.elements();
                while (e.hasMoreElements()) {
                  String hn = (String)e.nextElement();
                  String header = st.nextToken();
                  // a quoted value may span several tokens; join them up to the closing quote
                  if ((header.startsWith("\"")) || (header.startsWith("'"))) {
                    boolean doubleQuoted = !header.startsWith("'");
                    String st2 = header;
                    while (st.hasMoreTokens()) {
                      String matcher = st.nextToken();
                      st2 = new StringBuffer().append(st2).append(" ").append(matcher).toString();
                      if ((doubleQuoted && matcher.endsWith("\"")) || (!doubleQuoted && matcher.endsWith("'")))
                      {
                        break;
                      }
                    }
                    header = st2;
                  }
                  Vector st4 = new Vector();
                  // Cells reading "ALL" contribute no keys.
                  if (!header.equalsIgnoreCase("ALL")) {
                    StringTokenizer stt = new StringTokenizer(header, ",");
                    while (stt.hasMoreTokens()) {
                      String stseparator = stt.nextToken();
                      st4.add(stseparator);
                    }
                    for (int i = 0; i < filterSeqName.size(); i++) {
                      for (int sti = 0; sti < st4.size(); sti++) {
                        String tmp = (String)filterSeqName.get(i);
                        if (fltKeyValue.size() == 0) {
                          // For "col=prop", values of column "col" are recorded under the name
                          // "prop". A name without "=" records values under the column name
                          // itself.
                          if ((tmp.indexOf("=") > 0) && (hn.trim().equalsIgnoreCase(tmp.substring(0, tmp.indexOf("=")).trim())))
                          {
                            fltKeyValue.add(tmp.substring(tmp.indexOf("=") + 1).concat("=").concat((String)st4.get(sti)));
                          }
                          else if ((tmp.indexOf("=") == -1) && (hn.equalsIgnoreCase(tmp)))
                            fltKeyValue.add(hn.concat("=").concat((String)st4.get(sti)));
                        }
                        else if (((tmp.indexOf("=") > 0) && (hn.trim().equalsIgnoreCase(tmp.substring(0, tmp.indexOf("=")).trim()))) || ((tmp.indexOf("=") == -1) && (hn.equalsIgnoreCase(tmp))))
                        {
                          // A value already recorded under any name is skipped, so each value
                          // appears once.
                          boolean samekey = false;
                          for (int k = 0; k < fltKeyValue.size(); k++) {
                            String smalltmp = ((String)fltKeyValue.get(k)).substring(((String)fltKeyValue.get(k)).indexOf("=") + 1);
                            if (smalltmp.equalsIgnoreCase((String)st4.get(sti))) {
                              samekey = true;
                              break;
                            }
                            samekey = false;
                          }
                          if (samekey)
                            continue;
                          if ((tmp.indexOf("=") > 0) && (hn.trim().equalsIgnoreCase(tmp.substring(0, tmp.indexOf("=")).trim())))
                          {
                            fltKeyValue.add(tmp.substring(tmp.indexOf("=") + 1).concat("=").concat((String)st4.get(sti)));
                          }
                          else if ((tmp.indexOf("=") == -1) && (hn.equalsIgnoreCase(tmp))) {
                            fltKeyValue.add(hn.concat("=").concat((String)st4.get(sti)));
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
            TransactionThread.log.debugMessage(new StringBuffer().append("after fitlerSeqName, fltKeyValue :").append(fltKeyValue).append("size of fltKeyValue ").append(fltKeyValue.size()).toString(), null);
          }

          // This only logs; result is not altered in this case.
          if (((filterName == null) && (filterSeqName == null)) || (fltKeyValue.size() == 0)) {
            TransactionThread.log.debugMessage(new StringBuffer().append("No filter, no filterSeqName or no fltKeyValue ").append(result.size()).toString(), null);
          }
        }
        catch (CIMException e)
        {
          // On a CIM failure the caller gets an empty result rather than an unfiltered one.
          result.clear();
        }
      }
    }
  }

  /**
   * Returns fixed key values that are not read from the device. Names not handled below fall back
   * to "0" in the requested type.
   */
  public CIMValue getStaticKeyValue(String className, String objectKind, String keyPropertyName, CIMDataType dataType)
  {
    if (keyPropertyName.equalsIgnoreCase("CreationClassName"))
      return new CIMValue(className, dataType);
    if (keyPropertyName.equalsIgnoreCase("SystemCreationClassName")) {
      // Initiators and hardware IDs are scoped to the host class; every other class is scoped to
      // the storage system class.
      if ((className.equalsIgnoreCase("IBMTSESS_Initiator")) || (className.equalsIgnoreCase("IBMTSESS_StorageHardwareID")))
        return new CIMValue("IBMTSESS_Host", dataType);
      return new CIMValue("IBMTSESS_StorageSystem", dataType);
    }if (keyPropertyName.equalsIgnoreCase("Tag"))
      return new CIMValue("dummy", dataType);
    if (keyPropertyName.equalsIgnoreCase("Name")) {
      if (className.equalsIgnoreCase("IBMTSESS_ControllerConfigurationService"))
        return new CIMValue("Controller Configuration Service", dataType);
      // The controller configuration service has a fixed name; any other Name key gets "0".
      return createValue("0", dataType);
    }
    return createValue("0", dataType);
  }

  /**
   * Loads the ESS CLI settings into configFileInfo. A failure is logged only, so configFileInfo
   * keeps its earlier value.
   */
  public void getCLI()
  {
    try {
      this.configFileInfo = this.configFile.getEsscli(true);
    }
    catch (Exception e) {
      TransactionThread.log.exception(e);
      TransactionThread.log.debug("Can't get the configuration file info", e);
    }
  }


/*
  * EssProvider :
  * provides bootstrapping and initialization for the ESS provider, which
  * consists of an NI interface component and an NNN interface component.
  */
   // key: device ID, value: DeviceConfiguration object
   // Vector of ports, key: device id






		/**
		 * initialize
		 * Provider initialization.  Set up NI interface and required NNN interface
		 * components.
		 *
		 * @param   - objHandle, Handle back to CIMOM by caller to perform all CIM
		 *                       operations.
		 *
		 */
   public void initialize(CIMOMHandle objHandle) throws CIMException
   {
      TransactionThread.log.info("EssProvider", "initialize", "ESS Provider is starting...");
      super.initialize(objHandle);
      try {
            // The CLI access file must exist before the CLI dictionary and device configurations
            // are set up; failure aborts initialization with a CIMException.
            EssCLICmdHandler.createAccessFile(deviceConfigs);
      } catch (IOException e) {
           TransactionThread.log.exception(e);
           TransactionThread.log.debugMessage("Cannot create configuration file for CLI use.", null);
           throw new CIMException(CIMException.CIM_ERR_IO_EXCEPTION);
      }
      EssCLICmdHandler.populateDictionary(getDictionary());
      EssNIHandler.populateDictionary(getDictionary());
      EssNNNHandler.populateDictionary(getDictionary());
      // Both counters are read from stored state so numbering continues across restarts.
      sequenceNumber = getControllerNumberFrmServer();
      deleteCt= getDeleteCounter();

      if (hasProviderCfgFile) {
         initializeDeviceConfigsForNI();
         initializeDeviceConfigsForCLI();

         TransactionThread.log.debugMessage("EssProvider, Initialization, after adding 2015 ESS ", null);
         Enumeration configsEnum = id2DevConf.elements();
         Vector currentDeviceConfigs = new Vector();
         Vector vectorESSDeviceConfigs = new Vector();
         Vector vectorNIDeviceConfigs = new Vector();

         while (configsEnum.hasMoreElements()) {
            DeviceConfiguration config = (DeviceConfiguration) configsEnum.nextElement();
            // Non-NNN entries without an IP address cannot be reached and are dropped from the
            // shared map before deviceConfigs is rebuilt from what remains.
            if (!config.isESSNNN() && config.ipAddress == null){
                id2DevConf.remove(config.id);
                continue;
            } else {
                currentDeviceConfigs.add(config);
                TransactionThread.log.debugMessage("EssProvider.initialize: get data for " + config.id, null);

	            if (config.isESSNNN()) {
		            vectorESSDeviceConfigs.add(config);
		        } else {
		            vectorNIDeviceConfigs.add(config);
           			// Port and disk group data are loaded here only for NI devices; NNN devices
           			// get their data through the NCache load below.
           			Vector pPort = getAllPorts(this, config);
           			portInfo.put(config.id, pPort);
           			getDiskGrp(this, config);
		        }
		     }
         }

         // deviceConfigs is replaced so that later calls such as getBranch see only the devices
         // kept above.
         deviceConfigs = (DeviceConfiguration[]) currentDeviceConfigs.toArray(new DeviceConfiguration[0]);

         // Prime NCache for configured NNNs, one ticket per configured NNN device.
         if (vectorESSDeviceConfigs.size() > 0) {
            // One worker per NNN device lets all NCache loads run at once; the loop below waits
            // until every ticket is returned.
            TicketTaker tkt = new TicketTaker("NCache Load", NCacheLoadThread.class, vectorESSDeviceConfigs.size());
            Ticket ticket;
            for (int i = 0; i < vectorESSDeviceConfigs.size(); i++) {
                DeviceConfiguration deviceCfg = ((DeviceConfiguration)vectorESSDeviceConfigs.get(i));
                deviceCfg.cacheAvailable = true;
                ProviderContext requestProviderContext = new ProviderContext(-1L, null, null, ((DeviceConfiguration)vectorESSDeviceConfigs.get(i)), this);
                ticket = new Ticket(requestProviderContext);
                try {
                   tkt.issueTicket(ticket);
                } catch (ObjectPipeStateException ope) {
                   ope.printStackTrace();
                }
            }

            // Without this call receiveTicket would never return null and the wait loop would not
            // end.
            tkt.finishedIssuingTickets();
            //wait on TicketReceivers
            boolean noErrors = true;
            while(true){
               ticket = tkt.receiveTicket();
               if(ticket == null){
                  break;
               }
               // A null response marks a failed load; the remaining tickets are still drained so
               // startup finishes, and the failure is only logged.
               if (ticket.getResponse() == null) {
                  TransactionThread.log.debugError("Error initializing NCache for ESS " + ticket.getRequest(), "Error");
                  noErrors = false;
                  continue;
               }
               TransactionThread.log.info("EssProvider", "initialize", ticket.getRequest() + " : " + ticket.getResponse());
            }
            if (noErrors)
               TransactionThread.log.info("EssProvider", "initialize", "End initialize ESS Provider NCache");
            else
               TransactionThread.log.err("Error initializing ESS Provider NCache");
         }

         // Started after the initial NCache load so updates run against a primed cache.
         new NCacheUpdate(this).start();

         /* Intialize NNN interface                                  */
         /*--------------------------------------------------------  */
         essNNNHandler = new EssNNNHandler(cimomHandle,this,this);

         if (vectorNIDeviceConfigs.size() > 0) {
            for (int i = 0; i < vectorNIDeviceConfigs.size(); i++) {
               PrimeCache primeThread = new PrimeCache(((DeviceConfiguration) vectorNIDeviceConfigs.get(i)), cimomHandle);
               primeThread.setName("thread2105");
               primeThread.start();
               new CacheUpdate(((DeviceConfiguration) vectorNIDeviceConfigs.get(i)), cimomHandle).start();
            }
         }

         cacheVsSSID();
         cacheVsFormatRedundancy();

         for (int i=0; i<deviceConfigs.length; i++) {
            if (deviceConfigs[i].isESSNNN()) {
               TransactionThread.log.info("EssProvider", "initialize", "ESS " + deviceConfigs[i].id + " configured at Internal Service "
                                                                       + deviceConfigs[i].apiIpAddress);
               // The port profile table is filled once, from the first NNN device that finds it
               // empty.
               if (!Utils.isPortProfileTableFilled())
                  Utils.fillPortProfileTable(deviceConfigs[i]);
            } else {
               TransactionThread.log.info("EssProvider", "initialize","ESS " + deviceConfigs[i].id + " configured at "
                                                                        + deviceConfigs[i].ipAddress);

               ArrayRankID aRank = new ArrayRankID(deviceConfigs[i]);
               essRankIDs.put(deviceConfigs[i].id,aRank);
            }
         }
      }

      /* Intialize NI interface                                   */
      /*--------------------------------------------------------  */
      essNIHandler = new EssNIHandler(cimomHandle,this);

      //Create ticket taker for handling callbacks and worker thread within the provider.
      tt = new TicketTaker("Thread#",EssNIProcessEvents.class,workerthreads);
      createNIEventHandlers();

      // RefreshESCONInterval is taken to be in seconds: it is divided by 60 for the log and
      // multiplied by 1000 for the thread, so 600 logs as 10 minutes and passes 600000.
      TransactionThread.log.info("EssProvider", "initialize", "ESCON Connectivity interval set to: "+GlobalParms.RefreshESCONInterval/60+" minutes");
      refreshThread = new RefreshESCONConnectivity(this,apiServices, GlobalParms.RefreshESCONInterval*1000);
      refreshThread.start();
   }

   /**
    * Returns the highest controller number found in the DeviceIDs of the
    * stored IBMTSESS_SCSIProtocolController instances, or -1 if none.
    */
   private long getControllerNumberFrmServer() throws  CIMException {
		long lastControllerNum = -1;

		CIMObjectPath op = new CIMObjectPath("IBMTSESS_SCSIProtocolController");
		op.setNameSpace("\\root\\ibm");
		CIMClass cc = cimomHandle.getClass(op, false);
		Vector instancesVector = ((CIMOMHandleLocal)cimomHandle).getInternalProvider().enumInstances(0L, op, false, cc);

		if (instancesVector != null) {
			CIMInstance cci = null;
			String key = null;
			String propName = null;
			String value = null;
			String localElementName = null;
			String deviceName = null;
			Long temp = null;
			CIMProperty deviceCIMProperty = null;
			long currNumber = -1;
			String tempstring = null;
			for (int x=0; x < instancesVector.size() ; x++) {
				Vector keyVector = ((CIMObjectPath)instancesVector.get(x)).getKeys();
				for (int y=0; y < keyVector.size(); y++) {
					deviceCIMProperty = (CIMProperty)keyVector.get(y);
					propName = deviceCIMProperty.getName();
					if (propName.equals("DeviceID")) {
						value = (String)deviceCIMProperty.getValue().getValue();
						if (value.indexOf("PROVIDER") != -1) {
							// StringTokenizer treats "PROVIDER" as a set of delimiter characters,
							// not as one substring, so any run of the letters P, R, O, V, I, D, E
							// splits the value; only values that yield exactly two tokens are
							// used, and the second token must parse as a long or Long.valueOf
							// throws NumberFormatException.
							StringTokenizer st = new StringTokenizer (value, "PROVIDER");
							if (st.countTokens()==2) {
								st.nextToken();
								tempstring = st.nextToken();
							    temp = Long.valueOf(tempstring);
							    if (temp != null) {
							       currNumber = temp.longValue();
							    }
							    // The running maximum is kept so that later sequence numbers start
							    // above every controller number already stored; with DeviceIDs
							    // ending in 3 and 7 the result is 7 and the next issued number is
							    // 8.
							    if (currNumber > lastControllerNum) lastControllerNum = currNumber;
							}
						}
					}
				}
			}
		}
		return lastControllerNum;
   }


  /**
   * getControllerSequenceNumber
   * To get it just increment the sequence number to come up with
   * a unique deviceId.
   */
    public static synchronized long getControllerSequenceNumber(){
        // Starts from the value found at initialize, so the first call after startup returns one
        // more than the highest stored controller number, or 0 when none was found.
        sequenceNumber++;
        return sequenceNumber;
   }

   public void mapDeviceAttrToCim(String propertyName, String valueStr, String valueType, CIMInstance ci)
   {
      super.mapDeviceAttrToCim(propertyName, valueStr, valueType, ci);
   }

    /**
     * Return DeviceConfiguration for the CIM instance (obtained from the CIMObjectPath)
     * @param   - path, the CIMObjectPath for an instance.
     * @return  - an array holding the DeviceConfiguration of the instance, all configurations
     *            if the path has no keys or no server id property, or null if none is found.
     */
    public DeviceConfiguration[] getBranch(CIMObjectPath path)
    {
    	// A null path means no particular device, so every configuration is returned.
    	if (path == null) {
    		return deviceConfigs;
    	}

        boolean empty = false;
        Vector keys = path.getKeys();
	    if (keys == null || keys.isEmpty()) {
			empty = true;			
	    }

	    if (!empty) {
			try {
				CIMClass cc = cimomHandle.getClass(path, true);
				String idStr;
				String propertyName = getDictionary().getPropertyForServerId(cc.getName().trim());
				// A class with no server id property cannot be tied to one device, so all
				// configurations are returned.
				if (propertyName == null)
					return (deviceConfigs);
				else {
					idStr = (String)getFastProperty(0L, path, cc.getName(), propertyName).getValue();
					DeviceConfiguration[] branch = new DeviceConfiguration[1];
					branch[0] = (DeviceConfiguration) id2DevConf.get(idStr);

					if (branch[0] == null) {
						// When the full id is not a configured key, the text before the first
						// hyphen is tried, then the text after it; for "A-B" the lookups are
						// "A-B", "A", then "B".
						int pos = idStr.indexOf("-");
						if (pos != -1) {
							String tmp = idStr.substring(0,pos);
							branch[0] = (DeviceConfiguration) id2DevConf.get(tmp);
							if(branch[0] == null) {
								tmp = idStr.substring(pos+1);
								branch[0] = (DeviceConfiguration) id2DevConf.get(tmp);
							}
						}
					}

					if(branch[0] != null) {

						return (branch);
					}
					else
						return (null);
				}
			}
			catch (CIMException ce) {
				// A failed class or property lookup is reported the same way as an unknown device,
				// by returning null.
				return (null);
			}
	    }
	    else
	        return (deviceConfigs);
    }



/*
 * Provider that builds fixed or derived CIM instances for the ESS device classes. Device
 * configurations are shared through the static id2DevConf table.
 */


	/**
	 * Shared by every caller and every thread. Lookups below expect an entry for each storage
	 * system Name and each hardware-ID prefix, so entries must be registered before those classes
	 * are enumerated.
	 */ // DeviceConfiguration objects keyed by device id

	/**
	 * doServiceProcessing generates CIMInstances of all the
	 * service and related classes
	 * @param assocClassName String
	 *            class name for which the
	 *            instance is to be created
	 * @param dev DeviceConfiguration
	 *            device being configured
	 * @param nameSpace String
	 *            namespace
	 * @param keysOnly boolean
	 *          if true, only the object path containing only
	 *          key properties is returned.
	 * @param opath CIMObjectPath
	 *          if it names IBMTSESS_Privilege, only the entry
	 *          matching its keys is returned; may be null.
	 * @return Vector
	 *         containing the CIMInstance(s) or object paths,
	 *         null on error
	 */
	public Vector doServiceProcessing(String assocClassName, DeviceConfiguration dev,	String nameSpace, boolean keysOnly, CIMObjectPath opath) {
		CIMObjectPath newCop = null;
		CIMInstance newInstance = null;
		Vector returnVector = new Vector();

		String deviceId = null;
		String apiIpAddress = null;
		// When dev is null, deviceId and apiIpAddress stay null. Branches that wrap deviceId in
		// new String or call dev methods then throw, so a non-null dev is required for all
		// device-scoped classes.
		if( dev != null) {
			deviceId = dev.id;
			// ESSNNN devices are reached through a separate API address; other devices use their
			// plain IP address.
			if (dev.isESSNNN()) {
				apiIpAddress = dev.apiIpAddress;
			} else {
				apiIpAddress = dev.ipAddress;
			}
		}

		// All of these classes yield exactly one instance per call. Their keys are filled per
		// class below, and a single keysOnly switch after the chain turns the instance into a
		// path.
		if (assocClassName.equals("IBMTSESS_StorageConfigurationService") ||
				assocClassName.equals("IBMTSESS_StorageAccessService") || 
				assocClassName.equals("IBMTSESS_StorageHardwareIDManagementService") || 
				assocClassName.equals("IBMTSESS_LunMaskPrivilegeService") ||
				assocClassName.equals("IBMTSESS_Privilege") ||
				assocClassName.equals("IBMTSESS_RemoteServiceAccessPoint") ||
				assocClassName.equals("IBMTSESS_ControllerConfigurationService") ||
				assocClassName.equals("IBMTSESS_AsyncPPRCService") ){
			//construct the object path of the requested service class
			newCop = new CIMObjectPath(assocClassName);
			newCop.setNameSpace(nameSpace);
			
			newInstance = null;
			CIMClass newClass = null;
			// A failure to get the class or create the instance is logged and makes the whole call
			// return null rather than a partial vector.
			try {
				newClass = cimomHandle.getClass(newCop, false);
				newInstance = newClass.newInstance();
			} catch (Exception e) {
				TransactionThread.log.exception(e);
				return null;
			}
			
			if (assocClassName.equals("IBMTSESS_AsyncPPRCService")) {
				newInstance.setProperty("SystemCreationClassName", new CIMValue(new String("IBMTSESS_StorageSystem"),DT_STRING)); 
				newInstance.setProperty("SystemName", new CIMValue(new String(deviceId),DT_STRING)); 
				newInstance.setProperty("CreationClassName", new CIMValue(new String("IBMTSESS_AsyncPPRCService"),DT_STRING)); 
				newInstance.setProperty("Name", new CIMValue(new String("AsyncPPRCService"),DT_STRING));
				newInstance.setProperty("ElementName", new CIMValue(new String("AsyncPPRCService"),DT_STRING));
			}
			else if (assocClassName.equals("IBMTSESS_StorageConfigurationService")) {
				newInstance.setProperty("SystemCreationClassName", new CIMValue(new String("IBMTSESS_StorageSystem"),DT_STRING)); 
				newInstance.setProperty("SystemName", new CIMValue(new String(deviceId),DT_STRING)); 
				newInstance.setProperty("CreationClassName", new CIMValue(new String("IBMTSESS_StorageConfigurationService"),DT_STRING)); 
				newInstance.setProperty("Name", new CIMValue(new String("ConfigService"),DT_STRING));
				newInstance.setProperty("ElementName", new CIMValue(new String("StorageConfigurationService"),DT_STRING));
			} else if (assocClassName.equals("IBMTSESS_StorageAccessService"))  {
				newInstance.setProperty("SystemCreationClassName", new CIMValue(new String("IBMTSESS_StorageSystem"),DT_STRING));
				newInstance.setProperty("SystemName", new CIMValue(new String(deviceId),DT_STRING));
				newInstance.setProperty("CreationClassName", new CIMValue(new String("IBMTSESS_StorageAccessService"),DT_STRING)); 
				newInstance.setProperty("Name", new CIMValue(new String("AccessService"),DT_STRING));
			} else if (assocClassName.equals("IBMTSESS_StorageHardwareIDManagementService")) {
				newInstance.setProperty("SystemCreationClassName", new CIMValue(new String("IBMTSESS_StorageSystem"),DT_STRING)); 
				newInstance.setProperty("SystemName", new CIMValue(new String(deviceId),DT_STRING)); 
				newInstance.setProperty("CreationClassName", new CIMValue(new String("IBMTSESS_StorageHardwareIDManagementService"),DT_STRING)); 
				newInstance.setProperty("Name", new CIMValue(new String("StorageHardwareIDManagementService"),DT_STRING));
				newInstance.setProperty("ElementName", new CIMValue(new String("StorageHardwareIDManagementService"),DT_STRING));
			} else if (assocClassName.equals("IBMTSESS_LunMaskPrivilegeService")) {
				newInstance.setProperty("SystemCreationClassName", new CIMValue(new String("IBMTSESS_StorageSystem"),DT_STRING)); 
				newInstance.setProperty("SystemName", new CIMValue(new String(deviceId),DT_STRING)); 
				newInstance.setProperty("CreationClassName", new CIMValue(new String("IBMTSESS_LunMaskPrivilegeService"),DT_STRING)); 
				newInstance.setProperty("Name", new CIMValue(new String("LunMaskPrivilegeService"),DT_STRING));
				newInstance.setProperty("ElementName", new CIMValue(new String("LunMaskPrivilegeService"),DT_STRING));
			} else if (assocClassName.equals("IBMTSESS_Privilege")) {
				// The device id serves as both key and display name, so each device has one
				// Privilege entry. The opath filter at the end matches on this key.
				newInstance.setProperty("InstanceID", new CIMValue(deviceId, DT_STRING)); 
				newInstance.setProperty("ElementName", new CIMValue(deviceId, DT_STRING)); 
				Vector activities = new Vector();
				// These activity codes are passed through as given; the list order is the order
				// the values appear in the array property.
				activities.add(new UnsignedInt16(5));
				activities.add(new UnsignedInt16(6));
				newInstance.setProperty("Activities", new CIMValue(activities,DT_UINT16_ARRAY)); 
				newInstance.setProperty("PrivilegeGranted",new CIMValue(new Boolean(true),DT_BOOLEAN)); 
			} else if ( assocClassName.equals("IBMTSESS_RemoteServiceAccessPoint")) {  
				newInstance.setProperty("SystemCreationClassName", new CIMValue(new String("IBMTSESS_StorageSystem"),DT_STRING)); 
				newInstance.setProperty("SystemName", new CIMValue(new String(deviceId),DT_STRING)); 
				newInstance.setProperty("CreationClassName", new CIMValue(new String("IBMTSESS_RemoteServiceAccessPoint"),DT_STRING)); 
				newInstance.setProperty("Name", new CIMValue(new String("RemoteServiceAccessPoint"),DT_STRING));
				newInstance.setProperty("InfoFormat", new CIMValue(new UnsignedInt16(200),DT_UINT16));
				newInstance.setProperty("ElementName", new CIMValue(new String("System Management URL"),DT_STRING));
				String accessInfo = null;
				if (!dev.isESSNNN()) {
					accessInfo = "http://" + apiIpAddress;
				} else {
					if (dev.id.startsWith("1750")) {
						accessInfo = GlobalParms.GUIProtocol + "://" + apiIpAddress + ":" + GlobalParms.GUIPort + "/DS6000";
					} else if (dev.id.startsWith("2107")) {
						accessInfo = GlobalParms.GUIProtocol + "://" + apiIpAddress + ":" + GlobalParms.GUIPort + "/DS8000";
					}
				}
				// For an ESSNNN id starting with neither "1750" nor "2107", accessInfo is still
				// null at this point, so the String copy throws before the property is set.
				newInstance.setProperty("AccessInfo", new CIMValue(new String(accessInfo),DT_STRING));
			} else if (assocClassName.equals("IBMTSESS_ControllerConfigurationService")) {
				newInstance.setProperty("SystemCreationClassName", new CIMValue(new String("IBMTSESS_StorageSystem"),DT_STRING)); 
				newInstance.setProperty("SystemName", new CIMValue(new String(deviceId),DT_STRING)); 
				newInstance.setProperty("CreationClassName", new CIMValue(new String("IBMTSESS_ControllerConfigurationService"),DT_STRING)); 
				newInstance.setProperty("Name", new CIMValue(new String("Controller Configuration Service"),DT_STRING));
				newInstance.setProperty("ElementName", new CIMValue(new String("ControllerConfigurationService"),DT_STRING));
			}
			
			// In keysOnly mode the class-only path gets the instance's key values and is returned
			// in place of the instance, so keys must be set above before this step.
			if( keysOnly == true ) {
				newCop.setKeys(newInstance.getKeyValuePairs());
				returnVector.addElement(newCop);
			} else {
				returnVector.addElement(newInstance);
			}
		} else if (assocClassName.equals("IBMTSESS_StorageSetting") || assocClassName.equals("IBMTSESS_StorageCapabilities")) {
			newCop = new CIMObjectPath(assocClassName);
			newCop.setNameSpace(nameSpace);

			// A second path is needed because StorageSetting returns two entries, one for RAID5
			// and one for RAID10. StorageCapabilities uses only the first.
			CIMObjectPath newCop2 = new CIMObjectPath(assocClassName);
			newCop2.setNameSpace(nameSpace);

			newInstance = null;
			CIMInstance newInstance2 = null;

			try {
				CIMClass newClass = cimomHandle.getClass(newCop, false);
				newInstance = newClass.newInstance();
				// Both instances are created from the class fetched for the first path. This
				// call's result is not used.
				cimomHandle.getClass(newCop2, false);
				newInstance2 = newClass.newInstance();
			} catch (Exception e) {
				TransactionThread.log.exception(e);
				return null;
			}

			if (assocClassName.equals("IBMTSESS_StorageSetting")) {
				// The RAID5 and RAID10 settings differ only in InstanceID, ElementName and the
				// data redundancy values (1 versus 2). All other goals, minimums and maximums are
				// the same.
				newInstance.setProperty("InstanceID", new CIMValue(new String("raid5"), DT_STRING));
				newInstance.setProperty("NoSinglePointOfFailure", new CIMValue(new Boolean(true), DT_BOOLEAN));
				newInstance.setProperty("DataRedundancyMax", new CIMValue(new UnsignedInt16(1), DT_UINT16));
				newInstance.setProperty("DataRedundancyMin", new CIMValue(new UnsignedInt16(1), DT_UINT16));
				newInstance.setProperty("PackageRedundancyGoal", new CIMValue(new UnsignedInt16(1), DT_UINT16));
				newInstance.setProperty("PackageRedundancyMax", new CIMValue(new UnsignedInt16(1), DT_UINT16));
				newInstance.setProperty("PackageRedundancyMin", new CIMValue(new UnsignedInt16(1), DT_UINT16));
				newInstance.setProperty("DataRedundancyGoal", new CIMValue(new UnsignedInt16(1), DT_UINT16));
				// DeltaReservation is sent as uint8 here but as uint16 in StorageCapabilities
				// below; the types must match what each class declares.
				newInstance.setProperty("DeltaReservationMax", new CIMValue(new UnsignedInt8("100"), DT_UINT8));
				newInstance.setProperty("DeltaReservationMin", new CIMValue(new UnsignedInt8("100"), DT_UINT8));
				newInstance.setProperty("DeltaReservationGoal", new CIMValue(new UnsignedInt8("100"), DT_UINT8));
				newInstance.setProperty("ElementName", new CIMValue(new String("Storage Setting for RAID5"), DT_STRING));

				newInstance2.setProperty("InstanceID", new CIMValue(new String("raid10"), DT_STRING));
				newInstance2.setProperty("NoSinglePointOfFailure", new CIMValue(new Boolean(true), DT_BOOLEAN));
				newInstance2.setProperty("DataRedundancyMax", new CIMValue(new UnsignedInt16(2), DT_UINT16));
				newInstance2.setProperty("DataRedundancyMin", new CIMValue(new UnsignedInt16(2), DT_UINT16));
				newInstance2.setProperty("PackageRedundancyGoal", new CIMValue(new UnsignedInt16(1), DT_UINT16));
				newInstance2.setProperty("PackageRedundancyMax", new CIMValue(new UnsignedInt16(1), DT_UINT16));
				newInstance2.setProperty("PackageRedundancyMin", new CIMValue(new UnsignedInt16(1), DT_UINT16));
				newInstance2.setProperty("DataRedundancyGoal", new CIMValue(new UnsignedInt16(2), DT_UINT16));
				newInstance2.setProperty("DeltaReservationMax", new CIMValue(new UnsignedInt8("100"), DT_UINT8));
				newInstance2.setProperty("DeltaReservationMin", new CIMValue(new UnsignedInt8("100"), DT_UINT8));
				newInstance2.setProperty("DeltaReservationGoal", new CIMValue(new UnsignedInt8("100"), DT_UINT8));
				newInstance2.setProperty("ElementName", new CIMValue(new String("Storage Setting for RAID10"), DT_STRING));

				// The entry order is fixed: RAID5 first, then RAID10, in both modes.
				if( keysOnly == true ) {
					newCop.setKeys(newInstance.getKeyValuePairs());
					newCop2.setKeys(newInstance2.getKeyValuePairs());
					returnVector.addElement(newCop);
					returnVector.addElement(newCop2);
				} else {
					returnVector.addElement(newInstance);
					returnVector.addElement(newInstance2);
				}
			} else {
				// A single capabilities entry keyed by the constant "IBMTSESS", independent of the
				// device.
				newInstance.setProperty("InstanceID", new CIMValue(new String("IBMTSESS"), DT_STRING));
				newInstance.setProperty("NoSinglePointOfFailure", new CIMValue(new Boolean(true), DT_BOOLEAN));
				newInstance.setProperty("NoSinglePointOfFailureDefault", new CIMValue(new Boolean(true), DT_BOOLEAN));
				newInstance.setProperty("DataRedundancyMax", new CIMValue(new UnsignedInt16(1), DT_UINT16));
				newInstance.setProperty("DataRedundancyMin", new CIMValue(new UnsignedInt16(1), DT_UINT16));
				newInstance.setProperty("DataRedundancyDefault", new CIMValue(new UnsignedInt16(1), DT_UINT16));
				newInstance.setProperty("DeltaReservationMax", new CIMValue(new UnsignedInt16(100), DT_UINT16));
				newInstance.setProperty("DeltaReservationMin", new CIMValue(new UnsignedInt16(100), DT_UINT16));
				newInstance.setProperty("DeltaReservationDefault", new CIMValue(new UnsignedInt16(100), DT_UINT16));
				newInstance.setProperty("PackageRedundancyMin", new CIMValue(new UnsignedInt16(1), DT_UINT16));
				newInstance.setProperty("PackageRedundancyMax", new CIMValue(new UnsignedInt16(1), DT_UINT16));
				newInstance.setProperty("PackageRedundancyDefault", new CIMValue(new UnsignedInt16(1), DT_UINT16));
				newInstance.setProperty("ElementName", new CIMValue(new String("Storage Capabilities for VolumeSpace"), DT_STRING));
				newInstance.setProperty("ElementType", new CIMValue(new UnsignedInt16(5), DT_UINT16));

				if( keysOnly == true ) {
					newCop.setKeys(newInstance.getKeyValuePairs());
					returnVector.addElement(newCop);
				} else {
					returnVector.addElement(newInstance);
				}
			}
		} else if (assocClassName.equals("IBMTSESS_Chassis")) {
			newCop = new CIMObjectPath(assocClassName);
			newCop.setNameSpace(nameSpace);

			newInstance = null;
			try {
				newInstance = cimomHandle.getClass(newCop, false).newInstance();
			} catch (Exception e) {
				TransactionThread.log.exception(e);
				return null;
			}
			// The chassis is keyed by the device id through Tag.
			newInstance.setProperty("Tag", new CIMValue(new String(deviceId), DT_STRING));
			newInstance.setProperty("CreationClassName", new CIMValue(new String("IBMTSESS_Chassis"), DT_STRING));
			newInstance.setProperty("NumberOfPowerCords", new CIMValue(new UnsignedInt16(2), DT_UINT16));
			// This property is sent with a predefined type looked up by number, not one of the DT_
			// constants, and holds -1.
			newInstance.setProperty("CurrentRequiredOrProduced", new CIMValue(new Integer(-1), CIMDataType.getPredefinedType(CIMDataType.SINT16)));
			newInstance.setProperty("HeatGeneration", new CIMValue(new UnsignedInt16(0), DT_UINT16));
			Vector chassisTypes = new Vector();
			chassisTypes.addElement(new UnsignedInt16(22));
			newInstance.setProperty("ChassisTypes", new CIMValue(chassisTypes, DT_UINT16_ARRAY));
			Vector typeDescriptions = new Vector();
			typeDescriptions.addElement(new String("IBM Enterprise System Server"));
			newInstance.setProperty("TypeDescriptions", new CIMValue(typeDescriptions, DT_STRING_ARRAY));
			newInstance.setProperty("ElementName", new CIMValue("Chassis", DT_STRING));
			newInstance.setProperty("Manufacturer", new CIMValue("IBM", DT_STRING));
			// The model text comes from a helper keyed by the device id.
			newInstance.setProperty("Model", new CIMValue(getModelInformationForChassis(deviceId), DT_STRING));

			if( keysOnly == true ) {
				newCop.setKeys(newInstance.getKeyValuePairs());
				returnVector.addElement(newCop);
			} else {
				returnVector.addElement(newInstance);
			}
		} else if (assocClassName.equals("IBMTSESS_ExtraCapacitySet")) {
			newCop = new CIMObjectPath(assocClassName);
			newCop.setNameSpace(nameSpace);
			
			newInstance = null;
			try {
				newInstance = cimomHandle.getClass(newCop, false).newInstance();
			} catch (Exception e) {
				TransactionThread.log.exception(e);
				return null;
			}
			// Keyed by device id. MinNumberNeeded 1 and MaxNumberSupported 2 describe a pair of
			// members.
			newInstance.setProperty("InstanceID", new CIMValue(new String(deviceId), DT_STRING));
			newInstance.setProperty("MinNumberNeeded", new CIMValue(new UnsignedInt32(1L), DT_UINT32));
			newInstance.setProperty("MaxNumberSupported", new CIMValue(new UnsignedInt32(2L), DT_UINT32));
			newInstance.setProperty("LoadBalancedSet", new CIMValue(new Boolean(true),DT_BOOLEAN));
			newInstance.setProperty("RedundancyStatus", new CIMValue(new UnsignedInt16(0), DT_UINT16));
			newInstance.setProperty("ElementName", new CIMValue(new String("Extra Capacity Set"),DT_STRING));
			
			if( keysOnly == true ) {
				newCop.setKeys(newInstance.getKeyValuePairs());
				returnVector.addElement(newCop);
			} else {
				returnVector.addElement(newInstance);
			}
		} else if (assocClassName.equals("IBMTSESS_StorageProcessorCard")) {
			newCop = new CIMObjectPath(assocClassName);
			newCop.setNameSpace(nameSpace);

			// Two processor cards per device, one for each cluster. They are distinguished only by
			// the Tag suffix ("Cluster One" or "Cluster Two"), so the Tag must stay unique between
			// them.
			CIMObjectPath newCop2 = new CIMObjectPath(assocClassName);
			newCop2.setNameSpace(nameSpace);
						
			newInstance = null;
			CIMInstance newInstance2 = null;

			CIMClass newClass = null;
			CIMClass newClass2 = null;

			try {
				// If either class lookup or instance creation fails, the method returns null and
				// neither card is returned.
				newClass = cimomHandle.getClass(newCop, false);
				newClass2 = cimomHandle.getClass(newCop2, false);

				/* Create the new instances */
				newInstance = newClass.newInstance();
				newInstance2 = newClass2.newInstance();
			} catch (Exception e) {
				TransactionThread.log.exception(e);
				return null;
			}
			
			String tagTmp = deviceId + " Cluster One";
			newInstance.setProperty("Tag", new CIMValue(new String(tagTmp),DT_STRING));
			newInstance.setProperty("CreationClassName", new CIMValue(new String("IBMTSESS_StorageProcessorCard"),DT_STRING)); 

			tagTmp = deviceId + " Cluster Two";
			newInstance2.setProperty("Tag", new CIMValue(new String(tagTmp),DT_STRING));
			newInstance2.setProperty("CreationClassName", new CIMValue(new String("IBMTSESS_StorageProcessorCard"),DT_STRING));

			// One vector object backs the OperationalStatus of both cards.
			Vector operationalStatus = new Vector();
			operationalStatus.addElement(new UnsignedInt16(2));
			newInstance.setProperty("OperationalStatus", new CIMValue(operationalStatus,DT_UINT16_ARRAY)); 
			newInstance2.setProperty("OperationalStatus", new CIMValue(operationalStatus,DT_UINT16_ARRAY));

			newInstance.setProperty("ElementName", new CIMValue(new String("Cluster One Processor Card"),DT_STRING));
			newInstance2.setProperty("ElementName", new CIMValue(new String("Cluster Two Processor Card"),DT_STRING));

			// Both cards share the device id as Name, so Name alone does not tell them apart.
			newInstance.setProperty("Name", new CIMValue(new String(deviceId),DT_STRING));
			newInstance2.setProperty("Name", new CIMValue(new String(deviceId),DT_STRING));

			newInstance.setProperty("Manufacturer", new CIMValue("IBM",DT_STRING));
			newInstance2.setProperty("Manufacturer", new CIMValue("IBM",DT_STRING));

			/* The model is the part of the device id before the first dot. */
			String modelName = deviceId.substring(0,deviceId.indexOf("."));

			// The model is the text before the first dot, e.g. "2107" for "2107.75ABC12". The
			// device id must contain a dot, or the substring above throws.
			newInstance.setProperty("Model", new CIMValue(modelName,DT_STRING));
			newInstance2.setProperty("Model", new CIMValue(modelName,DT_STRING));

			// Cluster One is always added before Cluster Two.
			if( keysOnly == true ) { 
				newCop.setKeys(newInstance.getKeyValuePairs());
				returnVector.addElement(newCop);

				newCop2.setKeys(newInstance2.getKeyValuePairs());
				returnVector.addElement(newCop2);

			} else { 
				returnVector.addElement(newInstance);
				returnVector.addElement(newInstance2);
			}
		} else if (assocClassName.equals("IBMTSESS_CIMXMLCommunicationMechanism")) {
			newCop = new CIMObjectPath(assocClassName);
			newCop.setNameSpace(nameSpace);
			
			newInstance = null;
			try {
				newInstance = cimomHandle.getClass(newCop, false).newInstance();
			} catch (Exception e) {
				TransactionThread.log.exception(e);
				return null;
			}
			// This entry is not device-scoped. Its keys are constants, so every call yields the
			// same path whatever dev is.
			newInstance.setProperty("SystemCreationClassName", new CIMValue("IBMTSESS_CIMXMLCommunicationMechanism",DT_STRING)); 
			newInstance.setProperty("SystemName", new CIMValue("IBMTS",DT_STRING)); 
			newInstance.setProperty("CreationClassName", new CIMValue("IBMTSESS_CIMXMLCommunicationMechanism",DT_STRING)); 
			newInstance.setProperty("Name", new CIMValue("IBMTSESS_CIMXMLCommunicationMechanism",DT_STRING));  
			newInstance.setProperty("ElementName", new CIMValue("CIMXMLCommunicationMechanism",DT_STRING));  
			newInstance.setProperty("CommunicationMechanism", new CIMValue(new UnsignedInt16(2),DT_UINT16)); 
			
			// The profile codes are passed through unchanged, in ascending order.
			Vector functionalProfiles = new Vector();
			functionalProfiles.addElement(new UnsignedInt16(2));
			functionalProfiles.addElement(new UnsignedInt16(3));
			functionalProfiles.addElement(new UnsignedInt16(5));
			functionalProfiles.addElement(new UnsignedInt16(6));
			functionalProfiles.addElement(new UnsignedInt16(7));
			functionalProfiles.addElement(new UnsignedInt16(8));
			functionalProfiles.addElement(new UnsignedInt16(9));
			
			newInstance.setProperty("FunctionalProfilesSupported", new CIMValue(functionalProfiles, DT_UINT16_ARRAY));
			newInstance.setProperty("MultipleOperationsSupported", new CIMValue(new Boolean(true), DT_BOOLEAN));
			
			Vector authMechs = new Vector();
			authMechs.addElement(new UnsignedInt16(3));
			authMechs.addElement(new UnsignedInt16(4));
			
			newInstance.setProperty("AuthenticationMechanismsSupported", new CIMValue(authMechs, DT_UINT16_ARRAY));
			newInstance.setProperty("CIMXMLProtocolVersion", new CIMValue(new UnsignedInt16(1), DT_UINT16));
			newInstance.setProperty("CIMValidated", new CIMValue(new Boolean(false), DT_BOOLEAN));
			
			// getResourceAsStream yields null when the file is absent, so load then throws
			// NullPointerException. That case is caught along with IOException, and version stays
			// null.
			String version = null;
			try {
				Properties properties = new Properties();
				InputStream inStream = CIMOM.class.getResourceAsStream("/com/ibm/cim/version.txt");
				properties.load(inStream);
				// The stream is closed only on the success path; if load throws, close is skipped.
				inStream.close();
				StringBuffer sb = new StringBuffer();
				sb.append(properties.getProperty("VERSION"));
				version = sb.toString();
			}catch (IOException ioe) {
				TransactionThread.log.debug("IO Exception. Error loading the version information",ioe);
			}catch(NullPointerException npe) {
				TransactionThread.log.debug("Null Pointer Exception. Error loading the version information.", npe);
			}
			
			// A missing version is published as an empty string, so the property is always
			// present.
			if(version != null) {
				newInstance.setProperty("cimomVersion",new CIMValue(new String(version),DT_STRING)); 
			}
			else {
				newInstance.setProperty("cimomVersion",new CIMValue(new String(""),DT_STRING)); 
			}
			
			if( keysOnly == true ) { 
				newCop.setKeys(newInstance.getKeyValuePairs());
				returnVector.addElement(newCop);
			} else {
				returnVector.addElement(newInstance);
			}
		} else if (assocClassName.equals("IBMTSESS_DeviceMaskingCapabilities")) {
			newCop = new CIMObjectPath(assocClassName);
			newCop.setNameSpace(nameSpace);
			
			newInstance = null;
			try {
				newInstance = cimomHandle.getClass(newCop, false).newInstance();
			} catch (Exception e) {
				TransactionThread.log.exception(e);
				return null;
			}
			
			// The key is a fixed class-named constant, so there is a single instance shared across
			// devices.
			newInstance.setProperty("InstanceID", new CIMValue(new String("IBMTSESS_DeviceMaskingCapabilities"), DT_STRING));
			newInstance.setProperty("ElementName", new CIMValue(new String("IBMTSESS_DeviceMaskingCapabilities"), DT_STRING));
			newInstance.setProperty("Caption", new CIMValue(new String("IBM ESS Masking Capabilities"),DT_STRING));
			newInstance.setProperty("Description", new CIMValue(new String("IBM ESS Masking Capabilities"),DT_STRING));
			
			Vector validHardwareIdTypes = new Vector();
			// One hardware ID type code, sent as a uint16 array. The
			// ProtocolControllerMaskingCapabilities branch sends the same code as a string array.
			validHardwareIdTypes.addElement(new UnsignedInt16(2));
			
			newInstance.setProperty("ValidHardwareIdTypes", new CIMValue(validHardwareIdTypes, DT_UINT16_ARRAY));
			newInstance.setProperty("AccessControlByPorts", new CIMValue(new Boolean(false),DT_BOOLEAN));
			newInstance.setProperty("ClientSelectableDeviceNumbers", new CIMValue(new Boolean(false),DT_BOOLEAN));
			newInstance.setProperty("AttachDeviceSupported", new CIMValue(new Boolean(true),DT_BOOLEAN));
			newInstance.setProperty("OneHardwareIDPerView", new CIMValue(new Boolean(true),DT_BOOLEAN));
			newInstance.setProperty("OnePortPerView", new CIMValue(new Boolean(false),DT_BOOLEAN));
			newInstance.setProperty("UniqueUnitNumbersPerPort", new CIMValue(new Boolean(false),DT_BOOLEAN));
			newInstance.setProperty("ProtocolControllerRequiresAuthorizedIdentity", new CIMValue(new Boolean(true),DT_BOOLEAN));
			
			if( keysOnly == true ) { 
				newCop.setKeys(newInstance.getKeyValuePairs());
				returnVector.addElement(newCop);
			} else {
				returnVector.addElement(newInstance);
			}
		} else if (assocClassName.equals("IBMTSESS_RegisteredProfile")) {
			newCop = new CIMObjectPath(assocClassName);
			newCop.setNameSpace(nameSpace);
			
			newInstance = null;
			try {
				newInstance = cimomHandle.getClass(newCop, false).newInstance();
			} catch (Exception e) {
				TransactionThread.log.exception(e);
				return null;
			}
			
			// Registered profile "Array" version "1.0.2". RegisteredOrganization 11 is paired with
			// the text "SNIA" in OtherRegisteredOrganization.
			newInstance.setProperty("InstanceID", new CIMValue(new String("Array"), DT_STRING));
			newInstance.setProperty("RegisteredName", new CIMValue(new String("Array"),DT_STRING));
			newInstance.setProperty("RegisteredOrganization", new CIMValue(new UnsignedInt16(11), DT_UINT16));
			newInstance.setProperty("RegisteredVersion", new CIMValue(new String("1.0.2"),DT_STRING));
			newInstance.setProperty("OtherRegisteredOrganization", new CIMValue("SNIA", DT_STRING));
			Vector advType = new Vector();
			advType.add(new UnsignedInt16(2));
			newInstance.setProperty("AdvertiseTypes", new CIMValue(advType, DT_UINT16_ARRAY));
			
			if( keysOnly == true ) { 
				newCop.setKeys(newInstance.getKeyValuePairs());
				returnVector.addElement(newCop);
			} else {
				returnVector.addElement(newInstance);
			}
			
		} else if (assocClassName.equals("IBMTSESS_Location")) {
			newCop = new CIMObjectPath(assocClassName);
			newCop.setNameSpace(nameSpace);
			
			newInstance = null;
			try {
				newInstance = cimomHandle.getClass(newCop, false).newInstance();
			} catch (Exception e) {
				TransactionThread.log.exception(e);
				return null;
			}
			// Keyed by device id; the position and element names are fixed text.
			newInstance.setProperty("Name", new CIMValue(new String(deviceId),DT_STRING));
			newInstance.setProperty("PhysicalPosition", new CIMValue(new String("Some Rack"),DT_STRING));
			newInstance.setProperty("ElementName", new CIMValue(new String("DataCenter1"),DT_STRING));
			
			if( keysOnly == true ) { 
				newCop.setKeys(newInstance.getKeyValuePairs());
				returnVector.addElement(newCop);
			} else {
				returnVector.addElement(newInstance);
			}
		} else if (assocClassName.equals("IBMTSESS_PrimordialStoragePool")) {
			newCop = new CIMObjectPath(assocClassName);
			newCop.setNameSpace(nameSpace);
			
			newInstance = null;
			try {
				newInstance = cimomHandle.getClass(newCop, false).newInstance();
			} catch (Exception e) {
				TransactionThread.log.exception(e);
				return null;
			}
			
			// Keyed by device id. The remaining space is the sum of the available sizes per disk
			// group, in MB.
			newInstance.setProperty("InstanceID", new CIMValue(new String(deviceId),DT_STRING));
			Vector diskGroupSizesLongs = getAvailableSizes(dev);
			long totalSizeMB = 0;
			for(int i = 0; i < diskGroupSizesLongs.size(); i++) {
				// Each element must be a Long; an empty vector gives 0.
				totalSizeMB += (Long) diskGroupSizesLongs.get(i);
			}
			// megabytes to bytes
			String remainingManagedSpaceString = String.valueOf(totalSizeMB) + "000000";
			// Going from MB to bytes by appending six zeros is a decimal ×1,000,000. For example,
			// 1500 MB becomes "1500000000" bytes. Going through BigInteger keeps the byte count
			// from being limited by long range.
			BigInteger remainingManagedSpaceBigInt = new BigInteger(remainingManagedSpaceString);
			UnsignedInt64 remainingManagedSpaceUint64 = new UnsignedInt64(remainingManagedSpaceBigInt);
			newInstance.setProperty("RemainingManagedSpace", new CIMValue(remainingManagedSpaceUint64, DT_UINT64));
			// TotalManagedSpace is set only for non-ESSNNN devices. For ESSNNN devices the
			// property is left at its class default.
			if( ! dev.isESSNNN() ) {
				Vector diskGroupVector = getDiskGrpVector(dev);
				Hashtable idsToSizes = getDiskGrpTolSize(diskGroupVector);
				Enumeration keys = idsToSizes.keys();
				long totalSpaceMB = 0;
				while(keys.hasMoreElements()) {
					// Total space is the sum of the sizes per disk group, with the same
					// MB-to-bytes conversion as above. Every value in the table must be a Long.
					totalSpaceMB += ((Long)idsToSizes.get((String)keys.nextElement())).longValue();
				}
				String totalSpaceString = String.valueOf(totalSpaceMB) + "000000";
				BigInteger totalBigInt = new BigInteger(totalSpaceString);
				UnsignedInt64 totalUint64 = new UnsignedInt64(totalBigInt);
				newInstance.setProperty("TotalManagedSpace", new CIMValue(totalUint64, DT_UINT64));
			}
			
			if( keysOnly == true ) { 
				newCop.setKeys(newInstance.getKeyValuePairs());
				returnVector.addElement(newCop);
			} else {
				returnVector.addElement(newInstance);
			}
			
		} else if (assocClassName.equals("IBMTSESS_Provider")) {
			newCop = new CIMObjectPath(assocClassName);
			newCop.setNameSpace(nameSpace);
			
			newInstance = null;
			try {
				newInstance = cimomHandle.getClass(newCop, false).newInstance();
			} catch (Exception e) {
				TransactionThread.log.exception(e);
				return null;
			}
			// Provider identity keys are constants, so a single entry is produced regardless of
			// the device.
			newInstance.setProperty("SystemCreationClassName", new CIMValue("IBMTS",DT_STRING)); 
			newInstance.setProperty("SystemName", new CIMValue("IBM Provider",DT_STRING)); 
			newInstance.setProperty("CreationClassName", new CIMValue("IBMTSESS_Provider",DT_STRING)); 
			newInstance.setProperty("Name", new CIMValue("IBM ESS Provider",DT_STRING));  
			
			// Version loading follows the same pattern as CIMXMLCommunicationMechanism. Failures
			// leave an empty version string.
			String version = null;
			try {
				Properties properties = new Properties();
				InputStream inStream = CIMOM.class.getResourceAsStream("/com/ibm/cim/version.txt");
				properties.load(inStream);
				inStream.close();
				StringBuffer sb = new StringBuffer();
				sb.append(properties.getProperty("VERSION"));
				version = sb.toString();
			}catch (IOException ioe) {
				TransactionThread.log.debug("IO Exception. Error loading the version information",ioe);
			}catch(NullPointerException npe) {
				TransactionThread.log.debug("Null Pointer Exception. Error loading the version information.", npe);
			}
			
			if(version != null) {
				newInstance.setProperty("version",new CIMValue(new String(version),DT_STRING)); 
			}
			else {
				newInstance.setProperty("version",new CIMValue(new String(""),DT_STRING)); 
			}
			
			// Handle names this provider class, so it must be updated if the class is renamed or
			// moved.
			newInstance.setProperty("Handle",new CIMValue("com.ibm.provider.ess.EssProvider",DT_STRING));
			newInstance.setProperty("Started",new CIMValue(new Boolean("true"),DT_BOOLEAN));
			Vector operationalStates = new Vector();
			operationalStates.addElement(new UnsignedInt16(2));
			newInstance.setProperty("OperationalStatus",new CIMValue(operationalStates,DT_UINT16_ARRAY));
			Vector statuses = new Vector();
			statuses.addElement("OK");
			newInstance.setProperty("StatusDescriptions",new CIMValue(statuses,DT_STRING_ARRAY));
			newInstance.setProperty("Description",new CIMValue("IBM ESS CIM Provider",DT_STRING));
			newInstance.setProperty("ElementName",new CIMValue("IBM ESS CIM Provider",DT_STRING));
			
			if( keysOnly == true ) { 
				newCop.setKeys(newInstance.getKeyValuePairs());
				returnVector.addElement(newCop);
			} else {
				returnVector.addElement(newInstance);
			}
		} else if (assocClassName.equals("IBMTSESS_RegisteredSubProfile")) {
			newCop = new CIMObjectPath(assocClassName);
			newCop.setNameSpace(nameSpace);
			
			newInstance = null;
			// The instance made here is replaced on the first loop pass. Only the ten instances
			// built inside the loop are returned.
			try {
				newInstance = cimomHandle.getClass(newCop, false).newInstance();
			} catch (Exception e) {
				TransactionThread.log.exception(e);
				return null;
			}
			// Ten subprofiles, one per index 0 through 9. Adding one means raising the bound and
			// adding a branch, because an index without a branch would be returned with no keys
			// set.
			for(int i = 0; i < 10; i++ ) {
				newCop = new CIMObjectPath(assocClassName);
				newCop.setNameSpace(nameSpace);
				newInstance = null;
				try {
					newInstance = cimomHandle.getClass(newCop, false).newInstance();
				} catch (Exception e) {
					TransactionThread.log.exception(e);
					return null;
				}
				if( i == 0 ) {
					newInstance.setProperty("InstanceID", new CIMValue(new String("Extra Capacity Set"), DT_STRING));
					newInstance.setProperty("RegisteredName", new CIMValue(new String("Extra Capacity Set"),DT_STRING));                
				} else if( i == 1 ) {
					newInstance.setProperty("InstanceID", new CIMValue(new String("Access Points"), DT_STRING));
					newInstance.setProperty("RegisteredName", new CIMValue(new String("Access Points"),DT_STRING));
				} else if( i == 2 ) {
					newInstance.setProperty("InstanceID", new CIMValue(new String("LUN Mapping and Masking"), DT_STRING));
					newInstance.setProperty("RegisteredName", new CIMValue(new String("LUN Mapping and Masking"),DT_STRING));
				} else if( i == 3) {
					newInstance.setProperty("InstanceID", new CIMValue(new String("Disk Drive"), DT_STRING));
					newInstance.setProperty("RegisteredName", new CIMValue(new String("Disk Drive"),DT_STRING));
				} else if( i == 4 ) {
					newInstance.setProperty("InstanceID", new CIMValue(new String("Location"), DT_STRING));
					newInstance.setProperty("RegisteredName", new CIMValue(new String("Location"),DT_STRING));
				} else if( i == 5 ) {
					newInstance.setProperty("InstanceID", new CIMValue(new String("LUN Creation"), DT_STRING));
					newInstance.setProperty("RegisteredName", new CIMValue(new String("LUN Creation"),DT_STRING));
				} else if( i == 6 ) {
					newInstance.setProperty("InstanceID", new CIMValue(new String("Software"), DT_STRING));
					newInstance.setProperty("RegisteredName", new CIMValue(new String("Software"),DT_STRING));
				} else if( i == 7 ) {
					newInstance.setProperty("InstanceID", new CIMValue(new String("Pool Manipulation, Capabilities and Settings"), DT_STRING));
					newInstance.setProperty("RegisteredName", new CIMValue(new String("Pool Manipulation, Capabilities and Settings"),DT_STRING));
				} else if( i == 8 ) {
					newInstance.setProperty("InstanceID", new CIMValue(new String("Copy Services"), DT_STRING));
					newInstance.setProperty("RegisteredName", new CIMValue(new String("Copy Services"),DT_STRING));
				} else if( i == 9 ) {
					newInstance.setProperty("InstanceID", new CIMValue(new String("Extent Mapping"), DT_STRING));
					newInstance.setProperty("RegisteredName", new CIMValue(new String("Extent Mapping"),DT_STRING));
				}
				
				// Every subprofile reports the same version as the Array profile.
				newInstance.setProperty("RegisteredVersion", new CIMValue(new String("1.0.2"),DT_STRING));
				
				if( keysOnly == true ) { 
					newCop.setKeys(newInstance.getKeyValuePairs());
					returnVector.addElement(newCop);
				} else {
					returnVector.addElement(newInstance);
				}
				
			}
		} else if (assocClassName.equals("IBMTSESS_ProtocolControllerMaskingCapabilities")) {
			
			newCop = new CIMObjectPath(assocClassName);
			newCop.setNameSpace(nameSpace);
			
			newInstance = null;
			try {
				newInstance = cimomHandle.getClass(newCop, false).newInstance();
			} catch (Exception e) {
				TransactionThread.log.exception(e);
				return null;
			}
			
			newInstance.setProperty("InstanceID", new CIMValue(new String("ProtocolControllerMaskingCapabilities"),DT_STRING));
			newInstance.setProperty("ElementName", new CIMValue(new String("ProtocolControllerMaskingCapabilities"),DT_STRING));
			
			Vector hardwareIdTypes = new Vector(1);
			// The hardware ID type is given as the string "2" in a string array, unlike the uint16
			// array used in DeviceMaskingCapabilities.
			hardwareIdTypes.addElement("2");
			newInstance.setProperty("ValidHardwareIdTypes",new CIMValue(hardwareIdTypes,DT_STRING_ARRAY));		
			
			newInstance.setProperty("AttachDeviceSupported",new CIMValue(new Boolean(true),DT_BOOLEAN));
			// Built with a numeric CIMDataType rather than DT_BOOLEAN.
			newInstance.setProperty("OneHardwareIDPerView",new CIMValue(new Boolean(true),new CIMDataType(CIMDataType.BOOLEAN)));
			
			if( keysOnly == true ) { 
				newCop.setKeys(newInstance.getKeyValuePairs());
				returnVector.addElement(newCop);
			} else {
				returnVector.addElement(newInstance);
			}
		} else if (assocClassName.equals("IBMTSESS_StorageConfigurationCapabilities")) {
			newCop = new CIMObjectPath(assocClassName);
			newCop.setNameSpace(nameSpace);
			
			newInstance = null;
			try {
				newInstance = cimomHandle.getClass(newCop, false).newInstance();
			} catch (Exception e) {
				TransactionThread.log.exception(e);
				return null;
			}
			
			newInstance.setProperty("InstanceID", new CIMValue("StorageConfigurationCapabilities",DT_STRING));
			newInstance.setProperty("ElementName", new CIMValue("StorageConfigurationCapabilities",DT_STRING));
			
			if( keysOnly == true ) { 
				newCop.setKeys(newInstance.getKeyValuePairs());
				returnVector.addElement(newCop);
			} else {
				returnVector.addElement(newInstance);
			}
		} else if( assocClassName.equals("IBMTSESS_InitiatorElementSettingData") ){
			// Associations are derived from live StorageHardwareID instances rather than from dev.
			// One entry is produced per pair of hardware ID and client setting.
			CIMObjectPath hwCop = new CIMObjectPath("IBMTSESS_StorageHardwareID");
			hwCop.setNameSpace(nameSpace);
			
			Enumeration hwEnum = null;
			try {
				hwEnum = cimomHandle.enumInstances(hwCop, true , false);
			} catch (Exception e){
				TransactionThread.log.exception(e);
				return null;
			}
			
			CIMInstance hwInstance = null;
			
			CIMObjectPath newHwCop = null;
			
			while(hwEnum.hasMoreElements()) {
				hwInstance = (CIMInstance) hwEnum.nextElement();
				newHwCop = new CIMObjectPath(hwInstance,nameSpace);
				Vector tmpVect = null;
				
				String instanceIdStr = null;
				
				try {
					// A failure to read the InstanceID of any single hardware ID aborts the whole
					// call with null.
					instanceIdStr = (String) getFastProperty(0L, newHwCop, newHwCop.getObjectName(), "InstanceID").getValue();
				} catch( Exception e ) {
					TransactionThread.log.exception(e);
					return null;
				}
				
				// The InstanceID must contain "-". The text before it is the device id used for
				// lookup, e.g. "2107.75ABC12-xyz" gives "2107.75ABC12". Without a "-", substring
				// throws.
				String key = instanceIdStr.substring(0,instanceIdStr.indexOf("-"));
				DeviceConfiguration currentDev = (DeviceConfiguration) id2DevConf.get(key);
				
				// The trailing true asks for paths, so every element of tmpVect is cast to
				// CIMObjectPath below.
				tmpVect = processStorageHardwareAssoc(0L,newHwCop,"IBMTSESS_StorageClientSettingData",currentDev,nameSpace,true);
				for(int i = 0; i < tmpVect.size(); i++ ) {
					CIMObjectPath cop = (CIMObjectPath)tmpVect.get(i);
					newCop = new CIMObjectPath(assocClassName,nameSpace);
					newInstance = null;
					try {
						newInstance = cimomHandle.getClass(newCop, false).newInstance();
					} catch (Exception e) {
						TransactionThread.log.exception(e);
						return null;
					}
					
					newInstance.setProperty("ManagedElement",new CIMValue(newHwCop,DT_REFERENCE));
					newInstance.setProperty("SettingData",new CIMValue(cop,DT_REFERENCE));
					if( keysOnly == true ) { 
						newCop.setKeys(newInstance.getKeyValuePairs());
						returnVector.addElement(newCop);
					} else {
						returnVector.addElement(newInstance);
					}
				}
			}
		} else if( assocClassName.equals("IBMTSESS_SystemElementSettingData") ) {
			// Storage systems are split by type first so each client setting can be linked only to
			// the systems its type applies to.
			CIMObjectPath systemCop = new CIMObjectPath("IBMTSESS_StorageSystem");
			systemCop.setNameSpace(nameSpace);
			
			Enumeration systemEnum = null;
			try {
				systemEnum = cimomHandle.enumInstances(systemCop, true ,false);
			} catch (Exception e) {
				TransactionThread.log.exception(e);
				return null;
			}
			
			Vector essVect = new Vector();
			Vector atVect = new Vector();
			
			while( systemEnum.hasMoreElements()) {
				CIMInstance systemInst = (CIMInstance)systemEnum.nextElement();
				String tmpName = systemInst.getProperty("Name").getValue().getValue().toString();
				
				CIMObjectPath tmpSysCop = new CIMObjectPath("IBMTSESS_StorageSystem",nameSpace); 
				
				tmpSysCop.setKeys(systemInst.getKeyValuePairs());
				
				// Every system Name must be a key in id2DevConf; a missing entry makes the check
				// below throw.
				DeviceConfiguration currentDev = (DeviceConfiguration) id2DevConf.get(tmpName);
				// This reads the isESSNNN field directly, where other branches call the isESSNNN()
				// method.
				if( ! currentDev.isESSNNN ) {
					atVect.add(tmpSysCop);
				} else {
					essVect.add(tmpSysCop);
				}
			}
			
			CIMObjectPath clientSetCop = new CIMObjectPath("IBMTSESS_StorageClientSettingData");
			clientSetCop.setNameSpace(nameSpace);
			
			Enumeration clientEnum = null;
			try {
				clientEnum = cimomHandle.enumInstances( clientSetCop , true, false);
			} catch (Exception e) {
				TransactionThread.log.exception(e);
				return null;
			}
			
			CIMObjectPath tmpCop = null;
			CIMInstance tmpInst = null;
			
			while( clientEnum.hasMoreElements()) {
				tmpInst = (CIMInstance)clientEnum.nextElement();
				tmpCop = new CIMObjectPath(tmpInst,nameSpace);
				tmpCop.setKeys(tmpInst.getKeyValuePairs());
				
				// The setting type is derived from the InstanceID of the client setting data.
				String instanceID = (String)tmpInst.getProperty("InstanceID").getValue().getValue();
				int type = Utils.getSettingType(instanceID);
				// bit 1 applies the setting to non-ESSNNN systems, bit 2 to ESSNNN systems
				if( (type & 1) == 1 ) {
					for( int i = 0; i < atVect.size(); i++ ) {
						CIMObjectPath newCimop = new CIMObjectPath(assocClassName,nameSpace);
						newInstance = null;
						try {
							newInstance = cimomHandle.getClass(newCimop, false).newInstance();
						} catch (Exception e) {
							TransactionThread.log.exception(e);
							return null;
						}
						
						newInstance.setProperty("ManagedElement",new CIMValue((CIMObjectPath)atVect.get(i),DT_REFERENCE));
						newInstance.setProperty("SettingData",new CIMValue(tmpCop, DT_REFERENCE));
						
						if( keysOnly == true ) { 
							newCimop.setKeys(newInstance.getKeyValuePairs());
							returnVector.addElement(newCimop);
						} else { 
							returnVector.addElement(newInstance);
						}
					}
				}
				if( (type & 2) == 2 ) {
					for( int i = 0; i < essVect.size(); i++ ) {
						CIMObjectPath newCimop = new CIMObjectPath(assocClassName,nameSpace);
						newInstance = null;
						try {
							newInstance = cimomHandle.getClass(newCimop, false).newInstance();
						} catch (Exception e) {
							TransactionThread.log.exception(e);
							return null;
						}
						newInstance.setProperty("ManagedElement",new CIMValue((CIMObjectPath)essVect.get(i),DT_REFERENCE));
						newInstance.setProperty("SettingData",new CIMValue(tmpCop,DT_REFERENCE));
						if( keysOnly == true ) { 
							newCimop.setKeys(newInstance.getKeyValuePairs());
							returnVector.addElement(newCimop);
						} else {
							returnVector.addElement(newInstance);
						}
					}
				}
			}
		}

		// The count is logged before the Privilege filter below, so it can exceed the number
		// actually returned.
		TransactionThread.log.debug("doServiceProcessing, newCop size " + returnVector.size());

		// a Privilege path selects the single entry whose keys match it
		if( opath != null && opath.getObjectName().equalsIgnoreCase("IBMTSESS_Privilege") ) {
			// The name match ignores case, and the keys come from the supplied path. The first
			// entry whose keys match is returned alone.
			Vector keys = opath.getKeys();
			Vector matchVector = new Vector();
			for( int i = 0; i < returnVector.size(); i++ ) {
				if( keysOnly ) {
					CIMObjectPath cop = (CIMObjectPath)returnVector.elementAt(i);
					if( compareKeyValuePairs(keys, cop.getKeys()) ) {
						matchVector.addElement(cop);
						// Only the first match is kept; later duplicates are ignored.
						return matchVector;
					}
				} else {
					CIMInstance inst = (CIMInstance)returnVector.elementAt(i);
					if( compareKeyValuePairs(keys, inst.getKeyValuePairs()) ) {
						matchVector.addElement(inst);
						return matchVector;
					}
				}
			}
			// No match gives an empty vector, not null, so callers can tell "not found" apart from
			// an error.
			return matchVector;
		}
		return returnVector;
	}


  /**
   * Shared by every instance because it is static. Keys are ids and values are DeviceConfiguration
   * objects; Hashtable rejects null keys and values.
   */

    // Returns the first two dot-separated parts of the device configuration id.
    private String getModelInformationForChassis(String id) {
        String result = "";
        // The id must already be in id2DevConf. Otherwise dC is null and reading dC.id throws a
        // NullPointerException.
        DeviceConfiguration dC = (DeviceConfiguration)id2DevConf.get(id);
        StringTokenizer stt = new StringTokenizer(dC.id, ".");
        // Stops after two tokens, so "2105.800.75A" gives "2105.800". An id with one part comes
        // back as that part, and an id with no tokens gives "".
        for (int i=0; stt.hasMoreTokens() && i<2; i++) {
            if (i>0) {
                result = result+".";
            }
            result = result + stt.nextToken();
        }
        return result;
    }

    /**
     * Only these three exact, case-sensitive names count as services. Every other name, including
     * a different capitalisation, returns true.
     */
    public boolean isNotService(String className) {
      if (className.equals("CreateOrModifyElementFromStoragePool") 
                    || className.equals("AttachDevice") 
                    || className.equals("RemoveDevice")){
             return false;
      }
     return true;
    }

    /**
     * Case-sensitive match on the six classes that need extra handling; everything else returns
     * false.
     */
    public boolean needProcessing(String className) { 
        if(className.equals("IBMTSESS_SCSIProtocolController")
            || className.equals("IBMTSESS_ProtocolControllerForUnit")
            || className.equals("IBMTSESS_ProtocolControllerForPort")
            || className.equals("IBMTSESS_InitiatorAccess")
            || className.equals("IBMTSESS_Privilege")
            || className.equals("IBMTSESS_DiskDrive"))
           return true;
        return false;
    }

    /**
     * Pairs are directional: (A, B) matching does not imply (B, A). Both directions are listed
     * explicitly where both are wanted, so adding one direction leaves the reverse unmatched.
     */
    public boolean needProcessAssoc(String name1, String name2) { 
        if(name1.equals("IBMTSESS_FCPort") && name2.equals("IBMTSESS_SCSIProtocolController"))
            return true;
        if(name1.equals("IBMTSESS_Volume") && name2.equals("IBMTSESS_SCSIProtocolController"))
            return true;

        if (name1.equals("IBMTSESS_ControllerConfigurationService") && name2.equals("IBMTSESS_SCSIProtocolController")) {
            return true;
        }

        if (name1.equals("IBMTSESS_SCSIProtocolController") && name2.equals("IBMTSESS_ControllerConfigurationService")) {
            return true;
        }


        if(name1.equals("IBMTSESS_SCSIProtocolController") && name2.equals("IBMTSESS_Volume"))
            return true;
        if(name1.equals("IBMTSESS_SCSIProtocolController") && name2.equals("IBMTSESS_FCPort"))
            return true;
        if(name1.equals("IBMTSESS_Privilege") && name2.equals("IBMTSESS_LunMaskPrivilegeService"))
            return true;
        if(name1.equals("IBMTSESS_LunMaskPrivilegeService") && name2.equals("IBMTSESS_Privilege"))
            return true;
        if (name1.equals("IBMTSESS_StorageHardwareID") && name2.equals("IBMTSESS_Privilege")) {
            return true;
        } 
        if (name1.equals("IBMTSESS_SCSIProtocolController") && name2.equals("IBMTSESS_Privilege")) {
            return true;
        } 
        if (name1.equals("IBMTSESS_Privilege") && name2.equals("IBMTSESS_SCSIProtocolController")) {
            return true;
        }
        if(name1.equals("IBMTSESS_Volume") && name2.equals("IBMTSESS_StorageSetting"))
            return true;

        if (name1.equals("IBMTSESS_DiskDrive") && name2.equals("IBMTSESS_StorageSystem"))
            return true;

        if (name1.equals("IBMTSESS_DiskDrive") && name2.equals("IBMTSESS_PhysicalPackage"))
            return true;

        if (name1.equals("IBMTSESS_PhysicalPackage") && name2.equals("IBMTSESS_DiskDrive"))
            return true;

        if (name1.equals("IBMTSESS_DiskDrive") && name2.equals("IBMTSESS_Volume"))
            return true;

        if (name1.equals("IBMTSESS_Volume") && name2.equals("IBMTSESS_DiskDrive"))
            return true;

        if (name1.equals("IBMTSESS_DiskDrive") && name2.equals("IBMTSESS_StorageExtent"))
            return true;

        if (name1.equals("IBMTSESS_Privilege") && name2.equals("IBMTSESS_StorageHardwareID")) {
            return true;
        }

        if (name1.equals("IBMTSESS_StorageClientSettingData") && name2.equals("IBMTSESS_StorageHardwareID")) {
            return true;
        }
        if (name1.equals("IBMTSESS_StorageHardwareID") && name2.equals("IBMTSESS_StorageClientSettingData")) {
            return true;
        }

        if (name1.equals("IBMTSESS_StorageHardwareIDManagementService") && name2.equals("IBMTSESS_StorageHardwareID")) {
            return true;
        }

        if (name1.equals("IBMTSESS_StorageHardwareID") && name2.equals("IBMTSESS_StorageHardwareIDManagementService")) {
            return true;
        }
        if (name1.equals("IBMTSESS_Volume") && name2.equals("IBMTSESS_VolumeStatistics")) {
            return true;
        }        
        if (name1.equals("IBMTSESS_VolumeSpace") && name2.equals("IBMTSESS_VolumeSpaceStatistics")) {
            return true;
        }

        if (name1.equals("IBMTSESS_FCPort") && name2.equals("IBMTSESS_FCPortStatistics")) {
            return true;
        }

        if (name1.equals("IBMTSESS_StorageExtent") && name2.equals("IBMTSESS_StorageExtentStatistics")) {
            return true;
        }

        if (name1.equals("IBMTSESS_Cluster") && name2.equals("IBMTSESS_StorageSystem")) {
            return true;
        }
        if (name1.equals("IBMTSESS_StorageSystem") && name2.equals("IBMTSESS_Cluster")) {
            return true;
        }

        if (name1.equals("IBMTSESS_Volume") && name2.equals("IBMTSESS_StorageExtent")) {
            return true;
        }
        if (name1.equals("IBMTSESS_StorageExtent") && name2.equals("IBMTSESS_Volume")) {
            return true;
        }

        return false;
    }

    /**
     * Like the two-argument form, but the association class name in word must also match. Every
     * listed case involves only Privilege and LunMaskPrivilegeService.
     */
    public boolean needProcessAssoc(String name1, String word, String name2) {
        if(name1.equals("IBMTSESS_Privilege") && name2.equals("IBMTSESS_LunMaskPrivilegeService") &&
           word.equals("IBMTSESS_HostedDependency"))
            return true;
        if(name1.equals("IBMTSESS_LunMaskPrivilegeService") && name2.equals("IBMTSESS_Privilege") &&
           word.equals("IBMTSESS_ConcreteDependencyPrivilege"))
            return true;
        if(name1.equals("IBMTSESS_LunMaskPrivilegeService") && name2.equals("IBMTSESS_Privilege") &&
           word.equals("IBMTSESS_ConcreteDependencyPrivilege"))
            return true;
        if(name1.equals("IBMTSESS_LunMaskPrivilegeService") && name2.equals("IBMTSESS_Privilege") &&
           word.equals("IBMTSESS_HostedDependency"))
            return true;
        return false;
    }

    public String processAttribute(String cName, String aName,
        String string, DeviceConfiguration dC, Vector vec) {
        // For these classes, matched case-insensitively, the value passes through unchanged and
        // vec is not touched.
        if(cName.equalsIgnoreCase("IBMTSESS_ProtocolControllerForUnit") ||
           cName.equalsIgnoreCase("IBMTSESS_SCSIProtocolController") || 
           cName.equalsIgnoreCase("IBMTSESS_Privilege")) { 
                return string;
        } else {
            // "ALL" in any case expands to every port of dC. The joined list is returned and the
            // ports are also appended to vec, e.g. ports p1, p2, p3 give "p1,p2,p3".
            if(string.equalsIgnoreCase("ALL")) { 
                Vector tmpVec = getPortVector(dC);
                // getPortVector must return at least one port; an empty vector makes get(0) throw.
                String tmpStr = (String)tmpVec.get(0);
                    for(int i=0; i<tmpVec.size()-1;++i) {
                        tmpStr+=","+(String)(tmpVec.get(i+1));
                    }
                vec.addAll(tmpVec);
                return tmpStr;
            }
            // Only a value with a comma after its first character is split into vec. A single
            // value, or one starting with a comma, is returned without adding anything to vec.
            // StringTokenizer skips empty pieces, so "a,,b" adds "a" and "b".
            if(string.indexOf(",") > 0) {
                StringTokenizer st = new StringTokenizer(string, ",");
                while(st.hasMoreTokens()) {
                    vec.add(st.nextToken());
                }
            }
            return string;
        }
 
    }


/*
 * <p>
 * Title: EssProvider
 * </p>
 *
 * <p>
 * Description: This class is the an extension of
 * com.ibm.provider.common.GenericProvider. It handles the processing
 * specific for the IBM TSESS provider. For information regarding general
 * processing of the CIM Operations see the GenericProvider class.
 * </p>
 */

    /***************
     * Association Operation Methods
     */

    public Vector processControllerAssoc(long requestId, CIMObjectPath objectPath, String resultClass,
	    String role, DeviceConfiguration config, String nameSpace, boolean returnPaths) {

	Vector commandOutput = new Vector();
	Vector instanceVector = new Vector();
	Vector results = new Vector();

	if (objectPath.getObjectName().equals("IBMTSESS_Privilege")
		|| objectPath.getObjectName().equals("IBMTSESS_LunMaskPrivilegeService")
		|| objectPath.getObjectName().equals("IBMTSESS_HostedDependency")) {

	    // Because && binds tighter than ||, the resultClass test below applies only to
	    // IBMTSESS_StorageClientSettingData. StorageHardwareID and its management service go to
	    // processStorageHardwareAssoc for any result class.
	    results = processACIAssoc(requestId, objectPath, resultClass, role, config, nameSpace,
		    returnPaths);

	} else if (objectPath.getObjectName().equals("IBMTSESS_StorageHardwareID")
		|| objectPath.getObjectName().equals("IBMTSESS_StorageHardwareIDManagementService")
		|| objectPath.getObjectName().equals("IBMTSESS_StorageClientSettingData")
		&& resultClass.equals("IBMTSESS_StorageHardwareID")) {

	    results = processStorageHardwareAssoc(requestId, objectPath, resultClass, config, nameSpace,
		    returnPaths);

	} else if (objectPath.getObjectName().equals("IBMTSESS_StorageSetting")) {
	    results = processStorageSettingAssoc(requestId, objectPath, resultClass, nameSpace,
		    returnPaths, config);

	} else if ((resultClass.equals("IBMTSESS_DiskDrive") && objectPath.getObjectName().equals(
		"IBMTSESS_StorageSystem"))
		|| (resultClass.equals("IBMTSESS_DiskDrive") && objectPath.getObjectName().equals(
			"IBMTSESS_PhysicalPackage"))
		|| (resultClass.equals("IBMTSESS_DiskDrive") && objectPath.getObjectName().equals(
			"IBMTSESS_Volume"))
		|| (resultClass.equals("IBMTSESS_Volume") && objectPath.getObjectName().equals(
			"IBMTSESS_DiskDrive"))
		|| (resultClass.equals("IBMTSESS_PhysicalPackage") && objectPath.getObjectName().equals(
			"IBMTSESS_DiskDrive"))
		|| (resultClass.equals("IBMTSESS_DiskDrive") && objectPath.getObjectName().equals(
			"IBMTSESS_StorageExtent"))) {

	    results = processDeviceDriverAssoc(requestId, objectPath, resultClass, nameSpace,
		    returnPaths, config);

	} else if ((resultClass.equals("IBMTSESS_Cluster") && objectPath.getObjectName().equals(
		"IBMTSESS_StorageSystem"))
		|| (resultClass.equals("IBMTSESS_StorageSystem") && objectPath.getObjectName().equals(
			"IBMTSESS_Cluster"))) {

	    results = processClusterAssoc(requestId, objectPath, resultClass, nameSpace, returnPaths,
		    config);

	} else if ((resultClass.equals("IBMTSESS_Volume") && objectPath.getObjectName().equals(
		"IBMTSESS_StorageExtent"))
		|| (resultClass.equals("IBMTSESS_StorageExtent") && objectPath.getObjectName().equals(
			"IBMTSESS_Volume"))) {
	    results = processBasedOn(requestId, objectPath, resultClass, config, nameSpace,
		    returnPaths);
	} else {

	    // A source path without keys means all instances are requested
	    boolean getAll = false;
	    // getAll becomes true only for a non-null path whose key vector is null or empty. A null
	    // objectPath therefore takes the keyed branch.
	    if (objectPath != null) {
		Vector keys = objectPath.getKeys();
		getAll = keys == null || keys.isEmpty();
	    }
	    if (getAll) {
		if (resultClass.equals("IBMTSESS_SCSIProtocolController")
			&& objectPath.getObjectName().equals("IBMTSESS_Volume")) {
		    // If enum getting unit controllers, we get volume field
		    // too....
		    RequestContext context = new RequestContext(
			    new CIMClass("IBMTSESS_ProtocolControllerForUnit"), "CIM_ENUMERATE",
			    null, null, null, false, false, null, null);

		    commandOutput = processCimCommand(context, "IBMTSESS_ProtocolControllerForUnit",
			    null, config);

		    String initiator = null;
		    String ports = null;
		    Vector fieldNames = new Vector();
		    Object[] eleData = null;
		    Object[] headData = null;
		    Vector potentialControllers = new Vector();
		    for (int m = 0; m < commandOutput.size(); m++) {
			// The header line supplies the field names used to split every later record. Field
			// names and tokens are matched by position, so a record needs at least as many
			// blank-separated tokens as the header has fields.
			if (m == getDictionary().getHeaderLineNumber()) {
			    fieldNames = createHeader((String) commandOutput.get(m));
			}
			// Lines before the record start are copied unchanged so that mapCmdToCim sees the same
			// table layout as the raw command output.
			if (m < getDictionary().getRecordStartLineNumber()) {
			    // Keep the initial header lines to maintian
			    // formating for table records
			    potentialControllers.addElement((String) commandOutput.get(m));
			} else {
			    StringTokenizer recordDataParser = new StringTokenizer((String) commandOutput.get(m));
			    for (int i = 0; i < fieldNames.size(); i++) {

				String name = (String) fieldNames.get(i);
				String value = recordDataParser.nextToken();
				if (name.equalsIgnoreCase("Initiator")) {
				    initiator = value;
				} else if (name.equalsIgnoreCase("Ports")) {
				    ports = value;
				}
			    }
			    // Only records with a mapped initiator and port are kept
			    if (!(initiator.equals("***") || ports.equals("***"))) {
				potentialControllers.addElement((String) commandOutput.get(m));
			    }
			}
		    }
		    mapCmdToCim(resultClass, potentialControllers, instanceVector, nameSpace,
			    returnPaths, config);

		    results.addAll(instanceVector);
		} else {
		    RequestContext context = new RequestContext(new CIMClass(resultClass),
			    "CIM_ENUMERATE", null, null, null, false, false, null, null);
		    commandOutput = processCimCommand(context, resultClass, null, config);

		    // Records are reduced by filterAssigned before mapping, for the requested result
		    // class.
		    filterAssigned(commandOutput, resultClass);
		    mapCmdToCim(resultClass, commandOutput, instanceVector, nameSpace, returnPaths,
			    config);
		    results.addAll(instanceVector);
		}
	    } else {
		try {
		    // The source path's DeviceID is used both as an initiator name and as a volume name,
		    // depending on the branch below.
		    String initiatorName = getFastProperty(0, objectPath, objectPath.getObjectName(),
			    "DeviceID").toString();
		    CIMValue systemName = getFastProperty(0, objectPath, objectPath.getObjectName(),
			    "SystemName");
		    // perform commands based on the following modes:
		    // Protocol Controller For Unit (ASSOC mode) LUN Identifier
		    // (Peer Mode)
		    // Protocol Controller to FC Port (Referenced mode)
		    // FC Port to Protocol Controller (Reference Mode)

		    if (objectPath.getObjectName().equals("IBMTSESS_SCSIProtocolController")
			    && resultClass.equals("IBMTSESS_Volume")
			    || (objectPath.getObjectName().equals("IBMTSESS_SCSIProtocolController") && resultClass
				    .equals("IBMTSESS_ProtocolControllerForUnit"))) // lun
		    // identifier
		    {
			// Remember that we will get here on assoc operations
			// with protocol controller but Enum calls on the
			// protocol controller will take a direct route
			if (initiatorName.indexOf("PROVIDER") > 0) {
			    // NOTHING Only responds to good lun identifier
			} else {
			    // ADD these initiators names and filter the
			    // associations
			    String targetInitiator = initiatorName;
			    Vector fieldNameList = new Vector();
			    fieldNameList.add("Initiator" + "=" + targetInitiator);
			    commandOutput = processCimCommand(
				    new RequestContext(
					    new CIMClass(
						    "IBMTSESS_ProtocolControllerForUnit"),
					    "CIM_ENUMERATE", null, null, null, false, false, null,
					    null), "IBMTSESS_ProtocolControllerForUnit", null, config);
			    // Ensure that we are not poluting the in
			    // memory cache
			    Vector copy = new Vector();
			    // The filter works on a copy so that the vector returned by processCimCommand,
			    // which may be a cached one, is left untouched.
			    copy.addAll(commandOutput);
			    // remove or add to connect it to other
			    // protocolcontrollers on the system
			    filter(copy, fieldNameList, null, null, objectPath, 0); // Filter

			    Object[] headData = null;
			    Object[] eleData = null;
			    String tempKey = null;
			    Vector fieldNames = new Vector();
			    Vector volumeNames = new Vector();
			    for (int m = 0; m < copy.size(); m++) {
				if (m == getDictionary().getHeaderLineNumber()) {
				    fieldNames = createHeader((String) copy.get(m));
				} else if (m >= getDictionary().getRecordStartLineNumber()) {
				    StringTokenizer recordDataParser = new StringTokenizer(
					    (String) copy.get(m));
				    for (int i = 0; i < fieldNames.size(); i++) {
					String name = (String) fieldNames.get(i);
					String value = recordDataParser.nextToken();
					if (name.equalsIgnoreCase("Volume")) {
					    tempKey = value;
					    // At this point we have all good mapped
					    // volumes under protocolController
					    volumeNames.addElement(tempKey);
					    // Scanning stops at the Volume column. Later fields of the record are not
					    // tokenized.
					    break;
					}
				    }
				}
			    }

			    if (resultClass.equals("IBMTSESS_Volume")) {
				Vector sourceClassOutput;
				sourceClassOutput = processCimCommand(
					new RequestContext(new CIMClass("IBMTSESS_Volume"), "CIM_ENUMERATE",
						null, null, null, false, false, null, null),
					"IBMTSESS_Volume", null, config);
				Vector tempRecords = new Vector();
				for (int m = 0; m < sourceClassOutput.size(); m++) {
				    if (m == getDictionary().getHeaderLineNumber()) {
					fieldNames = createHeader((String) sourceClassOutput.get(m));
				    }
				    // Append the records of mapped volumes
				    if (m >= getDictionary().getRecordStartLineNumber()) {
					StringTokenizer recordDataParser = new StringTokenizer(
						(String) sourceClassOutput.get(m));
					for (int i = 0; i < fieldNames.size(); i++) {
					    String name = (String) fieldNames.get(i);
					    String value = recordDataParser.nextToken();
					    if (name.equalsIgnoreCase("Volume")) {
						tempKey = value;
						break;
					    }
					}
					// tempKey still holds the previous record's volume if this record has no
					// Volume column.
					if (volumeNames.contains(tempKey)) {
					    tempRecords.addElement((String) sourceClassOutput.get(m));
					}
				    } else {
					// lines before the record start are kept
					tempRecords.addElement((String) sourceClassOutput.get(m));
				    }
				}
				mapCmdToCim(resultClass, tempRecords, instanceVector, nameSpace,
					returnPaths, config);

				results.addAll(instanceVector);
			    } else if (resultClass.equals("IBMTSESS_ProtocolControllerForUnit")) {
				// instanceVector is cleared so that only the mapped controller-for-unit records
				// are added to results.
				instanceVector.clear();
				Vector tempRecords = new Vector();
				tempRecords.addAll(copy);
				mapCmdToCim(resultClass, tempRecords, instanceVector, nameSpace,
					returnPaths, config);
				results.addAll(instanceVector);
			    }
			}
		    } else if (objectPath.getObjectName().equals("IBMTSESS_SCSIProtocolController")
			    && (resultClass.equals("IBMTSESS_FCPort") || resultClass
				    .equals("IBMTSESS_ProtocolControllerForPort"))) {
			if (resultClass.equals("IBMTSESS_FCPort")) // FC Ports
			{
			    Vector vecParentKeys = new Vector();
			    Object[] eleData = null;
			    Object[] headData = null;
			    Vector fieldNames = new Vector();
			    Vector vecPortNames = new Vector();
			    CIMObjectPath lCOPObject = null;
			    CIMInstance lCIMInstanceObject = null;
			    // A DeviceID without "-PROVIDER" is looked up in the host connection table. One
			    // that contains it carries its port names in the ID itself.
			    if (initiatorName.indexOf("-PROVIDER") == -1) {
				int retry = 1;
				Vector portDataOutput = null;
				// Wait until the host connection cache holds data
				while (retry != 0) {

				    portDataOutput = EssCLICmdHandler.lookupCache(config.ipAddress,
					    "hostconnection");
				    if (portDataOutput == null || (portDataOutput != null)
					    && (portDataOutput.size() == 0)) {
					retry = 1;
				    } else {
					retry = 0;
				    }
				}
				String initiator = null;
				String ports = null;
				for (int m = 0; m < portDataOutput.size(); m++) {
				    if (m == getDictionary().getHeaderLineNumber()) {
					fieldNames = createHeader((String) portDataOutput.get(m));
				    } else if (m < getDictionary().getRecordStartLineNumber()) {
					// PASS
				    } else {
					StringTokenizer recordDataParser = new StringTokenizer(
						(String) portDataOutput.get(m));
					for (int i = 0; i < fieldNames.size(); i++) {
					    String name = (String) fieldNames.get(i);
					    String value = recordDataParser.nextToken();
					    if (name.equalsIgnoreCase("Initiator")) {
						initiator = value;
					    }

					    else if (name.equalsIgnoreCase("Ports")) {
						ports = value;
					    }

					}
					// This break leaves the record loop at the first initiator that matches,
					// compared ignoring case. If no record matches, ports keeps the value from the
					// last record read.
					if (initiator.equalsIgnoreCase(initiatorName)) {
					    break;
					}
				    }
				}
				if (ports != null) {
				    // "ALL" expands to every port of the system. Otherwise ports is a comma list;
				    // for example, "P1,P2" gives the two names P1 and P2.
				    if (!(ports.equalsIgnoreCase("ALL"))) {
					StringTokenizer portNamesTokens = new StringTokenizer(ports, ",");
					while (portNamesTokens.hasMoreTokens()) {
					    String lportNames = portNamesTokens.nextToken();
					    vecPortNames.add(lportNames);
					}
				    } else if (ports.equalsIgnoreCase("ALL")) {
					vecPortNames.addAll(getPortVector(config));
				    }
				}
			    } else {
				// create vec items from host name

				String portNames = initiatorName.substring(0, initiatorName
					.indexOf("-PROVIDER"));
				StringTokenizer portNamesTokens = new StringTokenizer(portNames, "-");
				while (portNamesTokens.hasMoreTokens()) {
				    String lportNames = portNamesTokens.nextToken();
				    vecPortNames.add(lportNames);
				}
			    }
			    if (!vecPortNames.isEmpty()) {
				for (int i = 0; i < vecPortNames.size(); i++) {
				    // One FCPort path is built for each port name. SystemName is copied from the
				    // source controller, and the keys are taken from the filled instance.
				    lCOPObject = new CIMObjectPath("IBMTSESS_FCPort");
				    lCOPObject.setNameSpace(nameSpace);
				    try {
					// If getClass fails, the exception is only logged and lCIMInstanceObject stays
					// null for the setProperty calls below.
					lCIMInstanceObject = (cimomHandle.getClass(lCOPObject, false))
						.newInstance();
				    } catch (Exception e) {
					TransactionThread.log.exception(e);
				    }
				    String value = null;
				    value = (String) vecPortNames.get(i);
				    lCIMInstanceObject.setProperty("SystemCreationClassName",
					    new CIMValue(new String("IBMTSESS_StorageSystem"), DT_STRING));
				    lCIMInstanceObject.setProperty("SystemName", systemName);

				    lCIMInstanceObject.setProperty("CreationClassName", new CIMValue(
					    new String("IBMTSESS_FCPort"), DT_STRING));
				    lCIMInstanceObject.setProperty("DeviceID", new CIMValue(value, DT_STRING));
				    Vector keyValuePairs = lCIMInstanceObject.getKeyValuePairs();
				    lCOPObject.setKeys(keyValuePairs);

				    if (returnPaths) {
					vecParentKeys.addElement(lCOPObject);
				    } else {
					vecParentKeys.addElement(getInstance(requestId, lCOPObject, cimomHandle
						.getClass(lCOPObject, false), false));
				    }
				}
			    }
			    results.addAll(vecParentKeys);
			}

			else if (resultClass.equals("IBMTSESS_ProtocolControllerForPort")) {
			    Vector fieldNameList = new Vector();
			    fieldNameList.add("Initiator" + "=" + initiatorName);
			    commandOutput = processCimCommand(new RequestContext(new CIMClass(
				    "IBMTSESS_ProtocolControllerForPort"), "CIM_ENUMERATE", null, null,
				    null, false, false, null, null), "IBMTSESS_ProtocolControllerForPort", null,
				    config);

			    // remove or add to connect it to other
			    // protocolcontrollers on the system
			    filter(commandOutput, fieldNameList, null, null, objectPath, 0); // Filter
			    // The filter by Initiator is followed by filterAssigned, and then the Antecedent
			    // check below narrows the results again.
			    filterAssigned(commandOutput, resultClass);
			    mapCmdToCim(resultClass, commandOutput, instanceVector, nameSpace,
				    returnPaths, config);

			    // Only associations whose Antecedent DeviceID equals initiatorName exactly, case
			    // included, are returned. In path mode the Antecedent is read from the path keys;
			    // in instance mode it is read from the instance property.
			    for (int i = 0; i < instanceVector.size(); i++) {
				if (!returnPaths) {
				    CIMInstance instance = (CIMInstance) instanceVector.get(i);
				    CIMValue antecedentObjectPath = instance.getProperty("Antecedent").getValue();
				    CIMObjectPath result = (CIMObjectPath) antecedentObjectPath.getValue();
				    if (getFastProperty(0, result, result.getObjectName(), "DeviceID")
					    .toString().equals(initiatorName)) {
					results.add(instance);
				    }
				} else {
				    CIMObjectPath result = (CIMObjectPath) instanceVector.get(i);
				    Vector keys = result.getKeys();
				    CIMObjectPath antecedentObjPath = null;
				    for (int j = 0; j < keys.size(); j++) {
					CIMProperty prop = (CIMProperty) keys.get(j);
					if (prop.getName().equals("Antecedent")) {
					    antecedentObjPath = (CIMObjectPath) prop.getValue().getValue();
					}
				    }
				    // antecedentObjPath stays null if no key is named Antecedent.
				    if (getFastProperty(0, antecedentObjPath, antecedentObjPath.getObjectName(),
						"DeviceID").toString().equals(initiatorName)) {
					results.add(result);
				    }
				}
			    }
			}

		    } else if (objectPath.getObjectName().equals("IBMTSESS_Volume")
			    && resultClass.equals("IBMTSESS_SCSIProtocolController")) {

			// Lun Identifier if target
			// Remember that we will get here on assoc operations
			// with protocol controller but Enum calls on the
			// protocol controller will take a direct route
			// ADD these Volume names and filter the associations
			String targetVolume = initiatorName;
			Vector fieldNameList = new Vector();
			fieldNameList.add("Volume" + "=" + targetVolume);
			commandOutput = processCimCommand(new RequestContext(new CIMClass(
				"IBMTSESS_ProtocolControllerForUnit"), "CIM_ENUMERATE", null, null,
				null, false, false, null, null), "IBMTSESS_ProtocolControllerForUnit", null, config);
			// Ensure that we are not poluting the in memory cache
			Vector copy = new Vector();
			// The filter works on a copy to leave the cached command output unchanged.
			copy.addAll(commandOutput);
			// remove or add to connect it to other protocolcontrollers
			// on the system
			filter(copy, fieldNameList, null, null, objectPath, 0); // Filter

			String lVolumeName = null;
			String lInitiatorName = null;
			String lPortName = null;
			Object[] headData = null;
			Object[] eleData = null;
			Vector fieldNames = new Vector();
			Vector vecVolumeNames = new Vector();
			for (int m = 0; m < copy.size(); m++) {
			    if (m == getDictionary().getHeaderLineNumber()) {
				fieldNames = createHeader((String) copy.get(m));
			    }
			    if (m < getDictionary().getRecordStartLineNumber()) {
				// Keep the initial header lines to maintian
				// formating for table records
				vecVolumeNames.addElement((String) copy.get(m));
			    } else {
				StringTokenizer recordDataParser = new StringTokenizer((String) copy.get(m));
				for (int i = 0; i < fieldNames.size(); i++) {
				    String name = (String) fieldNames.get(i);
				    String value = recordDataParser.nextToken();
				    if (name.equalsIgnoreCase("Volume")) {
					lVolumeName = value;
					continue;
				    }
				    if (name.equalsIgnoreCase("Initiator")) {
					lInitiatorName = value;
					continue;
				    }
				    if (name.equalsIgnoreCase("Ports")) {
					lPortName = value;
					continue;
				    }
				}
				// A row is kept only when its Volume equals the source DeviceID and neither
				// Initiator nor Ports is "***". Values left from an earlier row apply when a
				// column is missing.
				if (lVolumeName.equals(initiatorName) && !lInitiatorName.equals("***")
					&& !lPortName.equals("***")) {
				    vecVolumeNames.addElement((String) copy.get(m));
				}
			    }
			}
			mapCmdToCim(resultClass, vecVolumeNames, instanceVector, nameSpace,
				returnPaths, config);

			results.addAll(instanceVector);
		    } else if (objectPath.getObjectName().equals("IBMTSESS_FCPort")
			    && resultClass.equals("IBMTSESS_SCSIProtocolController")) {
			// Dependent mode
			Vector vecParentKeys = new Vector();
			Object[] headData = null;
			Object[] eleData = null;
			Vector fieldNameList = new Vector();
			Vector outputFieldList = new Vector();
			Vector fieldNames = new Vector();
			String lInitatorName = null;
			Vector vecPortNames = null;
			// The Ports column is matched against the FCPort DeviceID, and only the Initiator
			// column is requested in the output.
			fieldNameList.add("Ports" + "=" + initiatorName);
			vecPortNames = new Vector();
			outputFieldList.add("Initiator");
			commandOutput = processCimCommand(new RequestContext(new CIMClass(
				"IBMTSESS_SCSIProtocolController"), "CIM_ENUMERATE", null, null, null, false,
				false, null, null), "IBMTSESS_SCSIProtocolController", null, config);

			// remove or add to connect it to other protocolcontrollers
			// on the system
			Vector copy = new Vector();
			copy.addAll(commandOutput);
			filter(copy, fieldNameList, null, outputFieldList, objectPath, 0); // Filter
			// the output from cache
			filterAssigned(copy, resultClass);
			for (int m = 0; m < copy.size(); m++) {
			    if (m == getDictionary().getHeaderLineNumber()) {
				fieldNames = createHeader((String) copy.get(m));
			    } else if (m >= getDictionary().getRecordStartLineNumber()) {
				StringTokenizer recordDataParser = new StringTokenizer((String) copy.get(m));
				for (int i = 0; i < fieldNames.size(); i++) {
				    String name = (String) fieldNames.get(i);
				    String value = recordDataParser.nextToken();
				    // Join quoted values that contain blanks
				    if (value.startsWith("\"") || value.startsWith("'")) {
					boolean dbl = true;
					if (value.startsWith("'")) {
					    dbl = false;
					}
					String temp = value;
					while (recordDataParser.hasMoreTokens()) {
					    String next = recordDataParser.nextToken();
					    temp += " " + next;
					    if (dbl && next.endsWith("\"")) {
						break;
					    } else if ((!dbl) && next.endsWith("'")) {
						break;
					    }
					}
					value = temp;
				    }
				    if (name.equalsIgnoreCase("Initiator")) {
					lInitatorName = value;
				    }

				}
				// One entry is added per record, so duplicate initiators produce duplicate
				// controller paths.
				vecPortNames.addElement(lInitatorName);
			    }
			}
			for (int i = 0; i < vecPortNames.size(); i++) {
			    CIMObjectPath objPath = null;
			    CIMObjectPath lCOPObject = new CIMObjectPath(
				    "IBMTSESS_SCSIProtocolController");
			    lCOPObject.setNameSpace(nameSpace);
			    CIMInstance lCIMInstanceObject = null;
			    try {
				lCIMInstanceObject = (cimomHandle.getClass(lCOPObject, false))
					.newInstance();
			    } catch (Exception e) {
				TransactionThread.log.exception(e);
			    }
			    lCIMInstanceObject.setProperty("CreationClassName", new CIMValue(new String(
				    "IBMTSESS_SCSIProtocolController"), DT_STRING));

			    lCIMInstanceObject.setProperty("SystemName", systemName);

			    lCIMInstanceObject.setProperty("SystemCreationClassName", new CIMValue(
				    new String("IBMTSESS_StorageSystem"), DT_STRING));

			    String value = null;
			    value = (String) vecPortNames.get(i);
			    lCIMInstanceObject.setProperty("DeviceID", new CIMValue(value, DT_STRING));

			    Vector keyValuePairs = lCIMInstanceObject.getKeyValuePairs();
			    lCOPObject.setKeys(keyValuePairs);

			    if (returnPaths) {
				vecParentKeys.addElement(lCOPObject);
			    } else {
				vecParentKeys.addElement(getInstance(requestId, lCOPObject, cimomHandle
					.getClass(lCOPObject, false), false));
			    }
			}
			results.addAll(vecParentKeys);

			// Failures in getTPController are logged here, and the controllers already added above
			// stay in results.
			try {
			    Vector tpvec = getTPController(requestId, objectPath, resultClass, nameSpace,
				    returnPaths, config);
			    for (int i = 0; i < tpvec.size(); i++) {
				if (returnPaths) {
				    // If Weve added a SCSIController based on
				    // this initiator name
				    CIMObjectPath controllerPath = (CIMObjectPath) tpvec.get(i);
				    String deviceId = getFastProperty(0, controllerPath, controllerPath.getObjectName(), "DeviceID")
					    .toString();
				    // Provider-built controllers are added only when their DeviceID contains both
				    // "PROVIDER" and the FCPort DeviceID.
				    if ((deviceId.indexOf("PROVIDER") != -1) && (deviceId.indexOf(initiatorName) != -1)) {
					results.add(controllerPath);
				    }
				} else {
				    CIMInstance controller = (CIMInstance) tpvec.get(i);
				    CIMValue cv = controller.getProperty("DeviceID").getValue();
				    String deviceId = (String) cv.getValue();
				    if ((deviceId.indexOf("PROVIDER") != -1) && (deviceId.indexOf(initiatorName) != -1)) {
					results.add(controller);
				    }
				}
			    }
			} catch (Exception e) {
			    TransactionThread.log.exception(e);
			}
		    } else if (objectPath.getObjectName().equals("IBMTSESS_SCSIProtocolController")
			    && resultClass.equals("IBMTSESS_ControllerConfigurationService")) {
			// Dependent mode
			results.addAll(doServiceProcessing(resultClass, config, nameSpace,
				returnPaths, null));
		    } else if (objectPath.getObjectName().equals("IBMTSESS_ControllerConfigurationService")
			    && resultClass.equals("IBMTSESS_SCSIProtocolController")) {
			// Referenced mode
			results = getTPController(requestId, objectPath, resultClass, nameSpace,
				returnPaths, config);

		    }

		    else if (initiatorName.indexOf("PROVIDER") == -1 && resultClass.equals("IBMTSESS_Privilege")) {

			CIMObjectPath lCOPObjectPath = null;
			CIMInstance lCIMInstanceObject = null;
			lCOPObjectPath = new CIMObjectPath("IBMTSESS_Privilege", objectPath.getNameSpace());

			try {
			    lCIMInstanceObject = (cimomHandle.getClass(lCOPObjectPath, false)).newInstance();
			} catch (Exception e) {
			    TransactionThread.log.exception(e);
			}
			// InstanceID joins the device id and the initiator with a dash. For example, id "S1"
			// and initiator "H1" give "S1-H1".
			String tempId = config.id + "-" + initiatorName;
			lCIMInstanceObject.setProperty("InstanceID", new CIMValue(tempId, DT_STRING));
			lCIMInstanceObject.setProperty("ElementName", new CIMValue(initiatorName,
				DT_STRING));

			Vector lvecActivities = new Vector();
			lvecActivities.add(new UnsignedInt16(5));
			lvecActivities.add(new UnsignedInt16(6));

			lCIMInstanceObject.setProperty("Activities", new CIMValue(lvecActivities,
				DT_UINT16_ARRAY));

			Vector lvecKeyValPair = lCIMInstanceObject.getKeyValuePairs();
			lCOPObjectPath.setKeys(lvecKeyValPair); // Set the object path keys

			Vector vecParentKeys = new Vector();
			if (returnPaths) {
			    vecParentKeys.add(lCOPObjectPath);
			} else {
			    // In instance mode the locally built instance is returned, not one fetched through
			    // getInstance.
			    vecParentKeys.add(lCIMInstanceObject);
			}
			results.addAll(vecParentKeys);

		    }
		} catch (Exception e) {
		    // Any exception in the keyed branch is logged, and the method returns whatever was
		    // added to results before it.
		    TransactionThread.log.exception(e);
		}
	    }
	}
	// Callers receive an empty vector, never null, when nothing matched, unless a helper whose
	// result is assigned to results returned null.
	return results;
    }


  ////////////////////////////////////////////////////////////////////////////
  // Local definitions
  ////////////////////////////////////////////////////////////////////////////

  ////////////////////////////////////////////////////////////////////////////
  // Methods
  ////////////////////////////////////////////////////////////////////////////

  /***************************************************************************************************
     <METHOD:  needModifyKey />
   *****************************************************************************************************
     <DESCRIPTION: />

     This method returns a boolean to let the GenericProvider know whether the key of the given
     role in an association has to be rebuilt through modifyKeyValue before the association
     is returned to the caller.

    @param assocName:	The name of the association class being processed.
    @param nameSpace:	The namespace of the request.
    @param roleName:	The role of the reference being processed.
    @param keyName:		The name of the key being processed.

    @return boolean:	true if the key value has to be modified.

   ***************************************************************************************************/
	public boolean needModifyKey(String assocName, String nameSpace, String roleName, String keyName)
  {
		// Check to see if we're in one of the cases that need a modified key
    boolean retval = false;

		// The association names checked here must stay in step with those handled in
		// modifyKeyValue, which rebuilds the key for each role that returns true.
		if (assocName.equalsIgnoreCase("IBMTSESS_AllocatedFromStoragePool"))
		{
			if (keyName.equalsIgnoreCase("InstanceID") && roleName.equalsIgnoreCase("Antecedent"))
       retval = true;
		}
		else if (assocName.equalsIgnoreCase("IBMTSESS_BasedOn"))
		{
			if (keyName.equalsIgnoreCase("DeviceID") && roleName.equalsIgnoreCase("Antecedent"))
       retval = true;
		} 
		else if (assocName.equalsIgnoreCase("IBMTSESS_HostedStoragePool"))
		{
			if (keyName.equalsIgnoreCase("InstanceID") && roleName.equalsIgnoreCase("PartComponent"))
		    retval = true;			
		}
		else if (assocName.equalsIgnoreCase("IBMTSESS_InstalledSoftwareIdentity"))
		{
			if (keyName.equalsIgnoreCase("InstanceID") && roleName.equalsIgnoreCase("InstalledSoftware"))  
       retval = true;
		}		
		else if (assocName.equalsIgnoreCase("IBMTSESS_Pool2PrimordialPool"))		
		{
			if (keyName.equalsIgnoreCase("InstanceID") && roleName.equalsIgnoreCase("Dependent"))
       retval = true;
		}
		
		// Any association or role not listed keeps its key unchanged.
		return retval;
  }

	/***************************************************************************************************
     <METHOD:  modifyKeyValue />
   *****************************************************************************************************
     <DESCRIPTION: />

     This method returns a String which will be used as the value for the associated name 
     querried element of the association in order to construct the association object.
   
    @param cName:		The name of the Association class being processed.
    @param keysAndNames:	The keys of the association as returned from the CLI.
    @param saveKey:	The keyValue as returned from the CLI.

    @return String:	A value that can be used to reconstruct the associated name.

   ***************************************************************************************************/
	public String modifyKeyValue(String cName, String namespace, HashMap keysAndNames, String refName,
                                String refClassName, String saveKey, DeviceConfiguration config)
  {
		String result = "";

		if ( cName.equalsIgnoreCase("IBMTSESS_AllocatedFromStoragePool")    ||
                 cName.equalsIgnoreCase("IBMTSESS_HostedStoragePool")			|| 
                 cName.equalsIgnoreCase("IBMTSESS_BasedOn") ||
                 cName.equalsIgnoreCase("IBMTSESS_Pool2PrimordialPool"))
		{
      // The rebuilt key has the form "<ESS id>-<CLI key>"; for id "2105.12345" and key "P0" the
      // value is "2105.12345-P0".
      result = config.id + "-" + saveKey;		
		}
  	else if (cName.equalsIgnoreCase("IBMTSESS_InstalledSoftwareIdentity"))
		{
      result = "IBM:SanJose-" + config.id;
		}
		else
		{
      // Any association not listed above gets "<CLI key>-<Initiator>"; if keysAndNames has no
      // Initiator entry the result ends in "-null".
      result = saveKey +"-"+ (String) keysAndNames.get("Initiator");
		}
	
	return result;
  }

  private Vector getTPController(long handle,
                                 CIMObjectPath inpath,
                                 String cimClass,
                                 String namespace,
                                 boolean getPathOnly,
                                 DeviceConfiguration config)
  {
		Vector paths = new Vector();
		CIMInstance spCxys = null;
		Vector spCxyVec = new Vector();
		try
		{
			CIMObjectPath cxyop = new CIMObjectPath("IBMTSESS_SCSIProtocolController");
			cxyop.setNameSpace(namespace);
			CIMClass tspClass = cimomHandle.getClass(cxyop, false);
			spCxyVec = enumInstances(handle, cxyop, true, tspClass, false);
		} //try

		catch (Exception e)
		{
			TransactionThread.log.exception(e);
			// Failure to read the class or its instances yields an empty result instead of an
			// error.
			return(paths);
		} //catch

		Vector goodSpCxyInstances = new Vector();

		for (int q=0; q<spCxyVec.size(); q++)
		{
			spCxys = (CIMInstance) spCxyVec.get(q);
			String scN = (String) spCxys.getProperty( "SystemName" ).getValue().getValue();
			// Controllers of other ESS units share the class, so only those whose SystemName
			// equals config.id are kept; a missing SystemName property throws a
			// NullPointerException that is not caught here.
			if ( scN.equals(config.id))
			{
			  goodSpCxyInstances.addElement((CIMInstance) spCxyVec.get(q));
			}
		} //for


		// Only controllers of this ESS reach here.
		// Translate each of them to a CIMObjectPath if only paths are wanted.
    if (getPathOnly)
    {
      for (int t=0; t<goodSpCxyInstances.size(); t++) 
      {
        CIMInstance goodInst = (CIMInstance) goodSpCxyInstances.get(t);
        CIMObjectPath op2add = new CIMObjectPath("IBMTSESS_SCSIProtocolController");
        op2add.setNameSpace(namespace);
        op2add.setKeys(goodInst.getKeyValuePairs());
        paths.add(op2add);
      } //for

    } //the caller just wants paths.
    else 
    {
      // Without getPathOnly the caller gets the CIMInstance objects themselves rather than paths.
      paths.addAll(goodSpCxyInstances);
    } //the caller just wants instances.

    return (paths);
  } //getTPController	

  /****************************************************************************************
    <METHOD: getAllPorts />
  *****************************************************************************************
   <DESCRIPTION: Lists the ports of the ESS through esscli and returns the fibre ones. />

  *****************************************************************************************/
	public static Vector getAllPorts(GenericProvider provider, DeviceConfiguration config)
	{
		Vector rawResult = new Vector();
    Vector result = new Vector();

    try
    {
      int optionCount = 0;
      String dualImage = config.ipAddressA;

      // A non-empty ipAddressA adds the two extra arguments "-b <address>", which is why the array
      // is sized 7 plus 2 in that case.
      if (dualImage != null && !dualImage.equals("")) optionCount = 2;

      // Build esscli command to list the ports
			String cmdArray[] = new String[7+optionCount];

			cmdArray[0] = "list";
			cmdArray[1] = "port";
			cmdArray[2] = "-d";
			cmdArray[3] = ("ess=" + config.id);
			cmdArray[4] = "-nohdr";
			cmdArray[5] = "-fmt";
			cmdArray[6] = "type,port";

      // Add image
      if (optionCount == 2)
      {
        cmdArray[7] = "-b";
        cmdArray[8] = config.ipAddressA;
      }

      String fullCmdArray[] = EssCLICmdHandler.buildCLICommand(config,cmdArray);

			int attemptCount = 0;
			boolean bError = true;
			while (bError)
			{
				Process p = Runtime.getRuntime().exec(fullCmdArray);

				EssCLICmdHandler.getResultFromProcess(p,rawResult, true);
				// Only the last line of the CLI output is checked for the failure text; a failure
				// reported on an earlier line is treated as success.
				if (rawResult.size() > 0 && ((String)rawResult.get(rawResult.size()-1)).indexOf("Operation Failed.") != -1)
				{
					bError = true;
					attemptCount++;
					// The first run plus MAX_RETRY retries are made, so the command runs at most
					// MAX_RETRY + 1 times before giving up and sending an indication.
					if (attemptCount >EssCLICmdHandler.MAX_RETRY)
					{
						//try to send an indication to inform the admin of ESS console.
						TransactionThread.log.debugMessage("esscli list port failed, retry attempts exceeded",null);
						EssCLICmdHandler.sendProcessIndication(provider,("Error communicating with ESS Specialist for CLI at " + config.ipAddress));
						bError = false;
					}
					else
					{
						TransactionThread.log.debugMessage("esscli list port failed, trying again...",null);
						Thread.sleep(EssCLICmdHandler.RETRY_SLEEP);
					}
					// Output is cleared after every failed attempt, including the last, so once
					// retries are exhausted the port parsing below sees an empty list and returns
					// no ports.
					rawResult.clear();
				}
				else
				{
					bError = false;
				}

			}
      
    }
    catch (Exception e)
    {
      TransactionThread.log.exception(e);
      TransactionThread.log.debug("exception in esscli list port ", e);
    } // try

		for (int i = 0; i < rawResult.size(); i++)
		{
			StringTokenizer st = new StringTokenizer((String)rawResult.get(i));
    
			// Each output line is expected as "<type> <port>" because of "-fmt type,port" and
			// "-nohdr"; a blank line makes nextToken throw NoSuchElementException outside the try,
			// and a FIBRE line with no second token throws the same way.
			if (st.nextToken().equalsIgnoreCase("FIBRE"))
			{
				result.add(st.nextToken());
			}
    } //for all ports

	  return(result);

	} //getAllPorts

	public Vector getPortVector(DeviceConfiguration config)
	{
		Vector result = new Vector();
		// Returns null, not an empty Vector, when no ports were stored for this ESS id.
		result = (Vector) portInfo.get(config.id);
		return(result);
	} //getPortVector


  /****************************************************************************************
     <Method: processStorageHardwareAssoc />
  *****************************************************************************************
     <Description: Resolves the storage hardware associations between these objects: />

      StorageHardwareID to
        StorageHardwareIDManagementService, Privilege, StorageClientSettingData
      StorageHardwareIDManagementService to
        StorageHardwareID
      StorageClientSettingData to
        StorageHardwareID

  ***************************************************************************************/
  public Vector processStorageHardwareAssoc(long handle,
                                            CIMObjectPath objectName,
                                            String cName,
                                            DeviceConfiguration config,
                                            String namespace,
                                            boolean getPathOnly)
  {

    Vector tmpVec = new Vector();
    Vector retval = new Vector();
    Vector anyKeys = null;
    boolean nokeys = false;
    
    // A path without keys asks for all instances
    if (objectName != null)
    {
      anyKeys = objectName.getKeys();
      if (anyKeys == null || anyKeys.isEmpty())
      {
        nokeys = true;
      }
    }
    // A null objectName leaves nokeys false and falls into the keyed branch, where getObjectName
    // on null throws and the catch returns an empty list.
    if (nokeys)
    {
	    // StorageClientSettingData is read from the CIMOM repository, not from the CLI, so with no
	    // keys every stored instance is returned without filtering by ESS.
	    if (cName.equalsIgnoreCase("IBMTSESS_StorageClientSettingData"))
	    {
	      try
	      {
	        CIMObjectPath op2find = new CIMObjectPath(cName,namespace);
	        Enumeration allOrphans = cimomHandle.enumInstances(op2find,true,false);
	        while(allOrphans.hasMoreElements())
	        {
	          CIMInstance inst = (CIMInstance) allOrphans.nextElement();
	          retval.add(inst);
	        } // while
	      }
	      catch(Exception e)
	      {
	        TransactionThread.log.exception(e);
	      }

	      return(retval);
    	} // StorageClientSettingData

      //
      // Ask the CLI for a list of all objects of the requested class
      //
      RequestContext rc = new RequestContext(new CIMClass(cName), "CIM_ENUMERATE", null, null, null, false, false, null, null);

      tmpVec = processCimCommand(rc, cName, null, config);

      // filterAssigned runs on the raw CLI list before conversion, so only entries that pass it
      // become instances or paths.
      filterAssigned(tmpVec, cName);


      //
      // Convert the CLI object list into the requested form, either CIMInstance or CIMObjectPath
      //
      Vector convertedList = new Vector();
      mapCmdToCim(cName, tmpVec, convertedList,namespace,getPathOnly, config);
      retval.addAll(convertedList);

    }
    else
    {
      try
      {
	      CIMObjectPath fastOp = objectName;
	
	      String classifier = fastOp.getObjectName();
	      if (classifier.equals("IBMTSESS_StorageHardwareID"))
	      {
	        // InstanceID is "<ESS id>-<initiator>"
	        String ihID = (String) getFastProperty(handle, objectName, classifier,"InstanceID").getValue();

	        // The ESS id is everything before the first '-' and the initiator everything after it,
	        // so an id that itself contains '-' would split in the wrong place; an InstanceID with
	        // no '-' makes indexOf return -1 and substring throws, which the catch below turns
	        // into an empty result.
	        String methodEssId = ihID.substring( 0, ihID.indexOf("-"));
	       	String methodInit = ihID.substring( (ihID.indexOf("-") + 1));
	        // The management service is built in place rather than read, one per ESS, with its
	        // SystemName taken from the StorageHardwareID's ESS id; it is returned only when that
	        // id matches this configuration.
	        if (cName.equals("IBMTSESS_StorageHardwareIDManagementService") && config.id.equalsIgnoreCase(methodEssId))
	        {
	          // Build the single management service instance of this ESS
	          CIMObjectPath op2find = new CIMObjectPath(cName,namespace);
	          CIMClass hwidClass = cimomHandle.getClass(op2find,false);
	          CIMInstance leasOp2add = hwidClass.newInstance();
	          leasOp2add.setProperty("SystemCreationClassName", new CIMValue("IBMTSESS_StorageSystem", DT_STRING));
	          leasOp2add.setProperty("SystemName", new CIMValue(methodEssId, DT_STRING));
	          CIMValue localasV = new CIMValue("IBMTSESS_StorageHardwareIDManagementService",DT_STRING);
	          leasOp2add.setProperty("CreationClassName", localasV);
	          leasOp2add.setProperty("Name", localasV);
	          leasOp2add.setProperty("ElementName", localasV);

	          op2find.setKeys(leasOp2add.getKeyValuePairs());

	          if (getPathOnly == true)
	          {
	            retval.add(op2find);
	          } // caller wants path
	          else
	          {
	            retval.add(leasOp2add);
	          } // caller wants instance
	          return(retval);
	        } // StorageHardwareIDManagementService
	        else if (cName.equals("IBMTSESS_Privilege")&& config.id.equalsIgnoreCase(methodEssId))
	        {
	          // only for a StorageHardwareID whose ElementName does not begin with CIM_
	
	          String eName =(String) getFastProperty(handle,objectName,classifier,"ElementName").getValue();
	          // StorageHardwareIDs whose ElementName starts with "CIM_" get no Privilege
	          // association.
	          if (!eName.startsWith("CIM_"))
	          {
	            // Read all the instances of IBMTSESS_Privilege through the CLI
	            RequestContext rc = new RequestContext
	            (new CIMClass("IBMTSESS_Privilege"), "CIM_ENUMERATE", null, null, null, false, false, null, null);
	            tmpVec = processCimCommand(rc,
	                                       "IBMTSESS_Privilege",
	                                       null,
	                                       config);
	
	            Vector filters = new Vector();
	            String initiator = methodInit; 
	            // The filter string "Initiator=<initiator>" keeps only privileges of the initiator
	            // taken from the InstanceID.
	            filters.add("Initiator="+initiator);
	
	            Vector filtered = new Vector();
	            filtered.addAll(tmpVec);
	
	            //filter the retrieved data on the initiator
	            int ifilter = 0;
	            filter(filtered, filters, null, null, objectName,ifilter);
	
	            Vector convertedList = new Vector();
	
	            //Convert into the required form
	            mapCmdToCim(cName,
	                        filtered,
	                        convertedList,
	                        namespace,
	                        getPathOnly,
	                        config);
	
	            // give back what was requested
	            retval.addAll(convertedList);
	
	          } // ElementName does not begin with CIM_
	        } // Privilege
	        else if (cName.equals("IBMTSESS_StorageClientSettingData")&& config.id.equalsIgnoreCase(methodEssId))
	        {
	
	          // To be assoc with a single StorageHardwareID
	
	          UnsignedInt16 tsPthcVal = (UnsignedInt16) cimomHandle.getProperty(objectName, "profile").getValue();
	          int profileVal = ((int)(tsPthcVal.intValue()));
	          // The profile number of the StorageHardwareID is mapped to a client type and an
	          // optional other-description; the setting data must match both to be associated.
	          int ct = Utils.getClientTypeFromTS(profileVal);
	          String ceDesc = Utils.getOtherClientDescriptionFromTS(profileVal);
	
	          CIMObjectPath op2find = new CIMObjectPath(cName,namespace);


	          Enumeration AllWMIObjects = cimomHandle.enumInstances(op2find,true,false);
	
	          CIMInstance leftOverInst = null;
	          while(AllWMIObjects.hasMoreElements())
	          {
	            leftOverInst = (CIMInstance) AllWMIObjects.nextElement();
	            // match the first client type and, if given, the other client type description
	            CIMValue ctArrVal = leftOverInst.getProperty("ClientTypes").getValue();
	            CIMValue pVal = null;
	            String netCType = null;
	            Vector cVals = (Vector) ctArrVal.getValue();
	            // Only the first entry of ClientTypes is compared; an empty array makes get(0)
	            // throw and the catch returns what was found so far.
	            netCType = ((CIMValue) cVals.get(0)).getValue().toString();
	
	            if(ceDesc==null)
	            {
	              if(Integer.parseInt(netCType) == ct)
	              {
	              // something found
	                break;
	              } // client type matches
	              else
	              {
	                leftOverInst = null;
	              } // client type does not match
	            } // OC Desc does not exist
	            else
	            {
	              pVal = leftOverInst.getProperty("OtherClientTypeDescriptions").getValue();
	              // With a description wanted, an instance lacking OtherClientTypeDescriptions can
	              // never match and is skipped.
	              if(pVal == null)
	              {
	                leftOverInst = null;
	                continue;
	              } // no OC Desc, no match
	              cVals = (Vector) pVal.getValue();
	              String ocTypeDesc = ((CIMValue) cVals.get(0)).getValue().toString();
	              if(Integer.parseInt(netCType) == ct && ocTypeDesc.equalsIgnoreCase(ceDesc))
	              {
	                // something found
	                break;
	              } // ct & desc  match
	              else
	              {
	                leftOverInst = null;
	              } // ct or desc does not match
	            } // get OC Desc from OC Desc List
	          } // while
	         // The loop stops at the first match, so at most one setting data instance is returned
	         // even if several match.
	         if (leftOverInst != null)
	         {
	           if (getPathOnly == true)
	           {
	             op2find.setKeys(leftOverInst.getKeyValuePairs());
	             retval.add(op2find);
	           } // caller wants path
	           else
	           {
	             retval.add(leftOverInst);
	           } // caller wants instance
	         } // got something

	
	        } // ClientSettingData
	      } // All StorageHardwareID type objectNames
	      else  if (classifier.equals("IBMTSESS_StorageHardwareIDManagementService"))
	      {
	        String busterBait = (String) getFastProperty(handle, objectName,classifier,"SystemName").getValue();
	        if (cName.equals("IBMTSESS_StorageHardwareID"))
	        {
	          // Return only those whose InstanceID contains the ESS id of this configuration
	          CIMObjectPath op2find = new CIMObjectPath(cName,namespace);
	          Enumeration enuInsts = cimomHandle.enumInstances(op2find,true,false);
	          CIMInstance inst = null;
	          CIMObjectPath op = null;
	          while(enuInsts.hasMoreElements())
	          {
	            inst = (CIMInstance) enuInsts.nextElement();
	            String instanceName = ((String)inst.getProperty("InstanceID").getValue().getValue());
	            // This is a substring test, not a prefix test, so "<id>-" matching anywhere in the
	            // InstanceID counts; for config.id "12" both "12-abc" and "312-abc" pass.
	            if (instanceName.indexOf(config.id +"-") != -1)
	            {
	              if(getPathOnly == true)
	              {
	                op = new CIMObjectPath(inst, namespace);
	                retval.add(op);
	              } // getPath
	              else
	              {
	                retval.add(inst);
	              } // getInstance
	            } // matching instance
	          } // fill vector with instances or object paths which match
	        } // StorageHardwareID
	      } // StorageHardwareIDManagementService
	      else if (classifier.equals("IBMTSESS_StorageClientSettingData"))
	      {
		      CIMInstance inst = cimomHandle.getInstance(objectName, false);
		      if (cName.equals("IBMTSESS_StorageHardwareID"))
		      {
		        CIMValue ctArrVal = inst.getProperty("ClientTypes").getValue();
		        CIMValue pVal = null;
		        String netCType = null;
		        Vector cVals = (Vector) ctArrVal.getValue();
		        netCType = ((CIMValue) cVals.get(0)).getValue().toString();
		        int eType = (Integer.parseInt(netCType));
		        // get OC Desc from OC Desc List
		        pVal = inst.getProperty("OtherClientTypeDescriptions").getValue();
		        String ocTypeDesc = null;
		        // OtherClientTypeDescriptions is optional; ocTypeDesc stays null when it is absent
		        // and the profile is derived from the client type alone.
		        if (pVal != null)
		        {
		         cVals = (Vector) pVal.getValue();
		         ocTypeDesc = ((CIMValue) cVals.get(0)).getValue().toString();
		        } // if other client description found
		
		        int inApi = Utils.getProfileFromCTAndOtherCTDescription(eType, ocTypeDesc);
		
		        // Return only the StorageHardwareIDs of this ESS with the matching profile
		
		        CIMObjectPath op2find = new CIMObjectPath(cName,namespace);
		
		        Enumeration enuInsts = cimomHandle.enumInstances(op2find,true,false);
		        while(enuInsts.hasMoreElements())
		        {
		          inst = (CIMInstance) enuInsts.nextElement();
		          String instanceId = (String)(inst.getProperty("InstanceID").getValue()).getValue();
		          // Only the text before the first '-' is compared with config.id; an InstanceID
		          // without '-' throws here and the catch ends the whole enumeration with whatever
		          // was gathered so far.
		          String idtocheck = instanceId.substring(0,instanceId.indexOf("-"));
		          // A StorageHardwareID is returned only if it belongs to this ESS and its profile
		          // equals the one derived from the setting data's client type and description.
		          if (config.id.equalsIgnoreCase(idtocheck) && (int)(((UnsignedInt16) inst.getProperty("profile").getValue().getValue()).intValue()) == inApi)
		          {
		            if (getPathOnly == true)
		            {
		              CIMObjectPath op = new CIMObjectPath(cName,namespace);
		              op.setKeys(inst.getKeyValuePairs());
		              retval.add(op);
		            } // getPathOnly
		            else
		            {
		              retval.add(inst);
		            } // getInstance
		          } // if property found in retrieved cim object matches what is desired
		        } // fill vector with instances or object paths which match
		      } // StorageHardwareID
		    }// All StorageClientSettingData
	    } // try
	    catch (Exception e)
	    {
	      TransactionThread.log.exception(e);
	    } // catch
    } // objectName has keys

    // All errors in the keyed branch are logged and swallowed, so callers get a possibly partial
    // or empty Vector, never an exception.
    return(retval);
  } // processStorageHardwareAssoc





	public Vector processACIAssoc(long cookie, 
								 CIMObjectPath sourcePath, 
								 String resultClass, 
								 String assocClass,
								 DeviceConfiguration deviceConfig,
								  String namespace,
								 boolean pathOnly) {
		Vector result = new Vector();
		Vector vResults = new Vector(); 
		// a source path without keys enumerates the whole result class
		boolean objectNameIsNull = false;
		if (sourcePath!=null){
			Vector keys = sourcePath.getKeys();
			if (keys==null || keys.isEmpty()){
				objectNameIsNull = true;
			}
		}
		if (!objectNameIsNull){
				try {
					if (sourcePath.getObjectName().equals("IBMTSESS_Privilege")){
						TransactionThread.log.debug("in processACIAssoc, source is privilege");
						String name = (String)getFastProperty(cookie, sourcePath, sourcePath.getObjectName(), "InstanceID").getValue();
						// An InstanceID with a dash after its first character is split into a
						// storage system id and an initiator. For example, "1234-ABCD" gives sn
						// "1234" and lun "ABCD". An id with no dash, or one that starts with a
						// dash, goes to the single-part branch below.
						if (name.indexOf("-") > 0){
							TransactionThread.log.debug("in processACIAssoc, privilege type 2,name ="+name);
							String sn = name.substring(0, name.indexOf("-"));
							String lun = name.substring(name.indexOf("-")+1);
							// Every branch here also requires the system part of the id to equal
							// deviceConfig.id. Privileges of other systems fall through and
							// produce an empty result.
							if (resultClass.equalsIgnoreCase("IBMTSESS_LunMaskPrivilegeService") && 
								assocClass.equalsIgnoreCase("IBMTSESS_ConcreteDependencyPrivilege") && 
								//associate to privilege service, return 1 instance
								deviceConfig.id.equalsIgnoreCase(sn)) {
								CIMObjectPath op = new CIMObjectPath(resultClass, namespace);
								CIMInstance instance = cimomHandle.getClass(op, false).newInstance();
								instance.setProperty("SystemCreationClassName",
									new CIMValue("IBMTSESS_StorageSystem", DT_STRING));
								instance.setProperty("SystemName",
									new CIMValue(sn, DT_STRING));
								instance.setProperty("CreationClassName",
									new CIMValue("IBMTSESS_LunMaskPrivilegeService", DT_STRING));
								instance.setProperty("Name",
									new CIMValue(new String("LunMaskPrivilegeService"), DT_STRING));
								instance.setProperty("ElementName",
									new CIMValue(new String("LunMaskPrivilegeService"), DT_STRING));
								op.setKeys(instance.getKeyValuePairs());
								if (pathOnly){
									result.add(op);
								} else {
									result.add(instance);
								}
								return result;
							}else if ( resultClass.equals("IBMTSESS_StorageHardwareID") && deviceConfig.id.equalsIgnoreCase(sn) ) {					
								//					associate to hardwareid, return N instances
								Vector vOut = processCimCommand(new RequestContext(new CIMClass("IBMTSESS_StorageHardwareID"), 
																				   "CIM_ENUMERATE", null, null, null, false, false, null, null), 
																				   "IBMTSESS_StorageHardwareID", null, deviceConfig);
								//[initiator] ==>[lun]
								Vector vWhereCond = new Vector();
								// The filter condition has the form "Initiator=<lun>". Only
								// enumerated rows whose initiator matches the second part of the
								// privilege id are mapped.
								vWhereCond.add(new StringBuffer().append("Initiator=").append(lun).toString());
								Vector vt = new Vector();
								vt.addAll(vOut);
								filter(vt, vWhereCond, null, null, sourcePath, 0);
								Vector vTemp = new Vector();
								mapCmdToCim(resultClass, vt,vTemp, namespace, pathOnly, deviceConfig);
								result.addAll(vTemp);
								return result;
								
							} else if (resultClass.equals("IBMTSESS_SCSIProtocolController") && deviceConfig.id.equalsIgnoreCase(sn)) {

								//					associate to protocol controller, return N instances
								Vector vOut = processCimCommand(new RequestContext(new CIMClass("IBMTSESS_SCSIProtocolController"), 
																				   "CIM_ENUMERATE", null, null, null, false, false, null, null), 
																				   "IBMTSESS_SCSIProtocolController", null, deviceConfig);

								//filter on the initiator
								Vector vWhereCond = new Vector();
								vWhereCond.add(new StringBuffer().append("Initiator=").append(lun).toString());
								Vector vt = new Vector();
								vt.addAll(vOut);
								filter(vt, vWhereCond, null, null, sourcePath, 0);
								filterAssigned(vOut, resultClass);
								Vector vTemp = new Vector();
								mapCmdToCim(resultClass, vt,vTemp, namespace, pathOnly, deviceConfig);
								result.addAll(vTemp);
								return result;

							} 
							else if (resultClass.equalsIgnoreCase("IBMTSESS_LunMaskPrivilegeService") && 
									 assocClass.equalsIgnoreCase("IBMTSESS_HostedDependency") &&
									 deviceConfig.id.equalsIgnoreCase(sn)){
								// This combination deliberately adds nothing. Control reaches the
								// end of the method, which returns the empty vResults.
								TransactionThread.log.debug("in processACIAssoc, for hosteddependency assoc, should return null");
							}								
							
						}else{
							if ( resultClass.equals("IBMTSESS_LunMaskPrivilegeService") &&
								 assocClass.equalsIgnoreCase("IBMTSESS_HostedDependency")	&& 
								 deviceConfig.id.equalsIgnoreCase(name)){
								TransactionThread.log.debug("in processACIAssoc, type 1 privilege , name ="+name);
								CIMObjectPath op = new CIMObjectPath(resultClass, namespace);
								CIMInstance instance = cimomHandle.getClass(op, false).newInstance();
								instance.setProperty("SystemCreationClassName",
									new CIMValue("IBMTSESS_StorageSystem", DT_STRING));
								instance.setProperty("SystemName",
									new CIMValue(name, DT_STRING));
								instance.setProperty("CreationClassName",
									new CIMValue("IBMTSESS_LunMaskPrivilegeService", DT_STRING));
								instance.setProperty("Name",
									new CIMValue(new String("LunMaskPrivilegeService"), DT_STRING));
								instance.setProperty("ElementName",
									new CIMValue(new String("LunMaskPrivilegeService"), DT_STRING));
								op.setKeys(instance.getKeyValuePairs());
								if (pathOnly){
									result.add(op);
								} else {
									result.add(instance);
								}
								return result;
								
							} else if (resultClass.equals("IBMTSESS_LunMaskPrivilegeService") &&
									   assocClass.equalsIgnoreCase("IBMTSESS_ConcreteDependencyPrivilege") &&
									   deviceConfig.id.equalsIgnoreCase(name)){
								// This case adds nothing either and ends with an empty result.
								TransactionThread.log.debug("in processACIAssoc, for ESS_AuthorizedUse assoc, should return null");
							}
							
						}
					} else if (sourcePath.getObjectName().equals("IBMTSESS_LunMaskPrivilegeService")){
						String systemName = (String)getFastProperty(cookie, sourcePath, sourcePath.getObjectName(), "SystemName").getValue();
						if (resultClass.equals("IBMTSESS_Privilege")){
							if (assocClass.equalsIgnoreCase("IBMTSESS_HostedDependency")){
								if (systemName.equalsIgnoreCase(deviceConfig.id)){
									// The configuration is taken from id2DevConf by the exact
									// systemName string, although the check above ignores case.
									result = doServiceProcessing(resultClass, (DeviceConfiguration) id2DevConf.get(systemName),
											namespace, pathOnly, null);
								}
								// For HostedDependency the result is returned even when the system
								// does not match, so it is empty in that case.
								return result;
							}
							// Systems that are not ESSNNN are answered from the command output.
							// ESSNNN systems are answered from the NCache controller rows below.
							if (!deviceConfig.isESSNNN()){
								Vector vOut = processCimCommand(new RequestContext(new CIMClass("IBMTSESS_Privilege"), 
																				   "CIM_ENUMERATE", null, null, null, false, false, null, null), 
																				   "IBMTSESS_Privilege", null, deviceConfig);
								filterAssigned(vOut, resultClass);
								Vector vTemp = new Vector();
								mapCmdToCim(resultClass, vOut, vTemp, namespace, pathOnly, deviceConfig);
								result.addAll(vTemp);
								return result;
							}
							//keep the cached controllers named "pC_" and those not named "hW_"
							Vector vCached = NCache.lookupCache("IBMTSESS_SCSIProtocolController", deviceConfig.id, null);
							Vector vControllers = new Vector();
							// If the cache has no ElementName column, no controllers are kept and
							// the result is empty.
							int nameIndex = NCache.getIndex("IBMTSESS_SCSIProtocolController", "ElementName");
							if (nameIndex != -1){
								for (int i = 0; i < vCached.size(); i++){
									Object[] row = (Object[]) vCached.elementAt(i);
									if (row != null){
										String elementName = (String) row[nameIndex];
										if (elementName != null){
											// A name containing "pC_" is kept even if it also
											// contains "hW_". Names containing neither are kept
											// too. Only names with "hW_" and no "pC_", and null
											// names, are dropped.
											if (elementName.indexOf("pC_") != -1){
												vControllers.add(row);
											} else if (elementName.indexOf("hW_") == -1){
												vControllers.add(row);
											}
										}
									}
								}
							}
							CIMObjectPath op = new CIMObjectPath(resultClass, namespace);
							CIMClass cimClass = cimomHandle.getClass(op, false);
							for (int i = 0; i < vControllers.size(); i++){
								Object[] row = (Object[]) vControllers.elementAt(i);
								// One privilege object is built per kept controller row.
								result.add(essNNNHandler.populateObject(cimClass, namespace, row, deviceConfig, pathOnly));
							}
							return result;
						}
					}
					
				} catch (Exception e) {
					// Any failure returns whatever was collected so far, which is usually an empty
					// vector.
					TransactionThread.log.exception(e);
					return result;
				}
		}else {
			// A source path with no keys is answered by enumerating the whole result class, with
			// no filtering by the source object.
			RequestContext rc = new RequestContext(new CIMClass(resultClass),
										"CIM_ENUMERATE", null, null, namespace,false, false, null, null);

		Vector vt = new Vector();
		if (!deviceConfig.isESSNNN()) {
			Vector vOut = processCimCommand(rc, resultClass, null, deviceConfig);
			filterAssigned(vOut, resultClass);
			mapCmdToCim(resultClass, vOut,vt, namespace, pathOnly, deviceConfig);
		}else {
			// The ESSNNN path goes through the generic request processing, restricted to this one
			// device.
			rc.deviceConfigs = new DeviceConfiguration[] { deviceConfig };
			rc.pathOnly = pathOnly;
			try {
				vt = processCimRequest(rc);

			} catch (CIMException e) {
				// On failure vt stays empty, so an empty vector is returned.
				TransactionThread.log.exception(e);
			}
		}
		vResults.addAll(vt);
		}
		return vResults;		
	
		
	}

	/**
	 * Classifies the requested class: 1 and 2 for the listed class and association
	 * combinations, 0 for all others.
	 */
	public int isOneObject(CIMObjectPath got,String cimClassName, boolean isAssociation){
		if ((cimClassName.equals("IBMTSESS_StorageSetting") && !isAssociation) ||
				cimClassName.equals("IBMTSESS_StorageCapabilities")||
				cimClassName.equals("IBMTSESS_CIMXMLCommunicationMechanism") ||
				cimClassName.equals("IBMTSESS_DeviceMaskingCapabilities") ||
				 (cimClassName.equals("IBMTSESS_RegisteredProfile") && !isAssociation) ||
				 (cimClassName.equals("IBMTSESS_Provider") && !isAssociation) ||
				 (cimClassName.equals("IBMTSESS_RegisteredSubProfile") && !isAssociation) ||
				(cimClassName.equals("IBMTSESS_ProtocolControllerMaskingCapabilities") && !isAssociation) ||
				cimClassName.equals("IBMTSESS_StorageConfigurationCapabilities")||
				(cimClassName.equals("IBMTSESS_InitiatorElementSettingData") && !isAssociation) ||
				(cimClassName.equals("IBMTSESS_SystemElementSettingData") && !isAssociation)
				) {
			return 1;
		}else if ((cimClassName.equals("IBMTSESS_StorageSetting") && isAssociation) ||
				(cimClassName.equals("IBMTSESS_RegisteredProfile") && isAssociation) ||
				(cimClassName.equals("IBMTSESS_Provider") && isAssociation) ||
				(cimClassName.equals("IBMTS_ObjectManager") && isAssociation) ||
				(cimClassName.equals("IBMTSESS_RegisteredSubProfile") && isAssociation) ||
				(cimClassName.equals("IBMTSESS_ProtocolControllerMaskingCapabilities") && isAssociation) ||
				(cimClassName.equals("IBMTSESS_StorageSystem") && isAssociation && got.getObjectName().equals("IBMTSESS_StorageClientSettingData")) ||
				(cimClassName.equals("IBMTSESS_StorageClientSettingData") && isAssociation && got.getObjectName().equals("IBMTSESS_StorageSystem")) ) {
			return 2;
		}else if ((cimClassName.equals("IBMTSESS_Volume") && isAssociation)&&
				(got.getObjectName().equals("IBMTSESS_StorageSetting"))) {
			Vector vKeys = got.getKeys();
			if (vKeys==null || vKeys.isEmpty()){
				return 2;
			}else{
				return 0;
			}
		}
		return 0;
	}

	public Vector populateExtraAttribute(String className, DeviceConfiguration deviceConfig){
		Vector vOut = new Vector();
		if (className.equals("IBMTSESS_Volume")) {
			if (!deviceConfig.isESSNNN()) {
				try {
					// The output is cached per device address under "volumeaccess". A null value
					// means the entry is not cached.
					vOut = EssCLICmdHandler.lookupCache(deviceConfig.ipAddress, "volumeaccess");
					if (vOut == null) {
						vOut = new Vector();
						//-nohdr -fmt "vol,init" list volumeaccess [-b ipaddressA]
						int numSidesFlag = 0;
						String ipAddressA = deviceConfig.ipAddressA;
						// A secondary address adds two arguments, "-b" and the address, so cmd
						// grows from 5 to 7 entries.
						if (ipAddressA != null && !ipAddressA.equals("")) {
							numSidesFlag = 2;
						}
						String cmd[] = new String[5 + numSidesFlag];
						cmd[0] = "-nohdr";
						cmd[1] = "-fmt";
						cmd[2] = "vol,init";
						cmd[3] = "list";
						cmd[4] = "volumeaccess";
						if (numSidesFlag == 2) {
							cmd[5] = "-b";
							cmd[6] = deviceConfig.ipAddressA;
						}
						String cmdToRun[] = EssCLICmdHandler.buildCLICommand(deviceConfig, cmd);
						boolean retry = true;
						int retryAttempts = 0;
						boolean timedOut = false;
						while (retry) {
							Process p = Runtime.getRuntime().exec(cmdToRun);
							timedOut = EssCLICmdHandler.getResultFromProcess(p, vOut, true) == -1;

							// A run counts as failed when its last output line contains "Operation
							// Failed.". The command runs at most MAX_RETRY + 1 times. For example,
							// with MAX_RETRY 3 it runs 4 times in total.
							if (vOut.size() > 0
								&& ((String) vOut.get(vOut.size() - 1)).indexOf("Operation Failed.") != -1) {
								retry = true;
								// increment retry counter
								retryAttempts = retryAttempts + 1;
								if (retryAttempts > EssCLICmdHandler.MAX_RETRY) {
									//retries failed
									String pmsg =
										"Error communicating with ESS Specialist for CLI at "
											+ deviceConfig.ipAddress;
									EssCLICmdHandler.sendProcessIndication(this, pmsg);
									TransactionThread.log
										.debugMessage("esscli list volumeaccess failed, retry attempts exceeded", null);
									retry = false;
								} else {
									//wait
									TransactionThread.log.debugMessage("esscli list volumeaccess failed, trying again", null);
									// The thread sleeps RETRY_SLEEP between attempts, blocking the
									// calling thread.
									Thread.sleep(EssCLICmdHandler.RETRY_SLEEP);
								}
								// The output is cleared so that the next attempt does not append
								// to failed output. After the retries are exhausted, vOut is
								// therefore empty.
								vOut.clear();
							} else {
								retry = false;
							}
						}
						// The result is cached even when it is empty, so later calls do not rerun
						// the command until the cache entry is replaced.
						if (!timedOut) EssCLICmdHandler.updateCache(deviceConfig.ipAddress, "volumeaccess", vOut);
					}
				}catch(Exception e) {
					TransactionThread.log.exception(e);
					TransactionThread.log.debug("esscli list volumeaccess failed ", e);
					// A failure returns null, while other classes get an empty vector. Callers
					// must handle both.
					return null;
				}
				
			}else {
				try{
					// ESSNNN systems read the controlled volumes from NCache instead of running
					// the CLI.
					vOut = NCache.lookupCacheProperty("IBMTSESS_SCSIProtocolController", deviceConfig.id, "Volumes", true);
				}catch(Exception e){
					TransactionThread.log.exception(e);
					TransactionThread.log.debug("lookupCache for Controlled Volumes failed", e);
					vOut = null;
				}
			}

		} 
		return vOut;
	}
	
	
	/**
	 * Removes rows from VO in place, depending on the class. Lines before the record start line,
	 * including the header, are always kept. Other classes leave VO unchanged.
	 */
	public void filterAssigned(Vector VO, String className) {
		Vector vFinal = new Vector();
		Vector headerTokens = new Vector();
		String ieeeAddr = null;
		String name = null;
		
		if (className.equals("IBMTSESS_FCPort") ||
			className.equals("IBMTSESS_StorageSystemToPort")) {
				for (int i = 0; i < VO.size(); i++) {
					// The header line gives the column order used to pick tokens out of each
					// record line.
					if (i == getDictionary().getHeaderLineNumber()) {
						headerTokens = createHeader((String) VO.get(i));
					}
					if (i >= getDictionary().getRecordStartLineNumber()) {
						StringTokenizer st = new StringTokenizer((String)VO.get(i));
						for (int j = 0; j < headerTokens.size(); j++) {
							String header = (String) headerTokens.get(j);
							// Tokens are split on whitespace and read in header order until the
							// wanted column is reached. A record therefore needs at least as many
							// tokens as the column's position.
							String token = st.nextToken();
							if (header.equalsIgnoreCase("Type")) {
								ieeeAddr = token;
								break;
							}
						}
						//keep only ports of type FIBRE
						if (ieeeAddr.equalsIgnoreCase("FIBRE")) {
							vFinal.addElement((String)VO.get(i));
						}
					} else {
						vFinal.addElement((String) VO.get(i));
					}
				}
			VO.clear();
			VO.addAll(vFinal);
		}else if (className.equals("IBMTSESS_SCSIProtocolController") ||
				  className.equals("IBMTSESS_StorageSystemToController") ||
			className.equals("IBMTSESS_Privilege") ||
			className.equals("IBMTSESS_ProtocolControllerForPort")) {
			
			for (int i = 0; i < VO.size(); i++) {
				if (i == getDictionary().getHeaderLineNumber()) {
					headerTokens = createHeader((String) VO.get(i));
				}
				if (i >= getDictionary().getRecordStartLineNumber()) {
					StringTokenizer st = new StringTokenizer((String)VO.get(i));
					for (int j = 0; j < headerTokens.size(); j++) {
						String header = (String) headerTokens.get(j);
						String token = st.nextToken();
						if (header.equalsIgnoreCase("Host")) {
							name = token;
							break;
						}
					}
                    //filter out controller or privilege whose host attribute contains name "CIM_"
					if (name.indexOf("CIM_") == -1){
						vFinal.addElement((String)VO.get(i));
					}
				} else {
					vFinal.addElement((String) VO.get(i));
				}
			}
			VO.clear();
			VO.addAll(vFinal);
		}
	}



/*
 * Provider for ESS storage classes; association requests are routed by the requested class name
 * and the source object path's class name.
 */


    /** Maps a system identifier to its device configuration. */

    /**
     * Processes an association request based on the association class requested.
     * 
     * @param localQualifiedClassName The requested class name.
     * @param keysOnly Whether only object paths are returned instead of instances.
     * @return Vector The association instances or paths, or null on some failures.
     */
    public Vector processStorageSettingAssoc(long taskId, CIMObjectPath objectPath,
            String localQualifiedClassName, String nameSpace, boolean keysOnly,
            DeviceConfiguration dc) {
        Vector v = new Vector();

        if (localQualifiedClassName.equals("IBMTSESS_RegisteredProfile")
                || localQualifiedClassName.equals("IBMTSESS_RegisteredSubProfile")) {
            //
            // RegisteredProfile / RegisteredSubProfile
            //
            v = processStdProfileAssoc(taskId, objectPath, localQualifiedClassName, nameSpace,
                    keysOnly);

        } else if ((localQualifiedClassName.equals("IBMTS_ObjectManager") && objectPath
                .getObjectName().equals("IBMTSESS_Provider"))
                || (localQualifiedClassName.equals("IBMTSESS_Provider") && objectPath
                        .getObjectName().equals("IBMTS_ObjectManager"))) {
            //
            // ObjectManager <-> Provider
            //
            v = processProviderObjMgrAssoc(taskId, objectPath, localQualifiedClassName, nameSpace,
                    keysOnly);

        } else if (localQualifiedClassName.equals("IBMTSESS_ProtocolControllerMaskingCapabilities")) {
            //
            // ESS_ProtocolControllerMaskingCapabilities
            //
            v = processPCMCapability(taskId, objectPath, localQualifiedClassName, nameSpace,
                    keysOnly);

        } else if (localQualifiedClassName.equals("IBMTSESS_StorageSystem")
                && objectPath.getObjectName().equals("IBMTSESS_StorageClientSettingData")
                || localQualifiedClassName.equals("IBMTSESS_StorageClientSettingData")
                && objectPath.getObjectName().equals("IBMTSESS_StorageSystem")) {
            //
            // ESS_StorageSystem <-> ESS_StorageClientSettingData
            //
            try {
                v = processSystemElementSettingData(taskId, objectPath, localQualifiedClassName,
                        nameSpace, keysOnly);
            } catch (Exception e) {
                TransactionThread.log.exception(e);
                return null;
            }

        } else {
            boolean noKeys = false;
            // a path with a null or empty key list counts as having no keys
            if (objectPath != null) {
                Vector keys = objectPath.getKeys();
                // An empty key list is treated like a null one, so both take the class-wide
                // enumeration branch below instead of the per-instance lookup.
                noKeys = keys == null || keys.isEmpty() ? true : false;
            }
            // Without keys there is no single source instance, so each pairing returns every
            // instance of the target class rather than only the associated ones.
            if (noKeys) {
                if (localQualifiedClassName.equals("IBMTSESS_StorageSetting")
                        && objectPath.getObjectName().equals("IBMTSESS_Volume")) {
                    //
                    // ESS_StorageSetting <-> ESS_Volume
                    //
                    Vector assocVector = new Vector();
                    // A null device configuration is passed here, so the storage settings are not
                    // limited to one system.
                    v
                            .addAll(doServiceProcessing(localQualifiedClassName, null, nameSpace,
                                    keysOnly, null));
                } else if (localQualifiedClassName.equals("IBMTSESS_Volume")
                        && objectPath.getObjectName().equals("IBMTSESS_StorageSetting")) {
                    //
                    // ESS_Volume <-> ESS_StorageSetting
                    //
                    Vector vol = null;
                    Vector assocVector = new Vector();
                    try {
                        CIMObjectPath volOp = new CIMObjectPath("IBMTSESS_Volume");
                        volOp.setNameSpace(objectPath.getNameSpace());
                        // Any failure while enumerating volumes returns the partial result, which
                        // is still empty at this point, rather than null.
                        vol = enumInstances(taskId, volOp, true, cimomHandle.getClass(volOp, false), false);
                    } catch (Exception e) {
                        TransactionThread.log.exception(e);
                        return v;
                    }
                    // In keys-only mode each volume becomes an object path in the source path's
                    // namespace, keyed by the instance's own key values.
                    if (keysOnly) {
                        for (int i = 0; i < vol.size(); i++) {
                            CIMInstance vi = (CIMInstance) vol.get(i);
                            CIMObjectPath op = new CIMObjectPath("IBMTSESS_Volume");
                            op.setNameSpace(objectPath.getNameSpace());
                            op.setKeys(vi.getKeyValuePairs());
                            v.add(op);
                        }
                    } else {
                        v.addAll(vol);
                    }
                }
            } else {
                if (localQualifiedClassName.equals("IBMTSESS_StorageSetting")
                        && objectPath.getObjectName().equals("IBMTSESS_Volume")) {
                    //
                    // ESS_Volume <-> ESS_StorageSetting
                    //
                    CIMObjectPath storSetOp = new CIMObjectPath(localQualifiedClassName);
                    storSetOp.setNameSpace(nameSpace);
                    Vector storSetVector = null;
                    DeviceConfiguration ssDc = null;
                    try {
                        // The SystemName key of the volume path selects the device configuration;
                        // a system id that is not in id2DevConf makes ssDc null.
                        String systemName = (String) getFastProperty(0, objectPath, objectPath
                                .getObjectName(), "SystemName").getValue();
                        ssDc = (DeviceConfiguration) id2DevConf.get(systemName);
                        // Systems that report isESSNNN take their RAID level from the cached
                        // volume space properties; all other systems parse esscli "list
                        // volumespace" output.
                        if (ssDc.isESSNNN()) {
                            CIMValue cv;
                            String vol;
                            String raidStr = null;
                            cv = getFastProperty(0, objectPath, objectPath.getObjectName(), "vs");
                            vol = (String) cv.getValue();
                            // The volume space InstanceID is the system name and the volume space
                            // joined by a hyphen, for example "SYS1" and "VS5" give "SYS1-VS5".
                            String instanceIdString = systemName + "-" + vol;
                            Vector keys = new Vector();
                            CIMProperty key = new CIMProperty("InstanceID", new CIMValue(
                                    instanceIdString, DT_STRING));
                            keys.add(key);

                            // Only the first value of the cached "redundancy" property is used; it
                            // must match a storage setting InstanceID such as "raid5".
                            raidStr = (String) NCache.lookupCacheProperty(
                                    "IBMTSESS_VolumeSpace", systemName, keys, "redundancy").get(0);

                            storSetVector = doServiceProcessing(
                                    "IBMTSESS_StorageSetting", ssDc, objectPath.getNameSpace(),
                                    keysOnly, null);

                            // The first storage setting whose InstanceID matches the redundancy,
                            // ignoring case, is returned on its own; if none matches, v stays
                            // empty.
                            for (int i = 0; i < storSetVector.size(); i++) {
                                if (keysOnly) {
                                    CIMObjectPath op = (CIMObjectPath) storSetVector.get(i);
                                    Vector kv = op.getKeys();
                                    for (int y = 0; y < kv.size(); y++) {
                                        if (((CIMProperty) kv.get(y)).getName().equalsIgnoreCase(
                                                "InstanceID")
                                                && ((CIMProperty) kv.get(y)).getValue().getValue()
                                                        .toString().equalsIgnoreCase(raidStr)) {
                                            v.addElement(op);
                                            break;
                                        }
                                    }

                                    // The outer loop stops as soon as one matching path is found,
                                    // so at most one setting is returned.
                                    if (v.size() > 0)
                                        return v;

                                } else {
                                    CIMInstance stori = (CIMInstance) storSetVector.get(i);
                                    String thisid = (String) stori.getProperty("InstanceID")
                                            .getValue().getValue();
                                    if (thisid.equalsIgnoreCase(raidStr)) {
                                        v.addElement(stori);
                                        return v;
                                    }
                                }
                            }
                        } else {
                            CIMValue cv = null;
                            Vector rs = new Vector();
                            Vector esmClis = null;
                            String vs = null;
                            String vss = null;
                            cv = getFastProperty(0, objectPath, objectPath.getObjectName(), "vs");
                            vs = (String) cv.getValue();

                            // The cache is keyed by the device IP address and a string naming the
                            // command and its columns; a cache hit skips running esscli entirely.
                            if ((esmClis = EssCLICmdHandler.lookupCache(ssDc.ipAddress,
                                    "volumespace-fmtvs,raid,cap,free,fmt,on,vols,lss,status,ssid")) != null) {
                                rs.addAll(esmClis);

                            } else {
                                try {
                                    Vector v1 = new Vector();
                                    int offset = 0;
                                    String bIpa = ssDc.ipAddressA;
                                    // When ipAddressA is set, two more arguments ("-b" and that
                                    // address) are added, so the array grows from 4 to 6 slots.
                                    if (bIpa != null && !bIpa.equals(""))
                                        offset = 2;
                                    String esmCliCmd[] = new String[4 + offset];

                                    esmCliCmd[0] = "-fmt";
                                    esmCliCmd[1] = "vs,raid,cap,free,fmt,on,vols,lss,status,ssid";
                                    esmCliCmd[2] = "list";
                                    esmCliCmd[3] = "volumespace";
                                    if (offset == 2) {
                                        esmCliCmd[4] = "-b";
                                        esmCliCmd[5] = ssDc.ipAddressA;
                                    }

                                    int retryCount = 0;
                                    boolean needToRetry = true;
                                    // The arguments listed above are passed to buildCLICommand,
                                    // and its result is what gets executed.
                                    esmCliCmd = EssCLICmdHandler.buildCLICommand(ssDc, esmCliCmd);
                                    boolean timedOut = false;
                                    // A run counts as failed only when its last output line
                                    // contains "Operation Failed."; empty output is treated as
                                    // success.
                                    while (needToRetry) {
                                        Process p;

                                        p = Runtime.getRuntime().exec(esmCliCmd);
                                        timedOut = EssCLICmdHandler.getResultFromProcess(p, v1, true) == -1;

                                        // need to check if esscli command is failed
                                        // if command is failed, we will retry the commands
                                        // or will indicate failed status to client

                                        if (v1.size() > 0
                                                && ((String) v1.get(v1.size() - 1))
                                                        .indexOf("Operation Failed.") != -1) {
                                            needToRetry = true;
                                            retryCount++;
                                            // After MAX_RETRY retries the loop stops and sends a
                                            // process indication; the failed output has been
                                            // cleared, so an empty result is still cached below.
                                            if (retryCount > EssCLICmdHandler.MAX_RETRY) {
                                                EssCLICmdHandler
                                                        .sendProcessIndication(
                                                                this,
                                                                "Error communicating with ESS Specialist for CLI at "
                                                                        + ssDc.ipAddress);
                                                TransactionThread.log
                                                        .debugMessage(
                                                                "esscli list volumespace failed, retry attempts exceeded",
                                                                null);
                                                needToRetry = false;
                                            } else {
                                                TransactionThread.log
                                                        .debugMessage(
                                                                "esscli list volumespace failed, trying again...",
                                                                null);
                                                // Waits RETRY_SLEEP between attempts so that a busy
                                                // ESS Specialist has time to recover.
                                                Thread.sleep(EssCLICmdHandler.RETRY_SLEEP);
                                            }
                                            // clear v1 for next retry
                                            v1.clear();
                                        } else {
                                            needToRetry = false;
                                        }
                                    }
                                    // The ESS id is appended before the output is cached, so later
                                    // cache hits see the same lines as a fresh run.
                                    EssCLICmdHandler.appendEssID(v1, ssDc.id);
                                    if (!timedOut) EssCLICmdHandler.updateCache(ssDc.ipAddress,
                                            "volumespace-fmtvs,raid,cap,free,fmt,on,vols,lss,status,ssid", v1);
                                    rs.addAll(v1);
                                } catch (Exception e) {
                                    TransactionThread.log.exception(e);
                                    TransactionThread.log.debug("esscli list volumespace failed ", e);
                                    // In this branch a CLI failure returns null, while the
                                    // matching failure in the volume branch below returns the
                                    // partial result.
                                    return null;
                                }
                            }
                            Vector rh = new Vector();
                            CIMInstance cc;
                            String raid = null;
                            String rstr = null;
                            // The line numbers come from the dictionary: one line holds the column
                            // headers, and data records start at the record start line. Earlier
                            // lines are skipped.
                            for (int j = 0; j < rs.size(); j++) {
                                if (j == getDictionary().getHeaderLineNumber())
                                    rh = createHeader((String) rs.get(j));
                                else {
                                    if (j >= getDictionary().getRecordStartLineNumber()) {
                                        StringTokenizer st = new StringTokenizer((String) rs
                                                .get(j));
                                        // Each record is split on whitespace and read in header
                                        // order; a record with fewer tokens than there are headers
                                        // throws NoSuchElementException.
                                        for (int i = 0; i < rh.size(); i++) {
                                            String key = (String) rh.get(i);
                                            String tmpS = st.nextToken();
                                            // vss and raid keep their values from earlier records
                                            // when a column is missing from the current one.
                                            if (key.equalsIgnoreCase("VS"))
                                            vss = tmpS;
                                            else if (key.equalsIgnoreCase("Redundancy"))
                                                raid = tmpS;
                                        }

                                        // Only the volume space that matches the volume's "vs"
                                        // value produces a storage setting, and the method returns
                                        // after the first match.
                                        if (vss.equalsIgnoreCase(vs)) {
                                            // build the storage setting for the volume space's RAID level
                                            cc = cimomHandle.getClass(storSetOp, false)
                                                    .newInstance();
                                            // A RAID level other than raid5 or raid10 leaves the
                                            // new instance without any of these properties, and it
                                            // is still returned.
                                            if (raid.equalsIgnoreCase("raid5")) {

                                                rstr = new String("raid5");
                                                cc.setProperty("InstanceID", new CIMValue(rstr,
                                                        DT_STRING));
                                                cc.setProperty("NoSinglePointOfFailure",
                                                        new CIMValue(new Boolean(true), DT_BOOLEAN));
                                                cc.setProperty("DataRedundancyMax", new CIMValue(
                                                        new UnsignedInt16(1), DT_UINT16));
                                                cc.setProperty("DataRedundancyMin", new CIMValue(
                                                        new UnsignedInt16(1), DT_UINT16));
                                                cc.setProperty("ElementName", new CIMValue(
                                                        new String("Storage Setting for RAID5"),
                                                        DT_STRING));
                                                cc.setProperty("PackageRedundancyGoal",
                                                        new CIMValue(new UnsignedInt16(1),
                                                                DT_UINT16));
                                                cc.setProperty("PackageRedundancyMax",
                                                        new CIMValue(new UnsignedInt16(1),
                                                                DT_UINT16));
                                                cc.setProperty("PackageRedundancyMin",
                                                        new CIMValue(new UnsignedInt16(1),
                                                                DT_UINT16));
                                                // For RAID5, every redundancy value, goal included,
                                                // is 1, and all delta reservations are 100.
                                                cc.setProperty("DataRedundancyGoal", new CIMValue(
                                                        new UnsignedInt16(1), DT_UINT16));
                                                cc.setProperty("DeltaReservationMax", new CIMValue(
                                                        new UnsignedInt8("100"), DT_UINT8));
                                                cc.setProperty("DeltaReservationMin", new CIMValue(
                                                        new UnsignedInt8("100"), DT_UINT8));
                                                cc.setProperty("DeltaReservationGoal",
                                                        new CIMValue(new UnsignedInt8("100"),
                                                                DT_UINT8));

                                            } else if (raid.equalsIgnoreCase("raid10")) {
                                                rstr = new String("raid10");
                                                cc.setProperty("InstanceID", new CIMValue(rstr,
                                                        DT_STRING));
                                                cc.setProperty("NoSinglePointOfFailure",
                                                        new CIMValue(new Boolean(true), DT_BOOLEAN));
                                                cc.setProperty("DataRedundancyMax", new CIMValue(
                                                        new UnsignedInt16(10), DT_UINT16));
                                                cc.setProperty("DataRedundancyMin", new CIMValue(
                                                        new UnsignedInt16(10), DT_UINT16));
                                                cc.setProperty("ElementName", new CIMValue(
                                                        new String("Storage Setting for RAID10"),
                                                        DT_STRING));
                                                cc.setProperty("PackageRedundancyGoal",
                                                        new CIMValue(new UnsignedInt16(1),
                                                                DT_UINT16));
                                                cc.setProperty("PackageRedundancyMax",
                                                        new CIMValue(new UnsignedInt16(1),
                                                                DT_UINT16));
                                                cc.setProperty("PackageRedundancyMin",
                                                        new CIMValue(new UnsignedInt16(1),
                                                                DT_UINT16));
                                                // For RAID10, data redundancy min and max are 10
                                                // while the goal is 2; package redundancy stays at
                                                // 1.
                                                cc.setProperty("DataRedundancyGoal", new CIMValue(
                                                        new UnsignedInt16(2), DT_UINT16));
                                                cc.setProperty("DeltaReservationMax", new CIMValue(
                                                        new UnsignedInt8("100"), DT_UINT8));
                                                cc.setProperty("DeltaReservationMin", new CIMValue(
                                                        new UnsignedInt8("100"), DT_UINT8));
                                                cc.setProperty("DeltaReservationGoal",
                                                        new CIMValue(new UnsignedInt8("100"),
                                                                DT_UINT8));
                                            }

                                            // In keys-only mode the shared storSetOp is given the
                                            // instance's keys and returned in place of the
                                            // instance.
                                            if (keysOnly) {
                                                storSetOp.setKeys(cc.getKeyValuePairs());
                                                v.addElement(storSetOp);
                                                return v;
                                            }
                                            v.addElement(cc);
                                            return v;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (CIMException e) {
                        TransactionThread.log.exception(e);
                        return null;
                    }
                } else if (localQualifiedClassName.equals("IBMTSESS_Volume")
                        && objectPath.getObjectName().equals("IBMTSESS_StorageSetting")) {
                    //
                    // ESS_StorageSetting <-> ESS_Volume
                    //
                    CIMValue iString = null;
                    try {
                        // The InstanceID of the storage setting names its RAID level; only "raid5"
                        // and "raid10" give any volumes.
                        iString = getFastProperty(taskId, objectPath, objectPath.getObjectName(),
                                "InstanceID");
                    } catch (Exception e) {
                        TransactionThread.log.exception(e);
                        return v;
                    }
                    String instanceString = null;
                    if (iString != null)
                        instanceString = (String) iString.getValue();
                    Vector vol = null;
                    Vector assocVector = new Vector();
                    try {
                        CIMObjectPath volOp = new CIMObjectPath("IBMTSESS_Volume");
                        volOp.setNameSpace(objectPath.getNameSpace());
                        vol = enumInstances(taskId, volOp, true, cimomHandle.getClass(volOp, false), false);
                    } catch (Exception e) {
                        TransactionThread.log.exception(e);
                        return v;
                    }
                    // With any other InstanceID, or none at all, the empty vector is returned.
                    if (instanceString != null
                            && (instanceString.equalsIgnoreCase("raid5") || instanceString
                                    .equalsIgnoreCase("raid10"))) {
                        CIMValue cv;
                        String vs = null;
                        Vector rs = null;
                        for (int i = 0; i < vol.size(); i++) {
                            CIMInstance vi = (CIMInstance) vol.get(i);
                            cv = vi.getProperty("SystemName").getValue();
                            String sn = (String) cv.getValue();
                            // Only volumes of the system given by the dc parameter are considered;
                            // volumes of other systems are skipped.
                            if (sn.equals(dc.id)) {
                                DeviceConfiguration dcSys = (DeviceConfiguration) id2DevConf
                                        .get(sn);

                                cv = vi.getProperty("vs").getValue();
                                vs = (String) cv.getValue();
                                Vector esmClis = null;
                                // The volume space listing is read from the cache, or fetched
                                // once, for each volume that matches, so later volumes of the same
                                // system usually hit the cache.
                                if ((esmClis = EssCLICmdHandler.lookupCache(dcSys.ipAddress,
                                        "volumespace-fmtvs,raid,cap,free,fmt,on,vols,lss,status,ssid")) != null) {
                                    rs = esmClis;
                                } else {
                                    try {
                                        Vector v1 = new Vector();
                                        int offset = 0;
                                        String bIpa = dcSys.ipAddressA;
                                        if (bIpa != null && !bIpa.equals(""))
                                            offset = 2;
                                        String esmCliCmd[] = new String[4 + offset];

                                        esmCliCmd[0] = "-fmt";
                                        esmCliCmd[1] = "vs,raid,cap,free,fmt,on,vols,lss,status,ssid";
                                        esmCliCmd[2] = "list";
                                        esmCliCmd[3] = "volumespace";
                                        if (offset == 2) {
                                            esmCliCmd[4] = "-b";
                                            esmCliCmd[5] = dcSys.ipAddressA;
                                        }

                                        int retryCount = 0;
                                        boolean needToRetry = true;
                                        esmCliCmd = EssCLICmdHandler.buildCLICommand(dcSys,
                                                esmCliCmd);
                                        boolean timedOut = false;
                                        while (needToRetry) {
                                            Process p;

                                            p = Runtime.getRuntime().exec(esmCliCmd);
                                            timedOut = EssCLICmdHandler.getResultFromProcess(p, v1, true) == -1;
                                            if (v1.size() > 0
                                                    && ((String) v1.get(v1.size() - 1))
                                                            .indexOf("Operation Failed.") != -1) {
                                                needToRetry = true;
                                                retryCount++;
                                                if (retryCount > EssCLICmdHandler.MAX_RETRY) {
                                                    EssCLICmdHandler
                                                            .sendProcessIndication(
                                                                    this,
                                                                    "Error communicating with ESS Specialist for CLI at "
                                                                            + dcSys.ipAddress);
                                                    TransactionThread.log
                                                            .debugMessage(
                                                                    "esscli list volumespace failed, retry attempts exceeded",
                                                                    null);
                                                    needToRetry = false;
                                                } else {
                                                    TransactionThread.log
                                                            .debugMessage(
                                                                    "esscli list volumespace failed, trying again...",
                                                                    null);
                                                    Thread
                                                            .sleep(EssCLICmdHandler.RETRY_SLEEP);
                                                }
                                                // clear v1 for next retry
                                                v1.clear();
                                            } else {
                                                needToRetry = false;
                                            }
                                        }
                                        EssCLICmdHandler.appendEssID(v1, dcSys.id);
                                        if (!timedOut) EssCLICmdHandler.updateCache(dcSys.ipAddress,
                                                "volumespace-fmtvs,raid,cap,free,fmt,on,vols,lss,status,ssid", v1);
                                        rs = new Vector();
                                        rs.addAll(v1);
                                    } catch (Exception e) {
                                        TransactionThread.log.exception(e);
                                        TransactionThread.log.debug(
                                                "esscli list volumespace failed ", e);
                                        // Unlike the other CLI path, a failure here returns the
                                        // volumes collected so far instead of null.
                                        return v;
                                    }
                                }
                                Vector rh = new Vector();
                                String vss = null;
                                String raid = null;
                                for (int j = 0; j < rs.size(); j++) {
                                    if (j == getDictionary().getHeaderLineNumber())
                                        rh = createHeader((String) rs.get(j));
                                    else {
                                        if (j >= getDictionary().getRecordStartLineNumber()) {
                                            StringTokenizer st = new StringTokenizer((String) rs
                                                    .get(j));
                                            for (int k = 0; k < rh.size(); k++) {
                                                String key = (String) rh.get(k);
                                                String tmpS = st.nextToken();
                                                if (key.equalsIgnoreCase("VS"))
                                                vss = tmpS;
                                                else if (key.equalsIgnoreCase("Redundancy"))
                                                    raid = tmpS;
                                            }

                                            // A volume is associated when its volume space appears
                                            // in the listing with a redundancy equal to the
                                            // setting's InstanceID, ignoring case.
                                            if (vs.equalsIgnoreCase(vss)
                                                    && instanceString.equalsIgnoreCase(raid)) {
                                                if (keysOnly) {
                                                    // A volume can be added more than once if several
                                                    // records match its volume space.
                                                    CIMObjectPath op = new CIMObjectPath(
                                                            "IBMTSESS_Volume");
                                                    op.setNameSpace(objectPath.getNameSpace());
                                                    op.setKeys(vi.getKeyValuePairs());
                                                    v.add(op);
                                                } else {
                                                    v.add(vi);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Requests that match no association pairing fall through and return an empty vector.
        return v;
    }



/*
  * Answers CIM association requests between ESS disk drives and storage systems, physical
  * packages, volumes and storage extents. It builds them from esscli listings, which are cached
  * per ESS IP address.
  */

    /**
    * This method processes the associations between disk drives and
    * storage systems, physical packages, volumes and storage extents.
    *
    * @param handle, handle passed on to getFastProperty.
    * @param ref, CIMObjectPath for which the association is requested.
    * @param opClass, name of the class of the associated objects.
    * @param namespace, namespace of request
    * @param tBoolean, flag passed on to mapCmdToCim
    * @param configuration, System configuration information
    * @return Vector of objects that are associated to the provided path.
    */

	public Vector processDeviceDriverAssoc(long handle, CIMObjectPath ref, String opClass, String namespace,boolean tBoolean, DeviceConfiguration configuration) {
		Vector v = new Vector();
		Vector cliOutput = null;
		// Stays 1 unless ref is present and carries no keys. A keyless ref takes the
		// enumerate-everything path below, and any other ref takes the per-instance filtering
		// path.
		int refKeysCount = 1;
		if (ref != null) {
			// Determine if any keys were found
			Vector iExistingKeys =ref.getKeys();
			if (iExistingKeys == null || iExistingKeys.isEmpty()) {
				refKeysCount = 0;
			}
		}

		// Without keys there is no instance to filter on, so every instance of opClass is returned
		// unfiltered.
		if (refKeysCount == 0) {
			if ((opClass.equals("IBMTSESS_DiskDrive") == true
					&& ref.getObjectName().equals(
							"IBMTSESS_StorageSystem") == true)
					|| (opClass.equals("IBMTSESS_DiskDrive") == true
							&& ref.getObjectName().equals(
									"IBMTSESS_PhysicalPackage") == true)
					|| (opClass.equals("IBMTSESS_DiskDrive") == true
							&& ref.getObjectName().equals(
									"IBMTSESS_Volume") == true)
					|| (opClass.equals("IBMTSESS_DiskDrive") == true
							&& ref.getObjectName().equals(
									"IBMTSESS_StorageExtent") == true)) {
				cliOutput = getDiskGrpVector(configuration);
				v = staticPhysicalComponentProcessing("IBMTSESS_DiskDrive",
							cliOutput, configuration, namespace, tBoolean);
			} else if (opClass.equals("IBMTSESS_Volume") == true && ref.getObjectName().equals("IBMTSESS_DiskDrive") == true) {
				cliOutput = processCimCommand ( new RequestContext ( 
						new CIMClass(opClass), "CIM_ENUMERATE", 
                    		null, null, null, false, false, null, null),
		                    opClass, null, configuration);
				// Enumerated volumes pass through filterAssigned before mapping, so only what it
				// keeps is turned into CIM instances.
				filterAssigned(cliOutput, opClass);
				Vector returnVector = new Vector();
				mapCmdToCim(opClass, cliOutput, returnVector, namespace, tBoolean, configuration);
				v.addAll(returnVector);
			} else if (opClass.equals("IBMTSESS_PhysicalPackage") == true
					&& ref.getObjectName().equals("IBMTSESS_DiskDrive") == true) {
				cliOutput = getDiskGrpVector(configuration);
				v = staticPhysicalComponentProcessing("IBMTSESS_PhysicalPackage", cliOutput, configuration, namespace, tBoolean);
			}
		} else {
			Vector reTunnel = new Vector();
			Vector cliRet = new Vector();
			Vector diskGrpVector = new Vector();
			if ((opClass.equals("IBMTSESS_DiskDrive") == true && ref.getObjectName().equals("IBMTSESS_StorageSystem") == true)
					|| (opClass.equals("IBMTSESS_DiskDrive") == true && ref.getObjectName().equals("IBMTSESS_PhysicalPackage") == true)
					|| (opClass.equals("IBMTSESS_DiskDrive") == true && ref.getObjectName().equals("IBMTSESS_StorageExtent") == true)) {
				// try the cache, then getDiskGrpVector,
				// before listing the disk groups with the CLI
				cliOutput = EssCLICmdHandler.lookupCache(configuration.ipAddress,"diskgroup-fmtdg,raid,width,dcap,rpm,dd,loc,status");
				if (cliOutput == null) {	
					cliOutput = getDiskGrpVector(configuration);
					if (cliOutput == null) {
						try {
							int extraArgs = 0;
							String A_IP_ADDRESS = configuration.ipAddressA;

							// A non-empty ipAddressA adds "-b <address>", which makes the array 6
							// long instead of 4. Example: "-fmt", format, "list", "diskgroup",
							// "-b", ipAddressA.
							if ((A_IP_ADDRESS != null)
									&& (!A_IP_ADDRESS.equals(""))) {
								extraArgs = 2;
							}
							String[] clicmdLine = new String[4
									+ extraArgs];
							clicmdLine[0] = "-fmt";
							clicmdLine[1] = "dg,raid,width,dcap,rpm,dd,loc,status";
							clicmdLine[2] = "list";
							clicmdLine[3] = "diskgroup";
							if (extraArgs == 2) {
								clicmdLine[4] = "-b";
								clicmdLine[5] = configuration.ipAddressA;
							}
							clicmdLine = EssCLICmdHandler
									.buildCLICommand(configuration, clicmdLine);
							// retry while the CLI reports "Operation Failed."
							int m_retry = 1;
							int attemptCount = 0;
							boolean timedOut = false;
							// The loop stops on the first run whose output does not end in
							// "Operation Failed.", or after MAX_RETRY + 1 failed runs. In the
							// second case cliRet has just been cleared, so what gets cached and
							// returned holds only what appendEssID adds to an empty vector.
							while (m_retry != 0) {
								timedOut = EssCLICmdHandler
										.getResultFromProcess(Runtime
										.getRuntime().exec(clicmdLine), cliRet, true) == -1;
								// Only the last output line is inspected for the failure text, and
								// empty output counts as success.
								if (cliRet.size() > 0
										&& ((String) cliRet.get(cliRet.size() - 1))
												.indexOf("Operation Failed.") != -1) {
									attemptCount++;			
									m_retry = 1;
									if (attemptCount > EssCLICmdHandler.MAX_RETRY) {
										EssCLICmdHandler.sendProcessIndication(this, "Error communicating with ESS Specialist for CLI at "+ configuration.ipAddress);
										TransactionThread.log.debugMessage("esscli list diskgroup failed, retry attempts exceeded", null);
										m_retry = 0;
									} else {
										TransactionThread.log.debugMessage("esscli list diskgroup failed, trying again", null);
										Thread.sleep(EssCLICmdHandler.RETRY_SLEEP);
									}
									// Output from every run is appended to the same vector, so it
									// must be emptied before the next attempt or failed output
									// would pile up.
									cliRet.clear();
									
								} else{
									m_retry = 0;
								}
							}										
							// The ESS id is appended before caching, so cached and freshly listed
							// output look the same to the parsing below.
							EssCLICmdHandler.appendEssID(cliRet,configuration.id);
							if (!timedOut) EssCLICmdHandler.updateCache(configuration.ipAddress,
									"diskgroup-fmtdg,raid,width,dcap,rpm,dd,loc,status",
									cliRet);
							// The rest of the method works on this new vector rather than on
							// cliRet, which was handed to updateCache.
							cliOutput = new Vector();
							cliOutput.addAll(cliRet);
						} catch (Exception ex) {
							TransactionThread.log.exception(ex);
							TransactionThread.log.debugMessage("esscli list diskgroup failed ", ex);
							// Any failure, including an exec error or an interrupted sleep, ends
							// the request with whatever v holds at that point, which is empty
							// here.
							return v;
						}
					}
				}

				if (ref.getObjectName().equals("IBMTSESS_StorageSystem") == true) {
					mapCmdToCim(opClass, cliOutput, reTunnel, namespace, tBoolean, configuration);
				} else if (ref.getObjectName().equals("IBMTSESS_PhysicalPackage") == true) {
					Vector toBeProcessed = new Vector();
					String packetTagValue = "";
					try {
						packetTagValue = (String) getFastProperty(handle, ref, ref.getObjectName(), "Tag").getValue();
						// keep the part after the first '-'
						packetTagValue = packetTagValue.substring(packetTagValue.indexOf("-")+1);
					} catch (CIMException ex) {
						TransactionThread.log.exception(ex);
						return v;
					}
					int len_ = cliOutput.size();
					Vector vHeader_ = new Vector();
					StringTokenizer stk_ = null;
					String idField_ = null;
					for (int ii_ = 0; ii_ < len_; ii_++) {
						// Lines before the record start, including the header, are copied through
						// unchanged, so mapCmdToCim still receives the header with the filtered
						// records.
						if (ii_ == getDictionary().getHeaderLineNumber()) {
							vHeader_ = createHeader((String) cliOutput.get(ii_));
						}
						if (ii_ >= getDictionary().getRecordStartLineNumber()) {
							stk_ = new StringTokenizer((String) cliOutput.get(ii_));
							// Tokens are read in header order until the DG column. Each record
							// needs at least as many whitespace-separated tokens as there are
							// columns up to DG, or nextToken throws.
							for (int ll_ = 0; ll_ < vHeader_.size(); ll_++) {
								String tempHeader_ = (String) vHeader_.get(ll_);
								String tempVal_ = stk_.nextToken();
								if (tempHeader_.equalsIgnoreCase("DG")) {
									idField_ = tempVal_;
									break;
								}
							}
							// Disk group ids are compared case-insensitively, and only matching
							// records are kept.
							if (idField_.equalsIgnoreCase(packetTagValue)) {
								toBeProcessed.addElement((String) cliOutput.get(ii_));
							}
						} else {
							toBeProcessed.addElement((String) cliOutput.get(ii_));
						}
					}
					mapCmdToCim(opClass, toBeProcessed, reTunnel, namespace, tBoolean, configuration);
				} else if (ref.getObjectName().equals("IBMTSESS_StorageExtent") == true) {
					Vector toBeProcessed = new Vector();
					String packetTagValue = "";
					try {
						// For a storage extent, its DeviceID is compared directly against the DG
						// column, with no prefix stripped.
						packetTagValue = (String) getFastProperty(handle, ref, ref.getObjectName(), "DeviceID").getValue();
					} catch (CIMException ex) {
						TransactionThread.log.exception(ex);
						return v;
					}
					int len_ = cliOutput.size();
					Vector vHeader_ = new Vector();
					StringTokenizer stk_ = null;
					String idField_ = null;
					for (int ii_ = 0; ii_ < len_; ii_++) {
						if (ii_ == getDictionary().getHeaderLineNumber()) {
							vHeader_ = createHeader((String) cliOutput.get(ii_));
						}
						if (ii_ >= getDictionary().getRecordStartLineNumber()) {
							stk_ = new StringTokenizer((String) cliOutput.get(ii_));
							for (int ll_ = 0; ll_ < vHeader_.size(); ll_++) {
								String tempHeader_ = (String) vHeader_.get(ll_);
								String tempVal_ = stk_.nextToken();
								if (tempHeader_.equalsIgnoreCase("DG")) {
									idField_ = tempVal_;
									break;
								}
							}
							if (idField_.equalsIgnoreCase(packetTagValue)) {
								toBeProcessed.addElement((String) cliOutput.get(ii_));
							}
						} else {
							toBeProcessed.addElement((String) cliOutput.get(ii_));
						}
					}
					mapCmdToCim(opClass, toBeProcessed, reTunnel, namespace, tBoolean, configuration);
				}
				v.addAll(reTunnel);
			} else if (opClass.equals("IBMTSESS_DiskDrive") == true && ref.getObjectName().equals("IBMTSESS_Volume") == true) {
				Vector volspace = null;
				// Both listings are looked up in the cache first. The CLI runs only for the ones
				// not found.
				volspace = EssCLICmdHandler.lookupCache(configuration.ipAddress,"volumespace-fmtvs,raid,cap,free,fmt,on,vols,lss,status,ssid");
				Vector mytmpVector = EssCLICmdHandler.lookupCache(configuration.ipAddress,"diskgroup-fmtdg,raid,width,dcap,rpm,dd,loc,status");
				
				if (volspace == null) {
					try {
						int extraArgs = 0;
						String A_IP_ADDRESS = configuration.ipAddressA;

						if ((A_IP_ADDRESS != null)
								&& (!A_IP_ADDRESS.equals(""))) {
							extraArgs = 2;
						}
						String[] clicmdLine = new String[4 + extraArgs];
						clicmdLine[0] = "-fmt";
						clicmdLine[1] = "vs,raid,cap,free,fmt,on,vols,lss,status,ssid";
						clicmdLine[2] = "list";
						clicmdLine[3] = "volumespace";
						if (extraArgs == 2) {
							clicmdLine[4] = "-b";
							clicmdLine[5] = configuration.ipAddressA;
						}
						clicmdLine = EssCLICmdHandler.buildCLICommand(
								configuration, clicmdLine);
						// retry while the CLI reports "Operation Failed."
						int m_retry = 1;
						int attemptCount = 0;
						boolean timedOut = false;
						while (m_retry != 0) {
							timedOut = EssCLICmdHandler
									.getResultFromProcess(Runtime
											.getRuntime().exec(clicmdLine), cliRet, true) == -1;
							if (cliRet.size() > 0
									&& ((String) cliRet
											.get(cliRet.size() - 1))
											.indexOf("Operation Failed.") != -1) {
								attemptCount++;
								m_retry = 1;
								if (attemptCount > EssCLICmdHandler.MAX_RETRY ) {
									EssCLICmdHandler
											.sendProcessIndication(
													this,
													"Error communicating with ESS Specialist for CLI at "
															+ configuration.ipAddress);
									TransactionThread.log
											.debugMessage(
													"esscli list volumespace failed, retry attempts exceeded",
													null);
									m_retry = 0;
								} else {
									TransactionThread.log
											.debugMessage(
													"esscli list volumespace failed, trying again...",
													null);
									Thread
											.sleep(EssCLICmdHandler.RETRY_SLEEP);
								}
								cliRet.clear();							
							} else{
								m_retry= 0;
							}
						}	
						EssCLICmdHandler.appendEssID(cliRet,configuration.id);
						if (!timedOut) EssCLICmdHandler.updateCache(configuration.ipAddress,
										"volumespace-fmtvs,raid,cap,free,fmt,on,vols,lss,status,ssid",
										cliRet);
						volspace = new Vector();
						volspace.addAll(cliRet);
					} catch (Exception ex) {
						TransactionThread.log.exception(ex);
						TransactionThread.log.debug(
								"esscli list volumespace failed ", ex);
						return v;
					}
				}
				if (mytmpVector == null) {
					// getDiskGrpVector is tried before running the CLI. A null result from it
					// means the listing must be fetched.
					mytmpVector = getDiskGrpVector(configuration);
					if (mytmpVector == null) {
						try {
							int extraArgs = 0;
							String A_IP_ADDRESS = configuration.ipAddressA;

							if ((A_IP_ADDRESS != null)
									&& (!A_IP_ADDRESS.equals(""))) {
								extraArgs = 2;
							}
							String[] clicmdLine = new String[4
									+ extraArgs];
							clicmdLine[0] = "-fmt";
							clicmdLine[1] = "dg,raid,width,dcap,rpm,dd,loc,status";
							clicmdLine[2] = "list";
							clicmdLine[3] = "diskgroup";
							if (extraArgs == 2) {
								clicmdLine[4] = "-b";
								clicmdLine[5] = configuration.ipAddressA;
							}
							clicmdLine = EssCLICmdHandler
									.buildCLICommand(configuration, clicmdLine);

							// until we fail or get the good msg
							int m_retry = 1;
							int attemptCount = 0;
							boolean timedOut = false;
							while (m_retry != 0) {
								timedOut = EssCLICmdHandler
										.getResultFromProcess(Runtime
												.getRuntime().exec(clicmdLine),  diskGrpVector, true) == -1;

							if (diskGrpVector.size() > 0
									&& ((String) diskGrpVector
											.get(diskGrpVector.size() - 1))
											.indexOf("Operation Failed.") != -1) {
								attemptCount++;
								m_retry = 1;
								if (attemptCount > EssCLICmdHandler.MAX_RETRY ) {
									EssCLICmdHandler
											.sendProcessIndication(
													this,
													"Error communicating with ESS Specialist for CLI at "
															+ configuration.ipAddress);
									TransactionThread.log
											.debugMessage(
													"esscli list diskgroup failed, retry attempts exceeded",
													null);
									m_retry = 0;
								} else {
									TransactionThread.log
											.debugMessage(
													"esscli list diskgroup failed, trying again...",
													null);
									Thread
											.sleep(EssCLICmdHandler.RETRY_SLEEP);
								}
								diskGrpVector.clear();								
								} else {
									m_retry= 0;
								}
							}
							EssCLICmdHandler.appendEssID(diskGrpVector,configuration.id);
								if (!timedOut) EssCLICmdHandler.updateCache(configuration.ipAddress,
										"diskgroup-fmtdg,raid,width,dcap,rpm,dd,loc,status",
										diskGrpVector);
							mytmpVector = new Vector();
							mytmpVector.addAll(diskGrpVector);
						} catch (Exception ex) {
							TransactionThread.log.exception(ex);
							TransactionThread.log.debugMessage(
									"esscli list diskgroup failed ", ex);
							return v;
						}
					}
				}
				// find the disk group the volume space is based on
				String diskGroupId = null;
				String locVal = null;
				try {
					// The volume's "vs" property selects the volume space row whose BasedOn column
					// names the disk group.
					locVal = (String) getFastProperty(handle, ref,
							ref.getObjectName(),
							"vs").getValue();
				} catch (CIMException ex) {
					TransactionThread.log.exception(ex);
					return v;
				}
				int len_ = volspace.size();
				Vector vHeader_ = new Vector();
				StringTokenizer stk_ = null;
				String volField_ = null;
				String poolField_ = null;

				for (int ii_ = 0; ii_ < len_; ii_++) {
					// Unlike the disk group loops, the header line is not also parsed as a record
					// here.
					if (ii_ == getDictionary().getHeaderLineNumber()) {
						vHeader_ = createHeader((String) volspace
								.get(ii_));
					} else if (ii_ >= getDictionary()
							.getRecordStartLineNumber()) {
						stk_ = new StringTokenizer((String) volspace
								.get(ii_));
						// The column loop does not break, so both VS and BasedOn are read. The
						// first row whose VS matches wins.
						for (int ll_ = 0; ll_ < vHeader_.size(); ll_++) {
							String tempHeader_ = (String) vHeader_
									.get(ll_);
							String tempVal_ = stk_.nextToken();
							if (tempHeader_
									.equalsIgnoreCase("VS")) {
								volField_ = tempVal_;
							} else if (tempHeader_
									.equalsIgnoreCase("BasedOn")) {
								poolField_ = tempVal_;
							}
						}
						if (locVal
								.equalsIgnoreCase(volField_)) {
							diskGroupId = poolField_;
							break;
						}
					}
				}
				int len = mytmpVector.size();
				Vector vHeader = new Vector();
				StringTokenizer stk = null;
				String idField = null;
				Vector toBeProcessed = new Vector();
				for (int i = 0; i < len; i++) {
					if (i == getDictionary().getHeaderLineNumber()) {
						vHeader = createHeader((String) mytmpVector.get(i));
					}
					if (i >= getDictionary().getRecordStartLineNumber()) {
						stk = new StringTokenizer((String) mytmpVector.get(i));
						for (int l = 0; l < vHeader.size(); l++) {
							String tempHeader = (String) vHeader.get(l);
							String tempVal = stk.nextToken();
							if (tempHeader.equalsIgnoreCase("DG")) {
								idField = tempVal;
								break;
							}
						}
						// If no volume space matched, diskGroupId stays null and
						// equalsIgnoreCase(null) is false. Then only the lines before the record
						// start are passed on.
						if (idField.equalsIgnoreCase(diskGroupId)) {
							toBeProcessed.addElement((String) mytmpVector.get(i));
						}
					} else {
						toBeProcessed.addElement((String) mytmpVector.get(i));
					}
				}
				mapCmdToCim(opClass, toBeProcessed, reTunnel, namespace,tBoolean, configuration);
				v.addAll(reTunnel);
				return v;
			} else if (opClass.equals("IBMTSESS_Volume") == true && ref.getObjectName().equals("IBMTSESS_DiskDrive") == true) {
				Vector volspace = EssCLICmdHandler.lookupCache(configuration.ipAddress,"volumespace-fmtvs,raid,cap,free,fmt,on,vols,lss,status,ssid");
				// The volume listing uses its own cache key and -fmt string. Those must stay in
				// step with the updateCache call further down.
				Vector returnVector = EssCLICmdHandler.lookupCache(configuration.ipAddress,"volume-fmtvol,cap,units,voltype,lss,vs,label,volser");

				if (volspace == null) {
					try {
						int extraArgs = 0;
						String A_IP_ADDRESS = configuration.ipAddressA;

						if ((A_IP_ADDRESS != null)
								&& (!A_IP_ADDRESS.equals(""))) {
							extraArgs = 2;
						}
						String[] clicmdLine = new String[4 + extraArgs];
						clicmdLine[0] = "-fmt";
						clicmdLine[1] = "vs,raid,cap,free,fmt,on,vols,lss,status,ssid";
						clicmdLine[2] = "list";
						clicmdLine[3] = "volumespace";
						if (extraArgs == 2) {
							clicmdLine[4] = "-b";
							clicmdLine[5] = configuration.ipAddressA;
						}
						clicmdLine = EssCLICmdHandler.buildCLICommand(
								configuration, clicmdLine);
						// retry while the CLI reports "Operation Failed."
						int m_retry = 1;
						int attemptCount = 0;
						boolean timedOut = false;
						while (m_retry != 0) {
							timedOut = EssCLICmdHandler
									.getResultFromProcess(Runtime
											.getRuntime().exec(clicmdLine), cliRet, true) == -1;
							if (cliRet.size() > 0
									&& ((String) cliRet
											.get(cliRet.size() - 1))
											.indexOf("Operation Failed.") != -1) {
								attemptCount++;
								m_retry = 1;
								if (attemptCount > EssCLICmdHandler.MAX_RETRY ) {
									EssCLICmdHandler
											.sendProcessIndication(
													this,
													"Error communicating with ESS Specialist for CLI at "
															+ configuration.ipAddress);
									TransactionThread.log
											.debugMessage(
													"esscli list volumespace failed, retry attempts exceeded",
													null);
									m_retry = 0;
								} else {
									TransactionThread.log
											.debugMessage(
													"esscli list volumespace failed",
													null);
									Thread
											.sleep(EssCLICmdHandler.RETRY_SLEEP);
								}
								cliRet.clear();							
							} else{
								m_retry= 0;
							}
						}	
						EssCLICmdHandler.appendEssID(cliRet,configuration.id);
						if (!timedOut) EssCLICmdHandler.updateCache(configuration.ipAddress,
										"volumespace-fmtvs,raid,cap,free,fmt,on,vols,lss,status,ssid",
										cliRet);
						volspace = new Vector();
						volspace.addAll(cliRet);
					} catch (Exception ex) {
						TransactionThread.log.exception(ex);
						TransactionThread.log.debug(
								"esscli list volumespace failed ", ex);
						return v;
					}
				}
				if (returnVector == null) {
					try {
						int extraArgs = 0;
						String A_IP_ADDRESS = configuration.ipAddressA;

						if ((A_IP_ADDRESS != null)
								&& (!A_IP_ADDRESS.equals(""))) {
							extraArgs = 2;
						}
						String[] clicmdLine = new String[4 + extraArgs];
						clicmdLine[0] = "-fmt";
						clicmdLine[1] = "vol,cap,units,voltype,lss,vs,label,volser";
						clicmdLine[2] = "list";
						clicmdLine[3] = "volume";
						if (extraArgs == 2) {
							clicmdLine[4] = "-b";
							clicmdLine[5] = configuration.ipAddressA;
						}
						clicmdLine = EssCLICmdHandler.buildCLICommand(configuration, clicmdLine);
						// until we fail or get the good msg
						int m_retry = 1;
						int attemptCount = 0;
						boolean timedOut = false;
					while (m_retry != 0) {
							// The volume listing is collected in diskGrpVector, so that vector
							// holds volume lines, not disk groups, from here on.
							timedOut = EssCLICmdHandler.getResultFromProcess(Runtime.getRuntime().exec(clicmdLine), diskGrpVector, true) == -1;
							if (diskGrpVector.size() > 0
									&& ((String) diskGrpVector
											.get(diskGrpVector.size() - 1))
											.indexOf("Operation Failed.") != -1) {
								attemptCount++;
								m_retry = 1;
								if (attemptCount > EssCLICmdHandler.MAX_RETRY) {
									EssCLICmdHandler.sendProcessIndication(this,"Error communicating with ESS Specialist for CLI at "
															+ configuration.ipAddress);
									TransactionThread.log.debugMessage("esscli list volume failed, retry attempts exceeded",null);
									m_retry = 0;
								} else {
									TransactionThread.log.debugMessage("esscli list volume failed, trying again...",null);
									Thread.sleep(EssCLICmdHandler.RETRY_SLEEP);
								}
								diskGrpVector.clear();
							} else {
								m_retry= 0;
							}
						}		
							EssCLICmdHandler.appendEssID(diskGrpVector, configuration.id);
							if (!timedOut) EssCLICmdHandler.updateCache(configuration.ipAddress, "volume-fmtvol,cap,units,voltype,lss,vs,label,volser", diskGrpVector);
							returnVector = new Vector();
							returnVector.addAll(diskGrpVector);
					
					} catch (Exception ex) {
						TransactionThread.log.exception(ex);
						TransactionThread.log.debug("esscli list volume failed ", ex);
						return v;
					}
				}

				// the disk group of the drive follows "Disk Drive on " in its ElementName
				String volSpaceId = null;
				String basedOnValue;
				try {
					String elementName = (String) getFastProperty(handle, ref, ref.getObjectName(), "ElementName").getValue();
					String prefix = "Disk Drive on ";
					if (elementName.indexOf(prefix) == -1) {
						TransactionThread.log.debugMessage("Cannot find \"Disk Drive on \" in the ElementName of IBMTSESS_DiskDrive", null);
						return v;
					}
					// Everything after the prefix length is taken as the BasedOn value. Example:
					// "Disk Drive on 7" gives "7". This assumes the prefix starts the ElementName.
					basedOnValue = elementName.substring(prefix.length(), elementName.length());
				} catch (CIMException ex) {
					TransactionThread.log.exception(ex);
					return v;
				}
				int len_ = volspace.size();
				Vector vHeader_ = new Vector();
				StringTokenizer stk_ = null;
				String volField_ = null;
				String poolField_ = null;
				for (int ii_ = 0; ii_ < len_; ii_++) {
					if (ii_ == getDictionary().getHeaderLineNumber()) {
						vHeader_ = createHeader((String) volspace.get(ii_));
					} else if (ii_ >= getDictionary().getRecordStartLineNumber()) {
						stk_ = new StringTokenizer((String) volspace.get(ii_));
						for (int ll_ = 0; ll_ < vHeader_.size(); ll_++) {
							String tempHeader_ = (String) vHeader_.get(ll_);
							String tempVal_ = stk_.nextToken();
							if (tempHeader_.equalsIgnoreCase("VS")) {
								volField_ = tempVal_;
							} else if (tempHeader_.equalsIgnoreCase("BasedOn")) {
								poolField_ = tempVal_;
							}
						}
						// Reversed lookup from the volume case: find the volume space based on
						// this disk group and take its VS id.
						if (basedOnValue.equalsIgnoreCase(poolField_)) {
							volSpaceId = volField_;
							break;
						}
					}
				}

				// No volume space is based on this disk group, so there are no volumes to return.
				if (volSpaceId == null) {
					TransactionThread.log.debugMessage("This disk has not been configured yet", null);
					return v;
				}

				int len = returnVector.size();
				Vector vHeader = new Vector();
				StringTokenizer stk = null;
				Vector toBeProcessed = new Vector();
				String tField = null;
				
				for (int i = 0; i < len; i++) {
					if (i == getDictionary().getHeaderLineNumber()) {
						vHeader = createHeader((String) returnVector.get(i));
					}
	
					if (i >= getDictionary().getRecordStartLineNumber()) {
							stk = new StringTokenizer((String) returnVector.get(i));

						for (int l = 0; l < vHeader.size(); l++) {
							String tempHeader = (String) vHeader.get(l);
							String tempVal = stk.nextToken();
							// Volumes are kept when their VS column equals the volume space found
							// above.
							if (tempHeader.equalsIgnoreCase("VS")) {
								tField = tempVal;
								break;
							}
						}
						if (tField.equalsIgnoreCase(volSpaceId)) {
							toBeProcessed.addElement((String) returnVector.get(i));
						}
					} else {
						toBeProcessed.addElement((String) returnVector.get(i));
					}
				}

				mapCmdToCim(opClass, toBeProcessed, reTunnel, namespace,tBoolean, configuration);
				v.addAll(reTunnel);
				return v;
			} else if (opClass.equals("IBMTSESS_PhysicalPackage") == true && ref.getObjectName().equals("IBMTSESS_DiskDrive") == true) {
				cliOutput = EssCLICmdHandler.lookupCache(configuration.ipAddress,"diskgroup-fmtdg,raid,width,dcap,rpm,dd,loc,status");
				if (cliOutput == null) {
					cliOutput = getDiskGrpVector(configuration);
					if (cliOutput == null) {
						try {
							int extraArgs = 0;
							String A_IP_ADDRESS = configuration.ipAddressA;

							if ((A_IP_ADDRESS != null)
									&& (!A_IP_ADDRESS.equals(""))) {
								extraArgs = 2;
							}
							String[] clicmdLine = new String[4
									+ extraArgs];
							clicmdLine[0] = "-fmt";
							clicmdLine[1] = "dg,raid,width,dcap,rpm,dd,loc,status";
							clicmdLine[2] = "list";
							clicmdLine[3] = "diskgroup";
							if (extraArgs == 2) {
								clicmdLine[4] = "-b";
								clicmdLine[5] = configuration.ipAddressA;
							}
							clicmdLine = EssCLICmdHandler.buildCLICommand(
									configuration, clicmdLine);
							// retry while the CLI reports "Operation Failed."
							int m_retry = 1;
							int attemptCount = 0;
							boolean timedOut = false;
							while (m_retry != 0) {
								timedOut = EssCLICmdHandler.getResultFromProcess(Runtime.getRuntime().exec(clicmdLine), cliRet, true) == -1;
							if (cliRet.size() > 0	&& ((String) cliRet.get(cliRet.size() - 1)).indexOf("Operation Failed.") != -1) {
								attemptCount++;
								m_retry = 1;
								if (attemptCount > EssCLICmdHandler.MAX_RETRY) {
									EssCLICmdHandler.sendProcessIndication(this,
											"Error communicating with ESS Specialist for CLI at " + configuration.ipAddress);
									TransactionThread.log.debugMessage("esscli list diskgroup failed, retry attempts exceeded",null);
									m_retry = 0;
								} else {
									TransactionThread.log.debugMessage("esscli list diskgroup failed, trying again",null);
									Thread.sleep(EssCLICmdHandler.RETRY_SLEEP);
								}
								cliRet.clear();
							} else {
								m_retry= 0;
							}
						}		
							EssCLICmdHandler.appendEssID(cliRet,
									configuration.id);
							if (!timedOut) EssCLICmdHandler.updateCache(
									configuration.ipAddress,
									"diskgroup-fmtdg,raid,width,dcap,rpm,dd,loc,status",
									cliRet);
							cliOutput = new Vector();
							cliOutput.addAll(cliRet);
						} catch (Exception ex) {
							TransactionThread.log.exception(ex);
							TransactionThread.log.debug(
									"esscli list diskgroup failed ", ex);
							return v;
						}
					}
				}
				// keep the disk groups whose members contain the drive
				Vector toBeProcessed = new Vector();
				String deviceId;
				try {
					// The drive's DeviceID is searched for inside each disk group's Members
					// column.
					deviceId = (String) getFastProperty(handle, ref, ref.getObjectName(), "DeviceID").getValue();
				} catch (CIMException ex) {
					TransactionThread.log.exception(ex);
					return v;
				}
				int len_ = cliOutput.size();
				Vector vHeader_ = new Vector();
				StringTokenizer stk_ = null;
				String membersField_ = null;
				for (int ii_ = 0; ii_ < len_; ii_++) {
					if (ii_ == getDictionary().getHeaderLineNumber()) {
						vHeader_ = createHeader((String) cliOutput.get(ii_));
					}
					if (ii_ >= getDictionary().getRecordStartLineNumber()) {
						stk_ = new StringTokenizer((String) cliOutput.get(ii_));
						for (int ll_ = 0; ll_ < vHeader_.size(); ll_++) {
							String tempHeader_ = (String) vHeader_.get(ll_);
							String tempVal_ = stk_.nextToken();
							if (tempHeader_.equalsIgnoreCase("Members")) {
								membersField_ = tempVal_;
								break;
							}
						}
						// Matching is by substring containment within the Members token, not by
						// exact equality.
						if (membersField_.indexOf(deviceId) != -1) {
							toBeProcessed.addElement((String) cliOutput.get(ii_));
						}
					} else {
						toBeProcessed.addElement((String) cliOutput.get(ii_));
					}
				}
				// Physical packages are built from the filtered disk group lines via
				// staticPhysicalComponentProcessing, as on the keyless path.
				v.addAll(staticPhysicalComponentProcessing(opClass, toBeProcessed, configuration, namespace, tBoolean));
			}
		}
		// Unmatched class pairs fall through to here with an empty vector.
		return v;
	} 

	 /**
	  * Returns 0, 1 or 2 for a reference: 0 when the class is not handled, a key property is null
	  * or the lookup throws; 1 or 2 depending on the checks below.
	  */
	 public int clarifyRef(long iter, CIMObjectPath cop)
    {
		 // For a SCSI protocol controller, 2 means DeviceID equals SystemName ignoring case, 1
		 // means they differ; a CIMException is logged and yields 0.
		 if( cop.getObjectName().equals("IBMTSESS_SCSIProtocolController") ) {
    		String SystemNameString = null;
    		String DeviceIDString = null;
	        try{ 
	        	CIMValue DeviceIDValue = getFastProperty(iter, cop, cop.getObjectName(),"DeviceID");
	        	CIMValue SystemNameValue = getFastProperty(iter, cop, cop.getObjectName(),"SystemName");
	        	DeviceIDString = (String)DeviceIDValue.getValue();
	        	SystemNameString = (String)SystemNameValue.getValue();
	        	if (DeviceIDString == null || SystemNameString == null)
	        		return 0;
	        	if (!DeviceIDString.equalsIgnoreCase(SystemNameString))
	           	    return 1;
	            else
	            	return 2;
	        }
	    	catch(CIMException e)
			{
				TransactionThread.log.exception(e);
			}   
    	    return 0;	    	
    	}
		else if( cop.getObjectName().equals("IBMTSESS_RegisteredProfile") ) {
			// A registered profile path with no keys is an enumeration request and always yields 2
			// without reading any property.
			Vector keys = cop.getKeys();
			if (keys != null && !keys.isEmpty())
			{
		 	  String RegisteredNameString = null;
		 	  try{ 
		 		  CIMValue RegisteredNameValue = getFastProperty(iter, cop, cop.getObjectName(),"RegisteredName");
		 		  RegisteredNameString = (String)RegisteredNameValue.getValue();
		 		  if (RegisteredNameString == null)
		 			  return 0;
		 		  // Any registered name other than "Array" (case-insensitive) yields 1, so
		 		  // "Server" and "Array" profiles are told apart by this result.
		 		  if (!RegisteredNameString.equalsIgnoreCase("Array"))
		 			  return 1;
		 		  else
		 			  return 2;
		 	  }
		 	  catch(CIMException e)
		 	  	{
		 		  TransactionThread.log.exception(e);
		 	  	}   
		 	  return 0;	

			}
			else
				return 2;
      	}
		else
			return 0;
	}
	     
	 /**
	  * Returns true only when the map holds an "Initiator" entry equal to "***" and needProcessing
	  * accepts the device name; a missing entry always gives false.
	  */
	 public boolean clearInst(String deviceName, HashMap map)
	 {
		boolean clear =false;
		Object initiatorStr = map.get("Initiator");
		 
		if (initiatorStr == null)
			return clear;
		else if (needProcessing(deviceName))
			if (initiatorStr.equals("***"))
					clear =true;
				else return clear;
		return clear;
	 }
//add the refs of registered profile
    public Vector processStdProfileAssoc(long iter, CIMObjectPath cop, String ns, String nsName, boolean path) {
         // Builds registered profile and subprofile instances, or their paths when path is true,
         // for the association being traversed; null is returned when an instance cannot be
         // created.
         Vector list = new Vector(); 
         Vector results = new Vector(); 
         boolean enumeration = false;
         // A null cop leaves enumeration false, so the else branch runs and dereferences cop;
         // callers must pass a non-null path unless ns is one of the enumerated classes.
         if (cop != null){
        	 Vector keys = cop.getKeys();
        	 if (keys == null || keys.isEmpty())
        		 enumeration = true;
         }
         
         // With no keys on the source path, every instance of the requested profile class is
         // gathered through doServiceProcessing.
         if(enumeration ){
        	 if (ns.equals("IBMTSESS_RegisteredProfile"))
        		 {
        		 Vector objsThatAreOnePair = new Vector();
        		 objsThatAreOnePair = doServiceProcessing(ns, null,nsName, path,null);
        		 list.addAll(objsThatAreOnePair);
        		 return list;
        		 }
        	 else if (ns.equals("IBMTSESS_RegisteredSubProfile"))
        	     {
        		 Vector objsThatAreOnePair = new Vector();
        		 objsThatAreOnePair = doServiceProcessing(ns, null,nsName,path,null);
        		 list.addAll(objsThatAreOnePair);
        		 return list;
        	     }
        	 }
		 else {
		 // From a registered profile the link goes the other way: an "Array" source maps to the
		 // "Server" profile, and anything else maps to the "Array" profile.
		 if ((ns.equals("IBMTSESS_RegisteredProfile") ) && (cop.getObjectName().equals("IBMTSESS_RegisteredProfile")))
			{
			 String RegisteredNameString = null;
		 	 try{
		 	  CIMValue RegisteredNameValue = getFastProperty(0L, cop, cop.getObjectName(),"RegisteredName");
		 	  RegisteredNameString = (String)RegisteredNameValue.getValue();
		 	  // RegisteredName is read without a null check; a null value throws
		 	  // NullPointerException, which the CIMException catch does not handle.
		 	  if (RegisteredNameString.equalsIgnoreCase("Array"))
		 	  {
		 		CIMObjectPath esp_instOP = new CIMObjectPath(ns);
		        esp_instOP.setNameSpace(nsName);
		        CIMInstance registedPro_instance = null;
		 		try{
				 	 registedPro_instance = cimomHandle.getClass(esp_instOP, false).newInstance();
		 		}   catch (Exception e)
		        	{
		     		TransactionThread.log.exception(e);
		     		return null;
		        	}
		 		// Only the keys InstanceID and RegisteredName are set for the "Server" instance,
		 		// unlike the fuller "Array" instance built below.
		 		CIMValue cv = new CIMValue(
					new String("Server"), DT_STRING);
		 		registedPro_instance.setProperty("InstanceID", cv);
		 		cv = new CIMValue(
						new String("Server"), DT_STRING);
		 		registedPro_instance.setProperty("RegisteredName", cv);
		 		if (path)
		 		{
		 			// Keys are copied from the instance so the returned path identifies the same
		 			// object the instance would describe.
		 			esp_instOP.setKeys(registedPro_instance.getKeyValuePairs());
		 			results.addElement(esp_instOP);
		 		}
		 		else results.addElement(registedPro_instance);
	 		}
		 	  else{
			 		CIMObjectPath esp_instOP = new CIMObjectPath(ns);
			        esp_instOP.setNameSpace(nsName);
			        CIMInstance registedPro_instance = null;
			 		try{
					 	 registedPro_instance = cimomHandle.getClass(esp_instOP, false).newInstance();
			 		}   catch (Exception e)
			        	{
			     		TransactionThread.log.exception(e);
			     		return null;
			        	}
			 		CIMValue cv = new CIMValue(
						new String("Array"), DT_STRING);
			 		registedPro_instance.setProperty("InstanceID", cv);
			 		CIMValue cv1 = new CIMValue(
							new String("Array"), DT_STRING);
			 		registedPro_instance.setProperty("RegisteredName", cv1);
			 		// RegisteredOrganization 11 is paired with version "1.0.2" on every "Array"
			 		// profile built in this method.
			 		CIMValue cv2 = new CIMValue(
							new UnsignedInt16(11), DT_UINT16);
			 		registedPro_instance.setProperty("RegisteredOrganization", cv2);
			 		CIMValue cv3 = new CIMValue(
							new String("1.0.2"), DT_STRING);
			 		registedPro_instance.setProperty("RegisteredVersion", cv3);
			 		if (path)
			 		{
			 			esp_instOP.setKeys(registedPro_instance.getKeyValuePairs());
			 			results.addElement(esp_instOP);
			 		}
			 		else results.addElement(registedPro_instance);
		 		}
		 	}   catch(CIMException e){
		 			TransactionThread.log.exception(e);
		 			return null;
		 	}
		 		list.addAll(results);
			return list;
		}
        	else if ((ns.equals("IBMTSESS_RegisteredProfile")) && (cop.getObjectName().equals("IBMTSESS_StorageSystem"))||
        			((ns.equals("IBMTSESS_RegisteredSubProfile")) && (cop.getObjectName().equals("IBMTS_IndicationFilter"))) ||
        			((ns.equals("IBMTSESS_RegisteredProfile")) && (cop.getObjectName().equals("IBMTS_IndicationFilter"))) ||
        			((ns.equals("IBMTSESS_RegisteredProfile")) && (cop.getObjectName().equals("IBMTSESS_ObjectManager"))) ||
        			((ns.equals("IBMTSESS_RegisteredProfile")) && (cop.getObjectName().equals("IBMTSESS_Namespace"))))
        		{
				 Vector objsThatAreOnePair = new Vector();
				 objsThatAreOnePair = doServiceProcessing(ns, null,nsName, path,null);
				 list.addAll(objsThatAreOnePair);
				 return list;
				}
        	
        	else if ((ns.equals("IBMTSESS_RegisteredProfile")) && (cop.getObjectName().equals("IBMTSESS_RegisteredSubProfile")) ) 
        		{
        		String RegisteredNameString = null;
        		try
        		{
        			CIMValue RegisteredNameValue = getFastProperty(0L, cop, cop.getObjectName(),"RegisteredName");
        			RegisteredNameString = (String)RegisteredNameValue.getValue();
        			CIMObjectPath esp_instOP = new CIMObjectPath(ns);
        			esp_instOP.setNameSpace(nsName);
        			CIMInstance registedPro_instance = null;
        			// The instance is created before the branch, so a failure here for either
        			// profile goes to the catch below and makes the method return null.
        			registedPro_instance = cimomHandle.getClass(esp_instOP, false).newInstance();
        			// A "Provider" subprofile points to the "Server" profile; any other subprofile
        			// points to the "Array" profile.
        			if (RegisteredNameString.equalsIgnoreCase("Provider"))
        			{
        				CIMValue cv = new CIMValue(
        						new String("Server"), DT_STRING);
        				registedPro_instance.setProperty("InstanceID", cv);
				 		CIMValue cv1 = new CIMValue(
								new String("Server"), DT_STRING);
				 		registedPro_instance.setProperty("RegisteredName", cv1);
            			CIMValue cv2 = new CIMValue(
									new UnsignedInt16(11), DT_UINT16);
            			registedPro_instance.setProperty("RegisteredOrganization", cv2);
            			CIMValue cv3 = new CIMValue(
								new String("1.0.2"), DT_STRING);
                		registedPro_instance.setProperty("RegisteredVersion", cv3);
                		CIMValue cv4 = new CIMValue(
								new String("SNIA"), DT_STRING);
                		registedPro_instance.setProperty("OtherRegisteredOrganization", cv4);
                		// AdvertiseTypes is a one-element uint16 array holding 2, and
                		// OtherRegisteredOrganization is "SNIA".
                		Vector dd = new Vector();
                		dd.add(new UnsignedInt16(2));
                		CIMValue cv5 = new CIMValue(
								dd, DT_UINT16_ARRAY);
                		registedPro_instance.setProperty("AdvertiseTypes", cv5);
                		if (path)
                		{
                			esp_instOP.setKeys(registedPro_instance.getKeyValuePairs());
                			results.addElement(esp_instOP);
                		}
                		else results.addElement(registedPro_instance);
        			}
        			else {
        				CIMValue cv = new CIMValue(
								new String("Array"), DT_STRING);
        				registedPro_instance.setProperty("InstanceID", cv);
        				CIMValue cv1 = new CIMValue(
								new String("Array"), DT_STRING);
        				registedPro_instance.setProperty("RegisteredName", cv1);
            			CIMValue cv2 = new CIMValue(
									new UnsignedInt16(11), DT_UINT16);
            			registedPro_instance.setProperty("RegisteredOrganization", cv2);
            			CIMValue cv3 = new CIMValue(
								new String("1.0.2"), DT_STRING);
                		registedPro_instance.setProperty("RegisteredVersion", cv3);
                		CIMValue cv4 = new CIMValue(
								new String("SNIA"), DT_STRING);
                		registedPro_instance.setProperty("OtherRegisteredOrganization", cv4);
                		Vector dd = new Vector();
                		dd.add(new UnsignedInt16(2));
                		CIMValue cv5 = new CIMValue(
								dd, DT_UINT16_ARRAY);
                		registedPro_instance.setProperty("AdvertiseTypes", cv5);
                		if (path)
                		{
                			esp_instOP.setKeys(registedPro_instance.getKeyValuePairs());
                			results.addElement(esp_instOP);
                		}
                		else results.addElement(registedPro_instance);
        			}
        		}
        		catch (Exception e)
            	{
        			TransactionThread.log.exception(e);
        			return null;
            	}
            list.addAll(results);
        	return list;
            }
        	
        	else if ((ns.equals("IBMTSESS_RegisteredSubProfile")) && (cop.getObjectName().equals("IBMTSESS_RegisteredProfile"))) 
    		{
        		String RegisteredNameString = null;
        		try
        		{
        			CIMValue RegisteredNameValue = getFastProperty(0L, cop, cop.getObjectName(),"RegisteredName");
        			RegisteredNameString = (String)RegisteredNameValue.getValue();
        			CIMObjectPath esp_instOP = new CIMObjectPath(ns);
        			esp_instOP.setNameSpace(nsName);
        			CIMInstance registedPro_instance = null;
        			// A "Server" profile has one subprofile, "Provider"; an "Array" profile has
        			// the ten listed in the loop; any other name yields an empty list.
        			if (RegisteredNameString.equalsIgnoreCase("Server"))
        			{
        				 registedPro_instance = cimomHandle.getClass(esp_instOP, false).newInstance();
        				 CIMValue cv = new CIMValue(
            						new String("Provider"), DT_STRING);
            				registedPro_instance.setProperty("InstanceID", cv);
            				CIMValue cv1 = new CIMValue(
    								new String("Provider"), DT_STRING);
            				registedPro_instance.setProperty("RegisteredName", cv1);
            				if (path)
	                		{
	                			esp_instOP.setKeys(registedPro_instance.getKeyValuePairs());
	                			results.addElement(esp_instOP);
	                		}
	                		else results.addElement(registedPro_instance);
        			}
        			else if (RegisteredNameString.equalsIgnoreCase("Array"))
        			{
        				// one instance per supported subprofile
        				for(int j=0; j < 10; j++){
        					// A fresh path per iteration keeps each returned path's keys separate;
        					// reusing one path would make every result share the last keys.
        					CIMObjectPath esp_instOP1 = new CIMObjectPath(ns);
                			esp_instOP1.setNameSpace(nsName);
                    		try{
        				 	 registedPro_instance = cimomHandle.getClass(esp_instOP1, false).newInstance();
                    		 }   catch (Exception e)
        	            		{
        	                	TransactionThread.log.exception(e);
        	                	return null;
        	            		}
        					if (j ==0)
        					{
        						CIMValue cv = new CIMValue(
	            						new String("Extra Capacity Set"), DT_STRING);
	            				registedPro_instance.setProperty("InstanceID", cv);
	            				CIMValue cv1 = new CIMValue(
	    								new String("Extra Capacity Set"), DT_STRING);
	            				registedPro_instance.setProperty("RegisteredName", cv1);
        					}
        					else if (j ==1)
        					{
        						CIMValue cv = new CIMValue(
	            						new String("Access Points"), DT_STRING);
	            				registedPro_instance.setProperty("InstanceID", cv);
	            				CIMValue cv1 = new CIMValue(
	    								new String("Access Points"), DT_STRING);
	            				registedPro_instance.setProperty("RegisteredName", cv1);
        					}
        					else if (j ==2)
        					{
        						CIMValue cv = new CIMValue(
	            						new String("LUN Mapping and Masking"), DT_STRING);
	            				registedPro_instance.setProperty("InstanceID", cv);
	            				CIMValue cv1 = new CIMValue(
	    								new String("LUN Mapping and Masking"), DT_STRING);
	            				registedPro_instance.setProperty("RegisteredName", cv1);
        					}
        					else if (j ==3)
        					{
        						CIMValue cv = new CIMValue(
	            						new String("Disk Drive"), DT_STRING);
	            				registedPro_instance.setProperty("InstanceID", cv);
	            				CIMValue cv1 = new CIMValue(
	    								new String("Disk Drive"), DT_STRING);
	            				registedPro_instance.setProperty("RegisteredName", cv1);
        					}
        					else if (j ==4)
        					{
        						CIMValue cv = new CIMValue(
	            						new String("Location"), DT_STRING);
	            				registedPro_instance.setProperty("InstanceID", cv);
	            				CIMValue cv1 = new CIMValue(
	    								new String("Location"), DT_STRING);
	            				registedPro_instance.setProperty("RegisteredName", cv1);
        					}
        					else if (j ==5)
        					{
        						CIMValue cv = new CIMValue(
	            						new String("LUN Creation"), DT_STRING);
	            				registedPro_instance.setProperty("InstanceID", cv);
	            				CIMValue cv1 = new CIMValue(
	    								new String("LUN Creation"), DT_STRING);
	            				registedPro_instance.setProperty("RegisteredName", cv1);
        					}
        					else if (j ==6)
        					{
        						CIMValue cv = new CIMValue(
	            						new String("Software"), DT_STRING);
	            				registedPro_instance.setProperty("InstanceID", cv);
	            				CIMValue cv1 = new CIMValue(
	    								new String("Software"), DT_STRING);
	            				registedPro_instance.setProperty("RegisteredName", cv1);
        					}
        					else if (j ==7)
        					{
        						CIMValue cv = new CIMValue(
	            						new String("Pool Manipulation, Capabilities and Settings"), DT_STRING);
	            				registedPro_instance.setProperty("InstanceID", cv);
	            				CIMValue cv1 = new CIMValue(
	    								new String("Pool Manipulation, Capabilities and Settings"), DT_STRING);
	            				registedPro_instance.setProperty("RegisteredName", cv1);
        					}
        					else if (j ==8)
        					{
        						CIMValue cv = new CIMValue(
	            						new String("Copy Services"), DT_STRING);
	            				registedPro_instance.setProperty("InstanceID", cv);
	            				CIMValue cv1 = new CIMValue(
	    								new String("Copy Services"), DT_STRING);
	            				registedPro_instance.setProperty("RegisteredName", cv1);
        					}
        					else if (j ==9)
        					{
        						CIMValue cv = new CIMValue(
	            						new String("Extent Mapping"), DT_STRING);
	            				registedPro_instance.setProperty("InstanceID", cv);
	            				CIMValue cv1 = new CIMValue(
	    								new String("Extent Mapping"), DT_STRING);
	            				registedPro_instance.setProperty("RegisteredName", cv1);
        					}
        				
            			CIMValue cv2 = new CIMValue(
									new UnsignedInt16(11), DT_UINT16);
            			registedPro_instance.setProperty("RegisteredOrganization", cv2);
            			CIMValue cv3 = new CIMValue(
								new String("1.0.2"), DT_STRING);
                		registedPro_instance.setProperty("RegisteredVersion", cv3);
                		if (path)
                		{
                			esp_instOP1.setKeys(registedPro_instance.getKeyValuePairs());
                			results.addElement(esp_instOP1);
                		}
                		else results.addElement(registedPro_instance);
            			}
        				
        			}
        			
        		}
        		catch (Exception e)
            	{
        			TransactionThread.log.exception(e);
        			return null;
            	}
            list.addAll(results);
        	return list;
            }
		}
        return list;
    }
    /**
     * Adds association instances or paths for each target protocol controller of assocName that is
     * provider-created, meaning its DeviceID contains "PROVIDER".
     */
    public Vector addMoreCfP(long iter, CIMObjectPath cop, String assocName, String ns, DeviceConfiguration devCfg, boolean path)
    {
        Vector results = new Vector();
        String DeviceId = null;
        String SystemNameString = null;
		Vector tmp = getTPController(iter, cop, assocName,ns,true, devCfg);
        for (int i=0; i<tmp.size(); i++)
        {
        	CIMObjectPath esp_scsiOP = (CIMObjectPath)tmp.get(i);
        	CIMInstance fcPort_instance = null;
        	CIMInstance config_instance = null;
        	CIMValue id = null;
        	CIMValue sn = null;
            // A failure here is only logged; DeviceId then stays null on the first controller, or
            // keeps the previous controller's value, and the check below runs anyway.
            try {
					id = getFastProperty(0L, esp_scsiOP, esp_scsiOP.getObjectName(),"DeviceID");
					// toString on the CIMValue is used, so the test below checks the printed form
					// of the value, not the raw string.
					DeviceId = id.toString();
					sn = getFastProperty(0L, esp_scsiOP, esp_scsiOP.getObjectName(),"SystemName");
		            SystemNameString = sn.toString();
			}catch (Exception e){
					TransactionThread.log.exception(e);
				}
			if (DeviceId.indexOf("PROVIDER") != -1)
			{
				if (assocName.equals("IBMTSESS_ProtocolControllerForPort"))
				{
					// the port IDs precede "-PROVIDER" in the device ID, separated by "-"
					Vector deviceIdVector = new Vector();
					 String Key_portID = null;
					 // Example: "A1-B2-PROVIDER" gives "A1-B2", which splits into ports "A1" and
					 // "B2", one association each; "PROVIDER" without the leading "-" makes
					 // substring throw, because indexOf returns -1.
					 Key_portID = DeviceId.substring(0, DeviceId.indexOf("-PROVIDER"));
					 StringTokenizer st_Port = new StringTokenizer(Key_portID,"-");
					 while( st_Port.hasMoreTokens() ) {
					 String token = st_Port.nextToken();
					 deviceIdVector.add(token);
					 }
				if (!deviceIdVector.isEmpty())	 
				{	
				for (int k=0;k<deviceIdVector.size();k++){
				CIMObjectPath esp_protocolOP = new CIMObjectPath("IBMTSESS_ProtocolControllerForPort");
				esp_protocolOP.setNameSpace(ns);
				CIMObjectPath esp_fcOP = new CIMObjectPath("IBMTSESS_FCPort");
        		esp_fcOP.setNameSpace(ns);
    
            	try{
        			
            		// If class lookup fails the exception is only logged and the instances stay
            		// null, so the setProperty calls below then throw NullPointerException.
            		fcPort_instance = cimomHandle.getClass(esp_fcOP, false).newInstance();
            		config_instance = cimomHandle.getClass(esp_protocolOP, false).newInstance();
            		
            	}catch (Exception e)
            	{
                	TransactionThread.log.exception(e);
            	}
            	// build the property values
            	String KeyPortID = (String) deviceIdVector.get(k);
        		CIMValue cv = new CIMValue(
						new String("IBMTSESS_StorageSystem"), DT_STRING);
        		// SystemCreationClassName, SystemName, CreationClassName and DeviceID together
        		// make up the key set read back by getKeyValuePairs below.
        		fcPort_instance.setProperty("SystemCreationClassName", cv);
        		cv = new CIMValue(SystemNameString, DT_STRING);
				fcPort_instance.setProperty("SystemName", cv);
            	
        		cv = new CIMValue(
						new String("IBMTSESS_FCPort"), DT_STRING);
				fcPort_instance.setProperty("CreationClassName", cv);
				
				cv = new CIMValue(
						new String(KeyPortID), DT_STRING);
				fcPort_instance.setProperty("DeviceID", cv);
				
				// The port path must get its keys before it is wrapped as a reference value, or
				// the Dependent reference would carry no keys.
				esp_fcOP.setKeys(fcPort_instance.getKeyValuePairs());
				
				
		  		// Predefined type 41 is used for every reference property in this method; the port
		  		// path and the controller path fill the two ends.
		  		CIMValue p1 = new CIMValue(
					      esp_fcOP,
					      CIMDataType.getPredefinedType(CIMDataType.REFERENCE));
		  		config_instance.setProperty("Dependent", p1);
        		
				CIMValue p2 = new CIMValue(
					      esp_scsiOP,
					      CIMDataType.getPredefinedType(CIMDataType.REFERENCE));
				config_instance.setProperty("Antecedent",p2);
				
			  if (path)
			  {
				 esp_protocolOP.setKeys(config_instance.getKeyValuePairs());
			     results.addElement(esp_protocolOP);
			  }
			  else results.addElement(config_instance);
				}
			}
			}
			else if (assocName.equals("IBMTSESS_StorageSystemToController"))
			{
				CIMObjectPath esp_systemOP = new CIMObjectPath("IBMTSESS_StorageSystemToController");
				esp_systemOP.setNameSpace(ns);
				CIMObjectPath esp_storageOP = new CIMObjectPath("IBMTSESS_StorageSystem");
				esp_storageOP.setNameSpace(ns);
    
            	try{
            		
            		// Name plus CreationClassName make up the storage system's key; the system
            		// name is the one read from this controller.
            		fcPort_instance = cimomHandle.getClass(esp_storageOP, false).newInstance();
            		config_instance = cimomHandle.getClass(esp_systemOP, false).newInstance();
            		
            	}catch (Exception e)
            	{
                	TransactionThread.log.exception(e);
            	}
        		CIMValue cv = new CIMValue(
						SystemNameString, DT_STRING);
        		fcPort_instance.setProperty("Name", cv);
        		cv = new CIMValue(
						new String("IBMTSESS_StorageSystem"), DT_STRING);
				fcPort_instance.setProperty("CreationClassName", cv);
				
				esp_storageOP.setKeys(fcPort_instance.getKeyValuePairs());
				
		  		CIMValue p1 = new CIMValue(
					      esp_storageOP,
					      CIMDataType.getPredefinedType(CIMDataType.REFERENCE));
		  		config_instance.setProperty("GroupComponent", p1);
        		
				CIMValue p2 = new CIMValue(
					      esp_scsiOP,
					      CIMDataType.getPredefinedType(CIMDataType.REFERENCE));
				config_instance.setProperty("PartComponent",p2);
				
			  if (path)
			  {
				 esp_systemOP.setKeys(config_instance.getKeyValuePairs());
			     results.addElement(esp_systemOP);
			  }
			  else results.addElement(config_instance);
				
			}
			else if (assocName.equals("IBMTSESS_ConcreteDependencyController"))
			{
				CIMObjectPath esp_controllerOP = new CIMObjectPath("IBMTSESS_ConcreteDependencyController");
				esp_controllerOP.setNameSpace(ns);
				// The service's Name is fixed, so every controller links to the same configuration
				// service of its storage system.
				CIMObjectPath esp_objectOP = new CIMObjectPath("IBMTSESS_ControllerConfigurationService");
				esp_objectOP.setNameSpace(ns);
    
            	try{
            		fcPort_instance = cimomHandle.getClass(esp_objectOP, false).newInstance();
            		config_instance = cimomHandle.getClass(esp_controllerOP, false).newInstance();
            		
            	}catch (Exception e)
            	{
                	TransactionThread.log.exception(e);
            	}
            
            	CIMValue cv = new CIMValue(
						new String("IBMTSESS_StorageSystem"), DT_STRING);
        		fcPort_instance.setProperty("SystemCreationClassName", cv);
        		cv = new CIMValue(
						SystemNameString, DT_STRING);
        		fcPort_instance.setProperty("SystemName", cv);
            	
        		cv = new CIMValue(
						new String("IBMTSESS_ControllerConfigurationService"), DT_STRING);
				fcPort_instance.setProperty("CreationClassName", cv);
				cv = new CIMValue(
						new String("Controller Configuration Service"), DT_STRING);
				fcPort_instance.setProperty("Name", cv);
				esp_objectOP.setKeys(fcPort_instance.getKeyValuePairs());
				
		  		CIMValue p1 = new CIMValue(
					      esp_objectOP,
					      CIMDataType.getPredefinedType(CIMDataType.REFERENCE));
		  		config_instance.setProperty("Antecedent", p1);
        		
				CIMValue p2 = new CIMValue(
					      esp_scsiOP,
					      CIMDataType.getPredefinedType(CIMDataType.REFERENCE));
				config_instance.setProperty("Dependent",p2);
				
			  if (path)
			  {
				 esp_controllerOP.setKeys(config_instance.getKeyValuePairs());
			     results.addElement(esp_controllerOP);
			  }
			  else results.addElement(config_instance);
			}
		
  }
}
    return results;
      }


/*
 *  ESS-specific provider class.
 *  Uses the ESS CLI (through EssCLICmdHandler) to execute commands.
 *
 * @see GenericProvider
 */


  /**
   * Does this provider require the underlying CLI handler to use non-standard
   * format strings for the cim classes specified?
   */
  public boolean needSpecialProcessing(String pClassName) {
    if ( pClassName.equals("IBMTSESS_ProtocolControllerForPort") || 
         pClassName.equals("IBMTSESS_StorageSystemToController") || 
         pClassName.equals("IBMTSESS_ConcreteDependencyController"))
      return true;
    else 
      return false;
  } 


  /**
   * Does this provider require that extra properties be added? 
   * true = extra properties need to be added.
   * false = no extra properties need to be added.
   */
  public boolean needAddProperty(String pClassName) {
    if ( pClassName.equals("IBMTSESS_AllocatedFromStoragePool") 
      || pClassName.equals("IBMTSESS_ProtocolControllerForUnit")
      || pClassName.equals("IBMTSESS_ProtocolControllerForPort")) {
      return true;
    } else 
      return false;
  } 


  /**
   * Try to get extra property values.
   * 
   */
  public void AddMoreProperty(CIMInstance inst) {
    // Each branch fills in properties that the CLI mapping does not supply for that association
    // class; classes not named here are left unchanged.
    if (inst.getClassName().equals("IBMTSESS_AllocatedFromStoragePool")) {
      CIMObjectPath cimObj = null;
      CIMInstance tmpCI = null;
      CIMValue cv = null;
      Number returnValue = null;
      long total = 0;
      long totRemain = 0;
      long spaceConsumed = 0;

      try {
        cv = inst.getProperty("Antecedent").getValue();
        cimObj = (CIMObjectPath) cv.getValue();

        // get the class from CIMOM, then the instance
        tmpCI = getInstance(0, cimObj, cimomHandle.getClass(cimObj, false), false);

        // Both space properties are read as Number and narrowed to long, so any numeric CIM type
        // the instance carries is accepted.
        returnValue = (Number) tmpCI.getProperty("RemainingManagedSpace").getValue().getValue();
        totRemain = returnValue.longValue();

        returnValue = (Number) tmpCI.getProperty("TotalManagedSpace").getValue().getValue();
        total = returnValue.longValue();

      } catch(CIMException ce) {
        TransactionThread.log.exception(ce);
      } 
      // space consumed = total - available
      spaceConsumed = total - totRemain;

      // The subtraction runs even when the lookup threw, so a failed lookup leaves total and
      // totRemain at 0 and reports 0 consumed; a negative difference would reach UnsignedInt64 as
      // a negative BigInteger.
      BigInteger b = new BigInteger(String.valueOf(spaceConsumed));
      inst.setProperty("SpaceConsumed", 
        new CIMValue( new UnsignedInt64( b ),
                 DT_UINT64) );

    } else if (inst.getClassName().equals("IBMTSESS_ProtocolControllerForUnit")) {
      // Access Priority = 0 = All LUNS Reported to Initiator.
      inst.setProperty("AccessPriority", 
        new CIMValue( new UnsignedInt16(0 ), DT_UINT16) );

      // Access State = 3 = Read/Write
      inst.setProperty("AccessState", 
        new CIMValue( new UnsignedInt16(3 ), DT_UINT16) );

      CIMObjectPath cimObj = null;
      CIMValue cv = null;
      String deviceID   = null;
      String deviceNumber = null;

      // get the reference
      try {
        cv = inst.getProperty("Dependent").getValue();
        cimObj = (CIMObjectPath) cv.getValue();

        // Only the first configuration returned for the reference is used to choose between the
        // 2105 CLI path and the key-based path.
        DeviceConfiguration devInfo = getBranch(cimObj)[0];

        deviceID = getFastProperty(0, cimObj, cimObj.getObjectName(), "DeviceID").toString();

        if (!devInfo.isESSNNN()) { // this code is for using CLI on 2105 to get the LUN ID
          System.out.println("devInfo is for 2105");
          CIMObjectPath hostObj = (CIMObjectPath) inst.getProperty("Antecedent").getValue().getValue();
          String hostID = getFastProperty(0, hostObj, hostObj.getObjectName(), "DeviceID").toString();

          String cmdType = "volumeaccess";
          String identifier = "fmtserver,vol,lun,ports,init,sz,host";
          int tryAgain = 1;  // if esscli fails, try again

          // The cache key joins the command type and format string, so it must change whenever the
          // -fmt list below changes or stale rows with other columns would be parsed.
          Vector results = EssCLICmdHandler.lookupCache(devInfo.ipAddress, // ESS IP address
                                                        cmdType + "-" + identifier);

          // An empty cached vector is treated like a miss, so a failed earlier run that cached no
          // rows triggers a fresh CLI call.
          if ((results == null) || 
              ((results != null) && (results.size() == 0))) {
            String[] esscliCmd;
            int MyArray = 5;
            int tryCount = 0;  // track how many times we tried

            int i = 0;
            String ipAddrStrA = devInfo.ipAddressA;
            // The identity comparison with "" only catches the same string instance, so an equal
            // but distinct empty string still adds the "-b" pair.
            if ((ipAddrStrA != null) && (!ipAddrStrA.equals(""))) {
              MyArray += 2;
            }
            // The array is sized before filling: five fixed arguments plus two when a second
            // address is present, for 7 in that case.
            esscliCmd = new String[MyArray];
            esscliCmd[i++] = "-nohdr";
            esscliCmd[i++] = "-fmt";
            esscliCmd[i++] = "server,vol,lun,ports,init,sz,host";  // parameters
            esscliCmd[i++] = "list";
            esscliCmd[i++] = cmdType;  // the command
            if ((ipAddrStrA != null) && (!ipAddrStrA.equals(""))) { 
              esscliCmd[i++] = "-b";
              esscliCmd[i++] = devInfo.ipAddressA;
            }

            String[] cmd = EssCLICmdHandler.buildCLICommand(devInfo, esscliCmd);

            if (results == null) {
              results = new Vector();
            }
            // Rows from any earlier attempt are dropped so that only one run's output is parsed
            // and cached.
            results.clear();
            boolean timedOut = false;
            while (tryAgain == 1) {
              Process proc = Runtime.getRuntime().exec(cmd);
              timedOut = EssCLICmdHandler.getResultFromProcess(proc, results, true) == -1;

              // Failure is detected only by the last output line containing "Operation Failed.";
              // any other output counts as success.
              if ((results.size() > 0) && 
                    (((String) results.get(results.size() -1)).indexOf("Operation Failed.") != -1)) {
                // esscli failed, try again
                tryAgain = 1;
                tryCount++;
                // With tryCount starting at 0, the CLI runs at most MAX_RETRY + 1 times before an
                // indication is sent and the loop stops.
                if (tryCount > EssCLICmdHandler.MAX_RETRY) {
                  EssCLICmdHandler.sendProcessIndication(this, 
                     "Error communicating with ESS Specialist for CLI at " + devInfo.ipAddress);
                  TransactionThread.log.debugMessage("esscli list "+ cmdType + " failed, retry attempts exceeded", null);
                  tryAgain = 0;
                } else {
                  TransactionThread.log.debugMessage("esscli list "+ cmdType + " failed, trying again", null);
                  Thread.sleep(EssCLICmdHandler.RETRY_SLEEP);
                }
                // Results are cleared after every failed run, including the last one, so an
                // exhausted retry caches an empty vector.
                results.clear();
              } else {
                tryAgain = 0;
              }
            }

            // update cache with these results.
            if (!timedOut) EssCLICmdHandler.updateCache(devInfo.ipAddress, cmdType + "-" + identifier, results);
          }

          Vector recordHdrs = new Vector();
          String volumeId = null;
          String lunId = null;
          String hostId = null;

          for (int i2 = 0; i2 < results.size(); i2++) {
            // Headers come from the dictionary's header line; rows before the record start line
            // are skipped as data.
            if (i2 == getDictionary().getHeaderLineNumber())
              recordHdrs = createHeader((String) results.elementAt(i2));

            if (i2 >= getDictionary().getRecordStartLineNumber()) {
              StringTokenizer stParser = new StringTokenizer((String) results.elementAt(i2));
              // Tokens are taken one per header column in order, so a row with fewer
              // whitespace-separated tokens than headers throws and ends the whole method through
              // the catch.
              for (int i3 = 0; i3 < recordHdrs.size(); i3++) {
                String wrkHdr = (String) recordHdrs.elementAt(i3);
                String key = stParser.nextToken();
                if (wrkHdr.equalsIgnoreCase("Volume"))
                  volumeId = key;
                else if (wrkHdr.equalsIgnoreCase("LUN"))
                  lunId = key;
                else if (wrkHdr.equalsIgnoreCase("Initiator"))
                  hostId = key;
              }
              // check if both device and host ids match
              if (volumeId.equals(deviceID) && hostId.equals(hostID)) {
                // found matching device id, take the lun
                deviceNumber = lunId;
                // The first row whose volume and initiator both match wins; if none match,
                // DeviceNumber is set to null.
                break;
              }
            }
          }
        } else { // use the info returned in the Dependent of the association
          // For non-2105 devices the LUN number is taken directly from the Dependent reference's
          // DeviceID key.
          cv = this.getKeyValue(inst, "Dependent");
          if (cv != null) {
            cv = this.getKeyValue( (CIMObjectPath) cv.getValue(), "DeviceID");
            if (cv != null) {
              deviceNumber = (String) cv.getValue();
            }
          }
        }
        inst.setProperty("DeviceNumber", 
                new CIMValue( deviceNumber, DT_STRING) );
      } catch(Exception e) {
        TransactionThread.log.exception(e);
      }

    } else if (inst.getClassName().equals("IBMTSESS_ProtocolControllerForPort")) {
      // Access Priority = 0 = All LUNS Reported to Initiator.
      inst.setProperty("AccessPriority", 
        new CIMValue( new UnsignedInt16(0 ), DT_UINT16) );

      // Access State = 3 = Read/Write
      inst.setProperty("AccessState", 
        new CIMValue( new UnsignedInt16(3 ), DT_UINT16) );

      CIMObjectPath cimObj = null;
      CIMValue cv = null;
      String deviceNumber   = null;

      // get the reference
      cv = inst.getProperty("Dependent").getValue();
      cimObj = (CIMObjectPath) cv.getValue();

      Vector keys = cimObj.getKeys();

      // With no keys on the reference, DeviceNumber falls back to "0"; with keys but no DeviceID
      // key, new String(null) throws.
      if ((keys != null) && (keys.size() != 0)) {

        for (int i = 0; i < keys.size(); i++) {
          if (((CIMProperty) keys.get(i)).getName().equals("DeviceID")) { 
            deviceNumber = (String) ((CIMProperty) keys.get(i)).getValue().getValue();
          }
        }

        inst.setProperty("DeviceNumber", 
                new CIMValue( new String( deviceNumber), DT_STRING) );

      } else {
        inst.setProperty("DeviceNumber", 
                new CIMValue( new String("0"), DT_STRING) );
      }
    }

  }

  public String getSecurityScope(CIMObjectPath cimObj){
    return (String)null;
  }

  public CIMObjectPath getSecurityScopeCOP(String DefaultNS) {
    return null;
  }
  
  /**
   * Returns the ESS CLI output lines listing the disk groups
   */
  public static Vector getDiskGrp(GenericProvider p, 
                                  DeviceConfiguration devInfo) {
    Vector result = new Vector();

    try{     
      int nc = 0;
      String ipAddrStrA = devInfo.ipAddressA;
      if ((ipAddrStrA != null) && (!ipAddrStrA.equals(""))) {
        nc = 2;
      }    
      // Four fixed arguments, plus "-b" and the second address when one is configured.
      String[] cmd = new String[4+nc];    
      cmd[0] = "-fmt";
      cmd[1] = "dg,raid,width,dcap,rpm,dd,loc,status";
      cmd[2] = "list";
      cmd[3] = "diskgroup";            
      if ((ipAddrStrA != null) && (!ipAddrStrA.equals(""))) { 
        cmd[4] = "-b";
        cmd[5] = devInfo.ipAddressA;
      } 
 
      int retry = 1;
      int retryCount = 0;
      
      cmd = EssCLICmdHandler.buildCLICommand(devInfo, cmd);     
      while (retry == 1) {
        // Reset first so that only a detected failure keeps the loop going.
        retry = 0;
        Process CLIProcess = Runtime.getRuntime().exec(cmd);       
        EssCLICmdHandler.getResultFromProcess(CLIProcess, result, true);
        if ((result.size() > 0) && 
              (((String) result.get(result.size() -1)).indexOf("Operation Failed.") != -1)) {
          // esscli failed, try again
          retry = 1;
          retryCount++;
          if (retryCount > EssCLICmdHandler.MAX_RETRY) {
            EssCLICmdHandler.sendProcessIndication(p, 
               "Error communicating with ESS Specialist for CLI at " + devInfo.ipAddress);
            TransactionThread.log.debugMessage("esscli list diskgroup failed, retry attempts exceeded", null);
            retry = 0;
          } else {
            TransactionThread.log.debugMessage("esscli list diskgroup failed, trying again...", null);
            Thread.sleep(EssCLICmdHandler.RETRY_SLEEP);
          }
          result.clear();
        } else {
          retry = 0;
        }
      }
      
      // The ESS id is appended even when retries were exhausted and the result is empty.
      EssCLICmdHandler.appendEssID(result, devInfo.id);
      
    } catch (Exception e) {
      TransactionThread.log.exception(e);
      // This message names "list port" although the command run is "list diskgroup".
      TransactionThread.log.debug("exception in esscli list port ", e);
    }

    return result;
  }

  
  /**
   * Unlike getDiskGrp, this goes through executeCmd and passes no second address argument.
   */
  public  Vector getDiskGrpVector(DeviceConfiguration devInfo) {
    Vector result = new Vector();
                 
    String[] paras = new String[4];
    paras[0] = "-fmt";
    paras[1] = "dg,raid,width,dcap,rpm,dd,loc,status";
    paras[2] = "list";
    paras[3] = "diskgroup";    
     
    executeCmd(paras, devInfo, "IBMTSESS_DiskDrive", null, result);
    return result;
  }


  /**
   * Does this provider have to do special processing for a physical component?
   */
  public boolean isStaticPhysicalComponent(String pClassName) {
    if ((pClassName.equalsIgnoreCase("IBMTSESS_PhysicalPackage")) ||
        (pClassName.equalsIgnoreCase("IBMTSESS_DiskDrive")) ||
        (pClassName.equalsIgnoreCase("IBMTSESS_Cluster"))) {
      return true;
    } else {
      return false;
    }
  }


  /**
   * Maps the disk group records (or, for clusters, a generated record set)
   * to CIM results for the given static physical component class.
   */
  public Vector staticPhysicalComponentProcessing(String pCIMClassName,
                                                  Vector inputResultVect,
                                                  DeviceConfiguration devInfo,
                                                  String pSensorNumber,
                                                  boolean isEssInst) 
  {
    Vector mapResultVect = new Vector();
    Vector resultsVect = new Vector();
    String devID = null;
    String ipAddr = null;

    if (devInfo != null) {
      devID = devInfo.id;
      ipAddr = devInfo.ipAddress;
    }

    if ((pCIMClassName.equals("IBMTSESS_PhysicalPackage")) ||
        (pCIMClassName.equals("IBMTSESS_DiskDrive"))) {
      Vector returnResult = new Vector();
      // A null or empty input makes the disk groups be fetched here; otherwise the caller's
      // records are mapped as given.
      if ((inputResultVect == null) || 
          ((inputResultVect != null) && (inputResultVect.size() == 0))) {
        // nothing passed in, get the disk groups from the CLI
        returnResult = this.getDiskGrpVector(devInfo);
      } else if ((inputResultVect != null) && (inputResultVect.size() > 0)) {
        returnResult = inputResultVect;
      }

      mapCmdToCim(pCIMClassName, returnResult, mapResultVect, pSensorNumber, isEssInst, devInfo);

    } else if (pCIMClassName.equals("IBMTSESS_Cluster")) {
      // build a header line and one record per cluster address
      Vector tmpVect = new Vector();
      String seperator = getDictionary().getSeperator();
      String miniHdr0 = "Name" + seperator + "ElementName";
      // One record per cluster address, each as "<id>-<address>" under the Name/ElementName
      // header.
      String miniHdrLine1 = devInfo.id + "-" + devInfo.ipAddress;

      // Padding lines keep the synthetic header at the dictionary's header line and the records at
      // its record start line, so mapCmdToCim parses them the same way as CLI output.
      for (int i = 0; i < getDictionary().getRecordStartLineNumber(); i++) {
        if (i < getDictionary().getHeaderLineNumber()) {
          tmpVect.addElement("");
        } else if (i == getDictionary().getHeaderLineNumber()) {
          tmpVect.addElement(miniHdr0);
        } else if (i < getDictionary().getRecordStartLineNumber()) {
          tmpVect.addElement("");
        }
      }
      tmpVect.addElement(miniHdrLine1);

      // Unlike the CLI paths, only null is checked here, so an empty second address still yields a
      // record.
      if (devInfo.ipAddressA != null) { 
        tmpVect.addElement(devInfo.id + "-" + devInfo.ipAddressA);
      }

      mapCmdToCim(pCIMClassName, 
                  tmpVect, 
                  mapResultVect, 
                  pSensorNumber, 
                  isEssInst, 
                  devInfo);
    }

    resultsVect.addAll(mapResultVect);
      
    return resultsVect;
  }

  
  /**
   * Returns a hashtable with  Disk Group and the tot size  
   */
  public Hashtable getDiskGrpTolSize(Vector rawRecords) {
    Hashtable diskGrpTolSize = new Hashtable();

    Vector recordHdrs = new Vector();
    String devicegroup = null;
    String tpcap = null;
    for(int i = 0; i < rawRecords.size(); i++) {
      if (i == getDictionary().getHeaderLineNumber())
        recordHdrs = createHeader((String) rawRecords.elementAt(i));

      if (i >= getDictionary().getRecordStartLineNumber()) {
        StringTokenizer stParser = new StringTokenizer((String) rawRecords.elementAt(i));

        for (int k = 0; k < recordHdrs.size(); k++) {
          String wrkHdr = (String) recordHdrs.elementAt(k);
          String key = stParser.nextToken();
          if (wrkHdr.equalsIgnoreCase("DG")) {
            devicegroup = key;
          } else if (wrkHdr.equalsIgnoreCase("DCap(GB)")) {
            tpcap = key;
          }
        }

        long size = 0;                
        // "***" marks an unknown capacity and gives size 0; otherwise GB is scaled by 8000, so
        // "36.4" becomes about 291200.
        if (!tpcap.equals("***"))
          size = (long)(8000*Float.valueOf(tpcap).floatValue());
        // Duplicate disk group names overwrite earlier entries; a row without a DCap(GB) column
        // reuses the previous row's value or throws on null.
        diskGrpTolSize.put(devicegroup, new Long(size));                                                        
      }
    }
    return diskGrpTolSize;
  }
  
  
  public Vector getAvailableSizes(DeviceConfiguration devInfo) {
  
    Vector esslist = new Vector();
    Vector results = new Vector();
    Vector vctBasedon = new Vector();
    String essId = devInfo.id;
    
    try {
    
      String identifier = "fmtvs,raid,cap,free,fmt,on,vols,lss,status,ssid";
      Vector cached = EssCLICmdHandler.lookupCache(devInfo.ipAddress, // ESS IP address
                                     "volumespace" + "-" + identifier);
      // Unlike the LUN lookup, an empty cached vector is used as is and does not trigger a CLI
      // call.
      if (cached != null) {
        // results are cached, use cached data
        results = cached;
      } else {
        int nc = 0;
        String ipAddrStrA = devInfo.ipAddressA;
        if ((ipAddrStrA != null) && (!ipAddrStrA.equals(""))) {
          nc = 2;
        }

        String[] esscliCmd = new String[4+nc];

        esscliCmd[0] = "-fmt";
        esscliCmd[1] = "vs,raid,cap,free,fmt,on,vols,lss,status,ssid";
        esscliCmd[2] = "list";
        esscliCmd[3] = "volumespace";

        if ((ipAddrStrA != null) && (!ipAddrStrA.equals(""))) { 
          esscliCmd[4] = "-b";
          esscliCmd[5] = devInfo.ipAddressA;
        }

        int retry = 1;
        int retryCount = 0;
        esscliCmd = EssCLICmdHandler.buildCLICommand(devInfo, esscliCmd);

        boolean timedOut = false;
        while (retry == 1) {
          retry = 0;
          Process proc = Runtime.getRuntime().exec(esscliCmd);
          timedOut = EssCLICmdHandler.getResultFromProcess(proc, results, true) == -1;
          if ((results.size() > 0) && 
                (((String) results.get(results.size() -1)).indexOf("Operation Failed.") != -1)) {
            // esscli failed, try again
            retry = 1;
            retryCount++;
            if (retryCount > EssCLICmdHandler.MAX_RETRY) {
              EssCLICmdHandler.sendProcessIndication(this, 
                 "Error communicating with ESS Specialist for CLI at " + devInfo.ipAddress);
              TransactionThread.log.debugMessage("esscli list volumespace failed, retry attempts exceeded", null);
              retry = 0;
            } else {
              TransactionThread.log.debugMessage("esscli list volumespace failed, trying again", null);
              Thread.sleep(EssCLICmdHandler.RETRY_SLEEP);
            }
            results.clear();
          } else {
            retry = 0;
          }
        }

        // append the ids, factor the device ID into the results.
        EssCLICmdHandler.appendEssID(results, devInfo.id);

        // cache the results
        if (!timedOut) EssCLICmdHandler.updateCache(devInfo.ipAddress, "volumespace" + "-" + identifier,
                      results);
      } // end of else volumespace info was not cached

    } catch (Exception e) {
      TransactionThread.log.exception(e);
      TransactionThread.log.debug("esscli list volumespace failed ", e);
      // Any exception while fetching returns null rather than an empty list.
      return null;
    } 

    Vector recordHdrs = new Vector();
    for(int i = 0; i < results.size(); i++) {
      if (i == getDictionary().getHeaderLineNumber())
        recordHdrs = createHeader((String) results.elementAt(i));

      if (i >= getDictionary().getRecordStartLineNumber()) {
        StringTokenizer stParser = new StringTokenizer((String) results.elementAt(i));

        // Only the first BasedOn column per row is kept; the scan stops there.
        for (int k = 0; k < recordHdrs.size(); k++) {
          String wrkHdr = (String) recordHdrs.elementAt(k);
          String key = stParser.nextToken();
          if (wrkHdr.equalsIgnoreCase("BasedOn")) {
            vctBasedon.addElement(key);
            break;
          }
        }
      }
    }

    // get the list of disk groups and total capacity
    Hashtable  diskgrptolsizehash =  getDiskGrpTolSize(getDiskGrp(this,devInfo));

    // keep the sizes of disk groups not used by any volume space
    Enumeration dskenum = diskgrptolsizehash.keys();      
    // Sizes of disk groups that no volume space is based on are returned, in hashtable order,
    // without their names.
    while(dskenum.hasMoreElements()) {
      String tmp =(String)dskenum.nextElement();
      if (!vctBasedon.contains(tmp))      
        esslist.addElement((Long)diskgrptolsizehash.get(tmp));
    }

    return esslist;
  }
    
  /**
   * Returns a hashtable keyed by disk group and size, with 0 for
   * undefined redundancy and -1 otherwise
   */
  private Hashtable getDiskGrpCt(Vector rawRecords) {
    Hashtable dskGrpCt = new Hashtable(); 

    Vector recordHdrs = new Vector();
    String tempstr = null;
    String raid = null;
    long size = 0;
    for(int i = 0; i < rawRecords.size(); i++) {
      if (i == getDictionary().getHeaderLineNumber())
        recordHdrs = createHeader((String) rawRecords.elementAt(i));

      if (i >= getDictionary().getRecordStartLineNumber()) {
        StringTokenizer stParser = new StringTokenizer((String) rawRecords.elementAt(i));
        for (int k = 0; k < recordHdrs.size(); k++) {
          String wrkHdr = (String) recordHdrs.elementAt(k);
          String key = stParser.nextToken();
          if (wrkHdr.equalsIgnoreCase("DG")) {
            tempstr = key;
          } else if (wrkHdr.equalsIgnoreCase("Redundancy")) {
            raid = key;
          } else if (wrkHdr.equalsIgnoreCase("DCap(GB)")) {
            String tpcap = key;
            if (!tpcap.equals("***"))
              size = (long)(8000*Float.valueOf(tpcap).floatValue());
          }
        }

        // Keys are "<DG>:<size>", so two groups with the same name but different sizes stay
        // distinct; size is not reset per row and carries over after a "***" capacity.
        if (raid.equalsIgnoreCase("undefined"))
          dskGrpCt.put(tempstr+":"+new Long(size),new Long(0));
        else 
          dskGrpCt.put(tempstr+":"+new Long(size),new Long(-1));
      }
    }

    return dskGrpCt;
  }


  /**
   * This map is shared by all instances and keyed by storage system ID. The NI pass fills it
   * first, then the CLI pass adds to the entries or extends them.
   */


  public static synchronized long getDeleteCounter()
  {
    // The counter starts at -1 and is pre-incremented, so the first call returns 0. The method is
    // synchronized, so concurrent callers always get distinct values.
    return ++deleteCt;
  }
  public void getAPI() {
    NIConnectionManager.initialize(this);
  }

  private void initializeDeviceConfigsForNI() {

    String apiIp;
    String versionString = "N/A";
    DeviceConfiguration dc;
    String storageAPIpA = null;
    NIServices cService = null;
    NIConfigQueryResult queryRes = null;
    List list = null;
    Iterator iterator = null;
    NIESSID essID = null;
    String id = null;

    try {
      // Retrieve the ESS IDs ande build the list of ESSs we support...
      Enumeration apiEn = apiServices.keys();

      // If apiEn is null, nothing is configured.
      if (null == apiEn)
      {
        TransactionThread.log.debugMessage("No Internal Service configured.", null);
        return;
      }

      // Traverse through the services
      while (apiEn.hasMoreElements()) {
        // Obtain an instance of NIServices interface to the ESS of interest.
        // There can be more than one of these.
        apiIp = (String)apiEn.nextElement();
        // The configured alternate address for this API service is applied only to entries created
        // from it. Entries that already exist keep their own alternate.
        storageAPIpA = (String)ipToIPA.get(apiIp);
        cService = (NIServices)getAPIService(apiIp);

        cService.getPhysicalConfigurationService();
        NIDomainService domainService = cService.getDomainService();

        if (null != cService) {
          // Type 1 lists ESSs through the initial configuration service, and types 3 and 5 through
          // the domain service.
          if (cService.getConnectionType() == 1)
          {
            // Look for ESSs...
            NIInitialConfigurationService  cs =  cService.getInitialConfigurationService();
            NIESSDomainResult essr = null;
            if (cs != null)
              essr=cs.getESSs();
            List essl = null;
            if (essr != null)
              essl = essr.getResourceList();
            NIESSDomainElement ed = null;

              if (essl != null) {
                // We have ESS/storage system IDs.
                for (int i=0; i < essl.size(); ++i)
                {
                    ed = (NIESSDomainElement)essl.get(i);
                    essID = ed.getESS();

                    if (essID != null)
                    {
                      String essIdStr = NCache.getStorageSystemID(essID);
                      // check if the Reef with this ID is alreay configured for the server.
                      if(id2DevConf.containsKey(essIdStr)) {
                        TransactionThread.log.debugMessage("Reef "+essIdStr+" is already configured for the ICAT server", null);
                      }
                      else {
                        dc = new DeviceConfiguration();
                        dc.id = essIdStr;
                        dc.apiIpAddress = apiIp;
                        versionString = getNIVersion(cService, essID);
                        dc.NIVersion = versionString;
                        dc.NIVersionA = versionString;
                        dc.CodeEC = versionString;
                        dc.apiRelatedObj = essID;
                        dc.isESSNNN = true;
                        id2DevConf.put(essIdStr,dc);
                      }

                    } // if( essID != null)

                } // List ESS on this InternalService
            } // if (essl != null)

          } // device is ESS NNN
          else if ((cService.getConnectionType() == 3) || (cService.getConnectionType() == 5))
          {
            // These are reset for every service so results from the previous service are never
            // reused.
            queryRes = null;
            list = null;

            if(domainService != null)
              // Look for devices...
              queryRes = domainService.getAllESS();
            if (queryRes != null)
              list = queryRes.getResourceList();

            if((list == null)||(list.size() == 0))
            {
              TransactionThread.log.debugMessage("Internal Service at "+apiIp+" manages no ESSs.",null);
              // A service that reports no devices is skipped, and the loop goes on to the next
              // one.
              continue;
            }

            // Iterate through all 2xxx devices...
            iterator = list.iterator();

            // List ESSID on this domain
            while (iterator.hasNext()) {
              essID = (NIESSID)iterator.next();
              id=NCache.getStorageSystemID(essID);

              // The same ID reported by a second service becomes that entry's alternate API
              // address. The first service seen stays the primary.
              if (id2DevConf.containsKey(id)) {
                 // We already have entry for this id. It means that the same
                 // ESS is configured in 2 iServers for failover and backup.
                 dc = (DeviceConfiguration)id2DevConf.get(id);
                 dc.apiIPAddressA=apiIp;
                 if (dc.NIVersionA == null)
                   dc.NIVersionA = "unknown alternative version";
                 TransactionThread.log.debugMessage("ESS "+id+" is configured in 2 InternalServices at same time: "+    dc.apiIpAddress+" and "+  dc.apiIPAddressA+". To benefit from failover and backup use [ipa] option in setdevice command.", null);
              }
              else {
                dc = new DeviceConfiguration();
                dc.id = id;
                dc.apiIpAddress = apiIp;
                if (null != storageAPIpA)
                {
                  dc.apiIPAddressA=storageAPIpA;
                }
                versionString = "unknown version";
                dc.NIVersion = versionString;
                dc.apiRelatedObj = essID;
                // Type "2105" is the only type marked as not NNN. Every other type gets its NI
                // version queried below.
                dc.isESSNNN = !essID.getType().equals("2105");
                id2DevConf.put(id,dc);
              }

              // This runs for both new and existing entries, so a later service can overwrite the
              // version strings with its own result, including null.
              if (dc.isESSNNN)
              {
                // Call to NI to retrieve the NI version
                versionString = getNIVersion(cService, essID);
                dc.NIVersion = versionString;
                dc.NIVersionA = versionString;
                dc.CodeEC = versionString;
              }

            }

          } // device is 2xxx
        } // if  (this is a service with NI)
        else {
            TransactionThread.log.debugMessage("Could not retrieve InternalServices for "+apiIp,null);
          }
      } // while ()
    } // try()
    catch (Exception e) {
        TransactionThread.log.exception(e);
        TransactionThread.log.debugError("Exception occured in initializing DeviceConfigs InternalServices",null);
    }
  }

  // Returns the common LIC version of the storage servers of the given ESS, or null.
  private String getNIVersion(NIServices cService, NIESSID essID)
  {
    NIConfigQueryResult queryRes;
    List list;
    String[] versionStrings;
    NIPhysicalConfigurationService serverService;

    serverService = cService.getPhysicalConfigurationService();
    queryRes = null;
    list = null;

    // Each failure path below returns null instead of throwing, so one bad ESS does not stop the
    // scan of the other ESSs.
    if (cService.getConnectionType() == 1)
    {
      TransactionThread.log.debugMessage("Calling getStorageServers(NIESSID) for 1750.",null);
      try{
        queryRes=serverService.getStorageServers(essID);
      }
      catch(Exception e) {
        TransactionThread.log.debugError("NIPhysicalConfigurationService.getStorageServers(NIESSID) threw an excpetion.",null);
        TransactionThread.log.exception(e);
        return null;
      }
      if (queryRes == null) {
        TransactionThread.log.debugError("NIPhysicalConfigurationService.getStorageServers(NIESSID) returned null.",null);
        return null;
      }

      if (! queryRes.isSuccessful()) {
        TransactionThread.log.debugError("NIPhysicalConfigurationService.getStorageServers(NIESSID) not successful, returned "+queryRes.getCode(),null);
        return null;
      }

      list = queryRes.getResourceList();
    }
    else if (cService.getConnectionType() == 3)
    {
      TransactionThread.log.debugMessage("Calling getStorageServers() for 2107.",null);
      try{
        queryRes=serverService.getStorageServers();
      }
      catch(Exception e) {
        TransactionThread.log.debugError("NIPhysicalConfigurationService.getStorageServers() threw an excpetion.",null);
        TransactionThread.log.exception(e);
        return null;
      }
      if (queryRes == null) {
        TransactionThread.log.debugError("NIPhysicalConfigurationService.getStorageServers() returned null.",null);
        return null;
      }

      if (! queryRes.isSuccessful()) {
        TransactionThread.log.debugError("NIPhysicalConfigurationService.getStorageServers() not successful, returned "+queryRes.getCode(),null);
        return null;
      }

      List slist = queryRes.getResourceList();
      list=new Vector();
      // For 2xxx return only those that are related to our image
      NIStorageServer ss;
      NIESSID storID = null;
      for (Iterator it=slist.iterator(); it.hasNext();) {
        ss=(NIStorageServer)it.next();
        storID = ss.getID().getESS();
        // Only servers whose ID matches on manufacture plant, sequence, type and image number are
        // kept. A server of another image never contributes to the version.
        if (storID.getManufacturePlant().equals(essID.getManufacturePlant()) &&
            storID.getSequence().equals(essID.getSequence()) &&
            storID.getType().equals(essID.getType()) &&
            storID.getImageNumber() == essID.getImageNumber()) {
          list.add(ss);
        }
      }
    }

    versionStrings = new String[list.size()];
    for (int i = 0; i < list.size(); ++i)
      {
      NIStorageServer server = (NIStorageServer) list.get(i);
      NIVersion version = server.getLICVersion();
      if (version != null)
        {
        int[] versionInts = version.getVersion();
        if (versionInts.length >= 4)
          versionStrings[i] = versionInts[0] + "." + versionInts[1] + "." + versionInts[2] + "." + versionInts[3];
        else
          versionStrings[i] = "";
        }
      else
        versionStrings[i] = "";
      }
    if (versionStrings.length > 0)
      {
      // All servers must report the same string. Any mismatch returns null, even if only one
      // server has "".
      for (int i = 1; i < versionStrings.length; ++i)
        {
        if (! versionStrings[i].equals(versionStrings[i-1]))
          {
          TransactionThread.log.debugError("Version mismatch on NIStorageServers for ESSID "+essID,null);
          return null;
          }
        }
      // With a single matching server, its string is returned as is, and that may be "".
      return versionStrings[0];
      }
    else
      {
        // No matching servers means no version, and the caller stores null.
        TransactionThread.log.debugError("No versions were found for the NIStorageServiers for ESSID "+essID,null);
        return null;
      }
  }

  private void initializeDeviceConfigsForCLI() {

    // Retrieve the ESS IDs ande build the list of ESSs we support...

    String deviceAddress = "";
    String user = "";
    String pw = "";
    DeviceConfiguration d = null;
    String codeECStr = null;
    String essId = null;

    // Each config entry is split on ':' into address, user and password. An entry with fewer than
    // three tokens makes nextToken throw NoSuchElementException outside the try below.
    for (int i = 0; i < configFileInfo.length; i++) {
      StringTokenizer st = new StringTokenizer(configFileInfo[i],":");
      deviceAddress = st.nextToken();
      user     = st.nextToken();
      pw       = st.nextToken();

      // Skip devices that the Internal service already knows as ESS NNN.
      NIServices cService = (NIServices)getAPIService(deviceAddress);
      if (null != cService) {
        // A device whose address already maps to an NNN entry is not queried through the CLI at
        // all.
        DeviceConfiguration essDev = this.getDeviceConfigurationFromIP(deviceAddress);
        if((essDev != null)&&(essDev.id != null)&&(essDev.isESSNNN() == true)) {
          TransactionThread.log.info("EssProvider","initialize","Cannot run esscli on this type of ESS: "+essDev.id);
          continue;
        }
      }

      Vector fileOut = new Vector();

      // Communicate with device to obtain the id that's sought by ESS Specialist.
      // This info is sometimes referred to as the "ESS image ID"...
      Process prcs = null;
      try {
        String[] cmd = { "list", "server", "-nohdr" };
        cmd = EssCLICmdHandler.buildCLICommand(createDeviceConfiguration(configFileInfo[i]), cmd);
        // DEBUG
        String toString = "";
        // Elements 1 through 4 of the built command are left out of the logged text.
        for (int j = 0; j < 10; ++j)
        {
           if (j != 1 && j != 2 && j != 3 && j !=4 && cmd[j] != null)
             toString += " " + cmd[j];
        }
        TransactionThread.log.getMemory("CIM Command received = " + toString);
        // END DEBUG
        boolean retry = true;
        int count = 0;
        while(retry==true) {
          prcs = Runtime.getRuntime().exec(cmd);
          fileOut = new Vector(0, 1);
          EssCLICmdHandler.getResultFromProcess(prcs, fileOut);
          // A first output line containing "esscli", or a last line containing "Operation
          // Failed.", counts as a communication failure and triggers a retry.
          if ( ( fileOut.size() > 0 ) && ((((String) fileOut.get(0)).indexOf("esscli")!=-1) || ((String) fileOut.get(fileOut.size()-1)).indexOf("Operation Failed.")!=-1) ) { // See if we had any problems communicating with the device.
            retry = true;
            count++;
            // The command runs at most MAX_RETRY + 1 times. After the last failure the output is
            // cleared, so the entry is skipped below.
            if(count > EssCLICmdHandler.MAX_RETRY) //Tried too many times.  Operation Failure.
            {
              TransactionThread.log.logError("esscli list server failed for "+deviceAddress+", retry attempts exceeded", fileOut);
              EssCLICmdHandler.sendProcessIndication(this, "Error communicating with ESS Specialist for CLI at " + deviceAddress);
              fileOut.clear();
              retry = false;
            } else {
              TransactionThread.log.logError("esscli list server failed for "+deviceAddress+", trying again...", fileOut);
              Thread.sleep(EssCLICmdHandler.RETRY_SLEEP);
            }
            // Output from a failed attempt is discarded before the next attempt so it cannot be
            // parsed as a result.
            if(count <= EssCLICmdHandler.MAX_RETRY)
            {
              fileOut.clear();
            }
          } else { // The command completed successfully
            retry = false;
          }
        }
      }
      catch (Exception ex) {
        TransactionThread.log.exception(ex);
      }

      if (!fileOut.isEmpty()) {
        codeECStr = null;

        // In the first output line, the first token is taken as the ESS ID and the fifth as the
        // code EC. The three tokens in between are ignored.
        StringTokenizer st1 = new StringTokenizer((String)fileOut.elementAt(0)," ");
        essId      = st1.nextToken();
        st1.nextToken();
        st1.nextToken();
        st1.nextToken();
        codeECStr = st1.nextToken();
        int fail= 0;

        d = (DeviceConfiguration)id2DevConf.get(essId);
        if(d != null) { //This ESS falls under the list of devices controlled by this ICAT server,
          // CLI access is refused for NNN entries even when they were found through their ID
          // rather than their address.
          if((d != null)&&(d.isESSNNN() == true)) {
            TransactionThread.log.info("EssProvider","initialize","Cannot run esscli on this type of ESS: "+essId);
            continue;
          }

          // The first CLI address for an ESS becomes the primary and sets the code EC. Later
          // addresses only fill the alternate fields, and each one replaces the previous
          // alternate.
          if(d.ipAddress == null)
          {
             //The first entry for this ess, store it.
             d.ipAddress = deviceAddress;
             d.userName = user;
             d.password = pw;
             d.CodeEC  = codeECStr;
          } else { //We already have an entry, this must be the alternate.
             TransactionThread.log.info("EssProvider","initialize","CLI already configured for ESS "+essId+". Adding aditional information "+deviceAddress);
             d.ipAddressA = deviceAddress;
             d.userNameA = user;
             d.passwordA = pw;
          }
        } else {
           // Not known yet, add a CLI entry for it
           d = new DeviceConfiguration();
           d.path = "esscli";
           d.id=essId;
           d.ipAddress = deviceAddress;
           d.userName = user;
           d.password = pw;
           d.CodeEC = codeECStr;
           id2DevConf.put(essId,d);
        }

      } // if the fileOut was not empty.

    } // For(<each command line entry provided>)

  }


  /**
   * One handler is created per event connection key. The static map is keyed by that ID, so
   * creating handlers again replaces the earlier handler for the same ID.
   */
  private void createNIEventHandlers() {
    EssNIEventHandler n;
    String iaId = null;
    Enumeration niEn = niEventConnections.keys();
    while (niEn.hasMoreElements()) {
      iaId = (String)niEn.nextElement();
      n = new EssNIEventHandler(this, iaId, tt);
      hEssNIEventHandlers.put(iaId, n);
    }
  }

  // =========================================================================
  // Tells whether the class is one of the API-related objects
  // (mirrored pairs, remote volumes and PPRC paths).
  // =========================================================================
  public boolean isAPIObject(String className) {
    // The class names are compared ignoring case, which matches the checks in processAPI.
    if (className.equalsIgnoreCase("IBMTSESS_StorageSynchronized") ||
      className.equalsIgnoreCase("IBMTSESS_RemoteSourceStorageSynchronized") ||
      className.equalsIgnoreCase("IBMTSESS_RemoteTargetStorageSynchronized") ||
      className.equalsIgnoreCase("IBMTSESS_RemoteVolume") ||
      className.equalsIgnoreCase("IBMTSESS_PPRCPath")) {
      TransactionThread.log.debug("isApiObject");
      return true;
    }
    else
      return false;
    }

  /**
   * Only the mirrored-pair, remote-volume and PPRC path classes fill the result. For any other
   * class an empty vector is returned.
   */
  public Vector processAPI(RequestContext rc, DeviceConfiguration dc) {
    long tTime = System.currentTimeMillis();
    Vector rval = new Vector();

    // Mirrored pairs...
    if (rc.cimClass.getName().equalsIgnoreCase("IBMTSESS_StorageSynchronized") ||
      rc.cimClass.getName().equalsIgnoreCase("IBMTSESS_RemoteSourceStorageSynchronized") ||
      rc.cimClass.getName().equalsIgnoreCase("IBMTSESS_RemoteTargetStorageSynchronized") ||
      rc.cimClass.getName().equalsIgnoreCase("IBMTSESS_RemoteVolume") ) {
      long t = System.currentTimeMillis();
      essNIHandler.processStorageSynchronized(rc,dc,rval);
      TransactionThread.log.getTime("EssProvider.processAPId(): essNIHandler.processStorageSynchronized() for "+rc.cimClass.getName(),t,System.currentTimeMillis());

    }
    // PPRC Paths...
    else if (rc.cimClass.getName().equalsIgnoreCase("IBMTSESS_PPRCPath")) {
      long t = System.currentTimeMillis();
      essNIHandler.processPPRCPath(rc,dc,rval);
      TransactionThread.log.getTime("EssProvider.processAPId(): essNIHandler.processPPRCPath() for "+rc.cimClass.getName(),t,System.currentTimeMillis());
    }
    TransactionThread.log.getTime("EssProvider.processAPId(): TOTAL for "+rc.cimClass.getName(),tTime,System.currentTimeMillis());
    return rval;
  }

  // =========================================================================
  // Association between IBMTSESS_Provider and IBMTS_ObjectManager, in both
  // directions.
  // =========================================================================
  private Vector processProviderObjMgrAssoc(long requestID, CIMObjectPath cCOP,
                                            String className, String ns, boolean isKeysOnlyRequested) {
    Vector rval = new Vector();
    Vector out = new Vector();
    // From provider to object manager the provider's own instances are returned. The reverse
    // direction enumerates the object manager instances from the CIMOM.
    if (className.equals("IBMTSESS_Provider") && cCOP.getObjectName().equals("IBMTS_ObjectManager")) {
      rval.addAll(doServiceProcessing(className, null, ns, isKeysOnlyRequested, null));
      return rval;
    }
    else if (className.equals("IBMTS_ObjectManager") && cCOP.getObjectName().equals("IBMTSESS_Provider")) {
      Enumeration e = null;
      CIMInstance instance = null;
      CIMObjectPath path = null;
      try {
        e = cimomHandle.enumInstances(new CIMObjectPath("IBMTS_ObjectManager", ns), true, false);
      }
      catch (Exception ex) {
        TransactionThread.log.exception(ex);
        // If enumeration fails, the empty result is returned instead of an error.
        return rval;
      }
      while (e.hasMoreElements()) {
        instance = (CIMInstance)e.nextElement();
        if (isKeysOnlyRequested) {
          // For keys-only requests, a path built with the caller's namespace and the instance keys
          // is returned in place of each instance.
          path = new CIMObjectPath("IBMTS_ObjectManager");
          path.setNameSpace(cCOP.getNameSpace());
          path.setKeys(instance.getKeyValuePairs());
          rval.add(path);
        }
        else {
          rval.add(instance);
        }
      }
      rval.addAll(out);
    }
    return rval;
  }



/*
 * Concrete class extending the GenericProvider class (ess model specific classes)
 */



	/**
	 * Process all local instances ultimately adding them (as a Vector) to the message context.
	 * @param request The context of the client request.
	 * @param config The configuration of the device in question.
	 * @param results A Vector of CIMObjectPaths that represent an enumeration of localized
	 * instances.
	 * @param nameSpace The namespace
	 * @param isAssociation Whether or not the "objectPath" represents a class association (instances)
	 * or a normal class (instances). 
	 * @return Boolean indicating whether or not this is was a localized request that was.
	 * handled in this method.
	 */
	public boolean processLocalInstances(RequestContext request,
											 DeviceConfiguration config,
											 Vector results,
											 String nameSpace,
											 boolean isAssociation){
		if ((request.cimClass.getName().equalsIgnoreCase("IBMTS_System") ||
			request.cimClass.getName().equalsIgnoreCase("IBMTS_IndicationFilter")) &&
			request.isAssociation){
			Enumeration e;
			try{
				e = CIMServer.CIMServerLocate().enumInstances(new CIMObjectPath(request.cimClass.getName(), request.nameSpace),true,false);
				// Anything already placed in results is discarded, so for these two classes the
				// CIMOM's own repository enumeration is the whole answer.
				results.removeAllElements();			
				while (e.hasMoreElements()){
					CIMInstance ci = (CIMInstance) e.nextElement();				
					if (request.pathOnly){
						results.add(new CIMObjectPath(ci));				
					} else {
						results.add(ci); 
					}
				} // while
			} catch (Exception exp){
				// Any failure while enumerating from the CIMOM falls back to the generic provider
				// handling instead of returning a partial result.
				return super.processLocalInstances(request, config, results, nameSpace,isAssociation);
			}
			return true;
		} else {
			String source = request.cimClass.getName();
			// A statistics object path arriving at a Volume, VolumeSpace, FCPort or StorageExtent
			// class is answered from the statistics id alone, without consulting the device; each
			// source class is only paired with its own statistics class.
			if (request.sourceCOP != null &&
				(source.equals("IBMTSESS_Volume") && request.sourceCOP.getObjectName().equals("IBMTSESS_VolumeStatistics") ||
				 source.equals("IBMTSESS_VolumeSpace") && request.sourceCOP.getObjectName().equals("IBMTSESS_VolumeSpaceStatistics") ||
			 	 source.equals("IBMTSESS_FCPort") && request.sourceCOP.getObjectName().equals("IBMTSESS_FCPortStatistics") || 
				 source.equals("IBMTSESS_StorageExtent") && request.sourceCOP.getObjectName().equals("IBMTSESS_StorageExtentStatistics"))){
				results.addAll(processPerformanceStatisticAssoc(0, request.sourceCOP, source, config, request.nameSpace, request.pathOnly));			
				return true;
			} else if (source.equals("IBMTSESS_VolumeStatistics") || source.equals("IBMTSESS_VolumeSpaceStatistics")
							|| source.equals("IBMTSESS_FCPortStatistics") || source.equals("IBMTSESS_StorageExtentStatistics")){
				// Plain enumeration of a statistics class; with a sourceCOP the lookup is narrowed
				// to that object's InstanceID, otherwise instanceId stays null.
				if (!request.isAssociation){
					String instanceId = null;
					if (request.sourceCOP != null){
						// association either to IBMTSESS_vOlume >IBMTESSVolumeStatistics or superclass
						try{
							instanceId = (String) getFastProperty(0, request.sourceCOP, source, "InstanceID").getValue();
						}catch (Exception e){
							TransactionThread.log.exception(e);
							// A failed property fetch still reports the request as handled, so
							// nothing is added and the generic handling is never tried.
							return true;
						}
					}
					// look up config in hashtable. If null return nothing else get instance from that
					// hash.
					PerformanceStatistics performStat = (PerformanceStatistics)perfStatsThreads.get(config.id);
					if ( performStat != null){
						performStat.addStatsInstances(request.cimClass.getName(), instanceId, request.pathOnly, results);
					}
					return true;
				}else{
					String assocClass = request.assocClass.getName();
					// Only the four StatisticalData associations with a source object are answered
					// here; any other association on a statistics class falls through to the
					// generic handling at the end of the method.
					if ((assocClass.equals("IBMTSESS_VolumeStatisticalData") ||
					    assocClass.equals("IBMTSESS_VolumeSpaceStatisticalData") || 
					    assocClass.equals("IBMTSESS_StorageExtentStatisticalData") ||
					    assocClass.equals("IBMTSESS_FCPortStatisticalData")) && request.sourceCOP != null ){
						try{
							CIMValue cimVal = null;
							if (assocClass.equals("IBMTSESS_VolumeStatisticalData")){
								cimVal = getFastProperty(0, request.sourceCOP, "IBMTSESS_Volume", "DeviceID");
							} else if (assocClass.equals("IBMTSESS_VolumeSpaceStatisticalData")){
								cimVal = getFastProperty(0, request.sourceCOP, "IBMTSESS_VolumeSpace", "InstanceID");
							} else if (assocClass.equals("IBMTSESS_FCPortStatisticalData")){
								cimVal = getFastProperty(0, request.sourceCOP, "IBMTSESS_FCPort", "DeviceID");
							} else if (assocClass.equals("IBMTSESS_StorageExtentStatisticalData")){
								cimVal = getFastProperty(0, request.sourceCOP, "IBMTSESS_StorageExtent", "DeviceID");
							}						
							PerformanceStatistics performStat = (PerformanceStatistics)perfStatsThreads.get(config.id);							
							if (performStat != null){
								// The key read above depends on the association: VolumeSpace is
								// matched by InstanceID, the other three by DeviceID.
								performStat.addStatsInstances(source, (String)cimVal.getValue(), request.pathOnly, results);
							}
							return true;
						}catch (CIMException ce){
							TransactionThread.log.exception(ce);
							return true;
						}						
					}
				}
			} else if (source.equals("IBMTSESS_PerformanceStatisticsService")){
				PerformanceStatistics performStat = (PerformanceStatistics)perfStatsThreads.get(config.id);
				if (performStat != null){
					performStat.addServiceInstance(request.pathOnly, results);
				} else {
					// The service instance is reported even when no statistics collector is
					// registered, as a disabled instance, so clients can always find it.
					PerformanceStatistics.addDisabledServiceInstance(getCIMOMHandle(), config.id, request.pathOnly, request.nameSpace, results);
				}				
				return true;
			} else {
				return super.processLocalInstances(request, config, results, nameSpace,isAssociation);
			}			
		}	
		return super.processLocalInstances(request, config, results, nameSpace,isAssociation);	
	}
	
	/**
	 * perfStatsThreads is keyed by DeviceConfiguration.id; these three methods are the only ways
	 * to register, fetch or drop a device's statistics collector.
	 */
	public PerformanceStatistics getPerformanceStatistics(String id){
		return (PerformanceStatistics)perfStatsThreads.get(id);
	}

	public void removePerformanceStatistics(String id){
		perfStatsThreads.remove(id);
	}

	public void putPerformanceStatistics(String id, PerformanceStatistics stats){
		perfStatsThreads.put(id, stats);
	}
	
	/**
	 * Process performance statistics association instances (from a statistics
	 * class to its volume, volume space, storage extent or FC port).
	 * @param cop The cop for the class in question.
	 * @param target The target class.
	 * @param config The configuration of the device in question.
	 * @param nameSpace The namespace
	 * @param pathOnly The object path only indicator.
	 */
	public Vector processPerformanceStatisticAssoc(long requestId,
												   CIMObjectPath cop,
												   String target,
												   DeviceConfiguration config,
												   String nameSpace,
												   boolean pathOnly ){
		boolean zeroKeysIndicator = false;
		Vector collection = new Vector();
		Vector instances = new Vector();
		if (cop != null){
			Vector keysToFilterArray = cop.getKeys();
			if (keysToFilterArray == null || keysToFilterArray.isEmpty())
				zeroKeysIndicator = true;
		}
		// A source path without keys means "all": every instance of the target class for this
		// device is enumerated and mapped, ignoring the statistics class.
		if(zeroKeysIndicator)
		{
			// enum all
			RequestContext request = new RequestContext( new CIMClass(target),"CIM_ENUMERATE",null,null,null,false,false,null,null);
			collection = processCimCommand(request,target,null,config);
			filterAssigned(collection,target);
			Vector na = new Vector();
			mapCmdToCim(target,collection,na,nameSpace,pathOnly,config);
			instances.addAll(na);
		} else {			
			// from PerformStatistics to other class 
			try{
				if (cop.getObjectName().equals("IBMTSESS_VolumeStatistics")){
					CIMValue cimValue = getFastProperty(requestId, cop, cop.getObjectName(),"InstanceID");
					String id = (String)cimValue.getValue();
					// InstanceID is split at the first "-": text before it must equal config.id
					// (case-insensitive) and the rest becomes the device key, e.g. "SYS1-1000"
					// gives system "SYS1" and device "1000". An id with no "-" makes indexOf
					// return -1, substring throws, and the catch below logs it and returns
					// whatever was collected so far (empty).
					String systemName = id.substring(0, id.indexOf("-"));
					String deviceId = id.substring(id.indexOf("-") + 1);
					
					// Only targets of the matching class that belong to this device produce a
					// result; otherwise the returned Vector stays empty.
					if (target.equals("IBMTSESS_Volume") && config.id.equalsIgnoreCase(systemName)){
						CIMObjectPath tempCop = new CIMObjectPath(target, nameSpace);
						tempCop.addKey("SystemName",new CIMValue(systemName,DT_STRING));
						tempCop.addKey("DeviceID",new CIMValue(deviceId,DT_STRING));
						tempCop.addKey("SystemCreationClassName", new CIMValue("IBMTSESS_StorageSystem", DT_STRING));
						tempCop.addKey("CreationClassName", new CIMValue("IBMTSESS_Volume", DT_STRING));
						if (pathOnly){
							instances.add(tempCop);
						} else {
							instances.add(getInstance(requestId, tempCop, cimomHandle.getClass(tempCop, false), false));
						}
					}
				} else if (cop.getObjectName().equals("IBMTSESS_VolumeSpaceStatistics")){
					CIMValue cimValue = getFastProperty(requestId, cop, cop.getObjectName(),"InstanceID");
					String id = (String)cimValue.getValue();
					String systemName = id.substring(0, id.indexOf("-"));
					String deviceId = id.substring(id.indexOf("-") + 1);

					if (target.equals("IBMTSESS_VolumeSpace") && config.id.equalsIgnoreCase(systemName)){
						CIMObjectPath tempCop = new CIMObjectPath(target, nameSpace);
						// The VolumeSpace key is rebuilt as systemName + "-" + deviceId, which
						// reproduces the statistics InstanceID in the same form.
						tempCop.addKey("InstanceID",new CIMValue(systemName+"-"+deviceId,DT_STRING ));
						if (pathOnly){
							instances.add(tempCop);
						} else {
							instances.add(getInstance(requestId, tempCop, cimomHandle.getClass(tempCop, false), false));
						}						
					}					
				} else if ( cop.getObjectName().equals("IBMTSESS_StorageExtentStatistics")){
					CIMValue cimValue = getFastProperty(requestId, cop, cop.getObjectName(),"InstanceID");
					String id = (String)cimValue.getValue();
					String systemName = id.substring(0, id.indexOf("-"));
					String deviceId = id.substring(id.indexOf("-") + 1);

					if (target.equals("IBMTSESS_StorageExtent") && config.id.equalsIgnoreCase(systemName)){
						CIMObjectPath tempCop = new CIMObjectPath(target, nameSpace);
						tempCop.addKey("CreationClassName",new CIMValue("IBMTSESS_StorageExtent",DT_STRING ));
						tempCop.addKey("DeviceID",new CIMValue(deviceId,DT_STRING ));
						tempCop.addKey("SystemCreationClassName",new CIMValue("IBMTSESS_StorageSystem",DT_STRING ));
						tempCop.addKey("SystemName",new CIMValue(systemName,DT_STRING ));		

						if (pathOnly){
							instances.add(tempCop);
						} else {
							instances.add(getInstance(requestId, tempCop, cimomHandle.getClass(tempCop, false), false));
						}						
					}											
				} else if (cop.getObjectName().equals("IBMTSESS_FCPortStatistics")){
					CIMValue cimValue = getFastProperty(requestId, cop, cop.getObjectName(),"InstanceID");
					String id = (String)cimValue.getValue();
					String systemName = id.substring(0, id.indexOf("-"));
					String deviceId = id.substring(id.indexOf("-") + 1);
				
					if (target.equals("IBMTSESS_FCPort") && config.id.equalsIgnoreCase(systemName)){
						CIMObjectPath tempCop = new CIMObjectPath(target, nameSpace);
						tempCop.addKey("CreationClassName",new CIMValue("IBMTSESS_FCPort",DT_STRING ));
						tempCop.addKey("DeviceID",new CIMValue(deviceId,DT_STRING ));
						tempCop.addKey("SystemCreationClassName",new CIMValue("IBMTSESS_StorageSystem",DT_STRING ));
						tempCop.addKey("SystemName",new CIMValue(systemName,DT_STRING ));		

						if (pathOnly){
							instances.add(tempCop);
						} else {
							instances.add(getInstance(requestId, tempCop, cimomHandle.getClass(tempCop, false), false));
						}						
					}					
				}			
			}catch (Exception e){
				TransactionThread.log.exception(e);
			}			
		}
		
		return instances;
	}

	/**
	 * Process association instances between the cluster and the storage system.
	 * @param cop The cop for the class in question.
	 * @param target The target class.
	 * @param nameSpace The namespace
	 * @param pathOnly The object path only indicator.
	 * @param config The configuration of the device in question.
	 */
	public Vector processClusterAssoc(long requestId,
											  CIMObjectPath cop,
											  String target, 
											  String nameSpace,
											  boolean pathOnly,
											  DeviceConfiguration config ){

		// it's relationship between cluster and storage system
		boolean zeroKeysIndicator = false;
		Vector collection = new Vector();
		Vector instances = new Vector();
		if (cop != null){
			Vector keysToFilterArray = cop.getKeys();
			if (keysToFilterArray == null || keysToFilterArray.isEmpty())
				zeroKeysIndicator = true;
		}
		// With no keys, direction is picked by class names alone: StorageSystem to Cluster lists
		// this device's clusters, Cluster to StorageSystem builds the single system named
		// config.id.
		if(zeroKeysIndicator)
		{
			// from cluster to storage system
			// from storage system to cluster
			if  (cop.getObjectName().trim().equalsIgnoreCase("IBMTSESS_StorageSystem") &&
				      target.trim().equals("IBMTSESS_Cluster")){
				instances = staticPhysicalComponentProcessing("IBMTSESS_Cluster", collection, config, nameSpace, pathOnly);
			}  else if (cop.getObjectName().trim().equalsIgnoreCase("IBMTSESS_Cluster") &&
						target.trim().equals("IBMTSESS_StorageSystem")) {
				CIMObjectPath temp = new CIMObjectPath("IBMTSESS_StorageSystem");
				temp.setNameSpace(nameSpace);
				CIMInstance tempClass = null, tempInstance = null;
				try{
					tempInstance = cimomHandle.getClass(temp, false).newInstance();
					tempInstance.setProperty("CreationClassName",new CIMValue(new String("IBMTSESS_StorageSystem"),DT_STRING ));
					tempInstance.setProperty("Name",new CIMValue(new String(config.id),DT_STRING ));
					// The key set is taken from a class-based instance so the path carries exactly
					// the class's key properties, filled with CreationClassName and Name.
					temp.setKeys(tempInstance.getKeyValuePairs());
					if (pathOnly){
						instances.add(temp);
					} else {
						instances.addElement(getInstance(requestId, temp, cimomHandle.getClass(temp, false), false));
					}
				}catch(Exception e){
					TransactionThread.log.exception(e);
					// Errors in this method return null rather than an empty Vector; callers must
					// handle both.
					return null;
				}				
			}								
		} else if (cop.getObjectName().trim().equalsIgnoreCase("IBMTSESS_StorageSystem") &&
				 target.trim().equals("IBMTSESS_Cluster")){
			// from storage system to cluster
			try{				
				CIMValue cimValue = getFastProperty(requestId, cop, cop.getObjectName(),"Name");
				// The system Name selects the DeviceConfiguration from the shared id2DevConf
				// table, which may be a different device than config.
				DeviceConfiguration realConfig = (DeviceConfiguration) id2DevConf.get((String)cimValue.getValue());			
				instances = staticPhysicalComponentProcessing("IBMTSESS_Cluster", collection, realConfig , nameSpace, pathOnly);
			}catch(CIMException e){
				TransactionThread.log.exception(e);
				return null;
			}
		} else if (cop.getObjectName().trim().equalsIgnoreCase("IBMTSESS_Cluster") &&
		  		   target.trim().equals("IBMTSESS_StorageSystem")){
			// from cluster to storage system
			try{
				CIMValue cimValue = getFastProperty(requestId, cop, cop.getObjectName(), "Name");
				String arg = new String((String)cimValue.getValue()); 
				// A cluster Name is expected to begin with the system name followed by "-", e.g.
				// "SYS1-0" gives "SYS1"; a name without "-" throws and the method returns null.
				String systemName = arg.substring(0,arg.indexOf("-"));
												
				CIMObjectPath temp = new CIMObjectPath("IBMTSESS_StorageSystem");
				temp.setNameSpace(nameSpace);		
						
				CIMInstance tempInstance = cimomHandle.getClass(temp, false).newInstance();
				tempInstance.setProperty("CreationClassName",new CIMValue(new String("IBMTSESS_StorageSystem"),DT_STRING ));
				tempInstance.setProperty("Name",new CIMValue(new String(systemName),DT_STRING ));
				temp.setKeys(tempInstance.getKeyValuePairs());
				if (pathOnly){
					instances.add(temp); 
				} else {
					instances.addElement(getInstance(requestId, temp, cimomHandle.getClass(temp, false), false));
				}					
			}catch(Exception e){
				TransactionThread.log.exception(e);
				return null;
			}
		}
		return instances;
	}

	/**
	 * Process Based On association instances between volumes and storage extents.
	 * @param cop The cop for the class in question.
	 * @param target The target class.
	 * @param config The configuration of the device in question.
	 * @param nameSpace The namespace
	 * @param pathOnly The object path only indicator.
	 */ 
	public Vector processBasedOn(long requestId,
											CIMObjectPath cop,
										    String target,
										    DeviceConfiguration config,
										    String nameSpace,
											boolean pathOnly ){
		boolean zeroKeysIndicator = false;
		Vector filterKeysArray = new Vector();
		Vector filterValuesArray = new Vector();
		Vector collection = new Vector();
		Vector instances = new Vector();
		if (cop != null){
			Vector keysToFilterArray = cop.getKeys();					
			if (keysToFilterArray == null || keysToFilterArray.isEmpty())
				zeroKeysIndicator = true;
			}
		// enumeration request used by both paths
		RequestContext request = new RequestContext( new CIMClass(target),"CIM_ENUMERATE",null,null,null,false,false,null,null);
		if(zeroKeysIndicator)
		{
				collection = processCimCommand(request,target,null,config);
				filterAssigned(collection,target);
				Vector na = new Vector();
				mapCmdToCim(target,collection,na,nameSpace,pathOnly,config);
				instances.addAll(na);		
				return instances;
			}else{
			try{
				if(cop.getObjectName().equals("IBMTSESS_Volume")){
					CIMValue cimValue = getFastProperty(requestId, cop, cop.getObjectName(),"vs");
					String id = (String)cimValue.getValue();				

					cimValue = getFastProperty(requestId, cop, cop.getObjectName(),"SystemName");
					String systemName = (String)cimValue.getValue();
					
					if (target.equals("IBMTSESS_StorageExtent") && config.id.equalsIgnoreCase(systemName)){
						cimValue = getFastProperty(requestId, cop, cop.getObjectName(),"Redundancy");
						String redundancy = (String)cimValue.getValue();
						// Volumes whose Redundancy is "undefined" have no backing extents, so
						// nothing is returned for them.
						if (!redundancy.equalsIgnoreCase("undefined")){
							// The filter pairs the volume's "vs" value with BasedOn=DG to collect
							// matching VolumeSpace entries; each result has the form key=value and
							// only the part after the first "=" is used as the extent DeviceID.
							filterValuesArray.add("vs");
							filterKeysArray.add("BasedOn=DG");
						
							Vector temp2 = processCimCommand(request,"IBMTSESS_VolumeSpace",filterValuesArray,config);
							Vector allArr = new Vector();
							filter(temp2, allArr, filterValuesArray, filterKeysArray, cop, 0);
						
							for (int i = 0 ; i < allArr.size(); i++){
								String temp = (String)allArr.get(i);
								String tempValue = temp.substring(temp.indexOf("=") + 1);							
								CIMObjectPath tempCop = new CIMObjectPath(target, nameSpace);
								tempCop.addKey("SystemName",new CIMValue(systemName,DT_STRING));
								tempCop.addKey("DeviceID", new CIMValue(tempValue, DT_STRING));
								tempCop.addKey("SystemCreationClassName", new CIMValue("IBMTSESS_StorageSystem",DT_STRING));
								tempCop.addKey("CreationClassName", new CIMValue("IBMTSESS_StorageExtent",DT_STRING));
								if (pathOnly){
									instances.add(tempCop);
								}  else {
									instances.add(getInstance(requestId, tempCop, cimomHandle.getClass(tempCop, false), false));
								}							
							} // for
						}						
					} 				
				}else if((cop.getObjectName().equals("IBMTSESS_StorageExtent"))){
					CIMValue cimValue = getFastProperty(requestId, cop, cop.getObjectName(),"DeviceID");
					String id = (String)cimValue.getValue();

					cimValue = getFastProperty(requestId, cop, cop.getObjectName(),"SystemName");
					String systemName = (String)cimValue.getValue();
				
					if (target.equals("IBMTSESS_Volume") && config.id.equalsIgnoreCase(systemName)){				
						// The reverse direction swaps the filter: DG=BasedOn finds the volume
						// spaces on this extent, then the volumes are filtered against that list
						// before being mapped to CIM.
						filterValuesArray.add("DG=BasedOn");
						filterKeysArray.add("vs");
					
						Vector temp = processCimCommand(request,"IBMTSESS_VolumeSpace",filterValuesArray,config);				
						Vector allArr = new Vector();
						filter(temp, allArr, filterValuesArray, filterKeysArray, cop, 0);
					
						Vector tempArray = processCimCommand(request,"IBMTSESS_Volume",filterValuesArray,config);
						filter(tempArray, allArr, null, null, cop, 0);
						Vector na = new Vector();
						mapCmdToCim(target,tempArray,na,nameSpace,pathOnly,config);
						instances.addAll(na);
					}										
				}
			}catch(Exception e){
				TransactionThread.log.exception(e);
			}				
		}
		return instances;
	}
	
	




    // cache for volume space and its SS ID

    // cache for vol space and format:redundancy

    // cache for TicketTaker

    // cache for NI Event Connection, so that we can reuse same connection
        
    /**
     * Special handling for Capabilities: enumerates the protocol controller
     * masking capabilities when they are requested.
     * 
     * @param requestID
     * @param path
     * @param strClass
     * @param strNameSpace
     * @param acceptsLocalizable
     * @return
     */
    public Vector processPCMCapability(long requestID, CIMObjectPath path, String strClass, String strNameSpace,
            boolean acceptsLocalizable) {
        Vector retval = new Vector();
        Vector initVect = new Vector();
        boolean hasOServiceAffiliates = false;
        // A path with no keys is a class-level request, so every capability instance is returned.
        if (path != null) {        
            Vector prptyKeys = path.getKeys();
            if (prptyKeys == null || prptyKeys.isEmpty()) {
                hasOServiceAffiliates = true;
            }
        }

        if (!hasOServiceAffiliates) {
            // When the path has keys, the capabilities are returned only when the source object is
            // the storage system; any other source gives an empty result.
            if (strClass.equals("IBMTSESS_ProtocolControllerMaskingCapabilities")) {
                String oService = path.getObjectName();
                if (oService.equals("IBMTSESS_StorageSystem")) {
                    initVect.addAll(doServiceProcessing(strClass, null, strNameSpace, acceptsLocalizable,
                            null));
		            retval.addAll(initVect);
		            return retval;
                } 
                else {
                    return retval;
                }
            }
        } 
        else {
            if (strClass.equals("IBMTSESS_ProtocolControllerMaskingCapabilities")) {
                retval.addAll(doServiceProcessing(strClass, null, strNameSpace, acceptsLocalizable,
                                              null));
                return retval;
            }
        }
        return retval;
    }

    /**
     * Caches the SS ID of each volume space, keyed by its instance ID.
     */
    private void cacheVsSSID() {
        // Any failure is logged and swallowed, which leaves the cache partly filled; getSSID then
        // returns null for entries not reached.
        try {
            vsSSIDs.clear();
            CIMObjectPath mpath = new CIMObjectPath("IBMTSESS_VolumeSpace", "\\root\\ibm");
            Vector v = this.enumInstances(0, mpath, false, this.cimomHandle.getClass(mpath, false), false);
            for (int i = 0; i < v.size(); i++) {
                String devicePath = null;
                CIMInstance vs = (CIMInstance) v.get(i);
                devicePath = (String) vs.getProperty("InstanceID").getValue().getValue();
                // The table was cleared above, so this only skips a second instance that shares an
                // InstanceID; the first one seen wins.
                // A volume space without an SS ID (2107, 1750) is left out.
                if (!vsSSIDs.containsKey(devicePath) && vs.getProperty("ssID").getValue() != null) {
                    String strSSid = (String) vs.getProperty("ssID").getValue().getValue();
                    // A "***" SS ID is replaced only when the hex lss is 0x10 or more; lower
                    // values keep "***".
                    if (strSSid.equals("***")) {
                        String strLss = (String) vs.getProperty("lss").getValue().getValue();
                        int lss = Integer.parseInt(strLss, 16);
                        if (lss >= 0x10) {
                            // The lss is appended in decimal after "ff", so lss "1a" (26) gives
                            // "ff26".
                            strSSid = new StringBuffer().append("ff").append(lss).toString();
                        }
                    }
                    vsSSIDs.put(devicePath, strSSid);
                }
            }
        } catch (Exception e) {
            TransactionThread.log.exception(e);

        }

    }

    /**
     * This is a lazy lookup. A miss rebuilds the whole cache from a fresh enumeration, so an
     * unknown ID costs one full enumeration per call and still returns null.
     */
    public String getSSID(String InstanceId) {
        String strSSID = (String) vsSSIDs.get(InstanceId);
        if (strSSID == null) {
            cacheVsSSID();
            strSSID = (String) vsSSIDs.get(InstanceId);
        }
        return strSSID;
    }

    /**
     * Caches "format:redundancy" of each volume space, keyed by its instance ID.
     */
    private void cacheVsFormatRedundancy() {
        try {
            vsFormatRedundantS.clear();
            CIMObjectPath mpath = new CIMObjectPath("IBMTSESS_VolumeSpace", "\\root\\ibm");
            Vector v = this.enumInstances(0, mpath, false, this.cimomHandle.getClass(mpath, false), false);
            for (int i = 0; i < v.size(); i++) {
                String devicePath = null;
                CIMInstance vs = (CIMInstance) v.get(i);
                devicePath = (String) vs.getProperty("InstanceID").getValue().getValue();
                if (!vsFormatRedundantS.containsKey(devicePath)) {
                    String strFormat = (String) vs.getProperty("format").getValue().getValue();
                    Object oRedundancies = vs.getProperty("redundancy").getValue().getValue();
                    String redundancies[] = null; 
                    // The redundancy property may arrive as a Vector or as a String array; both
                    // are turned into an array so that only its first entry is used.
                    if (oRedundancies instanceof Vector) {
                    	Vector vRedundancies = (Vector) oRedundancies;
						redundancies = (String[])vRedundancies.toArray(new String[0]);
                    } else {
                    	redundancies = (String[])oRedundancies;
                    }
                	// With no redundancy value, the entry is still cached as "format:" with
                	// nothing after the colon, so later lookups do not trigger another rebuild.
                	if (null != redundancies && redundancies.length > 0) {
                		vsFormatRedundantS.put(devicePath, new StringBuffer().append(strFormat).append(":")
                            .append(redundancies[0]).toString());
                	} else {
                		vsFormatRedundantS.put(devicePath, new StringBuffer().append(strFormat).append(":").toString());
                	}
                }
            }
        } catch (Exception e) {
            TransactionThread.log.exception(e);

        }

    }

    /**
     * This works like getSSID: a miss rebuilds the format:redundancy cache once and returns null
     * if the ID is still absent.
     */
    public String getFormatRedundancy(String InstanceId) {
        String strVsFormatRedundant = (String) vsFormatRedundantS.get(InstanceId);
        if (strVsFormatRedundant == null) {
            cacheVsFormatRedundancy();
            strVsFormatRedundant = (String) vsFormatRedundantS.get(InstanceId);
        }
        return strVsFormatRedundant;
    }

    /**
     * This drops one entry, so the next getFormatRedundancy for that ID rebuilds the cache from
     * current data.
     */
    public void removeVSFormatRedundancy(String InstanceId) {
        if (null != InstanceId) {
            vsFormatRedundantS.remove(InstanceId);
        }
    }

    public TicketTaker getTT() {
        return tt;
    }

    public Vector processMM(RequestContext context, DeviceConfiguration devConf) throws CIMException {
        Vector result = null;

        // Both exception kinds are logged here and then rethrown unchanged, so callers still see
        // the original failure.
        try {
            result = essNNNHandler.processRequest(context, devConf);
        } 
        catch (CIMException e) {
            TransactionThread.log.exception(e);
            throw e;
        } 
        catch (RuntimeException re) {
            TransactionThread.log.exception(re);
            throw re; 
        }

        return result;

    }

    public EssNNNHandler getNNNHandler() {
        return essNNNHandler;
    }

    private DeviceConfiguration getDeviceConfigurationFromIP(String ipAddr) {
        if (null == ipAddr) {
            return null;
        }

        // A device matches on any of its four addresses, and the first configuration found in
        // table order is returned.
        for (Enumeration enu = id2DevConf.elements(); enu.hasMoreElements();) {
            DeviceConfiguration devConf = (DeviceConfiguration) enu.nextElement();
            if (ipAddr.equals(devConf.ipAddress) || ipAddr.equals(devConf.ipAddressA)
                    || ipAddr.equals(devConf.apiIpAddress) || ipAddr.equals(devConf.apiIPAddressA)) {
                return devConf;
            }
        }

        return null;
    }

    public Object getAPIService(String ipAddress) {
        if (ipAddress == null || ipAddress == "") {
            return null;
        }
        Vector v = null;
        // A caller may pass an address that has no service list of its own; ipToIPA maps it to the
        // address under which the services are registered.
        if (!apiServices.containsKey(ipAddress) && ipToIPA.containsKey(ipAddress)) {
            ipAddress = (String) ipToIPA.get(ipAddress);
        }

        v = ((Vector) apiServices.get(ipAddress));
        if (v != null && !v.isEmpty()) {
            // Math.round can yield v.size() itself (size 3, random 0.9 gives round(2.7) = 3), so
            // that result is pulled back to the last index; every other result is already a valid
            // index.
            int pick = (int) Math.round(Math.random() * v.size());

            if (pick >= v.size()) {
                pick = pick - 1;
            }
            return v.get(pick);
        }
        return null;
    }

    public EssNIEventHandler getEventHandler(String handlerKey) {
        return (EssNIEventHandler) hEssNIEventHandlers.get(handlerKey);
    }    
    
    public void putNIEventConnection(String key, NIServices value) {
        niEventConnections.put(key, value);
    }

    public NIServices getNIEventConnection(String key) {
        return (NIServices) niEventConnections.get(key);
    }

    
    public void putApiService(String key, java.util.Vector v) {
        apiServices.put(key, v);
    }

    public Hashtable getDiskCtInfo(DeviceConfiguration devConf) {
        return getDiskGrpCt(getDiskGrp(this, devConf));

    }

    
    // processing of the association between storage systems and their client setting data
    public Vector processSystemElementSettingData(long requestID, CIMObjectPath storageSubsystemPath, String setDataName, String namespace,
                boolean acceptLocalizable) throws Exception {
            Vector result = new Vector();
            new RequestContext(new CIMClass(setDataName), "CIM_ENUMERATE", null,
                            null, null, false, false, null, null);

            /*
             * Check if the path contains Keys
             */
            boolean hasOServiceAffiliates = false;
            // An unkeyed path means the association is being asked for at class level, so all
            // instances of the target class are returned without filtering.
            if (storageSubsystemPath != null) {
                Vector prptyKeys = storageSubsystemPath.getKeys();
                if (prptyKeys == null || prptyKeys.isEmpty()) {
                    hasOServiceAffiliates = true;
                }
            }

            if (hasOServiceAffiliates) {
            	
            	if ((setDataName.equals("IBMTSESS_StorageClientSettingData")
            		&& storageSubsystemPath.getObjectName().equals("IBMTSESS_StorageSystem"))
            	    ||(setDataName.equals("IBMTSESS_StorageSystem")
            		&& storageSubsystemPath.getObjectName().equals("IBMTSESS_StorageClientSettingData"))){
            	    
	                    CIMObjectPath op = new CIMObjectPath(setDataName, namespace);
	                    Enumeration foo = cimomHandle.enumInstances(op, true, false);
	                    while (foo.hasMoreElements()) {
	                        CIMInstance inst = (CIMInstance) foo.nextElement();
	                        // Callers that pass acceptLocalizable get object paths back; otherwise
	                        // they get the full instances.
	                        result.add(acceptLocalizable ? new CIMObjectPath(inst) : inst);
	                    }

	                    return result;
            	}
            }
            else {
            	if (setDataName.equals("IBMTSESS_StorageSystem")
            			&& storageSubsystemPath.getObjectName().equals("IBMTSESS_StorageClientSettingData")){
                    CIMObjectPath op = new CIMObjectPath(setDataName, namespace);
                    Enumeration ssList = cimomHandle.enumInstances(op, true, false);
                    //get request setting id
                    String settingID = getFastProperty(requestID, storageSubsystemPath, storageSubsystemPath.getObjectName(), "InstanceID").getValue().toString();
                    //keep only the systems that the setting id applies to
                    while (ssList.hasMoreElements()) {
                        CIMInstance sor = (CIMInstance) ssList.nextElement();
                        String ssDevName = sor.getProperty("Name").getValue().getValue().toString();
                        DeviceConfiguration devConf = (DeviceConfiguration) id2DevConf.get(ssDevName);
						// Bit 0x2 of the setting type marks a setting for ESSNNN devices, and bit
						// 0x1 marks one for other devices. A type of 3 applies to both kinds.
						int nSetType = Utils.getSettingType(settingID);
                        // A system is kept unless it is ESSNNN and lacks bit 0x2, or it is not
                        // ESSNNN and lacks bit 0x1.
                        if (!(devConf.isESSNNN && ((nSetType & 0x2) != 2)) 
                				&& !(!devConf.isESSNNN && ((nSetType & 0x1) != 1))) {
                        	//Add device only if the settingID pertains to it
                            result.add(acceptLocalizable ? new CIMObjectPath(sor): sor);
                        } 
                    }
            	} else if(setDataName.equals("IBMTSESS_StorageClientSettingData")
            			&& storageSubsystemPath.getObjectName().equals("IBMTSESS_StorageSystem")){

                    //Get device name, and then its configuration
                    String ssDevName = getFastProperty(requestID, storageSubsystemPath, storageSubsystemPath.getObjectName(), "Name").getValue().toString();
                    // The device name from the path is the key into id2DevConf, and the same key
                    // is used for every setting checked below.
                    DeviceConfiguration devConf = (DeviceConfiguration) id2DevConf.get(ssDevName);
                    boolean isESSNNN = devConf.isESSNNN;
                    
                    //keep only the setting data that applies to this device
                    CIMObjectPath op = new CIMObjectPath(setDataName, namespace);
                    Enumeration sdoList = cimomHandle.enumInstances(op, true, false);

					while (sdoList.hasMoreElements()) {
						CIMInstance inst = (CIMInstance) sdoList.nextElement();
                        int nSetType = Utils.getSettingType((String) inst.getProperty("InstanceID").getValue().getValue());
                        // This is the same bit rule as the storage-system direction, applied to
                        // each setting's own InstanceID.
                        if (!(isESSNNN && ((nSetType & 0x2) != 2)) 
                        		&& !(!isESSNNN && ((nSetType & 0x1) != 1))) {
                        	result.add(acceptLocalizable ? new CIMObjectPath(inst) : inst);
                        }                          
					}
            	}
            }
            
            return result;
    }
}
