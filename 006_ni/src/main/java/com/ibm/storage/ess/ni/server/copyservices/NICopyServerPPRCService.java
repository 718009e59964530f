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
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NISwitchID;
import com.ibm.storage.ess.ni.identifiers.NISwitchPortID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.application.results.NICandidateConnectionResult;
import com.ibm.storage.ess.ni.application.results.NICopyServicesQueryResult;
import com.ibm.storage.ess.ni.application.results.NILogicalPathQueryResult;
import com.ibm.storage.ess.ni.application.results.NIQueryOutOfSyncResult;
import com.ibm.storage.ess.ni.results.NICandidateConnectionResultImpl;
import com.ibm.storage.ess.ni.results.NICopyServicesQueryResultImpl;
import com.ibm.storage.ess.ni.results.NILogicalPathQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryOutOfSyncResultImpl;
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

import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TreeSet;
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
import rsCopyServices.wbCsVolumePeerGroupInfo;
import rsCopyServices.wbCsVolumePeerInfo;

public class NICopyServerPPRCService implements NIPPRCService
{
    /**
     * Orders relationships by NIResourceIDPair.compareTo on their pairs; the TreeSet in the range
     * query uses it, so two relationships with the same source/target pair count as one entry and
     * the returned array comes out sorted by pair.
     */
    private static final Comparator RELATIONSHIP_COMPARATOR = new Comparator() {
		public int compare(Object a, Object b) {
			return ((NIRelationship)a).getResourcePair().compareTo(((NIRelationship)b).getResourcePair());
		}
	};
	
	private static final Logger logger = NILoggerFactory.getLogger(NICopyServerPPRCService.class);
	
	/**
	 * Upper bound on the candidate connections udpatePaths accepts for one establishPath call; an
	 * array of nine or more connections is rejected as an invalid parameter.
	 */
	public static final int MAXIMUM_PATHS_PER_ESTABLISH = 8;

	// Destination sequence number, ESS SSID, destination port, LSS number, return code, source LSS.
	private static final int  PATH_TARGET_SEQUENCE_NUMBER = 0;
	/**
	 * Each logical path arrives as a run of seven strings and the path loops step by 7, so field f
	 * of the path starting at j is element j+f; offset 6, which has no constant, holds the
	 * secondary WWNN read by processSecondaryWWN.
	 */
	private static final int  PATH_TARGET_SSID			  = 1;
	private static final int  PATH_TARGET_PORT            = 2;
	private static final int  PATH_TARGET_LSS             = 3;
	private static final int  PATH_STATUS	              = 4;
	private static final int  PATH_LOCAL_LSS              = 5;
	/**
	 * Bulk path deviceInformation holds this many strings per connection, so a field of connection
	 * i sits at i*5 plus one of the indices below; for example the port tag of connection 2 is
	 * element 14.
	 */
	private static final int  CONNECTION_INFO_LENGTH        = 5;
	private static final int  CONNECTION_MANUFACTURER_INDEX = 0;
	private static final int  CONNECTION_MODEL_NUMBER_INDEX = 1;
	private static final int  CONNECTION_PORT_NAME_INDEX    = 2;
	private static final int  CONNECTION_TYPE_INDEX         = 3;
	private static final int  CONNECTION_PORT_TAG_INDEX     = 4;

	/**
	 * Gives every service call its task manager, volume, LSS and PCU lookups, task processing and
	 * task-to-result conversion.
	 */
	private NICopyServerUtilities utility = null;
	/**
	 * Created and started once by the constructor; syncQueryRelationship and queryCopyOutOfSync
	 * ask it to refresh volumes before peer info is read.
	 */
	private NIVolumeCopyStateRefresher pprcRefresher = null;
	/**
	 * Maps each NIOption subclass to its numeric task option code; filled by createOptionHashtable
	 * during construction and only read afterwards, by convertPPRCOptions.
	 */
	private Hashtable optionTable = new Hashtable();
	/**
	 * Pool of reusable rsTask objects; each method that takes a task hands it back with
	 * releaseTask in a finally block.
	 */
	private NICopyServicesTaskPool taskPool = null;
	
	/**
	 * The option table is filled here, before any public call can reach convertPPRCOptions, and
	 * the refresher is already running when the constructor returns.
	 */
	public NICopyServerPPRCService(NICopyServerUtilities copyUtility)
	{
		this.utility = copyUtility;
		pprcRefresher = new NIVolumeCopyStateRefresher(2, copyUtility);
		this.pprcRefresher.start();
		createOptionHashtable();
		this.taskPool = copyUtility.getPool();
	}
	
	// Implementation of NIPPRCService.
	public NICopyResult[] establish(NIResourceIDPair[] volumePairs,
									NIPPRCEstablish[] options)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
	{
		// Pairs are validated before any task is taken; the value returned by getTaskManager is
		// not kept, and tasks come from taskPool below.
		utility.validatePairs(volumePairs);
		utility.getTaskManager();
		
		/*
		 * Values are the volume pairs grouped per subtask.
		 */
		Hashtable subtaskMap = utility.sortVolumeSubtasks(volumePairs);
		// Sized to the number of input pairs; group results are copied in back to back and
		// resultIndex marks the next free slot.
		NICopyResult[] completeResult = null;
		int resultIndex = 0;
		if (volumePairs != null)
		{
			completeResult = new NICopyResult[volumePairs.length];
		}
		// Both arrays are indexed by the same taskCounter, so entry k of the processTasks result
		// can be matched with its task and with the pair group it covers.
		rsTask[] establishTasks = new rsTask[subtaskMap.size()];
		NIResourceIDPair[][] pairsInTasks = new NIResourceIDPair[subtaskMap.size()][];
		int taskCounter = 0;
		Enumeration pairGroups = subtaskMap.elements();
		Vector pairs = null;
		NIResourceIDPair[] subGroup = null;
		Object[] taskResult = null;
		try
		{
			// One task per group; results are laid out group by group in the Hashtable's
			// enumeration order, so they need not follow the order of volumePairs.
			while (pairGroups.hasMoreElements())
			{
				pairs = (Vector)pairGroups.nextElement();
				subGroup = new NIResourceIDPair[pairs.size()];
				pairs.toArray(subGroup);
				NICopyResult[] establishResults = new NICopyResult[subGroup.length];
				logger.trace("begin establish");
				rsTask establishTask = taskPool.getTask();
				// Stored as soon as it is taken so the finally block hands it back even when an
				// option check below throws.
				establishTasks[taskCounter] = establishTask;
				
				establishTask.updateType2(1);
				// Endpoints are set before the option checks because those checks read the task's
				// source and target logical addresses.
				utility.updateVolumePairTask(establishTask, subGroup, false, false);
				establishTask.defineConduitInfo("undefined", -1);
				
				// The check runs inside the loop, but an invalid set throws before processTasks is
				// reached, so no task of this call runs.
				if(!NIPPRCEstablish.validate(options))
				{
					// The supplied options are not valid PPRC establish options.
					logger.error("Invalid option parameters");
					throw new NIParameterInvalidServerException(2, options);
				}
				// Code 2 is the value NIPPRCEstablishCriticalMode maps to and code 16 is
				// NIPPRCEstablishSecondaryReadEnabled, per createOptionHashtable.
				wbCsTaskOptions taskOptions = convertPPRCOptions(options);
				// Critical mode is refused when wbCsUtil.isLSSFixedBlock holds for either the
				// source or the target logical address of this group.
				if(taskOptions.hasOption(2)&&
						(wbCsUtil.isLSSFixedBlock(establishTask.getSourceLogicalAddress()) ||
								wbCsUtil.isLSSFixedBlock(establishTask.getTargetLogicalAddress())))
				{
					logger.error("critical volume model cannot be supplied with FB volumes");
					throw new NIParameterInvalidServerException(2, options);
				}
				// Secondary read is refused when either endpoint address is CKD, so it only passes
				// when both sides are not CKD.
				if(taskOptions.hasOption(16)
						&& (wbCsUtil.isLSSCKD(establishTask.getSourceLogicalAddress()) ||
						  wbCsUtil.isLSSCKD(establishTask.getTargetLogicalAddress())))
				{
					logger.error("read from secondary cannot be supplied with CKD volumes");
					throw new NIParameterInvalidServerException(2, options);
				}
				
				// Option codes are applied last, after both option checks have passed for this
				// group.
				establishTask.updateTaskOptions(taskOptions.getOptions());
				pairsInTasks[taskCounter] = subGroup;
				establishTasks[taskCounter] = establishTask;
				taskCounter++;
			}
			// Process all establish tasks. Get a boolean result for success/failure. 
			try
			{
				// Returns one entry per task, either a Boolean success flag or the Exception that
				// task raised; a CORBA SystemException from the call as a whole becomes
				// NICopyServicesServerException with code 2.
				taskResult = utility.processTasks(establishTasks);
			}
			catch (SystemException e)
			{
				logger.throwable(e);
				throw new NICopyServicesServerException(2);
			}
			for (int resultCounter = 0; resultCounter < taskResult.length; resultCounter++)
			{
				NICopyResult[] subResult = null;
				try
				{
					// The Boolean cast chooses the path: a flag is converted together with the
					// task's completion data, while a non-Boolean entry throws ClassCastException
					// and is reported as the Exception it holds.
					subResult = utility.convertTaskCompletionToResult(pairsInTasks[resultCounter], establishTasks[resultCounter],
																	  ((Boolean)taskResult[resultCounter]).booleanValue());
				}
				catch (ClassCastException cce)
				{
					subResult = utility.convertExceptionToResult(pairsInTasks[resultCounter], (Exception)taskResult[resultCounter]);
				}
				// For example, groups of three and two pairs fill slots 0 to 2 and then 3 to 4 of
				// completeResult.
				System.arraycopy(subResult, 0, completeResult, resultIndex, subResult.length);
				resultIndex += subResult.length;
			}
			
		} finally {
            // Runs on both normal return and exception, so no pooled task stays checked out after
            // the call.
            for (int index = 0; index < establishTasks.length; ++index) {
                taskPool.releaseTask(establishTasks[index]);
            }
        }
		return completeResult;
	}

