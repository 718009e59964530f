/*
 * Stores CIM class definitions for one namespace on disk, one serialized DataStoreClass per file,
 * under persistentDir/classes/<namespace>, with a Hashtable cache in front. The constructor
 * normalizes the namespace path, creates the directories and bulk-loads every file; lookups then
 * check the cache and fall back to reading the file. Each stored class records the names of its
 * subclasses, and createClass and deleteClass update the parent's record and rewrite its file.
 * Subdirectories are nested namespaces, registered with CIMServer when mofCall is set. File access
 * goes through storeFile, which refuses names that resolve outside the namespace directory.
 */
package com.ibm.cimom.datastore;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMNameSpace;
import com.ibm.cimom.CIMServer;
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

public class CIMOMClassStore
{

   private boolean debug = false;
   private Debugger db;

   /**
    * This is the initial capacity of the class cache, not a limit on it.
    */
   private static int CLASS_STORE_SIZE = 8192;

   /*
    *  The in-memory class hashtable
    */
   private Hashtable classStoreMem;


   private String directoryPath;
   /**
    * Holds the namespace with both kinds of slash turned into the platform separator. It is also
    * the prefix for nested namespace names.
    */
   private String ns_save;

   private String CLASS_STORE_PATH;

   /**
    * When true, subdirectories met while listing or looking up classes are registered as
    * namespaces. The one-argument and Debugger constructors leave it false.
    */
   private boolean mofCall;

  /**
    * CIMOMClassStore - constructor
    *
    */
   public CIMOMClassStore(String ns,boolean mofCall)
   {
    this.classStoreMem = new Hashtable(CLASS_STORE_SIZE);

    this.mofCall=mofCall;

    // For example, root/cimv2 and root\cimv2 both become root, separator, cimv2, so a namespace
    // maps to the same directory on any platform.
    ns_save=ns.replace('\\',File.separatorChar);
    ns_save=ns_save.replace('/',File.separatorChar);

    CLASS_STORE_PATH = GlobalParms.persistentDir + File.separatorChar +"classes";

    directoryPath = CLASS_STORE_PATH + File.separatorChar + ns_save;

    // The store root is created even if the namespace is rejected just below.
    File dirC = new File(CLASS_STORE_PATH);
    if(dirC.exists() == false) {
        dirC.mkdirs();
    }
    // A namespace that resolves outside the store root, such as one containing .., stops here. No
    // namespace directory is made, the cache stays empty, and later storeFile calls all throw.
    if (!isInsideStore()) {
        return;
    }
    File dir = new File(directoryPath);
    if(dir.exists() == false) {
      /*
       *  If there is no class store directory,
       *  assume there are no classes. We still need to
       *  create the directory though.
       */
      dir.mkdirs();
    }
    // A file that cannot be read is skipped in the bulk load; the files after it are still loaded.
    try {
        loadClasses();
    } catch(CIMException ce) {
        // Class load failed
    }
   }

   private boolean isInsideStore() {
      try {
          // Canonical paths resolve .. segments and links before the prefix test. Appending the
          // separator keeps a sibling such as classesX from passing as inside classes.
          String root = new File(CLASS_STORE_PATH).getCanonicalPath();
          String dir = new File(directoryPath).getCanonicalPath();
          return dir.equals(root) || dir.startsWith(root + File.separator);
      } catch(IOException ioe) {
          // A path that cannot be canonicalized counts as outside.
          return false;
      }
   }

   private File storeFile(String classId)
      throws CIMException
   {
      File file = new File(directoryPath, classId);
      try {
          String dir = new File(directoryPath).getCanonicalPath();
          // The file must lie strictly below the namespace directory, so IDs such as ., .. or
          // a/../../b are refused. The namespace check is repeated because the constructor may
          // have returned early.
          if (isInsideStore() && file.getCanonicalPath().startsWith(dir + File.separator)) {
              return file;
          }
      } catch(IOException ioe) {
      }
      // Both a refused name and a canonicalization failure end here, so callers see them as a
      // missing class.
      throw new CIMException(CIMException.CIM_ERR_NOT_FOUND, classId);
   }

  /**
    * CIMOMClassStore - constructor
    *
    */
   public CIMOMClassStore(String ns,Debugger db) {
        // This chains to the one-argument constructor, so mofCall is false and the bulk load runs
        // before debug is switched on; that load is never logged.
        this(ns);
        this.debug = true;
    this.db=db;
   }
   public CIMOMClassStore(String ns) {
        this(ns,false);
   }

