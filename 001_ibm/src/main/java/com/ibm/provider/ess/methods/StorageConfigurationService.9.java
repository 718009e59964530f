package com.ibm.provider.ess.methods;

import com.ibm.cim.CIMException;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.GenericProvider;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.ess.EssCLICmdHandler;
import com.ibm.provider.ess.EssProvider;
import com.ibm.provider.ess.EssProviderConstants;
import com.ibm.provider.ess.PrimeCache;
import com.ibm.provider.ess.Utils;
import com.ibm.provider.ess.connection.NIConnection;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import com.ibm.storage.util.ObjectPipeStateException;
import com.ibm.storage.util.tickettaker.Ticket;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class implements all methods of
 * IBMTSESS_StorageConfigurationService class
 */
public class StorageConfigurationService
   extends MethodLoadCommon
   implements EssProviderConstants
{
    /**
     * Delay in milliseconds before the cache is primed after deletions.
     */
    public static final long UPDATE_SLEEP;



    /**
        * Delete the given volumespace through CLI
        * Cycle through the input parameter and get volumespace instance id
        */
    public CIMValue DeleteStoragePools(ProviderContext context,
                                       Vector inParms)
        throws CIMException
    {
    
         	try {
            TransactionThread.log.debugEntry("Input Parameters Pools ", inParms);
            Object objResult = null;
    		Object soc = null;
			GenericProvider gp  = context.source;
			DeviceConfiguration config  = context.config;
            if (inParms == null || inParms.size() == 0) 
                return createReturnValue(INVALID_INPOOL,
                                         " At least one Pool must be specified.",
                                         null);
					
            boolean ESSreturn = true;
			int  reterror = 0;

            // normal case 
		 	String basedon[] = null;
		 	// basedon is only filled on the non-NNN path. It is passed to deleteStoragePools2105
		 	// and read there to match disk group keys.
		 	if (!config.isESSNNN())
		 		basedon = new String[inParms.size()];	

            String results[] = new String[inParms.size()];
            String vsids[] = new String[inParms.size()];

            for (int i = 0; i < inParms.size(); i++) {

                // get the corresponding vs COP 
                if (inParms.elementAt(i) == null) {
                    createReturnValue(INVALID_INPOOL,
                                " Pool at position " + i + " is null", null);
                                results[i] =  createReturnValue(INVALID_INPOOL,
                                " Pool at position " + i + " is null", null).toString();

                    reterror++;
                    continue;
                }
                // An invalid entry is left as its original string and is not converted to a COP.
                CIMObjectPath cop = getCOP((String) inParms.get(i));

                if (cop == null) 
                {
                    results[i] =  createReturnValue(INVALID_INPOOL,
                                " Pool at position " + i + " is invalid", null).toString();
                    reterror++;
                    continue;
                }else{
                    // Replace the path string with its parsed COP at the same index. The vector
                    // size does not change, so the count check after the loop and the later casts
                    // to CIMObjectPath line up with position i.
                    inParms.add(i, cop);
                    inParms.remove(i + 1);
                }
		 		if (!config.isESSNNN()){
				    try{
				    	// A failed "basedon" lookup is only logged and leaves basedon[i] null, so
				    	// validation of the pool goes on.
				    	basedon[i] = gp.getFastProperty(0, (CIMObjectPath) inParms.elementAt(i), 
        				((CIMObjectPath) inParms.elementAt(i)).getObjectName(), "basedon").toString();
        			}catch(Exception e){
        				TransactionThread.log.exception(e);
					}
				}
				
				if (!((CIMObjectPath) inParms.elementAt(i)).getObjectName().equals("IBMTSESS_VolumeSpace")) {
                         results[i] = createReturnValue(INVALID_INPOOL,
                                " Pool at position " + i + " is not ESS_VolumeSpace object", null).toString();
                                ESSreturn = false;
                reterror++;
                continue;
            }
                // required parameter
            Vector vscopkeys = ( (CIMObjectPath) inParms.elementAt(i)).getKeys();
            for (int j = 0; j < vscopkeys.size(); j++) {
                CIMProperty proid = (CIMProperty) vscopkeys.get(j);
                if (proid.getName().equals("InstanceID"))
                     vsids[i] = (String) proid.getValue().getValue();
            }
            CIMProperty essid = null;
                if (vsids[i] == null || vsids[i].length() == 0 ) {
                results[i] =  createReturnValue(INVALID_INPOOL,
                                " VolumeSpace at position " + i + "(vs is null)" , null).toString();
                ESSreturn = false;
                reterror++;
                continue;
            }
                else {
                    // InstanceID holds the ESS id and the volumespace id separated by "-"
                    int b = vsids[i].indexOf("-");
                    String vsessid = vsids[i].substring(0,b);
                    vsids[i] = vsids[i].substring(b + 1);

                    //ESS derives and validate the ess from StorageConfigurationService
                    if (vsessid == null) {

                        results[i] =  createReturnValue(INVALID_INPOOL,
                                " ESS id in VolumeSpace at position " + i + " is null" , null).toString();
                        ESSreturn = false;
                        reterror++;
                        continue;
                    }
                    else if (!vsessid.equalsIgnoreCase(config.id)) {

                        results[i] =  createReturnValue(INVALID_INPOOL,
                                " VolumeSpace at position " + i + " is from different ESS as StorageConfigurationService" , null).toString();
                        ESSreturn = false;
                        reterror++;
                        continue;
                    }
                }
            }

            // Every rejected entry adds one to reterror, so equality means no entry is usable. In
            // that case only the per-position messages in NIResults are returned and no CLI call
            // is made.
            if (inParms.size() == reterror) {
                if (context.out == null)
                    context.out = new Vector();
                CIMProperty pro = new CIMProperty("NIResults",
                                                  new CIMValue(results));
                context.out.addElement(pro);
                return createReturnValue(INVALID_INPOOLS,
                        " all VolumeSpace elements passed in are invalid or null", null);
            }

			if (config.isESSNNN()) {   
				return deleteStoragePoolsNNN(context, inParms, results, vsids, ESSreturn); 
			}else { 
		    	return deleteStoragePools2105(context, inParms, results, basedon, vsids, ESSreturn); 
		    }
			 
        }

        catch (Exception e) {
            TransactionThread.log.exception(e);
            // Any unexpected exception during validation, or on the 2105 path, is logged and
            // returned as code 4.
            return createReturnValue(4L, "Exception caught in DeleteStoragePools");
        }
    }

    /**
     * Deletes each validated volumespace through esscli, then waits, primes the cache and issues
     * one ticket per non-null input. Each entry gets its own message in results. ESSreturn turns
     * false if any delete fails, which leads to PARTIAL_SUCCESS.
     */
    private CIMValue deleteStoragePools2105( ProviderContext context, Vector inParms, String[] results, String[] basedon, String[] vsids, boolean ESSreturn) throws 
	    	NumberFormatException {
		
		CIMOMHandle ch = context.source.getCIMOMHandle();
		GenericProvider gp  = context.source;
		DeviceConfiguration config  = context.config;
		Vector vs = new Vector();
		for (int i = 0; i < vsids.length; i++) {
			// Entries rejected during validation keep a null or empty vsid and are skipped here.
			if (vsids[i] != null && vsids[i].length() != 0){
			   	try {
					String ipAddress = config.ipAddressA;
					// Four command words, plus "-b <ip>" in front when ipAddressA is set, which
					// gives six arguments.
					int argLen = 4;
						if (ipAddress != null && !ipAddress.equals("")){
							argLen += 2;
						}
					String args[] = new String[argLen];
					int offset = 0;
					if(argLen == 6){
						args[0] = "-b";
						args[1] = ipAddress;
						offset = 2;
					}// Build CLI command
					args[0+offset] = "delete"; 
					args[1+offset] = "volumespace";
					args[2+offset] = "-d";
					args[3+offset] = "ess="+config.id+" vs="+ vsids[i];
				
					String[] cliCommand = EssCLICmdHandler.buildCLICommand(config,args);
				
					// set the output from esscli
					int retryCnt = 0; 
					boolean retryNeeded = true;
				
					// The command is retried while the last output line reports "Operation
					// Failed.". The loop stops after the (MAX_RETRY + 1)-th failed run.
					while (retryNeeded) {
						Process cliProcess = Runtime.getRuntime().exec(cliCommand);
						Vector stdError = new Vector();
						EssCLICmdHandler.getResultFromProcess(cliProcess, vs, stdError);
						String errorMsg = null;
						for (int e = 0; e < stdError.size(); e++) {
							String tmp = (String)stdError.elementAt(e);
							if (!tmp.equals("")){
								errorMsg = tmp;
								break;
							}
						}
						if (vs.size() > 0 && ((String)vs.get(vs.size()-1)).indexOf("Operation Failed.") != -1){
							retryNeeded = true;	 
							retryCnt++;
							if (retryCnt > EssCLICmdHandler.MAX_RETRY) {             
								retryNeeded = false;
								EssCLICmdHandler.sendProcessIndication(gp,"Error communicating with ESS Specialist for CLI at " +
									config.ipAddress);
								results[i] = createReturnValue(ESSCLI_DELETE_VOLUMESPACE_FAILED,
										" Retry attempts exceeded", null).toString();
										ESSreturn = false;  
							}else { 
								retryNeeded = true;
								createReturnValue(ESSCLI_DELETE_VOLUMESPACE_FAILED,
									" Trying again..." , null);
								Thread.sleep(EssCLICmdHandler.RETRY_SLEEP);
							} 
							// The output is cleared so the next attempt is judged only on its own
							// lines.
							vs.clear();
						}else {
							retryNeeded = false;
							((EssProvider)context.source).removeVSFormatRedundancy(config.id+"-"+vsids[i]);	
						}	
				
					}
			 	}catch (Exception e) {
						TransactionThread.log.exception(e);
			
						results[i] = createReturnValue(ESSCLI_DELETE_VOLUMESPACE_FAILED,
					   "Exception occured.", null).toString();
						ESSreturn = false; 
				}

				// no output counts as a failed CLI call
				String line = vs.isEmpty() ? "" : (String) vs.get(vs.size() - 1);

				// Success is decided only by the last output line containing "Operation
				// Successful". Any other text is reported as an esscli failure.
				if (line.indexOf("Operation Successful") == -1) {
					// return the esscli error
					results[i] = createReturnValue(ESSCLI_DELETE_VOLUMESPACE_FAILED,
						"esscli not successful", null).toString();
						ESSreturn = false; 
				}
				else {
			
					TransactionThread.log.debugMessage("A volumespace is deleted", null);
					// invalidate the cache
					EssCLICmdHandler.clearCache(config.ipAddress);
					EssProvider.getDeleteCounter();
					String mData = "";
					Enumeration ctList = ((EssProvider)context.source).getDiskCtInfo(config).keys();
					while(ctList != null && ctList.hasMoreElements()) {
						String tmp = (String)ctList.nextElement();
						// Keys that contain this pool's basedon value give mData, taken as the
						// text after the first ":".
						if (tmp.indexOf(basedon[i]) != -1){
							mData = tmp.substring(tmp.indexOf(":")+1);
						}
					}
		     
						Vector report = EssCLICmdHandler.lookupCache(config.ipAddress,
																	"diskgroup-fmtdg,raid,width,dcap,rpm,dd,loc,status");
						Vector labels = new Vector();    
						String fmtdg = null;
						String dg = null;
						String dd = null;
						String raid = null;
						String redun = null;
						String dcap = null;
						if (report != null) {
				   
							for (int i1 = 0; i1 < report.size(); i1++) {
				
								String data1 = (String) report.get(i1);
								// The header and first record line numbers come from the provider
								// dictionary. Lines before the first record are ignored, apart
								// from the header.
								if (i1 == context.source.getDictionary().getHeaderLineNumber()) {
									labels = (Vector) context.source.createHeader(data1);
							   } else {
								   if (i1 >= context.source.getDictionary().getRecordStartLineNumber()) {
										StringTokenizer parse = new StringTokenizer(data1);
										for (int i2 = 0; i2 < labels.size(); i2++) {
											String label = (String) labels.get(i2);
											// Expects at least one token per header label. A
											// shorter line throws NoSuchElementException, which is
											// caught by the catch in DeleteStoragePools.
											String token = parse.nextToken();
											if (label.equalsIgnoreCase("DG")) {
												dg = token;
												
											}else if (label.equalsIgnoreCase("Redundancy"))
												redun = token;
											else if (label.equalsIgnoreCase("DCap(GB)"))
												dcap = token;
												
											// "***" marks a capacity with no number, so it is
											// never parsed.
											if (dcap != null && !dcap.equalsIgnoreCase("***")) {
												long tmpDcap = (long)(Float.valueOf(dcap).floatValue() * 8000);
								  			}// fi !***
								  			
							  			}// for labels
							    	}// data line
								}// data after Header
							}
						}// report != null
					
					}
			}
		}
				// Runs once after all deletes. The sleep of UPDATE_SLEEP milliseconds comes before
				// a PrimeCache thread refreshes the data.
				try {
								// Delay event and data update for delay seconds 
					Thread.sleep(UPDATE_SLEEP);
					// prime the cache now
					(new PrimeCache(config, ch)).start();
			  	} catch (Exception e) {
							TransactionThread.log.exception(e);
			  	}
			
			// trigger the event
			for (int i = 0; i < inParms.size(); i++) {
				// Entries that were null in the input are skipped, but every other input entry
				// gets a ticket whether or not its delete took place.
				if (inParms.elementAt(i) != null){
					try {
						Ticket ticket = new Ticket(new Object[] {inParms.elementAt(i)});
					
						((EssProvider)context.source).getTT().issueTicket(ticket);
				  	} catch (ObjectPipeStateException e) {
							TransactionThread.log.exception(e);
				  	}catch (Exception e) {
							TransactionThread.log.exception(e);
						}
			   	}	
		   	}
		if (context.out == null)
			context.out = new Vector();
			// NIResults is always added to context.out, with one message per input position.
			// Successful positions stay null.
			CIMProperty pro = new CIMProperty("NIResults",
				new CIMValue(results));
			context.out.addElement(pro);
		   
			// Any failed entry makes the whole call report PARTIAL_SUCCESS, even when every delete
			// failed.
			if (ESSreturn != true) 
				return createReturnValue(PARTIAL_SUCCESS, null, null);
		
		TransactionThread.log.debugExit("Output Parameter Job NIResults", null, results);
			
		return createReturnValue(0L,"");
	    
	}

	

   

	/**
	 * Releases each rank in order. The first exception is logged and ends the loop, so later ranks
	 * are left unreleased. The connection is released in every case, and cimVal is returned
	 * unchanged.
	 */
	private CIMValue releaseRanks(NILogicalConfigurationService nlcs, List niranks, CIMValue cimVal, NIConnection nic) {
		try {
			for (int i = 0; i < niranks.size(); i++) {
				Utils.showNIMethodParams("NILogicalConfigurationService",
					"releaseRank", niranks.get(i));
				Object rlsPool = nlcs.releaseRank((NIRankID)niranks.get(i));
				
				Utils.logNIResultValue("NILogicalConfigurationService",
					"releaseRank", rlsPool);
			}
		}catch(Exception e){
			TransactionThread.log.exception(e);
		}
			
		if (nic != null)
			nic.release();
		 
		return cimVal;
	}

		
	
}
