/*
 * Tracks indication subscriptions for one CIM namespace and turns instance create, delete and
 * modify events and process alerts into CIM indication instances that go out to subscribers. Five
 * IndicationFilter objects, one per filter type, hold the subscriptions. newSubscription reads a
 * CIM_IndicationSubscription instance, resolves its filter and handler, picks the filter type from
 * the filter's Name, and records the subscription under a key built from both references so
 * deleteSubscription can find it again. Each process method builds an indication from a cached
 * class template and forwards it to its type-specific filter and then to the all-indications
 * filter. The constructor must succeed before any other call, and it publishes itself in the
 * static irh that isChildOf reads.
 */
package com.ibm.indication;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMDateTime;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMNameSpace;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.cimom.CIMServer;
import com.ibm.cimom.ProviderCIMOMHandle;
import com.ibm.cimom.ServerNameSpace;
import com.ibm.http.TransactionThread;
import com.ibm.provider.InstanceProvider;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps the filters, the subscription table and the cached indication classes as instance state,
 * and shares the CIMOM handle and the current processor through static fields, so the most
 * recently built processor is the one static callers see.
 */
public class IndicationProcessor 
{
	// indexes into ifs, also used as the filter type of a subscription
	private static final int InstCreationIndex = 0;
	private static final int InstModificationIndex = 1;
	private static final int InstDeletionIndex = 2;
	private static final int ProcessIndicationIndex = 3;
	/**
	 * Unrecognized filter names map to this index, and every forwarding method also sends its
	 * indication here, so these subscribers receive every kind of indication that is forwarded.
	 */
	private static final int AllIndicationsIndex = 4;

	/**
	 * The same object as cimomHdl, cast so the internal instance provider and child class lookups
	 * are reachable.
	 */
	private  ProviderCIMOMHandle provHdl;
	/**
	 * Static and overwritten by each constructor call, so all processors use the handle of the
	 * last one created.
	 */
	public static CIMOMHandle cimomHdl;
	/**
	 * Sized five and indexed by the constants above; a subscription stores its index as its filter
	 * type, which lets deleteSubscription reach the filter that holds it.
	 */
	private IndicationFilter ifs[];
	private IndicationHandler ih;
	/**
	 * Maps the string from normalizeKeysToString to its IndicationSubscription; it is assigned
	 * only when the constructor gets past the class lookups.
	 */
	private Hashtable ipsubscriptions;
	private InstanceProvider ip;
	private CIMNameSpace cns;
	/**
	 * Class templates fetched once at construction; the process methods call newInstance on them
	 * for each event.
	 */
	private CIMClass instCreationClass;
	private CIMClass instModificationClass;
	private CIMClass instDeletionClass;
	private CIMClass processIndClass;
	private CIMClass indicationSubscription;
	/**
	 * Assigned only at the end of a constructor whose class lookups succeeded; until then it keeps
	 * its previous value, null if none.
	 */
	public static IndicationProcessor irh = null;
	private ServerNameSpace sns;

	/**
		Creates an IndicationProcessor and registers it in irh.

		@param sns the server name space
		@param cns the CIM name space
	*/
	public IndicationProcessor (ServerNameSpace sns, CIMNameSpace cns) throws CIMException {
		TransactionThread.log.indDebug("IndicationProcessor", "IndicationProcessor", "creating IndicationProcessor");
		long start = System.currentTimeMillis();

		this.sns = sns;
		this.cns = cns;
		// Every processor replaces the shared static handle, not only its own copy.
		IndicationProcessor.cimomHdl = sns.cimomHdl;
		// The cast requires the server's handle to be a ProviderCIMOMHandle; any other type raises
		// ClassCastException here.
		provHdl = (ProviderCIMOMHandle)cimomHdl;
		ip = provHdl.getInternalProvider();
		String ns = cns.getNameSpace();

		// One filter per index constant; the constructor argument tells each filter its own type.
		ifs = new IndicationFilter[5];
		TransactionThread.log.indDebug("IndicationProcessor", "IndicationProcessor", "creating IndicationFilters");
		ifs[InstCreationIndex] = new IndicationFilter(InstCreationIndex);
		ifs[InstModificationIndex] = new IndicationFilter(InstModificationIndex);
		ifs[InstDeletionIndex] = new IndicationFilter(InstDeletionIndex); 		
		ifs[ProcessIndicationIndex] = new IndicationFilter(ProcessIndicationIndex);
		ifs[AllIndicationsIndex] = new IndicationFilter(AllIndicationsIndex);

		// All five classes must resolve. If any lookup fails, the constructor logs and returns
		// early, leaving irh, ih and ipsubscriptions unassigned for this object.
		try {
			indicationSubscription = cimomHdl.getClass(new CIMObjectPath("CIM_IndicationSubscription",ns), false);
			instCreationClass = cimomHdl.getClass(new CIMObjectPath("CIM_InstCreation",ns), false);
			instDeletionClass = cimomHdl.getClass(new CIMObjectPath("CIM_InstDeletion",ns), false);
			instModificationClass = cimomHdl.getClass(new CIMObjectPath("CIM_InstModification",ns), false);
			processIndClass = cimomHdl.getClass(new CIMObjectPath("CIM_ProcessIndication",ns), false);
		}
		catch(Exception e) {
			TransactionThread.log.error("IND_NOSTART");
			TransactionThread.log.indException(e);
			return;
		}
		
		// Published only after every class lookup has succeeded, so isChildOf never reaches a
		// processor without its handles set.
		IndicationProcessor.irh = this;
		this.ih= new IndicationHandler();
		ipsubscriptions = new Hashtable();
		TransactionThread.log.message("IND_START");
		TransactionThread.log.getTime("IndicationProcessor.constructor: total ", start, System.currentTimeMillis());
		TransactionThread.log.indInfo("IndicationProcessor", "IndicationProcessor", "IndicationProcessor started");
	}

