/*
 * Exports every IBMTS_Account instance from the CIMOM instance store of the default namespace into
 * a MOF file, and writes each exported instance's object path to a log file when one can be
 * opened. Command-line arguments choose the MOF and log paths, missing directories are created,
 * and the exit status reports the outcome.
 */
package com.ibm.provider.utils;

import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;

import java.io.File;
import java.io.FileWriter;

public class ExtractAccounts
{
    public static void main(String[] args)
    {
        try
        {
            String defaultMofFileName = "ibmaccount.mof";
            String defaultLogFileName = "account_backup.log";
            String mofFileName = null;
            if (args.length > 0)
                mofFileName = args[0].trim();
            if (mofFileName == null || mofFileName.length() == 0)
                mofFileName = defaultMofFileName;
            // An argument not ending in .mof is treated as a directory, so "backup" becomes
            // "backup/ibmaccount.mof"; the log name follows the same rule with .log.
            if (!mofFileName.toLowerCase().endsWith(".mof"))
                mofFileName += "/" + defaultMofFileName;
            mofFileName = new File(mofFileName).getAbsolutePath();
            String mofDir = new File(mofFileName).getParent();

            String logFileName = null;
            if (args.length > 1)
                logFileName = args[1].trim();
            if (logFileName == null || logFileName.length() == 0)
                logFileName = defaultLogFileName;
            if (!logFileName.toLowerCase().endsWith(".log"))
                logFileName += "/" + defaultLogFileName;
            logFileName = new File(logFileName).getAbsolutePath();
            String logDir = new File(logFileName).getParent();

            if (mofDir != null && mofDir.length() > 0 && !new File(mofDir).exists())
                new File(mofDir).mkdirs();
            // Failure to open the MOF file is fatal and ends in exit code 4, whereas log setup
            // failures are swallowed and leave log null, so the export continues without logging.
            FileWriter out = new FileWriter(new File(mofFileName));
            FileWriter log = null;
            try
            {
                if (logDir != null && logDir.length() > 0 && !new File(logDir).exists())
                    new File(logDir).mkdirs();
                log = new FileWriter(new File(logFileName));
            }
            catch(Exception e) {}

        // Read the default namespace reflectively, falling back to \root\cimv2
        String strDefaultNameSpace = null;
         try
         {
             if (cimNameSpaceClass == null)
                  cimNameSpaceClass = classForName("com.ibm.cim.CIMNameSpace");
             strDefaultNameSpace = (String)cimNameSpaceClass.getField("DEFAULT_NAMESPACE").get(null);
          }
        catch (Throwable t){}
        if (strDefaultNameSpace == null || strDefaultNameSpace.trim().length() == 0)
        {
            strDefaultNameSpace = "\\root\\cimv2";
        }
            com.ibm.cimom.util.GlobalParms gParms = new com.ibm.cimom.util.GlobalParms(null);
            com.ibm.cimom.datastore.CIMOMInstanceStore instanceStore = new com.ibm.cimom.datastore.CIMOMInstanceStore(strDefaultNameSpace);
            java.util.Enumeration e = instanceStore.getCIMInstances("IBMTS_Account");
            String lineSeparator = System.getProperty("line.separator", "\n");
            int count = 0;
            while (e.hasMoreElements())
            {
                ++count;
                CIMInstance c = (CIMInstance)e.nextElement();
                // Each instance's MOF text is appended directly after the previous one, with no
                // separator added here.
                out.write(c.toMOF());
                // A failure to log one entry is ignored so the MOF export carries on.
                try
                {
                    if (log != null)
                    {
                        CIMObjectPath p = new CIMObjectPath(c);
                        log.write(p.toString() + lineSeparator);
                    }
                }
                catch(Exception ex) {}
            }
            out.close();
            try
            {
                if (log != null)
                    log.close();
            }
            catch(Exception ex) {}
            // Exit code 0 when at least one account was written, 1 when none
            System.exit(count > 0 ? 0 : 1);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Exit code 4 covers any exception escaping the export, such as failing to open or
            // write the MOF file or to read the instance store.
            System.exit(4);
        }
    }

    /**
     * Turns a missing class into NoClassDefFoundError; in main that Error is caught by the
     * Throwable handler, so a missing CIMNameSpace class just selects the fallback namespace.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Cached lazily by main on its first lookup.
     */
    static Class cimNameSpaceClass;
}
