/*
 * Carries out PPRC copy operations and queries for the copy services server, on top of the shared
 * NICopyServerUtilities helper. Each pair, path or consistency-group operation follows the same
 * order: get the task manager, get a new rsTask, set its operation type, fill in the volume or LSS
 * pair, validate and convert the options, set the conduit info, then process the task and turn its
 * completion or scheduling failure into NICopyResult objects. The query methods read raw string
 * arrays from volumes and control units and parse them into relationship, out-of-sync count,
 * candidate connection and logical path objects. The constructor starts a volume copy state
 * refresher that queryCopyOutOfSync uses. It also fills optionTable, which every option conversion
 * then reads.
 */
package com.ibm.storage.ess.ni.server.copyservices;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.results.NICopyResult;
import com.ibm.storage.ess.ni.application.results.NIESCONCandidateConnection;
import com.ibm.storage.ess.ni.application.results.NIFCPCandidateConnection;
import com.ibm.storage.ess.ni.application.results.NILogicalPPRCPath;
import com.ibm.storage.ess.ni.application.results.NIPPRCCandidateConnection;
import com.ibm.storage.ess.ni.application.results.NIRelationship;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.exception.NICopyServicesServerException;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.exception.NIResourceNotFoundServerException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESCONPortID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIFCPPortID;
import com.ibm.storage.ess.ni.identifiers.NIHostPortID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NISwitchID;
import com.ibm.storage.ess.ni.identifiers.NISwitchPortID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.NIOption;
import com.ibm.storage.ess.ni.option.NIPPRCEstablish;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishCascade;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishCriticalMode;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishExtendedDistance;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishFailback;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishFailover;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishInitialCopyFull;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishInitialCopyOutOfSync;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishPath;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishPathConsistencyGroup;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishPathForceReplace;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishSecondaryReadEnabled;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishSuspendAfterCreate;
import com.ibm.storage.ess.ni.option.NIPPRCRemovePath;
import com.ibm.storage.ess.ni.option.NIPPRCRemovePathFCP;
import com.ibm.storage.ess.ni.option.NIPPRCRemovePathForceIfPairsExist;
import com.ibm.storage.ess.ni.option.NIPPRCSuspend;
import com.ibm.storage.ess.ni.option.NIPPRCSuspendIssueTarget;
import com.ibm.storage.ess.ni.option.NIPPRCSuspendUnconditional;
import com.ibm.storage.ess.ni.option.NIPPRCTerminate;
import com.ibm.storage.ess.ni.option.NIPPRCTerminateIssueTarget;
import com.ibm.storage.ess.ni.option.NIPPRCTerminateUnconditional;
import com.ibm.storage.ess.ni.results.NIESCONDirectCandidateConnectionImpl;
import com.ibm.storage.ess.ni.results.NIESCONSwitchCandidateConnectionImpl;
import com.ibm.storage.ess.ni.results.NIFCPCandidateConnectionImpl;
import com.ibm.storage.ess.ni.results.NILogicalPPRCPathImpl;
import com.ibm.storage.ess.ni.results.NIPPRCAttributeImpl;
import com.ibm.storage.ess.ni.results.NIPPRCCandidateConnectionImpl;
import com.ibm.storage.ess.ni.results.NIRelationshipImpl;
import com.ibm.storage.ess.ni.results.NIResultImpl;
import com.ibm.storage.ess.ni.services.NIPPRCService;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.omg.CORBA.SystemException;

import rsCopyServices.rsLogicalControlUnitHelper;
import rsCopyServices.rsLogicalControlUnitOperations;
import rsCopyServices.rsPhysicalControlUnit;
import rsCopyServices.rsPhysicalControlUnitHelper;
import rsCopyServices.rsPhysicalControlUnitOperations;
import rsCopyServices.rsTask;
import rsCopyServices.rsTaskManagerPackage.rsTaskManagerScheduleException;
import rsCopyServices.rsTaskPackage.rsTaskTargetException;
import rsCopyServices.rsVSServerOperations;
import rsCopyServices.rsVolume;
import rsCopyServices.rsVolumeOperations;
import rsCopyServices.wbCsBulkPath;
import rsCopyServices.wbCsFCPConnect;
import rsCopyServices.wbCsPPRCVolumePeerGroupInfo;
import rsCopyServices.wbCsPPRCVolumePeerInfo;
import rsCopyServices.wbCsTaskOptions;
import rsCopyServices.wbCsUtil;

/**
 * Implementation of the NIPPRCService for the copy services server.
 */
public class NICopyServerPPRCService implements NIPPRCService
{
   /**
    * Instance of Logger.
    */
   private static final Logger logger =
      NILoggerFactory.getLogger(NICopyServerPPRCService.class);

   /**
    * Upper bound on the candidate connections udpatePaths accepts for one path establish; a list
    * of 9 or more is rejected as an invalid parameter.
    */
   public static final int MAXIMUM_PATHS_PER_ESTABLISH = 8;

   /**
    * Offsets of the fields inside each 6-string path record returned by getPaths or held in
    * bulkPath.paths. The path queries step through those arrays 6 at a time and read record k's
    * fields at k plus these offsets.
    */
   private static final int PATH_TARGET_SEQUENCE_NUMBER = 0;

   private static final int PATH_TARGET_SSID = 1;

   private static final int PATH_TARGET_PORT = 2;

   private static final int PATH_TARGET_LSS = 3;

   private static final int PATH_STATUS = 4;

   private static final int PATH_LOCAL_LSS = 5;

   /**
    * deviceInformation holds 5 strings per connection, so field f of connection i sits at i*5+f;
    * for example, connection 3's port tag is at 3*5+4 = 19.
    */
   private static final int CONNECTION_INFO_LENGTH = 5;

   /**
    * Field offsets within one connection's 5-string deviceInformation block, used by the ESCON and
    * switch lookups.
    */
   private static final int CONNECTION_MANUFACTURER_INDEX  = 0;

   private static final int CONNECTION_MODEL_NUMBER_INDEX  = 1;

   private static final int CONNECTION_PORT_NAME_INDEX  = 2;

   private static final int CONNECTION_TYPE_INDEX  = 3;

   private static final int CONNECTION_PORT_TAG_INDEX  = 4;


   /**
    * Helper that supplies tasks, the task manager, the server, control unit, LSS and volume
    * lookups, and result conversion; it is set once in the constructor.
    */
   private NICopyServerUtilities utility;

   /**
    * Background refresher started in the constructor; queryCopyOutOfSync hands it each source
    * volume before reading that volume's peer info.
    */
   private NIVolumeCopyStateRefresher pprcRefresher;

   /**
    * Maps an option's exact runtime class to the integer task option code it sets; filled once by
    * createOptionHashtable and only read afterwards.
    */
   private Hashtable optionTable;

   /**
    * Construct the NICopyServerPPRCService.
    * @param utility The NICopyServerUtilities instance used to send commands to
    * the server. 
    */
   public NICopyServerPPRCService(NICopyServerUtilities utility)
   {
      this.utility=null;
      pprcRefresher=null;
      optionTable=new Hashtable();
      this.utility=utility;
      // The refresher is built with the value 2 and the same utility, and is started before the
      // option table is filled; both are ready by the time the constructor returns.
      pprcRefresher = new NIVolumeCopyStateRefresher
         (2,utility);
      pprcRefresher.start();
      // Must run before any convertPPRCOptions call, because an empty table would silently drop
      // every option.
      createOptionHashtable();
   }

   /**
    * Establish a PPRC relationship.
    *
    * @param pairs the source and target volumes of establish request.
    * @param options the options that should be applied to this operation.
    *
    * @return The array of NICopyResult objects. One for each pair.
    *
    * @throws NIUnavailableServerException
    * @throws NIServerException
    * @throws NIUnsupportedException
    * @throws NIUnauthorizedServerException
    */
   public NICopyResult[] establish(NIResourceIDPair[] pairs, NIPPRCEstablish[] options)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
             NIUnauthorizedServerException
   {
      logger.trace("begin establish");
      // The return value is not used; every task-based method here makes this call before
      // getNewTask.
      utility.getTaskManager();
      rsTask task=utility.getNewTask();
      // updateType2 sets the task's operation kind; each method uses its own value (1 establish, 4
      // terminate, 3 suspend, 6 establish path, 7 remove path, 10 long busy reset, 9 freeze, 12
      // FCP query).
      task.updateType2(1);
      // Both "all pairs" flags are false, so the task covers exactly the given source and target
      // pairs.
      utility.updateVolumePairTask(task,pairs,false,false);
      // Every task-based method sets the same "undefined" name and -1 before processing.
      task.defineConduitInfo("undefined",-1);
      // The task is already filled in, but an invalid option set throws here before anything is
      // processed, so nothing reaches the server.
      if ( NIPPRCEstablish.validate(options) == false )
      {
         logger.error("Invalid option parameters");
         throw new NIParameterInvalidServerException
            (2,
             options);
      }
      // Option objects whose classes are not in optionTable add no code and are skipped.
      wbCsTaskOptions
         taskOptions=convertPPRCOptions((NIOption[])options);
      // We do not allow critical mode on FB devices
      if (taskOptions.hasOption(2) &&
          (wbCsUtil.isLSSFixedBlock(task.getSourceLogicalAddress()) ||
           wbCsUtil.isLSSFixedBlock(task.getTargetLogicalAddress())))
      {
         // Code 2 is the one optionTable gives NIPPRCEstablishCriticalMode; either the source or
         // the target logical address being fixed block is enough to reject it.
         logger.error("critical volume model cannot be supplied with FB volumes");
         throw new NIParameterInvalidServerException
            (2,
             options);         
      }
      // No secondary read-enabled on CKD devices
      if (taskOptions.hasOption(16) &&
          (wbCsUtil.isLSSCKD(task.getSourceLogicalAddress()) ||
           wbCsUtil.isLSSCKD(task.getTargetLogicalAddress())))
      {
         // Code 16 is the one optionTable gives NIPPRCEstablishSecondaryReadEnabled; a CKD source
         // or target rejects it.
         logger.error("read from secondary cannot be supplied with CKD volumes");
         throw new NIParameterInvalidServerException
            (2,
             options);         
      }
      // The options are written to the task only after both device-type checks pass.
      task.updateTaskOptions(taskOptions.getOptions());
      try
      {
         // A scheduling failure throws rsTaskManagerScheduleException, which is turned into
         // per-pair results rather than passed on, so the caller gets one result per pair on
         // success, on failure, or when the task throws.
         boolean success=utility.process(task);
         logger.trace("task processed successfully");
         return
            utility.convertTaskCompletionToResult(pairs,task,success);
      }
      catch (rsTaskManagerScheduleException tmse)
      {
         logger.trace("task processed unsuccessfully");
         NICopyResult[] results=utility.convertExceptionToResult(pairs,tmse);
         return results;
      }
   }

