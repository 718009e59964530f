/*
 * Keeps a cache of storage-device configuration rows (NCache) in step with resource events from
 * the device's internal service, and turns each change into CIM creation, deletion or modification
 * indications. processNIResourceEvent increments the shared event counter and dispatches by event
 * type to a per-resource handler. Most handlers take that counter value as their index, queue it
 * under the resource's cache keys in a per-resource Hashtable through blockOperation, re-query the
 * device over an NIConnection, write or remove the row, and then release the keys through
 * releaseOperation. Indications are built by convertToCIM, in most handlers from a finally block.
 * A connection-loss status event instead runs a blocking reconnect through EssNIConnectThread and
 * then a cache reload spread over TicketTaker tickets.
 */
package com.ibm.provider.ess;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt32;
import com.ibm.http.TransactionThread;
import com.ibm.indication.IndicationProcessor;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.GenericProvider;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.ess.cache.NCache;
import com.ibm.provider.ess.cache.NCacheLoad;
import com.ibm.provider.ess.cache.NCacheUtils;
import com.ibm.provider.ess.connection.NIConnection;
import com.ibm.storage.ess.ni.application.event.extensions.NIArrayChangedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIArrayCreatedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIArrayDeletedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIArrayEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIESSChangedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIESSCreatedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIESSDeletedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIESSEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIExtentPoolChangedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIExtentPoolCreatedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIExtentPoolDeletedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIExtentPoolEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIFibreChannelPortChangedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIFibreChannelPortCreatedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIFibreChannelPortDeletedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIFibreChannelPortEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIHMCConnectionStatusChangedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIHostPortEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIIOPortEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIRankChangedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIRankCreatedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIRankDeletedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIRankEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIResourceEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostPortChangedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostPortCreatedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostPortDeletedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostPortEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeChangedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeCreatedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeDeletedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeGroupChangedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeGroupCreatedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeGroupDeletedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeGroupEvent;
import com.ibm.storage.ess.ni.application.resource.NIArray;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.resource.NIFibreChannelPort;
import com.ibm.storage.ess.ni.application.resource.NIRank;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIQueryLICFeatureKeysResult;
import com.ibm.storage.ess.ni.ca.NIConfigurationAdvisor;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIIOPortID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NIESSState;
import com.ibm.storage.ess.ni.option.config.NIESSStateOffline;
import com.ibm.storage.ess.ni.option.config.NIESSStateOnline;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import com.ibm.storage.ess.ni.services.NIPhysicalConfigurationService;
import com.ibm.storage.util.ObjectPipeStateException;
import com.ibm.storage.util.tickettaker.Ticket;
import com.ibm.storage.util.tickettaker.TicketTaker;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigInteger;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Holds the state that every handler shares: the event counter whose current value each handler
 * reads as its index, one wait table per resource kind, and the lock object through which a
 * waiting listener is signalled. Handlers for one resource kind coordinate only through the
 * Hashtable of that kind, and the volume-group handler shares the SCSI host port table.
 */
public class EssNIEventHandler2107 implements EssProviderConstants
{
    /**
     * Gates logInfo: while this is false, neither logInfo overload builds or writes anything.
     */
    private static final boolean logEventInfo = true;
    /**
     * Replaced by a new EssNIConnectThread on each launchReconnect call, which then joins it
     * before it returns.
     */
    protected EssNIConnectThread connectThread = null;
    /**
     * Address of the internal server. It appears in the connection indication texts, and
     * getDeviceConfigs keeps only the configurations whose apiIpAddress equals it, so it must be
     * non-null before getDeviceConfigs runs.
     */
    protected String apiIP;
    /**
     * DeviceConfiguration entries served by this handler: launchReconnect clears cacheLoaded on
     * each one, and reloadCache issues one load ticket per element.
     */
    protected Vector deviceCfgs;
    /** The GenericProvider. */
    GenericProvider genericProvider = null;
    /** Reference to the provider NNN handler. */
    EssNNNHandler essNNNHandler = null;
    /**
     * Incremented once per processNIResourceEvent call before dispatch, so the first event is
     * handled with index 1; index 0 appears only in logInfo(String) lines.
     */
    private long eventsCounter;
    /**
     * Number of priority checks blockOperation makes for one key before it gives up with a
     * timeout.
     */
    private int maxCount_event = 1800;
    /**
     * Milliseconds slept between two priority checks in blockOperation.
     */
    private int waitAfterTry_event = 100;
    /**
     * Wait tables, one per resource kind. Each maps a cache key string, usually all key parts
     * joined by NCacheUtils.getString, to an ObjIDData holding the indexes of events queued on
     * that key; blockOperation adds entries and releaseOperation drops them once empty.
     */
    private Hashtable extPoolEvents = new Hashtable();
    private Hashtable rankEvents = new Hashtable();
    private Hashtable volEvents = new Hashtable();
    private Hashtable fcPortEvents = new Hashtable();
    /**
     * Used by both SCSI host port events and volume group changes, so the two kinds of event wait
     * on each other when they touch the same host port key.
     */
    private Hashtable htScsiHostPort = new Hashtable();
    /**
     * Keyed by array-site key strings, one per site of the array named in the event.
     */
    private Hashtable arrayEvents = new Hashtable();
    /**
     * Monitor and flag shared with the event listener; notifyNIEventListener sets val and notifies
     * while holding this object.
     */
    protected Bool lock;
    /**
     * Class of the cache-load worker, resolved by reloadCache on first use and kept for later
     * reloads.
     */
    static Class ncacheLoadThreadClass;

    /**
     * Mutable boolean wrapper, so one object can serve both as the monitor to wait on and as the
     * flag whose value a waiter tests.
     */
    protected class Bool
    {
        boolean val;

        Bool(boolean val)
        {
            this.val = val;
        }
    }

    /**
     * Setting val inside the same synchronized block as notify lets a waiter that tests val before
     * it calls wait see the signal even when notify happened first. Only one waiting thread is
     * woken.
     */
    protected void notifyNIEventListener()
    {
        synchronized (lock)
        {
            lock.val = true;
            lock.notify();
        }
    }

    /** Constructor.
     *  @param provider The provider.
     */
    public EssNIEventHandler2107(GenericProvider provider)
    {
        // Casts the provider to EssProvider to reach its NNN handler, so any other GenericProvider
        // fails here with a ClassCastException.
        genericProvider = provider;
        essNNNHandler = ((EssProvider)provider).getNNNHandler();
        // Starting at zero means the first handled event gets index 1 after processNIResourceEvent
        // increments it.
        eventsCounter = 0;
        // The listener flag starts false, so a waiter blocks until the first notifyNIEventListener
        // call.
        lock = new Bool(false);
    }

    /**
     * Handles a connection-status event. Status 1 sends a loss indication, reconnects and blocks
     * until that is done, reloads the cache, then sends an established indication; status 0 does
     * nothing beyond the listener signal; any other value is only logged as an error.
     */
    protected void processNIHMCConnectionStatusChangedEvent(NIHMCConnectionStatusChangedEvent evt)
    {
        // Signals the listener before anything else, so it is not held up by the reconnect and the
        // reload that may follow.
        notifyNIEventListener();
        int status = evt.getConnectionStatus();
        // 1 = connection lost, 0 = connection established
        if (status != 1 &&
            status != 0)
        {
            logInfo("ERROR: connectionStatus=" + status + " is unknown");
        }
        else
        {
            // Only the loss status leads to work here; status 0 passes the check above and then
            // falls through this test without action.
            if (status == 1)
            {
                logInfo("Connection lost with HMC");
                ((EssNIEventHandler)this).sendProcessIndication(evt.getDate(),
                                             "Connection lost with internal server " + apiIP);
                // Blocks until the connect thread has ended, so the reload below runs against the
                // reconnected server.
                launchReconnect();
                logInfo("Connection with HMC established");
                // Reloads every configuration in deviceCfgs, whose cacheLoaded flags
                // launchReconnect has just cleared.
                reloadCache();
                ((EssNIEventHandler)this).sendProcessIndication(evt.getDate(),
                                             "Connection established with internal server " + apiIP);
            }
        }
    }

    /**
     * Clears cacheLoaded on every served configuration, then runs a fresh EssNIConnectThread for
     * apiIP and waits for it to finish.
     */
    protected void launchReconnect()
    {
        //Force cache reloading
        for (int i = 0; i < deviceCfgs.size(); i++)
        {
            DeviceConfiguration devCfg = ((DeviceConfiguration)deviceCfgs.elementAt(i));
            // Marks the configuration as needing a load before the reconnect starts.
            devCfg.cacheLoaded = false;
        }

        connectThread = new EssNIConnectThread(genericProvider,
                                               apiIP,
                                               (EssNIEventHandler)this);
        connectThread.start();

        // Joining makes the reconnect synchronous for the caller, so reloadCache after it does not
        // overlap with the connect thread.
        try
        {
            //Wait for end of Reconnection before continuing
            connectThread.join();
        }
        catch (InterruptedException inte)
        {
            // On interruption the wait ends early and the method returns, while the connect thread
            // may still be running.
            TransactionThread.log.exception(inte);
        }
    }

    /**
     * Builds a new Vector of the provider-wide device configurations whose apiIpAddress equals
     * apiIP; the Vector is empty when none match. apiIP is the receiver of equals, so it must be
     * set, while a null apiIpAddress on a configuration just fails to match.
     */
    protected Vector getDeviceConfigs()
    {
        Vector rtn = new Vector();

        for (Iterator itr = EssProvider.id2DevConf.values().iterator(); itr.hasNext(); )
        {
            DeviceConfiguration devCfg = ((DeviceConfiguration)itr.next());
            if (apiIP.equals(devCfg.apiIpAddress))
            {
                rtn.addElement(devCfg);
            }
        }

        return rtn;
    }

    /**
     * Reloads the cache of each served configuration in parallel through a TicketTaker running the
     * cache-load worker class, then collects every result. With an empty deviceCfgs nothing runs.
     * A failed configuration is only logged, and the method never throws for it.
     */
    protected void reloadCache()
    {
        if (deviceCfgs.size() > 0)
        {
            Class className;
            // Resolves the worker class once and stores it in the static field; classForName turns
            // a missing class into a NoClassDefFoundError.
            className = (ncacheLoadThreadClass != null) ? 
                    ncacheLoadThreadClass :
                    ( ncacheLoadThreadClass = classForName("com.ibm.provider.ess.cache.NCacheLoadThread"));

            // The configuration count is passed to the TicketTaker together with the worker class.
            TicketTaker tt = new TicketTaker("NCache Load", className, deviceCfgs.size());
            for (int i = 0; i < deviceCfgs.size(); i++)
            {
                // Each ticket carries a ProviderContext with -1 and two nulls around one
                // configuration and the provider.
                Ticket t = new Ticket(new ProviderContext(
                                          -1, null, null, (DeviceConfiguration)deviceCfgs.elementAt(i), genericProvider));
                try
                {
                    // A ticket that cannot be issued is logged and the loop goes on with the next
                    // configuration.
                    tt.issueTicket(t);
                }
                catch (ObjectPipeStateException opse)
                {
                    TransactionThread.log.exception(opse);
                }
            }

            // Marks the end of issuing; the receive loop below ends once receiveTicket returns
            // null.
            tt.finishedIssuingTickets();

            // Stays true only when every received ticket came back with a non-null response.
            boolean good = true;
            for (Ticket t = tt.receiveTicket(); t != null; t = tt.receiveTicket())
            {
                Object response = t.getResponse();
                // A null response marks that configuration's load as failed, and the summary below
                // reports an error.
                if (response == null)
                {
                    TransactionThread.log.debugError(
                        "Error initializing NCache for ESS " +
                        t.getRequest(), "Error");
                    good = false;
                }
                else
                {
                    TransactionThread.log.info("EssProvider", "initialize", t.getRequest() + " : " + t.getResponse());
                }
            }
            // The outcome is only logged; the caller is not told whether the reload succeeded.
            if (!good)
            {
                TransactionThread.log.err("Error initializing ESS Provider NCache");
            }
            else
            {
                TransactionThread.log.info("EssProvider", "initialize", "End initialize ESS Provider NCache");
            }
        }
    }

