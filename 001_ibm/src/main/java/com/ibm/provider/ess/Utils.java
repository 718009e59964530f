/*
 * Static helpers that translate host profiles between four parallel 33-entry tables and a
 * lowercase name-to-index map, cache port profiles fetched through a device connection's
 * configuration advisor, check storage setting properties against fixed values, turn rank IDs into
 * bit positions in pool byte masks, and format debug lines for internal calls and their results.
 * The table methods share one index, the host profile number, and use 100 for not found.
 * fillPortProfileTable must run before getPortProfile can return anything, because the shared
 * cache stays null until a fill succeeds. The remaining helpers hold no state of their own.
 */
package com.ibm.provider.ess;

import com.ibm.cim.CIMProperty;
import com.ibm.cim.UnsignedInt16;
import com.ibm.cim.UnsignedInt8;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.ess.connection.NIConnection;
import com.ibm.provider.ess.connection.NIConnectionManager;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.ca.NIConfigurationAdvisor;
import com.ibm.storage.ess.ni.ca.NIPortProfile;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.option.config.NIDataType;
import com.ibm.storage.ess.ni.option.config.NIDataType3380;
import com.ibm.storage.ess.ni.option.config.NIDataType3390;
import com.ibm.storage.ess.ni.option.config.NIDataTypeBlock512;
import com.ibm.storage.ess.ni.option.config.NIDataTypeBlock520Protected;
import com.ibm.storage.ess.ni.option.config.NIDataTypeBlock520Unprotected;

import java.math.BigInteger;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Utility class.
 *
 */
public class Utils implements EssProviderConstants {

    /**
     * Masks ordered most significant bit first, so bit index 0 is 0x80 of a byte and index 7 is
     * 0x01; setBitIndexInMask and getBitIndexesFromMask both read this table, which keeps their
     * numbering consistent with each other.
     */
    private static int[] maskByte = { 0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01 };
    
    /**
     * Returned by every host profile lookup that finds nothing; at 100 it lies past the end of the
     * 33-entry tables, which getInstanceIDForESSProfile relies on to turn it into an empty string.
     */
    private static final int INVALID_HOST_PROFILE   = 100;
    /**
     * Client type returned by getClientTypeFromTS when the index is at or past the end of
     * clientTypeMap.
     */
    private static final int UNKNOWN_CLIENT_TYPE    = 0;

    
    /**
     * One indentation level of four spaces; buildTabs repeats it inset times, and the logging
     * helpers add one more level before nested lines.
     */
    protected static final String tabStr            = "    ";
    
    //  portProfileTable contains a mapping from the string representation of the
    //  port profile to the actual port profile
    private static Hashtable portProfileTable       = null;
    
    //  hostType contains a mapping from the other client descriptions in the ESS profile to the client type
    private static final HashMap hostType = new HashMap();
    
    /**
     * Keys are all lowercase so getProfileFromOtherCTDescription can match after lowercasing its
     * input; each value is a host profile index into the tables below, so the key mapped to 6 is
     * also the name at index 6 of hostTypeArray2105. All values are distinct, which lets
     * getOtherClientDescriptionFromTS find at most one key for an index.
     */
    static 
    {
        hostType.put("aix"              , new Integer(0));                  // AIX
        hostType.put("linux"            , new Integer(6));                  // Linux (Intel)
        hostType.put("linuxppc"         , new Integer(7));                  // Linux (PPC)       
        hostType.put("linux390"         , new Integer(8));                  // Linux (S/390)
        hostType.put("solaris251"       , new Integer(13));                 // Solaris 2.51
        hostType.put("solaris26"        , new Integer(14));                 // Solaris 2.6 or higher
        hostType.put("sanfilesystemaix" , new Integer(16));                 // SAN File System (AIX MDS)
        hostType.put("sanfilesystemlinux" , new Integer(17));               // SAN File System (Linux MDS)
        hostType.put("os400"            , new Integer(12));
        hostType.put("os400_b"          , new Integer(21));
        hostType.put("nt4"              , new Integer(10));
        hostType.put("win2003"          , new Integer(32));
        hostType.put("win2000"          , new Integer(31));
        hostType.put("plinux"           , new Integer(22));                 // pLinux
        hostType.put("fujitsu"          , new Integer(23));                 // Fujitsu   (Solaris)
        hostType.put("amdlinuxrhel"     , new Integer(24));                 // AMD       (Linux RHEL)
        hostType.put("amdlinuxsuse"     , new Integer(25));                 // AMD       (Linux SuSE)
        hostType.put("linuxrhel"        , new Integer(27));                 // Intel     (Linux RHEL)
        hostType.put("linuxsuse"        , new Integer(28));                 // Intel     (Linux SuSE)
        hostType.put("linuxrf"          , new Integer(29));                 // Intel     (Linux Red Flag)
        hostType.put("linuxdt"          , new Integer(30));                 // Intel     (Linux Desktop)                 
    }
    
    /**
     * Names in the 2105 scheme, indexed by host profile number; getHostProfile searches it
     * case-insensitively and getESSProfile reads it directly. Indexes 22 to 32 are blank, meaning
     * the profile has no name here, which getSettingType reads as the setting not existing for
     * 2105. An empty search string matches the first blank slot, index 22.
     */
    private static final String[] hostTypeArray2105                     = { "aix",
                                                                            "dgux",
                                                                            "dynix",
                                                                            "hpux",
                                                                            "irix",
                                                                            "iscsigate",
                                                                            "linux",
                                                                            "linuxppc",
                                                                            "linux390",
                                                                            "netware",
                                                                            "nt4",
                                                                            "openvms",
                                                                            "os400",
                                                                            "solaris251",
                                                                            "solaris26",
                                                                            "tru64",
                                                                            "newport_a",                                //  IBM SAN File System (AIX MDS)
                                                                            "newport_b",                                //  IBM SAN File System (Linux MDS)
                                                                            "lodestone",                                //  IBM SAN Volume Controller
                                                                            "sunmpxio",                                 //  Sun Clustering using MPxIO
                                                                            "vmware",                                   //  VMWare ESX
                                                                            "os400_b" ,                                 //  AS/400 for V5R3 and later
                                                                            "",
                                                                            "",
                                                                            "",
                                                                            "",
                                                                            "",
                                                                            "",
                                                                            "",
                                                                            "",
                                                                            "",
                                                                            "",
                                                                            ""
                                                                            };
    