   /**
    * Terminate a PPRC relationship.
    *
    * @param pairs the source and target volumes of terminate request.
    * @param options the options that should be applied to this operation.
    *
    * @return The array of NICopyResult objects. One for each pair.
    *
    * @throws NIUnavailableServerException
    * @throws NIServerException
    * @throws NIUnsupportedException
    * @throws NIUnauthorizedServerException
    */
   public NICopyResult[] terminate(NIResourceIDPair[] pairs, NIPPRCTerminate[] options)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
             NIUnauthorizedServerException
   {
      logger.trace("begin terminate");
      utility.getTaskManager();
      rsTask task=utility.getNewTask();
      task.updateType2(4);
      if ( NIPPRCTerminate.validate(options) == false )
      {
         logger.error("Invalid PPRC terminate options");
         throw new NIParameterInvalidServerException
            (2,
             options);
      }
      // The options are converted before the pairs are filled in, because the pair selection below
      // depends on which codes are set.
      wbCsTaskOptions taskOptions=convertPPRCOptions((NIOption[])options);
      task.updateTaskOptions(taskOptions.getOptions());
      // Code 7 comes from NIPPRCTerminateIssueTarget and code 15 from
      // NIPPRCTerminateUnconditional, as mapped in createOptionHashtable.
      boolean sourceAllPairs=taskOptions.hasOption(7);
      boolean targetAllPairs=taskOptions.hasOption(15);
      // if source and target specified
      if (sourceAllPairs && targetAllPairs)
      {
         // get all pairs with given source
         utility.updateVolumePairTask(task,pairs,true,false);
      }
      // if target is specified
      else if (!sourceAllPairs && targetAllPairs)
      {
         // get all pairs with given target
         utility.updateVolumePairTask(task,pairs,false,true);
      }
      // else only use given source, target
      else
      {
         // This branch covers 7 alone and no flags. For example, passing only
         // NIPPRCTerminateIssueTarget sets 7 but not 15 and lands here, so only the given pairs
         // are used.
         utility.updateVolumePairTask(task,pairs,false,false);
      }
      // The conduit info is set after the pairs, matching the order used by establish.
      task.defineConduitInfo("undefined",-1);
      try
      {
         boolean success=utility.process(task);
         logger.trace("task processed successfully");
         return
            utility.convertTaskCompletionToResult(pairs,task,success);
      }
      catch (rsTaskManagerScheduleException tmse)
      {
         logger.trace("task processed unsuccessfully");
         // Scheduling failures become results for each pair instead of an exception.
         NICopyResult[] results=utility.convertExceptionToResult(pairs,tmse);
         return results;
      }
   }
   
   /**
    * Suspend a PPRC relationship.
    *
    * @param pairs the source and target volumes of suspend request.
    * @param options the options that should be applied to this operation.
    *
    * @return The array of NICopyResult objects. One for each pair.
    *
    * @throws NIUnavailableServerException
    * @throws NIServerException
    * @throws NIUnsupportedException
    * @throws NIUnauthorizedServerException
    */
   public NICopyResult[] suspend
      (NIResourceIDPair[] pairs, NIPPRCSuspend[] options)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
             NIUnauthorizedServerException
   {
      logger.trace("begin suspend");
      utility.getTaskManager();
      rsTask task=utility.getNewTask();
      // The suspend task uses the same pair-selection rules as terminate below, with the suspend
      // option classes mapped to the same codes 7 and 15.
      task.updateType2(3);
      if ( NIPPRCSuspend.validate(options) == false )
      {
         logger.error("Invalid PPRC suspend options");
         throw new NIParameterInvalidServerException
            (2,
             options);
      }
      wbCsTaskOptions taskOptions=convertPPRCOptions((NIOption[])options);
      task.updateTaskOptions(taskOptions.getOptions());
      // Code 7 comes from NIPPRCSuspendIssueTarget and code 15 from NIPPRCSuspendUnconditional,
      // the same codes the terminate options use.
      boolean sourceAllPairs=taskOptions.hasOption(7);
      boolean targetAllPairs=taskOptions.hasOption(15);
      // if source and target specified
      if (sourceAllPairs && targetAllPairs)
      {
         // get all pairs with given source
         utility.updateVolumePairTask(task,pairs,true,false);
      }
      // if target is specified
      else if (!sourceAllPairs && targetAllPairs)
      {
         // get all pairs with given target
         utility.updateVolumePairTask(task,pairs,false,true);
      }
      // else only use given source, target
      else
      {
         // The plain pair list is used when code 15 is absent, including when only 7 is set.
         utility.updateVolumePairTask(task,pairs,false,false);
      }
      task.defineConduitInfo("undefined",-1);
      try
      {
         boolean success=utility.process(task);
         logger.trace("task processed successfully");
         return utility.convertTaskCompletionToResult(pairs,task,success);
      }
      catch (rsTaskManagerScheduleException tmse)
      {
         logger.trace("task processed unsuccessfully");
         // Unlike terminate, the converted array is returned directly without a local variable.
         return utility.convertExceptionToResult(pairs,tmse);
      }
   }
   
   /**
    * Establish a PPRC path. 
    *
    * @param source The source 
    * @param target The target
    * @param options The options to be applied to this command
    * @param connection The connection to be applied to this command.
    *
    * @return The NICopyResult for this operation.
    *
    * @throws NIUnavailableServerException
    * @throws NIServerException
    * @throws NIUnsupportedException
    * @throws NIUnauthorizedServerException
    */
   public NICopyResult establishPath
      (NILSSID source, NILSSID target, NIPPRCEstablishPath[] options,
       NIPPRCCandidateConnection[] connection)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
             NIUnauthorizedServerException
   {
      logger.trace("begin establish paths");
      utility.getTaskManager();
      rsTask task=utility.getNewTask();
      task.updateType2(6);
      // The casts do nothing because the parameters are already typed NILSSID; the task is keyed
      // by the LSS pair, not by volumes.
      utility.updateLSSPairTask(task,(NILSSID)source,
                                (NILSSID)target,false,false);
      // Checks the connection list and writes the path ports to the task. It runs before option
      // validation, so a bad connection list is reported even when the options are also bad.
      udpatePaths(task,connection,(NILSSID)source,(NILSSID)target);
      if ( NIPPRCEstablishPath.validate(options) == false )
      {
         logger.error("Invalid establish path options");
         throw new NIParameterInvalidServerException
            (2,
             options);
      }
      wbCsTaskOptions
         taskOptions=convertPPRCOptions((NIOption[])options);
      // udpatePaths has already required at least one connection, all of one kind, so the first
      // element decides. FCP adds code 38, the same code optionTable gives NIPPRCRemovePathFCP.
      if (connection[0] instanceof NIFCPCandidateConnection) {
         taskOptions.setOption(38);
      }
      task.updateTaskOptions(taskOptions.getOptions());
      task.defineConduitInfo("undefined",-1);
      // convert return to array of 1 element
      NIResourceIDPair[] pairs = new NIResourceIDPair[1];
      // Wrapping the LSS pair as a single pair lets the per-pair result converters be reused; only
      // element 0 is returned.
      pairs[0] = new NIResourceIDPair(source,target);
      try
      {
         boolean success=utility.process(task);
         logger.trace("task processed successfully");
         NICopyResult[] results=
            utility.convertTaskCompletionToResult(pairs,task,success);
         return(results[0]);
      }
      catch (rsTaskManagerScheduleException tmse)
      {
         logger.trace("task processed unsuccessfully");
         NICopyResult[] results=utility.convertExceptionToResult(pairs,tmse);
         return(results[0]);
      }
   }
   
