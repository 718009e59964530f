package com.ibm.itcins.ica1.utils;

import com.installshield.product.ProductException;
import com.installshield.util.FileAttributes;
import com.installshield.util.FileUtils;
import com.installshield.util.UserInputRequest;
import com.installshield.util.UserInputResponse;
import com.installshield.wizard.WizardUI;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;
import com.installshield.wizard.service.file.FileService;

import java.io.File;
import java.io.IOException;

/**
 * This is a class which contains utility functions with a base
 * implementation that platform specific classes can override.
 *
 */

public class Utl {

    //-------------------
    // bean related info
    //-------------------

    public static String [] involvedClasses() {
        // Lists the classes this class depends on, so they can be bundled with it.
        return new String[] {
            BldUtil.class.getName(),
            ICAInstGlobals.class.getName(),
        };
    }

    /**
     * Creates an instance through BldUtil by class name, without wizard services, so the instance
     * methods that need services cannot be used on it.
     */
    public static Utl instantiate() {
        // The looked-up class is cached in a static field; two threads that race here only repeat
        // the same lookup and store the same value.
        Class instClass = utlClass;
        if (instClass == null) {
            try {
                instClass = Class.forName("com.ibm.itcins.ica1.utils.Utl");
            } catch (ClassNotFoundException e) {
                // A missing Utl class is a packaging error, so it is rethrown as an Error instead
                // of a checked exception.
                throw new NoClassDefFoundError(e.getMessage());
            }
            utlClass = instClass;
        }
        String instName = instClass.getName();
        Utl utl = (Utl) BldUtil.instantiate(instName);
        return utl;
    }

    /**
     * Cached result of the class lookup, shared by both instantiate methods.
     */
    static Class utlClass;

    //-------------------
    // per instance info
    //-------------------
    protected WizardServices wizardServices = null;

