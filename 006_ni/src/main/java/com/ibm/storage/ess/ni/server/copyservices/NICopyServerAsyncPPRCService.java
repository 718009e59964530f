package com.ibm.storage.ess.ni.server.copyservices;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.results.NIAsyncPPRCResult;
import com.ibm.storage.ess.ni.application.results.NIAsyncPPRCStatus;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.application.results.NIXDCIncrementStatus;
import com.ibm.storage.ess.ni.application.results.NIXDCOutOfSyncStatus;
import com.ibm.storage.ess.ni.application.results.NIXDCResult;
import com.ibm.storage.ess.ni.application.results.NIXDCSessionStatus;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NISessionID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.NIAsyncPPRC;
import com.ibm.storage.ess.ni.option.NIAsyncPPRCSubordinate;
import com.ibm.storage.ess.ni.option.NIOption;
import com.ibm.storage.ess.ni.option.NIXDC;
import com.ibm.storage.ess.ni.option.NIXDCQueryIncr;
import com.ibm.storage.ess.ni.option.NIXDCQueryOOS;
import com.ibm.storage.ess.ni.option.NIXDCQuerySession;
import com.ibm.storage.ess.ni.results.NIAsyncPPRCResultImpl;
import com.ibm.storage.ess.ni.results.NIAsyncPPRCStatusImpl;
import com.ibm.storage.ess.ni.results.NIXDCIncrementStatusImpl;
import com.ibm.storage.ess.ni.results.NIXDCOutOfSyncStatusImpl;
import com.ibm.storage.ess.ni.results.NIXDCResultImpl;
import com.ibm.storage.ess.ni.results.NIXDCSessionStatusImpl;
import com.ibm.storage.ess.ni.services.NIAsyncPPRCService;

import java.util.Hashtable;

import rsCopyServices.rsTask;
import rsCopyServices.rsTaskManagerPackage.rsTaskManagerScheduleException;
import rsCopyServices.rsTaskOperations;
import rsCopyServices.wbCsTaskOptions;

/**
 * Each public request validates its options, picks a task type and option codes, and takes a task
 * from the pool. It runs the task synchronously through the utilities and converts completion or a
 * scheduling failure into an NI result. Every path returns the task to the pool in a finally
 * block.
 */
public class NICopyServerAsyncPPRCService implements NIAsyncPPRCService
{
    // Implementation of NIAsyncPPRCService interface to rsCopyServices Task Manager.
    // Converts NI server asyncppRC request parameters into RSCS asynch
    // task options, submits and monitors (blocks) task to completion.

    // system logger
    private static final Logger logger = NILoggerFactory.getLogger(
            NICopyServerAsyncPPRCService.class);

    // server utilities to assist in conversions and task submission / monitoring
    private NICopyServerUtilities   utility = null;

    /**
     * Maps an option class to the integer task option code that convertOptions sets for it.
     */
    private Hashtable optionTable = new Hashtable();

    // task pool for handling task submission
    private NICopyServicesTaskPool taskPool;

    // control flags for XDC
    private static final int PAUSE_TASK       = 1;
    /**
     * TERM_TASK and FORCE_TERM_TASK lead to different task options, 42 and 64, in both the master
     * and subordinate paths.
     */
    private static final int TERM_TASK        = 2;
    private static final int FORCE_TERM_TASK  = 3;


    /**
     * Set per request by each entry point that calls submitAsyncPPRCTask, which consumes it. It is
     * kept per thread, so requests of other clients running at the same time do not see it.
     */
    private ThreadLocal modify = new ThreadLocal();

    /**
     * The pool is taken from the utilities once and kept for the life of the service. The option
     * table is built here, so convertOptions depends on this constructor having run.
     */
    public NICopyServerAsyncPPRCService(NICopyServerUtilities utility)
    {
        this.utility = utility;
        taskPool = utility.getPool();
        createOptionHashtable();
    }

    //////////////////////////////////////////////////////
    //  Implementation of AsynPPRC interface methods
    //////////////////////////////////////////////////////