	// Implementation of NIPPRCService.
	public NICopyResult[] terminate(NIResourceIDPair[] volumePairs,
									NIPPRCTerminate[] options)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
	{
		// Same group-per-task flow as establish with task type 4; here options are applied before
		// the pairs because the issue-on-target and unconditional codes decide the flags passed to
		// updateVolumePairTask.
		logger.trace("begin terminate");
		utility.validatePairs(volumePairs);
		utility.getTaskManager();
		
		/*
		 * Values are the volume pairs grouped per subtask.
		 */
		Hashtable subtaskMap = utility.sortVolumeSubtasks(volumePairs);
		NICopyResult[] completeResult = null;
		int resultIndex = 0;
		if (volumePairs != null)
		{
			completeResult = new NICopyResult[volumePairs.length];
		}
		rsTask[] terminateTasks = new rsTask[subtaskMap.size()];
		NIResourceIDPair[][] pairsInTasks = new NIResourceIDPair[subtaskMap.size()][];
		int taskCounter = 0;
		Enumeration pairGroups = subtaskMap.elements();
		Vector pairs = null;
		NIResourceIDPair[] subGroup = null;
		Object[] taskResult = null;
		try
		{
			while (pairGroups.hasMoreElements())
			{
				pairs = (Vector)pairGroups.nextElement();
				subGroup = new NIResourceIDPair[pairs.size()];
				pairs.toArray(subGroup);
				NICopyResult[] terminateResults = new NICopyResult[subGroup.length];
				logger.trace("begin terminate");
				rsTask terminateTask = taskPool.getTask();
				terminateTasks[taskCounter] = terminateTask;
				terminateTask.updateType2(4);
				// As in establish, an invalid option set throws before processTasks, so no
				// terminate task runs.
				if(!NIPPRCTerminate.validate(options))
				{
					// The supplied options are not valid PPRC terminate options.
					logger.error("Invalid PPRC terminate options");
					throw new NIParameterInvalidServerException(2, options);
				}
				wbCsTaskOptions taskOptions = convertPPRCOptions(options);
				terminateTask.updateTaskOptions(taskOptions.getOptions());
				// Codes 7 and 15 are what NIPPRCTerminateIssueTarget and
				// NIPPRCTerminateUnconditional map to in optionTable.
				boolean issueOnTarget = taskOptions.hasOption(7);
				boolean unconditional = taskOptions.hasOption(15);
				// Both flags need the unconditional option: IssueTarget plus Unconditional gives
				// (true, false), Unconditional alone gives (false, true), and IssueTarget alone or
				// no option gives (false, false).
				utility.updateVolumePairTask(terminateTask, subGroup, ((issueOnTarget & unconditional)), (!issueOnTarget & unconditional));
				terminateTask.defineConduitInfo("undefined", -1);
				
				pairsInTasks[taskCounter] = subGroup;
				terminateTasks[taskCounter] = terminateTask;
				taskCounter++;
			}
			// Process all terminate tasks. Get a boolean result for success/failure.
			try
			{
				// processTasks yields one Boolean or Exception per task, in the same order as
				// terminateTasks and pairsInTasks.
				taskResult = utility.processTasks(terminateTasks);
			}
			catch (SystemException e)
			{
				logger.throwable(e);
				throw new NICopyServicesServerException(2);
			}
			for (int resultCounter = 0; resultCounter < taskResult.length; resultCounter++)
			{
				NICopyResult[] subResult = null;
				try
				{
					// A Boolean entry is converted with the task's completion data; any other
					// entry raises ClassCastException and is handled as an Exception.
					subResult = utility.convertTaskCompletionToResult(pairsInTasks[resultCounter], terminateTasks[resultCounter],
																	  ((Boolean)taskResult[resultCounter]).booleanValue());
				}
				catch (ClassCastException cce)
				{
					subResult = utility.convertExceptionToResult(pairsInTasks[resultCounter], (Exception)taskResult[resultCounter]);
				}
				// Groups are copied back to back, so results follow group order rather than input
				// order.
				System.arraycopy(subResult, 0, completeResult, resultIndex, subResult.length);
				resultIndex += subResult.length;
			}
			
		} finally {
            // Releases the tasks whether the method returns or throws.
            for (int index = 0; index < terminateTasks.length; ++index) {
                taskPool.releaseTask(terminateTasks[index]);
            }
        }
		return completeResult;
	}

	// Implementation of NIPPRCService.
	public NICopyResult[] suspend(NIResourceIDPair[] volumePairs,
								  NIPPRCSuspend[] options)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
	{
		// Mirrors terminate with task type 3; NIPPRCSuspendIssueTarget and
		// NIPPRCSuspendUnconditional share codes 7 and 15 with the terminate options, so the same
		// flag derivation applies.
		logger.trace("begin suspend");
		utility.validatePairs(volumePairs);
		utility.getTaskManager();
		
		/*
		 * Values are the volume pairs grouped per subtask.
		 */
		Hashtable subtaskMap = utility.sortVolumeSubtasks(volumePairs);
		NICopyResult[] completeResult = null;
		int resultIndex = 0;
		if (volumePairs != null)
		{
			completeResult = new NICopyResult[volumePairs.length];
		}
		rsTask[] suspendTasks = new rsTask[subtaskMap.size()];
		NIResourceIDPair[][] pairsInTasks = new NIResourceIDPair[subtaskMap.size()][];
		int taskCounter = 0;
		Enumeration pairGroups = subtaskMap.elements();
		Vector pairs = null;
		NIResourceIDPair[] subGroup = null;
		Object[] taskResult = null;
		try
		{
			while (pairGroups.hasMoreElements())
			{
				pairs = (Vector)pairGroups.nextElement();
				subGroup = new NIResourceIDPair[pairs.size()];
				pairs.toArray(subGroup);
				NICopyResult[] suspendResults = new NICopyResult[subGroup.length];
				logger.trace("begin suspend");
				rsTask suspendTask = taskPool.getTask();
				suspendTasks[taskCounter] = suspendTask;
				suspendTask.updateType2(3);
				
				// Rejected options throw before processTasks, so a bad option set suspends
				// nothing.
				if(!NIPPRCSuspend.validate(options))
				{
					// The supplied options are not valid PPRC suspend options.
					logger.error("Invalid PPRC suspend options");
					throw new NIParameterInvalidServerException(2, options);
				}
				wbCsTaskOptions taskOptions = convertPPRCOptions(options);
				suspendTask.updateTaskOptions(taskOptions.getOptions());
				boolean issueOnTarget = taskOptions.hasOption(7);
				boolean unconditional = taskOptions.hasOption(15);
				// IssueTarget alone leaves both flags false; it only changes the call when
				// Unconditional is also present.
				utility.updateVolumePairTask(suspendTask, subGroup, ((issueOnTarget & unconditional)), (!issueOnTarget & unconditional));
				suspendTask.defineConduitInfo("undefined", -1);
				
				pairsInTasks[taskCounter] = subGroup;
				suspendTasks[taskCounter] = suspendTask;
				taskCounter++;
			}
			// Process all suspend tasks. Get a boolean result for success/failure.
			try
			{
				// Outcomes come back in task order, one Boolean or Exception per group.
				taskResult = utility.processTasks(suspendTasks);
			}
			catch (SystemException e)
			{
				logger.throwable(e);
				throw new NICopyServicesServerException(2);
			}
			for (int resultCounter = 0; resultCounter < taskResult.length; resultCounter++)
			{
				NICopyResult[] subResult = null;
				try
				{
					// A non-Boolean outcome drops into the ClassCastException handler and is
					// converted as an exception result for the whole group.
					subResult = utility.convertTaskCompletionToResult(pairsInTasks[resultCounter], suspendTasks[resultCounter],
																	  ((Boolean)taskResult[resultCounter]).booleanValue());
				}
				catch (ClassCastException cce)
				{
					subResult = utility.convertExceptionToResult(pairsInTasks[resultCounter], (Exception)taskResult[resultCounter]);
				}
				// resultIndex advances by each group's size, so the array fills without gaps.
				System.arraycopy(subResult, 0, completeResult, resultIndex, subResult.length);
				resultIndex += subResult.length;
			}
			
		} finally {
            // Runs on both success and failure, handing every task back to the pool.
            for (int index = 0; index < suspendTasks.length; ++index) {
                taskPool.releaseTask(suspendTasks[index]);
            }
        }
		return completeResult;
	}

	// Implementation of NIPPRCService.
	public NICopyResult establishPath(NILSSID aSourceLSS,
									  NILSSID aTargetLSS,
									  NIPPRCEstablishPath[] options,
									  NIPPRCCandidateConnection[] aConnections)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
	{
		// The target LSS is checked before the source, so when both are invalid the exception
		// names the target.
		if (!aTargetLSS.isValid())
		{
			logger.warning("invalid target lss: " + aTargetLSS, "NICopyServerPPRCService",
						   "establishPath", null);
			throw new NIParameterInvalidServerException(2, aTargetLSS, "invalid target LSS");
		}
		else if (!aSourceLSS.isValid())
		{
			logger.warning("invalid source lss: " + aSourceLSS, "NICopyServerPPRCService",
						   "establishPath", null);
			throw new NIParameterInvalidServerException(2, aSourceLSS, "invalid source LSS");
		}
		logger.trace("begin establish paths");
		utility.getTaskManager();
		// Declared outside the try so the finally block can release it.
		rsTask establishPathTask = null;
		try
		{
			establishPathTask = taskPool.getTask();
			establishPathTask.updateType2(6);

			utility.updateLSSPairTask(establishPathTask, aSourceLSS, aTargetLSS, false, false);
			// udpatePaths checks the connections (one to eight, all FCP or all non-FCP, ESS
			// sequences matching the two LSSs) and defines the adapter lists on the task before
			// the options are examined.
			udpatePaths(establishPathTask, aConnections, aSourceLSS, aTargetLSS);
			if(!NIPPRCEstablishPath.validate(options))
			{
				// The supplied options are not valid PPRC establish path options.
				logger.error("Invalid establish path options");
				throw new NIParameterInvalidServerException(2, options);
			}
			wbCsTaskOptions taskOptions = convertPPRCOptions(options);
			// Indexing element 0 cannot fail here because udpatePaths already rejected a null or
			// empty array; for FCP connections code 38, the value NIPPRCRemovePathFCP maps to, is
			// set.
			if (aConnections[0] instanceof NIFCPCandidateConnection)
			{
				taskOptions.setOption(38);
				if (wbCsUtil.isLSSCKD(aSourceLSS.getLSSNumber()) !=
				    wbCsUtil.isLSSCKD(aTargetLSS.getLSSNumber()))
				{
					// Code 68 is added only when exactly one of the two LSS numbers is CKD by
					// wbCsUtil.isLSSCKD.
					taskOptions.setOption(68);
				}
			}
			establishPathTask.updateTaskOptions(taskOptions.getOptions());
			establishPathTask.defineConduitInfo("undefined", -1);
			// The LSS pair is wrapped as a one-element group so the shared conversion helpers can
			// be reused; element 0 of their result is the single answer.
			NIResourceIDPair[] subGroup = new NIResourceIDPair[1];
			subGroup[0] = new NIResourceIDPair(aSourceLSS, aTargetLSS);
			try
			{
				boolean taskResult = utility.process(establishPathTask);
				logger.trace("task processed successfully");
				return utility.convertTaskCompletionToResult(subGroup, establishPathTask, taskResult)[0];
			}
			catch (rsTaskManagerScheduleException tmse)
			{
				logger.trace("task processed unsuccessfully");
				return utility.convertExceptionToResult(subGroup, tmse)[0];
			}
		} finally {
            taskPool.releaseTask(establishPathTask);
        }
	}

	// Implementation of NIPPRCService.
	public NICopyResult removePath(NILSSID sourceLSS,
								   NILSSID targetLSS,
								   NIPPRCRemovePath[] options)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
	{
		// Same single-task flow as establishPath with task type 7 but no path definition; the LSS
		// checks again test the target first.
		logger.trace("begin remove path");
		if (!targetLSS.isValid())
		{
			logger.warning("invalid target lss: " + targetLSS, "NICopyServerPPRCService",
						   "removePath", null);
			throw new NIParameterInvalidServerException(2, targetLSS, "invalid target LSS");
		}
		else if (!sourceLSS.isValid())
		{
			logger.warning("invalid source lss: " + sourceLSS, "NICopyServerPPRCService",
						   "removePath", null);
			throw new NIParameterInvalidServerException(2, sourceLSS, "invalid source LSS");
		}
		utility.getTaskManager();
		rsTask removePathTask = null;
		try
		{
			removePathTask = taskPool.getTask();
			removePathTask.updateType2(7);
	
			utility.updateLSSPairTask(removePathTask, sourceLSS, targetLSS, false, false);
			// Options are validated after the endpoints are set on the task; a rejection still
			// releases the task through the finally block.
			if(!NIPPRCRemovePath.validate(options))
			{
				// The supplied options are not valid PPRC remove path options.
				logger.error("Invalid remove path options");
				throw new NIParameterInvalidServerException(2, options);
			}
			// Option classes with no optionTable entry add no code.
			wbCsTaskOptions taskOptions = convertPPRCOptions(options);
	
			removePathTask.updateTaskOptions(taskOptions.getOptions());
			removePathTask.defineConduitInfo("undefined", -1);
			// process the task
			NIResourceIDPair[] subGroup = new NIResourceIDPair[1];
			subGroup[0] = new NIResourceIDPair(sourceLSS, targetLSS);
			try
			{
				// A false result is still converted by convertTaskCompletionToResult; only
				// rsTaskManagerScheduleException takes the exception path.
				boolean taskResult = utility.process(removePathTask);
				logger.trace("task processed successfully");
				return utility.convertTaskCompletionToResult(subGroup, removePathTask, taskResult)[0];
			}
			catch (rsTaskManagerScheduleException tmse)
			{
				logger.trace("task processed unsuccessfully");
				return utility.convertExceptionToResult(subGroup, tmse)[0];
			}
		} finally {
            // Releases the task whether a result is returned or an exception escapes.
            taskPool.releaseTask(removePathTask);
        }
	}