   /**
    * Remove a PPRC path.
    *
    * @param source The source 
    * @param target The target
    * @param options The options to be applied to this command
    *
    * @return The NICopyResult for this operation.
    *
    * @throws NIUnavailableServerException
    * @throws NIServerException
    * @throws NIUnsupportedException
    * @throws NIUnauthorizedServerException
    */
   public NICopyResult removePath(
      NILSSID source, NILSSID target, NIPPRCRemovePath[] options)
      throws NIUnavailableServerException, NIServerException, 
      NIUnsupportedException, NIUnauthorizedServerException
   {
      logger.trace("begin remove path");
      utility.getTaskManager();
      rsTask task=utility.getNewTask();
      // Unlike establishPath, no connection list is inspected. An FCP removal gets code 38 only if
      // the caller passes NIPPRCRemovePathFCP.
      task.updateType2(7);
      utility.updateLSSPairTask(task,(NILSSID)source,
                                (NILSSID)target,false,false);
      // The LSS pair is already on the task when validation runs; invalid options throw before
      // processing.
      if ( NIPPRCRemovePath.validate(options) == false )
      {
         logger.error("Invalid remove path options");
         throw new NIParameterInvalidServerException
            (2,
             options);
      }

      wbCsTaskOptions
         taskOptions=convertPPRCOptions((NIOption[])options);
      task.updateTaskOptions(taskOptions.getOptions());
      task.defineConduitInfo("undefined",-1);
      // convert return to array of 1 element
      NIResourceIDPair[] pairs = new NIResourceIDPair[1];
      pairs[0] = new NIResourceIDPair(source,target);
      try
      {
         boolean success=utility.process(task);
         logger.trace("task processed successfully");
         NICopyResult[] results=
            utility.convertTaskCompletionToResult(pairs,task,success);
         return(results[0]);
      }
      catch (rsTaskManagerScheduleException tmse)
      {
         logger.trace("task processed unsuccessfully");
         NICopyResult[] results=utility.convertExceptionToResult(pairs,tmse);
         return(results[0]);
      }
   }
   
   /**
    * Reset the consistency group long busy state for each LSS pair.
    *
    * @param pairs the source and target LSSs of request.
    *
    * @return The array of NICopyResult objects. One for each LSS.
    *
    * @throws NIUnavailableServerException
    * @throws NIServerException
    * @throws NIUnsupportedException
    * @throws NIUnauthorizedServerException
    */
   public NICopyResult[] resetConsistencyGroupLongBusy(NIResourceIDPair[] pairs)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
             NIUnauthorizedServerException
   {
      logger.trace("begin reset long busy");
      utility.getTaskManager();
      // A null or empty array is rejected before any task is created.
      if (pairs == null || pairs.length < 1)
      {
         // there should be at least one LSS to reset
         logger.error("No LSS provided to reset LB");
         throw new NIParameterInvalidServerException
            (2, pairs);
      }
      // numLSS = number of tasks
      rsTask[] tasks = new rsTask[pairs.length];
      // create options
      wbCsTaskOptions taskOptions=new wbCsTaskOptions();
      // Code 8, the same code optionTable gives NIPPRCEstablishPathConsistencyGroup, is the only
      // option; the one int array is shared by every task built below.
      taskOptions.setOption(8);
      int[] options=taskOptions.getOptions();
      // All tasks are built before any is processed. A pair whose ids are not NILSSID
      // (ClassCastException) or are null (NullPointerException) fails the whole call with nothing
      // sent.
      for (int i=0; i<tasks.length; i++)
      {
         tasks[i]=utility.getNewTask();
         tasks[i].updateType2(10);
         try
         {
            utility.updateLSSPairTask(tasks[i],(NILSSID)pairs[i].getSource(),
                                      (NILSSID)pairs[i].getTarget(),false,false);
         }
         catch (ClassCastException cce)
         {
            logger.throwable(cce);
            throw new NIParameterInvalidServerException
               (2, pairs);
         }
         catch (NullPointerException cce)
         {
            logger.throwable(cce);
            throw new NIParameterInvalidServerException
               (2, pairs);
         }
         tasks[i].updateTaskOptions(options);
      }
      boolean success;
      NICopyResult[] results=new NICopyResult[tasks.length];
      Exception exc = null;
      // Each task is processed on its own, and any Exception is caught per task, so one failed LSS
      // pair does not stop the rest. For example, with 3 pairs where the second throws, results[1]
      // comes from convertExceptionToResult and results[0] and results[2] come from the completion
      // converter.
      for (int i=0; i<tasks.length; i++)
      {
         // A one-element pair array is used so the array-based converters return just this pair's
         // result at index 0.
         NIResourceIDPair[] tmpPairs = new NIResourceIDPair[1];
         tmpPairs[0] = pairs[i];
         try
         {
            success=utility.process(tasks[i]);
            logger.trace("task["+i+"] processed successfully");
            results[i]=utility.convertTaskCompletionToResult(tmpPairs,tasks[i],success)[0];
         }
         catch (Exception tmse)
         {
            logger.trace("task["+i+"] processed unsuccessfully");
            results[i]=utility.convertExceptionToResult(tmpPairs,tmse)[0];
         }
      }
      // return an individual status for each pair   
      return results;
   }
   
   /**
    * Freeze a PPRC consistency group.
    *
    * @param pairs the source and target LSSs of request.
    *
    * @return The array of NICopyResult objects. One for each LSS.
    *
    * @throws NIUnavailableServerException
    * @throws NIServerException
    * @throws NIUnsupportedException
    * @throws NIUnauthorizedServerException
    */
   public NICopyResult[] freezeConsistencyGroup(NIResourceIDPair[] pairs)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
             NIUnauthorizedServerException
   {
      logger.trace("begin freeze PPRC CG");
      utility.getTaskManager();
      if (pairs == null || pairs.length < 1)
      {
         // there should be at least one LSS to freeze
         logger.error("No LSS provided to PPRC CG freeze");
         throw new NIParameterInvalidServerException
            (2, pairs);
      }
      // numLSS = number of tasks
      rsTask[] tasks = new rsTask[pairs.length];
      // create empty options for freeze
      int[] options;
      // A fresh wbCsTaskOptions with nothing set gives the freeze tasks an empty option list,
      // shared by all of them.
      wbCsTaskOptions freezeOptions = new wbCsTaskOptions();
      options = freezeOptions.getOptions();
      for (int i=0; i<tasks.length; i++)
      {
         tasks[i]=utility.getNewTask();
         // Setup mirrors resetConsistencyGroupLongBusy: every task is built and checked first, and
         // a bad pair fails the call before any freeze is sent.
         tasks[i].updateType2(9);
         try
         {
            utility.updateLSSPairTask(tasks[i],(NILSSID)pairs[i].getSource(),
                                      (NILSSID)pairs[i].getTarget(),false,false);
         }
         catch (ClassCastException cce)
         {
            logger.throwable(cce);
            throw new NIParameterInvalidServerException
               (2,pairs);
         }
         catch (NullPointerException cce)
         {
            logger.throwable(cce);
            throw new NIParameterInvalidServerException
               (2,pairs);
         }
         tasks[i].updateTaskOptions(options);
      }
      boolean success;
      NICopyResult[] results=new NICopyResult[tasks.length];
      Exception exc = null;
      // Each LSS pair is frozen separately, and a failure is recorded in that pair's result
      // without stopping the others.
      for (int i=0; i<tasks.length; i++)
      {
         NIResourceIDPair[] tmpPairs = new NIResourceIDPair[1];
         tmpPairs[0] = pairs[i];
         try
         {
            success=utility.process(tasks[i]);
            logger.trace("task["+i+"] processed successfully");
            results[i]=
               utility.convertTaskCompletionToResult(tmpPairs,tasks[i],success)[0];
         }
         catch (Exception tmse)
         {
            logger.trace("task["+i+"] processed unsuccessfully");
            results[i]=utility.convertExceptionToResult(tmpPairs,tmse)[0];
         }
      }
      // return an individual status for each pair   
      return results;
   }
   