    /** Process an NI event.
     *  @param event The event.
     */
    protected void processNIResourceEvent(NIResourceEvent event)
    {
        // Incremented before dispatch so that the handler, which reads the counter as its index,
        // tags its work with this event's own number, such as 1 for the first event.
        eventsCounter++;
        try
        {
            // An instanceof chain where the first match wins, so an event object that matched
            // several of these types would go to the earliest branch.
            if (event instanceof NIExtentPoolEvent)
            {
                processNIExtentPoolEvent((NIExtentPoolEvent)event);
            }
            else if (event instanceof NIHostPortEvent)
            {
                processNIHostPortEvent((NIHostPortEvent)event);
            }
            else if (event instanceof NIRankEvent)
            {
                processNIRankEvent((NIRankEvent)event);
            }
            else if (event instanceof NIVolumeEvent)
            {
                processNIVolumeEvent((NIVolumeEvent)event);
            }
            else if (event instanceof NIVolumeGroupEvent)
            {
                processNIVolumeGroupEvent((NIVolumeGroupEvent)event);
            }
            else if (event instanceof NIESSEvent)
            {
                processNIESSEvent((NIESSEvent)event);
            }
            else if (event instanceof NIArrayEvent)
            {
                processNIArrayEvent((NIArrayEvent)event);
            }
            else if (event instanceof NIIOPortEvent)
            {
                processNIIOPortEvent((NIIOPortEvent)event);
            }
            else
            {
                // Unsupported event types still signal the listener, so it is not left waiting for
                // them.
                notifyNIEventListener();
                logInfo("WARNINIG: Unknown or unsupported Internal Service event: " + event.getClass());
            }
        }
        catch (Exception e)
        {
            // Handlers throw messages starting with "_" for expected failures, such as "_Entry X
            // not found in cache", which is logged as "ERROR: Entry X not found in cache". Any
            // other exception is logged with its stack through indException. No exception leaves
            // this method.
            String str = e.getMessage();
            if (str != null && str.startsWith("_"))
            {
                logInfo("ERROR: " + str.substring(1));
            }
            else
            {
                logInfo("External exception:");
                TransactionThread.log.indException(e);
            }
        }
    }

    /**
     * Single-key form; most callers pass the whole cache key joined into one string, so one
     * resource is one wait key.
     */
    private void blockOperation(String strCIMID,
                                Hashtable hash,
                                long idx,
                                String strCID) throws Exception
    {
        blockOperation(new String[]{strCIMID}, hash, idx, strCID);
    }

    /**
     * Queues this event's index under every non-null key in the table, wakes the listener, then
     * polls until each of those keys gives this index priority. Each key waits at most
     * maxCount_event * waitAfterTry_event ms, 1800 * 100 = 180 s, before a "_"-prefixed timeout is
     * thrown.
     */
    private void blockOperation(String[] strCIMIDs,
                                Hashtable hash,
                                long idx,
                                String strCID) throws Exception
    {
        // Logs the keys under this event's index, so the wait can be traced to its event.
        logInfo("strCIMIDs: " + NCacheUtils.getString(strCIMIDs), idx);

        // First pass: queues this index under every non-null key, creating the ObjIDData for a key
        // seen for the first time or adding to the existing one.
        for (int i = 0; i < strCIMIDs.length; i++)
        {
            if (strCIMIDs[i] != null)
            {
                ObjIDData data = (ObjIDData)hash.get(strCIMIDs[i]);
                if (data == null)
                {
                    hash.put(strCIMIDs[i], new ObjIDData(idx));
                }
                else
                {
                    data.addIt(idx);
                }
            }
        }

        // The listener is woken only after every key carries this index.
        notifyNIEventListener();

        // Second pass: waits on the keys one at a time, so the total wait can grow to one full
        // timeout per key.
        for (int i = 0; i < strCIMIDs.length; i++)
        {
            if (strCIMIDs[i] == null)
            {
                continue;
            }
            int j;
            // Reads the entry from the table again on every check, so priority given up by another
            // event's releaseOperation is seen on the next check.
            for (j = 0;
                    j < this.maxCount_event &&
                    !((ObjIDData)hash.get(strCIMIDs[i])).hasPriority(idx);
                    j++)
            {
                Thread.sleep(waitAfterTry_event);
            }
            // j reaches the limit only after the last sleep; the check is not repeated then. The
            // index stays queued after the timeout, and the callers' finally blocks remove it
            // through releaseOperation.
            if (j == maxCount_event)
            {
                throw new Exception("_Timeout waiting for object " +
                                    strCIMIDs[i] + " to be released");
            }
        }
        // Runs only once all keys have priority; the callers pass the storage system ID, which is
        // element 1 of the key array or NCache.getStorageSystemID of the event's ESS.
        NCacheUtils.stopIfCacheUpdate(strCID);
    }

    /**
     * Single-key form, called with the same joined key string that was passed to blockOperation.
     */
    private void releaseOperation(String strCIMID,
                                  Hashtable hash,
                                  long idx) throws Exception
    {
        releaseOperation(new String[]{strCIMID}, hash, idx);
    }

    /**
     * Removes this event's index from each non-null key and drops a key's entry once no index is
     * left, so the table holds only keys with pending events. Misses are logged rather than
     * thrown, so callers can run it from a finally block even after blockOperation failed partway.
     */
    private void releaseOperation(String[] strCIMIDs,
                                  Hashtable hash,
                                  long idx) throws Exception
    {
        logInfo("strCIMIDs: " + NCacheUtils.getString(strCIMIDs), idx);

        for (int i = 0; i < strCIMIDs.length; i++)
        {
            if (strCIMIDs[i] != null)
            {
                ObjIDData data = null;
                data = (ObjIDData)hash.get(strCIMIDs[i]);
                // The key has no entry, for example when blockOperation failed before queuing it.
                if (data == null)
                {
                    logInfo(strCIMIDs[i] + " not found in the events queue", idx);
                }
                else if (!data.removeIt(idx))
                {
                    logInfo(strCIMIDs[i] + " not found with the specified index",
                            idx);
                }
                else if (data.isEmpty())
                {
                    hash.remove(strCIMIDs[i]);
                }
            }
        }
    }

    /**
     * Builds either a CIMObjectPath (blFlag true) or a CIMInstance (blFlag false) of strClass from
     * a cached value row, through the NNN handler in namespace "\\root\\ibm" and with the
     * configuration found by strCID. If building fails, it returns a blank object whose null keys
     * are empty strings and writes an error text into indicationIdentifier, so the caller's later
     * checks see a non-empty identifier and keep that text.
     */
    private Object convertToCIM(String strCID,
                                Object[] values,
                                String strClass,
                                boolean blFlag,
                                CIMProperty indicationIdentifier) throws CIMException
    {
        Object rtn;
        // The class lookup sits outside the try, so a CIMException from it reaches the caller
        // instead of the blank fallback.
        CIMClass cls = genericProvider.getCIMOMHandle().getClass(
                           new CIMObjectPath(strClass), false);
        try
        {
            DeviceConfiguration devCfg = NCacheUtils.getDeviceConfiguration(strCID);

            rtn = essNNNHandler.populateObject(cls, "\\root\\ibm", values,
                        devCfg, blFlag);
        }
        catch (Exception e)
        {
            logInfo("ERROR: Exception while constructing the " +
                    (blFlag ? "CIMObjectPath" : "CIMInstance") +
                    " for indication (" + e.getMessage() + ")");
            // Fallback: a fresh instance of the class carrying only its default values.
            CIMInstance newInst = cls.newInstance();
            Vector keys = newInst.getKeyValuePairs();
            // Gives each key property with no value an empty string, so the path or instance built
            // from it has a value for every key.
            for (int i = 0; i < keys.size(); i++)
            {
                CIMProperty p = (CIMProperty)keys.get(i);
                if (p.getValue() == null || p.getValue().getValue() == null)
                {
                    p.setValue(new CIMValue("", DT_STRING));
                }
            }
            // Side effect on the caller's shared identifier property: later conversions and
            // buildIndicationIdentifier leave this text in place.
            indicationIdentifier.setValue(new CIMValue("Error: Event received without proper ID", DT_STRING));
            // Wraps the blank instance in a path when a path was asked for.
            rtn = (blFlag) ? new CIMObjectPath(newInst) : (Object)newInst;
        }
        return rtn;
    }

    /**
     * Instance form of convertToCIM.
     */
    private CIMInstance convertToInst(String strCID,
                                      Object[] values,
                                      String strClass,
                                      CIMProperty indicationIdentifier) throws CIMException
    {
        return (CIMInstance)convertToCIM(strCID, values, strClass, false, indicationIdentifier);
    }

    /**
     * Object path form of convertToCIM.
     */
    private CIMObjectPath convertToCOP(String strCID,
                                       Object[] values,
                                       String strClass,
                                       CIMProperty indicationIdentifier) throws CIMException
    {
        return (CIMObjectPath)convertToCIM(strCID, values, strClass, true, indicationIdentifier);
    }

    /**
     * Turns each element, typically one key array per resource, into a single string through
     * NCacheUtils.getString, so every resource becomes one wait key; the result has the same
     * length as the input.
     */
    private String[] getArrayString(Object[] objs)
    {
        String[] rtn = new String[objs.length];
        for (int i = 0; i < objs.length; i++)
        {
            rtn[i] = NCacheUtils.getString(objs[i]);
        }
        return rtn;
    }

    private CIMProperty buildIndicationIdentifier(String className,
                                                  Object[] oldValues,
                                                  Object[] newValues,
                                                  CIMProperty indicationIdentifier) throws CIMException
    {
        // An identifier that is already non-empty, such as the error text left by a failed
        // conversion, is returned as it is.
        if (indicationIdentifier.getValue().getValue().toString().length() > 0)
        {
            return indicationIdentifier;
        }
        // The set of changed names is not needed here, so a throwaway set is passed.
        String indID = buildIndicationIdentifier(className, oldValues, newValues, new HashSet());
        // Returns a new property rather than changing the one passed in.
        return new CIMProperty("IndicationIdentifier", new CIMValue(indID, DT_STRING));
    }

    private String buildIndicationIdentifier(String className,
                                             Object[] oldValues,
                                             Object[] newValues,
                                             HashSet skipProps) throws CIMException
    {
        String rtn = "";
        // Compares the rows position by position against the class's property names, so both rows
        // must be laid out in that order and hold at least that many entries.
        String[] propNames = NCache.getPropertyNames(className);
        for (int i = 0; i < propNames.length; i++)
        {
            String oldPropStr = NCacheUtils.getString(oldValues[i]);
            String newPropStr = NCacheUtils.getString(newValues[i]);
            // A pair differs when the old string is non-null and does not equal the new one, or
            // when only the old one is null; two nulls count as equal.
            boolean bDifferentValues = oldPropStr != null &&
                                       !oldPropStr.equals(newPropStr);
            bDifferentValues = bDifferentValues || (oldPropStr == null && newPropStr != null);
            if (bDifferentValues)
            {
                // The heading is added only before the first difference, so unchanged rows give an
                // empty string. Example: names {A, B}, old {"1","x"}, new {"2","x"} gives "Changed
                // properties: A = [1] -> [2];".
                if (rtn.length() == 0)
                {
                    rtn = "Changed properties:";
                }
                rtn += " " + propNames[i] + " = [" + oldPropStr +
                       "] -> [" + newPropStr + "];";
                // Records each changed name so callers can leave it out of the base-property
                // summary.
                skipProps.add(propNames[i]);
            }
        }
        return rtn;
    }

