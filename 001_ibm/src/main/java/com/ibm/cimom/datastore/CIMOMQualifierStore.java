package com.ibm.cimom.datastore;

import com.ibm.cim.CIMException;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMQualifierType;
import com.ibm.cimom.util.GlobalParms;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Qualifier type store for one namespace: each qualifier type is serialized to a file named by the
 * qualifier under persistentDir/qualifiers/<namespace>. All are loaded into memory when the store
 * is made.
 */
public class CIMOMQualifierStore {

	/**
	 * Keys are lower-cased qualifier names, so lookups ignore case.
	 */
	private Hashtable qualifierStoreMem = new Hashtable();

	private String directoryPath;

	public CIMOMQualifierStore(String ns) {
		String nsPath = ns.replace('\\', File.separatorChar).replace('/', File.separatorChar);
		directoryPath = GlobalParms.persistentDir + File.separatorChar + "qualifiers"
			+ File.separatorChar + nsPath;
		File dir = new File(directoryPath);
		if (!dir.exists())
			dir.mkdirs();
		String[] list = dir.list();
		// list is null when the directory cannot be read or made; the store then starts empty.
		if (list == null)
			return;
		for (int i = 0; i < list.length; i++) {
			try {
				// Subdirectories hold nested namespaces, not qualifier files.
				if (!new File(dir, list[i]).isDirectory())
					load(list[i]);
			} catch (CIMException e) {
				// an unreadable file is left out
			}
		}
	}

	/**
	 * Maps a qualifier name to its file; a name whose file would not be directly in the namespace
	 * directory (such as "..") is refused with code 4.
	 */
	private File storeFile(String name) throws CIMException {
		File dir = new File(directoryPath);
		File file = new File(dir, name);
		try {
			// Canonical forms resolve ".." and separators in the name, so only a file directly
			// inside the directory passes. An IOException falls through to the refusal.
			File parent = file.getCanonicalFile().getParentFile();
			if (parent != null && parent.equals(dir.getCanonicalFile()))
				return file;
		} catch (IOException e) {
		}
		throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, name);
	}

	private String key(String name) {
		return name.toLowerCase();
	}

	private void load(String fileName) throws CIMException {
		File file = storeFile(fileName);
		try {
			ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
			try {
				CIMQualifierType qt = (CIMQualifierType) ois.readObject();
				// Keyed by the name inside the object, not by the file name, which may differ in
				// case.
				qualifierStoreMem.put(key(qt.getName()), qt);
			} finally {
				ois.close();
			}
		} catch (IOException e) {
			throw new CIMException(CIMException.CIM_ERR_IO_EXCEPTION, file.getAbsolutePath());
		} catch (ClassNotFoundException e) {
			throw new CIMException(CIMException.CIM_ERR_IO_EXCEPTION, file.getAbsolutePath());
		}
	}

	private void save(CIMQualifierType qt) throws CIMException {
		File file = storeFile(qt.getName());
		try {
			ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
			try {
				oos.writeObject(qt);
			} finally {
				oos.close();
			}
		} catch (IOException e) {
			throw new CIMException(CIMException.CIM_ERR_IO_EXCEPTION, file.getAbsolutePath());
		}
	}

	/**
	 * @return all qualifier types of the namespace
	 */
	public synchronized Enumeration getQualifiers() throws CIMException {
		// A copy, so callers can go through the elements while the store changes.
		return new Hashtable(qualifierStoreMem).elements();
	}

	/**
	 * Stores a new qualifier type; code 11 when one of that name exists.
	 */
	public synchronized void createQualifier(CIMQualifierType qt) throws CIMException {
		// Checked before save, so an existing file is never overwritten.
		if (qualifierStoreMem.containsKey(key(qt.getName())))
			throw new CIMException(CIMException.CIM_ERR_ALREADY_EXISTS, qt.getName());
		// Saved before the map is updated, so a failed write leaves the map as it was.
		save(qt);
		qualifierStoreMem.put(key(qt.getName()), qt);
	}

	/**
	 * Stores a qualifier type, replacing the one of that name.
	 */
	public synchronized void setQualifier(CIMQualifierType qt) throws CIMException {
		// The old file is looked up by its stored spelling and deleted first, so a name in other
		// case does not leave two files.
		if (qualifierStoreMem.containsKey(key(qt.getName())))
			storeFile(fileName(qt.getName())).delete();
		save(qt);
		qualifierStoreMem.put(key(qt.getName()), qt);
	}

	/**
	 * @return the qualifier type named by the object name of the path; code 103 when there is none
	 */
	public synchronized CIMQualifierType getQualifier(CIMObjectPath path) throws CIMException {
		String name = path.getObjectName();
		CIMQualifierType qt = name == null ? null : (CIMQualifierType) qualifierStoreMem.get(key(name));
		if (qt == null)
			throw new CIMException(CIMException.CIM_ERR_QUALIFIERTYPE_NOT_FOUND, name);
		return qt;
	}

	/**
	 * Removes the qualifier type named by the object name of the path; code 103 when there is none.
	 */
	public synchronized void deleteQualifier(CIMObjectPath path) throws CIMException {
		CIMQualifierType qt = getQualifier(path);
		// The file is deleted before the map entry, so on failure the qualifier type stays
		// available.
		if (!storeFile(fileName(qt.getName())).delete())
			throw new CIMException(CIMException.CIM_ERR_COULD_NOT_DELETE_FILE, qt.getName());
		qualifierStoreMem.remove(key(qt.getName()));
	}

	/**
	 * The file of a stored qualifier type has the name it was first stored under.
	 */
	private String fileName(String name) {
		// The match ignores case, like the map, though file names may not; with no match the name
		// is used as given.
		String[] list = new File(directoryPath).list();
		for (int i = 0; list != null && i < list.length; i++) {
			if (list[i].equalsIgnoreCase(name))
				return list[i];
		}
		return name;
	}
}
