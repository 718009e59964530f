package com.ibm.cimom.logs.collectLogs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CollectLogs {

    private static String separator = File.separator;
    // optional arguments
    static boolean subfolders = false;
    /**
     * The empty path resolves to the working directory at class load time, which is also the
     * default zip location.
     */
    static String logsDir = new File("").getAbsolutePath();
    static String zipFileName = "collectedLogs.zip";
    static String zipFilePath = logsDir;

    /**
     * Prints the error to the console output
     * @param	error	Error string
     */
    private static void logError(String error) {
        System.out.println("ERROR: " + error);
    }

    /**
     * Looks at the arguments and initializes the static variables from them
     * <li>-subfolders = look into subfolders (default - do not look into subfolders)
     * <li>-logsdir = the folder where the log files are located (default - the root folder of the project)
     * <li>-zipfilename = the name of the output zip file (default - collectedLogs.zip)
     * <li>-zipfilepath = the path where to put the output zip file (default - the root folder of the project)
     */
    private static void initialize(String[] args) {
        for (int i = 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase("-logsdir")) {
                // A flag given last without a value is reported and skipped, and the default stays
                // in place.
                if (i + 1 == args.length) {
                    logError("Missing value for 'logsdir' argument");
                } else {
                    // The pre-increment consumes the value so the loop does not treat it as
                    // another flag.
                    logsDir = args[++i];
                }
                continue;
            }
            if (args[i].equalsIgnoreCase("-zipfilename")) {
                if (i + 1 == args.length) {
                    logError("Missing value for 'zipfilename' argument");
                } else {
                    zipFileName = args[++i];
                }
                continue;
            }
            if (args[i].equalsIgnoreCase("-zipfilepath")) {
                if (i + 1 == args.length) {
                    logError("Missing value for 'zipfilepath' argument");
                } else {
                    zipFilePath = args[++i];
                }
                continue;
            }
            if (args[i].equalsIgnoreCase("-subfolders")) {
                subfolders = true;
                continue;
            }
            if (args[i].equalsIgnoreCase("-help")) {
                System.out.println(
                    "\nCommon parameters:" +
                    "\n-logsdir  = the folder where the log files are located (default - the root folder of the project)" +
                    "\n-subfolders  = look into subfolders (default - do not look into subfolders)" +
                    "\n-zipfilename  = the name of the output zip file (default - collectLogs.zip)" +
                    "\n-zipfilepath  = the path where to put the output zip file (default - the root folder of the project)"
                );
                // -help exits with status 1 right after printing, so later arguments are never
                // read.
                System.exit(1);
                continue;
            }
        }
    }

    /**
     * Finds all log files inside a specific directory (and optionally its sub-directories) and adds them
     * to the zip file
     */
    public static void main(String[] args) {

        initialize(args);
        Properties props = new Properties();                             // provides access to the properties file
        String zipfileName = null;                                       // name of the zip file in which the log are to be collected
        Vector sourceFiles = new Vector();                               // paths of the log files to be zipped
        Vector destinationFiles = new Vector();                          // the file paths inside the zip
        File logDir = null;                                              // log directory
        Vector allowedExtensions = new Vector();                         // extensions of files to be added to the zip
        String propertiesPath = Constants.PROPERTIES_FILE ;              // path to the properties file
        String logDirectory = Constants.CIMAGENT_LOGDIR;                 // name of the property which contains information about the log file directory and extensions


        try {
            // A missing properties file throws before any scan, and the handler below only prints
            // the trace, so no zip is created.
            if (propertiesPath != null) {
                FileInputStream in = new FileInputStream(new File(propertiesPath));
                props.load(in);
                in.close();
            }

            Vector logFiles = null;

            Enumeration e = props.propertyNames();
            while (e.hasMoreElements()) {                                // iterate over the listed properties

                String key = (String) e.nextElement();
                // Only the key named by Constants.CIMAGENT_LOGDIR is used; other keys are ignored.
                // If it is absent, allowedExtensions stays empty and no file matches.
                if (key.equals(logDirectory)) {                          // look only for the specified property

                    // The value is a directory optionally followed by comma-separated extensions,
                    // for example "logs, log, trc" gives the directory "logs" and the extensions
                    // "log" and "trc".
                    String logDirValue = new String(props.getProperty(key));    // get the value of the property
                    if (logDirValue.indexOf(',') < 0) {                  // if there aren't any extensions specified
                        logDirectory = logDirValue;                      // use it as a log directory path
                        // Without a comma only "log" files are collected; with a comma only the
                        // listed extensions are, and "log" is not added.
                        allowedExtensions.add("log");                    // allow by default logs with extensions log

                    } else {                                             // if there are extensions specified
                        logDirectory = logDirValue.substring(0, logDirValue.indexOf(',')).trim(); //use the part before ',' as a directory path

                        StringTokenizer strTkn = new StringTokenizer(logDirValue,",");  // its parts after ','
                        // The first token is the directory part already taken above, so it is
                        // skipped before the extensions are collected.
                        strTkn.nextToken();                              // are extensions the files to be looked for have
                        while (strTkn.hasMoreTokens()) {
                            allowedExtensions.addElement(strTkn.nextToken().trim());
                        }
                    }
                }
            }

            // The directory scanned comes from the -logsdir argument, not from logDirectory read
            // out of the properties; only the extension list from the properties is used here.
            logDir = new File (logsDir);                                  // directory, which contents is to be zipped

            logFiles = findLogFiles(logDir, allowedExtensions);
            // An empty result ends the program with status 0, before any output directory or zip
            // is created.
            if (logFiles.isEmpty()) {
                System.out.println("\nNo log file found in the directory '" + logDir + "'");
                System.exit(0);
            }
            sourceFiles.addAll(logFiles);
            // Type 1 puts every entry under collectedLogs/CIMAgent while keeping the subfolder
            // layout below logsDir.
            destinationFiles.addAll(adjustPath(logFiles, logsDir, 1));

            File zipFileDir = new File(zipFilePath);
            // The directory is created on demand; failing to create it also exits with status 0.
            if (!zipFileDir.exists()) { // create the destination if it doesn't exist
                if (!zipFileDir.mkdirs()) {
                    System.out.println("Failed to create the output directory '" + zipFilePath + "'");
                    System.exit(0);
                }
            }
            // create the zip file with log files
            zipFiles(sourceFiles, destinationFiles, zipFilePath + "/" + zipFileName);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    // returns a vector with the paths of the log files inside the directory and, if enabled, its sub-directories
    private static Vector findLogFiles(File dir, Vector allowedExtensions) throws IOException {

        Vector logFiles = new Vector();
        File fileList[] = null;                                              // entries inside the directory

        if (dir != null) {
            // listFiles returns null when the path is not a readable directory; that case yields
            // an empty list, not an error.
            fileList = dir.listFiles();

            if (fileList != null) {
                for (int i = 0 ; i < fileList.length ; i++) {

                    File auxFile = fileList[i];
                    // Without -subfolders, directories are matched by name like files, so a
                    // directory named "x.log" would be listed and the later read from it would
                    // fail.
                    if (subfolders && auxFile.isDirectory()) {
                        logFiles.addAll(findLogFiles(auxFile, allowedExtensions));

                    } else {
                        String path = auxFile.toString();

                        for (int j = 0; j < allowedExtensions.size(); j++) {
                            // The match needs the dot, so "log" selects "a.log" but not "catalog".
                            // If two listed extensions both match one file, the path is added
                            // twice.
                            if (path.endsWith("." + allowedExtensions.get(j))) {
                                logFiles.add(path);
                            }
                        }
                    }
                }
            }

        }

        return logFiles;

    }

    // creates a zip file with the contents of the files with the paths supplied
    private static int zipFiles(Vector filesToZip, Vector zippedFilesPaths, String zipFileName) {

        try {
            BufferedInputStream origin = null;                               // where the input i.e. the files to be zipped are read
            FileOutputStream dest = new FileOutputStream(zipFileName);       // the destination stream to where the zipped files are copied
            ZipOutputStream out = new ZipOutputStream(new
                BufferedOutputStream(dest));                                 // the output zipped stream
            // One 2048-byte buffer is reused for all files; count bounds each write to the bytes
            // actually read.
            byte data[] = new byte[2048];                                    // temp array, which contents are read from the input stream to be copied to the output one
            int count;

            for (int i = 0; i < filesToZip.size(); i++) {
                // Any path containing ".zip" is skipped, so an earlier output zip inside logsDir
                // is not packed into the new one.
                if (filesToZip.elementAt(i).toString().indexOf(".zip") < 0) {
                    System.out.println("Adding file: '" + filesToZip.elementAt(i) + "'");
                    // streams, connecting the input stream with the output one
                    FileInputStream fi = new FileInputStream(filesToZip.elementAt(i).toString());
                    origin = new BufferedInputStream(fi, 2048);

                    // The entry name is the path with the same index in zippedFilesPaths, so both
                    // vectors must stay in the same order and length.
                    ZipEntry entry = new ZipEntry(zippedFilesPaths.elementAt(i).toString()); // create next entry (a file for the zip)
                    out.putNextEntry(entry);
                    while ((count = origin.read(data, 0, 2048)) != -1) {             // read the contents from the input stream
                        out.write(data, 0, count);                                   // and write them in the zip
                    }
                    origin.close();
                }
            }

            out.close();
            System.out.println("\n--------------------------------------------------------------------------------------------------");
            System.out.println("Zipfile has been created and can be found in: '" + zipFileName + "'");
            System.out.println("--------------------------------------------------------------------------------------------------\n");
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure aborts the rest of the archive and returns 1; main ignores the return
            // value.
            return 1;
        }

        return 0;
    }

    // returns a vector containing the destination paths of the files given by the vector files, type of destination
    // is given by type, valid for CIMAgent logs, UI logs, installation logs and VPD data
    private static Vector adjustPath(Vector files, String masterDir, int type) {

        Vector returnValue = new Vector();
        String originalPath;
        String destPath;
        int index;

        switch (type) {
            case 1:                                                                                 // destination path for CIMAgent logs
                for (int i = 0; i < files.size(); i++) {
                    originalPath = files.elementAt(i).toString();
                    // The cut assumes every path starts with masterDir followed by one separator,
                    // which holds because findLogFiles builds paths from new File(logsDir). For
                    // example, masterDir "/var/logs" and "/var/logs/a/x.log" give "a/x.log". A
                    // trailing separator on masterDir would drop the first character.
                    destPath = originalPath.substring(masterDir.length()+1, originalPath.length());
                    // new File(...).toString() turns the slashes into the platform separator, so
                    // on Windows entry names hold backslashes.
                    returnValue.addElement(new File("collectedLogs/CIMAgent/" + destPath).toString());
                }
                break;
            case 2:                                                                                 // destination path for UI logs
                for (int i = 0; i < files.size(); i++) {
                    originalPath = files.elementAt(i).toString();
                    destPath = originalPath.substring(masterDir.length()+1, originalPath.length());
                    returnValue.addElement(new File("collectedLogs/UI/" + destPath).toString());
                }
                break;
            case 3:                                                                                 // destination path for installation logs
                for (int i = 0; i < files.size(); i++) {
                    originalPath = files.elementAt(i).toString();
                    // Types 3 and 4 keep only the file name, so files with the same name in
                    // different folders give duplicate entry names.
                    index = originalPath.lastIndexOf(separator);
                    destPath = originalPath.substring(index + 1, originalPath.length());
                    returnValue.addElement(new File("collectedLogs/Installation/" + destPath).toString());
                }
                break;
             case 4:                                                                                 // destination path for VPD data
                for (int i = 0; i < files.size(); i++) {
                    originalPath = files.elementAt(i).toString();
                    index = originalPath.lastIndexOf(separator);
                    destPath = originalPath.substring(index + 1, originalPath.length());
                    returnValue.addElement(new File("collectedLogs/VPD/" + destPath).toString());
                }
                break;
        }


        return returnValue;
    }


}
