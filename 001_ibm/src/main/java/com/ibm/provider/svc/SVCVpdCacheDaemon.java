package com.ibm.provider.svc;

import com.ibm.cim.CIMObjectPath;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.http.TransactionThread;

import java.util.Enumeration;

/**
 * Reads the node VPD (IBMTSSVC_NodeVPD) of all clusters through the object manager every ten
 * minutes, so that the connections to the clusters and their suspension state stay current.
 */
public class SVCVpdCacheDaemon implements Runnable {
	private static final long INTERVAL = 600000L;
	private CIMOMHandle handle;

	public SVCVpdCacheDaemon(CIMOMHandle handle) {
		this.handle = handle;
	}

	public void run() {
		while (true) {
			try {
				// Sleeps first, so the first pass runs ten minutes after start. An interrupt ends
				// the thread.
				Thread.sleep(INTERVAL);
			} catch (InterruptedException e) {
				return;
			}
			refresh();
		}
	}

	/**
	 * One pass: enumerates the node VPD instances.
	 * @return the number of instances read, -1 on failure
	 */
	public int refresh() {
		int count = 0;
		try {
			Enumeration e = handle.enumInstances(new CIMObjectPath("IBMTSSVC_NodeVPD", "root/ibm"), false);
			// The instances are only counted; enumerating them through the object manager is the
			// work.
			for (; e.hasMoreElements(); e.nextElement()) {
				count++;
			}
		} catch (Exception e) {
			TransactionThread.log.exception(e);
			return -1;
		}
		return count;
	}
}