    /**
     * Display names in the NNN scheme under the same index as hostTypeArray2105; blank slots mark
     * profiles with no NNN name. Because blanks start at index 1, an empty search string with
     * isNNN true returns 1.
     */
    private static final String[] hostTypeArrayNNN                      = { "IBM pSeries - AIX",                        //  AIX
                                                                            "",                                         //  DGUX
                                                                            "",                                         //  Dynix
                                                                            "HP - HP/UX",                               //  HPUX
                                                                            "SGI - IRIX",                               //  IRIX
                                                                            "",                                         //  iSCSI GW
                                                                            "",
                                                                            "IBM iSeries - iLinux",                     //  Linux PPC
                                                                            "IBM iSeries - zLinux",                     //  Linux 390
                                                                            "Novel",                                    //  Net Ware
                                                                            "",                                         //  "Intel - Win NT"
                                                                            "HP - Open VMS",                            //  OpenVMS
                                                                            "IBM iSeries - OS/400",                     //  OS/400
                                                                            "",                                         //  Solaris 251
                                                                            "SUN - Solaris",                            //  Solaris 26
                                                                            "HP - Tru64",                               //  Tru64
                                                                            "IBM pSeries - AIX/SanFS",                  //  AIX/SanFS
                                                                            "IBM pSeries - Linux/SanFS",                //  Linux/SanFS
                                                                            "San Volume Controller",                    //  SANVolController
                                                                            "",                                         //  SunMPXIO
                                                                            "VMWare",                                   //  VMWare
                                                                            "",
                                                                            "IBM pSeries - pLinux",
                                                                            "Fujitsu - Solaris",
                                                                            "AMD - Linux RHEL",
                                                                            "AMD - Linux Suse",
                                                                            "Apple - OSX",
                                                                            "Intel - Linux RHEL",
                                                                            "Intel - Linux Suse",
                                                                            "Intel - Linux Red Flag",
                                                                            "Intel - Linux Desktop",
                                                                            "Intel - Windows 2000",
                                                                            "Intel - Windows 2003"
                                                                            };
    
    /**
     * Instance ID for each host profile index; getHostProfileForInstanceID matches these exactly
     * and case-sensitively. Its 33 entries line up with both name tables and with clientTypeMap,
     * so one index addresses all four.
     */
    private static final String[] hostTypeInstanceIDs                   = { "AIX",                                      //  AIX
                                                                            "DGUX",                                     //  DGUX
                                                                            "Dynix",                                    //  Dynix
                                                                            "HPUX",                                     //  HPUX
                                                                            "Irix",                                     //  IRIX
                                                                            "Cisco iSCSI Storage Router",               //  iSCSI GW
                                                                            "Linux",
                                                                            "Linux PPC",                                //  Linux PPC
                                                                            "Linux 390",                                //  Linux 390
                                                                            "Netware",                                  //  Net Ware
                                                                            "Microsoft Windows",                        //  "Intel - Win NT"
                                                                            "OpenVMS",                                  //  OpenVMS
                                                                            "OS400",                                    //  OS/400
                                                                            "Solaris 251",                              //  Solaris 251
                                                                            "Solaris 26",                               //  Solaris 26
                                                                            "Tru64",                                    //  Tru64
                                                                            "SANFileSystemAIX",                         //  AIX/SanFS
                                                                            "SANFileSystemLinux",                       //  Linux/SanFS
                                                                            "SANVolController",                         //  SANVolController
                                                                            "SunMPXIO",                                 //  SunMPXIO
                                                                            "VMware",                                   //  VMWare
                                                                            "OS400_B",
                                                                            "PLinux",
                                                                            "Fujitsu",
                                                                            "AMDLinuxRhel",
                                                                            "AMDLinuxSuse",
                                                                            "AppleOSX",
                                                                            "LinuxRhel",
                                                                            "LinuxSuse",
                                                                            "LinuxRF",
                                                                            "LinuxDT",
                                                                            "Win2000" ,
                                                                            "Win2003"
                                                                            };
    
    //  clientTypeMap maps a host profile index to its client type
    private static final int[] clientTypeMap                            = { 9,                                          //  (0)
                                                                            10,                                         //  (1)
                                                                            11,                                         //  (2)
                                                                            4,                                          //  (3)
                                                                            12,                                         //  (4)
                                                                            13,                                         //  (5)
                                                                            14,                                         //  (6)
                                                                            14,                                         //  (7)
                                                                            14,                                         //  (8)
                                                                            7,                                          //  (9)
                                                                            15,                                         //  (10)
                                                                            5,                                          //  (11)
                                                                            16,                                         //  (12)
                                                                            3,                                          //  (13)
                                                                            3,                                          //  (14)
                                                                            6,                                          //  (15)
                                                                            9,                                          //  (16)
                                                                            14,                                         //  (17)
                                                                            32770,                                      //  (18)
                                                                            32790,                                      //  (19)
                                                                            32780,                                      //  (20)
                                                                            16,                                         //  (21)
                                                                            14,                                         //  (22)
                                                                            3,                                          //  (23)
                                                                            14,                                         //  (24)
                                                                            14,                                         //  (25)
                                                                            32800,                                      //  (26)
                                                                            14,                                         //  (27)
                                                                            14,                                         //  (28)
                                                                            14,                                         //  (29)
                                                                            14,                                         //  (30)
                                                                            15,                                         //  (31)
                                                                            15                                          //  (32)
                                                                            } ;
    
