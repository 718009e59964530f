package com.ibm.storage.ess.ni.server.copyservices;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;

import org.omg.CORBA.SystemException;

import rsCopyServices.rsAppletStatusQueue;

/**
 * Copy services task monitoring object. 
 * This object provides a mechanism for a thread to register that it is 
 * expecting to receive a status queue callback with a taskname.
 * this will provide the thread an easy way to block with the resilient
 * dynamics of dealing with dropped server connections.
 */
public class NICopyServicesTaskMonitor extends Thread {
    private static final Logger logger = NILoggerFactory.getLogger(NICopyServicesTaskMonitor.class);
    
    private static final int RETRY_INTERVAL = 10000;
    private static final int TASK_NAME_INDEX = 0;

    private boolean running = true;
    private NICopyServicesServerConnection CSServerConnection;
    private Hashtable completionHandlers;
    private NITaskQueueErrorHandlerThread errorHandlerThread;
    
    /**
     * constructor
     * @param initCSServerConnection an NICopyServicesServerConnection object.
     */
    public NICopyServicesTaskMonitor(NICopyServicesServerConnection initCSServerConnection) {
        super("NICopyServicesTaskMonitorThread");

        CSServerConnection = initCSServerConnection;
        completionHandlers = new Hashtable();
        
        //error handler for missing CS task state changes
        errorHandlerThread= new NITaskQueueErrorHandlerThread(this);      
        running = true;
    }

    /**
     * This method is responsible for adding the 
     * NITaskCompletionHandler object supplied to the 
     * completion handlers. 
     * @param taskHandler an NITaskCompletionHandler object to add to list of
     * handlers.
     * @return true if the handler has been added to the list, false otherwise.
     */
    public synchronized boolean addTaskCompletionHandler(
            NITaskCompletionHandler taskHandler) {
        logger.trace("begin addTaskCompletionHandler");
        
        boolean retValue = false;
        NITaskCompletionHandler tmpTaskCompletionHandler;
        // Handlers are only accepted while running, and a task name can have just one handler at a
        // time; a duplicate name returns false.
        if(running && (completionHandlers != null) && (taskHandler != null)) {
            String taskName = taskHandler.getTaskName();            
            if( (taskName != null)&&
                    (completionHandlers.containsKey(taskName) == false)){
                tmpTaskCompletionHandler = (NITaskCompletionHandler) completionHandlers.put(taskName, taskHandler);
                if(tmpTaskCompletionHandler == null) {
                    retValue = true;
                }
            }
        }
        logger.trace("end addTaskCompletionHandler with " + retValue);
        return retValue;
    }


    /**
     * This method is responsible for setting running to false and stopping 
     * the monitor thread.
     */
    public void shutdown() {
        
        logger.trace("begin shutdown");
        
        // Remove all task completion handlers so that any blocking threads wake-up
        cleanOutTasks();
        
        running = false;
        
        //shutdown error handler
        if(errorHandlerThread!=null){
            errorHandlerThread.shutdown();
        }
        this.interrupt();
    }

    /**
     * this is the run method for this thread.
     */
    public void run() {
        logger.trace("NICopyServicesTaskMonitor thread started");
        
        rsAppletStatusQueue messageQueue = null;
        String[] taskCompletionData = null;
        
        //start the missed task monitor
        errorHandlerThread.start();
        
        // The pace depends on how dequeue() returns; without a queue the loop waits the retry
        // interval between looks.
        while (running == true) {

            if (CSServerConnection != null) {
                messageQueue = CSServerConnection.getStatusQueue();
                if (messageQueue != null) {
                    // The buffer is three entries long; entry 0 is the task name and entry 1 the
                    // status text checked by the handler.
                    taskCompletionData = new String[3];
                    // If a task completion message is found then process it.
                    try {
                        if( (running)&&
                                (messageQueue.dequeue(taskCompletionData) == 2)){
                            taskCompleted(taskCompletionData);
                        }
                    }  catch (SystemException excepS) {
                        logger.throwable(excepS);
                        
                        // Remove all task completion handlers so that any
                        // blocking threads wake-up
                        cleanOutTasks();
                    }
                } else {
                    // While the connection has no queue, for example during a reconnect, pending
                    // waiters are failed at once so they do not wait for events that will never
                    // arrive; the queue is looked for again after the retry interval.
                    cleanOutTasks();
                    try {
                        Thread.sleep(RETRY_INTERVAL);
                    } catch (InterruptedException e) {
                        // shutdown interrupts the wait
                    }
                }
            }
        }
        logger.error("NICopyServicesTaskMonitor thread ended");
        return;
    }
    