	// Implementation of NIPPRCService.
	public NICopyResult[] resetConsistencyGroupLongBusy(NIResourceIDPair[] pairs)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
	{
		logger.trace("begin reset long busy");
		utility.validatePairs(pairs);
		utility.getTaskManager();
        // A null or empty array is refused before any task is taken from the pool.
        if ( (pairs == null) || (pairs.length < 1) ) {
            logger.error("No LSS provided to reset LB");
            throw new NIParameterInvalidServerException(2, pairs);
        }
        rsTask[] tasks = null;
        NICopyResult[] outboundResult = null;
        try
        {
            // Create an array of rsTask for every result record we need to produce.
            tasks = new rsTask[pairs.length];
            // All the tasks produced by this ess will have the same options value.
            wbCsTaskOptions options = new wbCsTaskOptions();
            // Code 8 is the value NIPPRCEstablishPathConsistencyGroup maps to; one options array
            // is built once and shared by every task.
            options.setOption(8);
            int[] taskOptions = options.getOptions();
            for (int i = 0; i < tasks.length; i++)
            {
                tasks[i] = taskPool.getTask();
                tasks[i].updateType2(10);
                try
                {
					// Both ends must be NILSSID; a pair holding another resource type or a null
					// end becomes an invalid-parameter error instead of a raw runtime exception.
					utility.updateLSSPairTask(tasks[i], (NILSSID)pairs[i].getSource(), (NILSSID)pairs[i].getTarget(), false, false);
                }catch ( ClassCastException cce ) {
					logger.throwable(cce);
                    throw new NIParameterInvalidServerException(2, pairs);
                }catch ( NullPointerException npe ) {
					logger.throwable(npe);
                    throw new NIParameterInvalidServerException(2, pairs);
                }
                tasks[i].updateTaskOptions(taskOptions);
            }

            Object[] taskCompletionObjects = null;
			Exception e = null;
            outboundResult = new NICopyResult[tasks.length];
			// Returns one Boolean or Exception per task, in the order of tasks.
			taskCompletionObjects = utility.processTasks(tasks);
            for (int i = 0; i < tasks.length; i++)
            {
                NIResourceIDPair[] rPairs = new NIResourceIDPair[1];
                rPairs[0] = pairs[i];
                try
                {
                    // A non-Boolean completion object throws ClassCastException here, which
                    // selects the exception branch below.
                    boolean taskResult = ((Boolean)taskCompletionObjects[i]).booleanValue();
					logger.trace("task[" + i + "] processed successfully");
					outboundResult[i] = utility.convertTaskCompletionToResult(rPairs, tasks[i], taskResult)[0];
                }
                catch (ClassCastException cce)
                { // The task completion object is *not* a Boolean; it is actually an Exception of some kind.
                    e = (Exception)taskCompletionObjects[i];
					logger.trace("task[" + i + "] processed unsuccessfully");
					outboundResult[i] = utility.convertExceptionToResult(rPairs, e)[0];
                }
            }
        } finally {
            // Hands every task back to the pool whether or not processing succeeded.
            for (int index = 0; index < tasks.length; ++index) {
                taskPool.releaseTask(tasks[index]);
            }
        }
		return outboundResult;
	}

	// Implementation of NIPPRCService.
	public NICopyResult[] freezeConsistencyGroup(NIResourceIDPair[] pairs)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
	{
		// Same per-pair flow as resetConsistencyGroupLongBusy, with task type 9 and no option
		// codes.
		logger.trace("begin freeze PPRC CG");
		utility.validatePairs(pairs);
		utility.getTaskManager();
        if ( (pairs == null) || (pairs.length < 1) ) {
            logger.error("No LSS provided to PPRC CG freeze");
            throw new NIParameterInvalidServerException(2, pairs);
        }
        rsTask[] tasks = null;
        NICopyResult[] outboundResult = null;
        try
        {
            // Create an array of rsTask for every result record we need to produce.
            tasks = new rsTask[pairs.length];
            // All the tasks produced by this ess will have the same options value.
            wbCsTaskOptions options = new wbCsTaskOptions();
            // Nothing is set on this fresh wbCsTaskOptions, so every task receives its default
            // option array.
            int[] taskOptions = options.getOptions();
            for (int i = 0; i < tasks.length; i++)
            {
                tasks[i] = taskPool.getTask();
                tasks[i].updateType2(9);
                try
                {
					// Both ends must be LSS identifiers; a volume pair or a null end is reported
					// as an invalid parameter.
					utility.updateLSSPairTask(tasks[i], (NILSSID)pairs[i].getSource(), (NILSSID)pairs[i].getTarget(), false, false);
                }catch ( ClassCastException cce ) {
					logger.throwable(cce);
                    throw new NIParameterInvalidServerException(2, pairs);
                }catch ( NullPointerException npe ) {
					logger.throwable(npe);
                    throw new NIParameterInvalidServerException(2, pairs);
                }
                tasks[i].updateTaskOptions(taskOptions);
            }

            Object[] taskCompletionObjects = null;
			Exception e = null;
            outboundResult = new NICopyResult[tasks.length];
			// Outcomes align with tasks and pairs by index.
			taskCompletionObjects = utility.processTasks(tasks);
            for (int i = 0; i < tasks.length; i++)
            {
                NIResourceIDPair[] rPairs = new NIResourceIDPair[1];
                rPairs[0] = pairs[i];
                try
                {
                    // A completion object that is not a Boolean throws ClassCastException and is
                    // converted as an exception result.
                    boolean taskResult = ((Boolean)taskCompletionObjects[i]).booleanValue();
					logger.trace("task[" + i + "] processed successfully");
					outboundResult[i] = utility.convertTaskCompletionToResult(rPairs, tasks[i], taskResult)[0];
                }
                catch (ClassCastException cce)
                { // The task completion object is *not* a Boolean; it is actually an Exception of some kind.
                    e = (Exception)taskCompletionObjects[i];
					logger.trace("task[" + i + "] processed unsuccessfully");
					outboundResult[i] = utility.convertExceptionToResult(rPairs, e)[0];
                }
            }
        } finally {
            // Tasks are released on every exit path.
            for (int index = 0; index < tasks.length; ++index) {
                taskPool.releaseTask(tasks[index]);
            }
        }
		return outboundResult;
	}

	// Implementation of NIPPRCService.
	public NICopyServicesQueryResult queryRelationship(NIResourceIDPair[] volumePairs)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
	{
		// Reads the current peer info of both volumes of each pair, without asking the refresher
		// first; syncQueryRelationship adds that step.
		logger.trace("begin queryRelationship by pair");
		if ( (volumePairs == null) || (volumePairs.length < 1) ) {
			logger.error("No volume supplied to queryRelation by pair");
			throw new NIParameterInvalidServerException(2,
														volumePairs);
		}
		// Set once buildRelationship has been called for any pair; when it stays false the result
		// carries null instead of an array.
		boolean result_made = false;
		rsVolume[] sourceVolumes = new rsVolume[volumePairs.length];
		rsVolume[] targetVolumes = new rsVolume[volumePairs.length];
		NIVolumeID[] sources = new NIVolumeID[volumePairs.length];
		NIVolumeID[] targets = new NIVolumeID[volumePairs.length];
		NIRelationship[] relationships = new NIRelationship[volumePairs.length];
		// All volumes are resolved before any peer info is read, so one bad pair rejects the whole
		// request; an end that is not an NIVolumeID throws ClassCastException, reported as an
		// invalid parameter.
		try {
			for(int i = 0; i < volumePairs.length; i++) {
				sources[i] = (NIVolumeID)volumePairs[i].getSource();
				targets[i] = (NIVolumeID)volumePairs[i].getTarget();
				if (targets[i] == null) {
					logger.error("Invalid targets in pair");
					throw new NIParameterInvalidServerException(2, volumePairs);
				}
				sourceVolumes[i] = utility.getVolume(sources[i]);
				targetVolumes[i] = utility.getVolume(targets[i]);
			}
		}catch(ClassCastException cce) {
            logger.throwable(cce);
			throw new NIParameterInvalidServerException(2, volumePairs);
		}
		for(int i = 0; i < sourceVolumes.length; i++) { 
			String[] peerInfo = null;
			String[] targetPeerInfo = null;
			wbCsPPRCVolumePeerGroupInfo peers = null;
			boolean proceed = false;
			try {
				// Both volumes' peer info is fetched up front, although the target's is used only
				// when the source reports no full-volume peer.
				peerInfo = ((rsVolumeOperations)sourceVolumes[i]).getPPRCPeerInfo();
				targetPeerInfo = ((rsVolumeOperations)targetVolumes[i]).getPPRCPeerInfo();
			}catch (SystemException se) {
                logger.throwable(se);
				throw new NICopyServicesServerException(2);
			}
			// The source's view is tried first; once the source reports any full-volume peer the
			// target is not consulted, even if no entry matches and relationships[i] ends up null.
			if (peerInfo != null && peerInfo.length > 0) {
				peers = new wbCsPPRCVolumePeerGroupInfo();
				peers.fromStringArray(peerInfo);
				if (peers.getNumberOfFullVolumePeers() > 0) {
					// Determined that the target is the full volume peer of this source.
					relationships[i] = buildRelationship(volumePairs[i], targets[i], peers, true);
					result_made = true;
				}else
					proceed = true;
			}else
				proceed = true;
			// Fallback: read the relationship from the target's side, looking for the entry that
			// names the source as its primary.
			if (proceed) {
				if (targetPeerInfo != null && targetPeerInfo.length > 0) {
					peers = new wbCsPPRCVolumePeerGroupInfo();
					peers.fromStringArray(targetPeerInfo);
					if (peers.getNumberOfFullVolumePeers() > 0) {
						// Determined that the source is the full volume peer of this target.
						relationships[i] = buildRelationship(volumePairs[i], sources[i], peers, false);
						result_made = true;
					}else
						relationships[i] = null; // no relationship.
				}
			}
		}
		// With no relationship found for any pair, a null array is returned rather than an array
		// of nulls.
		if (!result_made)
			relationships = null;
		return new NICopyServicesQueryResultImpl(relationships, true, 0);
	}

