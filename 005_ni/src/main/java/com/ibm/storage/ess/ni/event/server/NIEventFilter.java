package com.ibm.storage.ess.ni.event.server;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.logging.LoggerInterface;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Class will be used to hold the event filter types that the subscriber will
 * receive during client registration or status modification.  The purpose
 * of this class is to determine if the event that is in question should be 
 * sent to the client.
 * 
 * @see		NIEventImpl
 * @see		NIEventInterface
 * @see		NIEventServer
 * @see		NIEventSubscriber
 */
public class NIEventFilter implements Comparator
{
	/**
	 * This variable is to store the list of filter types set
	 * for the client
	 * 
	 * @see		TreeSet
	 */
	private TreeSet filterList;

	/** Defines the class logger for logging */
	private static final Logger logger = NILoggerFactory.getLogger (NIEventFilter.class);

	/**
	 * Event Filter Constructor to create the structure 
	 * to hold the filters types for the subscribers.
	 *
	 */
	public NIEventFilter()
	{
		((LoggerInterface) logger).trace(" has been initialized!");
	}

	
	/**
	 * Method will determine if the event should be delivered
	 * to the subscriber object.
	 * 
	 * @param evt		Event object to validate against list
	 * @return			true if the event is accepted
	 * @return			false if the event is rejected
	 * @see 			NIEventImpl
	 */
	public boolean validateEvent(NIEventImpl evt)
	{
		Class evtClassType;
		boolean bValidity = true;
		
		((LoggerInterface) logger).trace("   Event to be validated: " +  evt.toString());
		evtClassType = evt.getClass();
		
		// Walks up the event's superclass chain, so a filter on a parent class also accepts every
		// subclass of it.
		bValidity = checkList(evtClassType);

		return bValidity;
	}
	
	
	/**
	 * Method will determine the filter types that will be used
	 * to determine what type of event will be delivered to 
	 * clients.  Note: Method will clear the current list and 
	 * rebuild the list.
	 *
	 * @param filterType	Variable represents the array of NIEventImpls
	 * @return true			if all object filter types were added
	 * @return false		if one of the object filter was not added
	 * @see		NIEventImpl
	 */
	public synchronized boolean setEventFilters(NIEventImpl[] filterType)
	{
		boolean rc = true;
		
		// The set is ordered by this filter's own compare, so membership is decided by hash code
		// difference rather than by equals.
		this.filterList = new TreeSet(this);
		
		if (filterType != null)
		{
			((LoggerInterface) logger).trace("   filterType length: " +  filterType.length);
			
			for (int i=0; i<filterType.length; i++)
			{
				try
				{
					// A null entry in the array throws here; the exception is caught, the entry is
					// skipped and the method reports false while the rest are still added.
					if (!filterList.contains(filterType[i].getClass()))
					{
						filterList.add(filterType[i].getClass());
					}
				}
				catch(Exception ex)
				{
					logger.throwable(ex);
					rc = false;
				}
			}
			
			((LoggerInterface) logger).trace("   Consolidating the list in setEventFilters");
			
			/**
			 * After the data structure has been receieved and created for filtering
			 * the list is consolidated to remove any parent objects that have been 
			 * made redundant.
			 */
			this.consolidateTree();
			
			if (logger.debug_detailedLoggingEnabled())
			{
				this.dumpFilterList();
			}
			((LoggerInterface) logger).trace("   After the Consolidate method");
		
		}
		else
		{
			((LoggerInterface) logger).debug_general("   The event filter types list is null, returning.");
			// A null array leaves the list empty, so every later validateEvent call rejects the
			// event.
			rc = false;
		}
		
		return rc;
	}
	
	
	/**  Method orders the event classes by their hash codes.
	 * 
	 * @param a           Class event a
	 * @param b		      Class event b	
	 * @return			  difference of the hash codes
	 */
	public int compare( Object a, Object b )
	{
	      int intVal = -1;
	      // Subtraction can overflow when the two hash codes lie far apart, giving a sign that
	      // does not match their order.
	      intVal = a.hashCode() - b.hashCode();
	      return intVal;
	}

	
	/**
	 * Method will display the current tree that contains the 
	 * list of supported filter events in the filter list
	 * 
	 */
	private void dumpFilterList()
	{
		Class currentFilter=null;
		

		((LoggerInterface) logger).debug_detailed("   Current filterlist:");
		for (Iterator i = filterList.iterator(); i.hasNext();)
		{
			currentFilter = (Class)i.next();
			((LoggerInterface) logger).debug_detailed("   =>"+currentFilter.getName());
		}
	    ((LoggerInterface) logger).debug_detailed("   End of Current filterlist:");
	}	/* END dumpFilterList() */
	
	
	/**
	 * The filter list may contain both parent and child classes which may cause 
	 * duplication in the event delivery.
	 * <ul>  The filter list tree is now to consolidate based on the following rules:
	 * <li>If only the parent of the child is listed, do nothing
	 * <li>If both the parent and child are listed, remove the child
	 * </ul>
	 * Example:
	 * Child NIEvent A is a subclass of Parent NIEvent B
	 * <ul>
	 * <li>List contains A do nothing
	 * <li>List contains B do nothing
	 * <li>List contains A and B remove A
	 * </ul>
	 */
	private void consolidateTree()
	{
		Class currentFilter=null;
		
		((LoggerInterface) logger).debug_detailed("   Begin searching the tree for any parent objects");
		// Removal goes through the iterator itself; removing from the set directly here would
		// break the iteration.
		for (Iterator i = filterList.iterator(); i.hasNext();)
		{
			currentFilter = (Class)i.next();
			((LoggerInterface) logger).debug_detailed("   Searching list for " +currentFilter.getName()+" for parents");
			((LoggerInterface) logger).debug_detailed("   Superclass: " +currentFilter.getSuperclass().getName());
			
			// If any ancestor is already listed the child is redundant, since checkList would
			// accept it through that parent anyway.
			if (checkList(currentFilter.getSuperclass()))
			{
				i.remove();
			}
		}
		((LoggerInterface) logger).debug_general("   Filter list tree has been consolidated successfully!");
	}
	
	
	/**
	 * Method will determine if the event is in the filterList or it
	 * is a subclass of a parent object in the list.  Note: if the
	 * superClass is null, the current event is not valid.
	 * Method is recursive.
	 * 
	 * @param evtClass		The current object class being checked
	 * @return				True if the event is valid
	 * @return				False if the event in not valid
	 * @see 				Class
	 */
	private boolean checkList(Class evtClass)
	{
		boolean rc = false;
		
			// Also the recursion's stopping point: past the top of the hierarchy evtClass is null
			// and the set's comparator throws on it.
			if (filterList.contains(evtClass))
			{
				((LoggerInterface) logger).debug_general("The event which is valid: " + evtClass.getName());
				rc = true;
			}
			else
			{
				try
				{
					/* Past the top of the hierarchy the null class makes this throw */
					rc = checkList(evtClass.getSuperclass());
				}
				catch(Exception ex)
				{
					// Reaching a null class means no listed type was an ancestor, so the event is
					// rejected.
					rc = false;
					((LoggerInterface) logger).debug_general("   No parent object was found in the tree.");
				}
			}
		
		return rc;
	}


}
