package com.ibm.storage.ess.ni.server.copyservices;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.exception.NICopyServicesServerException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NITimeoutServerException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

/**
 * this is a simple class used to notify another thread that a task has
 * been completed.
 */
public class NITaskCompletionHandler {
    
    private static final Logger logger = NILoggerFactory.getLogger(NITaskCompletionHandler.class);
    
    private NICopyServicesTaskMonitor monitor = null;
    private String taskName = null;
    private String[] taskCompletionData = null;
    /**
     * The timeout is 7 × 60 × 1000 = 420000 ms.
     */
    private static long MAX_WAIT_TIME = 7L * 60L * 1000L;  // Max wait time is 7 minutes.
    
    /**
     * constructor
     * @param initMonitor a NICopyServicesTaskMonitor object reference.
     * @param initTaskName a String object containing the 
     * task id for this task.
     */
    public NITaskCompletionHandler(NICopyServicesTaskMonitor initMonitor,
            String initTaskName) {
        monitor = initMonitor;
        taskName = initTaskName;
    }
    
    /**
     * This methods registers this NITaskCompletionHandler with 
     * NICopyServicesTaskMonitor supplied to this object and then 
     * waits for the taskCompletion.
     * @return true if the task completed successfully, false if it
     * failed.
     * @exception NIServerException the task completion could not be obtained
     * or the wait timed out
     */
    public synchronized boolean getTaskCompletion() throws NIServerException {
        
        boolean retValue = false;
        
        long beginTime = 0;
        long endTime= 0;        
        
        // The handler only registers and waits when no result has arrived yet; a handler that was
        // already notified goes to the checks below without waiting again.
        if(  (taskCompletionData == null) && (monitor != null)
                && (taskName !=null) && 
                (monitor.addTaskCompletionHandler(this) == true)) {
            try {
                beginTime = System.currentTimeMillis();
                // A notify can happen before the wait starts only once registration makes the
                // handler visible, and both notify and this wait hold this object's lock, so a
                // completion is not lost between registration and the wait.
                wait(MAX_WAIT_TIME);
                endTime = System.currentTimeMillis();
                
                // A timeout is reported only when no data arrived and the full wait time passed;
                // data for another task, or null from cleanOutTasks, is reported as a server
                // error.
                if(taskCompletionData == null && 
                        (endTime - beginTime) >= MAX_WAIT_TIME) {
                  throw new NITimeoutServerException(0);    
                } else  if( (taskCompletionData != null) && 
                    taskCompletionData[0]
                    .equalsIgnoreCase(taskName)) {
                    // Only the status text "completed successfully", compared without regard to
                    // case, returns true; any other status returns false without an exception.
                    if(taskCompletionData[1]
                            .equalsIgnoreCase("completed successfully")) {                        
                        retValue = true;
                    }
                } else {
                    throw new NICopyServicesServerException(0);
                }
                
            } catch(InterruptedException ignored) {
                throw new NICopyServicesServerException(0);
            }
        } else if(taskCompletionData ==  null) {
            throw new NICopyServicesServerException(0);
        } else if( (taskCompletionData[0].
                   equalsIgnoreCase(taskName) == false)||
                    (taskCompletionData.length < 2)){
            throw new NICopyServicesServerException(0);
        } else if(taskCompletionData[1].
                      equalsIgnoreCase("completed successfully")) {
                    retValue = true;
        }
        return retValue;
    }

    
    /**
     * The NICopyServicesTaskMonitor uses this method to notify the
     * NITaskCompletionHandler that the task is completed.
     * @param completedData the task completion data for 
     * this task, this is null if there is a error.
     */
    public synchronized void notifyTaskComplete(String[] completedData) {
        taskCompletionData = completedData;
        notifyAll();
    }
    
    /**
     * this is a simple getter method to return the taskName from this object.
     * @return a String object containing the taskName for this object.
     */
    public String getTaskName() {
        return taskName;
    }
}