	/**
	 * Searches the given peer group for the full-volume peer entry describing peerVolumeID and
	 * builds a relationship from it, returning null when no entry matches. With isIssueOnSource
	 * true the queried volume is the source and the wanted entry is marked as a target; with false
	 * the queried volume is the target and the wanted entry is not.
	 */
	private NIRelationship buildRelationship(NIResourceIDPair volumePair,
											 NIVolumeID peerVolumeID,
											 wbCsPPRCVolumePeerGroupInfo peers,
											 boolean isIssueOnSource)
		throws NIParameterInvalidServerException
	{
		NIRelationship relationship = null;
		Enumeration faith = ((wbCsVolumePeerGroupInfo)peers).getAllFullVolumePeers();
		String peerSN = peerVolumeID.getLSS().getESS().getSequence();
		int peerLSSN = peerVolumeID.getLSS().getLSSNumber();
		int peerVN = peerVolumeID.getVolNumber();
		// A missing sequence or a negative LSS or volume number in the peer identifier is treated
		// as an invalid target.
		if (peerSN == null || peerLSSN < 0 || peerVN < 0) {
			logger.error("Invalid target specified");
			throw new NIParameterInvalidServerException(2, volumePair);
		}
		while (faith.hasMoreElements()) {
			relationship = null;
			wbCsPPRCVolumePeerInfo peerInfo = (wbCsPPRCVolumePeerInfo)faith.nextElement();
			// A match needs the role flag plus equal volume number, LSS number and ESS serial; the
			// serial comparison is case sensitive.
			if (peerInfo.isTarget() == isIssueOnSource &&
				((wbCsVolumePeerInfo)peerInfo).getVolumeNumber() == peerVN &&
				((wbCsVolumePeerInfo)peerInfo).getLSSNumber() == peerLSSN &&
				((wbCsVolumePeerInfo)peerInfo).getESSSerialNumber().equals(peerSN))
			{
				wbCsPPRCVolumePeerGroupInfo peerInfoGroup = null;
				try {
					String[] ppi = ((rsVolumeOperations)utility.getVolume(peerVolumeID)).getPPRCPeerInfo();
					peerInfoGroup = new wbCsPPRCVolumePeerGroupInfo();
					// Peer info of the peer volume is optional: a failed fetch or parse leaves it
					// null, which reports the peer volume's configuration as 2.
					if (!peerInfoGroup.fromStringArray(ppi))
						peerInfoGroup = null;
				}catch (Exception e) {
					logger.throwable(e);
				}
				// Groups are passed in source, target order: the queried volume's group goes on
				// the side it plays and the peer volume's group on the other, so each side's
				// cascade state comes from its own volume.
				NIPPRCAttributeImpl pprcAttribute = convertToPPRCAttribute(peerInfo, isIssueOnSource,
						isIssueOnSource ? peers : peerInfoGroup, isIssueOnSource ? peerInfoGroup : peers);
				relationship = new NIRelationshipImpl(volumePair, pprcAttribute);
				break;
			}
		}
		// Null when the loop ended without a match.
		return relationship;
	}

	// Implementation of NIPPRCService.
	public NICopyServicesQueryResult queryRelationship(NIVolumeID aSourceVolume,
											  NIVolumeID aTargetVolume)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
	{
		/*
		 * Gather all relationships of the volumes from aSourceVolume up to aTargetVolume,
		 * walking the LSSs of the source ESS in between.
		 */
		// set up the variables

        TreeSet relationshipSet = new TreeSet(RELATIONSHIP_COMPARATOR);
		// Collected into a TreeSet keyed by pair, so a relationship seen from both its volumes
		// appears once in the sorted result.
		NILSSID sourceLSS = aSourceVolume.getLSS();
		NILSSID targetLSS = aTargetVolume.getLSS();
		NIESSID essISET  = sourceLSS.getESS();
		int sVN = aSourceVolume.getVolNumber();
		int tVN = aTargetVolume.getVolNumber();
		// enumerate the path : same LSS then go with it.
		if (((NIResourceID)sourceLSS).equals(targetLSS)) {
			// only the volume range within the one LSS
			gatherLssPeerInfo(sourceLSS, sVN, tVN, aSourceVolume, aTargetVolume, relationshipSet);
		}else {
			// Across LSSs the source LSS is read from the source volume to volume 255, each
			// defined LSS strictly between, then the target LSS from volume 0 to the target
			// volume; source LSS 3 vol 10 and target LSS 5 vol 20 read LSS 3 vols 10-255, LSS 4
			// vols 0-255 and LSS 5 vols 0-20.
			gatherLssPeerInfo(sourceLSS, sVN, 255, aSourceVolume, aTargetVolume, relationshipSet);
			int sLSS = sourceLSS.getLSSNumber();
			int tLSS = targetLSS.getLSSNumber();
			// The cap bounds only the middle loop: with a target LSS above 31 the LSSs walked in
			// between stop at 30, while the target LSS itself is still read at the end.
			if (tLSS > 31)
				tLSS = 31;
			rsPhysicalControlUnitOperations pcu = utility.getPCU(essISET);
			int[] lcus = pcu.getAllLogicalControlUnits();
			int[] ssids = pcu.getAllSSIDs();
			// When the target LSS number is not above sLSS+1 this loop runs zero times and only
			// the two end LSSs are read.
			for (int ii = sLSS+1; ii < tLSS; ii++) {
				// Slots whose lcus entry is -1 are skipped; an SSID of 0 is passed on as -1.
				if (lcus[ii] != -1)
					gatherLssPeerInfo(new NILSSID(essISET, ii, ssids[ii]==0 ? -1 : ssids[ii]), 0, 255, aSourceVolume, aTargetVolume, relationshipSet);
			} // end of LSS loop
			gatherLssPeerInfo(targetLSS, 0, tVN, aSourceVolume, aTargetVolume, relationshipSet);
		}
		// The set's comparator order becomes the array order.
		return new NICopyServicesQueryResultImpl((NIRelationship[])relationshipSet.toArray(new NIRelationship[0]), true, 0);
	}

	// Implementation of NIPPRCService.
	public NICopyServicesQueryResult syncQueryRelationship(NIResourceIDPair[] volumePairs)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
	{
		logger.trace("begin syncQueryRelationship by pair");
		if ( (volumePairs == null) || (volumePairs.length < 1) ) {
			logger.error("No volume supplied to syncQueryRelation by pair");
			throw new NIParameterInvalidServerException(2,
														volumePairs);
		}
		try {
			for(int i = 0; i < volumePairs.length; i++) {
				// Both ends are refreshed because queryRelationship may read the peer info of
				// either volume; an end that is not a volume id throws ClassCastException,
				// reported as invalid.
				pprcRefresher.refreshVolume((NIVolumeID)volumePairs[i].getSource());
				pprcRefresher.refreshVolume((NIVolumeID)volumePairs[i].getTarget());
			}
		}catch(ClassCastException cce) {
            logger.throwable(cce);
			throw new NIParameterInvalidServerException(2, volumePairs);
		}
		// Delegates only after every requested volume has been refreshed.
		return queryRelationship(volumePairs); // Relationships should now be up to date
	}

	/**
	 * Reads one LSS's bulk peer info in a single call and passes each volume slot in sVN..tVN
	 * (both inclusive) that has entries to gatherPeerInfo; the bulk array is indexed by volume
	 * number.
	 */
	private void gatherLssPeerInfo(NILSSID sourceLSS, int sVN, int tVN, NIVolumeID aSourceVolume, NIVolumeID aTargetVolume, TreeSet relationshipSet) throws NIServerException
	{
		String[][] lssPeerInfo = null;
		rsLogicalControlUnitOperations lss = null;
		try {
			// An LSS that cannot be found adds nothing, letting a range query skip undefined LSSs
			// silently.
			lss = utility.getLSS(sourceLSS);
		}catch (NIResourceNotFoundServerException nirnfe) {
			// Non-existent LSS is not a fault case
			return;
		}
		try {
			lssPeerInfo = lss.getBulkPPRCPeerInfo();
		}catch (SystemException se) {
            // A CORBA failure while reading peer info ends the whole range query.
            throw new NICopyServicesServerException(2);
		}
		for (int i = sVN; i <= tVN; i++) {
			// Empty slots mean the volume has no PPRC peers and are skipped.
			if (lssPeerInfo[i].length > 0) {
				NIVolumeID sourceVol = new NIVolumeID(sourceLSS, i);
				gatherPeerInfo(sourceVol, aSourceVolume, aTargetVolume, lssPeerInfo[i], relationshipSet);
			}
		}
	}

	/**
	 * Turns one volume's peer strings into relationships in relationshipSet, one per full-volume
	 * peer, naming the remote side from whatever the local server knows about the peer box.
	 */
	private void gatherPeerInfo(NIVolumeID sourceVolume,
								NIVolumeID sV, NIVolumeID tV,
								String[] peerInfo,
								TreeSet relationshipSet)
		throws NICopyServicesServerException
	{
		wbCsPPRCVolumePeerGroupInfo peers = new wbCsPPRCVolumePeerGroupInfo();
		peers.fromStringArray(peerInfo);
		if (peers.getNumberOfFullVolumePeers() > 0) {
			Enumeration faith = ((wbCsVolumePeerGroupInfo)peers).getAllFullVolumePeers();
			NIESSID peerESS = null;
			NILSSID peerLSS = null;
			NIVolumeID peerVolume = null;
			NIResourceIDPair volumePair = null;
			String peerESSType = "Unknown";
			long peerESSWWNN = 0;
			int peerSSID = -1;
			// Fetched once and reused for every peer lookup of this volume.
			rsVSServerOperations localServer = utility.getServer();
			while (faith.hasMoreElements()) {
				wbCsPPRCVolumePeerInfo peer = (wbCsPPRCVolumePeerInfo)faith.nextElement();
				try {
					// The peer box is looked up on the local server by its serial; any failure
					// falls back to "Unknown", WWNN 0 and SSID -1 so the relationship is still
					// recorded.
					rsPhysicalControlUnitOperations pcuoI = 
						rsPhysicalControlUnitHelper.narrow(localServer.getPhysicalControlUnitByName(((wbCsVolumePeerInfo)peer).getESSSerialNumber()));
					peerESSType = pcuoI.getMachineModel();
					peerESSWWNN = pcuoI.getMachineWWNN();
					peerSSID = ((rsLogicalControlUnitOperations)pcuoI.getLogicalControlUnit(((wbCsVolumePeerInfo)peer).getLSSNumber())).getSSID();
				}catch(Exception e){
                    logger.throwable(e);
                    peerESSType = "Unknown";
                    peerESSWWNN = 0;
                    peerSSID = -1;
                } // try to get more information about the target ESS via the local ESS
				// Machine type is a fixed string here; only model, serial and WWNN come from the
				// lookup.
				peerESS = new NIESSID("2105", peerESSType, "Unknown", ((wbCsVolumePeerInfo)peer).getESSSerialNumber(), peerESSWWNN);
				peerLSS = new NILSSID(peerESS, ((wbCsVolumePeerInfo)peer).getLSSNumber(), peerSSID);
				peerVolume = new NIVolumeID(peerLSS, ((wbCsVolumePeerInfo)peer).getVolumeNumber());
				NIRelationshipImpl relationship = null;
				// A peer marked as target makes this volume the primary, so the pair is (this
				// volume, peer) and the attribute is built from the source's view.
				if (peer.isTarget()) {
					volumePair = new NIResourceIDPair(sourceVolume, peerVolume);
					relationship = new NIRelationshipImpl(volumePair,
														  convertToPPRCAttribute(peer, true, null, null));
					// TreeSet.add keeps an existing equal element, so removing first lets this
					// primary-side record replace a record gathered from the secondary's side.
					if (relationshipSet.contains(relationship)) {
						relationshipSet.remove(relationship); // Preserve update by re-add.
					}
					relationshipSet.add(relationship);
				}else { // the peer is the primary of this volume
					volumePair = new NIResourceIDPair(peerVolume, sourceVolume);
					relationship = new NIRelationshipImpl(volumePair, convertToPPRCAttribute(peer, false, null, null));
					relationshipSet.add(relationship);
				}
			}
		}
	}

