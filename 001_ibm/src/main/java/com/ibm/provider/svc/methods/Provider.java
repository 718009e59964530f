/*
 * Runs cluster and node operations against switches and the provider's configuration file, and
 * returns each outcome as an unsigned 32-bit CIM value. The public methods first check their
 * arguments with the private validators. Where a switch is involved, they open a
 * BladePuttyConnection, send one command, then send "show eol status" and read its result. The add
 * operations push a public key to each switch, rewrite the provider configuration through
 * ProviderConfigWriter, reload it, and look up the new cluster instance, calling removeCluster to
 * roll back when a step fails. Each exit logs the code it returns.
 */
package com.ibm.provider.svc.methods;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt8;
import com.ibm.cimom.CIMOMHandleLocal;
import com.ibm.cimom.util.FileReaderWriter;
import com.ibm.http.TransactionThread;
import com.ibm.itccli.provider.ProviderConfigWriter;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.common.TimeLimitExceededException;
import com.ibm.provider.svc.SVCProvider;
import com.ibm.provider.svc.SVCProviderConstants;
import com.ibm.provider.svc.blade.BladeConfiguration;
import com.ibm.provider.svc.blade.BladePuttyConnection;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Has no fields, so every call works only from its arguments, the provider context, and the
 * configuration file it edits.
 */
public class Provider implements SVCProviderConstants {
  
  private boolean validateIP(String ipAddress) {
    StringTokenizer st1;
    int intValue;
    st1 = new StringTokenizer(ipAddress, ".");
    // StringTokenizer merges adjacent dots and returns no empty tokens, so "10..0.1" counts three
    // tokens and is rejected here rather than in the loop.
    if (st1.countTokens() != 4) {
      return false;
    }
    while (st1.hasMoreTokens()) {
      try {
        // A non-numeric part makes parseInt throw, and the catch turns that into false instead of
        // letting the exception reach the caller.
        intValue = Integer.parseInt(st1.nextToken());
        if (intValue < 0 || intValue > 255) {
          return false;
        }
      }
      catch (Exception e) {
        return false;
      }
    }
    return true;
  }

  /**
   * Cluster names must be 1 to 15 characters long, start with a letter or underscore, and contain
   * only letters, digits, hyphens and underscores. "svc_01" passes, while "9abc" fails on its
   * first character and "a.b" fails in the loop.
   */
  private boolean validateClusterName(String clustername) {
    final String startChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz_";
    final String invalidChars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-_";
    
    // The length test runs before substring(0,1), so an empty name returns false instead of
    // throwing.
    if (clustername.length() == 0 || clustername.length() > 15 || 
        startChars.indexOf(clustername.substring(0,1)) == -1) {
      return false;
    }
    for (int i = 0; i < clustername.length(); i++) {
      // Each character is looked up as a one-character string in the allowed set, and the first
      // character not found rejects the whole name.
      if (invalidChars.indexOf(clustername.substring(i,i+1)) == -1) {
        return false;
      }
    }
    return true;
  }

  /**
   * Only node numbers 1 and 2 are accepted; 0 or 3 makes the callers return 32770.
   */
  private boolean validateNode(UnsignedInt8 node) {
    int index = node.intValue();
    
    if (index > 2 || index < 1) {
       return false;
    }
    return true;
  }

