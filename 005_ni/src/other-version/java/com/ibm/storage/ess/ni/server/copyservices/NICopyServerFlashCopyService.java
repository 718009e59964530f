package com.ibm.storage.ess.ni.server.copyservices;

import com.ibm.storage.ess.logging.Logger;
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
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.NIFlashCopy;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablish;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishAcceleratedDestage;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishDoNotPermitIfTargetOnline;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishFreezeConsistency;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishIncrement;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishInhibitTargetWrites;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishNoBackgroundCopy;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishPersistent;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishRecordChanges;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishReverseRestore;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdraw;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdrawInitiateBackground;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdrawTargetIssue;
import com.ibm.storage.ess.ni.results.NIFlashCopyAttributeImpl;
import com.ibm.storage.ess.ni.results.NIRelationshipImpl;
import com.ibm.storage.ess.ni.services.NIFlashCopyService;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import rsCopyServices.rsLogicalControlUnitOperations;
import rsCopyServices.rsPhysicalControlUnitHelper;
import rsCopyServices.rsPhysicalControlUnitOperations;
import rsCopyServices.rsTask;
import rsCopyServices.rsTaskManagerPackage.rsTaskManagerScheduleException;
import rsCopyServices.rsVSServerOperations;
import rsCopyServices.rsVolume;
import rsCopyServices.rsVolumeOperations;
import rsCopyServices.wbCsFLCVolumePeerGroupInfo;
import rsCopyServices.wbCsFLCVolumePeerInfo;
import rsCopyServices.wbCsTaskOptions;
import rsCopyServices.wbCsTierOneVolumeStates;
import rsCopyServices.wbCsUtil;

/**
 * 
 * This class implements the <code>NIFlashCopyService</code> interface by
 * communicating with the copy services server
 * 
 */

public class NICopyServerFlashCopyService implements NIFlashCopyService{

  private static final Logger logger = NILoggerFactory.getLogger(
      NICopyServerFlashCopyService.class);
  private NICopyServerUtilities utility = null;
  private NIVolumeCopyStateRefresher outOfSyncRefresher = null;
  // hash table of options to transform options from the interface into the
  // internal representation
  private Hashtable optionTable = new Hashtable();  

  /**
   * Constructor
   */

  public NICopyServerFlashCopyService(NICopyServerUtilities utility) {
    this.utility = utility;
    //Thread used to refresh out of synch
    this.outOfSyncRefresher = new NIVolumeCopyStateRefresher(
                                                   1,
                                                   this.utility);
    // The refresher thread starts as soon as the service is built, and queryOutOfSync depends on
    // it. Option 1 and the shared utility are passed in.
    this.outOfSyncRefresher.start();
    // The option table must be filled before any establish or withdraw call converts options.
    createOptionHashtable();
  }

