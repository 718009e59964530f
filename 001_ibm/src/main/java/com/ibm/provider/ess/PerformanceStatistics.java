/*
 * Base thread for one storage system's statistics collection, shared by several subscribers. Each
 * subscriber id registers a polling frequency in minutes and an end time in milliseconds, where -1
 * means no end. adjustPerformanceCollection drops expired registrations and takes the smallest
 * frequency and the latest end time as the effective settings. When these change, it rebuilds the
 * enabled service instance and hands it to the indication processor as a pseudo-modification, as
 * the constructor does; register and deregister only update the maps and interrupt the thread.
 * When the last registration goes, stopPerformanceCollection marks the object finished and
 * announces a disabled instance; subclasses supply the statistics instances.
 */
package com.ibm.provider.ess;

import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMDateTime;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.cim.UnsignedInt64;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.http.TransactionThread;
import com.ibm.indication.IndicationProcessor;
import com.ibm.provider.common.DeviceConfiguration;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public abstract class PerformanceStatistics extends Thread implements EssProviderConstants
{
    //instance variables
    protected EssProvider provider;
    /**
     * Supplies the id used as SystemName in the service instances and in the thread name.
     */
    protected DeviceConfiguration ess;
    /**
     * Effective polling frequency in minutes, the smallest among registrations as of the last
     * adjustment.
     */
    private int frequencyMinutes_current;
    /**
     * Effective end time in epoch milliseconds, or -1 when some registration has no end; values of
     * 0 or below are published as a zero interval.
     */
    private long endDate_current;
    /**
     * Subscriber ids whose registrations supplied the current frequency and end time; once that
     * end time has passed, the end-time owner is removed first.
     */
    private String user_Freq_current;
    private String user_Enddate_current;
    /**
     * Set by stopPerformanceCollection; it is private and nothing sets it back to false, so
     * adjustPerformanceCollection does nothing afterwards.
     */
    private boolean finished = false;
    // if error, set error = true and insert error message into error_msg array.
    protected boolean error = false;
    /**
     * Read only by addServiceInstance, and only when error is true; it becomes the
     * StatusDescriptions array.
     */
    protected Vector error_msg = new Vector();
    /**
     * Both maps are keyed by subscriber id and updated together through putInHash and
     * removeFromHash, so every key in regEnddate also has a frequency in regFreq.
     */
    private HashMap regFreq = new HashMap();
    private HashMap regEnddate = new HashMap();

    /**
     * @param frequencyToStore frequency of polling in minutes.
     */
    public PerformanceStatistics(EssProvider provider, DeviceConfiguration ess, String indId_user,
                                 Integer frequencyToStore, Long enddateToStore)
    {
        super("PerfStats " + ess.id);
        this.provider = provider;
        this.ess = ess;
        //init the variables
        frequencyMinutes_current = frequencyToStore.intValue();
        // Both boxed arguments are unboxed directly, so neither may be null; the constructing user
        // becomes the owner of both current settings.
        endDate_current = enddateToStore.longValue();
        user_Freq_current = indId_user;
        user_Enddate_current = indId_user;
        //initialize frequency and enddate hashmaps
        register(indId_user, new Integer(frequencyMinutes_current), enddateToStore);
        // IbmTSESS_PerformanceStatisticsServiceIndication
        Vector inst = new Vector();
        // If the CIM class cannot be fetched, the vector stays empty and no indication is sent.
        addServiceInstance(false, inst);
        if (inst.size() > 0)
        {
            CIMInstance pStatsSInst = (CIMInstance) inst.elementAt(0);
            // process the indication
            CIMProperty p = new CIMProperty("IndicationIdentifier");
            // IndicationIdentifier concatenates the MOF text of StatisticsCollection, Frequency
            // and EndTime with newlines turned into spaces, so it differs whenever any of the
            // three changes.
            String value =  pStatsSInst.getProperty("StatisticsCollection").toStaticMOF().replace('\n', ' ').trim();
            value +=  pStatsSInst.getProperty("Frequency").toStaticMOF().replace('\n', ' ').trim();
            value +=  pStatsSInst.getProperty("EndTime").toStaticMOF().replace('\n', ' ').trim();
            CIMValue v = new CIMValue(value, CIMDataType.getPredefinedType(CIMDataType.STRING));
            p.setValue(v);
            IndicationProcessor.irh.processPseudoModification(pStatsSInst, pStatsSInst, p);
        }
    }

    /**
     * StopPerformanceCollection
     */
    protected void stopPerformanceCollection()
    {
        // Called from deregister and adjustPerformanceCollection while they hold their locks; the
        // provider is told to drop this collector for ess.id before finished is set.
        TransactionThread.log.debug("StopPerformanceStatistics of" + ess.id + " was called");
        provider.removePerformanceStatistics(ess.id);
        finished = true;
        Vector inst = new Vector();
        // Uses the static builder with the provider's handle and the fixed namespace "/root/ibm",
        // the same value EssServiceProvider publishes as its interop namespace.
        addDisabledServiceInstance(provider.getCIMOMHandle(), ess.id, false, new String("/root/ibm"), inst);
        if (inst.size() > 0)
        {
            CIMInstance pStatsSInst = (CIMInstance) inst.elementAt(0);
            // process the indication
            CIMProperty p = new CIMProperty("IndicationIdentifier");
            // Only StatisticsCollection, here "disabled", forms the identifier, unlike the
            // three-part identifier of the enabled case.
            String value =  pStatsSInst.getProperty("StatisticsCollection").toStaticMOF().replace('\n', ' ').trim();
            CIMValue v = new CIMValue(value, CIMDataType.getPredefinedType(CIMDataType.STRING));
            p.setValue(v);
            IndicationProcessor.irh.processPseudoModification(pStatsSInst, pStatsSInst, p);
        }
    }

    // Subroutene for Registration
    private synchronized void putInHash(String indId_user, Integer frequencyToStore, Long enddateToStore)
    {
        // Locks the instance and then the runtime class object, so map updates are serialized
        // across all collectors of the same concrete subclass; callers already hold both locks,
        // which are reentrant.
        synchronized (this.getClass())
        {
            // An existing key is overwritten, which is how register replaces a subscriber's
            // settings.
            regFreq.put(indId_user, frequencyToStore);
            regEnddate.put(indId_user, enddateToStore);
        }
    }

    // Subroutene for DeRegistration
    private synchronized void removeFromHash(String indId_user)
    {
        synchronized (this.getClass())
        {
            regFreq.remove(indId_user);
            regEnddate.remove(indId_user);
        }
    }

    /**
     * RegisterPerformanceStatistics
     */

    public synchronized long register(String indId_user, Integer frequencyToStore, Long enddateToStore)
    {
        TransactionThread.log.debug("Register user: " + indId_user + " with Freq: "
                + frequencyToStore + " and EndDate: " + enddateToStore);
        synchronized (this.getClass())
        {
            // Both branches store the values and interrupt the thread, and only the return
            // differs: 1 for an id already registered, 0 for a new one. The effective frequency
            // and end time are not recomputed here.
            if (regEnddate.containsKey(indId_user))
            {
                //user_ID already exist
                putInHash(indId_user, frequencyToStore, enddateToStore);
                // Interrupting wakes the thread if it is sleeping or waiting, so it can pick up
                // the new settings before its current interval ends.
                this.interrupt();
                return 1;
            }
            else
            {
                //need to add new User !!
                putInHash(indId_user, frequencyToStore, enddateToStore);
                this.interrupt();
                return 0;
            }
        }
    }

    /**
     * DeRegisterPerformanceStatistics
     */
    public synchronized boolean deregister(String indId_user)
    {
        TransactionThread.log.debug("DeRegister user: " + indId_user);
        synchronized (this.getClass())
        {
            // An unknown id returns false without an interrupt; otherwise the id is removed, and
            // when none remain collection stops before the interrupt.
            if (regEnddate.containsKey(indId_user))
            {
                removeFromHash(indId_user);
                if (regEnddate.isEmpty())
                {
                    // no registrations left
                    //Stop Collection
                    stopPerformanceCollection();
                }
                this.interrupt();
                return true;
            }
            else
                // Not registered, can't deregistered
                return false;
        }
    }

    /**
     * Do things only if some new registration is coming
     */
    protected synchronized void adjustPerformanceCollection()
    {
        // Holds the same instance and class locks as register and deregister, so registrations
        // cannot change during the scans below.
        synchronized (this.getClass())
        {
            // Check if performanceCollection is finished
            if (isFinished())
                return;
            //remove registration with endtime before current time and not -1 = manual
            if (System.currentTimeMillis() >= endDate_current && endDate_current != -1)
            {
                removeFromHash(user_Enddate_current);
                TransactionThread.log.debug("remove obsolete Registration of user:" + user_Enddate_current);
            }
            //Check if something to be removed
            Long iEndTime;
            // Iterates over a copy of the keys because entries are removed inside the loop, which
            // would otherwise throw ConcurrentModificationException. Example: at time 1000, an
            // entry ending at 900 is removed while one ending at -1 stays.
            Iterator entries = new ArrayList(regEnddate.keySet()).iterator();
            while (entries.hasNext())
            {
                String index = (String) entries.next();
                iEndTime = (Long) regEnddate.get(index);
                // The Long is unboxed, so the -1 test compares numbers, not references.
                if (System.currentTimeMillis() >= iEndTime && iEndTime != -1)
                {
                    TransactionThread.log.debug("remove obsolete Registration of user:" + index);
                    removeFromHash(index);
                }
            }
            // If nothing left stop trying
            if (regEnddate.isEmpty())
            {
                // stopPerformanceCollection sets finished, so later calls return at the check
                // above.
                stopPerformanceCollection();
                this.interrupt();
                return;
            }
            // get new paramterv EndTime and Freq
            // Find minimum Frequency in HashMap
            String user_Freq_new = new String();
            boolean firstentry = true;
            int freq_new = 0;
            String user_Enddate_new = new String();
            long enddate_new = 0;
            // The live key set is fine here since nothing is removed in this loop. Example: A with
            // 15 minutes ending at T and B with 5 minutes and no end give frequency 5 from B and
            // end -1 from B.
            entries = regEnddate.keySet().iterator();
            while (entries.hasNext())
            {
                String index = (String) entries.next();
                iEndTime = (Long) regEnddate.get(index);
                Integer iFreq = (Integer) regFreq.get(index);
                // The first entry seeds both the minimum frequency and the latest end time.
                if (firstentry)
                {
                    freq_new = iFreq.intValue();
                    user_Freq_new = index;
                    enddate_new = iEndTime.longValue();
                    user_Enddate_new = index;
                    firstentry = false;
                }
                else
                {
                    // Keeps the latest end time, and -1 wins over every date; once -1 is chosen
                    // no finite date replaces it.
                    if (enddate_new != -1 && (iEndTime == -1 || iEndTime > enddate_new))
                    {
                        enddate_new = iEndTime.longValue();
                        user_Enddate_new = index;
                    }
                    // Strictly smaller, so an equal frequency keeps the entry met first, and
                    // HashMap iteration order is unspecified.
                    if (iFreq.intValue() < freq_new)
                    {
                        freq_new = iFreq.intValue();
                        user_Freq_new = index;
                    }
                }
            } //all values are gone through..
            // check if enddate_new or freq_new changed
            if (freq_new != frequencyMinutes_current
                    || enddate_new != endDate_current)
            {
                frequencyMinutes_current = freq_new;
                endDate_current = enddate_new;
                Vector inst = new Vector();
                addServiceInstance(false, inst);
                if (inst.size() > 0)
                {
                    CIMInstance pStatsSInst = (CIMInstance) inst.elementAt(0);
                    // process the indication
                    CIMProperty p = new CIMProperty("IndicationIdentifier");
                    String value =  pStatsSInst.getProperty("StatisticsCollection").toStaticMOF().replace('\n', ' ').trim();
                    value += pStatsSInst.getProperty("Frequency").toStaticMOF().replace('\n', ' ').trim();
                    value += pStatsSInst.getProperty("EndTime").toStaticMOF().replace('\n', ' ').trim();
                    CIMValue v = new CIMValue(value, CIMDataType.getPredefinedType(CIMDataType.STRING));
                    p.setValue(v);
                    IndicationProcessor.irh.processPseudoModification(pStatsSInst, pStatsSInst, p);
                }
            }

            //updating
            if (!user_Freq_current.equals(user_Freq_new)
                    || !user_Enddate_current.equals(user_Enddate_new))
            {
                user_Freq_current = user_Freq_new;
                user_Enddate_current = user_Enddate_new;
            }
        }
    }

    /**
     * Determine the sleeping time until the Thread is interrupted.
     *
     * @return int
     */
    protected int getFrequency()
    {
        // Minutes as last set by the constructor or adjustPerformanceCollection; register alone
        // does not change it.
        return frequencyMinutes_current;
    }

    /**
     * Determine if consumers should still poll this instance.
     */
    protected boolean isFinished()
    {
        return finished;
    }

    /**
     * Convert the DurationMinutes of the CIMInstance into CIM string
     */
    protected CIMDateTime getCIMTimeString(int inMinutes)
    {
        // Builds a CIM interval "ddddddddhhmmss.mmmmmm:000"; e.g. 1505 minutes is 1 day, 1 hour, 5
        // minutes, giving "00000001010500.000000:000".
        int minutes = inMinutes;
        // Minutes and hours are left-padded to two digits, e.g. 5 becomes "05"; the day field
        // keeps its default of eight zeros unless the hours reach 24.
        String minutesTxt = "";
        String hours = "00";
        String days = "00000000";
        int hv = 0;
        int dv = 0;
        if (minutes >= 60)
        {
            hv = minutes / 60;
            minutes = minutes % 60;
        }
        minutesTxt = String.valueOf(minutes);
        int ms = minutesTxt.length();
        if (ms < 2)
            minutesTxt = "00".substring(ms) + minutesTxt;
        if (hv >= 24)
        {
            dv = hv / 24;
            hv = hv % 24;
            days = String.valueOf(dv);
            int temp = days.length();
            if (temp < 8)
                days = "00000000".substring(temp) + days;
        }
        hours = String.valueOf(hv);
        int blah = hours.length();
        if (blah < 2)
            hours = "00".substring(blah) + hours;
        // With 0 minutes the result is "00000000000000.000000:000", the value addServiceInstance
        // uses when there is no end time.
        return new CIMDateTime(days + hours + minutesTxt + "00.000000:000");
    }

    /**
     * Add the CIMInstance of the PerformanceStatisticsService to the instancelist
     * to keysOnly, default setting.
     */
    public static void addDisabledServiceInstance(CIMOMHandle cimomHandle, String ess_id, boolean keysOnly, String ns, Vector inst)
    {
        CIMInstance pStatsSInst;
        // Static so it can be called without a collector instance; unlike addServiceInstance, the
        // object path here carries the given namespace.
        CIMObjectPath cop = new CIMObjectPath("IBMTSESS_PerformanceStatisticsService", ns);
        // keysOnly adds just the object path with the four key properties; otherwise a full
        // instance is added.
        if (keysOnly)
        {
            Vector keys = new Vector();
            keys.add(new CIMProperty("SystemCreationClassName", new CIMValue("IBMTSESS_StorageSystem")));
            keys.add(new CIMProperty("CreationClassName", new CIMValue("IBMTSESS_PerformanceStatisticsService")));
            keys.add(new CIMProperty("SystemName", new CIMValue(ess_id)));
            keys.add(new CIMProperty("Name", new CIMValue("IBMTSESS_PerformanceStatisticsService")));
            cop.setKeys(keys);
            inst.add(cop);
        }
        else
        {
            try
            {
                // The class definition comes from the CIMOM handle; on CIMException the error is
                // logged and nothing is added, so callers must check the vector's size.
                pStatsSInst = cimomHandle.getClass(cop, false).newInstance();
                //Set the properties
                pStatsSInst.setProperty("SystemCreationClassName", new CIMValue("IBMTSESS_StorageSystem"));
                pStatsSInst.setProperty("CreationClassName", new CIMValue("IBMTSESS_PerformanceStatisticsService"));
                pStatsSInst.setProperty("SystemName", new CIMValue(ess_id));
                pStatsSInst.setProperty("Name", new CIMValue("IBMTSESS_PerformanceStatisticsService"));
                pStatsSInst.setProperty("StatisticsCollection", new CIMValue("disabled"));
                // A disabled instance always reports Frequency 5 and Port 0, whatever the
                // collector's last settings were.
                pStatsSInst.setProperty("Frequency", new CIMValue(new UnsignedInt64("5"), CIMDataType.getPredefinedType(CIMDataType.UINT64)));
                pStatsSInst.setProperty("Port", new CIMValue(new UnsignedInt16("0"), CIMDataType.getPredefinedType(CIMDataType.UINT16)));
                pStatsSInst.setProperty("EnabledState", new CIMValue(new UnsignedInt16("2"), CIMDataType.getPredefinedType(CIMDataType.UINT16)));
                pStatsSInst.setProperty("EnabledDefault", new CIMValue(new UnsignedInt16("3"), CIMDataType.getPredefinedType(CIMDataType.UINT16)));
                pStatsSInst.setProperty("Started", new CIMValue(new Boolean("true"), CIMDataType.getPredefinedType(CIMDataType.BOOLEAN)));
                Vector ui = new Vector();
                ui.add(new UnsignedInt16(2));
                pStatsSInst.setProperty("OperationalStatus",
                        new CIMValue(ui, CIMDataType.getPredefinedType(CIMDataType.UINT16_ARRAY)));
                pStatsSInst.setProperty("ElementName",
                        new CIMValue(new String("IBMTSESS_PerformanceStatisticService"), CIMDataType.getPredefinedType(CIMDataType.STRING)));
                pStatsSInst.setProperty("Caption",
                        new CIMValue(new String("IBMTSESS_PerformanceStatisticService"), CIMDataType.getPredefinedType(CIMDataType.STRING)));
                pStatsSInst.setProperty("Description",
                        new CIMValue(new String("This service is to query the performance statistic of the ESS."), CIMDataType.getPredefinedType(CIMDataType.STRING)));
                //Add instance to return vector
                inst.add(pStatsSInst);
            }
            catch (CIMException e)
            {
                TransactionThread.log.debug("Failed to retrieve PerformanceStatisticsService class");
                TransactionThread.log.exception(e);
            }
        }
    }

    /**
     * Add the CIMInstance of the PerformanceStatisticsService to the instancelist
     * to keysOnly, default setting.
     */
    public void addServiceInstance(boolean keysOnly, Vector inst)
    {
        CIMInstance pStatsSInst;
        // The object path has no namespace, unlike the static builder; the four key properties are
        // the same, so both describe the service for ess.id.
        CIMObjectPath cop = new CIMObjectPath("IBMTSESS_PerformanceStatisticsService");
        if (keysOnly)
        {
            Vector keys = new Vector();
            keys.add(new CIMProperty("SystemCreationClassName", new CIMValue("IBMTSESS_StorageSystem")));
            keys.add(new CIMProperty("CreationClassName", new CIMValue("IBMTSESS_PerformanceStatisticsService")));
            keys.add(new CIMProperty("SystemName", new CIMValue(ess.id)));
            keys.add(new CIMProperty("Name", new CIMValue("IBMTSESS_PerformanceStatisticsService")));
            cop.setKeys(keys);
            inst.add(cop);
        }
        else
        {
            try
            {
                pStatsSInst = provider.getCIMOMHandle().getClass(cop, false).newInstance();
                //Set the properties
                pStatsSInst.setProperty("SystemCreationClassName", new CIMValue("IBMTSESS_StorageSystem"));
                pStatsSInst.setProperty("CreationClassName", new CIMValue("IBMTSESS_PerformanceStatisticsService"));
                pStatsSInst.setProperty("SystemName", new CIMValue(ess.id));
                pStatsSInst.setProperty("Name", new CIMValue("IBMTSESS_PerformanceStatisticsService"));
                pStatsSInst.setProperty("StatisticsCollection", new CIMValue("enabled"));
                // The frequency is passed as its decimal text with a UINT64 type, e.g. 15 minutes
                // gives "15".
                pStatsSInst.setProperty("Frequency", new CIMValue("" + frequencyMinutes_current, CIMDataType.getPredefinedType(CIMDataType.UINT64)));
                // getPort returns 0 here, but subclasses may override it; its text is parsed as an
                // unsigned 16-bit value.
                pStatsSInst.setProperty("Port", new CIMValue(new UnsignedInt16(getPort().toString()), CIMDataType.getPredefinedType(CIMDataType.UINT16)));
                pStatsSInst.setProperty("EnabledState", new CIMValue(new UnsignedInt16("2"), CIMDataType.getPredefinedType(CIMDataType.UINT16)));
                pStatsSInst.setProperty("EnabledDefault", new CIMValue(new UnsignedInt16("3"), CIMDataType.getPredefinedType(CIMDataType.UINT16)));
                pStatsSInst.setProperty("Started", new CIMValue(new Boolean("true"), CIMDataType.getPredefinedType(CIMDataType.BOOLEAN)));
                //endtime of -1 or less means no end time
                if (endDate_current > 0)
                {
                    //convert to CIMTime
                    pStatsSInst.setProperty("EndTime",
                            new CIMValue(new CIMDateTime(new Date(endDate_current)), CIMDataType.getPredefinedType(CIMDataType.DATETIME)));
                }
                else
                {
                    pStatsSInst.setProperty("EndTime",
                            new CIMValue(getCIMTimeString(0), CIMDataType.getPredefinedType(CIMDataType.DATETIME)));
                }
                // Status value 6 with the error_msg texts when error is set, otherwise 2 without
                // descriptions; nothing in this class sets error or adds messages.
                if (error)
                {
                    Vector ui = new Vector();
                    ui.add(new UnsignedInt16(6));
                    pStatsSInst.setProperty("OperationalStatus",
                            new CIMValue(ui, CIMDataType.getPredefinedType(CIMDataType.UINT16_ARRAY)));
                    pStatsSInst.setProperty("StatusDescriptions",
                            new CIMValue(error_msg, CIMDataType.getPredefinedType(CIMDataType.STRING_ARRAY)));
                }
                else
                {
                    Vector ui = new Vector();
                    ui.add(new UnsignedInt16(2));
                    pStatsSInst.setProperty("OperationalStatus",
                            new CIMValue(ui, CIMDataType.getPredefinedType(CIMDataType.UINT16_ARRAY)));
                }
                pStatsSInst.setProperty("ElementName",
                        new CIMValue(new String("IBMTSESS_PerformanceStatisticService"), CIMDataType.getPredefinedType(CIMDataType.STRING)));
                pStatsSInst.setProperty("Caption",
                        new CIMValue(new String("IBMTSESS_PerformanceStatisticService"), CIMDataType.getPredefinedType(CIMDataType.STRING)));
                pStatsSInst.setProperty("Description",
                        new CIMValue(new String("This service is to query the performance statistic of the ESS."), CIMDataType.getPredefinedType(CIMDataType.STRING)));
                //Add instance to return vector
                inst.add(pStatsSInst);
            }
            catch (CIMException e)
            {
                TransactionThread.log.debug("Failed to retrieve PerformanceStatisticsService class");
                TransactionThread.log.exception(e);
            }
        }
    }

    /**
     * Add the statistics instances to the instance list.
     *
     * @param namespace    The namespace.
     * @param assocType    The association type.
     * @param keysOnly     keys only flag.
     * @param instanceList The instance list to fill.
     */
    public abstract void addStatsInstances(String namespace, String assocType, boolean keysOnly, Vector instanceList);

    /**
     * get Port, default is 0
     */
    public Integer getPort()
    {
        // Returns a new Integer 0 on each call; the port appears only in the enabled instance.
        return new Integer(0);
    }
}