    /**
     * Only SCSI host port events carry work; any other host port event only signals the listener.
     */
    private void processNIHostPortEvent(NIHostPortEvent hpe) throws Exception
    {
        if (hpe instanceof NISCSIHostPortEvent)
        {
            processNISCSIHostPortEvent((NISCSIHostPortEvent)hpe);
        }
        else
        {
            notifyNIEventListener();
        }
    }

    /**
     * Only Fibre Channel port events carry work; any other I/O port event only signals the
     * listener.
     */
    private void processNIIOPortEvent(NIIOPortEvent ioPortEvent) throws Exception
    {
        if (ioPortEvent instanceof NIFibreChannelPortEvent)
        {
            processNIFibreChannelPortEvent((NIFibreChannelPortEvent)ioPortEvent);
        }
        else
        {
            notifyNIEventListener();
        }
    }

    /**
     * Keeps the FC port row in step with its event. Each branch waits on the joined key, changes
     * the cache, and in its finally block releases the key and sends an indication, which is sent
     * even when the cache work failed. Element 1 of the keys serves as the storage system ID for
     * the wait and the conversion.
     */
    private void processNIFibreChannelPortEvent(NIFibreChannelPortEvent ioPortEvent) throws Exception
    {
        // Snapshot of the counter taken at entry, used as this event's index for queuing and
        // logging.
        long idx = eventsCounter;
        // One identifier property per event, shared by every conversion below, so a conversion
        // error shows up in the indication.
        CIMProperty indicationIdentifier = new CIMProperty("IndicationIdentifier", new CIMValue("", DT_STRING));
        if (ioPortEvent instanceof NIFibreChannelPortCreatedEvent)
        {
            NIFibreChannelPort port = ((NIFibreChannelPortCreatedEvent)ioPortEvent).getResourceID();
            logInfo("niFibreChannelPort: " + port, idx);

            String[] strCIMIDs = NCacheUtils.getFCPortKeys((NIIOPortID)port.getID());
            String str = NCacheUtils.getString(strCIMIDs);
            Object[] values = null;
            try
            {
                // Waiting on the joined key serializes this with any other event on the same port.
                blockOperation(str, fcPortEvents, idx, strCIMIDs[1]);
                values = saveFCPort(port);
                logInfo("Created FCPort: " + NCacheUtils.getString(values), idx);
                // Reached only when the device query succeeded; on failure the cache keeps its
                // previous state.
                NCache.set(strCIMIDs, values);
            }
            finally
            {
                // Release comes first so other events waiting on this key are not held by the
                // indication work. When the device query failed, a row built from the event alone,
                // without adapter or enclosure data, still gives the creation indication.
                releaseOperation(str, fcPortEvents, idx);
                if (values == null)
                {
                    values = NCache.saveFCPort(port, null, null);
                }
                CIMInstance newInst = convertToInst(strCIMIDs[1], values, "IBMTSESS_FCPort", indicationIdentifier);
                IndicationProcessor.irh.processPseudoCreation(newInst, indicationIdentifier);
            }
        }
        else if (ioPortEvent instanceof NIFibreChannelPortDeletedEvent)
        {
            NIFibreChannelPort port = ((NIFibreChannelPortDeletedEvent)ioPortEvent).getResourceID();
            logInfo("niFibreChannelPort: " + port, idx);

            String[] strCIMIDs = NCacheUtils.getFCPortKeys((NIIOPortID)port.getID());
            String str = NCacheUtils.getString(strCIMIDs);
            Object[] values = null;
            try
            {
                blockOperation(str, fcPortEvents, idx, strCIMIDs[1]);
                // remove hands back the row it dropped; none means the port was never cached,
                // which is thrown as an expected "_" error.
                values = (Object[])NCache.remove(strCIMIDs);
                if (values == null)
                {
                    throw new Exception("_Entry " + str + " not found in cache");
                }
                logInfo("Deleted FCPort: " + NCacheUtils.getString(values), idx);
            }
            finally
            {
                releaseOperation(str, fcPortEvents, idx);
                if (values == null)
                {
                    // A missing row is rebuilt from the event's port, so the deletion indication
                    // can still name it.
                    values = NCache.saveFCPort(port, null, null);
                }
                CIMObjectPath copPath = convertToCOP(strCIMIDs[1], values, "IBMTSESS_FCPort", indicationIdentifier);
                IndicationProcessor.irh.processPseudoDeletion(copPath, indicationIdentifier);
            }
        }
        else if (ioPortEvent instanceof NIFibreChannelPortChangedEvent)
        {
            NIFibreChannelPort oldPort = ((NIFibreChannelPortChangedEvent)ioPortEvent).getOldResource();
            logInfo("oldNIFibreChannelPort: " + oldPort, idx);
            NIFibreChannelPort newPort = ((NIFibreChannelPortChangedEvent)ioPortEvent).getNewResource();
            logInfo("newNIFibreChannelPort: " + newPort, idx);
            // A change event must describe the same port before and after; otherwise it is
            // rejected before any waiting starts, so there is nothing to release.
            if (!oldPort.getID().equals(newPort.getID()))
            {
                throw new Exception("_Invalid FCPortChangedEvent (oldObjectID!=newObjectID)");
            }

            String[] strCIMIDs = NCacheUtils.getFCPortKeys((NIIOPortID)oldPort.getID());
            String str = NCacheUtils.getString(strCIMIDs);
            Object[] oldValues = null;
            Object[] newValues = null;
            try
            {
                blockOperation(str, fcPortEvents, idx, strCIMIDs[1]);
                // A missing old row is logged but not fatal; the finally block below builds one
                // from the event's old port.
                oldValues = (Object[])NCache.get(strCIMIDs);
                logInfo("Old FCPort: " + NCacheUtils.getString(oldValues), idx);
                if (oldValues == null)
                {
                    logInfo("ERROR: Entry " + str + " not found in cache", idx);
                }
                newValues = saveFCPort(newPort);
                logInfo("New FCPort: " + NCacheUtils.getString(newValues), idx);
                NCache.set(strCIMIDs, newValues);
            }
            finally
            {
                releaseOperation(str, fcPortEvents, idx);
                if (oldValues == null)
                {
                    // Each side is rebuilt independently, so a cached old row can be paired with a
                    // minimal new one.
                    oldValues = NCache.saveFCPort(oldPort, null, null);
                }
                if (newValues == null)
                {
                    newValues = NCache.saveFCPort(newPort, null, null);
                }
                CIMInstance oldInst = convertToInst(strCIMIDs[1], oldValues, "IBMTSESS_FCPort", indicationIdentifier);
                CIMInstance newInst = convertToInst(strCIMIDs[1], newValues, "IBMTSESS_FCPort", indicationIdentifier);
                // The identifier lists the changed properties unless a conversion above already
                // put an error text in it.
                IndicationProcessor.irh.processPseudoModification(newInst, oldInst,
                        buildIndicationIdentifier("IBMTSESS_FCPort", oldValues, newValues, indicationIdentifier));
            }
        }
    }

    /**
     * Builds a FC port row with hardware context. It queries host adapter FRUs and I/O enclosures
     * from the physical configuration service, and only when both queries succeed are their
     * resource lists passed on; otherwise both are null and the row carries port data only. The
     * connection is released whatever happens.
     */
    private Object[] saveFCPort(NIFibreChannelPort port) throws Exception
    {
        NIESSID niEssID = port.getID().getESS();
        NIConnection cnn = NCacheUtils.getConnection(niEssID);
        Object[] rtn = null;
        try
        {
            boolean bHostAdapter = false;
            boolean bIOEnc = false;
            NIPhysicalConfigurationService pcs = (NIPhysicalConfigurationService)
                                                 cnn.getNIService((byte)11);
            Utils.showNIMethodParams("NIPhysicalConfigurationService", "getHostAdapterFRUs", niEssID);
            NIConfigQueryResult cqrHostAdapter = pcs.getHostAdapterFRUs(niEssID);
            bHostAdapter = Utils.logNIResultValue("NIPhysicalConfigurationService", "getHostAdapterFRUs", cqrHostAdapter);
            Utils.showNIMethodParams("NIPhysicalConfigurationService", "getIOEnclosures", niEssID);
            NIConfigQueryResult cqrIOEnc = pcs.getIOEnclosures(niEssID);
            bIOEnc = Utils.logNIResultValue("NIPhysicalConfigurationService", "getIOEnclosures", cqrIOEnc);
            // Both lists are needed together; one good result without the other falls back to the
            // port-only row.
            if (bHostAdapter && bIOEnc)
            {
                rtn = NCache.saveFCPort(port, cqrHostAdapter.getResourceList(),
                                        cqrIOEnc.getResourceList());
            }
            else
            {
                rtn = NCache.saveFCPort(port, null, null);
            }
        }
        finally
        {
            // Releases the connection on both the normal and the exceptional path.
            cnn.release();
        }
        return rtn;
    }

    /**
     * Chooses which indications a host port change produces from the ElementName prefixes of the
     * old and new rows. Example: old "hW_a", new "hW_a pC_b" gives only a controller creation; old
     * "hW_a pC_b", new "hW_a" gives only a controller deletion. Both returning early skip the
     * StorageHardwareID modification. Old "hW_a", new "b" matches no branch and gives only the
     * StorageHardwareID modification.
     */
    private void sendIndicationFor_HostPortChangedEvent(String strCID,
            Object[] oldProtContr,
            Object[] newProtContr) throws CIMException
    {
        CIMProperty indicationIdentifier = new CIMProperty("IndicationIdentifier", new CIMValue("", DT_STRING));
        //These booleans are needed only to trigger correct events
        //on Indication_Routing_Handler
        int ind = NCache.getIndex("IBMTSESS_SCSIProtocolController", "ElementName");
        // ElementName must be a non-null String in both rows, or the prefix checks below throw.
        String oldElemName = (String)oldProtContr[ind];
        String newElemName = (String)newProtContr[ind];
        boolean oldIsHW = oldElemName.startsWith("hW_");
        boolean oldIsPC = oldElemName.indexOf("pC_") != -1;
        boolean newIsHW = newElemName.startsWith("hW_");
        boolean newIsPC = newElemName.indexOf("pC_") != -1;

        // Old row has "hW_" without "pC_" and the new one has both: the controller now counts as
        // created.
        if (oldIsHW && !oldIsPC && newIsHW && newIsPC)
        {
            CIMInstance newInst = convertToInst(strCID, newProtContr, "IBMTSESS_SCSIProtocolController", indicationIdentifier);
            IndicationProcessor.irh.processPseudoCreation(newInst, indicationIdentifier);
            return;
        }
        else if (oldIsHW && oldIsPC && newIsHW && !newIsPC)
        {
            CIMObjectPath oldInstPath = convertToCOP(strCID, newProtContr, "IBMTSESS_SCSIProtocolController", indicationIdentifier);
            IndicationProcessor.irh.processPseudoDeletion(oldInstPath, indicationIdentifier);
            return;
        }
        else if ((!oldIsHW && !newIsHW) ||
                 (oldIsHW && oldIsPC && newIsHW && newIsPC))
        {
            CIMInstance oldInst = convertToInst(strCID, oldProtContr, "IBMTSESS_SCSIProtocolController", indicationIdentifier);
            CIMInstance newInst = convertToInst(strCID, newProtContr, "IBMTSESS_SCSIProtocolController", indicationIdentifier);
            IndicationProcessor.irh.processPseudoModification(newInst, oldInst,
                    buildIndicationIdentifier("IBMTSESS_SCSIProtocolController", oldProtContr, newProtContr, indicationIdentifier));
        }

        // The same value rows also describe the StorageHardwareID class, so its modification is
        // sent for every case that did not return above.
        CIMInstance oldInst = convertToInst(strCID, oldProtContr, "IBMTSESS_StorageHardwareID", indicationIdentifier);
        CIMInstance newInst = convertToInst(strCID, newProtContr, "IBMTSESS_StorageHardwareID", indicationIdentifier);
        IndicationProcessor.irh.processPseudoModification(newInst, oldInst,
                buildIndicationIdentifier("IBMTSESS_StorageHardwareID", oldProtContr, newProtContr, indicationIdentifier));
    }