   /**
    * Query the PPRC relationship.
    *
    * @param pairs the source and target volumes of request.
    *
    * @return The array of NIRelationship objects. One for each pair, or null
    * if no relationship was found.
    *
    * @throws NIUnavailableServerException
    * @throws NIServerException
    * @throws NIUnsupportedException
    * @throws NIUnauthorizedServerException
    */
   public NIRelationship[] queryRelationship(
      NIResourceIDPair[] pairs)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
             NIUnauthorizedServerException
   {
      logger.trace("begin queryRelationship by pair");
      // Null or empty input is rejected at once.
      if ( pairs == null || pairs.length < 1 )
      {
         logger.error("No volume supplied to queryRelation by pair");
         throw new NIParameterInvalidServerException
            (2, pairs);
      }
      // Convert to VS ID
      boolean entryFound=false;
      // Three parallel arrays share the index of pairs: the resolved source volume, the requested
      // target id, and the output slot.
      rsVolume[] source=new rsVolume[pairs.length];
      NIVolumeID[] target=new NIVolumeID[pairs.length];
      NIRelationship[] outRelationships=new NIRelationship[pairs.length];
      // The first pass resolves every source and checks every target before any peer info is read.
      // A null target or a non-volume id fails the whole query.
      for (int i=0; i<pairs.length; i++)
      {
         try
         {
            NIVolumeID port=(NIVolumeID)pairs[i].getSource();
            target[i]=(NIVolumeID)pairs[i].getTarget();
            if (target[i] == null)
            {
               logger.error("Invalid targets in pair");
               throw new NIParameterInvalidServerException
                  (2,
                   pairs);
            }
            source[i]=utility.getVolume(port);
         }
         catch (ClassCastException cce)
         {
            logger.throwable(cce);
            throw new NIParameterInvalidServerException
               (2,
                pairs);
         }
      }
      // Convert PPRC peer info to Relationship objects, skipping those
      // not in a relationship.
      outer:
      for (int i=0; i<source.length; i++)
      {
         String[] rawPeerInfo;
         wbCsPPRCVolumePeerGroupInfo peeringInfo;
         try
         {
            // Raw peer strings of the source volume; a CORBA SystemException becomes
            // NICopyServicesServerException.
            rawPeerInfo=((rsVolumeOperations)source[i]).getPPRCPeerInfo();
         }
         catch (SystemException se)
         {
            logger.throwable(se);
            throw new NICopyServicesServerException
               (2);
         }
         // No peer info means no relationship, so this slot stays null and the next pair is tried.
         if (rawPeerInfo == null || rawPeerInfo.length <= 0)
         {
            outRelationships[i]=null;
            continue outer;
         }
         peeringInfo=new wbCsPPRCVolumePeerGroupInfo();
         // The boolean returned by the parse is not checked here; the peer count below decides
         // whether anything usable was read.
         peeringInfo.fromStringArray(rawPeerInfo);
         if (peeringInfo.getNumberOfFullVolumePeers() <= 0)
         {
            outRelationships[i]=null;
            continue outer;
         }
         Enumeration e=peeringInfo.getAllFullVolumePeers();
         String targetSeq=target[i].getLSS().getESS().getSequence();
         int targetLSS=target[i].getLSS().getLSSNumber();
         int targetVol=target[i].getVolNumber();
         // The target id is checked only after the source has full-volume peers, so a bad target
         // on a source with no relationship is not reported.
         if (targetSeq==null || targetLSS<0 || targetVol<0)
         {
            logger.error("Invalid target specified");
            throw new NIParameterInvalidServerException
               (2,
               pairs);
         }
         inner:
         while (e.hasMoreElements())
         {
            // The slot is reset for each peer, so it is still null if the loop ends without a
            // match.
            outRelationships[i]=null;
            wbCsPPRCVolumePeerInfo peer=(wbCsPPRCVolumePeerInfo)e.nextElement();
            // Only peers flagged isTarget are compared with the requested target.
            if (peer.isTarget() == false)
            {
               continue inner;
            }
            // A match needs equal volume number, equal LSS number, and a serial string that equals
            // the target ESS sequence (case-sensitive).
            if (peer.getVolumeNumber() == targetVol &&
                peer.getLSSNumber()    == targetLSS &&
                peer.getESSSerialNumber().equals(targetSeq))
            {
               wbCsPPRCVolumePeerGroupInfo consistencyGroup = null;
               String[] rawConsistInfo = null;
               try
               {
                  // The target volume's own peer info is read only to fill the secondary cascade
                  // flag. Any failure is logged without failing the query, and a false parse
                  // result sets consistencyGroup back to null.
                  rawConsistInfo =
                     ((rsVolumeOperations)utility.getVolume(target[i])).getPPRCPeerInfo();
                  consistencyGroup =
                     new wbCsPPRCVolumePeerGroupInfo();
                  if (consistencyGroup.fromStringArray(rawConsistInfo) == false)
                  {
                     consistencyGroup = null;
                  }
               }
               catch (Exception nt)
               {
                  logger.throwable(nt);
               }

               // The source's group info feeds primaryWasCascaded and the target's feeds
               // secondaryIsCascade; isSource is true because the queried volume is the primary.
               NIPPRCAttributeImpl attr = convertToPPRCAttribute
                  (peer, true, peeringInfo, consistencyGroup);
               outRelationships[i]=new NIRelationshipImpl
                  (pairs[i],attr);
               entryFound=true;
               break inner;
            }
         }
      }
      // If no pair matched at all, the whole array becomes null. Otherwise unmatched slots stay
      // null; for example, two pairs where only the second matches give [null, relationship].
      if (entryFound == false)
      {
         outRelationships = null;
      }
      return outRelationships;
   }

   /**
    * Query the PPRC relationships of a range of volumes.
    *
    * @param startVolume where to start 
    * @param lastVolume where to stop.
    *
    * @return The array of NIRelationship objects found in the range.
    *
    * @throws NIUnavailableServerException
    * @throws NIServerException
    * @throws NIUnsupportedException
    * @throws NIUnauthorizedServerException
    */
   public NIRelationship[] queryRelationship(
      NIVolumeID startVolume, NIVolumeID lastVolume)
      throws NIUnavailableServerException, NIServerException, 
             NIUnsupportedException,NIUnauthorizedServerException
   {
      Vector relationships = new Vector();
      NILSSID startLSS = startVolume.getLSS();
      NILSSID endLSS = lastVolume.getLSS();
      NIESSID essID = startLSS.getESS();
      int startVolNumber = startVolume.getVolNumber();
      int endVolNumber = lastVolume.getVolNumber();
      // When both ends are in one LSS, a single scan from the start volume to the end volume
      // number covers the range.
      if (startLSS.equals(endLSS))
      {
         gatherLssPeerInfo(startLSS, startVolNumber, endVolNumber,
                           startVolume, lastVolume, relationships);
      }
      else
      {
         // For a multi-LSS range, the first LSS is scanned from the start volume to 0xFF. Each LSS
         // between is scanned in full, and the last LSS from 0 to the end volume.
         gatherLssPeerInfo(startLSS, startVolNumber, 0xFF,
                           startVolume, lastVolume, relationships);      
         int start, end;
         start = (startLSS.getLSSNumber());
         end = endLSS.getLSSNumber();
         // The clamp affects only the middle loop. For example, start LSS 0x02 to end LSS 0x25
         // scans the middle LSSs 0x03 to 0x1E, then still scans LSS 0x25 itself for volumes 0 to
         // the end volume.
         if (end > 0x1F)
         {
            end = 0x1F; // scan at most up to LSS 0x1F
         }
         // The control unit comes from the start volume's ESS; the LSS and SSID arrays it returns
         // are indexed by LSS number.
         rsPhysicalControlUnitOperations pcu = utility.getPCU(essID);
         // get bulk lcu data
         int[] lss = pcu.getAllLogicalControlUnits();
         int[] ssids = pcu.getAllSSIDs();
         for (int i=start+1; i<end; i++)
         {
            // An entry of -1 marks an LSS number with no logical control unit.
            if (lss[i] == -1)
            {
               // skip lss's that do not exist
               continue;
            }
            int ssid;
            // An SSID of 0 is stored as -1 in the NILSSID built below.
            if (ssids[i] == 0)
            {
               ssid = -1;
            }
            else
            {
               ssid = ssids[i];
            }
            // The middle LSS ids are built on the start volume's ESS id.
            NILSSID tmpLSS = new NILSSID(essID,i,ssid);
            gatherLssPeerInfo(tmpLSS,0,0xFF,
                              startVolume, lastVolume, relationships);
         }
         gatherLssPeerInfo(endLSS,0,endVolNumber,
                           startVolume, lastVolume, relationships);
      }
      // Convert results to array
      NIRelationship[] realRelationships = new NIRelationship[0];
      // toArray with a zero-length typed array returns an NIRelationship array sized to the
      // Vector's contents.
      realRelationships = (NIRelationship[])relationships.toArray(realRelationships);
      return realRelationships;
   }
   
   /**
    * Used by queryRelationships to gather up the search results.
    */
   private void gatherLssPeerInfo(
      NILSSID lssID, int start, int end, NIVolumeID startVolID, NIVolumeID endVolID,
      Vector out)
      throws NIServerException
   {
      try
      {
         // An LSS that cannot be found throws NIResourceNotFoundServerException, which the outer
         // catch turns into a silent skip of this whole LSS.
         rsLogicalControlUnitOperations lss = utility.getLSS(lssID);
         String[][] rawPPRCInfo = null;
         try
         {
            // The bulk peer info is indexed by volume number, so it must have an entry at every
            // index up to end; for a full scan that is 0xFF, or 256 entries.
            rawPPRCInfo = lss.getBulkPPRCPeerInfo();
         }
         catch (SystemException se)
         {
            throw new NICopyServicesServerException
               (2);
         }
         for (int volNumber=start; volNumber<=end; volNumber++)
         {
            // Volumes with an empty peer entry have no relationship and are skipped.
            if (rawPPRCInfo[volNumber].length <= 0)
            {
               continue;
            }
            gatherPeerInfo(new NIVolumeID(lssID,volNumber), startVolID,endVolID,
                              rawPPRCInfo[volNumber], out);
         }
      }
      catch (NIResourceNotFoundServerException rnfe)
      {
         // skip an lss if it is not found
         return;
      }
   }
   