  /**
   * Rejects null, empty IDs, and any ID containing whitespace or control characters. The ID is
   * later joined with colons into a configuration string and placed in a switch command, where
   * such characters would change how the text splits.
   */
  private boolean validateLoginID(String id) {
    if (id == null || id.length() == 0) {
      return false;
    }
    for (int i = 0; i < id.length(); i++) {
      char ch = id.charAt(i);
      if (Character.isWhitespace(ch) || Character.isISOControl(ch)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Always returns true, so the name part of a switch ID is only required to be present, never
   * checked.
   */
  private boolean validateSwitchName(String switchName) {
    // switch names are accepted as they are
    return true;
  }

  /**
   * A switch ID is either a bare address or "address:name". Three or more colon-separated parts,
   * or none at all, are rejected.
   */
  private boolean validateSwitchID(String switchID) {
    StringTokenizer st1;
    
    st1 = new StringTokenizer(switchID, ":");
    if (st1.countTokens() != 2) {
      if (st1.countTokens() == 1) {
        if (!validateIP(st1.nextToken())) {
          return false;
        } 
        else {
          return true;
        }
      } 
      else {
        return false;
      }
    }
    // In the two-part form, the address must pass validateIP. The name goes through
    // validateSwitchName, which accepts anything.
    try {
      if (!validateIP(st1.nextToken())) {
        return false;
      }
      if (!validateSwitchName(st1.nextToken())) {
        return false;
      }
    } 
    catch (Exception e) {
      return false;
    }
    return true;
  }

  /**
   * Skips argument checks and expects bare switch addresses, so callers must strip any ":name"
   * suffix first. It registers the public key on every switch, replaces any configuration entry
   * for ip, writes the new entry, and reloads. It then finds the matching instance, sets the
   * "Cluster" output reference, and returns 0 or 32768 depending on its operational status. Any
   * failure after the key step rolls back through removeCluster and returns 2. The one exception
   * is a writer failure, which returns 2 without removal.
   */
  public CIMValue add2062ClusterWithoutValidation(ProviderContext context, String id, String password,
      String ip, String name, String[] switchIDs) {
    CIMOMHandleLocal hLocal;
    SVCProvider provider;
    CIMInstance ins;
    CIMObjectPath path;
    CIMObjectPath newPath;
    CIMClass cimc;
    long flag = 0L;
    Vector vector;
    String delimiter = ":";
    String str;
    int result;
    
    // The same object path serves twice: it picks the provider from the CIMOM handle, and it
    // scopes the later instance enumeration.
    path = new CIMObjectPath("IBMTSSVC_Cluster", context.cop.getNameSpace());
    
    // loop over all switch IDs and add id's public key to each switch
    for (int i = 0; i < switchIDs.length; i++) {
      // The loop stops at the first switch that fails. A -1 from addKeyToSwitch, meaning no
      // connection, a timeout or an I/O error, maps to 32772; any other non-zero result maps to
      // 32775. Switches already handled keep their key.
      result = addKeyToSwitch(switchIDs[i], id, password);
      if (result == -1) {
        CIMValue retv = new CIMValue(new Integer(32772), CIMDataType.getPredefinedType(CIMDataType.UINT32));
        TransactionThread.log.debugExit("Output Parameter ", new Integer(32772));
        return retv;
      }
      else if (result != 0) {
        CIMValue retv = new CIMValue(new Integer(32775), CIMDataType.getPredefinedType(CIMDataType.UINT32));
        TransactionThread.log.debugExit("Output Parameter ", new Integer(32775));
        return retv;
      }
    }

    // before we try to add cluster, we remove the existing one, if it exists.
    removeCluster(context, ip);

    // modify SVCProvider.cfg file and reload configuration file
    try {
      // The CIMOM handle from the context is cast to the local variant so that the registered
      // provider object can be reached directly.
      hLocal = (CIMOMHandleLocal) context.source.getCIMOMHandle();
      // Only the first provider registered for the cluster path is used, and it is cast to
      // SVCProvider.
      provider = (SVCProvider) hLocal.getProviders(path).nextElement();
      File f = new File(provider.getCofFile());
      ProviderConfigWriter pcfg = new ProviderConfigWriter(f.getAbsolutePath());
      try {
        // A failure in the writer returns 2 here, before the outer catch, so this path does not
        // call removeCluster.
        pcfg.updateAvantiProvider(ip,id,password,name,switchIDs);
      }
      catch (Exception e)
      {
        TransactionThread.log.exception(e);
        CIMValue retv = new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
        TransactionThread.log.debugExit("Output Parameter ", new Integer(2));
        return retv;
      }
      // The reload must follow the file update, or enumInstances below would not yet include the
      // new cluster.
      provider.reloadConfiguration();
    } 
    catch (Exception eee) {
      // if anything went wrong, remove the cluster again.
      removeCluster(context, ip);
      TransactionThread.log.exception(eee);
      return new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
    }
   
    cimc = new CIMClass("IBMTSSVC_Cluster");

    try {
      // A CIMException while listing instances undoes the configuration change before returning 2.
      vector = provider.enumInstances(flag, path, true, cimc, true);
    } 
    catch (CIMException e) {
      removeCluster(context, ip);
      TransactionThread.log.exception(e);
      TransactionThread.log.debugExit("Output Parameter ", new Integer(2));
      return new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
    }
    for (int i = 0; i < vector.size(); i++) {
      ins = (CIMInstance) vector.elementAt(i);
      String value;
      // Name values take the form "address:rest". The part before the first colon is compared with
      // ip, ignoring case.
      value = ins.getProperty("Name").getValue().getValue().toString().trim();
      String ipaddress = value.substring(0, value.indexOf(':')).trim();
      if (ipaddress.equalsIgnoreCase(ip)) {
        newPath = new CIMObjectPath("IBMTSSVC_Cluster", context.cop.getNameSpace());
        str = ipaddress + delimiter + value.substring(value.indexOf(':')+1, value.length()).trim();
        newPath.addKey("Name", new CIMValue(str, CIMDataType.getPredefinedType(CIMDataType.STRING)));
        str = ins.getProperty("CreationClassName").getValue().getValue().toString().trim();
        newPath.addKey("CreationClassName", new CIMValue(str, CIMDataType.getPredefinedType(CIMDataType.STRING)));
        // The output reference is added before the status test, so callers receive it with both
        // the 0 and the 32768 result.
        context.out.add(new CIMProperty("Cluster", new CIMValue(newPath, CIMDataType.getPredefinedType(CIMDataType.REFERENCE))));
        str=ins.getProperty("OperationalStatus").getValue().toString();
        // The status is compared through its text form, which must be exactly "[2]". Any other
        // value, including a list with more entries, yields 32768.
        if (str.equals("[2]")) {
          TransactionThread.log.debugExit("Output Parameter ", new Integer(0));
          return new CIMValue(new Integer(0), CIMDataType.getPredefinedType(CIMDataType.UINT32));
        }
        else {
          TransactionThread.log.debugExit("Output Parameter ", new Integer(32768));
          return new CIMValue(new Integer(32768), CIMDataType.getPredefinedType(CIMDataType.UINT32));
        }
      }
    }
    // we didn't succeed 
    removeCluster(context, ip);
    // No instance matched ip, so the new entry is removed again and 2 is returned.
    TransactionThread.log.debugExit("Output Parameter ", new Integer(2));
    return new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
  }


  /**
   * Checks the cluster address (32773), the cluster name (32769) and each switch ID (32772) before
   * any switch or file is touched. It then hands bare addresses to
   * add2062ClusterWithoutValidation.
   */
  public CIMValue add2062Cluster(ProviderContext context, String id, String password,
      String ip, String name, Vector switchIDs) {
    String[] switchIDtable;
    
    if (!validateIP(ip)) {
      CIMValue retv = new CIMValue(new Integer(32773), CIMDataType.getPredefinedType(CIMDataType.UINT32));
      TransactionThread.log.debugExit("Output Parameter ", new Integer(32773));
      return retv;
    }
    if (!validateClusterName(name)) {
      CIMValue retv = new CIMValue(new Integer(32769), CIMDataType.getPredefinedType(CIMDataType.UINT32));
      TransactionThread.log.debugExit("Output Parameter ", new Integer(32769));
      return retv;
    }
    try {
      // The table has one slot per vector element. An element that is not a String throws a
      // ClassCastException, which the catch below turns into 5.
      switchIDtable = new String[switchIDs.size()];
      // check, that all IDs are valid 
      for (int i = 0; i < switchIDs.size(); i++) {
        switchIDtable[i] = new String((String)switchIDs.elementAt(i));
        if (!validateSwitchID(switchIDtable[i])) {
          CIMValue retv = new CIMValue(new Integer(32772), CIMDataType.getPredefinedType(CIMDataType.UINT32));
          TransactionThread.log.debugExit("Output Parameter ", new Integer(32772));
          return retv;
        }
        
        // strip a specified switchname from each switch ID
        int pos1 = switchIDtable[i].indexOf(":");
        if (pos1 != -1) {
          switchIDtable[i] = switchIDtable[i].substring(0, pos1);
        }
      }
    }
    catch (Exception e) {
      TransactionThread.log.exception(e);
      return new CIMValue(new Integer(5), CIMDataType.getPredefinedType(CIMDataType.UINT32));
    }
    
    // now we call the one providing the input operation
    return add2062ClusterWithoutValidation(context, id, password, ip, name, switchIDtable);
  }
  
  /**
   * Talks only to the switch and returns a plain int: -1 for no connection, a timeout or an I/O
   * error; 0 on success; or a positive code. The public overload maps these codes to CIM values.
   */
  private int create2062Cluster(String targetIP, String login_id, String password, String clusterIP,
      String clusterName, UnsignedInt8 lineNum, UnsignedInt8 nodeNum) {
    BladeConfiguration conf;
    Vector returnv;                // holds return string of the blade putty command (cli command)
    String commandLine;
    // The fixed name fills the fifth field of the colon-joined string, from which the
    // BladeConfiguration used for the connection is built.
    String switchname = "TEST";
    BladePuttyConnection bpc = null;
    
    // create clusterstring for bladeconfiguration
    commandLine = clusterIP + ":" + login_id + ":" + password + ":" + clusterName + ":" + switchname;

    // configuration used to connect to the switch
    conf = new BladeConfiguration(commandLine);

    returnv = new Vector();

    int retv;
    retv = 0;
    try {
      // first we need to add the login's public key to the switch
      int result;
      // The key must be on the switch before the session is opened. The same -1 to 32772 and other
      // non-zero to 32775 mapping applies as in the add path.
      result = addKeyToSwitch(targetIP, login_id, password);
      if (result == -1) {
        TransactionThread.log.debugExit("Output Parameter ", new Integer(32772));
        return 32772;
      }
      else {
        if (result != 0) {
          TransactionThread.log.debugExit("Output Parameter ", new Integer(32775));
          return 32775;
        }
      }
      
      // The returned connection can be null, and that null is treated here as a failure to open.
      bpc = BladePuttyConnection.getSwitchConnection(targetIP,conf,true);
      if (bpc == null) {
        return -1;                                  // failed to open
      }
      
      MessageFormat mf = new MessageFormat("cluster add {0} ip {1} node svc {2}/{3}");
      Object[] arguments = { clusterName, clusterIP, lineNum, nodeNum };
      commandLine = mf.format(arguments);

      // SEND NEW CLUSTER INSTRUCTION TO BLADEPUTTY
      retv = bpc.sendCommand(commandLine, returnv, 360000L);
      
      // EXECUTE "show eol status" command to get status result
      retv = bpc.sendCommand("show eol status", new Vector());
      // The status command's result decides success. Any non-zero value is collapsed to 2, which
      // is then refined by the output text of the add command.
      if (retv != 0) {
        retv = 2;
      }
      
      // The add command's output is searched as the vector's text form. An empty output renders as
      // "[]", which is what the third check matches.
      String rets = returnv.toString();
      // The checks run in a fixed order and each fires only when the status was non-zero. The
      // first match decides, giving 5, 32769, 32770 or 32774.
      int pos = rets.indexOf("invalid parameter");
      if (pos != -1 && retv != 0) {
        return 5;
      }
      pos = rets.indexOf("already exists");
      if (pos != -1 && retv != 0) {
        return 32769;
      }
      pos = rets.indexOf("[]");
      if (pos != -1 && retv != 0) {
        return 32770;
      }
      pos = rets.indexOf("invalid interface");
      if (pos != -1 && retv != 0) {
        return 32774;
      }
      // Reaching this point gives 0 on success, or 2 when the status failed and no known text was
      // found.
      return retv;
    }
    catch (TimeLimitExceededException ee) {
      // Timeouts and I/O errors both become -1, which the public overload reports as 32768.
      return -1;        // failure
    }
    catch (IOException eex) {
      return -1;        // failure
    }
    finally {
      // The connection is closed on every path once it was opened, including the early returns
      // inside the try.
      if (bpc != null) {
        bpc.close();
      }
    }
  }
  
  /**
   * Validates in this order: target address (32772), cluster address (32773), cluster name
   * (32769), node (32770), then each switch ID. Only after the switch accepts the new cluster is
   * the configuration updated through add2062ClusterWithoutValidation.
   */
  public CIMValue create2062Cluster(ProviderContext c, String targetIP, String login_id, String password, String clusterIP, String clusterName, UnsignedInt8 lineNum, UnsignedInt8 nodeNum, Vector switchIDs) {
    
    if (!validateIP(targetIP)) {
      CIMValue retv = new CIMValue(new Integer(32772), CIMDataType.getPredefinedType(CIMDataType.UINT32));
      TransactionThread.log.debugExit("Output Parameter ", new Integer(32772));
      return retv;
    }
    if (!validateIP(clusterIP)) {
      CIMValue retv = new CIMValue(new Integer(32773), CIMDataType.getPredefinedType(CIMDataType.UINT32));
      TransactionThread.log.debugExit("Output Parameter ", new Integer(32773));
      return retv;
    }
    if (!validateClusterName(clusterName)) {
      CIMValue retv = new CIMValue(new Integer(32769), CIMDataType.getPredefinedType(CIMDataType.UINT32));
      TransactionThread.log.debugExit("Output Parameter ", new Integer(32769));
      return retv;
    }

    if( !validateNode(nodeNum)) {
      CIMValue retv = new CIMValue(new Integer(32770), CIMDataType.getPredefinedType(CIMDataType.UINT32));
      TransactionThread.log.debugExit("Output Parameter ", new Integer(32770));
      return retv;
    }

    String[] switchIDtable = new String[switchIDs.size()];
    try {
      // check, that all IDs are valid 
      for (int i = 0; i < switchIDs.size(); i++) {
        switchIDtable[i] = new String((String)switchIDs.elementAt(i));
        // A bad switch ID returns 32769 here, the same code as a bad cluster name, while
        // add2062Cluster uses 32772 for this case.
        if (!validateSwitchID(switchIDtable[i])) {
          CIMValue retv = new CIMValue(new Integer(32769), CIMDataType.getPredefinedType(CIMDataType.UINT32));
          TransactionThread.log.debugExit("Output Parameter ", new Integer(32769));
          return retv;
        }
        
        // strip a specified switchname from each switch ID
        int pos1 = switchIDtable[i].indexOf(":");
        if (pos1 != -1) {
          switchIDtable[i] = switchIDtable[i].substring(0, pos1);
        }
      }
    }
    catch (Exception e) {
      TransactionThread.log.exception(e);
      return new CIMValue(new Integer(5), CIMDataType.getPredefinedType(CIMDataType.UINT32));
    }
    // A negative result becomes 32768. A positive result, including 32772 or 32775 from the key
    // step, is returned unchanged.
    int result = this.create2062Cluster(targetIP, login_id, password, clusterIP, clusterName, lineNum, nodeNum);
    if (result < 0) {
      TransactionThread.log.debugExit("Output Parameter ", new Integer(32768));
      return new CIMValue(new Integer(32768), CIMDataType.getPredefinedType(CIMDataType.UINT32));
    }
    else if (result > 0) {
      TransactionThread.log.debugExit("Output Parameter ", new Integer(
        result));
      return new CIMValue(new Integer(result), CIMDataType.getPredefinedType(CIMDataType.UINT32));
    }
    // A zero result means the switch created the cluster. The configuration step then repeats the
    // key upload for each stripped switch address.
    return this.add2062ClusterWithoutValidation(c, login_id, password, clusterIP, clusterName, switchIDtable);
  }
  
  /**
   * Deletes a node through the switch, but only when targetIP appears among the switch addresses
   * of a configured BladeConfiguration whose user name and password equal id and password. An
   * unknown address returns 32772, and a known address with other credentials returns 32771.
   */
  public CIMValue reset2062Node(ProviderContext c, String targetIP, String id, String password, UnsignedInt8 lineNum, UnsignedInt8 nodeNum) {
     DeviceConfiguration[] switchDeviceTab;
     Iterator switchIDs;
     BladeConfiguration conf1;
     boolean foundSwitchIP;
     boolean foundID;
     
     // check entered IP-address format
     if (!validateIP(targetIP)) {
        CIMValue retv = new CIMValue(new Integer(32772), CIMDataType.getPredefinedType(CIMDataType.UINT32));
        TransactionThread.log.debugExit("Output Parameter ", new Integer(32772));
        return retv;
     }
    
     // check entered node number
     if(!validateNode(nodeNum)) {
        CIMValue retv = new CIMValue(new Integer(32770), CIMDataType.getPredefinedType(CIMDataType.UINT32));
        TransactionThread.log.debugExit("Output Parameter ", new Integer(32770));
        return retv;
     }
     
     // we need to know if the given switch IP-address and ID match one of the entries in the config file.
     foundSwitchIP = false;
     foundID = false;
     conf1 = null;
     // The configured devices come from the context's source, and only BladeConfiguration entries
     // are searched.
     switchDeviceTab = c.source.getBranch(null);
     for (int i = 0; i < switchDeviceTab.length; i++) {
        // Once a matching address with matching credentials is found, the remaining devices are
        // skipped.
        if (foundSwitchIP == true && foundID== true) {
           break;
        }
        if (switchDeviceTab[i] instanceof BladeConfiguration) {
           // get blade_configuration to connect to it
           switchIDs = ((BladeConfiguration)switchDeviceTab[i]).getSwitchIPs();
           while (switchIDs.hasNext()) {
              if (((String)switchIDs.next()).equals(targetIP)) {
                 foundSwitchIP = true;
                 // A matching address with other credentials keeps the search going. A later
                 // device holding the same address and the given credentials still succeeds.
                 if (switchDeviceTab[i].userName.equals(id) && switchDeviceTab[i].password.equals(password)) {
                    conf1 = ((BladeConfiguration)switchDeviceTab[i]);
                    foundID = true;
                    break;
                 }
              }
           }
        }
     }
     
     // if IP was not found, return error
     if (foundSwitchIP == false) {
        CIMValue retv = new CIMValue(new Integer(32772), CIMDataType.getPredefinedType(CIMDataType.UINT32));
        TransactionThread.log.debugExit("Output Parameter ", new Integer(32772));
        return retv;
     }
     else if (foundID == false) {
        CIMValue retv = new CIMValue(new Integer(32771), CIMDataType.getPredefinedType(CIMDataType.UINT32));
        TransactionThread.log.debugExit("Output Parameter ", new Integer(32771));
        return retv;
     }

     // if we come to this point here, the switchIP-address and the ID match one of the config.file entries.
     // now lets go and reset the given node
     Vector returnVector = new Vector();

     String commandLine;
     int retv;
     BladePuttyConnection bpc = null;
     
     retv = 0;
     try {
        // The matched configuration, not one built from the arguments, supplies the connection
        // details. A null connection returns 32768.
        bpc = BladePuttyConnection.getSwitchConnection(targetIP,conf1,true);
        if (bpc == null) {
          CIMValue retv1 = new CIMValue(new Integer(32768), CIMDataType.getPredefinedType(CIMDataType.UINT32));
          TransactionThread.log.debugExit("Output Parameter ", new Integer(32768));
          return retv1;
        }
        MessageFormat mf = new MessageFormat("node svc {0}/{1} delete");
        Object[] arguments = { lineNum, nodeNum };
        commandLine = mf.format(arguments);
        
        // SEND RESET NODE INSTRUCTION TO BLADEPUTTY 
        retv = bpc.sendCommand(commandLine, returnVector);
        
        // EXECUTE "show eol status" command to get status result
        retv = bpc.sendCommand("show eol status", new Vector());
        // As in cluster creation, the status command decides success, and any failure is collapsed
        // to 2 before the output text is checked.
        if (retv != 0) {
          retv = 2;
        }
        // "invalid interface" is checked before "invalid parameter", and each applies only when
        // the status failed.
        String rets = returnVector.toString();
        int pos = rets.indexOf("invalid interface");
        if (pos != -1 && retv != 0) {
          TransactionThread.log.debugExit("Output Parameter ", new Integer(32774));
          return new CIMValue(new Integer(32774), CIMDataType.getPredefinedType(CIMDataType.UINT32));
        }
        pos = rets.indexOf("invalid parameter");
        if (pos != -1 && retv != 0) {
          TransactionThread.log.debugExit("Output Parameter ", new Integer(5));
          return new CIMValue(new Integer(5), CIMDataType.getPredefinedType(CIMDataType.UINT32));
        }
     }
     catch (TimeLimitExceededException ee) {
        // Timeouts and I/O errors fall through to the code mapping below as -1, giving 32768.
        retv = -1;
     }
     catch (IOException eex) {
        retv = -1;
     }
     catch (Exception eee) {
        // Any other exception returns 2 at once. The finally block still closes the connection.
        TransactionThread.log.debugExit("Output Parameter ", new Integer(2));
        return new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
     }
     finally {
      if (bpc != null) {
        bpc.close();
      }
     }
     if (bpc != null) {
       bpc.close();
     }
     // After the switch call, a negative code maps to 32768, a positive code such as 2 is returned
     // as is, and zero means the node was deleted.
     if (retv < 0) {
       TransactionThread.log.debugExit("Output Parameter ", new Integer(32768));
       return new CIMValue(new Integer(32768), CIMDataType.getPredefinedType(CIMDataType.UINT32));
     }
     if (retv > 0) {
       TransactionThread.log.debugExit("Output Parameter ", new Integer (
         retv));
       return new CIMValue(new Integer(retv), CIMDataType.getPredefinedType(CIMDataType.UINT32));
     }
     TransactionThread.log.debugExit("Output Parameter ", new Integer(0));
     return new CIMValue(new Integer(0), CIMDataType.getPredefinedType(CIMDataType.UINT32));
  }
  
  /**
   * Removes every configuration entry for ip and reloads the provider. Returns 0 on success, 5 for
   * a malformed address, 32768 when neither delete call works, and 2 for other failures. The add
   * methods call it for cleanup and ignore its result.
   */
  public CIMValue removeCluster(ProviderContext context, String ip) {
    CIMOMHandleLocal hLocal1;
    SVCProvider provider1;
    CIMObjectPath path1;
    
    // Only the address format is checked. An address with no configuration entry is handled by the
    // delete fallbacks below.
    if (!validateIP(ip)) {
      CIMValue retv = new CIMValue(new Integer(5), CIMDataType.getPredefinedType(CIMDataType.UINT32));
      TransactionThread.log.debugExit("Output Parameter ", new Integer(5));
      return retv;
    }
    
    // now we know, that the format is ok, lets look for the IP
    
    path1 = new CIMObjectPath("IBMTSSVC_Cluster", context.cop.getNameSpace());
    try {
      hLocal1 = (CIMOMHandleLocal) context.source.getCIMOMHandle();
      // The provider is located the same way as in the add methods, so its configuration file is
      // the one they wrote.
      provider1 = (SVCProvider) hLocal1.getProviders(path1).nextElement();
      File f = new File(provider1.getCofFile());
      ProviderConfigWriter pcfg = new ProviderConfigWriter(f.getAbsolutePath());
      // remove the ip address from the config file
      try {
        // When the first delete throws, the second kind is tried with user "admin". If both throw,
        // the method returns 32768 without reloading.
        pcfg.deleteAvantiProvider(ip);
      }
      catch (Exception e)
      {
        try {
          pcfg.deleteSvcProvider(ip,"admin");
        }
        catch (Exception eee)
        {
          CIMValue retv = new CIMValue(new Integer(32768), CIMDataType.getPredefinedType(CIMDataType.UINT32));
          TransactionThread.log.debugExit("Output Parameter ", new Integer(32768));
          return retv;
        }
      }
      try {
        // A second delete of this kind always runs and any failure is ignored, so one address's
        // entries of both kinds are cleared.
        pcfg.deleteSvcProvider(ip,"admin");
      }
      catch (Exception e)
      {
        // don't do anything
      }
      // The reload makes the running provider drop the removed cluster.
      provider1.reloadConfiguration();
    }
    catch (Exception eee) {
      TransactionThread.log.exception(eee);
      return new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
    }
    TransactionThread.log.debugExit("Output Parameter ", new Integer(0));
    return new CIMValue(new Integer(0), CIMDataType.getPredefinedType(CIMDataType.UINT32));
  }
  
  /**
   * Registers a cluster by address alone. It replaces any existing entry with one written with
   * fixed user "admin" and text "notext", reloads, and looks up the matching instance. It returns
   * 0 or 32768 from that instance's status, sets the "Cluster" output reference, and returns 5 for
   * a malformed address and 2 after rollback on failure.
   */
  public CIMValue add2145Cluster(ProviderContext context, String ip) {
    CIMOMHandleLocal hLocal;
    SVCProvider provider;
    CIMInstance ins;
    CIMObjectPath path;
    CIMObjectPath newPath;
    CIMClass cimc;
    long flag = 0L;
    Vector vector;
    String delimiter = ":";
    String str;
    
    if (!validateIP(ip)) {
      CIMValue retv = new CIMValue(new Integer(5), CIMDataType.getPredefinedType(CIMDataType.UINT32));
      TransactionThread.log.debugExit("Output Parameter ", new Integer(5));
      return retv;
    }
    path = new CIMObjectPath("IBMTSSVC_Cluster", context.cop.getNameSpace());
    // before we try to add cluster, we remove the existing one, if it exists.
    removeCluster(context, ip);
    try {
      hLocal = (CIMOMHandleLocal) context.source.getCIMOMHandle();
      provider = (SVCProvider) hLocal.getProviders(path).nextElement();
      File f = new File(provider.getCofFile());
      ProviderConfigWriter pcfg = new ProviderConfigWriter(f.getAbsolutePath());
      try {
        // No switch is contacted and no key is pushed. The configuration entry alone defines this
        // cluster.
        pcfg.updateSvcProvider(ip,"admin","notext");
      }
      catch (Exception e)
      {
        TransactionThread.log.exception(e);
        CIMValue retv = new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
        TransactionThread.log.debugExit("Output Parameter ", new Integer(2));
        return retv;
      }
      provider.reloadConfiguration();
    } 
    catch (Exception eee) {
      // if anything went wrong, remove the cluster here.
      removeCluster(context, ip);
      TransactionThread.log.exception(eee);
      return new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
    }
    
    cimc = new CIMClass("IBMTSSVC_Cluster");
    try {
      vector = provider.enumInstances(flag, path, true, cimc, true);
    } 
    catch (CIMException e) {
      removeCluster(context, ip);
      TransactionThread.log.exception(e);
      TransactionThread.log.debugExit("Output Parameter ", new Integer(2));
      return new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
    }
    // Unlike the 2062 path, the scan is wrapped in a catch-all, so a Name without a colon or a
    // missing property also rolls back and returns 2.
    try {
      for (int i = 0; i < vector.size(); i++) {
        ins = (CIMInstance) vector.elementAt(i);
        String value;
        value = ins.getProperty("Name").getValue().getValue().toString().trim();
        String ipaddress = value.substring(0, value.indexOf(':')).trim();
        if (ipaddress.equalsIgnoreCase(ip)) {
          newPath = new CIMObjectPath("IBMTSSVC_Cluster", context.cop.getNameSpace());
          str = ipaddress + delimiter + value.substring(value.indexOf(':')+1, value.length()).trim();
          newPath.addKey("Name", new CIMValue(str, CIMDataType.getPredefinedType(CIMDataType.STRING)));
          str = ins.getProperty("CreationClassName").getValue().getValue().toString().trim();
          newPath.addKey("CreationClassName", new CIMValue(str, CIMDataType.getPredefinedType(CIMDataType.STRING)));
          context.out.add(new CIMProperty("Cluster", new CIMValue(newPath, CIMDataType.getPredefinedType(CIMDataType.REFERENCE))));
          str = ins.getProperty("OperationalStatus").getValue().toString();

          // Same rule as the 2062 path: only a status whose text is exactly "[2]" yields 0.
          if (str.equals("[2]")) {
            TransactionThread.log.debugExit("Output Parameter ", new Integer(0));
            return new CIMValue(new Integer(0), CIMDataType.getPredefinedType(CIMDataType.UINT32));
          }
          else {
            TransactionThread.log.debugExit("Output Parameter ", new Integer(32768));
            return new CIMValue(new Integer(32768), CIMDataType.getPredefinedType(CIMDataType.UINT32));
          }
        }
      }
      
      // no matching cluster was found
      removeCluster(context, ip);
      TransactionThread.log.debugExit("Output Parameter ", new Integer(2));
      return new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
    }
    catch (Exception e2) {
      removeCluster(context, ip);
      TransactionThread.log.debugExit("Output Parameter ", new Integer(2));
      return new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
    }
  }
  
  /**
   * Follows reset2062Node step for step with the same validation, device lookup and code mapping.
   * Only the switch command differs: it ends in "reload" instead of "delete".
   */
  public CIMValue reload2062Node(ProviderContext c, String targetIP, String id, String password, UnsignedInt8 lineNum, UnsignedInt8 nodeNum) {
     DeviceConfiguration[] switchDeviceTab;
     Iterator switchIDs;
     BladeConfiguration conf1;
     boolean foundSwitchIP;
     boolean foundID;
     
     // check entered IP-address format
     if (!validateIP(targetIP)) {
        CIMValue retv = new CIMValue(new Integer(32772), CIMDataType.getPredefinedType(CIMDataType.UINT32));
        TransactionThread.log.debugExit("Output Parameter ", new Integer(32772));
        return retv;
     }
    
     // check entered node number
     if(!validateNode(nodeNum)) {
        CIMValue retv = new CIMValue(new Integer(32770), CIMDataType.getPredefinedType(CIMDataType.UINT32));
        TransactionThread.log.debugExit("Output Parameter ", new Integer(32770));
        return retv;
     }
     
     // we need to know if the given switch IP-address and ID match one of the entries in the config file.
     foundSwitchIP = false;
     foundID = false;
     conf1 = null;
     switchDeviceTab = c.source.getBranch(null);
     for (int i = 0; i < switchDeviceTab.length; i++) {
        if (foundSwitchIP == true && foundID== true) {
           break;
        }
        if (switchDeviceTab[i] instanceof BladeConfiguration) {
           // get blade_configuration to connect to it
           switchIDs = ((BladeConfiguration)switchDeviceTab[i]).getSwitchIPs();
           while (switchIDs.hasNext()) {
              if (((String)switchIDs.next()).equals(targetIP)) {
                 foundSwitchIP = true;
                 if (switchDeviceTab[i].userName.equals(id) && switchDeviceTab[i].password.equals(password)) {
                    conf1 = ((BladeConfiguration)switchDeviceTab[i]);
                    foundID = true;
                    break;
                 }
              }
           }
        }
     }
     
     // if IP was not found, return error
     if (foundSwitchIP == false) {
        CIMValue retv = new CIMValue(new Integer(32772), CIMDataType.getPredefinedType(CIMDataType.UINT32));
        TransactionThread.log.debugExit("Output Parameter ", new Integer(32772));
        return retv;
     }
     else if (foundID == false) {
        CIMValue retv = new CIMValue(new Integer(32771), CIMDataType.getPredefinedType(CIMDataType.UINT32));
        TransactionThread.log.debugExit("Output Parameter ", new Integer(32771));
        return retv;
     }

     // if we come to this point here, the switchIP-address and the ID match one of the config.file entries.
     // now lets go and reload the given node
     Vector returnVector = new Vector();

     String commandLine;
     int retv;
     BladePuttyConnection bpc = null;
     
     retv = 0;
     try {
        bpc = BladePuttyConnection.getSwitchConnection(targetIP,conf1,true);
        if (bpc == null) {
          CIMValue retv1 = new CIMValue(new Integer(32768), CIMDataType.getPredefinedType(CIMDataType.UINT32));
          TransactionThread.log.debugExit("Output Parameter ", new Integer(32768));
          return retv1;
        }
        MessageFormat mf = new MessageFormat("node svc {0}/{1} reload");
        Object[] arguments = { lineNum, nodeNum };
        commandLine = mf.format(arguments);
        
        // SEND RELOAD NODE INSTRUCTION TO BLADEPUTTY 
        retv = bpc.sendCommand(commandLine, returnVector);
        
        // EXECUTE "show eol status" command to get status result
        retv = bpc.sendCommand("show eol status", new Vector());
        if (retv != 0) {
          retv = 2;
        }
        String rets = returnVector.toString();
        int pos = rets.indexOf("invalid interface");
        if (pos != -1 && retv != 0) {
          TransactionThread.log.debugExit("Output Parameter ", new Integer(32774));
          return new CIMValue(new Integer(32774), CIMDataType.getPredefinedType(CIMDataType.UINT32));
        }
        pos = rets.indexOf("invalid parameter");
        if (pos != -1 && retv != 0) {
          TransactionThread.log.debugExit("Output Parameter ", new Integer(5));
          return new CIMValue(new Integer(5), CIMDataType.getPredefinedType(CIMDataType.UINT32));
        }
     }
     catch (TimeLimitExceededException ee) {
        retv = -1;
     }
     catch (IOException eex) {
        retv = -1;
     }
     catch (Exception eee) {
        TransactionThread.log.debugExit("Output Parameter ", new Integer(2));
        return new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
     }
     finally {
      if (bpc != null) {
        bpc.close();
      }
     }
     if (bpc != null) {
       bpc.close();
     }
     if (retv < 0) {
       TransactionThread.log.debugExit("Output Parameter ", new Integer(32768));
       return new CIMValue(new Integer(32768), CIMDataType.getPredefinedType(CIMDataType.UINT32));
     }
     if (retv > 0) {
       TransactionThread.log.debugExit("Output Parameter ", new Integer (
         retv));
       return new CIMValue(new Integer(retv), CIMDataType.getPredefinedType(CIMDataType.UINT32));
     }
     TransactionThread.log.debugExit("Output Parameter ", new Integer(0));
     return new CIMValue(new Integer(0), CIMDataType.getPredefinedType(CIMDataType.UINT32));
  }
  
  /**
   * Reads "icat.ppk" through a FileReaderWriter created with "." and returns the algorithm name, a
   * space, and the concatenated public-key lines. Every failure, including a missing file or a bad
   * count, is rethrown as one generic "unable to read public key" exception.
   */
  private String getPublicKeyFromFile() throws Exception
  {
    try
    {
      final String icat = new String("icat.ppk");
      final String ssh_rsa = new String("ssh-rsa");
      final String ssh_dss = new String("ssh-dss");
      final String publicLines = new String("Public-Lines: ");
      int i1 = 0;
      int ilength = 0;
      String algo = new String();
      String key = new String();
      FileReaderWriter frw = new FileReaderWriter(".");
      String[] filelines = frw.readLines(icat);
      // Only the first line decides the algorithm. A file naming neither algorithm there is
      // rejected.
      if (filelines[0].indexOf(ssh_rsa) != -1)
        algo = ssh_rsa;
      else if (filelines[0].indexOf(ssh_dss) != -1)
        algo = ssh_dss;
      else
        throw new Exception("key file corrupted");
      // The first line containing "Public-Lines: " gives the number of key lines that follow it.
      for (i1 = 1; i1 < filelines.length; i1++) {
        int pos = -1;
        pos = filelines[i1].indexOf(publicLines);
        if (pos != -1) {
          // Text after the marker must parse as an integer. Otherwise parseInt throws and the
          // outer catch rewraps it.
          ilength = Integer.parseInt(filelines[i1].substring(pos + publicLines.length(), filelines[i1].length()));
          break;
        }
      }
      // A missing marker leaves the count at 0, which is rejected like an explicit zero.
      if (ilength <= 0)
        throw new Exception("key file corrupted");
      for (int x = i1 + 1; x < i1 + ilength + 1; x++) {
        key += filelines[x];
      }
      key = algo + " " + key;
      return(key);
    }
    catch (Exception eeee)
    {
      throw new Exception("unable to read public key");
    }
      
  }
  
  /**
   * Uploads the local public key for id to one switch over a configuration-mode connection. It
   * returns 5 for a bad ID or an "invalid parameter" reply, -1 for no connection, a timeout or an
   * I/O error, 2 for an unreadable key or a failed status, and 0 on success.
   */
  private int addKeyToSwitch(String targetIP, String id, String password)
  {
    BladeConfiguration conf;                // configuration used to connect to the switch
    Vector commandOutput;                // holds return string of the switch cli command
    String commandLine;                  // holds switch cli command
    BladePuttyConnection bpc = null;
    
    // The ID is checked before any connection is made, so a bad ID never reaches the switch.
    if (!validateLoginID(id)) {
      return 5;
    }
    
    // create clusterstring for bladeconfiguration
    commandLine = targetIP + ":" + id + ":" + password + ":" + "egal" + ":" + "egal";
    
    // Only address, ID and password matter for this connection. The last two colon-separated
    // fields are fixed fillers.
    conf = new BladeConfiguration(commandLine);
    
    // add id's public key to switch
    commandOutput = new Vector();
    int result = 0;
    
    try {
      // This connection kind differs from the one used for cluster and node commands. A null
      // result counts as a connection failure.
      bpc = BladePuttyConnection.getSwitchConfigTConnection(targetIP,conf);
      if (bpc == null) {
        return -1;
      }
      // The command reads "username <id> sshkey <algorithm> <key>", with the key text from
      // getPublicKeyFromFile.
      MessageFormat mf = new MessageFormat("username {0} sshkey {1}");
      String keystring = new String();
      try {
        // The key is read only after the connection opens, so an unreadable file returns 2 and the
        // finally block closes the session.
        keystring = this.getPublicKeyFromFile();
      }
      catch (Exception eee) {
        return 2;
      }
      Object[] arguments = { id, keystring};
      commandLine = mf.format(arguments);
        // SEND PUBLIC KEY TO THE SWITCH
        result = bpc.sendCommand(commandLine, commandOutput);
        // EXECUTE "show eol status" command to check if command was successful
        result = bpc.sendCommand("show eol status", new Vector());
        // The status command decides success. Any non-zero value becomes 2 unless the upload's
        // output names an invalid parameter.
        if (result != 0) {
          result = 2;
        }
        String rets = commandOutput.toString();
        int pos = rets.indexOf("invalid parameter");
        if (pos != -1 && result != 0) {
          return 5;
        }
        return result;
    }
    catch (TimeLimitExceededException ee) {
        // Timeouts and I/O errors both return -1, which add2062ClusterWithoutValidation and
        // create2062Cluster report as 32772.
        return -1;        // failure
    }
    catch (IOException eex) {
        return -1;        // failure
    }
    finally {
      // The session is closed on every return path after it was opened.
      if (bpc != null) {
        bpc.close();
      }
    }
  }
}