    /**
     * Keeps the host port row in step with its event. One cached row serves both the
     * StorageHardwareID and the SCSIProtocolController classes, and which of the two get
     * indications depends on the ElementName prefixes. Waiting and cleanup follow the FC port
     * handler, with the htScsiHostPort table.
     */
    private void processNISCSIHostPortEvent(NISCSIHostPortEvent hpEvent) throws Exception
    {
        long idx = eventsCounter;
        CIMProperty indicationIdentifier = new CIMProperty("IndicationIdentifier", new CIMValue("", DT_STRING));
        if (hpEvent instanceof NISCSIHostPortCreatedEvent)
        {
            NISCSIHostPort hp = ((NISCSIHostPortCreatedEvent)hpEvent).getResourceID();
            logInfo("niHostPort: " + hp, idx);

            String[] strCIMIDs = NCacheUtils.getHostPortKeys(hp);
            String str = NCacheUtils.getString(strCIMIDs);
            Object[] values = null;
            try
            {
                blockOperation(str, htScsiHostPort, idx, strCIMIDs[1]);
                // The row needs the ESS's FC port list and the volume group that this host port
                // uses, both fetched before the save.
                List fcPortIDs = NCacheUtils.getFiberChannelPorts(hp.getID().getESS());
                NIVolumeGroup vg = NCacheUtils.getVolumeGroup(hp);
                values = NCache.saveSCSIProtocolController(hp, vg, fcPortIDs);
                logInfo("Created StorageHardwareID: " + NCacheUtils.getString(values), idx);
                NCache.set(strCIMIDs, values);
            }
            finally
            {
                releaseOperation(str, htScsiHostPort, idx);
                if (values == null)
                {
                    // Fallback row with no volume group and an empty port list, so the indications
                    // below can still be sent after a failure.
                    values = NCache.saveSCSIProtocolController(hp, null, new Vector());
                }
                CIMInstance newInst = convertToInst(strCIMIDs[1],
                                                    values,
                                                    "IBMTSESS_StorageHardwareID", indicationIdentifier);
                // A StorageHardwareID creation is sent for every created host port.
                IndicationProcessor.irh.processPseudoCreation(newInst, indicationIdentifier);
                //Trigger event if SCSIProtocolController was not created at hW_ stage
                int ind = NCache.getIndex("IBMTSESS_SCSIProtocolController", "ElementName");
                // ElementName must be a non-null String here, or the prefix test throws.
                String elemName = (String)values[ind];
                if (!elemName.startsWith("hW_"))
                {
                    newInst = convertToInst(strCIMIDs[1],
                                            values,
                                            "IBMTSESS_SCSIProtocolController", indicationIdentifier);
                    IndicationProcessor.irh.processPseudoCreation(newInst, indicationIdentifier);
                }
            }
        }
        else if (hpEvent instanceof NISCSIHostPortDeletedEvent)
        {
            NISCSIHostPort hp = ((NISCSIHostPortDeletedEvent)hpEvent).getResourceID();
            logInfo("niHostPort: " + hp, idx);

            String[] strCIMIDs = NCacheUtils.getHostPortKeys(hp);
            String str = NCacheUtils.getString(strCIMIDs);
            Object[] values = null;
            try
            {
                blockOperation(str, htScsiHostPort, idx, strCIMIDs[1]);
                values = (Object[])NCache.remove(strCIMIDs);
                if (values == null)
                {
                    throw new Exception("_Entry " + str + " not found in cache");
                }
                logInfo("Deleted StorageHardwareID: " + NCacheUtils.getString(values), idx);
            }
            finally
            {
                releaseOperation(str, htScsiHostPort, idx);
                if (values == null)
                {
                    values = NCache.saveSCSIProtocolController(hp, null, new Vector());
                }
                int ind = NCache.getIndex("IBMTSESS_SCSIProtocolController", "ElementName");
                // The controller deletion is skipped only for a name that starts with "hW_" and
                // has no "pC_", such as "hW_a"; "x" and "hW_a pC_b" both send it.
                String elemName = (String)values[ind];
                //Trigger deletion only if SCSIProtocolController was already
                //created (even if it just has hW_ stage)
                if (!elemName.startsWith("hW_") ||
                        (elemName.startsWith("hW_") && elemName.indexOf("pC_") != -1))
                {
                    CIMObjectPath copPath = convertToCOP(strCIMIDs[1],
                                            values,
                                            "IBMTSESS_SCSIProtocolController",
                                            indicationIdentifier);
                    IndicationProcessor.irh.processPseudoDeletion(copPath, indicationIdentifier);
                }
                // A StorageHardwareID deletion is sent for every deleted host port.
                CIMObjectPath copPath = convertToCOP(strCIMIDs[1],
                                                     values,
                                                     "IBMTSESS_StorageHardwareID",
                                                     indicationIdentifier);
                IndicationProcessor.irh.processPseudoDeletion(copPath, indicationIdentifier);
            }
        }
        else if (hpEvent instanceof NISCSIHostPortChangedEvent)
        {
            NISCSIHostPort oldHP = ((NISCSIHostPortChangedEvent)hpEvent).getOldResource();
            logInfo("oldNIHostPort: " + oldHP, idx);
            NISCSIHostPort newHP = ((NISCSIHostPortChangedEvent)hpEvent).getNewResource();
            logInfo("newNIHostPort: " + newHP, idx);

            String[] strCIMIDs = NCacheUtils.getHostPortKeys(oldHP);
            String str = NCacheUtils.getString(strCIMIDs);
            // Element 1 must match the new port's storage system ID and element 2 its controller
            // ID; otherwise the event is rejected before waiting, so no release is due.
            if (!strCIMIDs[1].equals(NCache.getStorageSystemID(newHP.getID().getESS())) ||
                    !strCIMIDs[2].equals(NCache.getSCSIProtocolControllerID(newHP)))
            {
                throw new Exception("_Invalid NISCSIHostPortChangedEvent event source and target are different");
            }
            Object[] oldValues = null;
            Object[] newValues = null;
            try
            {
                blockOperation(str, htScsiHostPort, idx, strCIMIDs[1]);
                oldValues = (Object[])NCache.get(strCIMIDs);
                // Missing old row is logged; the finally block then rebuilds both rows.
                if (null == oldValues)
                {
                    logInfo("ERROR: Entry " + str + " not found in cache", idx);
                }
                logInfo("Old SCSIProtocolController: " + NCacheUtils.getString(oldValues), idx);
                // Takes the FC port list from the old port's ESS; the check above has already
                // matched the storage system of old and new.
                List fcPortIDs = NCacheUtils.getFiberChannelPorts(oldHP.getID().getESS());
                NIVolumeGroup vg = NCacheUtils.getVolumeGroup(newHP);
                newValues = NCache.saveSCSIProtocolController(newHP, vg, fcPortIDs);
                logInfo("New SCSIProtocolController: " + NCacheUtils.getString(newValues), idx);
                NCache.set(strCIMIDs, newValues);
            }
            finally
            {
                releaseOperation(str, htScsiHostPort, idx);
                // If either row is missing, both are rebuilt from the event without volume group
                // or ports, so the comparison is made between rows of the same detail.
                if (oldValues == null || newValues == null)
                {
                    oldValues = NCache.saveSCSIProtocolController(oldHP, null, new Vector());
                    newValues = NCache.saveSCSIProtocolController(newHP, null, new Vector());
                }
                sendIndicationFor_HostPortChangedEvent(strCIMIDs[1], oldValues, newValues);
            }
        }
    }

    /**
     * Volume group creation and deletion only signal the listener. A change refreshes the volume
     * group and volume fields of every host port row that uses the group, and sends one controller
     * modification per port. All affected host port keys are waited on together in htScsiHostPort.
     */
    private void processNIVolumeGroupEvent(NIVolumeGroupEvent vgEvent) throws Exception
    {
        // Snapshot of the counter, used only by the change branch.
        long idx = eventsCounter;

        if (vgEvent instanceof NIVolumeGroupCreatedEvent)
        {
            notifyNIEventListener();
        }
        else if (vgEvent instanceof NIVolumeGroupDeletedEvent)
        {
            notifyNIEventListener();
        }
        else if (vgEvent instanceof NIVolumeGroupChangedEvent)
        {
            // Signalled early here; the finally block below and blockOperation signal again.
            notifyNIEventListener();

            NIVolumeGroup oldNIVG = ((NIVolumeGroupChangedEvent)vgEvent).getOldResource();
            logInfo("oldNIVolumeGroup: " + oldNIVG + " ; VolumeMap=" +
                    ((oldNIVG.getVolumeMap() == null) ? null : NCacheUtils.getString(oldNIVG.getVolumeMap().toArray())), idx);
            NIVolumeGroup newNIVG = ((NIVolumeGroupChangedEvent)vgEvent).getNewResource();
            logInfo("newNIVolumeGroup: " + newNIVG + " ; VolumeMap=" +
                    ((newNIVG.getVolumeMap() == null) ? null : NCacheUtils.getString(newNIVG.getVolumeMap().toArray())), idx);
            // A change event must keep its ID; otherwise it is rejected before anything is queued.
            if (!oldNIVG.getID().equals(newNIVG.getID()))
            {
                throw new Exception("_Invalid VolumeGroupChangedEvent (oldObjectID!=newObjectID) ");
            }

            // Fetches the group again by ID instead of using the event's new copy; its ESS ID
            // gives the storage system ID for waiting and conversion.
            NIVolumeGroup vg = NCacheUtils.getVolumeGroup((NIVolumeGroupID)newNIVG.getID());
            Object[] oldValues = null;
            Object[] newValues = null;
            NIESSID niEssID = vg.getID().getESS();
            String strCID = NCache.getStorageSystemID(niEssID);
            Vector info = null;
            // The listener is signalled even when the host port query throws.
            try
            {
                info = NCacheUtils.getHostPorts(vg, niEssID);
            }
            finally
            {
                notifyNIEventListener();
            }

            // One key array per host port in info, in the same order, so index i of strCIMIDs,
            // strCIMIDss and info refer to the same port.
            Object[] strCIMIDs = NCacheUtils.getArrayHostPortKeys(info);
            String[] strCIMIDss = getArrayString(strCIMIDs);
            try
            {
                blockOperation(strCIMIDss, htScsiHostPort, idx, strCID);
                for (int i = 0; i < info.size(); i++)
                {
                    String[] strCIMIDs_i = (String[])strCIMIDs[i];
                    oldValues = (Object[])NCache.get(strCIMIDs_i);
                    if (oldValues == null)
                    {
                        // A missing row stops the loop; rows already updated stay updated, and the
                        // finally block releases every key.
                        throw new Exception("_Entry " + strCIMIDss[i] + " not found in cache");
                    }
                    logInfo("Old SCSIProtocolController: " + NCacheUtils.getString(oldValues), idx);

                    // Works on a copy, so oldValues stays as cached and the modification compares
                    // before with after.
                    newValues = new Object[oldValues.length];
                    System.arraycopy(oldValues, 0, newValues, 0, oldValues.length);
                    // Only the volume group and volume fields are replaced; the other fields keep
                    // their cached values.
                    NCache.saveSCSIProtocolController_setUpVolumeGroup((NISCSIHostPort)info.get(i), newValues);
                    NCache.saveSCSIProtocolController_setUpVolumes(vg, newValues);
                    logInfo("New SCSIProtocolController: " + NCacheUtils.getString(newValues), idx);
                    NCache.set(strCIMIDs_i, newValues);

                    // A fresh identifier per port keeps an error text from one conversion out of
                    // the next port's indication.
                    CIMProperty indicationIdentifier = new CIMProperty("IndicationIdentifier", new CIMValue("", DT_STRING));
                    CIMInstance oldInst = convertToInst(strCID, oldValues, "IBMTSESS_SCSIProtocolController", indicationIdentifier);
                    CIMInstance newInst = convertToInst(strCID, newValues, "IBMTSESS_SCSIProtocolController", indicationIdentifier);
                    IndicationProcessor.irh.processPseudoModification(newInst, oldInst,
                            buildIndicationIdentifier("IBMTSESS_SCSIProtocolController", oldValues, newValues, indicationIdentifier));
                }
            }
            finally
            {
                releaseOperation(strCIMIDss, htScsiHostPort, idx);
            }
        }
    }