    /**
     * Rebuilds the shared port profile cache for the device whose API address and ESS ID are in
     * dc; dc.apiRelatedObj must be an NIESSID, or the cast throws before any connection is taken.
     * Every path that obtained a connection releases it before returning. When the advisor is
     * missing, throws or returns null, any table from an earlier fill stays in place, because the
     * new Hashtable is assigned only after a non-null list has come back.
     */
    public static void fillPortProfileTable(DeviceConfiguration dc)
    {
        
        String apiIpAddress = dc.apiIpAddress;
        // essId is used only in the log messages of the failure paths.
        String essId = ((NIESSID)dc.apiRelatedObj).toString();
        
        // The connection is looked up by API address; when none comes back, only an error is
        // logged and there is nothing to release.
        NIConnection conn = NIConnectionManager.getInstance().getConnection(apiIpAddress);
        
        if(conn != null)
        { 
            // A connection that fails checkNiConnection was still obtained, so it is released in
            // the else branch below.
            if(conn.checkNiConnection())
            {
                // advisor type 0 is the configuration advisor
                NIConfigurationAdvisor configAdvisor = (NIConfigurationAdvisor)conn.getNIAdvisor((byte) 0);
                
                if(configAdvisor != null)
                {
                    // Retrieve the port profiles.
                    List portProfiles = null;
                    // Any exception from the advisor is logged and ends the method after releasing
                    // the connection, leaving portProfileTable unchanged.
                    try
                    {
                        portProfiles = configAdvisor.getPortProfiles();
                    }
                    catch(Exception e)
                    {
                        TransactionThread.log.exception(e);
                        TransactionThread.log.debugError("NILogicalConfigurationAdvisor.getPortProfiles() threw an exception. Unable to fill portProfileTable.", conn);
                        conn.release();
                        return;
                    }
                    // A null list is treated like a failure: logged, connection released, old
                    // table kept.
                    if(portProfiles == null)
                    {
                        TransactionThread.log.debugError("NILogicalConfigurationAdvisor.getPortProfiles() returned null. Unable to fill portProfileTable.", conn);
                        conn.release();
                        return;
                    }
                    
                    // The table is replaced rather than cleared, so entries from an earlier fill
                    // do not survive; isPortProfileTableFilled reports false until the first put
                    // below.
                    Utils.portProfileTable = new Hashtable();
                    
                    //  fill the hashtable using the String representation of the profile as a key
                    //  and the portProfile as the value
                    Iterator iterPP = portProfiles.iterator();
                    while(iterPP.hasNext())
                    {
                        NIPortProfile portProfile = (NIPortProfile)iterPP.next();
                        // The key is the profile's string form from getPortProfile(); if two
                        // profiles share that string, the one later in the list wins because put
                        // overwrites.
                        Utils.portProfileTable.put(portProfile.getPortProfile(),portProfile);
                    }
                    
                    TransactionThread.log.debugMessage("PortProfile table successfully filled.", null);
                    
                    // Released only after the whole list has been copied into the table.
                    conn.release();
                  
                }
                else
                {
                    // Reached when advisor type 0 gives null; the connection is still released.
                    TransactionThread.log.debugError(new StringBuffer().append("Cannot retrieve ConfigurationAdvisor to fill NIPortProfile table for ")
                            .append(essId).toString(), apiIpAddress);
                    conn.release();
                }
            }
            else
            {
                TransactionThread.log.debugError(new StringBuffer().append("Cannot connect to internal services to fill NIPortProfile table for ")
                        .append(essId).toString(), apiIpAddress);
                conn.release();
            }
        }
        else // Cannot retrieve connection and necessary information
        {
            // No release here because no connection object exists on this path.
            TransactionThread.log.debugError(new StringBuffer().append("Cannot retrieve connection to fill NIPortProfile table for ")
                    .append(essId).append(" at ").append(apiIpAddress).toString(), apiIpAddress);
        }
    }
    
    /**
     * Returns null in two cases: the cache was never filled, which is logged, or no profile has
     * exactly this string as its key. Lookup uses Hashtable key equality, so case and spacing must
     * match the string the profile reported during the fill.
     */
    public static NIPortProfile getPortProfile(String pp_string)
    {
        if(portProfileTable != null)
            return(NIPortProfile)portProfileTable.get(pp_string);
        
        TransactionThread.log.debugError("PortProfile table is null, cannot get desired object.", null);
        return null;
    }
    
    public static boolean isPortProfileTableFilled()
    {
        // An empty table counts as not filled, so an advisor returning an empty list leaves this
        // false even after fillPortProfileTable completed.
        return(portProfileTable != null && !portProfileTable.isEmpty());
    }
    
    /**
     * Linear search of the chosen name table, ignoring case, returning the first matching index; a
     * name stored at index 3 returns 3 whatever its case. A null name never matches, since
     * equalsIgnoreCase(null) is false, and yields INVALID_HOST_PROFILE.
     */
    public static int getHostProfile(boolean isNNN, String hostProfile)
    {
        // isNNN picks which naming scheme the name belongs to; the returned index is valid in
        // every parallel table either way.
        String[] hpArray = isNNN ? hostTypeArrayNNN : hostTypeArray2105;
        
        for(int i=0;i<hpArray.length;i++)
        {
            if(hpArray[i].equalsIgnoreCase(hostProfile))
                return i;
        }
        
        return INVALID_HOST_PROFILE;
        
    }
    
    /**
     * Returns the client type associated to the given otherClientDescription field of the HostClientsetting,
     * or null if the value is not well known
     */
    public static Integer getProfileFromOtherCTDescription(String otherCTDescription)
    {
        // otherCTDescription must be non-null because it is lowercased before the lookup;
        // mixed-case input then matches the lowercase keys, and anything not in hostType gives
        // null.
        return (Integer) hostType.get(otherCTDescription.toLowerCase());
    }
    
    /**
     * The description wins when it names a known key: its index is returned even if clientType
     * points elsewhere. Otherwise clientTypeMap is searched for clientType and the lowest matching
     * index is returned, so client type 14 gives 6 and client type 9 gives 0. A client type
     * present nowhere, such as 1, returns INVALID_HOST_PROFILE.
     */
    public static int getProfileFromCTAndOtherCTDescription (int clientType, String otherCTDescription) {
        Integer ct = null;
        
        if (otherCTDescription != null) {
            // test if a profile can be infered from otherCTDescription
            ct = getProfileFromOtherCTDescription (otherCTDescription);
        }
        
        if (ct != null) {
            // return the profile infered from otherCTDescription
            return ct.intValue();
        }
        else {
            // get the profile from the clientType of the StorageSetting
            
            for ( int i = 0;  i < clientTypeMap.length; i++)
            { 
                // Several indexes share a client type (14 appears at 6, 7, 8, 17 and more), so
                // this loop's ascending order decides which profile is returned.
                if(clientTypeMap[i] == clientType) 
                {
                    return i;
                }
            }
            
            return INVALID_HOST_PROFILE;
        }
    }
    
    /**
     * Reads the name table directly, so hostProfile must be 0 to 32; INVALID_HOST_PROFILE or a
     * negative value throws ArrayIndexOutOfBoundsException. A blank result means the profile has
     * no name in that scheme.
     */
    public static String getESSProfile(boolean isNNN, int hostProfile)
    {
        return isNNN ? hostTypeArrayNNN[hostProfile] : hostTypeArray2105[hostProfile] ; 
    }
    
    public static String getInstanceIDForESSProfile(boolean isNNN, String hostProfile)
    {
        // Turns a scheme-specific name into the shared index, e.g. the name at index 14 of the
        // chosen table leads to hostTypeInstanceIDs[14].
        int profile = getHostProfile(isNNN, hostProfile);
        
        // An unknown name yields INVALID_HOST_PROFILE (100), which exceeds the 33-entry length, so
        // the caller gets an empty string instead of an index error.
        if(profile > Utils.hostTypeArray2105.length)
        {
            return "";
        }
        
        return hostTypeInstanceIDs[profile];
        
    }
    
    /**
     * Direct table read, so hostProfile must be 0 to 32, as with getESSProfile.
     */
    public static String getInstanceIDForHostProfile(int hostProfile)
    {
        return hostTypeInstanceIDs[hostProfile];
    }
    
