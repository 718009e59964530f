// Stand-in for the IBM JLog logging toolkit (com.ibm.log.mgr), written over java.util.logging:
// the logging configuration read from a properties file.
package com.ibm.log.mgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the configuration from the named file, looked up as a path first and then on the class
 * path. A file that is found nowhere gives an empty configuration.
 */
public class PropertyFileDataStore {

	private Properties properties = new Properties();

	public PropertyFileDataStore(String fileName) {
		if (fileName == null)
			return;
		InputStream is = null;
		try {
			File file = new File(fileName);
			if (file.isFile())
				is = new FileInputStream(file);
			else
				is = PropertyFileDataStore.class.getClassLoader().getResourceAsStream(fileName);
			if (is != null)
				properties.load(is);
		} catch (IOException e) {
			properties.clear();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public String getProperty(String key) {
		String value = properties.getProperty(key);
		return value == null ? null : value.trim();
	}
}