    /**
     * The machine signature and, for type "1750" only, the network ports are fetched when their
     * queries succeed. Otherwise they stay null. The connection is released on every path.
     */
    private Object[] saveStorageSystem(NIESS ess) throws Exception
    {
        NIESSID niEssID = (NIESSID)ess.getID();
        // The configuration is found through the storage system ID; its two API addresses are
        // stored in the row.
        DeviceConfiguration devConf = NCacheUtils.getDeviceConfiguration(NCache.getStorageSystemID(niEssID));
        NIConnection cnn = NCacheUtils.getConnection(niEssID);
        try
        {
            String mSign = null;
            List networkPorts = null;
            // Network ports are queried only when the ESS type is "1750", compared without regard
            // to case.
            if ("1750".equalsIgnoreCase(niEssID.getType()))
            {
                NIPhysicalConfigurationService pcs = (NIPhysicalConfigurationService)
                                                     cnn.getNIService((byte)11);
                // A missing service is an expected failure; the finally block below still releases
                // the connection.
                if (pcs == null)
                {
                    throw new Exception("_Unable to get the PhysicalConfigurationService");
                }

                Utils.showNIMethodParams("NIPhysicalConfigurationService", "getNetworkPorts", niEssID);
                NIConfigQueryResult cqrNetPorts = pcs.getNetworkPorts(niEssID);
                if (Utils.logNIResultValue("NIPhysicalConfigurationService", "getNetworkPorts", cqrNetPorts))
                {
                    networkPorts = cqrNetPorts.getResourceList();
                }
            }

            // The logical configuration service is needed for every type, to read the machine
            // signature.
            NILogicalConfigurationService lcs = (NILogicalConfigurationService)
                                                cnn.getNIService((byte)8);
            if (lcs == null)
            {
                throw new Exception("_Unable to get the LogicalConfigurationService");
            }

            Utils.showNIMethodParams("NILogicalConfigurationService", "queryFeatureKeys", niEssID);
            NIQueryLICFeatureKeysResult qLFKR = lcs.queryFeatureKeys(niEssID);
            if (Utils.logNIResultValue("NILogicalConfigurationService", "queryFeatureKeys", qLFKR))
            {
                mSign = qLFKR.getMachineSignature();
            }
            // Returning from inside the try still runs the finally block that releases the
            // connection.
            return NCache.saveStorageSystem(ess, mSign, networkPorts,
                                            devConf.apiIpAddress, devConf.apiIPAddressA);
        }
        finally
        {
            cnn.release();
        }
    }

    /**
     * ESS creation and deletion are not supported and only signal the listener. A change either
     * reloads the whole device cache, when the state moves into offline or into online, or
     * refreshes only the storage system row, and then sends one modification. Unlike the other
     * resources, no wait key is taken here.
     */
    private void processNIESSEvent(NIESSEvent essEvent) throws Exception
    {
        long idx = eventsCounter;
        if (essEvent instanceof NIESSCreatedEvent)
        {
            TransactionThread.log.debugMessage("ESSCreatedEvent is not supported", "");
            notifyNIEventListener();

        }
        else if (essEvent instanceof NIESSDeletedEvent)
        {
            TransactionThread.log.debugMessage("ESSDeletedEvent is not supported", "");
            notifyNIEventListener();

        }
        else if (essEvent instanceof NIESSChangedEvent)
        {
            NIESS oldNIESS = ((NIESSChangedEvent)essEvent).getOldResource();
            logInfo("oldNIESS: " + oldNIESS, idx);
            NIESS newNIESS = ((NIESSChangedEvent)essEvent).getNewResource();
            logInfo("newNIESS: " + newNIESS, idx);
            // A change event must keep its ESS ID; otherwise it is rejected.
            if (!oldNIESS.getID().equals(newNIESS.getID()))
            {
                throw new Exception("_Invalid ESSChangedEvent (oldObjectID!=newObjectID) ");
            }
            NIESSState oldState = oldNIESS.getState();
            NIESSState newState = newNIESS.getState();

            String strCID = NCache.getStorageSystemID(
                                (NIESSID)newNIESS.getID());
            Object[] oldValues = null;
            Object[] newValues = null;
            // The storage system row is keyed by class name plus the storage system ID twice.
            String[] strCIMID = {"IBMTSESS_StorageSystem", strCID, strCID};

            //if state has changed reload cache
            if ((oldState != NIESSStateOffline.Option &&
                    newState == NIESSStateOffline.Option) ||
                    (oldState != NIESSStateOnline.Option &&
                     newState == NIESSStateOnline.Option))
            {
                logInfo("The state of the ESS has changed, loading cache....",
                        idx);
                DeviceConfiguration devConf = NCacheUtils.getDeviceConfiguration(strCID);

                // Called on the storage system ID before the configuration is marked unavailable
                // and reloaded.
                NCacheUtils.stopIfCacheUpdate(strCID);

                // Marks this device's cache unavailable during the reload; the listener is then
                // signalled before the slow work starts.
                devConf.cacheAvailable = false;
                notifyNIEventListener();
                // Read before the reload, so the indication compares the row as it was with the
                // row after the reload.
                oldValues = (Object[])NCache.get(strCIMID);

                ProviderContext provContext = new ProviderContext(-1, null, null, devConf, genericProvider);

                // Runs the full cache load on this thread, so the event handling takes as long as
                // the reload.
                new NCacheLoad().processCacheLoading(provContext);

                newValues = (Object[])NCache.get(strCIMID);
            }
            else
            {
                notifyNIEventListener();
                oldValues = (Object[])NCache.get(strCIMID);
                // Here a missing row is fatal, and no indication is sent for this event.
                if (oldValues == null)
                {
                    throw new Exception("_Entry " + NCacheUtils.getString(strCIMID) + " not found in cache");
                }
                newValues = saveStorageSystem(newNIESS);
                NCache.set(strCIMID, newValues);
            }
            logInfo("Old StorageSystem: " + NCacheUtils.getString(oldValues), idx);
            logInfo("New StorageSystem: " + NCacheUtils.getString(newValues), idx);

            CIMProperty indicationIdentifier = new CIMProperty("IndicationIdentifier", new CIMValue("", DT_STRING));
            CIMInstance oldInst = convertToInst(strCIMID[1], oldValues, "IBMTSESS_StorageSystem", indicationIdentifier);
            CIMInstance newInst = convertToInst(strCIMID[1], newValues, "IBMTSESS_StorageSystem", indicationIdentifier);
            // Skipped when a conversion left an error text. Otherwise the identifier always starts
            // with codelevel, and EnabledState is added only when it did not change, since the
            // changed list already shows it. Example: EnabledState 2 to 3 gives "Base properties:
            // codelevel = C; Changed properties: EnabledState = [2] -> [3];".
            if (indicationIdentifier.getValue().getValue().toString().length() == 0)
            {
                HashSet skipProps = new HashSet();
                String indID = buildIndicationIdentifier("IBMTSESS_StorageSystem", oldValues, newValues, skipProps);
                String baseProps = "";
                // codelevel is read from the converted new instance, not from the row.
                baseProps += "codelevel = " + newInst.getProperty("codelevel").getValue();
                if (!skipProps.contains("EnabledState"))
                {
                    baseProps += "; EnabledState = " + newValues[NCache.getIndex("IBMTSESS_StorageSystem", "EnabledState")];
                }
                if (baseProps.length() > 0)
                {
                    baseProps = "Base properties: " + baseProps;
                    if (indID.length() > 0)
                    {
                        baseProps += "; " + indID;
                    }
                }
                indicationIdentifier.setValue(new CIMValue(baseProps, DT_STRING));
            }
            IndicationProcessor.irh.processPseudoModification(newInst, oldInst, indicationIdentifier);
        }
    }

    /**
     * Builds a StorageExtent row for a rank through the configuration advisor and the logical
     * service of the rank's ESS connection. oldValues may be null, as for created ranks, and the
     * connection is released whatever happens.
     */
    private Object[] saveStorageExtent(NIRank rank, Object[] oldValues) throws Exception
    {
        NIConnection cnn = NCacheUtils.getConnection(rank.getID().getESS());
        Object[] rtn = null;
        try
        {
            NIConfigurationAdvisor ca = (NIConfigurationAdvisor)cnn.getNIAdvisor((byte)0);
            NILogicalConfigurationService lcs = (NILogicalConfigurationService)cnn.getNIService((byte)8);
            rtn = NCacheUtils.saveStorageExtent(ca, lcs, rank, oldValues);
        }
        finally
        {
            cnn.release();
        }
        return rtn;
    }

