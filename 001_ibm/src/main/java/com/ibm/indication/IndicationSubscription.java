package com.ibm.indication;

import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.http.TransactionThread;

/**
 * This ties one destination to the handler that delivers to it and to the filter type it was
 * registered under.
 */
public class IndicationSubscription {

  //The destination of the HTTP request
  private String              dest;

  //IndicationHandler for this request.
  private IndicationHandler   ihandler;

  //The filter that this request is registered in
  private int                 filterType;

  public IndicationSubscription(String dest, IndicationHandler ihandler, int ftype) {
    //Set all the data
    this.dest       = dest;
    this.ihandler   = ihandler;
    this.filterType = ftype;

    //Log the new subscription
    TransactionThread.log.indInfo("IndicationSubscription",
    							  "IndicationSubscription",
    						      "new subscription created.\n\tdestination=" + dest + "\n\tfilter=" + ftype);
  }

  //Tell the handler to remove the destination
  public synchronized void remove() {
    long ts = System.currentTimeMillis();
    // This only releases this subscription's share of the delivery thread; the thread stops when
    // no users remain.
    this.ihandler.removeDestination(this.dest);
    TransactionThread.log.getTime("IndicationSubscription.remove(): total ", ts, System.currentTimeMillis());
  }

  //Forward an indication to the handler
  public synchronized void forwardIndication(CIMInstance inst) throws CIMException{
    TransactionThread.log.indDebug("IndicationSubscription",
    							   "forwardIndication",
    							   "forwarding indication " + inst);
    long ts = System.currentTimeMillis();
    // This only queues the indication on the pipe and does not wait for delivery.
    this.ihandler.forwardIndication(this.dest, inst);
    TransactionThread.log.getTime("IndicationSubscription.forwardIndication(): total ", ts, System.currentTimeMillis());
  }

  //Return the destination
  public String getDest() {
    return(this.dest);
  }

  //Return the filter type
  public int getFilterType() {
    return(this.filterType);
  }
}