    /**
     * Translates a host profile index into its client type, e.g. 18 gives 32770 and 6 gives 14.
     * Indexes at or past 33 return UNKNOWN_CLIENT_TYPE (0); only the upper bound is tested, so a
     * negative index throws.
     */
    public static int getClientTypeFromTS(int TSClientType){
        
        if(TSClientType >= Utils.clientTypeMap.length)
        {
            return UNKNOWN_CLIENT_TYPE;
        }
        
        return clientTypeMap[TSClientType];
    }
    
    /**
     * Reverse lookup in hostType for the key whose index equals TSClientType. Every value in the
     * map is distinct, so HashMap iteration order cannot change the answer; an index with no key,
     * such as 1, gives null.
     */
    public static String getOtherClientDescriptionFromTS(int TSClientType) {
        Set entries = Utils.hostType.keySet();
        String key;
        Integer value;
        String otherClientDescription = null;
        
        for (Iterator it = entries.iterator();  it.hasNext();) {
            key = (String) it.next();
            value = (Integer)Utils.hostType.get(key);
            // The value null check keeps intValue from throwing on a null map entry; the map built
            // above holds none.
            if((value != null) && (value.intValue() == TSClientType)) {
                otherClientDescription = key;
                break;
            }
        }
        
        return otherClientDescription;
    }
    
    /**
     * Long description for host profile indexes 0 to 32; any other value matches no case and null
     * is returned.
     */
    public static String getDescriptionFromTS(int TSClientType){
        
        String strClientType = null;
        
        switch(TSClientType)
        {
            case 0: strClientType = "IBM pSeries, RS/6000 and RS/6000 SP Servers (AIX)";
            break;
            case 1: strClientType = "DGUX";
            break;
            case 2: strClientType = "IBM NUMA-Q Servers (DYNIX/ptx)";    
            break;
            case 3: strClientType = "HP Servers (HP-UX)";
            break;
            case 4: strClientType = "SGI Origin Servers (IRIX)";
            break;
            case 5: strClientType = "Cisco iSCSI Gateway";
            break;
            case 6: strClientType = "Intel-based Servers (Linux)";
            break;
            case 7: strClientType = "IBM iSeries/pSeries Servers (Linux)";
            break;
            case 8: strClientType = "IBM zSeries Servers (Linux)";    
            break;
            case 9: strClientType = "Intel-based Servers (Novell Netware)";
            break;
            case 10: strClientType = "Intel-based Servers (Microsoft Windows NT4)";
            break;
            case 11: strClientType = "HP AlphaServer (OpenVMS)";
            break;
            case 12: strClientType = "IBM AS/400 (V3R7 to V5R2)";   
            break;
            case 13: strClientType = "Solaris 2.51";
            break;
            case 14: strClientType = "Sun Servers (Solaris 2.6 or higher)";
            break;
            case 15: strClientType = "HP AlphaServer (Tru64 UNIX)";
            break;
            case 16: strClientType = "IBM SAN File System (AIX MDS)";
            break;
            case 17: strClientType = "IBM SAN File System (Linux MDS)";
            break;
            case 18: strClientType = "IBM SAN Volume Controller";
            break;
            case 19: strClientType = "Sun Clustering using MPxIO";
            break;    
            case 20: strClientType = "VMware ESX";
            break;    
            case 21: strClientType = "IBM AS/400 (V5R3 or higher)";
            break;              
            case 22: strClientType = "IBM pSeries, RS/6000 and RS/6000 SP Servers (pLinux)";
            break;                 
            case 23: strClientType = "Fujitsu Servers (Solaris)";
            break;   
            case 24: strClientType = "AMD Servers (Linux RHEL)";
            break; 
            case 25: strClientType = "AMD Servers (Linux Suse)";
            break; 
            case 26: strClientType = "Apple Servers";
            break;   
            case 27: strClientType = "Intel-based Servers (Linux RHEL)";
            break;   
            case 28: strClientType = "Intel-based Servers (Linux Suse)";
            break;   
            case 29: strClientType = "Intel-based Servers (Linux Red Flag)";
            break;   
            case 30: strClientType = "Intel-based Servers (Linux Desktop)";
            break;   
            case 31: strClientType = "Intel-based Servers (Microsoft Windows 2003)";
            break;  
            case 32: strClientType = "Intel-based Servers (Microsoft Windows 2003)";
            break;  
        }
                
        return strClientType;
    }
    

    // bit 1: setting exists for 2105, bit 2: setting exists for the NNN types
    public static int getSettingType(String settingInstanceID)
    {
        // Sets one flag per scheme whose name at the instance ID's index is non-blank: index 0 has
        // both names and gives 3, index 1 has only a 2105 name and gives 1, index 22 has only an
        // NNN name and gives 2. An unknown or null instance ID returns 0.
        int retValue = 0;
        
        int hostProfile = getHostProfileForInstanceID(settingInstanceID);
        
        // Guards the two array reads below, which would throw for index 100.
        if(hostProfile != INVALID_HOST_PROFILE)
        {
        
            if(! hostTypeArray2105[hostProfile].equals(""))
            {
                retValue|=1;
            }
            
            if(! hostTypeArrayNNN[hostProfile].equals(""))
            {
                retValue|=2;
            }
        }
        
        return retValue;
        
    }
    
    /**
     * Exact, case-sensitive match against hostTypeInstanceIDs returning the index; null or
     * unmatched IDs give INVALID_HOST_PROFILE, which getSettingType checks for before indexing.
     */
    public static int getHostProfileForInstanceID(String instanceID)
    {
        if (instanceID != null)
        {
            for(int i = 0; i < hostTypeInstanceIDs.length; i++)
            {
                if(hostTypeInstanceIDs[i].equals(instanceID))
                {
                    return i;
                }
            }
        }

        return INVALID_HOST_PROFILE;
    }
    
    /**
     * Size by data type class: 512 for NIDataTypeBlock512 and for both 520 types, 849960 for
     * NIDataType3390, 711960 for NIDataType3380, and 0 for null or any other type. Because
     * instanceof is used, a subclass of one of these classes gets that class's value.
     */
    public static int getBlockOrCylSize(NIDataType volType)
    {
        int blockOrCylSize = 0 ;      
        
        if(null == volType)
        {
            return blockOrCylSize;
        }
        
        if (volType instanceof NIDataTypeBlock512)
        {
            blockOrCylSize=512;
        }
        else if (  (volType instanceof NIDataTypeBlock520Protected) ||
                   (volType instanceof NIDataTypeBlock520Unprotected) )
        {   
            blockOrCylSize=512;
        }
        else if (volType instanceof NIDataType3390)
        {
            blockOrCylSize= 849960;
        }
        else if(volType instanceof NIDataType3380)
        {
            blockOrCylSize= 711960 ;
        }
        return blockOrCylSize;
    }
    