    public NIAsyncPPRCResult
    startAsyncPPRC(NISessionID sesID,
                   int paths,
                   int consist,
                   int opteds,
                   NILSSID lss,
                   NIResourceIDPair[] pairs,
                   NIAsyncPPRC[] options)
            throws NIServerException,
            NIUnsupportedException,
            NIUnavailableServerException
    {
        logger.trace("Begin startAsyncPPRC");

        // Start always requests timer modification, but it clears modify so option 43 is not
        // added.
        boolean modifyTimer = true;
        modify.set(Boolean.FALSE);

        //validate the options array
	       if (!this.validateOptions(options))
        {
        	logger.error("Invalid option parameters");
        	throw new NIParameterInvalidServerException(2, options);
        }
        //submit the task and wait for results
        return submitAsyncPPRCTask(sesID, paths, consist, opteds, lss, pairs, options,
                15, modifyTimer);
    }
    public NIAsyncPPRCResult
    resumeAsyncPPRC(NISessionID sesID,
                    int paths,
                    int consist,
                    int opteds,
                    NILSSID lss,
                    NIResourceIDPair[] pairs,
                    NIAsyncPPRC[] options)
            throws NIServerException,
            NIUnsupportedException,
            NIUnavailableServerException
    {
        logger.trace("Begin resumeAsyncPPRC with timer modification");

        // This resume passes the caller's paths, consist and opteds values and also sets modify so
        // option 43 is added.
        boolean modifyTimer = true;
        modify.set(Boolean.TRUE);

        //validate the options array
        if(!this.validateOptions(options))
        {
        	logger.error("Invalid option parameters");
        	throw new NIParameterInvalidServerException(2, options);
        }
        //submit the task and wait for results
        return submitAsyncPPRCTask(sesID, paths, consist, opteds, lss, pairs, options,
                15, modifyTimer);
    }

    public NIAsyncPPRCResult
    resumeAsyncPPRC(NISessionID sesID,
                    NILSSID lss,
                    NIResourceIDPair[] pairs,
                    NIAsyncPPRC[] options)
            throws NIServerException,
            NIUnsupportedException,
            NIUnavailableServerException
    {
        logger.trace("Begin resumeAsyncPPRC without timer modification");

        boolean modifyTimer = false;
	       modify.set(Boolean.FALSE);

        //validate the options array
        if(!this.validateOptions(options))
        {
            logger.error("Invalid option parameters");
            throw new NIParameterInvalidServerException(2, options);
        }
        //submit the task and wait for results
        return submitAsyncPPRCTask(sesID, -1, -1,
                -1, lss, pairs, options,
                15, modifyTimer);
    }

    public NIAsyncPPRCResult
    pauseAsyncPPRC(NISessionID sesID,
                   NILSSID lss,
                   NIResourceIDPair[] pairs,
                   NIAsyncPPRC[] options)
            throws NIServerException,
            NIUnsupportedException,
            NIUnavailableServerException
    {
        logger.trace("Begin pauseAsyncPPRC");

        boolean modifyTimer = false;
        modify.set(Boolean.FALSE);

        //validate the options array
        if(!this.validateOptions(options))
        {
            logger.error("Invalid option parameters");
            throw new NIParameterInvalidServerException(2, options);
        }
        //submit the task and wait for results
        return submitAsyncPPRCTask(sesID, -1, -1,
                -1, lss, pairs, options,
                PAUSE_TASK, modifyTimer);
    }

    public NIAsyncPPRCResult
    terminateAsyncPPRC(NISessionID sesID,
                       NILSSID lss,
                       NIResourceIDPair[] pairs,
                       NIAsyncPPRC[] options)
            throws NIServerException,
            NIUnsupportedException,
            NIUnavailableServerException
    {
        logger.trace("Begin terminateAsyncPPRC");
        boolean modifyTimer = false;
        modify.set(Boolean.FALSE);

        //validate the options array
        if(!NIAsyncPPRC.validate(options))
        {
            logger.error("Invalid option parameters");
            throw new NIParameterInvalidServerException(2, options);
        }
        //submit the task and wait for results
        return submitAsyncPPRCTask(sesID, -1, -1, -1, lss,
                pairs, options, TERM_TASK, modifyTimer);
    }

    public NIAsyncPPRCResult
    forceTerminateAsyncPPRC(NISessionID sesID,
                       NILSSID lss,
                       NIResourceIDPair[] pairs,
                       NIAsyncPPRC[] options)
            throws NIServerException,
            NIUnsupportedException,
            NIUnavailableServerException
    {

        logger.trace("Begin terminateAsyncPPRC");
        boolean modifyTimer = false;
        modify.set(Boolean.FALSE);

        //validate the options array
        if(!NIAsyncPPRC.validate(options))
        {
            logger.error("Invalid option parameters");
            throw new NIParameterInvalidServerException(2, options);
        }

        // Same flow as terminate, but option 64 is set instead of 42.
        return submitAsyncPPRCTask(sesID, -1, -1, -1, lss,
                pairs, options, FORCE_TERM_TASK, modifyTimer);

    }



