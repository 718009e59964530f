/*
 * Turns session requests into copy-services tasks. Each public method first reduces its option
 * array to one task option through request(), then passes it to submit(). submit() checks the LSS
 * and borrows a task from the pool taken from the utilities. It marks the task as a session task,
 * fills in the LSS, session and volumes, and sets the option. It then runs the task and converts
 * either its completion or a scheduling exception into a session result. The borrowed task goes
 * back to the pool in a finally block.
 */
package com.ibm.storage.ess.ni.server.copyservices;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.application.results.NISessionResult;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NISessionID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.NISession;
import com.ibm.storage.ess.ni.option.NISessionClose;
import com.ibm.storage.ess.ni.option.NISessionMemberAdd;
import com.ibm.storage.ess.ni.option.NISessionMemberRemove;
import com.ibm.storage.ess.ni.option.NISessionOpen;
import com.ibm.storage.ess.ni.results.NISessionResultImpl;
import com.ibm.storage.ess.ni.services.NISessionService;

import rsCopyServices.rsTask;
import rsCopyServices.rsTaskManagerPackage.rsTaskManagerScheduleException;
import rsCopyServices.wbCsTaskOptions;

/**
 * Session service implementation: opens and closes the sessions of an LSS and adds volumes of
 * the LSS to them or removes them, each request as one copy-services task.
 */
public class NICopyServerSessionService implements NISessionService
{
    private static final Logger logger = NILoggerFactory.getLogger(NICopyServerSessionService.class);

    /** task type of session requests */
    private static final int SESSION_TASK = 14;
    /** task options of the four session requests */
    private static final int OPEN = 44;
    private static final int CLOSE = 45;
    private static final int MEMBER_ADD = 46;
    private static final int MEMBER_REMOVE = 47;

    private NICopyServerUtilities utility;
    /**
     * Taken from the utility once, at construction, and shared by every request of this service.
     * Each task borrowed from it is released in submit's finally block.
     */
    private NICopyServicesTaskPool taskPool;

    public NICopyServerSessionService(NICopyServerUtilities utility)
    {
        this.utility = utility;
        taskPool = utility.getPool();
    }

    public NISessionResult manageSession(NILSSID lss, NISessionID session, NISession[] options)
        throws NIServerException, NIUnsupportedException
    {
        int request = request(options, NISessionOpen.class, OPEN, NISessionClose.class, CLOSE);
        // Open and close carry no volumes. An empty array, not null, is passed so that submit can
        // read volumes.length.
        return submit(lss, session, new int[0], request);
    }

    public NISessionResult manageMemberSession(NILSSID lss, NISessionID session, int[] volumes,
        NISession[] options) throws NIServerException, NIUnsupportedException
    {
        // Only add and remove are accepted here; an open or close option falls through to -1 and
        // makes request() throw.
        int request = request(options, NISessionMemberAdd.class, MEMBER_ADD, NISessionMemberRemove.class,
            MEMBER_REMOVE);
        // The options are checked before the volumes, so a bad option is reported even when the
        // volumes are missing too.
        if ((volumes == null) || (volumes.length < 1))
        {
            logger.error("No volumes given to the session request");
            throw new NIParameterInvalidServerException(2, volumes);
        }
        return submit(lss, session, volumes, request);
    }

    /**
     * The task option of the one request the options name, of the two this call takes.
     */
    private int request(NISession[] options, Class first, int firstOption, Class second, int secondOption)
        throws NIParameterInvalidServerException
    {
        // -1 means that no request has been seen yet; it is also what an option of neither class
        // maps to.
        int request = -1;
        for (int i = 0; (options != null) && (i < options.length); i++)
        {
            // A null element matches neither isInstance test and is rejected. Repeats pass: two
            // NISessionOpen options give OPEN, then OPEN again, which equals request. An open
            // followed by a close gives OPEN, then CLOSE, which differs from request and throws.
            int option = first.isInstance(options[i]) ? firstOption
                : second.isInstance(options[i]) ? secondOption : -1;
            if ((option == -1) || ((request != -1) && (request != option)))
            {
                logger.error("Invalid session options");
                throw new NIParameterInvalidServerException(2, options);
            }
            request = option;
        }
        // A null or empty option array never enters the loop, leaves request at -1 and is rejected
        // here.
        if (request == -1)
        {
            logger.error("No session request given");
            throw new NIParameterInvalidServerException(2, options);
        }
        return request;
    }

    private NISessionResult submit(NILSSID lss, NISessionID session, int[] volumes, int request)
        throws NIServerException
    {
        // Both public paths end here, so the LSS check lives in one place and runs only after the
        // options are valid.
        if ((lss == null) || !lss.isValid())
        {
            logger.error("Invalid LSS for the session request");
            throw new NIParameterInvalidServerException(2, lss);
        }
        utility.getTaskManager();
        rsTask task = null;
        try
        {
            task = taskPool.getTask();
            // SESSION_TASK marks the task as a session request; the option set below picks which
            // of the four it is.
            task.updateType2(SESSION_TASK);
            // The volume range runs from index 0 to the last index, so three volumes give 0 to 2.
            // For the empty array of open or close, Math.max keeps the end at 0 instead of -1.
            utility.updateSessionTask(task, lss, session, volumes, 0, Math.max(volumes.length - 1, 0));
            wbCsTaskOptions taskOptions = new wbCsTaskOptions();
            // Exactly one option is set, the one request() chose, and it is copied into the task
            // in the option form of wbCsTaskOptions.
            taskOptions.setOption(request);
            task.updateTaskOptions(taskOptions.getOptions());
            NIResult result;
            try
            {
                // A scheduling failure is caught and turned into a result, so it reaches the
                // caller as a result and not as an exception. Other exceptions from the utilities
                // still propagate.
                result = utility.convertTaskCompletionToResult(task, utility.process(task));
            }
            catch (rsTaskManagerScheduleException e)
            {
                logger.throwable(e);
                result = utility.convertExceptionToResult(e);
            }
            // Only the success flag and the code of the converted result are carried into the
            // session result.
            return new NISessionResultImpl(result.isSuccessful(), result.getCode());
        }
        finally
        {
            // Runs on return and on any exception, so a task taken from the pool goes back to it
            // on every path.
            taskPool.releaseTask(task);
        }
    }
}