    /**
     * Keeps the StorageExtent row of a rank in step with its event, with the same wait, cache and
     * indication steps as the FC port handler, using the rankEvents table. Indications are sent
     * from the finally blocks, so they go out even when the device query failed.
     */
    private void processNIRankEvent(NIRankEvent rankEvent) throws Exception
    {
        long idx = eventsCounter;
        // One identifier per event, shared by the conversions so an error text reaches the
        // indication.
        CIMProperty indicationIdentifier = new CIMProperty("IndicationIdentifier", new CIMValue("", DT_STRING));
        if (rankEvent instanceof NIRankCreatedEvent)
        {
            NIRank rank = ((NIRankCreatedEvent)rankEvent).getResourceID();
            logInfo("niRank: " + rank, idx);

            String[] strCIMIDs = NCacheUtils.getStorageExtentKeys((NIRankID)rank.getID());
            String str = NCacheUtils.getString(strCIMIDs);
            Object[] values = null;
            try
            {
                // Waits on the joined key, so events for the same rank run one after another.
                blockOperation(str, rankEvents, idx, strCIMIDs[1]);
                values = saveStorageExtent(rank, null);
                logInfo("Created StorageExtent: " + NCacheUtils.getString(values), idx);
                NCache.set(strCIMIDs, values);
            }
            finally
            {
                releaseOperation(str, rankEvents, idx);
                if (values == null)
                {
                    // Fallback row from the rank alone, with nulls and zero in place of device
                    // data.
                    values = NCache.saveStorageExtent(rank, null, null, 0, null);
                }
                CIMInstance newInst = convertToInst(strCIMIDs[1], values, "IBMTSESS_StorageExtent", indicationIdentifier);
                IndicationProcessor.irh.processPseudoCreation(newInst, indicationIdentifier);
            }
        }
        else if (rankEvent instanceof NIRankDeletedEvent)
        {
            NIRank rank = ((NIRankDeletedEvent)rankEvent).getResourceID();
            logInfo("niRank: " + rank, idx);

            String[] strCIMIDs = NCacheUtils.getStorageExtentKeys((NIRankID)rank.getID());
            String str = NCacheUtils.getString(strCIMIDs);
            Object[] values = null;
            try
            {
                blockOperation(str, rankEvents, idx, strCIMIDs[1]);
                // The dropped row is returned; none means the rank was not cached, which is an
                // expected "_" error.
                values = (Object[])NCache.remove(strCIMIDs);
                if (values == null)
                {
                    throw new Exception("_Entry " + str + " not found in cache");
                }
                logInfo("Deleted StorageExtent: " + NCacheUtils.getString(values), idx);
            }
            finally
            {
                releaseOperation(str, rankEvents, idx);
                if (values == null)
                {
                    values = NCache.saveStorageExtent(rank, null, null, 0, null);
                }
                CIMObjectPath copPath = convertToCOP(strCIMIDs[1], values, "IBMTSESS_StorageExtent", indicationIdentifier);
                IndicationProcessor.irh.processPseudoDeletion(copPath, indicationIdentifier);
            }
        }
        else if (rankEvent instanceof NIRankChangedEvent)
        {
            NIRank oldRank = ((NIRankChangedEvent)rankEvent).getOldResource();
            logInfo("oldNIRank: " + oldRank, idx);
            NIRank newRank = ((NIRankChangedEvent)rankEvent).getNewResource();
            logInfo("newNIRank: " + newRank, idx);
            // A change event must keep its rank ID; otherwise it is rejected before any waiting.
            if (!oldRank.getID().equals(newRank.getID()))
            {
                throw new Exception("_Invalid RankChangedEvent (oldObjectID!=newObjectID) ");
            }

            String[] strCIMIDs = NCacheUtils.getStorageExtentKeys((NIRankID)oldRank.getID());
            String str = NCacheUtils.getString(strCIMIDs);
            Object[] oldValues = null;
            Object[] newValues = null;
            try
            {
                blockOperation(str, rankEvents, idx, strCIMIDs[1]);
                oldValues = (Object[])NCache.get(strCIMIDs);
                logInfo("Old StorageExtent: " + NCacheUtils.getString(oldValues), idx);
                if (oldValues == null)
                {
                    logInfo("ERROR: Entry " + str + " not found in cache", idx);
                }
                // The cached row, possibly null, is passed along so the save can start from it.
                newValues = saveStorageExtent(newRank, oldValues);
                logInfo("New StorageExtent: " + NCacheUtils.getString(newValues), idx);
                NCache.set(strCIMIDs, newValues);
            }
            finally
            {
                releaseOperation(str, rankEvents, idx);
                // If either side is missing, both are rebuilt from the event's ranks, so the
                // comparison is made between rows of the same detail.
                if (oldValues == null || newValues == null)
                {
                    oldValues = NCache.saveStorageExtent(oldRank, null, null, 0, null);
                    newValues = NCache.saveStorageExtent(newRank, null, null, 0, null);
                }
                CIMInstance oldInst = convertToInst(strCIMIDs[1], oldValues, "IBMTSESS_StorageExtent", indicationIdentifier);
                CIMInstance newInst = convertToInst(strCIMIDs[1], newValues, "IBMTSESS_StorageExtent", indicationIdentifier);
                IndicationProcessor.irh.processPseudoModification(newInst, oldInst,
                        buildIndicationIdentifier("IBMTSESS_StorageExtent", oldValues, newValues, indicationIdentifier));
            }
        }
    }

    /**
     * Builds a VolumeSpace row for an extent pool through the configuration advisor of the pool's
     * ESS connection, starting from oldValues when given; the connection is released whatever
     * happens.
     */
    private Object[] saveVolumeSpace(NIExtentPool epool,
                                     Object[] oldValues) throws Exception
    {
        NIConnection cnn = NCacheUtils.getConnection(
                               epool.getID().getESS());
        Object[] rtn = null;
        try
        {
            NIConfigurationAdvisor ca = (NIConfigurationAdvisor)
                                        cnn.getNIAdvisor((byte)0);
            rtn = NCacheUtils.saveVolumeSpace(ca, epool, oldValues);
        }
        finally
        {
            cnn.release();
        }
        return rtn;
    }

    /**
     * Builds a Volume row through the logical configuration service of the volume's ESS
     * connection, starting from oldValues when given; the connection is released whatever happens.
     */
    private Object[] saveVolume(NIVolume vol, Object[] oldValues) throws Exception
    {
        NIConnection cnn = NCacheUtils.getConnection(vol.getID().getESS());
        Object[] rtn = null;
        try
        {
            NILogicalConfigurationService lcs = (NILogicalConfigurationService)
                                                cnn.getNIService((byte)8);
            rtn = NCacheUtils.saveVolume(lcs, vol, oldValues);
        }
        finally
        {
            cnn.release();
        }
        return rtn;
    }

    /**
     * Keeps the VolumeSpace row of an extent pool in step with its event, with the same wait,
     * cache and indication steps as the rank handler, using the extPoolEvents table. Fallback rows
     * come from NCache.saveStoragePool with nulls and five zero amounts.
     */
    private void processNIExtentPoolEvent(NIExtentPoolEvent epEvent) throws Exception
    {
        long idx = eventsCounter;
        CIMProperty indicationIdentifier = new CIMProperty("IndicationIdentifier", new CIMValue("", DT_STRING));
        if (epEvent instanceof NIExtentPoolCreatedEvent)
        {
            NIExtentPool epool = ((NIExtentPoolCreatedEvent)epEvent).getResourceID();
            logInfo("niExtentPool: " + epool, idx);

            String[] strCIMIDs = NCacheUtils.getVolSpaceKeys(
                                     (NIExtentPoolID)epool.getID());
            String str = NCacheUtils.getString(strCIMIDs);
            Object[] values = null;
            try
            {
                // Waits on the joined key, so events for the same pool run one after another.
                blockOperation(str, extPoolEvents, idx, strCIMIDs[1]);
                values = saveVolumeSpace(epool, null);
                logInfo("Created VolumeSpace: " + NCacheUtils.getString(values), idx);
                NCache.set(strCIMIDs, values);
            }
            finally
            {
                releaseOperation(str, extPoolEvents, idx);
                if (values == null)
                {
                    // Fallback row from the pool alone, so the creation indication can still be
                    // sent.
                    values = NCache.saveStoragePool(epool, null, null, new BigInteger("0"),
                                                    new BigInteger("0"), new BigInteger("0"), new BigInteger("0"), new BigInteger("0"), null);
                }
                CIMInstance newInst = convertToInst(strCIMIDs[1], values, "IBMTSESS_VolumeSpace", indicationIdentifier);
                IndicationProcessor.irh.processPseudoCreation(newInst, indicationIdentifier);
            }
        }
        else if (epEvent instanceof NIExtentPoolDeletedEvent)
        {
            NIExtentPool epool = ((NIExtentPoolDeletedEvent)epEvent).getResourceID();
            logInfo("niExtentPool: " + epool, idx);

            String strCIMIDs[] = NCacheUtils.getVolSpaceKeys(
                                     (NIExtentPoolID)epool.getID());
            String str = NCacheUtils.getString(strCIMIDs);
            Object[] values = null;
            try
            {
                blockOperation(str, extPoolEvents, idx, strCIMIDs[1]);
                // The dropped row is returned; none means the pool was not cached.
                values = (Object[])NCache.remove(strCIMIDs);
                if (values == null)
                {
                    throw new Exception("_Entry " + str + " not found in cache");
                }
                logInfo("Deleted VolumeSpace: " + NCacheUtils.getString(values), idx);
            }
            finally
            {
                releaseOperation(str, extPoolEvents, idx);
                if (values == null)
                {
                    values = NCache.saveStoragePool(epool, null, null, new BigInteger("0"),
                                                    new BigInteger("0"), new BigInteger("0"), new BigInteger("0"), new BigInteger("0"), null);
                }
                CIMObjectPath copPath = convertToCOP(strCIMIDs[1], values, "IBMTSESS_VolumeSpace", indicationIdentifier);
                IndicationProcessor.irh.processPseudoDeletion(copPath, indicationIdentifier);
            }
        }
        else if (epEvent instanceof NIExtentPoolChangedEvent)
        {
            NIExtentPool oldEPool = ((NIExtentPoolChangedEvent)epEvent).getOldResource();
            logInfo("oldNIExtentPool: " + oldEPool, idx);
            NIExtentPool newEPool = ((NIExtentPoolChangedEvent)epEvent).getNewResource();
            logInfo("newNIExtentPool: " + newEPool, idx);
            // A change event must keep its pool ID; otherwise it is rejected before any waiting.
            if (!oldEPool.getID().equals(newEPool.getID()))
            {
                throw new Exception("_Invalid ExtentPoolChangedEvent (oldObjectID!=newObjectID)");
            }

            String strCIMIDs[] = NCacheUtils.getVolSpaceKeys(
                                     (NIExtentPoolID)oldEPool.getID());
            String str = NCacheUtils.getString(strCIMIDs);
            Object[] oldValues = null;
            Object[] newValues = null;
            try
            {
                blockOperation(str, extPoolEvents, idx, strCIMIDs[1]);
                oldValues = (Object[])NCache.get(strCIMIDs);
                logInfo("Old VolumeSpace: " + NCacheUtils.getString(oldValues), idx);
                if (oldValues == null)
                {
                    logInfo("ERROR: Entry " + str + " not found in cache", idx);
                }
                // The cached row, possibly null, is passed along so the save can start from it.
                newValues = saveVolumeSpace(newEPool, oldValues);
                logInfo("New VolumeSpace: " + NCacheUtils.getString(newValues), idx);
                NCache.set(strCIMIDs, newValues);
            }
            finally
            {
                releaseOperation(str, extPoolEvents, idx);
                // If either side is missing, both rows are rebuilt from the event's pools.
                if (oldValues == null || newValues == null)
                {
                    oldValues = NCache.saveStoragePool(oldEPool, null, null, new BigInteger("0"),
                                                       new BigInteger("0"), new BigInteger("0"), new BigInteger("0"), new BigInteger("0"), null);
                    newValues = NCache.saveStoragePool(newEPool, null, null, new BigInteger("0"),
                                                       new BigInteger("0"), new BigInteger("0"), new BigInteger("0"), new BigInteger("0"), null);
                }
                CIMInstance oldInst = convertToInst(strCIMIDs[1], oldValues, "IBMTSESS_VolumeSpace", indicationIdentifier);
                CIMInstance newInst = convertToInst(strCIMIDs[1], newValues, "IBMTSESS_VolumeSpace", indicationIdentifier);
                IndicationProcessor.irh.processPseudoModification(newInst, oldInst,
                        buildIndicationIdentifier("IBMTSESS_VolumeSpace", oldValues, newValues, indicationIdentifier));
            }
        }
    }