   /**
    * saveClassToFile
    *
    * Internal method that does the actual save of the class object to disk
    *
    * @param ch a DataStoreClass object to save
    */
   private void saveClassToFile(DataStoreClass ch)
      throws CIMException
   {
      FileOutputStream fos = null;
      ObjectOutputStream oos = null;

      // Any existing file for this ID is overwritten; the cache is not touched.
      String fileName = ch.ClassID;
      File file = storeFile(fileName);

      try {
          if(debug) {
                db.Debug("CIMOMClassStore: saveClassToFile saving "+ch.ClassID+" to "+directoryPath);
          }
          fos = new FileOutputStream(file);
          oos = new ObjectOutputStream(new BufferedOutputStream(fos));
          oos.writeObject(ch);
          oos.close();

      } catch(FileNotFoundException fnfe) {
          throw new CIMException(CIMException.CIM_ERR_NOT_FOUND, file.getAbsolutePath());
      } catch(IOException ioe) {
          throw new CIMException(CIMException.CIM_ERR_IO_EXCEPTION, file.getAbsolutePath());
      }
   }

   /**
    * loadClassFromFile
    *
    * Internal method that loads a class object from disk into memory
    *
    * @param classId the classID of the class object to load
    *
    */
   private DataStoreClass loadClassFromFile(String classId)
      throws CIMException
   {
      FileInputStream fis = null;
      ObjectInputStream ois = null;

      DataStoreClass dsClass=null;

      String fileName = classId;
      File file = storeFile(fileName);

      try {
          if(debug) {
                db.Debug("CIMOMClassStore: loadClassFromFile loading "+classId+" from "+directoryPath);
          }
          fis = new FileInputStream(file);
          ois = new ObjectInputStream(new BufferedInputStream(fis));

          // A file holding any other kind of object fails this cast, and the last catch turns that
          // into CIM_ERR_NOT_FOUND.
          dsClass = (DataStoreClass)ois.readObject();

          // The class is cached under the ID stored inside the object, not the file name it was
          // read from.
          classStoreMem.put(dsClass.ClassID, dsClass);
          if(debug) {
                db.Debug("CIMOMClassStore: loadClassFromFile classStoreMem "+dsClass.ClassID+"="+classStoreMem.containsKey(dsClass.ClassID));
          }
          ois.close();

          // This method either returns a non-null record or throws.
          return dsClass;

      } catch(FileNotFoundException fnfe) {
          throw new CIMException(CIMException.CIM_ERR_NOT_FOUND, file.getAbsolutePath());
      } catch(IOException ioe) {
          throw new CIMException(CIMException.CIM_ERR_IO_EXCEPTION, file.getAbsolutePath());
      } catch(ClassNotFoundException cnfe) {
          throw new CIMException(CIMException.CIM_ERR_NOT_FOUND, cnfe);
      } catch(Exception e) {
          throw new CIMException(CIMException.CIM_ERR_NOT_FOUND, file.getAbsolutePath());
      }
   }

   private void removeClassFromFile(DataStoreClass ch)
      throws CIMException
   {
       File file = null;
       String fileName = null;

       fileName = ch.ClassID;

       file = storeFile(fileName);
       if(debug) {
            db.Debug("CIMOMClassStore: removClassFromFile "+ch.ClassID);
       }
       // A failed delete throws, so a caller that rewrites the file afterwards stops before
       // saving.
       if (!file.delete()) {
            throw new CIMException(CIMException.CIM_ERR_COULD_NOT_DELETE_FILE, file.getAbsolutePath());
       }
   }

   /**
    * loadClasses
    *
    * Internal method used for bulk loading of class objects
    * from the immediate class store directory
    */
   private void loadClasses()
      throws CIMException
   {

      String list[] = null;
      File dir = new File(directoryPath);
      // list() gives null when the directory is missing or unreadable, and then nothing is loaded.
      list = dir.list();

      if (list == null) {
         return;
      }

      for(int i = 0; i < list.length; i++) {
        // Plain files are classes. A subdirectory is a nested namespace whose name is ns_save plus
        // the subdirectory name.
        if((new File(directoryPath,list[i])).isDirectory()==false) {
            // There are some items in the store
            if(debug) {
                db.Debug("CIMOMClassStore: loadClasses "+list[i]);
            }
            try {
                loadClassFromFile(list[i]);
            } catch(CIMException ce) {
                // an unreadable file is left out
            }
         } else {
            // We have a subdirectory
            try {
                    if(mofCall==true) CIMServer.addNameSpace(new CIMNameSpace("",ns_save+File.separatorChar+list[i]));
            } catch(CIMException ce) {
                    // namespace allready exists
            }
         }
      }
   }

