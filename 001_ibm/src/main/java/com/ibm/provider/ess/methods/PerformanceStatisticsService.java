/*
 * Implements the CIM performance-statistics methods: starting and stopping collection, listing the
 * current statistics files, and returning cached statistics instances as strings. All state is the
 * per-device PerformanceStatistics object that EssProvider keeps under ctx.config.id.
 * startStatisticsCollection creates and starts that object on first use and registers later
 * callers on it. stopStatisticsCollection removes a caller's registration. The get*Statistics
 * methods only read whatever instances that object has already cached, so they return
 * LOGICAL_STATE_COLLECTION_STOPPED until some caller has started collection for the device.
 */
package com.ibm.provider.ess.methods;

import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.ess.EssCLIPerformanceStatistics;
import com.ibm.provider.ess.EssNIPerformanceStatistics;
import com.ibm.provider.ess.EssProvider;
import com.ibm.provider.ess.EssProviderConstants;
import com.ibm.provider.ess.PerformanceStatistics;

import java.util.Vector;

/**
 * Implements the performance statistics service methods for ESS
 */
public class PerformanceStatisticsService extends MethodHelper implements EssProviderConstants  {

/*------------------------------------------------------------------------------------------------------------
 * GetStatisticsFiles()
 *-----------------------------------------------------------------------------------------------------------*/
/**
 * <p>Implements GetStatisticsFiles().  The current statistics files are added to the output parameters
 * FileClusterOne and FileClusterTwo (the latter stays empty when only one cluster has files).
 * Not supported on ESS NNN devices.</p>
 *
 * @return  CIMValue with the return code
 */
public CIMValue getStatisticsFiles(ProviderContext ctx)
{
    // Results go back through ctx.out as output properties; the returned CIMValue carries only the
    // return code.
    final String methodName = "PerformanceStatisticsService.GetStatisticsFiles";
    TransactionThread.log.debug(methodName + " called ");
    try {
        EssProvider prov = (EssProvider)ctx.source;

        // Devices for which isESSNNN() is true get return code 1 before the provider is looked up.
        if(ctx.config.isESSNNN()) return createReturnValue(1L, "");

        // The cast expects the object made by startStatisticsCollection's non-ESSNNN branch; any
        // other type throws here and ends in the catch with return code 2.
        EssCLIPerformanceStatistics  ps = (EssCLIPerformanceStatistics) prov.getPerformanceStatistics(ctx.config.id);

        // With no collection running, no output properties are added and the method still returns
        // 0.
        if(ps != null) {

			Vector allFileVectors = ps.getCurrentStatsFiles(true);
			
			// The outer vector holds one file vector per cluster, so an empty vector means no
			// cluster reported files.
			if(allFileVectors.size() == 0)
				return createReturnValue(LOGICAL_DATA_CANNOT_GET_STATFILES, null, null);
			
			Vector fileVector = (Vector)allFileVectors.elementAt(0);
	        CIMProperty fileCluster1 = new CIMProperty("FileClusterOne", new CIMValue(fileVector, 
	        		                   CIMDataType.getPredefinedType(CIMDataType.STRING_ARRAY)));
	        // FileClusterTwo starts as an empty string array so that both output parameters are
	        // present even when only one cluster has files.
	        CIMProperty fileCluster2 = new CIMProperty("FileClusterTwo", new CIMValue(new Vector(), 
                               CIMDataType.getPredefinedType(CIMDataType.STRING_ARRAY)));
	        
	        // The second cluster's files are copied only when exactly two vectors came back; any
	        // other count leaves FileClusterTwo empty.
	        if(allFileVectors.size() == 2)
	        {
	        	fileVector = (Vector)allFileVectors.elementAt(1);
	        	fileCluster2.setValue(new CIMValue(fileVector, CIMDataType.getPredefinedType(CIMDataType.STRING_ARRAY)));
	        }
	        ctx.out.add(fileCluster1);
	        ctx.out.add(fileCluster2);
        }
        
        return createReturnValue(0L, "");

    } catch (Exception e) {
        // Any failure, including the cast above, is reported as return code 2 and is not logged.
        return createReturnValue(2L, "");
    }
}

/*------------------------------------------------------------------------------------------------------------
 * StartStatisticsCollection()
 *-----------------------------------------------------------------------------------------------------------*/
/**
 * <p>Starts statistics collection for the calling user, or updates the user's registration when
 * collection is already running.  update_on_command_only is accepted but not used.</p>
 */
public CIMValue startStatisticsCollection(ProviderContext ctx, 
                                          UnsignedInt16 update_on_command_only,
                                          UnsignedInt16 update_interval,
                                          UnsignedInt16 hours_to_collect)
{
    final String methodName = "PerformanceStatisticsService.StartStatisticsCollection";
    TransactionThread.log.debug(methodName + " called ");
    TransactionThread.log.debugEntry(methodName + " called", update_on_command_only);
    TransactionThread.log.debugEntry(methodName + " called", update_interval);
    TransactionThread.log.debugEntry(methodName + " called", hours_to_collect);

    // Locking on the class object serializes start and stop across all instances, so two callers
    // cannot both see a null stats object and each create and store one for the same device.
    synchronized(getClass()) {
        try {
            EssProvider prov = (EssProvider)ctx.source;
            
            Integer upd_on_cmd_only = null;
            Integer upd_intvl = null;
            Integer hours_to_col = null;

            // Each optional UnsignedInt16 argument becomes an Integer only when present, so null
            // means the caller left the argument out.
            if(update_on_command_only != null) upd_on_cmd_only = new Integer(update_on_command_only.intValue()); ;
            if(update_interval != null)        upd_intvl = new Integer(update_interval.intValue()); 
            if(hours_to_collect != null)       hours_to_col = new Integer(hours_to_collect.intValue());

            // Assumes the request runs on a TransactionThread. The user name is the key for
            // register and deregister, so every caller without a user name shares the one
            // "NoAuthorization" registration.
            String str_userID = ((TransactionThread) TransactionThread.currentThread()).userName;
            if (str_userID == null) { 
				str_userID = "NoAuthorization";
			}
            
            // use 5 when the interval is missing or below the minimum
            if(upd_intvl == null || upd_intvl.intValue() < 5) upd_intvl = new Integer(5);
           
            // The lookup comes before the expiry calculation, but the stats object is only created
            // further down, inside the lock.
            PerformanceStatistics stats = prov.getPerformanceStatistics(ctx.config.id);
            
            // no positive duration means the collection never expires (-1)
            Long expire;
            // Multiplying by the long 60l widens the product to long, so the largest UnsignedInt16
            // (65535 hours, 235,926,000,000 ms) cannot overflow int. For example, 2 hours gives 2
            // * 3,600,000 = 7,200,000 ms added to the current time.
            if(hours_to_col != null && hours_to_col.intValue() > 0) {
                long x = hours_to_col.intValue() * 60l * 60l * 1000l;
                expire = new Long(System.currentTimeMillis() + x);
            } else {
                expire = new Long(-1);
            }

            // Non-ESSNNN devices use the CLI-based collector; ESSNNN devices use
            // EssNIPerformanceStatistics. Both branches otherwise follow the same steps.
            if(!ctx.config.isESSNNN()) {

				if(stats == null) {
					// The first caller's user, interval and expiry go to the constructor, so that
					// caller counts as registered without a separate register() call.
					stats = new EssCLIPerformanceStatistics(prov, ctx.config, str_userID, upd_intvl, expire);
					// The collector is started before it is stored, so other methods only find it
					// in the provider after start() has returned without throwing.
					stats.start();
					prov.putPerformanceStatistics(ctx.config.id, stats);
					return createReturnValue(0L, "");
				}
				
				// A result of 1 from register means this user already had a registration that is
				// now updated. Every other result falls through to return code 0.
				long res = stats.register(str_userID, upd_intvl, expire);
				if(res == 1) 
					return createReturnValue(LOGICAL_STATE_REGISTRATION_UPDATED, null, null);
			} 
			else {
				
				if(stats == null) {
					stats = new EssNIPerformanceStatistics(prov, ctx.config, str_userID, upd_intvl, expire);
					stats.start();
					prov.putPerformanceStatistics(ctx.config.id, stats);
					return createReturnValue(0L, "");
				}
				long res = stats.register(str_userID, upd_intvl, expire);
				if(res == 1) 
					return createReturnValue(LOGICAL_STATE_REGISTRATION_UPDATED, null, null);
			}

            
            // Reached only after a register call on an existing collector that did not return 1.
            return createReturnValue(0L, "");

        } catch (Exception e) {
			// A failure in the constructor, start() or register() gives return code 2, and nothing
			// is stored for the device in that case.
			return createReturnValue(2L, "");
        }
    }
}

/*------------------------------------------------------------------------------------------------------------
 * StopStatisticsCollection()
 *-----------------------------------------------------------------------------------------------------------*/
public CIMValue stopStatisticsCollection(ProviderContext ctx)
{
    final String methodName = "PerformanceStatisticsService.StopStatisticsCollection";
    TransactionThread.log.debug(methodName + " called ");

    // Takes the same class-level lock as startStatisticsCollection, so a stop cannot run in the
    // middle of a start for the same device.
    synchronized(getClass()) {
        try {

            EssProvider prov = (EssProvider)ctx.source;

            PerformanceStatistics stats = prov.getPerformanceStatistics(ctx.config.id);

            // The user key is derived the same way as in startStatisticsCollection, so a
            // deregister only matches a registration made under the same user name or under
            // "NoAuthorization".
            String str_userID = ((TransactionThread) TransactionThread.currentThread()).userName;
            if (str_userID == null) 
				str_userID = "NoAuthorization";

            if(stats != null) {
				// deregister returning false means this user had no registration on the running
				// collector. That case gets the same code as having no collector at all.
				if(stats.deregister(str_userID)) {
					return createReturnValue(0L, "");
				}
            	return createReturnValue(LOGICAL_STATE_NOT_REGISTERED, null, null);
            }

            return createReturnValue(LOGICAL_STATE_NOT_REGISTERED, null, null);
            
        } catch (Exception e) {
            return createReturnValue(2L, "");
        }
    }
}

/**
 * Alias for startStatisticsCollection that leaves update_on_command_only out. collection_interval
 * becomes the update interval (raised to 5 if below it), and timeout becomes the number of hours
 * to collect.
 */
public CIMValue register(ProviderContext ctx, UnsignedInt16 collection_interval, UnsignedInt16 timeout)
{
  return startStatisticsCollection(ctx, null, collection_interval, timeout);
}

/**
 * Alias for stopStatisticsCollection, with the same locking and return codes.
 */
public CIMValue deregister(ProviderContext ctx)
{
  return stopStatisticsCollection(ctx);
}

/**
 * Flattens an instance to ClassName.Prop="value",Prop2="value". For example, class X with A=1 and
 * B=2 gives X.A="1",B="2". Properties with a null value are skipped, and values are written
 * unescaped.
 */
private String instanceToString(CIMInstance sp)
{
  String statsline = new String(sp.getClassName() + ".");
  Vector props = sp.getProperties();
  for (int i = 0; i < props.size(); i++) {
    CIMProperty p = (CIMProperty)props.elementAt(i);
    CIMValue v = p.getValue();
    if (v != null) {
      statsline += (p.getName() + "=\"" + v.toString() + "\","); 
    }
  }
  // Drops the trailing comma. If no property had a value, this removes the "." instead and only
  // the class name is left.
  statsline = statsline.substring(0,statsline.length() - 1);
  return statsline;   
}

/**
 * Returns cached volume statistics as a string array in the output parameter VolumeStatistics. A
 * null path requests the instances without an instance id filter; a non-null path selects a single
 * volume.
 */
public CIMValue getVolumeStatistics(ProviderContext ctx, CIMObjectPath path) {
  final String methodName = "PerformanceStatisticsService.getVolumeStatistics";
  final String classname = "IBMTSESS_VolumeStatistics";
  final String outargname = "VolumeStatistics";
  final String gvc_volname = "IBMTSESS_Volume";
  final String dev_id_propname = "DeviceID";
  final String sys_name_propname = "SystemName";
    TransactionThread.log.debug(methodName + " called ");
    TransactionThread.log.debugEntry(methodName + " called", path);
  try {
    Vector sparray = null;
    EssProvider prov = (EssProvider)ctx.source;
    PerformanceStatistics ps = prov.getPerformanceStatistics(ctx.config.id);
    if (ps != null) {
      String iid = null;
      Object devid = null;
      if (path != null) {
        try {
          // A path that does not validate as IBMTSESS_Volume gives return code 5.
          if (! (prov.validateCOP(ctx.transactionID, path, gvc_volname)) ) 
            return createReturnValue(5L, "");
          // The variable names are crossed: vSysName holds the DeviceID and vDevID holds the
          // SystemName. The SystemName must match this device's config id, ignoring case, or the
          // call returns SYSTEM_SCOPE.
          CIMValue vSysName = prov.getFastProperty(ctx.transactionID, path, gvc_volname, dev_id_propname);
          CIMValue vDevID = prov.getFastProperty(ctx.transactionID, path, gvc_volname, sys_name_propname);
          if (! ctx.config.id.equalsIgnoreCase((String)vDevID.getValue()))
            return createReturnValue(SYSTEM_SCOPE,null, null);
          devid = vSysName.getValue();
          // The instance id is the config id, a dash, and the DeviceID; config id A1 and DeviceID
          // V7 give A1-V7.
          iid = ctx.config.id + "-" + devid;
        } catch (Exception e) {
          TransactionThread.log.exception(e);
          return createReturnValue(5L, "");
        } 
      }
      sparray = new Vector();
      ps.addStatsInstances(classname, iid, false, sparray);
      // An empty result is an error only when one volume was asked for. Without a path, an empty
      // cache returns 0 with an empty VolumeStatistics array.
      if (sparray.size() == 0 && path != null)
        return createReturnValue(LOGICAL_DATA_STATS_NOT_CACHED, null, null);
      Vector stats_props = new Vector();
      for (int i = 0; i < sparray.size(); i++) {
        CIMInstance sp = (CIMInstance)sparray.elementAt(i);
        stats_props.addElement(instanceToString(sp));  
      }
      CIMProperty ps_prop = new CIMProperty(outargname, 
        new CIMValue(stats_props, CIMDataType.getPredefinedType(CIMDataType.STRING_ARRAY)));
      ctx.out.add(ps_prop);
    } else {
      // No collector for this device means collection was never started or the collector has been
      // removed.
      return createReturnValue(LOGICAL_STATE_COLLECTION_STOPPED, null, null);
    }
    return createReturnValue(0L, "");
  }
  catch (Exception e) {
    return createReturnValue(2L, "");
  }
}

/**
 * Follows the same flow as getVolumeStatistics, except that the instance id is read whole from the
 * path's InstanceID property rather than built from two key values.
 */
public CIMValue getVolumeSpaceStatistics(ProviderContext ctx, CIMObjectPath path) {
  final String methodName = "PerformanceStatisticsService.getVolumeSpaceStatistics";
  final String classname = "IBMTSESS_VolumeSpaceStatistics";
  final String outargname = "VolumeSpaceStatistics";
  final String gvc_volname = "IBMTSESS_VolumeSpace";
  final String dev_id_propname = "InstanceID";
    TransactionThread.log.debug(methodName + " called ");
    TransactionThread.log.debugEntry(methodName + " called", path);
  try {
    Vector sparray = null;
    EssProvider prov = (EssProvider)ctx.source;
    PerformanceStatistics ps = prov.getPerformanceStatistics(ctx.config.id);
    if (ps != null) {
      String iid = null;
      if (path != null) {
        try {
          if (! (prov.validateCOP(ctx.transactionID, path, gvc_volname)) ) 
            return createReturnValue(5L, "");
          CIMValue vDevID = prov.getFastProperty(ctx.transactionID, path, gvc_volname, dev_id_propname);
          iid = (String)vDevID.getValue();
          // Scope is checked by prefix: the InstanceID must begin with this device's config id, or
          // the call returns SYSTEM_SCOPE. A null InstanceID throws here and returns 5.
          if (! iid.startsWith(ctx.config.id))
            return createReturnValue(SYSTEM_SCOPE,null, null);
        } catch (Exception e) {
          TransactionThread.log.exception(e);
          return createReturnValue(5L, "");
        } 
      }
      sparray = new Vector();
      ps.addStatsInstances(classname, iid, false, sparray);
      // As for volumes, an empty cache is an error only when a specific VolumeSpace path was
      // given.
      if (sparray.size() == 0 && path != null)
        return createReturnValue(LOGICAL_DATA_STATS_NOT_CACHED, null, null);
      Vector stats_props = new Vector();
      for (int i = 0; i < sparray.size(); i++) {
        CIMInstance sp = (CIMInstance)sparray.elementAt(i);
        stats_props.addElement(instanceToString(sp));  
      }
      CIMProperty ps_prop = new CIMProperty(outargname, 
        new CIMValue(stats_props, CIMDataType.getPredefinedType(CIMDataType.STRING_ARRAY)));
      ctx.out.add(ps_prop);
    } else {
      return createReturnValue(LOGICAL_STATE_COLLECTION_STOPPED, null, null);
    }
    return createReturnValue(0L, "");
  }
  catch (Exception e) {
    return createReturnValue(2L, "");
  }
}

/**
 * Same flow as getVolumeStatistics for IBMTSESS_FCPort instances, but only devices for which
 * isESSNNN() is true get past the first check.
 */
public CIMValue getFCPortStatistics(ProviderContext ctx, CIMObjectPath path) {
  final String methodName = "PerformanceStatisticsService.getFCPortStatistics";
  final String classname = "IBMTSESS_FCPortStatistics";
  final String outargname = "FCPortStatistics";
  final String gvc_volname = "IBMTSESS_FCPort";
  final String dev_id_propname = "DeviceID";
  final String sys_name_propname = "SystemName";
    TransactionThread.log.debug(methodName + " called ");
    TransactionThread.log.debugEntry(methodName + " called", path);
  try {
    // This gate is the reverse of the one in getStatisticsFiles: devices where isESSNNN() is false
    // get return code 1 here.
    if(! ctx.config.isESSNNN()) return createReturnValue(1L, "");
    Vector sparray = null;
    EssProvider prov = (EssProvider)ctx.source;
    PerformanceStatistics ps = prov.getPerformanceStatistics(ctx.config.id);
    if (ps != null) {
      String iid = null;
      Object devid = null;
      if (path != null) {
        try {
          if (! (prov.validateCOP(ctx.transactionID, path, gvc_volname)) ) 
            return createReturnValue(5L, "");
          // As in getVolumeStatistics, vSysName holds the DeviceID and vDevID holds the
          // SystemName. The SystemName must equal the config id, and the DeviceID forms the
          // instance id.
          CIMValue vSysName = prov.getFastProperty(ctx.transactionID, path, gvc_volname, dev_id_propname);
          CIMValue vDevID = prov.getFastProperty(ctx.transactionID, path, gvc_volname, sys_name_propname);
          if (! ctx.config.id.equalsIgnoreCase((String)vDevID.getValue()))
            return createReturnValue(SYSTEM_SCOPE,null, null);
          devid = vSysName.getValue();
          iid = ctx.config.id + "-" + devid;
        } catch (Exception e) {
          TransactionThread.log.exception(e);
          return createReturnValue(5L, "");
        } 
      }
      sparray = new Vector();
      ps.addStatsInstances(classname, iid, false, sparray);
      // With no path, all cached FC port statistics are returned, even when there are none.
      if (sparray.size() == 0 && path != null)
        return createReturnValue(LOGICAL_DATA_STATS_NOT_CACHED, null, null);
      Vector stats_props = new Vector();
      for (int i = 0; i < sparray.size(); i++) {
        CIMInstance sp = (CIMInstance)sparray.elementAt(i);
        stats_props.addElement(instanceToString(sp));  
      }
      CIMProperty ps_prop = new CIMProperty(outargname, 
        new CIMValue(stats_props, CIMDataType.getPredefinedType(CIMDataType.STRING_ARRAY)));
      ctx.out.add(ps_prop);
    } else {
      return createReturnValue(LOGICAL_STATE_COLLECTION_STOPPED, null, null);
    }
    return createReturnValue(0L, "");
  }
  catch (Exception e) {
    return createReturnValue(2L, "");
  }
}

/**
 * Same flow as getFCPortStatistics for IBMTSESS_StorageExtent instances, with the same gate
 * requiring isESSNNN() to be true.
 */
public CIMValue getStorageExtentStatistics(ProviderContext ctx, CIMObjectPath path) {
  final String methodName = "PerformanceStatisticsService.getStorageExtentStatistics";
  final String classname = "IBMTSESS_StorageExtentStatistics";
  final String outargname = "StorageExtentStatistics";
  final String gvc_volname = "IBMTSESS_StorageExtent";
  final String dev_id_propname = "DeviceID";
  final String sys_name_propname = "SystemName";
    TransactionThread.log.debug(methodName + " called ");
    TransactionThread.log.debugEntry(methodName + " called", path);
  try {
    // Devices where isESSNNN() is false get return code 1 before the provider is consulted.
    if(! ctx.config.isESSNNN()) return createReturnValue(1L, "");
    Vector sparray = null;
    EssProvider prov = (EssProvider)ctx.source;
    PerformanceStatistics ps = prov.getPerformanceStatistics(ctx.config.id);
    if (ps != null) {
      String iid = null;
      Object devid = null;
      if (path != null) {
        try {
          if (! (prov.validateCOP(ctx.transactionID, path, gvc_volname)) ) 
            return createReturnValue(5L, "");
          CIMValue vSysName = prov.getFastProperty(ctx.transactionID, path, gvc_volname, dev_id_propname);
          CIMValue vDevID = prov.getFastProperty(ctx.transactionID, path, gvc_volname, sys_name_propname);
          if (! ctx.config.id.equalsIgnoreCase((String)vDevID.getValue()))
            return createReturnValue(SYSTEM_SCOPE,null, null);
          devid = vSysName.getValue();
          // The instance id has the form config id, a dash, then the extent's DeviceID, and it
          // must match the ids under which the collector cached its instances.
          iid = ctx.config.id + "-" + devid;
        } catch (Exception e) {
          TransactionThread.log.exception(e);
          return createReturnValue(5L, "");
        } 
      }
      sparray = new Vector();
      ps.addStatsInstances(classname, iid, false, sparray);
      // Asking for one extent that has no cached statistics returns LOGICAL_DATA_STATS_NOT_CACHED
      // rather than an empty array.
      if (sparray.size() == 0 && path != null)
        return createReturnValue(LOGICAL_DATA_STATS_NOT_CACHED, null, null);
      Vector stats_props = new Vector();
      for (int i = 0; i < sparray.size(); i++) {
        CIMInstance sp = (CIMInstance)sparray.elementAt(i);
        stats_props.addElement(instanceToString(sp));  
      }
      CIMProperty ps_prop = new CIMProperty(outargname, 
        new CIMValue(stats_props, CIMDataType.getPredefinedType(CIMDataType.STRING_ARRAY)));
      ctx.out.add(ps_prop);
    } else {
      return createReturnValue(LOGICAL_STATE_COLLECTION_STOPPED, null, null);
    }
    return createReturnValue(0L, "");
  }
  catch (Exception e) {
    return createReturnValue(2L, "");
  }
}

}
