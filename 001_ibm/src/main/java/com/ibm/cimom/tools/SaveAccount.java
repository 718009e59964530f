/*
 * Exports every IBMTS_Account instance from the CIMOM as MOF text and rotates the account files.
 * `UserCLI` supplies the connection. Each instance becomes one "instance of" block in a new temp
 * file. After that, the existing .save backup is deleted, ibmaccount.mof is renamed to
 * ibmaccount.mof.save, and the temp file takes the name ibmaccount.mof. All three files live in
 * the relative "mof" directory.
 */
package com.ibm.cimom.tools;

import com.ibm.cim.CIMInstance;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class SaveAccount {

    public static void main(String[] args) {
        UserCLI userCli = new UserCLI();
        // messages, and the user, password and host to log on with (-u user -p password)
        userCli.initialize();
        userCli.parseCmdParms(args);
        
        File oldAccountFile = new File("mof", "ibmaccount.mof");
        File tempAccountFile = new File("mof", "tempibmaccount.mof");
        BufferedWriter writer = null;

        try   
        {   
            // createNewFile returns false when the file already exists, so a temp file left over
            // from an earlier interrupted run stops every later run until it is removed by hand.
            if (tempAccountFile.createNewFile() == false)
            {
                System.out.println("SaveAccount: Temporary backup file already exists");
                return;
            }
            if (tempAccountFile.canWrite() == false)
            {
                System.out.println("SaveAccount: Temporary backup file is not writtable");
                return;
            }
            writer = new BufferedWriter(new FileWriter(tempAccountFile));
            writer.write("// Updated account file\n\n");
        }   
        catch(IOException e)  
        {
               System.out.println("SaveAccount: " + e + " while trying to create "
                                  + "temp file and write to the file"); 
               return;
        }
        
        try
        {
        	userCli.connectToCIMOM();
        	Enumeration e = userCli.enumInstances("IBMTS_Account");
        	userCli.disconnectFromCIMOM();

	        while(e.hasMoreElements())
	        {
	                try
	                {
	                    CIMInstance ct = (CIMInstance)e.nextElement();
	                    
	                	writer.write("instance of IBMTS_Account {\n");
	                    // Properties are read and cast without null checks; a missing property or
	                    // value ends the run through the NullPointerException handler at the
	                    // bottom and leaves the temp file in place.
	                    String s = (String)ct.getProperty("Name").getValue().getValue();
	                    writer.write("\tName = \"" + escapeMof(s) + "\";\n");
	                    s = (String)ct.getProperty("SystemName").getValue().getValue();
	                    writer.write("\tSystemName = \"" + escapeMof(s) + "\";\n");
	                    s = (String)ct.getProperty("CreationClassName").getValue().getValue();
	                    writer.write("\tCreationClassName = " + "\"" + escapeMof(s) + "\";\n");
	                    s = (String)ct.getProperty("SystemCreationClassName").getValue().getValue();
	                    writer.write("\tSystemCreationClassName = \"" + escapeMof(s) + "\";\n");
	                    // Only the first Host and the first UserPassword value are written, and
	                    // values are escaped for the MOF string syntax.
	                    s = (String)((Vector)ct.getProperty("Host").getValue().getValue()).elementAt(0);
	                    writer.write("\tHost = {\"" + escapeMof(s) + "\"};\n");
	                    s = (String)((Vector)ct.getProperty("UserPassword").getValue().getValue()).elementAt(0);
	                    writer.write("\tUserPassword = {\"" + escapeMof(s) + "\"};\n");
	                    s = (String)ct.getProperty("UserID").getValue().getValue();
	                    writer.write("\tUserID = \"" + escapeMof(s) + "\";\n");
	                    writer.write("};\n\n");
	                }
	                catch(IOException expt)
	                {
	                    System.out.println("SaveAccount: " + expt + " while trying to write to the file"); 
	                    // Returning here leaves a partial temp file behind, and that file makes
	                    // the next run stop at the createNewFile check.
	                    return;
	                }
	        }
	        try 
	        {
	            writer.close();
	        }
	        catch(IOException expt)
	        {
	            System.out.println("SaveAccount: " + expt + " while trying to close the file");
	        }   
	        File finalAccountFile = new File("mof", "ibmaccount.mof.save");
	        // Only one backup generation is kept: the previous .save file is deleted so that the
	        // current account file can take its name.
	        if (finalAccountFile.exists())
	        {
	        	boolean success = finalAccountFile.delete();
	        	if (!success)
	        	{
	                System.out.println("SaveAccount: Problem occurs during the files deleting process " + success);
	                return;
	        	}
	        }
	        // The old file must be moved aside before the temp file can take its name. Both
	        // renames run even if the first fails, and their results are only reported.
	        boolean success1 = oldAccountFile.renameTo(finalAccountFile);
	        boolean success2 = tempAccountFile.renameTo(oldAccountFile);
	        if (success1 && success2)
	        	{
	            System.out.println("SaveAccount: New accounts info saved successfully; old accounts info has been backed up to "
	                               + finalAccountFile.getName());
	        	} 
	        else
	        	{
	                System.out.println("SaveAccount: Problem occurs during the files renaming process "+
	                                    success1 + " " + success2); 
	        	}
        } catch(NullPointerException expt)
        {
            System.out.println("SaveAccount: " + expt);
        }
    }

    private static String escapeMof(String s) {
        // Backslashes are doubled before quotes are escaped; in the other order, the backslash
        // added for each quote would be doubled again. Example: a"b becomes a\"b, and c:\x becomes
        // c:\\x.
        if (s == null) return null;
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