    //////////////////////////////////////////////////////
    //  Implementation of XDC interface methods
    //////////////////////////////////////////////////////

    public NIAsyncPPRCResult
    terminateSubordinateAsyncPPRC(NISessionID sessionID,
                             NILSSID   subLSSID,
                             NIESSID   masterESSID,
                             NIAsyncPPRC[] options)
        throws NIServerException,
               NIUnsupportedException,
               NIUnavailableServerException
   {
       logger.debug_general("Begin terminateSubordinateAsyncPPRC");
       //validate the options array
       if(!NIAsyncPPRC.validate(options))
       {
           logger.error("Invalid option parameters");
           throw new NIParameterInvalidServerException(2, options);
       }
       // The subordinate flow takes the master ESS and subordinate LSS instead of resource pairs.
       // It is always submitted as task type 16.
       return submitAsyncPPRCSubordinateTask(sessionID, subLSSID, masterESSID, options, TERM_TASK);
   }

   /**
    * Force Terminate XDC
    * <p>
    *
    * @param sessionID    - Session whose subordinate is to be force terminated.
    * @param subLSSID    - The LSS ID of a subordinate LSS that is making the request.
    * @param masterESSID    -  The Box Sequence number of the master ESS that is making the request.
    * @param options       -  Options for the request.
    *
    * @return {@link NIAsyncPPRCResult}
    *
    * @throws  NIServerException
    *          NIUnsupportedException
    *          NIUnavailableServerException
    *
    */
     public NIAsyncPPRCResult
     forceTerminateSubordinateAsyncPPRC(NISessionID sessionID,
                                        NILSSID   subLSSID,
                                        NIESSID   masterESSID,
                                        NIAsyncPPRC[] options)
         throws NIServerException,
                NIUnsupportedException,
                NIUnavailableServerException
     {
         logger.trace("Begin terminateSubordinateAsyncPPRC");

         //validate the options array
         if(!NIAsyncPPRC.validate(options))
         {
             logger.error("Invalid option parameters");
             throw new NIParameterInvalidServerException(2, options);
         }

         return submitAsyncPPRCSubordinateTask(sessionID, subLSSID, masterESSID, options, FORCE_TERM_TASK);
     }


    /**
     * Both IDs are validated before a task is taken, so invalid input never holds a pool task.
     * requestType selects only between options 42 and 64.
     */
    private NIAsyncPPRCResult
    submitAsyncPPRCSubordinateTask(NISessionID sessionID,
                             NILSSID   subLSSID,
                             NIESSID   masterESSID,
                             NIAsyncPPRC[] options,
                             int requestType)
            throws NIUnavailableServerException,
            NIServerException,
            NIUnsupportedException,
            NIUnauthorizedServerException
    {
        // validate parameters that require validation
        if (!subLSSID.isValid())
        {
            logger.error("invalid subordinate LSS: " + subLSSID,
                    "NICopyServerAsyncPPRCService",
                    "submitAsyncPPRCTask", null);
            throw new NIParameterInvalidServerException(
                    2,
                    subLSSID, "invalid subordinate LSS");
        }

        if (!masterESSID.isValid())
        {
            logger.error("invalid master ESS: " + masterESSID,
                    "NICopyServerAsyncPPRCService",
                    "submitAsyncPPRCTask", null);
            throw new NIParameterInvalidServerException(
                    2,
                    masterESSID, "invalid master ESS");
        }

        NIAsyncPPRCResultImpl result = null;
        rsTask task = null;
        // The returned task manager is not used here. Only the call itself is made.
        utility.getTaskManager();

        try
        {
            // fire task to task manager (synchronous / block for completion:

            task = taskPool.getTask();
            // The type is set before the subordinate parameters and options are written into the
            // task.
            task.updateType2(16);

            logger.debug_general("NICSAsyncPPRCService.submitAsyncPPRCSubordinateTask: " +
                    "sessionNum: " + sessionID.getSessionNumber() +
                    "subLSSID: " + subLSSID.getLSSNumber() +
                    "masterESSID: " + masterESSID.getSequence());

            // The session, subordinate LSS and master ESS are written into the task before the
            // options are attached.
            utility.updateSubordinateAsyncPPRCTask(task, sessionID,
                    subLSSID, masterESSID);

            // convert specified options into RSCS XDC Task options for the request
            wbCsTaskOptions taskOptions = convertOptions(options);

            // Only TERM_TASK maps to option 42. Every other request type, including
            // FORCE_TERM_TASK, gets option 64, so a new caller of this method must pass one of
            // those two.
            if (requestType == TERM_TASK)
                taskOptions.setOption(42);
            else
                taskOptions.setOption(64);

            // update task parameters
            task.updateTaskOptions(taskOptions.getOptions());

            // execute the task
            try
            {
               // process blocks until the task finishes. completed is passed to the converter,
               // which decides success and the result code.
               boolean completed = utility.process(task);
               logger.debug_general("task processed successfully");
               NIResult comResult = utility.convertTaskCompletionToResult(task, completed);
               result = new NIAsyncPPRCResultImpl(comResult.isSuccessful(), comResult.getCode());


            }
            catch(rsTaskManagerScheduleException exp)
            {
               logger.throwable(exp);
               // convert to an NI result
               NIResult convResult = utility.convertExceptionToResult(exp);
               result = new NIAsyncPPRCResultImpl(false, convResult.getCode());

            }

            // return success or failure
            return result;
        }
        finally
        {
            // release task back to the pool
            taskPool.releaseTask(task);
        }

    }