   /**
    * Used by queryRelationship to gather the individual search results.
    */
   private void gatherPeerInfo(
      NIVolumeID port, NIVolumeID startVolID, NIVolumeID endVolID, String[] rawInfo,
      Vector out)
      throws NICopyServicesServerException
   {
      // Parses one volume's raw peer strings; nothing is added unless it has at least one
      // full-volume peer.
      wbCsPPRCVolumePeerGroupInfo peeringInfo =
         new wbCsPPRCVolumePeerGroupInfo();
      peeringInfo.fromStringArray(rawInfo);      
      if (peeringInfo.getNumberOfFullVolumePeers() <= 0)
      {
         return;
      }
      // Defaults used when a peer's control unit cannot be read.
      String name = "Unknown";
      long wwnn = 0;
      int ssid = -1;
      rsPhysicalControlUnitOperations pcu;
      NIESSID targetESS;
      NILSSID targetLSS;
      NIVolumeID targetVol;
      wbCsPPRCVolumePeerInfo peer;
      // The server is fetched once and reused for every peer lookup.
      rsVSServerOperations server=utility.getServer();
      for (Enumeration e = peeringInfo.getAllFullVolumePeers();
         e.hasMoreElements();)
      {
         peer = (wbCsPPRCVolumePeerInfo) e.nextElement();
         try
         {
            // The peer's control unit is found by its serial number to read its model, its WWNN
            // and the SSID of its LSS. Any failure resets all three to defaults, so the peer is
            // still reported with "Unknown", 0 and -1.
            pcu =
               (rsPhysicalControlUnitOperations)
               rsPhysicalControlUnitHelper.narrow(
                  server.getPhysicalControlUnitByName(
                     peer.getESSSerialNumber()));
            name = pcu.getMachineModel();
            wwnn = pcu.getMachineWWNN();
            ssid = ((rsLogicalControlUnitOperations)
               pcu.getLogicalControlUnit(peer.getLSSNumber())).getSSID();
         }
         catch (Exception he)
         {
            logger.throwable(he);
            name = "Unknown";
            wwnn = 0;
            ssid = -1;
         }
         // The peer's ESS id is built with a fixed literal machine type and the serial from the
         // peer info.
         targetESS = new NIESSID("2105",name,"Unknown",peer.getESSSerialNumber(),wwnn);
         targetLSS = new NILSSID(targetESS,peer.getLSSNumber(),ssid);
         targetVol = new NIVolumeID(targetLSS,peer.getVolumeNumber());
         // A target peer means the scanned volume is the primary, so the pair is (scanned volume,
         // peer). Otherwise the pair is reversed and the attribute is built with isSource false.
         if (peer.isTarget() == true)
         {
            NIResourceIDPair relationPair =
               new NIResourceIDPair(port, targetVol);
            out.add(new NIRelationshipImpl
                    (relationPair,
                     convertToPPRCAttribute(peer, true, null, null)));
         }
         else
         {
            // skip primaries inside the queried range, they are reported
            // from their own side
            if (endVolID != null && startVolID.compareTo(endVolID) != 0)
            {
               // The check runs only for a real range (non-null end that differs from the start).
               // For example, when scanning A..C, volume B's primary A lies in range and is
               // skipped here, because scanning A reports the same relationship as a source.
               if (targetVol.compareTo(startVolID) >= 0 &&
                   targetVol.compareTo(endVolID) <= 0)
               {
                  continue;
               }
            }
            NIResourceIDPair relationPair =
               new NIResourceIDPair(targetVol, port);
            out.add(new NIRelationshipImpl
                    (relationPair,
                     convertToPPRCAttribute(peer, false, null, null)));            
         }
      }
   }
   
   /**
    * Query the out of sync tracks 
    *
    * @param pairs the local volumes and remote volumes.
    *
    * @return The out of sync track count for each pair, -1 where no
    * matching relationship exists.
    *
    * @throws NIUnavailableServerException
    * @throws NIServerException
    * @throws NIUnsupportedException
    * @throws NIUnauthorizedServerException
    */
   public long[] queryCopyOutOfSync(
      NIResourceIDPair[] pairs)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
             NIUnauthorizedServerException
   {
      logger.trace("begin queryCopyOutOfSync");
      // Null or empty input is rejected before any volume is touched.
      if (pairs == null || pairs.length < 1) 
      {
         logger.error("No volumes supplied to query out of sync");
         throw new NIParameterInvalidServerException 
            (2, pairs);
      }
      rsVolume[] source = new rsVolume[pairs.length];
      NIVolumeID[] target = new NIVolumeID[pairs.length];
      long[] sync = new long[pairs.length];
      for (int i=0; i<pairs.length; i++) 
      {
         try {
            NIVolumeID volID =
               (NIVolumeID)pairs[i].getSource();
            // The refresh is requested for each source volume, and before its target is checked,
            // so it also happens for a pair that then fails with a null target.
            pprcRefresher.refreshVolume(volID);
            target[i] = (NIVolumeID)pairs[i].getTarget();
            if (target[i] == null)
            {
               logger.error("Invalid target volumeid["+i+"]");      
               throw new NIParameterInvalidServerException
                  (2,
                   pairs);
            }
            // Sources are resolved in a first pass, so a bad pair fails the call before any peer
            // info is read.
            source[i]=utility.getVolume(volID);
         }
         catch (ClassCastException cce) 
         {
            logger.throwable(cce);
            throw new NIParameterInvalidServerException 
               (2,
                pairs);
         }
      }
      outer: for (int i=0; i<source.length; i++) 
      {
         String[] rawPeerInfo;
         wbCsPPRCVolumePeerGroupInfo peeringInfo;
         try 
         {
            rawPeerInfo=((rsVolumeOperations)source[i]).getPPRCPeerInfo();
         }
         catch (SystemException se) 
         {
            logger.throwable(se);
            throw new NICopyServicesServerException
               (2);
         }
         // -1 marks a pair with no peer information.
         if (rawPeerInfo == null || rawPeerInfo.length <= 0)
         {
            sync[i]=-1;
            continue outer;
         }
         peeringInfo = new wbCsPPRCVolumePeerGroupInfo();
         peeringInfo.fromStringArray(rawPeerInfo);
         if (peeringInfo.getNumberOfFullVolumePeers() <= 0)
         {
            sync[i]=-1;
            continue outer;
         }
         Enumeration e=peeringInfo.getAllFullVolumePeers();
         // Unlike queryRelationship, the target's sequence, LSS and volume are not checked for
         // null or negative values here.
         String targetSeq=target[i].getLSS().getESS().getSequence();
         int targetLSS=target[i].getLSS().getLSSNumber();
         int targetVol=target[i].getVolNumber();
         while (e.hasMoreElements())
         {
            // Reset for each peer so the value stays -1 if nothing matches. Unlike
            // queryRelationship, there is no isTarget filter: any peer at the target address
            // counts.
            sync[i]=-1;
            wbCsPPRCVolumePeerInfo peer =
               (wbCsPPRCVolumePeerInfo)e.nextElement();
            if (peer.getVolumeNumber() == targetVol &&
                peer.getLSSNumber()    == targetLSS &&
                peer.getESSSerialNumber().equals(targetSeq))
            {
               // The matched peer's out-of-sync track count is stored, and the next pair is taken
               // at once.
               sync[i] = peer.getOutOfSyncTracks();
               continue outer;
            }
         }
      }
      return sync;
   }
   
   /**
    * Return a list of ESCON candidate connections from the first LSS to 
    * the target LSS. 
    *
    * @param source The source LSSID.
    * @param target The target LSSID.
    *
    * @throws NIUnavailableServerException
    * @throws NIServerException
    * @throws NIUnsupportedException
    * @throws NIUnauthorizedServerException
    */
   public NIESCONCandidateConnection[] queryESCONAvailableForPPRC
      (NILSSID source, NILSSID target)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
             NIUnauthorizedServerException
   {
      logger.trace("begin queryESCONAvailableForPPRC");
      wbCsBulkPath bulkPath = null;
      String srcSeq = null;
      String tgtSeq = null;
      String[] connections;
      int[] protocols;
      int[] connectionTypes; 
      String[] deviceInformation;
      String[] deviceSequenceNumbers;
      rsPhysicalControlUnitOperations pcu = null;
      Vector results = new Vector();
      // Switches reachable from the target ESS, keyed by device sequence number, each holding an
      // array of Integer port values; an empty table means no switch candidates.
      Hashtable targetSwitches = getTargetSwitches(target);
      pcu = utility.getPCU(source.getESS());
      try
      {
         // The connection strings come from getConnections while the types, device details and
         // protocols come from the bulk path data. All are indexed by connection.
         bulkPath = pcu.getBulkPathData();
         srcSeq = source.getESS().getSequence();
         tgtSeq = target.getESS().getSequence();
         connections = pcu.getConnections();
         connectionTypes = bulkPath.connectionTypes;
         deviceInformation = bulkPath.deviceInformation;
         deviceSequenceNumbers = bulkPath.deviceSequenceNumbers;
         protocols = bulkPath.protocols;
         // If the control unit reports no connections, no candidates are built and an empty array
         // is returned.
         if (connections != null)
         {
            // The arrays must line up: one sequence number and one type per connection, and 5
            // deviceInformation strings per connection.
            if (connectionTypes == null || deviceInformation == null ||
                deviceSequenceNumbers == null ||
                connections.length != deviceSequenceNumbers.length ||
                connections.length != connectionTypes.length ||
                (connections.length != (deviceInformation.length/5)))
            {
               logger.error("No valid physical path connections from server");
               throw new NICopyServicesServerException
                  (2);
            }
            for (int i=0; i<connections.length; i++)
            {
               // Type 1 with protocol 0 is the direct case; the device serial is compared from
               // index 5 onward, ignoring case, with the target ESS sequence.
               if (connectionTypes[i] == 1 && protocols[i] == 0)
               {
                  if (deviceSequenceNumbers[i].substring(5).equalsIgnoreCase(tgtSeq))
                  {
                     // direct connection to the target ESS
                     NIESCONPortID sourcePort = new NIESCONPortID
                        (source.getESS(),Integer.parseInt(connections[i],16));
                     NIESCONPortID targetPort = new NIESCONPortID
                        (target.getESS(),Integer.parseInt
                         (deviceInformation[i*CONNECTION_INFO_LENGTH +
                                           CONNECTION_PORT_TAG_INDEX],16));
                     NIESCONDirectCandidateConnectionImpl newCandidate = new
                        NIESCONDirectCandidateConnectionImpl
                        (sourcePort,targetPort,
                         (byte)target.getLSSNumber());
                     results.add(newCandidate);
                  }
               }
               else if (connectionTypes[i] == 0 &&
                        targetSwitches.containsKey(deviceSequenceNumbers[i]) &&
                        protocols[i] == 0)
               {
                  // Add the other target switch ports to the candidates.
                  Object switches[] = (Object[])targetSwitches.get
                     (deviceSequenceNumbers[i]);
                  // The switch port this source link enters is read as a byte, and a candidate is
                  // made for every other port the target has on that switch. For example, target
                  // ports {0x10, 0x22} with the link entering 0x10 yield only 0x22.
                  byte targetPort = (byte)Integer.parseInt
                     (deviceInformation[i * CONNECTION_INFO_LENGTH + CONNECTION_PORT_NAME_INDEX], 16);
                  byte switchPort;
                  for (int k=0; k<switches.length; k++)
                  {
                     // Both sides are narrowed to byte, so ports above 0x7F compare equal even
                     // though both become negative.
                     switchPort = (byte) ((Integer)switches[k]).intValue();
                     if (switchPort != targetPort)
                     {
                        NIESCONPortID sourcePort = new NIESCONPortID 
                           (source.getESS(), Integer.parseInt(connections[i],16));
                        // The switch id takes the manufacturer, type and model fields of the
                        // device block, in that order, plus the device serial.
                        NISwitchID tSwitch = new NISwitchID
                           (deviceInformation[i * CONNECTION_INFO_LENGTH + CONNECTION_MANUFACTURER_INDEX],
                            deviceInformation[i * CONNECTION_INFO_LENGTH + CONNECTION_TYPE_INDEX],
                            deviceInformation[i * CONNECTION_INFO_LENGTH + CONNECTION_MODEL_NUMBER_INDEX],
                            deviceSequenceNumbers[i]);
                        NISwitchPortID switchPortID = new NISwitchPortID(tSwitch, switchPort);
                        NIESCONSwitchCandidateConnectionImpl newCandidate = 
                           new NIESCONSwitchCandidateConnectionImpl
                           (sourcePort, switchPortID, (byte)target.getLSSNumber(), target.getESS());
                        results.add(newCandidate);
                     }
                  }
               }
            }
         }
      }
      catch (SystemException se)
      {
         logger.throwable(se);
         throw new NICopyServicesServerException
            (2);
      }
      NIESCONCandidateConnection[]
         candidates=new NIESCONCandidateConnection[results.size()];
      // The Vector contents are copied into a typed array of exactly the collected size.
      System.arraycopy
         (results.toArray(),0,candidates,0,candidates.length);
      logger.trace("queryESCONAvailability ends with ",(Object[])candidates);
      return candidates;
   }

