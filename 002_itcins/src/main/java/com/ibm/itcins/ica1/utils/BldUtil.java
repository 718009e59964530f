/*
 * Loads and packages installer classes that may exist in platform-specific variants, where a
 * variant is named by putting a prefix such as "LINUX" or "W32" in front of the simple class name.
 * At run time getSearchPrefixes orders the prefixes from most specific to generic for the current
 * OS, and instantiate creates the first variant that exists. At build time putClass adds every
 * prefixed variant to the archive, plus whatever each class lists through its static involved*
 * methods and its com.ibm. superclass. All state is static and shared: the prefix list, the
 * class-name replacement table and a cache of resolved names, which every setting change clears.
 */
package com.ibm.itcins.ica1.utils;

import com.installshield.archive.ArchiveBuilderSupport;
import com.installshield.product.ProductBean;
import com.installshield.util.ClassLocator;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardBean;
import com.installshield.wizard.WizardBeanCondition;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.AbstractServiceImplementor;
import com.installshield.wizard.service.ServiceBuilderSupport;
import com.installshield.wizard.service.WizardServices;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

public class BldUtil {
	/**
	 * Fallback prefix list for builds, used when BldUtilPrefixes cannot supply one; the empty
	 * prefix stands for the plain class name.
	 */
	protected static String[] defaultPrefixes = { "", "W2000", "W2003", "WXP", "W32", "LINUX", "AIX", "UNIX" };

	/**
	 * Filled lazily by getAvailablePrefixes or putClass; set back to null to force a reload.
	 */
	protected static String[] availablePrefixes = null;

	/**
	 * Maps a requested class name to a substitute that instantiate uses instead.
	 */
	protected static Hashtable replForInstantiate = new Hashtable();
	
	/**
	 * Maps a requested class name to the prefixed name that was found for it. Entries depend on
	 * the OS-type flag and the replacement table, so each setter of those clears it.
	 */
	protected static Hashtable classCache = new Hashtable(); 

	protected static boolean useDistinctWindowsOSTypes = false;
	
	static Class ownClass;

	/**
	 * Both constructors discard the loaded prefix list and the resolved-name cache. Only this one
	 * reloads the list at once and logs it when support is given.
	 */
	public BldUtil(ArchiveBuilderSupport support) {
		if (availablePrefixes!=null)
		    availablePrefixes=null;
		if (support!=null)
		    getAvailablePrefixes(support);
		classCache.clear();
	}

	public BldUtil() {
		if (availablePrefixes!=null)
		    availablePrefixes=null;
		classCache.clear();
	}

	public static boolean getUseDistinctWindowsOSTypes() {
		return BldUtil.useDistinctWindowsOSTypes;
	}

	public static void setUseDistinctWindowsOSTypes(boolean useDistinctWindowsOSTypes) {
		BldUtil.useDistinctWindowsOSTypes = useDistinctWindowsOSTypes;
		classCache.clear();
	}
	
	public static void setReplForInstantiate(String oldClass, String newClass) {
		classCache.clear();
		if (replForInstantiate == null) {
			replForInstantiate = new Hashtable();
		}
		if (oldClass != null) {
			if (newClass != null) {
				replForInstantiate.put(oldClass, newClass);
			} else {
				replForInstantiate.remove(oldClass);
			}
		}
	}

	public static String getReplForInstantiate(String oldClass) {
		if (replForInstantiate != null && oldClass != null) {
			return (String) replForInstantiate.get(oldClass);
		}
		return null;
	}

	public static void remReplForInstantiate(String oldClass) {
		classCache.clear();
		if (replForInstantiate != null && oldClass != null) {
			replForInstantiate.remove(oldClass);
		}
	}

	public static void clrReplForInstantiate() {
		classCache.clear();
		if (replForInstantiate != null) {
			replForInstantiate.clear();
		}
	}

