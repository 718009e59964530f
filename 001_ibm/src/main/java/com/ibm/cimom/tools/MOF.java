/*
 * Loads one MOF file into the CIMOM datastore from the command line. `parse` reads the -n, -d, -f
 * and -v options into the fields and calls `usage`, which exits the process, on any unknown
 * option, missing value or absent -f. It then clears the target namespace and runs `MOFParse` on
 * the directory joined to the file name. The join is plain string concatenation, so the directory
 * must end with a separator, as the default "./" does.
 */
package com.ibm.cimom.tools;

import com.ibm.cim.CIMException;
import com.ibm.cim.CIMNameSpace;
import com.ibm.cimom.datastore.CIMOMDataStore;
import com.ibm.cimom.util.GlobalParms;

/**
 * loads the CIMOM datastore for the specified namespace based on the input moffile
 */
public class MOF {
	String nameSpace = "\\root\\ibm";
	String directory = "./";
	String mofFile;
	boolean verbose = false;

	public void parse (String[] args) {
		int i = 0;

		for (i = 0; i < args.length; i++) {
			if (args[i].equalsIgnoreCase("-n")) {
				if (i + 1 < args.length && args[i+1] != null && args[i+1].length() > 0) {
					// The pre-increment consumes the value, so the loop does not read it as an
					// option; a missing or empty value ends the run through `usage`.
					nameSpace = args[++i];
				} else {
					usage();
				}
			} else if (args[i].equalsIgnoreCase("-d")) {
				if (i + 1 < args.length && args[i+1] != null && args[i+1].length() > 0) {
					directory = args[++i];
				} else {
					usage();
				}
			} else if (args[i].equalsIgnoreCase("-f")) {
				if (i + 1 < args.length && args[i+1] != null && args[i+1].length() > 0) {
					mofFile = args[++i];
				} else {
					usage();
				}
			} else if (args[i].equalsIgnoreCase("-v")) {
					verbose = true;
			} else {
				usage();
			}
		}

		if (mofFile == null) {
			usage();
		}

		CIMNameSpace ns = new CIMNameSpace(null, nameSpace);
		new GlobalParms(null);
		CIMOMDataStore ds = new CIMOMDataStore();

		try {
			// The namespace is deleted before parsing, so the load starts from empty; a
			// CIMException here is only printed and loading carries on.
			ds.deleteNameSpace(nameSpace);
		} catch (CIMException ce) {
			System.out.println("CIMException " + ce.toString());
		}

		System.out.println("Begining parsing for "  + directory + mofFile);
		System.out.println("Using namespace " + ns.getNameSpace());

		MOFParse p = new MOFParse();

		MOFMOFStatus ms = new MOFMOFStatus(verbose);

		p.mofParse(ns, directory, mofFile, ms);

		System.out.println("Parsing Succefully completed for "  + directory + mofFile);
	}


	public static void main (String[] args) {

		// More than seven arguments is rejected; all four options together take at most
		// seven.
		if (args == null || args.length == 0 || args.length > 7) {
			System.out.println("Usage : java MOF [-n namespace] [-d directory] -f moffile [-v]");
			System.exit(1);
		}

		new MOF().parse(args);
	}

	private void usage() {
			System.out.println("Usage : java MOF -d directory -f moffile");
			System.exit(1);
	}
}