	public int getNumberEventSubscribers ()
	{
		long start = System.currentTimeMillis();
		// Returns 0 while no processor has been fully constructed; otherwise counts only
		// subscribers of the process-indication filter, not those of the all-indications filter.
		if (irh==null)return 0;		
		TransactionThread.log.getTime("IndicationProcessor.getNumberEventSubscribers(): total ", start, System.currentTimeMillis());
		return ifs[ProcessIndicationIndex].getNumberSubscribers();
	}

	/**
		Called when a new indicationSubscription CIM_INSTANCE is created.

		@param instance
	*/
	public void newSubscription(CIMInstance instance) throws CIMException {
		// Each lookup step maps any failure to its own CIM error code, so a caller can tell which
		// reference was bad; the subscription instance itself is not deleted for these four
		// failures.
		TransactionThread.log.indDebug("IndicationProcessor", "newSubscription", "creating new indication subscription");
		long start = System.currentTimeMillis();

		CIMValue val = null;
		int type = -1;

		long start2 = System.currentTimeMillis();
		CIMObjectPath filter;
		try {
			// The filter property must hold a CIMObjectPath. A missing property, null value or
			// other type all end as CIM_ERR_INVALID_FILTER_PATH. The path's namespace is forced to
			// this processor's namespace before lookup.
			CIMProperty prop = instance.getProperty("filter");
			CIMValue filterVal = prop.getValue();
			filter = (CIMObjectPath)filterVal.getValue();
			filter.setNameSpace(cns.getNameSpace());
		} catch (Exception e) {
			TransactionThread.log.indException(e);
			throw new CIMException(CIMException.CIM_ERR_INVALID_FILTER_PATH);	
		}
		CIMObjectPath handler;
		try {
			// Same handling as the filter reference, reported as CIM_ERR_INVALID_HANDLER_PATH.
			CIMProperty prop = instance.getProperty("handler");
			CIMValue handlerVal = prop.getValue();
			handler = (CIMObjectPath)handlerVal.getValue();
			handler.setNameSpace(cns.getNameSpace());
		} catch (Exception e) {
			TransactionThread.log.indException(e);
			throw new CIMException(CIMException.CIM_ERR_INVALID_HANDLER_PATH);
		}
		CIMInstance ci;
		try {
			// The referenced filter instance must exist; any lookup failure becomes
			// CIM_ERR_NO_FILTER_INSTANCE.
			ci = cimomHdl.getInstance(filter, false);
		} catch (Exception e) {
			TransactionThread.log.indException(e);
			throw new CIMException(CIMException.CIM_ERR_NO_FILTER_INSTANCE);
		}
		CIMInstance handlerInstance;
		try {
			handlerInstance = cimomHdl.getInstance(handler, false);
		} catch (Exception e) {
			TransactionThread.log.indException(e);
			throw new CIMException(CIMException.CIM_ERR_NO_HANDLER_INSTANCE);
		}

		TransactionThread.log.getTime("IndicationProcessor.newSubscription(): checking subscription ", start2, System.currentTimeMillis());
		long start3 = System.currentTimeMillis();
		
		// The filter instance's Name picks the filter type by exact, case-sensitive match; any
		// other name, for example "MyFilter", gives AllIndicationsIndex (4). A missing Name
		// property or null value throws from this line.
		String s = (String) ci.getProperty("Name").getValue().getValue();
		if (s.equals("CIM_InstCreation"))
			type = InstCreationIndex;
		else
			if (s.equals("CIM_InstModification"))
				type = InstModificationIndex;
			else
				if (s.equals("CIM_InstDeletion"))
					type = InstDeletionIndex;
				else
					if (s.equals("CIM_ProcessIndication"))
						type = ProcessIndicationIndex;
					else
						type = AllIndicationsIndex;

		if (type == -1) {
			deleteInstance(instance);
			TransactionThread.log.indError("IndicationProcessor", "newSubscription", "invalid indication filter, subscription not created");
			throw new CIMException(CIMException.CIM_ERR_UNSUPPPORTED_FILTER);
		}

		// A handler without a destination value deletes the subscription instance before failing,
		// so it is not left in the repository.
		val = handlerInstance.getProperty("destination").getValue();
		if(val == null) {
			TransactionThread.log.indError("IndicationProcessor", "newSubscription", "invalid destination, subscription not created");
			deleteInstance(instance);
			throw new CIMException(CIMException.CIM_ERR_INVALID_SUBSCRIPTION_DEST);
		}
		String dest = (String) val.getValue();
		if(dest.toLowerCase().indexOf("http") == -1) {
			dest = "http://" + dest;
		}
		IndicationSubscription is = new IndicationSubscription( dest, ih, type);
		TransactionThread.log.getTime("IndicationProcessor.newSubscription(): creating new IndicationSubscription ", start3, System.currentTimeMillis());
		long start4 = System.currentTimeMillis();

		// If the filter or handler rejects the subscription, the stored instance is deleted and
		// the original exception is rethrown, so no half-registered subscription remains.
		try {
			ifs[type].addSubscription(is);
			ih.addDestination(dest);
		}
		catch (CIMException e) {
			
			TransactionThread.log.indException(e);
			deleteInstance(instance);
			throw e;
		}

		// The key is stored only after both registrations succeed. Hashtable.put replaces any
		// earlier subscription with the same filter and handler keys.
		String keys = normalizeKeysToString("is", instance);
		ipsubscriptions.put(keys,is);
		TransactionThread.log.getTime("IndicationProcessor.newSubscription(): adding subscription ", start4, System.currentTimeMillis());

		TransactionThread.log.message("IND_SUB_CREATE", dest);
		TransactionThread.log.getTime("IndicationProcessor.newSubscription(): total ", start, System.currentTimeMillis());
		TransactionThread.log.indInfo("IndicationProcessor", "newSubscription", "finished creating new subscription");
	}

