package com.ibm.indication;

import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.http.TransactionThread;

import java.util.Vector;

/**
 * This holds the subscriptions for one indication type. Destinations are unique within a filter
 * and are compared without regard to case.
 */
public class IndicationFilter {

  //Vector to store the subscriptions for this filter.
  private Vector subscriptions;
  private int    filterType;

  //Constants to represent the various filter types
  public static final int INSTCREATION     = 0;
  public static final int INSTMODIFICATION = 1;
  public static final int INSTDELETION     = 2;
  public static final int PROCESSIND       = 3;
  public static final int ALLINDICATIONS   = 4;

  public static final int TOTAL_TYPES      = 5;

  public IndicationFilter(int fType) {
    filterType    = fType;
    subscriptions = new Vector();
  }

  //Return the filter type of this Filter
  public int getFilterType() {
    return(filterType);
  }

  //Return the index of a given subscription in this filter
  private int getIndex(IndicationSubscription sub){
    // This is used only to log timing.
    long ts = System.currentTimeMillis();
    for(int i = 0; i < subscriptions.size(); i++){
      if(((IndicationSubscription)subscriptions.get(i)).getDest().equalsIgnoreCase(sub.getDest())){
        TransactionThread.log.getTime("IndicationFilter.getIndex(): total ", ts, System.currentTimeMillis());
        return(i);
      }
    }
    TransactionThread.log.getTime("IndicationFilter.getIndex(): total ", ts, System.currentTimeMillis());
    return(-1);
  }

  //Add a subscriptions to this filter
  public synchronized void addSubscription(IndicationSubscription sub) throws CIMException {
    TransactionThread.log.indDebug("IndicationFilter",
    							   "addSubscription",
    							   "adding subscription for " + sub.getDest() + " - " + sub.getFilterType());

    long ts = System.currentTimeMillis();
    // A duplicate destination is rejected even if its filter type differs from this filter's type.
    if(getIndex(sub) > -1){
      TransactionThread.log.indError("IndicationFilter",
									   "addSubscription",
									   "subscription " + sub.getDest() + " - " + sub.getFilterType() + " already exists");
      throw new CIMException(CIMException.CIM_ERR_SUBSCRIPTION_EXISTS);
    }
    //If the subscription's filter type is this filter type
    if(sub.getFilterType() == this.filterType){
      //Add the subscription to the end of the Vector
      this.subscriptions.addElement(sub);
    }
    TransactionThread.log.getTime("IndicationFilter.addSubscription(): total ", ts, System.currentTimeMillis());

    TransactionThread.log.indInfo("IndicationFilter",
		   						  "addSubscription",
		   						  "finished adding subscription for " + sub.getDest() + " - " + sub.getFilterType());
  }

  //remove a subscription from the filter
  public synchronized void removeSubscription(IndicationSubscription sub) {
    TransactionThread.log.indDebug("IndicationFilter",
        						   "removeSubscription",
        						   "removing subscription for " + sub.getDest() + " - " + sub.getFilterType());
    long ts = System.currentTimeMillis();
    int index = getIndex(sub);
    if(index < 0){
      TransactionThread.log.indError("IndicationFilter",
          				   			 "removeSubscription",
          				   			 "subscription " + sub.getDest() + " - " + sub.getFilterType() + " doesn't exist");
      TransactionThread.log.getTime("IndicationFilter.removeSubscription(): total ", ts, System.currentTimeMillis());
      return;
    }
    if(sub.getFilterType() == this.filterType){
      subscriptions.removeElementAt(index);
    }
    TransactionThread.log.getTime("IndicationFilter.removeSubscription(): total ", ts, System.currentTimeMillis());

    TransactionThread.log.indInfo("IndicationFilter",
    		  					  "removeSubscription",
    		  					  "finished removing subscription for " + sub.getDest() + " - " + sub.getFilterType());
  }

  //Forward an indication to all registered subscriptions
  // --- Indications are only forwarded if there is at least one subscription registered
  public synchronized void forwardIndication(CIMInstance inst) {
    TransactionThread.log.indDebug("IndicationFilter",
       			  				   "forwardIndication",
       			  				   "forwarding indication " + inst);
    // A failure for one subscription is logged and does not stop delivery to the rest.
    for(int i = 0; i < subscriptions.size(); i++){
      try{
        ((IndicationSubscription)subscriptions.elementAt(i)).forwardIndication(inst);
      }catch(Exception e){
        TransactionThread.log.indException(e);
      }
    }
  }

  //Return the number of subscribers in this filter.
  public synchronized int getNumberSubscribers() {
    return(subscriptions.size());
  }
}
