/*
 * Serves FlashCopy requests by turning caller pairs and option objects into pooled rsTask objects,
 * and by reading FlashCopy peer data from volumes. The establish and withdraw calls, with or
 * without a conduit LSS, all follow the same path. They validate the pairs, map option classes to
 * integer codes through optionTable, group pairs into subtasks, and fill one pooled task per
 * subtask. They then run all tasks in one utility call, turn each task's Boolean or Exception
 * outcome into NICopyResult entries, and hand every task back to the pool. The query methods parse
 * peer strings from one volume or from whole LSSs into relationships, out-of-sync track counts or
 * a target flag.
 */
package com.ibm.storage.ess.ni.server.copyservices;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.logging.LoggerInterface;
import com.ibm.storage.ess.ni.application.results.NICopyResult;
import com.ibm.storage.ess.ni.application.results.NIRelationship;
import com.ibm.storage.ess.ni.exception.NICopyServicesServerException;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.exception.NIResourceNotFoundServerException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.application.results.NICopyServicesQueryResult;
import com.ibm.storage.ess.ni.application.results.NIQueryOutOfSyncResult;
import com.ibm.storage.ess.ni.results.NICopyServicesQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryOutOfSyncResultImpl;
import com.ibm.storage.ess.ni.option.NIFlashCopy;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablish;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishAcceleratedDestage;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishAllowPPRCPrimary;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishDoNotPermitIfTargetOnline;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishFastReverseRestore;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishFreezeConsistency;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishIncrement;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishInhibitSourceWrites;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishInhibitTargetWrites;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishNoBackgroundCopy;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishPersistent;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishRecordChanges;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishRevertible;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishReverseRestore;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishSpecifySourceOnly;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdraw;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdrawCommit;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdrawInitiateBackground;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdrawResetTargetWriteInhibit;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdrawRevert;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdrawSpecifySourceOnly;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdrawTargetIssue;
import com.ibm.storage.ess.ni.results.NIFlashCopyAttributeImpl;
import com.ibm.storage.ess.ni.results.NIRelationshipImpl;
import com.ibm.storage.ess.ni.services.NIFlashCopyService;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.omg.CORBA.SystemException;

import rsCopyServices.rsLogicalControlUnitOperations;
import rsCopyServices.rsPhysicalControlUnitHelper;
import rsCopyServices.rsPhysicalControlUnitOperations;
import rsCopyServices.rsTask;
import rsCopyServices.rsTaskOperations;
import rsCopyServices.rsVSServerOperations;
import rsCopyServices.rsVolume;
import rsCopyServices.rsVolumeOperations;
import rsCopyServices.wbCsFLCVolumePeerGroupInfo;
import rsCopyServices.wbCsFLCVolumePeerInfo;
import rsCopyServices.wbCsTaskOptions;
import rsCopyServices.wbCsTierOneVolumeStates;
import rsCopyServices.wbCsUtil;
import rsCopyServices.wbCsVolumePeerGroupInfo;
import rsCopyServices.wbCsVolumePeerInfo;

/**
 * FlashCopy service implementation
 * Utilize pool to get cp supported task objects to perform CP operations
 * 
 */

public class NICopyServerFlashCopyService implements NIFlashCopyService
{
    /**
     * Shared by all instances. Error and trace messages go through a cast to LoggerInterface,
     * while throwable and warning are called on the Logger directly.
     */
    private static final Logger logger = NILoggerFactory.getLogger( NICopyServerFlashCopyService.class );
    // Provides generic copy services functions
    private NICopyServerUtilities utility = null;
    /**
     * Taken from the utility in the constructor and shared by every request. Each operation
     * borrows one rsTask per subtask or per LSS and hands every one back through releaseTask, on
     * success and on failure alike.
     */
    private NICopyServicesTaskPool pool;
    /**
     * Used only by queryOutOfSync, which asks it to refresh each source volume before peer data is
     * read. Its thread is started in the constructor and runs from then on.
     */
    private NIVolumeCopyStateRefresher outOfSyncRefresher = null;
    /**
     * Maps an option Class to its integer task code; it is filled once by createOptionHashtable
     * and read by convertFCOptions. Lookups use the exact runtime class, so a subclass of a mapped
     * option class finds no entry.
     */
    private Hashtable optionTable = new Hashtable();
    
