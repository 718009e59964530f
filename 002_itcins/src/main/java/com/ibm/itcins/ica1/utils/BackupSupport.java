package com.ibm.itcins.ica1.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

public class BackupSupport
{
	public static final boolean DEBUG = false;
	public static final int BCK_FILE_NOT_FOUND = 1;
	public static final int NEW_FILE_NOT_FOUND = 2;

	/**
	 * Copies every kept old value into the new file, adds additionalProperties on top, and
	 * rewrites the new file in place; returns 0 on success or BCK_FILE_NOT_FOUND when the backup
	 * name is blank or missing.
	 */
	public static int mergePropertiesFiles(String bckFileName,
			String newFileName,
	String oldProductVersion,
	String newProductVersion,
	String[] propertiesToIgnore,
	String[][] additionalProperties) throws IOException
	{
		// do we have a valid bkFileName
		if (bckFileName == null || bckFileName.trim().length() == 0 || 
				!new File(bckFileName).exists())
			return BCK_FILE_NOT_FOUND;
		Properties oldProperties = new Properties();
		oldProperties.load(new FileInputStream(new File(bckFileName)));
		// take out properties that should not be migrated to the new version
		if (propertiesToIgnore != null && propertiesToIgnore.length > 0)
		{
			for (int k = 0; k < propertiesToIgnore.length; k++)
			{
				if (oldProperties.containsKey(propertiesToIgnore[k]))
					oldProperties.remove(propertiesToIgnore[k]);
			}
		}
		Properties newProperties = new Properties(); 
		// A missing new file still goes ahead: the merged set is then made up only of old and
		// additional values.
		if (newFileName != null && new File(newFileName).exists())
			newProperties.load(new FileInputStream(new File(newFileName)));
		
		Enumeration e = oldProperties.keys();
		while (e.hasMoreElements())
		{
			String installedKey = (String)e.nextElement();
			// Old values win over new defaults for any key present in both.
			newProperties.put(installedKey, oldProperties.getProperty(installedKey));
		}
		if (additionalProperties != null && additionalProperties.length > 0)
		{
			for (int k = 0; k < additionalProperties.length; k++)
			{
				// Each row must hold at least a key and a value; these are applied last, so they
				// override both files.
				String key = additionalProperties[k][0];
				String value = additionalProperties[k][1];
				
				newProperties.put(key, value);
			}
		}
		
		ICAProfileParser pp = new ICAProfileParser();
		pp.setUncommentInsteadOfInsert(2);	// unconditionally insert a property - after the
											// same commented prop or at the end if none found
		e = newProperties.keys();
		while (e.hasMoreElements())
		{
			String currentKey = (String)e.nextElement();
			
			// Every merged key is written, including keys whose values did not change, one parser
			// call per key.
			pp.setProfileString(newFileName, null, currentKey, newProperties.getProperty(currentKey));
		}
		return 0;
	}
	
	/**
	 * Merges an old properties file with a new properties file
	 * @param bckFileName the old file
	 * @param newFileName the new file
	 * @param oldProductVersion version of the old product
	 * @param newProductVersion version of the new product 
	 * @param propertiesToIgnore array of properties that won't be migrated 
	 * from the old to the new version
	 * @return the merged properties
	 * @throws IOException if one of the input files can't be found
	 */
	public static Properties mergeProperties(String bckFileName,
			String newFileName,
	String oldProductVersion,
	String newProductVersion,
	String[] propertiesToIgnore) throws IOException
	{
		// Unlike mergePropertiesFiles, a missing backup or new file is not checked first and
		// surfaces as an IOException from the stream.
		Properties oldProperties = new Properties();
		oldProperties.load(new FileInputStream(new File(bckFileName)));
		// take out properties that should not be migrated to the new version
		if (propertiesToIgnore != null && propertiesToIgnore.length > 0)
		{
			for (int k = 0; k < propertiesToIgnore.length; k++)
			{
				if (oldProperties.containsKey(propertiesToIgnore[k]))
					oldProperties.remove(propertiesToIgnore[k]);
			}
		}
		Properties newProperties = new Properties();
		newProperties.load(new FileInputStream(new File(newFileName)));
		
		Enumeration e = oldProperties.keys();
		while (e.hasMoreElements())
		{
			String installedKey = (String)e.nextElement();
			
			// Old values overwrite those from the new file, so user settings survive the upgrade
			// unless listed in propertiesToIgnore.
			newProperties.put(installedKey, oldProperties.getProperty(installedKey));
		}
		ICAProfileParser pp = new ICAProfileParser();
		pp.setUncommentInsteadOfInsert(2);	// unconditionally insert a property - after the
											// same commented prop or at the end if none found
		e = newProperties.keys();
		while (e.hasMoreElements())
		{
			String currentKey = (String)e.nextElement();
			
			pp.setProfileString(newFileName, null, currentKey, newProperties.getProperty(currentKey));
		}
		// The returned set matches what was written into newFileName.
		return newProperties;
	}

}
