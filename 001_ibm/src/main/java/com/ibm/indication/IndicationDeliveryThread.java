package com.ibm.indication;

import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.http.HTTPIndClient;
import com.ibm.http.HTTPOutput;
import com.ibm.http.TransactionThread;
import com.ibm.storage.util.ObjectPipe;
import com.ibm.storage.util.ObjectPipeStateException;

/**
 * One instance serves one host, port and protocol. Indications are queued on its pipe and sent one
 * at a time, in order, by run().
 */
public class IndicationDeliveryThread implements Runnable {

  //private address to the HttpData object for this thread
  private HttpData   			_httpData  	 = null;

  //private address to the ObjectPipe for this thread
  private ObjectPipe 			_pipe      	 = null;

  //private variables to for the Indication XML ID number
  private long 					indNum        = 0L;

  //private variables to help with resend retry logic
  private long 					retryCount    = 0L;

  //private constants used for the ObjectPipe
  private static final int 		PIPE_DEPTH    = 1024;

  //private constants used for the resend retry logic
  private static final long  	RETRY_DELAY_1 = 10000L;
  /**
   * Retries 1 to 29 wait 10 s, retries 30 to 44 wait 60 s, and later ones wait 5 min. The first 44
   * retries take about 20 minutes in all.
   */
  private static final long  	RETRY_LIMIT_1 = 30L;

  private static final long 	RETRY_DELAY_2 = 60000L;
  private static final long  	RETRY_LIMIT_2 = 45L;

  private static final long 	RETRY_DELAY_3 = 300000L;
  					
  /**
   * This constructor is private, so every instance has connection data and a pipe.
   */
  private IndicationDeliveryThread() {
  }

  public IndicationDeliveryThread(String host, int port, String protocol) {
  	TransactionThread.log.indDebugMax("IndicationDeliveryThread",
  									  "IndicationDeliveryThread",
  	                                  "creating new IndicationDeliveryThread for " + host +
  	                                  " @ " + port + " using " + protocol);
    _httpData =  new HttpData(host, port, protocol);
    _pipe     =  new ObjectPipe(PIPE_DEPTH);
  }

  //Get the ObjectPipe for this thread
  public ObjectPipe getPipe() {
    return(_pipe);
  }

  //Add a new handler for this thread
  public void addHandler(){
  	_httpData.addHandler();
  }

  //Remove a handler from this thread
  public long removeHandler(){
  	return(_httpData.remHandler());
  }

  //Process an indication for delivery
  // - will try to send indications as long as the object pipe is running
  public void deliverIndication(CIMInstance cim) {

  	TransactionThread.log.indInfo("IndicationDeliveryThread",
  								  "deliverIndication",
  	                              "send indication " + cim);

  	// make sure the indication isn't null
  	if(cim != null) {

  		// clear the retry counter
      retryCount = 0L;

      // This call blocks until the send succeeds or the pipe leaves state 1, which holds up every
      // later indication for this destination. An interrupt only cuts one wait short, and retrying
      // then continues.
      while(!sendIndication(cim)) {
        // Increment resend count, keep trying as long as the pipe is running
      	retryCount++;
      	try{
      		if(retryCount < RETRY_LIMIT_1){
      			Thread.currentThread().sleep(RETRY_DELAY_1);
      		}else{
      			if(retryCount < RETRY_LIMIT_2){
      				Thread.currentThread().sleep(RETRY_DELAY_2);
      			}else{
      				Thread.currentThread().sleep(RETRY_DELAY_3);
      			}
      		}
      		TransactionThread.log.indInfo("IndicationDeliverThread",
      									  "deliverIndication",
      									  "Try to send indication " + cim + " again, " + retryCount);
      	}catch(InterruptedException ie){
      		TransactionThread.log.indException(ie);
      	}
        // The pipe state is checked only after a wait, so draining the pipe stops the retries
        // within one delay period.
        if(_pipe.getState() != 1){
          break;
        }
      }
    }
  }