    /**
     * Keeps the Volume row in step with its event, using the volEvents table, and also updates the
     * Volumes lists of the SCSI protocol controller rows: a new volume is added to matching
     * controllers and a deleted one is removed from them. A change builds an identifier that names
     * the base properties format, cap and DataState.
     */
    private void processNIVolumeEvent(NIVolumeEvent volEvent) throws Exception
    {
        long idx = eventsCounter;
        CIMProperty indicationIdentifier = new CIMProperty("IndicationIdentifier", new CIMValue("", DT_STRING));
        if (volEvent instanceof NIVolumeCreatedEvent)
        {
            NIVolume vol = ((NIVolumeCreatedEvent)volEvent).getResourceID();
            logInfo("niVolume: " + vol.toString(), idx);

            String[] strCIMIDs = NCacheUtils.getVolKeys((NIVolumeID)vol.getID());
            String str = NCacheUtils.getString(strCIMIDs);
            Object[] values = null;
            try
            {
                // Waits on the joined key, so events for the same volume run one after another.
                blockOperation(str, volEvents, idx, strCIMIDs[1]);
                values = saveVolume(vol, null);
                logInfo("Created Volume: " + NCacheUtils.getString(values), idx);
                NCache.set(strCIMIDs, values);
                // Runs only after the volume row is cached; it adds the volume ID to the
                // controllers whose volume group type matches the volume's format.
                addVolumeToController(strCIMIDs[1], values);
            }
            finally
            {
                releaseOperation(str, volEvents, idx);
                if (values == null)
                {
                    // Fallback row from the volume alone, so the creation indication can still be
                    // sent.
                    values = NCache.saveVolume(vol, null);
                }
                CIMInstance newInst = convertToInst(strCIMIDs[1], values, "IBMTSESS_Volume", indicationIdentifier);
                IndicationProcessor.irh.processPseudoCreation(newInst, indicationIdentifier);
            }
        }
        else if (volEvent instanceof NIVolumeDeletedEvent)
        {
            NIVolume vol = ((NIVolumeDeletedEvent)volEvent).getResourceID();
            logInfo("niVolume: " + vol.toString(), idx);

            String[] strCIMIDs = NCacheUtils.getVolKeys(
                                     (NIVolumeID)vol.getID());
            String str = NCacheUtils.getString(strCIMIDs);
            Object[] values = null;
            try
            {
                blockOperation(str, volEvents, idx, strCIMIDs[1]);
                values = (Object[])NCache.remove(strCIMIDs);
                if (values == null)
                {
                    // A volume missing from the cache is an expected "_" error; the controllers
                    // are then left as they are.
                    throw new Exception("_Entry " + str + " not found in cache");
                }
                // Element 1 is the storage system ID and element 2 the volume ID; the same pair
                // drives the controller cleanup after it.
                NCacheUtils.removeVolume(strCIMIDs[1], strCIMIDs[2]);
                logInfo("Deleted Volume: " + NCacheUtils.getString(values), idx);
                removeVolumeFromControllers(strCIMIDs[1], strCIMIDs[2]);
            }
            finally
            {
                releaseOperation(str, volEvents, idx);
                if (values == null)
                {
                    values = NCache.saveVolume(vol, null);
                }
                CIMObjectPath copPath = convertToCOP(strCIMIDs[1], values, "IBMTSESS_Volume", indicationIdentifier);
                IndicationProcessor.irh.processPseudoDeletion(copPath, indicationIdentifier);
            }
        }
        else if (volEvent instanceof NIVolumeChangedEvent)
        {
            NIVolume oldVol = ((NIVolumeChangedEvent)volEvent).getOldResource();
            logInfo("oldNIVolume: " + oldVol, idx);
            NIVolume newVol = ((NIVolumeChangedEvent)volEvent).getNewResource();
            logInfo("newNIVolume: " + newVol, idx);
            // A change event must keep its volume ID; otherwise it is rejected before any waiting.
            if (!oldVol.getID().equals(newVol.getID()))
            {
                throw new Exception("_Invalid VolumeChangedEvent (oldObjectID!=newObjectID)");
            }

            String[] strCIMIDs = NCacheUtils.getVolKeys((NIVolumeID)oldVol.getID());
            String str = NCacheUtils.getString(strCIMIDs);
            Object[] oldValues = null;
            Object[] newValues = null;
            try
            {
                blockOperation(str, volEvents, idx, strCIMIDs[1]);
                oldValues = (Object[])NCache.get(strCIMIDs);
                logInfo("Old Volume: " + NCacheUtils.getString(oldValues), idx);
                if (oldValues == null)
                {
                    logInfo("ERROR: Entry " + str + " not found in cache", idx);
                }
                newValues = saveVolume(newVol, oldValues);
                logInfo("New Volume: " + NCacheUtils.getString(newValues), idx);
                NCache.set(strCIMIDs, newValues);
            }
            finally
            {
                releaseOperation(str, volEvents, idx);
                // If either side is missing, both rows are rebuilt from the event's volumes.
                if (oldValues == null || newValues == null)
                {
                    oldValues = NCache.saveVolume(oldVol, null);
                    newValues = NCache.saveVolume(newVol, null);
                }
                CIMInstance oldInst = convertToInst(strCIMIDs[1], oldValues, "IBMTSESS_Volume", indicationIdentifier);
                CIMInstance newInst = convertToInst(strCIMIDs[1], newValues, "IBMTSESS_Volume", indicationIdentifier);
                // Skipped when a conversion left an error text. Each base property is added with a
                // leading "; " unless it changed. Example: only cap changed, 10 to 20, gives "Base
                // properties: ; format = F; DataState = D; Changed properties: cap = [10] ->
                // [20];".
                if (indicationIdentifier.getValue().getValue().toString().length() == 0)
                {
                    HashSet skipProps = new HashSet();
                    String indID = buildIndicationIdentifier("IBMTSESS_Volume", oldValues, newValues, skipProps);
                    String baseProps = "";
                    if (!skipProps.contains("format"))
                    {
                        baseProps += "; format = " + newValues[NCache.getIndex("IBMTSESS_Volume", "format")];
                    }
                    if (!skipProps.contains("cap"))
                    {
                        baseProps += "; cap = " + newValues[NCache.getIndex("IBMTSESS_Volume", "cap")];
                    }
                    if (!skipProps.contains("DataState"))
                    {
                        baseProps += "; DataState = " + newValues[NCache.getIndex("IBMTSESS_Volume", "DataState")];
                    }
                    if (baseProps.length() > 0)
                    {
                        baseProps = "Base properties: " + baseProps;
                        if (indID.length() > 0)
                        {
                            baseProps += "; " + indID;
                        }
                    }
                    indicationIdentifier.setValue(new CIMValue(baseProps, DT_STRING));
                }
                IndicationProcessor.irh.processPseudoModification(newInst, oldInst, indicationIdentifier);
            }
        }
    }

    /**
     * Builds the physical package rows for an array event through the logical service and the
     * configuration advisor of the ESS connection. type is 1 for created, 2 for changed and 3 for
     * deleted arrays, as processNIArrayEvent sets it, and the last parameter receives the
     * array-site keys. The connection is released whatever happens.
     */
    private Object[] savePhysicalPackages(int type,
                                          NIESSID essid,
                                          NIArray array,
                                          Object[] oldValues) throws Exception
    {
        NIConnection cnn = NCacheUtils.getConnection(essid);
        Object[] rtn = null;
        try
        {
            NILogicalConfigurationService lcs = (NILogicalConfigurationService)
                                                cnn.getNIService((byte)8);
            NIConfigurationAdvisor ca = (NIConfigurationAdvisor)
                                        cnn.getNIAdvisor((byte)0);
            rtn = NCacheUtils.savePhysicalPackages(lcs, ca, type,
                                                   array, oldValues);
        }
        finally
        {
            cnn.release();
        }
        return rtn;
    }

    /**
     * Sends the modifications for an array event from the layout built by savePhysicalPackages.
     * Element 0 holds a pair of package arrays (old, new) aligned by index. Element 1 is a Vector
     * of old/new disk drive row pairs. Element 2 is an old/new primordial pool pair, or null. One
     * identifier is shared by all the conversions.
     */
    private void sendArrayEventIndications(String strCID,
                                           Object[] values,
                                           long idx) throws CIMException
    {
        Object[] filteredPackages = (Object[])values[0];
        Object[] oldPackages = (Object[])filteredPackages[0];
        Object[] newPackages = (Object[])filteredPackages[1];

        CIMProperty indicationIdentifier = new CIMProperty("IndicationIdentifier", new CIMValue("", DT_STRING));
        // Loops over the new packages, so the old array must be at least as long as the new one.
        for (int i = 0; i < newPackages.length; i++)
        {
            logInfo("Old PhysicalPackage[" + i + "]: " + NCacheUtils.getString(oldPackages[i]), idx);
            logInfo("New PhysicalPackage[" + i + "]: " + NCacheUtils.getString(newPackages[i]), idx);
            CIMInstance oldInst = convertToInst(strCID, (Object[])oldPackages[i], "IBMTSESS_PhysicalPackage", indicationIdentifier);
            CIMInstance newInst = convertToInst(strCID, (Object[])newPackages[i], "IBMTSESS_PhysicalPackage", indicationIdentifier);
            IndicationProcessor.irh.processPseudoModification(newInst, oldInst,
                    buildIndicationIdentifier("IBMTSESS_PhysicalPackage", (Object[])oldPackages[i], (Object[])newPackages[i], indicationIdentifier));
        }

        Vector diskDrives = (Vector)values[1];
        // One modification per disk drive pair.
        for (int i = 0; i < diskDrives.size(); i++)
        {
            Object[] instancesPair = (Object[])diskDrives.elementAt(i);
            CIMInstance oldInst = convertToInst(strCID, (Object[])instancesPair[0], "IBMTSESS_DiskDrive", indicationIdentifier);
            CIMInstance newInst = convertToInst(strCID, (Object[])instancesPair[1], "IBMTSESS_DiskDrive", indicationIdentifier);
            IndicationProcessor.irh.processPseudoModification(newInst, oldInst,
                    buildIndicationIdentifier("IBMTSESS_DiskDrive", (Object[])instancesPair[0], (Object[])instancesPair[1], indicationIdentifier));
        }

        // The pool pair is optional; when it is null, no pool indication is sent.
        if (values[2] != null)
        {
            Object[] instancesPair = (Object[])values[2];
            CIMInstance oldInst = convertToInst(strCID, (Object[])instancesPair[0], "IBMTSESS_PrimordialStoragePool", indicationIdentifier);
            CIMInstance newInst = convertToInst(strCID, (Object[])instancesPair[1], "IBMTSESS_PrimordialStoragePool", indicationIdentifier);
            IndicationProcessor.irh.processPseudoModification(newInst, oldInst,
                    buildIndicationIdentifier("IBMTSESS_PrimordialStoragePool", (Object[])instancesPair[0], (Object[])instancesPair[1], indicationIdentifier));
        }
    }