	/**
	 * Builds a path from the class name, this namespace and the key pairs, then deletes through
	 * the CIMOM. Errors are swallowed so callers can still throw their own, more specific
	 * exception.
	 */
	private void deleteInstance(CIMInstance instance) {
		long start = System.currentTimeMillis();

		CIMObjectPath obj = new CIMObjectPath(instance.getClassName());
		obj.setNameSpace(cns.getNameSpace());
		obj.setKeys(instance.getKeyValuePairs());
		try {
			cimomHdl.deleteInstance(obj);
		} catch (Exception f) {
			// a failed deletion is ignored
		}
		TransactionThread.log.getTime("IndicationProcessor.deleteInstance(): ", start, System.currentTimeMillis());
	}

	/**
		Called when an indicationSubscription instance is deleted; removes
		the matching subscription.

		@param cop path of the deleted indicationSubscription
	*/
	public void deleteSubscription(CIMObjectPath cop) throws CIMException {
		TransactionThread.log.indDebug("IndicationProcessor", "deleteSubscription", "subscription is being deleted");
		long start = System.currentTimeMillis();

		// Loads the stored subscription through the internal provider to read its filter and
		// handler references, then rebuilds the same key newSubscription used. With no matching
		// entry, only the log lines run.
		String keys = normalizeKeysToString("is", ip.getInstance(0, cop, indicationSubscription, false));
		IndicationSubscription sub = (IndicationSubscription) ipsubscriptions.get(keys);
		if(sub != null) {
			String dest = sub.getDest();
			int type = sub.getFilterType();
			// getFilterType returns the index the subscription was added under, so it is removed
			// from the same filter.
			ifs[type].removeSubscription(sub);
			sub.remove();
			TransactionThread.log.message("IND_SUB_REMOVE", dest);
		}
		TransactionThread.log.getTime("IndicationProcessor.deleteSubscription(): total ", start, System.currentTimeMillis());
		TransactionThread.log.indInfo("IndicationProcessor", "deleteSubscription", "subscription deleted");
	}