    /*
     * Query XDC Incremental Copy Status
     *
     * @param lss   - The LSS ID of a logical storage subsystem that has
     *                subordinate sessions for which status is to be queried
     * @param options - Set of Option objects
     *
     * @see NIXDCQueryIncr
     *
     * @return {@link NIXDCIncrementStatus}
     *
     * @throws NIServerException
     *         NIUnsupportedException
     *         NIUnavailableServerException
     */
    public NIXDCIncrementStatus
    queryXDCIncrementStatus(NISessionID sesID,
                             NILSSID lss,
                             NIXDCQueryIncr[] options)
        throws NIUnavailableServerException, NIServerException,
               NIUnsupportedException
    {
        logger.enter("NICopyServerAsyncPPRCService", "NIXDCIncrementStatus");
	//validate the options array
	if(!NIXDCQueryIncr.validate(options))
	{
		logger.error("Invalid option parameters");
		throw new NIParameterInvalidServerException(2, options);
	}


        // Increment status queries use task type 17.
        return submitXDCQueryTask(sesID, lss, 17, options);
    }
    /*
     * Query XDC Out-of-Sync Count
     *
     * @param lss   - The LSS ID of a logical storage subsystem that has
     *                subordinate sessions for which out-of-sync status is to be queried
     * @param options - Set of Option objects
     *
     * @see NIXDCQueryOOS
     *
     * @return {@link NIXDCOutOfSyncStatus}
     *
     * @throws NIServerException
     *         NIUnsupportedException
     *         NIUnavailableServerException
     */
    public NIXDCOutOfSyncStatus
    queryXDCOutOfSync(NISessionID sesID, NILSSID lss, NIXDCQueryOOS[] options)
        throws NIUnavailableServerException,
               NIServerException,
               NIUnsupportedException,
               NIUnauthorizedServerException
    {

        logger.trace("Begin queryXDCOutOfSync()");

	//validate the options array
	if(!NIXDCQueryOOS.validate(options))
        {
		logger.error("Invalid option parameters");
	        throw new NIParameterInvalidServerException(2, options);
        }
        // Out-of-sync queries use task type 18.
        return submitXDCOOSQueryTask(sesID, lss,
  	    options, 18);
    }

    /*
     * Query XDC Session Status
     *
     * @param lss   - The LSS ID of a logical storage subsystem that has
     *                subordinate sessions for which the status of the session is to be queried
     * @param options - Set of Option objects
     *
     * @see NIXDCQuerySession
     *
     * @return {@link NIXDCSessionStatus}
     *
     * @throws NIServerException
     *         NIUnsupportedException
     *         NIUnavailableServerException
     */
    /**
     * The session status query without a session number: the status of all sessions of the LSS.
     */
    public NIXDCSessionStatus
    queryXDCSession(NILSSID lss, NIXDCQuerySession[] options)
                throws NIUnavailableServerException,
                       NIServerException,
                       NIUnsupportedException,
                       NIUnauthorizedServerException
    {
	if(!NIXDCQuerySession.validate(options))
	        throw new NIParameterInvalidServerException(2, options);
	return submitXDCSessionQueryTask(null, lss);
    }

    public NIXDCSessionStatus
    queryXDCSession(NISessionID sesID, NILSSID lss, NIXDCQuerySession[] options)
                throws NIUnavailableServerException,
                       NIServerException,
                       NIUnsupportedException,
                       NIUnauthorizedServerException
    {
        logger.trace("Begin queryXDCSession.");

	//validate the options array
	if(!NIXDCQuerySession.validate(options))
        {
		logger.error("Invalid option parameters");
	        throw new NIParameterInvalidServerException(2, options);
        }

	// The options are only validated. Session status queries send no task options.
	return submitXDCSessionQueryTask(sesID, lss);
    }