  private boolean sendIndication(CIMInstance indication) {

  	TransactionThread.log.indDebug("IndicationDeliveryThread",
  								   "sendIndication",
  								   "send indication " + indication);

    // see if we need to start the HTTP connection
    if(_httpData.output == null){
      try {
        _httpData.startClient();
        TransactionThread.log.message("IND_CONN_REESTABLISH",
                                      _httpData.host);
        TransactionThread.log.indInfo("IndicationDeliveryThread",
        							  "sendIndication",
        							  "reconnected to " + _httpData.host + " to send indication " + indication);
      } catch (CIMException e) {
      	// This clears output so the next attempt reconnects from scratch.
      	_httpData.stopClient();
        TransactionThread.log.error("IND_NOT_REACHABLE",
                                    _httpData.host);
        TransactionThread.log.indError("IndicationDeliveryThread",
          							   "sendIndication",
          							   "couldn't connect to " + _httpData.host + " to send indication " + indication);
        return(false);
      }
    }

    //send the Indication to the listener
    try {

      //set the object path and method of the request
      _httpData.output.setObjectPath(indication.getClassName());
      _httpData.output.setMethod("Indication");

      TransactionThread.log.indDebugMax("IndicationDeliveryThread",
    		  							"sendIndication",
    		  							"send indication request " + indString(indication));

      _httpData.output.sendRequest(indString(indication));

  
    }
    catch(CIMException e) {
      // stop the HTTP client if there was any communication issue
      _httpData.stopClient();
      TransactionThread.log.warning("IND_CONN_LOST",
                                    _httpData.host);
      TransactionThread.log.indException(e);
      return(false);
    }
    return(true);
  }

  //Process indication requests waiting on the ObjectPipe
  public void run() {
    try {
      while(_pipe.getState() == 1) {
      	try {
          // A read that times out after 10 s may give null, and deliverIndication ignores null.
          deliverIndication((CIMInstance)_pipe.read(10000,false));
      	} catch (InterruptedException e) {
      	  TransactionThread.log.indException(e);
      	}
      }
    } catch (ObjectPipeStateException e) {
      	TransactionThread.log.indWarn("IndicationDeliveryThread",
      								  "run",
      								  "Object pipe drained!");
    }
  }

  //Convert the Indication to its XML representation
  private String indString(CIMInstance cim){
  	String string = "";
  	try{
      // Every conversion increments the ID, including the debug log call, so each send uses two
      // numbers.
      indNum++;
      // If toXml throws, an empty string is returned and sent as the request body.
      string = "<?xml version=\"1.0\" ?>\n" +
               "<CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\">\n" +
               "<MESSAGE ID=\"" + indNum + "\" PROTOCOLVERSION=\"1.0\">\n" +
               "<SIMPLEEXPREQ>\n" +
               "<EXPMETHODCALL NAME=\"ExportIndication\">\n" +
               "<EXPPARAMVALUE NAME=\"NewIndication\">\n" +
               cim.toXml() + "\n" +
               "</EXPPARAMVALUE>\n" +
               "</EXPMETHODCALL>\n" +
               "</SIMPLEEXPREQ>\n";
    }catch(Exception e){
    	TransactionThread.log.indException(e);
    }

    return(string);
  }

  private class HttpData {
    public int      		port 	  = 0;
    public String    		host 	  = null;
    public String    		protocol = null;
    public HTTPOutput 		output 	  = null;

    /**
     * This counts the subscriptions sharing this destination and starts at 1 for the creator.
     */
    public long    			useCount = 0L;

    public HttpData(String host, int port, String protocol){
      this.host 	= host;
      this.port 	= port;
      this.protocol = protocol;
      this.useCount = 1L;
    }

    /**
     * output is assigned before startClient, so stopClient can close a client that failed halfway.
     */
    public void startClient() throws CIMException{
      HTTPIndClient client = new HTTPIndClient(host, port, protocol);
      this.output = client;
      client.startClient();
    }

    public void stopClient() {
      try {
        if (this.output != null)
          this.output.close();
      }
      catch (Exception e) {
    	TransactionThread.log.indException(e);
      }
      this.output = null;
    }

    public void addHandler() {
      this.useCount++;
    }

    public long remHandler() {
      this.useCount--;
      // The connection is closed only when the last user leaves, but output is not reset to null.
      if(this.useCount == 0L){
        try{
          if(this.output != null){
            this.output.close();
          }
        }
        catch (Exception e) {
          TransactionThread.log.indException(e);
        }
      }
      return(this.useCount);
    }
  }
}