	// Implementation of NIPPRCService.
	public NIQueryOutOfSyncResult queryCopyOutOfSync(NIResourceIDPair[] volumePairs)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
	{
		// Only the source volume is refreshed because the out-of-sync count is read from the
		// source's peer info.
		logger.trace("begin queryCopyOutOfSync");
  		utility.validatePairs(volumePairs);
		if ( (volumePairs == null) || (volumePairs.length < 1) ) {
			logger.error("No volumes supplied to query out of sync");
			throw new NIParameterInvalidServerException(2,
														volumePairs);
		}
		rsVolume[] sourceVolumes = new rsVolume[volumePairs.length];
		NIVolumeID[] targets = new NIVolumeID[volumePairs.length];
		long[] result = new long[volumePairs.length];
		try {
			// All pairs are checked and resolved before any count is read, so one bad pair fails
			// the whole query.
			for(int i = 0; i < volumePairs.length; i++) {
				NIVolumeID source = (NIVolumeID)volumePairs[i].getSource();
				pprcRefresher.refreshVolume(source);
				targets[i] = (NIVolumeID)volumePairs[i].getTarget();
				if (targets[i] == null) {
					logger.error("Invalid target volumeid[" + i + "]");
					throw new NIParameterInvalidServerException(2, volumePairs);
				}
				// The target is only compared against peer entries, so only the source volume
				// object is fetched.
				sourceVolumes[i] = utility.getVolume(source);
			}

		}catch(ClassCastException cce) {
            logger.throwable(cce);
			throw new NIParameterInvalidServerException(2, volumePairs);
		}
		for(int i = 0; i < sourceVolumes.length; i++) { 
			String[] peerInfo = null;
			wbCsPPRCVolumePeerGroupInfo peers = null;
			try {
				peerInfo = ((rsVolumeOperations)sourceVolumes[i]).getPPRCPeerInfo();
			}catch (SystemException se) {
                logger.throwable(se);
				throw new NICopyServicesServerException(2);
			}
			if (peerInfo != null && peerInfo.length > 0) {
				peers = new wbCsPPRCVolumePeerGroupInfo();
				peers.fromStringArray(peerInfo);
				if (peers.getNumberOfFullVolumePeers() > 0) {
					Enumeration faith = ((wbCsVolumePeerGroupInfo)peers).getAllFullVolumePeers();
					String destESSSeq = targets[i].getLSS().getESS().getSequence();
					int destLSSN = targets[i].getLSS().getLSSNumber();
					int destVN = targets[i].getVolNumber();
					while (faith.hasMoreElements()) {
						// Reset for each entry, so the value is -1 unless a later entry matches;
						// with peers A and B and target B, A leaves -1 and B stores its track
						// count.
						result[i] = -1; // -1 until the matching peer is found.
						wbCsPPRCVolumePeerInfo peerInfo1 = (wbCsPPRCVolumePeerInfo)faith.nextElement();
						// A peer matches on volume number, LSS number and a case-sensitive serial
						// comparison.
						if (((wbCsVolumePeerInfo)peerInfo1).getVolumeNumber() == destVN &&
							((wbCsVolumePeerInfo)peerInfo1).getLSSNumber() == destLSSN &&
							((wbCsVolumePeerInfo)peerInfo1).getESSSerialNumber().equals(destESSSeq))
						{
							// Determined that the target is the full volume peer of this source
							long oos_tracks = peerInfo1.getOutOfSyncTracks();
							result[i] = oos_tracks;
							break;
						}
					}
				}else
					result[i] = -1; // no peer
			}else {
				result[i] = -1; // no peer
			}
		}
		// result[i] holds -1 for a pair with no matching peer and the out-of-sync track count
		// otherwise.
		return new NIQueryOutOfSyncResultImpl(result, true, 0);
	}
    
	/**
	 * Lists ESCON links from the source ESS that could carry PPRC paths to the target LSS: direct
	 * links whose attached box is the target ESS, and switch links where the target ESS is
	 * attached to the same switch.
	 */
	public NICandidateConnectionResult queryESCONAvailableForPPRC(
		NILSSID aSourceLSS,
		NILSSID aTargetLSS)
		throws NIUnavailableServerException, NIServerException,
		NIUnsupportedException, NIUnauthorizedServerException
	{
		if (!aTargetLSS.isValid())
		{
			logger.warning("invalid target lss: " + aTargetLSS, "NICopyServerPPRCService",
						   "queryESCONAvailableForPPRC", null);
			throw new NIParameterInvalidServerException(2, aTargetLSS, "invalid target LSS");
		}
		else if (!aSourceLSS.isValid())
		{
			logger.warning("invalid source lss: " + aSourceLSS, "NICopyServerPPRCService",
						   "queryESCONAvailableForPPRC", null);
			throw new NIParameterInvalidServerException(2, aSourceLSS, "invalid source LSS");
		}
		logger.trace("begin queryESCONAvailableForPPRC");
		NIESCONCandidateConnection connection = null;
		Vector reclaim = new Vector();
		// Read before the source data; a failure there leaves the table empty, so only direct
		// links can be found.
		Hashtable targetSwitchTable = getTargetSwitches(aTargetLSS);
        rsPhysicalControlUnitOperations pcuoSource
		 = utility.getPCU(aSourceLSS.getESS());
		try
		{
			wbCsBulkPath bulkPath = pcuoSource.getBulkPathData();
			String sourceESSSequence = aSourceLSS.getESS().getSequence();
			String targetESSSequence = aTargetLSS.getESS().getSequence();
			String[] ports = pcuoSource.getConnections();
            int[] connectionTypes = bulkPath.connectionTypes;
            String[] connectionInfo = bulkPath.deviceInformation;
            String[] serialNumbers = bulkPath.deviceSequenceNumbers;
            int[] protocols = bulkPath.protocols;

            // With no connections from the source box the result holds no candidates; otherwise
            // all arrays must line up, five device-information strings per connection.
            if (ports != null)
            {
                // check for correct information from server
                if (
                    (connectionTypes == null) || (connectionInfo == null) || (serialNumbers == null) ||
                    (ports.length != serialNumbers.length) ||
                    (ports.length != connectionTypes.length) ||
                    ( ports.length != connectionInfo.length / CONNECTION_INFO_LENGTH))
                {
                    // bad information
                    logger.error("No valid physical path connections from server");
                    throw new NICopyServicesServerException(2);
                }

                for (int i = 0; i < ports.length; i++)
                {
                    // A direct link needs connection type 1 and protocol 0; the attached box is
                    // matched by comparing the device sequence from offset 5 (the value of
                    // PATH_LOCAL_LSS) with the target ESS sequence, ignoring case.
                    if ((connectionTypes[i] == 1) && (protocols[i]==0))
                    { // supported ESCON path
                        if (
                            serialNumbers[i].substring(PATH_LOCAL_LSS).equalsIgnoreCase(
                                targetESSSequence))
                        {
                            NIESCONPortID source =
                                new NIESCONPortID(aSourceLSS.getESS(), Integer.parseInt(ports[i], 16));
                            NIESCONPortID target =
                                new NIESCONPortID(aTargetLSS.getESS(),
                                                  Integer.parseInt(connectionInfo[i * CONNECTION_INFO_LENGTH +
                                                                                  CONNECTION_PORT_TAG_INDEX], 16));
                            connection =
                                new NIESCONDirectCandidateConnectionImpl(source, target,
                                                                         (byte)aTargetLSS.getLSSNumber());
                            reclaim.add(connection);
                        }
                    }
                    else if ((connectionTypes[i] == 0) && targetSwitchTable.containsKey(serialNumbers[i]) 
                        && (protocols[i]==0))
                    { // switch connection to the target
                        Object[] sourceSwitchesOut = (Object[])targetSwitchTable.get(
                            serialNumbers[i]);
                        // Byte cast matches the byte values stored by getTargetSwitches, so ports
                        // above 0x7F compare equal on both sides.
                        byte thisPort =
                            (byte)Integer.parseInt(connectionInfo[i * CONNECTION_INFO_LENGTH +
                                                                  CONNECTION_PORT_NAME_INDEX], 16);
                        // Each target-side port on the switch except the source's own port becomes
                        // a candidate; if the target reaches the switch at ports 0x10 and 0x20 and
                        // the source uses 0x10, only 0x20 is offered.
                        for (int b = 0; b < sourceSwitchesOut.length; b++)
                        {
                            if ((byte)((Integer)sourceSwitchesOut[b]).intValue() != thisPort)
                            {
                                NIESCONPortID source = new NIESCONPortID(aSourceLSS.getESS(),
                                                                         Integer.parseInt(ports[i], 16));
                                NISwitchID switchID =
                                    new NISwitchID(connectionInfo[i * CONNECTION_INFO_LENGTH +
                                                                  CONNECTION_MANUFACTURER_INDEX],
                                                   connectionInfo[i * CONNECTION_INFO_LENGTH +
                                                                  CONNECTION_TYPE_INDEX],
                                                   connectionInfo[i * CONNECTION_INFO_LENGTH +
                                                                  CONNECTION_MODEL_NUMBER_INDEX],
                                                   serialNumbers[i]);
                                NISwitchPortID aTarget =
                                    new NISwitchPortID(switchID,
                                                       (byte)((Integer)sourceSwitchesOut[b]).intValue());
                                connection =
                                    new NIESCONSwitchCandidateConnectionImpl(source, aTarget,
                                                                             (byte)aTargetLSS.getLSSNumber(),
                                                                             aTargetLSS.getESS());
                                reclaim.add(connection);
                            }
                        }
                    }
                }
            }
		}
		catch (SystemException e)
		{
            logger.throwable(e);
			throw new NICopyServicesServerException(2);
		}
		// The Vector is copied into a typed array because the result type needs
		// NIESCONCandidateConnection entries.
		NIESCONCandidateConnection[] returnCandidates = new NIESCONCandidateConnection[reclaim.size()];
		System.arraycopy(reclaim.toArray(), 0, returnCandidates, 0, returnCandidates.length);
        logger.trace("queryESCONAvailability ends with ", returnCandidates);
		return new NICandidateConnectionResultImpl(returnCandidates, null, true, 0);
	}


	/**
	 * Asks the copy services server, through a type 12 task for the two LSSs, which FCP adapter
	 * pairs can link them and returns each pair as a candidate connection.
	 */
	public NICandidateConnectionResult queryFCPAvailableForPPRC(NILSSID sourceLSS, NILSSID targetLSS)
		throws NIUnavailableServerException, NIServerException,
			   NIUnsupportedException, NIUnauthorizedServerException
	{
		if (!targetLSS.isValid())
		{
			logger.warning("invalid target lss: " + targetLSS, "NICopyServerPPRCService",
						   "queryFCPAvailableForPPRC", null);
			throw new NIParameterInvalidServerException(2, targetLSS, "invalid target LSS");
		}
		else if (!sourceLSS.isValid())
		{
			logger.warning("invalid source lss: " + sourceLSS, "NICopyServerPPRCService",
						   "queryFCPAvailableForPPRC", null);
			throw new NIParameterInvalidServerException(2, sourceLSS, "invalid source LSS");
		}
		logger.trace("begin queryFCPAvailableForPPRC");
		utility.getTaskManager();
        rsVSServerOperations vsServer = utility.getServer();
        rsTask aTask = null;
		try
		{
			aTask = taskPool.getTask();
			aTask.updateType2(12);
			utility.updateLSSPairTask(aTask, sourceLSS, targetLSS, false, false);
			Vector results = new Vector();
			try
			{
				// Results are fetched only when the task succeeded and the utility holds a
				// connection; otherwise the failure is logged and an empty candidate list is
				// returned.
				if(utility.process(aTask) && (utility.getConnection() != null))
				{
					String[] stringResults =
						vsServer.getFCPConnect((int)utility.getConnection().getConnectionID(),
											   aTask.getName());
					wbCsFCPConnect connection = new wbCsFCPConnect();
					connection.fromStringArray(stringResults);
					int[] sourceAdapterIDs = connection.getSourceSAIDs();
					if (sourceAdapterIDs != null)
					{
						for (int i = 0; i < sourceAdapterIDs.length; i++)
						{
							NIFCPPortID tempPort = new NIFCPPortID(sourceLSS.getESS(), sourceAdapterIDs[i]);
							// Each source adapter is paired with every target adapter listed for
							// it; a source with targets a and b yields two candidates.
							int[] targetSAIDs = connection.getTargetSAIDs(sourceAdapterIDs[i]);
							if (targetSAIDs != null)
							{
								if (targetSAIDs.length > 0)
								{
									for (int w = 0; w < targetSAIDs.length; w++)
									{
										NIFCPCandidateConnection fcpcc =
											new NIFCPCandidateConnectionImpl(tempPort,
																			 new NIFCPPortID(targetLSS.getESS(),
																							 targetSAIDs[w]));
										if (fcpcc != null)
										{
											results.add(fcpcc);
										}
									}
								}
							}
						}
					}
				}
				else
				{ // no task connection
					logger.error("Could not create task");
				}

			}
			catch (rsTaskManagerScheduleException e)
			{
				logger.error("FCP connection task failed");
				// A scheduling failure ends the query with an exception instead of an empty
				// result.
				throw new NICopyServicesServerException(2);
			}
			NIFCPCandidateConnection[] returnResults = new NIFCPCandidateConnection[results.size()];
			System.arraycopy(results.toArray(), 0, returnResults, 0, returnResults.length);
            logger.trace("exit FCP query available with ", returnResults);
			return new NICandidateConnectionResultImpl(null, returnResults, true, 0);
		} finally {
            // Runs after the return value is built, so the task name is no longer needed.
            taskPool.releaseTask(aTask);
        }
	}