    //////////////////////////////////////////////////////
    //  Implementation of AsyncPPRC Query interface method:
    //////////////////////////////////////////////////////
    /*
     * Query Async Copy Status
     *
     * @param lss - The LSS ID of a logical storage subsystem to query the async
     *                status on.
     *
     * @return {@link NIAsyncPPRCStatus}
     *
     * @throws NIServerException
     *         NIUnsupportedException
     *         NIUnavailableServerException
     */
    public NIAsyncPPRCStatus
    queryAsyncPPRC(NILSSID lss)
                   throws NIUnavailableServerException,
                          NIServerException,
                          NIUnsupportedException,
                          NIUnauthorizedServerException
    {
        logger.trace("Begin queryAsyncPPRC.");

  	// This array is never passed on. The async query takes only the LSS.
  	NIAsyncPPRC options[] = null;
        return submitAsyncQueryTask(lss);
    }

    //////////////////////////////////////////////
    //  private method support
    //////////////////////////////////////////////

    // converts NIAsyncPPRC options[] to rsCopyServices options
    // for system task management submission

    private wbCsTaskOptions
    convertOptions(NIOption options[])
    {
        wbCsTaskOptions taskOptions = new wbCsTaskOptions();
        Integer iTaskOptionCode = null;

        for (int i = 0; i < options.length; i++)
        {

            // The lookup uses the exact runtime class of each option. A subclass of a mapped
            // option class finds no entry. An option with no entry in optionTable is skipped
            // without error. An empty array yields a task options object with nothing set.
            iTaskOptionCode = (Integer)optionTable.get(options[i].getClass());
            if(iTaskOptionCode != null )
            {
                taskOptions.setOption(iTaskOptionCode.intValue());
            }
        }
        return taskOptions;
    }

    // Convert score board Option Code To task Options.
    private void createOptionHashtable()
    {


            // Each option class is loaded by name once, cached in a static field, and reused by
            // later instances. The codes 62 and 61 are each shared by two classes: Lss by the Incr
            // and OOS variants, Box by the Incr and OOS variants. Those pairs therefore produce
            // identical task options.
            optionTable.put(masterPprcClass == null ? (masterPprcClass=loadClass( "com.ibm.storage.ess.ni.option.NIAsyncPPRCMaster" )) : masterPprcClass, new Integer(39));
            optionTable.put(subordinatePprcClass == null ? (subordinatePprcClass=loadClass( "com.ibm.storage.ess.ni.option.NIAsyncPPRCSubordinate" )) : subordinatePprcClass, new Integer(40));
            optionTable.put(incrFlcBackgroundClass == null ? (incrFlcBackgroundClass=loadClass( "com.ibm.storage.ess.ni.option.NIXDCQueryIncrFLCBackground" )) : incrFlcBackgroundClass, new Integer(60));
            optionTable.put(incrCgClass == null ? (incrCgClass=loadClass( "com.ibm.storage.ess.ni.option.NIXDCQueryIncrCG" )) : incrCgClass, new Integer(59));
            optionTable.put(incrOosBitmapClass == null ? (incrOosBitmapClass=loadClass( "com.ibm.storage.ess.ni.option.NIXDCQueryIncrOOSBitmap" )) : incrOosBitmapClass, new Integer(58));
            optionTable.put(incrLssClass == null ? (incrLssClass=loadClass( "com.ibm.storage.ess.ni.option.NIXDCQueryIncrLss" )) : incrLssClass, new Integer(62));
            optionTable.put(incrBoxClass == null ? (incrBoxClass=loadClass( "com.ibm.storage.ess.ni.option.NIXDCQueryIncrBox" )) : incrBoxClass, new Integer(61));
            optionTable.put(oosLssClass == null ? (oosLssClass=loadClass( "com.ibm.storage.ess.ni.option.NIXDCQueryOOSLss" )) : oosLssClass, new Integer(62));
            optionTable.put(oosBoxClass == null ? (oosBoxClass=loadClass( "com.ibm.storage.ess.ni.option.NIXDCQueryOOSBox" )) : oosBoxClass, new Integer(61));

    }

