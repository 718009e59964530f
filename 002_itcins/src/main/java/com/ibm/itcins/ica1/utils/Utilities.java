/*
 * Static helpers for an InstallShield-based installer. They resolve wizard services, split and
 * join strings and paths, and turn dotted version strings into four numbers for comparison. They
 * also substitute wizard variables into text files, delete files and directories, set file
 * attributes, check temporary disk space, resolve host names, read an EAR's display name and merge
 * property sets. One piece of shared state exists: the static wizard reference. setWizard fills
 * it, and getWizard, getServices() and resolveHost(String) read it, so getServices() needs
 * setWizard to have run first. Most other methods reach installer services through ICAInstGlobals
 * instead.
 */
package com.ibm.itcins.ica1.utils;

import com.installshield.product.SoftwareObjectKey;
import com.installshield.product.SoftwareVersion;
import com.installshield.util.ClassLocator;
import com.installshield.util.FileAttributes;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardBean;
import com.installshield.wizard.service.WizardServices;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizard.service.system.SystemUtilService;

import java.awt.Dimension;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Utilities {

    /**
     * Shared wizard reference; it stays null until setWizard is given a WizardBean or a Wizard.
     */
    private static Wizard wizard = null;
    /**
     * A bean contributes the wizard it belongs to, and a Wizard is stored directly; null or any
     * other type leaves the stored reference unchanged.
     */
    public static void setWizard(Object wizardOrWizardBean) {
        if (wizardOrWizardBean == null) return;
        if (wizardOrWizardBean instanceof com.installshield.wizard.WizardBean) {
            wizard = ((com.installshield.wizard.WizardBean)wizardOrWizardBean).getWizard();
        } else if (wizardOrWizardBean instanceof Wizard) {
            wizard = (Wizard)wizardOrWizardBean;
        }
    }

    public static Wizard getWizard() {
        return wizard;
    }

    /**
     * The input types are tried in order: services, bean, wizard, product bean. The result is null
     * when the input is null or matches none of them.
     */
    public static WizardServices getServices(Object wizardOrWizardBeanOrServices) {
        WizardServices wizardServices = null;
        if (wizardOrWizardBeanOrServices != null) {
            if (wizardOrWizardBeanOrServices instanceof WizardServices) {
                wizardServices = (WizardServices)wizardOrWizardBeanOrServices;
            } else if (wizardOrWizardBeanOrServices instanceof com.installshield.wizard.WizardBean) {
                wizardServices = ((com.installshield.wizard.WizardBean)wizardOrWizardBeanOrServices).getWizard().getServices();
            } else if (wizardOrWizardBeanOrServices instanceof Wizard) {
                wizardServices = ((Wizard)wizardOrWizardBeanOrServices).getServices();
            } else if (isInstanceOf(wizardOrWizardBeanOrServices, "com.installshield.product.ProductBean")) {
                wizardServices = ((com.installshield.product.ProductBean)wizardOrWizardBeanOrServices).getServices();
            }
        }
        return wizardServices;
    }

    /**
     * Depends on setWizard having stored a wizard; otherwise getWizard returns null and the call
     * throws NullPointerException.
     */
    public static WizardServices getServices() {
        return getWizard().getServices();
    }

    /**
     * Every character of separator counts as a delimiter, and runs of delimiters yield no empty
     * entries, so "a,,b" with "," gives {"a","b"}. The array is sized from countTokens, so the
     * loop fills it exactly.
     */
    public static String[] stringToArray(String str, String separator) {

        StringTokenizer token = new StringTokenizer(str, separator);
        String[] returnStr = new String[token.countTokens()];
        int i = 0;

        while (token.hasMoreElements()) {

            returnStr[i++] = (String) token.nextElement();
        }

        return returnStr;
    }

    /**
     * A string already wrapped in double quotes is returned as is, so "ab" becomes "\"ab\"" but
     * "\"ab\"" is unchanged. The length check means a lone quote character is wrapped again rather
     * than treated as quoted.
     */
    public static String quote(String str) {

        if ( str == null ) return null;
        if ( str.length() >= 2 && str.startsWith( "\"" ) && str.endsWith( "\"" ) ) {
        } else {
            str = new StringBuffer("\"").append(str).append("\"").toString();
        }
        return str;
    }

    public static String getPrefix() {

        return BldUtil.getPrefix();

    }

    public static boolean isWindows() {

        // Case-insensitive prefix test on os.name; the empty default makes a missing property
        // count as not Windows.
        return System.getProperty("os.name", "").toUpperCase().startsWith("WINDOWS");
    }

    /**
     * Decided from getPrefix rather than os.name; only prefixes beginning with AIX or LINUX count
     * as Unix here.
     */
    public static boolean isUnix() {

    	String str = getPrefix();
        if (str.startsWith("AIX") || str.startsWith("LINUX")) {
            return true;
        }
        return false;
    }

    public static Object instantiate(String className) {

        return BldUtil.instantiate(className);

    }

    /**
     * Replaces each %[name]% in the file with the wizard variable of that name; placeholders whose
     * value is null are kept verbatim. The file is rewritten only when at least one substitution
     * happened, and the return value reports that. A missing file gives false.
     */
    public static boolean replaceBatFiles(String f_fileNameAbs) throws com.installshield.wizard.service.ServiceException {

        boolean replacefile = false;
        com.installshield.wizard.service.file.FileService sfs = null;

        sfs = (com.installshield.wizard.service.file.FileService)ICAInstGlobals.getServices().getService("fileService");

        String[] lines = (String[]) null;
        String tempStr1 = null;
        String tempStr2 = null;
        String varString = null;
        String valString = null;
        Object objVal = null;

        if (sfs.fileExists(f_fileNameAbs)) {
            lines = sfs.readAsciiFile(f_fileNameAbs);
            // Declared outside the line loop, so it tracks whether anything in the whole file
            // changed, not just the current line.
            boolean modified = false;
            int currentPos = 0;
            String currentStr = "";
            for (int i = 0; i < lines.length; i++) {
                if (lines[i] != null) {
                    String startStr = "";
                    currentStr = lines[i];
                    // Each pass splits currentStr at the next placeholder and appends the text
                    // before it, plus either the value or the untouched placeholder, to startStr.
                    // Example: "set X=%[A]%;%[B]%" with A=1 and B unknown becomes "set X=1;%[B]%".
                    int posStart = currentStr.indexOf("%[");
                    if (posStart >= 0) {
                        while (posStart >= 0) {
							String strStart = currentStr.substring(0, posStart);
                            int posEnd = currentStr.indexOf("]%");
                            if (posEnd >= 0) {
								varString = currentStr.substring(posStart + 2, posEnd);
								objVal = ICAInstGlobals.getServices().getValue(varString);

								// Only the text after the closing marker is searched again, so a
								// substituted value containing "%[" is never expanded a second
								// time.
								String strEnd = currentStr.substring(posEnd + 2);
								if (objVal != null) {
									startStr = new StringBuffer(String.valueOf(startStr)).append(strStart).append(objVal.toString()).toString();
									modified = true;
								} else {
									startStr = new StringBuffer(String.valueOf(startStr)).append(strStart).append("%[").append(varString).append("]%").toString();//value is not known -> not changing
								}
								currentStr = strEnd;
							} else {
								// With no closing marker the loop stops, and the unprocessed
								// remainder is appended unchanged below.
								break;
							}
							posStart = currentStr.indexOf("%[");
                        }
						valString = new StringBuffer(String.valueOf(startStr)).append(currentStr).toString();
						// Once any substitution has happened, later lines are also replaced by
						// their rebuilt text, which equals the original when none of their
						// placeholders resolved.
						if (modified)
							lines[i] = valString;
                    }
                }
            }

			if (modified) {
				replacefile = true;
				// The whole line array is written back over the original file.
				sfs.createAsciiFile(f_fileNameAbs, lines);
			}

        }

        if (replacefile) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null when level is null. Otherwise level is padded with "0" to four parts, and parts
     * beyond four are ignored, so {"5","1"} gives 5, 1, 0, 0. A null formatted string is stored as
     * "".
     */
    public static SoftwareObjectKey createSoftwareObjectKey(String uid, String[] level, String formatted, int instance) {

        if (level == null) {

            return null;
        }

        SoftwareObjectKey sok = new SoftwareObjectKey();
        SoftwareVersion sv = new SoftwareVersion();

        String[] vrmf = new String[4];
        int levelCount = level.length;

        for (int i = 0; i < vrmf.length; i++) {

            if (i < levelCount) {

                vrmf[i] = level[i];
            } else {

                vrmf[i] = "0";
            }
        }

        sv.setMajor(vrmf[0]);
        sv.setMinor(vrmf[1]);
        sv.setMaintenance(vrmf[2]);
        sv.setUpdate(vrmf[3]);

        if (formatted == null) { formatted = ""; }
        sv.setFormatted(formatted);

        sok.setUID(uid);
        sok.setVersion(sv);
        sok.setInstance(instance);

        return sok;
    }

    /**
     * Compares the four numeric parts in order, and the first that differs decides the result (-1,
     * 0 or 1). Example: "5.1" against "5.0.9" compares 5 with 5, then 1 with 0, and returns 1.
     */
    public static int compareVersion(String level1, String level2) {


        int[] l1 = stringVRMFtoIntArray(level1);
        int[] l2 = stringVRMFtoIntArray(level2);

        for (int i = 0; i < 4; i++) {

            if (l1[i] < l2[i]) {

                    return -1;
            } else if (l1[i] > l2[i]) {

                    return 1;
            }
        }

        return 0;
    }

    /**
     * Splits on dots and parses each token; null is treated as "", giving all zeros. A token that
     * is not a plain number falls back to its leading digits, or 0 if it has none, so "6.1.0b.x"
     * parses to 6, 1, 0, 0.
     */
    public static int[] stringVRMFtoIntArray(String str) {

        if (str == null) str = "";
        StringTokenizer tokens = new StringTokenizer(str, ".");
        int[] resp = new int[tokens.countTokens()];
        int respIndex = 0;
        int value = 0;
        String currentToken = "";

        while (tokens.hasMoreTokens()) {
            try {
                currentToken = tokens.nextToken();
                value = Integer.parseInt(currentToken);
            } catch (NumberFormatException nfe) {
                // use the leading digits of the token, if any
                String formattedToken = "";
                // Digits are collected until the first non-digit, at which point the collected
                // prefix is parsed. An empty prefix fails to parse and yields 0.
                for (int k = 0; k < currentToken.length(); k++) {
                    char ch = currentToken.charAt(k);
                    if (Character.isDigit(ch)) {
                        formattedToken = new StringBuffer(String.valueOf(formattedToken)).append(ch).toString();
					} else {
						try {
							value = Integer.parseInt(formattedToken);
						} catch (NumberFormatException nfex) {
							value = 0;
						}
						break;
					}
				}
            }

            resp[respIndex] = value;
            respIndex++;
        }

        // Always returns four parts: shorter input is padded with 0 and longer input truncated, so
        // "7" gives 7,0,0,0 and "1.2.3.4.5" gives 1,2,3,4.
        int[] vrmf = new int[4];

        for (int idx = 0; idx < vrmf.length; idx++) {

            if (idx < resp.length) {

                vrmf[idx] = resp[idx];
            } else {

                vrmf[idx] = 0;
            }
        }

        return vrmf;
    }

	/**
	 * filenName is read as a list of entries, one per line, and each is appended to rootPath with
	 * no separator added, so rootPath must end with one. Each entry that exists is deleted:
	 * directories through Utl.rmdir when isUnix is true and through FileService.deleteDirectory
	 * otherwise, plain files through deleteFile.
	 */
	public static void cleanFiles(String rootPath,String filenName) throws com.installshield.wizard.service.ServiceException, java.io.IOException {

		com.installshield.wizard.service.file.FileService sfs = ICAInstGlobals.getFileService();
        Utl utl = Utl.instantiate();
		String[] rec = sfs.readAsciiFile(filenName);

        for(int i = 0 ; i < rec.length ; i++) {
			if(sfs.fileExists(new StringBuffer(String.valueOf(rootPath)).append(rec[i]).toString())) {
  	  			try {
					if(sfs.isDirectory(new StringBuffer(String.valueOf(rootPath)).append(rec[i]).toString())) {
						if(isUnix()) {
                            utl.rmdir(new StringBuffer(String.valueOf(rootPath)).append(rec[i]).toString(),null, null);
                        }
                        else {
						 	sfs.deleteDirectory(new StringBuffer(String.valueOf(rootPath)).append(rec[i]).toString(),false,true);
						}
					}
					else {
					  	sfs.deleteFile(new StringBuffer(String.valueOf(rootPath)).append(rec[i]).toString());
					}
				} catch (com.installshield.wizard.service.ServiceException e) {
					if (sfs.fileExists(new StringBuffer(String.valueOf(rootPath)).append(rec[i]).toString())) {
						throw e;
					}
				} catch (java.io.IOException ioE) {
					if (sfs.fileExists(new StringBuffer(String.valueOf(rootPath)).append(rec[i]).toString())) {
						throw ioE;
					}
				}
			}
		}
	}

    /**
     * Returns "" both for an unset variable and when the service cannot be obtained; in the second
     * case the exception text is written to the log through ShowMessage.
     */
    public static String getEnvironmentVariable(String variableName) {
        SystemUtilService sus = null;
        String envVar = null;

        try {
            sus = (SystemUtilService)ICAInstGlobals.getService("systemUtilService");
            envVar = sus.getEnvironmentVariable(variableName);
            if (envVar != null) {
                return envVar;
            } else {
                return "";
            }
        }
        catch (com.installshield.wizard.service.ServiceException serviceException) {
            ShowMessage.writeLogOutput(ShowMessage.gi("ICAIns").
                resolve("ICAInstall.ServiceExceptionOccured", new String[] {serviceException.toString()}, null));
        }
        return "";
    }

    /**
     * Finds where this class was loaded from on java.class.path and returns the parent of that
     * location as a directory path ending in the platform separator. It returns "" if anything
     * fails, because every exception inside the try is swallowed.
     */
    public static String findInstallerDirectory() {
        String installerDirectory = null;

        try {
            FileService sfs = (FileService)ICAInstGlobals.getService("fileService");
            String fileName = null;

            String cp = System.getProperty("java.class.path");

            ClassLocator classLocator = new ClassLocator(cp);
            // The Class object is looked up once and kept in utilitiesClassCache for later calls.
            Class c = utilitiesClassCache;
            if (c == null) {
                try {
                    c = Class.forName("com.ibm.itcins.ica1.utils.Utilities");
                }
                catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                utilitiesClassCache = c;
            }

            fileName = classLocator.findClass(c.getName());

            // If the file is inside an archive, remove the zip path information.
            if (fileName != null) {
                // For a location of the form archive!entry only the archive part is kept, so the
                // parent taken next is the directory holding the archive.
                int index = fileName.indexOf('!');
                if (index >= 0)
                    fileName = fileName.substring(0, index);
            }

            // Strip the class name off the path.
            if (fileName != null)
                installerDirectory = sfs.getParent(fileName);
        }
        catch (Exception e) {}

        if (installerDirectory == null)
            installerDirectory = "";

        // To be sure, ensure good slashes in directory path
        String fs = System.getProperty("file.separator");
        char cfs = fs.charAt(0);

        // Both slash kinds are mapped to the platform separator, so mixed input such as "C:/a\b"
        // becomes uniform before the checks that follow.
        installerDirectory = installerDirectory.trim().replace('/', cfs).replace('\\', cfs);

        // Be sure the path contains a slash if it isn't an empty string
        if (installerDirectory.length() > 0 && !installerDirectory.endsWith(fs))
            installerDirectory = new StringBuffer(String.valueOf(installerDirectory)).append(fs).toString();

        // Strip a trailing "." path component.
        if (installerDirectory.endsWith(new StringBuffer(String.valueOf(fs)).append(".").append(fs).toString()))
            installerDirectory = installerDirectory.substring(0, installerDirectory.length() - 2);

        // Example on Unix: "/opt/inst/." gets a trailing separator, giving "/opt/inst/./", and the
        // last two characters are then cut to leave "/opt/inst/".
        return installerDirectory;
    }

    /**
     * Applies a fixed attribute mask through FileService; errors from the service lookup or from
     * setting the attributes propagate as ServiceException.
     */
    public static void setScriptPermission(String fileName) throws com.installshield.wizard.service.ServiceException {
        int mask = 367;
        FileService sfs = (FileService) ICAInstGlobals.getService("fileService");
        FileAttributes fileAttributes = new FileAttributes();

        fileAttributes.setAttributes(mask);
        sfs.setFileAttributes(fileName, fileAttributes);
    }

    /**
     * Same steps as setScriptPermission, but with a different fixed mask.
     */
    public static void setConfigFilePermission(String fileName) throws com.installshield.wizard.service.ServiceException {

        int mask = 75;
        FileService sfs = (FileService) ICAInstGlobals.getService("fileService");
        FileAttributes fileAttributes = new FileAttributes();

        fileAttributes.setAttributes(mask);
        sfs.setFileAttributes(fileName, fileAttributes);
    }

    /**
     * Builds a single HTML table row with two left-aligned 300-pixel header cells whose text comes
     * from the ICAIns message resources.
     */
    public static String tableHeadHTML() {

        StringBuffer message = new StringBuffer("");

        message.append("<TR>");
        message.append("<TH ALIGN=\"left\" VALIGN=\"top\" WIDTH=\"300\" >");
        message.append(ShowMessage.gi("ICAIns").resolve("ICAInstall.htmlHeadPid", null, null));
        message.append("</TH>");
        message.append("<TH ALIGN=\"left\" VALIGN=\"top\" WIDTH=\"300\" >");
        message.append(ShowMessage.gi("ICAIns").resolve("ICAInstall.htmlHeadCommand", null, null));
        message.append("</TH>");
        message.append("</TR>");

        return message.toString().trim();
    }

    /**
     * Joins the parts so that exactly one separator falls at each join: with "/" as separator,
     * {"/opt/","/bin","x"} gives "/opt/bin/x". A null or empty array gives null. Elements after
     * the first must be non-null. A part that is only the separator, following a path that already
     * ends in one, adds nothing.
     */
    public static String concatenateDirFile(String[] dirFile) {
        String sp = File.separator;

        if (dirFile == null || dirFile.length == 0) return null;
        String path = dirFile[0];

        int dirsCnt = dirFile.length;
        for (int i = 1; i < dirsCnt; i++) {

            if (path.endsWith(sp)) {

                if (!dirFile[i].startsWith(sp)) {

                    path = new StringBuffer(String.valueOf(path)).append(dirFile[i]).toString();
                } else {

                    if (dirFile[i].length() > 1) {

                        path = new StringBuffer(String.valueOf(path)).append(dirFile[i].substring(1, dirFile[i].length())).toString();
                    }
                }
            } else {

                if (!dirFile[i].startsWith(sp)) {

                    path = new StringBuffer(String.valueOf(path)).append(sp).append(dirFile[i]).toString();
                } else {

                    path = new StringBuffer(String.valueOf(path)).append(dirFile[i]).toString();
                }
            }
        }

        return path;
    }

    /**
     * Joins two parts the same way as the array form. An empty or null side returns the other side
     * unchanged, and a file of just the separator after a dir ending in one returns dir.
     */
    public static String concatenateDirFile(String dir, String file) {

        String sp = File.separator;
        String path = "";

        if (dir == null || dir.length() == 0) return file;
        if (file == null || file.length() == 0) return dir;
        if (dir.endsWith(sp)) {

            if (!file.startsWith(sp)) {

                path = new StringBuffer(String.valueOf(dir)).append(file).toString();
            } else {

                if (file.length() > 1) {

                    path = new StringBuffer(String.valueOf(dir)).append(file.substring(1, file.length())).toString();
                } else {

                    path = dir;
                }
            }
        } else {

            if (!file.startsWith(sp)) {

                path = new StringBuffer(String.valueOf(dir)).append(sp).append(file).toString();
            } else {

                path = new StringBuffer(String.valueOf(dir)).append(file).toString();
            }
        }

        return path;
    }

    /**
     * version must be non-null; the result always has four entries, padded with "0" or truncated,
     * so {"2"} gives {"2","0","0","0"}.
     */
    public static String[] validateVersion(String[] version) {

        int versionLength = version.length;
        String[] validVersion = new String[4];

        for (int i = 0; i < 4; i++) {

            if (i < version.length) {

                validVersion[i] = version[i];
            } else {

                validVersion[i] = "0";
            }
        }

        return validVersion;
    }

    /**
     * installationType 0 selects HTML breaks and any other value selects "\n", so a count of 2
     * gives "<br><br>" or "\n\n". A count of 0 or less gives "".
     */
    public static String getNewLineCh( int count) {
        int installationType = ICAInstGlobals.getInt("installationType");
        String ret = "";

        for (int k = 0; k < count; k++) {
            if (installationType == 0) {
                ret = new StringBuffer(String.valueOf(ret)).append("<br>").toString();
            } else {
                ret = new StringBuffer(String.valueOf(ret)).append("\n").toString();
            }
        }
        return ret;
    }

    public static String getNewLineCh() {
        return getNewLineCh(1);
    }

    public static String newOrFixMessage(String resourceKey, String[] args, String defaultValue) {
        // The patch variable is true only when its resolved text is "true" in any letter case;
        // anything else selects the normal message.
        boolean patch = new Boolean(ICAInstGlobals.getServices().resolveString("$P(patch)")).booleanValue();
        if (!patch) {
            return ShowMessage.gi("ICAIns").resolve(resourceKey, args, defaultValue);
        } else {
            // In patch mode the key gains a "Fix" suffix, so "X" is looked up as "XFix" with the
            // same arguments and default.
            return ShowMessage.gi("ICAIns").resolve(new StringBuffer(String.valueOf(resourceKey)).append("Fix").toString(), args, defaultValue);
        }
    }

    /**
     * Best-effort delete of a file or directory tree; nothing is reported and every exception is
     * swallowed. A null or blank argument does nothing.
     */
    public static void deleteAllYouCan(String dirOrFileToDelete) {
        if (dirOrFileToDelete == null || dirOrFileToDelete.trim().length() == 0) return;
        File d = new File(dirOrFileToDelete.trim());
        // The path is made absolute so that both the root-directory check and the rm command
        // receive a full path.
        dirOrFileToDelete = d.getAbsolutePath();
        d = new File(dirOrFileToDelete);
        if (isWindows()) {
            try {
                if (!d.exists()) return;
                if (!d.isDirectory()) {
                    d.delete();
                    return;
                }
                String pn = d.getParent();
                // A directory with no parent is a filesystem root and is never deleted.
                if (pn == null || pn.equals(d.getPath())) return;
                String[] subdirs = d.list();
                if (subdirs != null && subdirs.length > 0) {
                    for (int i = 0; i < subdirs.length; i++) {
                        try {
                            File f = new File(d, subdirs[i]);
                            if (f.isDirectory()) {
                                deleteAllYouCan(f.getPath());
                            } else {
                                f.delete();
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                // The directory itself is removed only after its contents, since a non-empty
                // directory cannot be deleted.
                d.delete();
            } catch (Exception e) {
            }
        } else {
            // Outside Windows the whole tree is removed by running /bin/rm -rf on the absolute
            // path through ProcUtl.
            ProcUtl proc = new ProcUtl();
            String[] rmdirCmd = new String[3];
            rmdirCmd[0]="/bin/rm";
            rmdirCmd[1]="-rf";
            rmdirCmd[2]=dirOrFileToDelete;
            try {
                proc.execcmd(rmdirCmd, true, null, null, null);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only on Windows is the path changed: it is made canonical, its slashes are normalised, and
     * it is optionally passed through quoteOrUnquote. If a step throws, the value from the last
     * successful step is returned; on other systems the input comes back unchanged.
     */
    public static String getFileLongName(String fileAbsPath, boolean quoteIfContainsSpaces) {
        if (isWindows()) {
            try {
                fileAbsPath = ICAStringUtils.goodSlashes(new File(fileAbsPath).getCanonicalPath());
                if (quoteIfContainsSpaces) fileAbsPath = ICAStringUtils.quoteOrUnquote(fileAbsPath);
            } catch (Exception e) {
            }
        }
        return fileAbsPath;
    }

    public static String getFileLongName(String fileAbsPath) {
        return getFileLongName(fileAbsPath, false);
    }

    public static String getLogFileLongName(boolean quoteIfContainsSpaces) {
        // Starts from the path of the wizard log output, with slashes normalised.
        String fileAbsPath = ICAStringUtils.goodSlashes(ICAInstGlobals.getWizard().getWizardLog().getLogOutput());
        return getFileLongName(fileAbsPath, quoteIfContainsSpaces);
    }

    public static String getLogFileLongName() {
        return getLogFileLongName(false);
    }

    public static String getSeeLogMessage() {
        // The log path is passed quoted when it contains spaces, so it can be copied from the
        // message as one argument.
        return ShowMessage.gi("ICAIns").resolve("ICAInstall.Errors", new String[] { getLogFileLongName(true) }, null);
    }

    /**
     * Returns null when the temporary directory's partition has at least requiredMB free, and a
     * localized message otherwise. availTemp stays -1 when the temp directory is unknown or any
     * lookup throws, and that case gets its own message.
     */
    public static String checkTempSpace(int requiredMB, WizardBean target) {
        long availTemp = -1;
        String tempFS = null;
        String text = null;
        try {
            FileService sfs = (FileService) target.getServices().getService("fileService");
            String dir = com.installshield.util.FileUtils.getTempDir();
            if (dir != null && dir.trim().length() > 0) {
                dir = new File(dir).getAbsolutePath();
                String[] partitions = sfs.getPartitionNames();
                tempFS = sfs.getPartitionName(dir, partitions);
                availTemp = sfs.getPartitionFreeSpace(tempFS);
            }
        } catch (Throwable e) {
        }
        if (availTemp < 0) {
            text = "Cannot find out available temporary disk space. Probably you have not enough.";
            try {
                text = ShowMessage.gi("ICAIns").resolve("ICAInstall.CannotFindOutAvailTempSpace", null, text);
            } catch (Throwable e) {
            }
        } else if (availTemp < (requiredMB*1024L*1024L)) {
            text = "Not enough temporary disk space.";
            try {
                // A trailing slash is dropped unless it is the whole name. A trailing colon then
                // marks a drive, so "C:\" becomes "C:", then "C", then the localized form of
                // "drive C".
                if (tempFS.length() > 1 && (tempFS.endsWith("/") || tempFS.endsWith("\\"))) {
                    tempFS=tempFS.substring(0, tempFS.length()-1);
                }
                if (tempFS.endsWith(":")) {
                    tempFS=tempFS.substring(0, tempFS.length()-1);
                    tempFS = ShowMessage.gi("ICAIns").resolve("ICAInstall.drive", new String[] { tempFS }, new StringBuffer("drive ").append(tempFS).toString());
                }
                text = ShowMessage.gi("ICAIns").resolve("ICAInstall.NoEnoughAvailTempSpace", new String[] { tempFS, tempFS }, new StringBuffer("Not enough temporary disk space on ").append(tempFS).append(". Please make more free space on ").append(tempFS).append(", or try using -is:tempdir to use a temporary directory on a partition with more disk space").toString());
            } catch (Throwable e) {
            }
        } else {
            text = null;
        }
        return text;
    }

    /**
     * Returns a new array one element longer, with newString last, even when newString is null. A
     * null array gives an empty array for a null string, or a one-element array otherwise.
     */
    public static String[] addStringToStringArray(String[] stringArray, String newString) {
        if (stringArray == null) {
            return (newString == null ? new String[0] : new String[] { newString });
        } else {
            int i = stringArray.length + 1;
            String[] rez = new String[i];
            System.arraycopy(stringArray, 0, rez, 0,stringArray.length);
            rez[i-1] = newString;
            return rez;
        }
    }

    /**
     * resolves host name into a canonical host name or into an IP address
     * @param host - networks address of a server: can be IP-address or host name
     * @param useIPAddress - when true result will be in IP address format
     * @return resolved host name: can be IP-address or canonical host name
     */
    public static String resolveHost(String host, boolean useIPAddress) {
        if (host == null || host.trim().length() == 0) host = "localhost";
        host = host.trim();
        String result = host;
        try {
            InetAddress inetAddress = (host.equals("localhost") || host.equals("127.0.0.1")) ? InetAddress.getLocalHost() : InetAddress.getByName(host);
            if (useIPAddress) {
                result = inetAddress.getHostAddress();
            } else {
                result = inetAddress.getHostName();
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * resolves host name into a canonical host name or into an IP address
     * @param host name
     * @return resolved host name: can be IP-address or canonical host name
     */
    public static String resolveHost(String host) {
        // Defaults to the IP format. The useIPAddress variable comes from the stored wizard when
        // one is set and from ICAInstGlobals otherwise. Values starting with y, or equal to true
        // or 1, select the IP form; values starting with n, or equal to false or 0, select the
        // host name; anything else keeps the default.
        boolean useIPAddress = true;
        Object useIPAddressObject = null;
        try {
            if (wizard != null) {
                useIPAddressObject = wizard.getServices().getValue("useIPAddress");
            } else {
                // no wizard has been set: look the value up in the globals
                useIPAddressObject = ICAInstGlobals.getValueNull("useIPAddress");
            }
        } catch (Throwable e) {
        }
        String useIPAddressString = "";
        if (useIPAddressObject != null) {
            useIPAddressString = useIPAddressObject.toString().toLowerCase();
        }
        if (useIPAddressString.startsWith("y") || useIPAddressString.equals("true") || useIPAddressString.equals("1")) {
            useIPAddress = true;
        } else if (useIPAddressString.startsWith("n") || useIPAddressString.equals("false") || useIPAddressString.equals("0")) {
            useIPAddress = false;
        };
        return resolveHost(host, useIPAddress);
    }

    /**
     * retrieve application name from given *.ear file
     * @param earFileName - absolute or relative ear file name
     * @return application name from META-INF/application.xml/..../display-name
     */
    public static String getApplicationNameFromEar(String earFileName) throws IOException {
        // Relative names are located through ICAStringUtils.getSearchedFilePath. Null is returned
        // when the name is empty, the file does not exist, the archive has no
        // META-INF/application.xml, or the tags are not found.
        String applName = null;
        if (earFileName != null && earFileName.length() > 0) {
            String earFileFullPath = earFileName;
            if (!new File(earFileName).isAbsolute()) {
                earFileFullPath = ICAStringUtils.getSearchedFilePath(earFileName);
            }
            if (new File(earFileFullPath).exists()) {
                ZipFile ear = new ZipFile(earFileFullPath);
                ZipEntry zipEntry = ear.getEntry("META-INF/application.xml");
                if (zipEntry != null) {
                    InputStream inputStream = ear.getInputStream(zipEntry);
                    Reader reader = new InputStreamReader(inputStream, "UTF-8");
                    String content = "";
                    char[] buff = new char[4096];
                    int readCount = 0;
                    // The entry is read completely as UTF-8 text in 4096-character chunks before
                    // any searching starts.
                    do {
                        readCount = reader.read(buff);
                        if (readCount > 0) {
                            content = new StringBuffer(String.valueOf(content)).append(new String(buff, 0, readCount)).toString();
                        }
                    } while (readCount > 0);
                    buff = null;
                    reader.close();
                    inputStream.close();
                    ear.close();
                    // Line breaks and tabs become spaces, so a display name split across lines is
                    // still found. The first <display-name> after "<application" is taken and
                    // trimmed, so "<display-name> My App </display-name>" gives "My App".
                    content = content.replace('\r', ' ').replace('\n', ' ').replace('\t', ' ');
                    int pos = content.indexOf("<application");
                    if (pos >= 0) {
                        pos += "<application".length();
                        pos = content.indexOf("<display-name>", pos);
                        if (pos >= 0) {
                            pos += "<display-name>".length();
                            int end = content.indexOf("</display-name>", pos);
                            if (end >= 0) {
                                applName = content.substring(pos, end).trim();
                            }
                        }
                    }
                }
            }
        }
        return applName;
    }

    /**
     * This methode updates variables property values from previous installation
     * @param kitProperties - already loaded properties from kit
     * @param installedProperties - installed properties whose values are taken over
     * @return kit properties with values updated from the installed properties
     */
	public static Properties mergeProperties(Properties kitProperties, Properties installedProperties) {
		Properties propertiesResult = new Properties();
        Enumeration installedKeys = installedProperties.keys();
        Enumeration kitKeys = kitProperties.keys();
        // For each installed key that also exists in the kit, the installed value overwrites the
        // kit value when the two differ other than in letter case. Keys found only in the
        // installed set are not added. kitProperties is modified in place and returned; for
        // example, kit port=80 with installed port=8080 ends as 8080.
        while (installedKeys.hasMoreElements()) {
            String installedKey = (String)installedKeys.nextElement();
            if (kitProperties.containsKey(installedKey)) {
                String kitValue = kitProperties.getProperty(installedKey);
                String installedValue = installedProperties.getProperty(installedKey);
                if (kitValue != null && installedValue != null && !kitValue.equalsIgnoreCase(installedValue)) {
                    kitProperties.setProperty( installedKey, installedValue );
                }
            }
        }
        return kitProperties;
	}

    /**
     * returns true if object instance of a class with given className
     * @param obj
     * @param className
     * @return true if obj is instance of className
     */
    public static boolean isInstanceOf(Object obj, String className) {
        // Gives false for a null object and also when the class cannot be loaded by name, because
        // any Throwable from the lookup is caught.
        boolean ret = false;
        if (obj != null) {
            try {
                Class cls = Class.forName(className);
                ret = cls.isInstance(obj);
            } catch (Throwable e) {
            }
        }
        return ret;
    }

    /**
     * check if variable is set to the local server (one of a code running in)
     * @param host - host name or address (or null)
     * @return true if host is a local server address (also including null)
     */
    public static boolean isLocalHost(String host) {
        try {
            InetAddress localHost = InetAddress.getLocalHost();

            String localHostName = localHost.getHostName();
            InetAddress[] localAddresses = InetAddress.getAllByName(localHostName);
            int n = localAddresses != null ? localAddresses.length : 0;

            InetAddress[] hostAddresses = InetAddress.getAllByName(host);
            int m = hostAddresses != null ? hostAddresses.length : 0;

            for (int i = 0; i < n+2; i++) {
                // Indexes below n walk the local host name's addresses; index n is the IPv4
                // loopback and index n+1 is the getLocalHost address.
                InetAddress localAddress = (i < n ? localAddresses[i] : (i == n ? InetAddress.getByName("127.0.0.1") : localHost));
                for (int j = 0; j < m; j++) {
                    if (localAddress.equals(hostAddresses[j])) return true;
                }
            }
            return false;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * forces AWT-Frame to refresh its contents: resizes it by 10 pixels then resizes it back
     * @param wizardBean - provides access to the frame
     */
    public static void forceFrameFalseResize(WizardBean wizardBean) {
        // The frame is reached by reflection, calling getFrame only on an AWTWizardUI; any other
        // UI is left alone. Growing the height by 10 and restoring it, then invalidating and
        // validating, makes the frame lay out again. All errors are swallowed.
        try {
            Object ui = wizardBean.getWizard().getUI();
            if (Utilities.isInstanceOf(ui, "com.installshield.wizard.awt.AWTWizardUI")) {
                Class uiClass = ui.getClass();
                java.lang.reflect.Method getFrameMethod = uiClass.getMethod("getFrame", null);
                Frame frame = (Frame)getFrameMethod.invoke(ui, null);
                int width = (int)frame.getSize().getWidth();
                int height = (int)frame.getSize().getHeight();
                frame.setSize(new Dimension(width, height+10));
                frame.setSize(new Dimension(width, height));
                frame.invalidate();
                frame.validate();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Filled on the first call to findInstallerDirectory and reused on later calls.
     */
    static Class utilitiesClassCache;

}