    /**
     * constructor
     */
    public NICopyServerFlashCopyService( NICopyServerUtilities utility )
    {
        // The utility must be non-null, because its pool is read here and the refresher is built
        // on it. The option table is filled before the constructor returns, so it is complete
        // before any request can convert options.
        this.utility = utility;
        pool = utility.getPool();
        outOfSyncRefresher = new NIVolumeCopyStateRefresher( 1, utility );
        outOfSyncRefresher.start();
        createOptionHashtable();
    }    

    
    /**
     * Groups the pairs into subtasks, gives each subtask one pooled task of type 5 carrying the
     * converted options, runs all tasks in a single processTasks call, and packs each subtask's
     * results into one array in subtask order. The array has pairs.length slots and is filled
     * consecutively: if the first subtask yields 3 results and the second yields 2, they land in
     * slots 0-2 and 3-4.
     */
    public NICopyResult[] establish
        ( NIResourceIDPair[] pairs, NIFlashCopyEstablish[] options ) throws 
        NIUnavailableServerException
        ,NIServerException
        ,NIUnsupportedException
        ,NIUnauthorizedServerException
    {
        utility.validatePairs( pairs );
        
        // Options are converted before they are validated, so options must be a non-null array at
        // this point. Option classes that have no entry in optionTable add no code.
        wbCsTaskOptions taskOptions = convertFCOptions( options );
        // Validation looks at the caller's option objects, not at the converted codes, and a
        // rejected combination fails the call before any task is taken from the pool.
        if( !NIFlashCopyEstablish.validate( options ) )
        {
            ((LoggerInterface)logger).error( "Invalid options combination" );
            throw new NIParameterInvalidServerException( 2, options );
        }
        
        // Each value in the returned Hashtable is a Vector holding the pairs for one task.
        // Hashtable enumeration order is unspecified, so the order of the result array follows
        // that enumeration rather than the caller's pair order.
        Hashtable subTasks = utility.sortVolumeSubtasks( pairs );
       
        NICopyResult[] result = null;
        
        /* Allocate size for all pairs that would get result */
        int ctr = 0;
        // result stays null only when pairs is null; the arraycopy calls below write into it.
        if ( pairs != null )
            result = new NICopyResult[ pairs.length ];
         
        // Both arrays are indexed by taskNum, so subTaskPairs[i] always holds the pairs loaded
        // into taskObj[i]; post-processing depends on that pairing.
        rsTask[] taskObj = new rsTask[subTasks.size()]; // create task array for each subtask    
        NIResourceIDPair[][] subTaskPairs = new NIResourceIDPair[subTasks.size()][];
        
        int taskNum = 0;
        Enumeration enum1 = subTasks.elements();
        
        
        Vector currPairs = null;
        Enumeration pairEnum = null;    
        try
        {
            while( enum1.hasMoreElements() )
            {
                currPairs = (Vector)enum1.nextElement();
                // The parameter is reused to hold the current subtask's pairs, so from here on
                // pairs no longer refers to the caller's full array.
                pairs = new NIResourceIDPair[currPairs.size()];
                currPairs.toArray( pairs );
                
                /* Allocate size for all pairs that would get result */
                NICopyResult[] resultObj;
                resultObj = new NICopyResult[pairs.length];
                
                ((LoggerInterface)logger).trace( "begin establish" );
                // The task is stored in taskObj right away, so the Throwable handler below can
                // return it to the pool even if filling it fails part way.
                rsTask task = pool.getTask();
                taskObj[taskNum] = task;
                ((rsTaskOperations)task).updateType2( 5 );
                // Loads the subtask's volumes into the task. sameESSCheck, the fixed-block test
                // and updateForCrossLSS all read addresses back from the task, so this call must
                // come first.
                utility.updateVolumePairTask( task, pairs, false, false );
                // Throws NIParameterInvalidServerException when the task's source and target
                // physical control units differ, compared ignoring case.
                sameESSCheck( task, pairs );
                // Code 0 is set only by NIFlashCopyEstablishDoNotPermitIfTargetOnline in
                // optionTable, so this test is true only when that option was passed.
                if( taskOptions.hasOption( 0 ) ) 
                {
                    if(  wbCsUtil.isLSSFixedBlock( ((rsTaskOperations)task).getSourceLogicalAddress()) )
                    {
                        // invalid options setting because FB volumes do not support establish target with options
                        ((LoggerInterface)logger).error( "FixBlock establish with options target online invalid" );
                        throw new NIParameterInvalidServerException
                                                             ( 2, options );
                    }
                    
                }
                
                // May add code 37 to taskOptions when the task's source and target logical
                // addresses differ, so it must run before the options are written into the task.
                updateForCrossLSS( taskOptions, task );
                
                ((rsTaskOperations)task).updateTaskOptions( taskOptions.getOptions() );
                subTaskPairs[taskNum] = pairs;
                taskObj[taskNum] = task;
                taskNum++;
            } // end while hasMoreElements
            
            
            
            /* create object array to store the processing result(s) from service */
            Object[] processResult = null;
            try
            {
                // The loop below treats each returned entry, in taskObj order, as either a Boolean
                // completion flag or an Exception raised by that task.
                processResult = utility.processTasks( taskObj ); // process the tasks
            }
            catch( org.omg.CORBA.SystemException se )
            {
                // A CORBA failure of the whole batch becomes a generic copy-services exception;
                // the outer handler then releases all the tasks.
                logger.throwable( se );
                throw new NICopyServicesServerException( 2 );            
            }
             
            /* Post-processing and generate NICopyResult for each task */
            for( int i = 0; i < processResult.length; i++ )
            {
                NICopyResult[] temp = null;
                try
                {
                    // A ClassCastException on the Boolean cast is how an Exception entry is
                    // detected; such entries are converted with convertExceptionToResult instead.
                    temp = utility.convertTaskCompletionToResult( subTaskPairs[i], taskObj[i],
                                            ((Boolean)processResult[i]).booleanValue() );
                }
                catch( ClassCastException e )
                {
                    temp = utility.convertExceptionToResult( subTaskPairs[i],
                                (Exception)processResult[i] );
                } 
                // ctr advances by each subtask's result count, so the results of later subtasks
                // follow the earlier ones without gaps.
                System.arraycopy( temp, 0, result, ctr, temp.length );
                ctr += temp.length;
            } //for

    } catch ( Throwable throwable ) {
       // Force return task objects to the pool
      // we need to release all these NIcopy SrvcTasks
       for (int i = 0; i < taskObj.length; i++)
          pool.releaseTask(taskObj[i]);
       // Rethrows the original exception unchanged after every slot of taskObj has been handed to
       // releaseTask.
       throw throwable;
    }

       // On the normal path the tasks are released only after all results are built, because the
       // conversion step is given the task objects themselves.
       for (int i = 0; i < taskObj.length; i++)
           pool.releaseTask(taskObj[i]);
        return result;
        
    } // establish()
    
    /**
     * Follows the same flow as establish, with three differences: every task also carries the
     * conduit LSS and option 22, and the fixed-block check on code 0 is not made. The conduit LSS
     * is checked twice: with isValid here, and then for its serial and number in updateConduitLSS
     * for each task.
     */
    public NICopyResult[] establishOverPPRCLink
            ( NILSSID conduitLSS, NIResourceIDPair[] pairs, NIFlashCopyEstablish[] options ) 
                            throws 
                                NIUnavailableServerException
                                ,NIServerException
                                ,NIUnsupportedException
                                ,NIUnauthorizedServerException
    {
        utility.validatePairs( pairs );
        
        // conduitLSS must be non-null, because isValid is called on it directly.
        if( !conduitLSS.isValid() )
        {
            logger.warning("invalid conduit LSS" + conduitLSS, "NICopyServerFlashCopyService", 
                    "establishOverPPRCLink", (Exception)null ); 
            throw new NIParameterInvalidServerException( 2,
                    conduitLSS, "invalid conduit LSS" );
        }
        wbCsTaskOptions taskOptions = convertFCOptions( options );
        /* need to set option for using relaxed conduit rules */
        taskOptions.setOption( 22 );
        // Validation runs on the caller's options only; code 22, added above, lives in taskOptions
        // and is not part of this check.
        if( !NIFlashCopyEstablish.validate( options ) )
        {
            ((LoggerInterface)logger).error( "Invalid options combination" );
            throw new NIParameterInvalidServerException( 2, options );
        }
        Hashtable subTasks = utility.sortVolumeSubtasks( pairs );
       
        NICopyResult[] result = null;
        
        /* Allocate size for all pairs that would get result */
        int ctr = 0;
        if ( pairs != null )
            result = new NICopyResult[ pairs.length ];
         
        rsTask[] taskObj = new rsTask[subTasks.size()]; // create task array for each subtask    
        NIResourceIDPair[][] subTaskPairs = new NIResourceIDPair[subTasks.size()][];
        
        int taskNum = 0;
        Enumeration enum1 = subTasks.elements();
        
        Vector currPairs = null;
        Enumeration pairEnum = null;    
        try
        {
            while( enum1.hasMoreElements() )
            {
                currPairs = (Vector)enum1.nextElement();
                // Unlike establish, the caller's pairs array stays intact, and each subtask gets
                // its own subPairs array.
                NIResourceIDPair[] subPairs = new NIResourceIDPair[currPairs.size()];
                currPairs.toArray( subPairs );
                
                /* Allocate size for all pairs that would get result */
                NICopyResult[] resultObj;
                resultObj = new NICopyResult[subPairs.length];
                
                ((LoggerInterface)logger).trace( "begin establishOverPPRCLink" );
                rsTask task = pool.getTask();
                taskObj[taskNum] = task;
                ((rsTaskOperations)task).updateType2( 5 );
                // The task is built from subPairs, the same pairs that subTaskPairs records.
                utility.updateVolumePairTask( task, subPairs, false, false );
                // Receives the caller's full pairs array, which sameESSCheck uses only in the
                // exception it throws when the control units differ.
                sameESSCheck( task, pairs );
                updateForCrossLSS( taskOptions, task );
                
                ((rsTaskOperations)task).updateTaskOptions( taskOptions.getOptions() );
                // Runs after the task options are written, once per task. A conduit LSS with a
                // null serial or a negative number aborts the whole call here, and the handler
                // below then releases the tasks.
                updateConduitLSS( task, conduitLSS );
                subTaskPairs[taskNum] = subPairs;
                taskObj[taskNum] = task;
                taskNum++;
            } // end while hasMoreElements
 
            /* create object array to store the processing result(s) from service */
            Object[] processResult = null;
            try
            {
                processResult = utility.processTasks( taskObj ); // process the tasks
            }
            catch( org.omg.CORBA.SystemException se )
            {
                logger.throwable( se );
                throw new NICopyServicesServerException( 2 );            
            }
             
            /* Post-processing and generate NICopyResult for each task */
            for( int i = 0; i < processResult.length; i++ )
            {
                NICopyResult[] temp = null;
                try
                {
                    temp = utility.convertTaskCompletionToResult( subTaskPairs[i], taskObj[i],
                                            ((Boolean)processResult[i]).booleanValue() );
                }
                catch( ClassCastException e )
                {
                    temp = utility.convertExceptionToResult( subTaskPairs[i],
                                (Exception)processResult[i] );
                } 
                System.arraycopy( temp, 0, result, ctr, temp.length );
                ctr += temp.length;
            } //for

    } catch ( Throwable throwable ) {
       // Force return task objects to the pool
      // we need to release all these NIcopy SrvcTasks
       for (int i = 0; i < taskObj.length; i++)
          pool.releaseTask(taskObj[i]);
       throw throwable;
    }

       for (int i = 0; i < taskObj.length; i++)
           pool.releaseTask(taskObj[i]);
        return result;
    }