	/**
		Called at startup to restart all current subscriptions in a name 
		space.

		@param cns the CIMNameSpace object for the desired space
	*/
	public void restartSubscriptions(CIMNameSpace cns) {
		long start = System.currentTimeMillis();

		String ns = cns.getNameSpace();
		long itemsStarted = 0;
		long itemsCancelled = 0;
		// Uses the namespace passed in, which can differ from the cns field, while newSubscription
		// still resolves filter and handler paths in the field's namespace.
		CIMObjectPath start1 = new CIMObjectPath("CIM_IndicationSubscription",ns);
		try {
			CIMClass is = cimomHdl.getClass(new CIMObjectPath("CIM_IndicationSubscription",ns), false);
			// Each enumerated path is loaded and replayed through newSubscription. A subscription
			// that fails is counted and its instance deleted, even when newSubscription already
			// tried to delete it.
			Enumeration e = ip.enumInstances(0,start1,false, is).elements();
			if(e != null) {
				while(e.hasMoreElements()) {
					CIMObjectPath lookat = (CIMObjectPath)e.nextElement();
					CIMInstance instance = ip.getInstance(0, lookat, is, false);
					try {
						newSubscription(instance);
						itemsStarted++;
					} catch (Exception ex) {
						itemsCancelled++;
						deleteInstance(instance);
					} 
				}
			}
		} catch (Exception e) {
			// failures while enumerating are ignored
		}
		// Example: 3 started and 1 cancelled logs both messages; 0 started and 2 cancelled logs
		// only the cancelled count; 0 and 0 logs the no-subscriptions message.
		if (itemsCancelled>0)
			TransactionThread.log.message("IND_NUM_SUB_CANCELLED", ""+itemsCancelled);
		if (itemsStarted>0)
			TransactionThread.log.message("IND_NUM_SUB_RESTARTED", ""+itemsStarted);
		else {
			if (itemsCancelled == 0)
				TransactionThread.log.message("IND_NO_SUBS");
		}
		TransactionThread.log.getTime("IndicationProcessor.restartSubscriptions(): total ", start, System.currentTimeMillis());
	}

	/**
		Utility method create a normalized, string for a CIMInstance based on
		its keys.
		
		@param ci a indicationSubscription CIMInstance
	*/
	private String normalizeKeysToString(String pref, CIMInstance ci) {
		// Produces "is|if|a|b|c|d|ih|e|f|g|h", where a–d and e–h are the four keys of the filter
		// and handler paths. Throws if either property or its value is missing.
		return pref + "|" + normalizePathToString("if",(CIMObjectPath)ci.getProperty("filter").getValue().getValue()) + "|" + normalizePathToString("ih", (CIMObjectPath)ci.getProperty("handler").getValue().getValue());
	}


	/**
		Utility method create a normalized, string for a CIMObjectPath based on
		its keys.
		
		@param cop a CIMObjectPath
	*/
	private static String normalizePathToString(String pref, CIMObjectPath cop) {
		// Only SystemCreationClassName, SystemName, CreationClassName and Name are read, matched
		// case-insensitively; other keys are ignored. An absent key becomes the text "null", and
		// if a key name repeats, the last value wins.
		long start = System.currentTimeMillis();
		Vector keys = cop.getKeys();

		String SystemCreationClassName = null;
		String SystemName = null;
		String CreationClassName = null;
		String nameKey = null;
		int num2 = keys.size();
		for(int i = 0; i < num2; i++) {
			CIMProperty property = (CIMProperty)keys.elementAt(i);
			String s = property.getName();
			if(s.equalsIgnoreCase("SystemCreationClassName"))
				SystemCreationClassName = (String)property.getValue().getValue();
			else
				if(s.equalsIgnoreCase("SystemName"))
					SystemName = (String)property.getValue().getValue();
				else
					if(s.equalsIgnoreCase("CreationClassName"))
						CreationClassName = (String)property.getValue().getValue();
					else
						if(s.equalsIgnoreCase("name"))
							nameKey = (String)property.getValue().getValue();
		}
		TransactionThread.log.getTime("IndicationProcessor.normalizePathToString(): total ", start, System.currentTimeMillis());
		return pref + "|" +SystemCreationClassName + "|" + SystemName + "|" +CreationClassName + "|" + nameKey;
	}


//======================================================================
// get events
//======================================================================	

	public void processAlert(CIMInstance ci) throws CIMException {
		// The class must be CIM_ProcessIndication itself or a name in its child set as isChildOf
		// reports it; any other class fails with CIM_ERR_NOT_SUPPORTED before anything is
		// forwarded.
		TransactionThread.log.indInfo("IndicationProcessor", "processAlert", "sending alert to subscribers");
		// CIM_ProcessIndication and its subclasses are accepted; other classes are rejected with error 7.
		if (!isChildOf(ci.getClassName(), "CIM_ProcessIndication"))					
			throw new CIMException(CIMException.CIM_ERR_NOT_SUPPORTED);	

		// The same instance goes to the type-specific filter first and then to the all-indications
		// filter.
		ifs[ProcessIndicationIndex].forwardIndication(ci);
		ifs[AllIndicationsIndex].forwardIndication(ci);
	}

	// NOTE:  When processing non-cimom events, the instance used as the
	// source instance is limited to the Class name and keys.  We do not
	// attempt to go to the instance provider to get the instance name,
	// we just use what is given to us