	/**
	 * For each host port, reads that port's logical path records from its box and builds one
	 * NILogicalPPRCPath per record, resolving the remote side from the matching bulk connection
	 * entry.
	 */
	public NILogicalPathQueryResult queryPPRCPath(NIHostPortID[] localPort)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
	{
		Vector results = new Vector();
		if ( (localPort == null) || (localPort.length < 1) ) {
			logger.error("Invalid parameter localPort", localPort);
			throw new NIParameterInvalidServerException(2, localPort);
		}
		String[][] pathdata = new String[localPort.length][];
		String otherBoxModel = "Unknown";
		long otherBoxWWNN = 0;
		rsVSServerOperations localServer = utility.getServer();
		for(int i = 0; i < localPort.length; i++) {
			rsPhysicalControlUnitOperations pcuoHost = utility.getPCU(localPort[i].getESS());
			// The hex port id is left-padded to build the key for getPaths: one digit gets three
			// zeros and two digits two, so 0x1A gives "001a"; three or more digits get a single
			// zero.
			String tmp = Integer.toHexString(localPort[i].getPortID());
            int tmpLen = tmp.length();
            String pad = tmpLen == 1 ? "000" : ( tmpLen == 2 ? "00" : "0");
            String corePortID = pad+tmp;
			wbCsBulkPath bulkPath = pcuoHost.getBulkPathData();
            int[] cc = bulkPath.connectionTypes;
            String[] ci = bulkPath.deviceInformation;
			String[] ps = pcuoHost.getConnections();
            String[] serialNumbers = bulkPath.deviceSequenceNumbers;
			try
			{
				// Model and WWNN default to "Unknown" and 0 when the box cannot report them.
				otherBoxModel = pcuoHost.getMachineModel();
				otherBoxWWNN = pcuoHost.getMachineWWNN();
			}
			catch (Exception e)
			{
				logger.throwable(e);
				otherBoxModel = "Unknown";
				otherBoxWWNN = 0;
			}
			NIESSID hostESS = new NIESSID(pcuoHost.getMachineType(),
									  otherBoxModel,
									  "Unknown",
									  pcuoHost.getSequenceNumber(),
									  otherBoxWWNN);
			pathdata[i] = pcuoHost.getPaths(corePortID);
			// a logical path has 7 entries; 448 entries are required.
			if(pathdata[i].length < 448) { // Invalid path data for one of the host ports, quit.
				logger.error("Invalid path information for host " + corePortID);
				throw new NIParameterInvalidServerException(2, localPort);
			}
			// for each host port provided, process all paths to the port.
			for(int j = 0; j < pathdata[i].length; j=j+7) {
				// A record starting with "undefined" marks the end of the used records for this
				// port.
				if(pathdata[i][j].equalsIgnoreCase("undefined")) {
					break;
				}
				int ssid = -1;
				try {
					// The SSID lookup is best effort; a failure leaves ssid at -1 and the path is
					// still reported.
					rsLogicalControlUnitOperations lcuop =
						rsLogicalControlUnitHelper.narrow(pcuoHost.getLogicalControlUnit(Integer.parseInt(pathdata[i][j+PATH_LOCAL_LSS])));
					if (lcuop != null)
						ssid = lcuop.getSSID();
				}catch (Exception e) {
					logger.throwable(e);
				}
				NILogicalPPRCPathImpl lpath = null;
				try {
					int connectionType = -1;
					// Connection type follows the local port's class, FCP 2 and ESCON 0, else -1;
					// getPathStatus uses it to choose the established status value.
					if (localPort[i] instanceof NIFCPPortID) {
						connectionType = 2;
					}else if (localPort[i] instanceof NIESCONPortID) {
						connectionType = 0;
					}else {
						logger.error("unknown port type");
					}
					int tLSSN = 0;
					String tMT = "Unknown";
					String tMM = "Unknown";
					String tSEQ = NIESSID.SEQUENCE_UNKNOWN;
					long tWWN = 0;
                    NIResourceID targetPort = null;
                    // lookup connection
                    int portIDForComparison = (int)localPort[i].getPortID();
                    // Finds the connection whose port string, read as hex after its first two
                    // characters, equals the requested port id; if none does, the index equals
                    // ps.length, the next array access throws, and the catch at the end of this
                    // try logs it and drops the path.
                    int candidateConnectionNumber = 0;

                    // find connection for this host port
                    while((candidateConnectionNumber < ps.length) &&
					(Integer.parseInt(ps[candidateConnectionNumber].substring(2), 16) != portIDForComparison))
                    {
                            candidateConnectionNumber++;
                    }// find connection for this host port
                    // do we have a possible target (ESCON/switch)
                    if (cc[candidateConnectionNumber] == 0 ) {
                       // switch connection : get target information (switch serial number, model number, switch port number)
                       NISwitchID switchID = new NISwitchID(
                                    ci[candidateConnectionNumber * CONNECTION_INFO_LENGTH + CONNECTION_MANUFACTURER_INDEX],
                                    ci[candidateConnectionNumber * CONNECTION_INFO_LENGTH + CONNECTION_TYPE_INDEX],
                                    ci[candidateConnectionNumber * CONNECTION_INFO_LENGTH + CONNECTION_MODEL_NUMBER_INDEX],
                                    serialNumbers[candidateConnectionNumber]);
                       // For a switch link the target is the switch port named in the path record,
                       // parsed as hex after its first two characters and cut to a byte.
                       targetPort = new NISwitchPortID(switchID, (byte)Integer.parseInt(pathdata[i][j + PATH_TARGET_PORT].substring(2), 16));
                       tSEQ = processBoxSequence(pathdata[i][j + PATH_TARGET_SEQUENCE_NUMBER]);
                   }// switch connection
                   // is the other port going to be an ESCON?
                   else if ( cc[candidateConnectionNumber] == 1)
                   {
                        // physical box target (ESCON)
                        try {
                            // Leading zeros are trimmed before the target box is looked up by
                            // sequence on the local server; failures keep the "Unknown" defaults.
                            tSEQ = processBoxSequence(pathdata[i][j+PATH_TARGET_SEQUENCE_NUMBER]);
                            rsPhysicalControlUnitOperations pcuop =
                                (rsPhysicalControlUnit)localServer.getPhysicalControlUnitByName(tSEQ);
                            if (pcuop != null) {
                                tMT = pcuop.getMachineType();
                                tMM = pcuop.getMachineModel();
                                tWWN = pcuop.getMachineWWNN();
                            }else
                                logger.error("Target ESS not found: unknown target ESS sequence number " + tSEQ);
                        }catch (Exception e) {
                            logger.throwable(e);
                        }
                        NIESSID remoteESS = new NIESSID(tMT, tMM, "Unknown", tSEQ, tWWN);
                        // ESCON connections
                        if(connectionType == 0){
                            // local connection is ESCON
                            targetPort =
                                        new NIESCONPortID(remoteESS,
                                                    Integer.parseInt(pathdata[i][j +PATH_TARGET_PORT].substring(2), 16));
                        }// ESCON connections
                        else { // ESCON not local
                            targetPort =
                                        new NIFCPPortID(remoteESS, Integer.parseInt(pathdata[i][j + PATH_TARGET_PORT].substring(2), 16));
                        }
                    }// physical box target (ESCON)
                    else if (cc[candidateConnectionNumber] == 4) { // extender connection
                            // The extender branch performs no lookup, so the remote identity keeps
                            // its defaults and the port id is -1.
                            NIESSID intermediateESS = new NIESSID(tMT, tMM, "Unknown", tSEQ, tWWN);
                            targetPort =
                                        connectionType == 0 ?
                                                                (NIResourceID)new NIESCONPortID(intermediateESS,
                                                                                                -1) :
                                                                (NIResourceID)new NIFCPPortID(intermediateESS, -1);
                    } // extender connection
                    else {// none of the supported types
                        logger.debug_general("connectionTypes = CONNECTION_CONVERTER/CONNECTION_EXTENDER/CONNECTION_HOST");
                    } // none of the supported types
					// Target LSS is read as decimal, target SSID as hex after its first two
					// characters, and the status string is mapped by getPathStatus.
					lpath =
							new NILogicalPPRCPathImpl(new NILSSID(localPort[i].getESS(),
                                                                  Integer.parseInt(pathdata[i][j+PATH_LOCAL_LSS]),
                                                                  ssid),
													  Integer.parseInt(pathdata[i][j+PATH_TARGET_LSS]), // lsid
													  Integer.parseInt(pathdata[i][j + PATH_TARGET_SSID].substring(2), 16),
													  tSEQ,
													  localPort[i],
													  // could be localport(converter)/remoteport(FCP)
                                                      targetPort,
                                                      getPathStatus(pathdata[i][j+PATH_STATUS], connectionType),
                                                      processSecondaryWWN(pathdata[i][j + 6]));
                                if (lpath != null)
				{
					results.add(lpath);
				}
                }catch(Exception e) {
                    // Any failure building this record drops only this path; the remaining records
                    // and ports are still processed.
                    logger.throwable(e);
                }

			} // While all possible path entries for a host port
		} // while all source host ports
		NILogicalPPRCPath[] logicalPaths = new NILogicalPPRCPath[results.size()];
		System.arraycopy(results.toArray(), 0, logicalPaths, 0, logicalPaths.length);
		logger.trace("Logical paths end", logicalPaths);
		return new NILogicalPathQueryResultImpl(logicalPaths, true, 0);
	}