    /**
     * Withdraws FlashCopy for each pair using tasks of type 8. How the pair volumes are loaded
     * depends on the options: InitiateBackground (code 32) and TargetIssue (code 29) each pass
     * their own updateVolumePairTask flags and skip the ESS and cross-LSS steps. Every other case
     * runs both steps. Results are gathered and tasks released exactly as in establish.
     */
    public NICopyResult[] withdraw
            ( NIResourceIDPair[] pairs, NIFlashCopyWithdraw[] options ) throws 
                NIUnavailableServerException
                ,NIServerException
                ,NIUnsupportedException
                ,NIUnauthorizedServerException
    {
        utility.validatePairs( pairs );
        
        wbCsTaskOptions taskOptions = convertFCOptions( options );
        if( !NIFlashCopyWithdraw.validate( options ) )
        {
            ((LoggerInterface)logger).error( "Invalid options combination" );
            throw new NIParameterInvalidServerException( 2, options );
        }
        Hashtable subTasks = utility.sortVolumeSubtasks( pairs );
       
        NICopyResult[] result = null;
        
        /* Allocate size for all pairs that would get result */
        int ctr = 0;
        if ( pairs != null )
            result = new NICopyResult[ pairs.length ];
         
        rsTask[] taskObj = new rsTask[subTasks.size()]; // create task array for each subtask    
        NIResourceIDPair[][] subTaskPairs = new NIResourceIDPair[subTasks.size()][];
        
        int taskNum = 0;
        Enumeration enum1 = subTasks.elements();     
        
        Vector currPairs = null;
        Enumeration pairEnum = null;    
        try
        {
            while( enum1.hasMoreElements() )
            {
                currPairs = (Vector)enum1.nextElement();
                NIResourceIDPair[] subPairs = new NIResourceIDPair[currPairs.size()];
                currPairs.toArray( subPairs );
                
                /* Allocate size for all pairs that would get result */
                NICopyResult[] resultObj;
                resultObj = new NICopyResult[subPairs.length];
                
                ((LoggerInterface)logger).trace( "begin withdraw" );
                rsTask task = pool.getTask();
                taskObj[taskNum] = task;
                ((rsTaskOperations)task).updateType2( 8 );
                
                // Code 32 comes only from NIFlashCopyWithdrawInitiateBackground in optionTable. It
                // is tested before code 29, so when both options are given this branch wins.
                if( taskOptions.hasOption( 32 ) )
                {
                    utility.updateVolumePairTask( task, subPairs, false, true );
                }
                else
                {
                    // Code 29 comes only from NIFlashCopyWithdrawTargetIssue in optionTable.
                    if( taskOptions.hasOption( 29 ) ) 
                    {
                        utility.updateVolumePairTask( task, subPairs, true, false );
                    }
                    else
                    {
                        utility.updateVolumePairTask( task, subPairs, false, false );
                        // In this method pairs is still the caller's full array; it is used only
                        // in the exception built when the control units differ.
                        sameESSCheck( task, pairs );
                        updateForCrossLSS( taskOptions, task );
                        ((rsTaskOperations)task).updateTaskOptions( taskOptions.getOptions() );
                    }
                }
                ((rsTaskOperations)task).updateTaskOptions( taskOptions.getOptions() );
                subTaskPairs[taskNum] = subPairs;
                taskObj[taskNum] = task;
                taskNum++;
            } // end while hasMoreElements
            
            /* create object array to store the processing result(s) from service */
            Object[] processResult = null;
            try
            {
                processResult = utility.processTasks( taskObj ); // process the tasks
            }
            catch( org.omg.CORBA.SystemException se )
            {
                logger.throwable( se );
                throw new NICopyServicesServerException( 2 );            
            }
             
            /* Post-processing and generate NICopyResult for each task */
            for( int i = 0; i < processResult.length; i++ )
            {
                NICopyResult[] temp = null;
                try
                {
                    temp = utility.convertTaskCompletionToResult( subTaskPairs[i], taskObj[i],
                                            ((Boolean)processResult[i]).booleanValue() );
                }
                catch( ClassCastException e )
                {
                    temp = utility.convertExceptionToResult( subTaskPairs[i],
                                (Exception)processResult[i] );
                } 
                System.arraycopy( temp, 0, result, ctr, temp.length );
                ctr += temp.length;
            } //for

    } catch ( Throwable throwable ) {
       // Force return task objects to the pool
      // we need to release all these NIcopy SrvcTasks
       for (int i = 0; i < taskObj.length; i++)
          pool.releaseTask(taskObj[i]);
       throw throwable;
    }

       for (int i = 0; i < taskObj.length; i++)
           pool.releaseTask(taskObj[i]);
        return result;
    }