  /**
    * createClass method - The purpose of this method is to
    * register a class with the class store.
    *
    * @param cimClass a CIMClass object to store
    */
   public synchronized void createClass(CIMClass cimClass)
      throws CIMException
   {
        String superClass;

        String classID = cimClass.getName();

        if(debug) {
            db.Debug("CIMOMClassStore: createClass ID= "+classID);
            db.Debug("CIMOMClassStore: createClass classStoreMem "+classID+"="+classStoreMem.containsKey(classID));
        }

        // Duplicates are found from the cache alone, which the constructor filled from disk.
        if(classStoreMem.containsKey(classID) == false) {

            superClass = cimClass.getSuperClass();

            // The new class's file is written before the parent lookup, so a failed lookup below
            // propagates with this file already on disk. The new class is not added to the cache
            // here.
            saveClassToFile(new DataStoreClass(cimClass));

            DataStoreClass dsClass=null;

            if(superClass != null && superClass.length() != 0 ) {
                if(debug) {
                    db.Debug("CIMOMClassStore: createClass parent= "+superClass);
                }
                // The parent is taken from the cache or read from disk; a parent with no file
                // throws CIM_ERR_NOT_FOUND.
                dsClass = (DataStoreClass)classStoreMem.get(superClass);
                if(dsClass == null) {
                    // not loaded
                    dsClass = loadClassFromFile(superClass);
                }

                if (dsClass != null) {
                    if(debug) {
                        db.Debug("CIMOMClassStore: createClass add ChildClass "+cimClass.getName());
                    }
                    dsClass.addChild(cimClass.getName());
                    // The cached parent is changed in place and its file rewritten, so cache and
                    // disk agree on the child list.
                    saveClassToFile(dsClass);
                }

            }

        } else {
            throw new CIMException(CIMException.CIM_ERR_ALREADY_EXISTS,cimClass.getName());
        }

   }

   /**
    * getCIMClass - Method to get a CIMClass object from the class store
    *
    * @param classId is a String object containing the class identifier
    */

   public synchronized CIMClass getCIMClass(String classId)
      throws CIMException
   {
        DataStoreClass dsClass=null;

        String cid = classId;

        if(debug) {
            db.Debug("CIMOMClassStore: getCIMClass "+cid);
        }

        dsClass = (DataStoreClass)classStoreMem.get(cid);

        // A name that is a subdirectory is a nested namespace, not a class. It is registered when
        // mofCall is set, with any registration error propagating, and unless it is cached it ends
        // in CIM_ERR_NOT_FOUND below.
        if(storeFile(classId).isDirectory()==false) {
            if(dsClass == null) {
                dsClass = loadClassFromFile(cid);
            }else {
                if(debug) {
                    db.Debug("CIMOMClassStore: getCIMClass classStoreMem "+cid+"=true");
                }
            }
        } else {
            if (mofCall==true) {
                // Embedded Namespace
                CIMServer.addNameSpace(new CIMNameSpace("",ns_save+File.separatorChar+classId));
            }
        }

        if(dsClass == null) {
            throw new CIMException(CIMException.CIM_ERR_NOT_FOUND, cid);
        }

        return dsClass.cimClass;

   }

   /**
    * getClass - Method to get a CIMClasses from the class store
    *
    *
    * @param classId is a String object containing the class identifier
    */
   public synchronized Vector getClass(String classId, boolean deep)
      throws CIMException
   {
       Vector v = new Vector();
        DataStoreClass dsClass=null;

        String cid = classId;

        if(debug) {
            db.Debug("CIMOMClassStore: getClass(deep) "+cid);
        }

        dsClass = (DataStoreClass)classStoreMem.get(cid);

        if(storeFile(classId).isDirectory()==false) {
            if(dsClass == null) {
                dsClass = loadClassFromFile(cid);
            }else {
                if(debug) {
                    db.Debug("CIMOMClassStore: getClass(deep) classStoreMem "+cid+"=true");
                }
            }
        } else {
            if (mofCall==true) {
                // Embedded Namespace
                CIMServer.addNameSpace(new CIMNameSpace("",ns_save+File.separatorChar+classId));
            }
        }

        // A subdirectory name that is not cached gives an empty Vector, not an exception.
        if(dsClass != null) {
            v.addElement(dsClass.cimClass);
            if(deep) {
                // Deep adds each name in the class's child record through getCIMClass, which loads
                // uncached children and throws for a missing one.
                Vector children = getClassChildren(cid);
                for(int i=0;i < children.size(); i++) {
                    v.addElement(getCIMClass((String)children.elementAt(i)));
                }
            }
        }
        return v;
   }

   public synchronized Vector getClassChildren(String classId)
      throws CIMException
   {
        DataStoreClass dsClass=null;

        String cid = classId;

        if(debug) {
            db.Debug("CIMOMClassStore: Children loading "+cid);
        }

        dsClass = (DataStoreClass)classStoreMem.get(cid);
        if(dsClass == null) {
            // A missing class throws here, so getChildren is never called on null.
            dsClass = loadClassFromFile(cid);
        }
        return dsClass.getChildren();

   }

