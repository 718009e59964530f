package com.ibm.indication;

import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.http.TransactionThread;
import com.ibm.storage.util.ObjectPipeStateException;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * This shares one delivery thread per destination string among all subscriptions to it. The
 * destination string is used as the key exactly as given.
 */
public class IndicationHandler {

  //Hashtable to store the various IndicationDeliveryThreads for this handler.
  private Hashtable   handlers;

  public IndicationHandler() {
    //Create a Hashtable to store the different IndicationDeliveryThreads
    this.handlers = new Hashtable();
  }

  public void addDestination(String dest) throws CIMException {
    TransactionThread.log.indDebug("IndicationHandler",
        						   "addDestination",
        						   "adding destination " + dest);
    StringTokenizer st = new StringTokenizer(dest, ":");
    if(st.countTokens() < 3){
      TransactionThread.log.indError("IndicationHandler",
          				   			 "addDestination",
          				   			 "invalid destination " + dest);
      throw new CIMException(CIMException.CIM_ERR_INVALID_SUBSCRIPTION_DEST);
    }

    String protocol = st.nextToken();
    String host = st.nextToken().substring(2);
    int port = -1;
    try{
      // Any path after the port is ignored. A port that is not a number is logged and left at -1,
      // and the client then takes the indicationport setting.
      String portToken = st.nextToken();
      int slash = portToken.indexOf('/');
      port = Integer.valueOf(slash >= 0 ? portToken.substring(0, slash) : portToken).intValue();
    }catch(Exception e){
      TransactionThread.log.indException(e);
    }
    TransactionThread.log.indDebug("IndicationHandler",
        						   "addDestination",
        						   "retrieving IndicationDeliveryThread for " + dest);
    //Get the IndicationDeliveryThread for the given dest.
    IndicationDeliveryThread t = (IndicationDeliveryThread)handlers.get(dest);
    if(t == null){
      //Create a new IndicationDeliveryThread for this dest.
      t = new IndicationDeliveryThread(host, port, protocol);
      //Start the delivery thread.
      Thread delivery = new Thread(t,"Indication Delivery");
      // Daemon threads do not keep the JVM alive; pending indications are lost at shutdown.
      delivery.setDaemon(true);
      delivery.setPriority(Thread.MIN_PRIORITY);
      delivery.start();
      handlers.put(dest, t);
    }else{
      //Add a handler to the IndicationDeliveryThread
      t.addHandler();
    }
    TransactionThread.log.indInfo("IndicationHandler",
                                  "addDestination",
                                  "added destination " + dest + " to handler");
  }

  public void removeDestination(String dest){
    TransactionThread.log.indDebug("IndicationHandler",
        						   "removeDestination",
        						   "removing destination " + dest + " from handler");

    IndicationDeliveryThread t = (IndicationDeliveryThread)handlers.get(dest);
    if(t != null){
      // The map entry goes away only after the last subscription for it is removed. Draining the
      // pipe ends that destination's run loop.
      if(t.removeHandler() == 0L){
        handlers.remove(dest);
        t.getPipe().drain();
      }
    }

    TransactionThread.log.indInfo("IndicationHandler",
                                  "removeDestination",
                                  "removed destination " + dest + " from handler");
  }
  public void forwardIndication(String dest, CIMInstance inst) throws CIMException {
    TransactionThread.log.indDebug("IndicationHandler",
        						   "forwardIndication",
        						   "forwarding indication " + inst + " to " + dest);
    //Get the IndicationDeliveryThread for the given dest.
    IndicationDeliveryThread t = (IndicationDeliveryThread)handlers.get(dest);
    try{
      //Write the indication on the ObjectPipe.
      t.getPipe().write(inst);
      TransactionThread.log.indDebug("IndicationHandler",
       						   		 "forwardIndication",
       						   		 "indication " + inst + " written to object pipe");
    }catch(ObjectPipeStateException e){
      TransactionThread.log.indException(e);
    }
  }
}