	public void processPseudoCreation (CIMInstance ci) throws CIMException 
	{
		long startTime = System.currentTimeMillis();
		// Identical to processCreation apart from an extra timing log line.
		processCreation(ci);
		TransactionThread.log.getTime("IndicationProcessor.processPseudoCreation(): total ", startTime, System.currentTimeMillis());		
	}

	public void processPseudoCreation (CIMInstance ci, CIMProperty cp) throws CIMException 
	{
		long startTime = System.currentTimeMillis();
		// Without an extra property this overload falls back to the plain creation path.
		if (cp == null) {
			processCreation(ci);
			TransactionThread.log.getTime("IndicationProcessor.processPseudoCreation(): total ", startTime, System.currentTimeMillis());		
			return;
		}
		TransactionThread.log.indInfo("IndicationProcessor", "processPseudoCreation", "created instance "+ ci);
		String className = ci.getClassName();
		// Creating a subscription registers it instead of producing an indication, and creating a
		// filter is refused.
		if(className.equals("CIM_IndicationSubscription")) {
			newSubscription(ci);
			TransactionThread.log.getTime("IndicationProcessor.processPseudoCreation(): total ", startTime, System.currentTimeMillis());		
			return;
		}
		if(className.equals("CIM_IndicationFilter")) {
			throw new CIMException(CIMException.CIM_ERR_NOT_SUPPORTED);
		}
		
		long start1 = System.currentTimeMillis();
		// SourceInstance carries only the path string of class name, namespace and keys, not the
		// full instance.
		CIMObjectPath cop = new CIMObjectPath(ci.getClassName());
		cop.setNameSpace(cns.getNameSpace());
		cop.setKeys(ci.getKeyValuePairs());	
		String temp = cop.toString();
		CIMInstance cinstance;
		CIMValue cv;
		
		// forward new instance creation
		cinstance = instCreationClass.newInstance();
		cv = new CIMValue(new CIMDateTime());
		cinstance.setProperty("IndicationTime", cv);		
		cv = new CIMValue(temp, new CIMDataType(CIMDataType.STRING));
		cinstance.setProperty("SourceInstance", cv);
		// The caller's extra property is copied onto the indication under its own name, after the
		// standard properties.
		cinstance.setProperty(cp.getName(), cp.getValue());
		ifs[InstCreationIndex].forwardIndication(cinstance);
		ifs[AllIndicationsIndex].forwardIndication(cinstance);		
		TransactionThread.log.getTime("IndicationProcessor.processPseudoCreation(): creating new COP, Instance and forwardIndication ", start1, System.currentTimeMillis());		
		TransactionThread.log.getTime("IndicationProcessor.processPseudoCreation(): total ", startTime, System.currentTimeMillis());		
	}

	public void processPseudoDeletion (CIMObjectPath cop) throws CIMException 
	{
		TransactionThread.log.indInfo("IndicationProcessor", "processPseudoDeletion", "deleted " + cop);
		long startTime = System.currentTimeMillis();
		// getObjectName supplies the class name that is compared; no instance is fetched, so the
		// indication uses the path exactly as given.
		String className = cop.getObjectName();
		if(className.equals("CIM_IndicationSubscription")) {
			deleteSubscription(cop);
			TransactionThread.log.getTime("IndicationProcessor.processPseudoDeletion(): total ", startTime, System.currentTimeMillis());		
			return;
		}
		if(className.equals("CIM_IndicationFilter")) {
			throw new CIMException(CIMException.CIM_ERR_NOT_SUPPORTED);
		}

		long start2 = System.currentTimeMillis();
		CIMInstance cinstance;
		CIMValue cv;
		
		// The given path is used as is, so its namespace is not replaced with this processor's.
		String temp = cop.toString();
		cinstance = instDeletionClass.newInstance();
		cv = new CIMValue(new CIMDateTime());
		cinstance.setProperty("IndicationTime", cv);		
		cv = new CIMValue(temp, new CIMDataType(CIMDataType.STRING));
		cinstance.setProperty("SourceInstance", cv);
		ifs[InstDeletionIndex].forwardIndication(cinstance);
		ifs[AllIndicationsIndex].forwardIndication(cinstance);
		TransactionThread.log.getTime("IndicationProcessor.processPseudoDeletion(): creating new Instance and forwardIndication ", start2, System.currentTimeMillis());		
		TransactionThread.log.getTime("IndicationProcessor.processPseudoDeletion(): total ", startTime, System.currentTimeMillis());		
	}