    /**
     * Resolves up to two addresses and joins their names with ";". InetAddress.toString gives
     * "name/address" with an empty name part when no lookup was made, so the first "/" token is
     * the host name, or the literal address itself when the input was an address. A first input
     * that resolves as name "a" plus an empty second input gives "a".
     */
    public static String getDNS(String firstIP, String secondIP)
    {
        
        String dns = null;
        
        String firstdns = null;
        InetAddress addr1 = null;
        String tmpStr = null;
        
        String seconddns = null;
        try
        {
            
            if(firstIP != null)
            {
                addr1 = InetAddress.getByName(firstIP);
                if (addr1 == null)
                {
                    dns = "localhost";
                } 
                else 
                {
                    tmpStr = addr1.toString();
                    
                    StringTokenizer tokens = new StringTokenizer(tmpStr, "/");
                    
                    if (tokens.hasMoreTokens())
                    {
                        firstdns = tokens.nextToken();
                        
                        // Only the loopback literal is renamed; other addresses are kept as they
                        // are.
                        if (firstdns.equals("127.0.0.1"))
                        {
                            firstdns = "localhost";
                            
                        }
                        
                        dns = firstdns;
                    }
                    
                }
            }
            
            // The second input is skipped when null or empty; otherwise its name is appended after
            // ";" to whatever dns already holds.
            if(secondIP != null &&  (secondIP.length() != 0))
            {
                addr1 = InetAddress.getByName(secondIP);
                if (addr1 == null)
                {
                    dns += (";" + "localhost");
                } 
                else 
                {
                    tmpStr = addr1.toString();
                    
                    StringTokenizer tokens = new StringTokenizer(tmpStr, "/");
                    
                    if (tokens.hasMoreTokens())
                    {
                        seconddns = tokens.nextToken();
                        
                        if (seconddns.equals("127.0.0.1"))
                        {
                            seconddns = "localhost";
                            
                        }
                        
                        dns += (";" + seconddns);
                    }
                    
                }                    
            }
            
        }
        catch (Exception e)
        {
            // A failure such as an unknown host is logged and the method returns whatever was
            // built before it, which may be null.
            TransactionThread.log.debug("Failed to get DNS name ", e);
        }
        
        return dns;
        
    }
    