    private NIAsyncPPRCResult
    submitAsyncPPRCTask(NISessionID sesID,
                       int paths,
                       int consist,
                       int opteds,
                       NILSSID lss,
                       NIResourceIDPair[] pairs,
                       NIAsyncPPRC[] options,
                       int requestType,
		                    boolean timerModify)
           throws NIUnavailableServerException,
           NIServerException,
           NIUnsupportedException,
           NIUnauthorizedServerException
   {
       // validate parameters that require validation
       if (!lss.isValid())
       {
           logger.warning("invalid master LSS: " + lss,
                          "NICopyServerAsyncPPRCService",
                          "submitAsyncPPRCTask", null);
           throw new NIParameterInvalidServerException(
               2,
               lss, "invalid master LSS");
       }

       NIAsyncPPRCResultImpl result = null;
       rsTask task = null;
       utility.getTaskManager();

       try
       {
           // fire task to task manager (synchronous / block for completion:

           task = taskPool.getTask();

           // pause / terminate requests are submitted as XDC tasks with a matching task option
           int associatedRequest = -1;
           // Pause, terminate and force terminate have no task type of their own. Each is sent as
           // task type 16, and the original request is kept in associatedRequest so the matching
           // option can be added below. For example, TERM_TASK (2) becomes type 16 plus option 42.
           if(requestType == PAUSE_TASK ||
              requestType == TERM_TASK  ||
              requestType == FORCE_TERM_TASK )
           {
               associatedRequest = requestType;
               requestType = 16;

	    }

           // requestType is 15 or, for the control requests, the rewritten 16.
           task.updateType2(requestType);

		       // timerModify decides whether paths, consist and opteds are applied. The -1 values
		       // come only from callers that pass false.
		       utility.updateAsyncPPRCTask(task, sesID, paths, consist, opteds,
                                      lss, pairs, timerModify);

           // convert specified options into RSCS XDC Task options for the request
           wbCsTaskOptions taskOptions = convertOptions(options);

	    // This must run after convertOptions, because that call builds a new wbCsTaskOptions. Each
	    // control flag adds one option: pause 41, terminate 42, force terminate 64. Any other
	    // request type adds none here.
	    if(associatedRequest == PAUSE_TASK)
		    taskOptions.setOption (41);
            else if(associatedRequest == TERM_TASK)
                    taskOptions.setOption (42);
            else if(associatedRequest == FORCE_TERM_TASK)
                    taskOptions.setOption (64);


        // The modify flag is set only by the timer-modifying resumeAsyncPPRC. It adds task option
        // 43 to that submission. It is cleared right after use so a later request on this instance
        // does not pick up option 43 by accident.
        if(Boolean.TRUE.equals(modify.get()))
        {
        	taskOptions.setOption(43);
        	modify.set(Boolean.FALSE);
        }

          System.out.println(taskOptions);


           // update task parameters
           task.updateTaskOptions(taskOptions.getOptions());

           // execute the task
           try
           {
               boolean completed = utility.process(task);
               logger.trace("task processed successfully");
               NIResult comResult = utility.convertTaskCompletionToResult(task, completed);
               result = new NIAsyncPPRCResultImpl(comResult.isSuccessful(), comResult.getCode());
           }
           catch(rsTaskManagerScheduleException exp)
           {
        	   logger.throwable(exp);
               // convert to an NI result
               NIResult convResult = utility.convertExceptionToResult(exp);
               result = new NIAsyncPPRCResultImpl(false, convResult.getCode());
           }

           // return success or failure
           return result;
       }
       finally
       {
           // release task back to the pool
           taskPool.releaseTask(task);
       }

   }


    // submits an XDC task into the task manager


    private NIXDCResult
    submitXDCTask(NISessionID sesID, NILSSID lss,
                       int incrLssId, int incrBoxId,
                       NIXDC[] options, int requestType, boolean timerModify)
            throws NIUnavailableServerException,
            NIServerException,
            NIUnsupportedException,
            NIUnauthorizedServerException
    {
        // validate parameters that require validation
        if (!lss.isValid())
        {
            logger.warning("invalid LSS specified: " + lss,
                    "NICopyServerAsyncPPRCService",
                    "submitXDCTask", null);
            throw new NIParameterInvalidServerException(
                    2,
                    lss, "invalid lss");
        }

        NIXDCResultImpl result = null;
        rsTask task = null;
        utility.getTaskManager();

        try
        {
            // fire task to task manager (synchronous / block for completion:

            task = taskPool.getTask();

            task.updateType2(requestType);

            utility.updateXDCTask(task, sesID, lss, incrLssId, incrBoxId, timerModify);

            // execute the task
            try
            {
                boolean completed = utility.process(task);
                logger.trace("task processed successfully");
                NIResult comResult = utility.convertTaskCompletionToResult(task, completed);
                result = new NIXDCResultImpl(comResult.isSuccessful(), comResult.getCode());
            }
            catch (rsTaskManagerScheduleException exp)
            {
                logger.throwable(exp);
                // convert to an NI result
                NIResult convResult = utility.convertExceptionToResult(exp);
                result = new NIXDCResultImpl(false, convResult.getCode());
            }

            // return success or failure
            return result;
        }
        finally
        {
            // release task back to the pool
            taskPool.releaseTask(task);
        }
    }  // submitXDCTask