   /**
    * deleteClass method - The purpose of this method is to
    * delete a class from the class store.
    *
    * @param classId a class name
    */
   public synchronized void deleteClass(String classId)
      throws CIMException
   {
        String superClass;

        // An unknown class throws CIM_ERR_NOT_FOUND before anything changes. On a cache miss the
        // class is loaded into the cache, so the remove below finds it.
        CIMClass cc = getCIMClass(classId);

        if(cc != null) {

            if(debug) {
                db.Debug("CIMOMClassStore: deleteClass "+classId);
            }

            superClass = cc.getSuperClass();

            DataStoreClass dsClass=null;

            if(superClass != null && superClass.length() != 0 ) {
                if(debug) {
                    db.Debug("CIMOMClassStore: deleteClass parent="+superClass);
                }
                dsClass = (DataStoreClass)classStoreMem.get(superClass);
                if(dsClass == null) {
                    // not loaded
                    try {
                        dsClass = loadClassFromFile(superClass);
                    } catch(CIMException ce) {
                    }
                }

                if (dsClass != null) {
                    if(debug) {
                        db.Debug("CIMOMClassStore: deleteClass remove child "+classId+" from parent "+superClass);
                    }
                    // The parent's file is deleted and rewritten only when the parent actually
                    // listed this child.
                    if (dsClass.remChild(classId)) {
                        classStoreMem.put(superClass,dsClass);
                        removeClassFromFile(dsClass);
                        saveClassToFile(dsClass);
                    }
                }
            }
        }

        if(debug) {
            db.Debug("CIMOMClassStore: deleteClass remove "+classId);
        }
        // The class's own file is deleted last. The records and files of its subclasses are left
        // as they are.
        DataStoreClass dsClass = (DataStoreClass)classStoreMem.remove(classId);

        if(dsClass==null) {
            throw new CIMException(CIMException.CIM_ERR_NOT_FOUND, classId);
        }

        removeClassFromFile(dsClass);
   }

   /**
    * getAllClasses method - The purpose of this method is to
    * return an enumeration of all class objects in the store.
    *
    * @return an Enumeration of CIMClass objects
    */
   public synchronized Enumeration getAllClasses()
      throws CIMException
   {
      Vector V = new Vector();

      DataStoreClass dsClass = null;

      String fn = null;

      // Unlike loadClasses, an unlistable directory is an error here, and one file that fails to
      // load aborts the whole listing.
      String[] list = (new File(directoryPath)).list();
      if (list == null) {
          throw new CIMException(CIMException.CIM_ERR_NOT_FOUND, directoryPath);
      }

      for(int i = 0; i < list.length; i++) {
        fn = list[i];

        // The cache is looked up by file name, which equals the class ID for files written by
        // saveClassToFile.
        dsClass = (DataStoreClass)classStoreMem.get(fn);
        if((new File(directoryPath,list[i])).isDirectory()==false) {
            if(dsClass == null) {
                V.addElement(loadClassFromFile(fn).cimClass);
            } else {
                V.addElement(dsClass.cimClass);
            }
        } else {
                try {
                    if(mofCall==true) CIMServer.addNameSpace(new CIMNameSpace("",ns_save+File.separatorChar+list[i]));
                } catch(CIMException ce) {
                    // namespace allready exists
                }
        }

      }

      return V.elements();

   }

   /**
    * deleteAllClasses method - The purpose of this method is to
    * delete all classes from the class store
    */
   public synchronized void deleteAllClasses()
      throws CIMException
   {
      // The full list is taken before any deletion, and each class is then deleted on its own.
      Enumeration e = this.getAllClasses();
      while(e.hasMoreElements()) {
        String cn = ((CIMClass) e.nextElement()).getName();
        if(debug) {
            db.Debug("CIMOMClassStore: deleteAllClasses removing "+cn);
        }
        // If a parent is deleted before its subclass, deleteClass finds no parent file, skips the
        // child-record update and still deletes the subclass. Other failures are ignored as well.
        try
        {
          deleteClass(cn);
        } catch(CIMException ce2) {
        if(debug) {
            db.Debug("CIMOMClassStore: deleteAllClasses failed");
        }
        }

      }

   }

   /**
    * setClass method - replaces a stored class, keeping its record of subclasses.
    *
    * @param cimClass the new CIMClass object; code 6 when no class of its name is stored
    */
   public synchronized void setClass(CIMClass cimClass)
      throws CIMException
   {
        String classID = cimClass.getName();
        if(debug) {
            db.Debug("CIMOMClassStore: setClass ID= "+classID);
        }
        // An unknown name throws from loadClassFromFile, so no new class is created here.
        DataStoreClass dsClass = (DataStoreClass)classStoreMem.get(classID);
        if(dsClass == null) {
            dsClass = loadClassFromFile(classID);
        }
        dsClass.cimClass = cimClass;
        saveClassToFile(dsClass);
   }


}