	/**
	 * Results are ordered most specific first and always end with "". When the flag is off, every
	 * Windows release gets {"W32", ""}. When it is on, NT or 2000 reporting version 5.2 counts as
	 * 2003. For example, "Windows NT" with os.version "5.2" gives {"W2003", "W32", ""}.
	 */
	public static String[] getSearchPrefixes() {
		String rez[] = null;
		String osName = System.getProperty("os.name", "").toUpperCase();
		if (osName.startsWith("WINDOWS")) {
			if (useDistinctWindowsOSTypes) {
				String osVer = System.getProperty("os.version", "");
				if (osName.startsWith("WINDOWS XP")) {
					rez = new String[] { "WXP", "W32", "" };
				} else if (osName.startsWith("WINDOWS 2003") || (osName.startsWith("WINDOWS NT") || osName.startsWith("WINDOWS 2000")) && (osVer.startsWith("5.2") || osVer.startsWith("5.02"))) {
					rez = new String[] { "W2003", "W32", "" };
				} else {
					rez = new String[] { "W2000", "W32", "" };
				}
			} else {
				rez = new String[] { "W32", "" };
			}
		} else if (osName.startsWith("AIX")) {
			rez = new String[] { "AIX", "UNIX", "" };
		} else if (osName.startsWith("LINUX")) {
			rez = new String[] { "LINUX", "UNIX", "" };
		} else {
			rez = new String[] { "" };
		}
		return rez;
	}

	/**
	 * Element 0 is the most specific prefix for this OS, or "" on an OS that is not listed.
	 */
	public static String getPrefix() {
		return getSearchPrefixes()[0];
	}	

	/**
	 * Returns null for a null name and on any failure. With withReplace set, a registered
	 * substitute name is used first. For example, on Linux "a.b.Foo" tries a.b.LINUXFoo, then
	 * a.b.UNIXFoo, then a.b.Foo.
	 */
	private static Object instantiate(String clsName, boolean withReplace) {
		if (clsName == null) {
			return null;
		}
		if (withReplace) {
			String newClsName = getReplForInstantiate(clsName);
			if (newClsName != null)
				clsName = newClsName;
		}
		// On a cache hit, no new search is made. If creating the cached class fails, the result is
		// null.
		String clsInstanceName = (String)classCache.get(clsName);
		if (clsInstanceName!=null) {
			try {
				return Class.forName(clsInstanceName).newInstance();
			}
			catch (Exception ex) {
			}
		}
		else {
			String[] prefixes = getSearchPrefixes();
			String clsBase = null;
			String pack = null;
			int poz = clsName.lastIndexOf('.');
			if (poz >= 0) {
				pack = clsName.substring(0, poz + 1);
				clsBase = clsName.substring(poz + 1);
			} else {
				pack = "";
				clsBase = clsName;
			}
			try {
				// A missing class only moves on to the next prefix. Any other exception, such as a
				// failed newInstance, ends the whole search through the outer catch.
				for (int i = 0; i < prefixes.length; i++) {
					try {
						clsInstanceName = new StringBuffer(pack).append(prefixes[i])
								.append(clsBase).toString();
						Class cls = Class.forName(clsInstanceName);
						classCache.put(clsName, clsInstanceName);
						return cls.newInstance();
					} catch (ClassNotFoundException ex) {
					}
				}
			} catch (Exception ex) {
			}
		}
		return null;
	}	
	
	public static Object instantiate(String clsName) {
		return instantiate(clsName, true);
	}

	public static Object instantiateWithoutReplace(String clsName) {
		return instantiate(clsName, false);
	}

	/**
	 * Loads the list only once until it is reset. A Throwable from BldUtilPrefixes is swallowed,
	 * and the default list is used instead. The list is logged only when support is non-null.
	 */
	public static String[] getAvailablePrefixes(ArchiveBuilderSupport support) {
		if (availablePrefixes == null) {
			classCache.clear();
			try {
				availablePrefixes = (new BldUtilPrefixes())
						.getAvailablePrefixes();
			} catch (Throwable ex) {
			}
			if (availablePrefixes == null) {
				availablePrefixes = defaultPrefixes;
			}
			if (support != null) {
				String list = "";
				for (int i = 0; i < availablePrefixes.length; i++) {
					list = list
							+ (list.length() == 0 ? "" : ", ")
							+ "\""
							+ availablePrefixes[i]
							+ "\"";
				}
				support.logEvent("", "msg1", new StringBuffer("BldUtil prefixes = ")
						.append(list).toString());
			}
		}
		return availablePrefixes;
	}

