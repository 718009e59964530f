/*
 * Reads user entries from a cimom.passwd file and writes each one as an account instance into a
 * .mof file, with an optional log copy of each account. The first argument names the .mof file or
 * its directory, and the second names the log file or its directory. The password file is always
 * taken from the .mof file's directory. The process ends with exit code 0, 1 or 4.
 */
package com.ibm.cimom.util;

import com.ibm.itccli.cimom.UserReader;

import java.io.File;
import java.io.FileWriter;
import java.util.StringTokenizer;

public class MigrateAccounts {

    public static void main(String[] args) {
        try {

            String defaultAccountFile = "ibmaccount.mof";
            String defaultLogFile = "account_backup.log";
            String accountFileName = null;
            if (args.length > 0) {
                accountFileName = args[0].trim();
            }
            // An argument not ending in .mof is treated as a directory, so "data" becomes
            // "data/ibmaccount.mof"; an empty or missing argument uses ibmaccount.mof in the
            // working directory.
            if (accountFileName == null || accountFileName.length() == 0) {
                accountFileName = defaultAccountFile;
            } else if (!accountFileName.toLowerCase().endsWith(".mof")) {
                accountFileName = accountFileName + "/" + defaultAccountFile;
            }
            // Making the path absolute means getParent returns the working directory for a bare
            // name instead of null.
            accountFileName = new File(accountFileName).getAbsolutePath();
            String accountFileDir = (new File(accountFileName)).getParent();
            String logFileName = null;
            if ( args.length > 1 ) {
                logFileName = args[1].trim();
            }
            if (logFileName == null || logFileName.length() == 0) {
                logFileName = defaultLogFile;
            } else if (!logFileName.toLowerCase().endsWith(".log")) {
                logFileName = logFileName + "/" + defaultLogFile;
            }
            logFileName = new File(logFileName).getAbsolutePath();
            String logDir = (new File(logFileName)).getParent();
            // FileWriter fails if the parent directory is missing, so it is created first.
            if (accountFileDir != null && accountFileDir.length() > 0)  {
                if (!new File(accountFileDir).exists()) new File(accountFileDir).mkdirs();
            }            
            FileWriter out = new FileWriter(new File(accountFileName));
            FileWriter logWriter = null;
            // A log that cannot be opened leaves logWriter null, and accounts are still written to
            // the .mof file.
            try {
                if (logDir != null && logDir.length() > 0)  {
                    if (!new File(logDir).exists()) new File(logDir).mkdirs();
                }
                logWriter = new FileWriter(new File(logFileName));
            } catch (Exception e) {
                //ignore.  user accounts still created.
            }
            
            String passwdFile = accountFileDir+File.separator+ "cimom.passwd";
            UserReader passwdReader = new UserReader(passwdFile);
            String users[] = passwdReader.getUsers(false);            
            
            int size = 0;
            for (int i = 0; i < users.length; i++) {
                // Each entry is split on ':' into name and encrypted password; an entry with fewer
                // than two fields throws, ending the run with exit code 4.
                StringTokenizer st=new StringTokenizer(users[i],":");
                String username = (String)st.nextElement();
                String encryptedPasswd = (String)st.nextElement();
                size++;
                AccountInstance account = new AccountInstance(username,encryptedPasswd);
                out.write(account.toString());
                try {
                    if ( logWriter != null) logWriter.write(account.toLog());
                } catch (Exception e) {
                    //ignore it, at least produce the .mof file
                }
            }
            // Closing flushes the writer; System.exit would otherwise drop buffered output.
            out.close();
            try {
                if ( logWriter != null) logWriter.close();
            } catch (Exception e) {
                //ignore it, at least produce the .mof file
            }
            // 0 when at least one account was migrated, 1 otherwise
            int rc = 0;
            if (size == 0) {
                rc = 1;
            }
            System.exit(rc);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as an unreadable password file or an unwritable .mof file, ends
            // here.
            System.exit(4);
        }
    }

}