    /**
     * Walks the property vector and checks each known property name against fixed values:
     * NoSinglePointOfFailure must be true, the three PackageRedundancy values 1, the three
     * DeltaReservation values 100, and the three DataRedundancy values 1 for "raid5" or 2 for
     * "raid10". The first null or wrong value is logged with hl as the error code and returns
     * false. Unknown names are ignored, and an empty vector returns true.
     */
    public static boolean checkStgSetting(Vector attr, long hl, String raidType) {
        
        for(int i = 0; i < attr.size(); i++) {
            // Each element must be a CIMProperty; its value is then cast to Boolean, UnsignedInt16
            // or UnsignedInt8 by property name, so a value of another type throws
            // ClassCastException.
            CIMProperty prop = (CIMProperty)attr.elementAt(i);
            if (prop.getName().equals("NoSinglePointOfFailure")) {
                
                if(prop.getValue() == null) {
                    TransactionThread.log.debugError("Error Code " + hl + " -> Invalid StorageSetting (NoSinglePointOfFailure is null)", new Long(hl));
                    return false;
                }
                
                // The null check above covers only the CIMValue wrapper; the inner value is
                // unboxed directly.
                boolean val = ((Boolean)prop.getValue().getValue()).booleanValue();
                
                // NoSinglePointOfFailure must be true
                if (!val) {
                    TransactionThread.log.debugError("Error Code " + hl + " -> Invalid StorageSetting (NoSinglePointOfFailure is invalid)", new Long(hl));
                    return false;
                }
            }
            else if (prop.getName().equals("DataRedundancyMax")) {
                
                if(prop.getValue() == null) {
                    TransactionThread.log.debugError("Error Code " + hl + " -> Invalid StorageSetting (DataRedundancyMax is null)", new Long(hl));
                    return false;
                }
                
                // raidType is compared only in the three DataRedundancy branches, so it must be
                // non-null when such a property is present; for any other RAID string only the
                // null check applies and any number passes.
                if(raidType.equalsIgnoreCase("raid5")) {
                    int val = ((UnsignedInt16)prop.getValue().getValue()).intValue();
                    
                    if (val != 1) {
                        TransactionThread.log.debugError("Error Code " + hl + " -> Invalid StorageSetting for raid5 (DataRedundancyMax is invalid)", new Long(hl));
                        return false;
                    }
                }
                else if (raidType.equalsIgnoreCase("raid10")) {
                    int val = ((UnsignedInt16)prop.getValue().getValue()).intValue();
                    
                    if (val != 2) {
                        TransactionThread.log.debugError("Error Code " + hl + " -> Invalid StorageSetting for raid10 (DataRedundancyMax is invalid)", new Long(hl));
                        return false;
                    }
                }
                
            }
            else if (prop.getName().equals("DataRedundancyMin")) {
                
                if(prop.getValue() == null) {
                    TransactionThread.log.debugError("Error Code " + hl + " -> Invalid StorageSetting (DataRedundancyMin is null)", new Long(hl));
                    return false;
                }
                
                if(raidType.equalsIgnoreCase("raid5")) {
                    int val = ((UnsignedInt16)prop.getValue().getValue()).intValue();
                    
                    // DataRedundancyMin must be 1 for raid5
                    if (val != 1) {
                        TransactionThread.log.debugError("Error Code " + hl + " -> Invalid StorageSetting for raid5 (DataRedundancyMin is invalid)", new Long(hl));
                        return false;
                    }
                }
                else if (raidType.equalsIgnoreCase("raid10")) {
                    int val = ((UnsignedInt16)prop.getValue().getValue()).intValue();
                    
                    // DataRedundancyMin must be 2 for raid10
                    if (val != 2) {
                        TransactionThread.log.debugError("Error Code " + hl + " -> Invalid StorageSetting for raid10 (DataRedundancyMin is invalid)", new Long(hl));
                        return false;
                    }
                }
                
            }
            else if (prop.getName().equals("DataRedundancyGoal")) {
                
                if(prop.getValue() == null) {
                    TransactionThread.log.debugError("Error Code " + hl + " -> Invalid StorageSetting (DataRedundancyGoal is null)", new Long(hl));
                    return false;
                }
                
                if(raidType.equalsIgnoreCase("raid5")) {
                    int val = ((UnsignedInt16)prop.getValue().getValue()).intValue();
                    
                    if (val != 1) {
                        TransactionThread.log.debugError("Error Code " + hl + " -> Invalid StorageSetting for raid5 (DataRedundancyMin is invalid)", new Long(hl));
                        return false;
                    }
                }
                else if (raidType.equalsIgnoreCase("raid10")) {
                    int val = ((UnsignedInt16)prop.getValue().getValue()).intValue();
                    
                    if (val != 2) {
                        TransactionThread.log.debugError("Error Code " + hl + " -> Invalid StorageSetting for raid10 (DataRedundancyMin is invalid)", new Long(hl));
                        return false;
                    }
                }
                
            }
            else if (prop.getName().equals("PackageRedundancyMax")) {
                
                if(prop.getValue() == null) {
                    TransactionThread.log.debugError("Error Code " + hl + " -> Invalid StorageSetting (PackageRedundancyMax is null)", new Long(hl));
                    return false;
                }
                
                // PackageRedundancy values are required to be 1 whatever raidType is.
                int val = ((UnsignedInt16)prop.getValue().getValue()).intValue();
                
                // PackageRedundancyMax must be 1
                if (val != 1) {
                    TransactionThread.log.debugError("Error Code " + hl + " -> Invalid StorageSetting (PackageRedundancyMax is invalid)", new Long(hl));
                    return false;
                }
            }
            else if (prop.getName().equals("PackageRedundancyMin")) {
                
                if(prop.getValue() == null) {
                    TransactionThread.log.debugError("Error Code " + hl + " -> Invalid StorageSetting (PackageRedundancyMin is null)", new Long(hl));
                    return false;
                }
                
                int val = ((UnsignedInt16)prop.getValue().getValue()).intValue();
                
                // PackageRedundancyMin must be 1
                if (val != 1) {
                    TransactionThread.log.debugError("Error Code " + hl + " -> Invalid StorageSetting (PackageRedundancyMin is invalid)", new Long(hl));
                    return false;
                }
            }
            else if (prop.getName().equals("PackageRedundancyGoal")) {
                
                if(prop.getValue() == null) {
                    TransactionThread.log.debugError("Error Code " + hl + " -> Invalid StorageSetting (PackageRedundancyGoal is null)", new Long(hl));
                    return false;
                }
                
                int val = ((UnsignedInt16)prop.getValue().getValue()).intValue();
                
                // PackageRedundancyGoal must be 1
                if (val != 1) {
                    TransactionThread.log.debugError("Error Code " + hl + " -> Invalid StorageSetting (PackageRedundancyGoal is invalid)", new Long(hl));
                    return false;
                }
            }
            
            else if (prop.getName().equals("DeltaReservationMax")) {
                
                if(prop.getValue() == null) {
                    TransactionThread.log.debugError("Error Code " + hl + " -> Invalid StorageSetting (DeltaReservationMax is null)", new Long(hl));
                    return false;
                }
                
                // DeltaReservation values are read as UnsignedInt8, unlike the redundancy values,
                // which are UnsignedInt16.
                int val = ((UnsignedInt8)prop.getValue().getValue()).intValue();
                
                // DeltaReservationMax must be 100
                if (val != 100) {
                    TransactionThread.log.debugError("Error Code " + hl + " -> Invalid StorageSetting (DeltaReservationMax is invalid)", new Long(hl));
                    return false;
                }
            }
            else if (prop.getName().equals("DeltaReservationMin")) {
                
                if(prop.getValue() == null) {
                    TransactionThread.log.debugError("Error Code " + hl + " -> Invalid StorageSetting (DeltaReservationMin is null)", new Long(hl));
                    return false;
                }
                
                int val = ((UnsignedInt8)prop.getValue().getValue()).intValue();
                
                // DeltaReservationMin must be 100
                if (val != 100) {
                    TransactionThread.log.debugError("Error Code " + hl + " -> Invalid StorageSetting (DeltaReservationMin is invalid)", new Long(hl));
                    return false;
                }
            }
            else if (prop.getName().equals("DeltaReservationGoal")) {
                
                if(prop.getValue() == null) {
                    TransactionThread.log.debugError("Error Code " + hl + " -> Invalid StorageSetting (DeltaReservationGoal is null)", new Long(hl));
                    return false;
                }
                
                int val = ((UnsignedInt8)prop.getValue().getValue()).intValue();
                
                // DeltaReservationGoal must be 100
                if (val != 100) {
                    TransactionThread.log.debugError("Error Code " + hl + " -> Invalid StorageSetting (DeltaReservationGoal is invalid)", new Long(hl));
                    return false;
                }
            } 
        }
        
        return true;
    }
    
    /**
     * Splits rankID into low (bits 0 to 3), mid (bits 4 to 7) and high (bits 8 to 13) fields and
     * combines them by system type into a bit index for setBitIndexInMask. Any type string other
     * than "2107" or "1750", including null, gives 0.
     */
    public static int calculateBitIndex(String typeOfManagedSystem, int rankID)
    {  
        int index = 0;
        int low = rankID&0xf;
        int mid = (rankID&0xf0) >> 4;
        int high = (rankID&0x3f00) >> 8;
         
        if ("2107".equals(typeOfManagedSystem))
        {   
            // For "2107" mid is adjusted before being scaled by 4: below 3 it drops by 1, above 3
            // by 2, and exactly 3 stays 3. E.g. rankID 0x0125 has low 5, mid 2 becoming 1, high 1,
            // so 5 + 4 + 16 = 25.
            index = low + ((mid < 3? (mid - 1) : (mid > 3)? (mid - 2):mid) * 4) + (high * 16);
        }
        else if("1750".equals(typeOfManagedSystem))
        {
            // For "1750", e.g. rankID 0x0112 has low 2, mid 1, high 1, so 2 + 4 + 8 = 14.
            index = low + (mid * 4) + (high * 8);
        }
        return index;
    }
    
    /**
     * Sets one bit in place and returns the same array: bit 10 goes to byte 10 / 8 = 1 with
     * maskByte[10 % 8] = 0x20. pool must hold byte bitIndex / 8 and bitIndex must be non-negative,
     * or the array access throws.
     */
    public static byte[] setBitIndexInMask(byte[] pool, int bitIndex) {
        int poolIndex = bitIndex / 8;
        int byteToOr = maskByte[bitIndex % 8];
        pool[poolIndex] |= byteToOr;
        return pool;
    }

