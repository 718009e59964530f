package com.ibm.provider.ess;

import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.GenericProvider;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class EssProvider extends GenericProvider implements EssProviderConstants {

  /**
   * Shared by every instance because it is static. Keys are ids and values are DeviceConfiguration
   * objects; Hashtable rejects null keys and values.
   */
  public static Hashtable id2DevConf = new Hashtable();

    // Returns the first two dot-separated parts of the device configuration id.
    private String getModelInformationForChassis(String id) {
        String result = "";
        // The id must already be in id2DevConf. Otherwise dC is null and reading dC.id throws a
        // NullPointerException.
        DeviceConfiguration dC = (DeviceConfiguration)id2DevConf.get(id);
        StringTokenizer stt = new StringTokenizer(dC.id, ".");
        // Stops after two tokens, so "2105.800.75A" gives "2105.800". An id with one part comes
        // back as that part, and an id with no tokens gives "".
        for (int i=0; stt.hasMoreTokens() && i<2; i++) {
            if (i>0) {
                result = result+".";
            }
            result = result + stt.nextToken();
        }
        return result;
    }

    /**
     * Only these three exact, case-sensitive names count as services. Every other name, including
     * a different capitalisation, returns true.
     */
    public boolean isNotService(String className) {
      if (className.equals("CreateOrModifyElementFromStoragePool") 
                    || className.equals("AttachDevice") 
                    || className.equals("RemoveDevice")){
             return false;
      }
     return true;
    }

    /**
     * Case-sensitive match on the five classes that need extra handling; everything else returns
     * false.
     */
    public boolean needProcessing(String className) { 
        if(className.equals("IBMTSESS_SCSIProtocolController")
            || className.equals("IBMTSESS_ProtocolControllerForUnit")
            || className.equals("IBMTSESS_ProtocolControllerForPort")
            || className.equals("IBMTSESS_Privilege")
            || className.equals("IBMTSESS_DiskDrive"))
           return true;
        return false;
    }

    /**
     * Pairs are directional: (A, B) matching does not imply (B, A). Both directions are listed
     * explicitly where both are wanted, so adding one direction leaves the reverse unmatched.
     */
    public boolean needProcessAssoc(String name1, String name2) { 
        if(name1.equals("IBMTSESS_FCPort") && name2.equals("IBMTSESS_SCSIProtocolController"))
            return true;
        if(name1.equals("IBMTSESS_Volume") && name2.equals("IBMTSESS_SCSIProtocolController"))
            return true;

        if (name1.equals("IBMTSESS_ControllerConfigurationService") && name2.equals("IBMTSESS_SCSIProtocolController")) {
            return true;
        }

        if (name1.equals("IBMTSESS_SCSIProtocolController") && name2.equals("IBMTSESS_ControllerConfigurationService")) {
            return true;
        }


        if(name1.equals("IBMTSESS_SCSIProtocolController") && name2.equals("IBMTSESS_Volume"))
            return true;
        if(name1.equals("IBMTSESS_SCSIProtocolController") && name2.equals("IBMTSESS_FCPort"))
            return true;
        if(name1.equals("IBMTSESS_Privilege") && name2.equals("IBMTSESS_LunMaskPrivilegeService"))
            return true;
        if(name1.equals("IBMTSESS_LunMaskPrivilegeService") && name2.equals("IBMTSESS_Privilege"))
            return true;
        if (name1.equals("IBMTSESS_StorageHardwareID") && name2.equals("IBMTSESS_Privilege")) {
            return true;
        } 
        if (name1.equals("IBMTSESS_SCSIProtocolController") && name2.equals("IBMTSESS_Privilege")) {
            return true;
        } 
        if (name1.equals("IBMTSESS_Privilege") && name2.equals("IBMTSESS_SCSIProtocolController")) {
            return true;
        }
        if(name1.equals("IBMTSESS_Volume") && name2.equals("IBMTSESS_StorageSetting"))
            return true;

        if (name1.equals("IBMTSESS_DiskDrive") && name2.equals("IBMTSESS_StorageSystem"))
            return true;

        if (name1.equals("IBMTSESS_DiskDrive") && name2.equals("IBMTSESS_PhysicalPackage"))
            return true;

        if (name1.equals("IBMTSESS_PhysicalPackage") && name2.equals("IBMTSESS_DiskDrive"))
            return true;

        if (name1.equals("IBMTSESS_DiskDrive") && name2.equals("IBMTSESS_Volume"))
            return true;

        if (name1.equals("IBMTSESS_Volume") && name2.equals("IBMTSESS_DiskDrive"))
            return true;

        if (name1.equals("IBMTSESS_DiskDrive") && name2.equals("IBMTSESS_StorageExtent"))
            return true;

        if (name1.equals("IBMTSESS_Privilege") && name2.equals("IBMTSESS_StorageHardwareID")) {
            return true;
        }

        if (name1.equals("IBMTSESS_StorageClientSettingData") && name2.equals("IBMTSESS_StorageHardwareID")) {
            return true;
        }
        if (name1.equals("IBMTSESS_StorageHardwareID") && name2.equals("IBMTSESS_StorageClientSettingData")) {
            return true;
        }

        if (name1.equals("IBMTSESS_StorageHardwareIDManagementService") && name2.equals("IBMTSESS_StorageHardwareID")) {
            return true;
        }

        if (name1.equals("IBMTSESS_StorageHardwareID") && name2.equals("IBMTSESS_StorageHardwareIDManagementService")) {
            return true;
        }
        if (name1.equals("IBMTSESS_Volume") && name2.equals("IBMTSESS_VolumeStatistics")) {
            return true;
        }        
        if (name1.equals("IBMTSESS_VolumeSpace") && name2.equals("IBMTSESS_VolumeSpaceStatistics")) {
            return true;
        }

        if (name1.equals("IBMTSESS_FCPort") && name2.equals("IBMTSESS_FCPortStatistics")) {
            return true;
        }

        if (name1.equals("IBMTSESS_StorageExtent") && name2.equals("IBMTSESS_StorageExtentStatistics")) {
            return true;
        }

        if (name1.equals("IBMTSESS_Cluster") && name2.equals("IBMTSESS_StorageSystem")) {
            return true;
        }
        if (name1.equals("IBMTSESS_StorageSystem") && name2.equals("IBMTSESS_Cluster")) {
            return true;
        }

        if (name1.equals("IBMTSESS_Volume") && name2.equals("IBMTSESS_StorageExtent")) {
            return true;
        }
        if (name1.equals("IBMTSESS_StorageExtent") && name2.equals("IBMTSESS_Volume")) {
            return true;
        }

        return false;
    }

    /**
     * Like the two-argument form, but the association class name in word must also match. Every
     * listed case involves only Privilege and LunMaskPrivilegeService.
     */
    public boolean needProcessAssoc(String name1, String word, String name2) {
        if(name1.equals("IBMTSESS_Privilege") && name2.equals("IBMTSESS_LunMaskPrivilegeService") &&
           word.equals("IBMTSESS_HostedDependency"))
            return true;
        if(name1.equals("IBMTSESS_LunMaskPrivilegeService") && name2.equals("IBMTSESS_Privilege") &&
           word.equals("IBMTSESS_ConcreteDependencyPrivilege"))
            return true;
        if(name1.equals("IBMTSESS_LunMaskPrivilegeService") && name2.equals("IBMTSESS_Privilege") &&
           word.equals("IBMTSESS_ConcreteDependencyPrivilege"))
            return true;
        if(name1.equals("IBMTSESS_LunMaskPrivilegeService") && name2.equals("IBMTSESS_Privilege") &&
           word.equals("IBMTSESS_HostedDependency"))
            return true;
        return false;
    }

    public String processAttribute(String cName, String aName,
        String string, DeviceConfiguration dC, Vector vec) {
        // For these classes, matched case-insensitively, the value passes through unchanged and
        // vec is not touched.
        if(cName.equalsIgnoreCase("IBMTSESS_ProtocolControllerForUnit") ||
           cName.equalsIgnoreCase("IBMTSESS_SCSIProtocolController") || 
           cName.equalsIgnoreCase("IBMTSESS_Privilege")) { 
                return string;
        } else {
            // "ALL" in any case expands to every port of dC. The joined list is returned and the
            // ports are also appended to vec, e.g. ports p1, p2, p3 give "p1,p2,p3".
            if(string.equalsIgnoreCase("ALL")) { 
                Vector tmpVec = getPortVector(dC);
                // getPortVector must return at least one port; an empty vector makes get(0) throw.
                String tmpStr = (String)tmpVec.get(0);
                    for(int i=0; i<tmpVec.size()-1;++i) {
                        tmpStr+=","+(String)(tmpVec.get(i+1));
                    }
                vec.addAll(tmpVec);
                return tmpStr;
            }
            // Only a value with a comma after its first character is split into vec. A single
            // value, or one starting with a comma, is returned without adding anything to vec.
            // StringTokenizer skips empty pieces, so "a,,b" adds "a" and "b".
            if(string.indexOf(",") > 0) {
                StringTokenizer st = new StringTokenizer(string, ",");
                while(st.hasMoreTokens()) {
                    vec.add(st.nextToken());
                }
            }
            return string;
        }
 
    }
}