    /**
     * Conduit form of withdraw. Option 22 is added, TargetIssue (code 29) is refused outright, and
     * InitiateBackground (code 32) loads the pairs with its own flags and skips the ESS and
     * cross-LSS steps. Each task is given the conduit LSS after its options are written.
     */
    public NICopyResult[] withdrawOverPPRCLink
            ( NILSSID conduitLSS, NIResourceIDPair[] pairs, NIFlashCopyWithdraw[] options ) 
                            throws 
                                NIUnavailableServerException
                                ,NIServerException
                                ,NIUnsupportedException
                                ,NIUnauthorizedServerException
    {
        utility.validatePairs( pairs );
        
        if( !conduitLSS.isValid() )
        {
            logger.warning("invalid conduit LSS" + conduitLSS, "NICopyServerFlashCopyService", 
                    "withdrawOverPPRCLink", (Exception)null ); 
            throw new NIParameterInvalidServerException( 2,
                    conduitLSS, "invalid conduit LSS" );
        }
        wbCsTaskOptions taskOptions = convertFCOptions( options );
        /* need to set option for using relaxed conduit rules */
        taskOptions.setOption( 22 );
        if( !NIFlashCopyWithdraw.validate( options ) )
        {
            ((LoggerInterface)logger).error( "Invalid options combination" );
            throw new NIParameterInvalidServerException( 2, options );
        }
        // Checked on the converted codes after validate, so the option is refused even when the
        // combination itself passed validation.
        if( taskOptions.hasOption( 29 ) ) 
        {
            ((LoggerInterface)logger).error( "Withdraw to target option invalid with inband option" );
            throw new NIParameterInvalidServerException( 2, options );
        }
        
       
        Hashtable subTasks = utility.sortVolumeSubtasks( pairs );
       
        NICopyResult[] result = null;
        
        /* Allocate size for all pairs that would get result */
        int ctr = 0;
        if ( pairs != null )
            result = new NICopyResult[ pairs.length ];
         
        rsTask[] taskObj = new rsTask[subTasks.size()]; // create task array for each subtask    
        NIResourceIDPair[][] subTaskPairs = new NIResourceIDPair[subTasks.size()][];
        
        int taskNum = 0;
        Enumeration enum1 = subTasks.elements();
        
        
        Vector currPairs = null;
        Enumeration pairEnum = null;    
        try
        {
            while( enum1.hasMoreElements() )
            {
                currPairs = (Vector)enum1.nextElement();
                NIResourceIDPair[] subPairs = new NIResourceIDPair[currPairs.size()];
                currPairs.toArray( subPairs );
                
                /* Allocate size for all pairs that would get result */
                NICopyResult[] resultObj;
                resultObj = new NICopyResult[subPairs.length];
                
                ((LoggerInterface)logger).trace( "begin withdrawOverPPRCLink" );
                rsTask task = pool.getTask();
                taskObj[taskNum] = task;
                ((rsTaskOperations)task).updateType2( 8 );
                if( taskOptions.hasOption( 32 ) )
                {
                    // As with the conduit establish, the task is built from subPairs.
                    utility.updateVolumePairTask( task, subPairs, false, true );
                }
                else
                {
                    // Default path: the ESS and cross-LSS checks run as in establish, and
                    // updateForCrossLSS may add code 37 before the options are written below.
                    utility.updateVolumePairTask( task, subPairs, false, false );
                    sameESSCheck( task, pairs );
                    updateForCrossLSS( taskOptions, task );
                }
                
                ((rsTaskOperations)task).updateTaskOptions( taskOptions.getOptions() );
                // A conduit LSS with a null serial or a negative LSS number throws here; the
                // Throwable handler then releases every task taken so far.
                updateConduitLSS( task, conduitLSS );
                subTaskPairs[taskNum] = subPairs;
                taskObj[taskNum] = task;
                taskNum++;
            } // end while hasMoreElements
 
            /* create object array to store the processing result(s) from service */
            Object[] processResult = null;
            try
            {
                processResult = utility.processTasks( taskObj ); // process the tasks
            }
            catch( org.omg.CORBA.SystemException se )
            {
                logger.throwable( se );
                throw new NICopyServicesServerException( 2 );            
            }
 
            /* Post-processing and generate NICopyResult for each task */
            for( int i = 0; i < processResult.length; i++ )
            {
                NICopyResult[] temp = null;
                try
                {
                    temp = utility.convertTaskCompletionToResult( subTaskPairs[i], taskObj[i],
                                            ((Boolean)processResult[i]).booleanValue() );
                }
                catch( ClassCastException e )
                {
                    temp = utility.convertExceptionToResult( subTaskPairs[i],
                                (Exception)processResult[i] );
                } 
                System.arraycopy( temp, 0, result, ctr, temp.length );
                ctr += temp.length;
            } //for

    } catch ( Throwable throwable ) {
       // Force return task objects to the pool
      // we need to release all these NIcopy SrvcTasks
       for (int i = 0; i < taskObj.length; i++)
          pool.releaseTask(taskObj[i]);
       throw throwable;
    }

       for (int i = 0; i < taskObj.length; i++)
           pool.releaseTask(taskObj[i]);
        return result;
    }
 
    /**
     * Builds one pooled task of type 10 per LSS, each with only option 26 set. The source comes
     * from the LSS's ESS sequence, LSS number and SSID with no volumes, and the target is named
     * with the literal "undefined". Returns one result per LSS, in input order.
     */
    public NICopyResult[] resetConsistencyGroupLongBusy( NILSSID[] lss )
        throws NIUnavailableServerException, NIServerException,
               NIUnsupportedException, NIUnauthorizedServerException
    {
        ((LoggerInterface)logger).trace( "begin resetConsistencyGroupLongBusy" );
        rsTask[] resetTask = null;
        try
        {
            // validate lss parameter
            if( lss == null || lss.length < 1 )
            {
                ((LoggerInterface)logger).error( "No source LSS provided to command" );
                // Thrown inside the try block, so the finally block runs while resetTask is still
                // null and releases nothing.
                throw new NIParameterInvalidServerException( 2, lss );
            }
            // set exit option
            wbCsTaskOptions options = new wbCsTaskOptions();
            options.setOption( 26 );
            // The same int array is written into every task below.
            int[] optionInts = options.getOptions();
            // initialize reset long busy task(s)
            resetTask = new rsTask[lss.length];
            // If the LSS at index i is invalid, the tasks already taken for lower indices stay in
            // resetTask and are released by the finally block; higher slots are still null.
            for( int i = 0; i<resetTask.length; i++ )
            {
                if( !lss[i].isValid() )
                {
                    logger.warning("invalid LSS" + lss[i], "NICopyServerFlashCopyService", 
                            "resetConsistencyGroupLongBusy", (Exception)null );  
                    throw new NIParameterInvalidServerException( 2,
                            lss[i], "invalid source LSS" );
                }
                resetTask[i] = pool.getTask();
                ((rsTaskOperations)resetTask[i]).updateType2( 10 );
                try
                {
                    ((rsTaskOperations)resetTask[i]).defineSource( lss[i].getESS().getSequence(),
                                                                  lss[i].getLSSNumber(),
                                                                  new int[0], lss[i].getSSID() );
                }
                catch( NullPointerException e )
                {
                    ((LoggerInterface)logger).error( "Invalid source LSS provided to resetLB command" );
                    // A null ESS, or any other null reached while defining the source, shows up as
                    // a NullPointerException and is reported as an invalid parameter.
                    throw new NIParameterInvalidServerException( 2, lss );
                }
                ((rsTaskOperations)resetTask[i]).defineTarget( "undefined", 0, new int[0], 0 );
                ((rsTaskOperations)resetTask[i]).updateTaskOptions( optionInts );
            }
            NICopyResult[] results = new NICopyResult[resetTask.length];
            Object[] response = null;
            try
            {   
                // Each entry is treated as in establish: a Boolean completion flag, or an
                // Exception raised by that task.
                response = utility.processTasks( resetTask );
            }
            catch( org.omg.CORBA.SystemException se )
            {
                logger.throwable( se );
                throw new NICopyServicesServerException( 2 );
            }
            int rctr = 0;
            for( int i = 0; i<response.length; i++ )
            {
                NICopyResult[] temp;
                // Each result is keyed by a pair whose source is the LSS and whose target is null.
                NIResourceIDPair[] tempPair = { new NIResourceIDPair( lss[i], (NIResourceID)null ) };
                try
                {
                    temp = utility.convertTaskCompletionToResult( tempPair,
                        resetTask[i], ((Boolean)response[i]).booleanValue() );
                    ((LoggerInterface)logger).trace( "Processed task[" + i + "] successfully" );
                }
                catch( ClassCastException e )
                {
                    temp = utility.convertExceptionToResult( tempPair, (Exception)response[i] );
                    ((LoggerInterface)logger).trace( "Processed task[" + i + "] unsuccessfully" );
                }
                // results has lss.length slots, and rctr advances by each task's result count.
                System.arraycopy( temp, 0, results, rctr, temp.length );
                rctr += temp.length;
            }
            ((LoggerInterface)logger).trace( "Returning " + results.length + " results" );
            return results;
        }
        catch( org.omg.CORBA.SystemException se )
        {
            // Catches CORBA errors raised while the tasks are built, such as from updateType2 or
            // defineTarget. Errors from processTasks are already converted in the inner catch.
            logger.throwable( se );
            throw new NICopyServicesServerException( 2 );
        }
        finally
        {
            // Force return task objects to the pool
            // we need to release all these NIcopy SrvcTasks
            if( resetTask != null )
            {
                // Releases every slot of resetTask, whether the method returned or threw.
                for (int i = 0; i < resetTask.length; i++)
                {
                    pool.releaseTask(resetTask[i]);
                }
            }
            
        }
    }
    
