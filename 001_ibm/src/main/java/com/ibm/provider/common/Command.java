package com.ibm.provider.common;

import java.util.Vector;

/**
 * One device command of a dictionary entry (ProviderDictionary.setDevObjFilter): the class whose
 * command is run, and the properties of the source object that filter its result.
 */
public class Command {
	/** The CIM class whose device command is run */
	public String aClass;
	/** The properties of the source object used as filters (device parameters) */
	public Vector filterName;
	/** The filter properties of the sequence; null when the entries of a list are separate commands */
	public Vector filterSeqName;
	/** The type extension appended to the class name when the class needs processing */
	public String type = "";
	/** Parameters of the command */
	public Vector params;

	/**
	 * Every field starts null except type, which starts empty, so a class with no extension keeps
	 * its name unchanged.
	 */
	public Command() {
	}
}
