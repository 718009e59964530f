package com.ibm.provider.ess;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMValue;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.GenericProvider;
import com.ibm.provider.common.RequestContext;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class EssProvider extends GenericProvider
  implements EssProviderConstants
{
  /**
   * Delegates to EssCLICmdHandler, passing this provider so the handler can call back into it.
   */
  public int executeCmd(String[] argv, DeviceConfiguration deviceConfig, String lwiVersion, RequestContext requestCtx, Vector rstVes)
  {
    return EssCLICmdHandler.executeCmd(argv, deviceConfig, lwiVersion, requestCtx, rstVes, this);
  }

  /**
   * Narrows result in place to the header line and the records matching the filters. Nothing
   * happens unless aSourceCOP is non-null and has keys. Entries added to fltKeyValue have the form
   * "name=value".
   */
  public void filter(Vector result, Vector fltKeyValue, Vector filterName, Vector filterSeqName, CIMObjectPath aSourceCOP, int indicator)
  {
    Vector headerNames = new Vector();
    Vector cloneResult = new Vector();
    boolean instance = true;
    // A null or keyless object path is not an instance, so result is left unchanged.
    if (aSourceCOP != null) {
      Vector keys = aSourceCOP.getKeys();
      if ((keys == null) || (keys.isEmpty())) {
        instance = false;
      }
      if (instance) {
        TransactionThread.log.debugMessage(new StringBuffer().append("aSourceCOP is an instance, size of result is ").append(result.size()).toString(), null);
        int headerLineNumber = getDictionary().getHeaderLineNumber();
        int recordStartLineNumber = getDictionary().getRecordStartLineNumber();
        // Pad with blank lines so the header and the first record keep the same indices in
        // cloneResult as in result. The later passes locate lines by these indices.
        for (int hi = 0; hi < headerLineNumber; hi++) {
          cloneResult.add(" ");
        }
        String hl = (String)result.get(getDictionary().getHeaderLineNumber());
        cloneResult.add(hl);
        for (int i = 0; i < recordStartLineNumber - headerLineNumber - 1; i++) {
          cloneResult.add(" ");
        }
        try
        {
          // Only indicator 0 builds fltKeyValue from the source instance's own property values.
          // Otherwise the caller's fltKeyValue is used as given.
          if ((indicator == 0) && (filterName != null)) {
            CIMClass aClass = this.cimomHandle.getClass(aSourceCOP, true);
            for (int j = 0; j < filterName.size(); j++) {
              String ccp = (String)filterName.get(j);
              // A plain name is both the column to match and the dictionary lookup key.
              if (ccp.indexOf("=") == -1) {
                String cp = getDictionary().getCimProperty(aClass.getName(), ccp)[0].toString();
                String ckey = (String)getFastProperty(0L, aSourceCOP, aClass.getName(), cp).getValue();
                // a key of the form "<seq>-<key>": take <key> when <seq> is this system's EssID, else <seq>
                if (ckey.indexOf("-") != -1) {
                  int hln = getDictionary().getHeaderLineNumber();
                  StringTokenizer st3 = new StringTokenizer((String)result.elementAt(hln));
                  // The values line is taken to sit two lines below the header. Its tokens pair up
                  // with the header tokens by position.
                  StringTokenizer st4 = new StringTokenizer((String)result.elementAt(hln + 2));
                  String id = null;
                  while (st3.hasMoreTokens()) {
                    String tmp = st3.nextToken();
                    if (tmp.equals("EssID")) {
                      id = st4.nextToken();
                      break;
                    }
                    st4.nextToken();
                  }

                  // Only the first "-" splits the key. For example, "12-7" gives seq "12" and key
                  // "7". The filter value is "7" when EssID is "12", and "12" otherwise.
                  String seq = ckey.substring(0, ckey.indexOf("-"));
                  String key = ckey.substring(ckey.indexOf("-") + 1);
                  if (id != null) {
                    if (seq.equals(id))
                      fltKeyValue.add(ccp.concat("=").concat(key));
                    else
                      fltKeyValue.add(ccp.concat("=").concat(seq));
                  }
                  else {
                    // With no EssID column, the part before the first "-" is used.
                    fltKeyValue.add(ccp.concat("=").concat(ckey.substring(0, ckey.indexOf("-"))));
                  }
                } else {
                  fltKeyValue.add(ccp.concat("=").concat(ckey));
                }
              } else {
                // For a "col=prop" entry, "col" selects the dictionary property. The value read
                // from the instance is then filed under a name chosen per branch below.
                String propertyName = ccp;
                ccp = ccp.substring(0, ccp.indexOf("="));
                String cp = getDictionary().getCimProperty(aClass.getName(), ccp)[0].toString();
                CIMValue vkey = getFastProperty(0L, aSourceCOP, aClass.getName(), cp);
                String ekey = null;
                // For an array-valued property, only its first element is used.
                if ((vkey.getValue() instanceof Vector))
                  ekey = ((Vector)vkey.getValue()).elementAt(0).toString();
                else {
                  ekey = vkey.getValue().toString();
                }
                if (ekey.indexOf("-") != -1) {
                  int hhi = getDictionary().getHeaderLineNumber();
                  StringTokenizer sst1 = new StringTokenizer((String)result.elementAt(hhi));
                  StringTokenizer sst2 = new StringTokenizer((String)result.elementAt(hhi + 2));
                  String eid = null;
                  while (sst1.hasMoreTokens()) {
                    String matcher = sst1.nextToken();
                    if (matcher.equals("EssID")) {
                      eid = sst2.nextToken();
                      break;
                    }
                    sst2.nextToken();
                  }

                  String seq = ekey.substring(0, ekey.indexOf("-"));
                  String enid = ekey.substring(ekey.indexOf("-") + 1);
                  if (eid != null) {
                    if (seq.equals(eid))
                      fltKeyValue.add(propertyName.concat("=").concat(enid));
                    else
                      fltKeyValue.add(propertyName.concat("=").concat(seq));
                  }
                  else {
                    // With no EssID column, the part before the first "-" is used, as in the
                    // plain-name case.
                    fltKeyValue.add(propertyName.concat("=").concat(ekey.substring(0, ekey.indexOf("-"))));
                  }
                }
                else {
                  // Without a "-", the name after "=" is used. So "col=prop" with value "5" gives
                  // "prop=5", while the branches above keep "col=prop=...".
                  fltKeyValue.add(propertyName.substring(propertyName.indexOf("=") + 1).concat("=").concat(ekey));
                }
              }

            }

            TransactionThread.log.debugMessage(new StringBuffer().append("first command, keyvalue is ").append(fltKeyValue).toString(), null);
          }

          // An empty fltKeyValue leaves result untouched by this pass.
          if (fltKeyValue.size() != 0) {
            for (int j = 0; j < result.size(); j++) {
              // Header names are re-read from the header line. Each later record is split into
              // tokens that line up with them one per column.
              if (j == getDictionary().getHeaderLineNumber()) {
                Vector headerNamesTemp = createHeader((String)result.get(j));
                headerNames.clear();
                for (int i = 0; i < headerNamesTemp.size(); i++)
                  headerNames.addElement(headerNamesTemp.elementAt(i));
              }
              else if (j >= getDictionary().getRecordStartLineNumber()) {
                StringTokenizer st = new StringTokenizer((String)result.get(j));
                Enumeration e = headerNames.elements();
                while (e.hasMoreElements()) {
                  String hn = (String)e.nextElement();
                  // This assumes every record has at least as many tokens as the header has names.
                  String header = st.nextToken();
                  // a quoted value may span several tokens; join them up to the closing quote
                  if ((header.startsWith("\"")) || (header.startsWith("'"))) {
                    // A value opened with a single quote closes only on a single quote, and one
                    // opened with a double quote only on a double quote.
                    boolean doubleQuoted = !header.startsWith("'");
                    String st2 = header;
                    while (st.hasMoreTokens()) {
                      String matcher = st.nextToken();
                      st2 = new StringBuffer().append(st2).append(" ").append(matcher).toString();
                      if ((doubleQuoted && matcher.endsWith("\"")) || (!doubleQuoted && matcher.endsWith("'")))
                      {
                        break;
                      }
                    }
                    header = st2;
                  }
                  Vector st1 = new Vector();
                  // A cell may hold a comma-separated list. Each item is compared with the filter
                  // value separately.
                  StringTokenizer stt1 = new StringTokenizer(header, ",");
                  while (stt1.hasMoreTokens()) {
                    String st1separator = stt1.nextToken();

                    st1.add(st1separator);
                  }

                  int pos = 0;
                  String st1token = "";
                  String secondpart = "";
                  // Entries split at the first "=", so any further "=" stays in the value part.
                  for (int i = 0; i < fltKeyValue.size(); i++) {
                    pos = ((String)fltKeyValue.get(i)).indexOf("=");
                    st1token = ((String)fltKeyValue.get(i)).substring(0, pos);
                    secondpart = ((String)fltKeyValue.get(i)).substring(pos + 1);
                    // A filter value of "ALL" keeps every record for a matching column name.
                    if (secondpart.equalsIgnoreCase("ALL")) {
                      if (hn.equalsIgnoreCase(st1token))
                        cloneResult.add((String)result.get(j));
                    }
                    else
                      for (int st1number = 0; st1number < st1.size(); st1number++) {
                        // A cell that is itself "ALL" matches any value for the matching column.
                        if (header.equalsIgnoreCase("ALL"))
                        {
                          if (hn.equalsIgnoreCase(st1token)) {
                            String tor1 = (String)result.get(j);
                            if (!cloneResult.contains(tor1))
                              cloneResult.add(tor1);
                          }
                        }
                        else if ((hn.equalsIgnoreCase(st1token)) && (((String)st1.get(st1number)).equalsIgnoreCase(secondpart))) {
                          String tor = (String)result.get(j);
                          if (!cloneResult.contains(tor))
                            cloneResult.add(tor);
                        }
                      }
                  }
                }
              }
            }
            // Result is refilled rather than replaced so the caller's Vector reflects the
            // filtering.
            if (result.size() > 0) {
              result.clear();
            }
            for (int i = 0; i < cloneResult.size(); i++) {
              result.addElement((String)cloneResult.elementAt(i));
            }
            TransactionThread.log.debugMessage(new StringBuffer().append("after filterName, result size is :").append(result.size()).toString(), null);
          }

          // This pass discards fltKeyValue and rebuilds it from the filtered records, one entry
          // per distinct cell value. It assumes the first pass above has run.
          if (filterSeqName != null) {
            TransactionThread.log.debugMessage(new StringBuffer().append("filterSeqName not null ").append(filterSeqName).toString(), null);
            fltKeyValue.clear();
            for (int j = 0; j < result.size(); j++) {
              if (j == getDictionary().getHeaderLineNumber()) {
                Vector headerNamesTemp = createHeader((String)result.get(j));
                headerNames.clear();
                for (int i = 0; i < headerNamesTemp.size(); i++)
                  headerNames.addElement(headerNamesTemp.elementAt(i));
              }
              else if (j >= getDictionary().getRecordStartLineNumber()) {
                StringTokenizer st = new StringTokenizer((String)result.get(j));
                Enumeration e = headerNames.elements();
                while (e.hasMoreElements()) {
                  String hn = (String)e.nextElement();
                  String header = st.nextToken();
                  // a quoted value may span several tokens; join them up to the closing quote
                  if ((header.startsWith("\"")) || (header.startsWith("'"))) {
                    boolean doubleQuoted = !header.startsWith("'");
                    String st2 = header;
                    while (st.hasMoreTokens()) {
                      String matcher = st.nextToken();
                      st2 = new StringBuffer().append(st2).append(" ").append(matcher).toString();
                      if ((doubleQuoted && matcher.endsWith("\"")) || (!doubleQuoted && matcher.endsWith("'")))
                      {
                        break;
                      }
                    }
                    header = st2;
                  }
                  Vector st4 = new Vector();
                  // Cells reading "ALL" contribute no keys.
                  if (!header.equalsIgnoreCase("ALL")) {
                    StringTokenizer stt = new StringTokenizer(header, ",");
                    while (stt.hasMoreTokens()) {
                      String stseparator = stt.nextToken();
                      st4.add(stseparator);
                    }
                    for (int i = 0; i < filterSeqName.size(); i++) {
                      for (int sti = 0; sti < st4.size(); sti++) {
                        String tmp = (String)filterSeqName.get(i);
                        if (fltKeyValue.size() == 0) {
                          // For "col=prop", values of column "col" are recorded under the name
                          // "prop". A name without "=" records values under the column name
                          // itself.
                          if ((tmp.indexOf("=") > 0) && (hn.trim().equalsIgnoreCase(tmp.substring(0, tmp.indexOf("=")).trim())))
                          {
                            fltKeyValue.add(tmp.substring(tmp.indexOf("=") + 1).concat("=").concat((String)st4.get(sti)));
                          }
                          else if ((tmp.indexOf("=") == -1) && (hn.equalsIgnoreCase(tmp)))
                            fltKeyValue.add(hn.concat("=").concat((String)st4.get(sti)));
                        }
                        else if (((tmp.indexOf("=") > 0) && (hn.trim().equalsIgnoreCase(tmp.substring(0, tmp.indexOf("=")).trim()))) || ((tmp.indexOf("=") == -1) && (hn.equalsIgnoreCase(tmp))))
                        {
                          // A value already recorded under any name is skipped, so each value
                          // appears once.
                          boolean samekey = false;
                          for (int k = 0; k < fltKeyValue.size(); k++) {
                            String smalltmp = ((String)fltKeyValue.get(k)).substring(((String)fltKeyValue.get(k)).indexOf("=") + 1);
                            if (smalltmp.equalsIgnoreCase((String)st4.get(sti))) {
                              samekey = true;
                              break;
                            }
                            samekey = false;
                          }
                          if (samekey)
                            continue;
                          if ((tmp.indexOf("=") > 0) && (hn.trim().equalsIgnoreCase(tmp.substring(0, tmp.indexOf("=")).trim())))
                          {
                            fltKeyValue.add(tmp.substring(tmp.indexOf("=") + 1).concat("=").concat((String)st4.get(sti)));
                          }
                          else if ((tmp.indexOf("=") == -1) && (hn.equalsIgnoreCase(tmp))) {
                            fltKeyValue.add(hn.concat("=").concat((String)st4.get(sti)));
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
            TransactionThread.log.debugMessage(new StringBuffer().append("after fitlerSeqName, fltKeyValue :").append(fltKeyValue).append("size of fltKeyValue ").append(fltKeyValue.size()).toString(), null);
          }

          // This only logs; result is not altered in this case.
          if (((filterName == null) && (filterSeqName == null)) || (fltKeyValue.size() == 0)) {
            TransactionThread.log.debugMessage(new StringBuffer().append("No filter, no filterSeqName or no fltKeyValue ").append(result.size()).toString(), null);
          }
        }
        catch (CIMException e)
        {
          // On a CIM failure the caller gets an empty result rather than an unfiltered one.
          result.clear();
        }
      }
    }
  }

  /**
   * Returns fixed key values that are not read from the device. Names not handled below fall back
   * to "0" in the requested type.
   */
  public CIMValue getStaticKeyValue(String className, String objectKind, String keyPropertyName, CIMDataType dataType)
  {
    if (keyPropertyName.equalsIgnoreCase("CreationClassName"))
      return new CIMValue(className, dataType);
    if (keyPropertyName.equalsIgnoreCase("SystemCreationClassName")) {
      // Initiators and hardware IDs are scoped to the host class; every other class is scoped to
      // the storage system class.
      if ((className.equalsIgnoreCase("IBMTSESS_Initiator")) || (className.equalsIgnoreCase("IBMTSESS_StorageHardwareID")))
        return new CIMValue("IBMTSESS_Host", dataType);
      return new CIMValue("IBMTSESS_StorageSystem", dataType);
    }if (keyPropertyName.equalsIgnoreCase("Tag"))
      return new CIMValue("dummy", dataType);
    if (keyPropertyName.equalsIgnoreCase("Name")) {
      if (className.equalsIgnoreCase("IBMTSESS_ControllerConfigurationService"))
        return new CIMValue("Controller Configuration Service", dataType);
      // The controller configuration service has a fixed name; any other Name key gets "0".
      return createValue("0", dataType);
    }
    return createValue("0", dataType);
  }

  /**
   * Loads the ESS CLI settings into configFileInfo. A failure is logged only, so configFileInfo
   * keeps its earlier value.
   */
  public void getCLI()
  {
    try {
      this.configFileInfo = this.configFile.getEsscli(true);
    }
    catch (Exception e) {
      TransactionThread.log.exception(e);
      TransactionThread.log.debug("Can't get the configuration file info", e);
    }
  }
}