    /**
     * For each pair in order, returns the relationship in which the pair's target appears as a
     * non-source full-volume peer of its source, or null at that index. The whole array is null
     * when no pair matched. Every pair is checked and its source volume fetched before any peer
     * data is read, so one bad pair fails the call before any peer lookups.
     */
    public NICopyServicesQueryResult queryRelationship( NIResourceIDPair[] pairs ) throws 
                     NIUnavailableServerException
                     ,NIServerException
                     ,NIUnsupportedException
                     ,NIUnauthorizedServerException
    {
        ((LoggerInterface)logger).trace( "begin query relation by pair" );            
        if( pairs == null || pairs.length < 1 )
        {
            ((LoggerInterface)logger).error( "No volumes provided" );
            throw new NIParameterInvalidServerException( 2, pairs );
            
        }
        /* 
         * for each pair
         *  get source volume
         *  for FlashCopy peer info in source volume
         *    if peer info for target target volume create and add to relationships
         */
        boolean foundRelations = false;
        rsVolume[] src = new rsVolume[pairs.length];
        NIRelationship[] relations = new NIRelationship[pairs.length];
        NIVolumeID[] tgt = new NIVolumeID[pairs.length];
        for( int i = 0; i < pairs.length; i++)
        {
            try
            {
                // A resource that is not a volume causes a ClassCastException, and a null pair
                // element causes a NullPointerException; both are caught below and reported as
                // invalid parameters.
                NIVolumeID tempSrc = (NIVolumeID)pairs[i].getSource();
                tgt[i] = (NIVolumeID)pairs[i].getTarget();
                if( tgt[i] == null )
                {
                    ((LoggerInterface)logger).error( "target volume[" + i + "] null" );
                    throw new NIParameterInvalidServerException( 2, pairs );
                }
                src[i] = utility.getVolume( tempSrc );
            }
            catch( ClassCastException e )
            {
                ((LoggerInterface)logger).error( "One element of Pair is not a NIVolume" );
                logger.throwable( e );
                throw new NIParameterInvalidServerException( 2, pairs );
            }
            catch( NullPointerException ne )
            {
                ((LoggerInterface)logger).error( "source or target of pair is null" );
                logger.throwable( ne );
                throw new NIParameterInvalidServerException( 2, pairs );
            }
        }
        
        for( int i = 0; i < src.length; i++)
        {
            String[] allPeerInfo = null;
            try
            {
                allPeerInfo = ((rsVolumeOperations)src[i]).getFLCPeerInfo();
            }
            catch( org.omg.CORBA.SystemException e )
            {
                logger.throwable( e );
                throw new NICopyServicesServerException(
                        2 );
            }
            // A source with no peer strings, or with no full-volume peers, leaves relations[i]
            // null.
            if( allPeerInfo != null && allPeerInfo.length > 0 )
            {
                wbCsFLCVolumePeerGroupInfo peerGroupInfo = new wbCsFLCVolumePeerGroupInfo();
                peerGroupInfo.fromStringArray( allPeerInfo );
                
                if( peerGroupInfo.getNumberOfFullVolumePeers() > 0 )
                {
                    Enumeration enum1 = peerGroupInfo.getAllFullVolumePeers();
                    // The target's coordinates are read only when the source has full-volume
                    // peers. A null sequence, or a negative LSS or volume number, rejects the
                    // whole call.
                    String sequenceNum = tgt[i].getLSS().getESS().getSequence();
                    int lssNum = tgt[i].getLSS().getLSSNumber();
                    int volNum = tgt[i].getVolNumber();
                    if( sequenceNum == null || lssNum < 0 || volNum < 0 )
                    {
                        ((LoggerInterface)logger).error( "Invalid target volume ESS provided" );
                        throw new NIParameterInvalidServerException( 2, pairs );
                    }
                        
                    while( enum1.hasMoreElements() )
                    {
                        // Reset on every peer, so a value stays only when a peer matches; a match
                        // also ends the loop.
                        relations[i] = null;
                        
                        wbCsFLCVolumePeerInfo peerInfo = (wbCsFLCVolumePeerInfo)enum1.nextElement();
                        if( !peerInfo.isSource() )
                        {
                            // A peer matches when its volume number, LSS number and ESS serial all
                            // equal the target's. For example, a target at LSS 3, volume 7 on
                            // serial S matches only a peer that reports 3, 7 and S.
                            if( peerInfo.getVolumeNumber() == volNum &&
                                peerInfo.getLSSNumber() == lssNum &&
                                peerInfo.getESSSerialNumber().equals( sequenceNum ) ) 
                            {
                                NIFlashCopyAttributeImpl attr = convertToFlashCopyAttribute( peerInfo );
                                
                                relations[i] = new NIRelationshipImpl( pairs[i], attr );
                                foundRelations = true;
                                break;
                            }
                            
                        }
                    }
                }
                else
                    relations[i] = null;
            }
            else
                relations[i] = null;
            
        }
        // Without any match the caller gets null instead of an array of nulls.
        if( !foundRelations )
            relations = null;
        ((LoggerInterface)logger).trace( "Relationships returned", relations );
        return new NICopyServicesQueryResultImpl( relations, true, 0 );
    }
    
    /**
     * First asks the physical control unit to run queryIIRsync over all the given volumes. It then
     * gathers each volume's relationships with queryRelationship(NIVolumeID) and joins them in
     * volids order.
     */
    public NICopyServicesQueryResult syncQueryRelationship(NIVolumeID[] volids)
            throws NIUnavailableServerException, NIServerException,
            NIUnsupportedException, NIUnauthorizedServerException {

        com.ibm.storage.ess.ni.identifiers.NILSSID tempLSSNum = null;
        //Create a vector to add all the relationships to
        Vector relations = new Vector();
        //Obtain a PCU object
        rsPhysicalControlUnitOperations PCUOp = null;

        // Initiate the queryIIRsync on the PCU
        int numberOfVolumes = volids.length;
        // These are parallel arrays: index i holds the LSS number and volume number of volids[i].
        // For a null entry, VolNums[i] stays 0 and LSSNums[i] takes the LSS number of the nearest
        // earlier volume that had an LSS, or 0 if there was none.
        int[] LSSNums = new int[numberOfVolumes];
        int[] VolNums = new int[numberOfVolumes];
        NIRelationship[] tempRel = new NIRelationship[numberOfVolumes];

        // Get the LSS and volume
        for (int i = 0; i < numberOfVolumes; i++) {
            if ((volids[i]) != null) {
                tempLSSNum = ((volids[i])).getLSS();
                VolNums[i] = (volids[i]).getVolNumber();
            }

            if (tempLSSNum != null) {
                LSSNums[i] = tempLSSNum.getLSSNumber();
            }
        }

        // Got the PCU info from the LSS added to NIVolumeID
        com.ibm.storage.ess.ni.identifiers.NIESSID tempPCU = tempLSSNum
                .getESS();
        // tempLSSNum holds the LSS of the last volume that had one, so the PCU comes from that
        // volume's ESS. A failure in getPCU is only logged.
        if (tempPCU != null) {
            try {
                PCUOp = utility.getPCU(tempPCU);
            } catch (NIServerException Nisx) {
                ((LoggerInterface) logger)
                        .error("Got an exception getting the PCU object");
            }
        } else {
            ((LoggerInterface) logger).error("PCU object is null");
        }

        // Without a PCU the sync step is skipped, and the method goes straight to the per-volume
        // queries.
        if (PCUOp == null) {
            ((LoggerInterface) logger).error("Could not get PCU object");
        } else
            try {

                // Make the call to queryIIRsync
                int QIIRsyncret = 0;
                // Receives the two parallel arrays built above; a return value of 9 is logged as
                // unsupported.
                QIIRsyncret = PCUOp.queryIIRsync(LSSNums, VolNums);
                
                if (QIIRsyncret == 9) {
                    ((LoggerInterface) logger)
                            .error("queryIIRsync method not supported");
                    throw new NIUnsupportedException();
                }
            } catch (Exception e) {
                ((LoggerInterface) logger)
                        .error("Caught an exception calling queryIIRsync");
            }

        Vector tempRelations = null;
        for (int i = 0; i < numberOfVolumes; i++) {
            // Each volume's list is appended in order. A relationship between two volumes that are
            // both listed is reported by both of their queries, so it appears twice.
            tempRelations = queryRelationship(volids[i]).getRelationshipList();

            for (int y = 0; y < tempRelations.size(); y++) {
                relations.addElement(tempRelations.get(y));
            }
        }

        return new NICopyServicesQueryResultImpl((NIRelationship[]) relations.toArray(new NIRelationship[0]), true, 0);
    }
    