	public void processPseudoDeletion (CIMObjectPath cop, CIMProperty cp) throws CIMException 
	{
		long startTime = System.currentTimeMillis();
		// A null extra property falls back to the single-argument deletion.
		if (cp == null) {
			processPseudoDeletion(cop);
			TransactionThread.log.getTime("IndicationProcessor.processPseudoDeletion(): total ", startTime, System.currentTimeMillis());		
			return;
		}
		
		TransactionThread.log.indInfo("IndicationProcessor", "processPseudoDeletion", "deleted " + cop);
		String className = cop.getObjectName();
		if(className.equals("CIM_IndicationSubscription")) {
			deleteSubscription(cop);
			TransactionThread.log.getTime("IndicationProcessor.processPseudoDeletion(): total ", startTime, System.currentTimeMillis());		
			return;
		}
		if(className.equals("CIM_IndicationFilter")) {
			throw new CIMException(CIMException.CIM_ERR_NOT_SUPPORTED);
		}

		long start2 = System.currentTimeMillis();
		CIMInstance cinstance;
		CIMValue cv;
		
		String temp = cop.toString();
		cinstance = instDeletionClass.newInstance();
		cv = new CIMValue(new CIMDateTime());
		cinstance.setProperty("IndicationTime", cv);		
		cv = new CIMValue(temp, new CIMDataType(CIMDataType.STRING));
		cinstance.setProperty("SourceInstance", cv);
		// Sets the caller's extra property after IndicationTime and SourceInstance, in the same
		// way as the creation overload.
		cinstance.setProperty(cp.getName(), cp.getValue());
		ifs[InstDeletionIndex].forwardIndication(cinstance);
		ifs[AllIndicationsIndex].forwardIndication(cinstance);
		TransactionThread.log.getTime("IndicationProcessor.processPseudoDeletion(): creating new Instance and forwardIndication ", start2, System.currentTimeMillis());		
		TransactionThread.log.getTime("IndicationProcessor.processPseudoDeletion(): total ", startTime, System.currentTimeMillis());		
	}

	public void processPseudoModification (CIMInstance ci, CIMInstance temp1) 
	{
		TransactionThread.log.indInfo("IndicationProcessor", "processPseudoModification", "modified instance from " +temp1 + " to " + ci);
		long startTime = System.currentTimeMillis();		

		CIMInstance cinstance;
		CIMValue cv;
		// Both the new and previous instances become path strings in this processor's namespace;
		// SourceInstance gets the new path and PreviousInstance the old one.
		CIMObjectPath cop1 = new CIMObjectPath(ci.getClassName());
		cop1.setNameSpace(cns.getNameSpace());
		cop1.setKeys(ci.getKeyValuePairs());
		String temp2 = cop1.toString();

		CIMObjectPath cop = new CIMObjectPath(temp1.getClassName());
		cop.setNameSpace(cns.getNameSpace());
		cop.setKeys(temp1.getKeyValuePairs());
		String tempPath = cop.toString();
		// forward instance modification
		cinstance = instModificationClass.newInstance();
		cv = new CIMValue(new CIMDateTime());
		cinstance.setProperty("IndicationTime", cv);		
		cv = new CIMValue(temp2, new CIMDataType(CIMDataType.STRING));
		cinstance.setProperty("SourceInstance", cv);
		cv = new CIMValue(tempPath, new CIMDataType(CIMDataType.STRING));
		cinstance.setProperty("PreviousInstance",cv);
		ifs[InstModificationIndex].forwardIndication(cinstance);
		ifs[AllIndicationsIndex].forwardIndication(cinstance);
		TransactionThread.log.getTime("IndicationProcessor.processPseudoModification(): total ", startTime, System.currentTimeMillis());		
	}

	public void processPseudoModification (CIMInstance ci, CIMInstance temp1, CIMProperty cp) 
	{
		long startTime = System.currentTimeMillis();		
		// A null extra property falls back to the two-argument modification.
		if (cp == null) {
			processPseudoModification(ci, temp1);
			TransactionThread.log.getTime("IndicationProcessor.processPseudoModification(): total ", startTime, System.currentTimeMillis());		
			return;
		}

		TransactionThread.log.indInfo("IndicationProcessor", "processPseudoModification", "modified instance from " +temp1 + " to " + ci);
		CIMInstance cinstance;
		CIMValue cv;
		CIMObjectPath cop1 = new CIMObjectPath(ci.getClassName());
		cop1.setNameSpace(cns.getNameSpace());
		cop1.setKeys(ci.getKeyValuePairs());
		String temp2 = cop1.toString();

		CIMObjectPath cop = new CIMObjectPath(temp1.getClassName());
		cop.setNameSpace(cns.getNameSpace());
		cop.setKeys(temp1.getKeyValuePairs());
		String tempPath = cop.toString();
		// forward instance modification
		cinstance = instModificationClass.newInstance();
		cv = new CIMValue(new CIMDateTime());
		cinstance.setProperty("IndicationTime", cv);		
		cv = new CIMValue(temp2, new CIMDataType(CIMDataType.STRING));
		cinstance.setProperty("SourceInstance", cv);
		cv = new CIMValue(tempPath, new CIMDataType(CIMDataType.STRING));
		cinstance.setProperty("PreviousInstance",cv);
		// The extra property is the only difference from the two-argument version.
		cinstance.setProperty(cp.getName(), cp.getValue());
		ifs[InstModificationIndex].forwardIndication(cinstance);
		ifs[AllIndicationsIndex].forwardIndication(cinstance);
		TransactionThread.log.getTime("IndicationProcessor.processPseudoModification(): total ", startTime, System.currentTimeMillis());			
	}

