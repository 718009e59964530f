package com.ibm.cimom.datastore;

import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cimom.util.Debugger;
import com.ibm.cimom.util.GlobalParms;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/////////////////////////////////////////////////////////////////////////////////////////
///
 //	Instance store for one namespace. Instances are kept in a memory Hashtable
 //		and persisted as one serialized file per class.
 //
////////////////////////////////////////////////////////////////////////////////////////

	
public class CIMOMInstanceStore {
	
	private boolean debug;
	private Debugger db;
	
	private static int INSTANCE_STORE_SIZE = 8192;
	
	// Local Storage Hashtable
	// 	{key:value ->  objectPath.toString:instance}
	// note that each key is unique, like a file path
	private Hashtable instanceStoreMem = new Hashtable(INSTANCE_STORE_SIZE);
	private Vector classVector         = new Vector();
	private String directoryPath;
	
	private String ns_save;
	
	private String INSTANCE_STORE_PATH;
	
	
	public CIMOMInstanceStore (String namespace, Debugger db)
    {
      this(namespace);
      debug = true;
      this.db = db;
    }
	
	
	/**
	 * Creates the persistent directory tree if missing and loads every class file of the namespace
	 * into memory; load errors are not reported.
	 */
	public CIMOMInstanceStore (String namespace)
    {	
    	 // preprocess namespace
        ns_save = namespace.replace('\\', File.separatorChar);
        ns_save = ns_save.replace('/', File.separatorChar);
        
        INSTANCE_STORE_PATH = new StringBuffer()
            .append(GlobalParms.persistentDir)
            .append(File.separatorChar)
            .append("instances")
            .toString();
        
        directoryPath = new StringBuffer()
            .append(INSTANCE_STORE_PATH)
            .append(File.separatorChar)
            .append(ns_save)
            .toString();
	
		File f = new File(INSTANCE_STORE_PATH);
		if(!f.exists()) {
			f.mkdirs();
		}
		
		File d = new File(directoryPath);
		if(!d.exists()) {
			d.mkdirs();
		}
        
       // load instances from file system into local memory hashtable
		try {
         // A class file that cannot be read or parsed is skipped silently; the files listed after
         // it are still loaded.
         loadInstances();
        } catch (CIMException ce){}
    }

	
	
    /**
     * Both slash kinds become the platform separator, so paths written with "\" and with "/" map
     * to the same memory key.
     */
    private String uniqueInstancePath(CIMObjectPath objectPath) {
    	String path = objectPath.toString();
		// normalize both slash kinds to the platform separator
   		path = path.replace('\\', File.separatorChar);
		path = path.replace('/', File.separatorChar);
		return path;
    	
    }

