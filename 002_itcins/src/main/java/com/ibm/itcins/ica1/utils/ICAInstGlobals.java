/*
 * Holds one Wizard in static state so that installer code can reach its services and shared named
 * values from anywhere. setWizard must be called first, because every other accessor goes through
 * getWizard and fails with a NullPointerException while it is unset. The typed getters accept
 * either a String, which they parse, or the matching boxed type. The one-argument forms throw when
 * the value is missing, while the forms that take a default return that default.
 */
package com.ibm.itcins.ica1.utils;

import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardBean;
import com.installshield.wizard.service.Service;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizard.service.system.SystemUtilService;

public class ICAInstGlobals {
	private static Wizard wizard = null; 
	
	/**
	 * Null and objects that are neither a bean nor a wizard are ignored, and the previous wizard
	 * is kept.
	 */
	public static void setWizard(Object objWithWizard) {
		if (objWithWizard!=null) {
			if (objWithWizard instanceof WizardBean) {
				wizard=((WizardBean)objWithWizard).getWizard(); 
			}
			else if (objWithWizard instanceof Wizard) {
				wizard=(Wizard)objWithWizard;
			}
		}
	}
	
	public static Wizard getWizard() {
		return wizard; 
	}
	
	public static WizardServices getServices() {
		return getWizard().getServices();
	}

	public static Service getService(String name) throws ServiceException {
		return getWizard().getServices().getService(name);
	}

	/**
	 * Returns null instead of throwing when the service lookup fails.
	 */
	public static FileService getFileService() {
		try {
			return (FileService)getService("fileService");
		}
		catch(ServiceException ex) {			
		}
		return null;
	}

	public static SystemUtilService getSystemUtilService() {
		try {
			return (SystemUtilService)getService("systemUtilService");
		}
		catch(ServiceException ex) {			
		}
		return null;
	}
	
	public static void setValue(String name, Object value) {
		getWizard().getServices().setValue(name, value);
	}

	public static Object getValueNull(String name) {
		return getWizard().getServices().getValue(name);
	}
	
	/**
	 * A missing value throws a NullPointerException whose message names the key, for example
	 * "ICAInstGlobals.getValue(port)".
	 */
	public static Object getValue(String name) {
		Object rez = getWizard().getServices().getValue(name);
		if (rez==null) {
			throw new NullPointerException(new StringBuffer("ICAInstGlobals.getValue(").append(name).append(")").toString());
		}
		return rez;
	}

	public static Object getValue(String name, Object dft) {
		Object obj = getValueNull(name);
		return (obj!=null ? obj : dft) ;
	}
	
	public static void setString(String name, String value) {
		setValue(name, value);
	}

	public static void setInt(String name, int value) {
		setValue(name, new Integer(value));
	}

	public static void setLong(String name, long value) {
		setValue(name, new Long(value));
	}
	
	public static void setDouble(String name, double value) {
		setValue(name, new Double(value));
	}
	
	public static void setBoolean(String name, boolean value) {
		setValue(name, new Boolean(value));
	}

	public static String getString(String name) {
		Object obj = getValue(name);
		return obj instanceof String ? (String)obj : obj.toString();
	}

	public static String getString(String name, String dft) {
		Object obj = getValueNull(name);
		if (obj==null) {
			return dft;
		}
		return obj instanceof String ? (String)obj : obj.toString();		
	}
	
	public static int getInt(String name) {
		Object obj = getValue(name);
		// A non-numeric string throws NumberFormatException. A value that is neither a String nor
		// a Number throws ClassCastException.
		return obj instanceof String ? Integer.parseInt((String)obj) : ((Number)obj).intValue();
	}

	public static int getInt(String name, int dft) {
		Object obj = 	getValueNull(name);
		if (obj==null) {
			return dft;
		}
		return obj instanceof String ? Integer.parseInt((String)obj) : ((Number)obj).intValue();		
	}
	
	public static long getLong(String name) {
		Object obj = getValue(name);
		return obj instanceof String ? Long.parseLong((String)obj) : ((Number)obj).longValue();
	}

	public static long getLong(String name, long dft) {
		Object obj = getValueNull(name);
		if (obj==null) {
			return dft;
		}
		return obj instanceof String ? Long.parseLong((String)obj) : ((Number)obj).longValue();		
	}
	
	public static double getDouble(String name) {
		Object obj = getValue(name);
		return obj instanceof String ? Double.parseDouble((String)obj) : ((Number)obj).doubleValue();
	}

	public static double getDouble(String name, double dft) {
		Object obj = getValueNull(name);
		if (obj==null) {
			return dft;
		}
		return obj instanceof String ? Double.parseDouble((String)obj) : ((Number)obj).doubleValue();		
	}
	
	public static boolean getBoolean(String name) {
		Object obj = getValue(name);
		if (obj instanceof String) {
			String val = (String)obj;
			// Only these tokens are recognised, with case ignored. Any other string reaches the
			// Boolean cast below and throws ClassCastException.
			if (val.equalsIgnoreCase("true") || val.equalsIgnoreCase("yes") || val.equalsIgnoreCase("t") || val.equalsIgnoreCase("y") || val.equalsIgnoreCase("1")) {
				return true;
			}
			if (val.equalsIgnoreCase("false") || val.equalsIgnoreCase("no") || val.equalsIgnoreCase("f") || val.equalsIgnoreCase("n") || val.equalsIgnoreCase("0")) {
				return false;
			}
		}
		return ((Boolean)(obj)).booleanValue();
	}

	public static boolean getBoolean(String name, boolean dft) {
		Object obj = getValueNull(name);
		if (obj==null) {
			return dft;
		}
		if (obj instanceof String) {
			String val = (String)obj;
			if (val.equalsIgnoreCase("true") || val.equalsIgnoreCase("yes") || val.equalsIgnoreCase("t") || val.equalsIgnoreCase("y") || val.equalsIgnoreCase("1")) {
				return true;
			}
			if (val.equalsIgnoreCase("false") || val.equalsIgnoreCase("no") || val.equalsIgnoreCase("f") || val.equalsIgnoreCase("n") || val.equalsIgnoreCase("0")) {
				return false;
			}
			// Unlike the one-argument form, an unrecognised string gives the default.
			return dft;
		}
		return ((Boolean)(obj)).booleanValue();
	}
	
	
	/**
	 * Collapses each pair of backslashes into one. For example, four backslashes become two and
	 * three become two, and a string without a pair is returned unchanged.
	 */
	public static String replaceDblBSlash(String orig) {
		if (orig==null) {
			return null;
		}
		int p = orig.indexOf("\\\\"); 
		if (p<0) {
			return orig;
		}
		String rez = orig;
		while(p>=0) {
			rez = rez.substring(0, p+1) + rez.substring(p+2);
			p++;
			if (p>=rez.length()) {
				break;
			}
			p = rez.indexOf("\\\\", p);
		}
		return rez;
	}
	
	public static String replaceBSlash(String orig) {
		if (orig==null) {
			return null;
		}
		return orig.replace('\\','/');
	}

	
	/**
	 * Passes InstallerAltDirectory before InstallerDirectory when the first is set. Otherwise it
	 * passes only InstallerDirectory, which may be empty.
	 */
	public static String getSearchedFilePath(String fileName) {
		String[] dirs = (String[])null;
		String x1 = getString("InstallerAltDirectory","").trim(); 
		String x2 = getString("InstallerDirectory","").trim();
		if(x1.length()>0) {
			dirs = new String[] { x1,x2 };
		}
		else {
			dirs = new String[] { x2 };
		}
		return ICAStringUtils.getSearchedFilePath(fileName, dirs);
	}	
}