	public static String[] getAvailablePrefixes() {
		return getAvailablePrefixes(null);
	}

	/**
	 * The comparison ignores case. A null prefix matches nothing.
	 */
	public static boolean isPrefixAvailable(ArchiveBuilderSupport support, String prefix) {
		String[] prefixes = getAvailablePrefixes(support);
		for (int i = 0; i < prefixes.length; i++) {
			if (prefixes[i].equalsIgnoreCase(prefix)) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isPrefixAvailable(String prefix) {
		return isPrefixAvailable(null, prefix);
	}

	/**
	 * Calls a public static method that takes no arguments. It returns null when the method is
	 * missing, when it throws, or when it returns null. A single non-array result is wrapped in a
	 * one-element array.
	 */
	private static Object[] invokeStaticMethod(Class cls, String method) {
		Object[] rez = (Object[]) null;
		try {
			Object obj = null;
			obj = cls.getMethod(method, null).invoke(null);
			if (obj != null) {
				if (obj instanceof Object[]) {
					rez = (Object[]) obj;
				} else {
					rez = new Object[] { obj };
				}
			}
		} catch (Exception ex) {
		}
		return rez;
	}

	/**
	 * Returns the superclass name only when it starts with "com.ibm." in any case, so that
	 * putClass follows only ancestors from that package tree.
	 */
	private static String getAncestor(Class cls) {
		String rez = null;
		try {
			Class cls1 = cls.getSuperclass();
			if (cls1 != null) {
				String rez1 = cls1.getName();
				if (rez1 != null && rez1.toLowerCase().startsWith("com.ibm.")) {
					rez = rez1;
				}
			}
		} catch (Exception ex) {
		}
		return rez;
	}
	
	public static void putClass(ArchiveBuilderSupport support, String name)
			throws IOException {
		putClass(support, name, null);
	}

	/**
	 * vect holds the names already handled in this recursion and stops cycles and repeats. It is
	 * created lazily, seeded with the root name, and passed down into the recursive calls for
	 * dependencies and ancestors.
	 */
	public static void putClass(ArchiveBuilderSupport support, String name, Vector vect)
			throws IOException {
		if (support == null || name == null || name.length() == 0) {
			return;
		}

		if (vect != null) {
			if (vect.contains(name)) {
				return;
			} else {
				vect.addElement(name);
			}
		}

		// Does the same lazy load as getAvailablePrefixes. Because support is non-null here, the
		// list is always logged.
		if(availablePrefixes==null) {
			try {
				availablePrefixes = (new BldUtilPrefixes())
						.getAvailablePrefixes();
			} catch (Throwable ex) {
			}
			if (availablePrefixes == null) {
				availablePrefixes = defaultPrefixes;
			}
			String list = "";
			for (int i = 0; i < availablePrefixes.length; i++) {
				list = list
						+ (list.length() == 0 ? "" : ", ")
						+ "\""
						+ availablePrefixes[i]
						+ "\"";
			}
			support.logEvent("", "msg1", new StringBuffer("BldUtil prefixes = ")
					.append(list).toString());
		}

		// also covers anonymous inner classes $1..$4
		final int maxNr = 4;
		String[] prefix = availablePrefixes;
		String clsBase = null;
		String pack = null;
		int poz = name.lastIndexOf('.');
		if (poz >= 0) {
			pack = name.substring(0, poz + 1);
			clsBase = name.substring(poz + 1);
		} else {
			pack = "";
			clsBase = name;
		}

		// Adds pack + prefix + base for each prefix and for suffixes "" and $1 to $4. For example,
		// prefix "AIX" and "x.Foo" give x.AIXFoo, x.AIXFoo$1 and so on up to x.AIXFoo$4.
		for (int i = 0; i < prefix.length; i++) {
			for (int j = 0; j <= maxNr; j++) {
				try {
					String clsName = new StringBuffer(pack).append(prefix[i])
							.append(clsBase).append(
									j > 0 ? new StringBuffer("$").append(j)
											.toString() : "").toString();
					support.putClass(clsName);
					// Dependencies are read only from the top-level class, and only when it can be
					// loaded in the building JVM. Failures there are ignored.
					if (j == 0) {
						try {
							Class cls = Class.forName(clsName);
							Object[] rezArray = (Object[]) null;
							rezArray = invokeStaticMethod(cls,
									"involvedClasses");
							if (rezArray != null) {
								for (int k = 0; k < rezArray.length; k++) {
									Object rez = rezArray[k];
									if (rez == null) {
										continue;
									}
									if (rez instanceof Class) {
										rez = ((Class) rez).getName();
									}
									if (rez instanceof String) {
										if (vect == null) {
											vect = new Vector();
											vect.addElement(name);
										}
										try {
											putClass(support, (String) rez, vect);
										} catch (Exception ex) {
										}
									}
								}
							}
							rezArray = invokeStaticMethod(cls,
									"involvedServices");
							if (rezArray != null) {
								for (int k = 0; k < rezArray.length; k++) {
									Object rez = rezArray[k];
									// Required services are registered only when support is a
									// wizard or service builder. Otherwise they are skipped.
									if (rez != null && rez instanceof String) {
										try {
											if (support instanceof WizardBuilderSupport) {
												((WizardBuilderSupport) support)
														.putRequiredService((String) rez);
											} else if (support instanceof ServiceBuilderSupport) {
												((ServiceBuilderSupport) support)
														.putRequiredService((String) rez);
											}
										} catch (Exception ex) {
										}
									}
								}
							}
							rezArray = invokeStaticMethod(cls,
									"involvedResources");
							if (rezArray != null) {
								// Elements are read in pairs of (URL or String source, String
								// target). For example, an array of length 5 handles pairs 0-1 and
								// 2-3 and ignores element 4. Pairs of any other types are skipped.
								for (int k = 0; k < rezArray.length - 1; k += 2) {
									Object rez0 = rezArray[k];
									Object rez1 = rezArray[k + 1];
									if (rez0 == null || rez1 == null) {
										continue;
									}
									if (rez0 instanceof URL
											&& rez1 instanceof String) {
										try {
											support.putResource((URL) rez0,
													(String) rez1);
										} catch (Exception ex1) {
										}
									} else if (rez0 instanceof String
											&& rez1 instanceof String) {
										try {
											support.putResource((String) rez0,
													(String) rez1);
										} catch (Exception ex) {
										}
									}
								}
							}
							rezArray = invokeStaticMethod(cls,
									"involvedResourceBundles");
							if (rezArray != null) {
								for (int k = 0; k < rezArray.length; k++) {
									Object rez = rezArray[k];
									if (rez != null && rez instanceof String) {
										try {
											support.putResourceBundles((String) rez);
										} catch (Exception ex) {
										}
									}
								}
							}
							rezArray = invokeStaticMethod(cls,
									"involvedPackages");
							if (rezArray != null) {
								for (int k = 0; k < rezArray.length; k++) {
									Object rez = rezArray[k];
									if (rez != null && rez instanceof String) {
										try {
											support.putPackage((String) rez);
										} catch (Exception ex) {
										}
									}
								}
							}
							rezArray = invokeStaticMethod(cls,
									"involvedPackagesRecursively");
							if (rezArray != null) {
								for (int k = 0; k < rezArray.length; k++) {
									Object rez = rezArray[k];
									if (rez != null && rez instanceof String) {
										try {
											support.putPackage((String) rez, true);
										} catch (Exception ex) {
										}
									}
								}
							}
							String ancestor = getAncestor(cls);
							if (ancestor!=null) {
								if (vect == null) {
									vect = new Vector();
									vect.addElement(name);
								}
								try {
									putClass(support, ancestor, vect);
								} catch (Exception ex) {
								}
							}
						} catch (Exception ex) { 
						}
					}
				} catch (IOException ex) {
					// Only the first prefix with no $ suffix must be added. A failure for any
					// other variant is ignored, because most variants do not exist.
					if (i == 0 && j == 0) {
						throw ex;
					}
				}
			}
		}
	}

	/**
	 * The argument may be a class name, a Class, or any object, in which case its class is used.
	 * Null means BldUtil itself, which is resolved once and kept in ownClass. The class is
	 * searched on java.class.path, and the result is cut at the first '!'.
	 */
	public static String findCurrentJarFile(Object clsObj) {
		String clsname = null;
		if(clsObj==null) {
			Class c = ownClass;
			if (c==null) {
				try {
					c = Class.forName("com.ibm.itcins.ica1.utils.BldUtil");
				}
				catch(ClassNotFoundException ex) {
					throw new NoClassDefFoundError(ex.getMessage());
				}
				ownClass = c;
			}
			clsObj = c;
		}
		if(clsObj instanceof String) {
		    clsname=(String)clsObj;	
		}
		else if(clsObj instanceof Class) {
			clsname=((Class)clsObj).getName();
		}
		else {
			clsname=clsObj.getClass().getName();
		}
		String fileName = null;
		String cp = System.getProperty("java.class.path");
		ClassLocator classLocator = new ClassLocator(cp);
		fileName = classLocator.findClass(clsname);
		if (fileName!=null) {
			int p = fileName.indexOf('!');
			if (p>=0) {
				fileName = fileName.substring(0,p);
			}
		}
		return fileName;
	}

	/**
	 * Returns "" when the class is not found. Otherwise it returns the parent directory with both
	 * kinds of slash turned into the local separator and a trailing separator added. A trailing
	 * "./" segment is dropped, so "/a/./" becomes "/a/".
	 */
	public static String findCurrentJarDirectory(Object obj) {	
		String directoryName = null;
		String fileName = findCurrentJarFile(obj);
		if (fileName!=null) {
			File f = new File((new File(fileName)).getAbsolutePath());
			directoryName = f.getParent();
		}
		if (directoryName==null)
		    directoryName="";
		String fs = System.getProperty("file.separator");
		char cfs = fs.charAt(0);
		directoryName = directoryName.trim().replace('/',cfs).replace('\\',cfs);
		if (directoryName.length()>0 && !directoryName.endsWith(fs)) {
			directoryName = directoryName + fs;
		}
		if(directoryName.endsWith(fs + "." + fs)) {
			directoryName = directoryName.substring(0,directoryName.length()-2); 
		}
	    return directoryName;
	}

	public static Wizard getWizard(Object beanOrWizard) {
		if (beanOrWizard == null) {
			return null;
		} else if (beanOrWizard instanceof WizardBean) {
			return ((WizardBean) beanOrWizard).getWizard();
		} else if (beanOrWizard instanceof Wizard) {
			return (Wizard) beanOrWizard;
		}
		return null;
	}

	/**
	 * Returns null for null or for an unsupported type. In the bean and condition branches, the
	 * object chain is followed with no null checks.
	 */
	public static WizardServices getServices(Object objWithServices) {
		WizardServices rez = null;
		if (objWithServices != null) {
			if (objWithServices instanceof WizardServices) {
				rez = (WizardServices) objWithServices;
			} else if (objWithServices instanceof WizardBean) {
				rez = ((WizardBean) objWithServices).getWizard().getServices();
			} else if (objWithServices instanceof Wizard) {
				rez = ((Wizard) objWithServices).getServices();
			} else if (objWithServices instanceof AbstractServiceImplementor) {
				rez = ((AbstractServiceImplementor) objWithServices)
						.getServices();
			} else if (objWithServices instanceof WizardBeanCondition) {
				rez = ((WizardBeanCondition) objWithServices).getWizardBean()
						.getWizard().getServices();
			} else if (objWithServices instanceof ProductBean) {
                rez=((ProductBean)objWithServices).getServices();
			}
		} 
		return rez;
	}
}
