package com.ibm.provider.ess;

import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMDateTime;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt64;
import com.ibm.cimom.util.GlobalParms;
import com.ibm.http.TransactionThread;
import com.ibm.indication.IndicationProcessor;
import com.ibm.provider.common.DeviceConfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class EssCLIPerformanceStatistics extends PerformanceStatistics implements java.io.FilenameFilter
{
  private Integer port = null;
  private static Vector portsUsed = new Vector();
  private Process proc = null;
  private java.util.Date startDate = null;
  private boolean established = false;
  private boolean needCLIRestart = true;

  private static final int VOLUME_ID = 0;
  private static final int VS_ID = 1;
  private static final String VOLUME_RECORD = "Volume Performance Data";
  private static final String VS_RECORD = "Disk Group Performance Data";
  private static final String DATE_FORMAT = "MMM dd hh:mm:ss z yyyy";

  private static final String PORT_NOTIF = "Waiting for performance data to be sent from the ESS to port";
  private static final int MAX_PARAMS = 8;
  private CleanupPerfsStats cleanup;
  // Stats files of the previous cycle, kept until their deletion indications have been sent.
  private Vector retainedStatsFiles = new Vector();

  /**
   *  The constructor to use
   **/
  public EssCLIPerformanceStatistics(
    EssProvider provider,
    DeviceConfiguration ess,
    String pid,
    java.lang.Integer f,
    Long delivery)
  {
    super(provider, ess, pid, f, delivery);

		// Take the first configured performance port that is not yet in use.
		// If all configured ports are taken, the port is set to 0 and the default port is used.
    for (int i = 0; i < GlobalParms.perfPorts.size(); i++)
    {
      Integer portNum = (Integer) GlobalParms.perfPorts.get(i);
      if (!portsUsed.contains(portNum))
      {
        portsUsed.add(portNum);
        this.port = portNum;
        break;
      }
      // The port is cleared after each taken port, so if the loop ends without a free one the port
      // is null and becomes 0 below.
      this.port = null;
    }
    if (this.port == null)
      this.port = new Integer(0);

    File directory = new File("./perfstats");
    if (!directory.exists()) 
      directory.mkdir();
    // Stats files left over for this ESS are removed, so indications and queries only see files
    // written by this collection.
    deleteAllStatFiles();
    cleanup = new CleanupPerfsStats(ess, GlobalParms.retainPerformanceInterval, GlobalParms.cleanupPerformanceInterval);
    cleanup.start();
  }

  /**
   * Run is called as a thread that starts and completes the CLI performance collection process
   */
  public void run()
  {
    TransactionThread.log.debug("EssCLIPerformanceStatistics.Run called.");
    Vector lastStatsFiles = retainedStatsFiles;

    while (!isFinished())
    {
      adjustPerformanceCollection();
      if (needCLIRestart)
      {
        // Restart the CLI collection: de-activate and re-activate it
        deactivateCLICollection();
        activateCLICollection();

        if (error) // Collection failed.
        {
          //Get Service information
          Vector serv = new Vector();
          addServiceInstance(false, serv);
          if (serv.size() > 0)
          {
            CIMInstance ci = (CIMInstance) serv.elementAt(0);
            CIMProperty moId =
              new CIMProperty("IndicationIdentifier");
            String s =
              ci.getProperty("OperationalStatus").toStaticMOF().replace('\n', ' ').trim();
            String s1 = ci.getProperty("StatusDescriptions").toStaticMOF().replace('\n', ' ').trim();
            s = s + s1;
            moId.setValue(new CIMValue(s, CIMDataType.getPredefinedType(CIMDataType.STRING)));

            IndicationProcessor.irh.processPseudoModification(ci, ci, moId);
          }

          // Sleep a minute then retry.
          TransactionThread.log.debug("Error occured. Sleep a minute and retry.");
          try
          {
            deactivateCLICollection();
            sleep(60000);
          }
          catch (Exception e)
          {
            adjustPerformanceCollection();
          }
          // Go to beginning of loop and start all over again.
          continue;
        }
        else
        {
          //Get Service information and reset status.
          Vector serv = new Vector();
          addServiceInstance(false, serv);
          if (serv.size() > 0)
          {
            CIMInstance ci = (CIMInstance) serv.elementAt(0);
            CIMProperty moId =
              new CIMProperty("IndicationIdentifier");
            String s =
              ci.getProperty("OperationalStatus").toStaticMOF().replace('\n', ' ').trim();
            moId.setValue(new CIMValue(s, CIMDataType.getPredefinedType(CIMDataType.STRING)));

            IndicationProcessor.irh.processPseudoModification(ci, ci, moId);
          }
        }
      }
      // Process started up fine, wait until the next iteration time.
      needCLIRestart = false;
      int originalFrequency = getFrequency();
      try
      {
        adjustPerformanceCollection();
        // The wait is frequency times 6000 ms, so a frequency of 10 sleeps 60000 ms. Stats files
        // are then compared with those of the previous cycle to raise creation and deletion
        // indications.
        sleep(getFrequency() * 6000);
        // get the current stats files and read them in.
        processCreationDeletionIndications(lastStatsFiles, getCurrentStatsFiles(false));
      }
      catch (Exception e)
      {
        adjustPerformanceCollection();
      }

      // Did the frequency change?
      if (originalFrequency != getFrequency())
        needCLIRestart = true;

      // is the process still running?  If not, the CLI command may have terminated
      // without ESS knowledge. 
      try
      {
          // exitValue returns normally only when the process has ended. A running process throws
          // IllegalThreadStateException, which the empty catch below swallows.
          proc.exitValue();
          // if an IllegalThreadStateException, the process is running
          // if no exception, the process must be dead
          needCLIRestart = true;
          TransactionThread.log.debug("Error: Process died or was exited by unknown reason. Restart Process.");
      }
      catch (Exception e)
      {}
    }
    // Passing null as the current file list makes every file from the last cycle produce deletion
    // indications before the files are removed.
    processCreationDeletionIndications(lastStatsFiles, null);
    deactivateCLICollection();
    deleteAllStatFiles();
    // Interrupting the cleanup thread stops it together with this collection.
    cleanup.interrupt();
  }

  
  /**
   * This compares the stats files of the previous cycle with the current ones. lastStatsFiles is
   * updated in place, so it must not be null when current files exist. If any file name matches,
   * ignoring case, the collection counts as unchanged and nothing is sent. Otherwise, deletions
   * are sent for all old instances and creations for all new ones.
   */
  private void processCreationDeletionIndications(Vector lastStatsFiles, Vector currentStatsFiles)
  {
	  // if we have 0 current stats and no previous stats then do nothing
	  if ((currentStatsFiles == null || currentStatsFiles.size()==0) && 
			  (lastStatsFiles == null || lastStatsFiles.size()==0))
	  {
		  return;
	  }
	  // if we have no current stats and we have previous stats, delete all previous
	  else if ((currentStatsFiles == null || currentStatsFiles.size()==0) && 
			  (lastStatsFiles != null && lastStatsFiles.size()>0))
	  {
		  processIndDeletions(lastStatsFiles);
		  return;
	  }
	  // if we have current stats and we have no previous stats, create all current 
	  else if ((currentStatsFiles != null && currentStatsFiles.size()>0) && 
			  (lastStatsFiles == null || lastStatsFiles.size()==0))
	  {
		  // The remembered list is replaced before creations are processed, so the next cycle
		  // compares against these files.
		  lastStatsFiles.removeAllElements();
		  lastStatsFiles.addAll(currentStatsFiles);
		  processIndCreations(currentStatsFiles);
		  return;
	  }
	  else
	  {
		  boolean found = false;
		  for (int i=0; i<lastStatsFiles.size(); i++)
		  {
			  for (int j=0; j<currentStatsFiles.size(); j++)
			  {
				  if (   (currentStatsFiles.elementAt(j).toString()).equalsIgnoreCase(
						  (lastStatsFiles.elementAt(i).toString())) )
				  {
					  found = true;
					  break;
				  }
			  }
			  if (found)
				  break;
		  }
		  // current nor previous stats are null or empty and we've found a new collection so process creations and deletions 
		  if (!found)
		  {
			  processIndDeletions(lastStatsFiles);
			  processIndCreations(currentStatsFiles);
			  // Deletions are processed from the old list before it is overwritten with the
			  // current files.
			  lastStatsFiles.removeAllElements();
			  lastStatsFiles.addAll(currentStatsFiles);
		  }
		  // else we've found a common collection.  Do nothing.
		  else
		  {
			  return;
		  }
	  }
  }
  
  /**
   *
   * Removes all of the performance statistics files from the directory.
   */
  private void deleteAllStatFiles()
  {
    TransactionThread.log.debug("DeleteAllStatFiles called.");
    File directory = new File("./perfstats");
    if (directory.exists())
    {
      File[] files = directory.listFiles(this);
      for (int i = 0; i < files.length; i++)
        if (files[i] != null)
          files[i].delete();
    }
  }

  /**
   *
   * deactivateCLICollection() turns off CLI collection gracefully
   * and waits for CLI to complete it's job
   */
  private void deactivateCLICollection()
  {
    TransactionThread.log.debug("DeactivateCLICollection called.");
    if (proc == null)
      return;

    String host = null;
    try
    {
     String perfIPAddress = GlobalParms.perfIPAddress;
     if (perfIPAddress != null)
       host = perfIPAddress;
     else
      host = InetAddress.getLocalHost().getHostAddress();

      // Build the command line
      String commandLine[] = new String[] {"delete", "perfstats",
        "-d",
        "ess=" + ess.id +
        " hostname=" + host + " port=" + port
        };

      // Create and set up the process.
      Process shutdown = Runtime.getRuntime().exec
      (addMandatoryParams(commandLine));

      // Wait for the shutdown command to finish, then sleep for a minute.
      while (true)
      {
        try
        {
          shutdown.exitValue();
          break;
        }
        catch(IllegalThreadStateException e)
        {
          sleep(1000);
          continue;
        }
      }
      sleep(60000);
    }
    catch (Exception e)
    {
      TransactionThread.log.exception(e);
      TransactionThread.log.debug("PerformanceStatistics.deactivateCLICollection failed.");
    }

    // The process is destroyed and the port released even if the delete command failed, so a later
    // activation can claim the port again.
    if (proc != null)
    {
      proc.destroy();
      proc = null;
    }
    portsUsed.remove(port);
    established = false;
  }

  /**
   *
   * activateCLICollection() starts up the CLI collection process
   */
  private void activateCLICollection()
  {
    TransactionThread.log.debug("ActivateCLICollection called.");
    // Only one CLI process is kept per object, so any running one is stopped first.
    if (proc != null)
      deactivateCLICollection();
    // A configured port released by a previous deactivation is claimed again.
    if (port != null && port.intValue() != 0 && !portsUsed.contains(port))
      portsUsed.add(port);

    // Build the command line
    String commandLine[] = new String[4];
    commandLine[0] = "create";
    commandLine[1] = "perfstats";
    commandLine[2] = "-d";
    StringBuffer options = new StringBuffer("ess=" + ess.id);
    // A port of 0 means no port option is passed. The CLI then picks one and announces it in the
    // PORT_NOTIF line.
    if (port != null && port.intValue() != 0)
      options.append(" port=" + port);
    options.append(" frequency=" + getFrequency());
    options.append(" outputdir=./perfstats");
    commandLine[3] = options.toString();

    TransactionThread.log.debug(
      "Collecting performance statistics with the following options: " + options);

    try
    {
      // Create and set up the process.
      proc = Runtime.getRuntime().exec(addMandatoryParams(commandLine));

      BufferedReader inputstream =
        new BufferedReader(new InputStreamReader(proc.getInputStream()));
      BufferedReader errorstream =
        new BufferedReader(new InputStreamReader(proc.getErrorStream()));

      error = false;
      error_msg.removeAllElements();

      // ActivateCLICollection polls until the process either reports that it is
      // waiting for data or terminates. A terminated process means the start failed
      // and we'll need to retry later in the main loop.
      while (true)
      {
        String err_out = null;
        String s = null;
        try
        {
          // A process that has already exited here counts as a failed start, because a working
          // collector keeps running while waiting for data.
          proc.exitValue();
          // if no exception, the process must have an error because it should not be complete yet
          error = true;
          error_msg.addElement("Could not start collection.");
          TransactionThread.log.debug("CLI Collection start failed. ");
          break;
        }
        catch (IllegalThreadStateException ie)
        {
          // if an IllegalThreadStateException, the process is still running (good)
          try
          {
            while (inputstream.ready()) // data is ready to read in.
            {
              // See if we got the appropriate data waiting for us.
              if ((s = inputstream.readLine()) != null)
              {
                if (s.startsWith(PORT_NOTIF))
                {
                  // only consider this established if they didn't already have us going.
                  if (port == null || port.intValue() == 0)
                  {
                    int start = s.length();
                    // The port is taken as the four characters just before the last one of the
                    // line, so a line ending in "to port 1234." yields 1234. This only holds for a
                    // four-digit port followed by exactly one trailing character.
                    String sub = s.substring(start - 5, start - 1);
                    port = Integer.valueOf(sub);
                    this.portsUsed.add(this.port);
                  }
                  // When we receive this data, we know that the collection is established.
                  established = true;
                  error = false;
                  TransactionThread.log.debug("CLI Collection started successfully. ");
                  return;
                }
              }
            }// end inputstream.ready()
            
            // error messages come in here
            while (errorstream.ready()) // data is ready to read in.
            {
              // See if we got the appropriate data waiting for us.
              if ((err_out = errorstream.readLine()) != null)
              {
                // Any error-stream line marks an error, but the loop keeps waiting. A later port
                // notification resets error to false.
                error = true;
                TransactionThread.log.debug("CLI Collection returns errLine: "+err_out);
              }
            } // end errorstream.ready()
          }
          catch (IOException ie2)
          {
            TransactionThread.log.exception(ie2);
            TransactionThread.log.debug ("IOException in activateCLICollection ",ie2);
            error = true;
            error_msg.addElement("Operation Failed.");
            return;
          }
        } //end catch
      } //end while(true)
    }
    catch (Exception ex)
    {
      TransactionThread.log.debug("EXCEPTION in Performance Statistics ActivateCLICollection");
      TransactionThread.log.exception(ex);
      error = true;
      error_msg.addElement("Operation Failed.");
      return;
    }
  }

  /**
   *
   * addStatsInstances returns an empty vector or a vector with the correct volume or volumespace instance in it.
   *
   * @param className, type of record class
   * @param instance, id of the requested instance, or null for all instances
   * @param asPath, instance or path
   * @param v result CIMInstance Vector
   **/
  public void addStatsInstances(String className, String instance,
                                boolean asPath, Vector v)
  {
    try
    {
      if (!className.equals("IBMTSESS_VolumeStatistics") && !className.equals("IBMTSESS_VolumeSpaceStatistics"))
        return;

      Vector statsFiles = getCurrentStatsFiles(false);

      // Look at each file to find the stats for the requested instance.
      // Return as soon as a single requested instance is found.
      for (int i = 0; i < statsFiles.size(); i++)
      {
        BufferedReader file =
              new BufferedReader(new FileReader((File) statsFiles.elementAt(i)));
        try
        {
        // With an instance id, only the first matching record is returned. Without one, records
        // from every current file are added.
        if (instance != null) //get single instance
        {
          CIMInstance ci = null;
          if (className.equals("IBMTSESS_VolumeStatistics"))
            ci = getVolumeInstance(file, instance);
          else
            ci = getVSInstance(file, instance);
          if (ci != null)
          {
            if (asPath)
              v.add(new CIMObjectPath(ci));
            else
              v.add(ci);
            return;
          }
        }
        else  // need all
        {
          if (className.equals("IBMTSESS_VolumeStatistics"))
            getAllVolumeInstances(v, file, ess.id, asPath);
          else
            getAllVSInstances(v, file, ess.id, asPath);
        }
        }
        finally
        {
          file.close();
        }
      }
    }
    catch (IOException ioe)
    {
      TransactionThread.log.exception(ioe);
      // On a read error, the result is emptied rather than returning a partial list.
      v.removeAllElements();
    }
  }

  private CIMObjectPath inst2cop(CIMInstance ci, String namespace)
  {
    CIMObjectPath path = new CIMObjectPath(ci.getClassName(), namespace);
    path.setKeys(ci.getKeyValuePairs() );
    return path;
  }

  /**
   *
   * getVolumeInstance takes a stats file and searches it for the correct volume instance.
   *
   * @param volume, volume number
   * @param file, a reader for the stats file that we're interested in
   * @return a CIMInstance for the volume
   */
  private CIMInstance getVolumeInstance(BufferedReader file, String volume)
        throws IOException
  {
    // A volume id given without the ESS prefix is made to match the InstanceID built in
    // parseNextInstance.
    if (!volume.startsWith(ess.id + "-"))
      volume = ess.id + "-" + volume;
    //find first occurance of volume record info
    while (positionToNext(file, VOLUME_RECORD))
    {
      CIMInstance ci = createNextVolumeInstance(file);
      if (ci != null)
      {
        if (ci.getProperty("InstanceID").getValue().getValue().toString().equals(volume))
          return ci;
      }
    }
    return null;
  }

  /**
   *
   * getVSInstance takes a stats file and searches it for the correct volume space instance.
   *
   * @param name, name of VolumeSpace
   * @param file, a reader for the stats file that we're interested in
   * @return a CIMInstance for the volumespace
   */
  private CIMInstance getVSInstance(BufferedReader file, String name)
        throws IOException
  {
    //find first occurance of volumeSpace record info
    while (positionToNext(file, VS_RECORD))
    {
      CIMInstance ci = createNextVSInstance(file);
      if (ci != null)
      {
        if (ci.getProperty("InstanceID").getValue().getValue().toString().equals(name))
          return ci;
      }
    }
    return null;
  }

  // this version returns a map of the volumes in the file, keeping the
  // most recent record of each volume.
  private HashMap getAllVolumeInstances(BufferedReader file)
        throws IOException
  {
    HashMap volumes = new HashMap();

    while (positionToNext(file, VOLUME_RECORD))
    {
      CIMInstance ci = createNextVolumeInstance(file);
      if (ci != null)
      {
        CIMInstance old = (CIMInstance)volumes.get(ci);
        if (old != null)
        {
          if (!isMoreRecent(ci, old))
          {
            continue;
          }
        }
        volumes.put(ci, ci);
      } else
      {
        TransactionThread.log.debug("Statistics File not parsable");
      }
    }
    return volumes;
  }

  private void getAllVolumeInstances(Vector v, BufferedReader file,
                                    String id, boolean asPath)
  throws IOException
  {

    while (positionToNext(file, VOLUME_RECORD))
    {
      CIMInstance ci = createNextVolumeInstance(file);

      if (ci != null)
      {
        if (asPath)
          v.add(new CIMObjectPath(ci));
        else
          v.add(ci);
      } 
      else
        TransactionThread.log.debug("Statistics File not parsable for ESS: " + id);
    }
  }


  private void getAllVSInstances(Vector v, BufferedReader file,
                                 String id, boolean asPath)
      throws IOException
  {

    while (positionToNext(file, VS_RECORD))
    {
      CIMInstance ci = createNextVSInstance(file);
      if (ci != null)
      {
        if (asPath)
          v.add(new CIMObjectPath(ci));
        else
          v.add(ci);
      } 
      else
        TransactionThread.log.debug("Statistics File not parsable for ESS: " + id);
    }

  }


  // returns true if ci1 is a more recent instance than ci2
  private boolean isMoreRecent(CIMInstance ci1, CIMInstance ci2)
  {
    CIMDateTime cd1 =
      (CIMDateTime)ci1.getProperty("StatisticTime").getValue().getValue();
    CIMDateTime cd2 =
    (CIMDateTime)ci2.getProperty("StatisticTime").getValue().getValue();

    // Equal times do not count as more recent, so the first record seen is kept.
    return cd1.after(cd2);

  }

  /**
   *
   * createNextVolumeInstance takes a stats file and searches it to create a volume instance for the next
   * instance in the stats file
   *
   * @param file, a reader for the stats file that we're interested in
   * @return a CIMInstance for the volume
   */
  private CIMInstance createNextVolumeInstance(BufferedReader file)
        throws IOException
  {
    try
    {
      CIMInstance inst = parseNextInstance(VOLUME_ID, file);

      UnsignedInt64 read1 =
      (UnsignedInt64)inst.getProperty("SeqReadIOOperations").getValue().getValue();
      UnsignedInt64 read2 =
        (UnsignedInt64)inst.getProperty("DirectReadIOOperations").getValue().getValue();
      BigInteger rTotal;
      // The read total is sequential plus direct reads. The same pattern builds the write,
      // cache-hit and overall totals, all stored as uint64 values.
      rTotal = read1.add(read2.abs());
      inst.getProperty("ReadIOOperations").setValue(
        new CIMValue(new UnsignedInt64(rTotal),
          CIMDataType.getPredefinedType(CIMDataType.UINT64)));

      UnsignedInt64 write1 =
        (UnsignedInt64)inst.getProperty("SeqWriteIOOperations").getValue().getValue();
      UnsignedInt64 write2 =
        (UnsignedInt64)inst.getProperty("DirectWriteIOOperations").getValue().getValue();
      BigInteger wTotal = write1.add(write2.abs());
      inst.getProperty("WriteIOOperations").setValue(
        new CIMValue(new UnsignedInt64(wTotal),
          CIMDataType.getPredefinedType(CIMDataType.UINT64)));

      UnsignedInt64 hit1 =
        (UnsignedInt64)inst.getProperty("NumberOfCacheIOsforReadSeq").getValue().getValue();
      UnsignedInt64 hit2 =
        (UnsignedInt64)inst.getProperty("NumberOfCacheIOsforReadDirect").getValue().getValue();
      BigInteger hTotal = hit1.add(hit2.abs());
      inst.getProperty("NumberOfCacheHitsforReads").setValue(
        new CIMValue(new UnsignedInt64(hTotal),
          CIMDataType.getPredefinedType(CIMDataType.UINT64)));

      UnsignedInt64 hitw1 =
        (UnsignedInt64)inst.getProperty("NumberOfCacheIOsforWriteSeq").getValue().getValue();
      UnsignedInt64 hitw2 =
        (UnsignedInt64)inst.getProperty("NumberOfCacheIOsforWriteDirect").getValue().getValue();
      BigInteger hwTotal =  hitw1.add(hitw2.abs());

      inst.getProperty("NumberOfCacheHitsforWrites").setValue(
        new CIMValue(new UnsignedInt64(hwTotal),
          CIMDataType.getPredefinedType(CIMDataType.UINT64)));

      // now for IOTotal and CacheHitTotal
      BigInteger iototal =
        ((UnsignedInt64) inst.getProperty("ReadIOOperations").getValue().getValue()).add
        (((UnsignedInt64) inst.getProperty("WriteIOOperations").getValue().getValue()).abs());
      inst.getProperty("IOOperations").setValue(new CIMValue(new UnsignedInt64(iototal), CIMDataType.getPredefinedType(CIMDataType.UINT64)));

      BigInteger cachehittotal =
        ((UnsignedInt64) inst.getProperty("NumberOfCacheHitsforReads").getValue().getValue()).add
        (((UnsignedInt64) inst.getProperty("NumberOfCacheHitsforWrites").getValue().getValue()).abs());
      inst.getProperty("NumberOfIOsServicedFromCache").setValue(new CIMValue(new UnsignedInt64(cachehittotal), CIMDataType.getPredefinedType(CIMDataType.UINT64)));


      return inst;
    }
    catch (CIMException e)
    {
      TransactionThread.log.exception(e);
      return null;
    }
  }

  /**
   *
   * createNextVSInstance takes a stats file and searches it to create a vs instance for the next
   * instance in the stats file
   *
   * @param file, a reader for the stats file that we're interested in
   * @return a CIMInstance for the volume space
   */
  private CIMInstance createNextVSInstance(BufferedReader file)
        throws IOException
  {
    try
    {
      CIMInstance inst = parseNextInstance(VS_ID, file);
      //set the IOOperations (add read and write operations)
      try
      {
        BigInteger iototal = ((UnsignedInt64) inst.getProperty("ReadIOOperations").getValue().getValue()).add
          (((UnsignedInt64) inst.getProperty("WriteIOOperations").getValue().getValue()).abs());
        inst.getProperty("IOOperations").setValue(new CIMValue(new UnsignedInt64(iototal), CIMDataType.getPredefinedType(CIMDataType.UINT64)));
      } catch (Exception nfe) {}
      try
      {
        // set the BytesTransferred (add BytesRead and BytesWritten)
        BigInteger bytestotal = ((UnsignedInt64) inst.getProperty("BytesRead").getValue().getValue()).add
          (((UnsignedInt64) inst.getProperty("BytesWritten").getValue().getValue()).abs());
        inst.getProperty("BytesTransferred").setValue(new CIMValue(new UnsignedInt64(bytestotal), CIMDataType.getPredefinedType(CIMDataType.UINT64)));
      } catch (Exception nfe) {}
      return inst;
    }
    catch (CIMException e)
    {
      TransactionThread.log.exception(e);
      return null;
    }

  }

  /**
   *
   * parseNextInstance decodes the next parameters in the stats file, and returns a volume or
   * volume space instance with those values
   *
   */
  private CIMInstance parseNextInstance(int type, BufferedReader file)
        throws CIMException, IOException
  {

    // Determine the class of the instance to create
    String cn;
    if (type == VOLUME_ID)
      cn = "IBMTSESS_VolumeStatistics";
    else
      cn = "IBMTSESS_VolumeSpaceStatistics";

    CIMObjectPath op = new CIMObjectPath(cn);
    // A fresh instance of the class is created for each record and filled from the lines that
    // follow, up to a blank line.
    CIMInstance inst = provider.getCIMOMHandle().getClass(op, false).newInstance();

    // Set up variables to store data that spans lines
    String labels[] = new String[3];
    String lss = null;
    for (int i = 0; i < labels.length; i++)
      labels[i] = null;
    int stack[] = new int[labels.length];
    for (int i = 0; i < stack.length; i++)
      stack[i] = -1;

    while (file.ready())
    {
      String line = file.readLine();

      // An empty line ends the current record. Reading also stops once the reader has nothing
      // ready.
      if (line.length() == 0)
        break;

      // See if the line is part of our data or a header.
      if (line.indexOf(":") != -1)
      {
        // Count the number of levels to determine if we are a sub-label
        // or super-label.
        int level = 0;
        int i = 0;
        for (; line.charAt(i) == ' '; i++); // count it out
        line = line.trim();

        int j = line.indexOf(":");
        StringBuffer attrstr = new StringBuffer();
        // Labels are nested by indentation. A line indented deeper than the label recorded at a
        // level moves down one level. The attribute name is the concatenation of the labels from
        // level 0 to this one, and deeper levels are cleared. For example, "Cache" at indent 0
        // followed by "  Hits:" at indent 2 produces the attribute "CacheHits". There are only
        // three levels.
        while (stack[level] != -1 && stack[level] < i)
          level++;
        labels[level] = line.substring(0, j);
        stack[level] = i;
        for (int z = 0; z < labels.length; z++)
          if (z <= level)
            attrstr.append(labels[z]);
          else
          {
            labels[z] = null;
            stack[z] = -1;
          }
        String value = line.substring(j + 1).trim();
        if (value.length() != 0)
        {
          String attr = attrstr.toString();

          // the timestamp is not mapped as a direct attribute; it is stored as StatisticTime
          if (attr.equals("TimeStamp"))
          {
            SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
            try
            {
              Date d = df.parse(value);
              // startDate is fixed by the first timestamp parsed. After that it is only cleared
              // when the object is created, so every instance reports the same StartStatisticTime.
              if (startDate == null)
                startDate = d;
              inst.setProperty("StatisticTime",
                new CIMValue(new CIMDateTime(d),
                  CIMDataType.getPredefinedType(CIMDataType.DATETIME)));
            }
            catch (ParseException e)
            {
              TransactionThread.log.debug("PerformanceData.parseInstance: TimeStamp could not be parsed.");
              TransactionThread.log.exception(e);
            }

          }
          else if (type == 0 && attr.equals("Cache Available"))
          {
            if (value.equals("yes"))
              provider.mapDeviceAttrToCim(cn, attr, "true", inst);
            else
              provider.mapDeviceAttrToCim(cn, attr, "false", inst);
          }
          else if (type == 0 && attr.equals("LSS address"))
          {
            // both LSS address and volume number needed to set the ID.
            lss = value;
            continue;
          }
          else if (type == 0 && attr.equals("Volume number"))
          {
            provider.mapDeviceAttrToCim(cn, attr, value, inst);
            // the instanceId property is a combination of lssadress and volume so create it here
            String vol = Integer.toHexString(Integer.valueOf(value));
            String lssHex = Integer.toHexString(Integer.valueOf(lss));
            if (vol.length() == 1)
              vol = "0" + vol;
            if (lssHex.length() == 1)
              lssHex = "0" + lssHex;
            String tempid = ess.id + "-" + lssHex + vol;
            inst.setProperty("InstanceID", new CIMValue(tempid));
          }
          else if (type == 1 && attr.equals("Rank"))
          {
            provider.mapDeviceAttrToCim(cn, attr, value, inst);
            //indexed key for instance represents all components
            String vsName = "vs" + value.substring(4);

            String tempid = ess.id + "-" + vsName;
            inst.setProperty("InstanceID", new CIMValue(tempid));
            inst.setProperty("VS", new CIMValue(vsName));

          }
          else if (!value.startsWith("-"))
            provider.mapDeviceAttrToCim(cn, attr, value, inst);
        }
      }
    }

    // our start time is always our last start time collected
    if (startDate != null)
      inst.setProperty("StartStatisticTime",
        new CIMValue(new CIMDateTime(startDate),
          CIMDataType.getPredefinedType(CIMDataType.DATETIME)));

    // our sample interval is always our frequency
    inst.setProperty("SampleInterval",
                     new CIMValue(
      getCIMTimeString(getFrequency()),
      CIMDataType.getPredefinedType(CIMDataType.DATETIME)));
    return inst;
  }

  /**
   *
   * positionToNext gets the reader to the next label.
   *
   * @param file, a reader for the stats file that we're on
   */
  private boolean positionToNext(BufferedReader file, String label)
        throws IOException
  {
    String line = null;
    while (file.ready())
    {
      line = file.readLine();
      if (line.indexOf(label) != -1)
        return true;
    }
    return false;
  }

  /**
   * addMandatoryParams
   *
   * Handles tacking the IP address and authentication information on to the
   * array of command line parameters.
   *
   */
  private String[] addMandatoryParams(String[] cmd)
  {
    // When the ESS has an address A, "-b <address>" is put before the command arguments. Otherwise
    // the command is passed on unchanged.
    int offset = 0;
    String addr = ess.ipAddressA;
    if (addr != null && addr.length() != 0)
      offset = 2;

    String[] newcmd = new String[offset + cmd.length];
    if (offset == 2)
    {
      newcmd[0] = "-b";
      newcmd[1] = addr;
    }

    System.arraycopy(cmd, 0, newcmd, offset, cmd.length);
    return EssCLICmdHandler.buildCLICommand(ess, newcmd);
  }

  /**
   *
   * Get a vector of the current statistics files in the directory that correspond to the proper ESS.
   *
   */
  public synchronized Vector getCurrentStatsFiles(boolean readContents)
  {
    File directory = new File("./perfstats");
    Vector files = new Vector();
    if (directory.exists())
    {
      File[] list = directory.listFiles(this);
      File oldestFile = null;

      // find the most recent volume and disk group stats info
      for (int k = 0; k < 2; k++)
      {
        File recent = null;
        // Stats files end in "0.txt" or "1.txt". The newest file of each kind is kept, so the list
        // holds at most two files.
        String suffix = String.valueOf(k).concat(".txt");
        for (int i = 0; i < list.length; i++)
        {
          if (list[i] != null && list[i].getName().endsWith(suffix))
          {
            if (recent == null || recent.lastModified() < list[i].lastModified())
              recent = list[i];
            // While no start date is known, the oldest matching file is remembered so the
            // collection start time can be read from it.
            if (  (startDate == null) &&
                  (oldestFile == null || oldestFile.lastModified() > list[i].lastModified() )
                )
              oldestFile = list[i];
          }
        }
        if (recent != null)
          files.add(recent); 
      }

      if (oldestFile != null)
      {
        // Get the starting time for the collection
        initializeStartTime(oldestFile);
      }
      
      // delete any files in the directory that are not ones that we are interested in.
      for (int i = 0; i < list.length; i++)
      {
        // Every file for this ESS other than the newest one or two and the previous cycle's files
        // is deleted, so the directory only holds the current and previous data.
        if (  list[i] != null && !list[i].equals(files.elementAt(0)) &&
              !retainedStatsFiles.contains(list[i]) &&
              (  files.size() == 1 ||
            !list[i].equals(files.elementAt(1)) ) )
          list[i].delete();
      }

      if (readContents)
        readFiles(files);
    }

    return files;
  }

  //initializes the startTime by reading the volume and vs info out of the first file
  private void initializeStartTime(File file)
  {
    BufferedReader reader;
    try
    {
      reader = new BufferedReader(new FileReader(file));
      // first parse the vs record, which sets the start date
      positionToNext(reader, VS_RECORD);
      // Parsing a record sets startDate from its TimeStamp. The volume record is parsed only when
      // that succeeded.
      parseNextInstance(VS_ID, reader);
      if (startDate != null)
      {
        reader.close();
        reader = new BufferedReader(new FileReader(file));
        // then parse the first volume record
        positionToNext(reader, VOLUME_RECORD);
        parseNextInstance(VOLUME_ID, reader);
      }
      reader.close();
    }
    catch (Exception e)
    {
      TransactionThread.log.debug("StartDate could not be initialized in PerformanceStatistics for: " + ess.id);
      TransactionThread.log.exception(e);
    }
  }

  private void readFiles(Vector files)
  {
    for (int i = 0; i < files.size(); i++)
    {
      File file = (File) files.elementAt(i);
      try
      {
        Vector lines = new Vector();
        BufferedReader br = new BufferedReader(new FileReader(file));
        while (br.ready())
          lines.add(br.readLine());
        // With readContents, each File in the returned list is replaced by a Vector of its lines.
        files.setElementAt(lines, i);
      } catch (IOException ie)
      {
        TransactionThread.log.debug("File " + file.getName() + " could not be opened!");
      }
    }
  }

  /**
   * accept just looks to see if the filename contains the device id, in order to filter appropriately
   */
  public boolean accept(File dir, String name)
  {
    // A file belongs to this ESS when its name contains the ESS id anywhere.
    if (name.indexOf (ess.id) != -1)
      return true;
    return false;
  }

  /**
   * This returns 0 rather than null when no port is assigned.
   */
  public java.lang.Integer getPort ()
  {
    if (port == null)
      return new Integer(0);
    else
      return port;
  }
  
  private void processIndCreations(Vector cimomHandleStats)
  {
	  // first get all of the instances
	  Vector cimominstances = new Vector();
	  for(int i=0; i<cimomHandleStats.size(); i++) 
	  {
		  try
		  {
			  Vector instances = new Vector();
		      // Each file is opened twice, because each pass reads its reader to the end while
		      // looking for one record type.
		      BufferedReader volFile = new BufferedReader(new FileReader((File) cimomHandleStats.elementAt(i)));
		      BufferedReader vsFile = null;
		      try
		      {
		        getAllVolumeInstances(instances, volFile, ess.id, false);
		        vsFile = new BufferedReader(new FileReader((File) cimomHandleStats.elementAt(i)));
		        getAllVSInstances(instances, vsFile, ess.id, false);
		      }
		      finally
		      {
		        volFile.close();
		        if (vsFile != null)
		          vsFile.close();
		      }
		      cimominstances.addAll(instances);
		  }
		  catch (Exception e)
		  {
			  TransactionThread.log.exception(e);
		  }
	  }
	  // now we'll need to create some indications
	  for (int i=0; i<cimominstances.size(); i++)
	  {
		  try 
		  {
			  IndicationProcessor.irh.processPseudoCreation((CIMInstance) cimominstances.elementAt(i));
		  }
		  catch (CIMException ce)
		  {
			  ce.printStackTrace();
		  }
	  }
  }
  
  private void processIndDeletions(Vector cimomHandleStats)
  {
	  // first get all of the instances
	  Vector cimomInstanceNames = new Vector();
	  for(int i=0; i<cimomHandleStats.size(); i++) 
	  {
		  try
		  {
			  Vector instances = new Vector();
		      // Deletions are sent by object path, built from the same files as the creations
		      // were.
		      BufferedReader volFile = new BufferedReader(new FileReader((File) cimomHandleStats.elementAt(i)));
		      BufferedReader vsFile = null;
		      try
		      {
		        getAllVolumeInstances(instances, volFile, ess.id, true);
		        vsFile = new BufferedReader(new FileReader((File) cimomHandleStats.elementAt(i)));
		        getAllVSInstances(instances, vsFile, ess.id, true);
		      }
		      finally
		      {
		        volFile.close();
		        if (vsFile != null)
		          vsFile.close();
		      }
		      cimomInstanceNames.addAll(instances);
		  }
		  catch (Exception e)
		  {
			  TransactionThread.log.exception(e);
		  }
	  }
	  // now we'll need to create some indications
	  for (int i=0; i<cimomInstanceNames.size(); i++)
	  {
		  try 
		  {
			  IndicationProcessor.irh.processPseudoDeletion((CIMObjectPath) cimomInstanceNames.elementAt(i));
		  }
		  catch (CIMException ce)
		  {
			  ce.printStackTrace();
		  }
	  }
  }
}