    /**
     * Turns an array event into package, disk drive and pool modifications. A change counts only
     * when the rank ID of the array changes: for example R1 to R1, or null to null, only signals
     * the listener, while null to R2 goes on. The array-site keys are waited on together in
     * arrayEvents, and the indications are sent only when the device work succeeds.
     */
    private void processNIArrayEvent(NIArrayEvent arrayEvent) throws Exception
    {
        long idx = eventsCounter;
        NIArray niArray = null;
        int type = 0;

        if (arrayEvent instanceof NIArrayChangedEvent)
        {
            NIArray oldNIArray = ((NIArrayChangedEvent)arrayEvent).getOldResource();
            logInfo("oldNIArray: " + oldNIArray, idx);
            NIArray newNIArray = ((NIArrayChangedEvent)arrayEvent).getNewResource();
            logInfo("newNIArray: " + newNIArray, idx);
            if (!oldNIArray.getID().equals(newNIArray.getID()))
            {
                throw new Exception("_Invalid ArrayChangedEvent (oldObjectID!=newObjectID)");
            }
            // Two null rank IDs count as equal, as do two equal non-null IDs; any other pair is a
            // change.
            if ((oldNIArray.getRankID() == null &&
                    newNIArray.getRankID() == null) ||
                    (oldNIArray.getRankID() != null &&
                     newNIArray.getRankID() != null &&
                     oldNIArray.getRankID().equals(newNIArray.getRankID())))
            {
                logInfo("No action is required");
                notifyNIEventListener();
                return;
            }
            niArray = newNIArray;
            // type 2 stands for a change and is passed to savePhysicalPackages, as 1 does for
            // creation and 3 for deletion below.
            type = 2;
        }
        else if (arrayEvent instanceof NIArrayCreatedEvent)
        {
            niArray = ((NIArrayCreatedEvent)arrayEvent).getResourceID();
            type = 1;
            logInfo("niArray: " + niArray.toString(), idx);
        }
        else if (arrayEvent instanceof NIArrayDeletedEvent)
        {
            niArray = ((NIArrayDeletedEvent)arrayEvent).getResourceID();
            type = 3;
            logInfo("niArray: " + niArray.toString(), idx);
        }
        else
        {
            logInfo("WARNING: Unknown or unsupported Internal Service event: " + arrayEvent.getClass());
            return;
        }

        NIESSID essid = niArray.getID().getESS();
        String strCID = NCache.getStorageSystemID(essid);
        // One key array per array site of the array, under the storage system ID.
        Object[] strCIMIDs = NCacheUtils.getArArraySiteKeys(
                                 niArray.getArraySites(), strCID);
        String[] strCIMIDss = getArrayString(strCIMIDs);
        try
        {
            // The storage system ID here has the same value as strCID above.
            blockOperation(strCIMIDss, arrayEvents, idx, NCache.getStorageSystemID(essid));
            Object[] newValues = savePhysicalPackages(type, essid, niArray, strCIMIDs);
            // Sent inside the try, so a failure in the device work sends no indication, while the
            // keys are still released.
            sendArrayEventIndications(strCID, newValues, idx);
        }
        finally
        {
            releaseOperation(strCIMIDss, arrayEvents, idx);
        }
    }

    /**
     * Logs with index 0, which shows as sixteen zeros.
     */
    protected void logInfo(String s)
    {
        logInfo(s, 0);
    }

    /**
     * Prefixes each message with the event index as sixteen hex digits, then passes the caller's
     * simple class name and method name to the log. Both names are read from the stack trace: the
     * text after the first "(" skips this method's own frame, and the part from the next "at " up
     * to its "(" is the calling frame. For calls through logInfo(String), that frame is the
     * one-argument logInfo.
     */
    protected void logInfo(String s, long idx)
    {
        if (logEventInfo)
        {
            StringWriter sWriter = new StringWriter();
            PrintWriter pWriter = new PrintWriter(sWriter);
            new Throwable().printStackTrace(pWriter);
            String stackTrace = sWriter.toString();
            stackTrace = stackTrace.substring(stackTrace.indexOf("(") + 1);
            stackTrace = stackTrace.substring(stackTrace.indexOf("at ") + 3,
                                              stackTrace.indexOf("("));
            // Splits "package.Class.method" at the last dot; the class part is trimmed to its
            // simple name below.
            String className = stackTrace.substring(0, stackTrace.lastIndexOf("."));
            String methodName = stackTrace.substring(stackTrace.lastIndexOf(".") + 1);
            //pad the index to 16 hex digits
            String zeros = "000000000000000";
            // Example: index 26 becomes "1a", fifteen zeros plus "1a" is seventeen characters, and
            // the last sixteen are "000000000000001a". Negative indexes already give sixteen hex
            // digits.
            String strIdx = (zeros + Long.toHexString(idx));
            strIdx = strIdx.substring(strIdx.length() - 16);
            TransactionThread.log.indDebugMax("" + strIdx + " " +
                                              className.substring(
                                                  className.lastIndexOf(".") + 1), methodName, s);
        }
    }

    /**
     * Adds a new volume's ID to the Volumes list of every cached controller whose VolumeGroup
     * value equals the type derived from the volume's format, and sends one modification per
     * changed controller. All updates happen while holding the object that the cache returns for
     * the two-part controller key; without that object nothing is updated.
     */
    private void addVolumeToController(String storageSystemID, Object[] volValues)
    throws Exception
    {
        String volId = (String)volValues[NCache.getIndex("IBMTSESS_Volume", "DeviceID")];
        String formatStr = (String)volValues[NCache.getIndex("IBMTSESS_Volume", "format")];
        int volType = -1;
        // Maps the format to a type value: "Block512" gives 20, "Block520Protected" and
        // "Block520Unprotected" give 30, "3380" and "3390" give 10. Any other format, or none,
        // leaves -1.
        if (formatStr != null)
        {
            if (formatStr.equals("Block512"))
            {
                volType = 20;
            }
            else if (formatStr.equals("Block520Protected") ||
                     formatStr.equals("Block520Unprotected"))
            {
                volType = 30;
            }
            else if (formatStr.equals("3380") || formatStr.equals("3390"))
            {
                volType = 10;
            }
        }

        if (volType == -1)
        {//skip
            TransactionThread.log.debugError("Unable to update controllers, volume has invalid format ", volId, formatStr);
            return;
        }

        Vector typeToProp = new Vector(1);
        typeToProp.add(new UnsignedInt32(volType));
        // Looks up, among this storage system's controllers, those whose VolumeGroup equals the
        // type; each result is used as the third part of a controller key below.
        Vector matchingControllers = NCache.lookupCacheProperty("IBMTSESS_SCSIProtocolController",
                                      storageSystemID,
                                      "DeviceID",
                                      "VolumeGroup",
                                      typeToProp);
        if (matchingControllers == null || matchingControllers.isEmpty())
        {
            return;
        }

        int volumesIndex = NCache.getIndex("IBMTSESS_SCSIProtocolController", "Volumes");
        String[] strCIMID = {"IBMTSESS_SCSIProtocolController", storageSystemID};;
        // The object stored under the two-part key serves as the monitor for all controller
        // updates of this storage system.
        Object lock = NCache.get(strCIMID);
        if (lock == null)
        {
            return;
        }

        synchronized (lock)
        {
            for (int i = 0; i < matchingControllers.size(); i++)
            {
                strCIMID = new String[]{"IBMTSESS_SCSIProtocolController",
                                        storageSystemID, (String)matchingControllers.get(i)};
                // A controller that has left the cache since the lookup is skipped.
                Object[] oldValues = (Object[])NCache.get(strCIMID);
                if (oldValues == null)
                {
                    continue;
                }
                // Works on a copy, so the old row stays as it was for the indication.
                Object[] newValues = new Object[oldValues.length];
                System.arraycopy(oldValues, 0, newValues, 0, oldValues.length);

                String[] volumes = (String[])oldValues[volumesIndex];
                String[] newVolumes = null;

                // Appends the ID only when it is not already listed. Example: {"v1"} plus "v2"
                // gives {"v1","v2"}, while "v1" again leaves the row and sends no indication.
                if (volumes != null && volumes.length != 0)
                {
                    boolean foundVolume = false;
                    for (int j = 0; j < volumes.length; j++)
                    {
                        if (volumes[j]!=null && volumes[j].equals(volId))
                        {
                            foundVolume = true;
                            break;
                        }
                    }
                    if (!foundVolume)
                    {
                        newVolumes = new String[volumes.length + 1];
                        System.arraycopy(volumes, 0, newVolumes, 0, volumes.length);
                        newVolumes[newVolumes.length - 1] = volId;
                    }
                    else
                    {// already listed: the row stays as it is
                        continue;
                    }
                }
                else
                {
                    // A null or empty list becomes a one-element list.
                    newVolumes = new String[]{volId};
                }

                newValues[volumesIndex] = newVolumes;

                NCache.set(strCIMID, newValues);

                CIMProperty indicationIdentifier = new CIMProperty("IndicationIdentifier", new CIMValue("", DT_STRING));
                CIMInstance oldInst = convertToInst(storageSystemID, oldValues, "IBMTSESS_SCSIProtocolController", indicationIdentifier);
                CIMInstance newInst = convertToInst(storageSystemID, newValues, "IBMTSESS_SCSIProtocolController", indicationIdentifier);
                IndicationProcessor.irh.processPseudoModification(newInst, oldInst,
                        buildIndicationIdentifier("IBMTSESS_SCSIProtocolController", oldValues, newValues, indicationIdentifier));
            }
        }
    }

    /**
     * Removes a volume's ID from the Volumes list of every cached controller that the lookup
     * matches on that ID, and sends one modification per rewritten controller. Updates run while
     * holding the object that the cache returns for the two-part controller key, and without that
     * object nothing is updated.
     */
    private void removeVolumeFromControllers(String storageSystemID, String volId)
    throws Exception
    {
        Vector typeToProp = new Vector(1);
        typeToProp.add(volId);
        // Looks up, among this storage system's controllers, those whose Volumes match the volume
        // ID; each result is used as the third part of a controller key below.
        Vector matchingControllers = NCache.lookupCacheProperty("IBMTSESS_SCSIProtocolController",
                                     storageSystemID,
                                     "DeviceID",
                                     "Volumes",
                                     typeToProp);
        if (matchingControllers == null || matchingControllers.isEmpty())
        {
            return;
        }

        int volumesIndex = NCache.getIndex("IBMTSESS_SCSIProtocolController", "Volumes");
        String[] strCIMID = {"IBMTSESS_SCSIProtocolController", storageSystemID};;
        // The same monitor object that addVolumeToController holds, so adding and removing volumes
        // for one storage system do not interleave.
        Object lock = NCache.get(strCIMID);
        if (lock == null)
        {
            return;
        }

        synchronized (lock)
        {
            for (int i = 0; i < matchingControllers.size(); i++)
            {
                strCIMID = new String[]{"IBMTSESS_SCSIProtocolController",
                                        storageSystemID, (String)matchingControllers.get(i)};
                Object[] oldValues = (Object[])NCache.get(strCIMID);
                if (oldValues == null)
                {
                    continue;
                }
                Object[] newValues = new Object[oldValues.length];
                System.arraycopy(oldValues, 0, newValues, 0, oldValues.length);

                String[] volumes = (String[])oldValues[volumesIndex];

                // A controller with no listed volumes is left untouched and gets no indication.
                if (volumes == null || volumes.length == 0)
                {
                    continue;
                }

                Vector volumes2 = new Vector(volumes.length);
                // Drops every copy of the ID; example: {"v1","v2","v1"} without "v1" gives {"v2"}.
                // volId is the receiver of equals, so null entries in the list are simply kept.
                for (int j = 0; j < volumes.length; j++)
                {
                    if (!volId.equals(volumes[j]))
                    {
                        volumes2.add(volumes[j]);
                    }
                }
                String[] volumes_new = new String[volumes2.size()];
                newValues[volumesIndex] = (String[])volumes2.toArray(new String[0]);

                NCache.set(strCIMID, newValues);

                CIMProperty indicationIdentifier = new CIMProperty("IndicationIdentifier", new CIMValue("", DT_STRING));
                CIMInstance oldInst = convertToInst(storageSystemID, oldValues, "IBMTSESS_SCSIProtocolController", indicationIdentifier);
                CIMInstance newInst = convertToInst(storageSystemID, newValues, "IBMTSESS_SCSIProtocolController", indicationIdentifier);
                IndicationProcessor.irh.processPseudoModification(newInst, oldInst,
                        buildIndicationIdentifier("IBMTSESS_SCSIProtocolController", oldValues, newValues, indicationIdentifier));
            }
        }
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so
     * reloadCache can call it inside a conditional expression with no try block.
     */
    static Class classForName(String cName)
    {
        try
        {
            return Class.forName(cName);
        }
        catch (ClassNotFoundException x)
        {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }

}