    /**
     * Lists every full-volume FlashCopy peer of one volume. A source peer gives a pair with this
     * volume as target; any other peer gives a pair with this volume as source. Passing null as
     * tgt makes gatherPeerInfo keep every peer.
     */
    public NICopyServicesQueryResult queryRelationship( NIVolumeID vol ) throws 
                 NIUnavailableServerException
                 ,NIServerException
                 ,NIUnsupportedException
                 ,NIUnauthorizedServerException
    {
        rsVolumeOperations src = utility.getVolume( vol );

        String[] allPeerInfo = null;
        try
        {
            allPeerInfo = src.getFLCPeerInfo();
        }
        catch( org.omg.CORBA.SystemException e )
        {
            // A CORBA error becomes a copy-services exception; unlike the pair form, it is not
            // logged first.
            throw new NICopyServicesServerException(
                    2 );
        }
        Vector relations = new Vector();
        if( allPeerInfo != null && allPeerInfo.length > 0 )
        {
            gatherPeerInfo( vol, vol, null, allPeerInfo, relations );
        }
        return new NICopyServicesQueryResultImpl( (NIRelationship[])relations.toArray( new NIRelationship[0] ), true, 0 );

    }
    
    /**
     * Collects relationships for volumes from src to tgt, reading peer data one whole LSS at a
     * time. Across LSSs it scans src's LSS from srcVol to 255, then each existing LSS strictly
     * between the two, then tgt's LSS from 0 to tgtVol. For example, src at LSS 2 volume 10 and
     * tgt at LSS 5 volume 3 scan LSS 2 volumes 10-255, LSSs 3 and 4 in full, and LSS 5 volumes
     * 0-3.
     */
    public NICopyServicesQueryResult queryRelationship
                          ( NIVolumeID src, NIVolumeID tgt ) throws 
                 NIUnavailableServerException
                 ,NIServerException
                 ,NIUnsupportedException
                 ,NIUnauthorizedServerException
    {
        Vector relations = new Vector();
        
        /*
         * - for volume peer info for all volumes in lsss
         * - check if src and tgt respectively
         * 
         */
        NILSSID srcLSS = src.getLSS();
        NILSSID tgtLSS = tgt.getLSS();
        // The ESS comes from src only, and every intermediate LSS is built on it.
        NIESSID ess = srcLSS.getESS();
        int srcVol = src.getVolNumber();
        int tgtVol = tgt.getVolNumber();
        // NILSSID equality chooses between the single-LSS scan and the multi-LSS scan. When tgt's
        // LSS number is below src's, the middle loop runs zero times.
        if( !srcLSS.equals( tgtLSS ) )
        {
            gatherLssPeerInfo( srcLSS, srcVol, 255, src, tgt, relations );

            int srcLSSNum = srcLSS.getLSSNumber();
            int tgtLSSNum = tgtLSS.getLSSNumber();
            // Caps only the middle loop. With tgt at LSS 40, intermediate LSSs are scanned up to
            // 30, while LSS 40 itself is still scanned below.
            if( tgtLSSNum > 31 )
                tgtLSSNum = 31;
            int ssid = 0;
                rsPhysicalControlUnitOperations pcu = utility.getPCU( ess  );    
            // Both arrays are indexed by LSS number, and an entry of -1 in lssVolVec makes the
            // loop skip that LSS.
            int[] lssVolVec = pcu.getAllLogicalControlUnits();
            int[] lssSSIDVec = pcu.getAllSSIDs();
            for( int j=srcLSSNum+1; j<tgtLSSNum; j++ )
            {
                if( lssVolVec[j] != -1 )
                {
                    // An SSID of 0 is passed on as -1 when the intermediate LSS ID is built.
                    if( lssSSIDVec[j] == 0 )
                        ssid = -1;
                    else
                        ssid = lssSSIDVec[j];
                    NILSSID currLSS = new NILSSID( ess, j, ssid );
                    gatherLssPeerInfo( currLSS, 0, 255,
                            src, tgt, relations );
                }
            }
            gatherLssPeerInfo( tgtLSS, 0, tgtVol, src, tgt, relations );
        }
        else
        {
            // Same LSS: volumes srcVol through tgtVol, inclusive. If srcVol is above tgtVol,
            // nothing is scanned and the result is empty.
            gatherLssPeerInfo( srcLSS, srcVol, tgtVol, src, tgt, relations );
        }
        return new NICopyServicesQueryResultImpl( (NIRelationship[])relations.toArray( new NIRelationship[0] ), true, 0 );
    }

    /**
     * Reads the bulk peer data of one LSS, where row k holds the peer strings of volume k. Each
     * non-empty row from volStart to volEnd, inclusive, goes to gatherPeerInfo with a volume ID
     * built from the LSS and k. Rows are indexed directly by k, so volEnd must lie within the
     * returned array.
     */
    private void gatherLssPeerInfo(NILSSID srcLSS, int volStart, int volEnd,
            NIVolumeID src, NIVolumeID tgt, Vector relations)
            throws NIServerException {
        String[][] bulkPeerInfo = null;
        try {
            rsLogicalControlUnitOperations lss = utility.getLSS(srcLSS);
            try {
                bulkPeerInfo = lss.getBulkFLCPeerInfo();

            } catch (SystemException e) {
                throw new NICopyServicesServerException(
                        2);
            }
            // For example, volStart 10 and volEnd 12 visit rows 10, 11 and 12, and empty rows add
            // nothing.
            for (int k = volStart; k <= volEnd; k++) {
                if (bulkPeerInfo[k].length != 0) {
                    NIVolumeID volId = new NIVolumeID(srcLSS, k);
                    gatherPeerInfo(volId, src, tgt, bulkPeerInfo[k], relations);
                }
            }
        } catch (NIResourceNotFoundServerException resNotFound) {
            // LSS not found, no information to gather
            // just skipping device
        }

    }