   /**
    * Return a list of FCP candidate connections from the first LSS to 
    * the target LSS. 
    *
    * @param source The source LSSID.
    * @param target The target LSSID.
    *
    * @throws NIUnavailableServerException
    * @throws NIServerException
    * @throws NIUnsupportedException
    * @throws NIUnauthorizedServerException
    */
   public NIFCPCandidateConnection[] queryFCPAvailableForPPRC
      (NILSSID source, NILSSID target)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
             NIUnauthorizedServerException
   {
      logger.trace("begin queryFCPAvailableForPPRC");
      utility.getTaskManager();
      rsVSServerOperations server = utility.getServer();
      rsTask task = utility.getNewTask();
      // This task is only a query vehicle: it is processed so that the server can report FCP
      // connectivity for the LSS pair under the task's name.
      task.updateType2(12);
      NIFCPCandidateConnectionImpl newCandidate;
      utility.updateLSSPairTask
         (task, (NILSSID)source, (NILSSID)target, false, false);
      Vector results = new Vector();
      try 
      {
         // Unlike establish, a failed or unscheduled task here throws
         // NICopyServicesServerException instead of returning a result.
         if (utility.process(task) == false || utility.getConnection() == null)
         {
            logger.error("Could not create task");
            throw new NICopyServicesServerException
               (2);            
         }
         // The connection id is narrowed to int, and together with the task name it selects the
         // FCP connect data on the server.
         String[] stringFCPConnectInfo = server.getFCPConnect
            ((int)utility.getConnection().getConnectionID(),
             task.getName());        
         wbCsFCPConnect fcpInfo = new wbCsFCPConnect();
         fcpInfo.fromStringArray(stringFCPConnectInfo);
         // One candidate is built for each (source SAID, target SAID) pair. For example, source a
         // with targets [x, y] and source b with none give (a,x) and (a,y).
         int[] sourceAddresses = fcpInfo.getSourceSAIDs();
         if (sourceAddresses != null)
         {
            for (int i=0; i<sourceAddresses.length; i++)
            {
               NIFCPPortID sourcePort = new NIFCPPortID
                  (source.getESS(), sourceAddresses[i]);
               int[] targetAddresses =
                  fcpInfo.getTargetSAIDs(sourceAddresses[i]);
               if (targetAddresses != null && targetAddresses.length > 0)
               {
                  for (int j=0; j<targetAddresses.length; j++)
                  {
                     newCandidate = new NIFCPCandidateConnectionImpl
                        (sourcePort, new NIFCPPortID
                         (target.getESS(), targetAddresses[j]));
                     if (newCandidate != null)
                     {
                        results.add(newCandidate);
                     }
                  }
               }
            }
         }
      }
      catch (rsTaskManagerScheduleException tmse)
      {
         logger.error("FCP connection task failed");
         throw new NICopyServicesServerException
            (2);            
      }
      NIFCPCandidateConnection[]
         candidates=new NIFCPCandidateConnection[results.size()];
      System.arraycopy
         (results.toArray(),0,candidates,0,candidates.length);
      logger.trace("exit FCP query available with ",(Object[])candidates);
      return candidates;
   }

    /**
     * Query the logical paths associated with a particular host port.
     * 
     * @param localPorts List of NIHostPortID ports of interest.
     *
     * @return List of NILogicalPPRCPath objects representing the current paths.
     * 
     * @throws NIUnavailableServerException The server is unavailable.
     * @throws NIServerException Some error occurred within the server.
     * @throws NIUnsupportedException This method is not supported.
     * @throws NIUnauthorizedServerException Authentication error occurred.
     *
     */
   public NILogicalPPRCPath[] queryPPRCPath
      (NIHostPortID[] localPorts)
      throws NIUnavailableServerException, NIServerException,
             NIUnsupportedException, NIUnauthorizedServerException
   {
      Vector newPrimaryPaths = new Vector();
      NILogicalPPRCPathImpl newLogicalPath;
      String name = "Unknown";
      long wwnn = 0;
      String[] pathData;
      // Null or empty input is rejected before any control unit is read.
      if (localPorts == null || localPorts.length <= 0)
      {
         logger.error("Invalid parameter localPort",localPorts);
         throw new NIParameterInvalidServerException
            (2, localPorts);
      }
      rsVSServerOperations server = utility.getServer();
      rsPhysicalControlUnitOperations pcu;
      String pathPort;
      NIESSID targetESS; 
      for (int i=0; i<localPorts.length; i++)
      {
         pcu = utility.getPCU(localPorts[i].getESS());
         int end = localPorts[i].getPortID();
         // The port id is written as lowercase hex padded to 4 digits: 0x5 gives "0005", 0x1A
         // gives "001a", 0x123 gives "0123". Four or more digits still get one "0", so 0x1234
         // gives "01234".
         int len = Integer.toHexString(end).length();
         if (len == 1)
         {
            pathPort = "000";
         }
         else if (len == 2)
         {
            pathPort = "00";
         }
         else
         {
            pathPort = "0";
         }
         pathPort +=  Integer.toHexString(end);
         try
         {
            // Model and WWNN fall back to "Unknown" and 0 when the control unit cannot supply
            // them.
            name = pcu.getMachineModel();
            wwnn = pcu.getMachineWWNN();
         }
         catch (Exception he)
         {
            logger.throwable(he);
            name = "Unknown";
            wwnn = 0;
         }
         targetESS = new NIESSID
            (pcu.getMachineType(), name, "Unknown",
            pcu.getSequenceNumber(), wwnn);
         // Fewer than 384 strings (64 records of 6) is treated as bad input and fails the whole
         // query, including ports already read.
         pathData = pcu.getPaths(pathPort);
         if (pathData.length < 384)
         {
            logger.error("Invalid path information for host "+pathPort);
            throw new NIParameterInvalidServerException
               (2,
                localPorts);
         }
         // Records are read 6 strings at a time; a record whose first field is "undefined" ends
         // this port's list.
         for (int j=0; j < pathData.length; j += 6)
         {
            if (pathData[j].equalsIgnoreCase("undefined"))
            {
               break;
            }
            else
            {
               int ssid = -1;
               try
               {
                  // The local LSS number in field 5 is decimal; its SSID falls back to -1 if the
                  // control unit lookup fails or returns null.
                  rsLogicalControlUnitOperations lcu = 
                     (rsLogicalControlUnitOperations)
                     rsLogicalControlUnitHelper.narrow
                     (pcu.getLogicalControlUnit
                      (Integer.parseInt(pathData[j + PATH_LOCAL_LSS])));
                  if (lcu != null)
                  {
                     ssid = lcu.getSSID();
                  }
               }
               catch (Exception e)
               {
                  logger.throwable(e);
                  ssid = -1;
               }
               newLogicalPath = null;
               try
               {
                  // The target LSS is decimal, the target SSID is hex after a two-character
                  // prefix, the serial is taken from index 5, and the status comes from
                  // getPathStatus. A parse failure skips only this record.
                  newLogicalPath = new NILogicalPPRCPathImpl
                     (new NILSSID(localPorts[i].getESS(), 
                                  Integer.parseInt(pathData[j+PATH_LOCAL_LSS]),
                                  ssid),
                      Integer.parseInt(pathData[j+PATH_TARGET_LSS]),
                      Integer.parseInt
                      (pathData[j+PATH_TARGET_SSID].substring(2),16),
                      pathData[j+PATH_TARGET_SEQUENCE_NUMBER].substring(5),
                      localPorts[i],
                      getPathStatus(pathData[j+PATH_STATUS]));
               }
               catch (Exception nt)
               {
                  // Skip the error and move on.
                  logger.throwable(nt);
               }
               if (newLogicalPath != null)
               {
                  newPrimaryPaths.add(newLogicalPath);
               }
            }
         }
      }
      NILogicalPPRCPath[] out=
         new NILogicalPPRCPath[newPrimaryPaths.size()];
      System.arraycopy(newPrimaryPaths.toArray(),0,out,0,out.length);
      logger.trace("Logical paths end",(Object[])out);      
      return out;
   }      
    
