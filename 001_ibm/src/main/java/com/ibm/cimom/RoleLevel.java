/*
 * Ranks role names by privilege, from 1 for Support, the highest, down to 6 for None, and compares
 * or checks roles by that rank. compRoles throws CIMException for names it does not know.
 * isAuthorized logs unknown names through TransactionThread.log and returns false. isValidRole
 * accepts every ranked name except Support.
 */
package com.ibm.cimom;

import com.ibm.cim.CIMException;
import com.ibm.http.TransactionThread;

import java.util.HashMap;

// keep this in order from most priveleged to most unprivileged
public class RoleLevel {
  public static String SUPPORT_ROLE = "Support";
  public static String ADMIN_ROLE = "Administrator";
  public static String OPERATOR_ROLE = "Operator";
  public static String BACKUP_ROLE = "Backup";
  public static String MONITOR_ROLE = "Monitor";
  public static String NO_ROLE = "None";
  public static String READ_QUAL = "ReadRole";
  public static String WRITE_QUAL = "WriteRole";
  public static String EXECUTE_QUAL = "ExecuteRole";

  private static HashMap roles = null;

  static {
      roles = new HashMap();
      // A lower number means more privilege.
      roles.put(SUPPORT_ROLE, new Integer(1));
      roles.put(ADMIN_ROLE, new Integer(2));
      roles.put(OPERATOR_ROLE, new Integer(3));
      roles.put(BACKUP_ROLE, new Integer(4));
      roles.put(MONITOR_ROLE, new Integer(5));
      roles.put(NO_ROLE, new Integer(6));
  }

  /**
   * Returns otherLevel.compareTo(thisLevel), which is positive when otherRole is less privileged;
   * for example, Administrator (2) against Monitor (5) gives a positive result.
   */
  public static int compRoles(String thisRole, String otherRole) throws CIMException {
      Integer thisLevel = (Integer) roles.get(thisRole);
      Integer otherLevel = (Integer) roles.get(otherRole);
      if (thisLevel == null) {
	  throw new CIMException(CIMException.CIM_ERR_FAILED, "Unknown role definition " + thisRole);
      } 
      if (otherLevel == null) {
	  throw new CIMException(CIMException.CIM_ERR_FAILED, "Unknown role definition " + otherRole);
      } 
      return otherLevel.compareTo(thisLevel);
  }

  public static boolean isValidRole(String role)
  {
    // Support has a rank but is still reported as not valid here.
    if (!role.equals(SUPPORT_ROLE) && roles.get(role) != null) {
	return true;
    } else {
	return false;
    }
  }

  /**
   * True when requestingRole's rank number is equal to or greater than role's. For example, role
   * Administrator (2) with requestingRole Monitor (5) gives 5 compared to 2, which is positive, so
   * the result is true. Both names are checked first, so compRoles should not throw here.
   */
  public static boolean isAuthorized(String role, String requestingRole) {
      if (roles.get(role) == null) {
	  TransactionThread.log.writeLog("INV_ROLEDEF", role,  null, "E");
	  return false;
      } else if  (roles.get(requestingRole) == null) {
	  TransactionThread.log.writeLog("INV_ROLEREQ", requestingRole,  null, "S");
	  return false;
      } 
      try {
	  return (compRoles(role, requestingRole) >= 0);
      } catch (CIMException ce) {// should never happen, null check before call to compRoles
	  TransactionThread.log.writeLog("AUTH_ERROR", ce.toString(),  null, "S");
      }
      return false;
  }
}