    /**
     * This method is responsible to sending the proper message to the 
     * task complete handler defined for this task completion.
     * @param taskCompletionData this is the taskCompletionData.
     */
    private synchronized void taskCompleted(String[] taskCompletionData) {

        logger.trace("begin taskCompleted");        
        
        NITaskCompletionHandler taskCompletionHandler;
        
        if (completionHandlers != null && taskCompletionData != null && taskCompletionData.length > 1) {
            taskCompletionHandler = (NITaskCompletionHandler) completionHandlers.remove(taskCompletionData[0]);
            // A completion can arrive before its waiter registers, so unmatched completions are
            // handed to the retry thread.
            if (taskCompletionHandler == null) {
                //no handler defined for this task
                logger.error("No handler for this task");
                
                //send to error handler for delayed processing
                errorHandlerThread.addTaskCompleted(taskCompletionData);
            } else {
                logger.trace("Task Completed ", taskCompletionData);
                taskCompletionHandler.notifyTaskComplete(taskCompletionData);
            }
        } else if((completionHandlers == null) && (errorHandlerThread != null)) {
            //no task handlers exist
            logger.error("No handlers exist for task completion");           
            //send to error handler for delayed processing
            errorHandlerThread.addTaskCompleted(taskCompletionData); 
        }
    }
    
    /**
     * private method to go through each taskCompletionHandler in the list
     * and notify it that the task is completed.
     */
    private synchronized void cleanOutTasks() {
        logger.trace("begin cleanOutTasks");
        
        if(completionHandlers != null){
            NITaskCompletionHandler taskCompletionHandler;
            Enumeration enum_var = completionHandlers.elements();
            while(enum_var.hasMoreElements()){
                taskCompletionHandler = (NITaskCompletionHandler) enum_var.nextElement();
                // A null notification tells the waiter that its task outcome is unknown.
                taskCompletionHandler.notifyTaskComplete(null);
            }
            // Clearing the table frees the task names so they can be registered again.
            completionHandlers.clear();
        }
        
        logger.trace("end cleanOutTasks");
    }
    
    /**
     * Thread that retries delivering task completions for which no
     * handler was registered yet.
     */
    private static class NITaskQueueErrorHandlerThread extends Thread {
        
        /**
         * reference to the task monitor
         */
        private final NICopyServicesTaskMonitor taskMonitor;
        
        private static final int MAX_RETRY_ATTEMPTS=5;
        private static final int RETRY_WAIT_TIME=5000;
        
        /*list of missed task completions.
         * Each item in the list is a String array whose first entry
         * is the task name
         */
        private LinkedList list;
        
        private boolean running=false;
        
        
        /**
         * constructor
         */
        
        public NITaskQueueErrorHandlerThread(NICopyServicesTaskMonitor initTaskMonitor){
          super("NITaskQueueErrorHandlerThread");
          taskMonitor = initTaskMonitor;
          list=null;
          running=false;
          list= new LinkedList();
          running=true;
        }
        
        /**
         * adds a task completion to the linked list
         */
        public void addTaskCompleted(String[] taskCompletionData) {
            logger.trace("begin addTaskCompleted");
            
            if(running&&(taskCompletionData!=null)&&(taskCompletionData.length > 1)){
                //add to list only if the task name starts with '#NI' , else ignore it.
                if(taskCompletionData[0].startsWith("#NI")){
                    synchronized(this){
                        list.addLast(taskCompletionData);
                        notifyAll();
                    }
                }
            }
            logger.trace("end addTaskCompleted");
        }
        
        /**
         * stops the error handler thread
         */
        public void shutdown(){
            logger.trace("shutdown");
            
            running=false;
            
            this.interrupt();
        }
        
        public void run() {
            
            logger.trace("NITaskQueueErrorHandlerThread thread started");
            LinkedList tempQueue;    
            try{         
                while(running){
                    tempQueue=null;
                    synchronized(this){
                        // The list is swapped out under the lock, so new completions can be added
                        // while the retry loop sleeps.
                        if(running){
                            if(list.size()== 0)
                                //wait for a new task completion or an interrupt
                                wait();
                        }
                        tempQueue=list;
                        list=new LinkedList();
                    }
                    while(tempQueue.size()!= 0){
                        int retryCount=MAX_RETRY_ATTEMPTS;
                        String[] taskCompletionData = (String[]) tempQueue.removeFirst();
                        NITaskCompletionHandler taskCompletionHandler=null;
                        // Each completion gets up to 5 lookups, 5 seconds apart, so about 25
                        // seconds at most, and it is delivered once when a handler appears. Items
                        // behind it wait their turn, and an interrupt ends the thread even if
                        // items are still queued.
                        while((retryCount>0)&& (taskCompletionHandler==null)){ 
                            Thread.sleep(RETRY_WAIT_TIME);
                            taskCompletionHandler = (NITaskCompletionHandler) taskMonitor.completionHandlers.remove(taskCompletionData[0]);
                            if(taskCompletionHandler!=null)
                               taskCompletionHandler.notifyTaskComplete(taskCompletionData);
                            retryCount--;
                        }
                    }
                }
            }catch(InterruptedException eIgnored){
            }
            logger.error("NITaskQueueErrorHandlerThread thread ended");
            return;
        }
    }
}
