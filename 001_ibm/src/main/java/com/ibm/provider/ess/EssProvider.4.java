package com.ibm.provider.ess;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.cimom.CIMOMHandleLocal;
import com.ibm.cimom.util.GlobalParms;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.GenericProvider;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.ess.cache.NCacheLoadThread;
import com.ibm.provider.ess.cache.NCacheUpdate;
import com.ibm.storage.util.ObjectPipeStateException;
import com.ibm.storage.util.tickettaker.Ticket;
import com.ibm.storage.util.tickettaker.TicketTaker;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

 /**
  * EssProvider :
  * provides bootstrapping and initialization for the ESS provider, which
  * consists of an NI interface component and an NNN interface component.
  */
public class EssProvider extends GenericProvider implements EssProviderConstants
{
   public static Hashtable id2DevConf = new Hashtable();   // key: device ID, value: DeviceConfiguration object

   Hashtable portInfo = new Hashtable();   // Vector of ports, key: device id

   private static long sequenceNumber = -1;
   private static long deleteCt = -1;

   private EssNIHandler          essNIHandler;
   private EssNNNHandler         essNNNHandler;
   private RefreshESCONConnectivity refreshThread;

   public static Hashtable essRankIDs = new Hashtable();

   private int workerthreads = 5;

   private TicketTaker tt;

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
           throw new CIMException(29);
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

}