    /**
     * Inverse of setBitIndexInMask: bytes are scanned in order and bits most significant first, so
     * the UnsignedInt16 indexes come out ascending; byte 1 equal to 0x20 yields index 10. An empty
     * array yields an empty Vector.
     */
    public static Vector getBitIndexesFromMask(byte[] binary) {
        Vector indexes = new Vector();
        // Loop for each byte
        for (int i=0;i<binary.length;i++) {
            // Loop for each bit
            for (int j=0;j<8;j++) {
                // The byte is sign-extended to an int, but each mask has only one of the low 8
                // bits set, so the test sees just that bit.
                if ((maskByte[j] & binary[i]) != 0) {
                    indexes.add(new UnsignedInt16((i*8)+j));
                }
            }
        }
        return indexes;
    }

    /**
     * Tests whether the leading bytes of the pool bitmask match the requested pool.
     * @param binarypool the pool bitmask
     * @param requestedpool the requested pool values
     * @return true if every requested value is set and equals the corresponding byte
     */
    public static boolean equals(byte[] binarypool, UnsignedInt16[] requestedpool)
    {
        // Compares only the first requestedpool.length bytes, so binarypool must be at least that
        // long; extra bytes are ignored and an empty request returns true.
        for (int i=0;i<requestedpool.length;i++)
        {
            if (requestedpool[i] == null) {
            	return false;
            }
        
            if (binarypool[i] != requestedpool[i].byteValue()) {
            	return false;
            }
        }
    
        return true;
    }
    
    /**
     * Returns the part before the first dot, e.g. "abc.def.ghi" gives "abc"; null or a name
     * without a dot gives null, and a leading dot gives an empty string.
     */
    public static String getServerType(String appName)
    {
        if(appName!=null)
        {
            int iIndex = appName.indexOf(".");
            if(iIndex!=-1)
            {
                return (appName.substring(0,iIndex));
            }
        }
        
        return null;
    }
    
    /**
     * Same output as the four-argument form with no extra indentation.
     */
    public static void showNIMethodParams(String adapting, String methodName, Object params)
    {
        showNIMethodParams(0,adapting, methodName,params);
    }
    
    /**
     * Builds one debug line "Calling adapting.methodName() " followed by a rendering of params,
     * indented by inset levels, and hands it to the transaction log. An NIResourceID array is
     * joined on one line after the simple class name of its first element; other object arrays put
     * each element on its own " * " line and expand nested arrays one level; a lone value is
     * printed with toString.
     */
    public static void showNIMethodParams(int inset, String adapting, String methodName, Object params)
    {
        StringBuffer msg = new StringBuffer();
        String prefix = buildTabs(inset);
        String prefix1 = "\n * ";
        
        String varType;
        
        msg.append(prefix).append("Calling ")
           .append(adapting).append(".").append(methodName)
           .append("() ");
           
        // Null params or a zero-length object array print "No params used"; this is also what
        // guarantees rIDs[0] below exists.
        if (params == null ||
            (params.getClass().isArray() && ((Object[])params).length == 0))
        {
            msg.append("No params used");
        }
        else
        {    
           msg.append("Params: ");
                    
           // This test must come before the Object[] branch, because under array covariance an
           // NIResourceID[] is also an Object[] and would otherwise be printed element by element.
           if (params instanceof NIResourceID[])
           {
               NIResourceID[] rIDs = (NIResourceID[])params;
               
               String tVar = rIDs[0].getClass().getName();
               // lastIndexOf returns -1 for a name with no dot, so startS becomes 0 and the full
               // name is kept; "a.b.C" gives "C".
               int startS = tVar.lastIndexOf(".") + 1; 
               
               varType = tVar.substring(startS);
               
               msg.append(varType).append("[]: ");
               
               String varValues =  array2Str(rIDs, ", ");
                              
               msg.append("[").append(varValues).append("]");
           }
           else if (params instanceof Object[])
           {
        	   Object[] parameters = (Object[])params;
               for (int i = 0; i < parameters.length; i++)
               {
                   if (parameters[i] instanceof Object[])
                   {
                	   // Only one level of nesting is expanded; an array found inside cur is
                	   // appended through its own toString.
                	   Object[] cur = (Object[])parameters[i];
                       for (int j = 0; j < cur.length; j++)
                       {
                           if (cur[j] instanceof NIResourceID)
                           {
                               String tVar = cur[j].getClass().getName();
                               int startS = tVar.lastIndexOf(".") + 1; 
                                   
                               varType = tVar.substring(startS);
                                   
                               msg.append(prefix1).append(prefix).append(tabStr).append(varType)
                                  .append(": ").append(cur[j]);
                           }
                           else
                           {
                               msg.append(prefix).append(prefix1).append(cur[j]);
                           }
                       }
                   }
                   else if (parameters[i] instanceof NIResourceID)
                   {
                       String tVar = parameters[i].getClass().getName();
                       int startS = tVar.lastIndexOf(".") + 1; 
                           
                       varType = tVar.substring(startS);
                           
                       msg.append(prefix).append(prefix1).append(varType)
                          .append(": ").append(parameters[i]);
                   }
                   else 
                   {
                       msg.append(prefix).append(prefix1).append(parameters[i]);
                   }
               }
           }
           else if (params instanceof NIResourceID)
           {
               String tVar = params.getClass().getName();
               int startS = tVar.lastIndexOf(".") + 1; 
                   
               varType = tVar.substring(startS);
                   
               msg.append(prefix).append(prefix1).append(varType)
                  .append(": ").append(params);                       
           }
           else
               msg.append(prefix).append(prefix1).append(params);
        }  
        // Logged at internal-call debug level, the same level logNIResultValue uses for the
        // matching result line.
        TransactionThread.log.debugInternalCall(msg.toString());
    }
    
    public static boolean logNIResultValue(String adapting, String methodName, NIResult value)
    {
        // Wraps the single result in an array so the array form produces both the log text and the
        // return value.
        return logNIResultValue(0,adapting,methodName,new NIResult[] {value});
    }
    
    public static boolean logNIResultValue(int inset, String adapting, String methodName, NIResult value)
    {
        // Delegates to the array form with an indentation of 0.
        return logNIResultValue(0, adapting,methodName,new NIResult[] {value});
    }
    
    public static boolean logNIResultValue(String adapting, String methodName, NIResult[] value)
    {
        return logNIResultValue(0,adapting,methodName,value);
    }
    
