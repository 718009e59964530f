/*
 * Runs as a background thread that deletes old performance statistics files from the ./perfstats
 * directory. Each pass lists files whose names contain pStats_ and end in .txt. It reads the
 * yyyy-MM-dd_HH-mm stamp at a fixed offset past the prefix and the device id. It deletes every
 * file stamped earlier than now minus the retain interval. It then sleeps for the cleanup
 * interval, and an interrupt during that sleep ends the thread.
 */
package com.ibm.provider.ess;

import com.ibm.http.TransactionThread;
import com.ibm.provider.common.DeviceConfiguration;

import java.io.File;
import java.io.FilenameFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class CleanupPerfsStats extends Thread implements EssProviderConstants, FilenameFilter {
	private static int lengthDateTime = 16;   // format of data is: yyyy-MM-dd_HH-mm
	private static String DATE_FORMAT = "yyyy-MM-dd_HH-mm";
	private static final String PREFIX = "pStats_";
	private static final int lengthPrefix = 7;
	private static final String SUFFIX = ".txt";

	/**
	 * 7200000 ms is two hours, the default for both intervals when the one-argument constructor is
	 * used.
	 */
	private long retainPerformanceInterval = 7200000L;
	private long cleanupPerformanceInterval = 7200000L;

	private DeviceConfiguration ess;
	
	public CleanupPerfsStats(DeviceConfiguration ess, long retainPerfInterval, long cleanupPerfInterval) {
		this.ess = ess;

		retainPerformanceInterval = retainPerfInterval;		//refer to the number of milliseconds
		cleanupPerformanceInterval = cleanupPerfInterval;   // refer to the number of milliseconds
	}
	
	public CleanupPerfsStats(DeviceConfiguration ess) {
		this.ess = ess;
	}
	
	public void run() {
		while (true) {
			File perf_dir = new File("./perfstats");
			Vector  oldStatsFiles = new Vector();
			File[] afiles = null;
			if (perf_dir.exists()) 
				afiles = perf_dir.listFiles(this);
			if (afiles != null) {
				// ess.id only supplies the length used to find the date; files are not checked to
				// contain this id.
				oldStatsFiles = getOldStatsFiles(ess.id, afiles, System.currentTimeMillis());
				if (oldStatsFiles != null && oldStatsFiles.size() > 0) {
					for (int i = 0; i < oldStatsFiles.size(); i++) {
						File f = (File)oldStatsFiles.elementAt(i);
						if(f != null) {
							f.delete();
						}
					}
				}
			}

			// An interrupt during this sleep is the only way out of the loop.
			try {
				// Try to sleep
				Thread.sleep(cleanupPerformanceInterval);
			} catch (InterruptedException  e) {
				TransactionThread.log.debugError("Thread \"Clean up Performance Statistics\" interrupted: Stopping", null);
				return;
			}
		}
	}
	
	private Vector getOldStatsFiles(String ip, File[] afiles, long currentTime) {
		Vector  outputFiles = new Vector();
		// Example: an 8-character id gives 9, so startPosition is 9 + 7 = 16 and the stamp is read
		// from characters 16 to 31.
		int lengthFileName = ip.length() + 1 ; // add 1 for the last '_' in file name format pStats_<ip>_yyyy-MM-dd_HH-mm.txt
		String dateTime;
		String filename;
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		Date dateTimePerf = null;
		// Cutoff: with the default two hours, a file stamped more than two hours before now is
		// collected.
		long  currentTimeMillis = currentTime - retainPerformanceInterval;
		Date currentDate = new Date(currentTimeMillis);
		int startPosition;
		for(int i = 0; i < afiles.length; i++) {
			dateTimePerf = null;
			if (afiles[i] != null) {
				filename = afiles[i].getName();
				if(filename != null && filename.endsWith(SUFFIX)) {
					startPosition = lengthFileName + lengthPrefix;
					// A matching name shorter than this range is skipped.
					if (filename.length() < startPosition + lengthDateTime)
						continue;
					dateTime = filename.substring(startPosition, startPosition + lengthDateTime);	// get dateTime (yyyy-MM-dd_HH-mm) 
					if (dateTime != null) {
						try {
							dateTimePerf = sdf.parse(dateTime);
						} catch (ParseException e) {
							TransactionThread.log.debugMin("This file is not a performance statistics file: "+filename, null);
						}
						if (dateTimePerf != null ) {
							// Strictly before: a file stamped exactly at the cutoff minute is kept
							// until the next pass.
							if(dateTimePerf.before(currentDate)) {
								outputFiles.add(afiles[i]);
							}
						}
					}
				}
			}
		}
		return outputFiles;
	}
	
	/**
	 * The prefix may appear anywhere in the name, not only at its start.
	 */
	public boolean accept(File dest, String name) {
		if(name.indexOf(PREFIX) != -1 && name.endsWith(SUFFIX))
			return true;
		else
			return false;
	}
}