    /**
     * Same as instantiate(), but also attaches the wizard services found from the given object,
     * which checkXPermission needs.
     */
    public static Utl instantiate(Object o) {
        Class instClass = utlClass;
        if (instClass == null) {
            try {
                instClass = Class.forName("com.ibm.itcins.ica1.utils.Utl");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            utlClass = instClass;
        }
        String instName = instClass.getName();
        Utl utl = (Utl) BldUtil.instantiate(instName);
        // Must run before the instance is returned; without it wizardServices stays null and
        // checkXPermission throws a NullPointerException.
        utl.wizardServices = BldUtil.getServices(o);
        
        return utl;
    }

    /**
     * Returns the last install path of a product.
     * The base implementation returns null.
     */
    public String getLastInstallPath(String productName) throws ProductException {
        return null;
    }


    /**
     * This function returns the home directory for a specified user.
     * The base implementation returns an empty string.
     */
    public String getUserHome(String userName) throws IOException, CmdException {
        return "";
    }

    /**
     * This function checks if a given user is defined.
     * The base implementation returns false.
     */
    public boolean existUser(String userName) throws IOException, CmdException {
        return false;
    }

    /**
     * This function returns the system drive.
     * The base implementation returns an empty string.
     */
    public String getSystemDrive() {
        return "";
    }


    /**
     * Tries to delete the files and directories listed in a file, relative to a root path.
     * Stops when the list is processed or a delete fails and the file still exists.
     */
    public static void cleanFiles(String sPath, String sListFile) throws ServiceException {
        // Each line of the list file is appended to sPath as it is, so sPath must end with a
        // separator unless the entries start with one.
        FileService sfs = ICAInstGlobals.getFileService();
        String[] rec = sfs.readAsciiFile(sListFile);
        int i;
        for (i = 0; i < rec.length; i++) {
            if (sfs.fileExists(sPath + rec[i])) {
                try {
                    if (sfs.isDirectory(sPath + rec[i])) {
                        // The directory is removed with the flags false and true as passed to
                        // FileService.deleteDirectory.
                        sfs.deleteDirectory(sPath + rec[i], false, true);
                    } else {
                        sfs.deleteFile(sPath + rec[i]);
                    }
                } catch (ServiceException e) {
                    // A failed delete is ignored when the entry is gone anyway; it is rethrown
                    // only if the entry still exists, which stops the rest of the list.
                    if (sfs.fileExists(sPath + rec[i])) {
                        throw e;
                    }
                }
            }
        }
        return;
    }

    /**
     * Checks whether all bits of the permission mask are set in the attributes
     * of the given file. Returns false if the attributes cannot be read.
     */
    public boolean checkXPermission(String fileName) {
        // 73 is octal 0111, so the mask tests the execute bits for owner, group and others.
        int mskX = 73;
        try {
            FileService sfs = (FileService) wizardServices.getService("fileService");
            FileAttributes fa = sfs.getFileAttributes(fileName);
            int msk = fa.getAttributes();
            // All three bits must be set; one missing bit gives false.
            if ((msk & mskX) == mskX) {
                return true;
            }
            return false;
        } catch (ServiceException srvE) {
            return false;
        }
    }

    /**
     * Unlocks ISMP.
     * The base implementation does nothing and returns true.
     */
    public boolean unlockISMP() {
        return true;
    }


    /**
     * This function checks if a specified group is defined.
     * The base implementation returns true.
     */
    public boolean existGroup(String groupName) throws IOException, CmdException {
        return true;
    }


    /**
     * This function returns true if a given user is defined as member for a specified group.
     * The base implementation returns true.
     */
    public boolean isUserInSecGroup(String userName, String groupName) throws IOException,
                                                                              CmdException {
        return true;
    }


    /**
     * This function returns true if a given user has the specified group as main group.
     * The base implementation returns true.
     */
    public boolean isUserInMainGroup(String userName, String groupName) throws IOException,
                                                                               CmdException {
        return true;
    }

    /**
     * Checks if NIS is currently running.
     * @return String - An empty string is returned if NIS is running. Otherwise, a string
     *                  with a result description is returned.
     */
    public String isNISRunning() {
        return "";
    }

    /**
     * The method checks if the NIS/NIS+ Solid_Works users are defined in the list of NIS
     * users.
     * @return  An empty string is returned if none of the Solid_Works users exists in the
     *          NIS list. Otherwise, a string containing a list of the Solid_Works users
     *          present in the NIS user list is returned.
     */
    public String checkSWNISUsers() {
        return "";
    }

    /**
     * The method checks if the NIS/NIS+ DB2 users are defined in the list of NIS
     * users.
     * @return  An empty string is returned if none of the DB2 users exists in the
     *          appropiate NIS list. Otherwise, a string containing a list of the DB2 user
     *          present in the appropriate NIS user list is returned.
     */
    public String checkDB2NISUsers() {
        return "";
    }

    /**
     * This function sets the execute permisions on a specified directory
     */
    public void setExecutePermisions(String dirName) throws IOException, CmdException {
    }


    /**
     * This function returns the last launched command
     */
    public String getCommand() {
        return "";
    }

    /**
     * This function returns the message from the last launched command
     */
    public String getMessage() {
        return "";
    }


    /**
     * This function stops a specified process
     */
    public void killProc(int pid) throws IOException, CmdException {
    }

    /**
     * This method removes a directory recursively.
     * Returns the stdout and stderr buffers that apperd during the execution of the command
     */
    public void rmdir(String dirName, StringBuffer stdout, StringBuffer stderr) throws IOException {
    }

    /**
     * This methods scan a set of giver dirs and applies the files exctentions provided
     * The return result is an array containg all found files.
     */
    public String[] getFilesInUse(String[] DirsToCheck, String[] DirsToExclude, String files_ext) {
        return new String[] { };
    }


    /**
     * THis method check if a given user is defined into a given group.
     * The base implementation returns true.
     */
    public boolean isUserInGroup(String userName, String groupName) throws IOException,
                                                                           CmdException {
        return true;
    }

    /**
     ** get the real filename
     **/
    public String getRealFileName(String filenameGiven) {
        // An empty string, never null, means the file does not exist or its canonical path could
        // not be resolved.
        String filenameToReturn = "";
        File myFile;
        try {
            myFile = new File(filenameGiven);
            if (myFile.exists()) {
                // Resolves symbolic links and "." and ".." parts; the result is checked again
                // because the resolved target may not exist.
                myFile = myFile.getCanonicalFile();
                if (myFile.exists())
                    filenameToReturn = myFile.getPath();
                else
                    filenameToReturn = "";
            } else
                filenameToReturn = "";
        } catch (IOException ioEx) {
            filenameToReturn = "";
        }
        return filenameToReturn;
    }


    /**
     * This method checks that the given files exist in the installer directory. If they
     * are all found, no dialog is shown. Otherwise the user is asked for a new path
     * until all files are found or the dialog is cancelled.
     *
     * @param filesToCheck - array containing the paths of the files to look for
     * @param prompt - message displayed on the dialog
     * @param title - title of the dialog
     *
     * @return  should return one of the following three values:
     *          0 - installer directory contains necessary files
     *          1 - user pressed cancel button
     *          2 - no user interface available (silent install)
     */
    public int verifyDisk(String[] filesToCheck, String prompt, String title) {
        // The current installer directory is checked first; the base directory is shown only in
        // the first dialog.
        String path = ICAInstGlobals.getString("InstallerDirectory");
        String default_path = ICAInstGlobals.getString("BaseInstallerDirectory");
        int nToCheck = 0;
        int cycles = 0;
        String fileToCheck = null;

        // A null array counts as zero files, so the check passes and nothing is shown.
        if (filesToCheck != null)
            nToCheck = filesToCheck.length;

        boolean allFilesExist = true;

        //Verify if everything is ok to let the default path unchanged.
        for (int i = 0; i < nToCheck; i++) {
            fileToCheck = filesToCheck[i];
            if (!new File(FileUtils.createFileName(path, fileToCheck)).exists()) {
                allFilesExist = false;
                break;
            }
        }

        // The UI is read only to detect silent mode; with all files present and no UI the method
        // still returns 0.
        WizardUI wizardUI = ICAInstGlobals.getWizard().getUI();
        //No user interface but still files are missing: ABORT INSTALL
        if (wizardUI == null && allFilesExist == false)
            return 2;

        while (allFilesExist == false) {


            //Display a dialog to ask the user a new path or to close the installation process.
            Object opt[] = { // set of options available to end user
                             ShowMessage.gi(null).resolve("OK", null, null),
                             ShowMessage.gi(null).resolve("CANCEL", null, null) };


            //The first try displays the base installer path.
            //The second and every other try displays the last entered path.
            UserInputRequest uir;
            // On the first try the dialog offers the base installer path; later tries offer the
            // path the user last entered.
            if (cycles > 0) {
                uir = new UserInputRequest(
                                            title, prompt, 8, path, opt,
                                            opt[0]);
            } else {
                uir = new UserInputRequest(
                                            title, prompt, 8, default_path,
                                            opt, opt[0]);
            }
            cycles++;

            UserInputResponse resp = ICAInstGlobals.getWizard().getUI().userInputRequested(uir);
            // Any answer other than the OK option, including closing the dialog, counts as cancel
            // and returns 1 without changing InstallerDirectory.
            if (!opt[0].equals(resp.getResponse()))
                return 1;

            //Check again files
            path = resp.getResponseText();
            allFilesExist = true;

            // The files are checked one by one and the loop stops at the first missing one; the
            // dialog then repeats until the user cancels.
            for (int i = 0; i < nToCheck; i++) {
                fileToCheck = filesToCheck[i];
                if (!new File(FileUtils.createFileName(path, fileToCheck)).exists()) {
                    allFilesExist = false;
                    break;
                }
            }
        } //while(allFilesExist == false)


        //Files exist in the found path, store it as the installer directory.
        ICAInstGlobals.setString("InstallerDirectory", path);

        //Calculate again InstallerDirectory and InstallerAltDirectory values.
        initInstVar();
        return 0;
    } //verifyDisk


    /**
     * Normalizes InstallerDirectory and InstallerAltDirectory to the platform separator with a
     * trailing separator, and sets the string search directories from them.
     */
    public void initInstVar() {
        String instDir = ICAInstGlobals.getString("InstallerDirectory");

        // An unset or blank directory falls back to Utilities.findInstallerDirectory().
        if (instDir == null || instDir.trim().length() == 0)
            instDir = Utilities.findInstallerDirectory();

        if (instDir.trim().length() > 0) {
            // Both slash kinds become File.separator, so "C:/a\b" on Windows becomes "C:\a\b\".
            instDir =
                    instDir.trim().replace('/', File.separator.charAt(0)).replace('\\', File.separator.charAt(0));
        }

        // An empty directory stays empty; a trailing separator is added only to a non-empty value.
        if (instDir.trim().length() > 0 && !instDir.endsWith(File.separator))
            instDir = instDir + File.separator;

        ICAInstGlobals.setString("InstallerDirectory", instDir);

        String instAltDir = ICAInstGlobals.getString("InstallerAltDirectory", null);

        if (instAltDir != null && instAltDir.trim().length() > 0) {
            instAltDir =
                    instAltDir.trim().replace('/', File.separator.charAt(0)).replace('\\', File.separator.charAt(0));

            if (!instAltDir.endsWith(File.separator))
                instAltDir = instAltDir + File.separator;

            ICAInstGlobals.setString("InstallerAltDirectory", instAltDir);
        }
        //Set up search directories used by ICAStringUtils.getString() method.
        String[] searchDirs = null;
        // A blank alternate directory is not normalized but is still added to the search list.
        if (instAltDir != null) {
            // The alternate directory comes first, so files found in it take precedence over those
            // in the installer directory.
            searchDirs = new String[] { instAltDir, instDir };
        } else {
            searchDirs = new String[] { instDir };
        }

        ICAStringUtils.setSearchDirectories(searchDirs);
    }


}