    /**
     * Logs "Result from adapting.methodName() is: " plus a status per result, and returns true
     * only when the array is non-null and each element is non-null and successful. An empty array
     * logs "Size is 0 (EMPTY)" and returns true; a failed result is shown by its code through
     * getErrorCodeStr.
     */
    public static boolean logNIResultValue(int inset, String adapting, String methodName, NIResult[] value)
    {
        boolean returnValue = true;
        
        StringBuffer msg = buildNIResultMessageHeader(inset, adapting,methodName);
        
        String prefix = buildTabs(inset);
        
        if (value == null)
        {
            msg.append("NULL result");
            returnValue = false;
        }
        else
        {
            String prefix1 = "\n";
            // With more than one result the count comes first and each entry is prefixed by its
            // position from 0; a single result is written straight after the header.
            if (value.length > 1)
            {
                msg.append("Size is ").append(value.length);
                msg.append(prefix1).append(prefix).append(tabStr);
            }
            else if (value.length == 0)
            {
                msg.append("Size is 0 (EMPTY)");
            }
                
            for (int i = 0; i < value.length; i++)
            {
                if(value.length > 1) msg.append(" ").append(i);
                
                if(value[i] == null){
                    msg.append("NULL");
                    returnValue = false;
                }
                else if(!value[i].isSuccessful()){
                    msg.append(getErrorCodeStr(value[i]));
                    returnValue = false;
                }else{
                    msg.append("SUCCES");
                }
                msg.append(prefix1).append(prefix).append(tabStr);
            }
        }
        
        TransactionThread.log.debugInternalCall(msg.toString());
        return returnValue;
    }
    
    public static boolean logNIResultValue(String adapting, String methodName, double value)
    {
        return logNIResultValue(0,adapting,methodName,value);
    }
    
    /**
     * Logs a numeric result after the same header and always returns true.
     */
    public static boolean logNIResultValue(int inset, String adapting, String methodName, double value)
    {
        StringBuffer msg = buildNIResultMessageHeader(inset, adapting,methodName);
        
        msg.append(value);        
        
        TransactionThread.log.debugInternalCall(msg.toString());
        return true;
    }
    
    /**
     * Shared prefix for both logNIResultValue forms, indented by inset levels.
     */
    private static StringBuffer buildNIResultMessageHeader(int inset, String adapting,String methodName)
    {
        StringBuffer msg = new StringBuffer();
        
        msg.append(buildTabs(inset));
        msg.append("Result from ").append(adapting).append(".")
           .append(methodName).append("() is: ");
        
        return msg;
    }
    
    /**
     * inset 2 gives eight spaces; zero or a negative inset gives an empty string.
     */
    protected static String buildTabs(int inset)
    {
        StringBuffer tabs = new StringBuffer();
        for (int i = 0; i < inset; i++)
            tabs.append(tabStr);
        
        return tabs.toString();
    }
    
    /**
     * Puts the separator only between elements, e.g. {a, b} with ", " gives "a, b"; an empty array
     * gives "", null gives null, and null elements appear as "null".
     */
    protected static String array2Str(Object[] params, String separator)
    {
        if (params == null) return null;
        
        String returnValue = "";
        
        for (int i = 0; i < params.length; i++)
            returnValue += (i == 0 ? "" : separator) + 
                           params[i];
        
        return returnValue;
    }
    
    /**
     * Uppercase hex followed by decimal in parentheses, e.g. code 255 gives "FF (255)" and -1
     * gives "FFFFFFFF (-1)", because Integer.toHexString treats the int as unsigned.
     */
    protected static String getErrorCodeStr(NIResult result)
    {
        String hexRepresentation;
        
        hexRepresentation = Integer.toHexString(result.getCode()).toUpperCase();
        return new StringBuffer().append(hexRepresentation).append(" (")
                                 .append(result.getCode()).append(")")
                                 .toString();
    }
    
    /**
     * Rejects null, names containing "pC_" or "hW_" (case-sensitive), ":" or ",", and names longer
     * than 12 characters; an empty string and a name of exactly 12 characters both pass.
     */
    public static boolean isValidHostName(String hostName){

      if(hostName == null)
        return false;
      
      if(hostName.indexOf("pC_") !=-1)
        return false;
      
      if(hostName.indexOf("hW_") !=-1)
         return false;
      
      if(hostName.indexOf(":") != -1)
          return false;
      
      if(hostName.indexOf(",") != -1)
          return false;
      
      if(hostName.length() > 12 )
          return false;
           
      return true;       
      
    }
    
    /**
     * Applies exactly the same rules as isValidHostName, so a name passes one check only if it
     * passes the other.
     */
    public static boolean isValidControllerName(String ctrlaName)
    {
      if(ctrlaName == null)
          return false;
      
      if(ctrlaName.indexOf("pC_") !=-1)
          return false;
      
      if(ctrlaName.indexOf("hW_") !=-1)
          return false;
      
      if(ctrlaName.indexOf(":") != -1)
          return false;
      
      if(ctrlaName.indexOf(",") != -1)
          return false;
      
      if(ctrlaName.length() > 12 )
          return false;
      
      return true;
    }
    
    /**
     * Checks only the string length against maxlength, then parses base 16 and keeps the low 64
     * bits, so "FFFFFFFFFFFFFFFF" gives -1. A null string throws at the length check, and an empty
     * or non-hex string makes BigInteger throw NumberFormatException.
     */
    public static long hexToLong(String hexValue, int maxlength) throws Exception {
        if (hexValue.length() > maxlength) {
            throw new Exception("hexString longer than specified length");
        }
        return new BigInteger(hexValue, 16).longValue();
    }
  
    /**
     * Positive values go through Long.toHexString; zero and negative values are built from their
     * high and low 32-bit halves, e.g. -1 gives "FFFFFFFFFFFFFFFF" and 0 gives "00". The result is
     * then left-padded with "0" up to reqLenth; a longer result is returned whole, never cut.
     */
    public static String longToHexString(long originLong, int reqLenth){
        
        String result = null;
        
        if(originLong > 0){
          result = Long.toHexString(originLong).toUpperCase();
        }
    else{
          String highStr = Integer.toHexString((int)(originLong>>32)).toUpperCase();
          // 0xFFFFFFFF is the int -1, widened here to a long with all bits set, so the low 32 bits
          // come from the cast to int.
          String lowStr  = Integer.toHexString((int)(originLong&0xFFFFFFFF)).toUpperCase();
          if(originLong != 0){
            // Pads the low half to 8 digits so the halves stay aligned, e.g. -4294967296 has high
            // "FFFFFFFF" and low "0", giving "FFFFFFFF00000000"; zero skips this and keeps "0" +
            // "0".
            lowStr = "00000000".substring(lowStr.length()) + lowStr;
          }
          result = new StringBuffer().append(highStr).append(lowStr).toString();
        }
        
        if(result.length() < reqLenth){
            // Prepends one "0" per missing digit, e.g. "1F" with reqLenth 4 becomes "001F".
            for(int i=result.length();i<reqLenth;i++){
        result = new StringBuffer().append("0").append(result).toString();
            }
        }
        
        return result;
  }
   
}
// end Utils