  /**
   * Performs a flashcopy establish operation using the flash copy tasks.
   * 
   * @param pairs
   *            - the source and target pairs of <code>NIVolumeID</code> types
   *            to be used in thee flashcopy
   * @param options
   *            - the options to be used with this flash copy
   * @return <code>NICopyResult<code>[] for the operation
   *
   * @throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
   */
  public NICopyResult[] establish(NIResourceIDPair[] pairs,
      NIFlashCopyEstablish[] options) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
    NICopyResult[] results;
    try{
      //create the copy task
      logger.trace("begin establish");
      rsTask task = utility.getNewTask();
      task.updateType2(5);
  
      // The pairs have to be loaded into the task before sameESSCheck and updateForCrossLSS. Both
      // of those read the source and target back from the task.
      utility.updateVolumePairTask(task, pairs, false, false);
      // Flashcopy here requires the source and target to be on the same ESS. A mismatch is
      // reported as an invalid parameter.
      sameESSCheck(task, pairs);
      if (NIFlashCopyEstablish.validate(options) == true) {
        // translate options from the interface to the flagdef format
        wbCsTaskOptions taskOptions = convertFCOptions(options);
        //check validity
        // check for fix block and no immediate NOCOPY
        if (taskOptions.hasOption(0) && wbCsUtil.isLSSFixedBlock(task.getSourceLogicalAddress())){
	          logger.error("FixBlock establish with options target online invalid");
	          throw new NIParameterInvalidServerException(2, options);
        }
        
        // add in the cross lss option here if the target and source are on
        // different LSS's
        updateForCrossLSS(taskOptions, task);
        
        // add the options defined by the interface to the task
        task.updateTaskOptions(taskOptions.getOptions());
      } else {
          logger.error("Invalid options combination");
          throw new NIParameterInvalidServerException(2, options);
      }
      try {
          boolean completed;         
          completed = utility.process(task);
          logger.trace("task processed successfully");
          results = utility.convertTaskCompletionToResult(pairs, task, completed);         
      } catch (rsTaskManagerScheduleException e) {
          logger.trace("task processed unsccessfully");
          results = utility.convertExceptionToResult(pairs, e);
      }
      return results;
    } 
    catch (org.omg.CORBA.SystemException ex)
    {
    	logger.throwable(ex);
    	throw new NICopyServicesServerException(2);
    }
  }

  /**
   * Performs a flashcopy establish operation using the flash copy tasks.
   * 
   * @param lss
   *            - the <code>NILSSID</code> type to be used as the conduit to
   *            the secondary ESS for an inband command taks
   * @param pairs
   *            - the source and target pairs of <code>NIVolumeID</code> type
   *            to be used in the flashcopy
   * @param options
   *            - the options to be used with this flash copy
   * @return <code>NICopyResult</code>[] for the operation
   * @throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
   */
  public NICopyResult[] establishOverPPRCLink(NILSSID lss, NIResourceIDPair[] pairs, NIFlashCopyEstablish[] options) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
    NICopyResult[] results;
    logger.trace("begin establishOverPPRCLink");
    //create the task
    rsTask task = utility.getNewTask();
    task.updateType2(5);

    utility.updateVolumePairTask(task, pairs, false, false);
    sameESSCheck(task, pairs);
    if (NIFlashCopyEstablish.validate(options) == true) {
      // translate the interface options into the flagdef style
      wbCsTaskOptions taskOptions = convertFCOptions(options);
      //  make sure the in band option is added
      taskOptions.setOption(22);

      // add the cross lss option in here
      updateForCrossLSS(taskOptions, task);
      task.updateTaskOptions(taskOptions.getOptions());
    } else {
        logger.error("Invalid options combination");
        throw new NIParameterInvalidServerException(2, options);
    }
    // update the task with the conduit lss information
    updateConduitLSS(task, lss);
    try {
        boolean completed;         
        completed = utility.process(task);
        logger.trace("task processed successfully");
        results = utility.convertTaskCompletionToResult(pairs, task, completed);         
    } catch (rsTaskManagerScheduleException e) {
        logger.trace("task processed unsuccessfully");
        results = utility.convertExceptionToResult(pairs, e);
    }
    return results;
  }

  /**
  * Performs a flashcopy withdraw operation using the flash copy tasks.
  * 
  * @param pairs
  *            - the source and target pairs of <code>NIVolumeID</code> type
  *            to be used in the flashcopy
  * @param options
  *            - the options to use with the command
  * @return <code>NICopyResult</code>[] for the operation
  *
  * @throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  */
  public NICopyResult[] withdraw(NIResourceIDPair[] pairs, NIFlashCopyWithdraw[] options) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
    //create the task
    logger.trace("begin withdraw");
    NICopyResult[] results;
    rsTask task;
    wbCsTaskOptions taskOptions;
    boolean bg;
    task = utility.getNewTask();
    task.updateType2(8);
    if (NIFlashCopyWithdraw.validate(options) == true) {
      taskOptions = convertFCOptions(options);
      task.updateTaskOptions(taskOptions.getOptions());
      if (taskOptions.hasOption(32)) {
	        bg = true;
	      } else {
	        bg = false;
        }
      // The initiate-background option takes precedence over the target-issue option. The two
      // boolean flags passed to updateVolumePairTask differ for each case.
      if (bg) {
           utility.updateVolumePairTask(task, pairs, false, true);
      } else if (taskOptions.hasOption(29)) {
           utility.updateVolumePairTask(task, pairs, true, false);
      } else {
           // Only the default withdraw path needs the same-ESS check and the cross-LSS option. The
           // options are pushed into the task a second time so that option 37 is included.
           utility.updateVolumePairTask(task, pairs, false, false);
           sameESSCheck(task, pairs);
           // add in the cross lss option for the task
           updateForCrossLSS(taskOptions, task);
           task.updateTaskOptions(taskOptions.getOptions());
      }
      } else {
              logger.error("Invalid options combination");
              throw new NIParameterInvalidServerException(2, options);
          }
          try {
              boolean completed;         
              completed = utility.process(task);
              logger.trace("task processed successfully");
              results = utility.convertTaskCompletionToResult(pairs, task, completed);         
          } catch (rsTaskManagerScheduleException e) {
              logger.trace("task processed unsuccessfully");
              results = utility.convertExceptionToResult(pairs, e);
          }
          return results;
     }

  /**
   * Performs a flashcopy withdraw operation using the flash copy tasks over
   * a PPRC path.
   * 
   * @param lss
   *            - the <code>NILSSID</code> type to be used as the conduit to
   *            the secondary ESS for an inband command taks
   * @param pairs
   *            - the source and target pairs of <code>NIVolumeID</code> type
   *            to be used in thee flashcopy
   * @param options
   *            - the options to use with the command
   * @return <code>NICopyResult</code>[] for the operation
   *
   * @throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
   */
   public NICopyResult[] withdrawOverPPRCLink(NILSSID lss, NIResourceIDPair[] pairs, NIFlashCopyWithdraw[] options) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
    logger.trace("begin withdrawOverPPRCLink");
    rsTask task;
    NICopyResult[] results;
    wbCsTaskOptions taskOptions;
        
    task = utility.getNewTask();
    task.updateType2(8);

    if (NIFlashCopyWithdraw.validate(options) == true) {
      taskOptions = convertFCOptions(options);
      // add in the inband option for the task to use
      taskOptions.setOption(22);

      // The options are set on the task before the cross-LSS check runs. Any option that
      // updateForCrossLSS adds afterwards is pushed to the task again on that path.
      task.updateTaskOptions(taskOptions.getOptions());
      
      //check validity
      //1. target issue here doesn't have an in-band equivalent
      if (taskOptions.hasOption(29)) {
          logger.error("Withdraw to target option invalid with inband option");
          throw new NIParameterInvalidServerException(2, options);
      } else {
          if (taskOptions.hasOption(32)) { 
        		utility.updateVolumePairTask(task, pairs, false, true);
          } else {  
        	utility.updateVolumePairTask(task, pairs, false, false);
	        sameESSCheck(task, pairs);
	        updateForCrossLSS(taskOptions, task);
	        task.updateTaskOptions(taskOptions.getOptions());
          }
        }
      } else {
          logger.error("Invalid options combination");
          throw new NIParameterInvalidServerException(2, options);
      }

      updateConduitLSS(task, lss);

      try {
          boolean completed;         
          completed = utility.process(task);
          logger.trace("task processed successfully");
          results = utility.convertTaskCompletionToResult(pairs, task, completed);         
      } catch (rsTaskManagerScheduleException e) {
          logger.trace("task processed unsuccessfully");
          results = utility.convertExceptionToResult(pairs, e);
      }
      return results;
  }
  
  /**
   * Resets long busy states due to an error in the consistency group operation
   * in the specified <code>NILSSID[]</code>
   * 
   * @param lss
   *            - the array of <code>NILSSID</code> types that denotes the
   *            LSS affected by a consistency group failure
   *
   * @throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
   */
  public NICopyResult[] resetConsistencyGroupLongBusy(NILSSID[] lss) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
    // lss holds the NILSSIDs of the LSSs in the ESS to reset the consistent
    // group long busy condition
    logger.trace("begin resetConsistencyGroupLongBusy");
    rsTask[] tasks;
    wbCsTaskOptions taskOptions = null;
    int[] options;
    NICopyResult[] results;
    NIResourceIDPair[] pairs;
    
    try{
      // A null or empty LSS list is rejected before any task is created.
      if (lss == null || lss.length < 1) {
          logger.error("No source LSS provided to command");
          throw new NIParameterInvalidServerException(2, lss);
      }
      taskOptions = new wbCsTaskOptions();
      taskOptions.setOption(26);
      options = taskOptions.getOptions();
      tasks = new rsTask[lss.length];
       for (int i = 0; i < tasks.length; i++)
       {
	     	tasks[i] = utility.getNewTask();
	     	tasks[i].updateType2(10);
	     	try
        {
	      	tasks[i].defineSource(lss[i].getESS().getSequence(),lss[i].getLSSNumber(), new int[0], lss[i].getSSID());
        }
        catch(NullPointerException ex)
        {
          logger.error("Invalid source LSS provided to resetLB command");
          throw new NIParameterInvalidServerException(2, lss);
	      }
	      // This task acts on the source LSS only. The target is filled with a placeholder
	      // definition.
	      tasks[i].defineTarget("undefined",0, new int[0], 0);
	      tasks[i].updateTaskOptions(options);
       }
    }
    catch (org.omg.CORBA.SystemException ex)
    {
    	logger.throwable(ex);
    	throw new NICopyServicesServerException(2);
    }
    results = new NICopyResult[tasks.length];
    // attempt to perform the command on each of the LSS's provided
    for (int i = 0; i < tasks.length; i++) {
        pairs = new NIResourceIDPair[] {new NIResourceIDPair(lss[i], null)};
        try {
            boolean completed;         
            completed = utility.process(tasks[i]);
            logger.trace("Processed task[" + i + "] successfully");

            // Each task carries a single pair, so only the first converted result is kept.
            results[i] = utility.convertTaskCompletionToResult(pairs, tasks[i], completed)[0];         
        } catch (Exception e) {
            logger.trace("Processed task[" + i + "] unsuccessfully");
            results[i] = utility.convertExceptionToResult(pairs, e)[0];
        }
    }
    logger.trace("Returning " + results.length + " results");
    return (results);
  }

  /**
   * Query a pair of volumes for the relationship that exists between them. For
   * the this service, only flashcopy relationships are returned.
   * 
   * @param pairs
   *            - the source and target <code>NIVolumeID</code>s to describe
   *            the relationship that exists between the source and tagets in
   *            each pair
   * @return <code>NIRelationship[]</code> for the specified pairs.
   * Providing and invalid pair to this method will throw an error. If there is
   * no relationship between a pair, that element will be reported as null; if
   * no pair has a relationship, null is returned
   *
   * @throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
   */
  public NIRelationship[] queryRelationship(NIResourceIDPair[] pairs) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
       logger.trace("begin query relation by pair");
       rsVolume []volume;
       NIVolumeID []targetVolume;
       boolean hasRelation = false;
       String[] peerInfo;
       String sequence;
       int lssNumber;
       int volNumber;
       NIFlashCopyAttributeImpl attribute;
       NIRelationship[] ret;
       if (pairs != null && pairs.length >= 1){
        NIVolumeID sourceid = null;
        volume = new rsVolume[pairs.length];
        targetVolume = new NIVolumeID[pairs.length];
        ret = new NIRelationship[pairs.length];

        //get the rsVolume and the target NIVolumeID
        for (int i = 0; i < pairs.length; i++) {
	     
	      try {
        	  sourceid = (NIVolumeID)pairs[i].getSource();
        	  targetVolume[i] = (NIVolumeID)pairs[i].getTarget();
        	  if(targetVolume[i] == null) {
                  logger.error("target volume[" + i + "] null");
                  throw new NIParameterInvalidServerException(2, pairs);
        	  }
        	  volume[i]= utility.getVolume(sourceid);
	      }
	      catch (ClassCastException ex) {
                logger.error("One element of Pair is not a NIVolume");
                logger.throwable(ex);
                throw new NIParameterInvalidServerException(2, pairs);
	        }
	      catch (NullPointerException ex) {
                  logger.error ("source or target of pair is null");
                  logger.throwable(ex);
                  throw new NIParameterInvalidServerException(2, pairs);
	      }
      }

	  //locate the pair
      for (int i = 0; i < volume.length; i++) {
	      try {
              peerInfo = ((rsVolumeOperations)volume[i]).getFLCPeerInfo();
          }
          catch (org.omg.CORBA.SystemException ex) {
              logger.throwable(ex);
              throw new NICopyServicesServerException(2);
          }

	      // A source with no peer information has no flashcopy relationship. Its entry stays null
	      // rather than raising an error.
	      if (peerInfo == null || (peerInfo != null && peerInfo.length <= 0)) {
	          ret[i] = null;
		      continue;
          }
	      wbCsFLCVolumePeerGroupInfo info =  new wbCsFLCVolumePeerGroupInfo();
          info.fromStringArray(peerInfo);
	      if (info.getNumberOfFullVolumePeers() <= 0) {
              ret[i] = null;
              continue;
           }
         else{

           Enumeration volumeEnumeration = info.getAllFullVolumePeers();
           sequence = targetVolume[i].getLSS().getESS().getSequence();
           lssNumber = targetVolume[i].getLSS().getLSSNumber();
           volNumber = targetVolume[i].getVolNumber();
	       // A target with no ESS sequence or with a negative LSS or volume number is rejected.
	       // This check only runs for sources that have peers.
	       if (sequence != null && lssNumber >= 0 &&  volNumber  >= 0)
           {
	         while(volumeEnumeration.hasMoreElements()){
	           // ret[i] is reset on every pass, so a match only survives through the break. If no
	           // peer matches, the entry stays null.
	           ret[i] = null;
	           wbCsFLCVolumePeerInfo peer = (wbCsFLCVolumePeerInfo) volumeEnumeration.nextElement();
                    // Only peers that are targets of the queried source can match. A peer that is
                    // itself a source would describe the reverse direction.
                    if (peer.isSource())
                        continue;
                    if (peer.getVolumeNumber() != volNumber)
                        continue;
                    if (peer.getLSSNumber() != lssNumber)
                        continue;
                    if (peer.getESSSerialNumber().equals(sequence))
                    {
                      attribute = convertToFlashCopyAttribute(peer);
                      ret[i] = new NIRelationshipImpl(pairs[i],attribute);
                      hasRelation = true;
                      break;
                    }
	          }
	     	}
	      else 
          {
	        logger.error("Invalid target volume ESS provided");
	        throw new NIParameterInvalidServerException(2, pairs);
	      }
        }
      }
      // The contract is that null is returned when no pair has a relationship at all. Individual
      // null entries are kept only when at least one pair matched.
      if (!hasRelation) {
          ret = null;
      }
      logger.trace("Relationships returned",ret);
      return ret;
    } else {
        logger.error("No volumes provided");
        throw new NIParameterInvalidServerException(2, pairs);
    }
  }

  /**
   * Query for all flashcopy relationships that exist with the
   * specified <code>NIVolumeID</code>. The returned information will
   * include both the relationships that exist where the volume is a source
   * and where it is a target.
   *
   * @param id
   *        The <code>NIVolumeID</code> of the 
   *        <code>NIVolume</code> to query.
   *
   * @return An array of <code>NIRelationship</code> objects for the specified
   *         <code>NIVolumeID</code>. If no relationships exist, the array
   *         has no elements.
   *
   * @throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
   */
  public NIRelationship[] queryRelationship(NIVolumeID id) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
    rsVolumeOperations volume = utility.getVolume(id);
    NIRelationship [] relationships = null;
    String[] peerInfo;

    try {
    	peerInfo = volume.getFLCPeerInfo();
    } catch (org.omg.CORBA.SystemException ex) {
    	throw new NICopyServicesServerException(2);
    }
    
    Vector vec = new Vector();

    if (peerInfo != null && peerInfo.length > 0)
    {
    	gatherPeerInfo(id, id, null, peerInfo, vec);
    }
    // With no peer info this returns an empty array, never null.
    relationships = (NIRelationship[])vec.toArray(new NIRelationship[0]);
    return(relationships);
  }

  /**
   * Query for all flashcopy relationships between and NIVolume specified as source 
   * and the range between source and target volumes inclusive.
   *
   * @param source
   *        The <code>NIVolumeID</code> of the lower
   *        <code>NIVolume</code> in the range to query.
   *
   * @param target
   *        The <code>NIVolumeID</code> of the upper
   *        <code>NIVolume</code> in the range to query.
   *
   * @return An array of <code>NIRelationship</code> objects for the volumes
   *         in the range. If no relationships are found, the array has no
   *         elements.
   *
   * @throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
   */
  public NIRelationship[] queryRelationship(NIVolumeID source, NIVolumeID target) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
    NIRelationship [] relationships = null;
    // generate a Vector that contains all the relationships that are found
    Vector vec = new Vector();

    // grab the LSS information for the target and source
    NILSSID sourcePos = source.getLSS();
    NILSSID targetPos = target.getLSS();

    NIESSID ess = sourcePos.getESS();

    int vol1 = source.getVolNumber();
    int vol2 = target.getVolNumber();
    // When the source and target are in different LSSs, the range covers the tail of the source
    // LSS, every LSS in between, and the head of the target LSS.
    if (sourcePos.equals(targetPos) == false){ 
	     // if the LSS's are different check for the following condition
	     // check the lss's between the source and target. The sourcePos
	     // and the targetPos are excluded
        gatherLssPeerInfo(sourcePos,vol1,255,source,target,vec);
        int lss1 = sourcePos.getLSSNumber();
        // Only LSS numbers below 31 are walked as intermediate LSSs, because the target LSS itself
        // is handled separately after the loop. For example, lss1 = 2 and lss2 = 40 visits 3
        // through 30 here, then covers the target LSS from volume 0 to vol2.
        int lss2 = targetPos.getLSSNumber();
	    if(lss2 > 31) lss2 = 31;
	    rsPhysicalControlUnitOperations ai = utility.getPCU(ess);
	    int[] lsslist = ai.getAllLogicalControlUnits();
	    int[] ssidlist = ai.getAllSSIDs();
	    // The source and target LSS are excluded from this loop. Each of them is gathered
	    // separately for its partial volume range.
	    for (int lssnum = lss1 + 1; lssnum < lss2; lssnum++){
          // An entry of -1 in the control unit list is skipped. The SSID list uses 0 where no SSID
          // is known, and that is passed on as -1.
          if (lsslist[lssnum] != -1)
          {
            int ssid;
            if (ssidlist[lssnum] == 0)
              ssid = -1;
            else
              ssid = ssidlist[lssnum];
	        gatherLssPeerInfo(new NILSSID(ess,lssnum,ssid),
			                  0,255,source,target,vec);
          }
       }
       gatherLssPeerInfo(targetPos,0,vol2,source,target,vec);
    }
    else{
        gatherLssPeerInfo(sourcePos,vol1,vol2,source,target,vec);
    }
    // The result is empty rather than null when nothing is found.
    relationships = ( NIRelationship[])vec.toArray(new NIRelationship[0]);
    return(relationships);
  }

  /**
   * Obtains peer information relevant to this query
   *
   * @param sourcePos          source LSS of info
   * @param firstVol           first volume of info being obtained
   * @param lastVol            last volume number obtained
   * @param relationshipSource source volume of this relationship
   * @param relationshipTarget target volume of relationship
   * @param relationships      accumulated relationship objects
   * @throws NIServerException 
   */	
    private void gatherLssPeerInfo(NILSSID sourcePos, int 
				    firstVol,
				    int lastVol,
				    NIVolumeID relationshipSource,
				    NIVolumeID relationshipTarget,
					Vector relationships) throws NIServerException {
	  //NIRelationship objects in the Vector
	  //access central lss objects and obtain ALL peer info
	  //to be later filtered
	  String[][] bulkFlcPeerInfo;
	  try{
		  rsLogicalControlUnitOperations lss = utility.getLSS(sourcePos);
		  try
		  {
			  bulkFlcPeerInfo =  lss.getBulkFLCPeerInfo();
		  }
		  catch(org.omg.CORBA.SystemException ex)
		  {
			  throw new NICopyServicesServerException(2);
		  }
		  // The bounds are inclusive. bulkFlcPeerInfo must therefore hold at least lastVol + 1
		  // entries, otherwise the index throws.
		  for(int i = firstVol; i <= lastVol; i++)
		  {
			  //generate the source volume to gather peer info for
              NIVolumeID sourceVolume = new NIVolumeID(sourcePos,i);
              gatherPeerInfo(sourceVolume, relationshipSource, 
				    		relationshipTarget,bulkFlcPeerInfo[i], 
							relationships);
		  }
	  }
	  catch(NIResourceNotFoundServerException e)
	  {
		  //no lss in this location
		  return;
	  }
	  }  
	    
    /**
     * Filters peer information and generates NIRelationship object
     * a match is detected.
     *
     * @param sourceVolume        volume being queried
     * @param relationshipSource source volume of this relationship, if any
     * @param relationshipTarget target volume
     * @param peerInfo           input string peer info array
     * @param relationships      accumulated relationship array
     * @throws NICopyServicesServerException 
     */
    private void gatherPeerInfo(NIVolumeID sourceVolume,
			         NIVolumeID relationshipSource,
				     NIVolumeID relationshipTarget,
				     String[] peerInfo,
					 Vector relationships) throws NICopyServicesServerException{
	    wbCsFLCVolumePeerInfo peer;
	    NIFlashCopyAttributeImpl attribute;
	    int targetLSSNumber = 0;		
    	int targetVolNumber = 0;
    	if(relationshipTarget != null)		
        {
    	  targetLSSNumber = relationshipTarget.getLSS().getLSSNumber();
   		  targetVolNumber = relationshipTarget.getVolNumber();
        }

        wbCsFLCVolumePeerGroupInfo peerinfo =  new wbCsFLCVolumePeerGroupInfo();
		peerinfo.fromStringArray(peerInfo);

		if (peerinfo.getNumberOfFullVolumePeers() <= 0) {
		      return;
    	} else {
    	Enumeration volumeEnumeration = peerinfo.getAllFullVolumePeers();
    	// These defaults also apply to the first peer if its lookup fails. After a successful
    	// lookup they are reset in the catch block, so one peer's details never carry over to a
    	// later failing peer.
    	String serialNumber = "Unknown";
    	long ibmNumericName = 0;
    	int ssid = -1;
       		rsVSServerOperations server = utility.getServer();

    	while (volumeEnumeration.hasMoreElements()) {
    	    peer = (wbCsFLCVolumePeerInfo) volumeEnumeration.nextElement();
    	    try {

    		// Machine details for the peer are only decoration. Any failure to look them up falls
    		// back to "Unknown", 0 and -1, so the relationship is still reported.
    		rsCopyServices.rsPhysicalControlUnitOperations peerESS = 
    		    rsPhysicalControlUnitHelper.narrow(server.getPhysicalControlUnitByName(peer.getESSSerialNumber()));
			serialNumber = peerESS.getMachineModel();
			ibmNumericName = peerESS.getMachineWWNN();
		 	rsLogicalControlUnitOperations peerLSS = (rsLogicalControlUnitOperations) peerESS.getLogicalControlUnit(peer.getLSSNumber());
			ssid = peerLSS.getSSID();
		    }
            catch(Exception wbem)
		    {
			    // fall back to unknown machine details for this peer
			    logger.throwable(wbem);
			    serialNumber = "Unknown";
			    ibmNumericName = 0;
			    ssid = -1;
		    }
          NIESSID peerESS = new NIESSID("2105", 
    				serialNumber,
    				"Unknown", 
    				peer.getESSSerialNumber(), 
    				ibmNumericName);
    	
          NILSSID peerLSS = new NILSSID(peerESS, peer.getLSSNumber(), ssid);
    	  NIVolumeID peerVolume = new NIVolumeID(peerLSS, peer.getVolumeNumber());
    	  NIResourceIDPair pair = null;
    	  
    	  // When the peer is the source, the queried volume is the target, so the pair is built
    	  // with the peer first.
    	  if (peer.isSource()) 
    	  {
    	      attribute = convertToFlashCopyAttribute(peer);
    	      pair = new NIResourceIDPair(peerVolume,sourceVolume);
    	      NIRelationship relationship=new NIRelationshipImpl(pair, attribute);
    	      relationships.add(relationship);
    	      continue;
    	  }
    	  // skip targets that lie inside the queried range
    	  if (relationshipTarget != null &&
    	        relationshipSource.compareTo(relationshipTarget) != 0 &&
                peerVolume.compareTo(relationshipSource) >= 0 &&
    	        peerVolume.compareTo(relationshipTarget) <= 0)
    	  {
    	      continue;
          }
    	  pair = new NIResourceIDPair(sourceVolume,peerVolume);
    	  attribute = convertToFlashCopyAttribute(peer);
    	  NIRelationship relationship = 
    	      		 new NIRelationshipImpl(pair, attribute);
    	  relationships.add(relationship);
    	}
    	return;
        }
    }

    /**
     * Query for the quantity of flashcopy tracks that are out of synchronization
     * for source and target pairs.
     *
     * @param pairs
     *
     * @return The number of out of synch tracks for each of the specified
     *         pairs, or -1 where no matching relationship was found.
     *
     * @throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
     */
  public long[] queryOutOfSync(NIResourceIDPair[] pairs) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
       logger.trace("begin queryOutOfSync");
       rsVolume []volume;
       NIVolumeID []targetVolume;
       String[] peerInfo;
       int lssNumber;
       int volNumber;
       long[] outOfSyncCount;
       String sequence;
       if (pairs != null && pairs.length >= 1){
           Object sourceid = null;
           volume = new rsVolume[pairs.length];
           targetVolume = new NIVolumeID[pairs.length];
           outOfSyncCount = new long[pairs.length];
        
           for (int i = 0; i < pairs.length; i++) {
	            try {
        	        sourceid = pairs[i].getSource();
                    // The refresh is requested before the peer info is read, so the out-of-sync
                    // counts read below are as current as the refresher makes them. The cast also
                    // throws ClassCastException for a pair member that is not a volume.
                    outOfSyncRefresher.refreshVolume((NIVolumeID)sourceid);

                    targetVolume[i] = (NIVolumeID)pairs[i].getTarget();
                    if(targetVolume[i] == null) {
                        logger.error("target volumes invalid for out of sync query");
                        throw new NIParameterInvalidServerException(2, pairs);
                    }
            	volume[i]= utility.getVolume((NIVolumeID)sourceid);
            } catch (ClassCastException e) {
                logger.error("Invalid pair member provided to out of sync query");
                logger.throwable(e);
                throw new NIParameterInvalidServerException(2, pairs);
            } catch (NullPointerException e){
                logger.error("Invalid pair member provided null to out of sync query");
                logger.throwable(e);
                throw new NIParameterInvalidServerException(2, pairs);
            }
          }
         for (int i = 0; i < volume.length; i++) {
            try
            {
              peerInfo = ((rsVolumeOperations)volume[i]).getFLCPeerInfo();
            }
            catch(org.omg.CORBA.SystemException ex)
            {
              logger.throwable(ex);
              throw new NICopyServicesServerException(2);
            }
			if (peerInfo == null || (peerInfo != null && peerInfo.length <= 0)) {
			    outOfSyncCount[i] = -1;
			    continue;
            }
            wbCsFLCVolumePeerGroupInfo info =  new wbCsFLCVolumePeerGroupInfo();
            info.fromStringArray(peerInfo);
			if (info.getNumberOfFullVolumePeers() <= 0) {
                outOfSyncCount[i] = -1;
                continue;
            }
            Enumeration volumeEnumeration = info.getAllFullVolumePeers();
            sequence = targetVolume[i].getLSS().getESS().getSequence();
	        lssNumber = targetVolume[i].getLSS().getLSSNumber();
	        volNumber = targetVolume[i].getVolNumber();
	        while(volumeEnumeration.hasMoreElements()){
              // -1 marks "no matching relationship". It is reset on every pass, so only the break
              // after a match leaves a real track count in place.
              outOfSyncCount[i] = -1;
              wbCsFLCVolumePeerInfo peer = (wbCsFLCVolumePeerInfo) volumeEnumeration.nextElement();
              // Unlike queryRelationship, this check does not filter on peer.isSource(). Any peer
              // at the target address can match.
              if (peer.getVolumeNumber() != volNumber || 
                  peer.getLSSNumber() != lssNumber ||
			      !peer.getESSSerialNumber().equals(sequence))
                {
                 continue;
                }
                outOfSyncCount[i] = peer.getOutOfSyncTracks();
	      	    break;
                }
            }
        logger.trace("outOfSyncTracks returned");
        return outOfSyncCount;
    } else {
        logger.error("No volumes provided to out of sync query");
        throw new NIParameterInvalidServerException(2, pairs);
    }
}

  /**
   * Query the target volume to determine if it is the target
   * of a flash copy relationship.
   *
   * @param volume The <code>NIVolume</code> to be queried.
   *
   * @throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
   *
   * @return true if the flash copy target indicator is set, otherwise false.
   */
  public boolean isTargetIndicatorSet(NIVolumeID volume) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {

    String[] allStates;
    boolean b = false;
    if (volume == null) {
        logger.error("No volume provided to isTargetIndicatorSet");
        throw new NIParameterInvalidServerException(2, volume);
    }
    allStates = ((rsVolumeOperations)utility.getVolume(volume)).getAllStates_1();
    if (allStates != null && allStates.length > 0)
    {
		wbCsTierOneVolumeStates states = new wbCsTierOneVolumeStates();
        states.fromStringArray(allStates);
        b = states.isFlashCopyIamACopy();
    }
    return b;
  }

    /**
     * This maps each interface option class to the task option number used by the copy services
     * task. Options whose class is not listed here are silently ignored by convertFCOptions.
     */
    private void createOptionHashtable() {
        optionTable.put(NIFlashCopyEstablishAcceleratedDestage.class, new Integer(14));
        optionTable.put(NIFlashCopyEstablishNoBackgroundCopy.class, new Integer(12));
        optionTable.put(NIFlashCopyEstablishFreezeConsistency.class, new Integer(27));
        optionTable.put(NIFlashCopyEstablishIncrement.class, new Integer(23));
        optionTable.put(NIFlashCopyEstablishInhibitTargetWrites.class, new Integer(20));
        optionTable.put(NIFlashCopyEstablishDoNotPermitIfTargetOnline.class, new Integer(0));
        optionTable.put(NIFlashCopyEstablishPersistent.class, new Integer(30));
        optionTable.put(NIFlashCopyEstablishRecordChanges.class, new Integer(21));
        optionTable.put(NIFlashCopyEstablishReverseRestore.class, new Integer(24));
        optionTable.put(NIFlashCopyWithdrawInitiateBackground.class, new Integer(32));
        optionTable.put(NIFlashCopyWithdrawTargetIssue.class, new Integer(29));
    }

    /**
     * Options are matched by their exact runtime class, so a subclass of a listed option will not
     * map to anything. Duplicate options simply set the same bit again.
     */
    private wbCsTaskOptions convertFCOptions(NIFlashCopy[] options) {
        wbCsTaskOptions taskOptions = new wbCsTaskOptions();
        Object key = null;
        Integer option;
        for (int i = 0; i < options.length; i++) {
             key = options[i].getClass();
             option = (Integer)optionTable.get(key);
             if (option != null) {
                 taskOptions.setOption(option);
             }
        }
        return taskOptions;
    }

    /**
     * A null lss, or an lss with a null ESS, is turned into an invalid-parameter error rather than
     * a NullPointerException.
     */
    private void updateConduitLSS(rsTask task, NILSSID lss) throws NIParameterInvalidServerException{
        logger.trace("updateConduitLSS begin");

        try {
            String ess = lss.getESS().getSequence(); 
            int lssNumber = lss.getLSSNumber();
            if (ess == null || lssNumber < 0) {
                logger.error("No conduit LSS Provided");
                throw new NIParameterInvalidServerException(2, lss);
            }
        //update the task to instruct copy services to use the correct conduit
            task.defineConduitInfo(ess, lssNumber);
        } catch (NullPointerException e){
            logger.throwable(e);
            throw new NIParameterInvalidServerException(2, lss);
        }
    }

    private NIFlashCopyAttributeImpl convertToFlashCopyAttribute(wbCsFLCVolumePeerInfo peer) {
        logger.trace("convertToFlashCopyAttribute");
        // The final argument is always true for attributes built here.
        return new NIFlashCopyAttributeImpl(peer.isPersistant(),
						   peer.isChangeRecordingEnabled(),
				          peer.isEstablishWithBackground(),
						   peer.isBackgroundCopyInProgress(),
						   peer.isTargetWriteInhibited(),
						   peer.getCreationDate(), 
						   peer.getWhenSyncedDate(),
						   true);
    }

  /**
   * Checks that the source and target of the task are on the same ESS.
   * 
   * @param task  the task whose source and target are compared
   * @param pairs the pairs reported if the check fails
   */
  public void sameESSCheck(rsTask task, NIResourceIDPair [] pairs) throws NICopyServicesServerException, NIParameterInvalidServerException
  {
	try
	{
	  // The control unit names are compared without regard to case.
	  if(!task.getSourcePhysicalControlUnit().equalsIgnoreCase(task.getTargetPhysicalControlUnit()))
	  {
		logger.error("Source and target ESS not the same");
		throw new NIParameterInvalidServerException(2, pairs);
	  }
	}
	  catch(org.omg.CORBA.SystemException ex)
	  {
		logger.throwable(ex);
		throw new NICopyServicesServerException(2);
	  }
	}
  
    /**
     * Option 37 is added whenever the source and target logical addresses differ. It changes only
     * taskOptions, so the caller must push the options into the task afterwards.
     */
    private void updateForCrossLSS(wbCsTaskOptions taskOptions, rsTask task) throws NICopyServicesServerException {
        try {
            if (task.getSourceLogicalAddress() != task.getTargetLogicalAddress()){
                taskOptions.setOption(37);
            }
        } catch (org.omg.CORBA.SystemException ex) {
            logger.throwable(ex);
            throw new NICopyServicesServerException(2);
        }
    }
}