    /**
     * Query a list of logical paths associated with certain LSS's.
     * 
     * @param localLSS The LSSIDs list.
     * @return List of NILogicalPPRCPath objects representing the current paths.
     * @throws NIUnauthorizedServerException Authentication error occurred.
     * @throws NIUnavailableServerException The server is unavailable.
     * @throws NIServerException Some error occurred within the server.
     * @throws NIUnsupportedException This method is not supported.
     */
   public NILogicalPPRCPath[] queryPPRCPath
      (NILSSID[] localLSS)
      throws NIUnavailableServerException, NIServerException,
             NIUnsupportedException, NIUnauthorizedServerException
   {
      Vector newPrimaryPaths = new Vector();
      rsPhysicalControlUnitOperations pcu;
      NIHostPortID sourcePort;
      String[] targetPort;
      int[] connectionType;
      int[] pprcProtocol;
      NILogicalPPRCPathImpl newLogicalPath;
      wbCsBulkPath bulkPath;
      if (localLSS == null || localLSS.length <= 0)
      {
         logger.error("source LSS invalid query paths");
         throw new NIParameterInvalidServerException
            (2, localLSS);
      }
      for (int i=0; i<localLSS.length; i++)
      {
         try
         {
            // Each LSS's control unit supplies parallel arrays: connections, types, protocols and
            // per-connection path records.
            pcu = utility.getPCU(localLSS[i].getESS());
            bulkPath = pcu.getBulkPathData();
            targetPort = bulkPath.connections;
            connectionType = bulkPath.connectionTypes;
            pprcProtocol = bulkPath.protocols;
            // A missing or mismatched connection list skips this LSS without error.
            if (targetPort == null || targetPort.length <= 0 ||
                connectionType == null || connectionType.length <= 0 ||
                connectionType.length != targetPort.length)
            {
               continue;
            }
            for (int j=0; j<targetPort.length; j++)
            {
               sourcePort = null;
               // Protocol 2 or 3 gives an FCP port, and otherwise type 0 or 1 gives an ESCON port.
               // Any other combination leaves sourcePort null, and the paths are still built with
               // it.
               if (pprcProtocol[j] == 2 || pprcProtocol[j] == 3)
               {
                  sourcePort = new NIFCPPortID(localLSS[i].getESS(),
                                               Integer.parseInt(targetPort[j],16));
               }
               else if (connectionType[j] == 1 || connectionType[j] == 0) {
                  sourcePort = new NIESCONPortID(localLSS[i].getESS(),
                                                 Integer.parseInt(targetPort[j],16));
               }
               // paths[j] holds the 6-string records carried over connection j.
               String[] pathData = bulkPath.paths[j];
               if (pathData != null && pathData.length > 0)
               {
                  for (int k=0; k < pathData.length; k += 6)
                  {
                     if (pathData[k].equalsIgnoreCase("undefined"))
                     {
                        break;
                     }                  
                     // Only records whose local LSS (decimal, field 5) equals the requested LSS
                     // number are turned into paths.
                     if (Integer.parseInt(pathData[k + PATH_LOCAL_LSS]) ==
                         localLSS[i].getLSSNumber())
                     {
                        newLogicalPath = null;
                        try
                        {
                           newLogicalPath = new NILogicalPPRCPathImpl
                              (localLSS[i],Integer.parseInt(pathData[k+PATH_TARGET_LSS]),
                               Integer.parseInt(pathData[k+PATH_TARGET_SSID].substring(2),16),
                               pathData[k+PATH_TARGET_SEQUENCE_NUMBER].substring(5),
                               sourcePort,
                               getPathStatus(pathData[k+PATH_STATUS]));
                        }
                        catch (Exception e)
                        {
                           // Skip the error and move on.
                           logger.throwable(e);
                        }
                        // Records that failed to parse left newLogicalPath null and are not added.
                        if (newLogicalPath != null)
                        {
                           newPrimaryPaths.add(newLogicalPath);
                        }
                     }
                  }
               }
            }
         }
         catch (NullPointerException nte)
         {
            // A NullPointerException anywhere while handling one LSS fails the whole query as an
            // invalid parameter.
            logger.throwable(nte);
            throw new NIParameterInvalidServerException
               (2, localLSS);
         }
      }
      NILogicalPPRCPath[] out =
         new NILogicalPPRCPath[newPrimaryPaths.size()];
      System.arraycopy(newPrimaryPaths.toArray(),0,out,0,out.length);
      logger.trace("Paths array end",(Object[])out);      
      return out;
   }
     
    /**
     * Refresh the ESCON connectivity.
     * 
     * @return The operation result.
     * @throws NIUnauthorizedServerException Authentication error occurred.
     * @throws NIUnavailableServerException The server is unavailable.
     * @throws NIServerException Some error occurred within the server.
     * @throws NIUnsupportedException This method is not supported.
     */
   public NIResult refreshESCONConnectivity()
      throws NIUnavailableServerException, NIServerException,
             NIUnsupportedException, NIUnauthorizedServerException
   {
      logger.trace("begin refreshESCONConnectivity");
      rsVSServerOperations server = utility.getServer();
      try
      {
         // Every control unit the server knows is asked to refresh; a null array or null entries
         // are passed over. The call then reports success with code 0.
         rsPhysicalControlUnit[] pcus = server.getAllPhysicalControlUnits();
         if (pcus == null)
         {
            // exit OK
         }
         else
         {
            for (int i=0; i<pcus.length; i++)
            {
               if (pcus[i] != null)
               {
                  ((rsPhysicalControlUnitOperations)pcus[i]).requestRefresh();
               }
            }
         }
         logger.trace("end refreshESCONConnectivity");
         return new NIResultImpl(true,0);
      }
      catch (SystemException se)
      {
         logger.throwable(se);
         throw new NICopyServicesServerException
            (0);
      }      
   }
   
   /**
    * Fill up the option hashtable.
    */
   private void createOptionHashtable()
   {
      // Several classes share a code: the terminate and suspend IssueTarget options both set 7,
      // and both Unconditional options set 15. NIPPRCEstablishPathConsistencyGroup's 8 is the code
      // resetConsistencyGroupLongBusy sets, and NIPPRCRemovePathFCP's 38 is the code establishPath
      // adds for FCP.
      optionTable.put(NIPPRCEstablishCascade.class,new Integer
                      (36));
      optionTable.put(NIPPRCEstablishCriticalMode.class,new Integer
                      (2));
      optionTable.put(NIPPRCEstablishExtendedDistance.class,new Integer
                      (17));
      optionTable.put(NIPPRCEstablishFailback.class,new Integer
                      (35));
      optionTable.put(NIPPRCEstablishFailover.class,new Integer
                      (34));
      optionTable.put(NIPPRCEstablishInitialCopyFull.class,new Integer
                      (3));
      optionTable.put(NIPPRCEstablishInitialCopyOutOfSync.class,new Integer
                      (4));
      optionTable.put(NIPPRCEstablishSecondaryReadEnabled.class,new Integer
                      (16));
      optionTable.put(NIPPRCEstablishSuspendAfterCreate.class, new Integer
                      (19));
      optionTable.put(NIPPRCTerminateIssueTarget.class, new Integer
                      (7));
      optionTable.put(NIPPRCTerminateUnconditional.class, new Integer
                      (15));
      optionTable.put(NIPPRCSuspendIssueTarget.class, new Integer
                      (7));
      optionTable.put(NIPPRCSuspendUnconditional.class, new Integer
                      (15));
      optionTable.put(NIPPRCEstablishPathConsistencyGroup.class, new Integer
                      (8));
      optionTable.put(NIPPRCEstablishPathForceReplace.class, new Integer
                      (6));
      optionTable.put(NIPPRCRemovePathFCP.class,new Integer
                      (38));
      optionTable.put(NIPPRCRemovePathForceIfPairsExist.class,new Integer
                      (33));
   }

   /**
    * The lookup uses each option's exact runtime class, so a subclass not in the table adds
    * nothing. The array and its elements must be non-null, because length and getClass are called
    * on them.
    */
   private wbCsTaskOptions
      convertPPRCOptions(NIOption[] options)
   {
      wbCsTaskOptions newOptions = new wbCsTaskOptions();
      Integer thisOption;
      Object classType=null;
      for (int i=0; i<options.length; i++)
      {
         thisOption = (Integer)optionTable.get(options[i].getClass());
         if (thisOption != null)
         {
            newOptions.setOption((int)thisOption.intValue());
         }
         thisOption = null;
      }
      return newOptions;
   }
   
