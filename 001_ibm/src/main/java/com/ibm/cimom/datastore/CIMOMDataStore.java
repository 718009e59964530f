package com.ibm.cimom.datastore;

import com.ibm.cim.CIMException;
import com.ibm.cimom.util.GlobalParms;

import java.io.File;
import java.io.IOException;

/**
 * The repository on disk as a whole: the class, instance and qualifier stores of all namespaces
 * under persistentDir.
 */
public class CIMOMDataStore {

	private static final String[] STORES = { "classes", "instances", "qualifiers" };

	public CIMOMDataStore() {
	}

	/**
	 * Deletes the classes, instances and qualifier types of the namespace (the files directly in
	 * its directories; nested namespaces stay).
	 *
	 * @throws CIMException 4 when the namespace leads outside the repository, 30 when a file cannot
	 *                      be deleted
	 */
	public void deleteNameSpace(String ns) throws CIMException {
		// Both separators become the platform one, so "root/cimv2" and "root\cimv2" name the same
		// directory.
		String nsPath = ns.replace('\\', File.separatorChar).replace('/', File.separatorChar);
		for (int i = 0; i < STORES.length; i++) {
			File store = new File(GlobalParms.persistentDir, STORES[i]);
			File dir = new File(store, nsPath);
			try {
				// Canonical paths resolve ".." and links, so a namespace such as "../x" that lands
				// outside the store is refused with code 4.
				String root = store.getCanonicalPath();
				String path = dir.getCanonicalPath();
				if (!path.equals(root) && !path.startsWith(root + File.separator))
					throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, ns);
			} catch (IOException e) {
				throw new CIMException(CIMException.CIM_ERR_IO_EXCEPTION, ns);
			}
			// listFiles gives null when the directory does not exist, which counts as nothing to
			// delete.
			File[] files = dir.listFiles();
			for (int j = 0; files != null && j < files.length; j++) {
				// Subdirectories hold nested namespaces and are skipped. A failed delete stops the
				// work, and the files deleted so far stay deleted.
				if (files[j].isFile() && !files[j].delete())
					throw new CIMException(CIMException.CIM_ERR_COULD_NOT_DELETE_FILE, files[j].getAbsolutePath());
			}
		}
	}
}
