/*
 * Contract for a worker that runs one task and reports its result to the bag by index.
 */
package com.ibm.storage.ess.ni.server.copyservices;

import rsCopyServices.rsTask;

public interface NITaskThread {

	public void process(NITaskBag bag, rsTask task, int taskNumber, NICopyServerUtilities utility);

}