    /**
     * Parses one volume's peer strings and appends a relationship for each full-volume peer. A
     * source peer gives the pair (peer, vol); a target peer gives (vol, peer) unless a src..tgt
     * range is active and the peer lies inside it. For each peer, the machine model, WWNN and SSID
     * are looked up on the peer's control unit, with defaults when the lookup fails.
     */
    private void gatherPeerInfo(NIVolumeID vol, NIVolumeID src, NIVolumeID tgt,
            String[] allPeerInfo, Vector relations)
            throws NICopyServicesServerException {
        int tgtVol = 0;
        int tgtLSS = 0;
        if (tgt != null) {
            tgtLSS = tgt.getLSS().getLSSNumber();
            tgtVol = tgt.getVolNumber();
        }
        wbCsFLCVolumePeerGroupInfo peerGroupInfo = new wbCsFLCVolumePeerGroupInfo();
        peerGroupInfo.fromStringArray(allPeerInfo);

        if (peerGroupInfo.getNumberOfFullVolumePeers() > 0) {
            Enumeration enum1 = peerGroupInfo.getAllFullVolumePeers();

            // Defaults used after a failed lookup. A successful lookup sets all three and a failed
            // one resets all three, so one peer's details never carry over to the next.
            String tempSerialNum = "Unknown";
            long tempWWNN = 0;
            int SSID = -1;
                 rsVSServerOperations server = utility.getServer();
            while (enum1.hasMoreElements()) {
                wbCsFLCVolumePeerInfo peerInfo = (wbCsFLCVolumePeerInfo) enum1
                        .nextElement();
                try {

                    // The peer's control unit is looked up by the ESS serial reported in its peer
                    // string, and the SSID comes from that unit's LSS with the peer's LSS number.
                    rsPhysicalControlUnitOperations pcu = rsPhysicalControlUnitHelper
                            .narrow(server.getPhysicalControlUnitByName(peerInfo
                                            .getESSSerialNumber()));
                    tempSerialNum = pcu.getMachineModel();
                    tempWWNN = pcu.getMachineWWNN();
                    rsLogicalControlUnitOperations lss = (rsLogicalControlUnitOperations) pcu
                            .getLogicalControlUnit( peerInfo.getLSSNumber() );                  
                        
                    SSID = lss.getSSID();
                } catch (Exception e) {
                    /* peer ESS details unavailable, fall back to defaults */
                    logger.throwable(e);
                    tempSerialNum = "Unknown";
                    tempWWNN = 0;
                    SSID = -1;
                }
                // Built from the peer's serial, the model held in tempSerialNum and the WWNN; the
                // two other fields are literals.
                NIESSID tempESS = new NIESSID("2105",
                        tempSerialNum, "Unknown", peerInfo.getESSSerialNumber(), tempWWNN);
                NILSSID tempLSS = new NILSSID(tempESS, peerInfo.getLSSNumber(),
                        SSID);
                NIVolumeID currVol = new NIVolumeID(tempLSS, peerInfo.getVolumeNumber());
                NIRelationship tempRel = null;
                // A source peer means vol is the target, so the peer goes first in the pair.
                if (peerInfo.isSource()) {
                    NIResourceIDPair tempPair = new NIResourceIDPair(
                            currVol, vol );
                    relations.add( new NIRelationshipImpl(tempPair,
                            convertToFlashCopyAttribute(peerInfo) ) );
                } else if (tgt == null || src.compareTo(tgt) == 0
                        || currVol.compareTo(src) < 0 || currVol.compareTo(tgt) > 0 ) {
                    // targets inside the src..tgt range are reported from their source side
                    NIResourceIDPair tempPair = new NIResourceIDPair(
                            vol, currVol );
                    relations.add( new NIRelationshipImpl(tempPair,
                            convertToFlashCopyAttribute(peerInfo) ) );
                    
                }
            }
        }

    }
  
  /**
   * Returns the out of sync tracks for the target of each pair,
   * -1 for targets not found.
   */
  public NIQueryOutOfSyncResult queryOutOfSync(NIResourceIDPair[] pairs)
     throws NIUnavailableServerException,
     NIServerException,
     NIUnsupportedException,
     NIUnauthorizedServerException
  {
    ((LoggerInterface)logger).trace("begin queryOutOfSync");
     // A null or empty array is rejected first. Every pair is then checked, and each source
     // refreshed, before any peer data is read.
     if (pairs == null || pairs.length < 1)
     {
          ((LoggerInterface)logger).error("No volumes provided to out of sync query");
         throw new NIParameterInvalidServerException(
                       2, pairs);
      }
      
     rsVolume[] src = new rsVolume[pairs.length];
     long[] outOfSyncTracks = new long[pairs.length];
     NIVolumeID[] tgt = new NIVolumeID[pairs.length];
     NIVolumeID tempSrc = null;
     
     for(int i=0; i<pairs.length; i++)
     {
        try
      {
         tempSrc = (NIVolumeID)pairs[i].getSource();
         // Runs before the target is checked, so the source of a pair with a null target is still
         // refreshed before the call fails.
         outOfSyncRefresher.refreshVolume( tempSrc );
         tgt[i] = (NIVolumeID)pairs[i].getTarget();
         if( tgt[i] == null )
         {
            ((LoggerInterface)logger).error("target volumes invalid for out of sync query");
            throw new NIParameterInvalidServerException(
                  2, pairs);
         }
         src[i] = utility.getVolume( tempSrc );
        }
        catch (ClassCastException e)
     {
          ((LoggerInterface)logger).error("Invalid pair member provided to out of sync query");
          logger.throwable(e);
           throw new NIParameterInvalidServerException(
                     2, pairs);
        }
     catch (NullPointerException e)
        {
          ((LoggerInterface)logger).error("Invalid pair member provided null to out of sync query");
          logger.throwable(e);
           throw new NIParameterInvalidServerException(
                     2, pairs);
        }
     }
     
        for( int i = 0; i < src.length; i++)
        {
            String[] allPeerInfo = null;
            try
            {
                allPeerInfo = ((rsVolumeOperations)src[i]).getFLCPeerInfo();
            }
            catch( org.omg.CORBA.SystemException e )
            {
                logger.throwable( e );
                throw new NICopyServicesServerException(
                        2 );
            }
            // A source with no peer strings, or with no full-volume peers, reports -1 for that
            // pair.
            if( allPeerInfo != null && allPeerInfo.length > 0 )
            {
                wbCsFLCVolumePeerGroupInfo peerGroupInfo = new wbCsFLCVolumePeerGroupInfo();
                peerGroupInfo.fromStringArray( allPeerInfo );
                
                if( peerGroupInfo.getNumberOfFullVolumePeers() > 0 )
                {
                    Enumeration enum1 = peerGroupInfo.getAllFullVolumePeers();
                    String sequenceNum = tgt[i].getLSS().getESS().getSequence();
                    int lssNum = tgt[i].getLSS().getLSSNumber();
                    int volNum = tgt[i].getVolNumber();
    
                    while( enum1.hasMoreElements() )
                    {
                        // Reset on every peer, so -1 stays unless a peer matches. Unlike
                        // queryRelationship, the match does not require the peer to be a
                        // non-source.
                        outOfSyncTracks[i] = -1;
                        
                        wbCsFLCVolumePeerInfo peerInfo =
                                   (wbCsFLCVolumePeerInfo)enum1.nextElement();
                        if(peerInfo.getVolumeNumber() == volNum &&
                            peerInfo.getLSSNumber() == lssNum &&
                            peerInfo.getESSSerialNumber().equals( sequenceNum ) )
                        {
                            // The peer's track count is stored for pair i, and the search stops at
                            // the first match.
                            outOfSyncTracks[i] = peerInfo.getOutOfSyncTracks();
                            break;
                        }
                    }
                }
                else
                    outOfSyncTracks[i] = -1;
            }
            else
                outOfSyncTracks[i] = -1;
        }
     
     ((LoggerInterface)logger).trace("outOfSyncTracks returned");
     return new NIQueryOutOfSyncResultImpl( outOfSyncTracks, true, 0 );
  }
  
  /**
   * Returns true if the tier one volume states mark the volume as a
   * FlashCopy copy, otherwise false.
  */
  public boolean isTargetIndicatorSet( NIVolumeID volID )
    throws NIUnavailableServerException,
           NIServerException,
    NIUnsupportedException,
    NIUnauthorizedServerException
  {
    // A null ID is rejected before any volume lookup.
    if( volID == null )
    {
        ((LoggerInterface)logger).error("No volume provided to isTargetIndicatorSet");
       throw new NIParameterInvalidServerException(
                 2, volID);
    }
    rsVolume vol = utility.getVolume( volID );
    // With no state strings, or an empty array, the answer stays false.
    String[] allStrings = ((rsVolumeOperations)vol).getAllStates_1();
    boolean state = false;
    if( allStrings != null && allStrings.length > 0 )
    {
      wbCsTierOneVolumeStates tier1State = new wbCsTierOneVolumeStates();
      tier1State.fromStringArray( allStrings );
      state = tier1State.isFlashCopyIamACopy();
    }
    return state;
  }