	public void processCreation (CIMInstance ci) throws CIMException 
	{
		TransactionThread.log.indInfo("IndicationProcessor", "processCreation", "created instance "+ ci);
		long startTime = System.currentTimeMillis();
		// Subscription creation goes to newSubscription, and its CIMException reaches the caller;
		// no creation indication is sent for it.
		if(ci.getClassName().equals("CIM_IndicationSubscription")) {
			newSubscription(ci);
			TransactionThread.log.getTime("IndicationProcessor.processCreation(): total ", startTime, System.currentTimeMillis());		
			return;
		}

		long start2 = System.currentTimeMillis();
		// Builds the source path from the instance's class name, key pairs and this namespace,
		// then stores its string form as SourceInstance.
		CIMObjectPath cop = new CIMObjectPath(ci.getClassName());
		cop.setNameSpace(cns.getNameSpace());
		cop.setKeys(ci.getKeyValuePairs());	
		String temp = cop.toString();
		CIMInstance cinstance;
		CIMValue cv;
		
		// forward new instance creation
		cinstance = instCreationClass.newInstance();
		cv = new CIMValue(new CIMDateTime());
		cinstance.setProperty("IndicationTime", cv);		
		cv = new CIMValue(temp, new CIMDataType(CIMDataType.STRING));
		cinstance.setProperty("SourceInstance", cv);
		ifs[InstCreationIndex].forwardIndication(cinstance);
		ifs[AllIndicationsIndex].forwardIndication(cinstance);		
		TransactionThread.log.getTime("IndicationProcessor.processCreation(): creating new COP, Instance and forwardIndication ", start2, System.currentTimeMillis());		
		TransactionThread.log.getTime("IndicationProcessor.processCreation(): total ", startTime, System.currentTimeMillis());		
	}

	public void processDeletion (CIMObjectPath cop) throws CIMException 
	{
		TransactionThread.log.indInfo("IndicationProcessor", "processDeletion", "deleted " + cop);
		long startTime = System.currentTimeMillis();
		String classname = cop.getObjectName();
	    // Subscription deletion removes the live subscription and returns without sending a
	    // deletion indication.
	    if(classname.equals("CIM_IndicationSubscription")) {
			deleteSubscription(cop);
			TransactionThread.log.getTime("IndicationProcessor.processDeletion(): total ", startTime, System.currentTimeMillis());		
			return;
		}

		// filters and handlers still referenced by a subscription cannot be deleted
	    if (classname.equals("CIM_IndicationFilter")) {
            // Looks for filters linked to a CIM_ListenerDestination through
            // CIM_IndicationSubscription; any match stops the deletion with
            // CIM_ERR_SUBSCRIPTION_EXISTS before anything is forwarded.
            if (CIMServer.CIMServerLocate().associatorNames(cop,"CIM_IndicationSubscription", "CIM_ListenerDestination", null, null).hasMoreElements())
            	throw new CIMException(CIMException.CIM_ERR_SUBSCRIPTION_EXISTS);
	    }
	    if (classname.equals("CIM_ListenerDestinationCIMXML") || classname.equals("CIM_IndicationHandlerCIMXML")) {
            // The handler check is the mirror image, looking for filters linked through
            // subscriptions.
            if (CIMServer.CIMServerLocate().associatorNames(cop,"CIM_IndicationSubscription", "CIM_IndicationFilter", null, null).hasMoreElements())
            	throw new CIMException(CIMException.CIM_ERR_SUBSCRIPTION_EXISTS);
	    }

		long start3 = System.currentTimeMillis();
		// The class and instance are read before the indication is built; an exception from either
		// call leaves this method before anything is forwarded, and the returned instance is not
		// used.
		CIMClass c = cimomHdl.getClass(cop,false);
		ip.getInstance(0, cop, c, false);		

		CIMValue cv;
		CIMInstance cinstance = instDeletionClass.newInstance();
		
		String temp = cop.toString();	
		cv = new CIMValue(new CIMDateTime());
		cinstance.setProperty("IndicationTime", cv);		
		cv = new CIMValue(temp, new CIMDataType(CIMDataType.STRING));
		cinstance.setProperty("SourceInstance", cv);
		ifs[InstDeletionIndex].forwardIndication(cinstance);		
		ifs[AllIndicationsIndex].forwardIndication(cinstance);		
		TransactionThread.log.getTime("IndicationProcessor.processDeletion(): get Class, Instance and forwardIndication ", start3, System.currentTimeMillis());		
		TransactionThread.log.getTime("IndicationProcessor.processDeletion(): total ", startTime, System.currentTimeMillis());		
	}