	/**
	 * For each source LSS, walks every connection of its box and collects the path records whose
	 * local LSS equals that LSS, resolving the remote end from the matching bulk connection entry.
	 */
	public NILogicalPathQueryResult queryPPRCPath(NILSSID[] sourceLSS)
		throws NIUnavailableServerException, NIServerException,
		NIUnsupportedException, NIUnauthorizedServerException
	{
		Vector paths = new Vector();

		if ( (sourceLSS == null) || (sourceLSS.length < 1) )
		{
			logger.error("source LSS invalid query paths");
			// invalid lss's
			throw new NIParameterInvalidServerException(2,
														sourceLSS);
		}
		for (int i = 0; i < sourceLSS.length; i++)
		{
			// One invalid LSS rejects the whole request, even after earlier LSSs produced paths.
			if (!sourceLSS[i].isValid())
			{
				logger.warning("invalid source lss: " + sourceLSS[i], "NICopyServerPPRCService",
							   "queryFCPAvailableForPPRC", null);
				throw new NIParameterInvalidServerException(2, sourceLSS, "invalid source LSS");
			}
			try
			{ // retrieve the paths belonging to this LSS
				rsPhysicalControlUnitOperations pcuoPath 
					= utility.getPCU(sourceLSS[i].getESS());
                                
                wbCsBulkPath bulkPath = pcuoPath.getBulkPathData();
				String[] thePorts = bulkPath.connections;
                int[] cc = bulkPath.connectionTypes;
                String[] ci = bulkPath.deviceInformation;
                String[] serialNumbers = bulkPath.deviceSequenceNumbers;
                            
                int[] protocols = bulkPath.protocols;
                            
				String[][] pathsToThisLSS = bulkPath.paths;
				Object aPX = null;
				// Without ports or with connection types that do not line up with them, this LSS
				// contributes no paths.
				if ( (thePorts != null) && (thePorts.length > 0) && 
					 (cc != null) && (cc.length > 0) && (cc.length == thePorts.length) ) {
					for (int h = 0; h < thePorts.length; h++)
					{
						// Protocol 0 marks the local port as ESCON; any other protocol value gives
						// an FCP port, both parsed from the connection string as hex.
						if (protocols[h] == 0) {
							aPX = new NIESCONPortID(sourceLSS[i].getESS(),
													Integer.parseInt(thePorts[h], 16));
						}else {
							aPX = new NIFCPPortID(sourceLSS[i].getESS(),
														   Integer.parseInt(thePorts[h], 16));
						}
						// bulkPath.paths is indexed like the connections, so row h holds the path
						// records seen on port h.
						String[] pathsForThisPort = pathsToThisLSS[h];
						if ( (pathsForThisPort != null) && (pathsForThisPort.length > 0) )
						{
							// The loop stops at the end of the row or at a record starting with
							// "undefined".
							for (int j = 0; (j < pathsForThisPort.length) &&
								 (!pathsForThisPort[j].equalsIgnoreCase("undefined")); j = j + 7)
							{
								// The local LSS field is decimal; only records belonging to the
								// LSS being queried are kept.
								if (Integer.parseInt(pathsForThisPort[j + PATH_LOCAL_LSS]) ==
									sourceLSS[i].getLSSNumber())
								{
									int tLSSN = 0;
									String tMT = "Unknown";
									String tMM = "Unknown";
									String tSEQ = NIESSID.SEQUENCE_UNKNOWN;
									long tWWN = 0;
									NIResourceID targetPort = null;
									// lookup connection
									int portIDForComparison = (int)((NIHostPortID)aPX).getPortID();
									// Locates the connection entry whose port number matches this
									// port, comparing the hex value after the first two characters
									// of each connection string.
									int candidateConnectionNumber = 0;

									// find connection for this host port
									while((candidateConnectionNumber < thePorts.length) &&
										  (Integer.parseInt(thePorts[candidateConnectionNumber].substring(2), 16) != portIDForComparison))
									{
										candidateConnectionNumber++;
									}// find connection for this host port
									// do we have a possible target (ESCON/switch)
									if (cc[candidateConnectionNumber] == 0 )
									{
										// switch connection : get target information
										// (switch serial number, model number, switch port number)
										NISwitchID switchID = new NISwitchID(
											ci[candidateConnectionNumber * CONNECTION_INFO_LENGTH + CONNECTION_MANUFACTURER_INDEX],
											ci[candidateConnectionNumber * CONNECTION_INFO_LENGTH + CONNECTION_TYPE_INDEX],
											ci[candidateConnectionNumber * CONNECTION_INFO_LENGTH + CONNECTION_MODEL_NUMBER_INDEX],
											serialNumbers[candidateConnectionNumber]);
										// For a switch link the target is the switch port named in
										// the record's target-port field.
										targetPort = new NISwitchPortID(switchID,
										(byte)Integer.parseInt(pathsForThisPort[j + PATH_TARGET_PORT].substring(2), 16));
										tSEQ = processBoxSequence(pathsForThisPort[j+PATH_TARGET_SEQUENCE_NUMBER]);
									}// switch connection
									// is the other port going to be an ESCON?
									else if(cc[candidateConnectionNumber] == 1) {
										// physical box target (ESCON)
										try
										{
											rsVSServerOperations localServer = utility.getServer();
											// Sequence trimmed of leading zeros before the target
											// box is looked up; lookup failures keep the "Unknown"
											// defaults.
											tSEQ =
													processBoxSequence(pathsForThisPort[j+PATH_TARGET_SEQUENCE_NUMBER]);
											rsPhysicalControlUnitOperations pcuop =
												(rsPhysicalControlUnit)localServer.getPhysicalControlUnitByName(tSEQ);
											if (pcuop != null)
											{
												tMT = pcuop.getMachineType();
												tMM = pcuop.getMachineModel();
												tWWN = pcuop.getMachineWWNN();
											}
											else
											{
												logger.error("Target ESS not found: unknown target ESS sequence number " + tSEQ);
											}
										}
										catch (Exception e)
										{
											logger.throwable(e);
											// default settings
										}
										NIESSID sd = new NIESSID(tMT, tMM, "Unknown", tSEQ, tWWN);
										// ESCON connections
										if (aPX instanceof NIESCONPortID)
										{
											// local connection is ESCON
											targetPort = new NIESCONPortID(sd, 
											Integer.parseInt(pathsForThisPort[j +
																			  PATH_TARGET_PORT].substring(2), 16));
										}// ESCON connections

										else
										{ // ESCON not local
											targetPort = new NIFCPPortID(sd,
																  Integer.parseInt(pathsForThisPort[j +
																  PATH_TARGET_PORT].substring(2), 16));
										}
									}// physical box target (ESCON)
									else if (cc[candidateConnectionNumber] == 4) {
										// extender connection
										NIESSID intermediateESS = new NIESSID(tMT, tMM, "Unknown", tSEQ, tWWN);
										targetPort = aPX instanceof NIESCONPortID ?
													(NIResourceID)new NIESCONPortID(intermediateESS,
																					-1) :
													(NIResourceID)new NIFCPPortID(intermediateESS,
																			   -1);
									}// extender connection
									else
									{ // none of the supported types
									logger.debug_general("connectionTypes = CONNECTION_CONVERTER/CONNECTION_EXTENDER/CONNECTION_HOST");
									}// none of the supported types
									try
									{
										// protocols[h] is passed as the connection type, so
										// protocol 2 or 3 gives the FCP established status 0x000C
										// and any other value gives 1.
										NILogicalPPRCPathImpl pprc = new NILogicalPPRCPathImpl(sourceLSS[i],
																		 Integer.parseInt(pathsForThisPort[j +
																		 PATH_TARGET_LSS]), // lsid
																		 Integer.parseInt(pathsForThisPort[j +
																		 PATH_TARGET_SSID].substring(2), 16),
																		 tSEQ,
																		 (NIHostPortID)aPX, // could be localport(converter)/remoteport(FCP)
																		 targetPort,
																		 // could be remoteport(converter) or lssid(FCP)
																		 getPathStatus(pathsForThisPort[j +
																		 PATH_STATUS],
																		 protocols[h]),
																		 processSecondaryWWN(pathsForThisPort[j + 6]));
										// Only records that built without error are delivered.
										paths.add(pprc);
									}
									catch (Exception e)
									{
										logger.throwable(e);
										// eat it, do not deliver the path
									}
								}// correct path
							}// while we still have path information
						}// have path information
					}// for every potential source port

				}// potential source ports
			}catch(NullPointerException npe) {
				// A null anywhere in the box data or identifiers rejects the whole request as an
				// invalid parameter.
				logger.throwable(npe);
				throw new NIParameterInvalidServerException(2, sourceLSS);
			}
		}// for all LSS

		// The collected paths are copied into a typed array for the result.
		NILogicalPPRCPath[] returnPaths = new NILogicalPPRCPath[paths.size()];
		System.arraycopy(paths.toArray(), 0, returnPaths, 0, returnPaths.length);
		logger.trace("Paths array end", returnPaths);
		return new NILogicalPathQueryResultImpl(returnPaths, true, 0);
	}



	/**
	 * Asks every physical control unit known to the local server to refresh, and returns a success
	 * result once all requests have been issued.
	 */
	public NIResult refreshESCONConnectivity()
		throws NIUnavailableServerException, NIServerException,
			   NIUnsupportedException, NIUnauthorizedServerException
	{
		logger.trace("begin refreshESCONConnectivity");
		rsVSServerOperations localServer = utility.getServer();
        try
		{
			rsPhysicalControlUnit[] pcus = localServer.getAllPhysicalControlUnits();
			if (pcus != null)
			{
				for (int s = 0; s < pcus.length; s++)
				{
					// Null entries in the server's list are skipped.
					if (pcus[s] != null)
					{
						((rsPhysicalControlUnitOperations)pcus[s]).requestRefresh();
					}
				}
			}
			logger.trace("end refreshESCONConnectivity");
			return new NIResultImpl(true, 0);
		}
		catch (SystemException se)
		{
			// A CORBA failure while listing or refreshing units becomes
			// NICopyServicesServerException with code 0.
			logger.throwable(se);
			throw new NICopyServicesServerException(0);
		}
	}
	
	/* ********************************************************
	 * private methods
	 * ******************************************************** 
	 */
	private void createOptionHashtable() {
		// Keys are exact option classes; the terminate and suspend issue-target options share 7
		// and the unconditional options share 15, so the same hasOption checks serve both methods,
		// and any option class absent from the table is ignored.
		optionTable.put(NIPPRCEstablishCascade.class, new Integer(36));
		optionTable.put(NIPPRCEstablishCriticalMode.class, new Integer(2));
		optionTable.put(NIPPRCEstablishExtendedDistance.class, new Integer(17));
		optionTable.put(NIPPRCEstablishFailback.class, new Integer(35));
		optionTable.put(NIPPRCEstablishFailover.class, new Integer(34));
		optionTable.put(NIPPRCEstablishInitialCopyFull.class, new Integer(3));
		optionTable.put(NIPPRCEstablishInitialCopyOutOfSync.class,
													new Integer(4));
		optionTable.put(NIPPRCEstablishSecondaryReadEnabled.class,
								new Integer(16));
		optionTable.put(NIPPRCEstablishSuspendAfterCreate.class,
								new Integer(19));
		optionTable.put(NIPPRCTerminateIssueTarget.class, new Integer(7));
		optionTable.put(NIPPRCTerminateUnconditional.class,
								new Integer(15));
		optionTable.put(NIPPRCSuspendIssueTarget.class, new Integer(7));
		optionTable.put(NIPPRCSuspendUnconditional.class,
								new Integer(15));
		optionTable.put(
			NIPPRCEstablishPathConsistencyGroup.class,
			new Integer(8));
		optionTable.put(
			NIPPRCEstablishPathForceReplace.class,
			new Integer(6));
		optionTable.put(NIPPRCRemovePathFCP.class, new Integer(38));
		optionTable.put(NIPPRCRemovePathForceIfPairsExist.class, new Integer(33));
	}

	/**
	 * Looks up each option's exact runtime class; unlisted classes add nothing and a repeated
	 * option sets the same code again, so Failover plus Cascade sets codes 34 and 36.
	 */
	private wbCsTaskOptions convertPPRCOptions(NIOption[] options) {
		wbCsTaskOptions taskOptions = new wbCsTaskOptions();
		Integer integerValue = null;
		for (int i = 0; i < options.length; i++) {
			if ((integerValue = (Integer)optionTable.get(options[i].getClass())) != null)
				taskOptions.setOption(integerValue.intValue());
		}

		return taskOptions;
	}