    /**
     * initialize the hashtable to handle FlashCopy options
     */
    private void createOptionHashtable() 
    {
        // Establish and withdraw options share this one table. The two specify-source-only
        // classes, establish and withdraw, both map to code 53; every other code belongs to a
        // single class.
        optionTable.put( NIFlashCopyEstablishAcceleratedDestage.class,
                                        new Integer( 14 ));
        optionTable.put( NIFlashCopyEstablishNoBackgroundCopy.class,
                                        new Integer( 12 ));
        optionTable.put( NIFlashCopyEstablishFreezeConsistency.class,
                                        new Integer( 27 ));
        optionTable.put( NIFlashCopyEstablishIncrement.class,
                                        new Integer( 23 ));
        optionTable.put( NIFlashCopyEstablishInhibitTargetWrites.class,
                                        new Integer( 20 ));
        optionTable.put( NIFlashCopyEstablishDoNotPermitIfTargetOnline.class,
                                        new Integer( 0 ));
        optionTable.put( NIFlashCopyEstablishPersistent.class,
                                        new Integer( 30 ));
        optionTable.put( NIFlashCopyEstablishRecordChanges.class,
                                        new Integer( 21 ));
        optionTable.put( NIFlashCopyEstablishReverseRestore.class,
                                        new Integer( 24 ));
        optionTable.put( NIFlashCopyWithdrawInitiateBackground.class,
                                        new Integer( 32 ));
        optionTable.put( NIFlashCopyWithdrawTargetIssue.class,
                                        new Integer( 29 ));
        optionTable.put( NIFlashCopyEstablishRevertible.class,
                                        new Integer( 51 ));        
        optionTable.put( NIFlashCopyEstablishInhibitSourceWrites.class,
                                        new Integer( 52 ));
        optionTable.put( NIFlashCopyWithdrawCommit.class,
                                        new Integer( 55 ));
        optionTable.put( NIFlashCopyWithdrawRevert.class,
                                        new Integer( 54 ));
        optionTable.put( NIFlashCopyWithdrawSpecifySourceOnly.class,
                                        new Integer( 53 ));
        optionTable.put( NIFlashCopyEstablishSpecifySourceOnly.class,
                                        new Integer( 53 ));
        optionTable.put( NIFlashCopyEstablishAllowPPRCPrimary.class,
                                        new Integer( 63 ));
        optionTable.put( NIFlashCopyEstablishFastReverseRestore.class,
                                        new Integer( 66 ));
        optionTable.put( NIFlashCopyWithdrawResetTargetWriteInhibit.class,
                                        new Integer( 65 ));
    }
    
     /**
     * method to convert set options to integer values used by implementation
     * @param options - options to convert
     * @return wbCsTaskOptions object
     */
    private wbCsTaskOptions convertFCOptions( NIFlashCopy[] options ) 
    {
        wbCsTaskOptions conversion = new wbCsTaskOptions();
        
        /* get options to convert from the passed options array */
        Class curr = null;
        Integer returned = null;
        // For example, options {NIFlashCopyEstablishPersistent, NIFlashCopyEstablishRecordChanges}
        // set codes 30 and 21. A class with no entry, or a subclass of a mapped class, sets
        // nothing, and a repeated option looks up the same code again.
        for( int i=0; i<options.length; i++ )
        {
            // A null element throws a NullPointerException here.
            curr = options[i].getClass();
            returned = (Integer)optionTable.get( curr );
            if(  returned != null )
                conversion.setOption( returned.intValue() );
        }
        
        return conversion;
    }    
    
    /**
     * updateConduitLSS
     */
    private void updateConduitLSS( rsTask task, NILSSID lss ) throws NIParameterInvalidServerException
    {
        ((LoggerInterface)logger).trace( "updateConduitLSS begin" );
        try
        {
            // A null ESS throws a NullPointerException here, which the catch below turns into an
            // invalid-parameter exception.
            String essSerialNum = lss.getESS().getSequence();
            int lssNum = lss.getLSSNumber();
            if( essSerialNum == null || lssNum < 0 )
            {
                ((LoggerInterface)logger).error( "No conduit LSS Provided" );
                throw new NIParameterInvalidServerException( 
                                    2, lss );
            }
            ((rsTaskOperations)task).defineConduitInfo( essSerialNum, lssNum );
        }
        catch( NullPointerException e )
        {
            logger.throwable( e );
            throw new NIParameterInvalidServerException( 
                                2, lss );
        }
        
    }

    /**
     * Builds the FlashCopy attributes of a full volume peer.
     */
    private NIFlashCopyAttributeImpl convertToFlashCopyAttribute( wbCsFLCVolumePeerInfo peer )
    {
        ((LoggerInterface)logger).trace( "convertToFlashCopyAttribute" );
        // Every caller passes a peer taken from getAllFullVolumePeers, so the copy is always
        // reported as a full-volume copy.
        boolean fullCopy = true;
        // The out-of-sync track count is narrowed from long to int by the cast in the last
        // argument.
        NIFlashCopyAttributeImpl attrib = new NIFlashCopyAttributeImpl(
                peer.isPersistant(),
                peer.isChangeRecordingEnabled(),
                peer.isEstablishWithBackground(),
                peer.isBackgroundCopyInProgress(),
                peer.isTargetWriteInhibited(),
                peer.getCreationDate(),
                peer.getWhenSyncedDate(),
                fullCopy,
                peer.isRevertible(),
                peer.isSrcWriteInhibited(),
                peer.getFCSequenceNumber(),
                (int) peer.getOutOfSyncTracks());
        return attrib;
    }
    
    /**
     * Check to ensure ess are the same.
     */
    public void sameESSCheck( rsTask task,  NIResourceIDPair[] pairs )throws NICopyServicesServerException
                                                                           ,NIParameterInvalidServerException
    {
        try
        {
            // Both control-unit names are read back from the task, so updateVolumePairTask must
            // have filled it first; pairs is used only in the exception.
            String srcESS = ((rsTaskOperations)task).getSourcePhysicalControlUnit();
            String tgtESS = ((rsTaskOperations)task).getTargetPhysicalControlUnit();
            //check that ESSs are the same
            if(!srcESS.equalsIgnoreCase( tgtESS ) )
            {
                ((LoggerInterface)logger).error( "Source and target ESS not the same" );
                // The comparison ignores case, so names that differ only in letter case count as
                // the same ESS.
                throw new NIParameterInvalidServerException( 2, pairs ); 
            }
        }
        catch( org.omg.CORBA.SystemException se )
        {
            logger.throwable( se );
            throw new NICopyServicesServerException( 2 );
        }     
    }
    
    /**
     * Updates the options if cross lss is involved.
     */
    private void updateForCrossLSS( wbCsTaskOptions options, rsTask task )
                                            throws NICopyServicesServerException
    {   
        try
        {
            // Compares only the two logical addresses, and the caller's options object is changed
            // in place. For example, addresses 16 and 17 set code 37, while equal addresses leave
            // the options as they were.
            if( ((rsTaskOperations)task).getSourceLogicalAddress() !=
                  ((rsTaskOperations)task).getTargetLogicalAddress() )
                options.setOption( 37 );
           }
          catch( org.omg.CORBA.SystemException se )
          {
              logger.throwable( se );
              throw new NICopyServicesServerException(
                          2 );
         }
      
     
    }

}
