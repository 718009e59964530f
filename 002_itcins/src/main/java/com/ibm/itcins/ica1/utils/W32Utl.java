/*
 * Windows-side helpers built on Utl: they derive the system drive and the all-users Start Menu and
 * Desktop paths, walk directory trees for files that W32ICATNativeLib.checkFileInUse flags, and
 * read the service-pack number from SystemUtilService. getFilesInUse stamps initialTime, then
 * calls the recursive getFilesInUseInDir once per existing root directory. Both methods fill one
 * Hashtable that maps an extension to a Vector of paths. The first flagged file in a search may
 * wait out the rest of a MAX_TIME_LOCKED_FILES window before it is checked again; the later checks
 * then run without waiting. getExtDotIndex supplies the extension rule for both the filter and the
 * grouping key.
 */
package com.ibm.itcins.ica1.utils;

import com.ibm.itcins.ica1.W32ICATNativeLib;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.system.SystemUtilService;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/* 
 * Osadapter for Windows General utilities 
 */

public class W32Utl extends Utl
    {
    /**
     * Milliseconds, because it is compared against System.currentTimeMillis and passed to
     * Thread.sleep; it is public, static and not final, so its value holds for every instance.
     */
    public static long MAX_TIME_LOCKED_FILES = 10000;
    /**
     * Start time of the current getFilesInUse call; zero means this search has already used its
     * one wait, or that no search has started.
     */
    private long initialTime = 0;

    public W32Utl()
        {
        }

    public boolean existUser(String user) throws IOException, CmdException
        {
        boolean retValue = false;
        return (retValue);
        }

    public String getSystemDrive()
        {
        String fs = System.getProperty("file.separator");
        String drive = ICAInstGlobals.getServices().resolveString ("$D(os_main)");
        // Keeps the text before the first file separator, so a resolved value of "C:\WINDOWS"
        // yields "C:".
        int poz = (drive.indexOf(fs, 0));

        
        return  (drive.substring(0, poz));
        }

    public String programsMenuContext()
        {
        // Adds fixed, backslash-separated all-users paths to the drive found by getSystemDrive;
        // desktop builds its path the same way.
        return (getSystemDrive() + "\\Documents and Settings\\All Users\\Start Menu\\Programs\\");
        }

    public String desktop()
        {
        return (getSystemDrive() + "\\Documents and Settings\\All Users\\Desktop\\");
        }

    /*
     * Get all the files which are in use for the directories given in dirsToCheck and
     * withling the file extensions in fileextensions and and not in the directories in
     * dirsToExclude.
     */
    public String[] getFilesInUse(String[] dirsToCheck, String[] dirsToExclude,
            String[] fileextensions)
        {
        int ii = 0;         
        // Maps an extension key, or "noextension", to a Vector of absolute paths;
        // getFilesInUseInDir fills it and the code below flattens it in order.
        Hashtable tmpHashRetValue = new Hashtable();
        Vector tmpVectorRetValue = new Vector();
        // Set before any traversal so the first locked file can wait until initialTime +
        // MAX_TIME_LOCKED_FILES.
        this.initialTime = System.currentTimeMillis();

        // Basic validation.
        if (dirsToCheck == null || dirsToCheck.length == 0)
            {
            // With no roots the loop below does nothing and a zero-length array is returned.
            dirsToCheck = new String[0];
            }

        if (dirsToExclude == null)
            {
            dirsToExclude = new String[0];
            }

        if (fileextensions == null)
            {
            // An empty filter makes every file qualify (rightextension starts true) and selects
            // the priority ordering below.
            fileextensions = new String[0];
            }

        // Loop all directories and try to find files in use.
        for (ii = 0; ii < dirsToCheck.length; ii++)
            {
            if (dirsToCheck[ii] != null && dirsToCheck[ii].trim().length() != 0)
                {
                // Roots are trimmed and made absolute; roots that do not exist are skipped without
                // error, and a root that is a file is checked on its own.
                File d = new File(dirsToCheck[ii].trim());
                String tempDirName = d.getAbsolutePath();
                d = new File(tempDirName);
               
                if (d.exists())
                    {
                    getFilesInUseInDir(d.getPath(), dirsToExclude, fileextensions,
                            tmpHashRetValue);
                    }
                }
            }

        // Fill the final Vector to return an array.
        if (fileextensions.length > 0)
            {
            // With a filter, output follows the caller's extension order, and an extension listed
            // twice adds its paths twice.
            for (ii = 0; ii < fileextensions.length; ii++)
                {
                if (tmpHashRetValue.get(fileextensions[ii]) != null)
                    {
                    tmpVectorRetValue.addAll((Vector) tmpHashRetValue.get(fileextensions[ii]));
                    }
                }
            } else
                {
                // assure some important extension are the
                // first to be returned
                if (tmpHashRetValue.get("exe") != null)
                    {
                    // Without a filter, exe, dll, jar, zip and class come first in that order; for
                    // example hits {txt:[a.txt], dll:[b.dll], exe:[c.exe]} give [c.exe, b.dll,
                    // a.txt].
                    tmpVectorRetValue.addAll((Vector) tmpHashRetValue.get("exe"));
                    }
                if (tmpHashRetValue.get("dll") != null)
                    {
                    tmpVectorRetValue.addAll((Vector) tmpHashRetValue.get("dll"));
                    }
                if (tmpHashRetValue.get("jar") != null)
                    {
                    tmpVectorRetValue.addAll((Vector) tmpHashRetValue.get("jar"));
                    }
                if (tmpHashRetValue.get("zip") != null)
                    {
                    tmpVectorRetValue.addAll((Vector) tmpHashRetValue.get("zip"));
                    }
                if (tmpHashRetValue.get("class") != null)
                    {
                    tmpVectorRetValue.addAll((Vector) tmpHashRetValue.get("class"));
                    }
                // The remaining keys follow in Hashtable enumeration order, which is unspecified.
                // Keys are case-sensitive, so "EXE" files land here rather than with "exe".
                Enumeration extensions = tmpHashRetValue.keys();
                while (extensions.hasMoreElements())
                    {
                    String extension = (String) extensions.nextElement();
                    if (extension.equals("exe") || extension.equals("dll")
                            || extension.equals("jar") || extension.equals("zip")
                            || extension.equals("class"))
                        {
                        continue;
                        }
                    if (tmpHashRetValue.get(extension) != null)
                        {
                        tmpVectorRetValue.addAll((Vector) tmpHashRetValue.get(extension));
                        }

                    }
                }

        String retValue[];
        // Copies the Vector in order; no hits give an empty array, never null.
        if (tmpVectorRetValue.size() != 0)
            {
            retValue = new String[tmpVectorRetValue.size()];
            ii = 0;
            for (Enumeration elements = tmpVectorRetValue.elements(); elements.hasMoreElements();)
                {
                retValue[ii] = (String) elements.nextElement();
                ii++;
                }

            } else
            {
            retValue = new String[0];
            }

        return retValue;
        }

    /**
     * Recursive worker that works on one path at a time and only adds to filesInUse; it returns
     * nothing.
     */
    private void getFilesInUseInDir(String dirOrFile, String[] dirsToExclude,
            String[] fileextensions, Hashtable filesInUse)
        {

        boolean rightextension = false;
        boolean excludedDir = false;

        // A new native helper is made on each call, including each level of recursion.
        W32ICATNativeLib ntl = new W32ICATNativeLib();

        long currentTime = 0;
        long timeToWait = 0;

        int ii = 0, jj = 0;

        // Basic validation.
        if (fileextensions == null)
            {
            fileextensions = new String[0];
            }

        if (dirsToExclude == null)
            {
            dirsToExclude = new String[0];
            }

        if (dirOrFile == null || dirOrFile.trim().length() == 0 || filesInUse == null)
            {
            return;
            }

        File d = new File(dirOrFile.trim());
        dirOrFile = d.getAbsolutePath();
        d = new File(dirOrFile);
        if (!d.exists())
            {
            return;
            }

        // Non-directory case: the path is a root that names a file. It is tested against the
        // filter, checked for use, and grouped here.
        if (!d.isDirectory())
            {
            // Check if it's a valid extension...
            rightextension = fileextensions.length == 0;
            for (ii = 0; ii < fileextensions.length; ii++)
                {
                // The pseudo-extension "noextension" selects names for which getExtDotIndex gives
                // -1, such as "README" or ".profile".
                if (fileextensions[ii].equals("noextension"))
                    {
                    if (getExtDotIndex(d.getName()) == -1)
                        {
                        rightextension = true;
                        break;
                        }
                    } else if (d.getName().endsWith(new StringBuffer(".")
                            .append(fileextensions[ii]).toString()))
                    {
                    rightextension = true;
                    break;
                    }
                }

            // Once per search, give locked files time to be released before checking again.
            if (rightextension && ntl.checkFileInUse(d.getPath()) && this.initialTime > 0)
                {                
                // Example: the search started at t=0 and the first locked file is seen at t=3000
                // ms, so the thread sleeps 7000 ms; seen at t=12000 ms, it does not sleep. The cap
                // below only takes effect if the clock moved backwards.
                currentTime = System.currentTimeMillis();
                if(currentTime < (this.initialTime + MAX_TIME_LOCKED_FILES))
                    {
                    timeToWait = (this.initialTime + MAX_TIME_LOCKED_FILES) - currentTime;
                    if(timeToWait > MAX_TIME_LOCKED_FILES)
                        {
                        timeToWait = MAX_TIME_LOCKED_FILES;
                        }
                   
                    try
                        {
                        Thread.sleep(timeToWait);
                        }
                    catch (InterruptedException e)
                        {
                        }                         
                    }
                // Cleared whether or not a sleep happened, so the wait is used at most once per
                // getFilesInUse call.
                this.initialTime = 0;   
                }

            // Checked again after the possible wait, so a file released during the sleep is not
            // reported.
            if (rightextension && ntl.checkFileInUse(d.getPath()))
                {                
                int extDotIndex = getExtDotIndex(d.getName());
                if (extDotIndex == -1)
                    {
                    if (filesInUse.get("noextension") == null)
                        {
                        filesInUse.put("noextension", new Vector());
                        }
                    ((Vector) filesInUse.get("noextension")).add(d.getPath());
                    return;
                    }
               
                // The key is the text after the extension dot: "lib.so.1" gives "1" and "arc.tar."
                // gives "tar.".
                String extension = d.getName().substring(extDotIndex + 1, d.getName().length());               
                if (filesInUse.get(extension) == null)
                    {
                    filesInUse.put(extension, new Vector());
                    }
                
                ((Vector) filesInUse.get(extension)).add(d.getPath());                
                }
            return;
            }

        /* its a directory... */

        String subdirs[] = d.list();
        /*
         * No subdirs to check.
         */
        if (subdirs == null || subdirs.length <= 0)
            {
            // File.list returns null when the directory cannot be read; an unreadable directory
            // and an empty one both stop here.
            return;
            }

        // Loop all subdirs and files for the current recived directory.
        for (int dirIdx = 0; dirIdx < subdirs.length; dirIdx++)
            {
            File f = new File(d, subdirs[dirIdx]);

            if (f.isDirectory())
                {
                // Check if we should avoid this directory.
                excludedDir = false;
                for (jj = 0; jj < dirsToExclude.length; jj++)
                    {
                    // Compares each trimmed exclude entry with the child's simple name, exactly
                    // and case-sensitively, so "temp" skips every directory with that name at any
                    // depth, while an entry that holds a full path never matches.
                    if ((excludedDir = dirsToExclude[jj].trim().equals(subdirs[dirIdx])))
                        {
                        break;
                        }
                    }

                if (!excludedDir)
                    {
                    // If not, continue finding the file in use.
                    getFilesInUseInDir(f.getPath(), dirsToExclude, fileextensions, filesInUse);
                    }
                } else
                {
                // Its just a file, check the extension, is it in use...? Add it to the vector.
                rightextension = fileextensions.length == 0;
                for (ii = 0; ii < fileextensions.length; ii++)
                    {
                    if (fileextensions[ii].equals("noextension"))
                        {
                        // A "noextension" entry that does not match moves on to the next filter
                        // entry instead of rejecting the file.
                        if (getExtDotIndex(f.getName()) != -1)
                            {
                            continue;
                            }
                        rightextension = true;
                        break;
                        }

                    // Matches on the full path rather than the name; for a file both end the same
                    // way, so the outcome agrees with the root-file branch.
                    if (f.getPath().endsWith(
                            new StringBuffer(".").append(fileextensions[ii]).toString()))
                        {
                        rightextension = true;
                        break;
                        }
                    }

                // Once per search, give locked files time to be released before checking again.
                if (rightextension && ntl.checkFileInUse(f.getPath()) && this.initialTime > 0)
                    {                    
                    // Same one-time wait as for a root file; initialTime is shared across the
                    // whole recursion, so whichever qualifying locked file is met first uses it.
                    currentTime = System.currentTimeMillis();
                    if(currentTime < (this.initialTime + MAX_TIME_LOCKED_FILES))
                        {
                        timeToWait = (this.initialTime + MAX_TIME_LOCKED_FILES) - currentTime;
                        if(timeToWait > MAX_TIME_LOCKED_FILES)
                            {
                            timeToWait = MAX_TIME_LOCKED_FILES;
                            }
                       
                        try
                            {
                            Thread.sleep(timeToWait);
                            }
                        catch (InterruptedException e)
                            {
                            }                         
                        }
                    this.initialTime = 0;   
                    }

                // Rechecked after the possible wait, as in the root-file branch.
                if (rightextension && ntl.checkFileInUse(f.getPath()))
                    {
                    // Grouped the same way as a root file, but without returning, so the loop
                    // continues with the next sibling.
                    int extDotIndex = getExtDotIndex(f.getName());
                    if (extDotIndex == -1)
                        {
                        if (filesInUse.get("noextension") == null)
                            {
                            filesInUse.put("noextension", new Vector());
                            }
                        ((Vector) filesInUse.get("noextension")).add(f.getPath());
                        } else {String extension = f.getName().substring(extDotIndex + 1, f.getName().length());
                        
    
                        if (filesInUse.get(extension) == null)
                            {
                            filesInUse.put(extension, new Vector());
                            }
    
                        ((Vector) filesInUse.get(extension)).add(f.getPath());
                        }
                    }
                }
            }
        }

    // returns the dot index in the file name
    public static int getExtDotIndex(String fileName)
        {
        // The dot must sit past position 0, so ".profile" gives -1. A trailing dot falls back to
        // the dot before it: "a.txt" gives 1, "a.b." gives 1, "a." gives -1.
        int lastDotIndex = fileName.lastIndexOf(".");
        int extDotIndex = -1;
        
        if (lastDotIndex > 0)
            {
            if (lastDotIndex == (fileName.length() - 1))
                {
                lastDotIndex = fileName.lastIndexOf(".", lastDotIndex - 1);
                if (lastDotIndex > 0)
                    {
                    extDotIndex = lastDotIndex;
                    }
                } else
                {
                extDotIndex = lastDotIndex;
                }
            }
        return extDotIndex;
        }

    public String getUserHome(String userName) throws IOException
        {
        return "";
        }
        
    /**
     * @return the current Service Pack running on the system
     * @throws ServiceException
     */
    public static int getW2kServiceLevel() throws ServiceException
        {   
        // Splits the reported level on spaces and keeps the last token that parses as an int:
        // "Service Pack 4" gives 4. If no token parses, the result is -1; a null or empty level
        // gives 0.
        int returnLevel = -1;
        // The service is looked up by name and cast, and getOSServiceLevel may throw the declared
        // ServiceException.
        SystemUtilService sus = (SystemUtilService) ICAInstGlobals.getService("systemUtilService");
        String serviceLevel = sus.getOSServiceLevel();
        if (serviceLevel != null && serviceLevel.length() > 0 )
            {
            StringTokenizer token = new StringTokenizer(serviceLevel," ");            
            while(token.hasMoreElements())
                {
                String nextToken = (String) token.nextElement();                
                try
                    {
                    // parseInt also accepts signed tokens, so "-2" would be kept as -2 if it came
                    // last.
                    int i = Integer.parseInt(nextToken);
                    returnLevel = i;                    
                    }
                catch( NumberFormatException e) { }
                }
            }
        else
            {
            returnLevel = 0;
            }
        
        return returnLevel;        
        }
    
    }
