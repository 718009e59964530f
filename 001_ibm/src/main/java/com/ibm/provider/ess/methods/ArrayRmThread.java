/*
 * Removes a set of storage arrays in the background once they can all be deleted. The thread first
 * waits an hour. On each pass it opens an NI connection, queries the arrays through the logical
 * configuration service, and records each status in states, which is paired by position with
 * niArrays. If every array reports status 1, it deletes them one by one and refreshes the cache
 * entries for each deleted array's sites. Otherwise it waits half an hour and polls again until
 * the attempt limit ends the loop. If the connection, the service or the array query cannot be
 * obtained, the thread ends without deleting anything.
 */
package com.ibm.provider.ess.methods;

import com.ibm.http.TransactionThread;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.ess.EssProviderConstants;
import com.ibm.provider.ess.Utils;
import com.ibm.provider.ess.cache.NCache;
import com.ibm.provider.ess.cache.NCacheUtils;
import com.ibm.provider.ess.connection.NIConnection;
import com.ibm.provider.ess.connection.NIConnectionManager;
import com.ibm.storage.ess.ni.application.resource.NIArray;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.ca.NIConfigurationAdvisor;
import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

import java.util.Iterator;
import java.util.Vector;

/**
 * This class supplies a thread to  remove an array.
 */
public class ArrayRmThread extends Thread implements EssProviderConstants {

  /**
   * IDs of the arrays to delete; their order is taken to match the order in which getArrays
   * returns the arrays.
   */
  private NIArrayID[] niArrayIDs;
	/**
	 * Supplies the API address used to get a connection on each poll.
	 */
	private ProviderContext context;

  /**
   * Attempt counts compared against countAttempts to choose the wait; the loop ends once
   * countAttempts reaches retry4HalfHour.
   */
  private static int retry4Hour = 1;
  private static int retry4HalfHour = 14;
  /**
   * Wait times in milliseconds: 1800000 is 30 minutes and 3600000 is 60 minutes.
   */
  private static long sleep4HalfHour = 1800000;
  private static long sleep4Hour = 3600000;
	/**
	 * Stored in states for any array status other than 1 or 2.
	 */
	private static int STATUS_BAD = 3;

  /**
   * Only stores the inputs; the work starts when the thread runs.
   */
  public ArrayRmThread(ProviderContext context, NIArrayID[] niArrayIDs) {
    this.context = context;
    this.niArrayIDs = niArrayIDs;
  }

