package com.ibm.storage.ess.ni.server.copyservices;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;

import rsCopyServices.rsPhysicalControlUnitOperations;

//Refreshes the copy state of queued volumes, skipping volumes
//that were refreshed recently
public class NIVolumeCopyStateRefresher extends Thread {
	
	private static final Logger logger = NILoggerFactory.getLogger(NIVolumeCopyStateRefresher.class);
	
	public final static int REFRESH_FLASHCOPY = 1;
	public final static int REFRESH_PPRC = 2;
	private int refreshType;

	private NICopyServerUtilities utility;

	private LinkedList volumeList;

	private boolean running = true;

	private RecentlyRefreshed recent;

	public NIVolumeCopyStateRefresher(int refreshType, 
			NICopyServerUtilities utility) {
		super("NIVolumeCopyStateRefresherThread");
		
		this.refreshType = refreshType;
		this.utility = utility;
		
		
		this.volumeList = new LinkedList(); 
		
		recent = new RecentlyRefreshed(this);
		recent.start();
		
	}
	
	/**
	 * The helper thread is shut down as well, so both threads stop together.
	 */
	public void shutdown() {
		running = false;
		this.interrupt();
		recent.shutdown();
	}
	
	public synchronized void refreshVolume(NIVolumeID vol) {
		if(running && vol != null) {
			volumeList.addLast(vol);
			notify();
		}
	}

	public void run() {
		try {
			NIVolumeID nextVol = null;
			while(running) {
				synchronized(this) {
					// A spurious wakeup with the list still empty waits again; shutdown's interrupt
					// ends the wait and the thread.
					while(volumeList.size() == 0) {
						wait();
					}
					nextVol = (NIVolumeID) volumeList.removeFirst(); 
				}
				if(nextVol != null) {
					// A volume refreshed within THRESHOLD ms is dropped from the queue, not
					// requeued, so the request is lost rather than delayed.
					if(recent.isRefreshAllowed(nextVol)) {
						try {
							//refresh
							rsPhysicalControlUnitOperations pcu;
							pcu = utility.getPCU(nextVol.getLSS().getESS());
							if(pcu != null) {
								switch(this.refreshType) {
									case REFRESH_FLASHCOPY:
										pcu.queryIIR(nextVol.getLSS().getLSSNumber(), nextVol.getVolNumber());
										// The volume is recorded only after a non-null PCU and a
										// known refresh type; an unknown refreshType or failed
										// query leaves it refreshable at once.
										recent.addVolume(nextVol);
										break;
									case REFRESH_PPRC:
										pcu.queryPeer(nextVol.getLSS().getLSSNumber(), nextVol.getVolNumber());
										recent.addVolume(nextVol);
										break;
								}
							}
						}
						catch(Exception e) {
							
						}
						nextVol = null;
					}
				}
			}
		}
		catch(InterruptedException ie) {
			
		}
	}

	private static class RecentlyRefreshed extends Thread {
		
		private int THRESHOLD;
		private boolean running;
		
		private Hashtable recentlyRefreshedList;

		private final NIVolumeCopyStateRefresher refresher;
		
		public RecentlyRefreshed(NIVolumeCopyStateRefresher refresher) {
			super("RecentlyRefreshedThread");
			
			this.refresher = refresher;
			
			THRESHOLD = 10000;
			running = true;
			recentlyRefreshedList = new Hashtable();
		}
		
		
		public void shutdown() {
			running = false;
			this.interrupt();
		}
		
		
		public synchronized boolean isRefreshAllowed(NIVolumeID volume) {

			boolean isRefreshAllowed = false;
			
			
			String vol = getVolumeKey(volume);
			if(vol != null) {
				Date d = (Date) recentlyRefreshedList.get(vol);
				if(d == null) {
					//not in the list.  Always refresh
					isRefreshAllowed = true;
				}
				else {
					// Strictly greater: with THRESHOLD 10000, an entry stamped at t=0 blocks until
					// t=10001.
					if((System.currentTimeMillis() - d.getTime()) > THRESHOLD) {
						/*
						 * last refresh is older than THRESHOLD:
						 * drop the entry and allow a new refresh
						 */
						recentlyRefreshedList.remove(vol);
						isRefreshAllowed = true;
					}
				}
			}
			
			return isRefreshAllowed;
		}
		
		public synchronized void addVolume(NIVolumeID volume) {

			String vol = getVolumeKey(volume);
			// An existing entry keeps its original timestamp, so a repeat add does not extend the
			// blocking window.
			if(vol != null && !recentlyRefreshedList.containsKey(vol)) {
				
				recentlyRefreshedList.put(vol, new Date());
				
				/*
				 * make sure the reaper is awake once we add volumes
				 */
				notify();
			}
		}
		
		public void run() {
			long now;
			Date d;
			String nextKey;
			while(running) {
				try {
					synchronized(this) {
						if(recentlyRefreshedList.isEmpty()) {
							wait();
						}
					}
					// This loop runs without the lock while other threads add and remove entries;
					// Hashtable methods are individually synchronized, so each get and remove is
					// atomic.
					while(!recentlyRefreshedList.isEmpty()) {
						now = System.currentTimeMillis();
						
						for(Enumeration enumer = recentlyRefreshedList.keys(); enumer.hasMoreElements();) {
							nextKey = (String) enumer.nextElement();
							if(nextKey != null) {
								
								d = (Date) recentlyRefreshedList.get(nextKey); 
								// An entry may have been removed by isRefreshAllowed since keys()
								// was taken, so get can return null.
								if(d != null && ((now - d.getTime()) > THRESHOLD)) {
									synchronized(this) {
										recentlyRefreshedList.remove(nextKey);
									}
								}
								
							}
						}
						//sleep after clearing all elements older than THRESHOLD
						Thread.sleep(THRESHOLD);
					}
				}
				catch(InterruptedException ie) {
					
				}
			}
		}
		
		/**
		 * Key is "sequence:lss:volume"; a null volume, LSS or ESS along the chain yields null, and
		 * callers then neither allow nor record a refresh.
		 */
		private String getVolumeKey(NIVolumeID vol) {
			String volumeKey = null;
			try {
				StringBuffer bytesb = new StringBuffer(); 
					bytesb.append(vol.getLSS().getESS().getSequence()).append(":");
					bytesb.append(vol.getLSS().getLSSNumber()).append(":");
					bytesb.append(vol.getVolNumber());
					volumeKey = bytesb.toString();	
				
			}
			catch(NullPointerException npe) {
				//do nothing.  Return null
			}
			
			return volumeKey;
			
		}
		
		
	}//end RecentlyRefreshed
}