   /**
    * Builds the attribute object for one peer. isSource chooses whether the duplex, copy-pending
    * and suspended flags go into the primary or the secondary slots, and the two optional group
    * infos fill the cascade fields.
    */
   private static NIPPRCAttributeImpl convertToPPRCAttribute
      (wbCsPPRCVolumePeerInfo peerInfo, boolean isSource,
       wbCsPPRCVolumePeerGroupInfo peerGroupInfo,
       wbCsPPRCVolumePeerGroupInfo consistencyGroupInfo)
   {
      // Defaults: suspendRC is 1 when the peer is not suspended, and each cascade field is 2 when
      // its group info is not supplied; a supplied group gives 1 or 0.
      int suspendRC = 1;
      String suspendRCString = null;
      int primaryWasCascaded = 2;
      int secondaryIsCascade = 2;
      if (peerInfo.isSuspended() == true)
      {
         suspendRCString = peerInfo.getSuspendRCkey();
         // The suspend key is matched ignoring case, so "suspend_rc_0x0a" gives 10; a suspended
         // peer with any key outside 0x03 to 0x0A gets 0.
         if (suspendRCString.equalsIgnoreCase("SUSPEND_RC_0x03"))
         {
            suspendRC = 3;
         }
         else if (suspendRCString.equalsIgnoreCase("SUSPEND_RC_0x04"))
         {
            suspendRC = 4;
         }
         else if (suspendRCString.equalsIgnoreCase("SUSPEND_RC_0x05"))
         {
            suspendRC = 5;
         }
         else if (suspendRCString.equalsIgnoreCase("SUSPEND_RC_0x06"))
         {
            suspendRC = 6;
         }
         else if (suspendRCString.equalsIgnoreCase("SUSPEND_RC_0x07"))
         {
            suspendRC = 7;
         }
         else if (suspendRCString.equalsIgnoreCase("SUSPEND_RC_0x08"))
         {
            suspendRC = 8;
         }
         else if (suspendRCString.equalsIgnoreCase("SUSPEND_RC_0x09"))
         {
            suspendRC = 9;
         }
         else if (suspendRCString.equalsIgnoreCase("SUSPEND_RC_0x0A"))
         {
            suspendRC = 10;
         }
         else
         {
            suspendRC = 0;         
         }
      }
      if (peerGroupInfo != null)
      {
         if (peerGroupInfo.isThisVolumeCascaded() == true)
         {
            primaryWasCascaded = 1;
         }
         else
         {
            primaryWasCascaded = 0;
         }
      }
      if (consistencyGroupInfo != null)
      {
         if (consistencyGroupInfo.isThisVolumeCascaded() == true)
         {
            secondaryIsCascade = 1;
         }
         else
         {
            secondaryIsCascade = 0;
         }
      }
      // Each state flag fills only the slot for its side, and the other slot is false. For
      // example, with isSource false and a full duplex peer, the fifth argument is true and the
      // third is false.
      NIPPRCAttributeImpl newAttribute = new NIPPRCAttributeImpl
         (peerInfo.isExtendedDist(), peerInfo.isSynchronous(),
          isSource?peerInfo.isFullDuplex():false,
          isSource?peerInfo.isCopyPending():false,
          !isSource?peerInfo.isFullDuplex():false,
          !isSource?peerInfo.isCopyPending():false,
          isSource?peerInfo.isSuspended():false,
          !isSource?peerInfo.isSuspended():false,
          peerInfo.isReadFromSec(),primaryWasCascaded,secondaryIsCascade,
          peerInfo.isVolConfigured(),
          suspendRC,
          peerInfo.getWhenSyncedDate());
      return newAttribute;
   }
    
   /**
    * Checks that there are 1 to 8 candidate connections, all FCP or all non-FCP, running from the
    * source ESS to the target ESS, and writes their port pairs to the task. Each element must be
    * an NIPPRCCandidateConnectionImpl, because it is cast to that class to read the attached ESS
    * and destination address.
    */
   private static void udpatePaths
      (rsTask task, NIPPRCCandidateConnection[] candidateConnections,
       NILSSID source, NILSSID target)
      throws NIServerException
   {
      logger.trace("begin updatePaths");
      boolean usingFCP = false;
      if (candidateConnections == null || candidateConnections.length < 1 ||
          candidateConnections.length > MAXIMUM_PATHS_PER_ESTABLISH)
      {
         logger.error("No connections provide to update paths");
         throw new NIParameterInvalidServerException 
            (2,
             candidateConnections);
      }
      // The first connection fixes the kind; any later connection of the other kind fails the
      // whole call.
      if (candidateConnections[0] instanceof NIFCPCandidateConnection)
      {
         usingFCP = true;
      }
      String[] sourcePorts = new String[candidateConnections.length];
      String[] targetPorts = new String[candidateConnections.length];
      for (int i=0; i<candidateConnections.length; i++)
      {
         boolean connectionIsFCP =
            candidateConnections[i] instanceof NIFCPCandidateConnection;
         if ((usingFCP == true && connectionIsFCP == false) ||
             (usingFCP == false && connectionIsFCP == true))
         {
            logger.error("both FCP and ESCON supplied to update paths invalid");
            throw new NIParameterInvalidServerException 
               (2,
                candidateConnections);
         }
         NIHostPortID thisSource =
            candidateConnections[i].getSourcePort();
         NIESSID thisTarget =
            ((NIPPRCCandidateConnectionImpl)candidateConnections[i]).getAttachedESS();
         try 
         {
            // The source port's ESS serial must match the source, and the attached ESS serial must
            // match the target, ignoring case. A null anywhere along these chains is reported as
            // an invalid parameter.
            if (thisSource.getESS().getSequence().equalsIgnoreCase
                (source.getESS().getSequence()) &&
                thisTarget.getSequence().equalsIgnoreCase
                (target.getESS().getSequence()))
            {
               // The source port is written as lowercase hex without padding, so port 26 becomes
               // "1a".
               sourcePorts[i] = Integer.toHexString(thisSource.getPortID());
               targetPorts[i] =
                  ((NIPPRCCandidateConnectionImpl)candidateConnections[i]).getLinkDestinationAddress();
               continue;
            }
            logger.error("candidate connetions do not match source/target provided");
            throw new NIParameterInvalidServerException
               (2,
                candidateConnections);
         }
         catch (NullPointerException npe)
         {
            logger.throwable(npe);
            throw new NIParameterInvalidServerException
               (2,
                candidateConnections);
         }
      }
      try {
         // sourcePorts[i] and targetPorts[i] describe the same link, so the two arrays stay
         // index-aligned.
         task.definePaths(sourcePorts,targetPorts);
      }
      catch (rsTaskTargetException tte) 
      {
         // ignore it
      }
      logger.trace("end updatePaths");
   }

   private int getPathStatus(String inStatus)
   {
      // Determine the status of the path
      int status = 65535;            
      // Any occurrence of "Established" gives status 1, whatever else the text holds.
      int index = inStatus.indexOf("Established");
      if (index >= 0)
      {
         status = 1;
      }
      else
      {
         // The hex code runs from just past "reason code = " (14 characters) to two characters
         // before the end. For example, "X (reason code = 1A)." yields "1A", which is 26. Missing
         // text or a parse failure leaves 65535.
         index = inStatus.indexOf("reason code = ");
         if (index >= 0)
         {
            try
            {
               status = 
                  Integer.valueOf
                  (inStatus.substring(index + 14, inStatus.length() - 2),
                   16).intValue();
            }
            catch (Exception e)
            {
               logger.throwable(e);
               status = 65535;
            }
         }
      }
      return status;
   }

   private Hashtable getTargetSwitches(NILSSID target)
      throws NIParameterInvalidServerException
   {
      logger.trace("getTargetSwithces begin");
      Hashtable result = new Hashtable();
      int[] connectionTypes;
      String[] deviceSequences;
      String[] deviceInformation;
      // A null target or target ESS is rejected before any control unit lookup.
      if (target == null || target.getESS() == null)
      {
         logger.error("Invalid target ESS when getting target switches");
         throw new NIParameterInvalidServerException
            (2, target);
      }
      wbCsBulkPath pathData = null;
      try
      {
         // Reads the target ESS's own connections; only its type 0 connections start switch
         // groups.
         rsPhysicalControlUnitOperations pcu = utility.getPCU(target.getESS());
         pathData = pcu.getBulkPathData();
         connectionTypes = pathData.connectionTypes;
         deviceSequences = pathData.deviceSequenceNumbers;
         deviceInformation = pathData.deviceInformation;
         if (connectionTypes == null || deviceSequences == null ||
             connectionTypes.length != deviceSequences.length)
         {
            logger.debug_detailed("No target switch connections exist");
         }
         else
         {
            Vector switchPorts;
            for (int i=0; i<connectionTypes.length; i++)
            {
               // The first connection seen for each device serial starts a group. The inner scan
               // then collects the port-name field of every later connection with that serial,
               // ignoring case, without rechecking the type.
               if (connectionTypes[i] == 0 && deviceSequences[i] != null &&
                   result.containsKey(deviceSequences[i]) == false)
               {
                  switchPorts = new Vector();
                  int j=i;
                  for (j=i; j<connectionTypes.length; j++)
                  {
                     if (deviceSequences[i].equalsIgnoreCase(deviceSequences[j]))
                     {
                        // The hex port is narrowed to byte before boxing, so "FF" is stored as -1;
                        // queryESCONAvailableForPPRC narrows its ports the same way, so
                        // comparisons stay consistent.
                        switchPorts.add(new Integer((byte)Integer.parseInt
                                                    (deviceInformation[j * CONNECTION_INFO_LENGTH +
                                                                      CONNECTION_PORT_NAME_INDEX], 16)));
                     }
                  }
                  // Stored as an Object array of Integer, which queryESCONAvailableForPPRC casts
                  // back per element.
                  result.put(deviceSequences[i], switchPorts.toArray());
                  switchPorts = null;
               }
            }
         }         
      }
      catch (NIServerException nse)
      {
         // Server errors are only logged, and whatever was built so far is returned, so the ESCON
         // query goes on with fewer or no switch candidates.
         logger.throwable(nse);
      }
      catch (SystemException se)
      {
         logger.throwable(se);
      }
      logger.trace("getTargetSwitches end");
      return result;
   }
}