	public void processModification (CIMInstance ci, CIMInstance temp1) 
	{
		TransactionThread.log.indInfo("IndicationProcessor", "processModification", "modified instance from " +temp1 + " to " + ci);
		long startTime = System.currentTimeMillis();		

		CIMInstance cinstance;
		CIMValue cv;
		// The source path comes from ci, the updated instance, with its keys and this namespace.
		CIMObjectPath cop = new CIMObjectPath(ci.getClassName());
		cop.setNameSpace(cns.getNameSpace());
		cop.setKeys(ci.getKeyValuePairs());	

		String temp2 = cop.toString();
		// forward instance modification
		cinstance = instModificationClass.newInstance();
		cv = new CIMValue(new CIMDateTime());
		cinstance.setProperty("IndicationTime", cv);		
		cv = new CIMValue(temp2, new CIMDataType(CIMDataType.STRING));
		cinstance.setProperty("SourceInstance", cv);
		cv = new CIMValue(temp2, new CIMDataType(CIMDataType.STRING)); 
		cinstance.setProperty("PreviousInstance",cv);
		ifs[InstModificationIndex].forwardIndication(cinstance);
		ifs[AllIndicationsIndex].forwardIndication(cinstance);
		TransactionThread.log.getTime("IndicationProcessor.processModification(): total ", startTime, System.currentTimeMillis());		
	}

	public void processClsCreation (CIMClass cc) throws CIMException 
	{
		// Class-level events are not supported; all three class methods fail with
		// CIM_ERR_NOT_SUPPORTED.
		throw new CIMException(CIMException.CIM_ERR_NOT_SUPPORTED);
	}

	public void processClsDeletion (CIMClass cc) throws CIMException 
	{
		throw new CIMException(CIMException.CIM_ERR_NOT_SUPPORTED);
	}

	public void processClsModification (CIMClass cc) throws CIMException 
	{
		throw new CIMException(CIMException.CIM_ERR_NOT_SUPPORTED);
	}

	/**
	 * The destinationCimom argument is not read here; the event's class alone selects the handler.
	 */
	public void deliverEvent (String destinationCimom,CIMInstance event) throws CIMException {
		TransactionThread.log.indInfo("IndicationProcessor", "deliverEvent", "deliver event for "+event);

		long startTime = System.currentTimeMillis();
		CIMInstance cinstance = null;
		CIMInstance sourceinstance;
		String className = event.getClassName();
		// test to see which type inherit from
		if (isChildOf(className, "CIM_ProcessIndication"))
			processAlert(event);
		else
			if (isChildOf(className, "CIM_InstCreation")) {
				// The sourceinstance property is expected to hold an embedded CIMInstance; a
				// missing property or another value type throws.
				cinstance = (CIMInstance)event.getProperty("sourceinstance").getValue().getValue();
				processCreation (cinstance);
			}
			else
				if (isChildOf(className, "CIM_InstDeletion")) {
					cinstance = (CIMInstance)event.getProperty("sourceinstance").getValue().getValue();
					// The deletion path carries the class name, keys and this namespace, as
					// processCreation builds it.
					processDeletion(new CIMObjectPath(cinstance, cns.getNameSpace()));
				}
				else
					if (isChildOf(className, "CIM_InstModification")) {
						// Both embedded instances are passed on; processModification uses the
						// source instance's keys for its paths.
						sourceinstance = (CIMInstance)event.getProperty("sourceinstance").getValue().getValue();
						CIMInstance previousinstance = (CIMInstance)event.getProperty("previousinstance").getValue().getValue();
						processModification (sourceinstance,previousinstance);
					}
					
		TransactionThread.log.getTime("IndicationProcessor.deliverEvent(): total ", startTime, System.currentTimeMillis());		
	}

	/**
	 * Equal names return true without a lookup. Otherwise the parent's child class names come from
	 * irh's provider handle, so a processor must already be constructed; a CIMException from the
	 * lookup gives false.
	 */
	static boolean isChildOf(String child, String parent) {
		long startTime = System.currentTimeMillis();
		HashSet hs = null;

		if(child.equals(parent))
			return true;
		try {
			hs = irh.provHdl.getChildClassNames(parent);
		}
		catch(CIMException cimexception) {
			return false;
		}
		TransactionThread.log.getTime("IndicationProcessor.isChildOf(): total ", startTime, System.currentTimeMillis());		
		// Membership is an exact, case-sensitive string match against the returned set.
		return hs.contains(child);
	}
}