    /**
     * Builds the PPRC attribute of one peer entry: role-dependent flags go to the source-side
     * slots when isIssueOnSource is true and to the target-side slots otherwise, and each side's
     * cascade configuration comes from its peer group when one is given.
     */
    private static NIPPRCAttributeImpl convertToPPRCAttribute(wbCsPPRCVolumePeerInfo peerInfo,
															  boolean isIssueOnSource,
															  wbCsPPRCVolumePeerGroupInfo sourcePeers,
															  wbCsPPRCVolumePeerGroupInfo targetPeers)
	{
		// Stays 1 for a pair that is not suspended; a suspended pair maps keys SUSPEND_RC_0x03 to
		// SUSPEND_RC_0x0A, ignoring case, to 3 through 10, so SUSPEND_RC_0x0A gives 10, and any
		// other key gives 0.
		int suspendRC = 1;
		// 2 when no peer group information is available, otherwise 1 cascaded and 0 not cascaded
		int sourceConfiguration = 2;
		int targetConfiguration = 2;
		NIPPRCAttributeImpl result = null;
		if (peerInfo.isSuspended()) {
			String rcKey = peerInfo.getSuspendRCkey();
			if (rcKey.equalsIgnoreCase("SUSPEND_RC_0x03"))
				suspendRC = 3;
			else if(rcKey.equalsIgnoreCase("SUSPEND_RC_0x04"))
				suspendRC = 4;
			else if(rcKey.equalsIgnoreCase("SUSPEND_RC_0x05"))
				suspendRC = 5;
			else if(rcKey.equalsIgnoreCase("SUSPEND_RC_0x06"))
				suspendRC = 6;
			else if(rcKey.equalsIgnoreCase("SUSPEND_RC_0x07"))
				suspendRC = 7;
			else if(rcKey.equalsIgnoreCase("SUSPEND_RC_0x08"))
				suspendRC = 8;
			else if(rcKey.equalsIgnoreCase("SUSPEND_RC_0x09"))
				suspendRC = 9;
			else if(rcKey.equalsIgnoreCase("SUSPEND_RC_0x0A"))
				suspendRC = 10;
			else
				suspendRC = 0;
		}

		// A null group, as gatherPeerInfo always passes, leaves the configuration at 2.
		if (sourcePeers != null)
		{
			sourceConfiguration = sourcePeers.isThisVolumeCascaded() ? 1 : 0;
		}
		if (targetPeers != null)
		{
			targetConfiguration = targetPeers.isThisVolumeCascaded() ? 1 : 0;
		}

		// Extended distance, synchronous, read-from-secondary and the sync data are copied for
		// either role; the out-of-sync count is cast to int, keeping only its low 32 bits.
		result = new NIPPRCAttributeImpl(peerInfo.isExtendedDist(),
									 peerInfo.isSynchronous(),
									 isIssueOnSource ? peerInfo.isFullDuplex() : false,
									 isIssueOnSource ? peerInfo.isCopyPending() : false,
									 !isIssueOnSource ? peerInfo.isFullDuplex() : false,
									 !isIssueOnSource ? peerInfo.isCopyPending() : false,
									 isIssueOnSource ? peerInfo.isSuspended() : false,
									 !isIssueOnSource ? peerInfo.isSuspended() : false,
									 peerInfo.isReadFromSec(),
									 sourceConfiguration,
									 targetConfiguration,
									 peerInfo.isVolConfigured(),
									 suspendRC,
									 ((wbCsVolumePeerInfo)peerInfo).getWhenSyncedDate(),
									 false,
									 peerInfo.isPPRCTrustedPrimedForResync(),
									 peerInfo.getFirstPassState(),
									 (int) peerInfo.getOutOfSyncTracks());
		return result;
	}

	/**
	 * Validates the candidate connections against the two LSSs and stores their source and
	 * destination adapter strings on the task; establishPath calls it before looking at the
	 * options.
	 */
	private static void udpatePaths(rsTask pprcTask, NIPPRCCandidateConnection[] connections,
                            NILSSID sourceLSS, NILSSID targetLSS)
		throws NIServerException
	{
		logger.trace("begin updatePaths");
		boolean isComposite = false;
		String[] pairSourceAdapters = (String[])null;
		String[] pairTargetAdapters = (String[])null;
		NIHostPortID sourcePort = null;
		NIESSID observedTarget = null;
		// Between one and MAXIMUM_PATHS_PER_ESTABLISH connections are accepted; null, empty or
		// longer arrays are invalid parameters.
		if ( (connections == null) || (connections.length < 1) || (connections.length > MAXIMUM_PATHS_PER_ESTABLISH ))
		{
			logger.error("No connections provide to update paths");
			throw new NIParameterInvalidServerException(2,
														connections);
		}
		// the first connection decides whether all connections must be FCP
		isComposite = connections[0] instanceof NIFCPCandidateConnection;
		pairSourceAdapters = new String[connections.length];
		pairTargetAdapters = new String[connections.length];
		for (int i = 0; i < connections.length; i++)
		{
			// Mixing FCP with non-FCP connections in one call is rejected.
			if ((connections[i] instanceof NIFCPCandidateConnection) != (isComposite))
			{
				logger.error("both FCP and ESCON supplied to update paths invalid");
				// should not be mixing types in a single call
				throw new NIParameterInvalidServerException(2,
															connections);
			}
			else
			{
				sourcePort = connections[i].getSourcePort();
				observedTarget = ((NIPPRCCandidateConnectionImpl)connections[i]).getAttachedESS();
				// Use the sequence number to indicate ESS identity.
				try
				{
					// Box identity is compared by sequence number, ignoring case: the source port
					// must sit on the source LSS's box and the attached ESS must be the target
					// LSS's box.
					if (!sourcePort.getESS().getSequence().equalsIgnoreCase(sourceLSS.getESS().getSequence()) ||
						!observedTarget.getSequence().equalsIgnoreCase(targetLSS.getESS().getSequence()))
					{
						logger.error("candidate connetions do not match source/target provided");
						throw new NIParameterInvalidServerException(2, connections);
					}
					// Adapter ids are written as unpadded lowercase hex, so port 42 becomes "2a";
					// the destination side uses the link destination address string as given.
					pairSourceAdapters[i] = Integer.toHexString((int)sourcePort.getPortID());
					pairTargetAdapters[i] = ((NIPPRCCandidateConnectionImpl)connections[i]).getLinkDestinationAddress();
				}catch(NullPointerException npe) {
					logger.throwable(npe);
					throw new NIParameterInvalidServerException(2, connections);
				}
			}
		}

		try
		{ // now issue the task to the managed source/target attached over FCP/ESCON
			// An rsTaskTargetException from definePaths is dropped, and establishPath continues
			// with option checks and processing.
			pprcTask.definePaths(pairSourceAdapters, pairTargetAdapters);
		}catch ( rsTaskTargetException tte)
		{
			// ignored
		}
		logger.trace("end updatePaths");
	}


	/**
	 * Maps a path status string to a numeric code: "Established" gives 0x000C for connection types
	 * 2 and 3 and 1 otherwise; failed paths take the number after "reason code = ".
	 */
	private int getPathStatus(String aPathStatus, int aConnectionType)
	{
		// Returned when the string neither contains "Established" nor yields a parseable reason
		// code.
		int pathStatus = 0xFFFF;
		int n = -1;
		if ( (n = aPathStatus.indexOf("Established")) >= 0)
		{
			if ( (aConnectionType == 2) ||
				 (aConnectionType == 3))
			{
				pathStatus = 0x000C;
			}
			else
			{
				pathStatus = 1;
			}
		}
		else
		{ // failed in some way
			n = -1;
			if ( (n = aPathStatus.indexOf("reason code = ")) >= 0)
			{ // found a reason code
				try
				{
					// The text between "reason code = " and the last character is parsed as
					// decimal, so "failed (reason code = 5)" gives 5; a parse failure keeps
					// 0xFFFF.
					pathStatus = Integer.valueOf(aPathStatus.substring(n + 14, aPathStatus.length() - 1),
												 10).intValue();
				}
				catch (Exception e)
				{
					logger.throwable(e);
					// eat the exception and return the default bad status
				}
			}
		}
		return pathStatus;
	}
	
    /**
     * Builds a table from each switch serial the target ESS is attached to, over connection type
     * 0, to the target-side switch port numbers on that switch, stored as byte values in Integer
     * objects.
     */
    private Hashtable getTargetSwitches(NILSSID aTargetLSS)
		throws NIParameterInvalidServerException
	{
        logger.trace("getTargetSwithces begin");
		int[] cc = (int[])null;
		String[] connectionInfo = (String[])null;
		String[] serialNumbers = (String[])null;
		rsPhysicalControlUnitOperations targetESS = null;
		Hashtable result = new Hashtable();
		// A missing LSS or ESS is an invalid parameter, unlike lookup failures below, which only
		// empty the table.
		if ( (aTargetLSS == null) || (aTargetLSS.getESS() == null) )
		{
			logger.error("Invalid target ESS when getting target switches");
			throw new NIParameterInvalidServerException(2, aTargetLSS);
		}
		try
		{
			targetESS = utility.getPCU(aTargetLSS.getESS());
			wbCsBulkPath bulkPath = targetESS.getBulkPathData();
            cc	= bulkPath.connectionTypes;
            serialNumbers = bulkPath.deviceSequenceNumbers;
			connectionInfo = bulkPath.deviceInformation;
			if ( (cc != null) && (serialNumbers != null) && (cc.length == serialNumbers.length) )
			{
				for (int i = 0; i < cc.length; i++)
				{
					// The first connection to each switch collects every later connection with the
					// same serial, ignoring case; the containsKey check stops the same switch
					// being collected twice.
					if ( (cc[i] == 0) && (serialNumbers[i] != null) &&
						 !result.containsKey(serialNumbers[i]))
					{
						Vector cPorts = new Vector();
						for (int z = i; z < cc.length; z++)
						{
							if (serialNumbers[i].equalsIgnoreCase(serialNumbers[z]))
							{
								// Ports are parsed as hex from the port-name field and cut to a
								// byte, matching the byte comparison in
								// queryESCONAvailableForPPRC.
								cPorts.add(new Integer((byte)Integer.parseInt(connectionInfo[z *
										   CONNECTION_INFO_LENGTH +
										   CONNECTION_PORT_NAME_INDEX], 16)));
							}
						}
						result.put(serialNumbers[i], cPorts.toArray());
					}
				}
			}
			else
			{ // no switch connections
				logger.debug_detailed("No target switch connections exist");
			}
		}
		catch (NIServerException e)
		{
			// A lookup failure returns an empty table, meaning no switch candidates rather than an
			// error.
			logger.throwable(e);
			// return an empty table; no possible switch connections to target
		}
		catch (SystemException se)
		{
			logger.throwable(se);
			// return an empty table; no possible switch connections to target
		}
        logger.trace("getTargetSwitches end");
		return result;
	}
    
    /**
     * Null becomes NIESSID.SEQUENCE_UNKNOWN; other sequences lose their leading zeros before they
     * are used as box identities and lookup names.
     */
    private String processBoxSequence(String sn) {
        if (sn != null) {
            return(wbCsUtil.trimLeadingZeros(sn));
        }
        else {
            return NIESSID.SEQUENCE_UNKNOWN;
        }
    
    }
    
    /**
     * Drops the first two characters and parses the rest as hex, so "0x1F" gives 31; a null string
     * or a parse failure gives 0.
     */
    private long processSecondaryWWN(String wwnn) {
        long theWWN = 0;
        try {
            if (wwnn == null)
                return theWWN;
            theWWN = Long.parseLong(wwnn.substring(2), 16);
        }catch(Exception e) {
            logger.throwable(e);
        }
        return theWWN;
    }


}