    private NIXDCIncrementStatus
    submitXDCQueryTask(NISessionID sesID,
                        NILSSID  lss,
                        int      requestType,
                        NIXDCQueryIncr[] options)
            throws NIServerException
    {
        // validate parameters that require validation
        if (!lss.isValid())
        {
            logger.warning("invalid LSS specified: " + lss,
                    "NICopyServerAsyncPPRCService",
                    "submitXDCQueryTask", null);
            throw new NIParameterInvalidServerException(
                    2,
                    lss, "invalid lss");
        }

        NIXDCIncrementStatus result = null;
        rsTask task = null;
        utility.getTaskManager();

        try
        {
            // fire task to task manager (synchronous / block for completion:

            task = taskPool.getTask();
            task.updateType2(requestType);

            // Both XDC count queries share this task setup and differ only by type and options.
            utility.updateXDCQueryTask(task, lss, sesID);

            // convert Options array into RSCS wbCSTaskOptions object
            // for task management submission
            task.updateTaskOptions(convertOptions(options).getOptions());

            // execute the task
            try
            {
                boolean completed = utility.process(task);

                logger.trace("task processed successfully");

                result = utility.convertXDCIncrQueryTaskCompletionToResult(task, completed);
            }
            catch (rsTaskManagerScheduleException exp)
            {
                logger.throwable(exp);
                // convert to an NI result
                NIResult convResult = utility.convertExceptionToResult(exp);
		// A scheduling failure yields a single information code of 0 and an unsuccessful status
		// with the converted code.
		int[] informationCode = new int[1];
                informationCode [0] = 0;
                result = new NIXDCIncrementStatusImpl(informationCode,convResult.getCode(), false);

            }

            // return success or failure
            return result;
        }
        finally
        {
            // release task back to the pool
            taskPool.releaseTask(task);
        }
    }  // submitXDCQueryTask


    private NIXDCOutOfSyncStatus
    submitXDCOOSQueryTask(NISessionID sesID,
                        NILSSID   lss,
                        NIXDCQueryOOS[] options,
                        int requestType)
            throws NIServerException
    {
        // validate parameters that require validation
        if (!lss.isValid())
        {
            logger.warning("invalid LSS specified: " + lss,
                    "NICopyServerAsyncPPRCService",
                    "submitXDCOOSQueryTask", null);
            throw new NIParameterInvalidServerException(
                    2,
                    lss, "invalid lss");
        }

        NIXDCOutOfSyncStatus result = null;
        rsTask task = null;
        utility.getTaskManager();

        try
        {
            // fire task to task manager (synchronous / block for completion:

            task = taskPool.getTask();
            task.updateType2(requestType);

            utility.updateXDCQueryTask(task, lss, sesID);

            // convert Options array into RSCS wbCSTaskOptions object
            // for task management submission
            task.updateTaskOptions(convertOptions(options).getOptions());

            // execute the task
            try
            {
                boolean completed = utility.process(task);
                logger.trace ("task processed successfully");

                result = utility.convertXDCOOSQueryTaskCompletionToResult(task, completed);
            }
            catch (rsTaskManagerScheduleException exp)
            {
                logger.throwable(exp);
                // convert to an NI result
                NIResult convResult = utility.convertExceptionToResult(exp);
		// Same failure shape as the increment query: one zero information code and success false.
		int[] informationCode = new int[1];
		informationCode [0] = 0;
                result = new NIXDCOutOfSyncStatusImpl(informationCode,convResult.getCode(), false);
            }

            // return success or failure
            return result;
        }
        finally
        {
            // release task back to the pool
            taskPool.releaseTask(task);
        }
    }  // submitXDCOOSQueryTask