	/**
	 * Resolve the file holding the instances of a class, which must be
	 * a direct entry of this namespace's directory.
	 */
	private File classFile(String className) throws CIMException {
		File dir = new File(directoryPath);
		File f = new File(dir, className);
		try {
			// Canonicalizing resolves "..", separators and links in the class name, so a name that
			// would land outside this namespace's directory, or in a subdirectory of it, fails
			// with code 4 before any file is read or written.
			File parent = f.getCanonicalFile().getParentFile();
			if (parent == null || !parent.equals(dir.getCanonicalFile())) {
				throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, className);
			}
		} catch (IOException ie) {
			throw new CIMException(CIMException.CIM_ERR_IO_EXCEPTION, ie);
		}
		return f;
	}
    
	/**
	 * Save instances to File
	 */
	private void saveInstancesToFile(String className,
									DataStoreInstance instance)  throws CIMException {
		// save contents of local data cache
		File f;
		String fs = className;
		f = classFile(fs);
        
		try { 
          	if(debug)db.Debug("CIMOMInstanceStore: saveInstancesToFile saving "+fs+" to "+directoryPath);
			// Opening the stream truncates the existing file, so a failure during writeObject can
			// leave the class's file empty or partial.
			FileOutputStream fos = new FileOutputStream(f);
			ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(fos));
            oos.writeObject(instance);
            oos.close();
		} catch (FileNotFoundException fe) {
            throw new CIMException(CIMException.CIM_ERR_NOT_FOUND, f.getAbsolutePath());
		} catch (IOException ie) {
            throw new CIMException(CIMException.CIM_ERR_IO_EXCEPTION, ie);
		} 

    }
    
	/**
	 * Load existing instances from File
	 */
    private DataStoreInstance loadInstancesFromFile(String className) throws CIMException {
        DataStoreInstance instance = null;
        File instanceFile = null;
        String ifs = null;
        
        ifs = className;
        instanceFile = classFile(ifs);
        try {
	        if(debug)db.Debug("CIMOMInstanceStore: loadInstancesFromFile loading "+className+" instances from "+directoryPath);
            FileInputStream fis = new FileInputStream(instanceFile);
            ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(fis));
			instance = (DataStoreInstance)ois.readObject();
            ois.close();
		} catch (FileNotFoundException e1) {
            throw new CIMException(CIMException.CIM_ERR_NOT_FOUND, instanceFile.getAbsolutePath());
		} catch (IOException ie) {
            throw new CIMException(CIMException.CIM_ERR_IO_EXCEPTION,ie.toString());
		} catch (ClassNotFoundException ce) {
            throw new CIMException(CIMException.CIM_ERR_NOT_FOUND, 
                "Internal Error - could not instantiate CIMInstance="+ce.toString()+ " while loading "+
                instanceFile.getAbsolutePath());
		} catch (Exception e) {
            throw new CIMException(CIMException.CIM_ERR_NOT_FOUND, 
                "Internal Error - could not instantiate CIMInstance="+e.toString()+ " while loading "+
                instanceFile.getAbsolutePath());
		}
        return instance;
	}

    
    
	/**
	 * Remove an instance frome file
	 */
	private void removeInstanceFromFile(String className, String instancePath) throws CIMException {
	
        	// load the class, delete the instance, then re-write the class
        	if(debug)db.Debug("CIMOMInstanceStore: removeInstanceFromFile "+className+" "+instancePath);
			// The class file is read, changed and rewritten as a whole; a missing file fails with
			// code 6.
			DataStoreInstance instance = loadInstancesFromFile(className);
			instance.removeInstance(instancePath);
			saveInstancesToFile(className, instance);
	}

    
	private void loadInstances() throws CIMException {
		File dirFile = null;
		String[] classFiles = null;

		// get all the data files in the directory
		dirFile = new File(directoryPath);
		classFiles = dirFile.list();
		if (classFiles == null) {
			return;
		}
		for (int i = 0; i < classFiles.length; i++) {
			File f = new File(directoryPath, classFiles[i]);
			// Subdirectories are skipped; every other entry is read as a serialized
			// DataStoreInstance, and stray files that cannot be read are skipped.
			if (f.isDirectory()) {
				continue;
			}

        	if(debug)db.Debug("CIMOMInstanceStore: loadClassInstances "+classFiles[i]);
            DataStoreInstance instance;
            try {
                instance = loadInstancesFromFile(classFiles[i]);
            } catch (CIMException ce) {
                continue;
            }
            
            String className = instance.getClassName();
            
            // add classes to our class vector if new
            if(!classVector.contains(className)) {
                classVector.addElement(className);
            }

	    	// add each instance in this class hashtable to our instance memory hashtable
	    	Enumeration instanceIDs = instance.getAllInstanceIDs();
	    	while(instanceIDs.hasMoreElements()) {
	    		String instanceID = (String)instanceIDs.nextElement();
	    		CIMInstance cimInstance = instance.getInstance(instanceID);
        		if(debug)db.Debug("CIMOMInstanceStore: loadInstances "+instanceID+" to Mem");

	    		// Keys come from the file's own instance IDs, which createInstance stores as the
	    		// normalized path, so they match later lookups.
	    		instanceStoreMem.put(instanceID, cimInstance);
	    	}
		}

	}
    
    
	
	public synchronized void createInstance (CIMObjectPath objectPath, CIMInstance instance) throws CIMException {
        
        String path = uniqueInstancePath(objectPath);
        String className = instance.getClassName();
        // Called only for its check, so an unusable class name is rejected before the instance
        // goes into memory.
        classFile(className);

       
        // determine if this instance path already exists
     	if(debug)db.Debug("CIMOMInstanceStore: createInstance pathID="+path);
        if(debug)db.Debug("CIMOMInstanceStore: createInstance InstanceStoreMem "+path+"="+instanceStoreMem.containsKey(path));
	    // Duplicates are found only through memory, which loadInstances fills from disk at
	    // construction.
	    if(instanceStoreMem.containsKey(path)) {
			throw new CIMException(CIMException.CIM_ERR_ALREADY_EXISTS, path);
		}
		
		// if we got this far, the instance doesn't yet exist, so create it and store it
		instanceStoreMem.put(path, instance);
		
        // The memory put above is not undone if loading or saving the class file below throws, so
        // memory can then hold an instance the file lacks.
        DataStoreInstance dataInstance;
        // If a class of this type already exists, get it 'cuz we gotta add to it
        if(classVector.contains(className)) {
            // get the class file
            dataInstance = loadInstancesFromFile(className);
        } else {
            dataInstance = new DataStoreInstance(className);
            classVector.addElement(className);
        }
        
		dataInstance.addInstance(path, instance);
		saveInstancesToFile(className, dataInstance);

    }

		
	

	/**
	 * Unlike getCIMInstance this reads the class file on every call, so it reflects disk rather
	 * than memory.
	 */
	public synchronized Enumeration getCIMInstances(String className) throws CIMException {
		DataStoreInstance dataInstance = null;
		Vector instanceVector = new Vector();
		
		// get the class file
        try {
            // Any failure, including a missing file for a class with no instances, yields an empty
            // enumeration rather than an error.
            dataInstance = loadInstancesFromFile(className);
        } catch (Exception e) {
        	return instanceVector.elements();
        }
		
		// The name stored inside the file must match the requested one; a file written under a
		// different class name is rejected with code 11.
		if (!dataInstance.getClassName().equals(className)) {
			throw new CIMException(CIMException.CIM_ERR_ALREADY_EXISTS, className);
		}
		
		Enumeration instanceNumber = dataInstance.getAllInstanceIDs();
        while (instanceNumber.hasMoreElements()) {
            String instanceID = (String) instanceNumber.nextElement();
            instanceVector.addElement(dataInstance.getInstance(instanceID));
            if(debug)db.Debug("CIMOMInstanceStore: getInstances "+instanceID);
        }
        
        return instanceVector.elements();
	}


	 // served from the in-memory instance store
	public synchronized CIMInstance getCIMInstance(CIMObjectPath objectPath) throws CIMException {
		CIMInstance ci = null;
        String path = uniqueInstancePath(objectPath);
        if(debug)db.Debug("CIMOMInstanceStore: getCIMInstance "+path);
        ci = (CIMInstance)instanceStoreMem.get(path);
        if (ci == null) {
            throw new CIMException(CIMException.CIM_ERR_NOT_FOUND, path);
        }
        return ci;
	}



	/**
	 * Replaces a stored instance in memory and in its class file; code 6 when there is none.
	 */
	public synchronized void setInstance (CIMObjectPath objectPath, CIMInstance instance) throws CIMException {
        String path = uniqueInstancePath(objectPath);
        if(debug)db.Debug("CIMOMInstanceStore: setInstance pathID="+path);
        CIMInstance ci = (CIMInstance)instanceStoreMem.get(path);
        if (ci == null) {
            throw new CIMException(CIMException.CIM_ERR_NOT_FOUND, path);
        }
        DataStoreInstance dataInstance = loadInstancesFromFile(ci.getClassName());
        dataInstance.addInstance(path, instance);
        saveInstancesToFile(ci.getClassName(), dataInstance);
        instanceStoreMem.put(path, instance);
	}



	public synchronized void deleteInstance(CIMObjectPath objectPath) throws CIMException 	{
	    CIMInstance ci = null;
        String path = uniqueInstancePath(objectPath);
        if(debug)db.Debug("CIMOMInstanceStore: deleteInstance remove "+path);
		// Memory is updated before the file; if the rewrite fails, the instance is gone from
		// memory but may still be on disk and will come back on the next load.
		if(instanceStoreMem.containsKey(path)) {
			
			// get the class name for this instance
			ci  = (CIMInstance)instanceStoreMem.get(path);
			
			// remove from memory
			instanceStoreMem.remove(path);
			
			// remove from defined location on file system
			removeInstanceFromFile(ci.getClassName(), path);
		} else {
            throw new CIMException(CIMException.CIM_ERR_NOT_FOUND, path);
        }
    }
	
	
	public synchronized void deleteAllInstances() throws CIMException {
		// delete files from file system
		for(int i=0, k=classVector.size();i<k;i++) {
			
			String className = (String)classVector.elementAt(i);
			
			// Built with "/" instead of the platform separator and without classFile's check; only
			// classes recorded in classVector are deleted.
			String classFilePath = new StringBuffer()
				.append(directoryPath)
				.append("/")
				.append(className)
				.toString();
	              
	        if(debug)db.Debug("CIMOMInstanceStore: deleteAllInstances from "+classFilePath);
	            
		    File f = new File(classFilePath);
		    if(f.exists()) {
		    	f.delete();
		    }
		}

		// clear memory containers
		instanceStoreMem.clear();
		classVector.clear();
	}


}
