package com.ibm.provider.ess;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.cim.UnsignedInt64;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.GenericProvider;
import com.ibm.provider.ess.cache.NCache;
import java.math.BigInteger;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This is the ESS provider.  It inherits from GenericProvider and includes the property mappings
 * for the ESS when dealing with command line assisted discovery.
 */

public class EssProvider extends GenericProvider implements EssProviderConstants {

	/**
	 * Rank-ID lookup shared by all instances, keyed by the ESS id (configuration.id); VolumeSpace
	 * and PhysicalPackage read an ArrayRankID from it. Hashtable makes single get/put calls
	 * synchronized.
	 */
	public static Hashtable essRankIDs = new Hashtable();
	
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

                        	// exec the esscli command and retry in case of failure
                        	while(retry) {
                            		process = Runtime.getRuntime().exec(command);
                            		EssCLICmdHandler.getResultFromProcess(process, rawData, true);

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
                            EssCLICmdHandler.updateCache(configuration.ipAddress, "diskgroup-fmtdg,raid,width,dcap,rpm,dd,loc,status", rawData);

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

}