    private NIXDCSessionStatus
    submitXDCSessionQueryTask(NISessionID sesID,
                        NILSSID   lss)
            throws NIServerException
    {
        // validate parameters that require validation
        if (!lss.isValid())
        {
            logger.warning("invalid LSS specified: " + lss,
                    "NICopyServerAsyncPPRCService",
                    "submitXDCSessionQueryTask", null);
            throw new NIParameterInvalidServerException(
                    2,
                    lss, "invalid lss");
        }

        NIXDCSessionStatus result = null;
        rsTask task = null;
        utility.getTaskManager();

        try
        {
            // fire task to task manager (synchronous / block for completion:

            task = taskPool.getTask();
            // Session status queries use task type 19 and send no options.
            task.updateType2(19);

            // no session: session number 0 asks for all sessions of the LSS
            if (sesID == null)
                task.updateXDCQuery(lss.getESS().getSequence(), lss.getLSSNumber(), 0);
            else
                utility.updateXDCQueryTask(task, lss, sesID);

            // execute the task
            try
            {
                boolean completed = utility.process(task);
                logger.trace ("task processed successfully");

                result = utility.convertXDCSessionQueryTaskCompletionToResult(task, completed);
            }
            catch (rsTaskManagerScheduleException exp)
            {
                logger.throwable(exp);
                // convert to an NI result
                NIResult convResult = utility.convertExceptionToResult(exp);
		// Same failure shape: one zero information code and success false.
		int[] informationCode = new int[1];
		informationCode [0] = 0;
                result = new NIXDCSessionStatusImpl(informationCode,convResult.getCode(), false);
            }

            // return success or failure
            return result;
        }
        finally
        {
            // release task back to the pool
            taskPool.releaseTask(task);
        }
    }  // submitXDCSessionQueryTask

    private NIAsyncPPRCStatus submitAsyncQueryTask(NILSSID lss)
    	throws NIServerException
    {
    	 // validate parameters that require validation
        if (!lss.isValid())
        {
            logger.warning("invalid LSS specified: " + lss,
                    "NICopyServerAsyncPPRCService",
                    "submitSyncQueryTask", null);
            throw new NIParameterInvalidServerException(
                    2,
                    lss, "invalid lss");
        }

        NIAsyncPPRCStatus result = null;
        rsTask task = null;
        utility.getTaskManager();

        try
        {
            // fire task to task manager (synchronous / block for completion:
            task = taskPool.getTask();
            // Async copy status queries use task type 20 and set only the LSS on the task.
            task.updateType2(20);

            utility.updateAsyncPPRCQueryTask(task, lss);

            // execute the task
            try
            {
                boolean completed = utility.process(task);
                logger.trace ("task processed successfully");

                result = utility.convertAsyncPPRCQueryTaskCompletionToResult(task, completed);
            }
            catch (rsTaskManagerScheduleException exp)
            {
                logger.throwable(exp);
                // convert to an NI result
                NIResult convResult = utility.convertExceptionToResult(exp);
		// On a scheduling failure the status carries one zero information code, the converted code
		// and success false.
		int[] informationCode = new int[1];
		informationCode[0] = 0;
                result = new NIAsyncPPRCStatusImpl(informationCode, convResult.getCode(), false);
            }

            // return success or failure
            return result;
        }
        finally
        {
            // release task back to the pool
            taskPool.releaseTask(task);
        }



    }

/**
 * This accepts everything NIAsyncPPRC.validate accepts, except arrays that contain an
 * NIAsyncPPRCSubordinate option. Any such entry makes the whole array invalid. Start, resume and
 * pause use this check. The terminate paths call NIAsyncPPRC.validate directly, so subordinate
 * options do reach them.
 */
public boolean validateOptions(NIAsyncPPRC[] options)
{
	if(!NIAsyncPPRC.validate(options))
	{
		return false;
	}

	// subordinate options are not accepted here
	for(int i = 0; i < options.length; i++)
	{
		// One subordinate entry anywhere in the array is enough to reject it.
		if(options[i] instanceof NIAsyncPPRCSubordinate)
		{
			return false;
		}
	}
	return true;
}

 static Class masterPprcClass;
 static Class subordinatePprcClass;
 static Class incrFlcBackgroundClass;
 static Class incrCgClass;
 static Class incrOosBitmapClass;
 static Class incrLssClass;
 static Class incrBoxClass;
 static Class oosLssClass;
 static Class oosBoxClass;



 /**
  * The checked ClassNotFoundException is rethrown as NoClassDefFoundError. A missing option class
  * then makes construction of this service fail with an Error rather than a checked exception.
  */
 static Class loadClass( String className )
 {
      try {
          return (Class.forName( className ));
     } catch (ClassNotFoundException e) {
           throw new NoClassDefFoundError( e.getMessage() );
     }
 }

}
