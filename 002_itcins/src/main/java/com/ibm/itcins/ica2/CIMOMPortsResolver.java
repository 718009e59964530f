package com.ibm.itcins.ica2;

import com.ibm.itcins.ica1.utils.BldUtil;
import com.ibm.itcins.ica1.utils.ICAInstGlobals;
import com.ibm.itcins.ica1.utils.ICAProfileParser;
import com.ibm.itcins.ica1.utils.ICAStringUtils;
import com.ibm.itcins.ica1.utils.ShowMessage;
import com.ibm.itcins.ica2.panels.CIMObjectManagerPortsPanel;
import com.installshield.util.FileUtils;

import java.io.File;
import java.io.IOException;

public class CIMOMPortsResolver
    {   
    /**
     * Class objects cached lazily by the methods below; the check-then-set steps are not
     * synchronized, so two threads may each load the class, which leads to the same result.
     */
    static Class icaInstConstClass;        
    static Class panelClass;        
    
    /**
     * Returns the default CIMOM port strings taken from the configuration file of the CIMOM.
     * If sourceFile is null (default), this method assumes that the CIMOM configuration file
     * is cimom/cimom.properties, located using the ICAStringUtils class.  You may pass in an
     * alternative sourceFile to specify a different location of the CIMOM properties file.
     * If the array of keys to search for is null or empty then this method assumes that the keys are
     * an array defined by the cimomPortsKeys constant in the ICAInstConst class.
     * 
     * When a key has no value in the configuration file, it will use the default port defined by the
     * cimomDefaultxx constants in the ICAInstConst class.  When a port value is found in
     * the file, this method will normalize it (must be an integer).  If normalizing is not
     * possible, the appropriate default port is used.
     *
     * @param searchedKeys - an array of keys to search for in the configuration file of the
     *                       CIMOM
     * @param sourceFile - an alternative configuration file location of the CIMOM
     * @return an array of CIMOM port values that would be used, or null if the file cannot be read
     */
    public static String[] getCIMOMDefaultPorts(String[] searchedKeys, String sourceFile)
        {        
        Class c;
        if ((c = icaInstConstClass) == null)
            {
            try
                {
                c = icaInstConstClass = Class.forName("com.ibm.itcins.ica2.ICAInstConst");
                }
            catch (ClassNotFoundException e)
                {
                throw new NoClassDefFoundError(e.getMessage());
                }
            }
        ICAInstConst bundle = (ICAInstConst) BldUtil.instantiate(c.getName());
        
        /* First we get all the constant keys */
        String[] keys = bundle.getStringArray("cimomPortsKeys");
            
        if (sourceFile == null)
            {
            sourceFile = ICAStringUtils.getSearchedFilePath(
                new StringBuffer("cimom").append(File.separator)
                .append("cimom.properties").toString());
            }
        
        if (searchedKeys == null || searchedKeys.length == 0)
            searchedKeys = bundle.getStringArray("cimomPortsKeys");        
            
        String[] values = new String[searchedKeys.length];
        ICAProfileParser profParser = new ICAProfileParser();
        String keyValue;
        
        for (int i=0; i<searchedKeys.length; i++)
            {
            try
                {
                // A read error for any key makes the whole call return null, discarding values
                // already read.
                keyValue = profParser.getProfileString(sourceFile, null, searchedKeys[i], null, false);
                }
            catch (IOException ioException)
                {
                return null;
                }
        
            // A missing, blank or non-integer value falls back to the "cimomDefault" + key
            // resource, e.g. key "Port" reads "cimomDefaultPort". The value is only checked to be
            // an integer and is not range-checked.
            if (keyValue == null || keyValue.trim().length() <= 0)
                values[i] = bundle.getString("cimomDefault"+searchedKeys[i]);
            else
                {
                keyValue = keyValue.trim();
                values[i] = keyValue;
                try
                    {
                    // The parse result is discarded; only the exception matters, so the trimmed
                    // string itself is returned.
                    Integer.parseInt(keyValue);                    
                    }
                catch (NumberFormatException nfe)
                    {
                    values[i] = bundle.getString("cimomDefault"+searchedKeys[i]);
                    }                
                }        
            }    
        return values;
        }    

    /**
     * Returns the default CIMOM port strings taken from the configuration file of the CIMOM.
     * If sourceFile is null (default), this method assumes that the CIMOM configuration file
     * is cimom/cimom.properties, located using the ICAStringUtils class.  You may pass in an
     * alternative sourceFile to specify a different location of the CIMOM properties file.
     * This method get an array of CIMOM port values and normalize each port.
     * The keys of the specified configuration file are assumed to be an array defined by the 
     * cimomPortsKeys constant in the ICAInstConst class.
     * 
     * When a key has no value in the configuration file, it will use the default port defined by the
     * cimomDefaultxx constants in the ICAInstConst class.  When a port value is found in
     * the file, this method will normalize it (must be an integer).  If normalizing is not
     * possible, the appropriate default port is used.
     *
     * @param sourceFile - an alternative configuration file location of the CIMOM
     * @return an array of CIMOM port values that would be used, or null if the file cannot be read
     */                
    public static String[] getCIMOMDefaultPorts(String sourceFile)
        {
        return getCIMOMDefaultPorts(null, sourceFile);        
        }
    
    /**
     * Single-key form of getCIMOMDefaultPorts with the same fallback rules; a null or empty key
     * means the first cimomPortsKeys entry. It returns null if the file cannot be read.
     */
    public static String getCIMOMDefaultPort(String key, String sourceFile)
        {
        Class c;
        if ((c = icaInstConstClass) == null)
            {
            try
                {
                c = icaInstConstClass = Class.forName("com.ibm.itcins.ica2.ICAInstConst");
                }
            catch (ClassNotFoundException e)
                {
                throw new NoClassDefFoundError(e.getMessage());
                }
            }
        ICAInstConst bundle = (ICAInstConst) BldUtil.instantiate(c.getName());
            
        if (sourceFile == null)
            {
            sourceFile = ICAStringUtils.getSearchedFilePath(
                new StringBuffer("cimom").append(File.separator)
                .append("cimom.properties").toString());
            }
        
        if (key == null || key.length() == 0) 
            key = bundle.getStringArray("cimomPortsKeys")[0];        
        
        String value;            
        ICAProfileParser profParser = new ICAProfileParser();
        String keyValue;        
        try
            {
            keyValue = profParser.getProfileString(sourceFile, null, key, null, false);
            }
        catch (IOException ioException)
            {
            return null;
            }
        
        if (keyValue == null || keyValue.trim().length() <= 0)
            value = bundle.getString("cimomDefault"+key);
        else
            {
            keyValue = keyValue.trim();
            value = keyValue;
            try
                {
                Integer.parseInt(keyValue);                    
                }
            catch (NumberFormatException nfe)
                {
                value = bundle.getString("cimomDefault"+key);
                }            
            }
        return value;
        }
    /**
     * Returns the default CIMOM Protocol, read from the ServerCommunication key of the
     * configuration file of the CIMOM (HTTPS when the key is not set).
     * If sourceFile is null (default), this method assumes that the CIMOM configuration file
     * is cimom/cimom.properties, located using the ICAStringUtils class.  You may pass in an
     * alternative sourceFile to specify a different location of the CIMOM properties file.
     *
     * @param sourceFile - an alternative configuration file location of the CIMOM
     * @return the CIMOM protocol, or an empty string if the file cannot be read
     */                
    public static String getCIMOMDefaultProtocol(String sourceFile)
        {
        if (sourceFile == null)
            {
            sourceFile = ICAStringUtils.getSearchedFilePath(
                new StringBuffer("cimom").append(File.separator)
                .append("cimom.properties").toString());
            }
        String commTypeKey = "ServerCommunication";
        ICAProfileParser profParser = new ICAProfileParser();        
        
        String commType = "";
        try
            {
            // The "HTTPS" default is passed to the parser for a missing key; an IOException leaves
            // commType as the empty string.
            commType = profParser.getProfileString(sourceFile, null, commTypeKey, "HTTPS", false);
            }
        catch (IOException ioException)
            {
            // an empty protocol is returned when the file cannot be read
            }        
        return commType;
        }   
    

    /* Functions to write default values to the CIMOM.properties */

    /**
     * Updates the CIMOM port values by writing to the configuration file of the CIMOM.
     * If targetFile is null (default), this method writes to cimom.properties under the
     * cimomLocation directory of the install location.  You may pass in an alternative targetFile to
     * specify a different location of the CIMOM properties file.  The values parameter may
     * contain null or empty entries for the ports not to set; however the array of keys must contain
     * the corresponding key values that matches the ordering in the array of values.  If 
     * the array of keys is null or empty, then this method assumes that keys are defined by
     * the cimomPortsKeys constant in the ICAInstConst class.
     * If the values parameter is null or empty, this method will throw an IllegalArgumentException.
     * 
     * @param targetKeys - an array of keys strings that represent the keys to write to
     * @param values - an array of CIMOM ports values to write
     * @param targetFile - an alternative configuration file location of the CIMOM
     * @return true if successful or false if failed
     */    
    public static boolean updateCIMOMPorts(String[] targetKeys, String[] values, String targetFile)
        {                
        Class c;
        if ((c = icaInstConstClass) == null)
            {
            try
                {
                c = icaInstConstClass = Class.forName("com.ibm.itcins.ica2.ICAInstConst");
                }
            catch (ClassNotFoundException e)
                {
                throw new NoClassDefFoundError(e.getMessage());
                }
            }
        ICAInstConst bundle = (ICAInstConst) BldUtil.instantiate(c.getName());
        
        if (targetFile == null)
            {            
            targetFile = FileUtils.createFileName(FileUtils.createFileName(ICAInstGlobals.getServices()
                .resolveString("$P(absoluteInstallLocation)"), bundle.getString("cimomLocation")),
                "cimom.properties");
            }
        
        if (targetKeys == null || targetKeys.length == 0)
            targetKeys = bundle.getStringArray("cimomPortsKeys");        
        
        // Checked only after the target file and keys are resolved. values must be at least as
        // long as targetKeys, or ArrayIndexOutOfBoundsException is thrown.
        if (values == null || values.length == 0)
            throw new IllegalArgumentException("Arguments cannot be null or empty.");
        
        ICAProfileParser profParser = new ICAProfileParser();
        
        for (int i=0; i<targetKeys.length; i++)
            {
            try
                {
                //need to check for null because you can only write back values chosen.
                if ((values[i] != null) && (values[i].length() > 0))
                    profParser.setProfileString(targetFile, null, targetKeys[i], values[i]);
                }
            catch (IOException ioException)
                {
                // Keys written before the failure stay written; the file may be left partly
                // updated.
                ShowMessage.writeLogOutput("err", ioException.getMessage());
                return false;
                }
            } 
        return true;        
        }    
    
    /**
     * Updates the CIMOM communication protocol by writing the ServerCommunication and
     * DigestAuthentication keys to the configuration file of the CIMOM.  Digest authentication
     * is enabled only for HTTPS; a null or empty protocol is taken as HTTPS.
     * If targetFile is null (default), this method writes to cimom.properties under the
     * cimomLocation directory of the install location.  You may pass in an alternative targetFile to
     * specify a different location of the CIMOM properties file.
     * 
     * @param selectedProtocol - the protocol to write
     * @param targetFile - an alternative configuration file location of the CIMOM
     * @return true if successful or false if failed
     */    
    public static boolean updateCIMOMProtocol(String selectedProtocol, String targetFile)
        {                
        Class c;
        if ((c = icaInstConstClass) == null)
            {
            try
                {
                c = icaInstConstClass = Class.forName("com.ibm.itcins.ica2.ICAInstConst");
                }
            catch (ClassNotFoundException e)
                {
                throw new NoClassDefFoundError(e.getMessage());
                }
            }
        ICAInstConst bundle = (ICAInstConst) BldUtil.instantiate(c.getName());
        
        if (targetFile == null)
            {            
            targetFile = FileUtils.createFileName(FileUtils.createFileName(ICAInstGlobals.getServices()
                .resolveString("$P(absoluteInstallLocation)"), bundle.getString("cimomLocation")),
                "cimom.properties");
            }
        boolean retVal = true;
        
        if (selectedProtocol == null || selectedProtocol.length() == 0)
            selectedProtocol = "HTTPS";
        
        // The comparison is case-sensitive, so "https" writes that value but sets
        // DigestAuthentication to false.
        boolean digestAuthentication = selectedProtocol.equals("HTTPS");
        ICAProfileParser profParser = new ICAProfileParser();        
        
        try
            {
            // ServerCommunication is written first; if the second write fails, the protocol
            // changes without the matching DigestAuthentication value.
            profParser.setProfileString(targetFile, null, "ServerCommunication", selectedProtocol);            
            profParser.setProfileString(
                targetFile, null, "DigestAuthentication", new Boolean(digestAuthentication).toString());
            }
        catch (IOException ioException)
            {
            ShowMessage.writeLogOutput("err", ioException.getMessage());
            retVal = false;
            }
         
        return retVal;        
        }    
    
    /**
     * Updates the CIMOM port values by writing to the configuration file of the CIMOM.
     * If targetFile is null (default), this method writes to cimom.properties under the
     * cimomLocation directory of the install location.  You may pass in an alternative targetFile to
     * specify a different location of the CIMOM properties file.
     * The keys of the specified configuration file are assumed to be an array defined by the 
     * cimomPortsKeys constant in the ICAInstConst class.
     * If the values parameter is null or empty, this method will throw an IllegalArgumentException.
     * 
     * @param values - an array of CIMOM ports values to write
     * @param targetFile - an alternative configuration file location of the CIMOM
     * @return true if successful or false if failed
     */        
    public static boolean updateCIMOMPorts(String[] values, String targetFile)
        {                
        return updateCIMOMPorts(null, values, targetFile);
        }    
    
    
    /* Functions to panels defined by the user to ports values */
    /**
     * Returns an array of CIMOM port strings defined by the user on the panel.
     * If the array of keys to search for is null or empty then this method assumes the keys are
     * an array defined by the cimomPortsKeys constant in the ICAInstConst class.
     * This method obtains the port value strings by calling their respective "getters" defined
     * in the CIMObjectManagerPortsPanel class.  The port values are extracted in the order of the array
     * of keys passed in; the values returned in this method preserves this ordering.
     *
     * @param beanProperties - an array of CIMOM port strings to read from the panel
     * @return an array of CIMOM port values from the panel, this array will preserve the order
     *         of the array of keys passed in.
     */
    public static String[] getUserCIMOMPorts(String[] beanProperties)
        {
        if (beanProperties == null || beanProperties.length == 0)
            {
            Class c;
            if ((c = icaInstConstClass) == null)
                {
                try
                    {
                    c = icaInstConstClass = Class.forName("com.ibm.itcins.ica2.ICAInstConst");
                    }
                catch (ClassNotFoundException e)
                    {
                    throw new NoClassDefFoundError(e.getMessage());
                    }                
                }
            ICAInstConst bundle = (ICAInstConst) BldUtil.instantiate(c.getName());
            beanProperties = bundle.getStringArray("cimomPortsKeys");
            }
        
        String[] values = new String[beanProperties.length];
        
        String beanId = "cimObjectManagerPorts";        
        // Without the ports panel in the wizard tree, every entry stays null.
        Object wb = ICAInstGlobals.getWizard().getWizardTree().findWizardBean(beanId);
        
        if (wb != null && wb instanceof CIMObjectManagerPortsPanel)
            {
            CIMObjectManagerPortsPanel panel = (CIMObjectManagerPortsPanel)wb;
            for (int i=0; i< beanProperties.length; i++)
                {
                // Each key names a getter on the panel, e.g. "Port" calls getPort(); a missing
                // getter or a non-String result leaves that slot null.
                String getterMethodName = new StringBuffer("get").append(beanProperties[i]).toString();
                try
                    {
                    Class c;
                    if ((c = panelClass) == null)
                        {
                        try
                            {
                            c = panelClass = Class.forName  
                                    ("com.ibm.itcins.ica2.panels.CIMObjectManagerPortsPanel");
                            }
                        catch (ClassNotFoundException e)
                            {
                            throw new NoClassDefFoundError(e.getMessage());
                            }
                        }                    
                    
                    
                    // The panel class is looked up by name rather than using wb.getClass(), so
                    // getters declared only on a subclass are not found.
                    Object obj = c.getMethod(getterMethodName, null).invoke(panel, null);
                    
                    if (obj != null && obj instanceof String)
                        values[i] = (String)obj;
                    }
                catch (Exception e)
                    {
                    
                    }
                }
            }        
        return values;
        }
    
    /**
     * Returns an array of CIMOM port strings defined by the user on the panel.
     * This method duplicates the beavior when user passes in a null or empty
     * array.
     *
     * @return an array of CIMOM port values from the panel, this array will preserve the order
     *         of the array of keys passed in.
     */
    public static String[] getUserCIMOMPorts()
        {        
        return getUserCIMOMPorts(null);
        }

    /**
     * Returns the Communication Protocol chosen on the panel (HTTPS by default)
     */
    public static String getUserCimomDefaultProtocol()
        {        
        String beanId = "cimObjectManagerPorts";        
        String protocol = null;
        
        Object wb = ICAInstGlobals.getWizard().getWizardTree().findWizardBean(beanId);            
        if (wb != null && wb instanceof CIMObjectManagerPortsPanel)
            {
            CIMObjectManagerPortsPanel panel = (CIMObjectManagerPortsPanel)wb;
            protocol = panel.getServerCommunication();            
            }
        
        
        // An empty protocol from the panel is treated as unset, matching updateCIMOMProtocol.
        if (protocol == null || protocol.length() == 0 )
            protocol = "HTTPS";
        
        return protocol;
        
        }
    
    }