	public void run() {

    boolean setState = false;
    int countAttempts = 0;

    try {
      // The first check comes only after an hour; an interrupted sleep is logged and the check
      // goes ahead early.
      TransactionThread.log.debug("ArrayRmThread: Sleep for 60 mins", null);
      sleep(sleep4Hour);
    } catch (Exception e) {
      TransactionThread.log.exception(e);
    }
    // Counts the initial wait as the first attempt, so countAttempts is 1 on the first pass.
    countAttempts++;

		boolean allReady = false;

		NIArray tarArray;

		NIConnectionManager connectionManager = NIConnectionManager.getInstance();
    NIConnection niConnection = null;
		// get a logicalConfigurationService
    NILogicalConfigurationService logicalConfigurationService = null;

		boolean foundError = false;

		// One status per requested array ID, filled in the order the query returns the arrays.
		int[] states = new int[niArrayIDs.length];

		NIConfigurationAdvisor configurationAdvisor = null;

    // Holds the arrays from the latest query; it is cleared and refilled on each pass.
    Vector niArrays = new Vector();

		// Each pass gets a new connection, because the connection is released before every wait.
		while (!allReady) {

      // Get NI Connection
      niConnection = connectionManager.getConnection(context.config.apiIpAddress);
      if (niConnection == null) {
        TransactionThread.log.debug("Could not get connection.", null);
        return;
      }
      // From here on, every early return releases the connection first.
      if (!niConnection.checkNiConnection()) {
        TransactionThread.log.debug("Could not get connection to NIServer.", null);
        niConnection.release();
        return;
      }

      // Get LogicalConfigurationService
      logicalConfigurationService = (NILogicalConfigurationService) niConnection.getNIService((byte) 8);
      if (logicalConfigurationService == null) {
        TransactionThread.log.debug("Could not get NILogicalConfigurationService", null);
        niConnection.release();
        return;
      }

			// get NIConfigurationAdvisor using the connection
      configurationAdvisor = (NIConfigurationAdvisor) niConnection.getNIAdvisor((byte) 0);

			// check the state of each array; all must be unassigned (1)
			// before the arrays are deleted
			NIConfigQueryResult nIConfigQueryResult = null;
      try {
        Utils.showNIMethodParams("NILogicalConfigurationService", "getArrays", niArrayIDs);
			  nIConfigQueryResult = logicalConfigurationService.getArrays(niArrayIDs);
        Utils.logNIResultValue("NIPhysicalConfigurationService", "getArrays", nIConfigQueryResult);
      } catch(Exception e) {
        TransactionThread.log.exception(e);
      }
      // A null result also covers an exception thrown by getArrays, which is only logged above.
      if(nIConfigQueryResult == null) {
				TransactionThread.log.debug("Could not get arrays.", null);
        niConnection.release();
        return;
      } else if(nIConfigQueryResult.isSuccessful() == false) {
				TransactionThread.log.debug("Could not get arrays " + nIConfigQueryResult.getCode(), null);
        niConnection.release();
        return;
      }
			int index = 0;
			Iterator it = nIConfigQueryResult.getResourceList().iterator();
			// Starts true, and any status other than 1 clears it, so an empty resource list counts
			// as ready and leads to deleting nothing.
			allReady = true;
			if(it != null) {
				niArrays.clear();
				while(it.hasNext()) {
					NIArray newTarArray = (NIArray) it.next();
					niArrays.add(newTarArray);
					// Check Array Status
					int arrayStatus = newTarArray.getArrayStatus();
					// Status 1 (unassigned) is the only state that allows deletion.
					if(arrayStatus == 1) {
						TransactionThread.log.debug("The current status of Array " + niArrayIDs[index] + " is STATUS_UNASSIGNED", null);
						states[index++] = 1;
					} else if(arrayStatus == 2) {
						TransactionThread.log.debug("The current status of Array " + niArrayIDs[index] + " is STATUS_UNAVAILABLE", null);
						states[index++] = 2;
						allReady = false;
					} else {
						TransactionThread.log.debug("The current status of Array " + niArrayIDs[index] + " is BAD", null);
						states[index++] = STATUS_BAD;
						allReady = false;
					}
				}
			} else {
				allReady = false;
			}

			if(allReady == true) {
				setState = true;
			}

			// Breaking here keeps the connection open, since the deletions below reuse it and its
			// service.
			if (setState == true) {
	    TransactionThread.log.debug("Ready to delete arrays.", null);
				break;
			}
			else
    {
        try {
          // Because countAttempts is already 1 on the first pass, this takes the 30-minute branch.
          // Waits repeat while countAttempts is 1 through 13, so the 14th check is the last, about
          // seven and a half hours after start.
          if (countAttempts < retry4Hour) {
            TransactionThread.log.debug("ArrayRmThread: Sleep for 60 mins", null);
            niConnection.release();
            sleep(sleep4Hour);
          } else if (countAttempts < retry4HalfHour) {
            TransactionThread.log.debug("ArrayRmThread: Sleep for 30 mins", null);
            niConnection.release();
            sleep(sleep4HalfHour);
          } else {
             // Leaves setState false, so the timeout message is logged and nothing is deleted.
             break;
           }
        } catch (Exception e) {
          TransactionThread.log.exception(e);
          niConnection.release();
        }
	  }
    // Counted after every pass, including one whose wait was interrupted.
    countAttempts++;
  }

    	
    // Reached only when every array reported status 1 in the last poll.
    if(setState == true) {
	for(int index = 0; index < niArrays.size(); index++) {
          if(states[index] == 2 ||
             states[index] == STATUS_BAD){
		  foundError = true;
		  TransactionThread.log.debug("Cannot delete " + niArrays.get(index) + " as its state is UnAvailable",null);
		}
	    	else { 
			   tarArray = (NIArray)niArrays.get(index);

			tarArray.getArraySites();

			TransactionThread.log.debug("NILogicalConfigurationService.deleteArray - params:\n niArrayIDs["+index+"]: " + niArrayIDs[index], null);

			// remove arrayID from ess
			NIConfigResult nIConfigResult = null;
      try {
        Utils.showNIMethodParams("NILogicalConfigurationService", "deleteArray", niArrayIDs[index]);
			  // Each array is deleted on its own, so one failure sets foundError but does not stop
			  // the rest.
			  nIConfigResult = logicalConfigurationService.deleteArray(niArrayIDs[index]);
        Utils.logNIResultValue("NIPhysicalConfigurationService", "deleteArray", nIConfigResult);
      } catch(Exception e) {
        TransactionThread.log.exception(e);
      }
      if(nIConfigResult == null) {
				foundError = true;
				TransactionThread.log.debug("Could not delete array " + tarArray.getID(), null);
			} else if(nIConfigResult.isSuccessful() == false) {
				foundError = true;
				TransactionThread.log.debug("error code from deleteArrays for " + tarArray.getID(), null);
			} else {
				// update the cache for the array's sites
				Object arraySiteIDs[] = NCacheUtils.getArArraySiteKeys(
						tarArray.getArraySites(), NCache.getStorageSystemID(tarArray.getID().getESS())
						);
				// A failed cache refresh is only logged; it does not set foundError, so the array
				// still counts as deleted.
				try {
					NCacheUtils.savePhysicalPackages(logicalConfigurationService, 
							configurationAdvisor,
					3, 
					tarArray, 
					arraySiteIDs);
				} catch (Exception exc) {
					TransactionThread.log.exception(exc);
					TransactionThread.log.debugError("NCacheUtils.savePhysicalPackage threw an exception. Unable to update cache.", null);
				}
			} // end if successful
		}
	}

      
  	// foundError reflects only deletions that failed or were refused.
  	if (foundError == true) {
	  TransactionThread.log.debug("Could not delete all arrays.", null);
  	} else {
	  TransactionThread.log.debug("Arrays deleted.", null);
  	}

      
   
  } else {
	  TransactionThread.log.debug("Timed out for rank deletion to be completed",null);
  	}

  // Releases the connection still held from the last pass, on both the deletion and the timeout
  // paths.
  niConnection.release();
 }

}
