package com.ibm.http;

import com.ibm.cimom.CIMServer;
import com.ibm.cimom.util.GlobalParms;

import java.io.File;
import java.util.Vector;

/**
 *  The SyncChecker class periodically checks to verify that a shutdown
 *  request has not been issued, and switches debugging on or off.
 */
 class SyncChecker extends Thread
{
 private HTTPServer server;
 public  String     rootDir;
 public  String     syncFile;
 public  String     debugFile;
 private boolean debugActive=false;
 private Vector slpRegList;

 public SyncChecker(HTTPServer httpServer)
 {
  server     =httpServer;
  rootDir    =TransactionThread.globalParms.rootDir;
  syncFile   =HTTPServer.syncFile;
  debugFile  =HTTPServer.debugFile;
  slpRegList =httpServer.slpRegList;
 }

 public void run()
 {
  File fSyncFile  =new File(rootDir,syncFile);
  File fDebugFile =new File(rootDir,debugFile);

  // Loop until the sync file is removed
  while (true)
  {
   // Sleep for specified time interval.
   try
   {
    // Checks run every 15 seconds, so a shutdown or debug change takes effect within that time.
    Thread.sleep(15000);
   }
   catch (Exception e)
   {
   }

   // Deleting the sync file is the shutdown signal. SLP entries are withdrawn before exit.
   if (!fSyncFile.exists())
   {
    if (!slpRegList.isEmpty())
    {
     server.unregSLP(slpRegList);
    }

    TransactionThread.debugger.deactivate();

    // Cleanup runs only when no start thread exists or it has finished.
    if (TransactionThread.startThread == null ||
        TransactionThread.startThread.isAlive() == false )
    CIMServer.cleanup();

    TransactionThread.log.message("STOPPED");

    // When a restart was requested, HTTPServer.finalize starts the restart command.
    server.finalize();

    Runtime.getRuntime().exit(0);
   }

   // The debugger is switched on while the debug file exists and off once it is removed. This is
   // checked each cycle.
   if (debugActive)
   {
    if (!fDebugFile.exists())
    {
     TransactionThread.debugger.deactivate();
     debugActive=false;
    }
   }
   else
   {
    if (fDebugFile.exists())
    {
     TransactionThread.debugger.activate();
     debugActive=true;
    }
   }
  }

 } //End of method()

} //End of class SyncChecker
